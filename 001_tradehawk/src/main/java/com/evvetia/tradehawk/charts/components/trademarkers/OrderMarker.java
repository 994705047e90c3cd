/*
 * Draws a horizontal line for a working order, placed at its stop price for stop orders and at its
 * price otherwise. setOrder positions the line, records a marker type from the order class and
 * colours it: white for multileg, green for buys, red for sells. setModify switches it to white.
 * The label is built only through updateValue and generateLabelString, so it stays empty until
 * updateValue runs after an order is set. Selection runs the same dashed-stroke daemon thread as
 * the new-trade marker.
 */
package com.evvetia.tradehawk.charts.components.trademarkers;

import com.evvetia.tradehawk.charts.components.annotations.XYRangeValueAnnotation;
import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.util.OSpreadUtils;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

public class OrderMarker extends XYRangeValueAnnotation{
		
	private ChartSettings settings;
	private boolean isBuy;
	private double stockPrice;
	private double bid;
	private double ask;
	private String symbol;
	private boolean isSelected;
	private TradeHawkOrder order;
	private boolean isModify = false;
	/**
	 * One of the OrderMarkerTypes codes, set by setOrder from the order class; it stays 0 if the
	 * class is not equity, option or multileg.
	 */
	private int markerType;
	
	private UpdateSelectionStyle updateSelectionStyle;
	
	/**
	 * No arg Order Marker
	 */
	public OrderMarker(){
		//default values
		bid = 0;
		ask = 0;
		stockPrice = 0;
		
		this.setBuy(true);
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
		// Entities added by draw carry this URL text, marking the line as an existing order rather
		// than a new trade.
		setURL("MODIFYORDER");
		setToolTipText(null);
	}
	
	/**
	 * Animates the dashed stroke only while selected. As in the new-trade marker, this loop exits
	 * as soon as isSelected is false.
	 */
	private class UpdateSelectionStyle extends Thread{
		
		Stroke dashedStroke1 = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[]{5.0f, 5.0f}, 0.0f);
		Stroke dashedStroke2 = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0f, new float[]{5.0f, 3.0f}, 0.0f);
		
		public UpdateSelectionStyle(){
			this.setName("Trade line style updateter");
			this.setDaemon(true);
		}
		
		@Override
        public void run(){
			boolean onOff = true;
			while (isSelected){
				onOff = !onOff; // toggle
				if (onOff) setStroke(dashedStroke1);
				else setStroke(dashedStroke2);
				
				try { Thread.sleep(250); } 
				catch (InterruptedException e) {Util.handleException(e);}
			}
		}
	}
	
	public boolean isStop(){
		// Needs a non-null order; any type containing the lowercase text stop counts, so a type of
		// stop_limit matches as well as stop.
		if (order.getEvvetiaOrder().getType().contains("stop")) return true;
		else return false;
	}
	
	private String generateLabelString(){
		// This is also the constructor's case, since no order is set yet.
		if (order == null) return "";
		else if (order.getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg")){
			// Multileg orders are named through OSpreadUtils and leave out the quantity.
			// Single-leg labels use the plain symbol for equity and the option symbol otherwise,
			// followed by the remaining quantity.
			return 	(order.getEvvetiaOrder().getSide().contains("buy") ? "BUY ": "SELL ") + " " +
					OSpreadUtils.getName(order) + " at " + Util.fDouble(getValue());
		}
		else return 	(order.getEvvetiaOrder().getSide().contains("buy") ? "BUY ": "SELL ") + " " +
						Util.getContractName( (order.getEvvetiaOrder().getClass_().equalsIgnoreCase("equity") ? order.getEvvetiaOrder().getSymbol() : order.getEvvetiaOrder().getOptionSymbol()) ) + 
						Util.fInteger(order.getEvvetiaOrder().getRemainingQuantity()) + " at " + Util.fDouble( getValue() );
	}
	
	public String getOrderLabelString(){
		// Unlike generateLabelString, the price here comes from the order itself, not from the
		// marker's value, so it can differ after updateValue moves the line.
		if (order == null) return "";
		else return 	(order.getEvvetiaOrder().getSide().contains("buy") ? "BUY ": "SELL ") + 
						Util.fInteger(order.getEvvetiaOrder().getRemainingQuantity()) + " at " + 
						(isStop() ?	Util.fDouble(order.getEvvetiaOrder().getStop_price()) : Util.fDouble( order.getEvvetiaOrder().getPrice()));
	}
	
	//sets the value and updates the label
	public void updateValue(double value){
		this.setValue(value);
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
		// Each call with true starts another updater thread; false restores the 0.5 stroke, and a
		// running thread ends at its next check of the flag.
		this.isSelected = isSelected;
		if (!isSelected) setStroke(new BasicStroke(.50f));
		else {
			updateSelectionStyle = new UpdateSelectionStyle();
			updateSelectionStyle.start();
		}
	}

	public TradeHawkOrder getOrder() {
		return order;
	}

	public void setOrder(TradeHawkOrder order) {
		this.order = order;
		// The order must be non-null because isStop reads it. The value is set here but the label
		// is not rebuilt.
		if (isStop())
			setValue(order.getEvvetiaOrder().getStop_price());
		else setValue(order.getEvvetiaOrder().getPrice());
		if (order.getEvvetiaOrder().getClass_().equalsIgnoreCase("equity"))
			this.markerType = OrderMarkerTypes.EQUITY;
		if (order.getEvvetiaOrder().getClass_().equalsIgnoreCase("option"))
			this.markerType = OrderMarkerTypes.OPTION;
		// Multileg returns early, so it stays white whatever its side and skips the buy/sell
		// colouring below.
		if (order.getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg")){
			markerType = OrderMarkerTypes.MULTILEG;
			setPaint(Color.WHITE);
			setLabelPaint(Color.black);
			setLabelBackgroundPaint(Color.WHITE);
			return;
		}
		if (order.getEvvetiaOrder().getSide().contains("buy")){
			setPaint(Color.green);
			setLabelPaint(Color.black);
			setLabelBackgroundPaint(Color.green);
		}else{
			setPaint(Color.red);
			setLabelPaint(Color.white);
			setLabelBackgroundPaint(Color.red);
		}
	}

	public boolean isModify() {
		return isModify;
	}

	public void setModify(boolean isModify) {
		this.isModify = isModify;
		// Passing false leaves the current colours; the buy or sell colours return only when
		// setOrder runs again.
		if (isModify){
			setPaint(Color.white);
			setLabelPaint(Color.black);
			setLabelBackgroundPaint(Color.white);
		}
	}

	public int getMarkerType() {
		return markerType;
	}

	public void setMarkerType(int markerType) {
		this.markerType = markerType;
	}
	
}
