/*
 * Scales each historical volatility value by one plus the risk premium, returning a new array of
 * equal length.
 */
package com.evvetia.tradehawk.quantitative.backtesting;

public class Volatility {
	public static double[] Vol(double[] historical_volatility, double risk_premia) {
		double[] arr = new double[historical_volatility.length];
		for(int i = 0; i < historical_volatility.length; i++) {
			// A value of 0.20 with a premium of 0.2 becomes 0.24.
			arr[i] = historical_volatility[i] + (historical_volatility[i] * risk_premia);
		}
		return arr;
	}
}
