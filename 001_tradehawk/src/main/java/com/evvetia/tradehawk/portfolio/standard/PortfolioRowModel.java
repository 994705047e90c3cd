/*
 * Holds the values shown in one row of the portfolio table, either a single position or a total
 * row, as plain fields behind getters and setters. The table model stores these rows as its data
 * and indexes them by symbol. The cell renderer reads the fields for the column being painted, and
 * switches to total-row formatting when the total flag is set. Nothing here derives one field from
 * another, so whoever fills a row must keep related fields consistent, such as the quantity that
 * greeks are divided by in per-contract display.
 */
package com.evvetia.tradehawk.portfolio.standard;

import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;

public class PortfolioRowModel {

	private String symbol;
	private String daysOfExpiriation;
	/**
	 * Stored as a primitive although its accessors use Double. The renderer divides each greek by
	 * this value in per-contract mode, so a zero quantity yields an infinite or NaN figure rather
	 * than an exception.
	 */
	private double quantity;
	/**
	 * Its sign alone picks the positive or negative style of the P&L cell, with zero counting as
	 * positive.
	 */
	private double pandlDollar;
	private double pandlPercentage;
	private double value;
	private double cost;
	private double bid;
	private double midPoint;
	private double ask;
	private double trade;
	private double changeDollar;
	private double changePercentage;
	private long volume;
	private double openInterest;
	private double gamma;
	private double vega;
	private double theta;
	private double rho;
	/**
	 * Treated as a position-wide figure. In per-contract greek mode the renderer divides it by
	 * quantity, e.g. 150 over 3 contracts shows 50. The column header may read beta or dollar
	 * delta, but the cell always shows this field.
	 */
	private double delta;
	private double underlyingBid;
	private double underlyingAsk;
	/**
	 * The renderer uses this as the underlying's price when deciding whether an option row is in
	 * the money.
	 */
	private double underlyingTrade;
	private String underlyingSymbol;
	private double beta;
	/**
	 * When true, the renderer skips per-position formatting and fills only the summary columns:
	 * P&L, value, cost, delta, theta and beta.
	 */
	private boolean isTotalRow = false;
	private double previousClose;
	/**
	 * Supplies days to expiry, and for option rows the call or put type and the strike used in the
	 * in-the-money check. A null contract leaves the days column blank.
	 */
	private OptionContract optionContract;
	private double lastPrice;
	private OptionSeries optionseries;
	/**
	 * The renderer takes the position's symbol from here to look up open orders and to tell option
	 * rows apart, so it must be set before the symbol column is painted.
	 */
	private TradeHawkPosition stockPosition;
	/**
	 * Starts at zero rather than null, so an unfilled row shows 0. The renderer blanks these cells
	 * only when null is set explicitly.
	 */
	private Double displayCost = 0d;
	private Double displayValue = 0d;
	private boolean isTradeTicketAvailable = false;
	/**
	 * No default, so these stay null until set.
	 */
	private Double extrinsic;
	private Double intrinsic;

	public Double getExtrinsic() {
		return extrinsic;
	}

	public Double getIntrinsic() {
		return intrinsic;
	}

	public void setExtrinsic(Double extrinsic) {
		this.extrinsic = extrinsic;
	}

	public void setIntrinsic(Double intrinsic) {
		this.intrinsic = intrinsic;
	}

	public boolean isTradeTicketAvailable() {
		return isTradeTicketAvailable;
	}

	public void setTradeTicketAvailable(boolean isTradeTicketAvailable) {
		this.isTradeTicketAvailable = isTradeTicketAvailable;
	}

	public Double getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(Double displayValue) {
		this.displayValue = displayValue;
	}

	public Double getDisplayCost() {
		return displayCost;
	}

	public void setDisplayCost(Double displayCost) {
		this.displayCost = displayCost;
	}

	/**
	 * @return the stockPosition
	 */
	public TradeHawkPosition getStockPosition() {
		return stockPosition;
	}

	/**
	 * @param stockPosition
	 *            the stockPosition to set
	 */
	public void setStockPosition(TradeHawkPosition stockPosition) {
		this.stockPosition = stockPosition;
	}

	/**
	 * @return the optionseries
	 */
	public OptionSeries getOptionseries() {
		return optionseries;
	}

	/**
	 * @param optionseries
	 *            the optionseries to set
	 */
	public void setOptionseries(OptionSeries optionseries) {
		this.optionseries = optionseries;
	}

	public boolean isTotalRow() {
		return isTotalRow;
	}

	public void setTotalRow(boolean isTotalRow) {
		this.isTotalRow = isTotalRow;
	}

	/**
	 * @return the lastPrice
	 */
	public double getLastPrice() {
		return lastPrice;
	}

	/**
	 * @param lastPrice
	 *            the lastPrice to set
	 */
	public void setLastPrice(double lastPrice) {
		this.lastPrice = lastPrice;
	}

	/**
	 * @return the previousClose
	 */
	public double getPreviousClose() {
		return previousClose;
	}

	public OptionContract getOptionContract() {
		return optionContract;
	}

	/**
	 * @param previousClose
	 *            the previousClose to set
	 */
	public void setPreviousClose(double previousClose) {
		this.previousClose = previousClose;

	}

	/**
	 * @param optionContract
	 *            the optionContract to set
	 */
	public void setOptionContract(OptionContract optionContract) {
		this.optionContract = optionContract;

	}

	/**
	 * @return the delta
	 */
	public double getDelta() {
		return delta;
	}

	/**
	 * @param delta
	 *            the delta to set
	 */
	public void setDelta(double delta) {
		this.delta = delta;
	}

	public String getSymbol() {
		return symbol;
	}

	public String getDaysOfExpiriation() {
		return daysOfExpiriation;
	}

	/**
	 * Boxes the primitive, so this never returns null.
	 */
	public Double getQuantity() {
		return quantity;
	}

	public double getPandlDollar() {
		return pandlDollar;
	}

	public double getPandlPercentage() {
		return pandlPercentage;
	}

	public double getValue() {
		return value;
	}

	public double getCost() {
		return cost;
	}

	public double getBid() {
		return bid;
	}

	public double getAsk() {
		return ask;
	}

	public double getTrade() {
		return trade;
	}

	public double getChangeDollar() {
		return changeDollar;
	}

	public double getChangePercentage() {
		return changePercentage;
	}

	public long getVolume() {
		return volume;
	}

	public double getOpenInterest() {
		return openInterest;
	}

	public double getGamma() {
		return gamma;
	}

	public double getVega() {
		return vega;
	}

	public double getTheta() {
		return theta;
	}

	public double getRho() {
		return rho;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void setDaysOfExpiriation(String daysOfExpiriation) {
		this.daysOfExpiriation = daysOfExpiriation;
	}

	/**
	 * Unboxes on assignment, so passing null throws NullPointerException.
	 */
	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}

	public void setPandlDollar(double pandlDollar) {
		this.pandlDollar = pandlDollar;
	}

	public void setPandlPercentage(double pandl_percentage) {
		this.pandlPercentage = pandl_percentage;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}

	public void setBid(double bid) {
		this.bid = bid;
	}

	public void setAsk(double ask) {
		this.ask = ask;
	}

	public void setTrade(double trade) {
		this.trade = trade;
	}

	public void setChangeDollar(double change_dollar) {
		this.changeDollar = change_dollar;
	}

	public void setChangePercentage(double change_percentage) {
		this.changePercentage = change_percentage;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

	public void setOpenInterest(double openInterest) {
		this.openInterest = openInterest;
	}

	public void setGamma(double gamma) {
		this.gamma = gamma;
	}

	public void setVega(double vega) {
		this.vega = vega;
	}

	public void setTheta(double theta) {
		this.theta = theta;
	}

	public void setRho(double rho) {
		this.rho = rho;
	}

	public double getUnderlyingBid() {
		return underlyingBid;
	}

	public double getUnderlyingAsk() {
		return underlyingAsk;
	}

	public double getUnderlyingTrade() {
		return underlyingTrade;
	}

	public String getUnderlyingSymbol() {
		return underlyingSymbol;

	}

	public void setUnderlyingBid(double underlyingBid) {
		this.underlyingBid = underlyingBid;
	}

	public void setUnderlyingAsk(double underlyingAsk) {
		this.underlyingAsk = underlyingAsk;
	}

	public void setUnderlyingTrade(double underlyingTrade) {
		this.underlyingTrade = underlyingTrade;
	}

	public void setUnderlyingSymbol(String underlyingSymbol) {
		this.underlyingSymbol = underlyingSymbol;
	}

	public double getBeta() {
		return beta;
	}

	public void setBeta(double beta) {
		this.beta = beta;
	}

	public double getMidPoint() {
		return midPoint;
	}

	public void setMidPoint(double midPoint) {
		this.midPoint = midPoint;
	}
}
