/*
 * Inputs read by every BlackScholes method. A zero days or implied_volatility makes d1 and d2
 * divide by zero.
 */
package com.evvetia.tradehawk.quantitative.blackscholes;

public class BlackScholesParameters {
	
	public double days = 0; //(in years)
	public double dividends = 0;
	public double stock_price = 0;
	public double strike_price = 0;
	public double stochastic_drift = 0;
	public double implied_volatility = 0;

}
