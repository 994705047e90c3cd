/*
 * Builds the chart annotations for an order and prices its option legs. create resets both
 * annotation lists. For order types 1 and 2 it then adds a price annotation and one dashed strike
 * line per leg that has a contract. getTheo later reuses the stored legs to total a signed
 * theoretical value at any price. The plot, order price and order type are kept here for callers
 * but are only read back through accessors.
 */
package com.evvetia.tradehawk.charts;

import com.evvetia.tradehawk.charts.components.annotations.XYRangeValueAnnotation;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.greeks.OEAnalytics;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;
import java.util.ArrayList;

import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

public class THChartOrder {
	/**
	 * Only 1 and 2 make create build annotations; any other value leaves both lists empty and
	 * keeps the previous priceAnnotation.
	 */
	private int orderType = 0;
	private XYRangeValueAnnotation priceAnnotation;
	private ArrayList<XYRangeValueAnnotation> annotations = new ArrayList<XYRangeValueAnnotation>();
	/**
	 * create fills both lists with the same annotation objects in the same order;
	 * setOldAnnotations can later swap this list independently.
	 */
	private ArrayList<XYRangeValueAnnotation> oldAnnotations = new ArrayList<XYRangeValueAnnotation>();
	private double orderPrice;
	private XYPlot plot;
	private ArrayList<OptionLegRecord> legs;
	private OGreeks greeks = new OGreeks();

	public void create(ArrayList<OptionLegRecord> legs) {
		this.legs = legs;
		oldAnnotations.clear();
		annotations.clear();
		// Dash pattern of 5 units drawn and 5 units skipped, shared by every leg's strike line.
		final Stroke dashedStroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[] { 5.0f, 5.0f }, 0.0f);

		if (orderType == 1 || orderType == 2) {
			priceAnnotation = new XYRangeValueAnnotation();
			priceAnnotation.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
			priceAnnotation.setLabelPaint(ComponentFactory.black);
			priceAnnotation.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
			priceAnnotation.setLabelAnchor(RectangleAnchor.BOTTOM_RIGHT);
			// The price annotation starts at value 0 and is added first, so it is element 0 of
			// both lists.
			priceAnnotation.setValue(0);
			oldAnnotations.add(priceAnnotation);
			annotations.add(priceAnnotation);
			if (legs != null) {
				for (OptionLegRecord l : legs) {
					// Legs without a contract get no strike line, but they are still kept in legs.
					if (l.optionContract == null) {
						continue;
					}
					XYRangeValueAnnotation a = new XYRangeValueAnnotation();
					// Any side string containing SELL gets a dark red label; every other side gets
					// dark green.
					if (l.side.contains("SELL")) {
						a.setLabelBackgroundPaint(new Color(150, 0, 0));
					} else
						a.setLabelBackgroundPaint(new Color(0, 50, 0));
					a.setLabelBackgroundVisible(true);
					a.setLabelPaint(ComponentFactory.white);
					a.setLabel(" " + l.size + "  " + (Util.getContractName(l.optionContract.getSymbol())) + " ");
					a.setPaint(ComponentFactory.white);
					a.setLabelFont(new Font("Verdana", Font.PLAIN, 12));
					a.setValue(l.optionContract.getStrike());
					a.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
					a.setLabelTextAnchor(TextAnchor.BOTTOM_RIGHT);
					a.setStroke(dashedStroke);

					oldAnnotations.add(a);
					annotations.add(a);
				}
			}

		}
	}

	/**
	 * Adds each leg's theo from calcGreeks, at the given price and the current time, multiplied by
	 * its size, with SELL legs subtracted. For example, buying 2 at theo 1.5 and selling 1 at 0.8
	 * gives 3.0 - 0.8 = 2.2. legs must already be set through create or setLegs.
	 */
	public double getTheo(double price) {
		double theo = 0;
		for (OptionLegRecord l : legs) {
			OEAnalytics.BPOP_Result r = greeks.calcGreeks(l.optionContract, price, 0, System.currentTimeMillis());
			if (l.side.contains("SELL")) {
				theo -= r.theo * l.size;
			} else
				theo += r.theo * l.size;
		}
		return theo;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<XYRangeValueAnnotation> getStrikeAnnotations() {
		return annotations;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public XYRangeValueAnnotation getPriceAnnotation() {
		return priceAnnotation;
	}

	public void setPriceAnnotation(XYRangeValueAnnotation priceAnnotation) {
		this.priceAnnotation = priceAnnotation;
	}

	public double getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(double orderPrice) {
		this.orderPrice = orderPrice;
	}

	public XYPlot getPlot() {
		return plot;
	}

	public void setPlot(XYPlot plot) {
		this.plot = plot;
	}

	public ArrayList<OptionLegRecord> getLegs() {
		return legs;
	}

	public void setLegs(ArrayList<OptionLegRecord> legs) {
		this.legs = legs;
	}

	public ArrayList<XYRangeValueAnnotation> getOldAnnotations() {
		return oldAnnotations;
	}

	public void setOldAnnotations(ArrayList<XYRangeValueAnnotation> oldAnnotations) {
		this.oldAnnotations = oldAnnotations;
	}

}
