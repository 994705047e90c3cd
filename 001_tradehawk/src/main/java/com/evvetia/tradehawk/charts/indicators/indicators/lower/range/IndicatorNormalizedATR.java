/*
 * Plots a normalized average-true-range line in a lower chart subplot from each bar's high, low
 * and close, using coreLib.natr with a default interval of 21. The constructor registers interval,
 * color and line-width parameters, adds one series to datasetX and styles renderer series 0 from
 * them; configure reapplies color and width. createDataset recomputes over every non-fill bar and
 * replaces the displayed series. updateDataset repeats the computation but appends only the final
 * value, so it relies on createDataset having installed the series it extends.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower.range;

import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameter;
import com.evvetia.tradehawk.charts.indicators.IndicatorParameterType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;

import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;

public class IndicatorNormalizedATR extends BaseIndicator implements IIndicator {

private static final long serialVersionUID = 6451178662153311986L;
/**
 * The series currently in datasetX. It is swapped out by createDataset and grown by one point per
 * updateDataset call.
 */
private XYSeries ATRSeries = new XYSeries("ATR");
private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
	
	public IndicatorNormalizedATR(String name, String longName)
	{
		super(name, longName, 0);

		IndicatorParameter p = new IndicatorParameter();
		p.setName("ATR Interval");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(21);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("ATR Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.RED);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("ATR Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5d);
		addPrameter(p);
		
		// Installed at dataset index 0, matching the series index the renderer styles.
		datasetX.addSeries(ATRSeries);
		// The "ATR Color" and "ATR Line Size" lookups must match the names registered above, or no
		// parameter is found.
		renderer.setSeriesPaint(0, parameters.get("ATR Color").getColorValue());
		renderer.setSeriesStroke(0, new BasicStroke((float) parameters.get("ATR Line Size").getDoubleValue()));
		renderer.setSeriesLinesVisible(0, true);
		renderer.setSeriesShapesVisible(0, false);
		subPlot.setRenderer(renderer);
	}
	
	@Override
	public void createDataset() {

		ATRSeries.clear();
		
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		
		for(int g=0;g<data.getData().size();g++)
		{
			// Fill entries are left out, so the arrays hold only real bars and x values index
			// those bars rather than raw data positions.
			if(!data.getData().get(g).isAxisFill())
			{
				close.add(data.getData().get(g).getClose());
				high.add(data.getData().get(g).getHigh());
				low.add(data.getData().get(g).getLow());
			}
		}
		
		double[] closePriceArray = new double[close.size()]; 
		double[] highPriceArray = new double[close.size()];
		double[] lowPriceArray = new double[close.size()];
		for(int i=0;i<closePriceArray.length;i++)
		{
			closePriceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
		}
		
		double[] out = new double[closePriceArray.length];
		// begin.value receives the index of the first bar with a result, and length.value the
		// number of results packed from out[0].
		retCode = coreLib.natr(0, closePriceArray.length-1, highPriceArray, lowPriceArray, closePriceArray, parameters.get("ATR Interval").getIntValue(), begin, length, out);
		
		XYSeries newSeries = new XYSeries("ATR");
		for(int g=0;g<out.length;g++)
		{
			// Aligns each result with its bar. When begin.value is 20, x = 20 takes out[0] and x =
			// 25 takes out[5], while earlier bars are left unplotted.
			if(g >= begin.value)
				newSeries.add(g, out[g-begin.value]);
		}
		// The series is replaced rather than refilled, and the field is repointed so updateDataset
		// adds to what is actually shown.
		datasetX.removeAllSeries();
		datasetX.addSeries(newSeries);
		ATRSeries = newSeries;
		
	}

	@Override
	public XYPlot getSubPlot() {
		return subPlot;
	}

	@Override
	public void configure() {
		// Reapplies only the color and width parameters; the interval is read afresh each time the
		// dataset is computed.
		renderer.setSeriesPaint(0, parameters.get("ATR Color").getColorValue());
		renderer.setSeriesStroke(0, new BasicStroke((float) parameters.get("ATR Line Size").getDoubleValue()));
	}

	@Override
	public Object getRenderer() { return null; }

	@Override
	public int getDatasetId() { return 0; }

	@Override
	public void updateDataset() {

		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		
		for(int g=0;g<data.getData().size();g++)
		{
			if(!data.getData().get(g).isAxisFill())
			{
				close.add(data.getData().get(g).getClose());
				high.add(data.getData().get(g).getHigh());
				low.add(data.getData().get(g).getLow());
			}
		}
		
		double[] closePriceArray = new double[close.size()]; 
		double[] highPriceArray = new double[close.size()];
		double[] lowPriceArray = new double[close.size()];
		for(int i=0;i<closePriceArray.length;i++)
		{
			closePriceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
		}
		
		double[] out = new double[closePriceArray.length];
		retCode = coreLib.natr(0, closePriceArray.length-1, highPriceArray, lowPriceArray, closePriceArray, parameters.get("ATR Interval").getIntValue(), begin, length, out);
		
		// Appends one point for the last real bar (x = out.length - 1) holding the newest result.
		// If length.value is 0, there is no result to read and 0 is plotted instead.
		ATRSeries.add(out.length-1, length.value == 0 ? 0 : out[length.value-1]);

	}

	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}
}
