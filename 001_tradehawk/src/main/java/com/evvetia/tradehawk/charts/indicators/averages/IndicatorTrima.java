/*
 * Shows a moving average of the closes produced by TA-Lib's movingAverage with MAType.Trima over
 * the "Period" parameter. createDataset computes all points, maps them to bar indices and replaces
 * the old series in datasetX. updateDataset recomputes over all closes but appends a single point
 * for the last bar to avgSeries.
 */
package com.evvetia.tradehawk.charts.indicators.averages;

import com.tictactec.ta.lib.MAType;
import com.evvetia.tradehawk.charts.DataSetIds;

import org.jfree.data.xy.XYSeries;

public class IndicatorTrima extends IndicatorAverage {
    
    public IndicatorTrima(final String name, final String longName) {
        super(name, longName);
    }
    //----------------------------------------------------------------------------------
    @Override
    public void createDataset() {
        super.createDataset();
        
        final double[] avg = new double[this.closePriceArray.length];
        
        // The output array is packed from index 0, while begin gives the close index of the first
        // valid value; avg is as long as the input, so it has room for every output.
        this.coreLib.movingAverage(0, this.closePriceArray.length - 1, this.closePriceArray,
                this.parameters.get("Period").getIntValue(), MAType.Trima, this.begin, this.length, avg);

        final XYSeries newSeries = new XYSeries(this.key);
        for (int i = 0; i < avg.length; i++) {
            // For example, with 10 closes and begin 4, points go at x=4..9, taken from avg[0..5].
            if (i >= this.begin.value) {
                newSeries.add(i, avg[i - this.begin.value]);
            }
        }

        datasetX.removeSeries(this.avgSeries);
        datasetX.addSeries(newSeries);
        
        // Keeping this reference lets the next call remove it and lets updateDataset append to it.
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
            this.parameters.get("Period").getIntValue(), MAType.Trima, this.begin, this.length, avg);

        // Appends at the last close's x the value avg[length-1], or 0 when length is 0.
        this.avgSeries.add(avg.length - 1, (this.length.value == 0) ? 0 : avg[this.length.value - 1]);
    }
    //----------------------------------------------------------------------------------
}
