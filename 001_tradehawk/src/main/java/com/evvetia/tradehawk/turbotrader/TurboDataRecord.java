/*
 * Holds the state of one row of a trading grid: quotes, buy and sell order settings, position and
 * cost, and lists of trades and orders. It is a plain mutable holder with no validation or derived
 * values. The constructor zeroes the numeric fields and sets the underlying to an empty string,
 * while the modes stay at 0 and the sides stay null. TurboModel.addData stores these records as
 * table rows.
 */
package com.evvetia.tradehawk.turbotrader;

import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;

import java.util.ArrayList;
import java.util.List;

public class TurboDataRecord {

	private String underlying;
	private double bid, ask;
	private int sizeToBuy, sizeToSell;
	private double buyPrice, sellPrice, buyLean, sellLean;
	/**
	 * The constructor does not set these, so the modes start at 0 and the sides start null.
	 */
	private int buyMode, sellMode;
	private String buyOrderSide, sellOrderSide;
	/**
	 * Starts empty, so getDescription throws until a trade is added or a non-empty list is set.
	 */
	private ArrayList<TurboOrderRecord> trades = new ArrayList<TurboOrderRecord>();
	private int position;
	private double positionCost;
	/**
	 * Null until setOrders is called, so getOrders returns null on a fresh record.
	 */
	private List<TradeHawkOrder> orders;

	public TurboDataRecord() {
		underlying="";
		bid=0;
		ask=0;
		sizeToBuy=0;
		sizeToSell=0;
		buyPrice=0;
		sellPrice=0;
		buyLean=0;
		sellLean=0;
		position=0;
		positionCost=0;
	}

	/**
	 * Uses only the first trade, whose description is its symbol; an empty list makes get(0) throw
	 * IndexOutOfBoundsException, and a null list set through setTrades throws
	 * NullPointerException.
	 */
	public String getDescription() {
		return trades.get(0).getDescription();
	}

	public String getUnderlying() {
		return underlying;
	}

	public void setUnderlying(String underlying) {
		this.underlying = underlying;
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

	public int getSizeToBuy() {
		return sizeToBuy;
	}

	public void setSizeToBuy(int sizeToBuy) {
		this.sizeToBuy = sizeToBuy;
	}

	public int getSizeToSell() {
		return sizeToSell;
	}

	public void setSizeToSell(int sizeToSell) {
		this.sizeToSell = sizeToSell;
	}

	public double getBuyPrice() {
		return buyPrice;
	}

	public void setBuyPrice(double buyPrice) {
		this.buyPrice = buyPrice;
	}

	public double getSellPrice() {
		return sellPrice;
	}

	public void setSellPrice(double sellPrice) {
		this.sellPrice = sellPrice;
	}

	public double getBuyLean() {
		return buyLean;
	}

	public void setBuyLean(double buyLean) {
		this.buyLean = buyLean;
	}

	public double getSellLean() {
		return sellLean;
	}

	public void setSellLean(double sellLean) {
		this.sellLean = sellLean;
	}

	/**
	 * Returns the field itself, so adding or removing through it changes this record's trades.
	 */
	public ArrayList<TurboOrderRecord> getTrades() {
		return trades;
	}

	/**
	 * Replaces the reference rather than copying, so later changes to the passed list show up
	 * here.
	 */
	public void setTrades(ArrayList<TurboOrderRecord> trades) {
		this.trades = trades;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public List<TradeHawkOrder> getOrders() {
		return orders;
	}

	/**
	 * Stores the given reference as is; null is accepted and returned by getOrders.
	 */
	public void setOrders(List<TradeHawkOrder> orders) {
		this.orders = orders;
	}

	public String getBuyOrderSide() {
		return buyOrderSide;
	}

	public void setBuyOrderSide(String buyOrderSide) {
		this.buyOrderSide = buyOrderSide;
	}

	public String getSellOrderSide() {
		return sellOrderSide;
	}

	public void setSellOrderSide(String sellOrderSide) {
		this.sellOrderSide = sellOrderSide;
	}

	public double getPositionCost() {
		return positionCost;
	}

	public void setPositionCost(double positionCost) {
		this.positionCost = positionCost;
	}

}
