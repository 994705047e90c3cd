/*
 * Holds what-if marker records for a table and lets users edit each row's description (column 3)
 * and numeric value (column 4). An edit updates the WhatIfMarkerRecord in place, posts
 * MSG_WHATIF_MARKERS_UPDATE with the model's key, then fires a cell update. Type-2 records get
 * special handling: they take live prices and survive declearData. The list-touching methods other
 * than getRows are synchronized on the model.
 */
package com.evvetia.tradehawk.whatif.markers;

import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.util.Util;

import java.util.ArrayList;

public class WhatIfMarkerTableModel extends THModel {
	String key;

	public WhatIfMarkerTableModel(String key) {
		super();
		this.key = key;

	}

	public boolean isCellEditable(int row, int column) {
		if (column != 4 && column != 3)
			return false;
		else
			return true;
	}

	/**
	 * Column 4 goes through Double.valueOf on the text, so "abc" throws NumberFormatException
	 * before the record changes or any message is posted; columns other than 3 and 4 fall through
	 * to the base class.
	 */
	public synchronized void setValueAt(Object value, int row, int col) {

		if (col == 4) {
			WhatIfMarkerRecord orderRowData = (WhatIfMarkerRecord) getData().get(row);
			orderRowData.setValue(Double.valueOf(value.toString()));
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_MARKERS_UPDATE, key);
			fireTableCellUpdated(row, col);
			return;
		}
		if (col == 3) {
			WhatIfMarkerRecord orderRowData = (WhatIfMarkerRecord) getData().get(row);
			orderRowData.setDescription(value.toString());
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_MARKERS_UPDATE, key);
			fireTableCellUpdated(row, col);
			return;
		}

		super.setValueAt(value, row, col);
	}

	/**
	 * Sets the value on every type-2 row but fires no table event itself.
	 */
	public synchronized void updateLastTradeRecord(double lastTrade) {
		for (Object o : data) {
			WhatIfMarkerRecord rec = (WhatIfMarkerRecord) o;
			// record type 2 is the last-trade marker
			if (rec.getRecordType() == 2) {
				rec.setValue(lastTrade);
			}
		}
	}

	@Override
	public synchronized ArrayList<Object> getData() {
		// When no list exists, returns a fresh empty list that is not kept in the model.
		if (data == null)
			return new ArrayList<Object>();
		return data;
	}

	public synchronized void addData(WhatIfMarkerRecord rec) {
		if (data == null)
			data = new ArrayList<Object>();
		data.add(rec);
		fireTableDataChanged();
	}

	/**
	 * Keeps only one type-2 row, the last one found if there are several: [type 1, type 2, type 1]
	 * becomes [type 2].
	 */
	public synchronized void declearData() {
		if (data == null)
			return;
		WhatIfMarkerRecord dt = null;
		for (Object o : data) {
			WhatIfMarkerRecord rec = (WhatIfMarkerRecord) o;
			if (rec.getRecordType() == 2) {
				dt = rec;
			}
		}
		data.clear();
		if (dt != null)
			data.add(dt);

		fireTableDataChanged();
	}

	/**
	 * A negative index removes nothing but still fires a change; an index past the end throws
	 * IndexOutOfBoundsException.
	 */
	public synchronized void delData(int ndx) {
		if (data != null) {
			if (ndx >= 0)
				data.remove(ndx);

			fireTableDataChanged();
		}

	}

	/**
	 * The live row list, typed for the table's editors.
	 */
	@Override
	public ArrayList<WhatIfMarkerRecord> getRows() {
		return super.getRows();
	}
}
