package com.evvetia.tradehawk.charts.indicators.custom.safedaytrading;

import java.util.Arrays;

public class HeikinAshiCandles {

    public class Candles {
        public int length = 0;
        public double[] open_candles = null;
        public double[] high_candles = null;
        public double[] low_candles = null;
        public double[] close_candles = null;

        public Candles(int l) {
            // Arrays hold one fewer slot than adj_length because bar 0 has no predecessor and
            // yields no candle.
            this.length = l -  1;
            this.open_candles = new double[this.length];
            this.high_candles = new double[this.length];
            this.low_candles = new double[this.length];
            this.close_candles = new double[this.length];
        }
    }

    public Candles getHeikinAshiCandles(double[] openPriceArray,double[] highPriceArray,double[] lowPriceArray,double[] closePriceArray, int adj_length) {
        // Store heikin ashi candles in an array
        Candles c = new Candles(adj_length);
        // Index for Heikin Ashi candle array
        int index = 0;
        double close = 0, open = 0, high = 0, low = 0;
        double[] high_arr = {0,0,0};
        double[] low_arr = {0,0,0};
        double o,h,l,cl;
        // Index of the last raw bar with price data
        int prev = 0;
        // Starts at 1 so bar i-1 exists; skipped bars leave trailing zero slots, and more than
        // length-1 valid bars would overflow the arrays.
        for (int i = 1; i < openPriceArray.length; i++) {
            o = openPriceArray[i];
            h = highPriceArray[i];
            l = lowPriceArray[i];
            cl = closePriceArray[i];
            // Skip bars with missing price data
            if (o != 0 && h != 0 && l != 0 && cl != 0) {
                if (openPriceArray[prev] == 0 || closePriceArray[prev] == 0) {
                    prev = i;
                    continue;
                }
                // Close is the mean of the bar's four prices, e.g. 10, 12, 9 and 11 give 10.5.
                close = (o + h + l + cl) / 4;
                c.close_candles[index] = close;
                // Open averages the previous Heikin Ashi candle's open and close; the first candle
                // starts from the previous valid raw bar's open and close.
                open = index == 0 ? (openPriceArray[prev] + closePriceArray[prev]) / 2 : (c.open_candles[index - 1] + c.close_candles[index - 1]) / 2;
                c.open_candles[index] = open;
                high_arr[0] = close;
                high_arr[1] = open;
                high_arr[2] = h;
                high = Arrays.stream(high_arr).max().getAsDouble();
                c.high_candles[index] = high;
                low_arr[0] = close;
                low_arr[1] = open;
                low_arr[2] = l;
                low = Arrays.stream(low_arr).min().getAsDouble();
                c.low_candles[index] = low;
                index++;
                prev = i;
            }
        }
        return c;
    }
}
