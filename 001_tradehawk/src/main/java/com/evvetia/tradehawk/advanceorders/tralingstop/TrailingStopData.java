/*
 * Holds the state of one client-side trailing stop as plain fields with unchecked getters and
 * setters. Nothing here computes prices, stops or P&L, so every derived value is whatever a caller
 * last set. The account is fixed at construction and has no setter. The take-profit list is handed
 * out live, so callers change it in place rather than through a setter.
 */
package com.evvetia.tradehawk.advanceorders.tralingstop;

import com.google.gson.annotations.Expose;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State of one client-side trailing stop: the position it protects (symbol, action, size,
 * multiplier, cost), the live prices, the stop and its trail amount, the take-profit points and
 * the time window. Exposed fields are what the log writes as JSON.
 */
public class TrailingStopData {

	/**
	 * Set only by the constructor; with no setter, a stop stays with the account it was created
	 * for.
	 */
	@Expose private String account;
	@Expose private String symbol;
	@Expose private String name;
	@Expose private String action;
	@Expose private int size;
	/**
	 * Starts at 1 rather than the int default of 0; setMult replaces it with any value, including
	 * 0, unchecked.
	 */
	@Expose private int mult = 1;
	@Expose private double cost;
	@Expose private double currentPrice;
	@Expose private double lastTrade;
	@Expose private double bid;
	@Expose private double ask;
	@Expose private double mid;
	/**
	 * The trail amount and the stop price are separate fields, and nothing here keeps one in step
	 * with the other, so a caller changing one must set the other itself.
	 */
	@Expose private double stopAmmount;
	@Expose private double stopPrice;
	@Expose private double initialStop;
	@Expose private double initialProfit;
	/**
	 * High and low start at 0 like the other doubles and are never seeded from a price here; a low
	 * of 0 already lies below any positive price.
	 */
	@Expose private double high;
	@Expose private double low;
	@Expose private double pnl;
	@Expose private double priceLean;
	@Expose private double orderPrice;
	@Expose private double startPrice;
	/** The trail is live from the start; TrailingStop clears it while "start after profit" is ticked. */
	@Expose private boolean readyToStart = true;
	/**
	 * Both times start null, and no setter checks that the start comes before the end.
	 */
	@Expose private Date startTime;
	@Expose private Date endTime;
	/** Read by the market-data thread while the panel adds and removes points. */
	private List<TakeProfitData> takeProfitPoints = new CopyOnWriteArrayList<TakeProfitData>();

	/**
	 * Only the account is set here; numbers start at 0 and the symbol, name, action and times at
	 * null until their setters run.
	 */
	public TrailingStopData(String account) {
		this.account = account;
	}

	public String getAccount() {
		return account;
	}

	/**
	 * Returns the live list, not a copy: adds and removes through it change this stop's points,
	 * and an iteration sees the list as it stood when the iteration began. The list is not marked
	 * Expose, so the log's JSON leaves it out.
	 */
	public List<TakeProfitData> getTakeProfitPoints() {
		return takeProfitPoints;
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

	public int getMult() {
		return mult;
	}

	public void setMult(int mult) {
		this.mult = mult;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public double getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(double currentPrice) {
		this.currentPrice = currentPrice;
	}

	public double getLastTrade() {
		return lastTrade;
	}

	public void setLastTrade(double lastTrade) {
		this.lastTrade = lastTrade;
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

	public double getMid() {
		return mid;
	}

	public void setMid(double mid) {
		this.mid = mid;
	}

	public double getStopAmmount() {
		return stopAmmount;
	}

	public void setStopAmmount(double stopAmmount) {
		this.stopAmmount = stopAmmount;
	}

	public double getStopPrice() {
		return stopPrice;
	}

	public void setStopPrice(double stopPrice) {
		this.stopPrice = stopPrice;
	}

	public double getInitialStop() {
		return initialStop;
	}

	public void setInitialStop(double initialStop) {
		this.initialStop = initialStop;
	}

	public double getInitialProfit() {
		return initialProfit;
	}

	public void setInitialProfit(double initialProfit) {
		this.initialProfit = initialProfit;
	}

	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public double getLow() {
		return low;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public double getPnl() {
		return pnl;
	}

	public void setPnl(double pnl) {
		this.pnl = pnl;
	}

	public double getPriceLean() {
		return priceLean;
	}

	public void setPriceLean(double priceLean) {
		this.priceLean = priceLean;
	}

	public double getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(double orderPrice) {
		this.orderPrice = orderPrice;
	}

	public double getStartPrice() {
		return startPrice;
	}

	public void setStartPrice(double startPrice) {
		this.startPrice = startPrice;
	}

	public boolean isReadyToStart() {
		return readyToStart;
	}

	public void setReadyToStart(boolean readyToStart) {
		this.readyToStart = readyToStart;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
