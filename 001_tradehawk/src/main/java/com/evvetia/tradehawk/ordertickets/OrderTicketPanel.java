/*
 * Builds a Swing order-ticket panel that follows one symbol at a time, showing its last price, its
 * change against the previous close, and bid, mid and ask, above tabs for equity, option and
 * advanced orders. Each constructor builds the header, the tabbed body and, in the vertical layout
 * only, a footer, then registers the panel as a stock subscriber under a random key and as a
 * listener on the message dispatcher. The current symbol is set by typing into the header field or
 * by dispatcher messages from room chat, watchlists, portfolio, what-if and order grids. Most of
 * these paths drop the old stock subscription, subscribe the new symbol, select a tab, and refresh
 * the description and previous close on the event dispatch thread. Trade, quote and summary
 * callbacks touch the header only when their symbol matches the current one, compared without
 * regard to case.
 */
package com.evvetia.tradehawk.ordertickets;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.tabbedpane.WebTabbedPane;
import com.alee.laf.text.WebTextField;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evvetia.tradehawk.charts.THChartPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.ordertickets.advanced.AdvancedOrdersPanel;
import com.evvetia.tradehawk.ordertickets.option.HorizontalOptionTicket;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.ordertickets.stock.ActiveTicket;
import com.evvetia.tradehawk.ordertickets.stock.HorizontalStockTicket;
import com.evvetia.tradehawk.ordertickets.stock.StockTicket;
import com.evvetia.tradehawk.portfolio.standard.PortfolioRowModel;
import com.evvetia.tradehawk.roomchat.RoomChatMessage;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.watchlist.WatchListModel;
import com.evvetia.tradehawk.whatif.positiontab.WhatIfTradeRecord;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.UUID;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.plaf.ComponentUI;

/**
 * Receives market data through onTrade, onQuote and onSummary, identified by getKey, and receives
 * dispatcher traffic through onNewMessage; both kinds of callback read and write the same symbol
 * and price fields.
 */
public class OrderTicketPanel extends WebPanel implements MarketDataEvents, IDispachMessages {

	/**
	 * Used only in the vertical layout: with stockOnly false the body gets Equity, Advanced and
	 * Active Trade tabs, and with stockOnly true the price row and change label are laid out
	 * differently in createHeader.
	 */
	private boolean  stockOnly = false;
	/**
	 * Consulted only when stockOnly is true; if it is false there, createBody returns a bare
	 * StockTicket with no tabs.
	 */
	private boolean  stockAndOptions = true;
	/**
	 * Read by init to pick the header, body and footer; the boolean constructor sets it before
	 * calling init, so changing it later has no effect on the built panel.
	 */
	private boolean  isHorizontal = false;
	/**
	 * The symbol the header is tracking; it starts empty and is compared case-insensitively with
	 * each incoming trade, quote and summary.
	 */
	private String symbol = "";
	/**
	 * Random per-instance key passed to addStockSubscriber and returned by getKey, so each panel
	 * is registered separately with the client.
	 */
	private String KEY = UUID.randomUUID().toString();

	private WebLabel price;
	private WebLabel bidLabel;
	private WebLabel midLabel;
	private WebLabel askLabel;
	private WebLabel change;
	/**
	 * Zero means no previous close is known; the change percentage is then shown as 0 rather than
	 * dividing by zero.
	 */
	private double prevDayClose = 0;
	/**
	 * Kept between callbacks so onSummary can recompute the change without a trade in hand.
	 */
	private double lastTrade = 0.0;

	private WebLabel symbolLabel;
	private WebLabel symbolInfo;
	/**
	 * Mirrors the order-confirmation trading setting: user clicks write the setting, and
	 * MSG_TRADE_SETTINGS_CHANGED reads it back.
	 */
	private WebCheckBox confirmation;

	/**
	 * These three tickets are created only in the horizontal layout and stay null otherwise, which
	 * is why subscribe checks each one before using it.
	 */
	private HorizontalOptionTicket optionTicket;
	private HorizontalStockTicket stockTicket;
	private AdvancedOrdersPanel advancedOrders;

	private WebTabbedPane tabPane;
	/**
	 * Read during construction, where it is passed to the tickets and hides the symbol field, so
	 * setting it afterwards does not rebuild anything.
	 */
	private boolean isChart = false;
	private THChartPanel theChart;

	/**
	 * Standalone launch: settings are loaded and the fonts and skin are installed before any
	 * component exists, so the horizontal panel built here is created under that look and feel.
	 */
	public static void main(String[] args) {
		Util.userSettings.loadSettings();
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
        WebLookAndFeel.globalWindowFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.install(DefaultSkin.class);
		ComponentFactory.createFrame("Stock Ticket", new OrderTicketPanel(true));
	}

	/**
	 * Builds the vertical layout. Subscription happens after init so the labels exist before any
	 * callback can write to them; a registration failure is passed to Util.handleException and the
	 * built panel is kept.
	 */
	public OrderTicketPanel() {
		super();
		init();
		try {
			Util.theClient.addStockSubscriber(this, KEY);
			Util.messageDispacher.addListener(this);
		} catch (Exception e) {
			Util.handleException(e);
		}
	}

	/**
	 * Same as the default constructor, but the flag is stored before init so init can choose the
	 * horizontal header and tickets.
	 */
	public OrderTicketPanel(boolean isHorizontal) {
		this.isHorizontal = isHorizontal;
		init();
		try {
			Util.theClient.addStockSubscriber(this, KEY);
			Util.messageDispacher.addListener(this);
		} catch (Exception e) {
			Util.handleException(e);
		}
	}

	/**
	 * Places the header north and the tabbed body in the center, adds a footer south only in the
	 * vertical layout, and pads both sides with 5-pixel struts.
	 */
	public void init(){
		setLayout(new BorderLayout());
		setStyleId(DefaultStyles.headerpanel);
		// The header is built before the body, so in the horizontal layout stockTicket is still
		// null while the header's mouse listener is created; the listener reads the field only
		// when a label is pressed.
		add(isHorizontal ? createHorizontalHeader() : createHeader(), BorderLayout.NORTH);
		add(createBody(), BorderLayout.CENTER);


		if(! isHorizontal) add(createFooter(), BorderLayout.SOUTH);
		add(Box.createHorizontalStrut(5), BorderLayout.WEST);
		add(Box.createHorizontalStrut(5), BorderLayout.EAST);
	}

	/**
	 * Chooses the tab set. In the horizontal layout the order is Equity 0, Options 1, Advanced 2,
	 * and these are the indices onNewMessage selects. The vertical layout uses an empty Advanced
	 * placeholder panel at index 1 and ActiveTicket at index 2.
	 */
	private WebPanel createBody() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());

		tabPane  = new WebTabbedPane();
		if(isHorizontal){
			optionTicket = new  HorizontalOptionTicket(this,isChart);
			stockTicket = new HorizontalStockTicket(this, isChart);
			// The advanced panel gets the tab pane itself so it can work with the tabs directly.
			advancedOrders = new AdvancedOrdersPanel(tabPane);

			tabPane.insertTab("Equity",null,stockTicket, null, 0);
			tabPane.insertTab("Options",null,optionTicket, null, 1);
			tabPane.insertTab("Advanced",null,advancedOrders,null,2);
		} else if(!stockOnly) {
			tabPane.insertTab("Equity",null,new StockTicket(), null, 0);
			tabPane.insertTab("Advanced",null,ComponentFactory.getWebPanel(), null, 1);
			tabPane.insertTab("Active Trade",null,new ActiveTicket(), null, 2);
		} else {

			// With stock-only and no options, the body is a single StockTicket; tabPane is still
			// created but is never added to the panel.
			if(stockOnly && ! stockAndOptions) {
				return new StockTicket();
			}
			tabPane.insertTab("Equity",null,new StockTicket(), null, 0);
			tabPane.insertTab("Active Trade",null,new ActiveTicket(), null, 1);
		}

		p.add(tabPane);
		return p;
	}

	/**
	 * Builds the vertical footer: a separator above a row holding the confirmation checkbox on the
	 * right, with a 30-pixel vertical strut giving the row its height.
	 */
	private WebPanel createFooter() {
		WebPanel spacing = ComponentFactory.getWebPanel();
		spacing.setLayout(new BorderLayout());

		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new VerticalFlowLayout());
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		confirmation = new WebCheckBox("Order Confirmation");
		// Starts from the stored trading setting; the listener below writes every click back to
		// that setting.
		confirmation.setSelected(Util.userSettings.getTradingSettings().isOrderConfirmation());
		confirmation.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Util.userSettings.getTradingSettings().setOrderConfirmation(confirmation.isSelected());
			}
		});
		p.add(confirmation , BorderLayout.EAST);
		p.add(Box.createVerticalStrut(30), BorderLayout.CENTER);
		container.add(new JSeparator(), p);
		spacing.add(Box.createHorizontalStrut(5), BorderLayout.WEST);
		spacing.add(Box.createHorizontalStrut(5), BorderLayout.EAST);
		spacing.add(container, BorderLayout.CENTER);
		return spacing;
	}

	/**
	 * Builds the vertical header: symbol and description on the left, the symbol entry field on
	 * the right, and a price row below, ending in a separator.
	 */
	private WebPanel createHeader() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());

		WebPanel siPanel = ComponentFactory.getWebPanel();
		siPanel.setLayout( new VerticalFlowLayout());

		WebPanel info = ComponentFactory.getWebPanel();
		info.setLayout(new BorderLayout());

		WebPanel symbolPanel = ComponentFactory.getWebPanel();
		symbolPanel.setLayout(new HorizontalFlowLayout(10));
		symbolLabel = ComponentFactory.getValueLabel(" ");
		symbolLabel.setFontStyle(Font.BOLD);
		symbolInfo = ComponentFactory.getSimpleLabel(" ");
		symbolPanel.add(symbolLabel, Box.createHorizontalStrut(5),symbolInfo);
		info.add(symbolPanel, BorderLayout.WEST);


		WebPanel ip = ComponentFactory.getWebPanel();
		ip.setLayout(new HorizontalFlowLayout());
		final WebTextField t = new WebTextField();
		t.setInputPrompt("Symbol");
		t.setColumns(10);
		// On Enter, the typed text becomes the new symbol, the field is cleared, and an empty JSON
		// array is sent as an option-grid add message.
		t.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				subscribe(t.getText());
				t.setText("");
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_TRADE_TICKET_OPTION_GRID_ADD, "[]");
			}
		});

		ip.add(t);
		info.add(t, BorderLayout.EAST);
		// In chart mode the entry field is hidden, so the symbol can only change through
		// dispatcher messages.
		if(isChart){
			t.setVisible(false);
		}
		siPanel.add(info);

		WebPanel pp = ComponentFactory.getWebPanel();
		pp.setLayout( new HorizontalFlowLayout(5));
		// The initial label text remains until the first trade or quote for the subscribed symbol
		// overwrites it.
		price = ComponentFactory.getValueLabel("1221.45");
		price.setFontStyle(Font.BOLD);
		final WebLabel bid = ComponentFactory.getSimpleLabel("Bid:");
		bidLabel = ComponentFactory.getValueLabel("1221.50");
		final WebLabel mid = ComponentFactory.getSimpleLabel("Mid:");
		midLabel = ComponentFactory.getValueLabel("1221.50");
		final WebLabel ask = ComponentFactory.getSimpleLabel("Ask:");
		askLabel = ComponentFactory.getValueLabel("1221.50");
		// In stock-only mode the change label goes on its own line below the prices; otherwise it
		// sits between the price and the bid label in the same row.
		if(stockOnly) pp.add(price, Box.createHorizontalStrut(10),bid,bidLabel,mid,midLabel,ask,askLabel);
		siPanel.add(pp);
		change = ComponentFactory.getValueLabel("+1.45 (+10.12%)");
		change.setStyleId(DefaultStyles.positivedata);
		WebPanel changePanel = ComponentFactory.getWebPanel();
		changePanel.add(change);
		if(stockOnly){
			siPanel.add(change);
		} else {
			pp.add(price, Box.createHorizontalStrut(5), change, Box.createHorizontalStrut(10),bid,bidLabel,mid,midLabel,ask,askLabel);
			siPanel.add(pp);
		}
		siPanel.add(Box.createVerticalStrut(10));
		siPanel.add(new JSeparator());
		p.add(siPanel, BorderLayout.CENTER);
		p.add(Box.createHorizontalStrut(5), BorderLayout.WEST);
		p.add(Box.createHorizontalStrut(5), BorderLayout.EAST);
		return p;
	}



	/**
	 * Builds the one-row horizontal header: entry field, symbol and description on the west, the
	 * price row in the center, and the confirmation checkbox on the east.
	 */
	private WebPanel createHorizontalHeader() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());

		WebPanel siPanel = ComponentFactory.getWebPanel();
		siPanel.setLayout( new VerticalFlowLayout());

		WebPanel info = ComponentFactory.getWebPanel();
		info.setLayout(new BorderLayout());
		WebPanel symbolPanel = ComponentFactory.getWebPanel();
		symbolPanel.setLayout(new HorizontalFlowLayout(10));
		final WebTextField t = new WebTextField();
		t.setColumns(6);
		t.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				subscribe(t.getText());
				t.setText("");
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_TRADE_TICKET_OPTION_GRID_ADD, "[]");
			}
		});
		if(isChart){
			t.setVisible(false);
		}
		confirmation = new WebCheckBox("Order Confirmation");
		confirmation.setSelected(Util.userSettings.getTradingSettings().isOrderConfirmation());
		p.add(confirmation , BorderLayout.EAST);
		confirmation.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				Util.userSettings.getTradingSettings().setOrderConfirmation(confirmation.isSelected());	
			}
		});

		symbolLabel = ComponentFactory.getValueLabel(" ");
		symbolLabel.setFontStyle(Font.BOLD);
		symbolInfo = ComponentFactory.getSimpleLabel("    ");
		// The entry field comes first in the row, ahead of the symbol label.
		symbolPanel.add(t,symbolLabel, symbolInfo,Box.createHorizontalStrut(5));
		p.add(symbolPanel, BorderLayout.WEST);

		siPanel.add(info);

		WebPanel pp = ComponentFactory.getWebPanel();
		pp.setLayout( new HorizontalFlowLayout(5));
		price = ComponentFactory.getValueLabel("1221.45");
		price.setFontStyle(Font.BOLD);
		final WebLabel bid = ComponentFactory.getSimpleLabel("Bid:");
		bidLabel = ComponentFactory.getValueLabel("1221.50");
		final WebLabel mid = ComponentFactory.getSimpleLabel("Mid:");
		midLabel = ComponentFactory.getValueLabel("1221.50");
		final WebLabel ask = ComponentFactory.getSimpleLabel("Ask:");
		askLabel = ComponentFactory.getValueLabel("1221.50");
		// Pressing any of the four price labels parses that label's text with Double.valueOf and
		// passes the number to the stock ticket. For example, pressing an ask label that reads
		// 12.34 sends 12.34 to stockTicket.updatePrice.
		final MouseListener mouseListener = new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
			}
			@Override
			public void mousePressed(MouseEvent e) {
				stockTicket.updatePrice(Double.valueOf(((JLabel)e.getSource()).getText()));
			}

			@Override
			public void mouseReleased(MouseEvent e) {

			}
			@Override
			public void mouseEntered(MouseEvent e) {

			}
			@Override
			public void mouseExited(MouseEvent e){
			}
		};
		bidLabel.addMouseListener(mouseListener);
		midLabel.addMouseListener(mouseListener);
		askLabel.addMouseListener(mouseListener);
		price.addMouseListener(mouseListener);
		siPanel.add(pp);
		change = ComponentFactory.getValueLabel("+1.45 (+10.12%)");
		change.setStyleId(DefaultStyles.positivedata);
		WebPanel changePanel = ComponentFactory.getWebPanel();
		changePanel.add(change);
		pp.add(price, Box.createHorizontalStrut(5), change, Box.createHorizontalStrut(10),bid,bidLabel,mid,midLabel,ask,askLabel);
		siPanel.add(pp);
		// A Swing component has only one parent, so this last add is where the price row appears:
		// in the center of the returned panel.
		p.add(pp , BorderLayout.CENTER);
		siPanel.add(Box.createVerticalStrut(10));
		siPanel.add(new JSeparator());

		return p;
	}

	/**
	 * Delegates to the option ticket, which exists only in the horizontal layout.
	 */
	public TradeHawkOrder getSpreadOrderFromTicket(){
		return optionTicket.getOrderFromTicket();
	}

	/**
	 * Returns the option ticket's current legs; the portfolio branch of onNewMessage uses the same
	 * call to check whether a symbol already has legs on the ticket.
	 */
	public ArrayList<OptionLegRecord> getSpreadLegsFromTicket(){
		return optionTicket.getLegsFromTicket();
	}

	/**
	 * Switches the panel to a new symbol. The old subscription is dropped, the text is upper-cased
	 * and trimmed (" aapl " becomes "AAPL"), and each ticket that exists is told about it. The
	 * description and previous close are then refreshed on the event dispatch thread. A missing
	 * quote record resets prevDayClose to 0, and a record without a previous close leaves the old
	 * value in place.
	 */
	private void  subscribe(String s){

		if(symbol != null) Util.theClient.removeStockSubscription(this, symbol);
		symbol = s.toUpperCase().trim();
		symbolLabel.setText(symbol);

		if(optionTicket != null) optionTicket.loadOptions(symbol);
		if (stockTicket != null) stockTicket.setEquitySymbol(symbol);
		if (advancedOrders != null) {
			// The advanced panel reloads its option data for the symbol first and then resets its
			// default values.
			advancedOrders.loadOptions(symbol, false, null);
			advancedOrders.setDefaultValues(symbol);
		}
		// The new subscription is added only after the previous close has been set, inside the
		// same task, so change values computed from later trades use this symbol's close.
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			OEvvetiaQuotes_Rec rec = Util.getSymbolInfo(symbol);
			if( rec == null) {
				symbolInfo.setText("");
				prevDayClose = 0.0;
			} else {
				// Only the first quote in the record is read for the description and the previous
				// close.
				symbolInfo.setText(rec.getQuotes().getQuote().get(0).getDescription());
				if(rec.getQuotes().getQuote().get(0).getPrevclose() != null) {
					prevDayClose = rec.getQuotes().getQuote().get(0).getPrevclose();
				}
			}
			Util.theClient.addStockSubscription(OrderTicketPanel.this, symbol);
		});

	}

	/**
	 * Identifies this panel to the market data client; it stays the same for the panel's whole
	 * life.
	 */
	@Override
	public String getKey() {
		return KEY;
	}

	/**
	 * Updates the last price and the change label when the trade is for the current symbol. The
	 * work runs on the event dispatch thread, and any exception is passed to Util.handleException.
	 */
	@Override
	public void onTrade(OEvvetiaMarketData_Rec data) {
		if(data == null) return;
		try {
			if (data.getSymbol().equalsIgnoreCase(symbol)) {
				CoreSwingUtils.invokeOnEventDispatchThread(() -> {
					lastTrade = Double.valueOf(data.getLast());
					price.setText(Util.fDouble(lastTrade));
					// Change and percentage are measured against the previous close. Example: last
					// 110, previous close 100 gives +10 and 10%. With no previous close known (0),
					// the change equals the last price and the percentage shows 0%.
					double chng = lastTrade - prevDayClose;
					double chngPct = prevDayClose == 0 ? 0 : chng / prevDayClose * 100.0;
					change.setText( Util.toCourency(chng) + " " + Util.fDouble(chngPct) + "%");
					// A change of exactly zero is styled as positive.
					if (chng < 0) {
						change.setStyleId(DefaultStyles.negativedata);
					} else {
						change.setStyleId(DefaultStyles.positivedata);
					}
				});
			}
		}catch(Exception e){
			Util.handleException(e);
		}
	}

	/**
	 * Updates the bid, ask and mid labels on the event dispatch thread and passes the raw bid and
	 * ask to the stock ticket on the calling thread. The mid is the plain average: bid 10.00 and
	 * ask 10.10 give 10.05.
	 */
	@Override
	public void onQuote(OEvvetiaMarketData_Rec data) {
		if(data == null) return;
		try {
			if (data.getSymbol().equalsIgnoreCase(symbol)) {
				CoreSwingUtils.invokeOnEventDispatchThread(() -> {
					bidLabel.setText(Util.fDouble(data.getBid()));
					askLabel.setText(Util.fDouble(data.getAsk()));
					midLabel.setText(Util.fDouble((data.getBid() + data.getAsk()) / 2.0));
				});
				stockTicket.setBid(data.getBid());
				stockTicket.setAsk(data.getAsk());
			}
		}catch(Exception e){
			Util.handleException(e);
		}
	}

	/**
	 * Ignores everything in the summary except its symbol and recomputes the change from the
	 * stored last trade and previous close, so a previous close that subscribe has just updated is
	 * reflected without waiting for another trade.
	 */
	@Override
	public void onSummary(OEvvetiaMarketData_Rec data) {
		if(data == null) return;
		if (data.getSymbol().equalsIgnoreCase(symbol)) {
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				try {
					double chng = lastTrade - prevDayClose;
					double chngPct = prevDayClose == 0 ? 0 : chng / prevDayClose * 100.0;
					change.setText( Util.toCourency(chng) + " " + Util.fDouble(chngPct) + "%");
					if (chng < 0) {
						change.setStyleId(DefaultStyles.negativedata);
					} else {
						change.setStyleId(DefaultStyles.positivedata);
					}
				}catch(Exception e) {
					prevDayClose = 0;
					change.setText("n/a");
				}
			});


		}
	}

	/**
	 * Acts on each dispatcher message by type. Most branches pick a new symbol from the JSON
	 * payload, move the stock subscription to it, select a tab by index (0 Equity, 1 Options, 2
	 * Advanced) and refresh the header on the event dispatch thread. Types that no branch matches
	 * are ignored.
	 */
	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		// Re-reads the confirmation setting so this checkbox matches changes made elsewhere.
		if(item.getMsg() == MessageDispacherMessageType.MSG_TRADE_SETTINGS_CHANGED){
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				confirmation.setSelected(Util.userSettings.getTradingSettings().isOrderConfirmation());
			});
		} else if(MessageDispacherMessageType.MSG_CHANGE_STOCK_DONT_LOAD_OPTIONS == item.getMsg() ){
			if(this.symbol.equalsIgnoreCase(item.getData())) return;
			if(symbol != null) Util.theClient.removeStockSubscription(this, this.symbol);
			this.symbol = item.getData();
			Util.theClient.addStockSubscription(this, symbol);
			final OEvvetiaQuotes_Rec rec = Util.getSymbolInfo(this.symbol);
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				try {
					symbolInfo.setText("");
					symbolLabel.setText(symbol);
					if(rec == null) return;
					symbolInfo.setText(rec.getQuotes().getQuote().get(0).getDescription());
					if(rec.getQuotes().getQuote().get(0).getPrevclose() != null){
						prevDayClose = rec.getQuotes().getQuote().get(0).getPrevclose();
					}
				} catch (Exception e) {
					Util.handleException(e);
				}
			});
		} else if(MessageDispacherMessageType.MSG_ROOMCHAT_SEND_MULTIORDER == item.getMsg()){
			Gson gson = new Gson();
			final RoomChatMessage msg = gson.fromJson(item.getData(), RoomChatMessage.class);
			if(msg != null){
				if(this.symbol != null) Util.theClient.removeStockSubscription(this, this.symbol);
				this.symbol = Util.getStockSymbol(msg.SYMBOLS1);
				Util.theClient.addStockSubscription(this, this.symbol);
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					public void run() {
						symbolLabel.setText(symbol);
						tabPane.setSelectedIndex(1);
						optionTicket.updateFromRoomChat(msg);
						final OEvvetiaQuotes_Rec rec = Util.getSymbolInfo(symbol);
						symbolInfo.setText("");
						if(rec == null) return;
						symbolInfo.setText(rec.getQuotes().getQuote().get(0).getDescription());
						if(rec.getQuotes().getQuote().get(0).getPrevclose() != null){
							prevDayClose = rec.getQuotes().getQuote().get(0).getPrevclose();
						}
					}
				});
			}
		} else if(MessageDispacherMessageType.MSG_ROOMCHAT_SEND_SIMPLEORDER == item.getMsg()){
			Gson gson = new Gson();
			final RoomChatMessage msg = gson.fromJson(item.getData(), RoomChatMessage.class);
			if(msg != null){
				if(this.symbol != null) Util.theClient.removeStockSubscription(this, this.symbol);
				this.symbol = Util.getStockSymbol(msg.SYMBOLS);
				Util.theClient.addStockSubscription(this, this.symbol);
				if(Util.isOption(msg.SYMBOLS)){
					CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
						public void run() {
							tabPane.setSelectedIndex(1);
							optionTicket.updateFromRoomChat(msg);
						}
					});
				} else {
					CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
						public void run() {
							tabPane.setSelectedIndex(0);
							stockTicket.updateFromRoomChat(msg);
						}
					});
				}
				// Queued after the ticket update, so the symbol label and previous close are
				// refreshed once the chosen ticket has been filled.
				CoreSwingUtils.invokeOnEventDispatchThread(() -> {
					symbolLabel.setText(symbol);
					final OEvvetiaQuotes_Rec rec = Util.getSymbolInfo(symbol);
					symbolInfo.setText("");
					if(rec == null) return;
					symbolInfo.setText(rec.getQuotes().getQuote().get(0).getDescription());
					if(rec.getQuotes().getQuote().get(0).getPrevclose() != null){
						prevDayClose = rec.getQuotes().getQuote().get(0).getPrevclose();
					}
				});
			}
		} else if(   MessageDispacherMessageType.MSG_SPREAD_ADD_SELL_LEG == item.getMsg()
				|| MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG == item.getMsg()
				|| MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG == item.getMsg()

				|| MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CALL_VERTICAL == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CALL_VERTICAL == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_PUT_VERTICAL == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_PUT_VERTICAL == item.getMsg()

				|| MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_LONG_CALENDAR_TIME == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_SHORT_CALENDAR_TIME == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_LONG_CALENDAR_TIME == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_SHORT_CALENDAR_TIME == item.getMsg()

				|| MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_LONG_DIAGONAL == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_SHORT_DIAGONAL == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_LONG_DIAGONAL == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_SHORT_DIAGONAL == item.getMsg()

				|| MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_FRONT_RATIO_VERTICAL == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_BACK_RATIO_VERTICAL == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_FRONT_RATIO_VERTICAL == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_BACK_RATIO_VERTICAL == item.getMsg()

				|| MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_STRADDLE == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_STRADDLE == item.getMsg()

				|| MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_STRANGLE == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_STRANGLE == item.getMsg()

				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_LONG_STOCK_COMBO == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_SHORT_STOCK_COMBO == item.getMsg()

				|| MessageDispacherMessageType.MSG_GRID_SPREAD_COVERED_CALL == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_PROTECTIVE_PUT == item.getMsg()

				|| MessageDispacherMessageType.MSG_GRID_LONG_BUTTERFLY == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SHORT_BUTTERFLY == item.getMsg()

				|| MessageDispacherMessageType.MSG_GRID_SPREAD_COLLAR == item.getMsg()

				|| MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_CALLS == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_CALLS == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_PUTS == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_PUTS == item.getMsg()

				|| MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_BUTTERFLY_CALLS == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_IRON_BUTTERFLY_CALLS == item.getMsg()

				|| MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_CONDOR == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SPREAD_IRON_CONDOR == item.getMsg()

				|| MessageDispacherMessageType.MSG_CHG_CUSTOM_SPREAD_EDITOR == item.getMsg()

				){
			// switch to the options tab unless the advanced tab is showing
			if(tabPane != null && tabPane.getSelectedIndex() != 2) {
				// The selected index is read on the calling thread; only the tab switch itself is
				// queued to the event dispatch thread.
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					public void run() {
						tabPane.setSelectedIndex(1);
					}
				});
			}
		}else if(item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_TICKET 
				|| item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOBUY
				|| item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOSELL 
				|| item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOCOBUY 
				|| item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOCOSELL 

				){
			// Watchlist rows go to the ticket. The old subscription is dropped before the row JSON
			// is parsed into a WatchListModel.
			if(symbol != null) Util.theClient.removeStockSubscription(this, symbol);
			Gson gson = new Gson();
			WatchListModel rowModel  = gson.fromJson(item.getData(), WatchListModel.class);
			// The OTO and OTOCO variants always open the Advanced tab with the row's stock symbol,
			// whether the row is an option or a stock.
			if(item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOBUY 
					|| item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOSELL
					|| item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOCOBUY
					|| item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_OTOCOSELL
					) {
				symbol = Util.getStockSymbol(rowModel.getSymbol());
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					public void run() {
						tabPane.setSelectedIndex(2);
					}
				});

			} else if(Util.isOption(rowModel.getSymbol())){
				symbol = Util.getStockSymbol(rowModel.getSymbol());
				if(tabPane != null) {
					CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
						public void run() {
							tabPane.setSelectedIndex(1);
						}
					});
				}
			} else { 
				symbol = rowModel.getSymbol();
				if(tabPane != null) {
					CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
						public void run() {
							tabPane.setSelectedIndex(0);
						}
					});
				}
			}

			// All three watchlist cases share this resubscribe and header refresh.
			Util.theClient.addStockSubscription(this, symbol);       		
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				symbolLabel.setText(symbol);
				final OEvvetiaQuotes_Rec rec = Util.getSymbolInfo(symbol);
				symbolInfo.setText("");
				if(rec == null) return;
				symbolInfo.setText(rec.getQuotes().getQuote().get(0).getDescription());
				if(rec.getQuotes().getQuote().get(0).getPrevclose() != null){
					prevDayClose = rec.getQuotes().getQuote().get(0).getPrevclose();
				}
			});


		} else if( item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_SEND_EQUITY_TO_TICKET){
			if(symbol != null) Util.theClient.removeStockSubscription(this, symbol);
			Gson gson = new Gson();
			WhatIfTradeRecord data  = gson.fromJson(item.getData(), WhatIfTradeRecord.class);
			symbol = data.getSymbol();
			if(tabPane != null) CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				tabPane.setSelectedIndex(0);
			});
			Util.theClient.addStockSubscription(this, symbol);
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				symbolLabel.setText(symbol);
				final OEvvetiaQuotes_Rec rec = Util.getSymbolInfo(symbol);
				symbolInfo.setText("");
				if(rec == null) return;
				symbolInfo.setText(rec.getQuotes().getQuote().get(0).getDescription());
				if(rec.getQuotes().getQuote().get(0).getPrevclose() != null){
					prevDayClose = rec.getQuotes().getQuote().get(0).getPrevclose();
				}
			});
		} else if( item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_SEND_OPTIONS_TO_TICKET){
			if(symbol != null) Util.theClient.removeStockSubscription(this, symbol);
			Gson gson = new Gson();
			Type userListType = new TypeToken<ArrayList<WhatIfTradeRecord>>(){}.getType();
			ArrayList<WhatIfTradeRecord> userArray = gson.fromJson(item.getData(), userListType);

			symbol = Util.getStockSymbol(userArray.get(0).getSymbol());
			if(tabPane != null) CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				tabPane.setSelectedIndex(1);
			});
			Util.theClient.addStockSubscription(this, symbol);
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				symbolLabel.setText(symbol);
				final OEvvetiaQuotes_Rec rec = Util.getSymbolInfo(symbol);
				symbolInfo.setText("");
				if(rec == null) return;
				symbolInfo.setText(rec.getQuotes().getQuote().get(0).getDescription());
				if(rec.getQuotes().getQuote().get(0).getPrevclose() != null){
					prevDayClose = rec.getQuotes().getQuote().get(0).getPrevclose();
				}
			});

		} else if(MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_TICKET == item.getMsg()
				|| MessageDispacherMessageType.MSG_PORTFOLIO_CREATE_OCO_COST == item.getMsg()
				|| MessageDispacherMessageType.MSG_PORTFOLIO_CREATE_OCO_MIDPOINT == item.getMsg()
				|| MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_ROLL == item.getMsg()
				){
			if(symbol != null) Util.theClient.removeStockSubscription(this, symbol);
			Gson gson = new Gson();
			PortfolioRowModel rowModel  = gson.fromJson(item.getData(), PortfolioRowModel.class);
			if(Util.isOption(rowModel.getSymbol())){
				// Option rows are reduced to their underlying through Util.getUnderlyingymbol,
				// unlike the other branches, which use getStockSymbol.
				symbol = Util.getUnderlyingymbol(rowModel.getSymbol());
				if(tabPane != null) {
					if(item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_CREATE_OCO_COST 
							|| item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_CREATE_OCO_MIDPOINT) {
						CoreSwingUtils.invokeOnEventDispatchThread(() -> {
							tabPane.setSelectedIndex(2);
						});
					} else {
						CoreSwingUtils.invokeOnEventDispatchThread(() -> {
							tabPane.setSelectedIndex(1);
						});
					}
				}
			} else {
				symbol = rowModel.getSymbol();
				if(tabPane != null) {
					if(item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_CREATE_OCO_COST 
							|| item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_CREATE_OCO_MIDPOINT) {
						CoreSwingUtils.invokeOnEventDispatchThread(() -> {
							tabPane.setSelectedIndex(2);
						});
					} else {
						// For a stock row, the tab stays where it is if any leg already on the
						// option ticket uses this equity symbol; otherwise the Equity tab opens.
						// Example: with legs on XYZ already on the ticket, sending the XYZ stock
						// row leaves the current tab showing.
						ArrayList<OptionLegRecord> list = optionTicket != null ? optionTicket.getLegsFromTicket() : new ArrayList<OptionLegRecord>();
						boolean isSpreadAdded = false;
						for(OptionLegRecord leg : list){
							if(leg.equitySymbol.equals(symbol)) isSpreadAdded = true;
						}
						if(!isSpreadAdded){
							CoreSwingUtils.invokeOnEventDispatchThread(() -> {
								tabPane.setSelectedIndex(0);
							});
						}
					}
				}
			}
			// The resubscribe and header refresh run for every portfolio variant after the tab
			// choice.
			Util.theClient.addStockSubscription(this, symbol);
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				symbolLabel.setText(symbol);
				final OEvvetiaQuotes_Rec rec = Util.getSymbolInfo(symbol);
				symbolInfo.setText("");
				if(rec == null) return;
				symbolInfo.setText(rec.getQuotes().getQuote().get(0).getDescription());
				if(rec.getQuotes().getQuote().get(0).getPrevclose() != null){
					prevDayClose = rec.getQuotes().getQuote().get(0).getPrevclose();
				}
			});
		} else 	if(   MessageDispacherMessageType.MSG_GRID_SEND_TO_OTO_BUY == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SEND_TO_OTO_SELL== item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SEND_TO_OTOCO_BUY == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SEND_TO_OTOCO_SELL == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SEND_TO_OCO_BUY == item.getMsg()
				|| MessageDispacherMessageType.MSG_GRID_SEND_TO_OCO_SELL == item.getMsg()

				){
			if(tabPane != null)CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				tabPane.setSelectedIndex(2);
			});
		} else if( MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TRADE_TICKET == item.getMsg()
				|| MessageDispacherMessageType.MSG_PORTFOLIO_SEND_STRATEGIES_TRADE_TICKET == item.getMsg()
				|| MessageDispacherMessageType.MSG_PORTFOLIO_SEND_MULTI_TO_ROLL == item.getMsg()
				){
			Type listType = new TypeToken<ArrayList<PortfolioRowModel>>() {}.getType();
			Gson gson = new GsonBuilder().create();
			java.util.List<PortfolioRowModel> list = gson.fromJson(item.getData(), listType);
			this.symbol = Util.getStockSymbol(list.get(0).getSymbol());
			String theSymbol = this.symbol;
			Util.theClient.addStockSubscription(this,this.symbol);
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				tabPane.setSelectedIndex(1);
			});
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				symbolLabel.setText(symbol);
				final OEvvetiaQuotes_Rec rec = Util.getSymbolInfo(symbol);
				symbolInfo.setText("");
				if(rec == null) return;
				symbolInfo.setText(rec.getQuotes().getQuote().get(0).getDescription());
				if(rec.getQuotes().getQuote().get(0).getPrevclose() != null){
					prevDayClose = rec.getQuotes().getQuote().get(0).getPrevclose();
				}
			});
		} else if( MessageDispacherMessageType.MSG_ORDER_SEND_TO_TICKET == item.getMsg()){
			try {
				ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
				OrderRowData rowModel  = mapper.readValue(item.getData(), OrderRowData.class);
				// This local symbol shadows the field until the order's symbol is known, then it
				// replaces the panel's current symbol.
				String symbol = "";
				// Class names are compared without regard to case: option goes to tab 1 with the
				// option's stock symbol, and equity goes to tab 0 with the order symbol as given.
				if(rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("option")){
					symbol = Util.getStockSymbol(rowModel.getOrder().getEvvetiaOrder().getOptionSymbol());
					CoreSwingUtils.invokeOnEventDispatchThread(() -> {
						tabPane.setSelectedIndex(1);
					});
				} else if(rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("equity")){
					symbol = rowModel.getOrder().getEvvetiaOrder().getSymbol();
					CoreSwingUtils.invokeOnEventDispatchThread(() -> {
						tabPane.setSelectedIndex(0);
					});
				} else if(! rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg") 
						&& ! rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("combo")){
					for(Leg l : rowModel.getOrder().getEvvetiaOrder().getLeg()){
						if(l.getOptionSymbol() != null){
							symbol = Util.getStockSymbol(l.getOptionSymbol());
						} else symbol = Util.getStockSymbol(l.getSymbol());
					}
					CoreSwingUtils.invokeOnEventDispatchThread(() -> {
						tabPane.setSelectedIndex(2);
					});
				} else {
					symbol = Util.getStockSymbol(rowModel.getOrder().getEvvetiaOrder().getSymbol());
					CoreSwingUtils.invokeOnEventDispatchThread(() -> {
						tabPane.setSelectedIndex(1);
					});
				}
				// The old subscription is released only after the new symbol is worked out, so a
				// parse failure or a missing field above leaves the current symbol and
				// subscription untouched.
				if(this.symbol != null) Util.theClient.removeStockSubscription(this, this.symbol);
				this.symbol = symbol;
				// The local symbol is reassigned above, so the lambda needs this copy that is
				// never reassigned.
				String theSymbol = symbol;
				Util.theClient.addStockSubscription(this,symbol);
				CoreSwingUtils.invokeOnEventDispatchThread(() -> {
					symbolLabel.setText(theSymbol);
					final OEvvetiaQuotes_Rec rec = Util.getSymbolInfo(theSymbol);
					symbolInfo.setText("");
					if(rec == null) return;
					symbolInfo.setText(rec.getQuotes().getQuote().get(0).getDescription());
					if(rec.getQuotes().getQuote().get(0).getPrevclose() != null){
						prevDayClose = rec.getQuotes().getQuote().get(0).getPrevclose();
					}
				});

			}catch(Exception e){
				Util.handleException(e);
			}
		} else if( MessageDispacherMessageType.MSG_GRID_SEND_ORDER_TO_TICKET == item.getMsg()){
			try {
				ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
				Order order  = mapper.readValue(item.getData(), Order.class);
				// Shadows the field until the order's symbol is known, then replaces the panel's
				// current symbol below.
				String symbol = "";
				if(order.getClass_().equalsIgnoreCase("option")){
					symbol = Util.getStockSymbol(order.getOptionSymbol());
					CoreSwingUtils.invokeOnEventDispatchThread(() -> {
						tabPane.setSelectedIndex(1);
					});
				} else if(order.getClass_().equalsIgnoreCase("equity")){
					symbol = order.getSymbol();
					CoreSwingUtils.invokeOnEventDispatchThread(() -> {
						tabPane.setSelectedIndex(0);
					});
				} else if(! order.getClass_().equalsIgnoreCase("multileg") 
						&& ! order.getClass_().equalsIgnoreCase("combo")){
					// The last leg wins here as well; legs with an option symbol are reduced to
					// their stock symbol.
					for(Leg l : order.getLeg()){
						if(l.getOptionSymbol() != null){
							symbol = Util.getStockSymbol(l.getOptionSymbol());
						} else symbol = Util.getStockSymbol(l.getSymbol());
					}
					CoreSwingUtils.invokeOnEventDispatchThread(() -> {
						tabPane.setSelectedIndex(2);
					});
				} else {
					symbol = Util.getStockSymbol(order.getSymbol());
					CoreSwingUtils.invokeOnEventDispatchThread(() -> {
						tabPane.setSelectedIndex(1);
					});
				}
				if(this.symbol != null) Util.theClient.removeStockSubscription(this, this.symbol);
				this.symbol = symbol;
				// Copy that is never reassigned, so the queued lambda can capture it.
				String theSymbol = symbol;
				Util.theClient.addStockSubscription(this,symbol);
				CoreSwingUtils.invokeOnEventDispatchThread(() -> {
					symbolLabel.setText(theSymbol);
					final OEvvetiaQuotes_Rec rec = Util.getSymbolInfo(theSymbol);
					symbolInfo.setText("");
					if(rec == null) return;
					symbolInfo.setText(rec.getQuotes().getQuote().get(0).getDescription());
					if(rec.getQuotes().getQuote().get(0).getPrevclose() != null){
						prevDayClose = rec.getQuotes().getQuote().get(0).getPrevclose();
					}
				});

			}catch(Exception e){
				Util.handleException(e);
			}
		}
	}

	/**
	 * Reports the flag that was passed to the tickets and used to hide the symbol field during
	 * construction.
	 */
	public boolean isChart() {
		return isChart;
	}

	/**
	 * Only the field changes; the tickets and the field's visibility were already fixed when the
	 * constructor ran init.
	 */
	public void setChart(boolean isChart) {
		this.isChart = isChart;
	}

	public THChartPanel getTheChart() {
		return theChart;
	}

	/**
	 * Stores the chart and hands it to the option ticket, which exists only in the horizontal
	 * layout.
	 */
	public void setTheChart(THChartPanel theChart) {
		this.theChart = theChart;
		optionTicket.setTheChart(theChart);
	}

	/**
	 * Passes a price picked on the chart straight to the option ticket; the header labels are not
	 * changed.
	 */
	public void updatePriceFromChart(double price){
		optionTicket.updatePriceFromChart(price);
	}
	
	/**
	 * Returns the superclass's UI delegate as a plain ComponentUI.
	 */
	public ComponentUI getUI_2() {
        return super.getUI();
    }

}
