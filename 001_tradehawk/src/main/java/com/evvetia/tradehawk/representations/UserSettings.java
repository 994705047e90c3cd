/*
 * Groups a trader's broker, cost-basis and stock-tape settings objects under one numeric trader
 * id. Callers read and replace each part through plain accessors.
 */
package com.evvetia.tradehawk.representations;

import com.evvetia.tradehawk.settings.user.brokersettings.BrokerSettings;
import com.evvetia.tradehawk.settings.user.costbasissettings.CostBasisSettings;
import com.evvetia.tradehawk.settings.user.stocktapesettings.StockTapeSettings;

public class UserSettings {

	/**
	 * The three settings fields are public as well as having accessors, so callers may also assign
	 * them directly. Each stays null until something sets it.
	 */
	public BrokerSettings brokerInfo;
	public CostBasisSettings costBasisSettings;
	public StockTapeSettings stockTapeSettings;
	private int traderid;


	/**
	 * Only the trader id is set here, so the settings objects must be attached afterwards through
	 * the setters or the public fields.
	 */
	public UserSettings(int traderidParam) {
		this.traderid = traderidParam;
	}

	public BrokerSettings getBrokerInfo() {
		return brokerInfo;
	}

	public void setBrokerInfo(BrokerSettings brokerInfo) {
		this.brokerInfo = brokerInfo;
	}

	public CostBasisSettings getCostBasisSettings() {
		return costBasisSettings;
	}

	public void setCostBasisSettings(CostBasisSettings costBasisSettings) {
		this.costBasisSettings = costBasisSettings;
	}

	public StockTapeSettings getStockTapeSettings() {
		return stockTapeSettings;
	}

	public void setStockTapeSettings(StockTapeSettings stockTapeSettings) {
		this.stockTapeSettings = stockTapeSettings;
	}

	public int getTraderid() {
		return traderid;
	}

	public void setTraderid(int traderid) {
		this.traderid = traderid;
	}

	/**
	 * Builds the text from each settings object's own toString and prints null for any that is not
	 * yet set.
	 */
	@Override
	public String toString() {
		return "UserSettings [brokerInfo=" + brokerInfo + ", costBasisSettings=" + costBasisSettings
				+ ", stockTapeSettings=" + stockTapeSettings + ", traderid=" + traderid + "]";
	}




}
