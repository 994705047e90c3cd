package com.evvetia.tradehawk.quantitative.probability;

import java.util.ArrayList;

/**
 * Holds the per-expiration study results. Each outer list has one inner list per expiration that
 * was kept.
 */
public class VolStudiesObj {

	/**
	 * Every field starts as an empty list, so a getter returns an empty list when its setter was
	 * never called.
	 */
	private ArrayList<ArrayList<Double>> skew_surface = new ArrayList<ArrayList<Double>>();
	private ArrayList<ArrayList<Double>> skew_vol_surface = new ArrayList<ArrayList<Double>>();
	private ArrayList<ArrayList<Double>> vol_calibration = new ArrayList<ArrayList<Double>>();
	private ArrayList<ArrayList<Double>> implied_volatility = new ArrayList<ArrayList<Double>>();
	/**
	 * @return the skew_surface
	 */
	public ArrayList<ArrayList<Double>> getSkew_surface() {
		return skew_surface;
	}


	/**
	 * @param skew_surface the skew_surface to set
	 */
	public void setSkew_surface(ArrayList<ArrayList<Double>> skew_surface) {
		// The reference is stored as given, so later changes by the caller show through this
		// object.
		this.skew_surface = skew_surface;
	}


	/**
	 * @return the skew_vol_surface
	 */
	public ArrayList<ArrayList<Double>> getSkew_vol_surface() {
		return skew_vol_surface;
	}


	/**
	 * @param skew_vol_surface the skew_vol_surface to set
	 */
	public void setSkew_vol_surface(ArrayList<ArrayList<Double>> skew_vol_surface) {
		this.skew_vol_surface = skew_vol_surface;
	}


	/**
	 * @return the vol_calibration
	 */
	public ArrayList<ArrayList<Double>> getVol_calibration() {
		return vol_calibration;
	}


	/**
	 * @param vol_calibration the vol_calibration to set
	 */
	public void setVol_calibration(ArrayList<ArrayList<Double>> vol_calibration) {
		this.vol_calibration = vol_calibration;
	}


	/**
	 * @return the implied_volatility
	 */
	public ArrayList<ArrayList<Double>> getInterpolated_vol() {
		return implied_volatility;
	}


	/**
	 * @param interpolated_vol the interpolated_vol to set
	 */
	public void setInterpolated_vol(ArrayList<ArrayList<Double>> interpolated_vol) {
		this.implied_volatility = interpolated_vol;
	}


}
