/*
 * Holds the Swing widgets for a two-leg order ticket: for each leg a quantity, price, stop-limit
 * price, order type, side (equity or option), expiration, strike and call/put. The constructor
 * fills the expiration and strike lists from the OptionSeries and preselects either the contract
 * named by the option symbol or the at-the-money strike. It then wires listeners so that changing
 * an expiration reloads that leg's strikes, changing a side recolours both legs, and choosing STOP
 * LIMIT shows the stop-limit spinner and posts a show or hide message. The setOptionContract
 * overloads later load a contract, an existing order, or a price and size into both legs, and
 * getLeg1OptionContract and getLeg2OptionContract turn the current selections back into a contract
 * symbol. isEquity decides which side combo is read by updateColors and which one an order fills.
 */
package com.evvetia.tradehawk.ordertickets.advanced.oto;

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

public class OTOData {

	/**
	 * Fields prefixed l1 belong to the first leg and those prefixed l2 to the second, since
	 * getLeg1OptionContract reads only l1 fields; both legs' spinners are built with identical
	 * ComponentFactory arguments, so a range change on one leg should be made on the other too.
	 */
	private WebSpinner l1qty = ComponentFactory.getIntSpinner(1, 0, 100000, 1, 0);
	private WebSpinner l2qty = ComponentFactory.getIntSpinner(1, 0, 100000, 1, 0);
	private WebSpinner l1Price = ComponentFactory.getDoubleSpinner(0, 0, 100000, 0.01, 0);
	private WebSpinner l2Price = ComponentFactory.getDoubleSpinner(0, 0, 100000, 0.01, 0);
	/**
	 * The stop-limit spinners are hidden at the end of the constructor and become visible only
	 * while their own leg's order type is STOP LIMIT.
	 */
	private WebSpinner l1SLPrice = ComponentFactory.getDoubleSpinner(0, 0, 100000, 0.01, 0);
	private WebSpinner l2SLPrice = ComponentFactory.getDoubleSpinner(0, 0, 100000, 0.01, 0);

	/**
	 * l1side and l2side hold the equity side labels and l1OptionSide and l2OptionSide hold the
	 * option side labels; updateColors reads one pair or the other depending on isEquity.
	 */
	private WebComboBox l1Ot, l2Ot, l1side, l2side, l1OptionSide, l2OptionSide;
	/**
	 * symbol is used for strike lookups, contract building and fallback expiration lookups;
	 * optionSymbol is used in the constructor to choose the lookup root and to preselect
	 * expiration and strike.
	 */
	private String symbol, optionSymbol;

	private WebComboBox l1expiration;
	private WebComboBox l1strike, l1callput, l2expiration, l2strike, l2callput;

	/**
	 * Reassigned by every setOptionContract overload; the single-argument overload always forces
	 * it to false.
	 */
	private boolean isEquity = false;
	private OptionSeries optionSeries;
	/**
	 * The contract whose expiration, strike and call/put are selected on both legs; the
	 * constructor creates it only when optionSymbol is non-empty, and each setOptionContract call
	 * replaces it.
	 */
	private OptionContract optionContract;
	private WebLabel l1symbol, l2symbol;

	/**
	 * With empty symbols, equity mode and no series, getExpirations and getStrikes both return
	 * empty models, so every expiration and strike combo starts empty and no contract is
	 * preselected.
	 */
	public OTOData() {
		this("", "", true, null);
	}

	/**
	 * The symbol labels show the stock symbol derived from optionSymbol when in option mode with a
	 * real option symbol, and otherwise show symbol unchanged.
	 */
	public OTOData(String optionSymbol, String symbol, boolean isEquity, OptionSeries optionSeries) {
		this.optionSeries = optionSeries;

		this.isEquity = isEquity;
		this.symbol = symbol;
		this.optionSymbol = optionSymbol;
		// setOptionContract maps order side strings onto these exact labels, and updateColors
		// tests them for "BUY", so renaming an entry needs matching changes there.
		String bs[] = { "BUY", "BUY COVER", "SELL", "SELL SHORT" };
		String bso[] = { "BUY OPEN", "BUY CLOSE", "SELL OPEN", "SELL CLOSE" };

		if (isEquity == false && Util.isOption(optionSymbol)) {
			setL1symbol(ComponentFactory.getValueLabel(Util.getStockSymbol(optionSymbol)));
			setL2symbol(ComponentFactory.getValueLabel(Util.getStockSymbol(optionSymbol)));
		} else {
			setL1symbol(ComponentFactory.getValueLabel(symbol));
			setL2symbol(ComponentFactory.getValueLabel(symbol));
		}

		l1OptionSide = new WebComboBox(bso);
		l2OptionSide = new WebComboBox(bso);

		l1side = new WebComboBox(bs);
		l1side.setStyleId(DefaultStyles.thcombobox);
		l2side = new WebComboBox(bs);
		l2side.setStyleId(DefaultStyles.thcombobox);
		String type[] = { "MARKET", "LIMIT", "STOP", "STOP LIMIT" };
		l1Ot = new WebComboBox(type);
		l1Ot.setStyleId(DefaultStyles.thcombobox);
		// The show or hide message is based on both legs, so switching this leg away from STOP
		// LIMIT still posts SHOW while the other leg's stop-limit spinner is visible; for example,
		// with leg 2 on STOP LIMIT and leg 1 changed to LIMIT, the SHOW message is sent.
		l1Ot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (((String) l1Ot.getSelectedItem()).equalsIgnoreCase("STOP LIMIT")) {
					l1SLPrice.setVisible(true);
				} else
					l1SLPrice.setVisible(false);

				if (l1SLPrice.isVisible() || l2SLPrice.isVisible())
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_AO_SHOW_STOPLIMIT, null);
				else
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_AO_HIDE_STOPLIMIT, null);
			}
		});
		l2Ot = new WebComboBox(type);
		l2Ot.setStyleId(DefaultStyles.thcombobox);
		l2Ot.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (((String) l2Ot.getSelectedItem()).equalsIgnoreCase("STOP LIMIT")) {
					l2SLPrice.setVisible(true);
				} else
					l2SLPrice.setVisible(false);

				if (l1SLPrice.isVisible() || l2SLPrice.isVisible())
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_AO_SHOW_STOPLIMIT, null);
				else
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_AO_HIDE_STOPLIMIT, null);
			}
		});

		// Both order type combos start on MARKET, so the stop-limit spinners begin hidden;
		// setVisible fires no action event, so no message is posted here.
		l1SLPrice.setVisible(false);
		l2SLPrice.setVisible(false);

		String[] cp = { "CALL", "PUT" };

		// With an option symbol in option mode, expirations are looked up under that symbol's
		// underlying; otherwise they are looked up under symbol.
		if (isEquity || StringUtils.isEmpty(optionSymbol))
			l1expiration = new WebComboBox(getExpirations(symbol));
		else
			l1expiration = new WebComboBox(getExpirations(Util.getStockSymbol(optionSymbol)));

		l1expiration.setStyleId(DefaultStyles.thcombobox);
		// The date is formatted as yyyy-MM-dd to match the expiration strings in the list; if no
		// entry equals it, the combo keeps its first item selected.
		if (StringUtils.isNotEmpty(optionSymbol)) {
			if (optionContract == null) {
				optionContract = new OptionContract(optionSymbol);
			}

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			l1expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		}

		// Strikes are loaded for whichever expiration is now selected, so this must run after the
		// preselection above or the list would belong to the first expiration instead.
		if (isEquity || StringUtils.isEmpty(optionSymbol))
			l1strike = new WebComboBox(getStrikes(symbol, (String) l1expiration.getSelectedItem()));
		else
			l1strike = new WebComboBox(getStrikes(Util.getStockSymbol(optionSymbol), (String) l1expiration.getSelectedItem()));

		l1strike.setStyleId(DefaultStyles.thcombobox);

		l1callput = new WebComboBox(cp);
		l1callput.setStyleId(DefaultStyles.thcombobox);

		if (isEquity || StringUtils.isEmpty(optionSymbol))
			l2expiration = new WebComboBox(getExpirations(symbol));
		else
			l2expiration = new WebComboBox(getExpirations(Util.getStockSymbol(optionSymbol)));

		l2expiration.setStyleId(DefaultStyles.thcombobox);
		// optionContract was already created in the leg 1 block, so the null check reuses it and
		// both legs get the same date.
		if (StringUtils.isNotEmpty(optionSymbol)) {
			if (optionContract == null) {
				optionContract = new OptionContract(optionSymbol);
			}

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			l2expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		}

		if (isEquity || StringUtils.isEmpty(optionSymbol))
			l2strike = new WebComboBox(getStrikes(symbol, (String) l2expiration.getSelectedItem()));
		else
			l2strike = new WebComboBox(getStrikes(Util.getStockSymbol(optionSymbol), (String) l2expiration.getSelectedItem()));
		l2strike.setStyleId(DefaultStyles.thcombobox);
		l2callput = new WebComboBox(cp);
		l2callput.setStyleId(DefaultStyles.thcombobox);

		// Both legs were built from the same root and preselected date, so their strike lists
		// match and one index serves both. The length check skips the leading blank entry, which
		// Double.valueOf cannot parse.
		if (optionContract != null && optionContract.getStrike() != 0)
			for (int x = 0; x < l1strike.getItemCount(); x++) {

				if (((String) l1strike.getItemAt(x)).length() > 0 && optionContract != null && Double.compare(Double.valueOf((String) l1strike.getItemAt(x)), optionContract.getStrike()) == 0) {
					l1strike.setSelectedIndex(x);
					l2strike.setSelectedIndex(x);
				}
			}
		else if (isEquity == false) {
			for (OptionExpiration exp : optionSeries.getExpirations()) {
				if (exp.getStrExpiration().equalsIgnoreCase((String) l1expiration.getSelectedItem()) && exp.getRoot().equalsIgnoreCase(Util.getUnderlyingymbol(symbol))) {
					l1strike.setSelectedItem(Util.fDouble3(exp.getAtmOptionPair() == null ? 0 : exp.getAtmOptionPair().getStrike()));
					l2strike.setSelectedItem(Util.fDouble3(exp.getAtmOptionPair() == null ? 0 : exp.getAtmOptionPair().getStrike()));
					break;
				}
			}
		}
		// Colours are applied once here because the side listeners that keep them current are
		// attached only afterwards.
		updateColors();

		// setModel replaces the whole strike list and its selection; the root comes from symbol,
		// not optionSymbol, so symbol must be set before an expiration change.
		l1expiration.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				l1strike.setModel(getStrikes(Util.getStockSymbol(symbol), (String) l1expiration.getSelectedItem()));
			}
		});
		l2expiration.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				l2strike.setModel(getStrikes(Util.getStockSymbol(symbol), (String) l2expiration.getSelectedItem()));
			}
		});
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
	 * Builds a contract from the series' underlying, the stock symbol and leg 1's selected
	 * expiration, strike and call/put strings, and returns its symbol; in equity mode it returns
	 * an empty string without touching the series.
	 */
	public String getLeg1OptionContract() {
		if (this.isEquity == false) {
			OptionContract c = new OptionContract(optionSeries.getUnderlying(), Util.getStockSymbol(symbol), (String) l1expiration.getSelectedItem(), (String) l1strike.getSelectedItem(), (String) l1callput.getSelectedItem());
			return c.getSymbol();
		}
		return "";
	}

	public String getLeg2OptionContract() {
		if (this.isEquity == false) {
			OptionContract c = new OptionContract(optionSeries.getUnderlying(), Util.getStockSymbol(symbol), (String) l2expiration.getSelectedItem(), (String) l2strike.getSelectedItem(), (String) l2callput.getSelectedItem());
			return c.getSymbol();
		}
		return "";
	}

	/**
	 * Loads an existing order: selects the contract's expiration, strike and call/put on both
	 * legs, then copies quantity, side, order type and price from the order's first two legs, so
	 * the order must have at least two legs.
	 */
	public void setOptionContract(Order order, String symbol, boolean isEquity) {
		this.isEquity = isEquity;
		this.symbol = symbol;

		// The symbol is parsed as an OptionContract in equity mode as well, because the expiration
		// is selected from it unconditionally.
		optionContract = new OptionContract(symbol);

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Selecting the expiration fires its listener, which reloads the strike list, so the
		// expiration has to be set before the strike loop below searches that list.
		l1expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		if (optionContract != null) {
			if (optionContract.isCall())
				l1callput.setSelectedItem("CALL");
			else
				l1callput.setSelectedItem("PUT");
		}
		for (int x = 0; x < l1strike.getItemCount(); x++) {

			if (((String) l1strike.getItemAt(x)).length() > 0 && optionContract != null && Double.compare(Double.valueOf((String) l1strike.getItemAt(x)), optionContract.getStrike()) == 0) {
				l1strike.setSelectedIndex(x);
			}
		}

		l2expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		for (int x = 0; x < l2strike.getItemCount(); x++) {

			if (((String) l2strike.getItemAt(x)).length() > 0 && optionContract != null && Double.compare(Double.valueOf((String) l2strike.getItemAt(x)), optionContract.getStrike()) == 0) {
				l2strike.setSelectedIndex(x);
			}
		}
		if (optionContract != null) {
			if (optionContract.isCall())
				l2callput.setSelectedItem("CALL");
			else
				l2callput.setSelectedItem("PUT");
		}

		if (isEquity) {
			// Quantity strings are parsed as doubles and truncated, so "10.0" becomes 10. Side
			// strings are matched case-insensitively; a side that matches none of the four keeps
			// the previous selection.
			l1qty.setValue(Double.valueOf(order.getLeg().get(0).getQuantity()).intValue());
			if (order.getLeg().get(0).getSide().equalsIgnoreCase("BUY"))
				l1side.setSelectedItem("BUY");
			if (order.getLeg().get(0).getSide().equalsIgnoreCase("SELL"))
				l1side.setSelectedItem("SELL");
			if (order.getLeg().get(0).getSide().equalsIgnoreCase("buy_to_cover"))
				l1side.setSelectedItem("BUY COVER");
			if (order.getLeg().get(0).getSide().equalsIgnoreCase("sell_short"))
				l1side.setSelectedItem("SELL SHORT");
			// An order type such as "stop_limit" becomes "STOP LIMIT" by upper-casing and
			// replacing underscores, matching a combo entry and triggering the listener that shows
			// the stop-limit spinner.
			l1Ot.setSelectedItem(order.getLeg().get(0).getType().toUpperCase().replace('_', ' '));
			// The price spinner takes the stop price when present and otherwise the limit price;
			// the stop-limit spinner itself is not filled here.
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
		} else {

			// Option side strings buy_to_open, sell_to_open, buy_to_close and sell_to_close map
			// onto the option side combo, while the equity side combo is left untouched.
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
	 * Seeds a new ticket from a price and size: leg 1 opens at the price and leg 2 exits in the
	 * opposite direction at a profit offset. A negative size means a short entry, and only its
	 * absolute value fills the quantity spinners.
	 */
	public void setOptionContract(String symbol, double price, int size, boolean isEquity) {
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
		for (int x = 0; x < l1strike.getItemCount(); x++) {

			if (((String) l1strike.getItemAt(x)).length() > 0 && optionContract != null && Double.compare(Double.valueOf((String) l1strike.getItemAt(x)), optionContract.getStrike()) == 0) {
				l1strike.setSelectedIndex(x);
			}
		}

		l2expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		if (optionContract != null) {
			if (optionContract.isCall())
				l2callput.setSelectedItem("CALL");
			else
				l2callput.setSelectedItem("PUT");
		}
		for (int x = 0; x < l2strike.getItemCount(); x++) {

			if (((String) l2strike.getItemAt(x)).length() > 0 && optionContract != null && Double.compare(Double.valueOf((String) l2strike.getItemAt(x)), optionContract.getStrike()) == 0) {
				l2strike.setSelectedIndex(x);
			}
		}

		// A size of 0 is replaced by the equity or option default size from the user's trading
		// settings; its sign then decides the direction as usual.
		if (size == 0)
			if (isEquity)
				size = Util.userSettings.getTradingSettings().getEquitySize();
			else
				size = Util.userSettings.getTradingSettings().getOptionSize();

		l1qty.setValue(Math.abs(size));
		l2qty.setValue(Math.abs(size));
		// With price 2.50 and a profit percentage of 20, a long entry puts leg 2 at 2.50 + 0.50 =
		// 3.00 and a short entry at 2.50 - 0.50 = 2.00, each rounded to two decimals; equity and
		// option branches use the same percentage setting.
		if (size < 0) {
			if (isEquity) {
				l1side.setSelectedItem("SELL SHORT");
				l1Ot.setSelectedItem("LIMIT");
				l1Price.setValue(Util.round(price, 2));
				l2side.setSelectedItem("BUY COVER");
				l2Ot.setSelectedItem("LIMIT");
				l2Price.setValue(Util.round(price - (price * (Util.userSettings.getTradingSettings().getOcoEqtProffitPct() / 100.0)), 2));
			} else

			{

				l1OptionSide.setSelectedItem("SELL OPEN");
				l1Ot.setSelectedItem("LIMIT");
				l1Price.setValue(Util.round(price, 2));
				l2OptionSide.setSelectedItem("BUY CLOSE");
				l2Ot.setSelectedItem("LIMIT");
				l2Price.setValue(Util.round(price - (price * (Util.userSettings.getTradingSettings().getOcoEqtProffitPct() / 100.0)), 2));
			}
		} else {
			if (isEquity) {
				l1side.setSelectedItem("BUY");
				l1Ot.setSelectedItem("LIMIT");
				l1Price.setValue(Util.round(price, 2));
				l2side.setSelectedItem("SELL");
				l2Ot.setSelectedItem("LIMIT");
				l2Price.setValue(Util.round(price + (price * (Util.userSettings.getTradingSettings().getOcoEqtProffitPct() / 100.0)), 2));
			} else {

				l1OptionSide.setSelectedItem("BUY OPEN");
				l1Ot.setSelectedItem("LIMIT");
				l1Price.setValue(Util.round(price, 2));
				l2OptionSide.setSelectedItem("SELL CLOSE");
				l2Ot.setSelectedItem("LIMIT");
				l2Price.setValue(Util.round(price + (price * (Util.userSettings.getTradingSettings().getOcoEqtProffitPct() / 100.0)), 2));

			}

		}

	}

	/**
	 * Loads only the contract selection on both legs, without changing quantity, side, order type
	 * or price.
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
		for (int x = 0; x < l1strike.getItemCount(); x++) {

			if (((String) l1strike.getItemAt(x)).length() > 0 && optionContract != null && Double.compare(Double.valueOf((String) l1strike.getItemAt(x)), optionContract.getStrike()) == 0) {
				l1strike.setSelectedIndex(x);
			}
		}

		l2expiration.setSelectedItem(df.format(optionContract.getExpirationDate()));
		if (optionContract != null) {
			if (optionContract.isCall())
				l2callput.setSelectedItem("CALL");
			else
				l2callput.setSelectedItem("PUT");
		}
		for (int x = 0; x < l2strike.getItemCount(); x++) {

			if (((String) l2strike.getItemAt(x)).length() > 0 && optionContract != null && Double.compare(Double.valueOf((String) l2strike.getItemAt(x)), optionContract.getStrike()) == 0) {
				l2strike.setSelectedIndex(x);
			}
		}

	}

	/**
	 * Slashes are stripped, so a root such as "/AB" is looked up as "AB"; if that root has no
	 * expirations, symbol is tried instead, and if neither is known, an empty model is returned.
	 */
	private DefaultComboBoxModel getExpirations(String root) {
		root = root.replace("/", "");
		if (optionSeries == null)
			return new DefaultComboBoxModel(new String[] {});

		if (optionSeries.getExpirationsForRoot().get(root) == null)
			root = symbol;
		if (optionSeries.getExpirationsForRoot().get(root) == null)
			return new DefaultComboBoxModel();

		// The array is sized from the root's expiration collection and filled in iteration order,
		// so the combo lists expirations in the order the series holds them.
		String type[] = new String[optionSeries.getExpirationsForRoot().get(root).size()];
		int i = 0;
		for (String exp : optionSeries.getExpirationsForRoot().get(root)) {
			type[i] = exp;
			i++;
		}

		// Array containing choices for selection
		return new DefaultComboBoxModel(type);
	}

	/**
	 * Every expiration whose date string and root match case-insensitively adds a blank entry
	 * followed by its strikes formatted with Util.fDouble3, skipping pairs whose call is fake. The
	 * blank entry is why the strike-matching loops check length first; with no match the model is
	 * empty.
	 */
	private DefaultComboBoxModel getStrikes(String root, String expStr) {
		root = root.replace("/", "");
		if (optionSeries == null)
			return new DefaultComboBoxModel(new String[] {});

		ArrayList<String> tmp = new ArrayList<String>();
		String type[] = null;
		int i = 0;
		for (OptionExpiration exp : optionSeries.getExpirations()) {
			if (exp.getStrExpiration().equalsIgnoreCase(expStr) && exp.getRoot().equalsIgnoreCase(root)) {
				tmp.add("");
				i = 1;
				for (OptionPair op : exp.getExpiration()) {
					if (op.getCall().isFake())
						continue;
					tmp.add(Util.fDouble3(op.getStrike()));
				}
			}

		}

		// Array containing choices for selection
		type = new String[tmp.size()];
		// If several expirations match, each contributes its own blank entry and strikes, so the
		// list can contain more than one blank.
		type = tmp.toArray(new String[tmp.size()]);

		return new DefaultComboBoxModel(type);
	}

	/**
	 * A leg is styled green when its side label contains "BUY", which covers BUY, BUY COVER, BUY
	 * OPEN and BUY CLOSE, and red otherwise; the style is applied to both side combos of a leg
	 * whichever mode is active.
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
		// The combos built in the constructor always have a selected item, so side1 and side2 are
		// set whenever those original components are in place.
		if (side1.contains("BUY")) {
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

		if (side2.contains("BUY")) {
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

	}

	/**
	 * Getters return the live components; setters only swap the field, and listeners added in the
	 * constructor stay attached to the original components.
	 */
	public WebSpinner getL1Price() {
		return l1Price;
	}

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

	/**
	 * Changing isEquity here changes which side combos updateColors reads and whether the getLeg
	 * methods build a contract, without reloading any list.
	 */
	public boolean isEquity() {
		return isEquity;
	}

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
	 * Stores the series for later getStrikes calls and contract building; the expiration and
	 * strike lists already in the combos keep their items.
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
	 * Only the constructor uses optionSymbol for preselection, so setting it later does not change
	 * the current selections.
	 */
	public void setOptionSymbol(String optionSymbol) {
		this.optionSymbol = optionSymbol;
	}
}
