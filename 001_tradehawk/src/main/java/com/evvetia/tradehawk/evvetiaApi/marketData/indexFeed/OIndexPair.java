/*
 * Couples the call and put quoted at one strike so OIndexExpiration can sort them and compute
 * parity prices.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.indexFeed;

public class OIndexPair implements Comparable<OIndexPair> {

	private OIndexOption call;
	private OIndexOption put;
	private double strike;

	public OIndexPair(OIndexOption c, OIndexOption p, double strike) {

		this.call = c;
		this.put = p;
		this.strike = strike;
	}

	public OIndexOption getCall() {
		return call;
	}

	public void setCall(OIndexOption call) {
		this.call = call;
	}

	public OIndexOption getPut() {
		return put;
	}

	public void setPut(OIndexOption put) {
		this.put = put;
	}

	public double getStrike() {
		return strike;
	}

	public void setStrike(double strike) {
		this.strike = strike;
	}

	/**
	 * Orders by strike alone, so Collections.sort in OIndexExpiration.create yields ascending
	 * strikes.
	 */
	public int compareTo(OIndexPair o) {
		
		return Double.compare(this.strike, o.strike);
	}

}
