/*
 * Plots one implied-volatility term from ORATs rows as a single line in a lower subplot, with one
 * point per non-fill chart bar. The constructor registers the term, color and width parameters,
 * adds the series to datasetX, and sets renderer 0 and a "Volatility" range axis. createDataset
 * rebuilds the series from scratch on every call, and updateDataset simply runs it. configure
 * reapplies the color and width so that parameter edits take effect. When chartInterval is
 * anything other than 1, no data is plotted and a labelled warning marker is shown instead.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower;

import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;
import com.evvetia.tradehawk.db.models.ORATsModel;
import com.evvetia.tradehawk.tradehawkApi.THAPI;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class IndicatorVolatility extends BaseIndicator implements IIndicator {

	private static final long serialVersionUID = -1156616776338079910L;
	/**
	 * Holds the plotted points: x is the bar's index among non-fill bars and y is the chosen IV
	 * value.
	 */
	private XYSeries volatilitySeries = new XYSeries("Volatility");
	private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
	private XYSeriesCollection volSeries = new XYSeriesCollection();
	/**
	 * Kept so the previous warning marker can be removed before a new one is added; it stays null
	 * until the first non-daily rebuild.
	 */
	private ValueMarker start;
		
	public IndicatorVolatility(String label,String longName) {
		super(label, longName, 1);
		IndicatorParameter parameter = new IndicatorParameter();
		
		//Ranges
		ArrayList<Object> tmp = new ArrayList<Object>();
		// These strings are matched case-insensitively in getOratsValue, so a new entry here also
		// needs a branch there, or it plots 0.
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
		// The default term must be one of the list entries above.
		parameter.setValue("iv 30 Day");
		addPrameter(parameter);
		
		parameter = new IndicatorParameter();
		parameter.setName("Volatility color");
		parameter.setParameterType(IndicatorParameterType.COLOR);
		parameter.setValue(Color.WHITE);
		addPrameter(parameter);
		
		parameter = new IndicatorParameter();
		parameter.setName("Volatility line size");
		parameter.setParameterType(IndicatorParameterType.DOUBLE);
		parameter.setValue(1.0);
		addPrameter(parameter);
			
		datasetX.addSeries(volatilitySeries);
		
		// The renderer is styled once here from the defaults; configure repeats this after the
		// user changes parameters.
		renderer.setSeriesPaint(0, parameters.get("Volatility color").getColorValue());
		renderer.setSeriesStroke(0, new BasicStroke((float)parameters.get("Volatility line size").getDoubleValue()));
		renderer.setSeriesShapesVisible(0, false);
		subPlot.setRenderer(0,renderer);

		NumberAxis axis2 = new NumberAxis("Volatility");
		subPlot.setRangeAxis(0, axis2);
		
	}
	
	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}
	
	@Override
	public void createDataset() {
		volatilitySeries.clear();

		// Removing the old marker first keeps at most one marker on the plot across repeated
		// rebuilds.
		if(start!=null) subPlot.removeRangeMarker(start);
		
		if(chartInterval!=1) {
			// The marker sits at 0.5 on the range axis only to carry the message label; the series
			// stays empty in this branch.
			start = new ValueMarker(0.500d); 
			start.setPaint(Color.red);
			start.setLabel("This indicator is only available when using daily data.");
			start.setLabelPaint(parameters.get("Volatility color").getColorValue());
			start.setLabelFont(new Font("Times",Font.BOLD,16));
			start.setLabelAnchor(RectangleAnchor.BOTTOM_LEFT);
			start.setLabelTextAnchor(TextAnchor.TOP_LEFT);
			subPlot.addRangeMarker(start);
			
		} else {
		
			if(errorAnnotation!=null) subPlot.removeAnnotation(errorAnnotation);
					
			ArrayList<Double> tmp = new ArrayList<Double>();
				
			// Only non-fill bars are collected, so the array length equals the number of real
			// bars; only that length is used below.
			for(int i=0;i<data.getData().size();i++){
				if(!data.getData().get(i).isAxisFill()) tmp.add(Double.valueOf(data.getData().get(i).getVolume()));
			}
				
			long[] volumeArray = new long[tmp.size()];
			for(int i=0;i<volumeArray.length;i++) {
				volumeArray[i] = tmp.get(i).longValue();
			}
		
			List<ORATsModel> orats = THAPI.getORATsForTicker(underlying, 1.0);
			// Aligns the newest ORATs rows with the bars. With 300 rows and 250 bars, s is 50, so
			// bar 0 takes row 50 and bar 249 takes row 299. If there are fewer rows than bars, s
			// is negative and the series is left empty.
			int s = orats.size() - volumeArray.length;
			if (s>=0) {
				for(int i=0;i<volumeArray.length;i++) {
					volatilitySeries.add(i, getOratsValue(orats, s + i));
				}
			}
		}
	}
	
	/**
	 * Reads the current term parameter on every call and returns that field from row s; an
	 * unmatched term returns 0 instead of failing.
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

	@Override
	public XYPlot getSubPlot() {
		return subPlot;
	}

	@Override
	public void configure() {
		renderer.setSeriesPaint(0, parameters.get("Volatility color").getColorValue());
		renderer.setSeriesStroke(0, new BasicStroke((float)parameters.get("Volatility line size").getDoubleValue()));
		renderer.setSeriesShapesVisible(0, false);
		// Auto-range without forcing zero lets the axis fit the IV values instead of stretching
		// down to 0.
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
	
	/**
	 * Recomputes everything, since createDataset already clears the series and the marker first.
	 */
	@Override
	public void updateDataset() {
		createDataset();
	}
}
