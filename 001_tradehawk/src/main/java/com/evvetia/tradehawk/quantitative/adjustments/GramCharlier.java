/*
 * Prices calls and puts by integrating a Gram-Charlier density, the standard normal scaled by skew
 * and kurtosis correction terms, from -9 up to d1 and d2 with a recursive adaptive Simpson rule.
 * d1 and d2 use stochastic_drift as the rate and leave dividends out, while the stock leg is
 * discounted by dividends.
 */
package com.evvetia.tradehawk.quantitative.adjustments;

import static java.lang.Math.*;

import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesParameters;

public class GramCharlier {
	
	public synchronized double getGramCharlierDensity(double x, double skewness, double kurtosis) {
		
		double normal_distribution = 1/sqrt(2 * PI) * 
						Math.exp(-Math.pow(x, 2)/2);
		
		double skew_term = (skewness/6) * ((Math.pow(x, 3) - (3 * x) ));
		
		// Kurtosis is passed in raw form and 3 is subtracted here; with skewness 0 and kurtosis 3
		// the density is the standard normal, about 0.3989 at x = 0.
		double kurtosis_term = ((kurtosis - 3)/24) * (Math.pow(x, 4) - (6 * Math.pow(x, 2)) + 3);
		
		double gram_charlier = normal_distribution * (1 + skew_term + kurtosis_term);
		
		return gram_charlier;
		
	}
	
	public synchronized double gaussian(double x) {
		
		return 1/sqrt(2 * PI) * 
				Math.exp(-Math.pow(x, 2)/2);
		
	}
	
	public synchronized double d1(BlackScholesParameters params) {
		double d1 = (Math.log(params.stock_price/params.strike_price) + (
				params.stochastic_drift + 0.5 * Math.pow(params.implied_volatility, 2)
				) * params.days ) / (params.implied_volatility * Math.sqrt(params.days));
		return d1;
	}
	
	public synchronized double d2(BlackScholesParameters params) {
		double d2 = (Math.log(params.stock_price/params.strike_price) + (
				params.stochastic_drift - 0.5 * Math.pow(params.implied_volatility, 2)
				) * params.days ) / (params.implied_volatility * Math.sqrt(params.days));
		return d2;
	}
	
	public synchronized double getCallPrice(BlackScholesParameters p, double skew, double kurtosis) {
		return adaptiveSimpson(-9, d1(p), skew, kurtosis) * p.stock_price * Math.exp(-p.dividends * p.days) - 
				adaptiveSimpson(-9, d2(p), skew, kurtosis) * p.strike_price * Math.exp(-p.stochastic_drift * p.days);
	}
	
	public synchronized double getPutPrice(BlackScholesParameters p, double skew, double kurtosis) {
		return adaptiveSimpson(-9, -d2(p), skew, kurtosis) * p.strike_price * Math.exp(-p.stochastic_drift * p.days) -
				adaptiveSimpson(-9, -d1(p), skew, kurtosis) * p.stock_price * Math.exp(-p.dividends * p.days);
	}
	
	/**
	 * Compares one Simpson panel over [lower, upper] with two panels over its halves; if they
	 * differ by more than 0.0001, each half is integrated again with the same absolute tolerance
	 * and the sum returned, otherwise the two-panel value is returned. Equal bounds give 0.
	 */
	public synchronized double adaptiveSimpson(double lower, double upper, double skew, double kurtosis) {
		
			double err_tol = .0001;
			
			// Get Simpson's (S1) and "better" Simpson's
			double m = (lower + upper) / 2;
			double lm = (m + lower) / 2;
			double um = (m + upper) / 2;
			double h = upper - lower;
			
			// Five points at the ends, quarters and middle feed both estimates, so each level
			// evaluates the density five times.
			double arr[] = {getGramCharlierDensity(lower, skew, kurtosis),
					getGramCharlierDensity(lm, skew, kurtosis),
					getGramCharlierDensity(m, skew, kurtosis),
					getGramCharlierDensity(um, skew, kurtosis),
					getGramCharlierDensity(upper, skew, kurtosis)};
			
			double simpson = ((h / 6) * (arr[0] + 4 * arr[2] + arr[4]));
			double area = (h / 12) * 
					(arr[0] + (4 * arr[1]) + (2 * arr[2]) + (4 * arr[3]) + arr[4]);
			
			double err = Math.abs(simpson - area);
			
			if (err > err_tol) {
				double lower_area = adaptiveSimpson(lower, m, skew, kurtosis); 
				double upper_area = adaptiveSimpson(m, upper, skew, kurtosis);
				
				area = lower_area + upper_area;
			}
		
			return area;
			
		}

}
