/*
 * Serializable composite key of a ticker and a trade date. Its value-based equals and hashCode
 * make two keys with the same strings match.
 */
package com.evvetia.tradehawk.db.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * Composite key of ORATsModel: one row per ticker and trade date.
 */
public class ORATId implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ticker;

	/**
	 * Kept as text, so equality compares the exact strings; differently formatted dates do not
	 * match.
	 */
	private String tradedate;

	/**
	 * No-argument constructor, which JPA needs to build the key.
	 */
	public ORATId() {
	}

	public ORATId(String ticker, String tradedate) {
		this.ticker = ticker;
		this.tradedate = tradedate;
	}

	public String getTicker() {
		return ticker;
	}

	public void setTicker(String ticker) {
		this.ticker = ticker;
	}

	public String getTradedate() {
		return tradedate;
	}

	public void setTradedate(String tradedate) {
		this.tradedate = tradedate;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ORATId))
			return false;
		ORATId other = (ORATId) o;
		// Objects.equals treats two null fields as equal.
		return Objects.equals(ticker, other.ticker) && Objects.equals(tradedate, other.tradedate);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal keys hash alike.
		return Objects.hash(ticker, tradedate);
	}

	@Override
	public String toString() {
		return "ORATId [ticker=" + ticker + ", tradedate=" + tradedate + "]";
	}
}
