/*
 * Contract for an advanced order: it takes bid/ask and last-trade updates, supplies order and
 * chart panels, and can be deactivated.
 */
package com.evvetia.tradehawk.advanceorders;

import com.alee.laf.panel.WebPanel;

public interface IAdvancedOrder {
	public void updateBidAsk(String symnol, double bid, double ask);

	public void updateTrade(String symbol, double lastPrice);

	public WebPanel getOrderPanel();

	public WebPanel getChartPanel();

	public String getId();

	public void deactivate();

}
