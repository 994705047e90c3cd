package com.evvetia.tradehawk.settings.user.trading;

import com.google.gson.annotations.Expose;

public class TradingSettings {
	
	@Expose
	private boolean buyTheBidSellTheAsk = false;
	
	@Expose
	private double ocoOptProffitPct = 3.0;
	
	@Expose
	private double ocoOptLossPct = 3.0;

	@Expose
	private double ocoEqtProffitPct = 5.0;

	@Expose
	private double ocoEqtLossPct = 5.0;
	
	/**
	 * Default order sizes by instrument type: 100 for equities, 5 for options, 1 for spreads. No
	 * setter checks these for zero or negative values.
	 */
	@Expose
	private int equitySize = 100;
	
	@Expose
	private int optionSize = 5;
	
	@Expose
	private int spreadSize = 1;
	
	@Expose
	private boolean orderConfirmation = true;
	
	/**
	 * The field name is spelled canceConfirmation, and it is saved under that name. Renaming it
	 * would stop existing saved values from loading.
	 */
	@Expose
	private boolean canceConfirmation = true;
	
	@Expose
	private boolean replaceConfirmation = false;
	
	@Expose
	private boolean defaultEquityToMarket = false;
	
	@Expose
	private boolean defaultOptionToMarket = false;
	
	@Expose
	private boolean defaultSpreadToMarket = false;
	
	/**
	 * Interest rate as a fraction, so 0.01 means one percent. The setter stores any value without
	 * checking its range.
	 */
	@Expose
	private double intRate = 0.01;


	/**
	 * @return the buyTheBidSellTheAsk
	 */
	public boolean isBuyTheBidSellTheAsk() {
		return buyTheBidSellTheAsk;
	}

	/**
	 * @param buyTheBidSellTheAsk the buyTheBidSellTheAsk to set
	 */
	public void setBuyTheBidSellTheAsk(boolean buyTheBidSellTheAsk) {
		this.buyTheBidSellTheAsk = buyTheBidSellTheAsk;
	}

	/**
	 * @return the ocoOptProffitPct
	 */
	public double getOcoOptProffitPct() {
		return ocoOptProffitPct;
	}

	/**
	 * @param ocoOptProffitPct the ocoOptProffitPct to set
	 */
	public void setOcoOptProffitPct(double ocoOptProffitPct) {
		this.ocoOptProffitPct = ocoOptProffitPct;
	}

	/**
	 * @return the ocoOptLossPct
	 */
	public double getOcoOptLossPct() {
		return ocoOptLossPct;
	}

	/**
	 * @param ocoOptLossPct the ocoOptLossPct to set
	 */
	public void setOcoOptLossPct(double ocoOptLossPct) {
		this.ocoOptLossPct = ocoOptLossPct;
	}

	/**
	 * @return the ocoEqtProffitPct
	 */
	public double getOcoEqtProffitPct() {
		return ocoEqtProffitPct;
	}

	/**
	 * @param ocoEqtProffitPct the ocoEqtProffitPct to set
	 */
	public void setOcoEqtProffitPct(double ocoEqtProffitPct) {
		this.ocoEqtProffitPct = ocoEqtProffitPct;
	}

	/**
	 * @return the ocoEqtLossPct
	 */
	public double getOcoEqtLossPct() {
		return ocoEqtLossPct;
	}

	/**
	 * @param ocoEqtLossPct the ocoEqtLossPct to set
	 */
	public void setOcoEqtLossPct(double ocoEqtLossPct) {
		this.ocoEqtLossPct = ocoEqtLossPct;
	}

	/**
	 * @return the equitySize
	 */
	public int getEquitySize() {
		return equitySize;
	}

	/**
	 * @param equitySize the equitySize to set
	 */
	public void setEquitySize(int equitySize) {
		this.equitySize = equitySize;
	}

	/**
	 * @return the optionSize
	 */
	public int getOptionSize() {
		return optionSize;
	}

	/**
	 * @param optionSize the optionSize to set
	 */
	public void setOptionSize(int optionSize) {
		this.optionSize = optionSize;
	}

	/**
	 * @return the spreadSize
	 */
	public int getSpreadSize() {
		return spreadSize;
	}

	/**
	 * @param spreadSize the spreadSize to set
	 */
	public void setSpreadSize(int spreadSize) {
		this.spreadSize = spreadSize;
	}

	/**
	 * @return the orderConfirmation
	 */
	public boolean isOrderConfirmation() {
		return orderConfirmation;
	}

	/**
	 * @param orderConfirmation the orderConfirmation to set
	 */
	public void setOrderConfirmation(boolean orderConfirmation) {
		this.orderConfirmation = orderConfirmation;
	}

	/**
	 * @return the canceConfirmation
	 */
	public boolean isCanceConfirmation() {
		return canceConfirmation;
	}

	/**
	 * @param canceConfirmation the canceConfirmation to set
	 */
	public void setCanceConfirmation(boolean canceConfirmation) {
		this.canceConfirmation = canceConfirmation;
	}

	/**
	 * @return the replaceConfirmation
	 */
	public boolean isReplaceConfirmation() {
		return replaceConfirmation;
	}

	/**
	 * @param replaceConfirmation the replaceConfirmation to set
	 */
	public void setReplaceConfirmation(boolean replaceConfirmation) {
		this.replaceConfirmation = replaceConfirmation;
	}

	/**
	 * @return the defaultEquityToMarket
	 */
	public boolean isDefaultEquityToMarket() {
		return defaultEquityToMarket;
	}

	/**
	 * @param defaultEquityToMarket the defaultEquityToMarket to set
	 */
	public void setDefaultEquityToMarket(boolean defaultEquityToMarket) {
		this.defaultEquityToMarket = defaultEquityToMarket;
	}

	/**
	 * @return the defaultOptionToMarket
	 */
	public boolean isDefaultOptionToMarket() {
		return defaultOptionToMarket;
	}

	/**
	 * @param defaultOptionToMarket the defaultOptionToMarket to set
	 */
	public void setDefaultOptionToMarket(boolean defaultOptionToMarket) {
		this.defaultOptionToMarket = defaultOptionToMarket;
	}

	/**
	 * @return the defaultSpreadToMarket
	 */
	public boolean isDefaultSpreadToMarket() {
		return defaultSpreadToMarket;
	}

	/**
	 * @param defaultSpreadToMarket the defaultSpreadToMarket to set
	 */
	public void setDefaultSpreadToMarket(boolean defaultSpreadToMarket) {
		this.defaultSpreadToMarket = defaultSpreadToMarket;
	}

	/**
	 * @return the intRate
	 */
	public double getIntRate() {
		return intRate;
	}

	/**
	 * @param intRate the intRate to set
	 */
	public void setIntRate(double intRate) {
		this.intRate = intRate;
	}

	

}
