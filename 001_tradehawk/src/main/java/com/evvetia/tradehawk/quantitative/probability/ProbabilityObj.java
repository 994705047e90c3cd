/*
 * Holds the three density curves and their strike lists produced by ImpliedDensity, both as lists
 * with one row per expiration and as maps keyed by expiration string. Every field starts as an
 * empty container, so a getter returns an empty, non-null value until its setter is called.
 */
package com.evvetia.tradehawk.quantitative.probability;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class ProbabilityObj {

	/**
	 * List forms: row k belongs to the k-th expiration of the source series.
	 */
	private ArrayList<ArrayList<Double>> debit_density = new ArrayList<ArrayList<Double>>();
	private ArrayList<ArrayList<Double>> butterfly_density = new ArrayList<ArrayList<Double>>();
	private ArrayList<ArrayList<Double>> black_scholes_density = new ArrayList<ArrayList<Double>>();
	
	/**
	 * Strike maps: for a given expiration, the strike at index n pairs with the density value at
	 * index n in the matching density map.
	 */
	private Map<String, ArrayList<Double>> debitstrikesMap = new TreeMap<String, ArrayList<Double>>();
	private Map<String, ArrayList<Double>> butterflystrikesMap = new TreeMap<String, ArrayList<Double>>();
	private Map<String, ArrayList<Double>> bsstrikesMap = new TreeMap<String, ArrayList<Double>>();
	
	/**
	 * Density maps, keyed by the same expiration strings as the strike maps.
	 */
	private Map<String, ArrayList<Double>> debit_densityMap = new TreeMap<String, ArrayList<Double>>();
	private Map<String, ArrayList<Double>> butterfly_densityMap = new TreeMap<String, ArrayList<Double>>();
	private Map<String, ArrayList<Double>> black_scholes_densityMap = new TreeMap<String, ArrayList<Double>>();
	
	public ArrayList<ArrayList<Double>> getDebit_density() {
		return debit_density;
	}
	/**
	 * Each setter keeps the reference passed in, so later changes the caller makes to that list or
	 * map show through the getter; passing null replaces the empty default.
	 */
	public void setDebit_density(ArrayList<ArrayList<Double>> debit_density) {
		this.debit_density = debit_density;
	}
	public Map<String, ArrayList<Double>> getDebitstrikesMap() {
		return debitstrikesMap;
	}
	public void setDebitstrikesMap(Map<String, ArrayList<Double>> debitstrikesMap) {
		this.debitstrikesMap = debitstrikesMap;
	}
	public Map<String, ArrayList<Double>> getDebit_densityMap() {
		return debit_densityMap;
	}
	public void setDebit_densityMap(Map<String, ArrayList<Double>> debit_densityMap) {
		this.debit_densityMap = debit_densityMap;
	}
	public ArrayList<ArrayList<Double>> getButterfly_density() {
		return butterfly_density;
	}
	public void setButterfly_density(ArrayList<ArrayList<Double>> butterfly_density) {
		this.butterfly_density = butterfly_density;
	}
	public ArrayList<ArrayList<Double>> getBlack_scholes_density() {
		return black_scholes_density;
	}
	public void setBlack_scholes_density(ArrayList<ArrayList<Double>> black_scholes_density) {
		this.black_scholes_density = black_scholes_density;
	}
	public Map<String, ArrayList<Double>> getButterflystrikesMap() {
		return butterflystrikesMap;
	}
	public void setButterflystrikesMap(Map<String, ArrayList<Double>> butterflystrikesMap) {
		this.butterflystrikesMap = butterflystrikesMap;
	}
	public Map<String, ArrayList<Double>> getBsstrikesMap() {
		return bsstrikesMap;
	}
	public void setBsstrikesMap(Map<String, ArrayList<Double>> bsstrikesMap) {
		this.bsstrikesMap = bsstrikesMap;
	}
	public Map<String, ArrayList<Double>> getButterfly_densityMap() {
		return butterfly_densityMap;
	}
	public void setButterfly_densityMap(Map<String, ArrayList<Double>> butterfly_densityMap) {
		this.butterfly_densityMap = butterfly_densityMap;
	}
	public Map<String, ArrayList<Double>> getBlack_scholes_densityMap() {
		return black_scholes_densityMap;
	}
	public void setBlack_scholes_densityMap(Map<String, ArrayList<Double>> black_scholes_densityMap) {
		this.black_scholes_densityMap = black_scholes_densityMap;
	}	
}
