/*
 * Overlay that runs TA-Lib movingAverage with MAType.Mama and the Period parameter over the base
 * class's closes; createDataset rebuilds and replaces the whole series, while updateDataset
 * appends one point for the newest bar.
 */
package com.evvetia.tradehawk.charts.indicators.averages;

import com.tictactec.ta.lib.MAType;
import com.evvetia.tradehawk.charts.DataSetIds;

import org.jfree.data.xy.XYSeries;

public class IndicatorMama extends IndicatorAverage
{
	public IndicatorMama(String name, String longName)
	{
		super(name, longName);
	}

	@Override
	public void createDataset()
	{
		super.createDataset();

		double[] avg = new double[closePriceArray.length];
		coreLib.movingAverage(0, closePriceArray.length - 1, closePriceArray, parameters.get("Period").getIntValue(), MAType.Mama, begin, length, avg);
		XYSeries newSeries = new XYSeries(key);

		// avg[0] corresponds to input index begin.value, so point g takes avg[g - begin.value];
		// begin.value 8 gives first point x 8 with avg[0].
		for (int g = 0; g < avg.length; g++)
		{
			if (g >= begin.value)
			{
				newSeries.add(g, avg[g - begin.value]);
			}
		}

		// The new series replaces the old one under the same key.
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
		coreLib.movingAverage(0, closePriceArray.length - 1, closePriceArray, parameters.get("Period").getIntValue(), MAType.Mama, begin, length, avg);

		// Appends avg[length.value - 1], the latest result, at the last bar index, or 0 when
		// length.value is 0.
		avgSeries.add(avg.length - 1, length.value == 0 ? 0 : avg[length.value - 1]);
	}

}
