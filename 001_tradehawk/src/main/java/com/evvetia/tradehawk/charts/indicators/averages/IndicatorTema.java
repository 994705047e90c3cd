/*
 * Charts a moving average of closing prices computed by TA-Lib's movingAverage using type
 * MAType.Tema and the "Period" parameter. A full rebuild in createDataset puts a fresh series into
 * datasetX and keeps it in avgSeries. updateDataset later adds only the last bar's value to that
 * same series.
 */
package com.evvetia.tradehawk.charts.indicators.averages;

import com.tictactec.ta.lib.MAType;
import com.evvetia.tradehawk.charts.DataSetIds;

import org.jfree.data.xy.XYSeries;

public class IndicatorTema extends IndicatorAverage {
    
    public IndicatorTema(final String name, final String longName) {
        super(name, longName);
    }
    //----------------------------------------------------------------------------------
    @Override
    public void createDataset() {
        super.createDataset();
        
        final double[] avg = new double[this.closePriceArray.length];
        
        // Results start at avg[0]; begin is the first close index with a result, and length is the
        // number of results.
        this.coreLib.movingAverage(0, this.closePriceArray.length - 1, this.closePriceArray,
                this.parameters.get("Period").getIntValue(), MAType.Tema, this.begin, this.length, avg);
        
        final XYSeries newSeries = new XYSeries(this.key);
        // Skips bars inside the warm-up span; with begin 6, the loop plots x=6..n-1 from
        // avg[0..n-7].
        for (int i = 0; i < avg.length; i++) {
            if (i >= this.begin.value) {
                newSeries.add(i, avg[i - this.begin.value]);
            }
        }

        // Swap the series: drop the previous one, then add the new one under the same key.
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
            this.parameters.get("Period").getIntValue(), MAType.Tema, this.begin, this.length, avg);

        // avg[length-1] is the value for the final close, placed at x = number of closes - 1, with
        // 0 when nothing was produced.
        this.avgSeries.add(avg.length - 1, (this.length.value == 0) ? 0 : avg[this.length.value - 1]);
    }
    //----------------------------------------------------------------------------------
}
