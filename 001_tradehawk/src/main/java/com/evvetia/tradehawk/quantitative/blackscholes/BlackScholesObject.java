/*
 * Holds prices and Greeks as public doubles that start at 0. BlackScholes fills only the fields
 * each method computes, so the fields a method does not compute keep earlier or zero values.
 */
package com.evvetia.tradehawk.quantitative.blackscholes;

public class BlackScholesObject {

	public double call_price = 0;
	public double put_price = 0;
	public double call_delta = 0;
	public double put_delta = 0;
	public double vega = 0;
	public double call_theta = 0;
	public double put_theta = 0;
	public double call_rho = 0;
	public double put_rho = 0;
	public double gamma = 0;
	public double vanna = 0;
	public double call_charm = 0;
	public double put_charm = 0;
	public double vomma = 0;
	public double veta = 0;
	public double speed = 0;
	public double zomma = 0;
	public double color = 0;
	public double ultima = 0;
}
