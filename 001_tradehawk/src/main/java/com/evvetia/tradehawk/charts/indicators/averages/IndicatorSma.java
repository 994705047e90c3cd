/*
 * Plots a moving average of closing prices using TA-Lib's Core.movingAverage with type MAType.Sma
 * and the "Period" parameter. createDataset builds a full series and swaps it into datasetX.
 * updateDataset recomputes the average and appends only the newest point to avgSeries, so
 * createDataset must have run first.
 */
package com.evvetia.tradehawk.charts.indicators.averages;

import com.tictactec.ta.lib.MAType;
import com.evvetia.tradehawk.charts.DataSetIds;

import org.jfree.data.xy.XYSeries;

public class IndicatorSma extends IndicatorAverage {
    
    public IndicatorSma(final String name, final String longName) {
        super(name, longName);
    }
    //----------------------------------------------------------------------------------
    @Override
    public void createDataset() {
        super.createDataset();

        final double[] avg = new double[this.closePriceArray.length];

        // TA-Lib fills avg from index 0 and sets begin to the first close that has an average;
        // with 10 closes and Period 3, begin is 2 and length is 8.
        this.coreLib.movingAverage(0, this.closePriceArray.length - 1, this.closePriceArray,
                this.parameters.get("Period").getIntValue(), MAType.Sma, this.begin, this.length, avg);

        final XYSeries newSeries = new XYSeries(this.key);
        for (int i = 0; i < avg.length; i++) {
            // Bars before begin get no point, so x=2 takes avg[0].
            if (i >= this.begin.value) {
                newSeries.add(i, avg[i - this.begin.value]);
            }
        }

        // The old series is removed while avgSeries still refers to it; otherwise it would stay in
        // datasetX.
        datasetX.removeSeries(this.avgSeries);
        datasetX.addSeries(newSeries);
        
        this.avgSeries = newSeries;
    }
    //----------------------------------------------------------------------------------
    @Override
    public int getDatasetId() {        
        return DataSetIds.AVG;
    }
    //----------------------------------------------------------------------------------
    @Override
    public void updateDataset() {
        super.updateDataset();

        final double[] avg = new double[this.closePriceArray.length];

        this.coreLib.movingAverage(0, this.closePriceArray.length - 1, this.closePriceArray,
            this.parameters.get("Period").getIntValue(), MAType.Sma, this.begin, this.length, avg);

        // The newest value is avg[length-1], plotted at the last bar's x, or 0 if there are too
        // few closes.
        this.avgSeries.add(avg.length - 1, (this.length.value == 0) ? 0 : avg[this.length.value - 1]);
    }
    //----------------------------------------------------------------------------------
}
