/*
 * The single method takes no inputs and returns 0.0 as written.
 */
package com.evvetia.tradehawk.quantitative.adjustments;

public class SkewedVol {
	
	public synchronized double getSkewedVolatility() {
		
		double skew_vol = 0.;
		
		return skew_vol;
	}

}
