/*
 * Turns a strategy's stored JSON into grouped order rows and shows them in a table with live
 * quotes. The list in orders is replaced whole by updateData, which reads and groups on the
 * calling thread, hands the rows to the model on the event dispatch thread and subscribes their
 * symbols on a background thread. Market data callbacks then write bid, ask, last and mid-point
 * into those same row objects, and a one-second timer repaints them. Call setStrategy before
 * loadData or updateData, since rows come only from the strategy's data.
 */
package com.evvetia.tradehawk.strategies;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.spinner.WebSpinner;
import com.alee.laf.text.WebTextField;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.thtable.THTable;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.responseObjects.StrategyResponse;
import com.evvetia.tradehawk.settings.user.orderpanelsettings.OrderTypeEnum;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Orders of one strategy, grouped under Equity, Option and Cash header rows (header quantity is
 * the net quantity, header P&L the summed fill value). Quantity, average price, description and
 * "Use" are edited in the table; "Add Equity" opens a form whose Add button, like "Add Option",
 * is wired by the strategies panel. Rows get live bid, ask, last and mid-point.
 */
public class StrategiesOrderPanel extends WebPanel implements IDispachMessages, MarketDataEvents {

	private static final long serialVersionUID = 1L;

	/**
	 * The random UUID makes the key unique per panel, so each instance registers and subscribes on
	 * its own with the market data client.
	 */
	private final String KEY = "Strategies_Orders_" + UUID.randomUUID().toString();
	/**
	 * Ids of orders built by hand come from random longs, not from the broker.
	 */
	private final Random random = new Random();

	private StrategyResponse strategy;
	/**
	 * Replaced whole by updateData and read by the subscribe thread and the quote callbacks, which
	 * both iterate over copies.
	 */
	private ArrayList<OrderRowData> orders = new ArrayList<OrderRowData>();
	private final StrategiesOrderTHModel model = new StrategiesOrderTHModel();
	private THTable table;
	/**
	 * What replaceStockSubscription returned last time; it is passed back so the next call
	 * replaces that subscription.
	 */
	private String oldSubscription = "";
	/**
	 * Keeps loadData from adding this panel as a listener and subscriber more than once.
	 */
	private boolean isLoaded = false;
	/**
	 * Row count the table last showed; the timer compares it with the model to spot rows removed
	 * from outside.
	 */
	private int shownRows = 0;

	private WebButton equityBtn;
	private WebButton optionBtn;
	private WebTextField equitySymbol;
	private WebTextField equityDescription;
	private WebComboBox equitySide;
	private WebSpinner equityQty;
	private WebSpinner equityPrice;
	private WebPopOver equityPopover;
	private WebPanel equityForm;

	/**
	 * The renderers are shared by every cell; getCellRenderer below picks one by column id.
	 */
	private final StrategiesOrderTableCellRender cellRender = new StrategiesOrderTableCellRender();
	private final StrategyOrderTextCellRender textRender = new StrategyOrderTextCellRender();
	private final StrategyOrderTableBooleanCellRender useRender = new StrategyOrderTableBooleanCellRender();

	public StrategiesOrderPanel() {
		init();
	}

	private void init() {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());

		WebPanel header = ComponentFactory.getWebPanel();
		header.setLayout(new HorizontalFlowLayout(10));
		WebButton addEquity = new WebButton(DefaultStyles.header_panelbutton, "Add Equity");
		addEquity.addActionListener(e -> showEquityForm(addEquity));
		optionBtn = new WebButton(DefaultStyles.header_panelbutton, "Add Option");
		header.add(ComponentFactory.getTHLabel("Orders"), addEquity, optionBtn);
		add(header, BorderLayout.NORTH);

		createEquityForm();

		ArrayList<THColumnInfo> columns = createColumns();
		model.setColumns(columns);
		// The model starts on the empty list, so the table can be built before any strategy is
		// set.
		model.setData(orders);
		table = new THTable(model, cellRender, columns) {
			private static final long serialVersionUID = 1L;

			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				// The view index is turned into a model index and then into the column's id, so
				// renderers stay right when columns are moved or reconfigured.
				int id = model.getActualColumnOrder(convertColumnIndexToModel(column));
				if (id == StrategiesOrderTHModel.USE) {
					return useRender;
				}
				if (id == StrategiesOrderTHModel.DESCRIPTION || id == StrategiesOrderTHModel.QUANTITY
						|| id == StrategiesOrderTHModel.AVG_PRICE) {
					return textRender;
				}
				return cellRender;
			}

			@Override
			public TableCellEditor getCellEditor(int row, int column) {
				// A new editor is built for each edit; ids without an editor get null, and the
				// model's isCellEditable keeps those cells from being edited.
				return createEditor(model.getActualColumnOrder(convertColumnIndexToModel(column)));
			}
		};
		// Rows are grouped under their headers, so the table is not sortable.
		table.setAutoCreateRowSorter(false);
		table.setRowSorter(null);
		WebScrollPane sp = new WebScrollPane(DefaultStyles.th_scrollpane);
		sp.setViewportView(table);
		add(sp, BorderLayout.CENTER);

		// The strategies panel removes rows from getOrders() directly; a changed row count is
		// picked up here, otherwise the quotes are repainted.
		new Timer(1000, e -> {
			// Swing timers fire on the event dispatch thread. An open editor is cancelled first,
			// because after the data change its row index can point at a different row.
			if (model.getRowCount() != shownRows) {
				shownRows = model.getRowCount();
				if (table.isEditing()) {
					table.getCellEditor().cancelCellEditing();
				}
				model.fireTableDataChanged();
			} else {
				// Quotes are written to the rows on other threads without any event, so this
				// repaint is what makes them appear.
				table.repaint();
			}
		}).start();
	}

	/** The equity form is built once, so the strategies panel can wire its Add button. */
	private void createEquityForm() {
		equitySymbol = new WebTextField(8);
		equitySymbol.setInputPrompt("Symbol");
		equitySide = new WebComboBox(new String[] { "Buy", "Sell" });
		// The starting quantity is the equity size from the strategies settings.
		equityQty = ComponentFactory.getIntSpinner(Util.userSettings.getStrategiesSettings().getEquitySize(), 0, 1000000, 1, 0);
		equityPrice = ComponentFactory.getDoubleSpinner(0d, 0d, 1000000d, 0.01, 0);
		equityDescription = new WebTextField(12);
		equityDescription.setInputPrompt("Description");
		equityBtn = new WebButton(DefaultStyles.acceptbutton, "Add");
		WebButton cancel = new WebButton(DefaultStyles.cancelbutton, "Cancel");
		cancel.addActionListener(e -> {
			// The popover exists only after the form was first shown, hence the null check.
			if (equityPopover != null) {
				equityPopover.dispose();
			}
		});

		equityForm = ComponentFactory.getWebPanel();
		equityForm.setLayout(new GridLayout(0, 2, 5, 5));
		equityForm.add(ComponentFactory.getSimpleLabel("Symbol"), equitySymbol);
		equityForm.add(ComponentFactory.getSimpleLabel("Side"), equitySide);
		equityForm.add(ComponentFactory.getSimpleLabel("Quantity"), equityQty);
		equityForm.add(ComponentFactory.getSimpleLabel("Price"), equityPrice);
		equityForm.add(ComponentFactory.getSimpleLabel("Description"), equityDescription);
		equityForm.add(cancel, equityBtn);
	}

	private void showEquityForm(Component invoker) {
		// A new popover is made each time but holds the same form, so whatever was typed stays
		// between shows.
		equityPopover = new WebPopOver(this);
		equityPopover.add(equityForm);
		equityPopover.setCloseOnFocusLoss(true);
		equityPopover.setPadding(10);
		equityPopover.setWindowOpaque(true);
		equityPopover.getRootPane().setBackground(ComponentFactory.colorBackGround);
		equityPopover.getRootPane().setOpaque(true);
		equityPopover.show(invoker, PopOverDirection.up);
	}

	private TableCellEditor createEditor(int id) {
		switch (id) {
		case StrategiesOrderTHModel.QUANTITY:
			// Both spinners are limited to 0 through 1,000,000; the price steps by 0.01.
			return new StrategiesQtyTextEditor(ComponentFactory.getIntSpinner(0, 0, 1000000, 1, 0), null);
		case StrategiesOrderTHModel.AVG_PRICE:
			return new StrategiesPriceTextEditor(ComponentFactory.getDoubleSpinner(0d, 0d, 1000000d, 0.01, 0), null);
		case StrategiesOrderTHModel.DESCRIPTION:
			return new DefaultCellEditor(new WebTextField()) {
				private static final long serialVersionUID = 1L;

				@Override
				public Component getTableCellEditorComponent(JTable t, Object value, boolean isSelected, int row, int column) {
					// The model gives the whole OrderRowData as every cell's value, so the editor
					// takes out the description and shows null as "".
					String text = ((OrderRowData) value).getDescription();
					return super.getTableCellEditorComponent(t, text == null ? "" : text, isSelected, row, column);
				}
			};
		case StrategiesOrderTHModel.USE:
			return new DefaultCellEditor(new WebCheckBox()) {
				private static final long serialVersionUID = 1L;

				@Override
				public Component getTableCellEditorComponent(JTable t, Object value, boolean isSelected, int row, int column) {
					// The check box starts from the row's selected flag, which the model's "Use"
					// column sets.
					return super.getTableCellEditorComponent(t, ((OrderRowData) value).isSelected(), isSelected, row, column);
				}
			};
		default:
			return null;
		}
	}

	/** The selected order columns of the strategies settings, in display order. */
	private ArrayList<THColumnInfo> createColumns() {
		// Copied before sorting, so the settings' own list keeps its order.
		ArrayList<THColumnInfo> columns = new ArrayList<THColumnInfo>(Util.userSettings.getStrategiesSettings().getSelectedOrderColumns());
		columns.sort(Comparator.comparingInt(THColumnInfo::getOrder));
		return columns;
	}

	/** Registers for messages and quotes, then shows the strategy's orders. */
	public void loadData() {
		if (!isLoaded) {
			isLoaded = true;
			Util.messageDispacher.addListener(this);
			Util.theClient.addStockSubscriber(this, KEY);
		}
		// This runs on every call, so loadData also reloads the rows after the strategy changes.
		updateData();
	}

	/**
	 * Rebuilds the rows from the strategy's stored data. The rows are ready when this returns;
	 * the table is refreshed on the event dispatch thread and quotes are subscribed in the
	 * background.
	 */
	public void updateData() {
		ArrayList<OrderRowData> rows = groupRows(readOrders());
		// Assigned before the thread below starts, so subscribe sees the new rows.
		orders = rows;
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			if (table.isEditing()) {
				table.getCellEditor().cancelCellEditing();
			}
			// Setting shownRows here too keeps the next timer tick from firing a second data
			// change.
			model.setData(rows);
			shownRows = rows.size();
		});
		// Subscribing runs off the calling thread; subscribe is synchronized, so overlapping
		// updates run one after another and each replaces the last subscription.
		Thread th = new Thread(this::subscribe);
		th.setName("Strategies Orders Subscribe");
		th.setDaemon(true);
		th.start();
	}

	private List<OrderRowData> readOrders() {
		if (strategy == null || strategy.getData() == null) {
			return new ArrayList<OrderRowData>();
		}
		// Only fields are read, unknown properties are ignored, and a single object is accepted
		// where a list is expected.
		ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		mapper.setVisibility(PropertyAccessor.ALL, Visibility.NONE);
		mapper.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
		mapper.setVisibility(PropertyAccessor.CREATOR, Visibility.ANY);
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		try {
			// Bad JSON is reported and gives an empty list, as does data with no order list.
			StrategiesData data = mapper.readValue(strategy.getData(), StrategiesData.class);
			if (data != null && data.getOrdersList() != null) {
				return data.getOrdersList();
			}
		} catch (Exception e) {
			Util.handleException(e);
		}
		return new ArrayList<OrderRowData>();
	}

	/** Equity, Option and Cash groups, each led by a header row with its net quantity and value. */
	private ArrayList<OrderRowData> groupRows(List<OrderRowData> list) {
		Map<String, List<OrderRowData>> groups = new LinkedHashMap<String, List<OrderRowData>>();
		groups.put("Equity", new ArrayList<OrderRowData>());
		groups.put("Option", new ArrayList<OrderRowData>());
		groups.put("Cash", new ArrayList<OrderRowData>());
		for (OrderRowData row : list) {
			// Stored header rows are dropped because the headers are rebuilt below; rows without
			// an order are dropped as well.
			if (row.isHeader() || row.getOrder() == null || row.getOrder().getEvvetiaOrder() == null) {
				continue;
			}
			String cls = row.getOrder().getEvvetiaOrder().getClass_();
			// A cash flag or class "cash" gives Cash; otherwise class "option" or any option
			// symbol gives Option; everything else is Equity.
			String group = row.isCash() || "cash".equalsIgnoreCase(cls) ? "Cash"
					: ("option".equalsIgnoreCase(cls) || row.getOrder().getEvvetiaOrder().getOptionSymbol() != null) ? "Option" : "Equity";
			groups.get(group).add(row);
		}
		ArrayList<OrderRowData> result = new ArrayList<OrderRowData>();
		// The linked map keeps the order Equity, Option, Cash, and a group with no rows gets no
		// header.
		for (Map.Entry<String, List<OrderRowData>> g : groups.entrySet()) {
			if (g.getValue().isEmpty()) {
				continue;
			}
			OrderRowData header = new OrderRowData(g.getKey());
			double qty = 0;
			double value = 0;
			for (OrderRowData row : g.getValue()) {
				Order o = row.getOrder().getEvvetiaOrder();
				// Any side containing "sell" counts as negative. For example, equity buy 100 at 10
				// and sell 40 at 12 give a quantity of 60 and a value of 1000 - 480 = 520.
				double sign = o.getSide() != null && o.getSide().toLowerCase().contains("sell") ? -1 : 1;
				double q = o.getLastFillQuantity() == null ? 0 : o.getLastFillQuantity();
				double p = o.getLastFillPrice() == null ? 0 : o.getLastFillPrice();
				qty += sign * q;
				// Option rows count 100 per contract, so buying 2 at 1.50 adds 300 to the value.
				value += sign * q * p * (row.isOption() || "Option".equals(g.getKey()) ? 100 : 1);
			}
			header.setQuantity(qty);
			// The header's price field holds the group's summed value, not a price.
			header.setPrice(value);
			result.add(header);
			result.addAll(g.getValue());
		}
		return result;
	}

	private synchronized void subscribe() {
		Set<String> symbols = new LinkedHashSet<String>();
		// The linked set drops symbols that repeat across rows and keeps the order they were first
		// seen in.
		for (OrderRowData row : new ArrayList<OrderRowData>(orders)) {
			String s = quoteSymbol(row);
			if (s != null) {
				symbols.add(s);
			}
		}
		oldSubscription = Util.theClient.replaceStockSubscription(this, oldSubscription, symbols);
	}

	/** The symbol a row is quoted by: the option symbol of an option order, else the symbol. */
	private String quoteSymbol(OrderRowData row) {
		// Headers and cash rows have no quote symbol, so they get no subscription and never match
		// a quote.
		if (row.isHeader() || row.isCash() || row.getOrder() == null || row.getOrder().getEvvetiaOrder() == null) {
			return null;
		}
		Order o = row.getOrder().getEvvetiaOrder();
		return o.getOptionSymbol() != null ? o.getOptionSymbol() : o.getSymbol();
	}

	/**
	 * Builds a strategy order row for an order entered by hand: an already filled day limit
	 * order at the given price and quantity.
	 */
	public OrderRowData createOrderRowData(OrderTypeEnum type, String symbol, String side, Double price, Integer qty,
			String optionSymbol, String description, boolean isEquity, boolean isOption) {
		OrderRowData row = new OrderRowData();
		row.setEquity(isEquity);
		row.setOption(isOption);
		Order order = new Order();
		// The order class is the enum name in lower case, which groupRows then matches for Cash
		// and Option.
		order.setClass_(type.name().toLowerCase());
		order.setId(random.nextLong());
		order.setQuantity(qty.doubleValue());
		order.setLastFillQuantity(qty.doubleValue());
		order.setExecQuantity(qty.doubleValue());
		// The quantity counts as all filled at the given price, so nothing remains open.
		order.setRemainingQuantity(0.0);
		order.setLastFillPrice(price);
		order.setAvgFillPrice(price);
		order.setPrice(price);
		order.setCreateDate(Util.apiDateFormat.format(new Date()));
		order.setDuration("day");
		order.setOptionSymbol(optionSymbol);
		order.setSide(side);
		order.setStatus("filled");
		order.setSymbol(symbol);
		order.setType("limit");
		TradeHawkOrder tradeHawkOrder = new TradeHawkOrder();
		tradeHawkOrder.setEvvetiaOrder(order);
		row.setOrder(tradeHawkOrder);
		row.setDescription(description);
		return row;
	}

	private void updateQuote(OEvvetiaMarketData_Rec data) {
		// Callbacks come from the market data client, so the loop runs over a copy in case the
		// list is changed at the same time.
		for (OrderRowData row : new ArrayList<OrderRowData>(orders)) {
			if (data.getSymbol() == null || !data.getSymbol().equals(quoteSymbol(row))) {
				continue;
			}
			if (data.getBid() != null) {
				row.setBid(data.getBid());
			}
			if (data.getAsk() != null) {
				row.setAsk(data.getAsk());
			}
			// The last price arrives as text; when it is empty, the previous value stays.
			if (data.getLast() != null && !data.getLast().isEmpty()) {
				row.setLastMktPrice(Double.valueOf(data.getLast()));
			}
			// The mid-point is worked out each time from the row's current bid and ask, so a
			// message with only a bid still moves it.
			row.setMidPoint((row.getBid() + row.getAsk()) / 2);
		}
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	public void onTrade(OEvvetiaMarketData_Rec data) {
		updateQuote(data);
	}

	@Override
	public void onQuote(OEvvetiaMarketData_Rec data) {
		updateQuote(data);
	}

	@Override
	public void onSummary(OEvvetiaMarketData_Rec data) {
		updateQuote(data);
	}

	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		if (item.getMsg() == MessageDispacherMessageType.MSG_STRATEGIES_ORDER_COLUMN_ADD
				|| item.getMsg() == MessageDispacherMessageType.MSG_STRATEGIES_ORDER_COLUMN_REMOVE) {
			// Columns are rebuilt from the settings on the event dispatch thread, after any edit
			// is cancelled, since the edited column may have gone.
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				if (table.isEditing()) {
					table.getCellEditor().cancelCellEditing();
				}
				ArrayList<THColumnInfo> columns = createColumns();
				model.setColumns(columns);
				table.setColumns(columns);
				table.resizeColumns();
			});
		}
	}

	public StrategyResponse getStrategy() {
		return strategy;
	}

	public void setStrategy(StrategyResponse strategy) {
		// The rows are not rebuilt here; call updateData or loadData afterwards.
		this.strategy = strategy;
	}

	/** The live row list the table shows, headers included. */
	public ArrayList<OrderRowData> getOrders() {
		// updateData replaces this list, so a reference kept from before goes stale.
		return orders;
	}

	public THTable getTable() {
		return table;
	}

	public WebButton getEquityBtn() {
		return equityBtn;
	}

	public WebButton getOptionBtn() {
		return optionBtn;
	}

	public WebTextField getEquitySymbol() {
		return equitySymbol;
	}

	public WebTextField getEquityDescription() {
		return equityDescription;
	}

	public WebComboBox getEquitySide() {
		return equitySide;
	}

	public WebSpinner getEquityQty() {
		return equityQty;
	}

	public WebSpinner getEquityPrice() {
		return equityPrice;
	}

	public WebPopOver getEquityPopover() {
		return equityPopover;
	}
}
