/*
 * Callbacks through which a price chosen on a ChartZoomed chart goes back to its owner, along with
 * the ticket key and side flags.
 */
package com.evvetia.tradehawk.ordertickets.charttower;

public interface IChartZoomed {

	void valueSelected(double l, String key, boolean isBuy, boolean isReplace);
	
	void valueSelectedPendingAdvancedOrder(double l, String key, boolean isBuy, boolean isReplace);
	
	void stopLimitSelected(double stopPrice, double l, String key, boolean isBuy, boolean isReplace);
	
}
