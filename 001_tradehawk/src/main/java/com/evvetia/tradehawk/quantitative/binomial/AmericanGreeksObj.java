/*
 * Holds call and put delta, theta and rho, plus one shared vega, for American binomial options as
 * plain mutable doubles with getters and setters. Each field starts at zero and keeps that value
 * until its setter runs. AmericanGreeks.getAmericanGreeks returns a new instance without calling
 * any setter.
 */
package com.evvetia.tradehawk.quantitative.binomial;

/* @name American Option Greeks Object
* @desc supports greeks for American binomial model options
*/

public class AmericanGreeksObj {

	private double call_delta = 0;
	private double put_delta = 0;
	/**
	 * A single vega serves both puts and calls, unlike the paired delta, theta and rho.
	 */
	private double vega = 0;
	private double call_theta = 0;
	private double put_theta = 0;
	private double call_rho = 0;
	private double put_rho = 0;
	
	/**
	 * Leaves every greek at its zero default.
	 */
	public AmericanGreeksObj(){	
	}

	public double getCall_delta() {
		return call_delta;
	}

	public void setCall_delta(double call_delta) {
		this.call_delta = call_delta;
	}

	public double getPut_delta() {
		return put_delta;
	}

	public void setPut_delta(double put_delta) {
		this.put_delta = put_delta;
	}

	public double getVega() {
		return vega;
	}

	public void setVega(double vega) {
		this.vega = vega;
	}

	public double getCall_theta() {
		return call_theta;
	}

	public void setCall_theta(double call_theta) {
		this.call_theta = call_theta;
	}

	public double getPut_theta() {
		return put_theta;
	}

	public void setPut_theta(double put_theta) {
		this.put_theta = put_theta;
	}

	public double getCall_rho() {
		return call_rho;
	}

	public void setCall_rho(double call_rho) {
		this.call_rho = call_rho;
	}

	public double getPut_rho() {
		return put_rho;
	}

	public void setPut_rho(double put_rho) {
		this.put_rho = put_rho;
	}
}
