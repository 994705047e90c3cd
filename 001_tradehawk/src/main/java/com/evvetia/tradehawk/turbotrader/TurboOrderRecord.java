/*
 * Holds one trade's symbol, side and size, and uses the symbol as its description.
 */
package com.evvetia.tradehawk.turbotrader;

public class TurboOrderRecord {

	public String symbol;
	public int side;
	public int size;

	public String getDescription() {
		return symbol;
	}

}
