/*
 * Table model for the admin rows. No cell is editable, so every change comes through AdminTable's
 * click handler. addData fires a change event, but deleteUser removes a row without one and relies
 * on its caller to fire it.
 */
package com.evvetia.tradehawk.admin.partneradmin.generic;

import com.evvetia.tradehawk.components.thtable.THModel;

import java.util.ArrayList;

public class AdminTableModel extends THModel{
	@Override
	public boolean isCellEditable(int row,int col){
		return false;
	}
	public void setValueAt(Object value, int row, int col) {
		  super.setValueAt(value, row, col);
		 
	    }
	/**
	 * Returns a fresh empty list when no data is set, so callers can loop over the result without
	 * a null check.
	 */
	public ArrayList<Object> getData(){
		if(data == null){
			return new ArrayList<Object>();
		}
		return this.data;
		
	}
	
	public void addData(GenericUserAccessRec rec){
		if(this.data == null){
			this.data = new ArrayList<Object>();
		}
		this.data.add(rec);
		this.fireTableDataChanged();
	}
	public void deleteUser(int ndx){
		this.data.remove(ndx);
	}
	
}
