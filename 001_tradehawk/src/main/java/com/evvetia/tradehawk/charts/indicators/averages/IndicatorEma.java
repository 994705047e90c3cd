/*
 * Exponential moving average overlay built on the base class's close prices: createDataset
 * computes the whole MAType.Ema curve with the Period parameter and replaces the plotted series,
 * while updateDataset adds just the latest value.
 */
package com.evvetia.tradehawk.charts.indicators.averages;

import com.tictactec.ta.lib.MAType;
import com.evvetia.tradehawk.charts.DataSetIds;

import org.jfree.data.xy.XYSeries;

public class IndicatorEma extends IndicatorAverage
{

	public IndicatorEma(String name, String longName)
	{
		super(name, longName);
	}

	@Override
	public void createDataset()
	{
		super.createDataset();

		double[] avg = new double[closePriceArray.length];
		coreLib.movingAverage(0, closePriceArray.length - 1, closePriceArray, parameters.get("Period").getIntValue(), MAType.Ema, begin, length, avg);
		XYSeries newSeries = new XYSeries(key);

		// Output slot 0 maps to input index begin.value, so bars before begin.value get no point;
		// begin.value 19 makes x 19 the first point, with avg[0].
		for (int g = 0; g < avg.length; g++)
		{
			if (g >= begin.value)
			{
				newSeries.add(g, avg[g - begin.value]);
			}
		}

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
		coreLib.movingAverage(0, closePriceArray.length - 1, closePriceArray, parameters.get("Period").getIntValue(), MAType.Ema, begin, length, avg);

		// The newest value sits at avg[length.value - 1] and is plotted at the last bar index; no
		// valid output gives 0.
		avgSeries.add(avg.length - 1, length.value == 0 ? 0 : avg[length.value - 1]);
	}

}
