package com.evvetia.tradehawk.ordertickets.option;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.alee.managers.notification.NotificationManager;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evvetia.tradehawk.charts.THChartPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.ordertickets.OrderInfoPanel;
import com.evvetia.tradehawk.ordertickets.OrderTicketPanel;
import com.evvetia.tradehawk.ordertickets.preview.OrderPreviewPanel;
import com.evvetia.tradehawk.ordertickets.remember.RememberOrderRecord;
import com.evvetia.tradehawk.ordertickets.remember.RememberOrdersUtil;
import com.evvetia.tradehawk.portfolio.standard.PortfolioRowModel;
import com.evvetia.tradehawk.roomchat.RoomChatMessage;
import com.evvetia.tradehawk.settings.user.customspread.SelectedOPCustomSpreadRow;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.evvetiaApi.tradeData.OEvvetiaOrder_Rec;
import com.evvetia.tradehawk.util.OSpreadUtils;
import com.evvetia.tradehawk.util.SpreadMenuUtil;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.watchlist.WatchListModel;
import com.evvetia.tradehawk.whatif.positiontab.WhatIfTradeRecord;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;

/**
 * Swing panel for the option tab of OrderTicketPanel: a list of up to four option legs (plus an
 * optional stock leg for combos) built from grid clicks, spread menus, custom spreads, portfolio
 * rolls, what-if trades, room-chat orders and remembered orders. One leg goes out as an option
 * order (sendOrderSimple), more legs as a multileg or combo order (sendOrderMultileg).
 *
 * Each leg's size is its ratio; the Quantity spinner multiplies every leg. The leg list is
 * replaced or extended on a single worker thread so that messages apply in arrival order; the
 * rows are rebuilt on the event thread. Every change is mirrored to the option grid with
 * MSG_GRID_SPREAD_UPDATE (or MSG_TRADE_TICKET_OPTION_GRID_REMOVE once the ticket is empty).
 */
public class HorizontalOptionTicket extends WebPanel implements IDispachMessages, MarketDataEvents {

	private static final String[] OPTION_SIDES = { "BUY OPEN", "BUY CLOSE", "SELL OPEN", "SELL CLOSE" };
	private static final String[] EQUITY_SIDES = { "BUY", "SELL", "SELL SHORT", "BUY COVER" };
	/** Ticket side labels and the broker's side values, index for index. */
	private static final String[] UI_SIDES = { "BUY OPEN", "BUY CLOSE", "SELL OPEN", "SELL CLOSE", "BUY", "SELL", "SELL SHORT", "BUY COVER" };
	private static final String[] API_SIDES = { "buy_to_open", "buy_to_close", "sell_to_open", "sell_to_close", "buy", "sell", "sell_short", "buy_to_cover" };
	private static final int MAX_OPTION_LEGS = 4;

	/**
	 * Unique per ticket. It identifies this subscriber to the streaming client through getKey.
	 */
	private final String KEY = UUID.randomUUID().toString();
	private final OrderTicketPanel parent;
	private final boolean isChart;
	private THChartPanel theChart;

	/** Guarded by itself; the rows read it on the event thread, the worker replaces it. */
	private final List<OptionLegRecord> legs = new ArrayList<OptionLegRecord>();
	/**
	 * Keyed by leg identity, so two legs with equal fields keep their own labels. It is used on
	 * the event thread only and cleared on each rebuild.
	 */
	private final Map<OptionLegRecord, WebLabel[]> quoteLabels = new IdentityHashMap<OptionLegRecord, WebLabel[]>();
	/**
	 * A single thread, so list replacements apply in submission order. It is a daemon so it never
	 * keeps the JVM alive.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "OptionTicket");
		t.setDaemon(true);
		return t;
	});
	/**
	 * Set while a repaint for streamed quotes is queued on the event thread.
	 */
	private final AtomicBoolean refreshPending = new AtomicBoolean(false);
	/**
	 * A lone object where an array is expected reads as a one-element array. Unknown properties
	 * are ignored.
	 */
	private final ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
			.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

	/**
	 * Written by the worker and by loadOptions, read on the event thread.
	 */
	private volatile String symbol = "";
	private String subscription = "";
	private OptionSeries optionSeries;

	private WebPanel legsPanel;
	private WebLabel spreadName;
	private WebSpinner qty;
	private WebSpinner price;
	private WebComboBox ot;
	private WebComboBox tf;
	private WebLabel netBid;
	private WebLabel netMid;
	private WebLabel netAsk;

	/**
	 * parent is the container that owns the tabs and isChart marks the ticket inside a chart; both
	 * are kept as the stock ticket keeps them.
	 */
	public HorizontalOptionTicket(OrderTicketPanel parent, boolean isChart) {
		this.parent = parent;
		this.isChart = isChart;

		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder());

		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new VerticalFlowLayout());
		container.add(createInfoPanel());
		legsPanel = ComponentFactory.getWebPanel();
		legsPanel.setLayout(new GridBagLayout());
		container.add(legsPanel, Box.createVerticalStrut(5), new JSeparator(), Box.createVerticalStrut(5));
		container.add(createTradePanel());
		add(container, BorderLayout.WEST);
		rebuildRows();

		Util.messageDispacher.addListener(this);
		// A failed registration is reported, and the ticket still opens.
		try {
			if (Util.theClient != null)
				Util.theClient.addStockSubscriber(this, KEY);
		} catch (Exception e) {
			Util.handleException(e);
		}
	}

	// ------------------------------------------------------------------ layout

	private WebPanel createInfoPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout());
		WebPanel info = ComponentFactory.getWebPanel();
		info.setLayout(new HorizontalFlowLayout(10));
		spreadName = ComponentFactory.getValueLabel(" ");

		WebButton whatIf = button("What If", "export.png");
		// Hands the legs to the what-if tab; Gson writes only the exposed fields, so the row
		// label of each leg stays out of the payload.
		whatIf.addActionListener(e -> {
			ArrayList<OptionLegRecord> list = getLegsFromTicket();
			if (list.isEmpty())
				return;
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_LOAD_FROM_TICKET, gson.toJson(list));
		});
		WebButton history = button("Order History", "information.png");
		history.addActionListener(e -> RememberOrdersUtil.showPopUp(HorizontalOptionTicket.this, history, HorizontalOptionTicket.this));

		info.add(ComponentFactory.getSimpleLabel("Spread: "), spreadName, whatIf, history);
		p.add(Box.createVerticalStrut(10), info, Box.createVerticalStrut(5), new JSeparator(), Box.createVerticalStrut(5));
		return p;
	}

	private WebPanel createTradePanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;

		WebButton preview = button("Preview", "information.png");
		preview.setVerticalTextPosition(SwingConstants.BOTTOM);
		preview.setHorizontalTextPosition(SwingConstants.CENTER);
		preview.addActionListener(e -> preview(preview));
		WebButton send = new WebButton("SEND");
		send.setStyleId(DefaultStyles.acceptbutton);
		send.addActionListener(e -> send((Component) e.getSource()));
		WebButton clear = new WebButton("CLEAR");
		clear.setStyleId(DefaultStyles.cancelbutton);
		clear.addActionListener(e -> clear());

		qty = ComponentFactory.getIntSpinner(1, 1, 100000, 1, 0);
		qty.addChangeListener(e -> refreshQuotes());
		price = ComponentFactory.getDoubleSpinner(0.0, 0.0, 100000.0, .01, 0);
		ot = new WebComboBox(new String[] { "MARKET", "LIMIT", "DEBIT", "CREDIT", "EVEN" });
		ot.setStyleId(DefaultStyles.thcombobox);
		// A market order carries no price, and an even spread is priced at zero.
		ot.addActionListener(e -> {
			// The price is editable only for LIMIT, DEBIT and CREDIT.
			price.setEnabled(!"MARKET".equals(ot.getSelectedItem()) && !"EVEN".equals(ot.getSelectedItem()));
			if ("EVEN".equals(ot.getSelectedItem()))
				price.setValue(0.0);
		});
		tf = new WebComboBox(new String[] { "DAY", "GTC", "PRE", "POST" });
		tf.setStyleId(DefaultStyles.thcombobox);

		netBid = netLabel();
		netMid = netLabel();
		netAsk = netLabel();
		WebPanel net = ComponentFactory.getWebPanel();
		net.setLayout(new HorizontalFlowLayout(5));
		net.add(ComponentFactory.getSimpleLabel("Bid:"), netBid, ComponentFactory.getSimpleLabel("Mid:"), netMid,
				ComponentFactory.getSimpleLabel("Ask:"), netAsk);

		// Preview, SEND and CLEAR span both rows, as the stock ticket's buttons do.
		c.fill = GridBagConstraints.BOTH;
		c.gridheight = 2;
		c.ipadx = 40;
		c.gridx = 0;
		p.add(preview, c);
		c.gridx = 1;
		p.add(send, c);
		c.gridx = 12;
		p.add(clear, c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = 1;
		c.ipadx = 0;
		Object[][] cells = {
				{ 3, 0, ComponentFactory.getSimpleLabel("Quantity") }, { 3, 1, ComponentFactory.getSimpleLabel("Price") },
				{ 5, 0, qty }, { 5, 1, price },
				{ 7, 0, ComponentFactory.getSimpleLabel("Order Type") }, { 7, 1, ComponentFactory.getSimpleLabel("TIF") },
				{ 9, 0, ot }, { 9, 1, tf },
				{ 11, 0, ComponentFactory.getSimpleLabel("Net (click to use)") }, { 11, 1, net } };
		for (Object[] cell : cells) {
			c.gridx = (Integer) cell[0];
			c.gridy = (Integer) cell[1];
			p.add((Component) cell[2], c);
		}
		for (int x : new int[] { 2, 4, 6, 8, 10 }) {
			c.gridx = x;
			c.gridy = 0;
			p.add(Box.createHorizontalStrut(10), c);
		}
		ot.setSelectedItem(Util.userSettings.getTradingSettings().isDefaultOptionToMarket() ? "MARKET" : "LIMIT");
		return p;
	}

	/** A net price label; pressing it copies its absolute value into the price spinner. */
	private WebLabel netLabel() {
		final WebLabel l = ComponentFactory.getValueLabel("0.00");
		l.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				try {
					updatePriceFromChart(Double.valueOf(l.getText()));
				} catch (NumberFormatException ex) {
					// label not yet filled
				}
			}
		});
		return l;
	}

	private WebButton button(String text, String iconName) {
		WebButton b = new WebButton(text);
		b.setStyleId(DefaultStyles.header_panelbutton);
		ImageIcon icon = icon(iconName);
		if (icon != null)
			b.setIcon(icon);
		return b;
	}

	private ImageIcon icon(String name) {
		URL url = getClass().getResource(Util.getThemeName() + "/images/buttons/" + name);
		return url == null ? null : new ImageIcon(url);
	}

	/**
	 * Rebuilds one row per leg: remove, info, side, ratio, contract, total contracts, bid, mid and
	 * ask. Runs on the event thread.
	 */
	private void rebuildRows() {
		legsPanel.removeAll();
		quoteLabels.clear();
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 5, 1, 5);
		String[] headers = { "", "", "Side", "Ratio", "Contract", "Total", "Bid", "Mid", "Ask" };
		for (int i = 0; i < headers.length; i++) {
			c.gridx = i;
			c.gridy = 0;
			legsPanel.add(ComponentFactory.getSimpleLabel(headers[i]), c);
		}
		int y = 1;
		for (final OptionLegRecord leg : getLegsFromTicket()) {
			final boolean isEquity = leg.optionContract == null;
			final String legSymbol = isEquity ? leg.equitySymbol : leg.optionContract.getSymbol();

			WebButton remove = button("", "cancel.png");
			// Without the icon the button falls back to a text mark.
			if (remove.getIcon() == null)
				remove.setText("X");
			remove.addActionListener(e -> {
				synchronized (legs) {
					legs.remove(leg);
				}
				rebuildRows();
				edited();
				worker.execute(this::subscribe);
			});
			WebButton info = button("", "information.png");
			if (info.getIcon() == null)
				info.setText("i");
			info.addActionListener(e -> showPopOver(new OrderInfoPanel(legSymbol), info));

			WebComboBox side = new WebComboBox(isEquity ? EQUITY_SIDES : OPTION_SIDES);
			side.setStyleId(DefaultStyles.thcombobox);
			side.setSelectedItem(leg.side);
			side.addActionListener(e -> {
				leg.side = (String) side.getSelectedItem();
				edited();
			});
			// The ratio spinner never shows less than 1.
			WebSpinner ratio = ComponentFactory.getIntSpinner(Math.max(1, leg.size), 1, 100000, 1, 0);
			ratio.addChangeListener(e -> {
				leg.size = (Integer) ratio.getValue();
				edited();
			});
			// The label lives on the leg, so it survives row rebuilds.
			if (leg.totalContracts == null)
				leg.totalContracts = ComponentFactory.getValueLabel("0");
			WebLabel[] q = { ComponentFactory.getValueLabel("0.00"), ComponentFactory.getValueLabel("0.00"), ComponentFactory.getValueLabel("0.00") };
			quoteLabels.put(leg, q);

			Component[] row = { remove, info, side, ratio, ComponentFactory.getValueLabel(Util.getContractName(legSymbol)), leg.totalContracts, q[0], q[1], q[2] };
			for (int i = 0; i < row.length; i++) {
				c.gridx = i;
				c.gridy = y;
				legsPanel.add(row[i], c);
			}
			y++;
		}
		// y still at 1 means no leg row was added.
		if (y == 1) {
			c.gridx = 0;
			c.gridy = 1;
			c.gridwidth = headers.length;
			legsPanel.add(ComponentFactory.getSimpleLabel("Add legs from the option grid, a spread menu or a position"), c);
		}
		refreshQuotes();
		legsPanel.revalidate();
		legsPanel.repaint();
	}

	private void showPopOver(WebPanel content, Component invoker) {
		WebPopOver popOver = new WebPopOver(HorizontalOptionTicket.this);
		popOver.add(content);
		popOver.setCloseOnFocusLoss(true);
		popOver.setPadding(1);
		popOver.setWindowOpaque(true);
		popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
		popOver.getRootPane().setOpaque(true);
		popOver.show(invoker, PopOverDirection.up);
	}

	/**
	 * Writes the legs' quotes, the total contracts per leg (totalSize, which what-if reads, and its
	 * label), the net bid/mid/ask and the spread name.
	 * Runs on the event thread.
	 */
	private void refreshQuotes() {
		int q = (Integer) qty.getValue();
		for (OptionLegRecord leg : getLegsFromTicket()) {
			// Ratio 3 with Quantity 2 gives a total of 6.
			leg.totalSize = leg.size * q;
			WebLabel[] l = quoteLabels.get(leg);
			if (l != null) {
				l[0].setText(Util.fDouble(leg.bid));
				l[1].setText(Util.fDouble(leg.mid));
				l[2].setText(Util.fDouble(leg.ask));
			}
			if (leg.totalContracts != null)
				leg.totalContracts.setText(Util.fInteger(leg.size * q));
		}
		double[] n = netPrices();
		netBid.setText(Util.fDouble(n[0]));
		netMid.setText(Util.fDouble(n[1]));
		netAsk.setText(Util.fDouble(n[2]));
		// A net mid below zero is a credit and gets the positive style.
		netMid.setStyleId(n[1] < 0 ? DefaultStyles.positivedata : DefaultStyles.valuelabel);
		String name = "";
		try {
			if (!getLegsFromTicket().isEmpty())
				name = OSpreadUtils.getName(getOrderFromTicket());
		} catch (Exception e) {
			name = "Custom Spread";
		}
		spreadName.setText(name.isEmpty() ? " " : name);
	}

	// ------------------------------------------------------------------ prices

	/**
	 * Net bid, mid and ask of one spread unit, positive for a debit. Buying legs count plus and
	 * selling legs minus; a stock leg counts per 100 shares, so a covered call of 100 shares at
	 * 50.00 and a call sold at 1.00 nets 49.00. The net bid takes buys at the bid and sells at the
	 * ask, the net ask the reverse.
	 */
	private double[] netPrices() {
		double bid = 0, mid = 0, ask = 0;
		for (OptionLegRecord leg : getLegsFromTicket()) {
			// The weight carries the side and the ratio. A leg bought twice counts +2 and a leg
			// sold once counts -1. A stock leg of 100 shares counts 1. A negative weight swaps bid
			// and ask, so buying 1 at 2.00/2.10 and selling 1 at 1.00/1.10 nets a bid of 0.90, a
			// mid of 1.00 and an ask of 1.10.
			double w = (isBuy(leg.side) ? 1 : -1) * leg.size / (leg.optionContract == null ? 100.0 : 1.0);
			bid += w * (w > 0 ? leg.bid : leg.ask);
			mid += w * leg.mid;
			ask += w * (w > 0 ? leg.ask : leg.bid);
		}
		return new double[] { Util.round(bid, 2), Util.round(mid, 2), Util.round(ask, 2) };
	}

	private static boolean isBuy(String side) {
		return side != null && side.toUpperCase().startsWith("BUY");
	}

	/**
	 * Called when the chart picks a spread value, and when a net label is pressed: the absolute
	 * value becomes the limit price. On a spread the sign picks DEBIT or CREDIT.
	 */
	public void updatePriceFromChart(double value) {
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			price.setValue(Util.round(Math.abs(value), 2));
			// Any two legs, stock included, count as a spread.
			if (optionLegCount() + equityLegCount() > 1)
				ot.setSelectedItem(value < 0 ? "CREDIT" : "DEBIT");
			else
				ot.setSelectedItem("LIMIT");
		});
	}

	private int optionLegCount() {
		return optionLegCount(getLegsFromTicket());
	}

	private int equityLegCount() {
		return getLegsFromTicket().size() - optionLegCount();
	}

	/** Fills bid, ask and mid of each leg from its contract, then from one quote request. */
	private void fillQuotes(List<OptionLegRecord> list) {
		StringBuilder symbols = new StringBuilder();
		for (OptionLegRecord leg : list) {
			// Contract prices are used only when the leg has no bid and no ask yet. A quote
			// returned by the request below overrides them.
			if (leg.optionContract != null && leg.bid == 0 && leg.ask == 0) {
				leg.bid = leg.optionContract.getBid();
				leg.ask = leg.optionContract.getAsk();
			}
			symbols.append(symbols.length() > 0 ? "," : "").append(legSymbol(leg));
		}
		if (symbols.length() > 0) {
			try {
				OEvvetiaQuotes_Rec rec = OEvvetiaAPI.getQuotes(symbols.toString());
				if (rec != null && rec.getQuotes() != null && rec.getQuotes().getQuote() != null) {
					for (Quote q : rec.getQuotes().getQuote()) {
						for (OptionLegRecord leg : list) {
							// The quote symbol is converted with Util.toOurSymbol and compared
							// ignoring case. Two legs on the same symbol both take the quote.
							if (q != null && legSymbol(leg).equalsIgnoreCase(Util.toOurSymbol(q.getSymbol())))
								setQuote(leg, q.getBid(), q.getAsk());
						}
					}
				}
			} catch (Exception e) {
				Util.handleException(e);
			}
		}
		// A leg that no quote matched keeps its contract prices, or zero, and its mid is
		// recomputed from those.
		for (OptionLegRecord leg : list)
			leg.mid = (leg.bid + leg.ask) / 2.0;
	}

	/**
	 * A null bid or ask keeps the previous value. The mid is always recomputed.
	 */
	private static void setQuote(OptionLegRecord leg, Double bid, Double ask) {
		if (bid != null)
			leg.bid = bid;
		if (ask != null)
			leg.ask = ask;
		leg.mid = (leg.bid + leg.ask) / 2.0;
	}

	private String legSymbol(OptionLegRecord leg) {
		return leg.optionContract == null ? leg.equitySymbol : leg.optionContract.getSymbol();
	}

	// ------------------------------------------------------------------ legs

	private OptionLegRecord leg(String side, int size, OptionContract contract, String equitySymbol) {
		OptionLegRecord rec = new OptionLegRecord();
		rec.side = side;
		// Sizes are never below 1, so a zero or negative size becomes 1.
		rec.size = Math.max(1, size);
		rec.optionContract = contract;
		rec.equitySymbol = equitySymbol == null ? "" : equitySymbol;
		return rec;
	}

	/**
	 * A leg that opens or closes against the current position in that symbol: buying against a
	 * short closes it, selling against a long closes it, anything else opens. Equity legs use BUY,
	 * BUY COVER, SELL and SELL SHORT.
	 */
	private OptionLegRecord positionLeg(String legSymbol, boolean buy, int size) {
		TradeHawkPosition p = TradePositionActivities.getAccountPositionBySymbol(legSymbol);
		// A missing position or quantity counts as flat, which always opens.
		double pos = (p == null || p.getPosition() == null || p.getPosition().getQuantity() == null) ? 0 : p.getPosition().getQuantity();
		if (Util.isOption(legSymbol)) {
			String side = buy ? (pos >= 0 ? "BUY OPEN" : "BUY CLOSE") : (pos <= 0 ? "SELL OPEN" : "SELL CLOSE");
			return leg(side, size, new OptionContract(legSymbol), null);
		}
		// A stock sell at a flat position is a short sale. Only a long (above 0) gives SELL.
		String side = buy ? (pos >= 0 ? "BUY" : "BUY COVER") : (pos > 0 ? "SELL" : "SELL SHORT");
		return leg(side, size, null, legSymbol);
	}

	/** The leg that closes a held position (a long is sold, a short bought back). */
	private OptionLegRecord closingLeg(String legSymbol, double quantity) {
		// A fractional quantity is truncated, so 2.5 gives 2. leg() raises 0 to 1.
		int size = (int) Math.abs(quantity);
		if (Util.isOption(legSymbol))
			return leg(quantity < 0 ? "BUY CLOSE" : "SELL CLOSE", size, new OptionContract(legSymbol), null);
		return leg(quantity < 0 ? "BUY COVER" : "SELL", size, null, legSymbol);
	}

	/**
	 * Rolls an option position: closes it and opens the same strike and type in the next later
	 * expiration of the same root. Without a later listed contract only the closing leg is built.
	 */
	private List<OptionLegRecord> rollLegs(String optionSymbol, double quantity) {
		List<OptionLegRecord> out = new ArrayList<OptionLegRecord>();
		out.add(closingLeg(optionSymbol, quantity));
		Date exp = Util.getExpiration(optionSymbol);
		OptionContract target = null;
		for (OptionContract c : series(Util.getUnderlyingymbol(optionSymbol)).getContracts().values()) {
			String cs = c.getSymbol();
			// The new leg must share the root, call or put, and strike, and expire strictly later.
			// Placeholder contracts are skipped.
			if (c.isFake() || !Util.isOption(cs) || !Util.getStockSymbol(cs).equals(Util.getStockSymbol(optionSymbol))
					|| Util.getIsCall(cs) != Util.getIsCall(optionSymbol) || Util.getStrike(cs) != Util.getStrike(optionSymbol)
					|| !Util.getExpiration(cs).after(exp))
				continue;
			// Of the later expirations, the earliest one wins.
			if (target == null || Util.getExpiration(cs).before(Util.getExpiration(target.getSymbol())))
				target = c;
		}
		if (target != null)
			out.add(leg(quantity < 0 ? "SELL OPEN" : "BUY OPEN", (int) Math.abs(quantity), target, null));
		else
			NotificationManager.showNotification("No later expiration lists " + Util.getContractName(optionSymbol));
		return out;
	}

	private OptionSeries series(String underlying) {
		// One series is cached. It is reloaded only when the underlying changes.
		if (optionSeries == null || !underlying.equalsIgnoreCase(optionSeries.getUnderlying()))
			optionSeries = Util.loadOptionSeries(underlying);
		return optionSeries;
	}

	/** The legs of a broker order of class option, multileg or combo; any other class gives none. */
	private List<OptionLegRecord> orderLegs(Order o) {
		List<OptionLegRecord> out = new ArrayList<OptionLegRecord>();
		String cls = o.getClass_() == null ? "" : o.getClass_();
		if (cls.equalsIgnoreCase("option")) {
			out.add(leg(uiSide(o.getSide()), o.getQuantity() == null ? 1 : o.getQuantity().intValue(), new OptionContract(o.getOptionSymbol()), null));
		} else if (cls.equalsIgnoreCase("multileg") || cls.equalsIgnoreCase("combo")) {
			for (Leg l : o.getLeg()) {
				// Any fraction in the leg quantity is dropped. A missing quantity counts as 1.
				int size = l.getQuantity() == null ? 1 : Double.valueOf(l.getQuantity()).intValue();
				if (l.getOptionSymbol() != null)
					out.add(leg(uiSide(l.getSide()), size, new OptionContract(l.getOptionSymbol()), null));
				else
					out.add(leg(uiSide(l.getSide()), size, null, Util.getStockSymbol(o.getSymbol())));
			}
		}
		return out;
	}

	private static String uiSide(String apiSide) {
		// An unknown broker side falls back to BUY or SELL by its prefix. A null side gives SELL.
		int i = Arrays.asList(API_SIDES).indexOf(apiSide == null ? "" : apiSide.toLowerCase());
		return i < 0 ? (isBuy(apiSide) ? "BUY" : "SELL") : UI_SIDES[i];
	}

	private static String apiSide(String uiSide) {
		int i = Arrays.asList(UI_SIDES).indexOf(uiSide == null ? "" : uiSide.toUpperCase());
		// An unknown ticket side is passed through unchanged.
		return i < 0 ? uiSide : API_SIDES[i];
	}

	private static int gcd(int a, int b) {
		// gcd(0, 5) gives gcd(5, 0), which is 5.
		return b == 0 ? Math.abs(a) : gcd(b, a % b);
	}

	/** Divides the leg sizes by their common factor and returns that factor, e.g. 5 and 5 give 1 and 1, and 5. */
	private static int normalize(List<OptionLegRecord> list) {
		// g starts at 0 because gcd(0, n) is n. An empty list or coprime sizes return 1 and leave
		// the sizes unchanged. Sizes 2, 4 and 6 become 1, 2 and 3 and return 2.
		int g = 0;
		for (OptionLegRecord l : list)
			g = gcd(g, l.size);
		if (g <= 1)
			return 1;
		for (OptionLegRecord l : list)
			l.size /= g;
		return g;
	}

	/**
	 * Puts a new leg list into the ticket: quotes, streaming subscription, grid mirror, chart and
	 * rows. Runs on the worker. Null arguments take defaults: the user's option or spread size,
	 * market or a limit at the net mid (DEBIT/CREDIT on a spread), and DAY.
	 */
	private void show(List<OptionLegRecord> newLegs, Integer quantity, String type, Double px, String tif) {
		// An empty list keeps the previous symbol. Otherwise the first leg decides the underlying.
		if (newLegs.size() > 0) {
			OptionLegRecord first = newLegs.get(0);
			symbol = first.optionContract != null ? Util.getUnderlyingymbol(first.optionContract.getSymbol()) : Util.getStockSymbol(first.equitySymbol);
		}
		// Option legs also carry the underlying, so the container can tell a ticket on a stock.
		for (OptionLegRecord l : newLegs)
			if (l.optionContract != null && (l.equitySymbol == null || l.equitySymbol.isEmpty()))
				l.equitySymbol = symbol;
		// Quotes are fetched on the worker before the list is swapped in, so the rows first appear
		// with prices.
		fillQuotes(newLegs);
		synchronized (legs) {
			legs.clear();
			legs.addAll(newLegs);
		}
		subscribe();
		publish();
		boolean spread = newLegs.size() > 1;
		// Computed after the swap so that the default type and price below see the new legs.
		double[] n = netPrices();
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			rebuildRows();
			qty.setValue(Math.max(1, quantity != null ? quantity : spread ? Util.userSettings.getTradingSettings().getSpreadSize()
					: Util.userSettings.getTradingSettings().getOptionSize()));
			String t = type;
			if (t == null)
				t = (spread ? Util.userSettings.getTradingSettings().isDefaultSpreadToMarket() : Util.userSettings.getTradingSettings().isDefaultOptionToMarket())
						? "MARKET" : spread ? (n[1] < 0 ? "CREDIT" : "DEBIT") : "LIMIT";
			ot.setSelectedItem(t.toUpperCase());
			// Without a given price the absolute net mid is used: a net mid of -0.45 gives 0.45
			// with CREDIT.
			price.setValue(Util.round(Math.abs(px != null ? px : n[1]), 2));
			if (tif != null)
				tf.setSelectedItem(tif.toUpperCase());
			refreshQuotes();
			chartChanged();
		});
	}

	/** The ticket legs plus one more leg; the same contract again only adds one to its size. */
	private void addLeg(OptionLegRecord add) {
		List<OptionLegRecord> list = getLegsFromTicket();
		String underlying = add.optionContract != null ? Util.getUnderlyingymbol(add.optionContract.getSymbol()) : add.equitySymbol;
		// A leg on another underlying starts a new ticket instead of joining the old one.
		if (!underlying.equalsIgnoreCase(symbol))
			list.clear();
		for (OptionLegRecord l : list) {
			// The copy shares leg objects with the ticket, so this increment changes the live leg
			// before show replaces the list. The side and size of the added leg are ignored.
			if (legSymbol(l).equalsIgnoreCase(legSymbol(add))) {
				l.size++;
				show(list, null, null, null, null);
				return;
			}
		}
		// Only option legs are capped here. Drag-drop, custom spreads and rolls bypass this check,
		// so checkLegs repeats it before sending.
		if (add.optionContract != null && optionLegCount(list) >= MAX_OPTION_LEGS) {
			NotificationManager.showNotification("Only up to " + MAX_OPTION_LEGS + " option legs are allowed");
			return;
		}
		list.add(add);
		show(list, null, null, null, null);
	}

	private static int optionLegCount(List<OptionLegRecord> list) {
		int n = 0;
		for (OptionLegRecord l : list)
			if (l.optionContract != null)
				n++;
		return n;
	}

	/** After a row edit: quotes and totals, grid mirror and chart. */
	private void edited() {
		refreshQuotes();
		// Runs on the worker, behind any pending list change.
		worker.execute(this::publish);
		chartChanged();
	}

	/** Mirrors the legs to the option grid. */
	private void publish() {
		try {
			ArrayList<OptionLegRecord> list = getLegsFromTicket();
			if (list.isEmpty())
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_TRADE_TICKET_OPTION_GRID_REMOVE, "[]");
			else
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_SPREAD_UPDATE, mapper.writeValueAsString(list));
		} catch (Exception e) {
			Util.handleException(e);
		}
	}

	private void chartChanged() {
		if (theChart == null)
			return;
		ArrayList<OptionLegRecord> list = getLegsFromTicket();
		// The list is taken before the hop to the event thread. An empty ticket passes null.
		CoreSwingUtils.invokeOnEventDispatchThread(() -> theChart.ticketChanged(list.isEmpty() ? null : list, !list.isEmpty()));
	}

	/** Streams the underlying and every leg symbol; the previous set is dropped first. Runs on the worker. */
	private void subscribe() {
		if (Util.theClient == null)
			return;
		// The underlying comes first, then each option leg. A stock leg adds nothing beyond the
		// underlying.
		StringBuilder s = new StringBuilder(symbol == null ? "" : symbol);
		for (OptionLegRecord leg : getLegsFromTicket())
			if (leg.optionContract != null)
				s.append(s.length() > 0 ? "," : "").append(leg.optionContract.getSymbol());
		// An unchanged set is not resubscribed.
		if (s.toString().equals(subscription))
			return;
		try {
			// Every caller runs this on the worker, which keeps subscription in step with the
			// client. The old set is dropped before the new one is added.
			if (!subscription.isEmpty())
				Util.theClient.removeStockSubscription(this, subscription);
			subscription = s.toString();
			if (!subscription.isEmpty())
				Util.theClient.addStockSubscription(this, subscription);
		} catch (Exception e) {
			Util.handleException(e);
		}
	}

	private void clear() {
		synchronized (legs) {
			legs.clear();
		}
		// Clearing sends MSG_OPTION_TICKET_CLEARED rather than the grid removal message.
		rebuildRows();
		worker.execute(this::subscribe);
		Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_OPTION_TICKET_CLEARED, "");
		chartChanged();
	}

	// ------------------------------------------------------------------ preview and send

	/** The broker order type: a single leg is MARKET or LIMIT; a spread priced LIMIT becomes DEBIT or CREDIT by its net mid. */
	private String orderType() {
		String t = (String) ot.getSelectedItem();
		boolean spread = getLegsFromTicket().size() > 1;
		// MARKET is kept for any number of legs.
		if ("MARKET".equals(t))
			return t;
		// A single leg is always LIMIT, so DEBIT, CREDIT or EVEN on one leg become LIMIT.
		if (!spread)
			return "LIMIT";
		if ("LIMIT".equals(t))
			return netPrices()[1] < 0 ? "CREDIT" : "DEBIT";
		return t;
	}

	/** Checks the legs can go out as one order; shows why not otherwise. */
	private boolean checkLegs(Component invoker) {
		String msg = null;
		if (getLegsFromTicket().isEmpty())
			msg = "The ticket has no legs";
		else if (optionLegCount() > MAX_OPTION_LEGS)
			msg = "Only up to " + MAX_OPTION_LEGS + " option legs are allowed";
		else if (equityLegCount() > 1)
			msg = "Only one stock leg is allowed";
		if (msg != null)
			WebOptionPane.showMessageDialog(invoker, msg);
		return msg == null;
	}

	/**
	 * One call for preview ("TRUE") and live ("FALSE"): a lone option or stock leg goes through
	 * sendOrderSimple, several legs through sendOrderMultileg with each leg's ratio times the
	 * quantity.
	 */
	private OEvvetiaOrder_Rec submit(String preview) {
		ArrayList<OptionLegRecord> list = getLegsFromTicket();
		int q = (Integer) qty.getValue();
		String type = orderType();
		// MARKET and EVEN send a price of 0.0 whatever the spinner shows.
		double px = "MARKET".equals(type) || "EVEN".equals(type) ? 0.0 : (Double) price.getValue();
		String tif = ((String) tf.getSelectedItem()).toLowerCase();
		if (list.size() == 1) {
			OptionLegRecord l = list.get(0);
			boolean isEquity = l.optionContract == null;
			return OEvvetiaAPI.sendOrderSimple(preview, symbol, isEquity ? null : l.optionContract.getSymbol(), tif, l.side,
					String.valueOf(l.size * q), type, Util.fDouble(px), "0.00", isEquity);
		}
		return OEvvetiaAPI.sendOrderMultileg(symbol, list, tif, type, px, q, preview);
	}

	private void preview(Component invoker) {
		if (!checkLegs(invoker))
			return;
		try {
			OEvvetiaOrder_Rec rec = submit("TRUE");
			// The preview's payoff chart and Monte Carlo tab price the option legs, a lone one too
			// (its Monte Carlo has nothing to simulate without them); a stock-only order has none.
			ArrayList<OptionLegRecord> optionLegs = new ArrayList<OptionLegRecord>();
			for (OptionLegRecord l : getLegsFromTicket())
				if (l.optionContract != null)
					optionLegs.add(l);
			OrderPreviewPanel pp = new OrderPreviewPanel(rec, optionLegs.isEmpty() ? null : optionLegs, (Integer) qty.getValue());
			// A failed preview opens no pop-over.
			if (pp.isFailed())
				return;
			showPopOver(pp, invoker);
		} catch (Exception e) {
			Util.handleException(e);
		}
	}

	private void send(Component invoker) {
		if (!checkLegs(invoker))
			return;
		String type = orderType();
		String text = spreadName.getText() + " x" + qty.getValue() + " " + type
				+ ("MARKET".equals(type) ? "" : " " + Util.fDouble((Double) price.getValue()));
		if (Util.userSettings.getTradingSettings().isOrderConfirmation()
				&& WebOptionPane.showConfirmDialog(invoker, text) != JOptionPane.YES_OPTION)
			return;
		OEvvetiaOrder_Rec rec = submit("FALSE");
		// Only an order the broker returned is kept in the history.
		if (rec != null && rec.getOrder() != null)
			remember(type);
	}

	/** Keeps a sent order in the order history so it can be loaded again. */
	private void remember(String type) {
		try {
			RememberOrderRecord r = new RememberOrderRecord();
			r.setWhen(new Date());
			r.setSymbol(symbol);
			r.setName(spreadName.getText());
			r.setType(type);
			r.setSize((Integer) qty.getValue());
			r.setPrice((Double) price.getValue());
			r.setTif((String) tf.getSelectedItem());
			List<OptionLegRecord> copy = new ArrayList<OptionLegRecord>();
			for (OptionLegRecord l : getLegsFromTicket())
				copy.add(leg(l.side, l.size, l.optionContract, l.equitySymbol));
			r.setLegs(copy);
			RememberOrdersUtil.addOrder(r);
		} catch (Exception e) {
			Util.handleException(e);
		}
	}

	// ------------------------------------------------------------------ members other panels call

	/** A new symbol typed into the ticket starts an empty ticket on that underlying. */
	public void loadOptions(String symbol) {
		this.symbol = symbol == null ? "" : symbol.toUpperCase().trim();
		synchronized (legs) {
			legs.clear();
		}
		CoreSwingUtils.invokeOnEventDispatchThread(this::rebuildRows);
		worker.execute(this::subscribe);
	}

	/** A copy of the legs, in ticket order. */
	public ArrayList<OptionLegRecord> getLegsFromTicket() {
		synchronized (legs) {
			// The list is copied under the lock. The leg objects themselves are shared with the
			// ticket.
			return new ArrayList<OptionLegRecord>(legs);
		}
	}

	/**
	 * The ticket as a broker order (class option, equity, multileg or combo) with broker side
	 * values and each leg's total quantity; the order is not sent.
	 */
	public TradeHawkOrder getOrderFromTicket() {
		ArrayList<OptionLegRecord> list = getLegsFromTicket();
		int q = (Integer) qty.getValue();
		Order o = new Order();
		o.setSymbol(symbol);
		o.setType(orderType().toLowerCase());
		o.setDuration(((String) tf.getSelectedItem()).toLowerCase());
		o.setPrice((Double) price.getValue());
		o.setQuantity(q);
		boolean hasEquity = equityLegCount() > 0;
		// One leg gives equity or option. More legs give combo when a stock leg is present,
		// multileg otherwise.
		o.setClass_(list.size() == 1 ? (hasEquity ? "equity" : "option") : (hasEquity ? "combo" : "multileg"));
		List<Leg> out = new ArrayList<Leg>();
		for (OptionLegRecord l : list) {
			Leg leg = new Leg();
			leg.setSymbol(symbol);
			leg.setSide(apiSide(l.side));
			// Each leg carries its total: ratio 3 with Quantity 2 gives "6".
			leg.setQuantity(String.valueOf(l.size * q));
			leg.setOptionSymbol(l.optionContract == null ? null : l.optionContract.getSymbol());
			out.add(leg);
		}
		if (list.size() == 1) {
			o.setSide(out.get(0).getSide());
			o.setOptionSymbol(out.get(0).getOptionSymbol());
			// A single leg order carries the leg's total, not the bare spinner value.
			o.setQuantity(list.get(0).size * q);
		}
		o.setLeg(out);
		TradeHawkOrder t = new TradeHawkOrder();
		t.setEvvetiaOrder(o);
		return t;
	}

	public void setTheChart(THChartPanel theChart) {
		this.theChart = theChart;
	}

	/**
	 * Room-chat orders: ID 101 is a spread with up to four legs (ACTIONn, LSn, SIZEn, SYMBOLSn), QTY
	 * spreads at PRICE, a CREDIT or DEBIT SIDE; any other ID one contract SYMBOLS with ACTION, LS,
	 * SIZE and PRICE.
	 */
	public void updateFromRoomChat(RoomChatMessage msg) {
		worker.execute(() -> {
			try {
				List<OptionLegRecord> list = new ArrayList<OptionLegRecord>();
				String[][] l = { { msg.SYMBOLS1, msg.ACTION1, msg.LS1, msg.SIZE1 }, { msg.SYMBOLS2, msg.ACTION2, msg.LS2, msg.SIZE2 },
						{ msg.SYMBOLS3, msg.ACTION3, msg.LS3, msg.SIZE3 }, { msg.SYMBOLS4, msg.ACTION4, msg.LS4, msg.SIZE4 } };
				// A first spread symbol marks a spread even without ID 101.
				boolean spread = "101".equals(msg.ID) || msg.SYMBOLS1 != null;
				if (!spread)
					l = new String[][] { { msg.SYMBOLS, msg.ACTION, msg.LS, "1" } };
				for (String[] s : l) {
					if (s[0] == null || s[0].isEmpty())
						continue;
					// Any ACTION starting with B buys. Anything else, null included, sells.
					boolean buy = s[1] != null && s[1].toUpperCase().startsWith("B");
					// A missing LS opens. The result must read like an entry of OPTION_SIDES, such
					// as "SELL CLOSE".
					String ls = s[2] == null ? "OPEN" : s[2].toUpperCase();
					String side = Util.isOption(s[0]) ? (buy ? "BUY " : "SELL ") + ls : (buy ? "BUY" : "SELL");
					list.add(Util.isOption(s[0]) ? leg(side, (int) num(s[3], 1), new OptionContract(s[0]), null)
							: leg(side, (int) num(s[3], 1), null, s[0]));
				}
				// The common factor moves from the ratios into the quantity. Sizes 2 and 4 with
				// QTY 3 become ratios 1 and 2 with quantity 6.
				int q = normalize(list);
				q *= (int) num(spread ? msg.QTY : msg.SIZE, 1);
				String type = spread ? (msg.SIDE != null && msg.SIDE.toUpperCase().contains("CREDIT") ? "CREDIT" : "DEBIT") : "LIMIT";
				// A missing or unreadable PRICE gives 0, not the net mid, because num never
				// returns null.
				show(list, q, type, num(msg.PRICE, 0), null);
			} catch (Exception e) {
				Util.handleException(e);
			}
		});
	}

	private static double num(String s, double def) {
		try {
			// Commas and dollar signs are stripped: "$1,250.50" reads as 1250.5. Null or
			// unparsable text gives the default.
			return s == null ? def : Double.parseDouble(s.replace(",", "").replace("$", "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Loads a remembered order back into the ticket and moves the container and the stock ticket
	 * to its underlying.
	 */
	public void loadSavedOrder(RememberOrderRecord rec) {
		if (rec == null)
			return;
		worker.execute(() -> {
			List<OptionLegRecord> list = new ArrayList<OptionLegRecord>();
			if (rec.getLegs() != null)
				for (OptionLegRecord l : rec.getLegs())
					list.add(leg(l.side, l.size, l.optionContract, l.equitySymbol));
			if (list.isEmpty())
				return;
			show(list, rec.getSize(), rec.getType(), rec.getPrice(), rec.getTif());
			// Sent after show, so symbol is already the underlying of the first loaded leg.
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_LOAD_SAVED_ORDER, rec.getSymbol());
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_CHANGE_STOCK_DONT_LOAD_OPTIONS, symbol);
		});
	}

	// ------------------------------------------------------------------ messages

	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		final MessageDispacherMessageType m = item.getMsg();
		if (m == null)
			return;
		// Every MSG_GRID_SPREAD_* message builds a spread, and so do the two butterflies.
		// MSG_GRID_SPREAD_UPDATE is excluded because publish sends it from this ticket with a leg
		// list, not one contract. DRAG_DROP is excluded because it carries a finished leg list,
		// handled below.
		boolean gridSpread = (m.name().startsWith("MSG_GRID_SPREAD_") && m != MessageDispacherMessageType.MSG_GRID_SPREAD_UPDATE
				&& m != MessageDispacherMessageType.MSG_GRID_SPREAD_DRAG_DROP)
				|| m == MessageDispacherMessageType.MSG_GRID_LONG_BUTTERFLY || m == MessageDispacherMessageType.MSG_GRID_SHORT_BUTTERFLY;
		switch (m) {
		case MSG_SPREAD_ADD_BUY_LEG:
		case MSG_SPREAD_ADD_SELL_LEG:
		case MSG_GRID_SPREAD_DRAG_DROP:
		case MSG_CHG_CUSTOM_SPREAD_EDITOR:
		case MSG_PORTFOLIO_SEND_TO_TICKET:
		case MSG_PORTFOLIO_SEND_TO_ROLL:
		case MSG_PORTFOLIO_SEND_MULTI_TO_ROLL:
		case MSG_PORTFOLIO_SEND_TRADE_TICKET:
		case MSG_PORTFOLIO_SEND_STRATEGIES_TRADE_TICKET:
		case MSG_WATCHLIST_SEND_TO_TICKET:
		case MSG_WHATIF_SEND_OPTIONS_TO_TICKET:
		case MSG_ORDER_SEND_TO_TICKET:
		case MSG_GRID_SEND_ORDER_TO_TICKET:
			break;
		default:
			if (!gridSpread)
				return;
		}
		// All leg changes go through the single worker so they apply in arrival order. A failing
		// message is reported and the worker goes on with the next one.
		worker.execute(() -> {
			try {
				handle(m, item.getData(), gridSpread);
			} catch (Exception e) {
				Util.handleException(e);
			}
		});
	}

	private void handle(MessageDispacherMessageType m, String data, boolean gridSpread) throws Exception {
		Gson gson = new Gson();
		if (gridSpread) {
			// The spread builders take a grid row and a column: below 21 the call, above it the put.
			OptionContract c = mapper.readValue(data, OptionContract.class);
			OptionPair op = new OptionPair();
			if (c.isCall())
				op.setCall(c);
			else
				op.setPut(c);
			List<OptionLegRecord> list = new ArrayList<OptionLegRecord>();
			SpreadMenuUtil.sendCallOrPutCreateSpreadMessage(op, c.isCall() ? 0 : 22, m, list, series(Util.getUnderlyingymbol(c.getSymbol())));
			show(list, null, null, null, null);
			return;
		}
		switch (m) {
		case MSG_SPREAD_ADD_BUY_LEG:
		case MSG_SPREAD_ADD_SELL_LEG: {
			OptionContract c = mapper.readValue(data, OptionContract.class);
			OptionLegRecord rec = positionLeg(c.getSymbol(), m == MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG, 1);
			// The parsed contract replaces the one built from the symbol, because it may carry a
			// bid and ask that fillQuotes uses.
			rec.optionContract = c;
			addLeg(rec);
			break;
		}
		case MSG_GRID_SPREAD_DRAG_DROP:
			show(new ArrayList<OptionLegRecord>(Arrays.asList(mapper.readValue(data, OptionLegRecord[].class))), null, null, null, null);
			break;
		case MSG_CHG_CUSTOM_SPREAD_EDITOR: {
			SelectedOPCustomSpreadRow row = mapper.readValue(data, SelectedOPCustomSpreadRow.class);
			if (row.getSymbol() == null || row.getCustomSpread() == null)
				return;
			show(new ArrayList<OptionLegRecord>(row.getCustomSpread().prepareAndGetSpreads(row.getSymbol(), row.getRoot(), row.getExpirationString())),
					null, null, null, null);
			break;
		}
		case MSG_PORTFOLIO_SEND_TO_TICKET: {
			PortfolioRowModel row = gson.fromJson(data, PortfolioRowModel.class);
			if (row.getSymbol() == null)
				return;
			double q = row.getQuantity() == null ? 0 : row.getQuantity();
			// A stock row joins a ticket already on that stock as a combo leg; alone it belongs
			// to the equity ticket.
			if (Util.isOption(row.getSymbol()) || Util.getStockSymbol(row.getSymbol()).equalsIgnoreCase(symbol) && !getLegsFromTicket().isEmpty())
				addLeg(q == 0 ? positionLeg(row.getSymbol(), true, 1) : closingLeg(row.getSymbol(), q));
			break;
		}
		case MSG_PORTFOLIO_SEND_TO_ROLL: {
			PortfolioRowModel row = gson.fromJson(data, PortfolioRowModel.class);
			if (Util.isOption(row.getSymbol()) && row.getQuantity() != null && row.getQuantity() != 0) {
				List<OptionLegRecord> list = rollLegs(row.getSymbol(), row.getQuantity());
				// The factor becomes the quantity: closing 5 and opening 5 gives ratios 1 and 1
				// with quantity 5.
				show(list, normalize(list), null, null, null);
			}
			break;
		}
		case MSG_PORTFOLIO_SEND_MULTI_TO_ROLL:
		case MSG_PORTFOLIO_SEND_TRADE_TICKET:
		case MSG_PORTFOLIO_SEND_STRATEGIES_TRADE_TICKET: {
			List<PortfolioRowModel> rows = gson.fromJson(data, new TypeToken<ArrayList<PortfolioRowModel>>() {}.getType());
			List<OptionLegRecord> list = new ArrayList<OptionLegRecord>();
			for (PortfolioRowModel row : rows) {
				// Rows without a symbol or a position are skipped.
				if (row.getSymbol() == null || row.getQuantity() == null || row.getQuantity() == 0)
					continue;
				if (m == MessageDispacherMessageType.MSG_PORTFOLIO_SEND_MULTI_TO_ROLL && Util.isOption(row.getSymbol()))
					list.addAll(rollLegs(row.getSymbol(), row.getQuantity()));
				else
					list.add(closingLeg(row.getSymbol(), row.getQuantity()));
			}
			if (!list.isEmpty())
				show(list, normalize(list), null, null, null);
			break;
		}
		case MSG_WATCHLIST_SEND_TO_TICKET: {
			WatchListModel row = gson.fromJson(data, WatchListModel.class);
			if (!Util.isOption(row.getSymbol()))
				return;
			double q = row.getPosition() == null ? 0 : row.getPosition();
			List<OptionLegRecord> list = new ArrayList<OptionLegRecord>();
			list.add(q == 0 ? positionLeg(row.getSymbol(), true, 1) : closingLeg(row.getSymbol(), q));
			// A flat row takes the default option size. A held row takes its position as the
			// quantity.
			show(list, q == 0 ? null : normalize(list), null, null, null);
			break;
		}
		case MSG_WHATIF_SEND_OPTIONS_TO_TICKET: {
			List<WhatIfTradeRecord> trades = gson.fromJson(data, new TypeToken<ArrayList<WhatIfTradeRecord>>() {}.getType());
			List<OptionLegRecord> list = new ArrayList<OptionLegRecord>();
			for (WhatIfTradeRecord t : trades)
				if (t.getSize() != 0)
					list.add(positionLeg(t.getSymbol(), t.getSize() > 0, Math.abs(t.getSize())));
			if (!list.isEmpty())
				show(list, normalize(list), null, null, null);
			break;
		}
		case MSG_ORDER_SEND_TO_TICKET:
		case MSG_GRID_SEND_ORDER_TO_TICKET: {
			Order o = m == MessageDispacherMessageType.MSG_GRID_SEND_ORDER_TO_TICKET ? mapper.readValue(data, Order.class)
					: mapper.readValue(data, OrderRowData.class).getOrder().getEvvetiaOrder();
			List<OptionLegRecord> list = orderLegs(o);
			if (list.isEmpty())
				return;
			int q = normalize(list);
			// Any type starting with "market" loads as MARKET without a price.
			if (o.getType() != null && o.getType().toLowerCase().startsWith("market"))
				show(list, q, "MARKET", null, o.getDuration());
			else
				show(list, q, list.size() == 1 ? "LIMIT" : o.getType(), o.getPrice(), o.getDuration());
			break;
		}
		default:
			break;
		}
	}

	// ------------------------------------------------------------------ streaming

	@Override
	public String getKey() {
		return KEY;
	}

	/** Trades carry no bid or ask, so the legs take their prices from quotes only. */
	@Override
	public void onTrade(OEvvetiaMarketData_Rec data) {
	}

	/** Updates every leg quoting this symbol (a stock leg quotes the underlying) and repaints once per burst. */
	@Override
	public void onQuote(OEvvetiaMarketData_Rec data) {
		if (data == null || data.getSymbol() == null)
			return;
		boolean hit = false;
		for (OptionLegRecord leg : getLegsFromTicket()) {
			// A stock leg matches the quote of the underlying it holds.
			if (legSymbol(leg).equalsIgnoreCase(data.getSymbol())) {
				setQuote(leg, data.getBid(), data.getAsk());
				hit = true;
			}
		}
		// Only one repaint is queued at a time. The flag is cleared before the refresh runs, so a
		// quote that arrives meanwhile queues another.
		if (hit && refreshPending.compareAndSet(false, true)) {
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				refreshPending.set(false);
				refreshQuotes();
			});
		}
	}

	/** The summary holds no leg price. */
	@Override
	public void onSummary(OEvvetiaMarketData_Rec data) {
	}

	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
