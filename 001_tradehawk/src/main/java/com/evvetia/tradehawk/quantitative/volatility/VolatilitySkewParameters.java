/*
 * Carries the per-expiration inputs for the skew math: ATM IV, filtered call and put IVs with
 * their deltas, an unfiltered call IV for each strike, and slope lists that a caller supplies
 * before getSlopeDifference. Each outer index is one expiration. Matching IV and delta lists must
 * stay the same length, so that index j in one pairs with index j in the other.
 */
package com.evvetia.tradehawk.quantitative.volatility;

import java.util.ArrayList;

public class VolatilitySkewParameters {

	/**
	 * Holds one ATM IV per expiration, indexed like the outer lists.
	 */
	private ArrayList<Double> atm_iv = new ArrayList<Double>();
	/**
	 * Expected as [call slopes, put slopes], the layout that getStandardVolSlope returns.
	 */
	private ArrayList<ArrayList<Double>> standard_slopes = new ArrayList<ArrayList<Double>>();

	private ArrayList<ArrayList<Double>> vol_slices = new ArrayList<ArrayList<Double>>();
	private ArrayList<ArrayList<Double>> call_iv = new ArrayList<ArrayList<Double>>();
	private ArrayList<ArrayList<Double>> call_delta = new ArrayList<ArrayList<Double>>();
	private ArrayList<ArrayList<Double>> put_iv = new ArrayList<ArrayList<Double>>();
	/**
	 * Holds absolute put deltas, reversed together with put_iv.
	 */
	private ArrayList<ArrayList<Double>> put_delta = new ArrayList<ArrayList<Double>>();
	
	/**
	 * Filled by the caller; getSlopeDifference pairs these slopes with the delta entries by index.
	 */
	private ArrayList<ArrayList<Double>> call_slope = new ArrayList<ArrayList<Double>>();
	private ArrayList<ArrayList<Double>> put_slope = new ArrayList<ArrayList<Double>>();
	
	public ArrayList<Double> getAtm_iv() {
		return atm_iv;
	}
	public void setAtm_iv(ArrayList<Double> atm_iv) {
		this.atm_iv = atm_iv;
	}
	
	
	public ArrayList<ArrayList<Double>> getStandard_slopes() {
		return standard_slopes;
	}
	public void setStandard_slopes(ArrayList<ArrayList<Double>> standard_slopes) {
		this.standard_slopes = standard_slopes;
	}
	public ArrayList<ArrayList<Double>> getVol_slices() {
		return vol_slices;
	}
	public void setVol_slices(ArrayList<ArrayList<Double>> vol_slices) {
		this.vol_slices = vol_slices;
	}
	public ArrayList<ArrayList<Double>> getCall_iv() {
		return call_iv;
	}
	public void setCall_iv(ArrayList<ArrayList<Double>> call_iv) {
		this.call_iv = call_iv;
	}
	public ArrayList<ArrayList<Double>> getCall_delta() {
		return call_delta;
	}
	public void setCall_delta(ArrayList<ArrayList<Double>> call_delta) {
		this.call_delta = call_delta;
	}
	public ArrayList<ArrayList<Double>> getPut_iv() {
		return put_iv;
	}
	public void setPut_iv(ArrayList<ArrayList<Double>> put_iv) {
		this.put_iv = put_iv;
	}
	public ArrayList<ArrayList<Double>> getPut_delta() {
		return put_delta;
	}
	public void setPut_delta(ArrayList<ArrayList<Double>> put_delta) {
		this.put_delta = put_delta;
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
	/**
	 * Clears only the four IV and delta lists, in place; the ATM IV, the slices and the slope
	 * lists keep their contents.
	 */
	public void clearData()
	{
		call_iv.clear();
		call_delta.clear();
		put_iv.clear();
		put_delta.clear();
	}
	
}
