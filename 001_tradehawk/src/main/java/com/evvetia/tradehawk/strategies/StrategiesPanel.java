/*
 * Shows the current account's saved trading strategies in a collapsible side list and, for the
 * clicked strategy, a detail view with header totals, a portfolio table and an order table in a
 * vertical split. Each strategy keeps its orders as JSON text in StrategyResponse data. Adding
 * equity or option orders, exercise, assignment or expiry, deleting rows, and changing quantities
 * or comments all rebuild that order list, regenerate portfolio rows through the shared
 * StrategyCalculations, refresh both tables and persist through THAPI.createStrategy. Popovers for
 * create, modify, delete, copy and merge work from the list model. The panel listens on the
 * message dispatcher for refresh and edit messages, and a background loop repaints the header
 * totals on the event thread once a second.
 */
package com.evvetia.tradehawk.strategies;

import com.alee.api.data.BoxOrientation;
import com.alee.extended.collapsible.WebCollapsiblePane;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.list.CheckBoxCellData;
import com.alee.extended.list.CheckBoxListModel;
import com.alee.extended.list.WebCheckBoxList;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.list.WebList;
import com.alee.laf.menu.WebMenuItem;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.separator.WebSeparator;
import com.alee.laf.spinner.WebSpinner;
import com.alee.laf.splitpane.WebSplitPane;
import com.alee.laf.text.WebTextArea;
import com.alee.laf.text.WebTextField;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.managers.notification.NotificationOption;
import com.alee.utils.CoreSwingUtils;
import com.alee.utils.swing.GridBagConstraints;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.db.models.StrategyModel;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.portfolio.system.PortfolioSystemGroupRow;
import com.evvetia.tradehawk.portfolio.system.PortfolioSystemGroupTHModel;
import com.evvetia.tradehawk.responseObjects.StrategyResponse;
import com.evvetia.tradehawk.settings.user.orderpanelsettings.OrderTypeEnum;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderType;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.optionselector.OptionSelectorPanel;
import com.evvetia.tradehawk.whatif.positiontab.WhatIfTradeRecord;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.ComponentUI;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Receives dispatcher messages through onNewMessage and registers as a market data subscriber
 * under KEY. The trade, quote and summary callbacks are empty, so only dispatcher messages change
 * its state.
 */
public class StrategiesPanel extends WebPanel implements IDispachMessages, MarketDataEvents {
	/**
	 * Action string shared by the popup menu, the popover header and the side rules in the OK
	 * handler. The other two actions are matched as the literals "Assignment" and "Expire", and
	 * the OK button text is the action string itself.
	 */
	private static final String EXERCISE = "Exercise";
	private static final long serialVersionUID = 1L;
	/**
	 * A random UUID makes the key differ for every instance, so separate panels register with the
	 * client and the dispatcher under distinct keys.
	 */
	private String KEY = "strategies_" + UUID.randomUUID().toString();
	private WebPanel strategiesMainPanel = new WebPanel(DefaultStyles.headerpanel, new BorderLayout());
	private WebPanel strategiesSidePanel = new WebPanel(DefaultStyles.headerpanel, new BorderLayout());
	private WebPanel header = new WebPanel(DefaultStyles.headerpanel, new BorderLayout());
	private WebPanel strategiesListPanel = new WebPanel(DefaultStyles.headerpanel, new VerticalFlowLayout());
	private WebPanel leftActionPanel = new WebPanel(DefaultStyles.headerpanel, new HorizontalFlowLayout());
	/**
	 * Created by the first call to createDetailsPanel. Whether it is null decides if the detail
	 * view is built from scratch or only refreshed with a new strategy.
	 */
	private WebPanel strategiesDetailHeaderPanel = null;
	private WebPanel strategiesDetailsPanel = new WebPanel(DefaultStyles.headerpanel);
	/**
	 * Each element is a CheckBoxCellData wrapping a StrategyResponse. loadStrategies clears and
	 * refills it, and getCheckedValues decides which quick-menu items appear and which strategies
	 * delete, copy and merge act on.
	 */
	private CheckBoxListModel<StrategyResponse> strategiesListModel = new CheckBoxListModel<>();
	private WebSplitPane splitPane;
	private StrategiesPortfolioPanel strategiesPortfolioPanel;
	private StrategiesOrderPanel strategiesOrderPanel;
	private WebCheckBoxList<StrategyResponse> strategiesList = null;
	/**
	 * These texts are placeholders. updateHeaderDetails overwrites them every second once a
	 * portfolio panel exists.
	 */
	private WebLabel totalValueLbl = ComponentFactory.getWebLabel("$123.00");
	private WebLabel costValueLbl = ComponentFactory.getWebLabel("$234");
	private WebLabel netCostValueLbl = ComponentFactory.getWebLabel("$0");
	private WebLabel valueValueLbl = ComponentFactory.getWebLabel("$23");
	private WebLabel closedValueLbl = ComponentFactory.getWebLabel("$56");
	private WebLabel netCostValuePerShareLbl = ComponentFactory.getWebLabel("$0");
	private WebLabel netCostPerShareLbl = ComponentFactory.getTHLabel("Avg ");
	private WebLabel headerLbl = null;
	/**
	 * Single calculation object shared with the portfolio panel. Each generatePortfolioRows call
	 * replaces its rows from an order list, and getPortfolioSystemRows and getClosedPandl are read
	 * straight after it.
	 */
	private StrategyCalculations strategyCalculations = new StrategyCalculations();
	private WebPopOver createPopOver = null;
	private WebPopOver modifyOrDeletePopOver = null;
	private WebPopOver copyPopOver = null;
	private WebPopOver mergePopOver = null;
	private WebTextArea comments = new WebTextArea(4, 50);
	/**
	 * Last closed profit and loss read from the calculations. updateHeaderDetails adds it to the
	 * portfolio total to form the Total figure.
	 */
	private Double closedValue = 0.0d;
	private Double totalCost = 0.0d;
	private WebPopOver excecisePopover = null;
	/**
	 * Identifies the option selector that this panel opens. onNewMessage accepts a what-if
	 * contract record only when its position panel key equals this value, so selections made for
	 * other panels are ignored.
	 */
	private String optionKey = UUID.randomUUID().toString() + "_Strategy";
	/**
	 * Its value is written as overrideQuantity into every StrategiesData this panel saves, and it
	 * is restored from the stored value when a strategy is clicked in the list.
	 */
	private WebSpinner overrideQty = ComponentFactory.getIntSpinner(1, 0, 100000, 1, 0);
	/**
	 * Tells the portfolio panel whether to apply the spinner quantity. Changing the spinner sets
	 * it; the reset button, a list click, clearDetails and the quantity, price and action messages
	 * clear it.
	 */
	private boolean isOverrideQty = false;
	private WebButton loadButton;

	public StrategiesPanel() {
		// All construction work happens in init, so every field initializer has already run when
		// the layout is built.
		init();
	}

	/**
	 * The side panel is built first because the collapsible pane wraps it. The client and
	 * dispatcher registrations come before loadData, so messages posted while strategies load
	 * still reach this panel.
	 */
	private void init() {
		this.setLayout(new BorderLayout());
		this.strategiesMainPanel.setLayout(new BorderLayout());
		createSidePanel();
		// Strategies List
		WebCollapsiblePane collapsiblePane = new WebCollapsiblePane("Strategies List", strategiesSidePanel);
		collapsiblePane.setExpanded(true);
		collapsiblePane.setHeaderPosition(BoxOrientation.right);
		collapsiblePane.setStyleId(DefaultStyles.strategycollapsiblepane);
		this.strategiesMainPanel.add(collapsiblePane, BorderLayout.WEST);
		this.strategiesDetailsPanel.setLayout(new BorderLayout());
		this.strategiesMainPanel.add(this.strategiesDetailsPanel, BorderLayout.CENTER);
		this.add(this.strategiesMainPanel, BorderLayout.CENTER);
		Util.theClient.addStockSubscriber(this, KEY);
		Util.messageDispacher.addListener(this);
		loadData();
	}

	/**
	 * Can be called from any thread, because the whole body, including the THAPI fetch, runs
	 * through CoreSwingUtils.invokeOnEventDispatchThread and so changes the list model only on the
	 * event thread.
	 */
	public void loadStrategies() {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				// Clearing first makes repeated calls rebuild the list instead of appending
				// duplicates.
				strategiesListModel.removeAll();
				List<StrategyModel> strategies = THAPI
						.getStrategiesForTraderId(Util.userSettings.getBrokerInfo().getTraderId());
				if (strategies != null) {
					// Sorts case-insensitively by lowercasing both names, so "alpha" comes before
					// "Beta" even though uppercase letters sort first in plain string order.
					strategies.sort(new Comparator<StrategyModel>() {
						@Override
						public int compare(StrategyModel o1, StrategyModel o2) {
							return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
						}
					});
					StrategyResponse strategyResponse;
					for (StrategyModel strategy : strategies) {
						// Deletion is soft. A strategy saved with deleted set to the text "true"
						// drops out here on the next load, and so do strategies that belong to a
						// different broker account.
						if (!"true".equals(strategy.getDeleted())
								&& strategy.getAccount().equals(Util.userSettings.getBrokerInfo().getAccount())) {
							strategyResponse = buildStrategyResponse(strategy);
							strategiesListModel.add(new CheckBoxCellData(strategyResponse));
						}
					}
				}
			}
		});
	}

	/**
	 * Converts the stored model into the string-based response used by the UI. Ids become strings,
	 * the JsonNode data becomes its text form, null comments become an empty string, and the name
	 * and comments are trimmed.
	 */
	private StrategyResponse buildStrategyResponse(StrategyModel strategy) {
		StrategyResponse strategyResponse;
		strategyResponse = new StrategyResponse();
		strategyResponse.setAccount(strategy.getAccount());
		strategyResponse.setComments((strategy.getComments() == null) ? "" : strategy.getComments().trim());
		strategyResponse.setData(strategy.getData().toString());
		strategyResponse.setDeleted(strategy.getDeleted());
		strategyResponse.setId(String.valueOf(strategy.getId()));
		strategyResponse.setIsReal(strategy.getIsReal());
		strategyResponse.setName(strategy.getName().trim());
		strategyResponse.setTraderId(String.valueOf(strategy.getTraderId()));
		strategyResponse.setUpdated(strategy.getUpdated());
		return strategyResponse;
	}

	/**
	 * Has two paths. The first call builds the header grid, the order panel, the portfolio rows,
	 * the portfolio panel, the split pane and the comments listener. Later calls reuse those
	 * parts, hand them the new strategy and regenerate the rows. Both paths then refresh the
	 * Closed label and push the shared override state and labels into the portfolio panel.
	 */
	public void createDetailsPanel(StrategyResponse strategy) {
		showDetailsPanel(true);
		if (this.strategiesDetailHeaderPanel == null) {
			this.strategiesDetailHeaderPanel = new WebPanel(DefaultStyles.headerpanel);
			this.strategiesDetailHeaderPanel.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			headerLbl = ComponentFactory.getTHLabel(strategy.getName());
			headerLbl.setStyleId(DefaultStyles.positivedata);
			headerLbl.setFontSize(34);
			WebLabel totalCostLbl = ComponentFactory.getTHLabel("Total");
			totalCostLbl.setHorizontalAlignment(SwingConstants.LEFT);
			WebLabel costLbl = ComponentFactory.getTHLabel("Cost");
			WebLabel valueLbl = ComponentFactory.getTHLabel("Value");

			// Closed
			WebLabel closedLbl = ComponentFactory.getTHLabel("Closed");
			// Net costbasis
			WebLabel netCostLbl = ComponentFactory.getTHLabel("Net Costbasis");

			// Grid plan: row 0 holds the name across nine columns. Rows 2 to 6 put captions in
			// column 0, struts in column 1 and values in column 2. Row 3 continues with net cost
			// basis, the override spinner and the reset button, and the comments area sits in
			// column 13.
			c.anchor = GridBagConstraints.WEST;
			c.gridwidth = 9;
			c.gridx = 0;
			c.gridy = 0;

			strategiesDetailHeaderPanel.add(headerLbl, c);

			c.gridheight = 1;
			c.gridwidth = 1;
			// totalLbl
			c.gridx = 0;
			c.gridy = 2;
			strategiesDetailHeaderPanel.add(totalCostLbl, c);
			// hStrut
			c.gridx = 1;
			c.gridy = 2;
			strategiesDetailHeaderPanel.add(Box.createHorizontalStrut(20), c);
			// Total value
			c.gridx = 2;
			c.gridy = 2;
			strategiesDetailHeaderPanel.add(totalValueLbl, c);
			// Cost
			c.gridx = 0;
			c.gridy = 3;
			strategiesDetailHeaderPanel.add(costLbl, c);
			// hStrut
			c.gridx = 1;
			c.gridy = 3;
			strategiesDetailHeaderPanel.add(Box.createHorizontalStrut(20), c);
			// Cost Value
			c.gridx = 2;
			c.gridy = 3;
			strategiesDetailHeaderPanel.add(costValueLbl, c);
			// hStrut
			c.gridx = 3;
			c.gridy = 3;
			strategiesDetailHeaderPanel.add(Box.createHorizontalStrut(10), c);
			// netCostbasisLbl
			c.gridx = 4;
			c.gridy = 3;
			strategiesDetailHeaderPanel.add(netCostLbl, c);
			c.gridx = 5;
			c.gridy = 3;
			strategiesDetailHeaderPanel.add(Box.createHorizontalStrut(10), c);
			// net costbasis value and per share
			c.gridx = 6;
			c.gridy = 3;

			WebPanel netCostValuePanel = ComponentFactory.getWebPanel();
			netCostValuePanel.setLayout(new FlowLayout());
			netCostValuePanel.add(netCostValueLbl);
			netCostValuePanel.add(Box.createHorizontalStrut(15));
			netCostValuePanel.add(netCostPerShareLbl);
			netCostValuePanel.add(netCostValuePerShareLbl);
			strategiesDetailHeaderPanel.add(netCostValuePanel, c);
			c.gridx = 7;
			c.gridy = 3;
			strategiesDetailHeaderPanel.add(Box.createHorizontalStrut(10), c);
			c.gridx = 8;
			c.gridy = 3;
			strategiesDetailHeaderPanel.add(overrideQty, c);
			// Attached once, because this block runs only on the first build. Programmatic
			// setValue calls made elsewhere also reach it whenever the value actually changes,
			// which sets the flag and posts the message that onNewMessage saves.
			overrideQty.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					isOverrideQty = true;
					strategiesPortfolioPanel.setOverrideQty(isOverrideQty);
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STRATEGIES_OVERRIDE_QTY_CHANGED,
							null);
				}
			});
			c.gridx = 9;
			c.gridy = 3;

			// Reset override quantity
			ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/refresh.png"));
			// Clears the override flag and posts the same message. The save thread then persists
			// the current spinner value while the portfolio panel stops applying it.
			loadButton = new WebButton(DefaultStyles.header_panelbutton);
			
			loadButton.setIcon(icon);
			loadButton.setToolTip("Reset");
			loadButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					isOverrideQty = false;
					strategiesPortfolioPanel.setOverrideQty(isOverrideQty);
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STRATEGIES_OVERRIDE_QTY_CHANGED,
							null);
				}
			});
			strategiesDetailHeaderPanel.add(loadButton, c);

			c.gridx = 10;
			c.gridy = 3;
			strategiesDetailHeaderPanel.add(Box.createHorizontalStrut(10), c);
			// Value
			c.gridx = 0;
			c.gridy = 4;
			strategiesDetailHeaderPanel.add(valueLbl, c);
			// hStrut
			c.gridx = 1;
			c.gridy = 4;
			strategiesDetailHeaderPanel.add(Box.createHorizontalStrut(20), c);
			// Value Value
			c.gridx = 2;
			c.gridy = 4;
			strategiesDetailHeaderPanel.add(valueValueLbl, c);
			// vStrut
			c.gridx = 0;
			c.gridy = 5;
			strategiesDetailHeaderPanel.add(Box.createVerticalStrut(8), c);
			// closedLbl
			c.gridx = 0;
			c.gridy = 6;
			strategiesDetailHeaderPanel.add(closedLbl, c);
			// Strut
			c.gridx = 1;
			c.gridy = 6;
			strategiesDetailHeaderPanel.add(Box.createHorizontalStrut(20), c);
			// Close value
			c.gridx = 2;
			c.gridy = 6;
			strategiesDetailHeaderPanel.add(closedValueLbl, c);
			// hStrut
			c.gridwidth = 1;
			c.gridx = 7;
			c.gridy = 0;
			strategiesDetailHeaderPanel.add(Box.createHorizontalStrut(20), c);
			c.gridwidth = 1;
			// Notes
			c.gridx = 13;
			c.gridy = 1;
			// Spanning six rows with weightx 1 lets the comments area take up the spare width next
			// to all figure rows.
			c.gridheight = 6;
			c.weightx = 1;
			comments.setFontSize(comments.getFontSize() + 1);
			comments.setForeground(ComponentFactory.strategiesNotes);
			WebPanel commentsPanel = ComponentFactory.getWebPanel();
			commentsPanel.setLayout(new HorizontalFlowLayout());
			commentsPanel.add(new WebScrollPane(comments));
			strategiesDetailHeaderPanel.add(commentsPanel, c);
			// hStrut
			c.weightx = 0;
			c.gridx = 14;
			c.gridy = 0;
			c.weightx = 0;
			strategiesDetailHeaderPanel.add(Box.createHorizontalStrut(5), c);

			// hStrut
			c.gridx = 14;
			c.gridy = 1;
			c.weightx = 0;
			strategiesDetailHeaderPanel.add(Box.createHorizontalStrut(5), c);
			this.strategiesDetailsPanel.add(this.strategiesDetailHeaderPanel, BorderLayout.NORTH);
			// The order has to stay: portfolio rows are generated from the order panel's orders,
			// the portfolio panel is built from those rows, and the split pane needs both panels.
			createOrderPanel(strategy);
			// create portfolio rows - start
			strategyCalculations.generatePortfolioRows(this.strategiesOrderPanel.getOrders());

			// create portfolio rows - end
			createPortfolioPanel(strategy,
					strategyCalculations.getPortfolioSystemRows().values().stream().collect(Collectors.toList()));
			createSplitPane();
			this.strategiesDetailsPanel.add(splitPane, BorderLayout.CENTER);
			comments.setText(strategy.getComments());
			// Losing focus posts MSG_STRATEGIES_COMMENTS_CHANGED. onNewMessage copies the text
			// into the strategy and saves it without recalculating the portfolio.
			comments.addFocusListener(new FocusListener() {

				@Override
				public void focusLost(FocusEvent e) {
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_STRATEGIES_COMMENTS_CHANGED,
							null);
				}

				@Override
				public void focusGained(FocusEvent e) {
				}
			});
		} else {
			// Refresh path: the existing order panel takes the new strategy and reloads its rows
			// before the portfolio rows are regenerated from them.
			comments.setText(strategy.getComments());
			headerLbl.setText(strategy.getName());
			this.strategiesOrderPanel.setStrategy(strategy);
			this.strategiesOrderPanel.updateData();
			strategyCalculations.generatePortfolioRows(this.strategiesOrderPanel.getOrders());
			// With a portfolio panel and rows present, the panel is updated in place; otherwise a
			// new portfolio panel is created from the regenerated rows.
			if (strategiesPortfolioPanel != null && strategyCalculations.getPortfolioSystemRows() != null) {
				strategiesPortfolioPanel.setStrategy(strategy,
						strategyCalculations.getPortfolioSystemRows().values().stream().collect(Collectors.toList()));
				strategiesPortfolioPanel.updateData();
			} else {
				createPortfolioPanel(strategy,
						strategyCalculations.getPortfolioSystemRows().values().stream().collect(Collectors.toList()));
			}
		}
		// Values whose magnitude is above 1000 use fPandlFormat and smaller ones use fDouble: a
		// value of -1500 takes the first form and 250.5 the second. Zero counts as positive for
		// the style.
		Double closedPandl = strategyCalculations.getClosedPandl();
		if (closedPandl != null) {
			this.closedValue = closedPandl;
			if (Math.abs(closedPandl) > 1000) {
				closedValueLbl.setText("$" + Util.fPandlFormat(closedPandl));
			} else {
				closedValueLbl.setText("$" + Util.fDouble(closedPandl));
			}
		}
		if (closedPandl >= 0) {
			closedValueLbl.setStyleId(DefaultStyles.positivedata);
		} else {
			closedValueLbl.setStyleId(DefaultStyles.negativedata);
		}
		// Passes in the shared calculation object, the flag, the spinner itself and the two
		// per-share labels, so the portfolio panel reads and writes the same state as this header.
		strategiesPortfolioPanel.setStrategyCalculations(strategyCalculations);
		strategiesPortfolioPanel.setOverrideQty(isOverrideQty);
		strategiesPortfolioPanel.setOverrideQuanity(overrideQty);
		strategiesPortfolioPanel.setNetCostPerShareLbl(netCostPerShareLbl);
		strategiesPortfolioPanel.setNetCostValuePerShareLbl(netCostValuePerShareLbl);

	}

	/**
	 * Returns null when parsing fails, after passing the exception to Util.handleException. The
	 * list click handler uses the result only after a null check.
	 */
	public StrategiesData getStrategiesData(StrategyResponse strategy) {
		String data = strategy.getData();
		// Accepting a single value as an array lets an ordersList that holds one object rather
		// than an array still bind. Unknown properties are ignored further down, so extra keys in
		// the stored JSON do not fail the parse.
		ObjectMapper mapper = new ObjectMapper().enable(
				DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		// Turns every accessor off and then re-enables fields and creators, so Jackson binds
		// directly to fields whatever getters exist. createOrders, copy and merge use the same
		// settings, so what is written and read keeps one shape.
		mapper.setVisibility(PropertyAccessor.ALL, Visibility.NONE);
		mapper.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
		mapper.setVisibility(PropertyAccessor.CREATOR, Visibility.ANY);
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		StrategiesData strategiesData = null;
		try {
			strategiesData = mapper.readValue(data, StrategiesData.class);
		} catch (Exception e) {
			Util.handleException(e);
			return null;
		}
		return strategiesData;
	}

	/**
	 * Each call builds a new portfolio panel and attaches a fresh mouse listener to its table.
	 */
	public void createPortfolioPanel(StrategyResponse strategy, List<PortfolioSystemGroupRow> portfolioRows) {
		strategiesPortfolioPanel = new StrategiesPortfolioPanel();
		strategiesPortfolioPanel.setStrategy(strategy, portfolioRows);
		strategiesPortfolioPanel.loadData();
		// Add listener
		strategiesPortfolioPanel.getPortfolioSystemGroupTable().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				// View row and column indexes are converted to model indexes so sorting or moved
				// columns still pick the right row and column id.
				int row = strategiesPortfolioPanel.getPortfolioSystemGroupTable().rowAtPoint(me.getPoint());
				int modelRow = strategiesPortfolioPanel.getPortfolioSystemGroupTable().convertRowIndexToModel(row);
				PortfolioSystemGroupRow rowModel = ((List<PortfolioSystemGroupRow>) strategiesPortfolioPanel
						.getPortfolioSystemGroupTHModel().getData()).get(modelRow);
				int col = strategiesPortfolioPanel.getPortfolioSystemGroupTable().columnAtPoint(me.getPoint());
				int column = strategiesPortfolioPanel.getPortfolioSystemGroupTable().convertColumnIndexToModel(col);
				int id = ((PortfolioSystemGroupTHModel) strategiesPortfolioPanel.getPortfolioSystemGroupTable()
						.getModel()).getActualColumnOrder(column);
				// The menu opens only when the clicked column's actual id is 0, the row is a data
				// row and its symbol is an option symbol.
				if (id == 0 && strategiesPortfolioPanel.isDataRow(rowModel)
						&& Util.isOption(rowModel.getStockPosition().getPosition().getSymbol())) {
					WebPopupMenu menu = new WebPopupMenu();
					// A long position (quantity above 0) offers Exercise and a short one offers
					// Assignment. Expire worthless is added in every case, so a zero quantity
					// shows only that item.
					if (rowModel.getStockPosition().getPosition().getQuantity() > 0) {
						WebMenuItem excercizeStrategy = new WebMenuItem("Exercise ");
						menu.add(excercizeStrategy);
						excercizeStrategy.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								// Each item rebuilds the popover for the chosen action before
								// showing it below the clicked component.
								excerciseOrAssignmentPanel(CoreSwingUtils.getNonNullWindowAncestor(me.getComponent()),
										rowModel, EXERCISE);
								excecisePopover.show(me.getComponent(), PopOverDirection.down);
							}
						});
					}
					if (rowModel.getStockPosition().getPosition().getQuantity() < 0) {
						WebMenuItem assignmentStrategy = new WebMenuItem("Assignment ");
						menu.add(assignmentStrategy);
						assignmentStrategy.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								excerciseOrAssignmentPanel(CoreSwingUtils.getNonNullWindowAncestor(me.getComponent()),
										rowModel, "Assignment");
								excecisePopover.show(me.getComponent(), PopOverDirection.down);
							}
						});
					}
					WebMenuItem assignmentStrategy = new WebMenuItem("Expire worthless");
					menu.add(assignmentStrategy);
					assignmentStrategy.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							excerciseOrAssignmentPanel(CoreSwingUtils.getNonNullWindowAncestor(me.getComponent()),
									rowModel, "Expire");
							excecisePopover.show(me.getComponent(), PopOverDirection.down);
						}
					});
					menu.show(me.getComponent(), me.getX(), me.getY());
				}
			}
		});
	}

	/**
	 * Disposes any previous popover before building a new one. The header shows the action (no
	 * label for Expire) and the contract name. The quantity spinner is bounded by the position
	 * size, and OK turns the choice into synthetic filled orders that go through createOrders.
	 */
	public void excerciseOrAssignmentPanel(Window parent, PortfolioSystemGroupRow rowModel, String type) {
		if (excecisePopover != null) {
			excecisePopover.dispose();
			excecisePopover = null;
		}
		excecisePopover = new WebPopOver(parent);
		excecisePopover.setPadding(15);
		excecisePopover.setWindowOpaque(true);
		excecisePopover.getRootPane().setBackground(ComponentFactory.colorBackGround);
		excecisePopover.getRootPane().setOpaque(true);
		WebPanel containerPanel = new WebPanel(DefaultStyles.headerpanel);
		containerPanel.setLayout(new BorderLayout());
		WebPanel containerHeader = ComponentFactory.getWebPanel();
		containerHeader.setLayout(new VerticalFlowLayout());
		if (EXERCISE.equals(type)) {
			containerHeader.add(ComponentFactory.getTHLabel("Exercise "));
		} else if ("Assignment".equals(type)) {
			containerHeader.add(ComponentFactory.getTHLabel("Assignment "));
		}
		containerHeader.add(ComponentFactory
				.getTHLabel(Util.getContractName(rowModel.getStockPosition().getPosition().getSymbol())));
		containerHeader.add(Box.createVerticalStrut(5));
		containerHeader.add(new WebSeparator(SwingConstants.HORIZONTAL));
		containerHeader.add(Box.createVerticalStrut(5));
		containerPanel.add(containerHeader, BorderLayout.NORTH);
		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new GridBagLayout());
		containerPanel.add(container, BorderLayout.CENTER);
		GridBagConstraints c2 = new GridBagConstraints();
		c2.anchor = GridBagConstraints.WEST;
		// Widgets
		// Quantity label
		c2.gridx = 1;
		c2.gridy = 1;
		WebLabel label = ComponentFactory.getTHLabel("Quantity");
		container.add(label, c2);
		c2.gridx = 2;
		c2.gridy = 1;
		container.add(Box.createHorizontalStrut(50), c2);
		// The spinner upper bound is the absolute position size: a short position of -3 gives a
		// range of 0 to 3, starting at 3.
		int finalQty = rowModel.getStockPosition().getPosition().getQuantity().intValue();
		if (rowModel.getStockPosition().getPosition().getQuantity().intValue() < 0) {
			finalQty = -1 * finalQty;
		}
		WebSpinner qty = ComponentFactory.getIntSpinner(0, 0, finalQty, 1, 0);
		qty.setValue(finalQty);
		qty.setPreferredSize(200, 30);
		c2.gridx = 3;
		c2.gridy = 1;
		c2.anchor = GridBagConstraints.WEST;
		container.add(qty, c2);
		WebButton ok = new WebButton(DefaultStyles.acceptbutton, type);
		ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					if (strategiesOrderPanel != null && strategiesOrderPanel.getTable() != null) {
						boolean isEquityFound = strategiesOrderPanel.getOrders().stream()
								.anyMatch(orderRow -> orderRow.isEquity());
						// When no equity row exists and the action is not Expire, an "Equity"
						// header row is added to the order panel's list first. Expire creates no
						// equity order, so it needs no header.
						if (!isEquityFound && (!"Expire".equals(type))) {
							OrderRowData header = new OrderRowData("Equity");
							strategiesOrderPanel.getOrders().add(header);
						}
						// create Equity order
						double equityQty = ((int) qty.getValue()) * 100;
						double lastFilledPrice = Util.getStrike(rowModel.getStockPosition().getPosition().getSymbol());
						List<OrderRowData> list = new ArrayList<>();
						// Synthetic orders get random long ids instead of broker ids.
						Random random = new Random();
						if(!"Expire".equals(type)) {
							OrderRowData equityOrder = new OrderRowData();
							equityOrder.setEquity(true);
							TradeHawkOrder tradeHawkOrder = new TradeHawkOrder();
							Order order = new Order();
							order.setClass_(EvvetiaOrderType.equity.name());
							order.setId(random.nextLong());
							order.setLastFillQuantity(equityQty);
							order.setCreateDate(Util.apiDateFormat.format(new Date()));
							// Equity side table: exercising a long call buys shares, assignment on
							// a short call sells them, exercising a long put sells and assignment
							// on a short put buys. Any other combination leaves the side unset.
							if (EXERCISE.equals(type)
									&& rowModel.getStockPosition().getPosition().getQuantity() > 0
									&& Util.getIsCall(rowModel.getStockPosition().getPosition().getSymbol())) {
								order.setSide("buy");
							} else if ("Assignment".equals(type)
									&& rowModel.getStockPosition().getPosition().getQuantity() < 0
									&& Util.getIsCall(rowModel.getStockPosition().getPosition().getSymbol())) {
								order.setSide("sell");
							} else if (EXERCISE.equals(type)
									&& rowModel.getStockPosition().getPosition().getQuantity() > 0
									&& Util.getIsPut(rowModel.getStockPosition().getPosition().getSymbol())) {
								order.setSide("sell");
							} else if ("Assignment".equals(type)
									&& rowModel.getStockPosition().getPosition().getQuantity() < 0
									&& Util.getIsPut(rowModel.getStockPosition().getPosition().getSymbol())) {
								order.setSide("buy");
							}
							order.setLastFillPrice(lastFilledPrice);
							order.setAvgFillPrice(lastFilledPrice);
							order.setQuantity(equityQty);
							order.setDuration("day");
							order.setExecQuantity(equityQty);
							order.setOptionSymbol(null);
							order.setPrice(lastFilledPrice);
							// The order is stamped as a fully filled day limit order with nothing
							// remaining, so the calculations treat it as executed at the strike.
							order.setRemainingQuantity(0.0);
							order.setStatus("filled");
							order.setSymbol(Util.getStockSymbol(rowModel.getStockPosition().getPosition().getSymbol()));
							order.setType("limit");
							tradeHawkOrder.setEvvetiaOrder(order);
							equityOrder.setOrder(tradeHawkOrder);
							equityOrder.setDescription("from  " + type + "  "
									+ Util.getContractName(rowModel.getStockPosition().getPosition().getSymbol()));
							list.add(equityOrder);
						}
						// Add option order
						OrderRowData optionOrderRowData = new OrderRowData();
						optionOrderRowData.setOption(true);
						TradeHawkOrder optionTradeHawkOrder = new TradeHawkOrder();
						Order optionOrder = new Order();
						optionOrder.setClass_(EvvetiaOrderType.option.name());
						optionOrder.setId(random.nextLong());
						optionOrder.setLastFillQuantity(Double.parseDouble(qty.getValue().toString()));
						lastFilledPrice=0.0;
						optionOrder.setCreateDate(Util.apiDateFormat.format(new Date()));

						// For every action type the branches give a long position (quantity above
						// 0) a sell and a short position a buy, provided the symbol is recognised
						// as a call or a put.
						if (EXERCISE.equals(type)
								&& rowModel.getStockPosition().getPosition().getQuantity() > 0
								&& Util.getIsCall(rowModel.getStockPosition().getPosition().getSymbol())) {
							optionOrder.setSide("sell");
						} else if (EXERCISE.equals(type)
								&& rowModel.getStockPosition().getPosition().getQuantity() < 0
								&& Util.getIsCall(rowModel.getStockPosition().getPosition().getSymbol())) {
							optionOrder.setSide("buy");
						} else if (EXERCISE.equals(type)
								&& rowModel.getStockPosition().getPosition().getQuantity() > 0
								&& Util.getIsPut(rowModel.getStockPosition().getPosition().getSymbol())) {
							optionOrder.setSide("sell");
						} else if (EXERCISE.equals(type)
								&& rowModel.getStockPosition().getPosition().getQuantity() < 0
								&& Util.getIsPut(rowModel.getStockPosition().getPosition().getSymbol())) {
							optionOrder.setSide("buy");
						} else if ("Assignment".equals(type)
								&& rowModel.getStockPosition().getPosition().getQuantity() < 0
								&& Util.getIsCall(rowModel.getStockPosition().getPosition().getSymbol())) {
							optionOrder.setSide("buy");
						} else if ("Assignment".equals(type)
								&& rowModel.getStockPosition().getPosition().getQuantity() > 0
								&& Util.getIsCall(rowModel.getStockPosition().getPosition().getSymbol())) {
							optionOrder.setSide("sell");
						} else if ("Assignment".equals(type)
								&& rowModel.getStockPosition().getPosition().getQuantity() < 0
								&& Util.getIsPut(rowModel.getStockPosition().getPosition().getSymbol())) {
							optionOrder.setSide("buy");
						} else if ("Assignment".equals(type)
								&& rowModel.getStockPosition().getPosition().getQuantity() > 0
								&& Util.getIsPut(rowModel.getStockPosition().getPosition().getSymbol())) {
							optionOrder.setSide("sell");
						} else if ("Expire".equals(type)
								&& rowModel.getStockPosition().getPosition().getQuantity() > 0
								&& Util.getIsCall(rowModel.getStockPosition().getPosition().getSymbol())) {
							optionOrder.setSide("sell");
						} else if ("Expire".equals(type)
								&& rowModel.getStockPosition().getPosition().getQuantity() < 0
								&& Util.getIsCall(rowModel.getStockPosition().getPosition().getSymbol())) {
							optionOrder.setSide("buy");
						} else if ("Expire".equals(type)
								&& rowModel.getStockPosition().getPosition().getQuantity() < 0
								&& Util.getIsPut(rowModel.getStockPosition().getPosition().getSymbol())) {
							optionOrder.setSide("buy");
						} else if ("Expire".equals(type)
								&& rowModel.getStockPosition().getPosition().getQuantity() > 0
								&& Util.getIsPut(rowModel.getStockPosition().getPosition().getSymbol())) {
							optionOrder.setSide("sell");
						}
						optionOrder.setLastFillPrice(lastFilledPrice);
						optionOrder.setAvgFillPrice(lastFilledPrice);
						optionOrder.setDuration("day");
						optionOrder.setExecQuantity(optionOrder.getLastFillQuantity());
						optionOrder.setOptionSymbol(rowModel.getStockPosition().getPosition().getSymbol());
						optionOrder.setPrice(0.0);
						// Remaining quantity is the position quantity minus the chosen amount:
						// closing 3 of a long 5 leaves 2.
						optionOrder
								.setRemainingQuantity(rowModel.getStockPosition().getPosition().getQuantity()
										- Double.parseDouble(qty.getValue().toString()));
						optionOrder.setStatus("filled");
						optionOrder
								.setSymbol(Util.getStockSymbol(rowModel.getStockPosition().getPosition().getSymbol()));
						optionOrder.setType("limit");
						optionTradeHawkOrder.setEvvetiaOrder(optionOrder);
						optionOrderRowData.setOrder(optionTradeHawkOrder);
						optionOrderRowData.setDescription(type);
						list.add(optionOrderRowData);
						// The equity row, when there is one, is appended before the option row,
						// and createOrders both refreshes the tables and persists.
						createOrders(list, rowModel);
					}
				} catch (Exception ex) {
					Util.handleException(ex);
				}
				// The popover is disposed after OK even when an exception was caught and handled.
				excecisePopover.dispose();
			}
		});
		WebButton cancel = new WebButton(DefaultStyles.cancelbutton, "Cancel");
		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				excecisePopover.dispose();
			}
		});
		// Footer panel
		WebPanel footerPanel = ComponentFactory.getWebPanel();
		footerPanel.setLayout(new VerticalFlowLayout());
		footerPanel.add(Box.createVerticalStrut(5));
		footerPanel.add(new WebSeparator(SwingConstants.HORIZONTAL));
		footerPanel.add(Box.createVerticalStrut(5), c2);
		WebPanel footerCompPanel = ComponentFactory.getWebPanel();
		footerCompPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		footerCompPanel.add(cancel);
		footerCompPanel.add(ok);
		footerPanel.add(footerCompPanel);
		containerPanel.add(footerPanel, BorderLayout.SOUTH);
		excecisePopover.add(containerPanel);
	}

	/**
	 * Merges new rows into the current strategy. It parses the stored data (null is treated as an
	 * empty object), keeps the existing ordersList, records the spinner value, appends the new
	 * rows and serializes the result back into the strategy. It then refreshes the order panel,
	 * regenerates portfolio rows from the merged list, refreshes the portfolio panel and persists.
	 * Any parse or write failure returns before anything changes.
	 */
	public void createOrders(List<OrderRowData> orderRowDatas, PortfolioSystemGroupRow rowModel) {
		ObjectMapper mapper = new ObjectMapper().enable(
				DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		mapper.setVisibility(PropertyAccessor.ALL, Visibility.NONE);
		mapper.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
		mapper.setVisibility(PropertyAccessor.CREATOR, Visibility.ANY);
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		ArrayList<OrderRowData> ordersList = new ArrayList<>();
		StrategiesData strategiesData;
		String ordersListStr = strategiesOrderPanel.getStrategy().getData();
		String mergedStr = null;
		try {
			// A strategy created with no data reaches here with null data, so the empty object
			// lets it receive its first orders.
			strategiesData = mapper.readValue(ordersListStr == null ? "{}" : ordersListStr,
					StrategiesData.class);
			// With no stored list, a fresh StrategiesData replaces the parsed one, so only the new
			// rows are kept.
			if (strategiesData != null && strategiesData.getOrdersList() != null) {
				ordersList.addAll(strategiesData.getOrdersList());
			} else {
				strategiesData = new StrategiesData();
			}
			if (overrideQty != null) {
				strategiesData.setOverrideQuantity((Integer) overrideQty.getValue());
			}
			ordersList.addAll(orderRowDatas);
			strategiesData.setOrdersList(ordersList);

			mergedStr = mapper.writeValueAsString(strategiesData);
		} catch (JsonMappingException e2) {
			Util.handleException(e2);
			return;
		} catch (Exception e1) {
			Util.handleException(e1);
			return;
		}
		StrategyResponse strategyResponse = this.strategiesOrderPanel.getStrategy();
		strategyResponse.setData(mergedStr);
		this.strategiesOrderPanel.setStrategy(strategyResponse);
		this.strategiesOrderPanel.updateData();
		strategyCalculations.generatePortfolioRows(ordersList);
		strategiesPortfolioPanel.setStrategy(this.strategiesOrderPanel.getStrategy(),
				strategyCalculations.getPortfolioSystemRows().values().stream().collect(Collectors.toList()));
		strategiesPortfolioPanel.updateData();
		// Update database
		StrategiesData strategiesData1 = new StrategiesData();
		strategiesData1.setOrdersList(this.strategiesOrderPanel.getOrders().stream()
				.filter(orderRowData -> !orderRowData.isHeader()).collect(Collectors.toList()));
		if (overrideQty != null) {
			strategiesData1.setOverrideQuantity((Integer) overrideQty.getValue());
		}
		this.strategiesOrderPanel.getStrategy().setUpdated(LocalDateTime.now());
		this.strategiesOrderPanel.getStrategy().setComments(comments.getText());
		updateStrategy(this.strategiesOrderPanel.getStrategy(), strategiesData1);
	}

	/**
	 * Builds a new order panel and wires three actions to it: the delete column in its table, the
	 * add-equity button and the add-option button.
	 */
	public void createOrderPanel(StrategyResponse strategy) {
		strategiesOrderPanel = new StrategiesOrderPanel();
		strategiesOrderPanel.setStrategy(strategy);
		strategiesOrderPanel.loadData();
		this.strategiesOrderPanel.getTable().addMouseListener(new MouseAdapter() {
			@SuppressWarnings("unchecked")
			@Override
			public void mousePressed(MouseEvent e) {
				int columnIndex = strategiesOrderPanel.getTable().columnAtPoint(e.getPoint());
				int column = strategiesOrderPanel.getTable().convertColumnIndexToModel(columnIndex);
				int id = ((StrategiesOrderTHModel) strategiesOrderPanel.getTable().getModel())
						.getActualColumnOrder(column);
				// delete order
				if (id == 15) {
					// Starts at 0, which equals YES_OPTION in Swing's option pane, so when cancel
					// confirmation is off the row is removed without asking.
					int result = 0;
					if (Util.userSettings.getTradingSettings().isCanceConfirmation()) {
						result = WebOptionPane.showConfirmDialog(null, "Are sure you want remove order?",
								"Strategy Orders", WebOptionPane.YES_NO_OPTION);
					}
					if (result == WebOptionPane.YES_OPTION) {
						int row = strategiesOrderPanel.getTable().rowAtPoint(e.getPoint());
						int modelRow = strategiesOrderPanel.getTable().convertRowIndexToModel(row);
						OrderRowData rowModel = ((List<OrderRowData>) ((StrategiesOrderTHModel) strategiesOrderPanel
								.getTable().getModel()).getData()).get(modelRow);
						// The clicked row's order class, for example "equity" or "option", selects
						// every order of that class plus the header row whose symbol matches it
						// case-insensitively. A count of 2 means one order and its header, so both
						// go and no empty section is left; otherwise only the clicked row is
						// removed.
						String type = rowModel.getOrder().getEvvetiaOrder().getClass_();
						// Get based on type equity or option
						List<OrderRowData> list = strategiesOrderPanel.getOrders().stream().filter(
								orderRowData -> (orderRowData.getOrder() != null
										&& type.equalsIgnoreCase(orderRowData.getOrder().getEvvetiaOrder().getClass_()))
										|| (orderRowData.isHeader() && type.equalsIgnoreCase(orderRowData.getSymbol())))
								.collect(Collectors.toList());
						if (list.size() == 2) {
							for (OrderRowData rowdata : list) {
								strategiesOrderPanel.getOrders().remove(rowdata);
							}
						} else {
							strategiesOrderPanel.getOrders().remove(rowModel);
						}
						// update save the database
						StrategiesData strategiesData = new StrategiesData();
						strategiesData.setOrdersList(strategiesOrderPanel.getOrders().stream()
								.filter(orderRowData -> !orderRowData.isHeader()).collect(Collectors.toList()));
						strategiesOrderPanel.getStrategy().setUpdated(LocalDateTime.now());
						strategiesOrderPanel.getStrategy().setComments(comments.getText());
						strategiesData.setOverrideQuantity((Integer) overrideQty.getValue());
						updateStrategy(strategiesOrderPanel.getStrategy(), strategiesData);
						// updating the tables
						strategyCalculations.generatePortfolioRows(strategiesOrderPanel.getOrders());
						strategiesPortfolioPanel.setStrategy(strategiesOrderPanel.getStrategy(),
								strategyCalculations.getPortfolioSystemRows().values().stream()
										.collect(Collectors.toList()));
						strategiesPortfolioPanel.updateData();
					}
				}
			}
		});
		// Add equity order
		if (strategiesOrderPanel.getEquityBtn() != null) {
			strategiesOrderPanel.getEquityBtn().addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Checks run in order: symbol not empty, quantity not 0, price not 0. The
					// first failure shows a notification and stops.
					if (StringUtils.isEmpty(strategiesOrderPanel.getEquitySymbol().getText())) {
						NotificationManager.showNotification("Enter symbol.", NotificationIcon.error.getIcon());
						return;
					}
					if ((int) strategiesOrderPanel.getEquityQty().getValue() == 0) {
						NotificationManager.showNotification("Enter qutantity greater than 0",
								NotificationIcon.error.getIcon());
						return;
					}
					if ((double) strategiesOrderPanel.getEquityPrice().getValue() == 0) {
						NotificationManager.showNotification("Enter qutantity greater than 0",
								NotificationIcon.error.getIcon());
						return;
					}
					// Orders are added only while the equity popover exists, and that popover is
					// disposed afterwards even when creation threw.
					if (strategiesOrderPanel.getEquityPopover() != null) {
						try {
							ArrayList<OrderRowData> newOrderList = new ArrayList<>();
							// The symbol is uppercased and the side lowercased before the row is
							// built, so "aapl" with side "Buy" becomes "AAPL" with "buy".
							newOrderList
									.add(strategiesOrderPanel.createOrderRowData(OrderTypeEnum.Equity,
											strategiesOrderPanel.getEquitySymbol().getText().toUpperCase(),
											strategiesOrderPanel.getEquitySide().getSelectedItem().toString()
													.toLowerCase(),
											(double) strategiesOrderPanel.getEquityPrice().getValue(),
											(int) strategiesOrderPanel.getEquityQty().getValue(), null,
											strategiesOrderPanel.getEquityDescription().getText(), true, false));
							createOrders(newOrderList, null);
							// Clear the text and qty
							strategiesOrderPanel.getEquitySymbol().setText("");
							strategiesOrderPanel.getEquitySide().setSelectedIndex(0);
							strategiesOrderPanel.getEquityQty()
									.setValue(Util.userSettings.getStrategiesSettings().getEquitySize());
							strategiesOrderPanel.getEquityDescription().setText("");
							strategiesOrderPanel.getEquityPrice().setValue(0d);
						} catch (Exception ex) {
							Util.handleException(ex);
						}
						strategiesOrderPanel.getEquityPopover().dispose();
					}
				}
			});
		}
		if (this.strategiesOrderPanel.getOptionBtn() != null) {
			strategiesOrderPanel.getOptionBtn().addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Three event-thread tasks run one after another: set the wait cursor on the
					// root window, open the option selector popover, then restore the default
					// cursor.
					CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

						public void run() {
							SwingUtilities.getRoot(strategiesOrderPanel.getOptionBtn())
									.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						}
					});

					CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

						@Override
						public void run() {
							WebPopOver popOver = new WebPopOver(StrategiesPanel.this);
							// The selector is given optionKey. Its picks come back through
							// onNewMessage, which accepts only records carrying this key. The
							// popover closes when it loses focus.
							OptionSelectorPanel pp = new OptionSelectorPanel(optionKey, true);
							popOver.add(pp);
							popOver.setCloseOnFocusLoss(true);
							popOver.setPadding(1);
							popOver.setWindowOpaque(true);
							popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
							popOver.getRootPane().setOpaque(true);
							popOver.show(strategiesOrderPanel.getOptionBtn(), PopOverDirection.up);
						}
					});
					CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

						public void run() {
							SwingUtilities.getRoot(strategiesOrderPanel.getOptionBtn())
									.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
					});
				}
			});
		}
	}

	/**
	 * Portfolio panel on top and order panel below. The divider starts at 450 pixels, and a resize
	 * weight of 0.5 shares extra space evenly between them.
	 */
	public void createSplitPane() {
		splitPane = new WebSplitPane(WebSplitPane.VERTICAL_SPLIT, strategiesPortfolioPanel, strategiesOrderPanel);
		splitPane.setDividerLocation(450);
		splitPane.setResizeWeight(0.5);
		splitPane.setContinuousLayout(true);
	}

	/**
	 * Builds the quick-menu header followed by a 95 pixel strut, and the strategies list inside a
	 * scroll pane below it.
	 */
	public void createSidePanel() {
		this.strategiesSidePanel.setLayout(new BorderLayout());
		WebButton actionButton = createQuickMenu();
		leftActionPanel.add(actionButton);
		// Add gap
		leftActionPanel.add(Box.createHorizontalStrut(95));
		this.header.add(leftActionPanel, BorderLayout.NORTH);
		this.strategiesSidePanel.add(header, BorderLayout.NORTH);
		
		strategiesList = new WebCheckBoxList<StrategyResponse>(strategiesListModel);
		strategiesList.setSelectOnHover(false);
		// Does nothing when no row is selected. Otherwise it clears the override flag, shows the
		// strategy, and then applies the stored override quantity.
		strategiesList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (strategiesList.getSelectedValue() == null) {
					return;
				}
				isOverrideQty = false;
				StrategyResponse strategyResponse = (StrategyResponse) (((CheckBoxCellData) strategiesList
						.getSelectedValue()).getUserObject());
				createDetailsPanel(strategyResponse);
				StrategiesData strategiesData = getStrategiesData(strategyResponse);
				// An empty orders list resets the spinner to 0.
				if(strategiesData != null && CollectionUtils.isEmpty(strategiesData.getOrdersList())) {
					overrideQty.setValue(0);
				}
				//If Override quantity reseted to 0 then do not override the quanity
				if(strategiesData != null && (strategiesData.getOverrideQuantity() == null ||
						strategiesData.getOverrideQuantity()!=0))
					if(strategiesData.getOverrideQuantity() != null) {
						isOverrideQty = true;
						overrideQty.setValue(strategiesData.getOverrideQuantity());
					}else {
						isOverrideQty = false;
					}
				// createDetailsPanel already ran with the flag cleared, so the final value is
				// pushed again here and the tooltip colours are refreshed.
				strategiesPortfolioPanel.setOverrideQty(isOverrideQty);
				strategiesPortfolioPanel.updateColorTooltip();
			}
		});
		WebScrollPane scrollListPane = new WebScrollPane(DefaultStyles.th_scrollpane);
		scrollListPane.setViewportView(strategiesList);
		this.strategiesSidePanel.add(scrollListPane, BorderLayout.CENTER);
	}

	/**
	 * The menu is rebuilt on every press, so its items follow the current checked count: Create
	 * and Modify always, Delete and Copy with at least one checked strategy, Merge with more than
	 * one.
	 */
	private WebButton createQuickMenu() {
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/quick-menu.png"));
		WebButton quickMenuButton = new WebButton(DefaultStyles.header_panelbutton);
		quickMenuButton.setText("Menu");
		quickMenuButton.setIcon(icon);
		quickMenuButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				WebPopupMenu menu = new WebPopupMenu();
				WebMenuItem createStrategy = ComponentFactory.getWebMenuItem("Create ");
				menu.add(createStrategy);
				createStrategy.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						createPanel(CoreSwingUtils.getNonNullWindowAncestor(quickMenuButton));
						createPopOver.show(quickMenuButton, PopOverDirection.down);
					}
				});
				WebMenuItem modifyStrategy = ComponentFactory.getWebMenuItem("Modify ");
				menu.add(modifyStrategy);
				modifyStrategy.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						modifyOrDeletePanel(CoreSwingUtils.getNonNullWindowAncestor(quickMenuButton), "Modify");
						modifyOrDeletePopOver.show(quickMenuButton, PopOverDirection.down);
					}
				});
				// Display only if a strategy is checked
				if (strategiesListModel.getCheckedValues().size() > 0) {
					WebMenuItem deleteStrategy = ComponentFactory.getWebMenuItem("Delete ");
					menu.add(deleteStrategy);
					deleteStrategy.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							// Soft-deletes each checked strategy by saving it again with deleted
							// "true" and its own id and data, then reloads the list and clears the
							// detail view. The else branch covers the checked set becoming empty
							// after the menu was built, and opens the delete popover instead.
							if (strategiesListModel.getCheckedValues().size() > 0) {
								for (StrategyResponse strategyResponse : strategiesListModel.getCheckedValues()) {
									StrategyModel strategyModel = buildStrategy(strategyResponse.getName(),
											strategyResponse.getComments(), "true", true);
									// The stored data is parsed back into a JsonNode because
									// StrategyModel holds data as a tree, not text.
									strategyModel.setData(getJsonNode(strategyResponse.getData()));
									strategyModel.setId(Long.valueOf(strategyResponse.getId()));
									THAPI.createStrategy(strategyModel);
								}
								loadStrategies();
								// clear details panel
								clearDetails();
							} else {
								modifyOrDeletePanel(CoreSwingUtils.getNonNullWindowAncestor(quickMenuButton), "Delete");
								modifyOrDeletePopOver.show(quickMenuButton, PopOverDirection.down);
							}
						}
					});
					WebMenuItem copyStrategy = ComponentFactory.getWebMenuItem("Copy ");
					menu.add(copyStrategy);
					copyStrategy.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							// Repeats the checked count test at click time, because the menu was
							// built earlier and checks may have changed since.
							if (strategiesListModel.getCheckedValues().size() < 1) {
								NotificationManager.showNotification(copyStrategy, "Please select strategies for copy.",
										NotificationIcon.error.getIcon(), NotificationOption.yes);
								return;
							}
							copyPanel(CoreSwingUtils.getNonNullWindowAncestor(quickMenuButton));
							copyPopOver.show(quickMenuButton, PopOverDirection.down);
						}
					});
				}
				if (strategiesListModel.getCheckedValues().size() > 1) {
					WebMenuItem mergeStrategy = ComponentFactory.getWebMenuItem("Merge ");
					menu.add(mergeStrategy);
					mergeStrategy.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(ActionEvent e) {
							if (strategiesListModel.getCheckedValues().size() < 1) {
								NotificationManager.showNotification(mergeStrategy, "Please select strategies for merge.",
										NotificationIcon.error.getIcon(), NotificationOption.yes);
								return;
							}
							mergePanel(CoreSwingUtils.getNonNullWindowAncestor(quickMenuButton));
							mergePopOver.show(quickMenuButton, PopOverDirection.down);
						}
					});
				}
				menu.showBelow(quickMenuButton);
			}
		});
		return quickMenuButton;
	}

	/**
	 * Resets the detail view without using a null strategy. It builds a placeholder named "Empty"
	 * with no orders and override quantity 0, clears the override state, rebuilds or refreshes the
	 * detail parts from that placeholder on the event thread, and then hides the detail panel.
	 */
	public void clearDetails() {
		StrategyResponse emptyStrategy = new StrategyResponse();
		emptyStrategy.setAccount(Util.getAccount());
		emptyStrategy.setComments("");
		emptyStrategy.setData("{\"overrideQuantity\":0,\"ordersList\":[]}");
		emptyStrategy.setDeleted("false");
		emptyStrategy.setIsReal(true);
		emptyStrategy.setName("Empty");
		emptyStrategy.setTraderId(String.valueOf(Util.userSettings.getBrokerInfo().getTraderId()));
		// Reset values
		isOverrideQty = false;
		// Spinner, portfolio panel and detail rebuild are handled on the event thread because
		// clearDetails is also reached from dispatcher messages.
		CoreSwingUtils.invokeOnEventDispatchThread(()-> {
		overrideQty.setValue(0);
		if (strategiesPortfolioPanel != null) {
			strategiesPortfolioPanel.setOverrideQty(isOverrideQty);
			strategiesPortfolioPanel.setOverrideQuanity(overrideQty);
		}
		createDetailsPanel(emptyStrategy);
			strategiesDetailsPanel.setVisible(false);
		});
	}

	/**
	 * Parts that do not exist yet are skipped because they are created on the first
	 * createDetailsPanel call; only strategiesDetailsPanel exists from the start.
	 */
	public void showDetailsPanel(boolean isShow) {
		if (strategiesDetailHeaderPanel != null) {
			strategiesDetailHeaderPanel.setVisible(isShow);
		}
		if (strategiesOrderPanel != null) {
			strategiesOrderPanel.setVisible(isShow);
		}
		if (strategiesPortfolioPanel != null) {
			strategiesPortfolioPanel.setVisible(isShow);
		}
		if (splitPane != null) {
			splitPane.setVisible(isShow);
		}
		strategiesDetailsPanel.setVisible(isShow);
	}

	/**
	 * Copies only the first checked strategy, even when several are checked. Name and comment
	 * start empty, and the new strategy gets its own name and comment with the source's data;
	 * buildStrategy sets no id on the new model.
	 */
	public void copyPanel(Window parent) {
		if (copyPopOver != null) {
			copyPopOver.dispose();
			copyPopOver = null;
		}
		copyPopOver = new WebPopOver(parent);
		copyPopOver.setPadding(15);
		copyPopOver.setWindowOpaque(true);
		copyPopOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
		copyPopOver.getRootPane().setOpaque(true);
		WebPanel containerPanel = new WebPanel(DefaultStyles.headerpanel);
		containerPanel.setLayout(new BorderLayout());
		WebPanel containerHeader = ComponentFactory.getWebPanel();
		containerHeader.setLayout(new VerticalFlowLayout());
		containerHeader.add(ComponentFactory.getTHLabel("Copy Strategy"));
		containerHeader.add(Box.createVerticalStrut(5));
		containerHeader.add(new WebSeparator(SwingConstants.HORIZONTAL));
		containerHeader.add(Box.createVerticalStrut(5));
		containerPanel.add(containerHeader, BorderLayout.NORTH);
		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new GridBagLayout());
		containerPanel.add(container, BorderLayout.CENTER);
		GridBagConstraints c2 = new GridBagConstraints();
		String nameStr = "";
		String commentStr = "";
		StrategyResponse strategyResponse = strategiesListModel.getCheckedValues().get(0);
		WebPanel footerPanel = ComponentFactory.getWebPanel();
		// Widgets
		c2.anchor = GridBagConstraints.WEST;
		c2.gridx = 1;
		c2.gridy = 4;
		WebLabel nameLabel = ComponentFactory.getTHLabel("Name");
		container.add(nameLabel, c2);
		c2.gridx = 2;
		c2.gridy = 4;
		container.add(Box.createHorizontalStrut(50), c2);
		WebTextField strategyName = new WebTextField();
		strategyName.setText(nameStr.trim());
		strategyName.setPreferredSize(200, 30);
		c2.gridx = 3;
		c2.gridy = 4;
		c2.anchor = GridBagConstraints.WEST;
		container.add(strategyName, c2);

		c2.anchor = GridBagConstraints.WEST;
		c2.gridx = 1;
		c2.gridy = 6;
		WebLabel commentLabel = ComponentFactory.getTHLabel("Comment");
		container.add(commentLabel, c2);
		c2.gridx = 2;
		c2.gridy = 6;
		container.add(Box.createHorizontalStrut(10), c2);
		WebTextField comment = new WebTextField();
		comment.setText(commentStr.trim());
		comment.setPreferredSize(200, 30);
		c2.gridx = 3;
		c2.gridy = 6;
		c2.anchor = GridBagConstraints.WEST;
		container.add(comment, c2);
		WebButton ok = new WebButton(DefaultStyles.acceptbutton, "Copy");
		WebButton cancel = new WebButton(DefaultStyles.cancelbutton, "Cancel");
		ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The name must be 1 to 50 characters and the comment at most 3000. Length is
				// measured on the raw text before trimming, so 51 characters are rejected and 50
				// accepted.
				if (strategyName.getText().length() > 50 || strategyName.getText().length() == 0) {
					NotificationManager.showNotification(ok, "Please Enter Name below 50 charecters.",
							NotificationIcon.error.getIcon(), NotificationOption.yes);
					return;
				}
				if (comment.getText().length() > 3000) {
					NotificationManager.showNotification(ok, "Please Enter Comment below 3000 charecters.",
							NotificationIcon.error.getIcon(), NotificationOption.yes);
					return;
				}
				StrategyModel strategy = buildStrategy(strategyName.getText().trim(), comment.getText().trim(),
						"false", true);
				ObjectMapper mapper = new ObjectMapper().enable(
						DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
				mapper.setVisibility(PropertyAccessor.ALL, Visibility.NONE);
				mapper.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
				mapper.setVisibility(PropertyAccessor.CREATOR, Visibility.ANY);
				mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				JsonNode node = null;
				
				try {
					// The source data is read again at click time from the first checked value. If
					// parsing fails, node stays null and the copy is saved with that.
					StrategyResponse strategyResponse = strategiesListModel.getCheckedValues().get(0);
					node = mapper.readTree(strategyResponse.getData());
				} catch (JsonMappingException e2) {
					Util.handleException(e2);
				} catch (JsonProcessingException e1) {
					Util.handleException(e1);
				}
				strategy.setData(node);
				THAPI.createStrategy(strategy);
				loadStrategies();
				copyPopOver.dispose();
			}
		});
		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				copyPopOver.dispose();
			}
		});
		strategyName.grabFocus();
		// Footer panel

		footerPanel.setLayout(new VerticalFlowLayout());
		footerPanel.add(Box.createVerticalStrut(5));
		footerPanel.add(new WebSeparator(SwingConstants.HORIZONTAL));
		footerPanel.add(Box.createVerticalStrut(5), c2);
		WebPanel footerCompPanel = ComponentFactory.getWebPanel();
		footerCompPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		footerCompPanel.add(cancel);
		footerCompPanel.add(ok);
		footerPanel.add(footerCompPanel);
		containerPanel.add(footerPanel, BorderLayout.SOUTH);
		copyPopOver.add(containerPanel);
	}

	/**
	 * Parses text into a tree and returns null on failure after handling the exception. Visibility
	 * settings have no effect on tree parsing.
	 */
	public JsonNode getJsonNode(String nodeStr) {
		ObjectMapper mapper = new ObjectMapper().enable(
				DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		mapper.setVisibility(PropertyAccessor.ALL, Visibility.NONE);
		mapper.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
		mapper.setVisibility(PropertyAccessor.CREATOR, Visibility.ANY);
		JsonNode node = null;
		try {
			node = mapper.readTree(nodeStr);
		} catch (JsonMappingException e2) {
			Util.handleException(e2);
		} catch (JsonProcessingException e1) {
			Util.handleException(e1);
		}
		return node;
	}

	/**
	 * Fills in the current broker account and trader id, trims name and comment, stores the
	 * deleted flag as text and stamps the time. No id is set, so callers that update an existing
	 * record set it afterwards.
	 */
	public StrategyModel buildStrategy(String strategyName, String comment, String isDelete, boolean isReal) {
		StrategyModel strategy = new StrategyModel();
		strategy.setAccount(Util.userSettings.getBrokerInfo().getAccount());
		strategy.setComments(comment.trim());
		strategy.setName(strategyName.trim());
		strategy.setDeleted(isDelete);
		strategy.setIsReal(isReal);
		strategy.setTraderId(Util.userSettings.getBrokerInfo().getTraderId());
		strategy.setUpdated(LocalDateTime.now());
		return strategy;
	}

	/**
	 * Builds one new strategy from all checked strategies, named and commented from the form
	 * fields. Order rows are renumbered so ids run through the whole merged list.
	 */
	public void mergePanel(Window parent) {
		if (mergePopOver != null) {
			mergePopOver.dispose();
			mergePopOver = null;
		}
		mergePopOver = new WebPopOver(parent);
		mergePopOver.setPadding(15);
		mergePopOver.setWindowOpaque(true);
		mergePopOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
		mergePopOver.getRootPane().setOpaque(true);
		WebPanel containerPanel = new WebPanel(DefaultStyles.headerpanel);
		containerPanel.setLayout(new BorderLayout());
		WebPanel containerHeader = ComponentFactory.getWebPanel();
		containerHeader.setLayout(new VerticalFlowLayout());
		containerHeader.add(ComponentFactory.getTHLabel("Merge Strategy"));
		containerHeader.add(Box.createVerticalStrut(5));
		containerHeader.add(new WebSeparator(SwingConstants.HORIZONTAL));
		containerHeader.add(Box.createVerticalStrut(5));
		containerPanel.add(containerHeader, BorderLayout.NORTH);
		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new GridBagLayout());
		containerPanel.add(container, BorderLayout.CENTER);
		GridBagConstraints c2 = new GridBagConstraints();
		String nameStr = "";
		String commentStr = "";
		for (StrategyResponse strategyResponse : strategiesListModel.getCheckedValues()) {
			nameStr = nameStr + " " + strategyResponse.getName();
			commentStr = commentStr + " " + strategyResponse.getComments();
		}
		WebPanel footerPanel = ComponentFactory.getWebPanel();
		// Widgets
		c2.anchor = GridBagConstraints.WEST;
		c2.gridx = 1;
		c2.gridy = 4;
		WebLabel nameLabel = ComponentFactory.getTHLabel("Name");
		container.add(nameLabel, c2);
		c2.gridx = 2;
		c2.gridy = 4;
		container.add(Box.createHorizontalStrut(50), c2);
		WebTextField strategyName = new WebTextField();
		strategyName.setPreferredSize(200, 30);
		c2.gridx = 3;
		c2.gridy = 4;
		c2.anchor = GridBagConstraints.WEST;
		container.add(strategyName, c2);

		c2.anchor = GridBagConstraints.WEST;
		c2.gridx = 1;
		c2.gridy = 6;
		WebLabel commentLabel = ComponentFactory.getTHLabel("Comment");
		container.add(commentLabel, c2);
		c2.gridx = 2;
		c2.gridy = 6;
		container.add(Box.createHorizontalStrut(10), c2);
		WebTextField comment = new WebTextField();
		comment.setPreferredSize(200, 30);
		c2.gridx = 3;
		c2.gridy = 6;
		c2.anchor = GridBagConstraints.WEST;
		container.add(comment, c2);
		WebButton ok = new WebButton(DefaultStyles.acceptbutton, "Merge");
		WebButton cancel = new WebButton(DefaultStyles.cancelbutton, "Cancel");
		ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (strategyName.getText().length() > 50 || strategyName.getText().length() == 0) {
					NotificationManager.showNotification(ok, "Please Enter Name below 50 charecters.",
							NotificationIcon.error.getIcon(), NotificationOption.yes);
					return;
				}
				if (comment.getText().length() > 3000) {
					NotificationManager.showNotification(ok, "Please Enter Comment below 3000 charecters.",
							NotificationIcon.error.getIcon(), NotificationOption.yes);
					return;
				}
				StrategyModel strategy = buildStrategy(strategyName.getText().trim(), comment.getText().trim(),
						"false", true);
				ObjectMapper mapper = new ObjectMapper().enable(
						DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
				mapper.setVisibility(PropertyAccessor.ALL, Visibility.NONE);
				mapper.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
				mapper.setVisibility(PropertyAccessor.CREATOR, Visibility.ANY);
				mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				List<OrderRowData> ordersList = new ArrayList<>();
				String mergedStr = null;
				JsonNode node = null;
				try {
					List<OrderRowData> cashOrderList = new ArrayList<>();
					AtomicLong indexAtomic = new AtomicLong(1);
					// Strategies whose data is null or the literal text "null" add no orders.
					for (Object strategyResponseObj : strategiesListModel.getCheckedValues()) {
						StrategyResponse strategyResponse = (StrategyResponse) strategyResponseObj;
						// order list
						if (strategyResponse.getData() == null || "null".equals(strategyResponse.getData()))
							continue;
						StrategiesData strategiesData = mapper.readValue(strategyResponse.getData(),
								StrategiesData.class);
						if (strategiesData != null  && strategiesData.getOrdersList() != null) {
							// Order list without cash orders
							List<OrderRowData> orderList = strategiesData.getOrdersList().stream()
									.filter(orderRowData -> (!orderRowData.isCash())).collect(Collectors.toList());
							// Cash order list
							cashOrderList.addAll(strategiesData.getOrdersList().stream()
									.filter(orderRowData -> (orderRowData.isCash())).collect(Collectors.toList()));
							// Non-cash orders get ids from one counter starting at 1 across all
							// strategies: lists of 2 and 3 orders become ids 1 to 5, leaving the
							// counter at 6.
							orderList.stream().forEach(rowData -> rowData.getOrder().getEvvetiaOrder()
									.setId(indexAtomic.getAndIncrement()));
							ordersList.addAll(orderList);
						}
					}
					StrategiesData strategiesData = new StrategiesData();
					// Add cash orders at end
					cashOrderList.stream().forEach(
							rowData -> rowData.getOrder().getEvvetiaOrder()
									.setId(indexAtomic.getAndDecrement()));
					ordersList.addAll(cashOrderList);
					strategiesData.setOrdersList(ordersList);
					// Written to text and read back as a tree, because the model stores data as a
					// JsonNode. A failure leaves node null, and the strategy is still saved with
					// it.
					mergedStr = mapper.writeValueAsString(strategiesData);
					node = mapper.readTree(mergedStr);
				} catch (JsonMappingException e2) {
					Util.handleException(e2);
				} catch (JsonProcessingException e1) {
					Util.handleException(e1);
				}
				strategy.setData(node);
				THAPI.createStrategy(strategy);
				loadStrategies();
				mergePopOver.dispose();
			}
		});
		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				mergePopOver.dispose();
			}
		});
		strategyName.grabFocus();
		// Footer panel
		footerPanel.setLayout(new VerticalFlowLayout());
		footerPanel.add(Box.createVerticalStrut(5));
		footerPanel.add(new WebSeparator(SwingConstants.HORIZONTAL));
		footerPanel.add(Box.createVerticalStrut(5), c2);
		WebPanel footerCompPanel = ComponentFactory.getWebPanel();
		footerCompPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		footerCompPanel.add(cancel);
		footerCompPanel.add(ok);
		footerPanel.add(footerCompPanel);
		containerPanel.add(footerPanel, BorderLayout.SOUTH);
		mergePopOver.add(containerPanel);
	}

	/**
	 * One popover serves both Modify and Delete. It lists every strategy in the list model, not
	 * only the checked ones; picking one fills the name and comment fields and enables the button.
	 */
	public void modifyOrDeletePanel(Window parent, String action) {
		if (modifyOrDeletePopOver != null) {
			modifyOrDeletePopOver.dispose();
			modifyOrDeletePopOver = null;
		}
		modifyOrDeletePopOver = new WebPopOver(parent);
		modifyOrDeletePopOver.setPadding(15);
		modifyOrDeletePopOver.setWindowOpaque(true);
		modifyOrDeletePopOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
		modifyOrDeletePopOver.getRootPane().setOpaque(true);
		WebPanel containerPanel = new WebPanel(DefaultStyles.headerpanel);
		containerPanel.setLayout(new BorderLayout());
		WebPanel containerHeader = ComponentFactory.getWebPanel();
		containerHeader.setLayout(new VerticalFlowLayout());
		if ("Delete".equals(action)) {
			containerHeader.add(ComponentFactory.getTHLabel("Delete Strategy"));
		} else if ("Modify".equals(action)) {
			containerHeader.add(ComponentFactory.getTHLabel("Modify Strategy"));
		}
		containerHeader.add(Box.createVerticalStrut(5));
		containerHeader.add(new WebSeparator(SwingConstants.HORIZONTAL));
		containerHeader.add(Box.createVerticalStrut(5));
		containerPanel.add(containerHeader, BorderLayout.NORTH);
		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new GridBagLayout());
		containerPanel.add(container, BorderLayout.CENTER);
		GridBagConstraints c2 = new GridBagConstraints();
		c2.anchor = GridBagConstraints.WEST;
		// Widgets
		// Names list label
		c2.gridx = 1;
		c2.gridy = 1;
		WebLabel label = ComponentFactory.getTHLabel("Names List");
		container.add(label, c2);
		c2.gridx = 2;
		c2.gridy = 1;
		container.add(Box.createHorizontalStrut(50), c2);
		final WebList strategyNamesList = new WebList();
		strategyNamesList.setVisibleRowCount(7);
		final DefaultListModel<StrategyResponse> strategiesNamesModel = new DefaultListModel<>();
		for (int i = 0; i < strategiesList.getModel().getSize(); i++) {
			strategiesNamesModel.addElement((
					(StrategyResponse) ((CheckBoxCellData) (strategiesList.getModel().getElementAt(i))).getUserObject()));
		}
		strategyNamesList.setModel(strategiesNamesModel);
		c2.gridx = 3;
		c2.gridy = 1;
		c2.anchor = GridBagConstraints.WEST;
		container.add(new WebScrollPane(DefaultStyles.th_scrollpane, strategyNamesList), c2);
		WebPanel footerPanel = ComponentFactory.getWebPanel();
		// Widgets
		c2.anchor = GridBagConstraints.WEST;
		c2.gridx = 1;
		c2.gridy = 4;
		WebLabel nameLabel = ComponentFactory.getTHLabel("Name");
		container.add(nameLabel, c2);
		c2.gridx = 2;
		c2.gridy = 4;
		container.add(Box.createHorizontalStrut(50), c2);
		final WebTextField strategyName = new WebTextField();
		strategyName.setText("");
		strategyName.setPreferredSize(200, 30);
		strategyName.setInputPrompt("Strategy Name");
		c2.gridx = 3;
		c2.gridy = 4;
		c2.anchor = GridBagConstraints.WEST;
		container.add(strategyName, c2);

		c2.anchor = GridBagConstraints.WEST;
		c2.gridx = 1;
		c2.gridy = 6;
		WebLabel commentLabel = ComponentFactory.getTHLabel("Comment");
		container.add(commentLabel, c2);
		c2.gridx = 2;
		c2.gridy = 6;
		container.add(Box.createHorizontalStrut(10), c2);
		final WebTextField comment = new WebTextField();
		comment.setText("");
		comment.setPreferredSize(200, 30);
		comment.setInputPrompt("Comments");
		c2.gridx = 3;
		c2.gridy = 6;
		c2.anchor = GridBagConstraints.WEST;
		container.add(comment, c2);
		// Created as "Delete", relabelled from the action below, and disabled until a strategy is
		// picked.
		final WebButton ok = new WebButton(DefaultStyles.acceptbutton, "Delete");
		WebButton cancel = new WebButton(DefaultStyles.cancelbutton, "Cancel");
		ok.setEnabled(false);
		strategyName.grabFocus();
		// Add Listener
		strategyNamesList.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				ok.setEnabled(true);
				footerPanel.setVisible(true);
				final StrategyResponse selectedStrategyResponse = (StrategyResponse) strategyNamesList
						.getSelectedValue();
				comment.setText(selectedStrategyResponse.getComments());
				strategyName.setText(selectedStrategyResponse.getName());
			}
		});
		if ("Delete".equals(action)) {
			ok.setText("Delete");
		} else if ("Modify".equals(action)) {
			ok.setText("Modify");
		}
		ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (strategyName.getText().length() > 50 || strategyName.getText().length() == 0) {
					NotificationManager.showNotification(ok, "Please Enter Name below 50 charecters.",
							NotificationIcon.error.getIcon(), NotificationOption.yes);
					return;
				}
				if (comment.getText().length() > 3000) {
					NotificationManager.showNotification(ok, "Please Enter Comment below 3000 charecters.",
							NotificationIcon.error.getIcon(), NotificationOption.yes);
					return;
				}
				final StrategyResponse selectedStrategyResponse = (StrategyResponse) strategyNamesList
						.getSelectedValue();
				// Starts from blank name and comment, which are replaced from the fields when a
				// strategy is selected. The deleted flag follows the action, and the selected
				// strategy's data and id are kept so the saved record matches it.
				StrategyModel strategy = buildStrategy("", "", "false", true);
				if (selectedStrategyResponse != null) {
					strategy.setComments(comment.getText());
					strategy.setName(strategyName.getText());
				}
				if ("Delete".equals(action)) {
					strategy.setDeleted("true");
				} else if ("Modify".equals(action)) {
					strategy.setDeleted("false");
				}
				ObjectMapper mapper = new ObjectMapper();
				JsonNode node = null;
				try {
					node = mapper.readTree(selectedStrategyResponse.getData());
				} catch (JsonMappingException e2) {
					Util.handleException(e2);
				} catch (JsonProcessingException e1) {
					Util.handleException(e1);
				}
				strategy.setData(node);
				strategy.setId(Long.valueOf(selectedStrategyResponse.getId()));
				THAPI.createStrategy(strategy);
				// Update existing data row and refresh the table model
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

					@SuppressWarnings({ "unused", "unchecked" })
					@Override
					public void run() {
						// Find the element
						for (CheckBoxCellData<StrategyResponse> row : strategiesListModel.getElements()) {
							if (row.getUserObject().getId().equals(selectedStrategyResponse.getId())) {
								selectedStrategyResponse.setComments(comment.getText());
								selectedStrategyResponse.setName(strategyName.getText());
								row.setUserObject(selectedStrategyResponse);
							}
							if (strategiesPortfolioPanel != null
									&& row.getUserObject().getId().equals(strategiesPortfolioPanel.getStrategy().getId())) {
								if (row.getUserObject().getId().equals(selectedStrategyResponse.getId())) {
									comments.setText(comment.getText());
									headerLbl.setText(strategyName.getText());
								}
							}
						}
						modifyOrDeletePopOver.dispose();
					}
				});
			}
		});
		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				modifyOrDeletePopOver.dispose();
			}
		});
		// Footer panel
		footerPanel.setLayout(new VerticalFlowLayout());
		footerPanel.add(Box.createVerticalStrut(5));
		footerPanel.add(new WebSeparator(SwingConstants.HORIZONTAL));
		footerPanel.add(Box.createVerticalStrut(5), c2);
		WebPanel footerCompPanel = ComponentFactory.getWebPanel();
		footerCompPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		footerCompPanel.add(cancel);
		footerCompPanel.add(ok);
		footerPanel.add(footerCompPanel);
		containerPanel.add(footerPanel, BorderLayout.SOUTH);
		modifyOrDeletePopOver.add(containerPanel);
	}

	/**
	 * Creates a strategy with only name, comment and owner set. It has no data, which createOrders
	 * later treats as an empty object when the first orders are added.
	 */
	private void createPanel(Window parent) {
		if (createPopOver != null) {
			createPopOver.dispose();
			createPopOver = null;
		}
		createPopOver = new WebPopOver(parent);
		createPopOver.setPadding(15);
		createPopOver.setWindowOpaque(true);
		createPopOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
		createPopOver.getRootPane().setOpaque(true);
		WebPanel containerPanel = new WebPanel(DefaultStyles.headerpanel);
		containerPanel.setLayout(new BorderLayout());
		WebPanel containerHeader = ComponentFactory.getWebPanel();
		containerHeader.setLayout(new VerticalFlowLayout());
		containerHeader.add(ComponentFactory.getTHLabel("Create Strategy"));
		containerHeader.add(Box.createVerticalStrut(5));
		containerHeader.add(new WebSeparator(SwingConstants.HORIZONTAL));
		containerHeader.add(Box.createVerticalStrut(5));
		containerPanel.add(containerHeader, BorderLayout.NORTH);
		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new GridBagLayout());
		containerPanel.add(container, BorderLayout.CENTER);
		GridBagConstraints c2 = new GridBagConstraints();
		c2.anchor = GridBagConstraints.WEST;
		// Widgets
		// Name label
		c2.gridx = 1;
		c2.gridy = 1;
		WebLabel label = ComponentFactory.getTHLabel("Name");
		container.add(label, c2);
		c2.gridx = 2;
		c2.gridy = 1;
		container.add(Box.createHorizontalStrut(50), c2);
		WebTextField strategyName = new WebTextField();
		strategyName.setText("");
		strategyName.setInputPrompt("Strategy Name");
		strategyName.setPreferredSize(200, 30);
		c2.gridx = 3;
		c2.gridy = 1;
		c2.anchor = GridBagConstraints.WEST;
		container.add(strategyName, c2);

		c2.anchor = GridBagConstraints.WEST;
		c2.gridx = 1;
		c2.gridy = 2;
		WebLabel commentLabel = ComponentFactory.getTHLabel("Comment");
		container.add(commentLabel, c2);
		c2.gridx = 2;
		c2.gridy = 2;
		container.add(Box.createHorizontalStrut(10), c2);
		WebTextField comment = new WebTextField();
		comment.setText("");
		comment.setPreferredSize(200, 30);
		comment.setInputPrompt("Comments");
		c2.gridx = 3;
		c2.gridy = 2;
		c2.anchor = GridBagConstraints.WEST;
		container.add(comment, c2);
		WebButton ok = new WebButton(DefaultStyles.acceptbutton, "Create");
		ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Same limits as copy and merge: 1 to 50 characters for the name, at most 3000 for
				// the comment.
				if (strategyName.getText().length() > 50 || strategyName.getText().length() == 0) {
					NotificationManager.showNotification(ok, "Please Enter Name below 50 charecters.",
							NotificationIcon.error.getIcon(), NotificationOption.yes);
					return;
				}
				if (comment.getText().length() > 3000) {
					NotificationManager.showNotification(ok, "Please Enter Comment below 3000 charecters.",
							NotificationIcon.error.getIcon(), NotificationOption.yes);
					return;
				}
				StrategyModel strategy = buildStrategy(strategyName.getText(), comment.getText(), "false", true);
				THAPI.createStrategy(strategy);
				loadStrategies();
				createPopOver.dispose();
			}
		});
		WebButton cancel = new WebButton(DefaultStyles.cancelbutton, "Cancel");
		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				createPopOver.dispose();
			}
		});
		strategyName.grabFocus();
		// Footer panel
		WebPanel footerPanel = ComponentFactory.getWebPanel();
		footerPanel.setLayout(new VerticalFlowLayout());
		footerPanel.add(Box.createVerticalStrut(5));
		footerPanel.add(new WebSeparator(SwingConstants.HORIZONTAL));
		footerPanel.add(Box.createVerticalStrut(5), c2);
		WebPanel footerCompPanel = ComponentFactory.getWebPanel();
		footerCompPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		footerCompPanel.add(cancel);
		footerCompPanel.add(ok);
		footerPanel.add(footerCompPanel);
		containerPanel.add(footerPanel, BorderLayout.SOUTH);
		createPopOver.add(containerPanel);
	}

	@Override
	public String getKey() {
		return KEY;
	}

	/**
	 * This panel takes no action on trades, quotes or summaries.
	 */
	@Override
	public void onTrade(OEvvetiaMarketData_Rec data) {
	}

	@Override
	public void onQuote(OEvvetiaMarketData_Rec data) {
	}

	@Override
	public void onSummary(OEvvetiaMarketData_Rec data) {
	}

	/**
	 * Routes dispatcher messages. Refresh and receive-order messages reload the list and clear the
	 * detail view. A what-if contract for this panel's key becomes an option order. Strategy edit
	 * messages are saved on a background thread.
	 */
	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		if (item.getMsg() == MessageDispacherMessageType.MSG_ACCT_ORDERS_REFRESH) {
			loadStrategies();
			clearDetails();
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_ADD_POSITION_CONTRACT) {
			Gson gson = new Gson();
			// Gson decodes the message payload into a record, and only records made for this
			// panel's option selector are used.
			WhatIfTradeRecord rec = gson.fromJson(item.getData(), WhatIfTradeRecord.class);
			if (optionKey.equalsIgnoreCase(rec.getPositionPanelKey())) {
				try {
					ArrayList<OrderRowData> newOrderList = new ArrayList<>();
					String side = "buy";
					int multiplier = 1;
					// A negative size means a sell, and the multiplier turns the quantity
					// positive: size -2 gives sell 2, size 3 gives buy 3.
					if (rec.getSize() < 0) {
						side = "sell";
						multiplier = -1;
					}
					newOrderList.add(strategiesOrderPanel.createOrderRowData(OrderTypeEnum.Option,
							Util.getStockSymbol(rec.getSymbol()), side, Double.valueOf(rec.getPrice()),
							Integer.valueOf(rec.getSize() * multiplier), rec.getSymbol(),
							"Option order from selection", false, true));
					createOrders(newOrderList, null);
				} catch (Exception ex) {
					Util.handleException(ex);
				}
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_STRATEGIES_ORDER_QTY_CHANGED
				|| item.getMsg() == MessageDispacherMessageType.MSG_STRATEGIES_ORDER_PRICE_CHANGED
				|| item.getMsg() == MessageDispacherMessageType.MSG_STRATEGIES_ORDER_DESCRIPTION_CHANGED
				|| item.getMsg() == MessageDispacherMessageType.MSG_STRATEGIES_COMMENTS_CHANGED
				|| item.getMsg() == MessageDispacherMessageType.MSG_STRATEGIES_ACITONS_CHANGED
				|| item.getMsg() == MessageDispacherMessageType.MSG_STRATEGIES_OVERRIDE_QTY_CHANGED) {
			// The work runs off the dispatcher's thread on a named daemon thread, so it never
			// keeps the JVM alive.
			Thread saveStrategyThread=new Thread(new Runnable() {
				
				@Override
				public void run() {
					ArrayList<OrderRowData> list = strategiesOrderPanel.getOrders();
					// Quantity, price and action messages recalculate portfolio rows with the
					// override cleared. Comment, description and override-quantity messages skip
					// the recalculation and only save.
					if (item.getMsg() != MessageDispacherMessageType.MSG_STRATEGIES_COMMENTS_CHANGED
							&& item.getMsg() != MessageDispacherMessageType.MSG_STRATEGIES_ORDER_DESCRIPTION_CHANGED
							&& item.getMsg() != MessageDispacherMessageType.MSG_STRATEGIES_OVERRIDE_QTY_CHANGED) {
						// Recalculate portfolio rows without override quantity
						isOverrideQty = false;
						strategiesPortfolioPanel.setOverrideQty(isOverrideQty);
						strategyCalculations.generatePortfolioRows(list);
						strategiesPortfolioPanel.setStrategy(strategiesOrderPanel.getStrategy(),
								strategyCalculations.getPortfolioSystemRows().values().stream()
										.collect(Collectors.toList()));
						strategiesPortfolioPanel.updateData();
					}
					// Update database
					StrategiesData strategiesData = new StrategiesData();
					strategiesData.setOrdersList(list.stream().filter(orderRowData -> !orderRowData.isHeader())
							.collect(Collectors.toList()));
					strategiesData.setOverrideQuantity((Integer) (overrideQty.getValue()));
					strategiesOrderPanel.getStrategy().setUpdated(LocalDateTime.now());
					strategiesOrderPanel.getStrategy().setComments(comments.getText());
					// Action changes refresh the portfolio but are not written to storage here.
					if(item.getMsg() != MessageDispacherMessageType.MSG_STRATEGIES_ACITONS_CHANGED) {
						updateStrategy(strategiesOrderPanel.getStrategy(), strategiesData);
					}
					strategiesPortfolioPanel.updateColorTooltip();
				}
			});
			saveStrategyThread.setName("Save Strategy Thread");
			saveStrategyThread.setDaemon(true);
			saveStrategyThread.start();
			
			
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_STRATEGIES_RECEIVE_ORDER) {
			loadStrategies();
			clearDetails();
		}
	}

	/**
	 * Copies the response fields into a new model and serializes the StrategiesData with
	 * field-only visibility. The JSON text is written back into the response so the in-memory copy
	 * matches what is saved. The save happens only when the response has an id. If serialization
	 * fails, node stays null and the response data is left unchanged.
	 */
	private void updateStrategy(StrategyResponse strategyResponse, StrategiesData strategiesData) {
		StrategyModel strategyModel = new StrategyModel();
		strategyModel.setAccount(strategyResponse.getAccount());
		strategyModel.setComments(strategyResponse.getComments());
		strategyModel.setDeleted(strategyResponse.getDeleted());
		strategyModel.setIsReal(strategyResponse.getIsReal());
		strategyModel.setName(strategyResponse.getName());
		strategyModel.setTraderId(Long.valueOf(strategyResponse.getTraderId()));
		strategyModel.setUpdated(LocalDateTime.now());
		ObjectMapper mapper = new ObjectMapper();
		mapper.setVisibility(PropertyAccessor.ALL, Visibility.NONE);
		mapper.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
		mapper.setVisibility(PropertyAccessor.CREATOR, Visibility.ANY);
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		JsonNode node = null;
		try {
			String newJsonStr = mapper.writeValueAsString(strategiesData);
			node = mapper.readTree(newJsonStr);
			strategyResponse.setData(newJsonStr);
		} catch (JsonMappingException e) {
			Util.handleException(e);
		} catch (JsonProcessingException e) {
			Util.handleException(e);
		}
		strategyModel.setData(node);
		if (strategyResponse.getId() != null) {
			strategyModel.setId(Long.valueOf(strategyResponse.getId()));
			THAPI.createStrategy(strategyModel);
		}
	}

	/**
	 * Standalone launcher. It loads settings and starts Util and the dispatcher before the panel
	 * exists, because init registers with both. It then sets 12-point Verdana fonts and installs
	 * the default skin, so components take those fonts when they are built.
	 */
	public static void main(String[] args) {
		Util.userSettings.loadSettings();
		Util.start();
		Util.messageDispacher.start();
		// Set default fonts for production
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.install(DefaultSkin.class);
		StrategyModel strategy = new StrategyModel();
		strategy.setAccount("XX0000000");
		strategy.setComments("test strategy option call put orders");
		strategy.setDeleted("false");
		strategy.setIsReal(true);
		strategy.setName("test strategy option call put orders");
		strategy.setTraderId(1052L);
		strategy.setUpdated(LocalDateTime.now());
		ObjectMapper mapper = new ObjectMapper();
		JsonNode node = null;
		try {
			node = mapper.readTree(
					"{  \"portfolioList\": null,  \"ordersList\": [    {      \"order\": {        \"evvetiaOrder\": {          \"id\": 1451883,          \"type\": \"limit\",          \"symbol\": \"AAPL\",          \"side\": \"buy\",          \"quantity\": 100,          \"status\": \"filled\",          \"duration\": \"day\",          \"price\": 172.03,          \"avg_fill_price\": 169.58,          \"exec_quantity\": 100,          \"last_fill_price\": 169.58,          \"last_fill_quantity\": 100,          \"remaining_quantity\": 0,          \"create_date\": \"2022-01-09T05:24:09.631Z\",          \"transaction_date\": \"2022-01-10T14:45:21.972Z\",          \"class\": \"equity\"        }      },      \"contract\": null,      \"symbol\": null,      \"quantity\": null,      \"type\": null,      \"stop\": null,      \"price\": null,      \"bid\": 0,      \"ask\": 0,      \"midPoint\": 0,      \"status\": null,      \"duration\": null,      \"lastMktPrice\": 0,      \"underlyingBid\": 0,      \"underlyingAsk\": 0,      \"underlyingMktPrice\": 0,      \"underlyingSymbol\": null,      \"isHeader\": false,      \"isFiltered\": false,      \"volume\": null,      \"isSpread\": false,      \"isLegOrder\": false,      \"isEquity\": true,      \"isOption\": false,      \"spreadId\": null,      \"isAdvanced\": false,      \"advId\": null,      \"childOrderRowData\": [],      \"isTotalRow\": false,      \"isSelected\": true,      \"isParentAvailable\": false,      \"isSymbolLevel\": false,      \"isEquityLevel\": false,      \"isOptionLevel\": false,      \"isSpreadLevel\": false,      \"optionName\": null,      \"isHide\": false,      \"closed\": 0    },    {      \"order\": {        \"evvetiaOrder\": {          \"id\": 1453022,          \"type\": \"market\",          \"symbol\": \"AAPL\",          \"side\": \"sell\",          \"quantity\": 100,          \"status\": \"filled\",          \"duration\": \"day\",          \"avg_fill_price\": 168.42,          \"exec_quantity\": 100,          \"last_fill_price\": 168.42,          \"last_fill_quantity\": 100,          \"remaining_quantity\": 0,          \"create_date\": \"2022-01-10T15:39:30.630Z\",          \"transaction_date\": \"2022-01-10T15:39:30.719Z\",          \"class\": \"equity\"        }      },      \"contract\": null,      \"symbol\": null,      \"quantity\": null,      \"type\": null,      \"stop\": null,      \"price\": null,      \"bid\": 0,      \"ask\": 0,      \"midPoint\": 0,      \"status\": null,      \"duration\": null,      \"lastMktPrice\": 0,      \"underlyingBid\": 0,      \"underlyingAsk\": 0,      \"underlyingMktPrice\": 0,      \"underlyingSymbol\": null,      \"isHeader\": false,      \"isFiltered\": false,      \"volume\": null,      \"isSpread\": false,      \"isLegOrder\": false,      \"isEquity\": true,      \"isOption\": false,      \"spreadId\": null,      \"isAdvanced\": false,      \"advId\": null,      \"childOrderRowData\": [],      \"isTotalRow\": false,      \"isSelected\": true,      \"isParentAvailable\": false,      \"isSymbolLevel\": false,      \"isEquityLevel\": false,      \"isOptionLevel\": false,      \"isSpreadLevel\": false,      \"optionName\": null,      \"isHide\": false,      \"closed\": 0    },    {      \"order\": {        \"evvetiaOrder\": {          \"id\": 1451898,          \"type\": \"limit\",          \"symbol\": \"AAPL\",          \"side\": \"buy_to_open\",          \"quantity\": 1,          \"status\": \"filled\",          \"duration\": \"day\",          \"price\": 2.43,          \"avg_fill_price\": 1.82,          \"exec_quantity\": 1,          \"last_fill_price\": 1.82,          \"last_fill_quantity\": 1,          \"remaining_quantity\": 0,          \"create_date\": \"2022-01-09T16:15:02.034Z\",          \"transaction_date\": \"2022-01-10T14:45:22.003Z\",          \"class\": \"option\",          \"option_symbol\": \"AAPL220214P00172500\"        }      },      \"contract\": null,      \"symbol\": null,      \"quantity\": null,      \"type\": null,      \"stop\": null,      \"price\": null,      \"bid\": 0,      \"ask\": 0,      \"midPoint\": 0,      \"status\": null,      \"duration\": null,      \"lastMktPrice\": 0,      \"underlyingBid\": 0,      \"underlyingAsk\": 0,      \"underlyingMktPrice\": 0,      \"underlyingSymbol\": \"AAPL\",      \"isHeader\": false,      \"isFiltered\": false,      \"volume\": null,      \"isSpread\": false,      \"isLegOrder\": false,      \"isEquity\": false,      \"isOption\": true,      \"spreadId\": null,      \"isAdvanced\": false,      \"advId\": null,      \"childOrderRowData\": [],      \"isTotalRow\": false,      \"isSelected\": true,      \"isParentAvailable\": false,      \"isSymbolLevel\": false,      \"isEquityLevel\": false,      \"isOptionLevel\": false,      \"isSpreadLevel\": false,      \"optionName\": null,      \"isHide\": false,      \"closed\": 0    },    {      \"order\": {        \"evvetiaOrder\": {          \"id\": 1451856,          \"type\": \"limit\",          \"symbol\": \"AAPL\",          \"side\": \"sell_to_open\",          \"quantity\": 1,          \"status\": \"filled\",          \"duration\": \"day\",          \"price\": 2.43,          \"avg_fill_price\": 1.86,          \"exec_quantity\": 1,          \"last_fill_price\": 1.86,          \"last_fill_quantity\": 1,          \"remaining_quantity\": 0,          \"create_date\": \"2022-01-09T16:15:02.034Z\",          \"transaction_date\": \"2022-01-10T14:45:22.003Z\",          \"class\": \"option\",          \"option_symbol\": \"AAPL220214P00172500\"        }      },      \"contract\": null,      \"symbol\": null,      \"quantity\": null,      \"type\": null,      \"stop\": null,      \"price\": null,      \"bid\": 0,      \"ask\": 0,      \"midPoint\": 0,      \"status\": null,      \"duration\": null,      \"lastMktPrice\": 0,      \"underlyingBid\": 0,      \"underlyingAsk\": 0,      \"underlyingMktPrice\": 0,      \"underlyingSymbol\": \"AAPL\",      \"isHeader\": false,      \"isFiltered\": false,      \"volume\": null,      \"isSpread\": false,      \"isLegOrder\": false,      \"isEquity\": false,      \"isOption\": true,      \"spreadId\": null,      \"isAdvanced\": false,      \"advId\": null,      \"childOrderRowData\": [],      \"isTotalRow\": false,      \"isSelected\": true,      \"isParentAvailable\": false,      \"isSymbolLevel\": false,      \"isEquityLevel\": false,      \"isOptionLevel\": false,      \"isSpreadLevel\": false,      \"optionName\": null,      \"isHide\": false,      \"closed\": 0    },    {      \"order\": {        \"evvetiaOrder\": {          \"id\": 1451857,          \"type\": \"limit\",          \"symbol\": \"AAPL\",          \"side\": \"sell_to_open\",          \"quantity\": 1,          \"status\": \"filled\",          \"duration\": \"day\",          \"price\": 2.43,          \"avg_fill_price\": 1.84,          \"exec_quantity\": 1,          \"last_fill_price\": 1.84,          \"last_fill_quantity\": 1,          \"remaining_quantity\": 0,          \"create_date\": \"2022-01-09T16:15:02.034Z\",          \"transaction_date\": \"2022-01-10T14:45:22.003Z\",          \"class\": \"option\",          \"option_symbol\": \"AAPL220214C00172500\"        }      },      \"contract\": null,      \"symbol\": null,      \"quantity\": null,      \"type\": null,      \"stop\": null,      \"price\": null,      \"bid\": 0,      \"ask\": 0,      \"midPoint\": 0,      \"status\": null,      \"duration\": null,      \"lastMktPrice\": 0,      \"underlyingBid\": 0,      \"underlyingAsk\": 0,      \"underlyingMktPrice\": 0,      \"underlyingSymbol\": \"AAPL\",      \"isHeader\": false,      \"isFiltered\": false,      \"volume\": null,      \"isSpread\": false,      \"isLegOrder\": false,      \"isEquity\": false,      \"isOption\": true,      \"spreadId\": null,      \"isAdvanced\": false,      \"advId\": null,      \"childOrderRowData\": [],      \"isTotalRow\": false,      \"isSelected\": true,      \"isParentAvailable\": false,      \"isSymbolLevel\": false,      \"isEquityLevel\": false,      \"isOptionLevel\": false,      \"isSpreadLevel\": false,      \"optionName\": null,      \"isHide\": false,      \"closed\": 0    }  ]}");
		} catch (JsonMappingException e) {
			Util.handleException(e);
		} catch (JsonProcessingException e) {
			Util.handleException(e);
		}
		strategy.setData(node);
		StrategiesPanel strategiesPanel = new StrategiesPanel();
		ComponentFactory.createFrame("Strategies", strategiesPanel);
	}

	/**
	 * Starts two threads. One loads strategies, handing the list update to the event thread. The
	 * other is a daemon loop that schedules updateHeaderDetails on the event thread every 1000 ms,
	 * and it ends only when an exception such as an interrupt during sleep escapes to the handler.
	 */
	public void loadData() {
		Thread strategiesThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					loadStrategies();
				} catch (Exception e) {
					Util.handleException(e);
				}
			}
		});
		strategiesThread.setName("Strategies thread");
		strategiesThread.start();
		// Refresh header totals every second
		Thread headerDetailsThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {

						CoreSwingUtils.invokeOnEventDispatchThread(()-> {
							updateHeaderDetails();
						});
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					Util.handleException(e);
				}
			}
		});
		headerDetailsThread.setName("Header Details thread");
		headerDetailsThread.setDaemon(true);
		headerDetailsThread.start();
	}

	/**
	 * Does nothing until a portfolio panel exists. It reads cost, value, total, net cost basis and
	 * the per-share figure from that panel and formats each with a "$" prefix, using fPandlFormat
	 * above 1000 in magnitude and fDouble otherwise, styled positive at 0 or above.
	 */
	public void updateHeaderDetails() {
		if (strategiesPortfolioPanel != null) {
			Double cost = strategiesPortfolioPanel.getCost();
			Double netCostValue = strategiesPortfolioPanel.getNetCostbasis();
			Double netCostValuePerShare = strategiesPortfolioPanel.getNetCostbasisPerShare();
			Double value = strategiesPortfolioPanel.getValue();
			Double totalValue = strategiesPortfolioPanel.getTotal();
			if (cost != null) {
				if (Math.abs(cost) > 1000) {
					costValueLbl.setText("$" + Util.fPandlFormat(cost));
				} else {
					costValueLbl.setText("$" + Util.fDouble(cost));
				}
			}
			if (cost >= 0) {
				costValueLbl.setStyleId(DefaultStyles.positivedata);
			} else {
				costValueLbl.setStyleId(DefaultStyles.negativedata);
			}
			if (value != null) {
				if (Math.abs(value) > 1000) {
					valueValueLbl.setText("$" + Util.fPandlFormat(value));
				} else {
					valueValueLbl.setText("$" + Util.fDouble(value));
				}
			}
			if (value >= 0) {
				valueValueLbl.setStyleId(DefaultStyles.positivedata);
			} else {
				valueValueLbl.setStyleId(DefaultStyles.negativedata);
			}
			Double closedPandl = strategyCalculations.getClosedPandl();
			if (closedPandl != null) {
				this.closedValue = closedPandl;
				if (Math.abs(closedPandl) > 1000) {
					closedValueLbl.setText("$" + Util.fPandlFormat(closedPandl));
				} else {
					closedValueLbl.setText("$" + Util.fDouble(closedPandl));
				}
			}
			// Total adds the cached closed P&L to the portfolio total: 1200 plus -300 gives 900,
			// which is formatted with fDouble and styled positive.
			totalValue = totalValue + this.closedValue;
			if (totalValue >= 0) {
				totalValueLbl.setStyleId(DefaultStyles.positivedata);
			} else {
				totalValueLbl.setStyleId(DefaultStyles.negativedata);
			}
			if (totalValue != null) {
				if (Math.abs(totalValue) > 1000) {
					totalValueLbl.setText("$" + Util.fPandlFormat(totalValue));
				} else {
					totalValueLbl.setText("$" + Util.fDouble(totalValue));
				}
			}
			if (closedPandl >= 0) {
				closedValueLbl.setStyleId(DefaultStyles.positivedata);
			} else {
				closedValueLbl.setStyleId(DefaultStyles.negativedata);
			}
			if (netCostValue != null) {
				if (Math.abs(netCostValue) > 1000) {
					netCostValueLbl.setText("$" + Util.fPandlFormat(netCostValue));
				} else {
					netCostValueLbl.setText("$" + Util.fDouble(netCostValue));
				}
			}
			if (netCostValue >= 0) {
				netCostValueLbl.setStyleId(DefaultStyles.positivedata);
			} else {
				netCostValueLbl.setStyleId(DefaultStyles.negativedata);
			}
			if (netCostValuePerShare != null) {
				if (Math.abs(netCostValuePerShare) > 1000) {
					netCostValuePerShareLbl.setText("$" + Util.fPandlFormat(netCostValuePerShare));
				} else {
					netCostValuePerShareLbl.setText("$" + Util.fDouble(netCostValuePerShare));
				}
			}
			if (netCostValuePerShare >= 0) {
				netCostValuePerShareLbl.setStyleId(DefaultStyles.positivedata);
			} else {
				netCostValuePerShareLbl.setStyleId(DefaultStyles.negativedata);
			}
		}
	}

	/**
	 * Returns the UI delegate from the superclass, cast to ComponentUI.
	 */
	public ComponentUI getUI_2() {
		return (ComponentUI) super.getUI();
	}

}
