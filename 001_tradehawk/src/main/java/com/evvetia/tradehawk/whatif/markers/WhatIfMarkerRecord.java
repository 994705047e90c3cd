package com.evvetia.tradehawk.whatif.markers;

import java.util.UUID;

/**
 * A price marker of a what-if panel and the position's values at that price. Record types: 0 a
 * user price or strike, 1 a number of standard deviations (value), 2 the last trade.
 */
public class WhatIfMarkerRecord {
	private String key;
	/**
	 * Only 0, 1 and 2 are meaningful, but the setter accepts any int.
	 */
	private int recordType;
	private boolean on;
	/**
	 * Starts empty rather than null, so the getter returns null only after an explicit
	 * setDescription(null).
	 */
	private String description = "";
	private double value;
	private double pnl;
	private double delta;
	private double gamma;
	private double vega;
	private double theta;
	private double rho;

	/**
	 * A new marker gets a unique key, which the chart uses to find it again.
	 */
	public WhatIfMarkerRecord() {
		// A random UUID, so separately created records practically never share a key.
		key = UUID.randomUUID().toString();
	}

	/**
	 * Copy with the same key, so the copy still stands for the same marker.
	 */
	public WhatIfMarkerRecord(WhatIfMarkerRecord rec) {
		// Reuses the key instead of drawing a new UUID, so lookups by key find this copy as the
		// same marker.
		this.key = rec.key;
		this.recordType = rec.recordType;
		this.on = rec.on;
		// Strings are immutable, so sharing the reference keeps the copy independent of later
		// changes to rec.
		this.description = rec.description;
		this.value = rec.value;
		this.pnl = rec.pnl;
		this.delta = rec.delta;
		this.gamma = rec.gamma;
		this.vega = rec.vega;
		this.theta = rec.theta;
		this.rho = rec.rho;
	}

	public String getKey() {
		return key;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public boolean isOn() {
		return on;
	}

	public void setOn(boolean on) {
		this.on = on;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public double getPnl() {
		return pnl;
	}

	public void setPnl(double pnl) {
		this.pnl = pnl;
	}

	public double getDelta() {
		return delta;
	}

	public void setDelta(double delta) {
		this.delta = delta;
	}

	public double getGamma() {
		return gamma;
	}

	public void setGamma(double gamma) {
		this.gamma = gamma;
	}

	public double getVega() {
		return vega;
	}

	public void setVega(double vega) {
		this.vega = vega;
	}

	public double getTheta() {
		return theta;
	}

	public void setTheta(double theta) {
		this.theta = theta;
	}

	public double getRho() {
		return rho;
	}

	public void setRho(double rho) {
		this.rho = rho;
	}
}
