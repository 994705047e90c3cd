package com.evvetia.tradehawk.ordertickets.remember;

import com.google.gson.annotations.Expose;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One order kept in the option ticket's order history: when it was sent, the underlying, the
 * spread name, order type, size, price, time in force and its legs, so it can be loaded again.
 * Saved with Gson using exposed fields only.
 */
public class RememberOrderRecord {

	@Expose private Date when;
	@Expose private String symbol;
	@Expose private String name;
	@Expose private String type;
	/**
	 * A record read from JSON without size or price keeps 0 for them.
	 */
	@Expose private int size;
	@Expose private double price;
	@Expose private String tif;
	/**
	 * Starts empty, so a new record has a list to add legs to. setLegs may still put null here.
	 */
	@Expose private List<OptionLegRecord> legs = new ArrayList<OptionLegRecord>();

	public Date getWhen() {
		return when;
	}

	public void setWhen(Date when) {
		this.when = when;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getTif() {
		return tif;
	}

	public void setTif(String tif) {
		this.tif = tif;
	}

	public List<OptionLegRecord> getLegs() {
		return legs;
	}

	public void setLegs(List<OptionLegRecord> legs) {
		this.legs = legs;
	}
}
