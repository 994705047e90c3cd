package com.evvetia.tradehawk.quantitative.binomial;

/* @name American Option Greeks
* @desc Builds the sensitivity values for American binomial model options
* @param
	double put_delta = Change in Put Price / Change in Stock Price
	double call_delta = Change in Call Price / Change in Stock Price
	double vega = Change in Option Price / Change in Stock Volatility
	double put_theta = Change in Put Price / Change in Days
	double call_theta = Change in Call Price / Change in Days
	double put_rho = Change in Put Price / Change in Interest Rate
	double call_rho = Change in Call Price / Change in Interest Rate
*/
/* This Class is incomplete: no greeks are computed yet */

public class AmericanGreeks {
	
	/**
	 * Returns a new object with every greek still at its default of zero.
	 */
	public synchronized AmericanGreeksObj getAmericanGreeks(){
		return new AmericanGreeksObj();
	}
	
}
