/*
 * Plots an average-true-range line in a lower chart subplot from each bar's high, low and close.
 * The constructor registers three editable parameters and styles series 0 of the subplot's
 * renderer from them, and configure reapplies that style after edits. createDataset rebuilds the
 * whole series, while updateDataset recomputes over every bar but appends only the newest value.
 * createDataset must therefore run first, so that the series updateDataset extends is the one
 * installed in datasetX. Both methods call coreLib.atr and read its output through the shared
 * begin and length holders.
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

public class IndicatorATR extends BaseIndicator implements IIndicator {

private static final long serialVersionUID = 8383164188747414137L;
/**
 * Points at the series currently shown in datasetX. createDataset replaces it, and updateDataset
 * appends to whichever series was last installed.
 */
private XYSeries ATRSeries = new XYSeries("ATR");
private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
	
	public IndicatorATR(String name, String longName)
	{
		super(name, longName, 0);

		IndicatorParameter p = new IndicatorParameter();
		p.setName("ATR Interval");
		p.setParameterType(IndicatorParameterType.INTEGER);
		p.setValue(14);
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
		
		// The series goes in at index 0, which is the only index the renderer calls below style.
		datasetX.addSeries(ATRSeries);
		// Parameters are looked up by their exact names, so these reads depend on the addPrameter
		// calls above having run first.
		renderer.setSeriesPaint(0, parameters.get("ATR Color").getColorValue());
		// BasicStroke takes a float width, so the double parameter is narrowed; the default 0.5
		// draws a half-unit line.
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
			// Axis-fill entries are skipped, so x positions count only real bars. With entries
			// real, fill, real, the second real bar gets x = 1.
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
		// The output is packed from out[0]. begin.value receives the index of the first bar that
		// has a value, and length.value receives how many values were written.
		retCode = coreLib.atr(0, closePriceArray.length-1, highPriceArray, lowPriceArray, closePriceArray, parameters.get("ATR Interval").getIntValue(), begin, length, out);
		
		XYSeries newSeries = new XYSeries("ATR");
		for(int g=0;g<out.length;g++)
		{
			// This shifts the packed output back onto its bar. If begin.value is 13, bar 13 gets
			// out[0] and bar 20 gets out[7], and bars before 13 get no point.
			if(g >= begin.value)
				newSeries.add(g, out[g-begin.value]);
		}
		// The old series is dropped and the fresh one installed. The field is repointed so that
		// later updateDataset calls extend the displayed series.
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
		// Only color and width are reapplied here; a changed interval takes effect at the next
		// createDataset or updateDataset.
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
		retCode = coreLib.atr(0, closePriceArray.length-1, highPriceArray, lowPriceArray, closePriceArray, parameters.get("ATR Interval").getIntValue(), begin, length, out);
		
		// Adds a single point at the last real bar's x, using the last computed value
		// out[length.value - 1]. When length.value is 0, the point is plotted at 0.
		ATRSeries.add(out.length-1, length.value == 0 ? 0 : out[length.value-1]);
		
	}

	@Override
	public long getSerialversionuid() {
		return serialVersionUID;
	}
}
