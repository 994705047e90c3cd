/*
 * Result holder for VolatilityRank: iv_rank holds the latest rank written by getIVRank, and
 * iv_chart starts as an empty list. clearData resets only iv_rank to 0 and leaves iv_chart
 * unchanged.
 */
package com.evvetia.tradehawk.quantitative.volatility;

import java.util.ArrayList;

public class VolatilityRankObj {
	private double iv_rank;
	private ArrayList<ArrayList<Double>> iv_chart;
	
	public VolatilityRankObj() {
		iv_rank = 0;
		iv_chart = new ArrayList<ArrayList<Double>>();
	}

	public double getIv_rank() {
		return iv_rank;
	}

	public void setIv_rank(double iv_rank) {
		this.iv_rank = iv_rank;
	}

	public ArrayList<ArrayList<Double>> getIv_chart() {
		return iv_chart;
	}

	public void setIv_chart(ArrayList<ArrayList<Double>> iv_chart) {
		this.iv_chart = iv_chart;
	}
	
	public void clearData() {
		this.iv_rank = 0;
	}
	
	
}
