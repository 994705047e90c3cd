/*
 * Kaufman adaptive moving average overlay: the full MAType.Kama curve over the base class's closes
 * is computed on createDataset and swapped in as a new series, and each updateDataset appends only
 * its final value.
 */
package com.evvetia.tradehawk.charts.indicators.averages;

import com.tictactec.ta.lib.MAType;
import com.evvetia.tradehawk.charts.DataSetIds;

import org.jfree.data.xy.XYSeries;

public class IndicatorKama extends IndicatorAverage
{

	public IndicatorKama(String name, String longName)
	{
		super(name, longName);
	}

	@Override
	public void createDataset()
	{
		super.createDataset();

		double[] avg = new double[closePriceArray.length];
		coreLib.movingAverage(0, closePriceArray.length - 1, closePriceArray, parameters.get("Period").getIntValue(), MAType.Kama, begin, length, avg);
		XYSeries newSeries = new XYSeries(key);

		// TA-Lib fills avg from index 0, with avg[0] matching input bar begin.value; e.g.
		// begin.value 5 places avg[0] at x 5, and earlier bars stay empty.
		for (int g = 0; g < avg.length; g++)
		{
			if (g >= begin.value)
			{
				newSeries.add(g, avg[g - begin.value]);
			}
		}

		// Removing first, then adding, keeps one series for this key in datasetX.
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
		coreLib.movingAverage(0, closePriceArray.length - 1, closePriceArray, parameters.get("Period").getIntValue(), MAType.Kama, begin, length, avg);

		// Only the last computed average is appended, at the last bar index; length.value 0 means
		// no output yet, so 0 is plotted.
		avgSeries.add(avg.length - 1, length.value == 0 ? 0 : avg[length.value - 1]);
	}

}
