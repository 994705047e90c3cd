/*
 * Shows one held position as a checkbox labelled "<quantity> <contract> @<unit cost>" and builds a
 * chart line at that unit cost. The unit cost is costBasis / quantity, further divided by 100 for
 * option symbols. For example, 2 option contracts with a cost basis of 300 give 300 / 2 / 100 =
 * 1.5, and 10 shares costing 1500 give 150. The text and price are fixed in the constructor, and
 * the marker is fixed on the first call to getMarker.
 */
package com.evvetia.tradehawk.charts.components;

import com.alee.laf.checkbox.WebCheckBox;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.util.Util;

import java.awt.Color;

import javax.swing.plaf.ComponentUI;

import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.ui.LengthAdjustmentType;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.TextAnchor;

public class PositionCheckBox extends WebCheckBox {

	private TradeHawkPosition p;
	private Marker target;
	/**
	 * Unit cost computed once in the constructor; setP does not recompute it.
	 */
	private double price;

	public PositionCheckBox(TradeHawkPosition p) {

		setP(p);

		// The quantity is truncated by intValue for display.
		String tmp = p.getPosition().getQuantity().intValue() + " " + Util.getContractName(p.getPosition().getSymbol()) + " @";

		if (Util.isOption(p.getPosition().getSymbol())) {
			tmp = tmp + Util.fDouble(p.getPosition().getCostBasis() / p.getPosition().getQuantity() / 100);
			price = p.getPosition().getCostBasis() / p.getPosition().getQuantity() / 100;
		} else {
			tmp = tmp + Util.fDouble(p.getPosition().getCostBasis() / p.getPosition().getQuantity());
			price = p.getPosition().getCostBasis() / p.getPosition().getQuantity();
		}

		setText(tmp);
	}

	public String getSymbol() {
		return p.getPosition().getSymbol();
	}

	public TradeHawkPosition getP() {
		return p;
	}

	/**
	 * Only swaps the reference; the text, price and any existing marker stay as they were.
	 */
	public void setP(TradeHawkPosition p) {
		this.p = p;
	}

	/**
	 * The value x is recomputed on every call, but it is used only when the marker is first built;
	 * later calls return the same marker unchanged.
	 */
	public Marker getMarker() {
		double x = 0;

		if (Util.isOption(p.getPosition().getSymbol())) {
			x = p.getPosition().getCostBasis() / p.getPosition().getQuantity() / 100;
		} else {
			x = p.getPosition().getCostBasis() / p.getPosition().getQuantity();
		}

		if (target == null) {
			target = new ValueMarker(x);

			target.setLabelOffsetType(LengthAdjustmentType.EXPAND);
			target.setPaint(Color.white);
			// A positive quantity gets a green label and a zero or negative (short) quantity gets
			// a red one.
			target.setLabelBackgroundColor((p.getPosition().getQuantity() > 0) ? ComponentFactory.colorGreen : ComponentFactory.colorRed);
			target.setLabelPaint(Color.white);
			// Uses ffDouble here, while the checkbox text uses fDouble for the same cost.
			target.setLabel(Util.fInteger(p.getPosition().getQuantity().intValue()) + " @" + Util.ffDouble(x));
			target.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
			target.setLabelTextAnchor(TextAnchor.BOTTOM_RIGHT);
		}
		return target;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
