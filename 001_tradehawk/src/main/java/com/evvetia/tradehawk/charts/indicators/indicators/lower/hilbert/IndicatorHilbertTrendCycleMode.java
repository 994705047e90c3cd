/*
 * Computes a one-line trend-versus-cycle mode value from the close prices of the chart's bars and
 * plots it in its own sub-plot. The constructor registers a color and a line-width parameter, adds
 * one series to datasetX and installs a styled renderer on subPlot. createDataset rebuilds the
 * series from all non-fill bars and swaps it into the field. updateDataset recomputes over every
 * bar but appends only the newest point to that field's series, so it relies on createDataset
 * having run.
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

public class IndicatorHilbertTrendCycleMode extends BaseIndicator implements IIndicator
{	
	private static final long serialVersionUID = 255449765573040L;
	
	private XYSeries HilbertSeries1 = new XYSeries("Hilbert1");
	private XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
	
	public IndicatorHilbertTrendCycleMode(final String name, final String longName)
	{
		super(name, longName, 0);
		
		IndicatorParameter parameter = new IndicatorParameter();
		parameter.setName("Hilbert Color");
		parameter.setParameterType(IndicatorParameterType.COLOR);
		parameter.setValue(Color.RED);
		addPrameter(parameter);

		parameter = new IndicatorParameter();
		parameter.setName("Hilbert Line Size");
		parameter.setParameterType(IndicatorParameterType.DOUBLE);
		parameter.setValue(0.5);
		addPrameter(parameter);
		
		// Becomes series 0 of datasetX, the index the renderer styles below.
		datasetX.addSeries(HilbertSeries1);
		
		renderer.setSeriesPaint(0, parameters.get("Hilbert Color").getColorValue());
		renderer.setSeriesStroke(0, new BasicStroke((float) parameters.get("Hilbert Line Size").getDoubleValue()));	
		renderer.setSeriesLinesVisible(0, true);
		renderer.setSeriesShapesVisible(0, false);
		subPlot.setRenderer(renderer);

	}

	@Override
	public void createDataset() 
	{
		HilbertSeries1.clear();
		
		// Fill in the array of prices that we need.
		ArrayList<Double> close = new ArrayList<Double>();
		ArrayList<Double> high = new ArrayList<Double>();
		ArrayList<Double> low = new ArrayList<Double>();
		for (int i = 0; i < data.getData().size(); i++)
		{
			// Fill bars are left out, so x values number real bars only.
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
		int[] out1 = new int[closePriceArray.length];
		// The call sets begin.value to the first input index with an output and length.value to
		// the output count, with results packed from out1[0].
		retCode = coreLib.htTrendMode(0, closePriceArray.length - 1, closePriceArray, begin, length, out1);
		
		// Create and populate a temp dataset for the indicator calculations.
		XYSeries series1 = new XYSeries("Hilbert1");
		for (int i = 0; i < out1.length; i++)
		{
			// With 100 bars and begin.value 30, points go to x 30 through 99 from out1[0] through
			// out1[69]; earlier bars get none.
			if (i >= begin.value)
			{
				series1.add(i, out1[i - begin.value]);
			}
		}

		// Set the datasets to their correct index, 0. Clear what was there before.
		datasetX.removeAllSeries();
		datasetX.addSeries(series1);
		// Keeps the field on the series now in datasetX so updateDataset appends where the chart
		// reads.
		HilbertSeries1 = series1;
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
		int[] out1 = new int[closePriceArray.length];
		retCode = coreLib.htTrendMode(0, closePriceArray.length - 1, closePriceArray, begin, length, out1);
			
		// Add the new data point to the series.
		HilbertSeries1.add(out1.length - 1, (length.value == 0) ? 0 : out1[length.value - 1]);
	}
	
	@Override
	public void configure()
	{
		// Only paint and stroke are refreshed; line and shape visibility keep the values set in
		// the constructor.
		renderer.setSeriesPaint(0, parameters.get("Hilbert Color").getColorValue());
		renderer.setSeriesStroke(0, new BasicStroke((float) parameters.get("Hilbert Line Size").getDoubleValue()));	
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
