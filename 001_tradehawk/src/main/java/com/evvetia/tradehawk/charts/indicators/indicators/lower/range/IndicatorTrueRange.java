/*
 * Plots a per-bar true-range line in a lower chart subplot, computed by coreLib.trueRange from
 * each bar's high, low and close. Unlike the averaged variants, it takes no interval, so only
 * color and line-width parameters are registered. These style renderer series 0 at construction
 * and again in configure. createDataset recomputes every non-fill bar and installs a new series,
 * and updateDataset recomputes and appends only the latest value to that series. The series and
 * parameters keep the "ATR" names, so lookups must use those exact strings.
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

public class IndicatorTrueRange extends BaseIndicator implements IIndicator {

private static final long serialVersionUID = 857569336240622280L;
/**
 * Tracks the series installed in datasetX, so updateDataset appends to what createDataset last put
 * there.
 */
private XYSeries ATRSeries = new XYSeries("ATR");
private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
	
	public IndicatorTrueRange(String name, String longName)
	{
		super(name, longName, 0);
	
		IndicatorParameter p = new IndicatorParameter();
		p.setName("ATR Color");
		p.setParameterType(IndicatorParameterType.COLOR);
		p.setValue(Color.RED);
		addPrameter(p);
		
		p = new IndicatorParameter();
		p.setName("ATR Line Size");
		p.setParameterType(IndicatorParameterType.DOUBLE);
		p.setValue(0.5d);
		addPrameter(p);
		
		// Placed at dataset index 0, the only series the renderer calls style.
		datasetX.addSeries(ATRSeries);
		// Reads back the parameters just registered, by name, so those addPrameter calls must come
		// first.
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
			// Fill bars are skipped, so x values number real bars only and the three arrays stay
			// the same length.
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
		// No period is passed. begin.value and length.value report where valid output starts among
		// the bars and how many values were packed from out[0].
		retCode = coreLib.trueRange(0, closePriceArray.length-1, highPriceArray, lowPriceArray, closePriceArray, begin, length, out);
		
		XYSeries newSeries = new XYSeries("ATR");
		for(int g=0;g<out.length;g++)
		{
			// Maps each packed value back to its bar. When begin.value is 1, bar 1 gets out[0] and
			// bar 4 gets out[3], and bar 0 gets no point.
			if(g >= begin.value)
				newSeries.add(g, out[g-begin.value]);
		}
		// Swaps in the rebuilt series and repoints the field, so incremental updates go to the
		// displayed series.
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
		// Only style is reapplied here, since the data does not depend on either parameter.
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
		retCode = coreLib.trueRange(0, closePriceArray.length-1, highPriceArray, lowPriceArray, closePriceArray, begin, length, out);
		
		// Adds the newest value at the last real bar's x. When length.value is 0, no value was
		// computed and 0 is plotted.
		ATRSeries.add(out.length-1, length.value == 0 ? 0 : out[length.value-1]);
		
	}

	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}
}
