/*
 * Holds one position with its quantity and total cost as plain numbers; it is the value type of
 * the symbol maps passed through IPortfolioGroupEvent and GroupPortfolioPositions.
 */
package com.evvetia.tradehawk.portfolio.custom;

import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;

/**
 * Group modify row component.
 * 
 *
 */
public class GroupModifyRow {
	
	/**
	 * Defaults to 0.0 until set, and no range check is applied.
	 */
	private double qty;
	private double totalCost;
	private TradeHawkPosition position;
	
	public double getQty() {
		return qty;
	}
	public double getTotalCost() {
		return totalCost;
	}
	public void setQty(double qty) {
		this.qty = qty;
	}
	public void setTotalCost(double totalCost) {
		this.totalCost = totalCost;
	}
	public TradeHawkPosition getPosition() {
		return position;
	}
	public void setPosition(TradeHawkPosition position) {
		this.position = position;
	}

}
