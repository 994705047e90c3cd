/*
 * Computes sample kurtosis of log returns around a supplied mean and standard deviation, in raw
 * and excess form, plus a closed-form excess kurtosis from volatility and days.
 */
package com.evvetia.tradehawk.quantitative.adjustments;

import java.util.ArrayList;

public class Kurtosis {
	
	public synchronized double getPearsonKurtosis(ArrayList<Double> log_returns, double expectation, double sd) {
		
		double sum = 0.;
		
		for(int i = 0; i < log_returns.size(); i++) {
			double diff = log_returns.get(i) - expectation;
			sum += Math.pow(diff, 4);
		}
		
		// Dividing by n·sd⁴ uses the population form; an empty list gives 0/0, which is NaN.
		double kurtosis = sum / (log_returns.size() * Math.pow(sd, 4));
		
		return kurtosis;
		
	}
	
	public synchronized double getFisherKurtosis(ArrayList<Double> log_returns, double expectation, double sd) {
		
		double sum = 0.;
		
		for(int i = 0; i < log_returns.size(); i++) {
			double diff = log_returns.get(i) - expectation;
			sum += Math.pow(diff, 4);
		}
		
		double kurtosis = sum / (log_returns.size() * Math.pow(sd, 4)) - 3;
		
		return kurtosis;
		
	}
	
	public synchronized double getLogFisherKurtosis(double sd, double days) {
		
		double E = Math.exp(Math.pow(sd, 2) * days);
		
		double y = Math.sqrt(E - 1);
		
		// With σ²·days = 0.04, y ≈ 0.2020 and the result is about 0.678.
		double kurtosis = 16 * Math.pow(y, 2) + 15 * Math.pow(y, 4) + 6 * Math.pow(y, 6) + Math.pow(y, 8);
		
		return kurtosis;
		
	}

}
