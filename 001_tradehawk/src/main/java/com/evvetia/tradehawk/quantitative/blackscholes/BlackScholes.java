/*
 * Prices calls and puts and computes their first-, second- and third-order Greeks with the
 * Black-Scholes formulas, reading every input from a BlackScholesParameters. d1 and d2 feed every
 * formula. adaptiveBoole(-5, x) sits wherever a formula needs the cumulative normal N(x), and
 * gaussian(x) sits wherever it needs the density phi(x). Each method returning BlackScholesObject
 * writes only its own fields into the single bs field and returns that object, so all callers
 * share it. synchronized orders these calls on one instance, but it does not guard later reads of
 * the shared object.
 */
package com.evvetia.tradehawk.quantitative.blackscholes;

import com.evvetia.tradehawk.quantitative.numericalmethods.Integrals;

public class BlackScholes {

	Integrals integrals = new Integrals();
	/**
	 * The one result object that every BlackScholesObject-returning method fills and returns. A
	 * caller that keeps a result across calls must copy the fields it needs before the next call.
	 */
	BlackScholesObject bs = new BlackScholesObject();
	
	///////////////////////////////Sub Functions/////////////////////////////////////

	public synchronized double d1(BlackScholesParameters p)
	{
		// d1 = (ln(S/K) + (r + sigma^2/2) T) / (sigma sqrt T), with stochastic_drift as r and days
		// as T. For S = K = 100, r = 0, sigma = 0.3 and T = 0.16438, this is 0.0073973 / 0.121633
		// = 0.0608. A days or implied_volatility of 0 divides by zero, which for doubles gives
		// Infinity or NaN.
		return (Math.log(p.stock_price / p.strike_price) + (p.stochastic_drift + Math.pow(p.implied_volatility,2) / 2) * p.days) / (p.implied_volatility * Math.sqrt(p.days));
	}
	
	public synchronized double d2(BlackScholesParameters p)
	{
		// d2 differs from d1 only in the sign of the variance term, so d2 = d1 - sigma sqrt T. In
		// the example above d2 = -0.0608, the mirror of d1, because ln(S/K) and r are both 0.
		return (Math.log(p.stock_price / p.strike_price) + (p.stochastic_drift - Math.pow(p.implied_volatility,2) / 2) * p.days) / (p.implied_volatility * Math.sqrt(p.days));
	}

	////////////////////////Price///////////////////////////////
	
	public synchronized double getCallPrice(BlackScholesParameters p)
	{
		// Call = S e^(-qT) N(d1) - K e^(-rT) N(d2), with dividends as q. Every adaptiveBoole call
		// in this class uses the fixed lower limit -5, so changing that bound means editing each
		// call site.
		return integrals.adaptiveBoole(-5, d1(p)) * p.stock_price * Math.exp(-p.dividends*p.days) - integrals.adaptiveBoole(-5, d2(p)) * p.strike_price * Math.exp(-p.stochastic_drift * p.days);
	}
	
	public synchronized double getPutPrice(BlackScholesParameters p)
	{

		// Put = K e^(-rT) N(-d2) - S e^(-qT) N(-d1), which reuses d1 and d2 with their signs
		// flipped.
		return integrals.adaptiveBoole(-5, -d2(p)) * p.strike_price * Math.exp(-p.stochastic_drift * p.days) - integrals.adaptiveBoole(-5, -d1(p)) * p.stock_price * Math.exp(-p.dividends*p.days);
	}
	
	public synchronized BlackScholesObject blackScholesPrice(BlackScholesParameters p)
	{
		// Only call_price and put_price are written here. The other fields keep whatever an
		// earlier call on this instance left, or 0.
		bs.call_price = getCallPrice(p);
		bs.put_price = getPutPrice(p);
		
		return bs;
	}
	
	
	////////////////////////First Order Greeks///////////////////////////////////////////////

	
	public synchronized double getCallDelta(BlackScholesParameters p)
	{
		return integrals.adaptiveBoole(-5, d1(p));
	}
	
	public synchronized double getPutDelta(BlackScholesParameters p)
	{
		// Put delta is -N(-d1).
		return -integrals.adaptiveBoole(-5, -d1(p));
	}
	
	public synchronized double getVega(BlackScholesParameters p)
	{
		return p.stock_price * integrals.gaussian(d1(p)) * Math.sqrt(p.days);
	}
	
	public synchronized BlackScholesObject firstOrderCallGreeks(BlackScholesParameters p)
	{
		bs.call_delta = integrals.adaptiveBoole(-5, d1(p));
		bs.vega = p.stock_price * integrals.gaussian(d1(p)) * Math.sqrt(p.days);
		// Multiplies by implied_volatility / (2 * sqrt(days)) and subtracts the rate term
		// r * K * exp(-r * days) * N(d2).
		bs.call_theta = (-(p.stock_price * integrals.gaussian(d1(p))) * (p.implied_volatility / (2 * Math.sqrt(p.days)))) - p.stochastic_drift * p.strike_price * Math.exp(-p.stochastic_drift * p.days) * integrals.adaptiveBoole(-5, d2(p));
		// Rho = K T e^(-rT) N(d2). Only the call fields and vega change, so put values from an
		// earlier firstOrderPutGreeks call survive.
		bs.call_rho = (p.strike_price * p.days * Math.exp(-p.stochastic_drift * p.days) * integrals.adaptiveBoole(-5, d2(p)));
		
		return bs;
	}
	
	public synchronized BlackScholesObject firstOrderPutGreeks(BlackScholesParameters p)
	{
		bs.put_delta = (-integrals.adaptiveBoole(-5, -d1(p)));
		bs.vega = p.stock_price * integrals.gaussian(d1(p)) * Math.sqrt(p.days);
		// Uses the same decay term as call_theta, but the rate term is added and uses N(-d2).
		bs.put_theta = (-(p.stock_price * integrals.gaussian(d1(p))) * (p.implied_volatility / (2 * Math.sqrt(p.days)))) + p.stochastic_drift * p.strike_price * Math.exp(-p.stochastic_drift * p.days) * integrals.adaptiveBoole(-5, -d2(p));
		// Uses N(-d2), with the sign negated.
		bs.put_rho = (-p.strike_price * p.days * Math.exp(-p.stochastic_drift * p.days) * integrals.adaptiveBoole(-5, -d2(p)));
		
		return bs;
	}

	
	///////////////////////////////Second Order Greeks///////////////////////////////
	
	public synchronized double getVomma(BlackScholesParameters p)
	{
		// This matches the vomma expression in secondOrderGreeks.
		return p.stock_price * integrals.gaussian(d1(p)) * Math.sqrt(p.days) * d1(p) * d2(p) / p.implied_volatility;
	}
	
	public synchronized double getGamma(BlackScholesParameters p)
	{
		return integrals.gaussian(d1(p)) / (p.stock_price * p.implied_volatility * Math.sqrt(p.days));
	}
	
	public synchronized BlackScholesObject secondOrderGreeks(BlackScholesParameters p)
	{
		bs.gamma = integrals.gaussian(d1(p)) / (p.stock_price * p.implied_volatility * Math.sqrt(p.days));
		// Vanna = -phi(d1) d2 / sigma.
		bs.vanna = -integrals.gaussian(d1(p)) * d2(p) / p.implied_volatility;
		bs.call_charm = -integrals.gaussian(d1(p)) * (2 * p.stochastic_drift * p.days - d2(p) * p.implied_volatility * Math.sqrt(p.days)) / (2 * p.days * p.implied_volatility * Math.sqrt(p.days));
		bs.put_charm = -integrals.gaussian(d1(p)) * (2 * p.stochastic_drift * p.days - d2(p) * p.implied_volatility * Math.sqrt(p.days)) / (2 * p.days * p.implied_volatility * Math.sqrt(p.days));
		bs.vomma = p.stock_price * integrals.gaussian(d1(p)) * Math.sqrt(p.days) * d1(p) * d2(p) / p.implied_volatility;
		// The two minus signs cancel, so veta = S phi(d1) sqrt T (1 + d1 d2) / (2T), which is
		// positive whenever 1 + d1 d2 > 0.
		bs.veta = -p.stock_price * integrals.gaussian(d1(p)) * Math.sqrt(p.days) * -(1 + d1(p) * d2(p)) / (2 * p.days);
		
		return bs;
	}
	
	
	///////////////////////////////Third Order Greeks/////////////////////////////////
	
	public synchronized double getUltima(BlackScholesParameters p)
	{
		return -p.stock_price * integrals.gaussian(d1(p)) * Math.sqrt(p.days) / Math.pow(p.implied_volatility,2) * (d1(p) * d2(p) * (1 - d1(p) * d2(p)) + Math.pow(d1(p),2) + Math.pow(d2(p),2));
	}

	public synchronized BlackScholesObject thirdOrderGreeks(BlackScholesParameters p)
	{
		// Computes -gaussian/(S^2 * sigma*sqrt(T)) * (d1/(sigma*sqrt(T)) + 1), with every
		// sqrt(T) a divisor.
		bs.speed = -integrals.gaussian(d1(p)) / (Math.pow(p.stock_price,2) * p.implied_volatility * Math.sqrt(p.days)) * (d1(p) / (p.implied_volatility * Math.sqrt(p.days)) + 1);
		bs.zomma = integrals.gaussian(d1(p)) * (d1(p) * d2(p) - 1) / (p.stock_price * Math.pow(p.implied_volatility,2) * Math.sqrt(p.days));
		// Inside the bracket, sigma sqrt T cancels, leaving color = phi(d1) / (2 S T sigma sqrt T)
		// * (1 - d1 d2).
		bs.color = (integrals.gaussian(d1(p)) / (2 * p.stock_price * p.days * p.implied_volatility * Math.sqrt(p.days)) * (1 + -d2(p) * p.implied_volatility * Math.sqrt(p.days) * d1(p) / (p.implied_volatility * Math.sqrt(p.days))));
		bs.ultima = -p.stock_price * integrals.gaussian(d1(p)) * Math.sqrt(p.days) / Math.pow(p.implied_volatility,2) * (d1(p) * d2(p) * (1 - d1(p) * d2(p)) + Math.pow(d1(p),2) + Math.pow(d2(p),2));
		
		return bs;
	}
	
	/**
	 * A non-static inner class, so each instance needs an enclosing BlackScholes. It holds the
	 * first three derivatives of price with respect to volatility.
	 */
	public class houseHolderFunctions
	{
		public double vega;
		public double vomma;
		public double ultima;
	}
	
	public synchronized houseHolderFunctions houseHolderComputations(BlackScholesParameters p)
	{
		// A fresh object is made per call, so unlike the bs results these values are not
		// overwritten by later calls.
		houseHolderFunctions hf = new houseHolderFunctions();
		
		// d1 and d2 are evaluated once here and reused through d[0] and d[1] in the vomma and
		// ultima lines.
		double d[] = {d1(p), d2(p)};
		double gauss = integrals.gaussian(d1(p));
		double sqrt_time = Math.sqrt(p.days);
		
		hf.vega = p.stock_price * gauss * sqrt_time;
		// Stored as vomma, computed with the same formula as getVomma.
		hf.vomma = p.stock_price * gauss * sqrt_time * d[0] * d[1] / p.implied_volatility;
		// Divides by the variance, matching getUltima.
		hf.ultima = -p.stock_price * gauss * sqrt_time / Math.pow(p.implied_volatility,2) * (d[0] * d[1] * (1 - d[0] * d[1]) + d[0] * d[0] + d[1] * d[1]);

		return hf;
	}

}
