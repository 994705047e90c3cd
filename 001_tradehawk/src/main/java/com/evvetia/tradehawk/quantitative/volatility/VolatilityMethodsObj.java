/*
 * Holds the five volatility series from one getVolatilityMethods call. The constructor creates all
 * five as empty lists, so none is null until reassigned, and clearData empties all five in place.
 */
package com.evvetia.tradehawk.quantitative.volatility;

import java.util.ArrayList;

public class VolatilityMethodsObj {
	public ArrayList<Double> close_to_close_vol;
	public ArrayList<Double> overnight_vol;
	public ArrayList<Double> intraday_vol; 
	public ArrayList<Double> rogers_vol; 
	public ArrayList<Double> yang_vol;
	
	public VolatilityMethodsObj () {
		close_to_close_vol = new ArrayList<Double>();
		overnight_vol = new ArrayList<Double>();
		intraday_vol  = new ArrayList<Double>();
		rogers_vol  = new ArrayList<Double>();
		yang_vol  = new ArrayList<Double>();
	}
	
	public void clearData() {
		close_to_close_vol.clear();
		overnight_vol.clear();
		intraday_vol.clear();
		rogers_vol.clear();
		yang_vol.clear();
	}
}
