/*
 * Models one what-if group for a single underlying. The user adds option, equity, spread or
 * account-position trades to a trades table. calcPositions nets the selected trades into a
 * positions table with a CASH row that collects realized cash, and calculateRealTime sums the
 * header greeks. Market-data callbacks refresh quotes and the underlying's prices, and dispatcher
 * messages that carry this panel's random key add, delete or refresh trades or reset the price
 * grid. calculate fills the date-to-price results maps, which feed the chart, playback, stats
 * popover and comparison table. The constructor must build the tables before its first
 * calcPositions call, because that call reads both table models.
 */
package com.evvetia.tradehawk.whatif.positiontab;

import com.alee.api.data.BoxOrientation;
import com.alee.extended.collapsible.WebCollapsiblePane;
import com.alee.extended.date.WebDateField;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.grouping.GroupPane;
import com.alee.laf.label.WebLabel;
import com.alee.laf.menu.WebCheckBoxMenuItem;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebMenuItem;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.menu.WebRadioButtonMenuItem;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.spinner.WebSpinner;
import com.alee.laf.tabbedpane.WebTabbedPane;
import com.alee.managers.style.StyleId;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.db.models.CustomSpreadModel;
import com.evvetia.tradehawk.db.models.ORATsModel;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.portfolio.custom.GroupModifyRow;
import com.evvetia.tradehawk.portfolio.custom.GroupPortfolioPositions;
import com.evvetia.tradehawk.quantitative.montecarlo.MonteCarloEquityLeg;
import com.evvetia.tradehawk.quantitative.montecarlo.MonteCarloObject;
import com.evvetia.tradehawk.settings.user.optiongridsettings.OptionGridSettings;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.util.CustomSpread;
import com.evvetia.tradehawk.util.SpreadMenuUtil;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.markers.MarkersPanel;
import com.evvetia.tradehawk.whatif.markers.WhatIfMarkerRecord;
import com.evvetia.tradehawk.whatif.pricerange.PriceRangeData;
import com.evvetia.tradehawk.whatif.pricerange.PriceRangePanel;
import com.evvetia.tradehawk.whatif.settings.WhatIfPositionPanelSettings;
import com.evvetia.tradehawk.whatif.table.WhatIfCompColumns;
import com.evvetia.tradehawk.whatif.table.WhatIfCompRecord;
import com.evvetia.tradehawk.whatif.table.WhatIfCompTable;
import com.evvetia.tradehawk.whatif.table.WhatIfCompTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableColumn;

import org.apache.commons.collections.CollectionUtils;

/**
 * Swing panel that also acts as a market-data subscriber and a dispatcher listener. Both callbacks
 * can arrive off the event thread, so most UI changes inside them are handed to the event thread.
 */
public class GroupPositionPanel extends WebPanel implements MarketDataEvents, IDispachMessages {

	private WebPanel			panelButton;
	private WebButton			descriptionButton;
	private WebCheckBox			visibleCheckBox;
	/**
	 * Random per-instance id. It is stored in the settings, used as the stock-subscriber id, and
	 * compared against the key carried by each dispatcher message so that only this group reacts.
	 */
	private String key = UUID.randomUUID().toString();

	private String				underlying;
	private String				description;
	/**
	 * Of these fields, the shown code updates only trade (the last underlying price, from
	 * subscribe and onTrade) and prevClose (from subscribe). trade serves as the spot price for
	 * implied vols and price grids.
	 */
	private double				bid				= 0, ask = 0, prevClose = 0, trade = 0, high = 0, low = 0, open = 0, close = 0;

	private WebLabel			bidLabel, askLabel, tradeLabel, changeLabel, changePctLabel, oL, hL, lL, cL, symbolInfo;
	private WebLabel			deltaLabel;
	private WebLabel			gammaLabel;
	private WebLabel			vegaLabel;
	private WebLabel			thetaLabel;
	private WebLabel			rhoLabel;
	private WhatIfPositionsTable tablePositions;
	private WhatIfPositionsTableModel modelPositions;
	private WhatIfTradeTable tableTrades;
	private WhatIfTradeTableModel modelTrades;
	private JInternalFrame		internalFrame;
	/**
	 * Rows rebuilt from the trades by calcPositions. It includes one row of type 2 named CASH,
	 * while options are type 1 and equities type 0. The same list object is handed to the
	 * positions model, the settings, the charts and the markers panel.
	 */
	private ArrayList<WhatIfPositionRecord> positions			= new ArrayList();
	/**
	 * Rows that clearPositioins re-adds after every clear, before trades are netted on top of
	 * them.
	 */
	private ArrayList<WhatIfPositionRecord> originalPositions	= new ArrayList();
	private ArrayList<WhatIfTradeRecord> trades = new ArrayList();
	/**
	 * Symbol-to-row map filled at the start of each calcPositions. A rebuilt row for a known
	 * symbol takes back its earlier iVol and selection flag from it.
	 */
	private Map<String, WhatIfPositionRecord> saveMap			= new TreeMap();
	/**
	 * Date to (price to result) map filled by calculate. TreeMaps keep both dates and prices
	 * sorted, which the comparison table and the break-even scan rely on when they pair rows and
	 * neighbours by position.
	 */
	private TreeMap<Date, Map<Double, PositionResult>>	results					= new TreeMap();
	/**
	 * Same shape as results, but keyed by marker value instead of grid price. Two markers with the
	 * same value therefore share one entry per day.
	 */
	private TreeMap<Date, Map<Double, PositionResult>>	markerResults			= new TreeMap();
	PNLChart						pnlChart;
	private PNLChart					monteChart;
	private PNLChart3D					pnlChart3d;
	private WebDateField				d1, d2;
	private WebCheckBox					firstDate, secondDate;
	private WebLabel					secondDateLabel		= ComponentFactory.getTHLabel("2nd Date");
	/**
	 * Cleared around programmatic changes to the second date and around recalculations, then set
	 * back to true.
	 */
	private boolean						isDateTrigger		= false;

	private WebPanel					playPanel;
	private ChartMode						chartMode			= ChartMode.PNL;
	/**
	 * Break-even prices for the chosen day, refilled by calculateStats and shown in the stats
	 * popover.
	 */
	private ArrayList<Result> breakEvenPoints;
	private WhatIfCompTable table, th;
	private WhatIfCompTableModel model, mh;
	private ArrayList							compData = new ArrayList();
	/**
	 * Stock prices that calculate evaluates for each day. It is built by createPriceRange and
	 * sorted there.
	 */
	private ArrayList<Double>					pricesArray			= new ArrayList();
	/**
	 * While true, calculate rebuilds the price grid automatically from the strikes. The price and
	 * percent range messages set it false so a user range survives later recalculations; the auto
	 * message sets it back.
	 */
	private boolean							recalculatePriceRange = true;
	private WebScrollPane	sp;
	private ArrayList<WhatIfMarkerRecord>		markerdata			= new ArrayList();
	private WebButton						 play;
	/**
	 * Read by playData after each frame, so setting it stops playback after the frame being shown.
	 */
	private boolean 						stopPlay = false;
	private WebSpinner delay;
	/**
	 * Dates in the order calculate produced them. playIndex indexes this list, and it has the same
	 * length as results.
	 */
	private ArrayList<Date> arrayDates = new ArrayList();
	private int playIndex = 0;
	private boolean isMarkerBreakEvenMode = true;
	private boolean displayProbability = true;
	/**
	 * Crosshair mode mirrored from the chart menu: 0 shows no values, 1 shows P&L, and 2 shows P&L
	 * and probability. The menu reads it to preselect the matching entry.
	 */
	private int crossHairMode = 2;
	/**
	 * Comma-separated symbol list from the last stream subscription. subscribeStream and
	 * unsubscribe remove it before anything new is added.
	 */
	private String oldSubscription = null;
	private OptionSeries optionSeries;
	/**
	 * Lets calcPositions push the option series into the trade table and model once, on its first
	 * call.
	 */
	private boolean initialized = false;
	private WebLabel								maxProfit;
	private WebLabel								maxLoss;
	private WebLabel								maxProfitAt;
	private WebLabel								maxLossAt;
	private WebLabel								breakEvenAt;
	private WebLabel								costLabel;
	private WebLabel								valueLabel;
	private WebLabel								pnlLabel;
	/**
	 * Plain boolean guard shared by playData, updateVols and calculate. Each returns at once while
	 * it is set, so a second call during a running one does nothing. Each clears it on exit,
	 * including after a caught exception.
	 */
	private boolean lockObj = false;
	private WhatIfPositionPanelSettings settings;
	private OGreeks realTimeGreeks = new OGreeks();
	/**
	 * Mid of the underlying's bid and ask, taken from onQuote and getPrices. calculateRealTime and
	 * Refresh iVol use it as the spot price.
	 */
	private double stockPrice = 0;
	/**
	 * Cash amount taken from the cash line of a loaded strategy. calcPositions adds it to the CASH
	 * row on every rebuild.
	 */
	private double importedCash = 0;
	private MarkersPanel markersPanel;
	/**
	 * Latest 30-day implied vol for the underlying from the ORATs series. The marker calculation
	 * uses it to move user markers from the spot price.
	 */
	private double iVol = 0;
	private Object lock = new Object();
	private PositionTabPanelWithGroups parent;
	private WebButton	selected;
	/**
	 * True when this group is the primary one. It picks the green "Is Primary" or red "Is
	 * Secondary" look of the selection button.
	 */
	private boolean isSelected = true;
	
	/**
	 * Standalone launcher. It loads user settings, starts the application services in
	 * paper-trading mode, installs the skin with a 12-point Verdana font, and shows one panel in a
	 * frame.
	 */
	public static void main(String[] args) {

		Util.userSettings.loadSettings();
		Util.isPaperTrading = true;
		Util.start();

		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		WebLookAndFeel.install(DefaultSkin.class);

		GroupPositionPanel panel = new GroupPositionPanel(null, "", "", null, true, false, null);
		ComponentFactory.createFrame("PosTab", panel);
	}

	public JInternalFrame getInternalFrame() {
		return internalFrame;
	}

	public void setInternalFrame(JInternalFrame internalFrame) {
		this.internalFrame = internalFrame;
	}

	/**
	 * Wires the group to its saved settings and takes the marker, trade and position lists from
	 * them. It then builds the UI, subscribes to data, computes positions with isDateTrigger
	 * cleared, fetches the underlying's vol, and fills the header greeks. The optionSeries
	 * argument must be set before init, because the trade toolbar reads its roots and underlying.
	 */
	public GroupPositionPanel(PositionTabPanelWithGroups parent, String description, String underlying, WhatIfPositionPanelSettings settings, boolean isSelected, boolean uncheckTrades, OptionSeries os) {
		this.optionSeries = os;
		this.isSelected = isSelected;
		this.d1 = d1;
		// The load methods move the second date, so it exists without the chart window's date bar.
		this.d2 = new WebDateField();
		this.parent = parent;
		this.description = description;
		this.underlying = underlying;
		setSettings(settings);
		// Writes the key, underlying and description back into the settings so a saved group can
		// be matched to this panel later.
		settings.setKey(key);
		settings.setUnderlying(underlying);
		settings.setDescription(description);
		// trades settings
		markerdata = settings.getMarkerRecords();
		trades = settings.getTradeRecords();
		positions = settings.getPositionRecords();
		// With uncheckTrades set, every loaded trade loses its original flag.
		if (uncheckTrades) {
			for (WhatIfTradeRecord rec : trades) {
				rec.setOriginal(false);
			}
		}
		boolean foundCash = false;
		// calcPositions writes realized cash into the type 2 row, and clearPositioins keeps type 2
		// rows. So one CASH row is added here when the saved positions have none: size 1, price 0.
		for (WhatIfPositionRecord rec : positions) {
			if (rec.getPositionType() == 2) {
				foundCash = true;
			}
		}
		if (!foundCash) { // add cash manager
			WhatIfPositionRecord rec = new WhatIfPositionRecord();
			rec.setSymbol("CASH");
			rec.setPrice(0.0);
			rec.setSize(1);
			rec.setIsoriginal(false);
			rec.setPositionType(2);
			positions.add(rec);
		}

		// The labels are created before init because createHeader and the stats panel place these
		// same instances.
		bidLabel = ComponentFactory.getValueLabel("0.00");
		askLabel = ComponentFactory.getValueLabel("0.00");
		tradeLabel = ComponentFactory.getValueLabel("0.00");
		changeLabel = ComponentFactory.getValueLabel("0.00");
		changePctLabel = ComponentFactory.getValueLabel("0.00");

		oL = ComponentFactory.getValueLabel("0.00");
		hL = ComponentFactory.getValueLabel("0.00");
		lL = ComponentFactory.getValueLabel("0.00");
		cL = ComponentFactory.getValueLabel("0.00");
		symbolInfo = ComponentFactory.getTHLabel("");

		deltaLabel = ComponentFactory.getValueLabel("0.00");
		gammaLabel = ComponentFactory.getValueLabel("0.00");
		vegaLabel = ComponentFactory.getValueLabel("0.00");
		thetaLabel = ComponentFactory.getValueLabel("0.00");
		rhoLabel = ComponentFactory.getValueLabel("0.00");

		maxProfit = ComponentFactory.getValueLabel("0.00");
		maxLoss = ComponentFactory.getValueLabel("0.00");
		maxProfitAt = ComponentFactory.getValueLabel("0.00");
		maxLossAt = ComponentFactory.getValueLabel("0.00");
		breakEvenAt = ComponentFactory.getValueLabel("0.00");

		costLabel = ComponentFactory.getValueLabel("0.00");
		valueLabel = ComponentFactory.getValueLabel("0.00");
		pnlLabel = ComponentFactory.getValueLabel("0.00");

		// init has to run before calcPositions, which reads tableTrades, modelTrades and
		// modelPositions.
		init();
		subscribe();
		// Registers under key for streaming stock data and as a dispatcher listener; unsubscribe
		// removes both.
		Util.theClient.addStockSubscriber(this, key);
		Util.messageDispacher.addListener(this);
		isDateTrigger = false;
		calcPositions();
		isDateTrigger = true;
		iVol = 0;
		// Takes iv30d from the last entry of the ORATs list. A null or empty list leaves iVol at
		// 0.
		List<ORATsModel> list = THAPI.getORATsForTicker(underlying, 1.0);
		if (list != null) {
			if (list.size() > 0) {
				iVol = list.get(list.size() - 1).getIv30d();
			}
		}
		calculateRealTime();
	}

	/**
	 * Lays out the positions column and the trades column side by side in a one-row GridLayout,
	 * positions first.
	 */
	private void init() {
		this.setStyleId(DefaultStyles.headerpanel);
		this.setLayout(new BorderLayout());
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new BorderLayout());

		WebPanel pane = ComponentFactory.getWebPanel();
		pane.setLayout(new GridLayout());
		content.add(pane, "Center");
		pane.add(createPositionsPanel());
		pane.add(createTradesPanel());

		this.add(content, "Center");
	}

	public void setOptionSeries(OptionSeries optionSeries) {
		this.optionSeries = optionSeries;
	}

	/**
	 * Lists account positions whose stock symbol matches the underlying, one button each. Clicking
	 * a button adds that holding to the trades table as a new row. The chosen panel, list order
	 * and prices come from the position manager at build time.
	 */
	private WebPanel createRealPositionsPanel() {
		final WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new VerticalFlowLayout());
		WebScrollPane pane = new WebScrollPane(DefaultStyles.th_scrollpane, content);
		Map<String, List<TradeHawkPosition>> data = Util.positionManager.getSymbolwiseAccountPositions();
		for (String str : data.keySet()) {
			if (Util.getStockSymbol(str).equalsIgnoreCase(underlying)) {
				final TradeHawkPosition pos = Util.positionManager.getAccountPositionBySymbol(str);
				if (Util.isOption(pos.getPosition().getSymbol())) {
					final OptionContract oc = new OptionContract(pos.getPosition().getSymbol());
					final int qty = pos.getPosition().getQuantity().intValue();
					// Per-share option price from cost basis. For example, a cost basis of 500 on
					// 2 contracts gives 500 / 2 / 100 = 2.50.
					final double price = ((pos.getPosition().getCostBasis() / pos.getPosition().getQuantity()) / 100);
					WebButton b = new WebButton(Util.fInteger(qty) + "   " + Util.getContractName(pos.getPosition().getSymbol()) + "  @  " + Util.fDouble(price));
					b.setStyleId(DefaultStyles.detailsinfobutton);
					b.setActionCommand(pos.getPosition().getSymbol());
					content.add(Box.createVerticalStrut(5));
					content.add(b);
					content.add(Box.createVerticalStrut(5));
					b.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							OGreeks g = new OGreeks();
							// Looks the position up again by the symbol stored as the action
							// command. The quantity therefore reflects the position at click time,
							// while the price was fixed when the button was built.
							TradeHawkPosition pos = Util.positionManager.getAccountPositionBySymbol(e.getActionCommand());
							// Type 1 marks an option. The implied vol is solved from the per-share
							// cost price, with the last underlying trade as spot.
							WhatIfTradeRecord rec = new WhatIfTradeRecord(pos.getPosition().getSymbol(), pos.getPosition().getQuantity().intValue(), price, 1, true,
									g.calcImplied(oc, trade, price, System.currentTimeMillis()), key, false);
							modelTrades.addData(rec);
						}
					});
				} else {
					final int qty = pos.getPosition().getQuantity().intValue();
					// Equity cost per share. For example, a cost basis of 15000 on 100 shares
					// gives 150.
					final double price = (pos.getPosition().getCostBasis() / pos.getPosition().getQuantity());
					WebButton b = new WebButton(Util.fInteger(qty) + "   " + pos.getPosition().getSymbol() + "  @  " + Util.fDouble(price));
					b.setStyleId(DefaultStyles.detailsinfobutton);
					b.setActionCommand(pos.getPosition().getSymbol());
					content.add(Box.createVerticalStrut(5));
					content.add(b);
					content.add(Box.createVerticalStrut(5));
					b.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							OGreeks g = new OGreeks();
							TradeHawkPosition pos = Util.positionManager.getAccountPositionBySymbol(e.getActionCommand());
							WhatIfTradeRecord rec = new WhatIfTradeRecord(pos.getPosition().getSymbol(), pos.getPosition().getQuantity().intValue(), pos.getPosition().getCostBasis()
									/ pos.getPosition().getQuantity(), 0, true, 0, key, false);
							modelTrades.addData(rec);
						}
					});
				}
			}
		}
		p.add(pane, "Center");
		return p;
	}

	/**
	 * Returns an empty BorderLayout panel.
	 */
	private WebPanel createOptionsPanel2() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		return p;
	}

	/**
	 * Builds the header. The first row shows the underlying, its short description, the last trade
	 * and the change; the second row shows the position greeks and the Refresh iVol button.
	 * symbolInfo and the value labels are filled later by subscribe, onTrade and
	 * calculateRealTime.
	 */
	private WebPanel createHeader() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout());

		// STK INFO
		WebPanel stkPanel = ComponentFactory.getWebPanel();
		stkPanel.setLayout(new HorizontalFlowLayout(0, true));
		WebLabel underlyingLabel = ComponentFactory.getTHLabel(underlying);
		underlyingLabel.setFontSize(underlyingLabel.getFontSize() + 4);
		stkPanel.add(Box.createVerticalStrut(10));
		stkPanel.add(underlyingLabel);
		stkPanel.add(Box.createHorizontalStrut(5));

		stkPanel.add(Box.createVerticalStrut(10));
		stkPanel.add(symbolInfo);

		stkPanel.add(Box.createHorizontalStrut(10));
		stkPanel.add(ComponentFactory.getSimpleLabel("Trade"));
		stkPanel.add(Box.createHorizontalStrut(5));
		stkPanel.add(tradeLabel);
		stkPanel.add(Box.createHorizontalStrut(5));
		stkPanel.add(changeLabel);
		stkPanel.add(Box.createHorizontalStrut(5));
		stkPanel.add(changePctLabel);

		stkPanel.add(Box.createHorizontalStrut(10));
		WebPanel greeksPanel = ComponentFactory.getWebPanel();
		greeksPanel.setLayout(new HorizontalFlowLayout(0, true));
		greeksPanel.add(ComponentFactory.getTHLabel("Greeks"));
		greeksPanel.add(Box.createHorizontalStrut(5));
		greeksPanel.add(ComponentFactory.getSimpleLabel("Delta"));
		greeksPanel.add(Box.createHorizontalStrut(5));
		greeksPanel.add(deltaLabel);
		greeksPanel.add(Box.createHorizontalStrut(10));
		greeksPanel.add(ComponentFactory.getSimpleLabel("Gamma"));
		greeksPanel.add(Box.createHorizontalStrut(5));
		greeksPanel.add(gammaLabel);
		greeksPanel.add(Box.createHorizontalStrut(10));
		greeksPanel.add(ComponentFactory.getSimpleLabel("Theta"));
		greeksPanel.add(Box.createHorizontalStrut(5));
		greeksPanel.add(thetaLabel);
		greeksPanel.add(Box.createHorizontalStrut(10));
		greeksPanel.add(ComponentFactory.getSimpleLabel("Vega"));
		greeksPanel.add(Box.createHorizontalStrut(5));
		greeksPanel.add(vegaLabel);
		greeksPanel.add(Box.createHorizontalStrut(10));
		greeksPanel.add(ComponentFactory.getSimpleLabel("Rho"));
		greeksPanel.add(Box.createHorizontalStrut(5));
		greeksPanel.add(rhoLabel);

		WebPanel buttonPanel = ComponentFactory.getWebPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		WebButton refreshVol = new WebButton("Refresh iVol");
		refreshVol.setStyleId(DefaultStyles.header_panelbutton);
		buttonPanel.add(refreshVol);
		// For every option row, solves implied vol from the contract's bid/ask mid at stockPrice
		// and the current time, and copies it into the row. It then posts a refresh-trades message
		// with this key, which onNewMessage answers by recalculating positions and greeks on the
		// event thread.
		refreshVol.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A null positions list makes the button do nothing.
				if (positions == null)
					return;

				OGreeks greeks = new OGreeks();
				for (WhatIfPositionRecord rec : positions) {
					if (rec.getPositionType() == 1) {
						greeks.calcImplied(rec.getContract(), stockPrice, (rec.getContract().getBid() + rec.getContract().getAsk()) / 2.0, System.currentTimeMillis());
						rec.setiVol(rec.getContract().getIvol());
					}
				}
				modelPositions.fireTableDataChanged();
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_REFRESH_TRADES, key);
			}
		});
		greeksPanel.add(buttonPanel);
		p.add(stkPanel, greeksPanel);
		return p;
	}

	/**
	 * Stacks the header above the positions table and puts a vertical "Positions" caption on the
	 * left.
	 */
	private WebPanel createPositionsPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());

		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new VerticalFlowLayout(true, true));

		container.add(createHeader(), createPositionsCenterPanel());

		p.add(container);

		WebPanel expLeftSide = ComponentFactory.getWebPanel();
		expLeftSide.setStyleId(DefaultStyles.headerpanel2);
		expLeftSide.setLayout(new VerticalFlowLayout(0, 0, false, true));
		WebLabel l1 = ComponentFactory.getValueLabel("Positions");
		l1.setStyleId(StyleId.styledlabelVerticalCW);
		l1.setHorizontalAlignment(SwingConstants.CENTER);
		l1.setFontSize(l1.getFontSize() + 2);
		expLeftSide.add(l1);
		p.add(expLeftSide, "West");
		return p;
	}

	/**
	 * Same layout as the positions column: the trade toolbar above the trades table, with a
	 * vertical "Trades" caption.
	 */
	private WebPanel createTradesPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());

		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new VerticalFlowLayout(true, true));

		container.add(createTradeMenuPanel(), createTradesCenterPanel());

		p.add(container);

		WebPanel expLeftSide = ComponentFactory.getWebPanel();
		expLeftSide.setStyleId(DefaultStyles.headerpanel2);
		expLeftSide.setLayout(new VerticalFlowLayout(0, 0, false, true));
		WebLabel l1 = ComponentFactory.getValueLabel("Trades");
		l1.setStyleId(StyleId.styledlabelVerticalCW);
		l1.setHorizontalAlignment(SwingConstants.CENTER);
		l1.setFontSize(l1.getFontSize() + 2);
		expLeftSide.add(l1);
		p.add(expLeftSide, "West");
		return p;
	}

	private WebPanel createTradesCenterPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		// The trade model is bound to the trades list taken from the settings. Rows added through
		// modelTrades are what calcPositions nets.
		modelTrades = new WhatIfTradeTableModel(key, optionSeries);
		modelTrades.setColumns(WhatIfTradeColumns.columns);
		modelTrades.setData(trades);
		tableTrades = new WhatIfTradeTable(modelTrades, key, optionSeries);
		tableTrades.setStyleId(DefaultStyles.thtable);
		tableTrades.getTableHeader().putClientProperty("styleId", DefaultStyles.thtableheader);
		// Sets each column's preferred width from WhatIfTradeColumns in index order. The table
		// therefore needs at least as many columns as that list.
		for (int i = 0; i < WhatIfTradeColumns.columns.size(); i++) {
			TableColumn col = tableTrades.getColumnModel().getColumn(i);
			THColumnInfo info = WhatIfTradeColumns.columns.get(i);
			col.setPreferredWidth(info.getWidth());
		}

		WebScrollPane pane = new WebScrollPane(DefaultStyles.th_scrollpane, tableTrades);
		p.add(pane, "Center");
		return p;
	}

	private WebPanel createPositionsCenterPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());

		// PREPARE RECORDS
		modelPositions = new WhatIfPositionsTableModel(key);
		modelPositions.setColumns(WhatIfPositionsColumns.columns);
		tablePositions = new WhatIfPositionsTable(modelPositions, key);
		tablePositions.setStyleId(DefaultStyles.thtable);
		tablePositions.getTableHeader().putClientProperty("styleId", DefaultStyles.thtableheader);
		for (int i = 0; i < WhatIfPositionsColumns.columns.size(); i++) {
			TableColumn col = tablePositions.getColumnModel().getColumn(i);
			THColumnInfo info = WhatIfPositionsColumns.columns.get(i);
			col.setPreferredWidth(info.getWidth());
		}

		WebScrollPane pane = new WebScrollPane(DefaultStyles.th_scrollpane, tablePositions);
		p.add(pane, "Center");
		return p;
	}

	/**
	 * Builds the trade toolbar and wires its buttons. Every button that changes trades ends the
	 * same way: calcPositions, then calculateRealTime, then parent.updateDisplay.
	 */
	private WebPanel createTradeMenuPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout(0, true));
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/plus-option.png"));
		final WebButton addOptions = new WebButton(DefaultStyles.header_panelbutton);
		addOptions.setIcon(icon);
		// The action command holds the option root that Add Option uses. It starts as the series
		// underlying, and the Roots menu can replace it.
		addOptions.setActionCommand(optionSeries.getUnderlying());
		addOptions.setText(Util.languageUtil.getString("Add Option"));
		addOptions.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Uses the first expiration listed for the root. The expirations map is keyed as
				// "expiration|root", and the call comes from the at-the-money pair or, when there
				// is none, from the first strike.
				ArrayList<String> expStr = optionSeries.getExpirationsForRoot().get(e.getActionCommand());
				OptionExpiration exp = optionSeries.getExpirationsMap().get(expStr.get(0) + "|" + e.getActionCommand());
				OptionContract oc;
				if (exp.getAtmOptionPair() == null) {
					oc = exp.getExpiration().get(0).getCall();
				} else {
					oc = exp.getAtmOptionPair().getCall();
				}
				// Adds one contract at the bid/ask mid with the contract's own implied vol. Type 1
				// marks an option.
				WhatIfTradeRecord rec = new WhatIfTradeRecord(oc.getSymbol(), 1, (oc.getBid() + oc.getAsk()) / 2.0, 1, true, oc.getIvol(), key, false);
				modelTrades.addData(rec);
				calcPositions();
				calculateRealTime();
				parent.updateDisplay(true);
			}
		});

		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/menu.png"));
		final WebButton roots = new WebButton(DefaultStyles.header_panelbutton);
		roots.setIcon(icon);
		roots.setText("Roots");
		roots.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				WebPopupMenu menu = new WebPopupMenu();
				// Each root becomes a menu item. Choosing one retargets Add Option and shows the
				// root in its text.
				for (String s : optionSeries.getRoots()) {
					WebMenuItem i = new WebMenuItem(s);
					i.setActionCommand(s);
					menu.add(i);
					i.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							addOptions.setActionCommand(e.getActionCommand());
							addOptions.setText(Util.languageUtil.getString("Add Option") + " ( " + e.getActionCommand() + " )");
						}
					});
				}

				menu.showBelow(roots);
			}
		});

		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/plus-option.png"));
		WebButton addStock = new WebButton(DefaultStyles.header_panelbutton);
		addStock.setIcon(icon);
		addStock.setText(Util.languageUtil.getString("Add Equity"));

		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
		WebButton clear = new WebButton(DefaultStyles.header_panelbutton);
		clear.setIcon(icon);
		clear.setText(Util.languageUtil.getString("Clear"));

		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/ticket-Icon2.png"));
		final WebButton tradeBtn = new WebButton(DefaultStyles.header_panelbutton);
		tradeBtn.setIcon(icon);
		tradeBtn.setText(Util.languageUtil.getString("Send to ticket"));

		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/edit.png"));
		final WebButton editBtn = new WebButton(DefaultStyles.header_panelbutton);
		editBtn.setIcon(icon);
		editBtn.setText(Util.languageUtil.getString("Strikes"));

		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/menu.png"));
		final WebButton groupsButton = new WebButton(Util.languageUtil.getString("Groups"));
		groupsButton.setStyleId(DefaultStyles.header_panelbutton);
		groupsButton.setIcon(icon);

		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/order-history.png"));
		final WebButton strategiesBtn = new WebButton(DefaultStyles.header_panelbutton);
		strategiesBtn.setActionCommand(optionSeries.getUnderlying());
		strategiesBtn.setText(Util.languageUtil.getString("Spreads"));
		strategiesBtn.setIcon(icon);

		// Clicking this button only posts MSG_WHATIF_SELECTED_GROUP_CHANGED with
		// "groupKey:parentKey". Its colour and text change when setSelected is called.
		selected = new WebButton(Util.languageUtil.getString("Is Primary"));
		if (isSelected) {
			selected.setStyleId(DefaultStyles.greenbutton);
			selected.setText(Util.languageUtil.getString("Is Primary"));
		} else {
			selected.setStyleId(DefaultStyles.redbutton);
			selected.setText(Util.languageUtil.getString("Is Secondary"));
		}
		selected.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_SELECTED_GROUP_CHANGED, key + ":" + parent.getKey());
			}
		});
		WebPanel sp = ComponentFactory.getWebPanel();
		sp.setLayout(new FlowLayout(FlowLayout.RIGHT));
		sp.add(Box.createVerticalStrut(25), selected);

		// The Roots button is shown only when the series has more than one root.
		if (optionSeries.getRoots().size() > 1) {
			p.add(groupsButton, addOptions, roots, addStock, clear, tradeBtn, editBtn, strategiesBtn, sp);
		} else
			p.add(groupsButton, addOptions, addStock, clear, tradeBtn, editBtn, strategiesBtn, sp);
		editBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens a strike picker over the current positions and trade rows in a popover
				// that closes when focus leaves it.
				final WebPopOver popOver = new WebPopOver(GroupPositionPanel.this);
				WebPanel container = ComponentFactory.getWebPanel();
				container.setLayout(new BorderLayout());
				container.add(Box.createVerticalStrut(10), "North");
				container.add(Box.createHorizontalStrut(10), "East");
				container.add(Box.createHorizontalStrut(10), "West");

				container.add(new OptionSelectorChart(optionSeries, positions, modelTrades.getData(), key), "Center");
				popOver.add(container);
				popOver.setCloseOnFocusLoss(true);
				popOver.getRootPane().setOpaque(true);
				popOver.show(editBtn, PopOverDirection.down);
			}
		});

		// Builds a popup with CALL, PUT and MIXED spread submenus for the root held in the
		// button's action command, followed by the user's custom spreads.
		strategiesBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				WebPopupMenu menu = new WebPopupMenu();
	  	  		JMenu customSpreadMenu = ComponentFactory.getJMenu("Spreads");
	  	  		menu.add(customSpreadMenu);
				JMenu callMenu = ComponentFactory.getJMenu("CALL");
				customSpreadMenu.add(callMenu);
				JMenu putMenu = ComponentFactory.getJMenu("PUT");
				customSpreadMenu.add(putMenu);
				JMenu mixedMenu = ComponentFactory.getJMenu("MIXED");
				customSpreadMenu.add(mixedMenu);

	  	  		generateMenuItems("CALL",callMenu,e.getActionCommand());
	  	  		generateMenuItems("PUT",putMenu,e.getActionCommand());
	  	  		generateMenuItems("MIXED",mixedMenu,e.getActionCommand());
	  	  		
	  	  		menu.add(customSpreadMenu);
	  	  		customSpreadMenu = ComponentFactory.getJMenu("Custom Spreads");
	  	  		menu.add(customSpreadMenu);
	  	  		loadCustomSpreads(customSpreadMenu);	
	  	  		menu.showBelow(strategiesBtn);
			}
		});

		tradeBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only trades flagged for trading are sent. None does nothing, and more than four
				// shows a message instead.
				ArrayList<Object> data = modelTrades.getData();
				ArrayList<WhatIfTradeRecord> trades = new ArrayList();
				for (Object o : data) {
					if (((WhatIfTradeRecord) o).isForTrade()) {
						trades.add((WhatIfTradeRecord) o);
					}
				}
				if (trades.size() == 0)
					return;

				if (trades.size() > 4) {
					WebOptionPane.showMessageDialog(tradeBtn, Util.languageUtil.getString("Only up to 4 spread legs are allowed"));
					return;
				}
				// A single equity trade goes to the equity ticket as JSON. Any other selection,
				// even one mixing in equity, goes to the options ticket as a JSON list.
				if (trades.size() == 1) {
					if (Util.isEquity(trades.get(0).getSymbol())) {
						Gson gson = new Gson();
						Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_SEND_EQUITY_TO_TICKET, gson.toJson(trades.get(0)));
						return;
					}
				}
				if (trades.size() >= 1) {
					Gson gson = new Gson();
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_SEND_OPTIONS_TO_TICKET, gson.toJson(trades));
				}
			}
		});
		addStock.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Adds 100 shares of the underlying at the last trade price, as type 0.
				WhatIfTradeRecord rec = new WhatIfTradeRecord(underlying, 100, trade, 0, true, 0, key, false);
				modelTrades.addData(rec);
				calcPositions();
				calculateRealTime();
				parent.updateDisplay(false);
			}
		});
		
		clear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only a confirmed dialog removes the user trades and recalculates.
				if (WebOptionPane.showConfirmDialog(GroupPositionPanel.this, Util.languageUtil.getString("Remove trades?")) == JOptionPane.YES_OPTION) {
					modelTrades.removeUserTrades();
					calcPositions();
					calculateRealTime();
					parent.updateDisplay(false);
				}
			}
		});
		groupsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				WebPopupMenu menu = new WebPopupMenu();
				// Create New posts "parentKey:groupKey:name". A cancelled input dialog returns
				// null and posts nothing.
				WebMenuItem m = new WebMenuItem(Util.languageUtil.getString("Create New"));
				
				m.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						String str = JOptionPane.showInputDialog(groupsButton, Util.languageUtil.getString("Please enter a name"));
						if (str != null)
							Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_CREATE_GROUP, parent.getKey()+ ":" + key + ":" + str);
					}
				});
				menu.add(m);
				m = new WebMenuItem(Util.languageUtil.getString("Rename"));
				// Rename and Delete are enabled only while the parent holds more than one group.
				// Rename also ignores an empty name.
				m.setEnabled(parent.getGroupCount() > 1);
				m.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						String str = JOptionPane.showInputDialog(groupsButton, Util.languageUtil.getString("Please enter a name name"));
						if (str != null && str.length() > 0) {
							parent.renameGroup(key, str);
						}
					}
				});
				menu.add(m);
				menu.add(m);
				menu.addSeparator();
				m = new WebMenuItem(Util.languageUtil.getString("Delete"));
				m.setEnabled(parent.getGroupCount() > 1);
				m.setForeground(ComponentFactory.colorRed);
				m.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						parent.removeGroup(key);
					}
				});
				menu.add(m);
				menu.showBelow(groupsButton);
			}
		});
		return p;
	}

	/**
	 * Adds spread menu items built around one option pair of the first expiration for
	 * selectedSymbol. The pair is the at-the-money pair or, when there is none, the first strike's
	 * pair. A null or empty expiration list adds nothing. CALL and PUT build 2-, 3- and 4-leg
	 * submenus, MIXED fills the given menu directly, and ndx and this panel are passed on to the
	 * SpreadMenuUtil builders.
	 */
	public void generateMenuItems(String type, JMenu menu,String selectedSymbol) {	
  		ArrayList<String> expStr = optionSeries.getExpirationsForRoot().get(selectedSymbol);
  		if (CollectionUtils.isNotEmpty(expStr)) {
  			OptionExpiration exp = optionSeries.getExpirationsMap().get(expStr.get(0) + "|" + selectedSymbol);
  			OptionPair op = new OptionPair();
  			int ndx = 0;
  			if (exp.getAtmOptionPair() == null) {
  				op.setCall(exp.getExpiration().get(0).getCall());
  				op.setPut(exp.getExpiration().get(0).getPut());
  			} else {
  				op.setPut(exp.getAtmOptionPair().getPut());
  				op.setCall(exp.getAtmOptionPair().getCall());
  			}
  			
  			if ("CALL".equals(type)) {
  				OptionGridSettings optionGridSettings = Util.userSettings.optionGridSettings;
  				ndx = 0;
  				JMenu legs2Menu = new JMenu("2 Legs");
  		    	menu.add(legs2Menu);
  		    	JMenu legs3Menu = new JMenu("3 Legs");
  		    	menu.add(legs3Menu);
  		    	JMenu legs4Menu = new JMenu("4 Legs");
  		    	menu.add(legs4Menu);		
  				SpreadMenuUtil.createCall2LegsSpreadMenuItems(op, ndx, legs2Menu, optionSeries, this);
  				SpreadMenuUtil.create3LegsSpreadMenuItems(op, ndx, legs3Menu, optionSeries, this);
  				SpreadMenuUtil.createCall4LegsSpreadMenuItems(op, ndx, legs4Menu, optionSeries, this);
  			} else if ("PUT".equals(type)) {
  				OptionGridSettings optionGridSettings = Util.userSettings.optionGridSettings;
  				ndx = 24;
  				JMenu legs2Menu = new JMenu("2 Legs");
  		    	menu.add(legs2Menu);
  		    	JMenu legs3Menu = new JMenu("3 Legs");
  		    	menu.add(legs3Menu);
  		    	JMenu legs4Menu = new JMenu("4 Legs");
  		    	menu.add(legs4Menu);		
  				SpreadMenuUtil.createPutSpreadMenuItems(op, ndx, legs2Menu, optionSeries, this);
  				SpreadMenuUtil.create3LegsSpreadMenuItems(op, ndx, legs3Menu, optionSeries, this);
  				SpreadMenuUtil.createPut4LegsSpreadMenuItems(op, ndx, legs4Menu, optionSeries, this);
  			} else if ("MIXED".equals(type)) {
  				SpreadMenuUtil.createMixedSpreadMenuItems(op, ndx, menu, optionSeries, this);
  			}
  		}
	}

	/**
	 * Replaces every trade row, originals included, with the given legs and then recalculates. A
	 * side containing "SELL" turns the size negative. Equity legs are priced at stockPrice. Option
	 * legs take the mid of the series contract with the same symbol, so that contract must be
	 * present in the series.
	 */
	public void updateSpreadLegs(List<OptionLegRecord> legs) {
		modelTrades.getData().clear();
		for (OptionLegRecord optionLegRecord : legs) {
			int size = optionLegRecord.size;
			if (optionLegRecord.side.contains("SELL")) {
				size = -1 * optionLegRecord.size;
			}
			
			if (optionLegRecord.optionContract == null) {
				WhatIfTradeRecord rec = new WhatIfTradeRecord(optionLegRecord.equitySymbol, size , stockPrice, 1, true, 0, key, false);
				modelTrades.addData(rec);
			} else {
			OptionContract oc = optionSeries.getContracts().get(optionLegRecord.optionContract.getSymbol());
			WhatIfTradeRecord rec = new WhatIfTradeRecord(optionLegRecord.optionContract.getSymbol(), size, (oc.getBid() + oc.getAsk()) / 2.0, 1, true, optionLegRecord.optionContract.getIvol(), key, false);
			modelTrades.addData(rec);
			}
		}
		calcPositions();
		calculateRealTime();	
		parent.updateDisplay(true);
	}
	
	/**
	 * Parses each stored custom spread from JSON with Jackson and adds a menu item for it. An
	 * entry that fails to parse is reported and skipped, and the rest are still added.
	 */
	protected void loadCustomSpreads(JMenu customSpreadMenu) {
  		List<CustomSpreadModel> customSpreadModels = Util.customSpreadModels;
		if (customSpreadModels != null) {
			for (int i = 0; i < customSpreadModels.size(); i++) {
				try {
					String data = customSpreadModels.get(i).getData();
					ObjectMapper objectMaper = new ObjectMapper();
					final CustomSpread customSpread = objectMaper.readValue(data, CustomSpread.class);
					JMenuItem item = new JMenuItem(customSpread.getCustomSpreadName());
					item.setActionCommand(optionSeries.getUnderlying());
					item.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							try {
								// Resolves the underlying, root and expiration from the first
								// expiration's at-the-money call, or the first strike's call,
								// before asking the spread for its legs. updateSpreadLegs already
								// recalculates, so the calls that follow repeat that work.
								ArrayList<String> expStr = optionSeries.getExpirationsForRoot().get(e.getActionCommand());
								OptionExpiration exp = optionSeries.getExpirationsMap().get(expStr.get(0) + "|" + e.getActionCommand());
								OptionContract oc;
								if (exp.getAtmOptionPair() == null) {
									oc = exp.getExpiration().get(0).getCall();
								} else {
									oc = exp.getAtmOptionPair().getCall();
								}
								List<OptionLegRecord> list = customSpread.prepareAndGetSpreads(Util.getUnderlyingymbol(oc.getSymbol()), oc.getRoot(), oc.getExpirationString());
								updateSpreadLegs(list);
								calcPositions();
								calculateRealTime();	
								parent.updateDisplay(true);
					
							} catch (Exception ex) {
								Util.handleException(ex);
							}
						}
					});
					customSpreadMenu.add(item);
					
				} catch (Exception e) {
					Util.handleException(e);
				}
			}
		}
	}
	/**
	 * Builds the compact tab button: a visibility check box, the description button, remove and
	 * expand. The check box shows or hides the internal frame and posts a layout message.
	 */
	private void createPanelButton() {
		panelButton = ComponentFactory.getWebPanel();
		panelButton.setLayout(new HorizontalFlowLayout());
		panelButton.setBorder(BorderFactory.createLineBorder(ComponentFactory.colorGray, 1, true));
		descriptionButton = new WebButton(description);
		descriptionButton.setStyleId(DefaultStyles.header_panelbutton);
		visibleCheckBox = new WebCheckBox();
		visibleCheckBox.setSelected(true);
		visibleCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getInternalFrame().setVisible(visibleCheckBox.isSelected());
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_LAYOUT, null);
			}
		});

		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
		final WebButton removeButton = new WebButton();
		removeButton.setStyleId(DefaultStyles.header_panelbutton);
		removeButton.setIcon(icon);
		removeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The remove message is posted only on YES; unsubscribe runs after the dialog
				// either way.
				if (WebOptionPane.showConfirmDialog(GroupPositionPanel.this, Util.languageUtil.getString("Remove tab and delete all positions?")) == JOptionPane.YES_OPTION) {
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_REMOVE_POSITION_TAB, getKey());
				}
				unsubscribe();
			}
		});

		WebButton expand = new WebButton();
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/zoom-in.png"));
		expand.setStyleId(DefaultStyles.header_panelbutton);
		expand.setIcon(icon);

		panelButton.add(Box.createVerticalStrut(30), Box.createHorizontalStrut(10), visibleCheckBox, Box.createHorizontalStrut(10), descriptionButton, Box.createHorizontalStrut(10), removeButton,
				Box.createHorizontalStrut(10), expand, Box.createHorizontalStrut(10));

		descriptionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_SELECT_POSITION_TAB, getKey());
			}
		});
		expand.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_SELECT_POSITION_TAB, getKey());
				try {
					// Clearing and then setting the maximum state re-maximizes the frame. Setting
					// true alone has no effect on a frame that is already maximized.
					internalFrame.setMaximum(false);
					internalFrame.setMaximum(true);
				} catch (PropertyVetoException e1) {
					Util.handleException(e1);
				}
			}
		});
	}

	/**
	 * Wraps the results panel in an internal frame that is resizable, maximizable and iconifiable
	 * but not closable. setClosed and setIcon can throw PropertyVetoException, which is reported.
	 */
	private void createChartWindow() {
		internalFrame = new JInternalFrame(description, true, false, true, true);
		try {
			ImageIcon icon = new ImageIcon(Util.class.getResource(Util.getThemeName() + "/images/charts/w.png"));
			internalFrame.setFrameIcon(icon);
			internalFrame.add(createResultsPanel());
			internalFrame.pack();
			internalFrame.setClosed(false);
			internalFrame.setVisible(true);
			internalFrame.setIcon(false);
		} catch (PropertyVetoException e) {
			Util.handleException(e);
		}
	}

	/**
	 * Runs on the event thread. A highlighted tab gets the lighter border and the header button
	 * style.
	 */
	public void setselected(final boolean highlighted) {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				if (highlighted) {
					panelButton.setBorder(BorderFactory.createLineBorder(new Color(150, 150, 150), 1, true));
					descriptionButton.setStyleId(DefaultStyles.header_panelbutton);
				} else {
					panelButton.setBorder(BorderFactory.createLineBorder(new Color(55, 55, 55), 1, true));
					descriptionButton.setStyleId(DefaultStyles.header_panelbuttonsnormal);
				}
			}
		});
	}

	public WebPanel getPanelButton() {
		return panelButton;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Updates the last trade and the change fields for the underlying only. The percent uses the
	 * previous close as its base, as in subscribe, and shows 0 before a previous close is known.
	 */
	@Override
	public void onTrade(OEvvetiaMarketData_Rec data) {
		if (data.getSymbol().equalsIgnoreCase(underlying)) {
			trade = Double.valueOf(data.getLast());
			final double change = trade - prevClose;
			final double pct = prevClose == 0 ? 0 : (change / prevClose * 100.0);
			// The trade field is updated on the callback thread; only the label changes are handed
			// to the event thread. A change of exactly zero gets the positive style.
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				tradeLabel.setText(Util.ffDouble(Double.valueOf(data.getLast())));
				changeLabel.setText(Util.ffDouble(change));
				changePctLabel.setText(Util.ffDouble(pct) + "%");
				if (change >= 0) {
					changeLabel.setStyleId(DefaultStyles.positivedata);
					changePctLabel.setStyleId(DefaultStyles.positivedata);
				} else {
					changeLabel.setStyleId(DefaultStyles.negativedata);
					changePctLabel.setStyleId(DefaultStyles.negativedata);
				}
			});
		}
	}

	@Override
	public void onQuote(OEvvetiaMarketData_Rec data) {

		// Quotes for the underlying update its labels and stockPrice and recompute the greeks on
		// the event thread. Every quote, including those for option legs, is also passed to the
		// positions model, directly on the callback thread.
		if (data.getSymbol().equalsIgnoreCase(this.underlying)) {
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {

				bidLabel.setText(Util.ffDouble(data.getBid()));
				askLabel.setText(Util.ffDouble(data.getAsk()));
				stockPrice = (data.getBid() + data.getAsk()) / 2.0;
				calculateRealTime();
			});
		}
		modelPositions.updatePrices(data.getSymbol(), data.getBid(), data.getAsk());
	}

	@Override
	public void onSummary(OEvvetiaMarketData_Rec data) {
	}

	/**
	 * Reverses subscribeStream's subscription and the two registrations made in the constructor.
	 */
	public void unsubscribe() {
		Util.theClient.removeStockSubscription(this, oldSubscription);
		Util.theClient.removeStockSubscriber(this, key);
		Util.messageDispacher.removeListener(this);
	}

	/**
	 * Loads a one-time quote snapshot for the underlying and reads only its first quote.
	 * symbolInfo is blanked first, so it stays empty when no quote comes back.
	 */
	private void subscribe() {
		OEvvetiaQuotes_Rec rec = OEvvetiaAPI.getQuotes(underlying);
		this.symbolInfo.setText("");
		if (rec == null)
			return;
		if (rec.getQuotes() == null)
			return;
		if (rec.getQuotes().getQuote() == null)
			return;

		trade = rec.getQuotes().getQuote().get(0).getLast();
		String tmp = rec.getQuotes().getQuote().get(0).getDescription();
		// Descriptions longer than 20 characters are cut to 20 and end in "...".
		if (tmp != null)
			if (tmp.length() > 20)
				tmp = tmp.substring(0, 20) + "...";
		this.symbolInfo.setText(tmp);

		tradeLabel.setText(Util.ffDouble(rec.getQuotes().getQuote().get(0).getLast()));
		bidLabel.setText(Util.ffDouble(rec.getQuotes().getQuote().get(0).getBid()));
		askLabel.setText(Util.ffDouble(rec.getQuotes().getQuote().get(0).getAsk()));

		// Open, high, low and previous close are written only when the quote has them.
		if (rec.getQuotes().getQuote().get(0).getOpen() != null)
			oL.setText(Util.ffDouble(rec.getQuotes().getQuote().get(0).getOpen()));
		if (rec.getQuotes().getQuote().get(0).getHigh() != null)
			hL.setText(Util.ffDouble(rec.getQuotes().getQuote().get(0).getHigh()));
		if (rec.getQuotes().getQuote().get(0).getLow() != null)
			lL.setText(Util.ffDouble(rec.getQuotes().getQuote().get(0).getLow()));
		if (rec.getQuotes().getQuote().get(0).getPrevclose() != null) {
			cL.setText(Util.ffDouble(rec.getQuotes().getQuote().get(0).getPrevclose()));
			// Kept for onTrade, which measures later changes against it.
			prevClose = rec.getQuotes().getQuote().get(0).getPrevclose();
		}
		if (rec.getQuotes().getQuote().get(0).getPrevclose() != null) {

			double change = rec.getQuotes().getQuote().get(0).getLast() - rec.getQuotes().getQuote().get(0).getPrevclose();
			// The change percent is measured against the previous close. For example, last 102
			// and previous close 100 give 2 / 100 × 100 = 2%.
			double pct = (change / prevClose * 100);
			changeLabel.setText(Util.ffDouble(change));
			changePctLabel.setText(Util.ffDouble(pct) + "%");
			if (change >= 0) {
				changeLabel.setStyleId(DefaultStyles.positivedata);
				changePctLabel.setStyleId(DefaultStyles.positivedata);
			} else {
				changeLabel.setStyleId(DefaultStyles.negativedata);
				changePctLabel.setStyleId(DefaultStyles.negativedata);
			}
		}
	}

	/**
	 * Replaces the previous stream subscription with one for every non-cash position plus the
	 * underlying. For example, two option rows X and Y on AAPL give "X,Y,AAPL".
	 */
	private void subscribeStream() {
		if (oldSubscription != null)
			if (oldSubscription.length() > 0)
				Util.theClient.removeStockSubscription(this, oldSubscription);

		String sub = "";
		for (WhatIfPositionRecord pos : positions) {
			if (pos.getPositionType() == 2)
				continue;
			if (sub.length() == 0)
				sub += pos.getSymbol();
			else
				sub += "," + pos.getSymbol();
		}
		sub += "," + underlying;
		oldSubscription = sub;
		Util.theClient.addStockSubscription(this, sub);
	}

	/**
	 * Adds filled strategy orders as trades. A side containing "sell" turns the quantity negative,
	 * and a cash line only sets importedCash. The date then moves to the nearest option expiration
	 * and the option vols are re-solved from fresh quotes.
	 */
	public void loadPositionsForStrategy(List<OrderRowData> strat) {
		OGreeks g = new OGreeks();
		for (OrderRowData rd : strat) {
			int mult = 1;
			if (rd.getOrder().getEvvetiaOrder().getSide().contains("sell"))
				mult = -1;
			if (rd.isOption()) {
				OptionContract oc = new OptionContract(rd.getOrder().getEvvetiaOrder().getOptionSymbol());
				// Setting bid and ask to the order price makes the contract's mid equal that price
				// when the implied vol is solved from it.
				oc.setBid(rd.getOrder().getEvvetiaOrder().getPrice());
				oc.setAsk(rd.getOrder().getEvvetiaOrder().getPrice());
				WhatIfTradeRecord rec = new WhatIfTradeRecord(rd.getOrder().getEvvetiaOrder().getOptionSymbol(), rd.getOrder().getEvvetiaOrder().getLastFillQuantity().intValue() * mult, rd
						.getOrder().getEvvetiaOrder().getAvgFillPrice(), 1, true, g.calcImplied(oc, trade, rd.getOrder().getEvvetiaOrder().getPrice(), System.currentTimeMillis()),
						key, true);
				modelTrades.addData(rec);
			} else if (rd.isEquity()) {
				WhatIfTradeRecord rec = new WhatIfTradeRecord(rd.getOrder().getEvvetiaOrder().getSymbol(), rd.getOrder().getEvvetiaOrder().getLastFillQuantity().intValue() * mult, rd.getOrder()
						.getEvvetiaOrder().getAvgFillPrice(), 0, true, 0, key, true);
				modelTrades.addData(rec);
			} else if (rd.isCash()) {
				importedCash = rd.getOrder().getEvvetiaOrder().getLastFillPrice();
			}
		}
		isDateTrigger = false;
		calcPositions();
		d2.setDate(getExpiration());
		updateVols();
		isDateTrigger = true;
	}

	/**
	 * Adds spread legs as trades: "BUY" keeps the size positive and anything else turns it
	 * negative. Option legs use totalSize, equity legs use size, and each is priced at its bid/ask
	 * mid.
	 */
	public void loadPositionsForSpread(ArrayList<OptionLegRecord> data) {
		for (OptionLegRecord rd : data) {
			if (rd.optionContract != null) {
				WhatIfTradeRecord  rec = new WhatIfTradeRecord(rd.optionContract.getSymbol(), rd.side.contains("BUY") ? rd.totalSize : -1 * rd.totalSize, (rd.optionContract.getBid() + rd.optionContract.getAsk()) / 2.0, 1, true,
						rd.optionContract.getIvol(), key, true);
				modelTrades.addData(rec);
				
			} else {
				WhatIfTradeRecord  rec = new WhatIfTradeRecord(rd.equitySymbol, rd.side.contains("BUY") ? rd.size : -1 * rd.size, (rd.bid + rd.ask) / 2.0, 0, true,
						0, key, true);
				modelTrades.addData(rec);
				
			}
		}
		isDateTrigger = false;
		calcPositions();
		d2.setDate(getExpiration());
		isDateTrigger = true;
	}

	/**
	 * Adds a portfolio group's rows as trades. Options are priced per share from total cost; for
	 * example, 300 total on 2 contracts gives 300 / 2 / 100 = 1.50.
	 */
	public void loadPositionsForGroup(GroupPortfolioPositions group) {
		OGreeks g = new OGreeks();
		for (GroupModifyRow rd : group.getSymbolValueMap().values()) {
			if (Util.isOption(rd.getPosition().getPosition().getSymbol())) {
				OptionContract oc = new OptionContract(rd.getPosition().getPosition().getSymbol());
				double price = (rd.getTotalCost() / rd.getQty() / 100);
				oc.setBid(price);
				oc.setAsk(price);
				WhatIfTradeRecord rec = new WhatIfTradeRecord(rd.getPosition().getPosition().getSymbol(), (int) rd.getQty(), price, 1, true, g.calcImplied(oc, trade, price,
						System.currentTimeMillis()), key, true);
				modelTrades.addData(rec);
			} else {
				WhatIfTradeRecord rec = new WhatIfTradeRecord(rd.getPosition().getPosition().getSymbol(), (int) rd.getQty(), (rd.getTotalCost() / rd.getQty()), 0, true, 0,
						key, true);
				modelTrades.addData(rec);
			}
		}
		isDateTrigger = false;
		calcPositions();
		d2.setDate(getExpiration());
		isDateTrigger = true;
	}

	/**
	 * Recalculates positions from the trades restored from settings and moves the second date to
	 * the nearest option expiration.
	 */
	public void loadFromSettings() {
		isDateTrigger = false;
		calcPositions();
		d2.setDate(getExpiration());
		isDateTrigger = true;
	}

	/**
	 * Adds every account position whose stock symbol matches the given symbol as a trade, in the
	 * same way as the buttons in createRealPositionsPanel, then recalculates.
	 */
	public void loadPositionsForSymbol(String symbol) {
		OGreeks g = new OGreeks();
		Map<String, List<TradeHawkPosition>> data = Util.positionManager.getSymbolwiseAccountPositions();
		for (String str : data.keySet()) {
			if (Util.getStockSymbol(str).equalsIgnoreCase(symbol)) {
				final TradeHawkPosition pos = Util.positionManager.getAccountPositionBySymbol(str);
				if (Util.isOption(pos.getPosition().getSymbol())) {
					OptionContract oc = new OptionContract(pos.getPosition().getSymbol());
					double price = ((pos.getPosition().getCostBasis() / pos.getPosition().getQuantity()) / 100);
					oc.setBid(price);
					oc.setAsk(price);
					WhatIfTradeRecord rec = new WhatIfTradeRecord(pos.getPosition().getSymbol(), pos.getPosition().getQuantity().intValue(), price, 1, true, g.calcImplied(oc, trade, price,
							System.currentTimeMillis()), key, true);
					modelTrades.addData(rec);
				} else {
					WhatIfTradeRecord rec = new WhatIfTradeRecord(pos.getPosition().getSymbol(), pos.getPosition().getQuantity().intValue(), pos.getPosition().getCostBasis()
							/ pos.getPosition().getQuantity(), 0, true, 0, key, true);
					modelTrades.addData(rec);
				}
			}
		}
		isDateTrigger = false;
		calcPositions();
		d2.setDate(getExpiration());
		isDateTrigger = true;
	}

	/**
	 * Synchronized, so messages are handled one at a time. Each branch first compares the
	 * message's panel key with key, then moves the work to the event thread.
	 */
	@Override
	public synchronized void onNewMessage(MessageDispacherQueueItem item) {
		if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_ADD_POSITION_CONTRACT) {
			Gson gson = new Gson();
			final WhatIfTradeRecord rec = gson.fromJson(item.getData(), WhatIfTradeRecord.class);
			if (key.equalsIgnoreCase(rec.getPositionPanelKey())) {// check panel key
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						try {
							modelTrades.addData(rec);
							calcPositions();
							calculateRealTime();	
							parent.updateDisplay(true);
						} catch (Exception e) {
							Util.handleException(e);
						}
					}
				});
			}
		}
		if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_UPDATE_FROM_STRIKE_CHART) {
			// The data is colon-separated: the panel key first, then the three values passed to
			// updateSymbol. The new symbol's price is its series mid, or 0 when it is not in the
			// series.
			final String [] data = item.getData().split(":");
			if (key.equalsIgnoreCase(data[0])) {// check panel key
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						try {
							double price = 0;
							if (optionSeries.getContracts().containsKey(data[2])) {
								price = (optionSeries.getContracts().get(data[2]).getBid() + optionSeries.getContracts().get(data[2]).getAsk()) / 2.0;
							}
							modelTrades.updateSymbol(data[1], data[2], price, data[3]);
							modelTrades.fireTableDataChanged();
							calcPositions();
							calculateRealTime();	
							parent.updateDisplay(false);
						} catch (Exception e) {
							Util.handleException(e);
						}
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_DEL_POSITION_CONTRACT) {
			Gson gson = new Gson();
			final WhatIfTradeRecord rec = gson.fromJson(item.getData(), WhatIfTradeRecord.class);
			if (key.equalsIgnoreCase(rec.getPositionPanelKey())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						try {
							modelTrades.delData(rec);
							calcPositions();
							calculateRealTime();	
							parent.updateDisplay(true);
						} catch (Exception e) {
							Util.handleException(e);
						}
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_REFRESH_TRADES) {
			if (key.equalsIgnoreCase(item.getData())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						calcPositions();
						calculateRealTime();	
						parent.updateDisplay(true);
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_CALC_PRICERANGE_AUTO) {
			if (key.equalsIgnoreCase(item.getData())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						// Lets the next calculate rebuild the price grid automatically from the
						// strikes.
						recalculatePriceRange = true;
					}
				});
			}

		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_CALC_PRICERANGE_PRICE) {
			Gson gson = new Gson();
			final PriceRangeData rec = gson.fromJson(item.getData(), PriceRangeData.class);
			if (key.equalsIgnoreCase(rec.getKey())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						// A user price or percent range replaces the grid now and stops later
						// automatic rebuilds.
						recalculatePriceRange = false;
						createPriceRange(rec);
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_CALC_PRICERANGE_PERCENT) {
			Gson gson = new Gson();
			final PriceRangeData rec = gson.fromJson(item.getData(), PriceRangeData.class);
			if (key.equalsIgnoreCase(rec.getKey())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						recalculatePriceRange = false;
						createPriceRange(rec);
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_REFRESH_POSITIONS) {
			if (key.equalsIgnoreCase(item.getData())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						calcPositions();
						calculateRealTime();	
						parent.updateDisplay(true);
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_MARKERS_UPDATE) {
			if (key.equalsIgnoreCase(item.getData())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}
	}

	/**
	 * Returns the earliest expiration among option rows, or null when there are none.
	 */
	private Date getExpiration() {
		Date tmpExp = null;
		for (WhatIfPositionRecord rec : positions) {
			if (rec.getPositionType() == 1) {
				if (tmpExp == null) {
					tmpExp = rec.getContract().getExpirationDate();
				} else if (rec.getContract().getExpirationDate().before(tmpExp)) {
					tmpExp = rec.getContract().getExpirationDate();
				}
			}
		}
		return tmpExp;
	}

	public ArrayList<WhatIfPositionRecord> getPositions() {
		return positions;
	}

	/**
	 * Rebuilds the position rows from the selected trades. Same-direction trades average into one
	 * row, opposite ones book realized cash. The result is then published to the table and
	 * settings, and the stream subscription is renewed.
	 */
	public void calcPositions() {
		if (!initialized) {
			tableTrades.updateOptionSeries(optionSeries);
			modelTrades.updateOptionSeries(optionSeries);
			initialized = true;
		}
		// SAVE CURRENT STATE
		for (WhatIfPositionRecord pos : positions)
			saveMap.put(pos.getSymbol(), pos);

		// RECALCULATE POSITIONS FROM TRADES
		clearPositioins();
		double cash = 0.0;
		for (Object o : modelTrades.getData()) {
			WhatIfTradeRecord rec = (WhatIfTradeRecord) o;
			if (!rec.isIsselected())
				continue;
			boolean found = false;
			for (WhatIfPositionRecord pos : positions) {
				double multi = 1;
				if (pos.getPositionType() == 1) {
					multi = 100.0;
				}
				if (pos.getSymbol().equalsIgnoreCase(rec.getSymbol())) {
					if (pos.getSize() > 0 && rec.getSize() > 0) {
						// Adding in the same direction gives a size-weighted price. For example,
						// long 2 at 1.00 plus a buy of 3 at 2.00 becomes 5 at (2 + 6) / 5 = 1.60.
						pos.setPrice(((pos.getPrice() * pos.getSize()) + (rec.getPrice() * rec.getSize())) / (pos.getSize() + rec.getSize()));
						pos.setSize(pos.getSize() + rec.getSize());
					} else if (pos.getSize() < 0 && rec.getSize() < 0) {
						pos.setPrice(((pos.getPrice() * Math.abs(pos.getSize())) + (rec.getPrice() * Math.abs(rec.getSize()))) / (Math.abs(pos.getSize()) + Math.abs(rec.getSize())));
						pos.setSize(pos.getSize() + rec.getSize());
					} else if (pos.getSize() > 0 && rec.getSize() < 0) {
						// A reducing trade books cash on the closed quantity, times 100 for
						// options. For example, long 2 at 1.00 and a sale of 3 at 1.50 book min(3,
						// 2) × 0.50 × 100 = 100. The row becomes −1 at the trade price 1.50.
						cash = cash + (Math.min(Math.abs(rec.getSize()), pos.getSize()) * (rec.getPrice() - pos.getPrice()) * multi);
						pos.setSize(pos.getSize() + rec.getSize());
						if (pos.getSize() < 0)
							pos.setPrice(rec.getPrice());
					} else if (pos.getSize() < 0 && rec.getSize() > 0) {
						cash = cash + (Math.min(rec.getSize(), Math.abs(pos.getSize())) * (pos.getPrice() - rec.getPrice()) * multi);
						pos.setSize(pos.getSize() + rec.getSize());
						if (pos.getSize() > 0)
							pos.setPrice(rec.getPrice());
					} else {
						// A flat row, or a trade of size zero, takes the trade's size and price as
						// they are.
						pos.setSize(rec.getSize());
						pos.setPrice(rec.getPrice());
					}
					found = true;
					break;
				}
			}
			if (!found) {
				double iVol = rec.getiVol();
				boolean isSelected = true;
				// A symbol seen on the previous rebuild keeps its earlier iVol and selection. New
				// options take a vol from the series: in-the-money calls (strike below trade) and
				// puts (strike above) use the contract from Util.getOtherContract, the others
				// their own contract. A missing contract gives 0.
				if (saveMap.containsKey(rec.getSymbol())) {
					iVol = saveMap.get(rec.getSymbol()).getiVol();
					isSelected = saveMap.get(rec.getSymbol()).isIsselected();
				} else if (rec.getPositionType() == 1) {
					OptionContract oc = new OptionContract(rec.getSymbol());
					if (oc.isCall()) {
						if (oc.getStrike() < trade) {
							iVol = optionSeries.getContracts().get(Util.getOtherContract(rec.getSymbol())) == null ? 0
									: optionSeries.getContracts().get(Util.getOtherContract(rec.getSymbol())).getIvol();
						} else {
							iVol = optionSeries.getContracts().get(rec.getSymbol()) == null ? 0 : optionSeries.getContracts().get(rec.getSymbol()).getIvol();
						}
					} else {
						if (oc.getStrike() > trade) {
							iVol = optionSeries.getContracts().get(Util.getOtherContract(rec.getSymbol())) == null ? 0
									: optionSeries.getContracts().get(Util.getOtherContract(rec.getSymbol())).getIvol();
						} else {
							iVol = optionSeries.getContracts().get(rec.getSymbol()) == null ? 0 : optionSeries.getContracts().get(rec.getSymbol()).getIvol();
						}
					}
				}
				// New rows are typed by symbol: 1 for an option, 0 otherwise.
				WhatIfPositionRecord p = new WhatIfPositionRecord(rec.getSymbol(), rec.getSize(), rec.getPrice(), Util.isOption(rec.getSymbol()) ? 1 : 0, isSelected, iVol, key, false);
				positions.add(p);
			}
		}
		Iterator<WhatIfPositionRecord> pitr = positions.iterator();
		while (pitr.hasNext()) {
			WhatIfPositionRecord rec = pitr.next();
			// Realized cash from this rebuild plus importedCash becomes the price of the CASH row.
			if (rec.getSymbol().equalsIgnoreCase("CASH")) {
				rec.setPrice(cash + importedCash);
			}
		}
		modelPositions.setData(positions);
		settings.setPositionRecords(positions);
		subscribeStream();
	}

	/**
	 * Drops every row except type 2 rows, resets their vol to 0, and re-adds originalPositions.
	 */
	public void clearPositioins() {
		Iterator<WhatIfPositionRecord> pitr = positions.iterator();
		while (pitr.hasNext()) {
			WhatIfPositionRecord rec = pitr.next();
			if (rec.getPositionType() != 2)
				pitr.remove();
			else
				rec.setiVol(0.0);
		}
		for (WhatIfPositionRecord rec : originalPositions)
			positions.add(rec);
	}

	/**
	 * Builds the chart window content. The chart menu goes on top, the Chart, Table, Monte Carlo
	 * and Surface tabs in the centre, and collapsible account Positions and Markers panels on the
	 * right.
	 */
	private WebPanel createResultsPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		WebTabbedPane pane = new WebTabbedPane();
		pane.add(Util.languageUtil.getString("Chart"), createChart());
		pane.add(Util.languageUtil.getString("Table"), createTablePanel());
		pane.add("Monte Carlo", createMonteCarloChart());
		pane.add(Util.languageUtil.getString("Surface"), create3DChart());
		pane.setFontSize(pane.getFontSize() + 2);
		pane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
				int index = sourceTabbedPane.getSelectedIndex();
				// Index 2 is the Monte Carlo tab, so the simulation reruns each time that tab is
				// selected. Reordering the tabs changes which one triggers it.
				if (index == 2) {
					calculateMonteCarlo();
				}
			}
		});
		WebPanel left = ComponentFactory.getWebPanel();
		left.setLayout(new HorizontalFlowLayout());
		WebPanel positionsPanel = ComponentFactory.getWebPanel();
		positionsPanel.setLayout(new BorderLayout());
		WebCollapsiblePane collapsiblePane2 = new WebCollapsiblePane(positionsPanel);
		collapsiblePane2.setHeaderPosition(BoxOrientation.left);
		collapsiblePane2.setStyleId(DefaultStyles.strategycollapsiblepane);
		collapsiblePane2.setTitle(Util.languageUtil.getString("Positions"));
		collapsiblePane2.setExpanded(false);
		((JLabel) collapsiblePane2.getTitleComponent()).setHorizontalAlignment(SwingConstants.CENTER);
		positionsPanel.add(createRealPositionsPanel(), "Center");

		// The markers panel gets the live positions and marker lists plus the last trade price
		// known at build time.
		markersPanel = new MarkersPanel(positions, markerdata, key,trade);
		WebCollapsiblePane collapsiblePane3 = new WebCollapsiblePane(markersPanel);
		collapsiblePane3.setHeaderPosition(BoxOrientation.left);
		collapsiblePane3.setStyleId(DefaultStyles.strategycollapsiblepane);
		collapsiblePane3.setTitle(Util.languageUtil.getString("Markers"));
		((JLabel) collapsiblePane3.getTitleComponent()).setHorizontalAlignment(SwingConstants.CENTER);
		collapsiblePane3.setExpanded(false);

		left.add(collapsiblePane2, collapsiblePane3); 

		p.add(createChartMenu(), "North");
		p.add(pane, "Center");
		p.add(left, "East");
		return p;
	}

	/**
	 * Builds the stats popover content for the second date: max profit and loss, break-even
	 * prices, and current P&L, cost and value. The profit and loss labels are shared fields filled
	 * by calculateMaxProfitLoss.
	 */
	private WebPanel createStatsPanel() {
		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new VerticalFlowLayout());
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(5, 10, 1, 1);
		c.gridx = 0;
		c.gridy = 0;

		c.gridwidth = 4;
		c.gridy = 1;
		p.add(ComponentFactory.getValueLabel(d2.getDate().toString()), c);
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 4;
		p.add(new JSeparator(), c);

		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 3;
		p.add(ComponentFactory.getTHLabel("Profit / Loss"), c);

		c.gridx = 0;
		c.gridy = 4;
		p.add(ComponentFactory.getSimpleLabel("Max Profit"), c);
		c.gridx = 1;
		c.gridy = 4;
		p.add(maxProfit, c);
		c.gridx = 2;
		c.gridy = 4;
		p.add(ComponentFactory.getSimpleLabel("Max Profit At"), c);
		c.gridx = 3;
		c.gridy = 4;
		p.add(maxProfitAt, c);

		c.gridx = 0;
		c.gridy = 5;
		p.add(ComponentFactory.getSimpleLabel("Max Loss"), c);
		c.gridx = 1;
		c.gridy = 5;
		p.add(maxLoss, c);

		c.gridx = 2;
		c.gridy = 5;
		p.add(ComponentFactory.getSimpleLabel("Max Loss At"), c);
		c.gridx = 3;
		c.gridy = 5;
		p.add(maxLossAt, c);

		c.gridx = 0;
		c.gridy = 6;
		c.gridwidth = 4;
		p.add(new JSeparator(), c);

		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 7;
		p.add(ComponentFactory.getTHLabel("Break Even"), c);

		c.gridwidth = 1;
		c.gridx = 0;
		c.gridy = 8;
		p.add(ComponentFactory.getSimpleLabel("Break even at"), c);
		c.gridwidth = 3;
		c.gridx = 1;
		c.gridy = 8;
		// Fills breakEvenPoints for the second date before the prices are joined with ", ".
		calculateStats(null); // break-even points for the second date
		String str = "";
		for (Result r : breakEvenPoints) {
			if (str.length() > 0)
				str += ", ";
			str += Util.fDouble(r.stockPrice);
		}
		p.add(ComponentFactory.getValueLabel(str), c);

		c.gridx = 0;
		c.gridy = 9;
		c.gridwidth = 4;
		p.add(new JSeparator(), c);
		c.gridwidth = 1;

		c.gridx = 0;
		c.gridy = 10;
		p.add(ComponentFactory.getTHLabel("Position"), c);

		c.gridx = 0;
		c.gridy = 11;
		p.add(ComponentFactory.getSimpleLabel("P&L"), c);

		c.gridx = 1;
		c.gridy = 11;
		p.add(pnlLabel, c);

		c.gridx = 0;
		c.gridy = 12;
		p.add(ComponentFactory.getSimpleLabel("Cost"), c);
		c.gridx = 1;
		c.gridy = 12;
		p.add(costLabel, c);

		c.gridx = 2;
		c.gridy = 12;
		p.add(ComponentFactory.getSimpleLabel("Value"), c);
		c.gridx = 3;
		c.gridy = 12;
		p.add(valueLabel, c);
		
		// P&L, cost and value need a quote request, so they are computed on a separate thread and
		// the popover opens without waiting for them.
		new Thread() {
			public void run() {
				calculatePnL();
			}
		}.start();

		container.add(p);
		return container;
	}

	/**
	 * Builds two tables with the same columns. th sits in a strip one row high and serves as a
	 * dated header; the scrolling table below holds the rows. calculateTable gives both the same
	 * data.
	 */
	private WebPanel createTablePanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		sp = new WebScrollPane();
		sp.setStyleId(DefaultStyles.th_scrollpane);
		model = new WhatIfCompTableModel(key);
		model.setColumns(WhatIfCompColumns.columns);
		table = new WhatIfCompTable(model, key);
		table.setStyleId(DefaultStyles.thtable);
		table.getTableHeader().putClientProperty("styleId", DefaultStyles.thtableheaderoptions);
		sp.setViewportView(table);

		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new BorderLayout());

		WebScrollPane sph = new WebScrollPane();
		sph.setStyleId(DefaultStyles.th_scrollpane);
		sph.setBorder(BorderFactory.createEmptyBorder());
		sp.setBorder(BorderFactory.createEmptyBorder());

		mh = new WhatIfCompTableModel(key);
		mh.setColumns(WhatIfCompColumns.columns);
		th = new WhatIfCompTable(mh, key);
		th.setStyleId(DefaultStyles.thtable);
		th.getTableHeader().putClientProperty("styleId", DefaultStyles.thtableheaderoptions);

		// Sizing the strip to one row hides th's body under its header.
		sph.setPreferredHeight(th.getRowHeight());

		sph.setViewportView(th);

		content.add(sph, "North");
		content.add(sp, "Center");

		p.add(content, "Center");
		return p;
	}

	private WebPanel createMonteCarloChart() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		monteChart = new PNLChart();
		// calculate clears and refills this same results map rather than replacing it.
		p.add(monteChart.createMonteChartPanel(results), "Center");
		return p;
	}

	private WebPanel createChart() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		// The P&L chart is given the live positions list, the trade rows, the key and the markers.
		pnlChart = new PNLChart(true, positions, modelTrades.getData(), key, markerdata);
		p.add(pnlChart.createChartPanel(results), "Center");
		return p;
	}

	private WebPanel createChartMenu() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());
		p.add(createDateSelectionPanel());
		return p;
	}

	/**
	 * Builds the chart toolbar. It creates fresh d1 and d2 date fields (d1 set to today), the
	 * chart-mode toggles, and the hidden playback panel opened by Play. The stats popover button
	 * and the chart menu button are added here too.
	 */
	private WebPanel createDateSelectionPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());

		final WebButton menu = new WebButton("");
		menu.setStyleId(DefaultStyles.header_panelbutton);
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/quick-menu.png"));
		menu.setIcon(icon);
		menu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showChartMenu(menu);
			}
		});

		d1 = new WebDateField();
		d2 = new WebDateField();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		d1.setDateFormat(formatter);
		d2.setDateFormat(formatter);

		firstDate = new WebCheckBox(Util.languageUtil.getString("1st Date"), true);
		secondDate = new WebCheckBox(Util.languageUtil.getString("2nd Date"), true);
		d1.setDate(new Date());

		// Maps the pressed toggle's text to a chart mode and pushes it to the comparison table.
		// The text must match a button label, ignoring case.
		ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("P&L")) {
					chartMode = ChartMode.PNL;
				}
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("Theo")) {
					chartMode = ChartMode.THEO;
				}
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("Gamma")) {
					chartMode = ChartMode.GAMMA;
				}
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("Vega")) {
					chartMode = ChartMode.VEGA;
				}
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("Theta")) {
					chartMode = ChartMode.THETA;
				}
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("Rho")) {
					chartMode = ChartMode.RHO;
				}
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("Delta")) {
					chartMode = ChartMode.DELTA;
				}
				table.setChartMode(chartMode);
			}
		};

		GroupPane group = new GroupPane();
		final WebToggleButton pnlButton = new WebToggleButton(DefaultStyles.header_togglebutton, "P&L", listener);
		final WebToggleButton theoButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Theo", listener);
		final WebToggleButton deltaButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Delta", listener);
		final WebToggleButton gammaButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Gamma", listener);
		final WebToggleButton vegaButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Vega", listener);
		final WebToggleButton thetaButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Theta", listener);
		final WebToggleButton rhoButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Rho", listener);
		pnlButton.setSelected(true);
		group.add(pnlButton, theoButton, deltaButton, gammaButton, vegaButton, thetaButton, rhoButton);
		// ********************************************
		// PLAY PANEL
		// ********************************************
		playPanel = ComponentFactory.getWebPanel();
		playPanel.setLayout(new HorizontalFlowLayout());

		GroupPane playPane = new GroupPane();
		playPanel.add(playPane);
		playPanel.setVisible(false);

		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/dvd/SkipBack_Icon.png"));
		final WebToggleButton beginButton = new WebToggleButton(DefaultStyles.header_togglebutton_hideselection, "", icon);

		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/dvd/SkipForward_Icon.png"));
		final WebToggleButton endButton = new WebToggleButton(DefaultStyles.header_togglebutton_hideselection, "", icon);

		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/dvd/Rewind_Icon.png"));
		final WebToggleButton bButton = new WebToggleButton(DefaultStyles.header_togglebutton_hideselection, "", icon);

		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/dvd/Play_Icon.png"));
		final WebToggleButton playButton = new WebToggleButton(DefaultStyles.header_togglebutton_hideselection, "", icon);

		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/dvd/Stop_Icon.png"));
		final WebToggleButton pauseButton = new WebToggleButton(DefaultStyles.header_togglebutton_hideselection, "", icon);

		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/dvd/FastForward_Icon.png"));
		final WebToggleButton fButton = new WebToggleButton(DefaultStyles.header_togglebutton_hideselection, "", icon);

		// Frame delay in milliseconds: starts at 100, ranges 0 to 10000, step 100.
		delay = ComponentFactory.getIntSpinner(100, 0, 10000, 100, 0);

		playPane.add(beginButton, bButton, playButton, pauseButton, fButton, endButton);
		playPanel.add(Box.createVerticalStrut(10));
		playPanel.add(ComponentFactory.getValueLabel("Speed (ms)"));
		playPanel.add(delay);

		// Step buttons set stopPlay first, so playData draws one frame and stops. playData leaves
		// playIndex one past the frame it drew, so fast-forward shows the next frame, clamped to
		// the last.
		fButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread() {
					public void run() {
						stopPlay = true;		
						if (playIndex >= (results.size() - 1)) {
							playIndex = (results.size() - 1);
						}
						playData();
					}

				}.start();
			}
		});

		bButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread() {
					public void run() {
						stopPlay = true;					
						// Steps back two because the index already points past the shown frame.
						// With frame k on screen the index is k + 1, so this draws k − 1, clamped
						// at 0.
						playIndex--;
						playIndex--;
						if (playIndex < 0)
							playIndex = 0;
						playData();
					}
				}.start();
			}
		});

		endButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread() {
					public void run() {
						stopPlay = true;
						playIndex = results.size() - 1;
						playData();
					}
				}.start();
			}
		});

		beginButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread() {
					public void run() {
						stopPlay = true;
						playIndex = 0;
						playData();
					}
				}.start();
			}
		});

		// Clears stopPlay so playData runs through the remaining dates until the end or until
		// Pause sets the flag.
		playButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread() {
					public void run() {
						stopPlay = false;
						playData();
					}
				}.start();
			}
		});

		pauseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				stopPlay = true;
			}
		});

		// Opens the playback controls in a popover under this button.
		play = new WebButton("Play");
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/dvd/Play_Icon.png"));
		play.setIcon(icon);
		play.setStyleId(DefaultStyles.header_panelbutton);
		play.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setPlayMode();
			}
		});

		final WebButton pl = new WebButton();
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/Equity_Trade_icon.png"));
		pl.setIcon(icon);
		pl.setStyleId(DefaultStyles.header_panelbutton);
		// Opens the stats popover, which recomputes its figures each time it is shown.
		pl.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final WebPopOver popOver = new WebPopOver(GroupPositionPanel.this);
				WebPanel container = ComponentFactory.getWebPanel();
				container.setLayout(new BorderLayout());
				container.add(Box.createVerticalStrut(10), "North");
				container.add(Box.createVerticalStrut(15), "South");
				container.add(Box.createHorizontalStrut(10), "East");
				container.add(Box.createHorizontalStrut(10), "West");
				container.add(createStatsPanel(), "Center");
				popOver.add(container);
				popOver.setCloseOnFocusLoss(true);
				popOver.getRootPane().setOpaque(true);
				popOver.show(pl, PopOverDirection.down);

			}
		});
		WebButton video = new WebButton();
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/support.png"));
		video.setIcon(icon);
		video.setStyleId(DefaultStyles.header_panelbutton);

		p.add(video, Box.createHorizontalStrut(5), menu, Box.createHorizontalStrut(5), firstDate, Box.createHorizontalStrut(5), d1, Box.createHorizontalStrut(5), secondDateLabel,
				Box.createHorizontalStrut(5), d2, Box.createHorizontalStrut(5), group, Box.createHorizontalStrut(5), play, Box.createHorizontalStrut(5), pl);
		return p;
	}

	/**
	 * Builds a menu of non-option underlyings from the account positions. Choosing one posts a
	 * message asking for that symbol's positions to be loaded.
	 */
	private WebMenu createPositionsmenu() {
		WebMenu create = ComponentFactory.getWebMenu("From existing position");
		Map<String, List<TradeHawkPosition>> pos = Util.positionManager.getAccountPositionsMapByUnderlying();
		for (String str : pos.keySet()) {
			if (Util.isOption(str))
				continue;
			WebMenuItem item = new WebMenuItem(str);
			item.setActionCommand(str);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_LOAD_POSITIONS_FOR_SYMBOL, e.getActionCommand());
				}
			});
			create.add(item);
		}
		return create;
	}

	private void removeAllTabs() {
	}

	/**
	 * Builds the chart menu: a price-range popover plus probability, crosshair and legend options,
	 * each preselected from the current state.
	 */
	private void showChartMenu(final WebButton menu) {

		WebPopupMenu p = new WebPopupMenu();
		p.addSeparator();
		WebMenuItem item = ComponentFactory.getWebMenuItem("Price range");
		p.add(item);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						final WebPopOver popOver = new WebPopOver(GroupPositionPanel.this);
						// The range panel starts from the last trade price and the range saved in
						// the settings.
						PriceRangePanel pp = new PriceRangePanel(trade, key, settings.getPriceRangeData());
						popOver.add(pp);
						popOver.setCloseOnFocusLoss(true);
						popOver.setPadding(1);

						popOver.getRootPane().setOpaque(true);
						popOver.show(menu, PopOverDirection.down);

					}
				});
			}
		});
		WebMenu probDisplay = ComponentFactory.getWebMenu("Probability display");
		ButtonGroup group = new ButtonGroup();
		// The three choices map onto two flags. Break-even points means break-even mode with
		// probabilities shown, user markers means marker mode with probabilities shown, and "Do
		// not show" only turns display off and leaves the mode as it was.
		WebRadioButtonMenuItem breakEven = new WebRadioButtonMenuItem(Util.languageUtil.getString("Break even points"), (isMarkerBreakEvenMode && displayProbability));
		WebRadioButtonMenuItem userMarkers = new WebRadioButtonMenuItem(Util.languageUtil.getString("UserMarkers"), (!isMarkerBreakEvenMode && displayProbability));
		WebRadioButtonMenuItem prob = new WebRadioButtonMenuItem(Util.languageUtil.getString("Do not show"), !displayProbability);
		group.add(breakEven);
		group.add(userMarkers);
		group.add(prob);
		probDisplay.add(breakEven);
		probDisplay.add(userMarkers);
		probDisplay.add(prob);
		breakEven.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				isMarkerBreakEvenMode = breakEven.isSelected();
				displayProbability = true;
			}
		});
		userMarkers.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				isMarkerBreakEvenMode = !userMarkers.isSelected();
				displayProbability = true;
			}
		});
		prob.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				displayProbability = false;
			}
		});

		p.add(probDisplay);

		WebMenu crossHair = ComponentFactory.getWebMenu("Crosshair display");
		ButtonGroup group1 = new ButtonGroup();
		WebRadioButtonMenuItem nothing = new WebRadioButtonMenuItem(Util.languageUtil.getString("No values"), crossHairMode == 0);
		WebRadioButtonMenuItem pnl = new WebRadioButtonMenuItem(Util.languageUtil.getString("P&L"), crossHairMode == 1);
		WebRadioButtonMenuItem all = new WebRadioButtonMenuItem(Util.languageUtil.getString("P&L and Probability"), crossHairMode == 2);
		group1.add(nothing);
		group1.add(pnl);
		group1.add(all);
		crossHair.add(all);
		crossHair.add(pnl);
		crossHair.add(nothing);

		nothing.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Sets both the chart and crossHairMode, so the menu shows the right choice when
				// it is reopened.
				pnlChart.setCrossHairMode(0);
				crossHairMode = 0;
			}
		});
		pnl.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pnlChart.setCrossHairMode(1);
				crossHairMode = 1;
			}
		});
		all.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pnlChart.setCrossHairMode(2);
				crossHairMode = 2;
			}
		});
		p.add(crossHair);

		WebMenu legent = ComponentFactory.getWebMenu("Legend display");
		ButtonGroup group2 = new ButtonGroup();
		WebRadioButtonMenuItem l1 = new WebRadioButtonMenuItem(Util.languageUtil.getString("Top Left"));
		WebRadioButtonMenuItem l2 = new WebRadioButtonMenuItem(Util.languageUtil.getString("Top Right"));
		WebRadioButtonMenuItem l3 = new WebRadioButtonMenuItem(Util.languageUtil.getString("Bottom Left"));
		WebRadioButtonMenuItem l4 = new WebRadioButtonMenuItem(Util.languageUtil.getString("Bottom Right"));
		group2.add(l1);
		group2.add(l2);
		group2.add(l3);
		group2.add(l4);
		legent.add(l1);
		legent.add(l2);
		legent.add(l3);
		legent.add(l4);

		// Legend positions 1 to 4 are top left, top right, bottom left and bottom right, matching
		// the item labels.
		if (pnlChart.getLegentLocation() == 1) {
			l1.setSelected(true);
		} else if (pnlChart.getLegentLocation() == 2) {
			l2.setSelected(true);
		} else if (pnlChart.getLegentLocation() == 3) {
			l3.setSelected(true);
		} else if (pnlChart.getLegentLocation() == 4) {
			l4.setSelected(true);
		}

		l1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pnlChart.updateLegent(1);
			}
		});
		l2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pnlChart.updateLegent(2);
			}
		});
		l3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pnlChart.updateLegent(3);
			}
		});
		l4.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pnlChart.updateLegent(4);
			}
		});
		legent.addSeparator();
		WebCheckBoxMenuItem c = new WebCheckBoxMenuItem(Util.languageUtil.getString("Visible"), pnlChart.isLegentVisible());
		legent.add(c);
		c.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pnlChart.setLegentVisible(c.isSelected());
				pnlChart.updateLegent();
			}
		});
		p.add(legent);
		p.showBelow(menu);
	}

	/**
	 * Shows the shared playPanel in a new popover on the event thread. The same panel instance is
	 * reused on each opening.
	 */
	private void setPlayMode() {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				final WebPopOver popOver = new WebPopOver(GroupPositionPanel.this);
				WebPanel container = ComponentFactory.getWebPanel();
				container.setStyleId(DefaultStyles.detailspanel);
				container.setLayout(new BorderLayout());
				container.add(Box.createVerticalStrut(5), "North");
				container.add(Box.createVerticalStrut(5), "South");
				container.add(Box.createHorizontalStrut(5), "East");
				container.add(Box.createHorizontalStrut(5), "West");

				container.add(playPanel, "Center");
				playPanel.setVisible(true);
				playPanel.setStyleId(DefaultStyles.detailspanel);
				popOver.add(container);
				popOver.setCloseOnFocusLoss(true);
				popOver.setPadding(1);
				popOver.getRootPane().setOpaque(true);
				popOver.show(play, PopOverDirection.down);
			}
		});
	}

	/**
	 * Plays the computed dates from playIndex onward. Each step sets the second date, redraws the
	 * chart for d1 against that date, refreshes markers, advances the index and sleeps for the
	 * chosen delay; it stops early once stopPlay is set. An index past the end wraps to 0 first.
	 */
	private void playData() {
		if (lockObj)
			return;
		lockObj = true;
		try {
			if (playIndex > (arrayDates.size() - 1)) {
				playIndex = 0;
			}

			while (playIndex < arrayDates.size()) {
				try {
					// isDateTrigger is cleared around the programmatic date change.
					isDateTrigger = false;
					d2.setDate(arrayDates.get(playIndex));
					isDateTrigger = true;
					pnlChart.createDataset(results, chartMode, d1.getDate(), arrayDates.get(playIndex), false, secondDate.isSelected());
					// In break-even mode the stats are recomputed for each frame's date, but only
					// while the chart shows P&L. In marker mode the user probabilities are redrawn
					// instead.
					if (isMarkerBreakEvenMode) {
						if (chartMode == ChartMode.PNL)
							calculateStats(arrayDates.get(playIndex));
						pnlChart.updateUserMarkers(markerdata);
					} else {
						pnlChart.createUserProbabilities(markerdata, displayProbability);
						pnlChart.updateUserMarkers(markerdata);
					}
					try {
						playIndex++;
						Thread.sleep((Integer) delay.getValue());
						if (stopPlay)
							break;
					} catch (InterruptedException e) {
						Util.handleException(e);
					}
				} catch (Exception e) {
					Util.handleException(e);
				}
			}
		} catch (Exception ex) {
			Util.handleException(ex);
		}
		lockObj = false;
	}

	/**
	 * Animates greeks day by day on its own grid from 20% below to 20% above the last trade, in
	 * steps of 1% of it. For trade 100 that is 80, 81, ... 119. It runs from now to one day past
	 * the latest option expiration and pushes each day to the chart.
	 */
	private void play() {
		double inc = trade * .01;
		ArrayList<Double> prices = new ArrayList();
		for (double x = (trade - trade * .2); x < (trade + trade * 0.2); x += inc) {
			prices.add(x);
		}
		getPrices();
		Date tmpExp = new Date();
		for (WhatIfPositionRecord rec : positions) {
			if (rec.getPositionType() == 1) {
				if (rec.getContract().getExpirationDate().after(tmpExp)) {
					tmpExp = rec.getContract().getExpirationDate();
				}
			}
		}
		Calendar expDate = Calendar.getInstance();
		expDate.setTime(tmpExp);
		expDate.add(Calendar.DAY_OF_YEAR, 1);
		OGreeks greeks = new OGreeks();
		Calendar c = Calendar.getInstance();
		while (c.before(expDate)) {
			Map<Double, PositionResult> dayData = new TreeMap();
			for (Double price : prices) {
				PositionResult tempResults = new PositionResult();
				for (WhatIfPositionRecord rec : positions) {
					if (rec.getPositionType() == 1) {
						// Here the implied vol is re-solved with the grid price as spot before the
						// greeks are computed for that day.
						greeks.calcImplied(rec.getContract(), price, (rec.getContract().getBid() + rec.getContract().getAsk()) / 2.0, System.currentTimeMillis());
						greeks.calcGreeks(rec.getContract(), price, 0.0, c.getTimeInMillis());
						tempResults.setTheo((tempResults.getTheo() + ((rec.getSize() * rec.getContract().getTheo()))));
						tempResults.setDelta((tempResults.getDelta() + ((rec.getSize() * rec.getContract().getDelta()) * 100)));
						tempResults.setGamma(tempResults.getGamma() + ((rec.getSize() * rec.getContract().getGamma()) * 100));
						tempResults.setVegga(tempResults.getVegga() + ((rec.getSize() * rec.getContract().getVega()) * 100));
						tempResults.setTheta(tempResults.getTheta() + ((rec.getSize() * rec.getContract().getTheta()) * 100));
						tempResults.setRho(tempResults.getRho() + ((rec.getSize() * rec.getContract().getRho()) * 100));
					}
				}
				dayData.put(price, tempResults);
			}
			pnlChart.playDataset(dayData, chartMode, c.getTime());
			try {
				Thread.sleep((Integer) delay.getValue());
				if (stopPlay)
					break;
			} catch (InterruptedException e) {
				Util.handleException(e);
			}
			// After the first pass, which uses the current moment, each following day is evaluated
			// at 16:15.
			c.set(Calendar.HOUR_OF_DAY, 16);
			c.set(Calendar.MINUTE, 15);
			c.set(Calendar.SECOND, 0);
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
	}

	private WebPanel create3DChart() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		pnlChart3d = new PNLChart3D();
		p.add(pnlChart3d.createChartPanel(), "Center");
		return p;
	}

	/**
	 * Rebuilds pricesArray and resets playback to the first date. The grid always contains the
	 * last trade and every strike, then adds a range; the sorted list can hold repeats, which the
	 * price-keyed TreeMaps in calculate merge.
	 */
	private void createPriceRange(PriceRangeData rec) {
		pricesArray.clear();
		playIndex = 0;
		pricesArray.add(trade);
		ArrayList<Double> strikes = modelPositions.getStrikes();

		for (Double d : strikes)
			pricesArray.add(d);

		// With no record, the range runs from 10% below the first strike to 10% above the last,
		// stepping 1% of the trade. For strikes 90 and 110 with trade 100 that gives 81, 82, ...
		// 120. With no strikes the range centres on the trade.
		if (rec == null) {
			double inc = trade * .01;
			double min, max;
			if (strikes.size() == 0) {
				min = max = trade;
			} else {
				min = strikes.get(0);
				max = strikes.get(strikes.size() - 1);
			}
			for (double i = (min - min * 0.10); i < (max + max * 0.10); i += inc) {
				pricesArray.add(i);
			}
		} else {
			if (!rec.isPercent()) {
				for (double i = rec.getFrom(); i <= rec.getTo(); i += rec.getInc()) {
					pricesArray.add(i);
				}
			} else if (rec.isPercent()) {
				// In percent mode the start is forced negative and written back into the record.
				// For example, trade 100 with from 10, to 10 and inc 1 gives 90 to 110 in steps of
				// 1.
				if (rec.getFrom() > 0)
					rec.setFrom(rec.getFrom() * -1);
				for (double i = trade + trade * (rec.getFrom() / 100); i <= trade + trade * (rec.getTo() / 100); i += trade * (rec.getInc() / 100)) {
					pricesArray.add(i);
				}
			}
		}
		Collections.sort(pricesArray);
	}

	/**
	 * Refreshes quotes, then re-solves implied vol for each selected option from its bid/ask mid,
	 * with the last trade as spot, and stores it in the row.
	 */
	private void updateVols() {
		if (lockObj)
			return;
		lockObj = true;
		try {
			getPrices();
			OGreeks greeks = new OGreeks();
			for (WhatIfPositionRecord rec : positions) {
				if (!rec.isIsselected())
					continue;
				if (rec.getPositionType() == 1) {
					greeks.calcImplied(rec.getContract(), trade, (rec.getContract().getBid() + rec.getContract().getAsk()) / 2.0, System.currentTimeMillis());
					rec.setiVol(rec.getContract().getIvol());
				}
			}

		} catch (Exception ex) {
			Util.handleException(ex);
		}
		lockObj = false;
	}

	/**
	 * Recomputes results and markerResults for every day from now to one day past the latest
	 * option expiration, over the price grid. It then updates marker values for the second date,
	 * the break-even points, max profit and loss, and the header greeks.
	 */
	private void calculate() {
		if (lockObj)
			return;
		lockObj = true;
		try {
			if (recalculatePriceRange) {
				createPriceRange(null);
			}
			getPrices();
			Date tmpExp = new Date();
			for (WhatIfPositionRecord rec : positions) {
				if (rec.getPositionType() == 1) {
					// The end date defaults to now, so with no future option expiration only one
					// day is computed.
					if (rec.getContract().getExpirationDate().after(tmpExp)) {
						tmpExp = rec.getContract().getExpirationDate();
					}
				}
			}
			Calendar expDate = Calendar.getInstance();
			expDate.setTime(tmpExp);
			expDate.add(Calendar.DAY_OF_YEAR, 1);
			results.clear();
			markerResults.clear();
			arrayDates.clear();
			OGreeks greeks = new OGreeks();
			Calendar c = Calendar.getInstance();
			double cost = modelPositions.getCost();
			while (c.before(expDate)) {
				Map<Double, PositionResult> dayData = new TreeMap();
				for (Double price : pricesArray) {
					PositionResult tempResults = new PositionResult();
					for (WhatIfPositionRecord rec : positions) {
						if (!rec.isIsselected())
							continue;
						if (rec.getPositionType() == 1) {
							// Each option row's vol is copied into its contract before pricing, so
							// user edits to iVol take effect. Greeks are scaled ×100 per contract,
							// and the P&L term is 100 × size × theo.
							rec.getContract().setIvol(rec.getiVol());
							greeks.calcGreeks(rec.getContract(), price, 0.0, c.getTimeInMillis());
							tempResults.setTheo((tempResults.getTheo() + ((rec.getSize() * rec.getContract().getTheo()))));
							tempResults.setDelta((tempResults.getDelta() + ((rec.getSize() * rec.getContract().getDelta()) * 100)));
							tempResults.setGamma(tempResults.getGamma() + ((rec.getSize() * rec.getContract().getGamma()) * 100));
							tempResults.setVegga(tempResults.getVegga() + ((rec.getSize() * rec.getContract().getVega()) * 100));
							tempResults.setTheta(tempResults.getTheta() + ((rec.getSize() * rec.getContract().getTheta()) * 100));
							tempResults.setRho(tempResults.getRho() + ((rec.getSize() * rec.getContract().getRho()) * 100));
							double pnl = 100 * rec.getSize() * rec.getContract().getTheo();
							tempResults.setPnl(tempResults.getPnl() + pnl);
						} else if (rec.getPositionType() == 0) {
							tempResults.setTheo((tempResults.getTheo() + ((rec.getSize() * price))));
							double pnl = rec.getSize() * price;
							tempResults.setPnl(tempResults.getPnl() + pnl);
							tempResults.setDelta(tempResults.getDelta() + rec.getSize());
						}
					}
					// The model's total cost is added once per price to turn value into P&L. Cash
					// rows add nothing inside the loop.
					tempResults.setPnl(tempResults.getPnl() + cost);
					dayData.put(price, tempResults);
				}
				results.put(c.getTime(), dayData);

				Map<Double, PositionResult> markerDayData = new TreeMap();
				for (WhatIfMarkerRecord marker : markerdata) {
					PositionResult tempResults = new PositionResult();
					for (WhatIfPositionRecord rec : positions) {
						if (!rec.isIsselected())
							continue;
						double price = marker.getValue();
						// A type 1 marker is moved from its value using the days to the second
						// date, T = days / 365: price = value × e^(0.01 T) × e^(value × iVol ×
						// √T).
						if (marker.getRecordType() == 1) {
							double days = (d2.getDate().getTime() - System.currentTimeMillis()) / (1000.00 * 60.0 * 60.0 * 24.0);
							double forwardPrice = price * Math.exp(.01 * (days / 365.0));
							price = forwardPrice * Math.exp(marker.getValue() * iVol * Math.sqrt(days / 365.0));
						}

						if (rec.getPositionType() == 1) {
							rec.getContract().setIvol(rec.getiVol());
							greeks.calcGreeks(rec.getContract(), price, 0.0, c.getTimeInMillis());
							tempResults.setTheo((tempResults.getTheo() + ((rec.getSize() * rec.getContract().getTheo()))));
							tempResults.setDelta((tempResults.getDelta() + ((rec.getSize() * rec.getContract().getDelta()) * 100)));
							tempResults.setGamma(tempResults.getGamma() + ((rec.getSize() * rec.getContract().getGamma()) * 100));
							tempResults.setVegga(tempResults.getVegga() + ((rec.getSize() * rec.getContract().getVega()) * 100));
							tempResults.setTheta(tempResults.getTheta() + ((rec.getSize() * rec.getContract().getTheta()) * 100));
							tempResults.setRho(tempResults.getRho() + ((rec.getSize() * rec.getContract().getRho()) * 100));
							double pnl = 100 * rec.getSize() * rec.getContract().getTheo();
							tempResults.setPnl(tempResults.getPnl() + pnl);
						} else if (rec.getPositionType() == 0) {
							tempResults.setTheo((tempResults.getTheo() + ((rec.getSize() * price))));
							double pnl = rec.getSize() * price;
							tempResults.setPnl(tempResults.getPnl() + pnl);
							tempResults.setDelta(tempResults.getDelta() + rec.getSize());
						}
					}
					tempResults.setPnl(tempResults.getPnl() + cost);
					markerDayData.put(marker.getValue(), tempResults);
				}
				markerResults.put(c.getTime(), markerDayData);

				arrayDates.add(c.getTime());
				c.set(Calendar.HOUR_OF_DAY, 16);
				c.set(Calendar.MINUTE, 15);
				c.set(Calendar.SECOND, 0);
				c.add(Calendar.DAY_OF_YEAR, 1);
			}
			// Copies the second date's marker results back into marker records with an exactly
			// equal value, then refreshes the markers panel.
			for (Map.Entry<Date, Map<Double, PositionResult>> me : markerResults.entrySet()) {
				if (Util.isSameDay(me.getKey(), d2.getDate())) {
					Map<Double, PositionResult> data = me.getValue();
					markersPanel.setDateLabel(d2.getDate());
					for (Map.Entry<Double, PositionResult> entry : data.entrySet()) {
						for (WhatIfMarkerRecord rec : markerdata) {
							if (Double.compare(rec.getValue(), entry.getKey()) == 0) {
								rec.setDelta(entry.getValue().getDelta());
								rec.setTheta(entry.getValue().getTheta());
								rec.setPnl(entry.getValue().getPnl());
								rec.setVega(entry.getValue().getVegga());
								rec.setGamma(entry.getValue().getGamma());
								rec.setRho(entry.getValue().getRho());
								markersPanel.refresh();
							}
						}
					}
				}
			}

			if (isMarkerBreakEvenMode) {
				if (chartMode == ChartMode.PNL)
					calculateStats(null);
			}
			calculateMaxProfitLoss();
			calculateRealTime();
		} catch (Exception ex) {
			Util.handleException(ex);
		}
		lockObj = false;
	}
	
	/**
	 * Recomputes the header greeks from the selected rows at the current stockPrice and time.
	 * Option values are ×100 per contract, and equity adds its size to delta. Label updates are
	 * moved to the event thread.
	 */
	public void calculateRealTime() {
		double d = 0;
		double g = 0;
		double v = 0;
		double t = 0;
		double r = 0;

		for (WhatIfPositionRecord rec : positions) {
			if (!rec.isIsselected())
				continue;
			if (rec.getPositionType() == 1) {
				rec.getContract().setIvol(rec.getiVol());
				realTimeGreeks.calcGreeks(rec.getContract(), stockPrice, 0.0, System.currentTimeMillis());
				d += ((rec.getSize() * rec.getContract().getDelta()) * 100);
				g += ((rec.getSize() * rec.getContract().getGamma()) * 100);
				v += ((rec.getSize() * rec.getContract().getVega()) * 100);
				t += ((rec.getSize() * rec.getContract().getTheta()) * 100);
				r += ((rec.getSize() * rec.getContract().getRho()) * 100);
			} else {
				if (rec.getPositionType() == 0) {
					d += rec.getSize();
				}
			}
		}
		// Final copies let the event-thread lambda read the totals.
		double fd = d;
		double fg = g;
		double fv = v;
		double ft = t;
		double fr = r;
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			   deltaLabel.setText(Util.fDouble(fd));
			   gammaLabel.setText(Util.fDouble(fg));
			   vegaLabel.setText(Util.fDouble(fv));
			   thetaLabel.setText(Util.fDouble(ft));
			   rhoLabel.setText(Util.fDouble(fr));			

		});
		
		d = 0;
		g = 0;
		v = 0;
		t = 0;
		r = 0;
		double pnl = 0.0;
		for (WhatIfPositionRecord rec : positions) {
			if (!rec.isIsselected())
				continue;
			if (rec.getPositionType() == 1) {
				rec.getContract().setIvol(rec.getiVol());
				realTimeGreeks.calcGreeks(rec.getContract(), stockPrice, 0.0, System.currentTimeMillis());
				d += ((rec.getSize() * rec.getContract().getDelta()) * 100);
				g += ((rec.getSize() * rec.getContract().getGamma()) * 100);
				v += ((rec.getSize() * rec.getContract().getVega()) * 100);
				t += ((rec.getSize() * rec.getContract().getTheta()) * 100);
				r += ((rec.getSize() * rec.getContract().getRho()) * 100);
				pnl += 100 * rec.getSize() * rec.getContract().getTheo();
			} else if (rec.getPositionType() == 0) {
				pnl += rec.getSize() * stockPrice;
				d += rec.getSize();
			}
		}
		double cost = modelPositions.getCost();
	}

	/**
	 * Compares calendar days as yyyyMMdd strings in the default time zone, so different times on
	 * the same date match; 09:30 and 16:15 on one date give true.
	 */
	public boolean isSameDay(Date date1, Date date2) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
		return fmt.format(date1).equals(fmt.format(date2));
	}

	/**
	 * Fills the comparison tables from the results for d1 and for the second date, defaulting to
	 * d2. The dated header strip shows d1 in column 4 and the second date in column 12.
	 */
	private void calculateTable(Date secondDate) {
		Map<Double, PositionResult> data1 = results.get(d1.getDate());
		Map<Double, PositionResult> data2 = results.get(d2.getDate());

		// Result keys carry times of day, so the days are matched with isSameDay rather than with
		// the direct get above.
		for (Map.Entry<Date, Map<Double, PositionResult>> entry : results.entrySet()) {
			if (isSameDay(d1.getDate(), entry.getKey())) {
				data1 = entry.getValue();
			}
			if (secondDate == null) {
				secondDate = d2.getDate();
				if (isSameDay(d2.getDate(), entry.getKey()))
					data2 = entry.getValue();
			} else {
				if (isSameDay(secondDate, entry.getKey())) {
					data2 = entry.getValue();
				}
			}
		}
		ArrayList<WhatIfCompRecord> tableData = new ArrayList();
		WhatIfCompRecord rec = new WhatIfCompRecord(key);
		for (int i = 0; i < th.getTableHeader().getColumnModel().getColumnCount(); i++) {
			th.getTableHeader().getColumnModel().getColumn(i).setHeaderValue("");
		}
		final Date tmpDate = secondDate;
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat dformat = new SimpleDateFormat("MMM dd");
				th.getTableHeader().getColumnModel().getColumn(4).setHeaderValue(dformat.format(d1.getDate()));
				th.getTableHeader().getColumnModel().getColumn(12).setHeaderValue(dformat.format(tmpDate));
				th.getTableHeader().repaint();
			}
		});

		// Headers are set even when one of the days is missing; the rows are then left unchanged.
		if (data1 == null || data2 == null)
			return;

		Object d1array[] = data1.values().toArray();
		Object d2array[] = data2.values().toArray();
		Object prices[] = data1.keySet().toArray();

		// Rows pair the two days by position. Both come from the same sorted price grid, so index
		// i is the same price on both days.
		for (int i = 0; i < d1array.length; i++) {

			rec = new WhatIfCompRecord(key);
			PositionResult r1 = (PositionResult) d1array[i];
			PositionResult r2 = (PositionResult) d2array[i];
			rec.setPrice((Double) prices[i]);
			rec.setDelta1(r1.getDelta());
			rec.setDelta2(r2.getDelta());
			if (chartMode == ChartMode.PNL)
				rec.setDif(r2.getPnl() - r1.getPnl());
			else if (chartMode == ChartMode.THEO)
				rec.setDif(r2.getTheo() - r1.getTheo());
			else if (chartMode == ChartMode.DELTA)
				rec.setDif(r2.getDelta() - r1.getDelta());
			else if (chartMode == ChartMode.GAMMA)
				rec.setDif(r2.getGamma() - r1.getGamma());
			else if (chartMode == ChartMode.VEGA)
				rec.setDif(r2.getVegga() - r1.getVegga());
			else if (chartMode == ChartMode.THETA)
				rec.setDif(r2.getTheta() - r1.getTheta());
			else if (chartMode == ChartMode.RHO)
				rec.setDif(r2.getRho() - r1.getRho());

			rec.setGamma1(r1.getGamma());
			rec.setGamma2(r2.getGamma());
			rec.setPnl1(r1.getPnl());
			rec.setPnl2(r2.getPnl());
			rec.setRho1(r1.getRho());
			rec.setRho2(r2.getRho());
			rec.setTheo1(r1.getTheo());
			rec.setTheo2(r2.getTheo());
			rec.setTheta1(r1.getTheta());
			rec.setTheta2(r2.getTheta());
			rec.setVega1(r1.getVegga());
			rec.setVega2(r2.getVegga());
			tableData.add(rec);
		}
		model.setData(tableData);
		mh.setData(tableData);

		// Scrolls so the middle row sits near the centre of the viewport, then selects it.
		int inc = sp.getViewport().getViewRect().height / 2;
		sp.getViewport().setViewPosition(new Point(0, table.getCellRect(model.findMidRow(), 0, true).y - inc + 30));
		table.setSelectedRow(model.findMidRow());

	}

	/**
	 * Runs the Monte Carlo on a separate thread. Selected option rows become legs with a side from
	 * the sign, an absolute size, the row price as bid and ask, and the row vol; equity rows carry
	 * the row size and price. The result goes to the Monte Carlo chart.
	 */
	private void calculateMonteCarlo() {
		new Thread() {
			public void run() {
				MonteCarloEquityLeg m = new MonteCarloEquityLeg();
				double vol = 0;
				ArrayList<OptionLegRecord> legs = new ArrayList();
				for (WhatIfPositionRecord rec : positions) {
					if (!rec.isIsselected())
						continue;
					if (rec.getPositionType() == 1) {
						OptionLegRecord leg = new OptionLegRecord();
						OptionContract oc = new OptionContract(rec.getSymbol());
						oc.setIvol(rec.getiVol());
						oc.setBid(rec.getPrice());
						oc.setAsk(rec.getPrice());
						if (rec.getSize() > 0) {
							leg.side = "BUY";
						} else {
							leg.side = "SELL";
						}
						leg.size = Math.abs(rec.getSize());
						leg.optionContract = oc;
						legs.add(leg);
					} else if (rec.getPositionType() == 0) {
						OptionLegRecord leg = new OptionLegRecord();
						leg.size = rec.getSize();
						leg.ask = rec.getPrice();
						leg.bid = rec.getPrice();
						legs.add(leg);
					}
				}

				// Whole days to the second date, truncated and then increased by one. For example,
				// 36 hours ahead gives 1, so 2 is passed.
				int days = (int) ((d2.getDate().getTime() - System.currentTimeMillis()) / (1000.00 * 60.0 * 60.0 * 24.0));
				List<ORATsModel> list = THAPI.getORATsForTicker(underlying, 1.0);
				if (list != null) {
					if (list.size() > 0) {
						vol = list.get(list.size() - 1).getIv30d();
					} else {
						vol = 0;
					}
				} else {
					vol = 0;
				}

				MonteCarloObject results = m.getMonteCarloLegs(trade, vol, (days + 1), 100, legs);
				monteChart.createMontecarloDataset(results.final_spread, results.probability_of_profit, results.average_pnl);
			}
		}.start();
	}

	/**
	 * Prints each day's theo values to standard output, one day per line.
	 */
	private void printData() {
		for (Map<Double, PositionResult> exp : results.values()) {
			for (PositionResult rec : exp.values()) {
				System.out.print(rec.getTheo() + ", ");
			}
			System.out.println();
		}
	}

	/**
	 * Requests quotes for every non-cash row in one call. Option rows get the new bid and ask when
	 * present. Other rows get the equity bid and ask, and stockPrice becomes their mid. A missing
	 * response leaves all prices as they were.
	 */
	private void getPrices() {
		String symbols = "";
		for (WhatIfPositionRecord rec : positions) {
			if (rec.getPositionType() != 2)
				symbols += rec.getSymbol() + ",";
		}
		OEvvetiaQuotes_Rec rec = OEvvetiaAPI.getQuotes(symbols);
		if (rec == null)
			return;
		if (rec.getQuotes() == null)
			return;
		if (rec.getQuotes().getQuote() == null)
			return;
		for (Quote q : rec.getQuotes().getQuote()) {
			for (WhatIfPositionRecord r : positions) {
				if (r.getPositionType() == 1) {
					if (r.getSymbol().equalsIgnoreCase(q.getSymbol())) {
						if (q.getBid() != null)
							r.getContract().setBid(q.getBid());
						if (q.getAsk() != null)
							r.getContract().setAsk(q.getAsk());
						break;
					}
				} else {
					if (r.getSymbol().equalsIgnoreCase(q.getSymbol())) {
						r.setEquityAsk(q.getAsk());
						r.setEquityBid(q.getBid());
						stockPrice = (q.getAsk() + q.getBid()) / 2.0;
						break;
					}
				}
			}
		}
	}

	/**
	 * True when the value lies within the threshold inclusive; isZero(0.0005, 0.001) is true.
	 */
	public boolean isZero(double value, double threshold) {
		return value >= -threshold && value <= threshold;

	}

	/**
	 * Evaluates P&L on the second date at every strike plus the bounds 0 and 5000, including cash
	 * rows. It then writes the highest and lowest values and where they occur into the stats
	 * labels.
	 */
	private void calculateMaxProfitLoss() {
		WhatIfProfitLossRecord pfRec = new WhatIfProfitLossRecord();
		ArrayList<Double> strikes = modelPositions.getStrikes();
		// The two bounds keep at least two points in the list, so the lookbacks at index size − 2
		// and i − 1 stay in range.
		strikes.add(0.0);
		strikes.add(5000.0);
		Collections.sort(strikes);

		OGreeks g = new OGreeks();
		ArrayList<Result> results = new ArrayList();
		double cost = modelPositions.getCost();
		for (Double d : strikes) {
			double d1 = d;
			double theo = 0;
			for (WhatIfPositionRecord rec : positions) {
				if (!rec.isIsselected())
					continue;
				if (rec.getPositionType() == 1) {
					OptionContract c = rec.getContract();
					g.calcGreeks(c, d1, 0.0, d2.getDate().getTime());
					theo += c.getTheo() * rec.getSize() * 100;
				} else if (rec.getPositionType() == 0) {
					theo += (rec.getSize() * d1);
				} else if (rec.getPositionType() == 2) {
					theo += (rec.getPrice() * rec.getSize());
				}
			}
			Result r = new Result();
			r.stockPrice = d1;
			r.value = cost + theo;
			results.add(r);
		}

		for (Result r : results) {
			if (r.value > pfRec.getMaxProffit())
				pfRec.setMaxProffit(r.value);
			if (r.value < pfRec.getMaxLoss())
				pfRec.setMaxLoss(r.value);
		}

		boolean pFound = false;
		boolean lFound = false;

		// Adjacent prices that share the extreme are joined with " - ", separate ones with ", ". A
		// run that reaches the last point with an equal neighbour ends in "Infinity".
		for (int i = 0; i < results.size(); i++) {
			if (isEqual(pfRec.getMaxProffit(), results.get(i).value)) {
				if (pFound) {
					if (i == results.size() - 1) {
						if (isEqual(results.get(i).value, results.get(i - 1).value)) {
							pfRec.setMaxProffitAt(pfRec.getMaxProffitAt() + " - Infinity");
						} else {
							pfRec.setMaxProffitAt(pfRec.getMaxProffitAt() + " - " + Util.fDouble(results.get(i).stockPrice));
						}

					} else
						pfRec.setMaxProffitAt(pfRec.getMaxProffitAt() + " - " + Util.fDouble(results.get(i).stockPrice));
				} else
					pfRec.setMaxProffitAt(pfRec.getMaxProffitAt() + ", " + Util.fDouble(results.get(i).stockPrice));
				pFound = true;
			} else
				pFound = false;

			if (isEqual(pfRec.getMaxLoss(), results.get(i).value)) {
				if (lFound) {
					if (i == results.size() - 1) {
						if (isEqual(results.get(i).value, results.get(i - 1).value)) {
							pfRec.setMaxLossAt(pfRec.getMaxLossAt() + " - Infinity");
						} else {
							pfRec.setMaxLossAt(pfRec.getMaxLossAt() + " - " + Util.fDouble(results.get(i).stockPrice));
						}
					} else
						pfRec.setMaxLossAt(pfRec.getMaxLossAt() + " - " + Util.fDouble(results.get(i).stockPrice));
				} else
					pfRec.setMaxLossAt(pfRec.getMaxLossAt() + ", " + Util.fDouble(results.get(i).stockPrice));

				lFound = true;
			} else
				lFound = false;
		}
		// An extreme at the top bound that is still rising or falling there is shown as Infinity.
		// For values −200, −200, 300, 5200 at 0, 90, 100, 5000 the max profit reads Infinity.
		if (isEqual(pfRec.getMaxProffit(), results.get(results.size() - 1).value))
			if (results.get(results.size() - 1).value > results.get(results.size() - 2).value)
				pfRec.setMaxProffitAt("Infinity");

		if (isEqual(pfRec.getMaxLoss(), results.get(results.size() - 1).value))
			if (results.get(results.size() - 1).value < results.get(results.size() - 2).value)
				pfRec.setMaxLossAt("Infinity");

		if (pfRec.getMaxProffitAt().equalsIgnoreCase("Infinity")) {
			maxProfit.setText("Infinity");
		} else {
			maxProfit.setText(Util.fDouble(pfRec.getMaxProffit()));
		}

		if (pfRec.getMaxLossAt().equalsIgnoreCase("Infinity")) {
			maxLoss.setText("Infinity");
		} else {
			maxLoss.setText(Util.ffDouble(pfRec.getMaxLoss()));
		}

		maxProfitAt.setText(pfRec.getMaxProffitAt());
		maxLossAt.setText(pfRec.getMaxLossAt());
	}

	/**
	 * Computes current cost, market value and P&L from a fresh quote request. The CASH price goes
	 * into both cost and value, so it cancels out of the P&L. Options count 100 × size × price,
	 * and a symbol without a quote is valued at 0.
	 */
	private void calculatePnL() {
		String symbols = "";
		for (WhatIfPositionRecord rec : positions) {
			if (symbols.length() == 0) {
				symbols = rec.getSymbol();
			} else {
				symbols += "," + rec.getSymbol();
			}
		}
		OEvvetiaQuotes_Rec quotes = OEvvetiaAPI.getQuotes(symbols);

		double value = 0;
		double cost = 0;
		double pnl = 0;

		for (WhatIfPositionRecord rec : positions) {
			if (rec.getPositionType() == 2) {
				cost += rec.getPrice();
				value += rec.getPrice();
				continue;
			} else if (rec.getPositionType() == 1) {
				cost += 100 * rec.getSize() * rec.getPrice();
				value += 100 * rec.getSize() * getPriceForSymbol(quotes, rec.getSymbol());
			} else if (rec.getPositionType() == 0) {
				cost += 1 * rec.getSize() * rec.getPrice();
				value += 1 * rec.getSize() * getPriceForSymbol(quotes, rec.getSymbol());
			}
		}
		pnl = value - cost;
		pnlLabel.setText(Util.ffDouble(pnl));
		if (pnl >= 0)
			pnlLabel.setStyleId(DefaultStyles.positivedata);
		else
			pnlLabel.setStyleId(DefaultStyles.negativedata);
		costLabel.setText(Util.ffDouble(cost));
		valueLabel.setText(Util.ffDouble(value));

	}

	/**
	 * Returns the bid/ask mid of the first quote matching the symbol, or 0 when there is none.
	 */
	private double getPriceForSymbol(OEvvetiaQuotes_Rec quotes, String symbol) {
		if (quotes == null)
			return 0.0;
		if (quotes.getQuotes() == null)
			return 0.0;
		if (quotes.getQuotes().getQuote() == null)
			return 0.0;

		for (Quote q : quotes.getQuotes().getQuote()) {
			if (q.getSymbol().equalsIgnoreCase(symbol)) {
				return (q.getBid() + q.getAsk()) / 2.0;
			}
		}
		return 0.0;
	}

	/**
	 * Values closer than 0.0001 count as equal.
	 */
	private boolean isEqual(double v1, double v2) {
		if (Math.abs(v1 - v2) < 0.0001)
			return true;
		return false;
	}

	/**
	 * Finds break-even prices for the given day, defaulting to d2. It looks for neighbouring grid
	 * prices whose P&L changes sign and re-prices the gap between them in 0.01 steps. A day
	 * missing from results leaves breakEvenPoints as it was.
	 */
	private void calculateStats(Date secondDate) {
		double mult = 0;
		double cost = modelPositions.getCost();
		ArrayList<Double> prices = new ArrayList();
		OGreeks g = new OGreeks();

		if (secondDate == null)
			secondDate = d2.getDate();
		Calendar date = Calendar.getInstance();
		date.setTime(secondDate);
		date.set(Calendar.HOUR_OF_DAY, 16);
		date.set(Calendar.MINUTE, 15);
		date.set(Calendar.SECOND, 0);
		Map<Double, PositionResult> dayData = null;
		for (Date theDate : results.keySet()) {
			if (isSameDay(theDate, secondDate))
				dayData = results.get(theDate);
		}
		if (dayData == null)
			return;
		PositionResult oldVal = null;
		double oldPrice = 0;
		for (Map.Entry<Double, PositionResult> entry : dayData.entrySet()) {
			PositionResult value = entry.getValue();
			if (oldVal == null) {
			} else {
				// For example, P&L positive at 95 and negative at 96 adds 95.00, 95.01, ... 95.99.
				// A grid price with P&L exactly zero opens no gap, because both tests are strict.
				if (oldVal.getPnl() > 0 && value.getPnl() < 0) {
					double start = oldPrice; // where curve was positive
					double finish = entry.getKey(); // where curve became negative
					for (double i = start; i < finish; i += .01) {
						prices.add(i);
					}
				} else if (oldVal.getPnl() < 0 && value.getPnl() > 0) {
					double start = oldPrice;
					double finish = entry.getKey();
					for (double i = start; i < finish; i += .01) {
						prices.add(i);
					}
				}
			}
			oldPrice = entry.getKey();
			oldVal = value;
		}
		Collections.sort(prices);

		boolean firstTime = true;
		ArrayList<Result> results = new ArrayList();
		for (Double d : prices) {
			double d1 = d;
			double theo = 0;
			for (WhatIfPositionRecord rec : positions) {
				if (!rec.isIsselected())
					continue;
				if (rec.getPositionType() == 1) {
					OptionContract c = rec.getContract();
					// Here the contract mid is passed as calcGreeks' third argument, while the
					// other callers pass 0.0.
					g.calcGreeks(c, d1, ((c.getBid() + c.getAsk()) / 2.0), secondDate.getTime());
					theo += c.getTheo() * rec.getSize() * 100;
					if (firstTime) {
						firstTime = false;
					}
				} else if (rec.getPositionType() == 0) {
					theo += (rec.getSize() * d1);
				}
			}
			Result r = new Result();
			r.stockPrice = d1;
			r.value = cost + theo;
			results.add(r);
		}
		breakEvenPoints = new ArrayList();
		for (int i = 0; i < results.size(); i++) {
			Result r = results.get(i);
			// A crossing from positive to ≤ 0, or from negative to ≥ 0, or a next value within
			// 0.001 of zero, records the next price as a break-even.
			if (i < results.size() - 2) {
				Result r2 = results.get(i + 1);
				if (r.value > 0) {
					if (r2.value <= 0.0 || isZero(r2.value, 0.001)) {
						Result be = new Result();
						be.stockPrice = r2.stockPrice;
						be.value = r2.value;
						breakEvenPoints.add(be);
					}
				} else if (r.value < 0) {
					if (r2.value >= 0 || isZero(r2.value, 0.001)) {
						Result be = new Result();
						be.stockPrice = r2.stockPrice;
						be.value = r2.value;
						breakEvenPoints.add(be);
					}
				}
			}
		}
	}

	public String getUnderlying() {
		return underlying;
	}

	public void setUnderlying(String underlying) {
		this.underlying = underlying;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public WhatIfPositionPanelSettings getSettings() {
		return settings;
	}

	/**
	 * Only stores the reference; the constructor writes the key, underlying and description into
	 * it.
	 */
	public void setSettings(WhatIfPositionPanelSettings settings) {
		this.settings = settings;
	}

	public WebDateField getD1() {
		return d1;
	}

	public void setD1(WebDateField d1) {
		this.d1 = d1;
	}

	public WebDateField getD2() {
		return d2;
	}

	public void setD2(WebDateField d2) {
		this.d2 = d2;
	}

	public WhatIfPositionsTableModel getModelPositions() {
		return modelPositions;
	}

	public void setModelPositions(WhatIfPositionsTableModel modelPositions) {
		this.modelPositions = modelPositions;
	}

	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * Updates the selection button's colour and text to match.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		if (isSelected) {
			selected.setStyleId(DefaultStyles.greenbutton);
			selected.setText(Util.languageUtil.getString("Is Primary"));
		} else {
			selected.setStyleId(DefaultStyles.redbutton);
			selected.setText(Util.languageUtil.getString("Is Secondary"));
		}
	}

	public WhatIfTradeTableModel getModelTrades() {
		return modelTrades;
	}

	public void setModelTrades(WhatIfTradeTableModel modelTrades) {
		// Replacing the model does not rebind the table created in createTradesCenterPanel.
		this.modelTrades = modelTrades;
	}

	public WhatIfPositionsTable getTablePositions() {
		return tablePositions;
	}

	public void setTablePositions(WhatIfPositionsTable tablePositions) {
		this.tablePositions = tablePositions;
	}

	public WhatIfTradeTable getTableTrades() {
		return tableTrades;
	}

	public void setTableTrades(WhatIfTradeTable tableTrades) {
		this.tableTrades = tableTrades;
	}

	/**
	 * Price and value pair used by the max-profit and break-even scans.
	 */
	public class Result {
		public double stockPrice;
		public double	value;
	}

	/**
	 * Exposes the inherited getUI result.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
