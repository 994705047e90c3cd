/*
 * Result of getLowerBoundArbitrage: index-aligned later-expiry ATM volatilities and their lower
 * bounds.
 */
package com.evvetia.tradehawk.quantitative.arbitrage;

import java.util.ArrayList;

public class VolArbObj {

	public ArrayList<Double> atm_vol = new ArrayList<Double>();
	public ArrayList<Double> arbitrage_bound = new ArrayList<Double>();
	
	public VolArbObj() {
		
	}
}
