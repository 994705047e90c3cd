package com.evvetia.tradehawk.quantitative.calibration;

import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.greeks.OGreeks2;

import java.util.ArrayList;

/**
 * Each call here builds fresh locals, and synchronized locks only the SABR instance it is called
 * on.
 */
public class SABR
{
	/*
	 * Returns a 2D list.
	 * 1st Index: Expiration
	 * 2nd Index: SABR value per strike price
	 */
	public synchronized ArrayList<ArrayList<Double>> calibrateVolatilitySurface(OptionSeries os, double stock_price)
	{
		/*The SABR values per expiration*/
		ArrayList<ArrayList<Double>> sabr = new ArrayList<ArrayList<Double>>();
		
		/*Temp*/
		OGreeks2 og = new OGreeks2();
		// One ATM implied volatility per expiration, read back by index i below, so its order must
		// match getExpirations().
		ArrayList<Double> atm_iv = new ArrayList<Double>();
		for(OptionExpiration e : os.getExpirations())
		{
			double bid = e.getAtmOptionPair().getCall().getBid();
			double ask = e.getAtmOptionPair().getCall().getAsk();
			double mid = (bid + ask)/2.0d;
			// Implied volatility is priced from the call's bid/ask midpoint at the current clock
			// time, so repeated runs can give different values.
			double iv = og.calcImplied(e.getAtmOptionPair().getCall(), stock_price, mid, (System.currentTimeMillis()));
			atm_iv.add(iv);	
		}
		
		/*Initial parameters*/
		double alpha = .4d;
		// Starting parameters are used unchanged for every strike; nothing in this method updates
		// them.
		double beta = .5d;
		double rho = 0.0d;
		
		/*
		 * Compute SABR Parameters
		 * 1st Index: Expiration
		 * 2nd For Loop Index: Strike Price
		 */
		for(int i = 0; i < os.getExpirations().size(); i++)
		{
			ArrayList<Double> temp = new ArrayList<Double>();
			// One value per option pair of the expiration, the last strike included.
			for(int j = 0; j < os.getExpirations().get(i).getExpiration().size(); j++)
			{
				/*Gets a Strike Price*/
				double strike_price = os.getExpirations().get(i).getExpiration().get(j).getCall().getStrike();
				
				/*Compute Gamma*/
				double[] gamma = computeGamma(beta, stock_price, strike_price);
				
				/*Compute Zeta*/
				double zeta = computeZeta(alpha, beta, stock_price, strike_price, atm_iv.get(i));
				
				/*Compute DZeta*/
				double dzeta = computeDZeta(rho, zeta);
				
				/*Compute SABR*/
				double s = computeSABR(alpha, beta, rho, gamma, dzeta, stock_price, strike_price, atm_iv.get(i));
				
				/*Store the SABR value*/
				temp.add(s);
			}
			// Row i lines up with expiration i; an expiration with no pairs yields an empty row.
			sabr.add(temp);
		}
			
		return sabr;
	}
	
	/*
	 * Computes the SABR Formula
	 */
	public synchronized double computeSABR(double alpha, double beta, double rho, double[] gamma, double dzeta,
			double stock_price, double strike_price, double atm_iv)
	{
		// F_mid is the plain average of spot and strike, e.g. 100 and 110 give 105.
		double F_mid = (stock_price + strike_price)/2.0d;
		
		// At the money, spot equals strike, so the log and dzeta are both zero and this gives NaN.
		double term_one = alpha * (Math.log(stock_price/strike_price)/dzeta);
		double term_two = ((2.0d * gamma[1]) - Math.pow(gamma[0], 2.0d) + (1.0d/Math.pow(F_mid, 2.0d)))/24.0d;
		double term_three = Math.pow((atm_iv * Math.pow(F_mid, beta)/alpha), 2.0d);
		double term_four = (rho * gamma[0])/4.0d;
		double term_five = atm_iv * Math.pow(F_mid, beta)/alpha;
		double term_six = (2.0 - 3.0 * Math.pow(rho, 2.0))/24.0;
		
		// Term four is scaled by term five, then added with term six to term_two * term_three inside the bracket.
		return term_one * (1.0d + (term_two * term_three + term_four * term_five + term_six));
	}
	
	/*
	 * Computes the Zeta Value
	 */
	private synchronized double computeZeta(double alpha, double beta, double stock_price,
			double strike_price, double atm_iv)
	{
		// beta of exactly 1 divides by zero here.
		return (alpha/(atm_iv * (1.0d - beta))) * (Math.pow(stock_price, (1.0d - beta)) - Math.pow(strike_price, (1.0d - beta)));
	}
	
	/*
	 * Computes Gamma
	 */
	private synchronized double[] computeGamma(double beta, double stock_price, double strike_price)
	{
		double F_mid = (stock_price + strike_price)/2.0d;
		double[] arr = new double[2];
		arr[0] = (beta)/F_mid;
		arr[1] = (beta * (beta - 1.0d))/(Math.pow(F_mid, 2.0d));
		
		return arr;
	}
	
	/*
	 * Computes Dzeta
	 */
	private synchronized double computeDZeta(double rho, double zeta)
	{
		// rho must stay below 1; at 1 the denominator is zero.
		return Math.log((Math.sqrt(1.0d - 2.0d * rho * zeta + Math.pow(zeta, 2.0d)) + zeta - rho)/(1.0d - rho));
	}
}
