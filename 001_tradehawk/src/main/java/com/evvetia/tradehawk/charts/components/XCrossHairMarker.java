/*
 * Provides the vertical crosshair line on the chart's domain axis, dashed and labelled with its
 * own x value. updateValue moves the line and rewrites the label together so they never disagree.
 * updateSettings applies the crosshair colours from the chart settings.
 */
package com.evvetia.tradehawk.charts.components;

import com.evvetia.tradehawk.charts.components.annotations.XYDomainValueAnnotation;
import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.Stroke;

import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

public class XCrossHairMarker extends XYDomainValueAnnotation {
	private ChartSettings settings;
	/**
	 * A dash pattern of 3 units on and 3 off at width 1, with round caps and joins.
	 */
	private Stroke dashedStroke = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, new float[] { 3, 3 }, 0);

	public XCrossHairMarker() {

		setStroke(dashedStroke);
		// The label is built from the value the annotation holds at construction, before any
		// updateValue.
		setLabel(generateLabelString());
		setLabelBackgroundVisible(true);
		setLabelAnchor(RectangleAnchor.BOTTOM_LEFT);
		setLabelTextAnchor(TextAnchor.BOTTOM_LEFT);
		setURL(null);
		setToolTipText(null);
	}

	private String generateLabelString() {
		return Util.ffDouble(getValue());
	}

	public void updateValue(double value) {
		// The value must be set before the label is built, because generateLabelString reads
		// getValue.
		setValue(value);
		setLabel(generateLabelString());
	}

	public void updateSettings(ChartSettings s) {

		this.settings = s;

		// Only the label text takes the label colour; the label background and the line both use
		// the crosshair colour.
		setLabelPaint(s.getCrosHairLabeColor().getValue());
		setLabelBackgroundPaint(s.getCrossHairColor().getValue());
		setPaint(s.getCrossHairColor().getValue());
	}

	public ChartSettings getSettings() {
		return settings;
	}

	public void setSettings(ChartSettings settings) {
		this.settings = settings;
	}
}
