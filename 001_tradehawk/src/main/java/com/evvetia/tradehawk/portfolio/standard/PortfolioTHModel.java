/*
 * Extends the shared table model with a symbol-to-row index, plus the column-id lookup and delta
 * header renaming that the portfolio renderer relies on.
 */
package com.evvetia.tradehawk.portfolio.standard;

import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.thtable.THModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PortfolioTHModel extends THModel {

	private static final long serialVersionUID = 1L;
	/**
	 * Maps symbol to row index. It is valid only after createSymbolToRowMap has run on the current
	 * data, and a repeated symbol keeps the later row's index.
	 */
	Map<String, Integer> rowMap = new TreeMap<String, Integer>();



	/**
	 * @param optionSymbol
	 * @return the row of the symbol, or -1 if it is not mapped
	 */
	public int getRow(String optionSymbol) {

		if (rowMap.containsKey(optionSymbol)) {

			return rowMap.get(optionSymbol);
		}
		return -1;
	}

	/**
	 * Rebuilds the index from scratch. Every data entry must be a PortfolioRowModel with a
	 * non-null symbol, since TreeMap's natural ordering rejects null keys.
	 */
	public void createSymbolToRowMap() {

		rowMap.clear();
		ArrayList<Object> data = getData();
		for (int i = 0; i < data.size(); i++) {

			PortfolioRowModel wathListModel = (PortfolioRowModel) data.get(i);
			rowMap.put(wathListModel.getSymbol(), i);

		}

	}

	/**
	 * Turns a model column index into the column's fixed id, which the renderer switches on, so
	 * reordering the column list does not change what a cell shows.
	 */
	public int getActualColumnOrder(int columnIndex) {

		return getColumns().get(columnIndex).getId();
	}

	/**
	 * Id 15 is the delta column. Each rename method changes only its header text, never the values
	 * shown.
	 */
	public void changeToBetaDeltaName() {

		List<THColumnInfo> columns = getColumns();
		for (THColumnInfo column : columns) {

			if (column.getId() == 15) {

				column.setName("B Delta");
				break;
			}
		}
	}

	public void changeToDollerDeltaName() {

		List<THColumnInfo> columns = getColumns();
		for (THColumnInfo column : columns) {

			if (column.getId() == 15) {

				column.setName("$ Delta");
				break;
			}
		}
	}

	public void changeToDeltaName() {

		List<THColumnInfo> columns = getColumns();
		for (THColumnInfo column : columns) {

			if (column.getId() == 15) {

				column.setName("Delta");
				break;
			}
		}
	}
}
