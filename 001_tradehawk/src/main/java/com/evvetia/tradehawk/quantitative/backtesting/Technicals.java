/*
 * Wraps TA-Lib Core functions as static helpers that each take price arrays and periods and return
 * one indicator series. Every helper builds a fresh Core, asks for bars 0 through the last input
 * bar, and hands the library an output buffer sized to the input length or one less. TA-Lib fills
 * the buffer from index 0 and reports the first input bar covered in begin and the count in
 * length. Those values are dropped here, so callers get the results packed at the front, with any
 * unfilled slots left at 0. A zero-length buffer is returned as the single value {0}.
 */
package com.evvetia.tradehawk.quantitative.backtesting;

import com.tictactec.ta.lib.Core;
import com.tictactec.ta.lib.MAType;
import com.tictactec.ta.lib.MInteger;

public class Technicals {

	/*
	 * START Volume Studies
	 */
	
	public static double[] AD(double[] closePriceArray, double[] highPriceArray, double[] lowPriceArray, 
			double[] volumeArray, int period) {
		MInteger begin = new MInteger();
	    MInteger length = new MInteger();
	    Core coreLib = new Core();
	    // The buffer is the full input length, since this study writes one value per bar.
	    double[] out = new double[closePriceArray.length];
	    
	    coreLib.ad(0, closePriceArray.length - 1, highPriceArray, lowPriceArray, closePriceArray, volumeArray, begin, length, out);
	    
	    // This check is only true for an empty input. In that case a single 0 is returned in
	    // place of an empty array.
	    if (out.length == 0) {
	    	double[] err = {0};
	    	return err;
	    }
	    
	    return out;
	}
	
	public static double[] ADOC(double[] closePriceArray, double[] highPriceArray, double[] lowPriceArray, 
			double[] volumeArray, int fastPeriod, int slowPeriod) {
		MInteger begin = new MInteger();
	    MInteger length = new MInteger();
	    Core coreLib = new Core();
	    // Chaikin A/D oscillator over the fast and slow periods. The buffer is one shorter than
	    // the input, so a one-bar input gives the {0} result.
	    double[] out = new double[closePriceArray.length-1];
	    
	    coreLib.adOsc(0, closePriceArray.length - 1, highPriceArray, lowPriceArray, closePriceArray, volumeArray, fastPeriod, slowPeriod, begin, length, out);
	    
	    if (out.length == 0) {
	    	double[] err = {0};
	    	return err;
	    }
	    
	    return out;
	}
	
	/*
	 * START Momentum Studies
	 */
	
	public static double[] ADX(double[] closePriceArray, double[] highPriceArray, double[] lowPriceArray, int period) {
		MInteger begin = new MInteger();
	    MInteger length = new MInteger();
	    Core coreLib = new Core();
	    // Average directional index over the period. The library writes nothing until it has
	    // enough bars, so a short input leaves the buffer all zeros.
	    double[] outADX = new double[closePriceArray.length-1];
	    
	    coreLib.adx(0, closePriceArray.length - 1, highPriceArray, lowPriceArray, closePriceArray, period, begin, length, outADX);
	    
	    if (outADX.length == 0) {
	    	
	    	double[] err = {0};
	    	return err;
	    }
	    
	    return outADX;
	}

	public static double[] APO(double[] closePriceArray, int fastPeriod, int slowPeriod) {
		MInteger begin = new MInteger();
	    MInteger length = new MInteger();
	    Core coreLib = new Core();
	    double[] out = new double[closePriceArray.length-1];
	    
	    // Absolute price oscillator: the difference between the fast and slow moving averages of
	    // the close, with EMA as the average type.
	    coreLib.apo(0, closePriceArray.length - 1, closePriceArray, fastPeriod, slowPeriod, MAType.Ema, begin, length, out);
	    
	    if (out.length == 0) {
	    	double[] err = {0};
	    	return err;
	    }
	    
	    return out;
	}
	
	public static double[] AROON(double[] closePriceArray, double[] highPriceArray, double[] lowPriceArray, int period) {
		MInteger begin = new MInteger();
	    MInteger length = new MInteger();
	    Core coreLib = new Core();
	    double[] outU = new double[closePriceArray.length-1];
	    double[] outD = new double[closePriceArray.length-1];
	    
	    // The library takes the down buffer first and the up buffer second, so outD gets Aroon
	    // down and outU, the returned series, gets Aroon up. Only high and low are passed; the
	    // close array just sets the range.
	    coreLib.aroon(0, closePriceArray.length - 1, highPriceArray, lowPriceArray, period, begin, length, outD, outU);
	    
	    if (outU.length == 0) {
	    	double[] err = {0};
	    	return err;
	    }
	    
	    return outU;
	}

	public static double[] AROONOC(double[] closePriceArray, double[] highPriceArray, double[] lowPriceArray, int period) {
		MInteger begin = new MInteger();
	    MInteger length = new MInteger();
	    Core coreLib = new Core();
	    double[] outA = new double[closePriceArray.length-1];
	    
	    // Aroon oscillator from high and low; here too the close array supplies only the bar
	    // range.
	    coreLib.aroonOsc(0, closePriceArray.length - 1, highPriceArray, lowPriceArray, period, begin, length, outA);
	    
	    if (outA.length == 0) {
	    	double[] err = {0};
	    	return err;
	    }
	    
	    return outA;
	}
	
	public static double[] AWESOME(double[] closePriceArray, int period) {
		MInteger begin = new MInteger();
	    MInteger length = new MInteger();
	    Core coreLib = new Core();
	    double[] outS5 = new double[closePriceArray.length-1];
	    
	    // Returns a simple moving average of the close over the period.
	    coreLib.sma(0, closePriceArray.length - 1, closePriceArray, period, begin, length, outS5);
	    
	    if (outS5.length == 0) {
	    	double[] err = {0};
	    	return err;
	    }
	    
	    return outS5;
	}
	
	public static double[] BOP(double[] openPriceArray, double[] closePriceArray, double[] highPriceArray, double[] lowPriceArray, int period) {
		MInteger begin = new MInteger();
	    MInteger length = new MInteger();
	    Core coreLib = new Core();
	    double[] out = new double[closePriceArray.length];
	    double out2[] = new double[closePriceArray.length]; 
	    
	    // Balance of power per bar, written into a full-length buffer.
	    coreLib.bop(0, closePriceArray.length - 1, openPriceArray, highPriceArray, lowPriceArray, closePriceArray, begin, length, out);
	    
	    // Writes an EMA of the BOP values over the period into out2, a separate buffer from the
	    // one returned.
	    coreLib.movingAverage(0, out.length - 1, out, period, MAType.Ema, begin, length, out2);
	    
	    if (out.length == 0) {
	    	double[] err = {0};
	    	return err;
	    }
	    
	    return out;
	}
	
	public static double[] CCI(double[] openPriceArray, double[] closePriceArray, double[] highPriceArray, double[] lowPriceArray, int period) {
		MInteger begin = new MInteger();
	    MInteger length = new MInteger();
	    Core coreLib = new Core();
	    double[] out = new double[closePriceArray.length-1];
	    
	    // Commodity channel index from high, low and close over the period; the open array is not
	    // passed to the library.
	    coreLib.cci(0, closePriceArray.length - 1, highPriceArray, lowPriceArray, closePriceArray, period, begin, length, out);
	    
	    if (out.length == 0) {
	    	double[] err = {0};
	    	return err;
	    }
	    
	    return out;
	}

	public static double[] DET(double[] closePriceArray, int period) {
		MInteger begin = new MInteger();
	    MInteger length = new MInteger();
	    Core coreLib = new Core();
	    double[] out = new double[closePriceArray.length-1];
	    
	    // Simple moving average of the close, the same call AWESOME makes.
	    coreLib.sma(0, closePriceArray.length - 1, closePriceArray, period, begin, length, out);
	    
	    if (out.length == 0) {
	    	double[] err = {0};
	    	return err;
	    }
	    
	    return out;
	}

	public static double[] EXCELERATOR(double[] closePriceArray, int period) {
		MInteger begin = new MInteger();
	    MInteger length = new MInteger();
	    Core coreLib = new Core();
	    double[] outS5 = new double[closePriceArray.length];
	    
	    // Also a simple moving average of the close, but with a full-length buffer, so a one-bar
	    // input does not reach the {0} branch.
	    coreLib.sma(0, closePriceArray.length - 1, closePriceArray, period, begin, length, outS5);
	    
	    if (outS5.length == 0) {
	    	double[] err = {0};
	    	return err;
	    }
	    
	    return outS5;
	}

	public static double[] MACD(double[] closePriceArray, int fastPeriod, int slowPeriod, int signalPeriod) {
		MInteger begin = new MInteger();
	    MInteger length = new MInteger();
	    Core coreLib = new Core();
	    double[] outMACD = new double[closePriceArray.length-1];
	    double[] outMACDSignal = new double[closePriceArray.length-1];
	    double[] outMACDHist = new double[closePriceArray.length-1];
	    
	    // Fills the MACD line, the signal line and the histogram. All three buffers have the same
	    // length, so the check below is true only when all are empty.
	    coreLib.macd(0, closePriceArray.length - 1, closePriceArray, fastPeriod, slowPeriod, signalPeriod, begin, length, outMACD, outMACDSignal, outMACDHist);
	    
	    if (outMACD.length == 0 || outMACDSignal.length == 0 || outMACDHist.length == 0) {
	    	double[] err = {0};
	    	return err;
	    }
	    
	    // Only the signal line is returned.
	    return outMACDSignal;
	}

	public static double[] RSI(double[] closePriceArray, int period) {
		MInteger begin = new MInteger();
	    MInteger length = new MInteger();
	    Core coreLib = new Core();
	    double[] out = new double[closePriceArray.length-1];
	    
	    // Relative strength index of the close over the period.
	    coreLib.rsi(0, closePriceArray.length - 1, closePriceArray, period, begin, length, out);
	    
	    if (out.length == 0) {
	    	double[] err = {0};
	    	return err;
	    }
	    
	    return out;
	}
	
}
