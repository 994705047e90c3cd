/*
 * Computes call and put prices divided by the forward F = S·exp(drift·days), from x = ln(F/K) and
 * v = σ√days, integrating through one shared Integrals instance from -6 instead of minus infinity.
 */
package com.evvetia.tradehawk.quantitative.academia;

import static java.lang.Math.*;

import com.evvetia.tradehawk.quantitative.blackscholes.BlackScholesParameters;
import com.evvetia.tradehawk.quantitative.numericalmethods.Integrals;

public class Normalize {
	
	Integrals integrate = new Integrals();
	
	public synchronized double getNormalizedCall(BlackScholesParameters p) {
		
		double forward = (p.stock_price) * exp(p.stochastic_drift * p.days);
		
		double x = log(forward/p.strike_price);
		double v = p.implied_volatility * sqrt(p.days);
		
		double d1 = (x/v) + (v/2);
		double d2 = (x/v) - (v/2);
		
		// exp(-x) is K/F; with S = K = 100, zero drift and σ = 0.2 over 60/365 days, x = 0, v ≈
		// 0.081 and d1 = -d2 ≈ 0.041.
		double call_price = integrate.adaptiveSimpson(-6, d1) -
				exp(-x) * integrate.adaptiveSimpson(-6, d2);
		
		return call_price;
		
	}
	
	public synchronized double getNormalizedPut(BlackScholesParameters p) {
		
		double forward = (p.stock_price) * exp(p.stochastic_drift * p.days);
		
		double x = log(forward/p.strike_price);
		double v = p.implied_volatility * sqrt(p.days);
		
		double d1 = (x/v) + (v/2);
		double d2 = (x/v) - (v/2);
		
		double put_price = exp(-x) * integrate.adaptiveSimpson(-6, -d2) -
				 integrate.adaptiveSimpson(-6, -d1);
		
		return put_price;
		
	}
	
}
