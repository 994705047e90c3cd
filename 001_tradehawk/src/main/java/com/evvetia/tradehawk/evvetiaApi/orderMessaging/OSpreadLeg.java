/*
 * One leg of a spread order, holding its symbol, side, ratio, fill state and quote, with a
 * colon-separated string form that OOrderContainer uses to copy and store legs.
 */
package com.evvetia.tradehawk.evvetiaApi.orderMessaging;

public class OSpreadLeg {
	private String symbol;
	private int side;
	private int ratio;
	private int instType;
	private double avgPrice;
	private int remainingQuantity;
	private int fileldQuantity;
	private int isOpen;
	/**
	 * The default constructor does not reset bid and ask, so -1 marks a quote that has not been
	 * set yet.
	 */
	private double bid = -1;
	private double ask = -1;

	public OSpreadLeg() {
		symbol = "";
		side = 0;
		ratio = 0;
		instType = 0;
		isOpen = 0;
		avgPrice = 0;
		remainingQuantity = 0;
		fileldQuantity = 0;
	}

	/**
	 * Writes ten fields in fixed order joined by ":"; deserialize reads them back by position, so
	 * a symbol must not contain ":".
	 */
	public String serialize() {
		return getSymbol() + ":" + getSide() + ":" + getRatio() + ":" + getInstType()+ ":" + getAvgPrice() + ":" + getRemainingQuantity() + ":"+ getFileldQuantity() + ":" 
				+ isOpen() + ":" + getBid()  + ":" + getAsk();
	}

	/**
	 * Strings with fewer than four fields are ignored. Otherwise fields are set one by one, and
	 * any parse error or missing index silently ends parsing: a four-field string sets symbol,
	 * side, ratio and instType, then data[4] throws and the remaining fields keep their values.
	 */
	public void deserialize(String s) {
		try {
			String[] data = s.split(":");
			if (data.length < 4)
				return;
			setSymbol(data[0]);
			setSide(Integer.valueOf(data[1]));
			setRatio(Integer.valueOf(data[2]));
			setInstType(Integer.valueOf(data[3]));
			setAvgPrice(Double.valueOf(data[4]));
			setRemainingQuantity(Integer.valueOf(data[5]));
			setFileldQuantity(Integer.valueOf(data[6]));
			setOpen(Integer.valueOf(data[7]));
			
			setBid(Double.valueOf(data[8]));
			setAsk(Double.valueOf(data[9]));
			
		} catch (Exception e) {
		}
	}

	public String getSymbol(){
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public int getSide() {
		return side;
	}

	/**
	 * Maps side 0 to the QuickFIX BUY code and every other side to SELL.
	 */
	public char getFIXside() {
		if (side == 0)
			return quickfix.field.Side.BUY;
		return quickfix.field.Side.SELL;
	}

	public void setSide(int side) {
		this.side = side;
	}

	public int getRatio() {
		return ratio;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public int getInstType() {
		return instType;
	}

	public void setInstType(int instType) {
		this.instType = instType;
	}

	public double getAvgPrice() {
		return avgPrice;
	}

	public void setAvgPrice(double avgPrice) {
		this.avgPrice = avgPrice;
	}

	public int getRemainingQuantity() {
		return remainingQuantity;
	}

	public void setRemainingQuantity(int remainingQuantity) {
		this.remainingQuantity = remainingQuantity;
	}

	public int getFileldQuantity() {
		return fileldQuantity;
	}

	public void setFileldQuantity(int fileldQuantity) {
		this.fileldQuantity = fileldQuantity;
	}

	public int isOpen() {
		return isOpen;
	}

	public void setOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public double getBid() {
		return bid;
	}

	public void setBid(double bid) {
		this.bid = bid;
	}

	public double getAsk() {
		return ask;
	}

	public void setAsk(double ask) {
		this.ask = ask;
	}

	
}
