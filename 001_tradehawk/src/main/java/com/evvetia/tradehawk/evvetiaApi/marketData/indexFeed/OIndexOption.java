/*
 * Mutable quote state for one option contract, updated in place by OIndexExpiration.updateOption
 * and shared by the symbol map and its OIndexPair.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.indexFeed;

public class OIndexOption {

	private String symbol;
	private boolean isCall;
	private double bid;
	private double ask;
	private double iVol;

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public boolean isCall() {
		return isCall;
	}

	public void setCall(boolean isCall) {
		this.isCall = isCall;
	}

	public double getBid() {
		return bid;
	}

	public void setBid(double bid) {
		this.bid = bid;
	}

	public double getAsk() {
		return ask;
	}

	public void setAsk(double ask) {
		this.ask = ask;
	}

	public double getiVol() {
		return iVol;
	}

	public void setiVol(double iVol) {
		this.iVol = iVol;
	}

	/**
	 * Bid 1.20 and ask 1.30 give 1.25; while both are still 0.0 before any quote, the midpoint is
	 * 0.0.
	 */
	public double getMidPoint() {
		return (this.bid + this.ask) / 2.0;
	}
}
