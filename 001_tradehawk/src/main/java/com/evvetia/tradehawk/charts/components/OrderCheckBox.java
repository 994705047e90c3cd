/*
 * Builds a header-style panel for one pending order: a cancel button, a 20-pixel spacer and a
 * checkbox whose text reads like "BUY 10 <contract> at <price>". It also owns the chart markers
 * for that order: one target marker at the order's trigger price and, for multileg orders, one
 * strike marker per leg. The constructor builds the checkbox first and then calls setO, which
 * fills the label texts and moves the target marker. Later calls to setO refresh the same checkbox
 * and marker in place, so callers keep one marker object for the panel's whole life.
 */
package com.evvetia.tradehawk.charts.components;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.charts.components.trademarkers.OrderMarker;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.util.OSpreadUtils;
import com.evvetia.tradehawk.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.plaf.ComponentUI;

import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

public class OrderCheckBox extends WebPanel {

	/**
	 * Current order, replaced by setO; every label and marker value is read from it.
	 */
	private TradeHawkOrder o;
	/**
	 * Created once by whichever of setO or getMarker runs first, then only updated, so a chart
	 * that added it keeps seeing the same object.
	 */
	private OrderMarker target;
	private WebCheckBox checkBox;
	private WebButton cancelButton;
	/**
	 * Filled only for multileg orders; for equity and option orders it stays null unless
	 * setStrikeMarkers assigns it.
	 */
	private ArrayList<OrderMarker> strikeMarkers;

	public OrderCheckBox(TradeHawkOrder o) {

		setLayout(new HorizontalFlowLayout());
		setStyleId(DefaultStyles.headerpanel);

		// The order class is matched case-insensitively, so "MultiLeg" and "multileg" take the
		// same branch.
		if (o.getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg")) {
			// Any side containing "buy" shows BUY; every other side, such as "sell_short", shows
			// SELL. Multileg text always uses the order's price and the spread name from
			// OSpreadUtils.
			checkBox = new WebCheckBox((o.getEvvetiaOrder().getSide().contains("buy") ? "BUY " : "SELL ") + ""
					+ Util.fInteger(o.getEvvetiaOrder().getRemainingQuantity()) + " " + OSpreadUtils.getName(o) + " at " + Util.fDouble(o.getEvvetiaOrder().getPrice()));
			strikeMarkers = new ArrayList<OrderMarker>();

			// One strike marker is made per leg, in leg order.
			for (Leg l : o.getEvvetiaOrder().getLeg()) {
				OrderMarker strike = new OrderMarker();
				strike.setOrder(o);
				// The line and label background are green for buying legs and red for the rest,
				// matching the BUY/SELL label text.
				strike.setPaint(l.getSide().contains("buy") ? Color.green : Color.red);

				// The leg quantity is truncated toward zero by intValue, so 2.7 is shown as 2.
				strike.setLabel((l.getSide().contains("buy") ? "BUY " : "SELL ") + Util.fInteger(Double.valueOf(l.getQuantity()).intValue()) + " " + Util.getContractName(l.getOptionSymbol()));
				strike.setLabelBackgroundPaint(l.getSide().contains("buy") ? Color.green : Color.red);
				// Each marker sits at the strike taken from the leg's option symbol, not at the
				// order price.
				strike.setValue(Util.getStrike(l.getOptionSymbol()));
				strike.setURL("STRIKE");
				strike.setLabelAnchor(RectangleAnchor.TOP_LEFT);
				strike.setLabelTextAnchor(TextAnchor.BOTTOM_LEFT);
				strikeMarkers.add(strike);
			}
		} else if (o.getEvvetiaOrder().getClass_().equalsIgnoreCase("equity") || o.getEvvetiaOrder().getClass_().equalsIgnoreCase("option")) {

			// Equity orders are named by their symbol and option orders by their option symbol.
			// The price shown is the limit price only when the type equals "limit"; any other
			// type, for example "stop", shows the stop price.
			checkBox = new WebCheckBox((o.getEvvetiaOrder().getSide().contains("buy") ? "BUY " : "SELL ") + ""
					+ Util.fInteger(o.getEvvetiaOrder().getRemainingQuantity()) + " " + Util.getContractName(o.getEvvetiaOrder().getClass_().equalsIgnoreCase("equity") ? o.getEvvetiaOrder().getSymbol() : o.getEvvetiaOrder().getOptionSymbol()) + " at "
					+ (o.getEvvetiaOrder().getType().equalsIgnoreCase("limit") ? Util.fDouble(o.getEvvetiaOrder().getPrice()) : Util.fDouble(o.getEvvetiaOrder().getStop_price())));
		}

		// Must run after checkBox is assigned, because setO writes the checkbox text; it also
		// creates the target marker.
		setO(o);
		ImageIcon infoIcon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
		cancelButton = new WebButton();
		cancelButton.setStyleId(DefaultStyles.header_panelbutton);
		cancelButton.setIcon(infoIcon);
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Uses the constructor's parameter o, not the field, so the id sent is that of the
				// order given at construction, even after setO. The account comes from the user
				// settings.
				OEvvetiaAPI.cancelOrder(String.valueOf(Util.userSettings.getBrokerInfo().getAccount()), String.valueOf(o.getEvvetiaOrder().getId()));
			}
		});
		// The components are added left to right: cancel button, spacer, checkbox.
		add(new Component[] { cancelButton, Box.createHorizontalStrut(20), checkBox });
	}

	/**
	 * Any type containing "stop", such as "stop" or "stop_limit", counts as a stop order.
	 */
	private boolean isStop(TradeHawkOrder o) {
		if (o.getEvvetiaOrder().getType().contains("stop")) {
			return true;
		}
		return false;
	}

	/**
	 * Listeners go to the inner checkbox, so they fire on ticking it and not on clicks elsewhere
	 * in the panel.
	 */
	public void addActionListener(ActionListener listener) {
		checkBox.addActionListener(listener);
	}

	/**
	 * Only equity returns the plain symbol; option and multileg orders both return the option
	 * symbol.
	 */
	public String getSymbol() {
		if (o.getEvvetiaOrder().getClass_().equalsIgnoreCase("equity")) {
			return o.getEvvetiaOrder().getSymbol();
		}
		return o.getEvvetiaOrder().getOptionSymbol();
	}

	public TradeHawkOrder getO() {
		return o;
	}

	/**
	 * Replaces the order and brings the checkbox text, marker label, marker value and panel style
	 * up to date with it.
	 */
	public void setO(TradeHawkOrder o) {
		this.o = o;

		if (target == null) {
			target = new OrderMarker();
			target.setOrder(o);

			// The marker value is the stop price for stop orders, otherwise the order price.
			double x = 0;
			if (isStop(o)) {
				x = o.getEvvetiaOrder().getStop_price();
			} else {
				x = o.getEvvetiaOrder().getPrice();
			}

			target.setOrder(o);
			target.setLabel((o.getEvvetiaOrder().getSide().contains("buy") ? "BUY " : "SELL ") + "" + Util.fInteger(o.getEvvetiaOrder().getRemainingQuantity()) + " at " + Util.fDouble(x));
			target.updateValue(x);
		}

		// Runs on every call, not just on creation, so an existing marker moves when the order's
		// price changes.
		if (isStop(o)) {
			target.updateValue(o.getEvvetiaOrder().getStop_price());
		} else {
			target.updateValue(o.getEvvetiaOrder().getPrice());
		}

		// For multileg orders the marker label includes the spread name and always uses the order
		// price, even when isStop has placed the marker at the stop price.
		if (o.getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg")) {
			checkBox.setText((o.getEvvetiaOrder().getSide().contains("buy") ? "BUY " : "SELL ") + ""
					+ Util.fInteger(o.getEvvetiaOrder().getRemainingQuantity()) + " " + OSpreadUtils.getName(o) + " at " + Util.fDouble(o.getEvvetiaOrder().getPrice()));
			target.setLabel((o.getEvvetiaOrder().getSide().contains("buy") ? "BUY " : "SELL ") + "" + Util.fInteger(o.getEvvetiaOrder().getRemainingQuantity()) + " " + OSpreadUtils.getName(o) + " at "
					+ Util.fDouble(o.getEvvetiaOrder().getPrice()));
		} else {
			checkBox.setText((o.getEvvetiaOrder().getSide().contains("buy") ? "BUY " : "SELL ") + ""
					+ Util.fInteger(o.getEvvetiaOrder().getRemainingQuantity()) + " " + Util.getContractName(o.getEvvetiaOrder().getClass_().equalsIgnoreCase("equity") ? o.getEvvetiaOrder().getSymbol() : o.getEvvetiaOrder().getOptionSymbol()) + " at "
					+ (o.getEvvetiaOrder().getType().equalsIgnoreCase("limit") ? Util.fDouble(o.getEvvetiaOrder().getPrice()) : Util.fDouble(o.getEvvetiaOrder().getStop_price())));

			// For single orders the marker label omits the symbol and ends with a trailing space.
			String tmp = (o.getEvvetiaOrder().getSide().contains("buy") ? "BUY " : "SELL ") + "" + Util.fInteger(o.getEvvetiaOrder().getRemainingQuantity()) + " at "
					+ (o.getEvvetiaOrder().getType().equalsIgnoreCase("limit") ? Util.fDouble(o.getEvvetiaOrder().getPrice()) : Util.fDouble(o.getEvvetiaOrder().getStop_price())) + " ";
			target.setLabel(tmp);
		}
		// Stop orders switch the panel to the red style; nothing here switches it back if a later
		// order is not a stop.
		if (isStop(o)) {
			setStyleId(DefaultStyles.redpanel);
		}
	}

	/**
	 * Returns the shared target marker. It is normally already built by setO in the constructor,
	 * so the value computed below is used only if target is still null.
	 */
	public OrderMarker getMarker() {

		double x = 0;
		if (isStop(o)) {
			x = o.getEvvetiaOrder().getStop_price();
		} else {
			x = o.getEvvetiaOrder().getPrice();
		}

		if (target == null) {
			target = new OrderMarker();
			target.setOrder(o);

			target.setLabel((o.getEvvetiaOrder().getSide().contains("buy") ? "BUY " : "SELL ") + "" + Util.fInteger(o.getEvvetiaOrder().getRemainingQuantity()) + " at " + Util.fDouble(x));
			target.updateValue(x);
		}
		return target;
	}

	public WebCheckBox getCheckBox() {
		return checkBox;
	}

	public void setCheckBox(WebCheckBox checkBox) {
		this.checkBox = checkBox;
	}

	/**
	 * Replaces the list outright, including the one built for a multileg order.
	 */
	public void setStrikeMarkers(ArrayList<OrderMarker> strikeMarkers) {
		this.strikeMarkers = strikeMarkers;
	}

	public ArrayList<OrderMarker> getStrikeMarkers() {
		return strikeMarkers;
	}

	/**
	 * Exposes the superclass UI delegate under a separate name.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
