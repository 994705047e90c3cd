package com.evvetia.tradehawk.data.optionseries;

/**
 * One row of an option chain: the call and the put of one strike. Pairs sort by strike.
 */
public class OptionPair implements Comparable<OptionPair> {

	private OptionContract call;
	private OptionContract put;
	private double strike;

	public OptionContract getCall() {
		return call;
	}

	public void setCall(OptionContract call) {
		this.call = call;
	}

	public OptionContract getPut() {
		return put;
	}

	public void setPut(OptionContract put) {
		this.put = put;
	}

	public double getStrike() {
		return strike;
	}

	public void setStrike(double strike) {
		this.strike = strike;
	}

	@Override
	public int compareTo(OptionPair other) {
		// Double.compare puts NaN after every strike and -0.0 before 0.0. Pairs with equal strikes
		// compare as 0.
		return Double.compare(strike, other.strike);
	}
}
