/*
 * Holds one TraderOasisUserAccessRec per row. No cell is editable, so changes come only from
 * AdminTable's click handler.
 */
package com.evvetia.tradehawk.admin.partneradmin.traderoasisadmin;

import com.evvetia.tradehawk.components.thtable.THModel;

import java.util.ArrayList;

public class AdminTableModel extends THModel {
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
	
	@Override 
	public void setValueAt(Object r, int row, int col) {
		super.setValueAt(r,row,col);
	}
	
	@Override
	public ArrayList<Object> getData() {
		// On null data returns a new empty list that is not stored, so adding to it is lost.
		if (data == null) return new ArrayList<Object>();
		return data;
	}
	
	public void addData(TraderOasisUserAccessRec rec) {
		// The list is created on first add.
		if (data == null) {
			data = new ArrayList<Object>();
		}
		data.add(rec);
		fireTableDataChanged();
	}
}
