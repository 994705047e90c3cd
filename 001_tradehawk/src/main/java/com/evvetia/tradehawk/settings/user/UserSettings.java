/*
 * Holds one settings object per program area in public fields with lazy getters, and turns the
 * whole set into JSON with one shared Gson. Only brokerInfo starts non-null. A getter creates a
 * default section the first time it finds null, so code that uses the getters never gets null,
 * while code that reads the fields directly can. loadSettings replaces every section at once and
 * starts the client only for the instance held in Util.userSettings. toJson writes whatever
 * sections exist.
 */
package com.evvetia.tradehawk.settings.user;

import com.evvetia.tradehawk.settings.user.accountviewsettings.AccountViewSettings;
import com.evvetia.tradehawk.settings.user.brokersettings.BrokerSettings;
import com.evvetia.tradehawk.settings.user.chartwatchlistsettings.ChartWatchListSettings;
import com.evvetia.tradehawk.settings.user.cpmmandcenter.CommandCenterSettings;
import com.evvetia.tradehawk.settings.user.optiongridsettings.OptionGridSettings;
import com.evvetia.tradehawk.settings.user.orderpanelsettings.OrderSettings;
import com.evvetia.tradehawk.settings.user.portfoliosettings.PortfolioGroupSettings;
import com.evvetia.tradehawk.settings.user.portfoliosettings.PortfolioSettings;
import com.evvetia.tradehawk.settings.user.portfoliosettings.PortfolioSystemGroupSettings;
import com.evvetia.tradehawk.settings.user.stocktapesettings.StockTapeSettings;
import com.evvetia.tradehawk.settings.user.strategies.StrategiesSettings;
import com.evvetia.tradehawk.settings.user.trading.TradingSettings;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.settings.user.watchlistsettings.WatchListSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

/**
 * All settings of one trader, saved as one JSON document through THAPI. The JSON form is Gson's
 * with only Expose fields (the form LaunchMenu reads back with Gson).
 * The constructor is light; loadSettings fills every section with its defaults, and each getter
 * builds a section still missing (e.g. one absent from an older save).
 */
public class UserSettings {

	/**
	 * Built once and shared. Because fields without Expose are excluded, a new field is saved and
	 * read back only if it carries Expose. Gson instances are thread-safe, so the background save
	 * thread can use this one.
	 */
	public static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	/**
	 * The only section created eagerly; getBrokerInfo and loadSettings recreate it if a JSON read
	 * set it to null.
	 */
	@Expose public BrokerSettings brokerInfo = new BrokerSettings();
	/**
	 * This field and the ones below stay null until loadSettings, a getter or a Gson read fills
	 * them. A save that lacks a key leaves that field null.
	 */
	@Expose public CommandCenterSettings commandCenterSettings;
	@Expose public TradingSettings tradingSettings;
	@Expose public OptionGridSettings optionGridSettings;
	@Expose public StockTapeSettings stockTapeSettings;
	@Expose public PortfolioSettings portfolioSettings;
	@Expose public PortfolioSystemGroupSettings portfolioSystemGroupSettings;
	@Expose public PortfolioGroupSettings portfolioGroupSettings;
	@Expose public StrategiesSettings strategiesSettings;
	@Expose public OrderSettings orderSettings;
	@Expose public AccountViewSettings accountViewSettings;
	@Expose public WatchListSettings watchListSettings;
	@Expose public ChartWatchListSettings chartWatchListSettings;

	public UserSettings() {
	}

	/**
	 * Replaces every section with its defaults. The broker session is kept, since it is filled
	 * from the trader record, not from saved settings. The stand-alone mains start with this call
	 * on the program's settings, so that then also starts the market-data client they use.
	 */
	public void loadSettings() {
		// Recreated only when null, so an existing broker session object stays the same object.
		if (brokerInfo == null)
			brokerInfo = new BrokerSettings();
		// Each section is replaced by a new object. Any panel still holding the old object no
		// longer changes what toJson writes.
		commandCenterSettings = new CommandCenterSettings();
		tradingSettings = new TradingSettings();
		optionGridSettings = new OptionGridSettings();
		stockTapeSettings = new StockTapeSettings();
		portfolioSettings = new PortfolioSettings();
		portfolioSystemGroupSettings = new PortfolioSystemGroupSettings();
		portfolioGroupSettings = new PortfolioGroupSettings();
		strategiesSettings = new StrategiesSettings();
		orderSettings = new OrderSettings();
		accountViewSettings = new AccountViewSettings();
		watchListSettings = new WatchListSettings();
		chartWatchListSettings = new ChartWatchListSettings();
		// Identity check: only the shared instance starts the client. Any other instance just
		// receives the defaults.
		if (this == Util.userSettings)
			Util.startClient();
	}

	public String toJson() {
		// Gson skips null fields by default. Called before loadSettings, this writes brokerInfo
		// plus only the sections some getter has already created.
		return GSON.toJson(this);
	}

	/**
	 * Never returns null, so callers can chain getTraderId directly, as SettingsPanel does.
	 */
	public BrokerSettings getBrokerInfo() {
		if (brokerInfo == null)
			brokerInfo = new BrokerSettings();
		return brokerInfo;
	}

	/**
	 * Every getter below follows this shape: on first null it creates the default section and
	 * stores it in the field, so later calls and toJson see the same object.
	 */
	public CommandCenterSettings getCommandCenterSettings() {
		if (commandCenterSettings == null)
			commandCenterSettings = new CommandCenterSettings();
		return commandCenterSettings;
	}

	public TradingSettings getTradingSettings() {
		if (tradingSettings == null)
			tradingSettings = new TradingSettings();
		return tradingSettings;
	}

	public PortfolioSettings getPortfolioSettings() {
		if (portfolioSettings == null)
			portfolioSettings = new PortfolioSettings();
		return portfolioSettings;
	}

	public PortfolioSystemGroupSettings getPortfolioSystemGroupSettings() {
		if (portfolioSystemGroupSettings == null)
			portfolioSystemGroupSettings = new PortfolioSystemGroupSettings();
		return portfolioSystemGroupSettings;
	}

	public PortfolioGroupSettings getPortfolioGroupSettings() {
		if (portfolioGroupSettings == null)
			portfolioGroupSettings = new PortfolioGroupSettings();
		return portfolioGroupSettings;
	}

	/**
	 * Stores the new default, so it is saved next time even if nothing in it changed.
	 */
	public StrategiesSettings getStrategiesSettings() {
		if (strategiesSettings == null)
			strategiesSettings = new StrategiesSettings();
		return strategiesSettings;
	}

	public OrderSettings getOrderSettings() {
		if (orderSettings == null)
			orderSettings = new OrderSettings();
		return orderSettings;
	}

	public AccountViewSettings getAccountViewSettings() {
		if (accountViewSettings == null)
			accountViewSettings = new AccountViewSettings();
		return accountViewSettings;
	}

	public WatchListSettings getWatchListSettings() {
		if (watchListSettings == null)
			watchListSettings = new WatchListSettings();
		return watchListSettings;
	}

	/**
	 * Last of the lazy getters; callers should use getters like this one instead of reading the
	 * field directly.
	 */
	public ChartWatchListSettings getChartWatchListSettings() {
		if (chartWatchListSettings == null)
			chartWatchListSettings = new ChartWatchListSettings();
		return chartWatchListSettings;
	}
}
