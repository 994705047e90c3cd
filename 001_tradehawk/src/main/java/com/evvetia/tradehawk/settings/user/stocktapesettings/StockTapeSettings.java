/*
 * Holds the user's stock tape settings: a map of ticker symbols, several display flags, a lock
 * flag and a speed value, each with a getter and setter. The fields are marked @Expose for Gson
 * serialization, and the constructor supplies the defaults.
 */
package com.evvetia.tradehawk.settings.user.stocktapesettings;

import com.google.gson.annotations.Expose;

import java.util.Map;
import java.util.TreeMap;

public class StockTapeSettings {

	/**
	 * A TreeMap keeps the symbols in key order. Each default entry maps a ticker to itself.
	 */
	@Expose
	private Map<String, String> symbols = new TreeMap<String, String>();

	@Expose
	private boolean displayLastTrade;

	@Expose
	private boolean displayDollarChange;

	@Expose
	private boolean displayPercentChange;

	@Expose
	private boolean displayChart;

	@Expose
	private boolean displayArrow;

	@Expose
	private boolean lock;

	@Expose
	private boolean displayTape;

	@Expose
	private int speed;

	/**
	 * By default, percent change is shown and the tape is on. The other display flags and lock are
	 * off, and speed is 1.
	 */
	public StockTapeSettings() {

		symbols.put("AAPL", "AAPL");
		symbols.put("GOOG", "GOOG");
		symbols.put("SPY", "SPY");
		symbols.put("QQQ", "QQQ");
		symbols.put("DIA", "DIA");
		symbols.put("IBM", "IBM");
		symbols.put("MSFT", "MSFT");

		this.displayLastTrade = false;
		this.displayDollarChange = false;
		this.displayPercentChange = true;
		this.displayArrow = false;
		this.displayChart = false;
		this.lock = false;
		this.speed = 1;
		this.displayTape = true;
	}

	/**
	 * Returns the live map, so changes made by the caller alter these settings directly.
	 */
	public Map<String, String> getSymbols() {
		return symbols;
	}

	/**
	 * Stores the given map as is, so the key ordering then depends on the map the caller passes.
	 */
	public void setSymbols(Map<String, String> symbols) {
		this.symbols = symbols;
	}

	public boolean isDisplayLastTrade() {
		return displayLastTrade;
	}

	public void setDisplayLastTrade(boolean displayLastTrade) {
		this.displayLastTrade = displayLastTrade;
	}

	public boolean isDisplayDollarChange() {
		return displayDollarChange;
	}

	public void setDisplayDollarChange(boolean displayDollarChange) {
		this.displayDollarChange = displayDollarChange;
	}

	public boolean isDisplayPercentChange() {
		return displayPercentChange;
	}

	public void setDisplayPercentChange(boolean displayPercentChange) {
		this.displayPercentChange = displayPercentChange;
	}

	public boolean isDisplayArrow() {
		return displayArrow;
	}

	public void setDisplayArrow(boolean displayArrow) {
		this.displayArrow = displayArrow;
	}

	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public boolean isDisplayChart() {
		return displayChart;
	}

	public void setDisplayChart(boolean displayChart) {
		this.displayChart = displayChart;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public boolean isDisplayTape() {
		return displayTape;
	}

	public void setDisplayTape(boolean displayTape) {
		this.displayTape = displayTape;
	}

	/**
	 * Lists every stored field, including the symbols map.
	 */
	@Override
	public String toString() {
		return "StockTapeSettings [symbols=" + symbols + ", displayLastTrade=" + displayLastTrade
				+ ", displayDollarChange=" + displayDollarChange + ", displayPercentChange=" + displayPercentChange
				+ ", displayChart=" + displayChart + ", displayArrow=" + displayArrow + ", lock=" + lock
				+ ", displayTape=" + displayTape + ", speed=" + speed + "]";
	}

}
