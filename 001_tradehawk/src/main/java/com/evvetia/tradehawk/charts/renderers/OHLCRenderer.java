/*
 * Supplies one configured color for every bar of a JFreeChart high-low plot, read from the current
 * ChartSettings at paint time so that a later setSettings shows on redraw.
 */
package com.evvetia.tradehawk.charts.renderers;

import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.util.Util;

import java.awt.Color;
import java.awt.Paint;

import org.jfree.chart.renderer.xy.HighLowRenderer;

/**
 * A high-low renderer that paints every bar in the chart settings' OHLC color.
 */
public class OHLCRenderer extends HighLowRenderer {
	private ChartSettings settings;

	public OHLCRenderer(ChartSettings settings) {
		this.settings = settings;
	}

	@Override
	public Paint getItemPaint(int series, int item) {
		// Any exception here, such as from a plot not yet attached, is handled and the bar falls
		// back to white.
		try {
			getPlot().getDataset();
			return settings.getOHLCColor().getValue();
		} catch (Exception e) {
			Util.handleException(e);
		}
		return Color.white;
	}

	public ChartSettings getSettings() {
		return settings;
	}

	public void setSettings(ChartSettings settings) {
		this.settings = settings;
	}
}
