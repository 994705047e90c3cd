package com.evvetia.tradehawk.test.kosta;

/**
 * One symbol's market data in the (not yet written) Scanner harness, which keys these by symbol.
 */
public class MarketDataItem {

	private String symbol;

	/**
	 * The symbol is fixed at construction; there is no setter.
	 */
	public MarketDataItem(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}
}
