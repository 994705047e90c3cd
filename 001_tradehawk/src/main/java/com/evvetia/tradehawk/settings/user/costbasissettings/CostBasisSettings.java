/*
 * Holds the cost-basis column list in one Gson-exposed field with a getter, a setter and a
 * toString.
 */
package com.evvetia.tradehawk.settings.user.costbasissettings;

import com.google.gson.annotations.Expose;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;

import java.util.ArrayList;

public class CostBasisSettings {

    @Expose 
    private ArrayList<THColumnInfo> columnInfo;

	/**
	 * Returns the stored list itself, so changes made by a caller also change these settings.
	 */
	public ArrayList<THColumnInfo> getColumnInfo() {
		return columnInfo;
	}

	public void setColumnInfo(ArrayList<THColumnInfo> columnInfo) {
		this.columnInfo = columnInfo;
	}

	@Override
	public String toString() {
		return "CostBasisSettings [columnInfo=" + columnInfo + "]";
	}
	
}
