package com.evvetia.tradehawk.quantitative.regression;

import java.util.ArrayList;

import org.apache.commons.math.stat.regression.SimpleRegression;

/**
 * Least-squares moving average: each output is a linear regression over a trailing window of
 * prices, evaluated at a chosen x.
 */
public class LeastSquaresAverage {
	
	/**
	 * The result has length prices.length - period and is null when that length is zero. A
	 * negative length, when period is greater than the data length, throws.
	 */
	public synchronized double[] getLeastSquaresAvg(double[] prices, int period, int projection){
		
		double[] least_squares = new double[prices.length - period];
		
		//Iterate through data set constructing moving average
		for(int i = period; i < prices.length; i++){
			
			//construct values for simple linear regression
			ArrayList<Double> temp = new ArrayList<Double>();
			SimpleRegression regression = new SimpleRegression();
			
			//backfill new arraylist with data for regression
			for(int j = i; j > i - period; j--){
				// The window is filled newest first, so x = 0 is the most recent price (prices[i])
				// and x = 1 - period is the oldest. With projection 0, the intercept is the value at
				// prices[i]; a positive projection lies that many steps after it.
				temp.add(new Double(prices[j]));
			}
			
			double[][] data = new double[period][2];
			
			//perform simple regression
			for(int k = 0; k < temp.size(); k++){
				
				//linear independent variable: day count
				//linear dependent variable: security price
				data[k][0] = -k; //day count 0 back to 1 - period
				data[k][1] = temp.get(k); //closing price for given period
			}
			
			regression.addData(data);
			
			double alpha = regression.getIntercept();
			double beta = regression.getSlope();
			
			//least square moving average at time `i`
			//is equal to projection at time `i`
			//provide ahead projection if desired
			least_squares[i - period] = alpha + beta * projection;
			
		}
		
		if(least_squares.length > 0){
			return least_squares;
		}else{
			return null;
		}
		
	}
	

}
