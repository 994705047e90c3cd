/*
 * Adjusts Black-Scholes prices for skewness and kurtosis: from d2 it forms a strike-level value AX
 * and its derivative forms DAX and DASX, scales them into q3 and q4, and adds these weighted by
 * how far the given skew and kurtosis differ from the values Skewness and Kurtosis compute from
 * volatility and days. The call and put methods repeat the same steps and differ in the base price
 * they start from.
 */
package com.evvetia.tradehawk.quantitative.adjustments;

import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholes;
import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesParameters;

public class JarrowRudd {
	
	//Lognormal - Edgeworth expansion of skewness and kurtosis
	
	public synchronized double getJarrowRuddCall(BlackScholesParameters p, double skew, double kurtosis) {
		
		BlackScholes bs = new BlackScholes();
		
		// d2 drives AX, DAX and DASX.
		double d1 = bs.d1(p);
		double d2 = bs.d2(p);
		
		// AX has the form exp(-d2²/2) / (K σ √(2π·days)), so it is largest when d2 is 0.
		double AX = (1 / (p.strike_price * p.implied_volatility * Math.sqrt(p.days * 2 * Math.PI))) * Math.exp(-(Math.pow(d2, 2)) / 2);
		
		double DAX = AX * (d2 - p.implied_volatility * Math.sqrt(p.days)) / (p.strike_price * p.implied_volatility * Math.sqrt(p.days));
		
		double DASX = (AX/(Math.pow(p.strike_price, 2) * 
				Math.pow(p.implied_volatility, 2) * p.days)) * 
				( Math.pow(d2 - p.implied_volatility * Math.sqrt(p.days), 2) 
				 - p.implied_volatility * Math.sqrt(p.days) * (d2 - p.implied_volatility * Math.sqrt(p.days)) 
				 - 1);
		
		// (exp(σ²·days) - 1) raised to 1.5 and 2 scales the third and fourth order terms; for
		// positive prices the leading minus makes q3 opposite in sign to DAX.
		double q3 = -Math.pow((p.stock_price * Math.exp(-p.stochastic_drift * p.days)), 3) * Math.pow((Math.exp(Math.pow(p.implied_volatility, 2) * p.days) - 1), 1.5) 
				* (Math.exp(-p.stochastic_drift * p.days)/6) * DAX;
		
		double q4 = Math.pow((p.stock_price * Math.exp(-p.stochastic_drift * p.days)), 4) * Math.pow((Math.exp(Math.pow(p.implied_volatility, 2) * p.days) - 1), 2)
				* (Math.exp(-p.stochastic_drift * p.days)/24) * DASX; 
		
		Skewness s = new Skewness();
		double log_skew = s.getLogSkewness(p.implied_volatility, p.days);
		
		Kurtosis k = new Kurtosis();
		double log_kurtosis = k.getLogFisherKurtosis(p.implied_volatility, p.days);
		
		double call_price = bs.getCallPrice(p);
		
		// When skew and kurtosis equal the computed values, both lambdas are 0 and the result is
		// the plain Black-Scholes price; kurtosis is compared with getLogFisherKurtosis, so it is
		// expected in excess form.
		double lamdba1 = skew - log_skew;
		double lambda2 = kurtosis - log_kurtosis;
		
		double skew_adjusted = call_price + lamdba1 * q3 + lambda2 * q4;
		
		return skew_adjusted;
		
	}
	
	public synchronized double getJarrowRuddPut(BlackScholesParameters p, double skew, double kurtosis) {
		
		BlackScholes bs = new BlackScholes();
		
		double d1 = bs.d1(p);
		double d2 = bs.d2(p);
		
		double AX = (1 / (p.strike_price * p.implied_volatility * Math.sqrt(p.days * 2 * Math.PI))) * Math.exp(-(Math.pow(d2, 2)) / 2);
		
		double DAX = AX * (d2 - p.implied_volatility * Math.sqrt(p.days)) / (p.strike_price * p.implied_volatility * Math.sqrt(p.days));
		
		double DASX = (AX/(Math.pow(p.strike_price, 2) * 
				Math.pow(p.implied_volatility, 2) * p.days)) * 
				( Math.pow(d2 - p.implied_volatility * Math.sqrt(p.days), 2) 
				 - p.implied_volatility * Math.sqrt(p.days) * (d2 - p.implied_volatility * Math.sqrt(p.days)) 
				 - 1);
		
		double q3 = -Math.pow((p.stock_price * Math.exp(-p.stochastic_drift * p.days)), 3) * Math.pow((Math.exp(Math.pow(p.implied_volatility, 2) * p.days) - 1), 1.5) 
				* (Math.exp(-p.stochastic_drift * p.days)/6) * DAX;
		
		double q4 = Math.pow((p.stock_price * Math.exp(-p.stochastic_drift * p.days)), 4) * Math.pow((Math.exp(Math.pow(p.implied_volatility, 2) * p.days) - 1), 2)
				* (Math.exp(-p.stochastic_drift * p.days)/24) * DASX; 
		
		Skewness s = new Skewness();
		double log_skew = s.getLogSkewness(p.implied_volatility, p.days);
		
		Kurtosis k = new Kurtosis();
		double log_kurtosis = k.getLogFisherKurtosis(p.implied_volatility, p.days);
		
		double put_price = bs.getPutPrice(p);
		
		double lamdba1 = skew - log_skew;
		double lambda2 = kurtosis - log_kurtosis;
		
		// The put adds the same q3 and q4 terms used for the call.
		double skew_adjusted = put_price + lamdba1 * q3 + lambda2 * q4;
		
		return skew_adjusted;
		
	}

}
