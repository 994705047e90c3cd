package com.evvetia.tradehawk.charts.indicators.custom.safedaytrading;

import java.util.ArrayList;

import org.apache.commons.math.stat.regression.SimpleRegression;

public class LeastSquaresAverage {
	
	/**
	 * Fits a linear regression over each window of the given length and evaluates it at n.
	 * Returns null when there are no windows.
	 */
	public synchronized double[] getLeastSquaresAvg(double[] prices, int interval, int n) {
		
	    // One value per window ending at index interval..length-1, so no value for the first
	    // interval prices; prices shorter than interval throws NegativeArraySizeException.
	    double[] least_squares = new double[prices.length - interval];
	    
		for (int i=interval; i<prices.length; i++) {
			  
			ArrayList<Double> temp = new ArrayList<Double>();
			SimpleRegression regression = new SimpleRegression();
			// Walks backwards, so x=1 is the newest price i and x=interval is price i-interval+1.
			for (int j = i; j > i-interval; j--) {
				temp.add(prices[j]);
			}
			
		    double[][] data = new double[interval][2]; 
	    	for (int k=0; k<temp.size(); k++) {
	    		data[k][0] = k + 1; data[k][1] = temp.get(k);
	    	}
	    	
	        regression.addData(data);
	        double alpha = regression.getIntercept();
	        double beta = regression.getSlope();
	        
	        // With x counting back from the newest price, n=1 evaluates the fit at the newest bar
	        // and larger n moves further into the past.
	        double value = alpha + beta * n;
	        least_squares[i - interval] = value;
		}
	    
	    if (least_squares.length > 0)
	      return least_squares;

		return null;
	}
	
}
