/*
 * Holds a single account transaction with a pipe-delimited string form: serealize writes seven
 * fields, each followed by "|", and deserealize reads them back in the same order.
 */
package com.evvetia.tradehawk.evvetiaApi.orderMessaging;

import java.util.Date;

public class OTransaction {
	private String symbol;
	private String account;
	private String subAccount;
	private int transactionType;
	private int quantity;
	private Date when;
	private double price;

	/**
	 * No defaults are set first, unlike the no-argument constructor, so fields after a parse
	 * failure stay null or zero; a null when makes serealize throw.
	 */
	public OTransaction(String s) {
		deserealize(s);
	}

	/**
	 * Placeholder values for a transaction that has not been filled in yet; the time defaults to
	 * the moment of construction.
	 */
	public OTransaction() {
		symbol = "zzzz";
		account = "000";
		subAccount = "000";
		transactionType = -1;
		quantity = 0;
		when = new Date();
		price = 0;
	}

	public void deserealize(String s) {
		try {
			// The pipe is escaped because split takes a regex, and String.split drops the trailing
			// empty field left by serealize's final "|".
			String[] data = s.split("\\|");
			symbol = data[0];
			account = data[1];
			subAccount = data[2];
			transactionType = Integer.valueOf(data[3]);
			quantity = Integer.valueOf(data[4]);
			// Field 5 holds epoch milliseconds, as written by when.getTime().
			when = new Date(Long.valueOf(data[5]));
			price = Double.valueOf(data[6]);
		} catch (Exception e) {

		}
	}

	public String serealize() {
		return symbol + "|" + account + "|" + subAccount + "|"
				+ String.valueOf(transactionType) + "|"
				+ String.valueOf(quantity) + "|"
				+ String.valueOf(when.getTime()) + "|"
				+ String.valueOf(price) + "|";
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount() {
		return account;
	}

	public void setSubAccount(String subAccount) {
		this.subAccount = subAccount;
	}

	public String getSubAccount() {
		return subAccount;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setWhen(Date when) {
		this.when = when;
	}

	public Date getWhen() {
		return when;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPrice() {
		return price;
	}
}
