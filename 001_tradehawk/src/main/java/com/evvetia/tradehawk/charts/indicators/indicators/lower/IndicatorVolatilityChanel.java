/*
 * Draws an implied-volatility line with two shaded channels built from ORATs rows. The top band
 * runs from each bar's trailing high down by Top %, and the bottom band runs from the trailing low
 * up by Bottom %. The constructor registers the parameters, groups the line, the high pair and the
 * low pair into three collections, and binds renderers to plot indices 0, 1 and 2. configure
 * attaches those collections to the same indices and applies the colors, so it must run before the
 * bands appear. createDataset clears and refills all five series, and updateDataset just calls it;
 * non-daily intervals get a warning marker instead of data.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower;

import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.db.models.ORATsModel;
import com.evvetia.tradehawk.tradehawkApi.THAPI;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYDifferenceRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class IndicatorVolatilityChanel extends BaseIndicator implements IIndicator {

	private static final long serialVersionUID = -1156616776338079910L;
	private XYSeries volatilitySeries = new XYSeries("Volatility");
	/**
	 * hi and hiPct form the top channel; an XYDifferenceRenderer fills the area between the first
	 * and second series of its dataset.
	 */
	private XYSeries hi = new XYSeries("Hi");
	private XYSeries hiPct = new XYSeries("Hi%");
	/**
	 * low and lowPct form the bottom channel in the same way.
	 */
	private XYSeries low = new XYSeries("Low");
	private XYSeries lowPct = new XYSeries("Low%");
	/**
	 * Positive and negative paints start equal, so the fill color does not depend on which series
	 * is above; configure replaces both with the parameter color.
	 */
	private XYDifferenceRenderer difRup = new XYDifferenceRenderer(Color.CYAN, Color.CYAN, false);
	private XYDifferenceRenderer difRdown = new XYDifferenceRenderer(Color.CYAN, Color.CYAN, false);
	private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
	private XYSeriesCollection volSeries = new XYSeriesCollection();
	private XYSeriesCollection highSeries = new XYSeriesCollection();
	private XYSeriesCollection lowSeries = new XYSeriesCollection();
	/**
	 * Kept so the previous warning marker can be removed on the next rebuild.
	 */
	private Marker start;

		
	public IndicatorVolatilityChanel(String label ,String longName) {
		super(label, longName, 1);
		IndicatorParameter parameter = new IndicatorParameter();
		
		//Ranges
		ArrayList<Object> tmp = new ArrayList<Object>();
		tmp.add("iv 10 Day");
		tmp.add("iv 20 Day");
		tmp.add("iv 30 Day");
		tmp.add("iv 60 Day");
		tmp.add("iv 90 Day");
		tmp.add("iv 6 Month");
		tmp.add("iv 1 Year");
		tmp.add("Earnings adj iv 10 Day");
		tmp.add("Earnings adj iv 20 Day");
		tmp.add("Earnings adj iv 30 Day");
		tmp.add("Earnings adj iv 60 Day");
		tmp.add("Earnings adj iv 90 Day");
		tmp.add("Earnings adj iv 6 Month");
		tmp.add("Earnings adj iv 1 Year");
				
		parameter = new IndicatorParameter();
		parameter.setName("Volatility Term");
		parameter.setParameterType(IndicatorParameterType.LIST);
		parameter.setModel(tmp);
		parameter.setValue("iv 30 Day");
		addPrameter(parameter);
		
		parameter = new IndicatorParameter();
		parameter.setName("Volatility color");
		parameter.setParameterType(IndicatorParameterType.COLOR);
		parameter.setValue(ComponentFactory.white);
		addPrameter(parameter);
		
		parameter = new IndicatorParameter();
		parameter.setName("Volatility line size");
		parameter.setParameterType(IndicatorParameterType.DOUBLE);
		parameter.setValue(2.0);
		addPrameter(parameter);
		
		parameter = new IndicatorParameter();
		parameter.setName("Volatility look back");
		parameter.setParameterType(IndicatorParameterType.INTEGER);
		// Number of prior ORATs rows scanned for each bar's high and low.
		parameter.setValue(252);
		addPrameter(parameter);
				
		parameter = new IndicatorParameter();
		parameter.setName("Top %");
		parameter.setParameterType(IndicatorParameterType.DOUBLE);
		parameter.setValue(20.0);
		addPrameter(parameter);
		
		parameter = new IndicatorParameter();
		parameter.setName("Bottom %");
		parameter.setParameterType(IndicatorParameterType.DOUBLE);
		parameter.setValue(20.0);
		addPrameter(parameter);
		
		parameter = new IndicatorParameter();
		parameter.setName("Top chanel color");
		parameter.setParameterType(IndicatorParameterType.COLOR);
		parameter.setValue(new Color(240,170,170));
		addPrameter(parameter);
		
		parameter = new IndicatorParameter();
		parameter.setName("Bottom chanel color");
		parameter.setParameterType(IndicatorParameterType.COLOR);
		parameter.setValue(new Color(58,71,58));
		addPrameter(parameter);
		
		volSeries.addSeries(volatilitySeries);
		highSeries.addSeries(hi);
		highSeries.addSeries(hiPct);
		lowSeries.addSeries(low);
		lowSeries.addSeries(lowPct);
		
		renderer.setSeriesPaint(0, parameters.get("Volatility color").getColorValue());
		renderer.setSeriesStroke(0, new BasicStroke((float)parameters.get("Volatility line size").getDoubleValue()));
		renderer.setSeriesShapesVisible(0, false);
		
		// Renderer indices must match the dataset indices set in configure: 0 is the line, 1 the
		// top channel and 2 the bottom channel.
		subPlot.setRenderer(0,renderer);
		subPlot.setRenderer(1, difRup);
		subPlot.setRenderer(2, difRdown);
				
	}
	
	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}
	
	@Override
	public void createDataset() {
		volatilitySeries.clear();
		hi.clear();
		hiPct.clear();
		low.clear();
		lowPct.clear();
				
		// Removing the old marker first keeps only one marker on the plot.
		if (start != null) subPlot.removeRangeMarker(start);
		
		if (chartInterval != 1) {
			start = new ValueMarker(0.500d); 
			start.setPaint(Color.red);
			start.setLabel("This indicator is only available when using daily data.");
			start.setLabelPaint(parameters.get("Volatility color").getColorValue());
			start.setLabelFont(new Font("Times",Font.BOLD,16));
			start.setLabelAnchor(RectangleAnchor.BOTTOM_LEFT);
			start.setLabelTextAnchor(TextAnchor.TOP_LEFT);
			subPlot.addRangeMarker(start);
			
		} else {
					
			ArrayList<Double> tmp = new ArrayList<Double>();
			ArrayList<String> d = new ArrayList<String>();
				
			// Only non-fill bars are counted, and that count sets how many ORATs rows are aligned
			// with bars.
			for(int i=0;i<data.getData().size();i++){
				if(!data.getData().get(i).isAxisFill()){
					tmp.add(Double.valueOf(data.getData().get(i).getVolume()));
					d.add(data.getLabels()[i]);
				}
			}
				
			long[] volumeArray = new long[tmp.size()];
			for(int i=0;i<volumeArray.length;i++) {
				volumeArray[i] = tmp.get(i).longValue();
			}
			
			// The percent parameters become fractions here, so 20.0 becomes 0.2.
			double topPct = (parameters.get("Top %").getDoubleValue())/100;
			double bottomPct = (parameters.get("Bottom %").getDoubleValue())/100;
		
			List<ORATsModel> orats = THAPI.getORATsForTickerAllData(underlying);
			// Same alignment as the bars: 300 rows and 250 bars give s = 50, so bar i reads row 50
			// + i. With fewer rows than bars, nothing is plotted.
			int s = orats.size() - volumeArray.length;
			if (s>=0) {
				for(int i=0;i<volumeArray.length;i++) {
					double h = getHigh(orats,s+i);
					double l = getLow(orats,s+i);
					volatilitySeries.add(i,getOratsValue(orats, s + i));
					hi.add(i,h);
					// Inner edge of the top band: with h = 50 and topPct 0.2 it is 50 - 10 = 40,
					// so the band fills 40 to 50.
					hiPct.add(i,h-(h * topPct));
					low.add(i,l);
					// Inner edge of the bottom band: with l = 20 and bottomPct 0.2 it is 20 + 4 =
					// 24, so the band fills 20 to 24.
					lowPct.add(i,l+(l *  bottomPct));
				}
			}
		}
	}
	
	/**
	 * Reads the term parameter on every call; an unmatched term yields 0, and that 0 also feeds
	 * the high and low scans.
	 */
	private double getOratsValue(List<ORATsModel> orats, int s) {
		String val = (String) parameters.get("Volatility Term").getValue();
		
		if (val.equalsIgnoreCase("iv 10 Day")) {
			return orats.get(s).getIv10d();
		} else 	if (val.equalsIgnoreCase("iv 20 Day")) {
			return orats.get(s).getIv20d();
		} else 	if (val.equalsIgnoreCase("iv 30 Day")) {
			return orats.get(s).getIv30d();
		} else 	if (val.equalsIgnoreCase("iv 60 Day")) {
			return orats.get(s).getIv60d();
		} else 	if (val.equalsIgnoreCase("iv 90 Day")) {
			return orats.get(s).getIv90d();
		} else 	if (val.equalsIgnoreCase("iv 6 Month")) {
			return orats.get(s).getIv6m();
		} else 	if (val.equalsIgnoreCase("iv 1 Year")) {
			return orats.get(s).getIv1y();
		} else 	if (val.equalsIgnoreCase("Earnings adj iv 10 Day")) {
			return orats.get(s).getExerniv10d();
		} else 	if (val.equalsIgnoreCase("Earnings adj iv 20 Day")) {
			return orats.get(s).getExerniv20d();
		} else 	if (val.equalsIgnoreCase("Earnings adj iv 30 Day")) {
			return orats.get(s).getExerniv30d();
		} else 	if (val.equalsIgnoreCase("Earnings adj iv 60 Day")) {
			return orats.get(s).getExerniv60d();
		} else 	if (val.equalsIgnoreCase("Earnings adj iv 90 Day")) {
			return orats.get(s).getExerniv90d();
		} else 	if (val.equalsIgnoreCase("Earnings adj iv 6 Month")) {
			return orats.get(s).getExerniv6m();
		} else 	if (val.equalsIgnoreCase("Earnings adj iv 1 Year")) {
			return orats.get(s).getExerniv1y();
		} 
		
		return 0;

	}
	
	
	/**
	 * Minimum of the chosen term over rows look to s - 1, so row s itself is excluded. With a look
	 * back of 252 and s = 300, it scans rows 48 to 299. The window is clipped at row 0. When the
	 * window is empty (s = 0), the starting value 10000 is returned, and no row value above 10000
	 * can become the low.
	 */
	private double getLow(List<ORATsModel> orats, int s) {
		
		double low = 10000;
		
		int look = s - parameters.get("Volatility look back").getIntValue();
		if (look < 0) look = 0;
		
		for (int i=look; i<s; i++) {
			if (low > getOratsValue(orats, i)) low = getOratsValue(orats, i);
		}
		
		return low;
		
	}
	
	
	/**
	 * Maximum over the same window as getLow, starting at 0. An empty window (s = 0) returns 0,
	 * and a negative value never becomes the high. Each bar rescans up to look-back rows.
	 */
	private double getHigh(List<ORATsModel> orats, int s) {
		
		double high = 0;
		
		int look = s - parameters.get("Volatility look back").getIntValue();
		if (look < 0) look = 0;
		
		for (int i=look; i<s; i++) {
			if (high < getOratsValue(orats, i)) high = getOratsValue(orats, i);
		}
		
		return high;
		
	}

	@Override
	public XYPlot getSubPlot() {
		return subPlot;
	}

	@Override
	public void configure() {
		renderer.setSeriesPaint(0, parameters.get("Volatility color").getColorValue());
		renderer.setSeriesStroke(0, new BasicStroke((float)parameters.get("Volatility line size").getDoubleValue()));
		renderer.setSeriesShapesVisible(0, false);
		// Both the fill paints and the series line paints take the channel color, so the edge
		// lines match the fill.
		difRup.setPositivePaint(parameters.get("Top chanel color").getColorValue());
		difRup.setNegativePaint(parameters.get("Top chanel color").getColorValue());
		difRdown.setPositivePaint(parameters.get("Bottom chanel color").getColorValue());
		difRdown.setNegativePaint(parameters.get("Bottom chanel color").getColorValue());
		difRup.setSeriesPaint(0, parameters.get("Top chanel color").getColorValue());
		difRup.setSeriesPaint(1, parameters.get("Top chanel color").getColorValue());
		difRdown.setSeriesPaint(0, parameters.get("Bottom chanel color").getColorValue());
		difRdown.setSeriesPaint(1, parameters.get("Bottom chanel color").getColorValue());
		
		// Datasets are attached here rather than in the constructor, so the line and channels only
		// show once configure has run.
		subPlot.setDataset(0, volSeries);
		subPlot.setDataset(1, highSeries);
		subPlot.setDataset(2, lowSeries);
		// Auto-range without zero keeps the axis fitted to the IV values.
		subPlot.getRangeAxis().setAutoRange(true);
		((NumberAxis)subPlot.getRangeAxis()).setAutoRangeIncludesZero(false);
	}

	@Override
	public Object getRenderer() {
		return null;
	}

	@Override
	public int getDatasetId() {
		return 0;
	}
	
	@Override
	public void updateDataset() {
		createDataset();
	}
}
