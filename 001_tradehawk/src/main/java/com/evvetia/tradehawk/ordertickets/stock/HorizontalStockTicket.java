/*
 * Builds a one-row equity order ticket with quantity, price, stop-limit price, order type and
 * time-in-force inputs, flanked by BUY and SELL buttons, each with a preview button, plus a strip
 * showing the current position and average price. The ticket registers with Util.messageDispacher,
 * and onNewMessage retargets it whenever other panels send a symbol, order, position or price.
 * Each retarget sets equitySymbol, adjusts the spinners on the event thread and calls updateInfo
 * to refresh the position strip and reset the order type. BUY and SELL derive their action (for
 * example BUY COVER or SELL SHORT) from the account position at click time.
 */
package com.evvetia.tradehawk.ordertickets.stock;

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
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evvetia.tradehawk.calculators.BudgetCalculator;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.ordertickets.OrderInfoPanel;
import com.evvetia.tradehawk.ordertickets.OrderTicketPanel;
import com.evvetia.tradehawk.ordertickets.preview.OrderPreviewPanel;
import com.evvetia.tradehawk.portfolio.standard.PortfolioRowModel;
import com.evvetia.tradehawk.portfolio.system.PortfolioSystemGroupRow;
import com.evvetia.tradehawk.roomchat.RoomChatMessage;
import com.evvetia.tradehawk.settings.user.customspread.SelectedOPCustomSpreadRow;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderActivities;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderType;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.evvetiaApi.tradeData.OEvvetiaOrder_Rec;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.watchlist.WatchListModel;
import com.evvetia.tradehawk.whatif.positiontab.WhatIfTradeRecord;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;

public class HorizontalStockTicket extends WebPanel implements IDispachMessages {

	/**
	 * Label and spinner for the second price; the order-type listener shows them only for STOP
	 * LIMIT.
	 */
	private WebLabel stoplimitpricel = null;
	private WebSpinner stoplimitprice = null;
	/**
	 * Label for the main price spinner; its text switches between "Limit Price" and "Stop Price"
	 * with the order type.
	 */
	private WebLabel pricel = null;
	private WebSpinner price = null;
	private WebLabel position = null;
	private WebLabel avgPrice =  null;
	/**
	 * Time-in-force combo (DAY, PRE, POST, GTC), hidden together with its label when the order
	 * type is MARKET.
	 */
	private WebComboBox tf;
	private WebSpinner qty;
	/**
	 * Order-type combo; its action listener drives which price inputs are visible, so any
	 * setSelectedItem call also reshapes the form.
	 */
	private WebComboBox ot;
	/**
	 * Underlying stock symbol the ticket trades; option, spread and order messages are reduced to
	 * it through Util.getStockSymbol before being stored here.
	 */
	private String equitySymbol;
	private WebButton infoButton;
	/**
	 * When true, bid/ask/mid click messages are ignored so the chart-hosted ticket keeps its own
	 * price.
	 */
	private boolean isChart=false;
	/**
	 * Quotes set from outside; they are read only to pass the midpoint to the budget calculator.
	 */
	private double bid=0.0;
	private double ask=0.0;
	private OrderTicketPanel parent;
	
	public String getEquitySymbol() {
		return equitySymbol;
	}
	/**
	 * Retargets the ticket: quantity returns to the default equity size from the trading settings
	 * and price to 0.0 before the info strip is refreshed. qty and price are created in
	 * createStockTradePanel, so this may only be called after construction.
	 */
	public void setEquitySymbol(String equitySymbol) {
		this.equitySymbol = equitySymbol;
		qty.setValue(Util.userSettings.getTradingSettings().getEquitySize()); 
		price.setValue(0.0);
		updateInfo();
	}
	



	/**
	 * The info panel is built before the trade panel, and the dispatcher listener is added last so
	 * no message reaches onNewMessage before qty, price and the combos exist.
	 */
	public HorizontalStockTicket(OrderTicketPanel parent,boolean isChart) {
		
		this.parent=parent; 
		this.isChart=isChart; 
		
		setStyleId(DefaultStyles.headerpanel);

		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder());
		
		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new VerticalFlowLayout());
		container.add(createInfoPanel());
		container.add(createStockTradePanel());
		add(container, BorderLayout.WEST);
		Util.messageDispacher.addListener(this);
		
	}

	/**
	 * Refreshes the info strip for equitySymbol and resets the order type to the user's default;
	 * does nothing while no symbol is set. The order lookup runs on the calling thread while all
	 * component updates are queued to the event thread.
	 */
	private void updateInfo() {
	
		if (equitySymbol == null)
			return;
		// The info button is shown only when the order lookup for this symbol returns at least one
		// entry.
		boolean found = false;
		if (EvvetiaOrderActivities.getAccountOrdersBySymbol(EvvetiaOrderType.equity, true, equitySymbol).size() > 0) {
			found = true;
		}
		// Copied into a second local because the lambda below can only capture effectively final
		// variables.
		boolean ffound = found;
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			infoButton.setVisible(ffound);

			// The position is looked up again inside the lambda, so it reflects the account state
			// when the event thread runs, not when updateInfo was called.
			if (TradePositionActivities.getAccountPositionBySymbol(equitySymbol) != null) {
				position.setText(Util.fInteger(
						TradePositionActivities.getAccountPositionBySymbol(equitySymbol).getPosition().getQuantity().doubleValue()));
				// Average price is cost basis divided by quantity; for example a cost basis of
				// 1500 over 10 shares shows 150, formatted by Util.fDouble.
				avgPrice.setText(Util.fDouble(
						TradePositionActivities.getAccountPositionBySymbol(equitySymbol).getPosition().getCostBasis()
								/ TradePositionActivities.getAccountPositionBySymbol(equitySymbol).getPosition().getQuantity()));
				
			} else {
				// Without a position the strip shows zero rather than keeping the previous
				// symbol's values.
				position.setText("0");
				avgPrice.setText("0.00");
				
			}
			
				
			// Resetting the combo fires its action listener, which also hides or shows the price
			// and TIF inputs to match.
			if (Util.userSettings.getTradingSettings().isDefaultEquityToMarket()	)
				ot.setSelectedItem("MARKET");
			else
				ot.setSelectedItem("LIMIT");
		});
	}

	/**
	 * Builds the top strip: info button, position and average-price labels, the calculator button
	 * and, when Util.canPost is set, the two post buttons, followed by spacing and a separator.
	 */
	private WebPanel createInfoPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout());
	
		WebPanel info = ComponentFactory.getWebPanel();
		info.setLayout(new HorizontalFlowLayout(10));
		
		position = ComponentFactory.getValueLabel("0");
		avgPrice = ComponentFactory.getValueLabel("0.00");
		// Icons are resolved relative to the current theme folder, so each theme needs an
		// images/buttons directory with these file names.
		ImageIcon infoIcon = new ImageIcon(
				getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));
		infoButton = new WebButton();
		infoButton.setStyleId(DefaultStyles.header_panelbutton);
		infoButton.setIcon(infoIcon);
		infoButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Clicking with no symbol, or an empty one, opens nothing.
				if (equitySymbol==null || equitySymbol.length()==0)
				return;
				WebPanel pp = new OrderInfoPanel(equitySymbol);
				
				// Pop-overs are anchored to this ticket and close when focus leaves them, so each
				// click builds a fresh OrderInfoPanel for the current symbol.
				WebPopOver popOver = new WebPopOver(HorizontalStockTicket.this);
				popOver.add(pp);
				popOver.setCloseOnFocusLoss(true);
				popOver.setPadding(1);
				popOver.setWindowOpaque(true);
				popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
				popOver.getRootPane().setOpaque(true);
				
				popOver.show(infoButton, PopOverDirection.up);
				
			}
		});
		
		info.add(infoButton,
				ComponentFactory.getSimpleLabel("Position: "),
				position,
				ComponentFactory.getSimpleLabel("AveragePrice: "),
				avgPrice,
				createCalculatorButton());
		
		// The post buttons are added only when Util.canPost is set when the panel is built;
		// changing it later has no effect on an existing ticket.
		if(Util.canPost)
			info.add(createPostButtonBuy(),createPostButtonSell());

		p.add(Box.createVerticalStrut(10), info,
				Box.createVerticalStrut(5),
				new JSeparator(),
				Box.createVerticalStrut(5));
		
		return p;
	}
	
	/**
	 * Creates the "Post Buy" button, which publishes the current ticket values as a
	 * Gson-serialised RoomChatMessage to Util.roomChatExchange through Util.rabbitSender; no order
	 * is sent.
	 */
	private WebButton createPostButtonBuy() {
		ImageIcon infoIcon = new ImageIcon(
				getClass().getResource(Util.getThemeName() + "/images/buttons/export.png"));	
		WebButton b = new WebButton("Post Buy");
		b.setIcon(infoIcon);
		b.setStyleId(DefaultStyles.header_panelbutton);
		
		b.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {		
				// Only the time of day (HH:mm:ss) in local time goes into the message.
				SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
				 
				 RoomChatMessage message = new RoomChatMessage();
				 message.ID="100";
				 // The sender name is built from the broker info's first and last name, separated
				 // by a space.
				 message.NAME=Util.userSettings.getBrokerInfo().getFirstName() + " " + Util.userSettings.getBrokerInfo().getLastName();
		        message.WHEN=f.format(new Date());
				 message.ACTION="Buy";
				 // A buy is tagged Close when getBuyType returns BUY COVER (the account is short)
				 // and Open otherwise.
				 message.LS=getBuyType().contains("COVER") ? "Close" : "Open"; 
				 // The cast assumes qty holds an Integer and price a Double, which is how the
				 // spinners are built and set in this class.
				 message.SIZE=Util.fInteger((int) qty.getValue());
				 message.SYMBOLS=equitySymbol;
				 message.PRICE=Util.fDouble((double) price.getValue());
				 Gson gson = new Gson();
				 Util.rabbitSender.sendMessage(gson.toJson(message),Util.roomChatExchange);
			}
		});
		return b;
	}
	
	/**
	 * Same as the buy post, with ACTION "Sell".
	 */
	private WebButton createPostButtonSell() {
		ImageIcon infoIcon = new ImageIcon(
				getClass().getResource(Util.getThemeName() + "/images/buttons/export.png"));	
		WebButton b = new WebButton("Post Sell");
		b.setIcon(infoIcon);
		b.setStyleId(DefaultStyles.header_panelbutton);
		b.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {		
				SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
				 
				 RoomChatMessage message = new RoomChatMessage();
				 message.ID="100";
				 message.NAME=Util.userSettings.getBrokerInfo().getFirstName() + " " + Util.userSettings.getBrokerInfo().getLastName();
		         message.WHEN=f.format(new Date());
				 message.ACTION="Sell";
				 // A sell is tagged Open when getSellType returns SELL SHORT (no position, flat or
				 // short) and Close when a long position is being sold.
				 message.LS=getSellType().contains("SHORT") ? "Open" : "Close"; 
				 message.SIZE=Util.fInteger((int) qty.getValue());
				 message.SYMBOLS=equitySymbol;
				 message.PRICE=Util.fDouble((double) price.getValue());
				 Gson gson = new Gson();
				 Util.rabbitSender.sendMessage(gson.toJson(message),Util.roomChatExchange);
			}
		});
		return b;
	}

	/**
	 * Creates the calculator button, which opens a BudgetCalculator pop-over seeded with the
	 * current price and quantity and given the two spinners.
	 */
	private WebButton createCalculatorButton() {
		ImageIcon infoIcon = new ImageIcon(
				getClass().getResource(Util.getThemeName() + "/images/buttons/Calculator-Icon.png"));		
		WebButton calculatorButton  = new WebButton();
		calculatorButton.setStyleId(DefaultStyles.header_panelbutton);
		
		calculatorButton.setIcon(infoIcon);
		calculatorButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					WebPopOver popOver = new WebPopOver(HorizontalStockTicket.this);
					// The last argument is the bid/ask midpoint; for example bid 10.00 and ask
					// 10.10 give 10.05, while unset quotes give 0.0.
					WebPanel pp = new BudgetCalculator(popOver, price, qty, (double) price.getValue(), (int) qty.getValue(),null,(bid+ask)/2);			
					popOver.add(pp);
					popOver.setCloseOnFocusLoss(true);
					popOver.setPadding(1);
					popOver.setWindowOpaque(true);
					popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
					popOver.getRootPane().setOpaque(true);
					popOver.show(calculatorButton, PopOverDirection.up);
				} catch (Exception e1) {
					// Any failure while building or showing the calculator is passed to
					// Util.handleException instead of reaching the event thread.
					Util.handleException( e1);
				}
				
			}
		});
		
		return calculatorButton;
	}

	/**
	 * Lays out the trade row and creates qty, price, stoplimitprice, ot and tf, which the rest of
	 * the class depends on. Columns run left to right: preview buy, BUY, labels, spinners, order
	 * type and TIF labels, their combos, SELL, preview sell.
	 */
	private WebPanel createStockTradePanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new GridBagLayout());
		WebLabel qtyl = ComponentFactory.getSimpleLabel("Quantity");
		pricel = ComponentFactory.getSimpleLabel("Limit Price");
		stoplimitpricel = ComponentFactory.getSimpleLabel("Stop Limit Price");
		// One constraints object is reused for every add, so fill, gridheight and ipadx carry over
		// to later components until they are reset.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		
		
		ImageIcon infoIcon = new ImageIcon(
				getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));		
		// The preview buttons share the information icon and put their text under it.
		WebButton previewBuyButton  = new WebButton();
		previewBuyButton .setStyleId(DefaultStyles.header_panelbutton);
		previewBuyButton .setIcon(infoIcon);
		previewBuyButton .setText("Preview");
		previewBuyButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		previewBuyButton.setHorizontalTextPosition(SwingConstants.CENTER);
		previewBuyButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Preview asks the order API with "TRUE" as the first argument and keeps the
				// returned record, whereas BUY and SELL pass "FALSE" and ignore the result; all
				// other arguments mirror the live order.
				OEvvetiaOrder_Rec rec = OEvvetiaAPI.sendOrderSimple("TRUE", equitySymbol, null, (String) tf.getSelectedItem(),
							getBuyType(), String.valueOf(qty.getValue()),(String) ot.getSelectedItem(), Util.fDouble((double) price.getValue()),
							Util.fDouble((double) stoplimitprice.getValue()),true);
					
					try {
						OrderPreviewPanel pp = new OrderPreviewPanel(rec, null,1);
						// When the preview panel reports failure, no pop-over is shown.
						if (pp.isFailed())
							return;
						WebPopOver popOver = new WebPopOver(HorizontalStockTicket.this);
						popOver.add(pp);
						popOver.setCloseOnFocusLoss(true);
						popOver.setPadding(1);
						popOver.setWindowOpaque(true);
						popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
						popOver.getRootPane().setOpaque(true);
						popOver.show(previewBuyButton, PopOverDirection.up);

					} catch (JsonMappingException e1) {
						Util.handleException( e1);
					} catch (JsonProcessingException e1) {
						Util.handleException( e1);
					}
			}
		});
		
		WebButton previewSellButton  = new WebButton();
		previewSellButton.setStyleId(DefaultStyles.header_panelbutton);
		previewSellButton.setIcon(infoIcon);
		previewSellButton.setText("Preview");
		previewSellButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		previewSellButton.setHorizontalTextPosition(SwingConstants.CENTER);
		previewSellButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// Identical to the buy preview except that the action comes from getSellType.
				OEvvetiaOrder_Rec rec = OEvvetiaAPI.sendOrderSimple("TRUE", equitySymbol, null, (String) tf.getSelectedItem(),
							getSellType(), String.valueOf(qty.getValue()),(String) ot.getSelectedItem(), Util.fDouble((double) price.getValue()),
							Util.fDouble((double) stoplimitprice.getValue()),true);
					
					try {
						OrderPreviewPanel pp = new OrderPreviewPanel(rec, null,1);
						
						if (pp.isFailed())
							return;
						
						WebPopOver popOver = new WebPopOver(HorizontalStockTicket.this);
						popOver.add(pp);
						popOver.setCloseOnFocusLoss(true);
						popOver.setPadding(1);
						popOver.setWindowOpaque(true);
						popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
						popOver.getRootPane().setOpaque(true);
						popOver.show(previewSellButton, PopOverDirection.up);

					} catch (JsonMappingException e1) {
						Util.handleException( e1);
					} catch (JsonProcessingException e1) {
						Util.handleException( e1);
					}
			}
		});
		
		 // BUY submits immediately, after an optional yes/no confirmation when order confirmation
		 // is enabled in the trading settings.
		 WebButton buy = new WebButton("BUY");
		 buy.setStyleId(DefaultStyles.acceptbutton);
		 
		 buy.addActionListener(new ActionListener() {
			 
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// The confirmation text reads like "BUY COVER 100 XYZ": action, quantity and
				// symbol.
				if(Util.userSettings.getTradingSettings().isOrderConfirmation()){
					int i = WebOptionPane.showConfirmDialog((Component) e.getSource(),
						getBuyType()+" "+String.valueOf(qty.getValue()) +" " +equitySymbol);
					if (i != JOptionPane.YES_OPTION)
						return;
				}
			
				// Prices are formatted with Util.fDouble before sending; the stop-limit value is
				// sent even when that spinner is hidden.
				OEvvetiaAPI.sendOrderSimple("FALSE", equitySymbol, null, (String) tf.getSelectedItem(),
						getBuyType(), String.valueOf(qty.getValue()),(String) ot.getSelectedItem(), Util.fDouble((double) price.getValue()),
						Util.fDouble((double) stoplimitprice.getValue()),true);
					
				// After sending, the order type returns to the user's default, which also resets
				// field visibility.
				if (Util.userSettings.getTradingSettings().isDefaultEquityToMarket()	)
					ot.setSelectedItem("MARKET");
				else
					ot.setSelectedItem("LIMIT");

			}
		});
		 
		// The preview and BUY buttons span all three rows of labels and spinners and get 40 pixels
		// of extra width.
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 0;
		c.ipadx = 40;
		c.gridheight =3;
		
		p.add(previewBuyButton,c);
		
		c.gridx = 1;
		c.gridy = 0;
		c.ipadx = 40;
		c.gridheight =3;
		
		p.add(buy,c);
		
		
		// These must be reset here or the labels and spinners would inherit the three-row height
		// and extra padding from the buttons.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight =1;
		c.ipadx = 0;
		c.gridx = 2;
		c.gridy = 0;
		// Horizontal struts in their own columns provide the 10-pixel gaps between column groups.
		p.add(Box.createHorizontalStrut(10), c);
	
		c.gridx = 3;
		c.gridy = 0;
		p.add(qtyl, c);
		c.gridx = 3;
		c.gridy = 1;
		p.add(pricel, c);
		
		c.gridx = 3;
		c.gridy = 2;
		p.add(stoplimitpricel, c);
		
		c.gridx = 4;
		c.gridy = 0;
		p.add(Box.createHorizontalStrut(10), c);

		// qty and price are created only here, after their labels, so nothing before this point
		// may read them.
		qty = ComponentFactory.getIntSpinner(0, 0, 100000, 100, 0);
		price = ComponentFactory.getDoubleSpinner(0.0, 0.0, 100000.0, .01, 0);
		price.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				
			}
		});
		stoplimitprice = ComponentFactory.getDoubleSpinner(0.0, 0.0, 100000.0, .01, 0);
		c.gridx = 5;
		c.gridy = 0;
		p.add(qty, c);
		
		c.gridx = 5;
		c.gridy = 1;
		p.add(price, c);

		c.gridx = 5;
		c.gridy = 2;
		p.add(stoplimitprice, c);

		
		stoplimitprice.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				
			}
		});
		qty.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				
			}
		});

		
		c.gridx = 7;
		c.gridy = 0;
		p.add(Box.createHorizontalStrut(10), c);

		WebLabel otl = ComponentFactory.getSimpleLabel("Order Type");
		c.gridx = 8;
		c.gridy = 0;
		p.add(otl, c);
		WebLabel tifl = ComponentFactory.getSimpleLabel("TIF");
		c.gridx = 8;
		c.gridy = 1;
		p.add(tifl, c);
		
		// The order types are matched as exact strings in the action listener below and in the
		// default-type resets.
		String[] type = { "MARKET", "LIMIT", "STOP", "STOP LIMIT" };
		ot = new WebComboBox(type);
	    ot.setStyleId(DefaultStyles.thcombobox);
		c.gridx = 9;
		c.gridy = 0;
		p.add(Box.createHorizontalStrut(10), c);
		
		// The TIF combo starts on DAY; it is never reset by updateInfo, so the user's last choice
		// persists across symbols.
		String[] tif = { "DAY", "PRE", "POST", "GTC" };
		tf = new WebComboBox(tif);
		tf.setStyleId(DefaultStyles.thcombobox);
		tf.setSelectedItem("DAY");
		c.gridx = 10;
		c.gridy = 0;
		p.add(ot, c);

		c.gridx = 10;
		c.gridy = 1;
		p.add(tf, c);

		
		// Shows only the inputs each order type uses: LIMIT and STOP show one price labelled
		// accordingly, STOP LIMIT shows both prices, and MARKET hides both prices and the TIF
		// controls.
		ot.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// A value not in the list changes nothing, leaving the previous layout in place.
				if (ot.getSelectedItem().equals("LIMIT")) {
					stoplimitpricel.setVisible(false);
					stoplimitprice.setVisible(false);
					pricel.setVisible(true);
					pricel.setText("Limit Price");
					price.setVisible(true);
					tf.setVisible(true);
					tifl.setVisible(true);
				} else if (ot.getSelectedItem().equals("STOP")) {
					stoplimitpricel.setVisible(false);
					stoplimitprice.setVisible(false);
					pricel.setVisible(true);
					pricel.setText("Stop Price");
					price.setVisible(true);
					tf.setVisible(true);
					tifl.setVisible(true);
				} 
				else if (ot.getSelectedItem().equals("STOP LIMIT")) {
					stoplimitpricel.setVisible(true);
					stoplimitprice.setVisible(true);
					pricel.setVisible(true);
					pricel.setText("Stop Price");
					price.setVisible(true);
					tf.setVisible(true);
					tifl.setVisible(true);
				} 
				else if (ot.getSelectedItem().equals("MARKET")) {
					stoplimitpricel.setVisible(false);
					stoplimitprice.setVisible(false);
					pricel.setVisible(false);
					price.setVisible(false);
					tf.setVisible(false);
					tifl.setVisible(false);
				}
			}

		});

	
		c.gridx = 11;
		c.gridy = 0;
		p.add(Box.createHorizontalStrut(10), c);
		

		 
		 // SELL mirrors BUY: optional confirmation, a live order with the action from getSellType,
		 // then a reset of the order type.
		 WebButton sell = new WebButton("SELL");
		 sell.setStyleId(DefaultStyles.cancelbutton);
			sell.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if(Util.userSettings.getTradingSettings().isOrderConfirmation()){
						int i = WebOptionPane.showConfirmDialog((Component) e.getSource(),
								getSellType()+" "+String.valueOf(qty.getValue()) +" " +equitySymbol);
						if (i != JOptionPane.YES_OPTION)
							return;
					}
					
					OEvvetiaAPI.sendOrderSimple("FALSE", equitySymbol, null, (String) tf.getSelectedItem(),
							getSellType(), String.valueOf(qty.getValue()),(String) ot.getSelectedItem(), Util.fDouble((double) price.getValue()),
							Util.fDouble((double) stoplimitprice.getValue()),true);
					
					if (Util.userSettings.getTradingSettings().isDefaultEquityToMarket()	)
						ot.setSelectedItem("MARKET");
					else
						ot.setSelectedItem("LIMIT");

				

				}
			});	 
		
		// Fill and extra width are set again because the earlier columns reset them to HORIZONTAL
		// and zero.
		c.fill = GridBagConstraints.BOTH;
		c.gridheight =3;
		c.ipadx = 40;
		c.gridx = 12;
		c.gridy = 0;
		p.add(sell,c);
		
		c.gridheight =3;
		c.ipadx = 40;
		c.gridx = 13;
		c.gridy = 0;
		p.add(previewSellButton,c);
		
		// The combo listener is already attached, so this initial selection also sets which price
		// and TIF inputs start visible.
		if (Util.userSettings.getTradingSettings().isDefaultEquityToMarket()	)
			ot.setSelectedItem("MARKET");
		else
			ot.setSelectedItem("LIMIT");


		return p;
	}

	/**
	 * Picks the buy action from the account position: no position or a quantity of 0 or more gives
	 * BUY, a short position such as -200 gives BUY COVER.
	 */
	private String getBuyType() {
		
		if (TradePositionActivities.getAccountPositionBySymbol(equitySymbol) == null)
			return "BUY";
		if (TradePositionActivities.getAccountPositionBySymbol(equitySymbol).getPosition().getQuantity() >= 0)
			return "BUY";
		else
			return "BUY COVER";
	}

	/**
	 * Picks the sell action: only a long quantity above 0 gives SELL; no position, a flat 0 or a
	 * short quantity gives SELL SHORT.
	 */
	private String getSellType() {
		if (TradePositionActivities.getAccountPositionBySymbol(equitySymbol) == null)
		return "SELL SHORT";
		
		if (TradePositionActivities.getAccountPositionBySymbol(equitySymbol).getPosition().getQuantity() > 0)
			return "SELL";
		else
			return "SELL SHORT";
	}
	
	/**
	 * Loads a room-chat post into the ticket; SIZE and PRICE must be plain numeric strings or
	 * valueOf throws NumberFormatException. Unlike the dispatcher branches, the spinners are set
	 * on the calling thread.
	 */
	public void updateFromRoomChat(RoomChatMessage msg) {
		equitySymbol = Util.getStockSymbol(msg.SYMBOLS);
		qty.setValue(Integer.valueOf(msg.SIZE)); 
		price.setValue(Double.valueOf(msg.PRICE));
		updateInfo();
	}
	
	/**
	 * Dispatcher callback; each branch decodes item.getData() as its message type expects, points
	 * the ticket at the underlying symbol and refreshes the info strip. Most parse failures go to
	 * Util.handleException.
	 */
	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		
		if (item.getMsg() == MessageDispacherMessageType.MSG_STOCK_BIDASKMID_CLICKED) {
			// The data is a price string; it is rounded to two decimals before it reaches the
			// spinner.
			if (!isChart)
				price.setValue(Util.round(Double.valueOf(item.getData()),2)); 
			
	}else if (item.getMsg() == MessageDispacherMessageType.MSG_NEW_ORDER || 
			item.getMsg() == MessageDispacherMessageType.MSG_ORDER_CHANGED ||
			item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CHANGED ||
			item.getMsg() == MessageDispacherMessageType.MSG_NEW_POSITION ||
			item.getMsg() == MessageDispacherMessageType.MSG_POSITION_CLOSED){
			// Order and position events only refresh the position strip and reset the order type;
			// symbol, quantity and price stay as they are.
			updateInfo();
		}else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_SEND_EQUITY_TO_TICKET) {
			
			
			try {
				Gson gson = new Gson();
				// The what-if record is one JSON object; its symbol is reduced to the underlying
				// stock.
				WhatIfTradeRecord data = gson.fromJson(item.getData(), WhatIfTradeRecord.class);
				
								
				equitySymbol = Util.getStockSymbol(data.getSymbol());
				CoreSwingUtils.invokeOnEventDispatchThread(() -> {
					// The size's sign is dropped, so a what-if size of -300 loads 300 shares and
					// the direction is left to BUY or SELL.
					qty.setValue(Math.abs(data.getSize()));
	 				price.setValue(data.getPrice());
				});
				updateInfo();

			} catch (Exception e) {
				Util.handleException( e);
			}
			
			
		}else if (	item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CALL_VERTICAL || 
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CALL_VERTICAL ||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_LONG_CALENDAR_TIME||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_SHORT_CALENDAR_TIME||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_PUT_VERTICAL || 
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_PUT_VERTICAL ||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_LONG_CALENDAR_TIME||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_SHORT_CALENDAR_TIME||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_LONG_DIAGONAL||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_SHORT_DIAGONAL ||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_LONG_DIAGONAL||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_SHORT_DIAGONAL||				
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_FRONT_RATIO_VERTICAL||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_CALL_BACK_RATIO_VERTICAL ||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_FRONT_RATIO_VERTICAL||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PUT_BACK_RATIO_VERTICAL||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_STRADDLE||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_STRANGLE||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_STRANGLE||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_STRADDLE||	
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_LONG_STOCK_COMBO||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SYNTHETIC_SHORT_STOCK_COMBO||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_COVERED_CALL||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_PROTECTIVE_PUT||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_LONG_BUTTERFLY||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SHORT_BUTTERFLY||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_COLLAR||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_CALLS||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_CALLS||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_CONDOR_PUTS||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_CONDOR_PUTS||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_BUTTERFLY_CALLS||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_SHORT_IRON_BUTTERFLY_CALLS||
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_LONG_IRON_CONDOR||				
				item.getMsg() == MessageDispacherMessageType.MSG_GRID_SPREAD_IRON_CONDOR) {
					
			try {
				// All spread-grid messages carry one option contract; ACCEPT_SINGLE_VALUE_AS_ARRAY
				// lets Jackson take a lone value where the model expects an array. Only the
				// contract's underlying is used, with the default equity size and a zero price.
				ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
				OptionContract c = mapper.readValue(item.getData(), OptionContract.class);
				equitySymbol = Util.getStockSymbol(c.getSymbol());
				CoreSwingUtils.invokeOnEventDispatchThread(() -> {
					qty.setValue(Util.userSettings.getTradingSettings().getEquitySize());
					price.setValue(0.0);
				});
				updateInfo();
			} catch (Exception e) {
				Util.handleException( e);
			}
			
	}else if (item.getMsg() == MessageDispacherMessageType.MSG_LOAD_SAVED_ORDER) {
	try {
		// Here the data is the symbol string itself rather than JSON.
		equitySymbol=Util.getStockSymbol(item.getData());
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
			qty.setValue(Util.userSettings.getTradingSettings().getEquitySize());
			price.setValue(0.0);
		});
		updateInfo();
	} catch (Exception e) {
		Util.handleException( e);
	}
	
}else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_SEND_OPTIONS_TO_TICKET) {

	
	try {
		Gson gson = new Gson();
		Type userListType = new TypeToken<ArrayList<WhatIfTradeRecord>>() {
		}.getType();
		ArrayList<WhatIfTradeRecord> userArray = gson.fromJson(item.getData(), userListType);
		// Only the first what-if record supplies the symbol; an empty list throws inside the try
		// and is passed to Util.handleException.
		WhatIfTradeRecord data = userArray.get(0);
		equitySymbol = Util.getStockSymbol(data.getSymbol());
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
		qty.setValue(Util.userSettings.getTradingSettings().getEquitySize());
		price.setValue(0.0);
		});
		updateInfo();
	} catch (Exception e) {
		Util.handleException( e);
	}

	
	
}else if (item.getMsg() == MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG ||
		item.getMsg() == MessageDispacherMessageType.MSG_SPREAD_ADD_SELL_LEG) {

	
		ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		try {
			OptionContract c = mapper.readValue(item.getData(), OptionContract.class);

			// In this branch the symbol is assigned inside the event-thread task together with the
			// spinners.
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				equitySymbol = Util.getStockSymbol(c.getSymbol());
				qty.setValue(Util.userSettings.getTradingSettings().getEquitySize());
				price.setValue(0.0);
			});
			
			// Only JsonProcessingException is caught here; other runtime failures leave this
			// method.
			updateInfo();
		} catch (JsonProcessingException e) {
			Util.handleException( e);
		}
			
	
	

}else if (item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TO_TICKET) {
	Gson gson = new Gson();
	PortfolioRowModel rowModel = gson.fromJson(item.getData(), PortfolioRowModel.class);
	// Option symbols are reduced to their underlying; stock symbols are used as given.
	if (Util.isOption(rowModel.getSymbol()))
		equitySymbol =  Util.getStockSymbol(rowModel.getSymbol());
	else
		equitySymbol = rowModel.getSymbol();
	
	CoreSwingUtils.invokeOnEventDispatchThread(() -> {
		price.setValue(rowModel.getLastPrice());
		// The position's sign is dropped, so a portfolio quantity of -50 loads 50 shares with the
		// row's last price.
		qty.setValue((int) Math.abs(rowModel.getQuantity().doubleValue()));
	});
	
	
	updateInfo();
}else if (item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_SEND_TRADE_TICKET || item.getMsg() == MessageDispacherMessageType.MSG_PORTFOLIO_SEND_STRATEGIES_TRADE_TICKET) {

	Type listType = new TypeToken<ArrayList<PortfolioSystemGroupRow>>() {
	}.getType();
	Gson gson = new GsonBuilder().create();
	List<PortfolioSystemGroupRow> list = gson.fromJson(item.getData(), listType);

	// An empty list leaves the ticket unchanged; otherwise only the first row's symbol is used.
	if (list.size() <= 0)
		return;

	

	equitySymbol = Util.getStockSymbol(list.get(0).getSymbol());
	CoreSwingUtils.invokeOnEventDispatchThread(() -> {
		price.setValue(0.0);
		qty.setValue(Util.userSettings.getTradingSettings().getEquitySize());
	});
	updateInfo();

}else if (item.getMsg() == MessageDispacherMessageType.MSG_WATCHLIST_SEND_TO_TICKET) {
	Gson gson = new Gson();
	WatchListModel rowModel = gson.fromJson(item.getData(), WatchListModel.class);
	if (Util.isOption(rowModel.getSymbol()))
		equitySymbol =  Util.getStockSymbol(rowModel.getSymbol());
	else
		equitySymbol = rowModel.getSymbol();
	CoreSwingUtils.invokeOnEventDispatchThread(() -> {
		
		// A missing last price loads 0.0.
		price.setValue(Double.valueOf(rowModel.getLastPrice()==null?"0.0":rowModel.getLastPrice()));
		
		// A null position gives quantity 0, a zero position gives the default equity size, and any
		// other position its absolute value, so -25 loads 25.
		if (rowModel.getPosition() != null)
			qty.setValue((int) Math.abs(Double.valueOf(rowModel.getPosition().intValue()==0?Util.userSettings.getTradingSettings().getEquitySize():rowModel.getPosition().doubleValue())));
		else
			qty.setValue(0);
	});
	
	
	updateInfo();

}else if (MessageDispacherMessageType.MSG_ORDER_SEND_TO_TICKET == item.getMsg()) {
	try {
	
		ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		
		OrderRowData rowModel = mapper.readValue(item.getData(),OrderRowData.class);
		// Equity orders load their own quantity and price, with a null price becoming 0.0; other
		// order classes only contribute their underlying symbol.
		if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("equity")) {
			equitySymbol = Util.getStockSymbol(rowModel.getOrder().getEvvetiaOrder().getSymbol());
			
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
					qty.setValue(rowModel.getOrder().getEvvetiaOrder().getQuantity());
					price.setValue(rowModel.getOrder().getEvvetiaOrder().getPrice()==null?0.0:rowModel.getOrder().getEvvetiaOrder().getPrice().doubleValue());
			});
		updateInfo();
		} else {

			// Options use the option symbol's underlying, multileg and combo orders the order
			// symbol; any other class walks the legs, and each leg overwrites the symbol so the
			// last leg decides.
			String symbol = "";
			if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("option"))
				symbol = Util.getStockSymbol(rowModel.getOrder().getEvvetiaOrder().getOptionSymbol());
			else if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("equity"))
				symbol = rowModel.getOrder().getEvvetiaOrder().getSymbol();
			else if (rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg")
					|| rowModel.getOrder().getEvvetiaOrder().getClass_().equalsIgnoreCase("combo")) {
				symbol = Util.getStockSymbol(rowModel.getOrder().getEvvetiaOrder().getSymbol());
			} else {
				for (Leg l : rowModel.getOrder().getEvvetiaOrder().getLeg()) {
					if (l.getOptionSymbol() != null)
						symbol = Util.getStockSymbol(l.getOptionSymbol());
					else
						symbol = Util.getStockSymbol(l.getSymbol());
				}
			}
			equitySymbol = symbol;
			
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
					qty.setValue(Util.userSettings.getTradingSettings().getEquitySize());
					price.setValue(0.0);
			});
			
			updateInfo();
		}
	} catch (Exception e) {
		Util.handleException( e);
	}
} else if (MessageDispacherMessageType.MSG_GRID_SEND_ORDER_TO_TICKET == item.getMsg()) {
	// Same handling as the order-row branch above, but the data is a bare Order rather than a row
	// wrapping one.
	try {
	
		ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		
		Order order = mapper.readValue(item.getData(),Order.class);
		if (order.getClass_().equalsIgnoreCase("equity")) {
			equitySymbol = Util.getStockSymbol(order.getSymbol());
			
			
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
						qty.setValue(order.getQuantity());
						price.setValue(order.getPrice()==null?0.0:order.getPrice().doubleValue());
			});
			updateInfo();
		} else {

			String symbol = "";
			if (order.getClass_().equalsIgnoreCase("option"))
				symbol = Util.getStockSymbol(order.getOptionSymbol());
			else if (order.getClass_().equalsIgnoreCase("equity"))
				symbol = order.getSymbol();
			else if (order.getClass_().equalsIgnoreCase("multileg")
					|| order.getClass_().equalsIgnoreCase("combo")) {
				symbol = Util.getStockSymbol(order.getSymbol());
			} else {
				for (Leg l : order.getLeg()) {
					if (l.getOptionSymbol() != null)
						symbol = Util.getStockSymbol(l.getOptionSymbol());
					else
						symbol = Util.getStockSymbol(l.getSymbol());
				}
			}
			equitySymbol = symbol;
			
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
						qty.setValue(Util.userSettings.getTradingSettings().getEquitySize());
						price.setValue(0.0);
			});
			updateInfo();
		}
		
		
		
	} catch (Exception e) {
		Util.handleException( e);
	}
} else if (item.getMsg() == MessageDispacherMessageType.MSG_CHG_CUSTOM_SPREAD_EDITOR) {

	
	try {
		ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		// Unknown JSON fields are ignored here, unlike the other Jackson branches, so the row may
		// carry extra fields without failing.
		mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

		SelectedOPCustomSpreadRow selectedOPCustomSpreadRow = mapper.readValue(item.getData(), SelectedOPCustomSpreadRow.class);
		// A row without a symbol leaves the ticket unchanged.
		if(selectedOPCustomSpreadRow.getSymbol() == null)
			return;
		
		equitySymbol = Util.getStockSymbol(selectedOPCustomSpreadRow.getSymbol());
		CoreSwingUtils.invokeOnEventDispatchThread(() -> {
					qty.setValue(Util.userSettings.getTradingSettings().getEquitySize());
					price.setValue(0.0);
		});
		updateInfo();
	} catch (Exception e) {
		Util.handleException( e);
	}
	}
}
	/**
	 * Retargets the ticket from a chart symbol, which may be an option symbol, resetting quantity
	 * to the default equity size and price to 0.0.
	 */
	public void updateSymbolFromChart(String symbol) {
		try {	
			equitySymbol=Util.getStockSymbol(symbol);
			qty.setValue(Util.userSettings.getTradingSettings().getEquitySize());
			price.setValue(0.0);
			updateInfo();
		} catch (Exception e) {
			Util.handleException( e);
		}
	}
	
	/**
	 * Sets the price rounded to two decimals; the buy/sell flag does not change what is set.
	 */
	public void updatePriceFromChart(double price,boolean isBuy) {
		
		
		this.price.setValue(Util.round(price,2));
		
	}
	/**
	 * Same rounding as the chart variant, for callers without a side.
	 */
	public void updatePrice(double price) {
			
		this.price.setValue(Util.round(price,2));
		
	}
	public double getBid() {
		return bid;
	}
	/**
	 * Bid and ask are read only when the calculator opens, so updates after that do not reach an
	 * open calculator.
	 */
	public void setBid(double bid) {
		this.bid = bid;
	}
	public double getAsk() {
		return ask;
	}
	public void setAsk(double ask) {
		this.ask = ask;
	}
	/**
	 * Exposes the superclass UI delegate under a separate name.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
