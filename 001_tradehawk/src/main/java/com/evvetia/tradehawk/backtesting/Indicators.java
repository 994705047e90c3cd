/*
 * Synchronized helpers that prepare backtest inputs. getOHLC initialises a parameter set from a
 * price history and returns that same object. getStatisticalIndicator unboxes a price list into an
 * array and returns the LeastSquaresAverage result for the given period and projection.
 */
package com.evvetia.tradehawk.backtesting;

import com.evvetia.tradehawk.quantitative.regression.LeastSquaresAverage;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsParameters;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;

import java.util.ArrayList;

public class Indicators {

	LeastSquaresAverage LSA = new LeastSquaresAverage(); 
	
	/**
	 * Request information to perform OHLC calculations. 
	 * @param params parameters to initialize
	 * @param rec price history
	 * @return the initialized parameters
	 */
	public synchronized VolatilityMethodsParameters getOHLC(VolatilityMethodsParameters params, OEvvetiaHistory_Rec rec){
		params.init(rec); 
		return params; 
		
	}
	
	public synchronized double[] getStatisticalIndicator(ArrayList<Double> prices, int period, int projection){
		// Throws NegativeArraySizeException when period exceeds the number of prices.
		double[] arr = new double[prices.size() - period]; 
		double[] price_data = new double[prices.size()];
		for(int i=0; i<prices.size(); i++){
			price_data[i] = prices.get(i); 
		}
		arr = LSA.getLeastSquaresAvg(price_data, period, projection);
		
		return arr; 
		
		
	}
	
	
}
