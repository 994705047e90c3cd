/*
 * Holds one table row: a strike, the option pair for it from the first expiration, and the second
 * expiration's pair, which is null when that strike has no match.
 */
package com.evvetia.tradehawk.charts.options;

import com.evvetia.tradehawk.data.optionseries.OptionPair;

public class OptionsRecord 
{
	private double strike;
	private OptionPair pair1;
	private OptionPair pair2;
	
	public double getStrike() {
		return strike;
	}
	public void setStrike(double strike) {
		this.strike = strike;
	}
	public OptionPair getPair1() {
		return pair1;
	}
	public void setPair1(OptionPair pair1) {
		this.pair1 = pair1;
	}
	public OptionPair getPair2() {
		return pair2;
	}
	public void setPair2(OptionPair pair2) {
		this.pair2 = pair2;
	}
}
