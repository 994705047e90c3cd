/*
 * Holds the watch list table settings: the full column catalogue, the user's chosen columns with a
 * name-to-position index, the chart interval and the selected profile. It also builds today's
 * market open, chart start and close times through the Util formatters. With Gson set to honour
 * Expose, only the chosen columns, interval, start date string and profile are serialized. Access
 * to the chosen-column list and its name map is synchronized on this object.
 */
package com.evvetia.tradehawk.settings.user.chartwatchlistsettings;

import com.google.gson.annotations.Expose;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartWatchListSettings {

	public final static String SPARK_CHART="Spark Chart";
	private final static String DELETE="Delete";
	private final static String ACTIONS="Actions";
	private final static String  ALERTS="Alerts";
	
	private List<THColumnInfo> watchListColumns = new ArrayList<THColumnInfo>();
	@Expose
	private List<THColumnInfo> selectedwatchListColumns = new ArrayList<THColumnInfo>();
	/**
	 * Maps a column name to its index in selectedwatchListColumns. Only
	 * setSelectedwatchListColumns fills it, so it is empty after construction. Names missing from
	 * a newer list keep their old entries.
	 */
	private Map<String, Integer> selectedColumnMap = new HashMap<String, Integer>();
	@Expose
	private String intervalForChart = "5";
	@Expose
	private String marketStartDate = "";
	@Expose
	private String selectedProfile;
	
	
	
/**
 * Default visible columns. Orders are display positions 0 to 5; ids match the master list, e.g. Delete is 19.
 */
public ChartWatchListSettings(){
	selectedwatchListColumns.add(prepareColumn("Symbol",60,0,1));
	selectedwatchListColumns.add(prepareColumn("Position",60,1,2));
	selectedwatchListColumns.add(prepareColumn("Price",60,2,3));
	selectedwatchListColumns.add(prepareColumn("Change",60,3,4));
	selectedwatchListColumns.add(prepareColumn("Change Percentage",60,4,5));
	selectedwatchListColumns.add(prepareColumn(DELETE,20,5,19));
	
	
	
}

/**
 * Builds a new catalogue on every call. Order equals id for each entry, and 6 is skipped, so the
 * values run 0 to 5 and then 7 to 19.
 */
public List<THColumnInfo> getMasterWatchListColumns(){
	List<THColumnInfo> selectedColumns = new  ArrayList<THColumnInfo>();
	selectedColumns.add(prepareColumn(ALERTS,20,0,0));
	selectedColumns.add(prepareColumn("Symbol",60,1,1));
	selectedColumns.add(prepareColumn("Position",60,2,2));	
	selectedColumns.add(prepareColumn("Price",60,3,3));	
	selectedColumns.add(prepareColumn("Change",60,4,4));
	selectedColumns.add(prepareColumn("Change Percentage",60,5,5));
	selectedColumns.add(prepareColumn("Bid",60,7,7));
	selectedColumns.add(prepareColumn("Ask",60,8,8));
	selectedColumns.add(prepareColumn("Volume",60,9,9));
	selectedColumns.add(prepareColumn("Bid Size",60,10,10));
	selectedColumns.add(prepareColumn("Ask Size",60,11,11));
	selectedColumns.add(prepareColumn("Open",60,12,12));
	selectedColumns.add(prepareColumn("High",60,13,13));
	selectedColumns.add(prepareColumn("Low",60,14,14));
	selectedColumns.add(prepareColumn("Close",60,15,15));
	selectedColumns.add(prepareColumn("Size",60,16,16));
	selectedColumns.add(prepareColumn("Open Interest",60,17,17));
	selectedColumns.add(prepareColumn(ACTIONS,20,18,18));
	selectedColumns.add(prepareColumn(DELETE,20,19,19));
	return selectedColumns;
}

	/**
	 * Sets only the name and width; order and id are left as THColumnInfo creates them.
	 */
	public THColumnInfo prepareColumn(String name, int width){
	THColumnInfo info = new THColumnInfo();
	info.setName(name);
	info.setWidth(width);
	return info;
	}

public THColumnInfo prepareColumn(String name, int width, int order,int id){
	THColumnInfo info = new THColumnInfo();
	info.setOrder(order);
	info.setName(name);
	info.setWidth(width);
	info.setId(id);
	return info;
	}

public List<THColumnInfo> getWatchListColumns() {
	return watchListColumns;
}

public void setWatchListColumns(List<THColumnInfo> watchListColumns) {
	this.watchListColumns = watchListColumns;
}

/**
 * Returns the stored list itself, so only this call is under the lock and later use of the list is
 * not.
 */
public synchronized List<THColumnInfo> getSelectedwatchListColumns() {
	return selectedwatchListColumns;
}

/**
 * Keeps the caller's list and records each name's position. For example, [Symbol, Price] gives
 * Symbol→0 and Price→1. With a duplicate name, the later index overwrites the earlier one.
 */
public synchronized void setSelectedwatchListColumns(List<THColumnInfo> selectedwatchListColumns) {
	this.selectedwatchListColumns = selectedwatchListColumns; 
	for(int i=0;i<this.selectedwatchListColumns.size();i++){
		selectedColumnMap.put(this.selectedwatchListColumns.get(i).getName(), i);
	}
}

public synchronized Map<String, Integer> getSelectedColumnMap() {
	return selectedColumnMap;
}

  


/**
 * Builds today's date text with Util.formatter, appends 09:30 and converts it with
 * Util.formatTimeSeriesStrToDate. The marketStartDate field does not affect the result.
 */
public String getMarketStartDate() throws Exception {
return Util.formatTimeSeriesStrToDate(Util.formatter.format(new Date())+" 09:30");
}

/**
 * The chart start is 09:36 on the current day, six minutes after the 09:30 used above. It is
 * parsed with Util.timeSeriesFormatter, and any parse error propagates to the caller.
 */
public Date  getMarketStartDateForChart() throws Exception {
	return Util.timeSeriesFormatter.parse(Util.formatter.format(new Date())+" 09:36");
}

public void setMarketStartDate(String marketStartDate) {
	this.marketStartDate = marketStartDate;
}
/**
 * The close is 16:00 on the current day, built the same way. Each call reads the clock, so the
 * values move to the next day after midnight.
 */
public Date  getMarketEndDate() throws Exception{
	String endDayTime = Util.formatter.format(new Date()) + " " + "16:00";	
	return Util.timeSeriesFormatter.parse(endDayTime);	
}
	public String getIntervalForChart() {
	return intervalForChart;
}

public void setIntervalForChart(String intervalForChart) {
	this.intervalForChart = intervalForChart;
}

public String getSelectedProfile() {
	return selectedProfile;
}

public void setSelectedProfile(String selectedProfile) {
	this.selectedProfile = selectedProfile;
}
}
