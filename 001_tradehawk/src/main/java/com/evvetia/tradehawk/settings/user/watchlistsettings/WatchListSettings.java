/*
 * Holds one user's watch-list column configuration and chart timing. The constructor builds a
 * default set of 22 visible columns, the master list of all columns is rebuilt fresh on each
 * request, and a name-to-position map is rebuilt whenever a new selection is assigned. Fields
 * marked @Expose are the ones Gson writes when it honours that annotation; the plain
 * watchListColumns list and the map are not marked. The market-time getters build today's
 * timestamps from fixed clock times through Util's formatters rather than reading stored fields.
 */
package com.evvetia.tradehawk.settings.user.watchlistsettings;

import com.google.gson.annotations.Expose;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatchListSettings {
	
	public static final String SPARK_CHART = "Spark Chart";
	
	private static final String DELETE = "Delete";
	private static final String ACTIONS = "Actions";
	
	private static final String ALERTS = "Alerts";
	
	private List<THColumnInfo> watchListColumns = new ArrayList<>();
	
	@Expose 
	private	List<THColumnInfo> selectedwatchListColumns = new ArrayList<>();
	/**
	 * Maps each selected column's name to its index in selectedwatchListColumns. It stays empty
	 * until setSelectedwatchListColumns is called, because the constructor fills the list
	 * directly.
	 */
	private Map<String,Integer> selectedColumnMap = new HashMap<>();
	@Expose 
	private String intervalForChart = "5";
	@Expose 
	private String marketStartDate = "";
	@Expose 
	private String selectedProfile;

	
	public WatchListSettings() {
		
		
		// Default visible columns; orders are display positions 0 to 21, ids those of the master
		// list, which skips 6.
		selectedwatchListColumns.add(prepareColumn("Alerts", 20, 0, 0));
		selectedwatchListColumns.add(prepareColumn("Symbol",60, 1, 1));
		selectedwatchListColumns.add(prepareColumn("Position",60, 2, 2));
		selectedwatchListColumns.add(prepareColumn("Price",60, 3, 3));
		selectedwatchListColumns.add(prepareColumn("Change",60, 4, 4));
		selectedwatchListColumns.add(prepareColumn("Change Percentage",60, 5, 5));
		
		// From here on, display order trails id by one: Bid sits at order 6 but keeps master id 7.
		selectedwatchListColumns.add(prepareColumn("Bid",60, 6, 7));
		selectedwatchListColumns.add(prepareColumn("Ask",60, 7, 8));
		selectedwatchListColumns.add(prepareColumn("Volume",60, 8, 9));
		selectedwatchListColumns.add(prepareColumn("Bid Size",60, 9, 10));
		selectedwatchListColumns.add(prepareColumn("Ask Size",60, 10, 11));
		selectedwatchListColumns.add(prepareColumn("Open",60, 11, 12));
		selectedwatchListColumns.add(prepareColumn("High",60, 12, 13));
		selectedwatchListColumns.add(prepareColumn("Low",60, 13, 14));
		selectedwatchListColumns.add(prepareColumn("Close",60, 14, 15));
		selectedwatchListColumns.add(prepareColumn("Size",60, 15, 16));
		selectedwatchListColumns.add(prepareColumn("Open Interest",60, 16, 17));
		selectedwatchListColumns.add(prepareColumn(ACTIONS,20, 17, 18));
		selectedwatchListColumns.add(prepareColumn(DELETE,20, 18, 19));

		
		selectedwatchListColumns.add(prepareColumn("IV",60, 19, 20));
		selectedwatchListColumns.add(prepareColumn("IV Rank",60, 20, 21));
		selectedwatchListColumns.add(prepareColumn("IV Percentile",60, 21, 22));
	}
	
	/**
	 * Builds a new list on every call, so callers may change it freely. Order equals id for each
	 * entry and 6 is skipped, giving 22 columns numbered 0 to 22.
	 */
	public List<THColumnInfo> getMasterWatchListColumns(){
		ArrayList<THColumnInfo> selectedColumns = new ArrayList<>();
		
		selectedColumns.add(prepareColumn(ALERTS, 20, 0, 0));
		selectedColumns.add(prepareColumn("Symbol",60, 1, 1));
		selectedColumns.add(prepareColumn("Position",60, 2, 2));
		selectedColumns.add(prepareColumn("Price",60, 3, 3));
		selectedColumns.add(prepareColumn("Change",60, 4, 4));
		selectedColumns.add(prepareColumn("Change Percentage",60, 5, 5));
		
		selectedColumns.add(prepareColumn("Bid",60, 7, 7));
		selectedColumns.add(prepareColumn("Ask",60, 8, 8));
		selectedColumns.add(prepareColumn("Volume",60, 9, 9));
		selectedColumns.add(prepareColumn("Bid Size",60, 10, 10));
		selectedColumns.add(prepareColumn("Ask Size",60, 11, 11));
		selectedColumns.add(prepareColumn("Open",60, 12, 12));
		selectedColumns.add(prepareColumn("High",60, 13, 13));
		selectedColumns.add(prepareColumn("Low",60, 14, 14));
		selectedColumns.add(prepareColumn("Close",60, 15, 15));
		selectedColumns.add(prepareColumn("Size",60, 16, 16));
		selectedColumns.add(prepareColumn("Open Interest",60, 17, 17));
		selectedColumns.add(prepareColumn(ACTIONS,20, 18, 18));
		selectedColumns.add(prepareColumn(DELETE,20, 19, 19));
		
		
		selectedColumns.add(prepareColumn("IV",60, 20, 20));
		selectedColumns.add(prepareColumn("IV Rank",60, 21, 21));
		selectedColumns.add(prepareColumn("IV Percentile",60, 22, 22));
		
		return selectedColumns;
		
	}
	
	/**
	 * Sets only name and width, leaving order and id at whatever a new THColumnInfo starts with.
	 */
	public THColumnInfo prepareColumn(String name, int width) {
		THColumnInfo info = new THColumnInfo();
		info.setName(name);
		info.setWidth(width);
		return info;
	}
	
	
	public THColumnInfo prepareColumn(String name, int width,int order, int id) {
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
		
	public synchronized List<THColumnInfo> getSelectedwatchListColumns() {
		return selectedwatchListColumns;
	}

	/**
	 * Reindexes by name, so the list [Symbol, Price] puts Symbol->0 and Price->1. Existing entries
	 * are overwritten rather than cleared, and a repeated name keeps its last index. The
	 * synchronized getters hand out both the list and the map by reference.
	 */
	public synchronized void setSelectedwatchListColumns(List<THColumnInfo> selectedwatchListColumns) {
		this.selectedwatchListColumns = selectedwatchListColumns;
		
		for (int i=0;i<this.selectedwatchListColumns.size();i++) {
			selectedColumnMap.put(this.selectedwatchListColumns.get(i).getName(), i);
		}
	}
	
	
	
	public synchronized Map<String, Integer> getSelectedColumnMap() {
		return selectedColumnMap;
	}
	/**
	 * Appends 09:30 to today's date as rendered by Util.formatter and passes the result through
	 * Util.formatTimeSeriesStrToDate. Any parse failure propagates to the caller.
	 */
	public String getMarketStartDate() throws Exception {
		return Util.formatTimeSeriesStrToDate(Util.formatter.format(new Date()) + " 09:30");
	}
	public Date getMarketStartDateForChart() throws Exception {
		// The chart start is fixed at 09:36 today, parsed with Util.timeSeriesFormatter.
		return Util.timeSeriesFormatter.parse(Util.formatter.format(new Date()) + " 09:36");
	}
	public void setMarketStartDate(String marketStartDate) {
		this.marketStartDate = marketStartDate;
	}
	public Date getMarketEndDate() throws Exception {
		// Market close is fixed at 16:00 today, built and parsed the same way as the chart start.
		String endDayTime = Util.formatter.format(new Date()) + " 16:00";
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
