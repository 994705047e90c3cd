/*
 * Holds the quantity spinner, the total-cost label and the position they belong to, so all three
 * can be passed around and looked up as one unit.
 */
package com.evvetia.tradehawk.portfolio.custom;

import com.alee.laf.label.WebLabel;
import com.alee.laf.spinner.WebSpinner;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;

/**
 * Holds modify group components
 * 
 *
 */
public class GroupModifyComponents {

	/**
	 * No field is set on construction, so each getter returns null until its setter has been
	 * called.
	 */
	private WebSpinner qty;
	private WebLabel totalCost;
	private TradeHawkPosition stockPosition;
	
	public WebSpinner getQty() {
		return qty;
	}
	public WebLabel getTotalCost() {
		return totalCost;
	}
	public void setQty(WebSpinner qty) {
		this.qty = qty;
	}
	public void setTotalCost(WebLabel totalCost) {
		this.totalCost = totalCost;
	}
	public TradeHawkPosition getStockPosition() {
		return stockPosition;
	}
	public void setStockPosition(TradeHawkPosition stockPosition) {
		this.stockPosition = stockPosition;
	}
	
}
