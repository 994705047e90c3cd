package com.evvetia.tradehawk.whatif.table;

import java.util.Date;

/**
 * One row of the comparison table, holding a price, two parallel sets of values (suffix 1 and 2),
 * the dif between them and a date for each set.
 */
public class WhatIfCompRecord {
	
	
	 /**
	 * @return the price
	 */
	public double getPrice() {
		return price;
	}
	/**
	 * @param price the price to set
	 */
	public void setPrice(double price) {
		this.price = price;
	}
	/**
	 * @return the pnl1
	 */
	public double getPnl1() {
		return pnl1;
	}
	/**
	 * @param pnl1 the pnl1 to set
	 */
	public void setPnl1(double pnl1) {
		this.pnl1 = pnl1;
	}
	/**
	 * @return the theo1
	 */
	public double getTheo1() {
		return theo1;
	}
	/**
	 * @param theo1 the theo1 to set
	 */
	public void setTheo1(double theo1) {
		this.theo1 = theo1;
	}
	/**
	 * @return the delta1
	 */
	public double getDelta1() {
		return delta1;
	}
	/**
	 * @param delta1 the delta1 to set
	 */
	public void setDelta1(double delta1) {
		this.delta1 = delta1;
	}
	/**
	 * @return the gamma1
	 */
	public double getGamma1() {
		return gamma1;
	}
	/**
	 * @param gamma1 the gamma1 to set
	 */
	public void setGamma1(double gamma1) {
		this.gamma1 = gamma1;
	}
	/**
	 * @return the vega1
	 */
	public double getVega1() {
		return vega1;
	}
	/**
	 * @param vega1 the vega1 to set
	 */
	public void setVega1(double vega1) {
		this.vega1 = vega1;
	}
	/**
	 * @return the theta1
	 */
	public double getTheta1() {
		return theta1;
	}
	/**
	 * @param theta1 the theta1 to set
	 */
	public void setTheta1(double theta1) {
		this.theta1 = theta1;
	}
	/**
	 * @return the rho1
	 */
	public double getRho1() {
		return rho1;
	}
	/**
	 * @param rho1 the rho1 to set
	 */
	public void setRho1(double rho1) {
		this.rho1 = rho1;
	}
	/**
	 * @return the dif
	 */
	public double getDif() {
		return dif;
	}
	/**
	 * @param dif the dif to set
	 */
	public void setDif(double dif) {
		this.dif = dif;
	}
	/**
	 * @return the pnl2
	 */
	public double getPnl2() {
		return pnl2;
	}
	/**
	 * @param pnl2 the pnl2 to set
	 */
	public void setPnl2(double pnl2) {
		this.pnl2 = pnl2;
	}
	/**
	 * @return the theo2
	 */
	public double getTheo2() {
		return theo2;
	}
	/**
	 * @param theo2 the theo2 to set
	 */
	public void setTheo2(double theo2) {
		this.theo2 = theo2;
	}
	/**
	 * @return the delta2
	 */
	public double getDelta2() {
		return delta2;
	}
	/**
	 * @param delta2 the delta2 to set
	 */
	public void setDelta2(double delta2) {
		this.delta2 = delta2;
	}
	/**
	 * @return the gamma2
	 */
	public double getGamma2() {
		return gamma2;
	}
	/**
	 * @param gamma2 the gamma2 to set
	 */
	public void setGamma2(double gamma2) {
		this.gamma2 = gamma2;
	}
	/**
	 * @return the vega2
	 */
	public double getVega2() {
		return vega2;
	}
	/**
	 * @param vega2 the vega2 to set
	 */
	public void setVega2(double vega2) {
		this.vega2 = vega2;
	}
	/**
	 * @return the theta2
	 */
	public double getTheta2() {
		return theta2;
	}
	/**
	 * @param theta2 the theta2 to set
	 */
	public void setTheta2(double theta2) {
		this.theta2 = theta2;
	}
	/**
	 * @return the rho2
	 */
	public double getRho2() {
		return rho2;
	}
	/**
	 * @param rho2 the rho2 to set
	 */
	public void setRho2(double rho2) {
		this.rho2 = rho2;
	}

	
	
	/**
	 * Set by the constructor and never checked for null here; it ties the row to the caller's key.
	 */
	private String positionPanelKey;
	/**
	 * All numeric fields default to 0.0 until set, so an unfilled row renders as zeros rather than
	 * blanks.
	 */
	private double price;
	private double pnl1;
	private double theo1;
	private double delta1;
	private double gamma1;
	private double vega1;
	private double theta1;	
	private double rho1;
	/**
	 * Sign drives the renderer's style for column 8: zero or above counts as positive.
	 */
	private double dif;
	private double pnl2;
	private double theo2;
	private double delta2;
	private double gamma2;
	private double vega2;
	private double theta2;	
	private double rho2;
	/**
	 * Dates start null; nothing in this class fills them.
	 */
	private Date date1;
    private Date date2;

    /**
     * The only constructor needs the key; every other value is filled through setters afterwards.
     */
    public WhatIfCompRecord(String k){
		positionPanelKey = k;
	}

	/**
	 * @return the positionPanelKey
	 */
	public String getPositionPanelKey() {
		return positionPanelKey;
	}

	/**
	 * @param positionPanelKey the positionPanelKey to set
	 */
	public void setPositionPanelKey(String positionPanelKey) {
		this.positionPanelKey = positionPanelKey;
	}

	/**
	 * @return the date1
	 */
	public Date getDate1() {
		return date1;
	}

	/**
	 * @param date1 the date1 to set
	 */
	public void setDate1(Date date1) {
		this.date1 = date1;
	}

	/**
	 * @return the date2
	 */
	public Date getDate2() {
		return date2;
	}

	/**
	 * @param date2 the date2 to set
	 */
	public void setDate2(Date date2) {
		this.date2 = date2;
	}


}
