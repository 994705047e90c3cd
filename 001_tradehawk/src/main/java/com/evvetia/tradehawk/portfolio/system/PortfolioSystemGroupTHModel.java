/*
 * Table model for the system-group portfolio that keeps a symbol-to-row-index cache over the
 * model's data and renames the column whose id is 15. Only createSymbolToRowMap fills the cache,
 * so it must be rebuilt after the data list changes or getRow returns stale indexes.
 */
package com.evvetia.tradehawk.portfolio.system;

import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.portfolio.standard.PortfolioRowModel;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class PortfolioSystemGroupTHModel extends THModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Map to cache the Symbol to row map
	 */
	Map<String, Integer> rowMap = new TreeMap<String, Integer>();

	/**
	 * Returns -1 for a symbol not in the cache, for example before the first rebuild.
	 */
	public int getRow(String symbol){
		if(rowMap.containsKey(symbol)){
			return rowMap.get(symbol);
		}
		return -1;
	}

	public void createSymbolToRowMap(){
		// Clearing first drops symbols that are no longer in the data.
		rowMap.clear();
		ArrayList<Object> data = getData();
		for(int i = 0 ; i < data.size(); i++){
			PortfolioRowModel wathListModel = (PortfolioRowModel)data.get(i);
			// When two rows share a symbol the later index wins, and a null symbol makes the
			// TreeMap throw.
			rowMap.put(wathListModel.getSymbol(), i);
		}
	}

	/**
	 * Turns a position in the column list into that column's id.
	 */
	public int getActualColumnOrder(int index){
		return getColumns().get(index).getId();
	}


	/**
	 * Method to cahnge the delta name
	 */
	public void changeToBetaDeltaName(){
		// Stops at the first column with id 15, the same column the other two rename methods
		// target.
		for(THColumnInfo column : getColumns()){
			if(column.getId() == 15){
				column.setName("B Delta");
				break;
			}
		}
	}

	/**
	 * Method to cahnge the delta name
	 */
	public void changeToDollerDeltaName(){
		for(THColumnInfo column : getColumns()){
			if(column.getId() == 15){
				column.setName("$ Delta");
				break;
			}
		}
	}

	/**
	 * Method to cahnge the delta name
	 */
	public void changeToDeltaName(){
		for(THColumnInfo column : getColumns()){
			if(column.getId() == 15){
				column.setName("Delta");
				break;
			}
		}
	}
}
