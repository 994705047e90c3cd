/*
 * Callback that OIndexExpiration fires with converted call and put symbols when its ATM strike
 * moves.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.indexFeed;

public interface IIndexSeriesEvents {
	public void onNewATM(String callSymbol, String putSymbol);
}
