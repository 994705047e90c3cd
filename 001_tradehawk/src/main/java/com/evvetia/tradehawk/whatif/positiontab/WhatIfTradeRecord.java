/*
 * Holds one row of a what-if trade list: symbol, signed size, price, iVol, position type and the
 * flags the table toggles. Each record gets a random UUID recordKey when built, and the copy
 * constructor carries that key over, so a copy keeps the same key as its source. The table shows
 * isOriginal rows read-only and refuses to delete them, while clicks on its checkbox columns flip
 * isSelected and isForTrade.
 */
package com.evvetia.tradehawk.whatif.positiontab;

import java.util.UUID;

public class WhatIfTradeRecord {
	/**
	 * The table treats value 1 as an option position: its size spinner steps by 1 and its value
	 * column multiplies by 100.
	 */
	private int positionType = 0;
	private int size = 0;
	private double price = 0;
	private String symbol = "";
	/**
	 * Starts true, so a new row counts as selected until it is toggled in the table.
	 */
	private boolean isSelected = true;
	private double iVol = 0;
	private String positionPanelKey;
	private boolean isOriginal = false;
	private boolean isForTrade = false;
	/**
	 * Assigned a fresh UUID string by both building constructors; setRecordKey can overwrite it.
	 */
	private String recordKey = "";
	
	
	public boolean isOriginal() {
		return isOriginal;
	}
	public void setOriginal(boolean isOriginal) {
		this.isOriginal = isOriginal;
	}
	public WhatIfTradeRecord() {
		recordKey = UUID.randomUUID().toString();
	}
	public WhatIfTradeRecord(String s, int size, double price, int type, boolean select, double iVol,String positionPanelKey,boolean isOriginal) {
		this.symbol = s;
		this.size = size;
		this.price = price;
		this.positionType = type;
		this.isSelected = select;
		this.iVol = iVol;
		this.positionPanelKey = positionPanelKey;
		this.isOriginal = isOriginal;
		recordKey = UUID.randomUUID().toString();
	}
	/**
	 * Copies every field except isForTrade, which stays false, and reuses the source's recordKey
	 * instead of drawing a new one.
	 */
	public WhatIfTradeRecord(WhatIfTradeRecord rec) {
		this.symbol = rec.symbol;
		this.size = rec.size;
		this.price = rec.price;
		this.positionType = rec.positionType;
		this.isSelected = rec.isSelected;
		this.iVol = rec.iVol;
		this.positionPanelKey = rec.getPositionPanelKey();
		this.isOriginal = rec.isOriginal;
		this.recordKey = rec.recordKey;
	}
	public int getPositionType() {
		return positionType;
	}
	public void setPositionType(int positionType) {
		this.positionType = positionType;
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
	public String getSymbol() {
		return symbol;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public boolean isIsselected() {
		return isSelected;
	}
	public void setIsselected(boolean isselected) {
		this.isSelected = isselected;
	}
	public double getiVol() {
		return iVol;
	}
	public void setiVol(double iVol) {
		this.iVol = iVol;
	}
	public String getPositionPanelKey() {
		return positionPanelKey;
	}
	public void setPositionPanelKey(String positionPanelKey) {
		this.positionPanelKey = positionPanelKey;
	}
	public boolean isForTrade() {
		return isForTrade;
	}
	public void setForTrade(boolean isForTrade) {
		this.isForTrade = isForTrade;
	}
	public String getRecordKey() {
		return recordKey;
	}
	public void setRecordKey(String recordKey) {
		this.recordKey = recordKey;
	}
	
	
}
