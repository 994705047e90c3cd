/*
 * Estimates the slope of computeSABR with respect to alpha, beta and rho by central differences
 * around the given point. Each parameter is shifted up and down by a fixed step while the others
 * stay put.
 */
package com.evvetia.tradehawk.quantitative.calibration;

public class Gradient
{
	public synchronized double[] getNumericalGradient(double alpha, double beta, double rho, double[] gamma,
			double dzeta, double stock_price, double strike_price, double atm_iv)
	{
		/*Step size for the central differences*/
		double delta = .01;
		
		/*Return stuff*/
		double[] arr = new double[3];
		
		/*SABR*/
		SABR s = new SABR();
		
		/*Numerical Derivative of Alpha*/
		double alpha_lower = s.computeSABR(alpha - delta, beta, rho, gamma, dzeta, stock_price, strike_price, atm_iv);
		// Gamma and dzeta are passed unchanged on both sides, so only each parameter's direct use
		// inside computeSABR is differenced.
		double alpha_upper = s.computeSABR(alpha + delta, beta, rho, gamma, dzeta, stock_price, strike_price, atm_iv);
		// Example: upper 0.25 and lower 0.21 give 0.04/0.02 = 2.0.
		arr[0] = (alpha_upper - alpha_lower)/(2.0 * delta);
		
		/*Numerical Derivative of Beta*/
		double beta_lower = s.computeSABR(alpha, beta - delta, rho, gamma, dzeta, stock_price, strike_price, atm_iv);
		double beta_upper = s.computeSABR(alpha, beta + delta, rho, gamma, dzeta, stock_price, strike_price, atm_iv);
		arr[1] = (beta_upper - beta_lower)/(2.0 * delta);
		
		/*Numerical Derivative of Rho*/
		double rho_lower = s.computeSABR(alpha, beta, rho - delta, gamma, dzeta, stock_price, strike_price, atm_iv);
		double rho_upper = s.computeSABR(alpha, beta, rho + delta, gamma, dzeta, stock_price, strike_price, atm_iv);
		arr[2] = (rho_upper - rho_lower)/(2.0 * delta);
		
		// Index 0 holds alpha, 1 beta, 2 rho.
		return arr;
	}
}
