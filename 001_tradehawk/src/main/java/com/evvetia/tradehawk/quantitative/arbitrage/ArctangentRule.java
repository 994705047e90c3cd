package com.evvetia.tradehawk.quantitative.arbitrage;

/********************************************************
 * 				Arctangent Rule for Equities
 * 			--------------------------------------
 *	This class is used to determine a statistical
 *	probability of a completely volatile move 
 * 	occurring within an equity interval.
 *********************************************************/

public class ArctangentRule {
	
	public ArctangentRule() {
		
	}
	
	/**
	 * Arctangent Rule Formula
	 * 
	 * The arctan rule asserts that on a directionless order-driven market, we can approximate that the chance
	 * of getting a “completely” volatile move Mₜₓ within time interval [t, tx] 
	 * on standard asset Xₜ where tx > t ≥ 0 is given by
	 * 						p(Mₜₓ) = (2 / π) * arctan((sqrt(tx - t)) / sqrt(t))
	 * 
	 * @param T end of the interval
	 * @param t start of the interval
	 * @return Probability of a Volatile Move (Uncertainty), in percent
	 */
	public synchronized double getArctangentRule(double T, double t) {
	
		// Example: T = 10, t = 9 gives atan(1 / 3) ≈ 0.3218, times 2 / π ≈ 0.2048, returned as
		// 20.48. With t = 0 the ratio is infinite, atan gives π / 2, and the result is 100. With t
		// > T the square root is NaN.
		double probability = (2.0 / Math.PI) * Math.atan(Math.sqrt(T - t) / Math.sqrt(t));
		
		// Scaled to percent, so callers get 0 to 100, not 0 to 1.
		return (probability * 100);
	}

}
