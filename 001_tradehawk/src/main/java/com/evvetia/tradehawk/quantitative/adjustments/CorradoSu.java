/*
 * Both methods take no inputs and return 0.0 as written.
 */
package com.evvetia.tradehawk.quantitative.adjustments;

public class CorradoSu {
	
	public synchronized double getCorradoSuCall() {
		
		double call_price = 0.;
		
		return call_price;
	}
	
	public synchronized double getCorradoSuPut() {
		
		double put_price = 0.;
		
		return put_price;
	}

}
