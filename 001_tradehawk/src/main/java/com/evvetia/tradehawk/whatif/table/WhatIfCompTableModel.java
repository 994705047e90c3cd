/*
 * Holds the comparison rows as a list built lazily, which the table reads as records and never
 * edits. The list stays null until the first addData, so each reader checks for null.
 */
package com.evvetia.tradehawk.whatif.table;

import com.evvetia.tradehawk.components.thtable.THModel;

import java.util.ArrayList;

public class WhatIfCompTableModel extends THModel {
	
	String key;
	
	public WhatIfCompTableModel(String key){
		this.key = key;
		
	}

	 
	@Override
	public boolean isCellEditable(int row, int column) {
		// No cell is editable.
		return false;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		
		super.setValueAt(aValue, rowIndex, columnIndex);
	}
	
	/**
	 * When nothing has been added yet, returns a fresh empty list, so adding to it does not change
	 * the model.
	 */
	public ArrayList<Object> getData(){
		if(data==null){
			return new ArrayList<Object>();
		}
		return data;
	}



	public void addData(WhatIfCompRecord rec) {
		
		if(data==null){
			data = new ArrayList<Object>();
		}
		data.add(rec);
		// Each single add fires a full data-changed event.
		fireTableDataChanged();
	}
	
	/**
	 * Leaves the table empty if called before any addData, since data is only created there.
	 */
	public void declearData(){
		if(data!=null){
			data.clear();
		}
		fireTableDataChanged();
		
	}



	/**
	 * Returns 1 plus half the row count: 5 rows give 1+2=3, and 4 rows give 3. An empty or
	 * never-filled model gives 0.
	 */
	public int findMidRow() {
		if(data==null) return 0;
		if(data.size()==0) return 0;
		return 1+data.size()/2;
	}

}
