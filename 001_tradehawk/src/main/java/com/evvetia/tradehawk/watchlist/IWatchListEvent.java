/*
 * Callback the watchlist pop-overs use to report saved watchlists and added symbols.
 */
package com.evvetia.tradehawk.watchlist;

public interface IWatchListEvent {
	public void watchlistAction(String watchlistName, String watchlistId);
	
	public void addSymbol(String symbol);
	
}
