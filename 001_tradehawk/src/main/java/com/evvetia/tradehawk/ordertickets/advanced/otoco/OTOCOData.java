/*
 * Builds and holds the Swing input widgets for a three-leg order ticket, with one set per leg:
 * quantity, price and stop-limit price spinners, an order-type box, two side boxes (one with stock
 * sides, one with option sides), and expiration, strike and call/put boxes. The constructor
 * creates every widget and fills the expiration and strike lists from the OptionSeries. It also
 * preselects an expiration and strike and wires listeners. Changing an expiration reloads that
 * leg's strikes, changing a side recolors the legs, and changing an order type shows or hides that
 * leg's stop-limit spinner and posts a show or hide message. The setOptionContract overloads later
 * push values from an option symbol, an existing Order, or a price and size into the same widgets.
 * The getLegNOptionContract methods turn a leg's selections back into a contract symbol. The
 * isEquity flag, the symbol and optionContract are shared by all of these paths.
 */
package com.evvetia.tradehawk.ordertickets.advanced.otoco;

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
 * Every leg has a parallel group of fields prefixed l1, l2 or l3, and nearly every method repeats
 * the same steps once per leg. A change to one leg's handling usually needs the same change for
 * the other two, or the legs will behave differently.
 */
public class OTOCOData {
	
	/**
	 * Quantity spinners, one per leg; all three start from identical settings, so legs only differ
	 * after a setOptionContract call or a user edit.
	 */
	private WebSpinner l1qty = null;
	private WebSpinner l2qty = null;
	private WebSpinner l3qty = null;

	/**
	 * Price spinners; when an order leg has a stop price, setOptionContract(Order, ...) puts that
	 * stop price here rather than the limit price.
	 */
	private WebSpinner l1Price = null;
	private WebSpinner l2Price = null;
	private WebSpinner l3Price = null;
	
	/**
	 * Stop-limit price spinners; each is visible only while its leg's order-type box shows STOP
	 * LIMIT.
	 */
	private WebSpinner l1SLPrice = null;
	private WebSpinner l2SLPrice = null;
	private WebSpinner l3SLPrice = null;
	
	/**
	 * Order-type boxes; their listeners toggle the matching stop-limit spinner and post a show or
	 * hide message based on all three spinners together.
	 */
	private WebComboBox l1Ot = null;
	private WebComboBox l2Ot = null;
	private WebComboBox l3Ot = null;
	
	/**
	 * Side boxes for stock legs; updateColors reads these only when isEquity is true.
	 */
	private WebComboBox l1side = null;
	private WebComboBox l2side = null;
	private WebComboBox l3side = null;
	
	/**
	 * Side boxes for option legs; updateColors reads these only when isEquity is false.
	 */
	private WebComboBox l1OptionSide = null;
	private WebComboBox l2OptionSide = null;
	private WebComboBox l3OptionSide = null;
	
	/**
	 * Stored through Util.getStockSymbol by the constructor but stored as given by
	 * setOptionContract and setSymbol; the expiration listeners and getLegN methods pass it
	 * through Util.getStockSymbol again. getExpirations also falls back to it as a root.
	 */
	private String symbol = null;
	private String optionSymbol = null;
	/**
	 * Each leg's expiration box drives its strike box: selecting an expiration replaces the strike
	 * list through the listener added in the constructor.
	 */
	private WebComboBox l1expiration = null;
	private WebComboBox l1strike = null;
	private WebComboBox l1callput = null;
	private WebComboBox l2expiration = null;
	private WebComboBox l2strike = null;
	private WebComboBox l2callput = null;
	private WebComboBox l3expiration = null;
	private WebComboBox l3strike = null;
	private WebComboBox l3callput = null;
	
	/**
	 * Decides which side box updateColors reads, which side mapping setOptionContract(Order, ...)
	 * applies, and whether the getLegN methods return an empty string.
	 */
	private boolean isEquity = false;
	/**
	 * Source of every expiration and strike list; a null series makes getExpirations and
	 * getStrikes return empty lists.
	 */
	private OptionSeries optionSeries = null;
	/**
	 * Parsed from an option symbol; its expiration, strike and call/put flag are used to preselect
	 * the leg boxes.
	 */
	private OptionContract optionContract = null;
	
	/**
	 * Read-only symbol labels, set once in the constructor; later setOptionContract calls do not
	 * update them.
	 */
	private WebLabel l1symbol = null;
	private WebLabel l2symbol = null;
	private WebLabel l3symbol = null;
	
	/**
	 * With isEquity true and an empty option symbol, no contract is parsed and the at-the-money
	 * search is skipped. The null series then only yields empty expiration and strike lists.
	 */
	public OTOCOData(){
		this("","",true,null);
	}
	
	/**
	 * The steps run in a fixed order. Widgets are created first, then expiration lists are filled
	 * and preselected, then strike lists are built for those expirations, then a strike is
	 * preselected, then colors are applied. Listeners for expiration and side are added last, so
	 * this setup does not trigger them.
	 */
	public OTOCOData(String optionSymbol ,String symbol, boolean isEquity, OptionSeries optionSeries){
		
		l1qty = ComponentFactory.getIntSpinner(1, 0, 100000, 1, 0);
		l2qty = ComponentFactory.getIntSpinner(1, 0, 100000, 1, 0);
		l3qty = ComponentFactory.getIntSpinner(1, 0, 100000, 1, 0);
		
		l1Price = ComponentFactory.getDoubleSpinner(0, 0, 100000, 0.01, 0);
		l2Price = ComponentFactory.getDoubleSpinner(0, 0, 100000, 0.01, 0);
		l3Price = ComponentFactory.getDoubleSpinner(0, 0, 100000, 0.01, 0);
		
		l1SLPrice = ComponentFactory.getDoubleSpinner(0, 0, 100000, 0.01, 0);
		l2SLPrice = ComponentFactory.getDoubleSpinner(0, 0, 100000, 0.01, 0);
		l3SLPrice = ComponentFactory.getDoubleSpinner(0, 0, 100000, 0.01, 0);
		
		this.optionSeries = optionSeries;
		this.isEquity = isEquity;
		// The field is assigned here, before any list is built, because getExpirations falls back
		// to it when the requested root has no expirations.
		this.symbol = Util.getStockSymbol(symbol);
		this.optionSymbol = optionSymbol;
			
		// Stock legs use the first vocabulary and option legs the second. updateColors only tests
		// whether the text contains BUY, so BUY COVER and BUY CLOSE both color green, and SELL
		// SHORT and SELL CLOSE both color red.
		String [] bs = new String[]{"BUY", "BUY COVER", "SELL","SELL SHORT"};
		String [] bso = new String[]{"BUY OPEN", "BUY CLOSE", "SELL OPEN","SELL CLOSE"};
		
		// The labels use the constructor parameter, not the normalized field. An option symbol
		// that Util.isOption accepts on a non-equity ticket is shown as its stock symbol;
		// otherwise the raw symbol is shown.
		if(!isEquity && Util.isOption(optionSymbol)){
			l1symbol = ComponentFactory.getValueLabel(Util.getStockSymbol(optionSymbol));
			l2symbol = ComponentFactory.getValueLabel(Util.getStockSymbol(optionSymbol));
			l3symbol = ComponentFactory.getValueLabel(Util.getStockSymbol(optionSymbol));
		} else {
			l1symbol = ComponentFactory.getValueLabel(symbol);
			l2symbol = ComponentFactory.getValueLabel(symbol);
			l3symbol = ComponentFactory.getValueLabel(symbol);
		}
		
		l1side = new WebComboBox(bs);
		l1side.setStyleId(DefaultStyles.thcombobox);
		l2side = new WebComboBox(bs);
		l2side.setStyleId(DefaultStyles.thcombobox);
		l3side = new WebComboBox(bs);
		l3side.setStyleId(DefaultStyles.thcombobox);
		
		// The option side boxes get no style here; the updateColors call near the end of the
		// constructor styles them together with the rest.
		l1OptionSide = new WebComboBox(bso);
		l2OptionSide = new WebComboBox(bso);
		l3OptionSide = new WebComboBox(bso);
				
		// These texts must match what setOptionContract(Order, ...) produces by upper-casing the
		// order type and turning underscores into spaces. The listeners below also compare against
		// the exact text STOP LIMIT.
		String [] type = new String[]{"MARKET", "LIMIT","STOP", "STOP LIMIT"};
		
		l1Ot = new WebComboBox(type);
		l1Ot.setStyleId(DefaultStyles.thcombobox);
		// The hide message is posted only when none of the three stop-limit spinners is visible.
		// For example, if leg 1 is STOP LIMIT and leg 2 changes to LIMIT, leg 1's spinner is still
		// visible, so the show message is sent. This also runs whenever code calls setSelectedItem
		// on this box.
		l1Ot.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(((String)l1Ot.getSelectedItem()).equalsIgnoreCase("STOP LIMIT")){
					l1SLPrice.setVisible(true);
				} else l1SLPrice.setVisible(false);
				
				if(!l1SLPrice.isVisible() && !l2SLPrice.isVisible() && !l3SLPrice.isVisible()){
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_AO_HIDE_STOPLIMIT, null);
				} else Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_AO_SHOW_STOPLIMIT, null);
			}
		});
		
		// Same rule as the leg 1 listener, applied to leg 2's stop-limit spinner; the message
		// still depends on all three spinners.
		l2Ot = new WebComboBox(type);
		l2Ot.setStyleId(DefaultStyles.thcombobox);
		l2Ot.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(((String)l2Ot.getSelectedItem()).equalsIgnoreCase("STOP LIMIT")){
					l2SLPrice.setVisible(true);
				} else l2SLPrice.setVisible(false);
				if(!l1SLPrice.isVisible() && !l2SLPrice.isVisible() && !l3SLPrice.isVisible()){
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_AO_HIDE_STOPLIMIT, null);
				} else Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_AO_SHOW_STOPLIMIT, null);
			}
		});
		
		// Same rule as the leg 1 listener, applied to leg 3's stop-limit spinner.
		l3Ot = new WebComboBox(type);
		l3Ot.setStyleId(DefaultStyles.thcombobox);
		l3Ot.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(((String)l3Ot.getSelectedItem()).equalsIgnoreCase("STOP LIMIT")){
					l3SLPrice.setVisible(true);
				} else l3SLPrice.setVisible(false);
				if(!l1SLPrice.isVisible() && !l2SLPrice.isVisible() && !l3SLPrice.isVisible()){
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_AO_HIDE_STOPLIMIT, null);
				} else Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_AO_SHOW_STOPLIMIT, null);
			}
		});
		
		// All spinners start hidden, matching the default MARKET selection of each type box. No
		// message is posted here because setVisible does not fire the type listeners.
		l1SLPrice.setVisible(false);
		l2SLPrice.setVisible(false);
		l3SLPrice.setVisible(false);
		
		String [] cp = new String[]{"CALL","PUT"};
		
		// For a non-equity ticket with an option symbol, expirations are looked up under that
		// symbol's stock root; otherwise under the symbol parameter.
		if(!isEquity && !StringUtils.isEmpty(optionSymbol)){
			l1expiration = new WebComboBox(getExpirations(Util.getStockSymbol(optionSymbol)));
		} else l1expiration = new WebComboBox(getExpirations(symbol));
		l1expiration.setStyleId(DefaultStyles.thcombobox);
		
		// The contract is parsed once and reused for legs 2 and 3 through the null check. The date
		// is formatted as yyyy-MM-dd to match the list entries. A date missing from the list
		// leaves the current selection, because a non-editable combo box ignores items it does not
		// contain.
		if(StringUtils.isNotEmpty(optionSymbol)){
			if(optionContract == null){
				optionContract = new OptionContract(optionSymbol);
			}
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			l1expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		}
		
		// The strike list is built from whatever expiration the box now shows, so the expiration
		// must be selected before this line.
		if(!isEquity && !StringUtils.isEmpty(optionSymbol)){
			l1strike = new WebComboBox(getStrikes(Util.getStockSymbol(optionSymbol), (String)l1expiration.getSelectedItem()));
		} else l1strike = new WebComboBox(getStrikes(symbol, (String)l1expiration.getSelectedItem()));
		
		l1strike.setStyleId(DefaultStyles.thcombobox);
		
		// No call/put value is preselected here; the box starts on CALL, its first entry, until a
		// setOptionContract call changes it.
		l1callput = new WebComboBox(cp);
		l1callput.setStyleId(DefaultStyles.thcombobox);
		
		
		if(!isEquity && !StringUtils.isEmpty(optionSymbol)){
			l2expiration = new WebComboBox(getExpirations(Util.getStockSymbol(optionSymbol)));
		} else l2expiration = new WebComboBox(getExpirations(symbol));
		
		l2expiration.setStyleId(DefaultStyles.thcombobox);
		
		if(StringUtils.isNotEmpty(optionSymbol)){
			if(optionContract == null){
				optionContract = new OptionContract(optionSymbol);
			}
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			l2expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		}
		
		if(!isEquity && !StringUtils.isEmpty(optionSymbol)){
			l2strike = new WebComboBox(getStrikes(Util.getStockSymbol(optionSymbol), (String)l2expiration.getSelectedItem()));
		} else l2strike = new WebComboBox(getStrikes(symbol, (String)l2expiration.getSelectedItem()));
		
		l2strike.setStyleId(DefaultStyles.thcombobox);
		
		l2callput = new WebComboBox(cp);
		l2callput.setStyleId(DefaultStyles.thcombobox);
		
		if(!isEquity && !StringUtils.isEmpty(optionSymbol)){
			l3expiration = new WebComboBox(getExpirations(Util.getStockSymbol(optionSymbol)));
		} else l3expiration = new WebComboBox(getExpirations(symbol));
		l3expiration.setStyleId(DefaultStyles.thcombobox);
		
		if(StringUtils.isNotEmpty(optionSymbol)){
			if(optionContract == null){
				optionContract = new OptionContract(optionSymbol);
			}
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			l3expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		}
		
		if(!isEquity && !StringUtils.isEmpty(optionSymbol)){
			l3strike = new WebComboBox(getStrikes(Util.getStockSymbol(optionSymbol), (String)l3expiration.getSelectedItem()));
		} else l3strike = new WebComboBox(getStrikes(symbol, (String)l3expiration.getSelectedItem()));
		l3strike.setStyleId(DefaultStyles.thcombobox);
		
		l3callput = new WebComboBox(cp);
		l3callput.setStyleId(DefaultStyles.thcombobox);
		
		
		// With no parsed strike, a non-equity ticket picks the at-the-money strike of the series
		// entry whose expiration equals leg 1's selected expiration and whose root matches the
		// stock symbol. That one strike is applied to all three legs. The first matching entry
		// ends the search.
		if(optionContract == null || optionContract.getStrike() == 0){
			if(!isEquity)
			for(OptionExpiration exp : optionSeries.getExpirations()){
				if(exp.getStrExpiration().equalsIgnoreCase((String)l1expiration.getSelectedItem()) && 
						exp.getRoot().equalsIgnoreCase(Util.getStockSymbol(symbol))){
					// The strike is formatted with Util.fDouble3, the same formatting getStrikes
					// uses for list entries, so the text can match an entry exactly.
					l1strike.setSelectedItem(Util.fDouble3(exp.getAtmOptionPair().getStrike()));
					l2strike.setSelectedItem(Util.fDouble3(exp.getAtmOptionPair().getStrike()));
					l3strike.setSelectedItem(Util.fDouble3(exp.getAtmOptionPair().getStrike()));
					break;
				}
			}
		} else {
			// All three strike lists were built from the same root and expiration, so they hold
			// the same entries; the index found in leg 1's list is reused for legs 2 and 3. The
			// loop does not stop at a match, so the last equal entry wins.
			for(int x = 0;x < l1strike.getItemCount();x++){
				// The blank first entry is skipped because Double.valueOf on an empty string would
				// throw NumberFormatException. Matching is numeric, so a list entry with extra
				// trailing zeros still equals the contract's strike.
				if(((String)l1strike.getItemAt(x)).length() > 0 && optionContract != null && Double.compare(Double.valueOf(((String)l1strike.getItemAt(x))), optionContract.getStrike()) == 0){
					l1strike.setSelectedIndex(x);
					l2strike.setSelectedIndex(x);
					l3strike.setSelectedIndex(x);
				}
			}
		}
		
		// Applies the initial green or red styling from the default sides, which replaces the
		// earlier combo box styles.
		updateColors();
		
		// Replacing the model discards the old strike selection. The new list selects its first
		// entry, the blank placeholder, or nothing if the list is empty. The lookup uses the
		// current symbol field, so a later setSymbol or setOptionContract changes which root is
		// searched.
		l1expiration.addActionListener(new ActionListener() {		
			@Override
			public void actionPerformed(ActionEvent e) {
				l1strike.setModel(getStrikes(Util.getStockSymbol(OTOCOData.this.symbol), (String)l1expiration.getSelectedItem()));
			}
		});
		
		l2expiration.addActionListener(new ActionListener() {		
			@Override
			public void actionPerformed(ActionEvent e) {
				l2strike.setModel(getStrikes(Util.getStockSymbol(OTOCOData.this.symbol), (String)l2expiration.getSelectedItem()));
			}
		});
		
		l3expiration.addActionListener(new ActionListener() {		
			@Override
			public void actionPerformed(ActionEvent e) {
				l3strike.setModel(getStrikes(Util.getStockSymbol(OTOCOData.this.symbol), (String)l3expiration.getSelectedItem()));
			}
		});
		
		// Any side change recolors all three legs, because updateColors always restyles every leg.
		l1side.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				updateColors();				
			}
		});
		l2side.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				updateColors();				
			}
		});
		l3side.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				updateColors();				
			}
		});
		
		// Option side changes also recolor all legs; updateColors decides which side boxes
		// actually count.
		l1OptionSide.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				updateColors();				
			}
		});
		l2OptionSide.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				updateColors();				
			}
		});
		l3OptionSide.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				updateColors();				
			}
		});
	}
	
	/**
	 * Loads an existing order into the ticket and assumes the order has at least three legs, read
	 * by index 0, 1 and 2. For each leg it selects the expiration first, because selecting it runs
	 * the expiration listener and rebuilds that leg's strike list. Only after that can the strike
	 * search find an entry. The symbol field is stored as given, without Util.getStockSymbol.
	 */
	public void setOptionContract(Order order,String symbol, boolean isEquity){
		this.isEquity = isEquity;
		this.symbol = symbol;
		optionContract = new OptionContract(symbol);

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		l1expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		if(optionContract != null){
			if(optionContract.isCall()){
				l1callput.setSelectedItem("CALL");
			} else {
				l1callput.setSelectedItem("PUT");
			}
		}
		
		// Searches the strike list just rebuilt for leg 1; if no entry equals the contract's
		// strike numerically, the strike box keeps the blank placeholder selected by the rebuild.
		for(int x = 0;x < l1strike.getItemCount();x++){
			if(((String)l1strike.getItemAt(x)).length() > 0 && optionContract != null && Double.compare(Double.valueOf(((String)l1strike.getItemAt(x))), optionContract.getStrike()) == 0){
				l1strike.setSelectedIndex(x);
			}
		}	
		
		// Leg 2 repeats leg 1: expiration first, then the strike search, with the call/put flag
		// set afterwards.
		l2expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));

		for(int x = 0;x < l2strike.getItemCount();x++){
			if(((String)l2strike.getItemAt(x)).length() > 0 && optionContract != null && Double.compare(Double.valueOf(((String)l2strike.getItemAt(x))), optionContract.getStrike()) == 0){
				l2strike.setSelectedIndex(x);
			}
		}
		
		if(optionContract != null){
			if(optionContract.isCall()){
				l2callput.setSelectedItem("CALL");
			} else {
				l2callput.setSelectedItem("PUT");
			}
		}
		
		// Leg 3 follows the same expiration-then-strike order.
		l3expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		for(int x = 0;x < l3strike.getItemCount();x++){
			if(((String)l3strike.getItemAt(x)).length() > 0 && optionContract != null && Double.compare(Double.valueOf(((String)l3strike.getItemAt(x))), optionContract.getStrike()) == 0){
				l3strike.setSelectedIndex(x);
			}
		}
		
		if(optionContract != null){
			if(optionContract.isCall()){
				l3callput.setSelectedItem("CALL");
			} else {
				l3callput.setSelectedItem("PUT");
			}
		}
		
		// Stock orders map the four broker side strings onto the stock side box; a side that
		// matches none of them leaves the previous selection unchanged.
		if(isEquity){
			// The quantity is parsed through Double.valueOf and truncated with intValue, so a
			// quantity of 100.0 becomes 100.
			l1qty.setValue(Double.valueOf(order.getLeg().get(0).getQuantity()).intValue());
			
			if(order.getLeg().get(0).getSide().equalsIgnoreCase("BUY")) l1side.setSelectedItem("BUY");
			if(order.getLeg().get(0).getSide().equalsIgnoreCase("SELL")) l1side.setSelectedItem("SELL");
			if(order.getLeg().get(0).getSide().equalsIgnoreCase("buy_to_cover")) l1side.setSelectedItem("BUY COVER");
			if(order.getLeg().get(0).getSide().equalsIgnoreCase("sell_short")) l1side.setSelectedItem("SELL SHORT");
			// The order type is upper-cased and underscores become spaces to match the type box,
			// so "stop_limit" selects "STOP LIMIT".
			l1Ot.setSelectedItem(order.getLeg().get(0).getType().toUpperCase().replace('_', ' '));
			// When the leg has a stop price, the price spinner shows it instead of the limit
			// price, and the stop-limit spinner is not filled from the order.
			if(order.getLeg().get(0).getStop_Price() != null)
			l1Price.setValue(Double.valueOf(order.getLeg().get(0).getStop_Price()));
			else l1Price.setValue(Double.valueOf(order.getLeg().get(0).getPrice()));
			
			// Leg 2 uses the same side, type and price mapping as leg 1.
			l2qty.setValue(Double.valueOf(order.getLeg().get(1).getQuantity()).intValue());
			
			if(order.getLeg().get(1).getSide().equalsIgnoreCase("BUY")) l2side.setSelectedItem("BUY");
			if(order.getLeg().get(1).getSide().equalsIgnoreCase("SELL")) l2side.setSelectedItem("SELL");
			if(order.getLeg().get(1).getSide().equalsIgnoreCase("buy_to_cover")) l2side.setSelectedItem("BUY COVER");
			if(order.getLeg().get(1).getSide().equalsIgnoreCase("sell_short")) l2side.setSelectedItem("SELL SHORT");
			l2Ot.setSelectedItem(order.getLeg().get(1).getType().toUpperCase().replace('_', ' '));
			if(order.getLeg().get(1).getStop_Price() != null)
			l2Price.setValue(Double.valueOf(order.getLeg().get(1).getStop_Price()));
			else l2Price.setValue(Double.valueOf(order.getLeg().get(1).getPrice()));
			
			// Leg 3 uses the same mapping as the first two legs.
			l3qty.setValue(Double.valueOf(order.getLeg().get(2).getQuantity()).intValue());
			
			if(order.getLeg().get(2).getSide().equalsIgnoreCase("BUY")) l3side.setSelectedItem("BUY");
			if(order.getLeg().get(2).getSide().equalsIgnoreCase("SELL")) l3side.setSelectedItem("SELL");
			if(order.getLeg().get(2).getSide().equalsIgnoreCase("buy_to_cover")) l3side.setSelectedItem("BUY COVER");
			if(order.getLeg().get(2).getSide().equalsIgnoreCase("sell_short")) l3side.setSelectedItem("SELL SHORT");
			l3Ot.setSelectedItem(order.getLeg().get(2).getType().toUpperCase().replace('_', ' '));
			if(order.getLeg().get(2).getStop_Price() != null)
			l3Price.setValue(Double.valueOf(order.getLeg().get(2).getStop_Price()));
			else l3Price.setValue(Double.valueOf(order.getLeg().get(2).getPrice()));
		} else {
			// Option orders map the four open and close side strings onto the option side box
			// instead; the stock side box is left untouched.
			l1qty.setValue(Double.valueOf(order.getLeg().get(0).getQuantity()).intValue());
			if(order.getLeg().get(0).getSide().equalsIgnoreCase("buy_to_open")) l1OptionSide.setSelectedItem("BUY OPEN");
			if(order.getLeg().get(0).getSide().equalsIgnoreCase("sell_to_open")) l1OptionSide.setSelectedItem("SELL OPEN");
			if(order.getLeg().get(0).getSide().equalsIgnoreCase("buy_to_close")) l1OptionSide.setSelectedItem("BUY CLOSE");
			if(order.getLeg().get(0).getSide().equalsIgnoreCase("sell_to_close")) l1OptionSide.setSelectedItem("SELL CLOSE");
			l1Ot.setSelectedItem(order.getLeg().get(0).getType().toUpperCase().replace('_', ' '));
			if(order.getLeg().get(0).getStop_Price() != null)
			l1Price.setValue(Double.valueOf(order.getLeg().get(0).getStop_Price()));
			else l1Price.setValue(Double.valueOf(order.getLeg().get(0).getPrice()));
			
			// Leg 2 of an option order repeats leg 1's option mapping.
			l2qty.setValue(Double.valueOf(order.getLeg().get(1).getQuantity()).intValue());
			if(order.getLeg().get(1).getSide().equalsIgnoreCase("buy_to_open")) l2OptionSide.setSelectedItem("BUY OPEN");
			if(order.getLeg().get(1).getSide().equalsIgnoreCase("sell_to_open")) l2OptionSide.setSelectedItem("SELL OPEN");
			if(order.getLeg().get(1).getSide().equalsIgnoreCase("buy_to_close")) l2OptionSide.setSelectedItem("BUY CLOSE");
			if(order.getLeg().get(1).getSide().equalsIgnoreCase("sell_to_close")) l2OptionSide.setSelectedItem("SELL CLOSE");
			l2Ot.setSelectedItem(order.getLeg().get(1).getType().toUpperCase().replace('_', ' '));
			if(order.getLeg().get(1).getStop_Price() != null)
			l2Price.setValue(Double.valueOf(order.getLeg().get(1).getStop_Price()));
			else l2Price.setValue(Double.valueOf(order.getLeg().get(1).getPrice()));
			
			// Leg 3 of an option order repeats the same option mapping.
			l3qty.setValue(Double.valueOf(order.getLeg().get(2).getQuantity()).intValue());
			if(order.getLeg().get(2).getSide().equalsIgnoreCase("buy_to_open")) l3OptionSide.setSelectedItem("BUY OPEN");
			if(order.getLeg().get(2).getSide().equalsIgnoreCase("sell_to_open")) l3OptionSide.setSelectedItem("SELL OPEN");
			if(order.getLeg().get(2).getSide().equalsIgnoreCase("buy_to_close")) l3OptionSide.setSelectedItem("BUY CLOSE");
			if(order.getLeg().get(2).getSide().equalsIgnoreCase("sell_to_close")) l3OptionSide.setSelectedItem("SELL CLOSE");
			l3Ot.setSelectedItem(order.getLeg().get(2).getType().toUpperCase().replace('_', ' '));
			if(order.getLeg().get(2).getStop_Price() != null)
			l3Price.setValue(Double.valueOf(order.getLeg().get(2).getStop_Price()));
			else l3Price.setValue(Double.valueOf(order.getLeg().get(2).getPrice()));
		}
		
	}
	
	/**
	 * Fills a three-leg bracket around one entry price. Leg 1 is a LIMIT entry at the price, and
	 * legs 2 and 3 are a profit-taking LIMIT and a protective STOP, with prices taken from the
	 * percentage settings. The contract fields are selected first, in the same
	 * expiration-then-strike order as the other overloads. Each setSelectedItem on a type box runs
	 * its listener, and none of these types is STOP LIMIT, so every stop-limit spinner ends
	 * hidden.
	 */
	public void setOptionContract(String symbol, double price, int size, boolean isEquity){
		this.isEquity = isEquity;
		this.symbol = symbol;
		optionContract = new OptionContract(symbol);

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		l1expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		if(optionContract != null){
			if(optionContract.isCall()){
				l1callput.setSelectedItem("CALL");
			} else {
				l1callput.setSelectedItem("PUT");
			}
		}
		
		for(int x = 0;x < l1strike.getItemCount();x++){
			if(((String)l1strike.getItemAt(x)).length() > 0 && optionContract != null && Double.compare(Double.valueOf(((String)l1strike.getItemAt(x))), optionContract.getStrike()) == 0){
				l1strike.setSelectedIndex(x);
			}
		}	
		
		l2expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		
		if(optionContract != null){
			if(optionContract.isCall()){
				l2callput.setSelectedItem("CALL");
			} else {
				l2callput.setSelectedItem("PUT");
			}
		}
		
		for(int x = 0;x < l2strike.getItemCount();x++){
			if(((String)l2strike.getItemAt(x)).length() > 0 && optionContract != null && Double.compare(Double.valueOf(((String)l2strike.getItemAt(x))), optionContract.getStrike()) == 0){
				l2strike.setSelectedIndex(x);
			}
		}
		
		l3expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		
		if(optionContract != null){
			if(optionContract.isCall()){
				l3callput.setSelectedItem("CALL");
			} else {
				l3callput.setSelectedItem("PUT");
			}
		}
		
		for(int x = 0;x < l3strike.getItemCount();x++){
			if(((String)l3strike.getItemAt(x)).length() > 0 && optionContract != null && Double.compare(Double.valueOf(((String)l3strike.getItemAt(x))), optionContract.getStrike()) == 0){
				l3strike.setSelectedIndex(x);
			}
		}
		
		// A zero size is replaced by the configured default size, the equity or option default
		// depending on isEquity; nonzero sizes are used as given.
		if(size == 0){
			if(isEquity) size = Util.userSettings.getTradingSettings().getEquitySize();
			else size = Util.userSettings.getTradingSettings().getOptionSize();
		}
		
		// The quantity is always shown as a magnitude; the sign of size only picks the direction
		// below. For example, a size of -200 gives quantity 200 on a short entry.
		l1qty.setValue(Math.abs(size));
		l2qty.setValue(Math.abs(size));
		l3qty.setValue(Math.abs(size));
		
		// A negative size opens short. With price 50, a loss setting of 10 and a profit setting of
		// 20, leg 2 is a BUY COVER STOP at 55 and leg 3 a BUY COVER LIMIT at 40. Percent settings
		// are divided by 100 and results are rounded to two decimals.
		if(size < 0){
			if(isEquity){
				l1side.setSelectedItem("SELL SHORT");
				l1Ot.setSelectedItem("LIMIT");
				l1Price.setValue(Util.round(price ,2));
				
				l2side.setSelectedItem("BUY COVER");
				l2Ot.setSelectedItem("STOP");
				l2Price.setValue(Util.round(price + (price * (Util.userSettings.getTradingSettings().getOcoEqtLossPct()/100)),2));

				l3side.setSelectedItem("BUY COVER");
				l3Ot.setSelectedItem("LIMIT");
				l3Price.setValue(Util.round(price - (price * (Util.userSettings.getTradingSettings().getOcoEqtProffitPct()/100)),2));
			} else {
				// The option short entry mirrors the stock case, using the option loss and profit
				// percentages with SELL OPEN and BUY CLOSE sides.
				l1OptionSide.setSelectedItem("SELL OPEN");
				l1Ot.setSelectedItem("LIMIT");
				l1Price.setValue(Util.round(price ,2));
				
				l2OptionSide.setSelectedItem("BUY CLOSE");
				l2Ot.setSelectedItem("STOP");
				l2Price.setValue(Util.round(price + (price * (Util.userSettings.getTradingSettings().getOcoOptLossPct()/100)),2));

				l3OptionSide.setSelectedItem("BUY CLOSE");
				l3Ot.setSelectedItem("LIMIT");
				l3Price.setValue(Util.round(price - (price * (Util.userSettings.getTradingSettings().getOcoOptProffitPct()/100)),2));
			}
		} else {
			// A zero or positive size opens long. With price 50, a profit setting of 20 and a loss
			// setting of 10, leg 2 is a SELL LIMIT at 60 and leg 3 a SELL STOP at 45. The loss leg
			// sits below the entry, the reverse of the short case.
			if(isEquity){
				l1side.setSelectedItem("BUY");
				l1Ot.setSelectedItem("LIMIT");
				l1Price.setValue(Util.round(price ,2));
				
				l2side.setSelectedItem("SELL");
				l2Ot.setSelectedItem("LIMIT");
				l2Price.setValue(Util.round(price + (price * (Util.userSettings.getTradingSettings().getOcoEqtProffitPct()/100)),2));
				
				l3side.setSelectedItem("SELL");
				l3Ot.setSelectedItem("STOP");
				l3Price.setValue(Util.round(price - (price * (Util.userSettings.getTradingSettings().getOcoEqtLossPct()/100)),2));

			} else {
				// The option long entry mirrors the stock case, using BUY OPEN and SELL CLOSE
				// sides with the option percentages.
				l1OptionSide.setSelectedItem("BUY OPEN");
				l1Ot.setSelectedItem("LIMIT");
				l1Price.setValue(Util.round(price ,2));
				
				l2OptionSide.setSelectedItem("SELL CLOSE");
				l2Ot.setSelectedItem("LIMIT");
				l2Price.setValue(Util.round(price + (price * (Util.userSettings.getTradingSettings().getOcoOptProffitPct()/100)),2));
				
				l3OptionSide.setSelectedItem("SELL CLOSE");
				l3Ot.setSelectedItem("STOP");
				l3Price.setValue(Util.round(price - (price * (Util.userSettings.getTradingSettings().getOcoOptLossPct()/100)),2));
			}
			
		}
	}
	
	/**
	 * Sets only the contract fields of all three legs, the expiration, call/put and strike, and
	 * forces isEquity to false. Quantities, sides, types and prices keep their current values, and
	 * colors are not refreshed here.
	 */
	public void setOptionContract(String symbol){
		this.isEquity = false;
		this.symbol = symbol;
		optionContract = new OptionContract(symbol);
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		l1expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		if(optionContract != null){
			if(optionContract.isCall()){
				l1callput.setSelectedItem("CALL");
			} else {
				l1callput.setSelectedItem("PUT");
			}
		}
		
		for(int x = 0;x < l1strike.getItemCount();x++){
			if(((String)l1strike.getItemAt(x)).length() > 0 && optionContract != null && Double.compare(Double.valueOf(((String)l1strike.getItemAt(x))), optionContract.getStrike()) == 0){
				l1strike.setSelectedIndex(x);
			}
		}	
		
		l2expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		
		if(optionContract != null){
			if(optionContract.isCall()){
				l2callput.setSelectedItem("CALL");
			} else {
				l2callput.setSelectedItem("PUT");
			}
		}
		
		for(int x = 0;x < l2strike.getItemCount();x++){
			if(((String)l2strike.getItemAt(x)).length() > 0 && optionContract != null && Double.compare(Double.valueOf(((String)l2strike.getItemAt(x))), optionContract.getStrike()) == 0){
				l2strike.setSelectedIndex(x);
			}
		}
		
		l3expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		
		if(optionContract != null){
			if(optionContract.isCall()){
				l3callput.setSelectedItem("CALL");
			} else {
				l3callput.setSelectedItem("PUT");
			}
		}
		
		for(int x = 0;x < l3strike.getItemCount();x++){
			if(((String)l3strike.getItemAt(x)).length() > 0 && optionContract != null && Double.compare(Double.valueOf(((String)l3strike.getItemAt(x))), optionContract.getStrike()) == 0){
				l3strike.setSelectedIndex(x);
			}
		}
	
	}

	/**
	 * A root such as /ABC is looked up as ABC. When the root has no expirations, the current
	 * symbol field is tried as given; if that also has none, an empty list is returned. Entries
	 * are copied in the collection's iteration order.
	 */
	private DefaultComboBoxModel getExpirations(String root){
		root = root.replace("/", "");
		if(optionSeries == null){
			return new DefaultComboBoxModel(new String[]{});
		}
		
		if(optionSeries.getExpirationsForRoot().get(root) == null) root = symbol;
		
		if(optionSeries.getExpirationsForRoot().get(root) == null) return new DefaultComboBoxModel();
		
		String [] type = new String[optionSeries.getExpirationsForRoot().get(root).size()];
		int i = 0;
		for(String exp :  optionSeries.getExpirationsForRoot().get(root)){
			type[i] = exp;
			i++;
		}
		
		return new DefaultComboBoxModel(type);
	}
	
	/**
	 * Collects, for every series entry whose expiration text and root match case-insensitively, a
	 * blank placeholder followed by each strike formatted with Util.fDouble3. Pairs whose call is
	 * fake are skipped. A null expiration, such as from an empty expiration list, matches nothing
	 * and gives an empty list with no placeholder.
	 */
	private DefaultComboBoxModel getStrikes(String root, String expStr){
		root = root.replace("/", "");
		if(optionSeries == null){
			return new DefaultComboBoxModel(new String[]{});
		}
		
		ArrayList<String> tmp = new ArrayList<String>();
		
		String [] type = null;
		int i = 0;
		for(OptionExpiration exp : optionSeries.getExpirations()){
			if(exp.getStrExpiration().equalsIgnoreCase(expStr) && exp.getRoot().equalsIgnoreCase(root)){
				tmp.add("");
				i = 1;
				for(OptionPair op : exp.getExpiration()){
					if(op.getCall().isFake()){
						continue;
					}	
					tmp.add(Util.fDouble3(op.getStrike()));
				}
			}
		}
		
		// The collected strings become the model's items in the same order; the model selects the
		// first one, the blank placeholder, when any entry matched.
		type = new String[tmp.size()];
		type = tmp.toArray(new String[tmp.size()]);
		
		return new DefaultComboBoxModel(type);
	}
	
	/**
	 * Builds a contract symbol from the series' underlying, the stock symbol and leg 1's
	 * expiration, strike and call/put selections. Stock tickets get an empty string. Option
	 * tickets need a non-null optionSeries.
	 */
	public String getLeg1OptionContract(){
		if(!isEquity){
			OptionContract c = new OptionContract(optionSeries.getUnderlying(),
												  Util.getStockSymbol(symbol),
												  (String)l1expiration.getSelectedItem(), 
												  (String)l1strike.getSelectedItem(), 
												  (String)l1callput.getSelectedItem());
			return c.getSymbol();
		}
		return "";
	}
	
	/**
	 * Same as the leg 1 method, but reads leg 2's expiration, strike and call/put boxes.
	 */
	public String getLeg2OptionContract(){
		if(!isEquity){
			OptionContract c = new OptionContract(optionSeries.getUnderlying(),
												  Util.getStockSymbol(symbol),
												  (String)l2expiration.getSelectedItem(), 
												  (String)l2strike.getSelectedItem(), 
												  (String)l2callput.getSelectedItem());
			return c.getSymbol();
		}
		return "";
	}
	
	/**
	 * Same as the leg 1 method, but reads leg 3's expiration, strike and call/put boxes.
	 */
	public String getLeg3OptionContract(){
		if(!isEquity){
			OptionContract c = new OptionContract(optionSeries.getUnderlying(),
												  Util.getStockSymbol(symbol),
												  (String)l3expiration.getSelectedItem(), 
												  (String)l3strike.getSelectedItem(), 
												  (String)l3callput.getSelectedItem());
			return c.getSymbol();
		}
		return "";
	}
	
	/**
	 * Colors each leg green when its side text contains BUY and red otherwise, styling every
	 * widget of the leg, including both side boxes and the stop-limit spinner. For example, SELL
	 * SHORT colors red and BUY CLOSE colors green. The side boxes always hold a selection because
	 * they are built from non-empty arrays.
	 */
	public void updateColors(){
		String side1 = null;
		String side2 = null;
		String side3 = null;
		
		if(isEquity){
			side1 = (String)l1side.getSelectedItem();
			side2 = (String)l2side.getSelectedItem();
			side3 = (String)l3side.getSelectedItem();
		} else {
			side1 = (String)l1OptionSide.getSelectedItem();
			side2 = (String)l2OptionSide.getSelectedItem();
			side3 = (String)l3OptionSide.getSelectedItem();
		}
		
		if(side1.contains("BUY")){			
			l1qty.setStyleId(DefaultStyles.greenspinner);
			l1Price.setStyleId(DefaultStyles.greenspinner);
			l1SLPrice.setStyleId(DefaultStyles.greenspinner);
			l1Ot.setStyleId(DefaultStyles.greencombobox);
			l1side.setStyleId(DefaultStyles.greencombobox);
			l1OptionSide.setStyleId(DefaultStyles.greencombobox);
			l1expiration.setStyleId(DefaultStyles.greencombobox);
			l1strike.setStyleId(DefaultStyles.greencombobox);
			l1callput.setStyleId(DefaultStyles.greencombobox);
		} else {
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
		
		if(side2.contains("BUY")){
			l2qty.setStyleId(DefaultStyles.greenspinner);
			l2Price.setStyleId(DefaultStyles.greenspinner);
			l2SLPrice.setStyleId(DefaultStyles.greenspinner);
			l2Ot.setStyleId(DefaultStyles.greencombobox);
			l2side.setStyleId(DefaultStyles.greencombobox);
			l2OptionSide.setStyleId(DefaultStyles.greencombobox);
			l2expiration.setStyleId(DefaultStyles.greencombobox);
			l2strike.setStyleId(DefaultStyles.greencombobox);
			l2callput.setStyleId(DefaultStyles.greencombobox);
		} else {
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
		
		if(side3.contains("BUY")){
			l3qty.setStyleId(DefaultStyles.greenspinner);
			l3Price.setStyleId(DefaultStyles.greenspinner);
			l3SLPrice.setStyleId(DefaultStyles.greenspinner);
			l3Ot.setStyleId(DefaultStyles.greencombobox);
			l3side.setStyleId(DefaultStyles.greencombobox);
			l3OptionSide.setStyleId(DefaultStyles.greencombobox);
			l3expiration.setStyleId(DefaultStyles.greencombobox);
			l3strike.setStyleId(DefaultStyles.greencombobox);
			l3callput.setStyleId(DefaultStyles.greencombobox);
		} else {
			l3qty.setStyleId(DefaultStyles.redspinner);
			l3Price.setStyleId(DefaultStyles.redspinner);
			l3SLPrice.setStyleId(DefaultStyles.redspinner);
			l3Ot.setStyleId(DefaultStyles.redcombobox);
			l3side.setStyleId(DefaultStyles.redcombobox);
			l3OptionSide.setStyleId(DefaultStyles.redcombobox);
			l3expiration.setStyleId(DefaultStyles.redcombobox);
			l3strike.setStyleId(DefaultStyles.redcombobox);
			l3callput.setStyleId(DefaultStyles.redcombobox);
		}
		
	}

	public WebSpinner getL1Price() {
		return l1Price;
	}

	/**
	 * Setters only swap the field. Listeners installed by the constructor stay on the original
	 * widgets but read the fields, so they act on the replacement, while the replacement itself
	 * gets no listener.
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
	 * Changing the flag does not restyle anything; updateColors must be called to recolor from the
	 * other set of side boxes.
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
	 * Later expiration changes and the getLegN methods pass this value through Util.getStockSymbol
	 * to find the root.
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
	 * Only later strike reloads, expiration lookups and getLegN calls see the new series; the
	 * existing expiration and strike lists are not rebuilt.
	 */
	public void setOptionSeries(OptionSeries optionSeries) {
		this.optionSeries = optionSeries;
		
		if(l1expiration == null) return;
	}

	public WebSpinner getL3qty() {
		return l3qty;
	}

	public void setL3qty(WebSpinner l3qty) {
		this.l3qty = l3qty;
	}

	public WebSpinner getL3Price() {
		return l3Price;
	}

	public void setL3Price(WebSpinner l3Price) {
		this.l3Price = l3Price;
	}

	public WebSpinner getL3SLPrice() {
		return l3SLPrice;
	}

	public void setL3SLPrice(WebSpinner l3slPrice) {
		l3SLPrice = l3slPrice;
	}

	public WebComboBox getL3Ot() {
		return l3Ot;
	}

	public void setL3Ot(WebComboBox l3Ot) {
		this.l3Ot = l3Ot;
	}

	public WebComboBox getL3side() {
		return l3side;
	}

	public void setL3side(WebComboBox l3side) {
		this.l3side = l3side;
	}

	public WebComboBox getL3expiration() {
		return l3expiration;
	}

	public void setL3expiration(WebComboBox l3expiration) {
		this.l3expiration = l3expiration;
	}

	public WebComboBox getL3strike() {
		return l3strike;
	}

	public void setL3strike(WebComboBox l3strike) {
		this.l3strike = l3strike;
	}

	public WebComboBox getL3callput() {
		return l3callput;
	}

	public void setL3callput(WebComboBox l3callput) {
		this.l3callput = l3callput;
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

	public WebComboBox getL3OptionSide() {
		return l3OptionSide;
	}

	public void setL3OptionSide(WebComboBox l3OptionSide) {
		this.l3OptionSide = l3OptionSide;
	}

	/**
	 * The labels are fixed at construction; replacing one does not place it in any layout by
	 * itself.
	 */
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

	public WebLabel getL3symbol() {
		return l3symbol;
	}

	public void setL3symbol(WebLabel l3symbol) {
		this.l3symbol = l3symbol;
	}

	public String getOptionSymbol() {
		return optionSymbol;
	}

	/**
	 * Only the constructor uses the option symbol to build lists, so setting it later does not
	 * reload expirations or strikes.
	 */
	public void setOptionSymbol(String optionSymbol) {
		this.optionSymbol = optionSymbol;
	}
}
