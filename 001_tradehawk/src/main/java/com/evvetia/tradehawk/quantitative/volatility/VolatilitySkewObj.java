/*
 * Holds skew results as lists of per-expiration lists: the standard slopes, the call and put point
 * slopes, and the slope differences together with their constant-slope values. Each setter keeps
 * the list it is given, so the caller and this object share that list.
 */
package com.evvetia.tradehawk.quantitative.volatility;

import java.util.ArrayList;

public class VolatilitySkewObj {

	
	private ArrayList<ArrayList<Double>> standard_slope = new ArrayList<ArrayList<Double>>();
	private ArrayList<ArrayList<Double>> call_slope = new ArrayList<ArrayList<Double>>();
	private ArrayList<ArrayList<Double>> put_slope = new ArrayList<ArrayList<Double>>();
	private ArrayList<ArrayList<Double>> slope_difference = new ArrayList<ArrayList<Double>>();
	private ArrayList<ArrayList<Double>> constant_slope_slice= new ArrayList<ArrayList<Double>>();
	



	public ArrayList<ArrayList<Double>> getStandard_slope() {
		return standard_slope;
	}




	public void setStandard_slope(ArrayList<ArrayList<Double>> standard_slope) {
		this.standard_slope = standard_slope;
	}




	public ArrayList<ArrayList<Double>> getCall_slope() {
		return call_slope;
	}




	public void setCall_slope(ArrayList<ArrayList<Double>> call_slope) {
		this.call_slope = call_slope;
	}




	public ArrayList<ArrayList<Double>> getPut_slope() {
		return put_slope;
	}




	public void setPut_slope(ArrayList<ArrayList<Double>> put_slope) {
		this.put_slope = put_slope;
	}




	public ArrayList<ArrayList<Double>> getSlope_difference() {
		return slope_difference;
	}




	public void setSlope_difference(ArrayList<ArrayList<Double>> slope_difference) {
		this.slope_difference = slope_difference;
	}




	public ArrayList<ArrayList<Double>> getConstant_slope_slice() {
		return constant_slope_slice;
	}




	public void setConstant_slope_slice(ArrayList<ArrayList<Double>> constant_slope_slice) {
		this.constant_slope_slice = constant_slope_slice;
	}




	/**
	 * Empties four lists in place, so a list that a caller passed to a setter is emptied too;
	 * constant_slope_slice keeps its contents.
	 */
	public void clearData()
	{
		standard_slope.clear();
		call_slope.clear();
		put_slope.clear();
		slope_difference.clear();
	}
	
	
}
