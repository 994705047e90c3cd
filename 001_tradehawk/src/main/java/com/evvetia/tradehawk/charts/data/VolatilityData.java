package com.evvetia.tradehawk.charts.data;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Volatility series for the price chart together with the labels drawn at the newest point of
 * each series.
 */
public class VolatilityData {

	private XYSeriesCollection dataset;

	/**
	 * getAnnotations returns this live list, so callers see later additions. This class only ever
	 * adds to it.
	 */
	private List<XYTextAnnotation> annotations = new ArrayList<>();

	public VolatilityData(XYSeriesCollection dataset) {
		this.dataset = dataset;
	}

	public XYSeriesCollection getDataset() {
		return dataset;
	}

	public void setDataset(XYSeriesCollection dataset) {
		this.dataset = dataset;
	}

	public List<XYTextAnnotation> getAnnotations() {
		return annotations;
	}

	/**
	 * Adds a label that ends at the given point, so it stays inside the chart at the right edge.
	 */
	public void addAnnotation(String label, double x, double y) {
		XYTextAnnotation a = new XYTextAnnotation(label, x, y);
		// BOTTOM_RIGHT puts the text's lower-right corner at (x, y), so the label sits left of and
		// above the point.
		a.setTextAnchor(TextAnchor.BOTTOM_RIGHT);
		// Each label gets its own font and paint; changing one label does not touch the others.
		a.setFont(new Font("Verdana", Font.PLAIN, 10));
		a.setPaint(Color.CYAN);
		annotations.add(a);
	}
}
