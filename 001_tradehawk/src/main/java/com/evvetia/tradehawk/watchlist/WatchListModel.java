/*
 * Holds one watchlist row. Quote values are kept mostly as display strings, while change, change
 * percentage and position are Doubles. The row also carries the JFreeChart objects for a small
 * per-row chart. Fields marked @Expose are the ones Gson includes when it is built with
 * excludeFieldsWithoutExposeAnnotation; the chart objects, sparkChart and the three IV fields are
 * not marked. Most members are plain accessors. setChartTimeSeries creates the
 * TimeSeriesCollection only on its first call, and setChart builds a new 100x25 ChartPanel around
 * the chart. WatchListTableCellRender reads these getters column by column.
 */
package com.evvetia.tradehawk.watchlist;

import com.google.gson.annotations.Expose;

import java.awt.Dimension;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class WatchListModel  {
	/**
	 * This is a Boolean wrapper, so null means unset; the renderer shows no alert icon for null,
	 * the same as for false.
	 */
	@Expose
	private Boolean isNotificationRequired;
	@Expose
	private String symbol;
	@Expose
	private String quantityChange;
	@Expose
	private String lastPrice;
	/**
	 * The renderer turns a null change or changePercentage into 0.0, which it styles as positive.
	 */
	@Expose
	private Double change;
	@Expose
	private Double changePercentage;
	@Expose
	private String bid;
	@Expose
	private String ask;
	@Expose
	private String volume;
	
	
	private Object sparkChart;
	
	/**
	 * The renderer truncates position to an int to decide whether to show it, so 0.4 appears as a
	 * blank cell.
	 */
	@Expose
	private Double position;

	
	@Expose
	private String type;
	@Expose
	private String bidSize;
	@Expose
	private String bidExchange;
	@Expose
	private String bidDate;
	@Expose
	private String askSize;
	@Expose
	private String askExchange;
	@Expose
	private String askDate;
	@Expose
	private String open;
	@Expose
	private String high;
	@Expose
	private String low;
	@Expose
	private String previousClose;
	@Expose
	private String close;
	@Expose
	private String exchange;
	@Expose
	private String price;
	@Expose
	private String size;
	@Expose
	private String date;
	@Expose
	private String openInterest;
	
    private JFreeChart chart;
    private TimeSeries chartTimeSeries;
    private ChartPanel chartPanel;
    /**
     * This stays null until setChartTimeSeries or setTimeSeriesCollection assigns it.
     */
    private TimeSeriesCollection timeSeriesCollection = null;
    
    private String iv;
    private String ivRank;
    private String ivPercentile;
    
    
    
   public WatchListModel() {
	   // Assigning null here matches the field default.
	   chartPanel = null;
   }
   
	public TimeSeries getChartTimeSeries() {
		return chartTimeSeries;
	}
	public void setChartTimeSeries(TimeSeries chartTimeSeries) {
		this.chartTimeSeries = chartTimeSeries;
		
		// Only the first series is wrapped. Later calls replace chartTimeSeries, but the
		// collection keeps holding the first series unless setTimeSeriesCollection replaces it.
		if(timeSeriesCollection == null) {
			timeSeriesCollection = new TimeSeriesCollection(chartTimeSeries);
		}
	}
	public JFreeChart getChart() {
		return chart;
	}
	public void setChart(JFreeChart chart) {
		this.chart = chart;
		 // Each call discards any panel given to setChartPanel and wraps the new chart in a fresh
		 // panel.
		 chartPanel =  new ChartPanel(this.chart);
		 // The 100x25 preferred size fits the panel into a table row.
		 chartPanel.setPreferredSize(new Dimension(100,25));
	}
	public Object getSparkChart() {
		return sparkChart;
	}
	public String getType() {
		return type;
	}
	public String getBidSize() {
		return bidSize;
	}
	public String getBidExchange() {
		return bidExchange;
	}
	public String getBidDate() {
		return bidDate;
	}
	public String getAskSize() {
		return askSize;
	}
	public String getAskExchange() {
		return askExchange;
	}
	public String getAskDate() {
		return askDate;
	}
	public String getOpen() {
		return open;
	}
	public String getHigh() {
		return high;
	}
	public String getLow() {
		return low;
	}
	public String getPreviousClose() {
		return previousClose;
	}
	public String getClose() {
		return close;
	}
	public String getExchange() {
		return exchange;
	}
	public String getPrice() {
		return price;
	}
	public String getSize() {
		return size;
	}
	public String getDate() {
		return date;
	}
	public String getOpenInterest() {
		return openInterest;
	}
	public void setSparkChart(Object sparkChart) {
		this.sparkChart = sparkChart;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setBidSize(String bidSize) {
		this.bidSize = bidSize;
	}
	public void setBidExchange(String bidExchange) {
		this.bidExchange = bidExchange;
	}
	public void setBidDate(String bidDate) {
		this.bidDate = bidDate;
	}
	public void setAskSize(String askSize) {
		this.askSize = askSize;
	}
	public void setAskExchange(String askExchange) {
		this.askExchange = askExchange;
	}
	public void setAskDate(String askDate) {
		this.askDate = askDate;
	}
	public void setOpen(String open) {
		this.open = open;
	}
	public void setHigh(String high) {
		this.high = high;
	}
	public void setLow(String low) {
		this.low = low;
	}
	public void setPreviousClose(String previousClose) {
		this.previousClose = previousClose;
	}
	public void setClose(String close) {
		this.close = close;
	}
	public void setExchange(String exchange) {
		this.exchange = exchange;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setOpenInterest(String openInterest) {
		this.openInterest = openInterest;
	}
	public Boolean getIsNotificationRequired() {
		return isNotificationRequired;
	}
	public String getSymbol() {
		return symbol;
	}
	public String getQuantityChange() {
		return quantityChange;
	}
	public String getLastPrice() {
		return lastPrice;
	}
	public Double getChange() {
		return change;
	}
	public Double getChangePercentage() {
		return changePercentage;
	}
	public String getBid() {
		return bid;
	}
	public String getAsk() {
		return ask;
	}
	public String getVolume() {
		return volume;
	}
	public void setIsNotificationRequired(Boolean isNotificationRequired) {
		this.isNotificationRequired = isNotificationRequired;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public void setQuantityChange(String quantityChange) {
		this.quantityChange = quantityChange;
	}
	public void setLastPrice(String lastPrice) {
		this.lastPrice = lastPrice;
	}
	public void setChange(Double change) {
		this.change = change;
	}
	public void setChangePercentage(Double changePercentage) {
		this.changePercentage = changePercentage;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public void setAsk(String ask) {
		this.ask = ask;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
	
	public Double getPosition() {
		return position;
	}
	public void setPosition(Double position) {
		this.position = position;
	}
	public TimeSeriesCollection getTimeSeriesCollection() {
		return timeSeriesCollection;
	}
	/**
	 * After a non-null collection is set here, setChartTimeSeries no longer builds one of its own.
	 */
	public void setTimeSeriesCollection(
			TimeSeriesCollection timeSeriesCollection) {
		this.timeSeriesCollection = timeSeriesCollection;
	}
	
	public ChartPanel getChartPanel() {
		return chartPanel;
	}

	public void setChartPanel(ChartPanel chartPanel) {
		this.chartPanel = chartPanel;
	}


	public String getIv() {
		return iv;
	}

	public String getIvRank() {
		return ivRank;
	}

	public String getIvPercentile() {
		return ivPercentile;
	}

	public void setIv(String iv) {
		this.iv = iv;
	}

	public void setIvRank(String ivRank) {
		this.ivRank = ivRank;
	}

	public void setIvPercentile(String ivPercentile) {
		this.ivPercentile = ivPercentile;
	}
}
