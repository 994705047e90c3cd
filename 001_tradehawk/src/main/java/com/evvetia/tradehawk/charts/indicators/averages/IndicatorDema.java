/*
 * Double exponential moving average overlay: createDataset gathers closes through the base class,
 * runs TA-Lib movingAverage with MAType.Dema and the Period parameter over all of them, and swaps
 * in a freshly built series; updateDataset appends only the newest point.
 */
package com.evvetia.tradehawk.charts.indicators.averages;

import com.tictactec.ta.lib.MAType;
import com.evvetia.tradehawk.charts.DataSetIds;

import org.jfree.data.xy.XYSeries;

public class IndicatorDema extends IndicatorAverage
{
	public IndicatorDema(String name, String longName)
	{
		super(name, longName);
	}

	@Override
	public void createDataset()
	{
		super.createDataset();

		double[] avg = new double[closePriceArray.length];
		coreLib.movingAverage(0, closePriceArray.length - 1, closePriceArray, parameters.get("Period").getIntValue(), MAType.Dema, begin, length, avg);
		XYSeries newSeries = new XYSeries(key);

		// TA-Lib writes results from avg[0], which belongs to input index begin.value; with
		// begin.value 10, avg[0] is plotted at x 10 and avg[1] at x 11.
		for (int g = 0; g < avg.length; g++)
		{
			if (g >= begin.value)
			{
				newSeries.add(g, avg[g - begin.value]);
			}
		}

		// The old series is removed before the new one, under the same key, is added.
		datasetX.removeSeries(avgSeries);
		datasetX.addSeries(newSeries);

		avgSeries = newSeries;
	}

	@Override
	public int getDatasetId()
	{
		return DataSetIds.AVG;
	}

	@Override
	public void updateDataset()
	{
		super.updateDataset();

		double[] avg = new double[closePriceArray.length];
		coreLib.movingAverage(0, closePriceArray.length - 1, closePriceArray, parameters.get("Period").getIntValue(), MAType.Dema, begin, length, avg);

		// Adds the newest average at the last bar index; when length.value is 0 (too few closes
		// for the period) it plots 0.
		avgSeries.add(avg.length - 1, length.value == 0 ? 0 : avg[length.value - 1]);

	}

}
