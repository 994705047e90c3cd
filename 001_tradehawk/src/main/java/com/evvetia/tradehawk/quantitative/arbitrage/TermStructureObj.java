/*
 * Carries the result of getImpliedForwardVolTermStructure: term_structure holds one row per
 * expiration, and row i holds the forward volatilities against each later expiration.
 * term_structure_map keys those same rows by expiration string in sorted order. The builder sets
 * expiry to an empty map. Setters replace references, and getters hand back the stored
 * collections.
 */
package com.evvetia.tradehawk.quantitative.arbitrage;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class TermStructureObj {

	private Map<String, String> expiry = new TreeMap<String, String>();
	private ArrayList<ArrayList<Double>> term_structure = new ArrayList<ArrayList<Double>>();
	private Map<String, ArrayList<Double>> term_structure_map = new TreeMap<String, ArrayList<Double>>();
	
	public TermStructureObj() {
		
	}

	public Map<String, String> getExpiry() {
		return expiry;
	}

	public void setExpiry(Map<String, String> expiry) {
		this.expiry = expiry;
	}

	public ArrayList<ArrayList<Double>> getTerm_structure() {
		return term_structure;
	}

	public void setTerm_structure(ArrayList<ArrayList<Double>> term_structure) {
		this.term_structure = term_structure;
	}

	public Map<String, ArrayList<Double>> getTerm_structure_map() {
		return term_structure_map;
	}

	public void setTerm_structure_map(Map<String, ArrayList<Double>> term_structure_map) {
		this.term_structure_map = term_structure_map;
	}
	
	
}
