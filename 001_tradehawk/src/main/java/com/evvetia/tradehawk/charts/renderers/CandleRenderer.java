/*
 * Colors candlesticks in a JFreeChart candlestick plot. Normally each candle gets the up or down
 * paint, or one border color when the settings' candle-border flag is on; setSettings copies
 * candle width and the up and down paints into the renderer. With kosta set, a candle whose high
 * or low passes the open by more than expectedValue, or by expectedValue plus half of atr, is
 * painted green or red instead.
 */
package com.evvetia.tradehawk.charts.renderers;

import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.util.Util;

import java.awt.Color;
import java.awt.Paint;

import org.jfree.chart.renderer.xy.CandlestickRenderer;
import org.jfree.data.xy.OHLCDataset;
import org.jfree.data.xy.XYDataset;

public class CandleRenderer extends CandlestickRenderer {

	private ChartSettings settings;
	private boolean kosta = false;

	/**
	 * Both start at 0, so with kosta set and neither value given, any wick past the open turns the
	 * candle red.
	 */
	private double expectedValue;
	private double atr;
	public CandleRenderer(ChartSettings settings){
		this.settings = settings;
	}
	public CandleRenderer(boolean kosta, ChartSettings settings, double expectedValue){
		this.settings = settings;
		this.kosta = kosta;
		this.expectedValue = expectedValue;
	}
	@Override
	public Paint getItemPaint(int row, int column) {
		try{
		// Reads the plot's primary dataset, whatever index this renderer is attached to.
		XYDataset dataset = getPlot().getDataset();
		OHLCDataset highLowData = ((OHLCDataset) dataset);
		int series = row;
		int item = column;
		Number yOpen = highLowData.getOpen(series, item);
		Number yClose = highLowData.getClose(series, item);
		// A candle whose close equals its open counts as down.
		boolean isUpCandle = (yClose.doubleValue() > yOpen.doubleValue());


		if (kosta) {
				Number yHigh = highLowData.getHigh(series, item);
				Number yLow = highLowData.getLow(series, item);
				// Red thresholds are tested before green ones, so the wider move wins. With open
				// 100, expectedValue 3 and atr 2, a high of 104.5 passes 104 and is red, while a
				// high of 103.5 only passes 103 and is green.
				if ((yOpen.doubleValue()+(atr/2))+expectedValue < yHigh.doubleValue())
					return Color.red;
				else if ((yOpen.doubleValue()-(atr/2))-expectedValue > yLow.doubleValue())
					return Color.red;
				else if (yOpen.doubleValue()+expectedValue < yHigh.doubleValue())
					return Color.green;
				else if (yOpen.doubleValue()-expectedValue > yLow.doubleValue())
					return Color.green;
				else {
					if (!settings.getCandleBorder().getValue()) {
						if (isUpCandle) {
							return this.getUpPaint();
						} else {
							return this.getDownPaint();
						}
					} else
						return settings.getBorderCandleColor().getValue();
				}
		}
		else {
			if (!settings.getCandleBorder().getValue()) {
				if (isUpCandle) {
					return this.getUpPaint();
				} else {
					return this.getDownPaint();
				}
			} else
				return settings.getBorderCandleColor().getValue();
		}
		} catch(Exception e) {
			Util.handleException(e);
		}
		// Reached only after an exception was handled above.
		return Color.green;
	}
	public ChartSettings getSettings() {
		return settings;
	}
	public void setSettings(ChartSettings settings) {
		this.settings = settings;
		setCandleWidth(settings.getCandleSize().getValue());
		setUpPaint(settings.getUpCandleColor().getValue());
		setDownPaint(settings.getDownCandleColor().getValue());
	}
	public double getExpectedValue() {
		return expectedValue;
	}
	public void setExpectedValue(double expectedValue) {
		this.expectedValue = expectedValue;
	}
	public double getAtr() {
		return atr;
	}
	public void setAtr(double atr) {
		this.atr = atr;
	}
}
