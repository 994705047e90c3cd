/*
 * Draws a horizontal price line for a trade being set up. Its label is either the plain formatted
 * price or, for an option symbol, the contract name, price and theoretical value. The label is
 * built by generateLabelString and rebuilt only when updateValue changes the price, so symbol and
 * oc must be set before that call to show contract text. Selecting the marker starts an inner
 * daemon thread that swaps between two dashed strokes while the shared isSelected flag stays true.
 */
package com.evvetia.tradehawk.charts.components.trademarkers;

import com.evvetia.tradehawk.charts.components.annotations.XYRangeValueAnnotation;
import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;

import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

public class NewTradeMarker extends XYRangeValueAnnotation{
		
	private ChartSettings settings;
	private boolean isBuy;
	private double stockPrice;
	private double bid;
	private double ask;
	private String symbol;
	private boolean isSelected;
	private OptionContract oc;
	/**
	 * One calculator per marker; generateLabelString runs it on oc before reading oc.getTheo() for
	 * the label.
	 */
	private OGreeks greeks = new OGreeks();
	
	private UpdateSelectionStyle updateSelectionStyle;
	
	/**
	 * No arg New Trade Marker
	 */
	public NewTradeMarker(){
		//default values
		bid = 0;
		ask = 0;
		stockPrice = 0;
		
		this.setBuy(true);
		// Symbol is still null here, so the first label takes the plain-number branch of
		// generateLabelString.
		this.setValue(146);
		setStroke(new BasicStroke(.50f)); //default
		setPaint(Color.WHITE);
		
		// set the label
		setLabel(generateLabelString());
		setLabelPaint(Color.BLACK);
		setLabelBackgroundPaint(Color.white);
		setLabelBackgroundVisible(true);
		setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		setLabelTextAnchor(TextAnchor.BOTTOM_RIGHT);
		// Entities added by draw carry this URL text, which sets new-trade lines apart from order
		// lines marked MODIFYORDER.
		setURL("NEWTRADE");
		setToolTipText(null);
		setLabelFont(new Font("Serif", Font.PLAIN, 14));
	}
	
	private class UpdateSelectionStyle extends Thread{
		
		Stroke dashedStroke1 = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[]{5.0f, 5.0f}, 0.0f);
		Stroke dashedStroke2 = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0f, new float[]{5.0f, 3.0f}, 0.0f);
		
		public UpdateSelectionStyle(){
			this.setName("Trade line style updateter");
			this.setDaemon(true);
		}
		
		@Override
        public void run(){
			// onOff is flipped before it is tested, so the first stroke applied is dashedStroke2
			// (5 on, 3 off), then dashedStroke1 (5 on, 5 off), alternating every 250 ms.
			boolean onOff = true;
			// Reads the outer marker's flag on each pass; an interrupt is handed to
			// Util.handleException and the loop keeps running while the flag is true.
			while (isSelected){
				onOff = !onOff; // toggle
				if (onOff) setStroke(dashedStroke1);
				else setStroke(dashedStroke2);
				
				try { Thread.sleep(250); } 
				catch (InterruptedException e) {Util.handleException(e);}
			}
		}
	}
	
	private String generateLabelString(){
		// An option symbol needs oc to be set, since oc is passed to calcGreeks and its theo value
		// is read for the label.
		if (symbol != null && Util.isOption(symbol)) {
			greeks.calcGreeks(oc, getValue(), 0, System.currentTimeMillis());
			return Util.getContractName(symbol) + " " + Util.ffDouble(getValue()) + " @ " + Util.fDouble(oc.getTheo());
		}
		return Util.ffDouble(getValue());
	}
	
	//sets the value and updates the label
	public void updateValue(double value){
		this.setValue(value);
		// Use this rather than setValue when the label must follow the new price.
		this.setLabel(generateLabelString()); //rewrite the label
	}
	
//--------------------------------------------------------------------------------------------
// Getters and Setters
//--------------------------------------------------------------------------------------------
	public void updateSettings(ChartSettings s){
		this.settings = s;
	}
	
	public ChartSettings getSettings(){
		return settings;
	}
	
	public void setSettings(ChartSettings settings){
		this.settings = settings;
	}

	public double getStockPrice() {
		return stockPrice;
	}

	public void setStockPrice(double stockPrice) {
		this.stockPrice = stockPrice;
	}

	public double getBid() {
		return bid;
	}

	public void setBid(double bid) {
		this.bid = bid;
	}

	public double getAsk() {
		return ask;
	}

	public void setAsk(double ask) {
		this.ask = ask;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	
	public boolean isBuy() {
		return isBuy;
	}

	public void setBuy(boolean isBuy) {
		this.isBuy = isBuy;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) { 
		// Each call with true creates and starts another updater thread.
		this.isSelected = isSelected;
		// Restores the thin default stroke. The updater thread ends once the flag is false.
		if (!isSelected) setStroke(new BasicStroke(.50f));
		else {
			//starts selection style updater
			updateSelectionStyle = new UpdateSelectionStyle();
			// Daemon thread so it does not keep the JVM alive. It runs while the marker is selected.
			updateSelectionStyle.start();
		}
	}

	public OptionContract getOc() {
		return oc;
	}

	public void setOc(OptionContract oc) {
		this.oc = oc;
	}

}
