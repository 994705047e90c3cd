/*
 * Callbacks through which OIndexSeries emits QS price lines and ATM-change notices.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.indexFeed;

public interface IIndexFeedEvents {

	public void onNewPrice(String quote);

	public void onNewATM(String symbol);
}
