/*
 * Turns price arrays into named indicator series for backtesting. fetchIndicators walks a list of
 * indicator names and calls the matching Averages, Technicals or Volatility method for each. It
 * boxes each resulting array into a list with iterate, giving one series per name in input order.
 */
package com.evvetia.tradehawk.quantitative.backtesting;

import java.util.ArrayList;

public class Helpers {
    /**
     * Holds parallel price arrays. Its fields stay null until set, and fetchIndicators reads them
     * directly, so only the arrays a requested indicator uses need to be set.
     */
    public static class OHLC {	// Support Class for TA-LIB Method Calls
        private double[] open;
        private double[] high;
        private double[] low;
        private double[] close;
        private double[] volume;
        private double[] vol;

		public double[] getOpen() {
			return open;
		}

		public void setOpen(double[] open) {
			this.open = open;
		}

		public double[] getHigh() {
			return high;
		}

		public void setHigh(double[] high) {
			this.high = high;
		}

		public double[] getLow() {
			return low;
		}

		public void setLow(double[] low) {
			this.low = low;
		}

		public double[] getClose() {
			return close;
		}

		public void setClose(double[] close) {
			this.close = close;
		}

		public double[] getVolume() {
			return volume;
		}

		public void setVolume(double[] volume) {
			this.volume = volume;
		}

        public double[] getVol() {
    		return vol;
    	}

        public void setVol(double[] vol) {
    		this.vol = vol;
    	}
    }

    /**
     * Copies each element into a new list in order; a null array throws NullPointerException.
     */
    public static ArrayList<Double> iterate(double[] arr) {
        ArrayList<Double> temp = new ArrayList<Double>();
        for (int i = 0; i < arr.length; i += 1) { temp.add(arr[i]); }
        return temp;
    }
    /* TA-LIB Calls */
    public static ArrayList<ArrayList<Double>> fetchIndicators(Helpers.OHLC ohlc, String[] names, double risk_premia, int length) {
        ArrayList<ArrayList<Double>> indicators = new ArrayList<ArrayList<Double>>();
        // Three separate if-chains run for every name. Their names do not overlap, so at most one
        // sets t. A name that matches none leaves t null, and iterate then throws, which aborts
        // the whole call.
        for (int i = 0; i < names.length; i += 1) {
            double t[] = null;
            if (names[i].compareToIgnoreCase("DEMA") == 0) { t = Averages.DEMA(ohlc.close, length); }
            else if (names[i].compareToIgnoreCase("EMA") == 0) { t = Averages.EMA(ohlc.close, length); }
            else if (names[i].compareToIgnoreCase("KAMA") == 0) { t = Averages.KAMA(ohlc.close, length); }
            else if (names[i].compareToIgnoreCase("MAMA") == 0) { t = Averages.MAMA(ohlc.close, length); }
            else if (names[i].compareToIgnoreCase("SMA") == 0) { t = Averages.SMA(ohlc.close, length); }
            else if (names[i].compareToIgnoreCase("T3") == 0) { t = Averages.T3(ohlc.close, length); }
            else if (names[i].compareToIgnoreCase("TRIMA") == 0) { t = Averages.TRIMA(ohlc.close, length); }
            else if (names[i].compareToIgnoreCase("WMA") == 0) { t = Averages.WMA(ohlc.close, length); }

            // In this chain, MACD alone is matched with compareTo, so only the exact upper-case
            // "MACD" selects it.
            if (names[i].compareToIgnoreCase("AD") == 0) { t = Technicals.AD(ohlc.close, ohlc.high, ohlc.low, ohlc.volume, length); }
            else if (names[i].compareToIgnoreCase("ADOC") == 0) { t = Technicals.ADOC(ohlc.close, ohlc.high, ohlc.low, ohlc.volume, 3, 10); }
            else if (names[i].compareToIgnoreCase("ADX") == 0) { t = Technicals.ADX(ohlc.close, ohlc.high, ohlc.low, length); }
            else if (names[i].compareToIgnoreCase("APO") == 0) { t = Technicals.APO(ohlc.close, 9, 14); }
            else if (names[i].compareToIgnoreCase("AROON") == 0) { t = Technicals.AROON(ohlc.close, ohlc.high, ohlc.low, length); }
            else if (names[i].compareToIgnoreCase("AROONOC") == 0) { t = Technicals.AROONOC(ohlc.close, ohlc.high, ohlc.low, length); }
            else if (names[i].compareToIgnoreCase("BOP") == 0) { t = Technicals.BOP(ohlc.open, ohlc.close, ohlc.high, ohlc.low, length); }
            else if (names[i].compareToIgnoreCase("CCI") == 0) { t = Technicals.CCI(ohlc.open, ohlc.close, ohlc.high, ohlc.low, length); }
            else if (names[i].compareToIgnoreCase("DET") == 0) { t = Technicals.DET(ohlc.close, length); }
            else if (names[i].compareToIgnoreCase("EXCELERATOR") == 0) { t = Technicals.EXCELERATOR(ohlc.close, length); }
            else if (names[i].compareTo("MACD") == 0) { t = Technicals.MACD(ohlc.close, 12, 26, 9); }
            else if (names[i].compareToIgnoreCase("RSI") == 0) { t = Technicals.RSI(ohlc.close, length); }

            // VOL reads ohlc.vol rather than the close prices and passes risk_premia through.
            if (names[i].compareToIgnoreCase("VOL") == 0) { t = Volatility.Vol(ohlc.vol, risk_premia); }

            // One list is added per name, so the result's size equals names.length and its
            // positions line up with names.
            indicators.add(iterate(t));
        }
        return indicators;
    }
}
