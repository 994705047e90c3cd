/*
 * Holds log records twice. masterData keeps every record, newest first, while the inherited data
 * list holds only the records visible in the current mode. A record is visible when its type is 0
 * or equals the mode, and setMode rebuilds the visible list from masterData.
 */
package com.evvetia.tradehawk.advanceorders.tralingstop;

import com.evvetia.tradehawk.components.thtable.THModel;

import java.util.ArrayList;

public class AdvancedOrderLogTableModel extends THModel {

	private String key;
	private int mode = 0;
	private ArrayList<AdvancedOrderLogRecord> masterData = new ArrayList<AdvancedOrderLogRecord>();

	public AdvancedOrderLogTableModel(String key) {
		this.key = key;

	}

	public boolean isCellEditable(int row, int column) {
		if (column == 5)
			return true;

		return false;
	}

	public void setValueAt(Object value, int row, int col) {
		super.setValueAt(value, row, col);

	}

	public void addData(AdvancedOrderLogRecord rec) {

		if (data == null)
			data = new ArrayList<Object>();
		
		// Inserting at index 0 keeps both lists newest-first, so the latest message appears as the
		// top row.
		masterData.add(0, rec);

		// type 0 records are always shown, others only in their own mode
		if (rec.getRecType() == 0 || rec.getRecType() == this.mode)
			data.add(0, rec);

		this.fireTableDataChanged();
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
		data.clear();
		for (AdvancedOrderLogRecord d : masterData) {
			if (d.getRecType() == 0 || d.getRecType() == this.mode)
				data.add(d);
		}

		this.fireTableDataChanged();
	}

	/**
	 * Builds the text from masterData, one line per record, newest first. It therefore includes
	 * records hidden by the current mode.
	 */
	public String getLogData() {
		String str = "";
		for (AdvancedOrderLogRecord rec : masterData) {
			str += rec.getWhen() + " -- " + rec.getMessage() + "\n";
		}
		return str;
	}
	
	
}
