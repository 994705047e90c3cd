package com.evvetia.tradehawk.quantitative.binomial;

/* @name American Option
* @desc Builds binomial model for American Put and Call options
*/

public class AmericanOption {

	public synchronized double getAmericanCall(BinomialParameters bp){
		
		// Days divided by N in double arithmetic; N of zero gives Infinity or NaN instead of an
		// exception.
		double deltaT = bp.getDays() / bp.getN(); // delta period
		
		double u = Math.exp(bp.getImplied_volatility() * Math.sqrt(deltaT)); // up factor
		
		double d = Math.exp(-bp.getImplied_volatility() * Math.sqrt(deltaT)); // down factor
		
		// Uses deltaT in the growth term and discounts p over one step, as q does.
		double p = (Math.exp(bp.getStochastic_drift() * deltaT) - d) / (u-d) * Math.exp(-bp.getStochastic_drift() * deltaT); // construct risk neutral probabilities
		double q = Math.exp(-bp.getStochastic_drift() * deltaT) - p;
		
		// N+1 terminal values are computed, indexed by i from 0 to N.
		double arr[] = new double[bp.getN() + 1]; // option value array
		
		for(int i = 0; i <= bp.getN(); i++){
			
			// The exponent runs from -N to N in steps of 2; negative results are floored at zero
			// by the check below.
			arr[i] = (bp.getStock_price() * Math.pow(u, 2 * i - bp.getN())) - bp.getStrike_price(); // loop and set option values for first column
			if(arr[i] < 0){ // floor option value at zero
				arr[i] = 0;
			}
		}	
		
		double exercise_value = 0;
		// Now step back through the tree
		for(int j = bp.getN()-1; j >= 0; j--){ // decrement j
			
			for(int k = 0; k <= j; k++){ // increment k
				
				arr[k] = p * arr[k+1] + q * arr[k];
				
				// Early exercise sets the value at node k to the larger of the held value and this
				// one.
				exercise_value = bp.getStock_price() * (Math.pow(u, (2*k - j))) - bp.getStrike_price(); // value for early exercise
				if(arr[k] < exercise_value){
					arr[k] = exercise_value;	
				}
				
	        }
		}
		return arr[0];
	}
	
	public synchronized double getAmericanPut(BinomialParameters bp){
		
		double deltaT = bp.getDays() / bp.getN(); // delta period
		
		double u = Math.exp(bp.getImplied_volatility() * Math.sqrt(deltaT)); // up factor
		double d = Math.exp(-bp.getImplied_volatility() * Math.sqrt(deltaT)); // down factor
		
		double p = (Math.exp(bp.getStochastic_drift() * deltaT) - d) / (u-d) * Math.exp(-bp.getStochastic_drift() * deltaT); // construct risk neutral probabilities
		double q = Math.exp(-bp.getStochastic_drift() * deltaT) - p;
		
		double arr[] = new double[bp.getN() + 1]; // option value array
		
		// seed final column
		for(int i = 0; i <= bp.getN(); i++){
			
			// Same layout as the call, but with stock and strike swapped in the payoff.
			arr[i] = bp.getStrike_price() - (bp.getStock_price() * Math.pow(u, 2 * i - bp.getN())); // loop and set option values for last column
			
			if(arr[i] < 0){ // floor option value at zero
				arr[i] = 0;
			}
		}	
		
		double exercise_value = 0;
		// Now step back through the tree
		for(int j = bp.getN()-1; j >= 0; j--){ // decrement j
			
			for(int k = 0; k <= j; k++){ // increment k
				
	        	arr[k] = p *arr[k+1] + q * arr[k];
	        	
				exercise_value = bp.getStrike_price() - bp.getStock_price() * (Math.pow(u, (2*k - j))); // value for early exercise
				if(arr[k] < exercise_value){
					arr[k] = exercise_value;	
				}
				
	        }
		}
		return arr[0];
	}
}
