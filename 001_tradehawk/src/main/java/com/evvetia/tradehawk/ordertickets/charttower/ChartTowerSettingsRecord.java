/*
 * Gson-serialisable pair of limit and stop percentages that ChartTowerUtil keeps per underlying
 * symbol and instrument kind; its defaults are fractions, so a setting of 5 becomes 0.05.
 */
package com.evvetia.tradehawk.ordertickets.charttower;

import com.google.gson.annotations.Expose;

public class ChartTowerSettingsRecord {

	@Expose
	private double limitPct;
	
	@Expose
	private double stopPct;
	
	public double getLimitPct() {
		return limitPct;
	}
	public void setLimitPct(double limitPct) {
		this.limitPct = limitPct;
	}
	public double getStopPct() {
		return stopPct;
	}
	public void setStopPct(double stopPct) {
		this.stopPct = stopPct;
	}
	
	
}
