/*
 * Builds and keeps in step the Swing widgets for a two-leg one-cancels-other order ticket: for
 * each leg, a quantity spinner, a price spinner and a stop-limit price spinner, an order type box,
 * equity and option side boxes, and expiration, strike and call/put selectors. The constructor
 * fills the expiration and strike lists from the OptionSeries, preselects the contract's strike or
 * the at-the-money strike, and attaches listeners that mirror expiration and strike between the
 * legs under the shared updating flag. The three setOptionContract overloads reload the legs from
 * a contract symbol, from a price and a position size, or from an existing two-leg Order.
 * updateColors restyles each leg by its side, and the getLeg methods turn the current selections
 * into contract symbols.
 */
package com.evvetia.tradehawk.ordertickets.advanced.oco;

import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.spinner.WebSpinner;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;

import org.apache.commons.lang3.StringUtils;

/**
 * Leg 1 and leg 2 fields come in parallel pairs (l1 and l2), and every listener and loader treats
 * the two legs the same way; no component is added to a container here, so the getters are how the
 * widgets leave this class.
 */
public class OCOData {
	
	/**
	 * Per leg: quantity, the main price, and the second price that is shown only while the leg's
	 * order type is STOP LIMIT.
	 */
	private WebSpinner l1qty,l2qty,l1Price,l2Price,l1SLPrice,l2SLPrice;
	
	/**
	 * l1side and l2side hold the equity sides and l1OptionSide and l2OptionSide hold the option
	 * sides; isEquity decides which pair updateColors reads and which pair the loaders set.
	 */
	private WebComboBox l1Ot,l2Ot,l1side,l2side,l1OptionSide,l2OptionSide;
	
	/**
	 * Root used for strike lookups in the expiration listeners and for building contract symbols;
	 * each setOptionContract overload replaces it.
	 */
	private String symbol;
	/**
	 * Read only by the constructor, for the symbol labels and the initial expiration and strike
	 * choice; changing it later leaves the widgets as they are.
	 */
	private String optionSymbol;
	
	private WebComboBox l1expiration,l1strike,l1callput;
	private WebComboBox l2expiration,l2strike,l2callput;
	
	private WebLabel l1symbol,l2symbol;
	
	/**
	 * True selects the equity side boxes and makes both getLeg methods return an empty string.
	 */
	private boolean isEquity = false;
	private OptionSeries optionSeries;
	/**
	 * Parsed contract whose expiration date, strike and call/put flag drive the preselection in
	 * the constructor and the loaders.
	 */
	private OptionContract optionContract;
	
	/**
	 * Re-entrancy guard: each listener below changes the other leg's combo boxes, which fires that
	 * leg's listener, so without the flag the two legs would keep updating each other. The
	 * price-and-size loader sets it for its whole run so its model swaps trigger no syncing.
	 */
	private volatile boolean updating = false;
	
	private int test = 0;

	/**
	 * Equity ticket with empty symbols and no series; because optionSeries is null, getExpirations
	 * and getStrikes hand back empty models and the expiration and strike boxes start empty.
	 */
	public OCOData() {
		this("","",true,null);
	}
	
	public OCOData(String optionSymbol,String symbol,boolean isEquity, OptionSeries optionSeries) {
		l1qty = ComponentFactory.getIntSpinner(1, 0, 100000, 1,0);
		l2qty = ComponentFactory.getIntSpinner(1, 0, 100000, 1,0);
		l1Price = ComponentFactory.getDoubleSpinner(0, 0, 100000, .01,0);
		l2Price = ComponentFactory.getDoubleSpinner(0, 0, 100000, .01,0);
		
		l1SLPrice = ComponentFactory.getDoubleSpinner(0, 0, 100000, .01,0);
		l2SLPrice = ComponentFactory.getDoubleSpinner(0, 0, 100000, .01,0);
		
		this.optionSeries = optionSeries;
		
		this.isEquity = isEquity;
		this.symbol = symbol;
		this.optionSymbol = optionSymbol;
		
		// Side
		String[] bss = { "BUY", "BUY COVER", "SELL", "SELL SHORT" };
		String[] bso = { "BUY OPEN", "BUY CLOSE", "SELL OPEN", "SELL CLOSE" };
		
		// The label shows the symbol as given for equities or non-option symbols, and otherwise
		// the stock symbol taken from the option symbol.
		if (isEquity || !Util.isOption(optionSymbol)){
			l1symbol = ComponentFactory.getValueLabel(symbol);
			l2symbol = ComponentFactory.getValueLabel(symbol);
		}else{
			l1symbol = ComponentFactory.getValueLabel(Util.getStockSymbol(optionSymbol));
			l2symbol = ComponentFactory.getValueLabel(Util.getStockSymbol(optionSymbol));
		}
		
		l1side = new WebComboBox(bss);
		l1side.setStyleId(DefaultStyles.thcombobox);
		
		l2side = new WebComboBox(bss);
		l2side.setStyleId(DefaultStyles.thcombobox);
		
		l1OptionSide = new WebComboBox(bso);
		l2OptionSide = new WebComboBox(bso);

		String[] type = {"MARKET","LIMIT","STOP","STOP LIMIT"};
		l1Ot = new WebComboBox(type);
		l1Ot.setStyleId(DefaultStyles.thcombobox);
		
		// Shows the leg's stop-limit spinner only for STOP LIMIT, then sends one message that
		// reflects both legs: SHOW while either spinner is visible, HIDE once neither is.
		l1Ot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (((String)l1Ot.getSelectedItem()).equalsIgnoreCase("STOP LIMIT")) {
					l1SLPrice.setVisible(true);
				}else {
					l1SLPrice.setVisible(false);
				}
				
				if(!l1SLPrice.isVisible() && !l2SLPrice.isVisible()) {
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_AO_HIDE_STOPLIMIT, null);
				}else {
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_AO_SHOW_STOPLIMIT, null);
				}
			}
		});

		
		l2Ot = new WebComboBox(type);
		l2Ot.setStyleId(DefaultStyles.thcombobox);
		
		l2Ot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (((String)l2Ot.getSelectedItem()).equalsIgnoreCase("STOP LIMIT")) {
					l2SLPrice.setVisible(true);
				}else {
					l2SLPrice.setVisible(false);
				}
				
				if(!l1SLPrice.isVisible() && !l2SLPrice.isVisible()) {
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_AO_HIDE_STOPLIMIT, null);
				}else {
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_AO_SHOW_STOPLIMIT, null);
				}
			}
		});
		
		// Both stop-limit spinners start hidden to match MARKET, the first order type; setVisible
		// fires no action event, so no show or hide message is sent here.
		l1SLPrice.setVisible(false);
		l2SLPrice.setVisible(false);
		
		
		
		String[] cp = { "CALL", "PUT" };

		// Option tickets with an option symbol take expirations for its underlying; otherwise the
		// stock symbol of the symbol field is used.
		if(!isEquity && !StringUtils.isEmpty(optionSymbol))
			l1expiration = new WebComboBox(getExpirations(Util.getStockSymbol(optionSymbol)));
		else
			l1expiration = new WebComboBox(getExpirations(Util.getStockSymbol(symbol)));
					
		l1expiration.setStyleId(DefaultStyles.thcombobox);
		
		// The expiration date is formatted as yyyy-MM-dd so it can equal a list entry; a
		// non-editable combo box leaves its selection unchanged when the text is not in its list.
		if(StringUtils.isNotEmpty(optionSymbol)) {
			if(optionContract == null) {
				optionContract = new OptionContract(optionSymbol);
			}
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			l1expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		}
		
		
		// Strikes are built for whichever expiration ended up selected, so the strike list always
		// belongs to the shown expiration.
		if(!isEquity && !StringUtils.isEmpty(optionSymbol))
			l1strike = new WebComboBox(getStrikes(Util.getStockSymbol(optionSymbol),(String) l1expiration.getSelectedItem()));
		else
			l1strike = new WebComboBox(getStrikes(symbol, (String) l1expiration.getSelectedItem()));
		
		l1strike.setStyleId(DefaultStyles.thcombobox);
		l1callput = new WebComboBox(cp);
		l1callput.setStyleId(DefaultStyles.thcombobox);

		if(!isEquity && !StringUtils.isEmpty(optionSymbol))
			l2expiration = new WebComboBox(getExpirations(Util.getStockSymbol(optionSymbol)));
		else
			l2expiration = new WebComboBox(getExpirations(Util.getStockSymbol(symbol)));

		
		l2expiration.setStyleId(DefaultStyles.thcombobox);
		

		// Depends on optionContract having been set by the block above, which runs under the same
		// condition.
		if(StringUtils.isNotEmpty(optionSymbol)) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			l2expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		}
		
		if(!isEquity && !StringUtils.isEmpty(optionSymbol))
			l2strike = new WebComboBox(getStrikes(Util.getStockSymbol(optionSymbol),(String) l2expiration.getSelectedItem()));
		else
			l2strike = new WebComboBox(getStrikes(symbol, (String) l2expiration.getSelectedItem()));
		
		l2strike.setStyleId(DefaultStyles.thcombobox);
		l2callput = new WebComboBox(cp);
		l2callput.setStyleId(DefaultStyles.thcombobox);

		// Strike texts are parsed with Double.valueOf and compared with Double.compare, so a text
		// such as "150.000" matches a strike of 150.0; the length check skips the blank first
		// entry from getStrikes. Both legs take the same index because their lists were built from
		// the same root and expiration.
		if(optionContract !=null && optionContract.getStrike() != 0) {
			for (int x = 0; x < this.l1strike.getItemCount(); x++) {
				if (((String) this.l1strike.getItemAt(x)).length() > 0 && this.optionContract != null
						&& Double.compare(Double.valueOf((String) this.l1strike.getItemAt(x)), this.optionContract.getStrike()) == 0) {
					this.l1strike.setSelectedIndex(x);
					this.l2strike.setSelectedIndex(x);
				}
			}
		}else if(!isEquity) {
			// Preselect the at-the-money strike of the selected expiration
			for(OptionExpiration exp:optionSeries.getExpirations()) {
				// An expiration matches on its expiration text and on the underlying of symbol;
				// with no at-the-money pair the formatted 0 is selected, which leaves the
				// selection unchanged when that text is not in the list.
				if(exp.getStrExpiration().equalsIgnoreCase((String) l1expiration.getSelectedItem())
						&& exp.getRoot().equalsIgnoreCase(Util.getUnderlyingymbol(symbol))) {
					
					l1strike.setSelectedItem(Util.fDouble3(exp.getAtmOptionPair()==null?0:exp.getAtmOptionPair().getStrike()));
					l2strike.setSelectedItem(Util.fDouble3(exp.getAtmOptionPair()==null?0:exp.getAtmOptionPair().getStrike()));
					
					break;
				}
			}
		}
		
		// Applies the initial side colours before any listener exists.
		updateColors();

		

		// Rebuilds leg 1's strikes for the new expiration and reselects the previous strike text
		// when the new list has it. Example: "150" stays selected if the new expiration lists 150;
		// otherwise the new model keeps its default first item, the blank entry. Leg 2 then copies
		// the expiration index, the same strike list and the strike index.
		l1expiration.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				if (updating)
					return;

				updating = true;
				
				String tmp = (String) l1strike.getSelectedItem();
				l1strike.setModel(getStrikes(Util.getStockSymbol(symbol), (String) l1expiration.getSelectedItem()));
				
				for (int i = 0; i < l1strike.getItemCount(); i++) 
					if (((String) l1strike.getItemAt(i)).equalsIgnoreCase(tmp))
						l1strike.setSelectedIndex(i);

				// These changes fire leg 2's listeners, which return early because updating is
				// still true.
				l2expiration.setSelectedIndex(l1expiration.getSelectedIndex());
				l2strike.setModel(getStrikes(Util.getStockSymbol(symbol), (String) l1expiration.getSelectedItem()));
				l2strike.setSelectedIndex(l1strike.getSelectedIndex());

				updating = false;
			}
		});
		
		l2expiration.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (updating)
					return;

				updating = true;
				
				// Same steps as the leg 1 expiration listener with the roles swapped, so leg 1
				// follows leg 2.
				String tmp = (String) l2strike.getSelectedItem();
				l2strike.setModel(getStrikes(Util.getStockSymbol(symbol), (String) l2expiration.getSelectedItem()));
				
				for (int i = 0; i < l2strike.getItemCount(); i++) 
					if (((String) l2strike.getItemAt(i)).equalsIgnoreCase(tmp))
						l2strike.setSelectedIndex(i);
				

				l1expiration.setSelectedIndex(l2expiration.getSelectedIndex());
				l1strike.setModel(getStrikes(Util.getStockSymbol(symbol), (String) l2expiration.getSelectedItem()));
				l1strike.setSelectedIndex(l2strike.getSelectedIndex());

				updating = false;
			}
		});
		
		// Strikes are mirrored by index, which is valid only while both legs' strike lists are
		// built from the same expiration.
		l1strike.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (updating)
					return;

				updating = true;
				
				l2strike.setSelectedIndex(l1strike.getSelectedIndex());
				
				updating = false;
			}
		});
		
		l2strike.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (updating)
					return;

				updating = true;
				
				l1strike.setSelectedIndex(l2strike.getSelectedIndex());
				
				updating = false;
			}
		});
		
		// Any side change, on either the equity or the option boxes, recolours both legs.
		l1side.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateColors();
			}
		});
		
		l2side.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateColors();
			}
		});
		
		l1OptionSide.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateColors();
			}
		});
		
		l2OptionSide.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateColors();
			}
		});
	}
	
	/**
	 * Switches to option mode and selects the contract's expiration, call/put and strike in both
	 * legs without setting updating. Selecting leg 1's expiration therefore fires its listener,
	 * which rebuilds both strike lists and mirrors them to leg 2 before the strike loops run.
	 * Expiration lists are not reloaded, so the expiration must already be listed.
	 */
	public void setOptionContract(String symbol) {
		this.isEquity = false;
		this.symbol = symbol;

		optionContract = new OptionContract(symbol);

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		l1expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));

		if (optionContract != null) {
			if (optionContract.isCall())
				l1callput.setSelectedItem("CALL");
			else
				l1callput.setSelectedItem("PUT");
		}

		// Selects the contract's strike by numeric match; when no entry matches, the selection
		// stays where the expiration listener left it.
		for (int x = 0; x < this.l1strike.getItemCount(); x++) {
			if (((String) this.l1strike.getItemAt(x)).length() > 0 && this.optionContract != null
					&& Double.compare(Double.valueOf((String) this.l1strike.getItemAt(x)), optionContract.getStrike()) == 0) {
				this.l1strike.setSelectedIndex(x);
				
			}
		}

		l2expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));

		if (optionContract != null) {
			if (optionContract.isCall())
				l2callput.setSelectedItem("CALL");
			else
				l2callput.setSelectedItem("PUT");
		}

		for (int x = 0; x < this.l2strike.getItemCount(); x++) {
			if (((String) this.l2strike.getItemAt(x)).length() > 0 && this.optionContract != null
					&& Double.compare(Double.valueOf((String) this.l2strike.getItemAt(x)), optionContract.getStrike()) == 0) {
				this.l2strike.setSelectedIndex(x);
				
			}
		}
	}
	
	/**
	 * Loads a contract plus a position: reloads expiration and strike lists for the underlying,
	 * selects the contract in both legs, then fills quantity, sides, order types and bracket
	 * prices. The sign of size gives the direction: positive for a long position, negative for a
	 * short one. Everything runs with updating set, so no listener reacts to these changes.
	 */
	public void setOptionContract(String symbol,double price,int size, boolean isEquity) {
		updating = true;
		
		try {
			this.isEquity = isEquity;
			this.symbol = symbol;
			
			optionContract = new OptionContract(symbol);
			
			// New models are installed before any selection is made, so the formatted expiration
			// is looked up in the underlying's own list.
			l1expiration.setModel(getExpirations(Util.getUnderlyingymbol(symbol)));
			l2expiration.setModel(getExpirations(Util.getUnderlyingymbol(symbol)));
			
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			l1expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
			l2expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
			
			l1strike.setModel(getStrikes(Util.getUnderlyingymbol(symbol),(String)l1expiration.getSelectedItem()));
			l2strike.setModel(getStrikes(Util.getUnderlyingymbol(symbol),(String)l2expiration.getSelectedItem()));
			
			if (optionContract != null) {
				if (optionContract.isCall())
					l1callput.setSelectedItem("CALL");
				else
					l1callput.setSelectedItem("PUT");
			}

			for (int x = 0; x < this.l1strike.getItemCount(); x++) {
				if (((String) this.l1strike.getItemAt(x)).length() > 0 && this.optionContract != null
						&& Double.compare(Double.valueOf((String) this.l1strike.getItemAt(x)), optionContract.getStrike()) == 0) {
					this.l1strike.setSelectedIndex(x);
					
				}
			}

			l2expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
			
			if (optionContract != null) {
				if (optionContract.isCall())
					l2callput.setSelectedItem("CALL");
				else
					l2callput.setSelectedItem("PUT");
			}

			for (int x = 0; x < this.l2strike.getItemCount(); x++) {
				if (((String) this.l2strike.getItemAt(x)).length() > 0 && this.optionContract != null
						&& Double.compare(Double.valueOf((String) this.l2strike.getItemAt(x)), optionContract.getStrike()) == 0) {
					this.l2strike.setSelectedIndex(x);
					
				}
			}
			
			// A size of zero takes the default equity or option size from the trading settings,
			// which then also decides the direction below.
			if(size == 0) {
				if(isEquity)
					size = Util.userSettings.getTradingSettings().getEquitySize();
				else
					size = Util.userSettings.getTradingSettings().getOptionSize();
				
			}
			
			// Quantities are entered as absolute values because the direction is carried by the
			// sides.
			l1qty.setValue(Math.abs(size));
			l2qty.setValue(Math.abs(size));
			
			// Long position: leg 1 is a LIMIT exit above price at the profit percentage and leg 2
			// a STOP exit below price at the loss percentage. Example with price 50, profit 10 and
			// loss 5: leg 1 gets 50 + 5 = 55.00 and leg 2 gets 50 - 2.5 = 47.50, each rounded to
			// two places.
			if(size > 0) {
				if(isEquity) {
					l1side.setSelectedItem("SELL");
					l1Ot.setSelectedItem("LIMIT");
					
					
					
					l1Price.setValue(Util.round(price + (price * (Util.userSettings.getTradingSettings().getOcoEqtProffitPct()/100.0)),2));
					
					l2side.setSelectedItem("SELL");
					l2Ot.setSelectedItem("STOP");
					l2Price.setValue(Util.round(price - (price * (Util.userSettings.getTradingSettings().getOcoEqtLossPct()/100.0)),2));
				}else {
					l1OptionSide.setSelectedItem("SELL CLOSE");
					l1Ot.setSelectedItem("LIMIT");
					
					
					
					l1Price.setValue(Util.round(price + (price * (Util.userSettings.getTradingSettings().getOcoOptProffitPct()/100.0)),2));
					
					l2OptionSide.setSelectedItem("SELL CLOSE");
					l2Ot.setSelectedItem("STOP");
					
					l2Price.setValue(Util.round(price - (price * (Util.userSettings.getTradingSettings().getOcoOptLossPct()/100.0)),2));
				}
			}else {
				// Short position: leg 1 is a STOP cover above price at the loss percentage and leg
				// 2 a LIMIT cover below price at the profit percentage. Example with price 50,
				// loss 5 and profit 10: leg 1 gets 52.50 and leg 2 gets 45.00.
				if(isEquity) {
					l1side.setSelectedItem("BUY COVER");
					l1Ot.setSelectedItem("STOP");
					
					l1Price.setValue(Util.round(price + (price * (Util.userSettings.getTradingSettings().getOcoEqtLossPct()/100.0)),2));
					
					l2side.setSelectedItem("BUY COVER");
					l2Ot.setSelectedItem("LIMIT");
					
					l2Price.setValue(Util.round(price - (price * (Util.userSettings.getTradingSettings().getOcoEqtProffitPct()/100.0)),2));
				}else {
					l1OptionSide.setSelectedItem("BUY CLOSE");
					l1Ot.setSelectedItem("STOP");
					
					
					l1Price.setValue(Util.round(price + (price * (Util.userSettings.getTradingSettings().getOcoOptLossPct()/100.0)),2));
					
					l2OptionSide.setSelectedItem("BUY CLOSE");
					l2Ot.setSelectedItem("LIMIT");
		
					l2Price.setValue(Util.round(price - (price * (Util.userSettings.getTradingSettings().getOcoOptProffitPct()/100.0)),2));
				}
			}
			
		}catch(Exception e) {
			// Any failure stops the load where it is and is passed on to the shared exception
			// handler; fields already set keep their values.
			Util.handleException(e);
		}
		
		// Cleared after the catch, so listeners resume even when the load failed.
		updating = false;
	}
	
	/**
	 * Rebuilds the ticket from an existing order: selects the contract in both legs, then copies
	 * quantity, side, order type and price from order legs 0 and 1, so the order needs at least
	 * two legs. updating is not set, so the expiration selection triggers the listener syncing
	 * described above.
	 */
	public void setOptionContract(Order order,String symbol, boolean isEquity) {
		
		this.isEquity = isEquity;
		this.symbol = symbol;
		
		optionContract = new OptionContract(symbol);
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		l1expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		
		if (optionContract != null) {
			if (optionContract.isCall())
				l1callput.setSelectedItem("CALL");
			else
				l1callput.setSelectedItem("PUT");
		}

		for (int x = 0; x < this.l1strike.getItemCount(); x++) {
			if (((String) this.l1strike.getItemAt(x)).length() > 0 && this.optionContract != null
					&& Double.compare(Double.valueOf((String) this.l1strike.getItemAt(x)), optionContract.getStrike()) == 0) {
				this.l1strike.setSelectedIndex(x);
				
			}
		}
		
		l2expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		for (int x = 0; x < this.l2strike.getItemCount(); x++) {
			if (((String) this.l2strike.getItemAt(x)).length() > 0 && this.optionContract != null
					&& Double.compare(Double.valueOf((String) this.l2strike.getItemAt(x)), optionContract.getStrike()) == 0) {
				this.l2strike.setSelectedIndex(x);
				
			}
		}

		

		if (optionContract != null) {
			if (optionContract.isCall())
				l2callput.setSelectedItem("CALL");
			else
				l2callput.setSelectedItem("PUT");
		}
		
		if(isEquity) {
			// The quantity is parsed as a double and truncated to int, so "100.0" becomes 100.
			l1qty.setValue(Double.valueOf(order.getLeg().get(0).getQuantity()).intValue());
			
			// Side texts are compared case-insensitively; a side that matches none of these leaves
			// the previous selection.
			if (order.getLeg().get(0).getSide().equalsIgnoreCase("BUY"))
				l1side.setSelectedItem("BUY");
			
			if (order.getLeg().get(0).getSide().equalsIgnoreCase("SELL"))
				l1side.setSelectedItem("SELL");
			
			if (order.getLeg().get(0).getSide().equalsIgnoreCase("buy_to_cover"))
				l1side.setSelectedItem("BUY COVER");
			
			if (order.getLeg().get(0).getSide().equalsIgnoreCase("sell_short"))
				l1side.setSelectedItem("SELL SHORT");
			
			
			
			// The order type is upper-cased and underscores become spaces so it matches the type
			// labels. Types outside those four labels are not selected.
			l1Ot.setSelectedItem(order.getLeg().get(0).getType().toUpperCase().replace('_', ' '));

			// A stop price, when present, is shown in preference to the limit price.
			if (order.getLeg().get(0).getStop_Price() != null)
				l1Price.setValue(Double.valueOf(order.getLeg().get(0).getStop_Price()));
			else
				l1Price.setValue(Double.valueOf(order.getLeg().get(0).getPrice()));
			
			l2qty.setValue(Double.valueOf(order.getLeg().get(1).getQuantity()).intValue());
			
			if (order.getLeg().get(1).getSide().equalsIgnoreCase("BUY"))
				l2side.setSelectedItem("BUY");
			
			if (order.getLeg().get(1).getSide().equalsIgnoreCase("SELL"))
				l2side.setSelectedItem("SELL");
			
			if (order.getLeg().get(1).getSide().equalsIgnoreCase("buy_to_cover"))
				l2side.setSelectedItem("BUY COVER");
			
			if (order.getLeg().get(1).getSide().equalsIgnoreCase("sell_short"))
				l2side.setSelectedItem("SELL SHORT");
			
			l2Ot.setSelectedItem(order.getLeg().get(1).getType().toUpperCase().replace('_', ' '));

			if (order.getLeg().get(1).getStop_Price() != null)
				l2Price.setValue(Double.valueOf(order.getLeg().get(1).getStop_Price()));
			else
				l2Price.setValue(Double.valueOf(order.getLeg().get(1).getPrice()));	
		}else{
			// Option legs map the order's open and close side texts onto the option side labels;
			// other texts leave the selection as it was.
			l1qty.setValue(Double.valueOf(order.getLeg().get(0).getQuantity()).intValue());
			
			if (order.getLeg().get(0).getSide().equalsIgnoreCase("buy_to_open"))
				l1OptionSide.setSelectedItem("BUY OPEN");
			
			if (order.getLeg().get(0).getSide().equalsIgnoreCase("sell_to_open"))
				l1OptionSide.setSelectedItem("SELL OPEN");
			
			if (order.getLeg().get(0).getSide().equalsIgnoreCase("buy_to_close"))
				l1OptionSide.setSelectedItem("BUY CLOSE");
			
			if (order.getLeg().get(0).getSide().equalsIgnoreCase("sell_to_close"))
				l1OptionSide.setSelectedItem("SELL CLOSE");
			
			l1Ot.setSelectedItem(order.getLeg().get(0).getType().toUpperCase().replace('_', ' '));

			if (order.getLeg().get(0).getStop_Price() != null)
				l1Price.setValue(Double.valueOf(order.getLeg().get(0).getStop_Price()));
			else
				l1Price.setValue(Double.valueOf(order.getLeg().get(0).getPrice()));
			
			l2qty.setValue(Double.valueOf(order.getLeg().get(1).getQuantity()).intValue());
			
			if (order.getLeg().get(1).getSide().equalsIgnoreCase("buy_to_open"))
				l2OptionSide.setSelectedItem("BUY OPEN");
			
			if (order.getLeg().get(1).getSide().equalsIgnoreCase("sell_to_open"))
				l2OptionSide.setSelectedItem("SELL OPEN");
			
			if (order.getLeg().get(1).getSide().equalsIgnoreCase("buy_to_close"))
				l2OptionSide.setSelectedItem("BUY CLOSE");
			
			if (order.getLeg().get(1).getSide().equalsIgnoreCase("sell_to_close"))
				l2OptionSide.setSelectedItem("SELL CLOSE");
			
			l2Ot.setSelectedItem(order.getLeg().get(1).getType().toUpperCase().replace('_', ' '));

			if (order.getLeg().get(1).getStop_Price() != null)
				l2Price.setValue(Double.valueOf(order.getLeg().get(1).getStop_Price()));
			else
				l2Price.setValue(Double.valueOf(order.getLeg().get(1).getPrice()));
		}
	}
	
	/**
	 * Returns the series' expiration strings for root with "/" removed, falling back to the symbol
	 * field when root has no entry. The model is empty when there is no series or neither key has
	 * an entry; the strings keep the iteration order of the series' collection.
	 */
	private DefaultComboBoxModel getExpirations(String root) {
		root = root.replace("/", "");
		
		if (optionSeries == null) {
			return new DefaultComboBoxModel<>(new String[] {});
		}else if(optionSeries.getExpirationsForRoot().get(root) == null){
			root = symbol;
		}
		if (optionSeries.getExpirationsForRoot().get(root) == null) {
			return new DefaultComboBoxModel<>();
		}
		
		String type[] = new String[optionSeries.getExpirationsForRoot().get(root).size()];
		int i = 0;
		for (String exp : optionSeries.getExpirationsForRoot().get(root)) {
			type[i] = exp;
			i++;
		}
		
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(type); 
		
		return model;
	}
	
	/**
	 * Collects the strikes of every expiration that matches both expStr and root, each group
	 * starting with a blank entry and skipping pairs whose call is marked fake. Example: a match
	 * with strikes 145 and 150 yields the blank entry, then 145 and 150 as formatted by fDouble3.
	 * With no match, or no series, the model is empty.
	 */
	private DefaultComboBoxModel getStrikes(String root, String expStr) {
		root = root.replace("/", "");
		
		if (optionSeries == null)
			return new DefaultComboBoxModel<>(new String[] {});
			
		ArrayList<String> tmp = new ArrayList<>();
		String[] type = null;
		
		int i = 0;
		for (OptionExpiration exp : optionSeries.getExpirations()) {
			if (exp.getStrExpiration().equalsIgnoreCase(expStr) && exp.getRoot().equalsIgnoreCase(root)) {
				tmp.add("");
				i = 1;
				
				for (OptionPair op : exp.getExpiration()) {
					
					if(op.getCall().isFake())
						continue;
					
					tmp.add(Util.fDouble3(op.getStrike()));
				}
			}
		}
		
		type = new String[tmp.size()];
		type = tmp.toArray(new String[tmp.size()]);
		
		
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(type); 
		 
		return model;
	}
	
	/**
	 * Any side containing "BUY" (BUY, BUY COVER, BUY OPEN, BUY CLOSE) styles the leg green; every
	 * SELL variant styles it red. Both side boxes of the leg are restyled, including the one not
	 * used in the current mode.
	 */
	public void updateColors() {
		String side1, side2;
		if (isEquity) {
			side1 = (String) l1side.getSelectedItem();
			side2 = (String) l2side.getSelectedItem();
		} else {
			side1 = (String) l1OptionSide.getSelectedItem();
			side2 = (String) l2OptionSide.getSelectedItem();
		}

		if(side1.contains("BUY")) {
			l1qty.setStyleId(DefaultStyles.greenspinner);
			l1Price.setStyleId(DefaultStyles.greenspinner);
			l1SLPrice.setStyleId(DefaultStyles.greenspinner);
			l1Ot.setStyleId(DefaultStyles.greencombobox);
			l1side.setStyleId(DefaultStyles.greencombobox);
			l1OptionSide.setStyleId(DefaultStyles.greencombobox);
			l1expiration.setStyleId(DefaultStyles.greencombobox);
			l1strike.setStyleId(DefaultStyles.greencombobox);
			l1callput.setStyleId(DefaultStyles.greencombobox);
		}else {
			l1qty.setStyleId(DefaultStyles.redspinner);
			l1Price.setStyleId(DefaultStyles.redspinner);
			l1SLPrice.setStyleId(DefaultStyles.redspinner);
			l1Ot.setStyleId(DefaultStyles.redcombobox);
			l1side.setStyleId(DefaultStyles.redcombobox);
			l1OptionSide.setStyleId(DefaultStyles.redcombobox);
			l1expiration.setStyleId(DefaultStyles.redcombobox);
			l1strike.setStyleId(DefaultStyles.redcombobox);
			l1callput.setStyleId(DefaultStyles.redcombobox);
		}
		
		
		if(side2.contains("BUY")) {
			l2qty.setStyleId(DefaultStyles.greenspinner);
			l2Price.setStyleId(DefaultStyles.greenspinner);
			l2SLPrice.setStyleId(DefaultStyles.greenspinner);
			l2Ot.setStyleId(DefaultStyles.greencombobox);
			l2side.setStyleId(DefaultStyles.greencombobox);
			l2OptionSide.setStyleId(DefaultStyles.greencombobox);
			l2expiration.setStyleId(DefaultStyles.greencombobox);
			l2strike.setStyleId(DefaultStyles.greencombobox);
			l2callput.setStyleId(DefaultStyles.greencombobox);
		}else {
			l2qty.setStyleId(DefaultStyles.redspinner);
			l2Price.setStyleId(DefaultStyles.redspinner);
			l2SLPrice.setStyleId(DefaultStyles.redspinner);
			l2Ot.setStyleId(DefaultStyles.redcombobox);
			l2side.setStyleId(DefaultStyles.redcombobox);
			l2OptionSide.setStyleId(DefaultStyles.redcombobox);
			l2expiration.setStyleId(DefaultStyles.redcombobox);
			l2strike.setStyleId(DefaultStyles.redcombobox);
			l2callput.setStyleId(DefaultStyles.redcombobox);
		}
		
	}
	
	/**
	 * Builds leg 1's contract from the series' underlying, the stock symbol, and the selected
	 * expiration, strike text and call/put; in option mode it needs a non-null optionSeries.
	 * Equity tickets get an empty string.
	 */
	public String getLeg1OptionContract() {
		if (!isEquity) {
			OptionContract c = new OptionContract(optionSeries.getUnderlying(), Util.getStockSymbol(symbol),
					(String) l1expiration.getSelectedItem(), (String) l1strike.getSelectedItem(),
					(String) l1callput.getSelectedItem());

			return c.getSymbol();
		}

		return "";
	}

	/**
	 * Same as leg 1, using leg 2's selections.
	 */
	public String getLeg2OptionContract() {
		if (!isEquity) {
			OptionContract c = new OptionContract(optionSeries.getUnderlying(), Util.getStockSymbol(symbol),
					(String) l2expiration.getSelectedItem(), (String) l2strike.getSelectedItem(),
					(String) l2callput.getSelectedItem());

			return c.getSymbol();
		}

		return "";
	}

	public WebSpinner getL1Price() {
		return l1Price;
	}

	/**
	 * Replacing a component here does not move the constructor's listeners onto the new one.
	 */
	public void setL1Price(WebSpinner l1Price) {
		this.l1Price = l1Price;
	}

	public WebSpinner getL2Price() {
		return l2Price;
	}

	public void setL2Price(WebSpinner l2Price) {
		this.l2Price = l2Price;
	}
	
	public WebSpinner getL1SLPrice() {
		return l1SLPrice;
	}

	public void setL1SLPrice(WebSpinner l1slPrice) {
		l1SLPrice = l1slPrice;
	}

	public WebSpinner getL2SLPrice() {
		return l2SLPrice;
	}

	public void setL2SLPrice(WebSpinner l2slPrice) {
		l2SLPrice = l2slPrice;
	}

	public WebComboBox getL1Ot() {
		return l1Ot;
	}

	public void setL1Ot(WebComboBox l1Ot) {
		this.l1Ot = l1Ot;
	}

	public WebComboBox getL2Ot() {
		return l2Ot;
	}

	public void setL2Ot(WebComboBox l2Ot) {
		this.l2Ot = l2Ot;
	}

	public WebComboBox getL1side() {
		return l1side;
	}

	public void setL1side(WebComboBox l1side) {
		this.l1side = l1side;
	}

	public WebComboBox getL2side() {
		return l2side;
	}

	public void setL2side(WebComboBox l2side) {
		this.l2side = l2side;
	}

	public boolean isEquity() {
		return isEquity;
	}

	/**
	 * Changes only the flag; which side boxes are visible is not changed here.
	 */
	public void setEquity(boolean isEquity) {
		this.isEquity = isEquity;
	}

	public WebSpinner getL1qty() {
		return l1qty;
	}

	public void setL1qty(WebSpinner l1qty) {
		this.l1qty = l1qty;
	}

	public WebSpinner getL2qty() {
		return l2qty;
	}

	public void setL2qty(WebSpinner l2qty) {
		this.l2qty = l2qty;
	}

	public String getSymbol() {
		return symbol;
	}

	/**
	 * The new symbol is used by later strike lookups in the expiration listeners and by the getLeg
	 * methods.
	 */
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public WebComboBox getL1expiration() {
		return l1expiration;
	}

	public void setL1expiration(WebComboBox l1expiration) {
		this.l1expiration = l1expiration;
	}

	public WebComboBox getL1strike() {
		return l1strike;
	}

	public void setL1strike(WebComboBox l1strike) {
		this.l1strike = l1strike;
	}

	public WebComboBox getL1callput() {
		return l1callput;
	}

	public void setL1callput(WebComboBox l1callput) {
		this.l1callput = l1callput;
	}

	public WebComboBox getL2expiration() {
		return l2expiration;
	}

	public void setL2expiration(WebComboBox l2expiration) {
		this.l2expiration = l2expiration;
	}

	public WebComboBox getL2strike() {
		return l2strike;
	}

	public void setL2strike(WebComboBox l2strike) {
		this.l2strike = l2strike;
	}

	public WebComboBox getL2callput() {
		return l2callput;
	}

	public void setL2callput(WebComboBox l2callput) {
		this.l2callput = l2callput;
	}

	public OptionSeries getOptionSeries() {
		return optionSeries;
	}

	/**
	 * Only stores the series; the lists already in the combo boxes stay as they are until the
	 * price-and-size loader or an expiration change rebuilds models from it.
	 */
	public void setOptionSeries(OptionSeries optionSeries) {
		this.optionSeries = optionSeries;
		
		if (l1expiration == null)
			return;
	}

	public WebComboBox getL1OptionSide() {
		return l1OptionSide;
	}

	public void setL1OptionSide(WebComboBox l1OptionSide) {
		this.l1OptionSide = l1OptionSide;
	}

	public WebComboBox getL2OptionSide() {
		return l2OptionSide;
	}

	public void setL2OptionSide(WebComboBox l2OptionSide) {
		this.l2OptionSide = l2OptionSide;
	}

	public WebLabel getL1symbol() {
		return l1symbol;
	}

	public void setL1symbol(WebLabel l1symbol) {
		this.l1symbol = l1symbol;
	}

	public WebLabel getL2symbol() {
		return l2symbol;
	}

	public void setL2symbol(WebLabel l2symbol) {
		this.l2symbol = l2symbol;
	}

	public String getOptionSymbol() {
		return optionSymbol;
	}

	/**
	 * Only the constructor reads this value, so setting it afterwards changes no label or list.
	 */
	public void setOptionSymbol(String optionSymbol) {
		this.optionSymbol = optionSymbol;
	}


	
}
