/*
 * Carries the inputs that AmericanOption reads to price American calls and puts on a binomial
 * tree. All fields start at zero, so callers must set them before pricing.
 */
package com.evvetia.tradehawk.quantitative.binomial;

/* @name Binomial Parameters
* @desc Parameters for American-style binomial option pricing model
*/

public class BinomialParameters {

	/**
	 * Both pricing methods divide days by N and build N+1 terminal nodes, so N must be above zero.
	 */
	private int N = 0; // number of periods
	/**
	 * Divided by N to give the step length deltaT. For example, 30 days with N of 31 gives about
	 * 0.968 per step.
	 */
	private double days = 0;
	private double dividends = 0; // dividends
	private double stock_price = 0; // current price
	private double strike_price = 0; // strike price
	/**
	 * Applied per step as exp(drift·deltaT), both to grow the price for p and to discount p and q.
	 */
	private double stochastic_drift = 0; // drift
	/**
	 * Sets the up factor as exp(vol·sqrt(deltaT)), with the down factor as its reciprocal.
	 */
	private double implied_volatility = 0; // implied volatility
	
	public int getN() {
		return N;
	}
	public void setN(int n) {
		N = n;
	}
	public double getDays() {
		return days;
	}
	public void setDays(double days) {
		this.days = days;
	}
	public double getDividends() {
		return dividends;
	}
	public void setDividends(double dividends) {
		this.dividends = dividends;
	}
	public double getStock_price() {
		return stock_price;
	}
	public void setStock_price(double stock_price) {
		this.stock_price = stock_price;
	}
	public double getStrike_price() {
		return strike_price;
	}
	public void setStrike_price(double strike_price) {
		this.strike_price = strike_price;
	}
	public double getStochastic_drift() {
		return stochastic_drift;
	}
	public void setStochastic_drift(double stochastic_drift) {
		this.stochastic_drift = stochastic_drift;
	}
	public double getImplied_volatility() {
		return implied_volatility;
	}
	public void setImplied_volatility(double implied_volatility) {
		this.implied_volatility = implied_volatility;
	}

	
	
}
