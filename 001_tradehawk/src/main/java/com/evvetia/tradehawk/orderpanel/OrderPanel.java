/*
 * Rows are built by merging the poller's maps for five order classes into one map keyed by order
 * id, sorting by create date and filtering. A fresh list then goes to the table model on the EDT.
 * Each rebuild also replaces the quote subscription, on a background thread, with the symbols of
 * working orders. Incoming quotes go into a per-symbol cache that updates live rows in place and
 * seeds rebuilt ones. Order messages arrive on the dispatcher thread and trigger rebuilds; for the
 * order whose details are open they also send a follow-up message. Column messages rebuild the
 * columns, and a one-second timer repaints.
 */
package com.evvetia.tradehawk.orderpanel;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.thtable.THTable;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderActivities;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderType;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.watchList.watchlists.OEvvetiaWatchLists_Rec;
import com.evvetia.tradehawk.evvetiaApi.watchList.watchlists.Watchlist;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.ordertickets.ordermanager.OrderManager;
import com.evvetia.tradehawk.portfolio.PortfolioUtils;
import com.evvetia.tradehawk.settings.user.orderpanelsettings.OrderSettings;
import com.evvetia.tradehawk.settings.user.orderpanelsettings.OrderStatusType;
import com.evvetia.tradehawk.settings.user.orderpanelsettings.OrderTypeEnum;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.strategies.StrategiesPopupPanel;
import com.evvetia.tradehawk.util.OSpreadUtils;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The account's order list: every order the order poller (EvvetiaOrderActivities) holds, newest
 * first, with the legs of spread and advanced orders under their order. Rows are filtered by the
 * status and type choices of the order settings and by a symbol / trade-date filter; columns
 * follow the selected order columns (ids of OrderSettings.getMasterOrdColumns). Working orders
 * get live quotes. Cancel (column 15) cancels an order; Actions (16) offers details, replace,
 * cancel, send to ticket / option grid / watch list / strategies and trade again; a double click
 * shows the details. Create it, add it to a window and call loadData().
 */
public class OrderPanel extends WebPanel implements IDispachMessages, MarketDataEvents, IOrderFilterEvent {

	private static final long serialVersionUID = 1L;
	private static final String EMPTY_STRING = "";
	/**
	 * These are column ids, not view positions. The mouse handler and the renderer map a view
	 * column through the model's getActualColumnOrder before comparing.
	 */
	private static final int CANCEL = 15;
	private static final int ACTIONS = 16;

	/** One trade-again handler for the program. */
	private static OrderManager orderManager = null;

	/**
	 * Unique per panel, so each order panel keeps its own stock subscription with the client.
	 */
	private final String KEY = "Orders_" + UUID.randomUUID().toString();
	private final OrderTHModel model = new OrderTHModel();
	private THTable table;
	/**
	 * The filter receives this panel as its IOrderFilterEvent, so the popover's choice comes back
	 * through onFilter.
	 */
	private final OrderFilter orderFilter = new OrderFilter(this);
	private WebLabel filterLabel;
	private WebButton clearFilter;
	private String filterSymbol = EMPTY_STRING;
	private Date filterDate = null;
	/**
	 * The "status|type" settings text used for the last rebuild; the timer compares it with the
	 * current settings to detect changes.
	 */
	private String filterState = EMPTY_STRING;
	/**
	 * Set by the first loadData. Until then the timer only repaints.
	 */
	private boolean isLoaded = false;
	/**
	 * Set by a header drag and read on release, so a plain click on the header does not rewrite
	 * the saved column layout.
	 */
	private boolean dragComplete = false;
	/**
	 * Handle returned by the client's last replaceStockSubscription; it is passed back so the next
	 * call replaces that subscription.
	 */
	private String oldSubscription = EMPTY_STRING;
	/**
	 * Id of the order whose details popover is open, or null. Rebuilt rows compare their id with
	 * it to set detailsSelected.
	 */
	private Long detailsOrderId = null;
	/** Last bid, ask and trade per symbol, so rebuilt rows show quotes at once. */
	private final Map<String, Double[]> quotes = new ConcurrentHashMap<String, Double[]>();
	/**
	 * Filled once by the loader thread in loadData. Copy-on-write, so the actions menu can iterate
	 * over it while it is being filled.
	 */
	private final List<Watchlist> watchlists = new CopyOnWriteArrayList<Watchlist>();

	/**
	 * Standalone launcher: loads the settings, starts the test session, installs the skin with a
	 * 12-point Verdana font, then shows the panel in a frame and loads it.
	 */
	public static void main(String[] args) {
		Util.userSettings.loadSettings();
		Util.testStart();
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.install(DefaultSkin.class);
		OrderPanel p = new OrderPanel();
		ComponentFactory.createFrame("Orders", p);
		p.loadData();
	}

	public OrderPanel() {
		init();
	}

	private void init() {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());

		WebPanel header = ComponentFactory.getWebPanel();
		header.setLayout(new HorizontalFlowLayout(10));
		WebButton quick = new WebButton(DefaultStyles.header_panelbutton);
		quick.setIcon(new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/quick-menu.png")));
		quick.setToolTip("Order display");
		quick.addActionListener(e -> createQuickMenu().showBelow(quick));
		WebButton filter = new WebButton(DefaultStyles.header_panelbutton, "Filter");
		filter.addActionListener(e -> {
			orderFilter.closeOldWindow();
			orderFilter.getFilterPanel(CoreSwingUtils.getNonNullWindowAncestor(this)).show(filter, PopOverDirection.down);
		});
		filterLabel = ComponentFactory.getValueLabel(EMPTY_STRING);
		clearFilter = new WebButton(DefaultStyles.header_panelbutton, "Clear");
		clearFilter.setVisible(false);
		// Clear goes through onFilter with no symbol and no date, so the label, the button and the
		// rows reset together.
		clearFilter.addActionListener(e -> onFilter(EMPTY_STRING, null));
		header.add(quick, ComponentFactory.getTHLabel("Orders"), filter, filterLabel, clearFilter);
		add(header, BorderLayout.NORTH);

		ArrayList<THColumnInfo> columns = createColumns();
		model.setColumns(columns);
		// Starts with an empty list, so the table has data to render before loadData fills it.
		model.setData(new ArrayList<OrderRowData>());
		table = new THTable(model, new OrderTableCellRender(), columns);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Legs stay under their order, so rows are not sorted by the header.
		table.setAutoCreateRowSorter(false);
		table.setRowSorter(null);
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (dragComplete) {
					handleColumnMoved();
				}
				dragComplete = false;
			}
		});
		table.getTableHeader().addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				dragComplete = true;
			}
		});
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The view row and column are mapped to the model row and the column id, so the
				// checks still hold after the user moves columns.
				int viewRow = table.rowAtPoint(e.getPoint());
				int viewCol = table.columnAtPoint(e.getPoint());
				if (viewRow < 0 || viewCol < 0) {
					return;
				}
				// Every cell of a row holds the same OrderRowData (the renderer casts each value
				// to it), so column 0 is enough.
				OrderRowData row = (OrderRowData) model.getValueAt(table.convertRowIndexToModel(viewRow), 0);
				int id = model.getActualColumnOrder(table.convertColumnIndexToModel(viewCol));
				if (row == null) {
					return;
				}
				// On a leg row, Cancel and Actions behave like any other cell: only a double click
				// does something, and it shows the leg info.
				if (id == CANCEL && !row.isLegOrder()) {
					cancelOrder(row);
				} else if (id == ACTIONS && !row.isLegOrder()) {
					createActionsMenu(row, e.getPoint()).show(table, e.getX(), e.getY());
				} else if (e.getClickCount() == 2) {
					showDetails(row, e.getPoint());
				}
			}
		});
		WebScrollPane sp = new WebScrollPane(DefaultStyles.th_scrollpane);
		sp.setViewportView(table);
		add(sp, BorderLayout.CENTER);

		// Durations and quotes change every second; a status or type choice made in the settings
		// dialog is picked up here too.
		new Timer(1000, e -> {
			// The Swing timer runs on the EDT from construction. A status or type change made
			// elsewhere makes the stored state differ, which triggers one rebuild.
			if (isLoaded && !filterState.equals(filterState())) {
				refresh();
			}
			table.repaint();
		}).start();
	}

	/**
	 * Registers for order messages and quotes, loads the watch lists for "Send to" and shows the
	 * orders. Call once the panel is placed.
	 */
	public void loadData() {
		// Repeated calls only refresh. Listener registration, the shared OrderManager and the
		// watch list load happen once per panel.
		if (!isLoaded) {
			isLoaded = true;
			Util.messageDispacher.addListener(this);
			Util.theClient.addStockSubscriber(this, KEY);
			// The lock is on the class because every panel shares the static OrderManager and only
			// the first may create it.
			synchronized (OrderPanel.class) {
				if (orderManager == null) {
					orderManager = new OrderManager();
				}
			}
			// The watch lists come from an API call, so they load off the EDT. Until the call
			// finishes, the Watch List submenu is empty.
			Thread t = new Thread(() -> {
				OEvvetiaWatchLists_Rec rec = OEvvetiaAPI.getWatchlists();
				if (rec != null && rec.getWatchlists() != null && rec.getWatchlists().getWatchlist() != null) {
					watchlists.addAll(rec.getWatchlists().getWatchlist());
				}
			});
			t.setName("Orders watch lists");
			t.setDaemon(true);
			t.start();
		}
		refresh();
	}

	/** Rebuilds the rows from the order poller's data, then resubscribes quotes. */
	public void refresh() {
		// Recorded before building, so the timer sees this settings state as already applied.
		filterState = filterState();
		List<OrderRowData> rows = buildRows();
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			// The model gets its own copy of the list. The row objects are still shared with the
			// subscribe thread and the quote updates.
			model.setData(new ArrayList<OrderRowData>(rows));
		});
		// subscribe is synchronized, so overlapping refreshes replace the subscription one after
		// another, each starting from the handle the previous one left.
		Thread t = new Thread(() -> subscribe(rows));
		t.setName("Orders subscribe");
		t.setDaemon(true);
		t.start();
	}

	private String filterState() {
		OrderSettings s = Util.userSettings.getOrderSettings();
		// The two settings lists joined as text, e.g. "[open]|[All]"; any edit to either list
		// changes the string.
		return s.getOrderStatus() + "|" + s.getOrderType();
	}

	// ------------------------------------------------------------------ rows

	private List<OrderRowData> buildRows() {
		// Keyed by order id and kept in insertion order, so an order returned under more than one
		// class appears once, with the later copy kept.
		Map<Long, TradeHawkOrder> all = new LinkedHashMap<Long, TradeHawkOrder>();
		for (EvvetiaOrderType type : new EvvetiaOrderType[] { EvvetiaOrderType.equity, EvvetiaOrderType.option,
				EvvetiaOrderType.multileg, EvvetiaOrderType.combo, EvvetiaOrderType.oco }) {
			try {
				// Each class is fetched on its own: a failure is reported and skipped, and the
				// other classes still load.
				Map<String, List<TradeHawkOrder>> map = EvvetiaOrderActivities.getAccountOrders(type, false);
				if (map != null) {
					map.values().forEach(list -> list.forEach(o -> all.put(o.getEvvetiaOrder().getId(), o)));
				}
			} catch (Exception e) {
				Util.handleException(e);
			}
		}
		List<TradeHawkOrder> orders = new ArrayList<TradeHawkOrder>(all.values());
		// ISO create dates sort in time order; newest first.
		orders.sort(Comparator.comparing((TradeHawkOrder o) -> o.getEvvetiaOrder().getCreateDate() == null ? EMPTY_STRING
				: o.getEvvetiaOrder().getCreateDate()).reversed());

		List<OrderRowData> rows = new ArrayList<OrderRowData>();
		for (TradeHawkOrder o : orders) {
			// Filtering looks only at the parent order. The legs of a shown order follow it and
			// are never filtered on their own.
			if (!isShown(o.getEvvetiaOrder())) {
				continue;
			}
			OrderRowData row = createRow(o);
			rows.add(row);
			// Child rows are appended right after their parent, so the list reads as a tree. This
			// is also why header sorting is off.
			if (row.getChildOrderRowData() != null) {
				rows.addAll(row.getChildOrderRowData());
			}
		}
		return rows;
	}

	private OrderRowData createRow(TradeHawkOrder o) {
		Order order = o.getEvvetiaOrder();
		OrderRowData row = new OrderRowData();
		row.setOrder(o);
		fillRow(row, order);
		String cls = order.getClass_() == null ? EMPTY_STRING : order.getClass_();
		// Spread legs are prepared into the row itself. Advanced-order legs are prepared into a
		// list that becomes the row's children. Any other class is flagged as equity or option
		// from the class text.
		if ("multileg".equals(cls) || "combo".equals(cls)) {
			row.setSpread(true);
			PortfolioUtils.prepareSpreadOrderLegs(row);
		} else if ("oco".equals(cls) || "oto".equals(cls) || "otoco".equals(cls)) {
			row.setAdvanced(true);
			List<OrderRowData> legs = new ArrayList<OrderRowData>();
			PortfolioUtils.prepareAdvOrdersLegs(row, legs);
			row.setChildOrderRowData(legs);
		} else {
			row.setEquity("equity".equals(cls));
			row.setOption("option".equals(cls));
		}
		row.setDescription(getDetailsHeader(row));
		// An order that is rebuilt while its details popover is open keeps its selected mark.
		row.setDetailsSelected(order.getId() != null && order.getId().equals(detailsOrderId));
		// Each leg row is filled from its own order. A leg with an option symbol counts as an
		// option, any other as an equity.
		for (OrderRowData leg : row.getChildOrderRowData()) {
			Order l = leg.getOrder().getEvvetiaOrder();
			fillRow(leg, l);
			leg.setOption(l.getOptionSymbol() != null);
			leg.setEquity(l.getOptionSymbol() == null);
			leg.setDescription(getDetailsHeader(leg));
		}
		return row;
	}

	private void fillRow(OrderRowData row, Order order) {
		// The option symbol wins over the stock symbol, so an option order shows and quotes its
		// contract, and the underlying is derived from that contract.
		String symbol = order.getOptionSymbol() != null ? order.getOptionSymbol() : order.getSymbol();
		row.setSymbol(symbol);
		row.setUnderlyingSymbol(symbol == null ? order.getSymbol() : Util.getUnderlyingymbol(symbol));
		row.setQuantity(order.getQuantity());
		row.setType(order.getType());
		row.setStop(order.getStop_price());
		row.setPrice(order.getPrice());
		row.setStatus(order.getStatus());
		row.setDuration(order.getDuration());
		// Cached quotes are copied in, so a rebuilt row shows prices before the next tick arrives.
		applyQuotes(row);
	}

	/** Status, type and symbol / trade-date filters. */
	private boolean isShown(Order o) {
		OrderSettings s = Util.userSettings.getOrderSettings();
		// The status list must contain All, or a name equal to the order status ignoring case. For
		// example, settings of [open] hide a filled order.
		if (!s.getOrderStatus().contains(OrderStatusType.All.name())
				&& s.getOrderStatus().stream().noneMatch(st -> st.equalsIgnoreCase(o.getStatus()))) {
			return false;
		}
		// The type list holds OrderTypeEnum names; typeOf maps the order class onto one of them.
		if (!s.getOrderType().contains(OrderTypeEnum.All.name()) && !s.getOrderType().contains(typeOf(o).name())) {
			return false;
		}
		if (!filterSymbol.isEmpty() && !matchesSymbol(o)) {
			return false;
		}
		if (filterDate != null) {
			try {
				// The create date must be on or after local midnight of the chosen day. A missing
				// or unparsable date throws inside the try, so that order is hidden.
				return !Util.apiDateFormat.parse(o.getCreateDate()).before(filterDate);
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Unknown classes, and a null class, count as Equity.
	 */
	private static OrderTypeEnum typeOf(Order o) {
		String cls = o.getClass_() == null ? EMPTY_STRING : o.getClass_();
		switch (cls) {
		case "option":
			return OrderTypeEnum.Option;
		case "multileg":
		case "combo":
			return OrderTypeEnum.Spreads;
		case "oco":
		case "oto":
		case "otoco":
			return OrderTypeEnum.Advanced;
		case "cash":
			return OrderTypeEnum.Cash;
		default:
			return OrderTypeEnum.Equity;
		}
	}

	/**
	 * An order matches on its own symbol, its option symbol or any leg's symbol or option symbol.
	 */
	private boolean matchesSymbol(Order o) {
		if (matchesSymbol(o.getSymbol()) || matchesSymbol(o.getOptionSymbol())) {
			return true;
		}
		if (o.getLeg() != null) {
			for (Leg l : o.getLeg()) {
				if (matchesSymbol(l.getSymbol()) || matchesSymbol(l.getOptionSymbol())) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean matchesSymbol(String symbol) {
		// A case-insensitive exact match, or, for an option symbol, a match on its underlying, so
		// a filter of "XYZ" also shows XYZ's options.
		return symbol != null && (symbol.equalsIgnoreCase(filterSymbol)
				|| (Util.isOption(symbol) && filterSymbol.equalsIgnoreCase(Util.getUnderlyingymbol(symbol))));
	}

	/**
	 * The one-line title of an order as the list and the spread info panel show it: side,
	 * quantity and contract of a single order, quantity, underlying and spread name of a spread,
	 * kind and first contract of an advanced order.
	 */
	public static String getDetailsHeader(OrderRowData row) {
		if (row == null || row.getOrder() == null || row.getOrder().getEvvetiaOrder() == null) {
			// With no order behind the row, the row's symbol is the title, or the empty string.
			return row == null || row.getSymbol() == null ? EMPTY_STRING : row.getSymbol();
		}
		Order o = row.getOrder().getEvvetiaOrder();
		String cls = o.getClass_() == null ? EMPTY_STRING : o.getClass_();
		String qty = o.getQuantity() == null ? EMPTY_STRING : Util.fInteger(o.getQuantity()) + " ";
		switch (cls) {
		case "multileg":
		case "combo":
			// getName sorts the leg list, so it gets a copy of the legs, not the poller's list.
			Order legs = new Order();
			legs.setLeg(o.getLeg() == null ? null : new ArrayList<Leg>(o.getLeg()));
			TradeHawkOrder named = new TradeHawkOrder();
			named.setEvvetiaOrder(legs);
			// Result is the quantity and a space, the underlying, a space and the spread name
			// built from the copied legs.
			return qty + o.getSymbol() + " " + OSpreadUtils.getName(named);
		case "oco":
		case "oto":
		case "otoco":
			String first = o.getSymbol();
			if (o.getLeg() != null && !o.getLeg().isEmpty()) {
				Leg l = o.getLeg().get(0);
				first = l.getOptionSymbol() != null ? l.getOptionSymbol() : l.getSymbol();
			}
			// For example, class oco with an option first leg gives "OCO " followed by that
			// contract's name.
			return cls.toUpperCase() + " " + Util.getContractName(first);
		default:
			// For example, the side buy_to_open becomes "BUY TO OPEN " in front of the quantity
			// and contract name.
			String side = o.getSide() == null ? EMPTY_STRING : o.getSide().replace("_", " ").toUpperCase() + " ";
			return side + qty + Util.getContractName(o.getOptionSymbol() != null ? o.getOptionSymbol() : o.getSymbol());
		}
	}

	// ------------------------------------------------------------------ quotes

	private static boolean isWorking(Order o) {
		// Only open, pending and partially_filled count as working, compared ignoring case; every
		// other status is treated as finished.
		return "open".equalsIgnoreCase(o.getStatus()) || "pending".equalsIgnoreCase(o.getStatus())
				|| "partially_filled".equalsIgnoreCase(o.getStatus());
	}

	/** Working orders only: their contracts and underlyings. */
	private synchronized void subscribe(List<OrderRowData> rows) {
		Set<String> symbols = new LinkedHashSet<String>();
		for (OrderRowData row : rows) {
			Order o = row.getOrder().getEvvetiaOrder();
			// A leg is judged by its parent order's status, since legs are working exactly while
			// the parent is.
			Order parent = row.isLegOrder() ? row.getParentOrderRowData().getOrder().getEvvetiaOrder() : o;
			if (isWorking(parent) && row.getSymbol() != null) {
				symbols.add(row.getSymbol());
				if (row.getUnderlyingSymbol() != null) {
					symbols.add(row.getUnderlyingSymbol());
				}
			}
		}
		// The client swaps the previous subscription for this set, and the returned handle is kept
		// for the next swap.
		oldSubscription = Util.theClient.replaceStockSubscription(this, oldSubscription, symbols);
	}

	private void applyQuotes(OrderRowData row) {
		// The array holds bid at 0, ask at 1 and last at 2. The midpoint is the mean of bid and
		// ask, e.g. 1.20 and 1.30 give 1.25.
		Double[] q = row.getSymbol() == null ? null : quotes.get(row.getSymbol());
		if (q != null) {
			row.setBid(q[0]);
			row.setAsk(q[1]);
			row.setLastMktPrice(q[2]);
			row.setMidPoint((q[0] + q[1]) / 2);
		}
		Double[] u = row.getUnderlyingSymbol() == null ? null : quotes.get(row.getUnderlyingSymbol());
		if (u != null) {
			row.setUnderlyingBid(u[0]);
			row.setUnderlyingAsk(u[1]);
			row.setUnderlyingMktPrice(u[2]);
		}
	}

	private void updateQuote(OEvvetiaMarketData_Rec data) {
		if (data.getSymbol() == null) {
			return;
		}
		// An entry starts as zeros and each tick overwrites only the fields it carries, so a trade
		// keeps the last bid and ask.
		Double[] q = quotes.computeIfAbsent(data.getSymbol(), k -> new Double[] { 0d, 0d, 0d });
		if (data.getBid() != null) {
			q[0] = data.getBid();
		}
		if (data.getAsk() != null) {
			q[1] = data.getAsk();
		}
		if (data.getLast() != null && !data.getLast().isEmpty()) {
			// last arrives as text; an empty or missing value leaves the cached last price
			// unchanged.
			q[2] = Double.valueOf(data.getLast());
		}
		// Rows in the model are updated in place without firing a table change; the timer's
		// repaint shows the new prices within a second.
		for (Object o : model.getData()) {
			OrderRowData row = (OrderRowData) o;
			if (data.getSymbol().equals(row.getSymbol()) || data.getSymbol().equals(row.getUnderlyingSymbol())) {
				applyQuotes(row);
			}
		}
	}

	@Override
	public String getKey() {
		return KEY;
	}

	/**
	 * Trades, quotes and summaries all feed the same cache through updateQuote.
	 */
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

	// ------------------------------------------------------------------ actions

	private void cancelOrder(OrderRowData row) {
		Order o = row.getOrder().getEvvetiaOrder();
		// Only working orders can be cancelled; for any other order the click does nothing.
		if (!isWorking(o)) {
			return;
		}
		// The confirmation is asked only when the trading settings request it, and any answer but
		// Yes stops the cancel.
		if (Util.userSettings.getTradingSettings().isCanceConfirmation() && WebOptionPane.showConfirmDialog(this,
				"Are sure you want cancel order?", "Orders", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		// The delete call runs on its own thread. The list is not changed here; it changes when
		// the next order message triggers a rebuild.
		Thread t = new Thread(() -> {
			try {
				OEvvetiaAPI.deleteOrder(Util.userSettings.getBrokerInfo().getAccount(), o.getId());
			} catch (Exception e) {
				Util.handleException(e);
			}
		});
		t.setName("Cancel Order thread");
		t.start();
	}

	private WebPopupMenu createActionsMenu(OrderRowData row, Point p) {
		Order o = row.getOrder().getEvvetiaOrder();
		WebPopupMenu menu = new WebPopupMenu();

		JMenuItem item = ComponentFactory.getMenuItem("Details");
		item.addActionListener(e -> showDetails(row, p));
		menu.add(item);
		// Replace is offered for working orders that are not market orders, and Cancel for any
		// working order.
		if (isWorking(o) && !"market".equals(o.getType())) {
			item = ComponentFactory.getMenuItem("Replace");
			item.addActionListener(e -> showReplace(row, p));
			menu.add(item);
		}
		if (isWorking(o)) {
			item = ComponentFactory.getMenuItem("Cancel");
			item.addActionListener(e -> cancelOrder(row));
			menu.add(item);
		}
		menu.addSeparator();

		WebMenu sendTo = ComponentFactory.getWebMenu("Send To ");
		menu.add(sendTo);
		item = ComponentFactory.getMenuItem("Ticket");
		item.addActionListener(e -> send(MessageDispacherMessageType.MSG_ORDER_SEND_TO_TICKET, row));
		sendTo.add(item);
		item = ComponentFactory.getMenuItem("Options Grid");
		item.addActionListener(e -> send(MessageDispacherMessageType.MSG_ORDER_SEND_TO_OPTIONGRID, row));
		sendTo.add(item);
		WebMenu watchlistMenu = ComponentFactory.getWebMenu("Watch List");
		// One entry per loaded watch list; the submenu stays empty until loadData's loader thread
		// has finished.
		for (Watchlist w : watchlists) {
			JMenuItem wi = new JMenuItem(w.getName());
			wi.addActionListener(e -> sendToWatchlist(row, w));
			watchlistMenu.add(wi);
		}
		sendTo.add(watchlistMenu);
		sendTo.add(Util.createTowerMenuItem(row.getUnderlyingSymbol()));
		// Strategies is offered only for filled or partly filled orders.
		if ("filled".equalsIgnoreCase(o.getStatus()) || "partially_filled".equalsIgnoreCase(o.getStatus())) {
			item = ComponentFactory.getMenuItem("Strategies");
			item.addActionListener(e -> {
				WebPopOver popOver = popOver();
				popOver.add(new StrategiesPopupPanel<OrderRowData>(row));
				popOver.setCloseOnFocusLoss(true);
				popOver.show(table, p.x, p.y);
			});
			sendTo.add(item);
		}

		item = ComponentFactory.getMenuItem("Trade Again");
		item.addActionListener(e -> send(MessageDispacherMessageType.MSG_ORDER_TRADE_AGAIN, row));
		menu.add(item);
		return menu;
	}

	private void send(MessageDispacherMessageType type, OrderRowData row) {
		try {
			// The row is written as Jackson JSON, and receivers read it back from the String
			// payload.
			Util.messageDispacher.addMessage(type, new ObjectMapper().writeValueAsString(row));
		} catch (Exception e) {
			Util.handleException(e);
		}
	}

	private void sendToWatchlist(OrderRowData row, Watchlist w) {
		List<String> symbols = new ArrayList<String>();
		// A parent with legs sends each leg's symbol; a single order sends its own symbol.
		if (row.getChildOrderRowData() != null && !row.getChildOrderRowData().isEmpty()) {
			row.getChildOrderRowData().forEach(l -> symbols.add(l.getSymbol()));
		} else {
			symbols.add(row.getSymbol());
		}
		org.json.JSONObject info = new org.json.JSONObject();
		info.put("symbols", symbols);
		// The receiver gets the symbols and the watch list id together in one JSON object.
		info.put("watchProfileId", w.getId());
		Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_ORDER_SEND_TO_WATCHLIST, info.toString());
	}

	private WebPopOver popOver() {
		// Shared setup for every popover of this panel: it is owned by the panel's window and
		// opaque on the app background colour.
		WebPopOver popOver = new WebPopOver(CoreSwingUtils.getNonNullWindowAncestor(this));
		popOver.setPadding(15);
		popOver.setWindowOpaque(true);
		popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
		popOver.getRootPane().setOpaque(true);
		return popOver;
	}

	/**
	 * Leg rows show the leg's info, orders their details panel. While the details are open,
	 * changes of that order are passed on as MSG_ORDER_SELECTED_ORDER_CHANGE.
	 */
	private void showDetails(OrderRowData row, Point p) {
		WebPopOver popOver = popOver();
		popOver.setCloseOnFocusLoss(true);
		if (row.isLegOrder()) {
			popOver.add(new SpreadLegInfoPanel(row, true));
			popOver.show(table, p.x, p.y);
			return;
		}
		DetailsPanel details = new DetailsPanel(row);
		details.setPopOver(popOver);
		popOver.add(details);
		// Recorded so later rebuilds mark this order and sendDetailsChange forwards its updates.
		detailsOrderId = row.getOrder().getEvvetiaOrder().getId();
		row.setDetailsSelected(true);
		popOver.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				// On close the details panel stops listening, and the id is cleared only if no
				// other details popover has taken it over since.
				Util.messageDispacher.removeListener(details);
				details.removeListener();
				row.setDetailsSelected(false);
				if (row.getOrder().getEvvetiaOrder().getId().equals(detailsOrderId)) {
					detailsOrderId = null;
				}
			}
		});
		popOver.show(table, p.x, p.y);
	}

	/** Replace as the grid and portfolio menus do it: advanced orders in their details panel. */
	private void showReplace(OrderRowData row, Point p) {
		WebPopOver popOver = popOver();
		// Advanced orders are replaced in a DetailsPanel in replace mode; other orders use
		// ReplacePanel, whose quote subscription is dropped when the popover closes.
		if (row.isAdvanced()) {
			DetailsPanel details = new DetailsPanel(row, true);
			details.setPopOver(popOver);
			popOver.add(details);
			popOver.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					Util.messageDispacher.removeListener(details);
					details.removeListener();
				}
			});
		} else {
			ReplacePanel replace = new ReplacePanel(row, true);
			replace.setPopOver(popOver);
			popOver.add(replace);
			popOver.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					Util.messageDispacher.removeListener(replace);
					Util.theClient.removeStockSubscriber(replace, replace.getKey());
				}
			});
		}
		popOver.show(table, p.x, p.y);
	}

	// ------------------------------------------------------------------ filter and columns

	@Override
	public void onFilter(String symbol, Date dateFrom) {
		// A null symbol means no symbol filter; surrounding spaces are trimmed.
		filterSymbol = symbol == null ? EMPTY_STRING : symbol.trim();
		filterDate = null;
		if (dateFrom != null) {
			// The chosen date is moved to local midnight, so the whole chosen day passes the
			// filter.
			Calendar c = Calendar.getInstance();
			c.setTime(dateFrom);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			filterDate = c.getTime();
		}
		// The label shows the upper-cased symbol, then "from" and the date as MMM dd, yyyy. Empty
		// text hides the Clear button.
		String text = (filterSymbol.isEmpty() ? EMPTY_STRING : filterSymbol.toUpperCase() + " ")
				+ (filterDate == null ? EMPTY_STRING : "from " + new SimpleDateFormat("MMM dd, yyyy").format(filterDate));
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			filterLabel.setText(text);
			clearFilter.setVisible(!text.isEmpty());
		});
		refresh();
	}

	private WebPopupMenu createQuickMenu() {
		WebPopupMenu menu = new WebPopupMenu();
		OrderSettings s = Util.userSettings.getOrderSettings();

		WebMenu status = ComponentFactory.getWebMenu("Status");
		for (OrderStatusType t : OrderStatusType.values()) {
			// The menu text is the enum name except for partially_filled. The stored value is
			// always the name, which isShown compares with the order status ignoring case.
			status.add(filterItem(t == OrderStatusType.partially_filled ? "Partially Filled" : t.name(), t.name(), s.getOrderStatus()));
		}
		menu.add(status);

		WebMenu type = ComponentFactory.getWebMenu("Type");
		for (OrderTypeEnum t : OrderTypeEnum.values()) {
			type.add(filterItem(t.name(), t.name(), s.getOrderType()));
		}
		menu.add(type);

		WebMenu time = ComponentFactory.getWebMenu("Time Column");
		ButtonGroup group = new ButtonGroup();
		for (TimeDurationTypeEnum t : TimeDurationTypeEnum.values()) {
			TimeDurationTypeMenuItem item = new TimeDurationTypeMenuItem(t.getValue());
			item.setSelected(t == timeDurationType());
			item.addActionListener(e -> {
				s.setTimeDurationType(t.name());
				// The time column's title depends on the mode, so the columns are rebuilt. The
				// cells follow the mode on the next repaint.
				updateColumns();
			});
			group.add(item);
			time.add(item);
		}
		menu.add(time);
		return menu;
	}

	private OrderMenuItem filterItem(String text, String name, List<String> list) {
		// Edits the settings list in place, adding a name once on check and removing it on
		// uncheck, then rebuilds. The timer sees the new state as applied and does not rebuild
		// again.
		OrderMenuItem item = new OrderMenuItem(text, list.contains(name));
		item.addActionListener(e -> {
			if (item.isSelected()) {
				if (!list.contains(name)) {
					list.add(name);
				}
			} else {
				list.remove(name);
			}
			refresh();
		});
		return item;
	}

	private static TimeDurationTypeEnum timeDurationType() {
		String t = Util.userSettings.getOrderSettings().getTimeDurationType();
		// Any stored value except ORDER_SEND_TIME, null included, means the duration mode.
		return TimeDurationTypeEnum.ORDER_SEND_TIME.name().equals(t) ? TimeDurationTypeEnum.ORDER_SEND_TIME
				: TimeDurationTypeEnum.TIME_DURATION;
	}

	/** The selected order columns in display order; the time column is titled by its mode. */
	private static ArrayList<THColumnInfo> createColumns() {
		ArrayList<THColumnInfo> columns = new ArrayList<THColumnInfo>();
		for (THColumnInfo c : Util.userSettings.getOrderSettings().getSelectedOrderColumns()) {
			// Works on copies, so renaming the time column does not touch the saved settings.
			THColumnInfo copy = new THColumnInfo(c);
			copy.setId(c.getId());
			if (c.getId() == 2) {
				copy.setName(timeDurationType().getValue());
			}
			columns.add(copy);
		}
		// Sorted by the saved order, which handleColumnMoved writes.
		columns.sort(Comparator.comparingInt(THColumnInfo::getOrder));
		return columns;
	}

	private void updateColumns() {
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			ArrayList<THColumnInfo> columns = createColumns();
			model.setColumns(columns);
			table.setColumns(columns);
			table.resizeColumns();
		});
	}

	/** Keeps moved or resized columns in the order settings. */
	private void handleColumnMoved() {
		// For each view position i, the settings column with the matching id gets i as its order
		// and the view width as its width.
		for (int i = 0; i < table.getColumnCount(); i++) {
			TableColumn col = table.getColumnModel().getColumn(i);
			int id = model.getActualColumnOrder(col.getModelIndex());
			for (THColumnInfo info : Util.userSettings.getOrderSettings().getSelectedOrderColumns()) {
				if (info.getId() == id) {
					info.setWidth(col.getWidth());
					info.setOrder(i);
					break;
				}
			}
		}
	}

	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		MessageDispacherMessageType msg = item.getMsg();
		if (msg == MessageDispacherMessageType.MSG_NEW_ORDER || msg == MessageDispacherMessageType.MSG_ORDER_CHANGED
				|| msg == MessageDispacherMessageType.MSG_ACCT_ORDERS_REFRESH) {
			refresh();
			// A bulk refresh carries no single order, so only new-order and changed-order messages
			// are checked against the open details.
			if (detailsOrderId != null && msg != MessageDispacherMessageType.MSG_ACCT_ORDERS_REFRESH) {
				sendDetailsChange(item.getData());
			}
		} else if (msg == MessageDispacherMessageType.MSG_ORDER_COLUMN_ADD
				|| msg == MessageDispacherMessageType.MSG_ORDER_COLUMN_REMOVE) {
			updateColumns();
		}
	}

	/** The changed order is the one whose details are open: its new state goes to the panel. */
	private void sendDetailsChange(String data) {
		try {
			// The payload is read as JSON with the id at evvetiaOrder.id. A missing id reads as 0,
			// which matches no open order unless an order has id 0.
			long id = new ObjectMapper().readTree(data).path("evvetiaOrder").path("id").asLong();
			if (detailsOrderId == null || id != detailsOrderId) {
				return;
			}
			// Rows are rebuilt here to get the freshest state, and only the parent row of that
			// order is sent.
			for (OrderRowData row : buildRows()) {
				if (!row.isLegOrder() && detailsOrderId.equals(row.getOrder().getEvvetiaOrder().getId())) {
					row.setDetailsSelected(true);
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_ORDER_SELECTED_ORDER_CHANGE,
							new ObjectMapper().writeValueAsString(row));
					return;
				}
			}
		} catch (Exception e) {
			Util.handleException(e);
		}
	}

	public THTable getTable() {
		return table;
	}

	public OrderTHModel getModel() {
		return model;
	}

	public ComponentUI getUI_2() {
		return super.getUI();
	}

	/**
	 * Cell renderer of the order list; the column id picks the field. Leg rows are indented and
	 * leave the order-level columns blank.
	 */
	private class OrderTableCellRender extends WebLabel implements TableCellRenderer {

		private static final long serialVersionUID = 1L;
		private final SimpleDateFormat timeFormat = new SimpleDateFormat("MMM dd HH:mm:ss");
		/**
		 * One cancel button and one menu button are returned as stamps for every row; the clicks
		 * are handled by the table's mouse listener.
		 */
		private final WebButton cancel = new WebButton(DefaultStyles.header_panelbutton);
		private final WebButton menu = new WebButton(DefaultStyles.header_panelbutton);

		OrderTableCellRender() {
			cancel.setIcon(new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png")));
			menu.setIcon(new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/menu.png")));
		}

		@Override
		public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus,
				int rowIndex, int vColIndex) {
			// Reset first because the label is reused for every cell, so text, style and alignment
			// from the previous cell must not carry over.
			setText(EMPTY_STRING);
			setStyleId(DefaultStyles.tabledata.at(t));
			setHorizontalAlignment(WebLabel.CENTER);
			OrderRowData row = (OrderRowData) value;
			if (row == null || row.getOrder() == null || row.getOrder().getEvvetiaOrder() == null) {
				return this;
			}
			Order o = row.getOrder().getEvvetiaOrder();
			boolean leg = row.isLegOrder();
			boolean spread = row.isSpread() && !leg;
			switch (model.getActualColumnOrder(t.convertColumnIndexToModel(vColIndex))) {
			case 0:
				setHorizontalAlignment(WebLabel.LEFT);
				// Spread and advanced parent rows show the plain underlying symbol, and other rows
				// the contract name. Leg rows are indented by four spaces.
				setText((leg ? "    " : EMPTY_STRING) + (spread || (row.isAdvanced() && !leg) ? o.getSymbol() : Util.getContractName(row.getSymbol())));
				break;
			case 1:
				setHorizontalAlignment(WebLabel.LEFT);
				setText(row.getDescription());
				setToolTipText(row.getDescription());
				break;
			case 2:
				// Legs leave the time blank, so only the parent shows its age or send time.
				if (!leg) {
					setText(time(o.getCreateDate()));
				}
				break;
			case 3:
				setText(o.getDuration() == null ? EMPTY_STRING : o.getDuration().toUpperCase());
				break;
			case 4:
				if (o.getStatus() != null) {
					setText(o.getStatus().replace("_", " ").toUpperCase());
					// Filled shows in the positive style, other finished statuses in the negative
					// style, and working statuses in the plain style.
					if ("filled".equalsIgnoreCase(o.getStatus())) {
						setStyleId(DefaultStyles.positivedata);
					} else if (!isWorking(o)) {
						setStyleId(DefaultStyles.negativedata);
					}
				}
				break;
			case 5:
				if (!spread && o.getSide() != null) {
					setText(o.getSide().replace("_", " ").toUpperCase());
					// Any side containing "buy" is styled positive, every other side negative;
					// spread parents leave the side blank.
					setStyleId(o.getSide().contains("buy") ? DefaultStyles.positivedata : DefaultStyles.negativedata);
				}
				break;
			case 6:
				setText(o.getType() == null ? EMPTY_STRING : o.getType().replace("_", " ").toUpperCase());
				break;
			case 7:
				setText(o.getQuantity() == null ? EMPTY_STRING : Util.fInteger(o.getQuantity()));
				break;
			case 8:
				setText(o.getStop_price() == null ? EMPTY_STRING : Util.fDouble(o.getStop_price()));
				break;
			case 9:
				// Market orders show no limit price even when the order carries one.
				setText(o.getPrice() == null || "market".equals(o.getType()) ? EMPTY_STRING : Util.fDouble(o.getPrice()));
				break;
			case 10:
				// Spread parents leave the quote columns blank; their legs show their own quotes.
				setText(spread ? EMPTY_STRING : Util.fDouble(row.getBid()));
				break;
			case 11:
				setText(spread ? EMPTY_STRING : Util.fDouble(row.getAsk()));
				break;
			case 12:
				setText(spread ? EMPTY_STRING : Util.fDouble(row.getLastMktPrice()));
				break;
			case 13:
				setText(o.getExecQuantity() == null ? EMPTY_STRING : Util.fInteger(o.getExecQuantity()));
				break;
			case 14:
				setText(o.getAvgFillPrice() == null ? EMPTY_STRING : Util.fDouble(o.getAvgFillPrice()));
				break;
			case CANCEL:
				// The cancel button is drawn only on working parent rows; every other row gets the
				// blank label.
				return !leg && isWorking(o) ? cancel : this;
			case ACTIONS:
				return leg ? this : menu;
			case 17:
				setText(spread ? EMPTY_STRING : Util.fDouble(row.getMidPoint()));
				break;
			case 18:
				// The fill time shows only for filled orders that carry a transaction date.
				if ("filled".equalsIgnoreCase(o.getStatus()) && o.getTransactionDate() != null) {
					setText(time(o.getTransactionDate()));
				}
				break;
			default:
				break;
			}
			return this;
		}

		/** Age of the order (minutes, or days past one day), or its time, as the mode says. */
		private String time(String apiDate) {
			if (apiDate == null) {
				return EMPTY_STRING;
			}
			// In duration mode, for example, 90 minutes shows "90 Mins" and 3000 minutes shows "2
			// days", in whole days rounded down.
			if (timeDurationType() == TimeDurationTypeEnum.TIME_DURATION) {
				long mins = PortfolioUtils.timeDifference(apiDate);
				return mins > 1440 ? Math.abs(mins / 1440) + " days" : mins + " Mins";
			}
			try {
				return timeFormat.format(Util.apiDateFormat.parse(apiDate));
			} catch (Exception e) {
				return EMPTY_STRING;
			}
		}

		/**
		 * These empty overrides skip layout and property-change work for every painted cell, as in
		 * DefaultTableCellRender.
		 */
		@Override
		public void validate() {
		}

		@Override
		public void revalidate() {
		}

		@Override
		protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		}

		@Override
		public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
		}
	}
}
