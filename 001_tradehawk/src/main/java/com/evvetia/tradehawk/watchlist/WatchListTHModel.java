/*
 * Table model for watchlist rows that adds a lookup from symbol to row index. It also reads column
 * names and ids from THModel's column list. getRow only reads the map, so createSymbolToRowMap
 * must run again after the data changes.
 */
package com.evvetia.tradehawk.watchlist;

import com.evvetia.tradehawk.components.thtable.THModel;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class WatchListTHModel extends THModel {

	private static final long serialVersionUID = 1L;
	
	Map<String, Integer> rowMap = new TreeMap<>();
	
	public int getRow(String symbol) {
		
		if (rowMap.containsKey(symbol)) {
			return rowMap.get(symbol);
		} else return -1;
	}
	

	
	/**
	 * The map is rebuilt from scratch and every data element is cast to WatchListModel. If a
	 * symbol appears twice, the later row index wins.
	 */
	public void createSymbolToRowMap() {
		rowMap.clear();
		ArrayList<Object> data = getData();
		for (int i = 0;i < data.size();i++) {
			WatchListModel wathListModel = (WatchListModel) data.get(i);
			rowMap.put(wathListModel.getSymbol(), i);
		}
	}

	
	@Override
	public String getColumnName(int columnIndex) {
		
		final String colName = getColumns().get(columnIndex).getName();
		
		return colName;
	}
	
	public String getActualColumnName(int columnIndex) {
		
		final String colName = getColumns().get(columnIndex).getName();
		
		return colName;
	}
	
	public int getActualColumnOrder(int columnIndex) {
		
		
		// The renderer switches on this id, not on the column's position.
		return getColumns().get(columnIndex).getId();
	}
}
