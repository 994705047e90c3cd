/*
 * Wraps TA-Lib's movingAverage so that each method returns one kind of moving average of a
 * closing-price array over a given period. Every method builds its own Core and output holders and
 * differs only in the MAType it passes. Helpers.fetchIndicators selects most of them by name.
 */
package com.evvetia.tradehawk.quantitative.backtesting;

import com.tictactec.ta.lib.Core;
import com.tictactec.ta.lib.MAType;
import com.tictactec.ta.lib.MInteger;

public class Averages {
    /* Proxy Classes for TA-LIB Moving Average Class and Moving Average Types */
    public static double[] DEMA(double[] closePriceArray, int period) {
        MInteger begin = new MInteger();
        MInteger length = new MInteger();
        Core coreLib = new Core();
        // The output has one slot fewer than the input, and TA-Lib writes from slot 0, so the
        // slots the lookback leaves unfilled stay 0 at the end. With 10 closes and SMA period 3,
        // begin is 2 and length is 8: slots 0-7 hold averages and slot 8 stays 0. An empty input
        // makes new double[-1], which throws NegativeArraySizeException.
        double[] avg = new double[closePriceArray.length - 1];  //  Array written with output
        // Start 0 and end length-1 are both inclusive, so the whole array is averaged, and output
        // slot i belongs to input index i plus begin.
        coreLib.movingAverage(0, closePriceArray.length - 1, closePriceArray, period, MAType.Dema, begin, length, avg);
        return avg;
    }
    /**
     * Each method from here on repeats DEMA's steps with only the MAType changed, so the array
     * layout and lookback notes above apply to all of them.
     */
    public static double[] EMA(double[] closePriceArray, int period) {
        MInteger begin = new MInteger();
        MInteger length = new MInteger();
        Core coreLib = new Core();
        double[] avg = new double[closePriceArray.length - 1];  //  Array written with output
        coreLib.movingAverage(0, closePriceArray.length - 1, closePriceArray, period, MAType.Ema, begin, length, avg);
        return avg;
    }
    public static double[] KAMA(double[] closePriceArray, int period) {
        MInteger begin = new MInteger();
        MInteger length = new MInteger();
        Core coreLib = new Core();
        double[] avg = new double[closePriceArray.length - 1];  //  Array written with output
        coreLib.movingAverage(0, closePriceArray.length - 1, closePriceArray, period, MAType.Kama, begin, length, avg);
        return avg;
    }
    public static double[] MAMA(double[] closePriceArray, int period) {
        MInteger begin = new MInteger();
        MInteger length = new MInteger();
        Core coreLib = new Core();
        double[] avg = new double[closePriceArray.length - 1];  //  Array written with output
        coreLib.movingAverage(0, closePriceArray.length - 1, closePriceArray, period, MAType.Mama, begin, length, avg);
        return avg;
    }
    public static double[] SMA(double[] closePriceArray, int period) {
        MInteger begin = new MInteger();
        MInteger length = new MInteger();
        Core coreLib = new Core();
        double[] avg = new double[closePriceArray.length - 1];  //  Array written with output
        coreLib.movingAverage(0, closePriceArray.length - 1, closePriceArray, period, MAType.Sma, begin, length, avg);
        return avg;
    }
    public static double[] T3(double[] closePriceArray, int period) {
        MInteger begin = new MInteger();
        MInteger length = new MInteger();
        Core coreLib = new Core();
        double[] avg = new double[closePriceArray.length - 1];  //  Array written with output
        coreLib.movingAverage(0, closePriceArray.length - 1, closePriceArray, period, MAType.T3, begin, length, avg);
        return avg;
    }
    public static double[] TEMA(double[] closePriceArray, int period) {
        MInteger begin = new MInteger();
        MInteger length = new MInteger();
        Core coreLib = new Core();
        double[] avg = new double[closePriceArray.length - 1];  //  Array written with output
        coreLib.movingAverage(0, closePriceArray.length - 1, closePriceArray, period, MAType.Tema, begin, length, avg);
        return avg;
    }
    public static double[] TRIMA(double[] closePriceArray, int period) {
        MInteger begin = new MInteger();
        MInteger length = new MInteger();
        Core coreLib = new Core();
        double[] avg = new double[closePriceArray.length - 1];  //  Array written with output
        coreLib.movingAverage(0, closePriceArray.length - 1, closePriceArray, period, MAType.Trima, begin, length, avg);
        return avg;
    }
    public static double[] WMA(double[] closePriceArray, int period) {
        MInteger begin = new MInteger();
        MInteger length = new MInteger();
        Core coreLib = new Core();
        double[] avg = new double[closePriceArray.length - 1];  //  Array written with output
        coreLib.movingAverage(0, closePriceArray.length - 1, closePriceArray, period, MAType.Wma, begin, length, avg);
        return avg;
    }
}
