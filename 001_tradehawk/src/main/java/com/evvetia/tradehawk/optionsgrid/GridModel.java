package com.evvetia.tradehawk.optionsgrid;

import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.util.Util;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Table model of OptionPair rows, with a lookup from each call or put symbol to its row index.
 */
public class GridModel extends THModel{
	
	Map<String, Integer> rowMap = new TreeMap<String, Integer>();
	
	/**
	 * Returns -1 for symbols not in the map, including every symbol added since the last
	 * createSymbolToRowMap call.
	 */
	public int getRow(String symbol){
		if (rowMap.containsKey(symbol)){
			return rowMap.get(symbol);
		}else{
			return -1;
		}
	}
	
	/**
	 * Both legs map to the same row. The map must be rebuilt after the data changes, including
	 * after setStrikeRange.
	 */
	public void createSymbolToRowMap(){
		rowMap.clear();
		ArrayList<Object> data = getData();
		for(int i=0; i<data.size(); i++){
			OptionPair op = (OptionPair) data.get(i);
			rowMap.put(op.getCall().getSymbol(), i);
			rowMap.put( op.getPut().getSymbol(), i);
		}
	}
	public int findATMrow(){
		ArrayList<Object> data = getData();
		for(int i=0; i<data.size(); i++){
			OptionPair op = (OptionPair) data.get(i);
			if (op.getCall().isATM()){
				return i;
			}
		}
		// Returns 0 when no call is marked ATM, so callers cannot tell "first row" from "not
		// found".
		return 0;
		
	}
	public int findCenterRow(){
		ArrayList<Object> data = getData();
		for(int i=0; i<data.size(); i++){
			OptionPair op = (OptionPair) data.get(i);
			if (op.getCall().isCenter()){
				return i;
			}
		}
		return 0;
		
	}
	/**
	 * Keeps x rows on each side of the centre row, 2x+1 in all, clipped to the data. For example,
	 * with 20 rows, centre row 3 and x=5, rows 0 through 8 are kept. x=-1 keeps every row.
	 */
	public void setStrikeRange(int x){
		ArrayList<Object> data = getData();
		ArrayList<Object> result = new ArrayList<>();


		int atmRow = findCenterRow(); 
		
		//orientation 0 centers the range on the ATM row
		if(Util.userSettings.optionGridSettings.getGridOrientation() == 0) {
			atmRow = findATMrow();
		}
		
		
		int start = atmRow-x > 0 ? atmRow-x: 0;
		int end = (atmRow+x+1 < data.size() ? atmRow+x+1:data.size());
		
		if (x==-1){
			start = 0;
			end = data.size();
		}
		
		for (int i = start; i < end; i++) {
			result.add(data.get(i));
		}
		// The model's data is replaced by the trimmed list, so calling this again narrows the
		// already trimmed rows.
		setData(result);
		fireTableDataChanged();
	}
	public OptionPair findATMOptionPairrow(){
		ArrayList<Object> data = getData();
		for(int i=0; i<data.size(); i++){
			OptionPair op = (OptionPair) data.get(i);
			if (op.getCall().isATM()){
				return op;
			}
		}
		// Returns null when no call is marked ATM, unlike findATMrow, which returns 0.
		return null;
		
	}
}
