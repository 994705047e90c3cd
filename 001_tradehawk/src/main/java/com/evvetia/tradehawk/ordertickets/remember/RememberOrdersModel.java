/*
 * Holds the order history rows as read-only cells and adds helpers to append, remove and clear
 * records.
 */
package com.evvetia.tradehawk.ordertickets.remember;

import com.evvetia.tradehawk.components.thtable.THModel;

import java.util.ArrayList;

public class RememberOrdersModel extends THModel  {
	String key;
	@Override
	 public boolean isCellEditable(int row, int column) {
		return false;
	}		
	@Override
	public void setValueAt(Object value, int row, int col) {
		super.setValueAt(value, row, col);
	}		
	public RememberOrdersModel(String key) {
		this.key=key;
	}
	@Override
	public ArrayList<Object> getData() {
		// A null list yields a new empty list that is not stored, so rows added to it never reach
		// the table.
		if (data==null)
			return new ArrayList<Object>();
		return data;
	}
	public void addData(RememberOrderRecord rec) {
		if (data==null)
			data = new ArrayList<Object>();
		data.add(rec);
		fireTableDataChanged();
	}
	public void removeData(RememberOrderRecord rec) {
		// Fires no change event; RememberOrdersTable calls fireTableDataChanged itself after
		// calling this method.
		data.remove(rec);
	}
	public void declearData() {
		data.clear();
		fireTableDataChanged();
	}
}
