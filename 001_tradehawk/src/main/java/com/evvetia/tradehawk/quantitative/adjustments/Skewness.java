/*
 * Computes the third standardized moment of log returns about a given mean and sd, and a
 * closed-form skewness 3y + y³ with y = √(exp(σ²·days) − 1).
 */
package com.evvetia.tradehawk.quantitative.adjustments;

import java.util.ArrayList;

public class Skewness {
	
	public synchronized double getSkewness(ArrayList<Double> log_returns, double expectation, double sd) {
		
		double sum = 0.;
		
		for(int i = 0; i < log_returns.size(); i++) {
			double diff = log_returns.get(i) - expectation;
			sum += Math.pow(diff, 3);
		}
		
		double skewness = sum / (log_returns.size() * Math.pow(sd, 3));
		
		return skewness;
		
	}
	
	public synchronized double getLogSkewness(double sd, double days) {
		
		double E = Math.exp(Math.pow(sd, 2) * days);
		
		double y = Math.sqrt(E - 1);
		
		// With σ²·days = 0.04, y ≈ 0.2020 and the skewness is about 0.614.
		double skewness = 3 * y + Math.pow(y, 3);
		
		return skewness;
		
	}

}
