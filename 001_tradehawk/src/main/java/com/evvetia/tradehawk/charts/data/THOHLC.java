package com.evvetia.tradehawk.charts.data;

import java.util.Date;

/**
 * One chart bar (minute, day, week or month). ChartData creates the bars as empty slots and fills
 * them from the API.
 */
public class THOHLC {

	private Date date;

	private double open;

	/**
	 * Starts below any price so that the highest value of a regrouped bar replaces it.
	 */
	private double high = 0;

	/**
	 * Starts above any price so that the lowest value of a regrouped bar replaces it; an empty
	 * slot never lowers the chart's minimum price.
	 */
	private double low = Double.MAX_VALUE;

	private double close;

	private double volume;

	private double price;

	private double vwap;

	/** True when the bar was filled from the API, false for gap fillers. */
	private boolean real = false;

	/** Future slots of today that are kept only to stretch the axis to the close. */
	private boolean axisFill = false;

	/**
	 * Only the date is set, so an unfilled bar has high 0 below low Double.MAX_VALUE. Open, close,
	 * volume, price and vwap stay 0 until set.
	 */
	public THOHLC(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	/**
	 * The setter keeps the Date it is given, not a copy.
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	public double getOpen() {
		return open;
	}

	public void setOpen(double open) {
		this.open = open;
	}

	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public double getLow() {
		return low;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public double getClose() {
		return close;
	}

	public void setClose(double close) {
		this.close = close;
	}

	public double getVolume() {
		return volume;
	}

	public void setVolume(double volume) {
		this.volume = volume;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getVwap() {
		return vwap;
	}

	public void setVwap(double vwap) {
		this.vwap = vwap;
	}

	public boolean isReal() {
		return real;
	}

	/**
	 * real and axisFill are separate flags; this class does not keep them apart.
	 */
	public void setReal(boolean real) {
		this.real = real;
	}

	public boolean isAxisFill() {
		return axisFill;
	}

	public void setAxisFill(boolean axisFill) {
		this.axisFill = axisFill;
	}
}
