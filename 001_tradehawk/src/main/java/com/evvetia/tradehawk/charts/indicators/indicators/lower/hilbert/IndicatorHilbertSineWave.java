/*
 * Computes a two-line sine-wave indicator from the close prices of the chart's bars and plots it
 * in its own sub-plot. The constructor registers color and line-width parameters, adds two series
 * to datasetX and attaches a renderer styled from those parameters to subPlot. createDataset
 * rebuilds both series from every non-fill bar. updateDataset recomputes over all bars but appends
 * only the newest point, so createDataset must run first for those points to land in the series
 * the dataset holds. configure reapplies the parameters to the renderer.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower.hilbert;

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

public class IndicatorHilbertSineWave extends BaseIndicator implements IIndicator
{	
	private static final long serialVersionUID = -7603991716436342580L;
	
	/**
	 * Series 0 in datasetX, drawn with the "Fast" parameters; createDataset replaces this
	 * reference with the series it builds.
	 */
	private XYSeries HilbertSeries1 = new XYSeries("Hilbert1");
	private XYSeries HilbertSeries2 = new XYSeries("Hilbert2");
	private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
	
	public IndicatorHilbertSineWave(final String name, final String longName)
	{
		super(name, longName, 0);
		
		IndicatorParameter parameter = new IndicatorParameter();
		parameter.setName("Hilbert Fast Color");
		parameter.setParameterType(IndicatorParameterType.COLOR);
		parameter.setValue(Color.RED);
		addPrameter(parameter);

		parameter = new IndicatorParameter();
		parameter.setName("Hilbert Slow Color");
		parameter.setParameterType(IndicatorParameterType.COLOR);
		parameter.setValue(Color.GREEN);
		addPrameter(parameter);

		
		parameter = new IndicatorParameter();
		parameter.setName("Hilbert Fast Line Size");
		parameter.setParameterType(IndicatorParameterType.DOUBLE);
		parameter.setValue(0.5);
		addPrameter(parameter);
		
		parameter = new IndicatorParameter();
		parameter.setName("Hilbert Slow Line Size");
		parameter.setParameterType(IndicatorParameterType.DOUBLE);
		parameter.setValue(0.5);
		addPrameter(parameter);

		datasetX.addSeries(HilbertSeries1);
		datasetX.addSeries(HilbertSeries2);
		
		// Series indexes 0 and 1 follow the order the series were added above, and the names
		// passed to parameters.get must exactly match the names registered earlier.
		renderer.setSeriesPaint(0, parameters.get("Hilbert Fast Color").getColorValue());
		renderer.setSeriesStroke(0, new BasicStroke((float) parameters.get("Hilbert Fast Line Size").getDoubleValue()));	
		renderer.setSeriesPaint(1, parameters.get("Hilbert Slow Color").getColorValue());
		renderer.setSeriesStroke(1, new BasicStroke((float) parameters.get("Hilbert Slow Line Size").getDoubleValue()));	
		renderer.setSeriesLinesVisible(0, true);
		renderer.setSeriesShapesVisible(0, false);
		renderer.setSeriesLinesVisible(1, true);
		renderer.setSeriesShapesVisible(1, false);
		subPlot.setRenderer(renderer);

	}

	@Override
	public void createDataset()
	{
		HilbertSeries1.clear();
		HilbertSeries2.clear();
		
		// Fill in the array of prices that we need.
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		for (int i = 0; i < data.getData().size(); i++)
		{
			// Axis-fill bars are skipped, so the x values below count only real bars and can
			// differ from positions in data.getData().
			if (!data.getData().get(i).isAxisFill())
			{
				close.add(data.getData().get(i).getClose());
				high.add(data.getData().get(i).getHigh());
				low.add(data.getData().get(i).getLow());
			}
		}

		// Turn the data into double[] lists to calculate the indicator data from.
		double[] closePriceArray = new double[close.size()];
		double[] highPriceArray = new double[close.size()];
		double[] lowPriceArray = new double[close.size()];
		for (int i = 0; i < closePriceArray.length; i++)
		{
			closePriceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
		}
		
		// Calculate the indicator data.
		double[] out1 = new double[closePriceArray.length];
		double[] out2 = new double[closePriceArray.length];
		// This call fills in begin and length: begin.value is the first input index with a valid
		// output and length.value is the number of outputs, which are packed from out1[0] and
		// out2[0].
		retCode = coreLib.htSine(0, closePriceArray.length - 1, closePriceArray, begin, length, out1, out2);
		
		// Create and populate a temp dataset for the indicator calculations.
		XYSeries series1 = new XYSeries("Hilbert1");
		XYSeries series2 = new XYSeries("Hilbert2");
		for (int i = 0; i < out1.length; i++)
		{
			// Shifts the packed outputs back onto their bars: with 100 bars and begin.value 10, x
			// values 10 to 99 take out1[0] to out1[89], and bars before begin get no point.
			if (i >= begin.value)
			{
				series1.add(i, out1[i - begin.value]);
				series2.add(i, out2[i - begin.value]);
			}
		}
		
		// Set the datasets to their correct index, 0. Clear what was there before.
		datasetX.removeAllSeries();
		datasetX.addSeries(series1);
		datasetX.addSeries(series2);
		// Points the fields at the new series so later updateDataset calls append to the series
		// now in datasetX rather than to detached ones.
		HilbertSeries1 = series1;
		HilbertSeries2 = series2;
	}
	
	@Override
	public void updateDataset()
	{
		// Fill in the array of prices that we need.
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		for (int i = 0; i < data.getData().size(); i++)
		{
			if (!data.getData().get(i).isAxisFill())
			{
				close.add(data.getData().get(i).getClose());
				high.add(data.getData().get(i).getHigh());
				low.add(data.getData().get(i).getLow());
			}
		}

		// Turn the data into double[] lists to calculate the indicator data from.
		double[] closePriceArray = new double[close.size()];
		double[] highPriceArray = new double[close.size()];
		double[] lowPriceArray = new double[close.size()];
		for (int i = 0; i < closePriceArray.length; i++)
		{
			closePriceArray[i] = close.get(i);
			highPriceArray[i] = high.get(i);
			lowPriceArray[i] = low.get(i);
		}
		
		// Calculate the indicator data.
		double[] out1 = new double[closePriceArray.length];
		double[] out2 = new double[closePriceArray.length];
		retCode = coreLib.htSine(0, closePriceArray.length - 1, closePriceArray, begin, length, out1, out2);	
		
		// Add the new data point to the series.
		HilbertSeries1.add(out1.length - 1, (length.value == 0) ? 0 : out1[length.value - 1]);
		HilbertSeries2.add(out2.length - 1, (length.value == 0) ? 0 : out2[length.value - 1]);
	}
	
	@Override
	public void configure()
	{
		// Reapplies the current parameter values so color or width changes take effect on the
		// renderer already attached to subPlot.
		renderer.setSeriesPaint(0, parameters.get("Hilbert Fast Color").getColorValue());
		renderer.setSeriesStroke(0, new BasicStroke((float) parameters.get("Hilbert Fast Line Size").getDoubleValue()));	
		renderer.setSeriesPaint(1, parameters.get("Hilbert Slow Color").getColorValue());
		renderer.setSeriesStroke(1, new BasicStroke((float) parameters.get("Hilbert Slow Line Size").getDoubleValue()));	
		renderer.setSeriesLinesVisible(0, true);
		renderer.setSeriesShapesVisible(0, false);
		renderer.setSeriesLinesVisible(1, true);
		renderer.setSeriesShapesVisible(1, false);
	}

	@Override
	public XYPlot getSubPlot() { return subPlot; }

	@Override
	public Object getRenderer() { return null; }

	@Override
	public int getDatasetId() { return 0; }
	
	@Override
	public long getSerialversionuid() { return serialVersionUID; }	
}
