package com.evvetia.tradehawk.whatif.pricerange;

/**
 * Price range of a what-if panel, sent as JSON from PriceRangePanel and kept in the panel
 * settings. Dollar and percent ranges are stored in separate fields; mode says which one was used
 * last (0 automatic, 1 dollars, 2 percent).
 */
public class PriceRangeData {
	private String key;
	private boolean percent;
	private double from;
	private double to;
	private double inc;
	/**
	 * The percent range has its own bounds and step, so writing one range leaves the other as it
	 * was; a field never set reads as 0.0.
	 */
	private double frompct;
	private double topct;
	private double incpct;
	private int mode;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isPercent() {
		return percent;
	}

	public void setPercent(boolean percent) {
		this.percent = percent;
	}

	public double getFrom() {
		return from;
	}

	public void setFrom(double from) {
		this.from = from;
	}

	public double getTo() {
		return to;
	}

	public void setTo(double to) {
		this.to = to;
	}

	public double getInc() {
		return inc;
	}

	public void setInc(double inc) {
		this.inc = inc;
	}

	public double getFrompct() {
		return frompct;
	}

	public void setFrompct(double frompct) {
		this.frompct = frompct;
	}

	public double getTopct() {
		return topct;
	}

	public void setTopct(double topct) {
		this.topct = topct;
	}

	public double getIncpct() {
		return incpct;
	}

	public void setIncpct(double incpct) {
		this.incpct = incpct;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Any int is accepted; only 0, 1 and 2 carry a meaning.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
}
