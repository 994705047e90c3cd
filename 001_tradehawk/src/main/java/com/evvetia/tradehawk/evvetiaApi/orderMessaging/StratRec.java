/*
 * Holds one order leg: the values used to build it plus the fill and status details reported back.
 * It flattens the leg to one colon-separated line and reads it back. serialize writes 17 fields in
 * a fixed order that deserialize reads by index, so the two methods must change together.
 * createdDate and transactionDate are not part of that line. The populated flag tells StratModel
 * whether this slot has been filled.
 */
package com.evvetia.tradehawk.evvetiaApi.orderMessaging;

public class StratRec {
	
	private String action = "";
	private int size = 0;
	private String symbol = "";
	private double price = 0.0;
	/**
	 * A new leg defaults to a limit order good for the day.
	 */
	private String type = "limit";
	private String tif = "day";
	private String StratType = "";
	/**
	 * StratModel.addLeg sets this to true when it fills the slot; a new or cleared slot reads
	 * false.
	 */
	private boolean populated = false;
	private String legName = "";
	/**
	 * Fill and status details are kept as strings, so deserialize copies them without parsing;
	 * only price, size and stopPrice are parsed as numbers.
	 */
	private String avgPrice = "";
	private double stopPrice = 0.0;
	private String createdDate = "";
	private String execQuantity = "";
	private String lastFillPrice = "";
	private String lastFillQuantity = "";
	private String status = "";
	private String optionSymbol = "";
	private String remainingQuantity = "";
	private String transactionDate = "";
	private String id = "";
	
	/**
	 * No field is escaped, so any value containing a colon adds a field and shifts every later
	 * index when the line is read back.
	 */
	public String serialize(){		
		return getId()+":"+getAction()+":"+getLegName()+":"+getPrice()+":"+getSize()+":"+getStratType()+":"+getSymbol()+":"+getTif()+":"+getType()+":"+avgPrice+":"+execQuantity+":"+lastFillPrice+":"+lastFillQuantity+":"+status+":"+optionSymbol+":"+remainingQuantity+":"+stopPrice;
	}
	
	public void deserialize(String s){		
		// A limit of -1 keeps empty fields, trailing ones included, so a line from serialize
		// always yields 17 entries; fewer entries throw ArrayIndexOutOfBoundsException.
		String [] data = s.split(":",-1);
		setId(data[0]);
		setAction(data[1]);
		setLegName(data[2]);
		// Numeric fields must hold text that Double.valueOf or Integer.valueOf accepts, such as
		// the "10.5" that serialize writes; an empty field throws NumberFormatException.
		setPrice(Double.valueOf(data[3]));
		setSize(Integer.valueOf(data[4]));
		setStratType(data[5]);
		setSymbol(data[6]);
		setTif(data[7]);
		setType(data[8]);
		avgPrice	 = data[9];
		execQuantity	 = data[10];
		lastFillPrice	 = data[11];
		lastFillQuantity	 = data[12];
		status	 = data[13];
		optionSymbol	 = data[14];
		remainingQuantity	 = data[15];
		stopPrice	 = Double.valueOf(data[16]);
	}
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public String getSymbol() {
		return symbol;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTif() {
		return tif;
	}
	public void setTif(String tif) {
		this.tif = tif;
	}
	public String getStratType() {
		return StratType;
	}
	public void setStratType(String stratType) {
		StratType = stratType;
	}
	public boolean isPopulated() {
		return populated;
	}
	public void setPopulated(boolean populated) {
		this.populated = populated;
	}
	public String getLegName() {
		return legName;
	}
	public void setLegName(String legName) {
		this.legName = legName;
	}
	public String getAvgPrice() {
		return avgPrice;
	}
	public void setAvgPrice(String avgPrice) {
		this.avgPrice = avgPrice;
	}
	public String getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
	public String getExecQuantity() {
		return execQuantity;
	}
	public void setExecQuantity(String execQuantity) {
		this.execQuantity = execQuantity;
	}
	public String getLastFillPrice() {
		return lastFillPrice;
	}
	public void setLastFillPrice(String lastFillPrice) {
		this.lastFillPrice = lastFillPrice;
	}
	public String getLastFillQuantity() {
		return lastFillQuantity;
	}
	public void setLastFillQuantity(String lastFillQuantity) {
		this.lastFillQuantity = lastFillQuantity;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getOptionSymbol() {
		return optionSymbol;
	}
	public void setOptionSymbol(String optionSymbol) {
		this.optionSymbol = optionSymbol;
	}
	public String getRemainingQuantity() {
		return remainingQuantity;
	}
	public void setRemainingQuantity(String remainingQuantity) {
		this.remainingQuantity = remainingQuantity;
	}
	public String getTransactionDate() {
		return transactionDate;
	}
	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}
	public double getStopPrice() {
		return stopPrice;
	}
	public void setStopPrice(double stopPrice) {
		this.stopPrice = stopPrice;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

}
