/*
 * Plots a moving average of closing prices via TA-Lib's movingAverage with MAType.Wma and the
 * "Period" parameter. createDataset replaces the series in datasetX with one rebuilt from every
 * close. updateDataset recomputes the average and adds one point for the final bar to the
 * avgSeries that createDataset set.
 */
package com.evvetia.tradehawk.charts.indicators.averages;

import com.tictactec.ta.lib.MAType;
import com.evvetia.tradehawk.charts.DataSetIds;

import org.jfree.data.xy.XYSeries;

public class IndicatorWma extends IndicatorAverage {
    
    public IndicatorWma(final String name, final String longName) {
        super(name, longName);
    }
    //----------------------------------------------------------------------------------
    @Override
    public void createDataset() {
        super.createDataset();

        final double[] avg = new double[this.closePriceArray.length];
        
        // On return, begin holds the first close index with an average and length holds how many
        // values were packed into avg starting at avg[0].
        this.coreLib.movingAverage(0, this.closePriceArray.length - 1, this.closePriceArray,
                this.parameters.get("Period").getIntValue(), MAType.Wma, this.begin, this.length, avg);

        final XYSeries newSeries = new XYSeries(this.key);
        for (int i = 0; i < avg.length; i++) {
            // With 8 closes and Period 3, begin is 2, so x=2..7 take avg[0..5].
            if (i >= this.begin.value) {
                newSeries.add(i, avg[i - this.begin.value]);
            }
        }

        // The series is removed before avgSeries is reassigned, so only one average series stays
        // in datasetX.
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
            this.parameters.get("Period").getIntValue(), MAType.Wma, this.begin, this.length, avg);

        // The last computed value, avg[length-1], belongs to the newest close; 0 is used when no
        // value could be computed.
        this.avgSeries.add(avg.length - 1, (this.length.value == 0) ? 0 : avg[this.length.value - 1]);
    }
    //----------------------------------------------------------------------------------
}
