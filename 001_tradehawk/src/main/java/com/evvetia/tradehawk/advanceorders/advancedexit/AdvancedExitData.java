package com.evvetia.tradehawk.advanceorders.advancedexit;

import com.evvetia.tradehawk.util.Util;

/**
 * The position an advanced exit watches: symbol, size and cost per share (or per option, quoted
 * per share). Value and P&L are priced from the symbol's current price, read once when first
 * needed; options count 100 shares per contract.
 */
public class AdvancedExitData {

	private String symbol;
	private int position;
	private double cost;
	private Double price;

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
		// Dropping the cached price makes the next value or P&L read the new symbol's price.
		this.price = null;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	/** Market value of the position, 0 while no price is known. */
	public double getValue() {
		return position * getPrice() * multiplier();
	}

	/** Gain or loss against the cost; 0 while no price is known. */
	public double getPnl() {
		double p = getPrice();
		// Example: cost 2.00, price 2.50, 3 option contracts gives (2.50 - 2.00) * 3 * 100 = 150.
		return p == 0 ? 0 : (p - cost) * position * multiplier();
	}

	private double getPrice() {
		if (price == null && symbol != null) {
			// Looked up only while nothing is cached; if the lookup gives null, the next call asks
			// again.
			price = Util.getPrices(symbol);
		}
		return price == null ? 0 : price;
	}

	private int multiplier() {
		return symbol != null && Util.isOption(symbol) ? 100 : 1;
	}
}
