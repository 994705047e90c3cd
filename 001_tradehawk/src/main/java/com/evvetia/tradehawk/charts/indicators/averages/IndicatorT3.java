/*
 * Draws a moving average of the closes through TA-Lib's movingAverage with type MAType.T3, sized
 * by the "Period" parameter. createDataset recomputes every value and replaces the plotted series
 * in datasetX. updateDataset appends just the latest value to the series that createDataset stored
 * in avgSeries.
 */
package com.evvetia.tradehawk.charts.indicators.averages;

import com.tictactec.ta.lib.MAType;
import com.evvetia.tradehawk.charts.DataSetIds;

import org.jfree.data.xy.XYSeries;

public class IndicatorT3 extends IndicatorAverage {
    
    public IndicatorT3(final String name, final String longName) {
        super(name, longName);
    }
    //----------------------------------------------------------------------------------
    @Override
    public void createDataset() {
        super.createDataset();

        final double[] avg = new double[this.closePriceArray.length];
        
        // TA-Lib writes the outputs packed at avg[0] and reports begin, the index of the first
        // close that has an output, and length, the output count.
        this.coreLib.movingAverage(0, this.closePriceArray.length - 1, this.closePriceArray,
                this.parameters.get("Period").getIntValue(), MAType.T3, this.begin, this.length, avg);

        final XYSeries newSeries = new XYSeries(this.key);
        for (int i = 0; i < avg.length; i++) {
            // The output index is i - begin; for example, with begin 12, x=12 gets avg[0].
            if (i >= this.begin.value) {
                newSeries.add(i, avg[i - this.begin.value]);
            }
        }

        datasetX.removeSeries(this.avgSeries);
        datasetX.addSeries(newSeries);
        
        // updateDataset appends to this reference, so it must point at the series now in datasetX.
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
            this.parameters.get("Period").getIntValue(), MAType.T3, this.begin, this.length, avg);

        // When length is 0, no average exists yet and 0 is appended instead of reading avg[-1].
        this.avgSeries.add(avg.length - 1, (this.length.value == 0) ? 0 : avg[this.length.value - 1]);
    }
    //----------------------------------------------------------------------------------
}
