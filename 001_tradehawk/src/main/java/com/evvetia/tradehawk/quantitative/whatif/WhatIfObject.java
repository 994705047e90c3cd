/*
 * Holds fifteen named result series for what-if charts: two price series and thirteen greeks. Each
 * is a list of lists in which every inner list is one line of values. Getters return the stored
 * list itself, so callers add series straight into it, as the plotting tests do. Setters swap in a
 * different list, and clearData empties whichever lists are held at that moment.
 */
package com.evvetia.tradehawk.quantitative.whatif;

import java.util.ArrayList;

public class WhatIfObject {
	/**
	 * Every field starts as an empty list, so a getter returns null only after a setter has stored
	 * null. Vega, gamma, vanna, vomma and veta have one list each, while the rest come as separate
	 * call and put lists.
	 */
	private ArrayList<ArrayList<Double>> bs_call = new ArrayList<ArrayList<Double>>(), 
			bs_put = new ArrayList<ArrayList<Double>>(), 
			call_delta = new ArrayList<ArrayList<Double>>(), 
			put_delta = new ArrayList<ArrayList<Double>>(), 
			vega = new ArrayList<ArrayList<Double>>(), 
			call_theta = new ArrayList<ArrayList<Double>>(), 
			put_theta = new ArrayList<ArrayList<Double>>(), 
			call_rho = new ArrayList<ArrayList<Double>>(), 
			put_rho = new ArrayList<ArrayList<Double>>(), 
			gamma = new ArrayList<ArrayList<Double>>(), 
			vanna = new ArrayList<ArrayList<Double>>(), 
			call_charm = new ArrayList<ArrayList<Double>>(), 
			put_charm = new ArrayList<ArrayList<Double>>(), 
			vomma = new ArrayList<ArrayList<Double>>(), 
			veta = new ArrayList<ArrayList<Double>>();

	/**
	 * Returns the live list, so series added through it become part of this object.
	 */
	public ArrayList<ArrayList<Double>> getBs_call() {
		return bs_call;
	}

	/**
	 * After this call, a list taken earlier from the getter is no longer linked to this object.
	 */
	public void setBs_call(ArrayList<ArrayList<Double>> bs_call) {
		this.bs_call = bs_call;
	}

	public ArrayList<ArrayList<Double>> getBs_put() {
		return bs_put;
	}

	public void setBs_put(ArrayList<ArrayList<Double>> bs_put) {
		this.bs_put = bs_put;
	}

	public ArrayList<ArrayList<Double>> getCall_delta() {
		return call_delta;
	}

	public void setCall_delta(ArrayList<ArrayList<Double>> call_delta) {
		this.call_delta = call_delta;
	}

	public ArrayList<ArrayList<Double>> getPut_delta() {
		return put_delta;
	}

	public void setPut_delta(ArrayList<ArrayList<Double>> put_delta) {
		this.put_delta = put_delta;
	}

	public ArrayList<ArrayList<Double>> getVega() {
		return vega;
	}

	public void setVega(ArrayList<ArrayList<Double>> vega) {
		this.vega = vega;
	}

	public ArrayList<ArrayList<Double>> getCall_theta() {
		return call_theta;
	}

	public void setCall_theta(ArrayList<ArrayList<Double>> call_theta) {
		this.call_theta = call_theta;
	}

	public ArrayList<ArrayList<Double>> getPut_theta() {
		return put_theta;
	}

	public void setPut_theta(ArrayList<ArrayList<Double>> put_theta) {
		this.put_theta = put_theta;
	}

	public ArrayList<ArrayList<Double>> getCall_rho() {
		return call_rho;
	}

	public void setCall_rho(ArrayList<ArrayList<Double>> call_rho) {
		this.call_rho = call_rho;
	}

	public ArrayList<ArrayList<Double>> getPut_rho() {
		return put_rho;
	}

	public void setPut_rho(ArrayList<ArrayList<Double>> put_rho) {
		this.put_rho = put_rho;
	}

	public ArrayList<ArrayList<Double>> getGamma() {
		return gamma;
	}

	public void setGamma(ArrayList<ArrayList<Double>> gamma) {
		this.gamma = gamma;
	}

	public ArrayList<ArrayList<Double>> getVanna() {
		return vanna;
	}

	public void setVanna(ArrayList<ArrayList<Double>> vanna) {
		this.vanna = vanna;
	}

	public ArrayList<ArrayList<Double>> getCall_charm() {
		return call_charm;
	}

	public void setCall_charm(ArrayList<ArrayList<Double>> call_charm) {
		this.call_charm = call_charm;
	}

	public ArrayList<ArrayList<Double>> getPut_charm() {
		return put_charm;
	}

	public void setPut_charm(ArrayList<ArrayList<Double>> put_charm) {
		this.put_charm = put_charm;
	}

	public ArrayList<ArrayList<Double>> getVomma() {
		return vomma;
	}

	public void setVomma(ArrayList<ArrayList<Double>> vomma) {
		this.vomma = vomma;
	}

	public ArrayList<ArrayList<Double>> getVeta() {
		return veta;
	}

	public void setVeta(ArrayList<ArrayList<Double>> veta) {
		this.veta = veta;
	}

	/**
	 * Clear every price and greek series.
	 */
	public void clearData() {
		// Clearing works in place on all fifteen lists, so a list obtained from a getter or passed
		// to a setter beforehand is emptied too. If a setter stored null, this throws
		// NullPointerException.
		bs_call.clear();
		bs_put.clear();
		call_delta.clear();
		put_delta.clear();
		vega.clear();
		call_theta.clear();
		put_theta.clear();
		call_rho.clear();
		put_rho.clear();
		gamma.clear();
		vanna.clear();
		call_charm.clear();
		put_charm.clear();
		vomma.clear();
		veta.clear();
	}
}
