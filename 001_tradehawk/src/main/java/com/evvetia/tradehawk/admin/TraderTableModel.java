package com.evvetia.tradehawk.admin;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only model of TraderTable (and SubscriptionTable): one record per row. Every cell returns the whole record, and the
 * table's renderer picks the field by column; out-of-range rows give null.
 */
public class TraderTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "Email", "Copy", "First Name", "Last Name", "User Name", "Promo Code" };

	private final List<Object> rows = new ArrayList<Object>();

	public TraderTableModel(List<?> traders) {
		// Takes its own copy of the list, in the list's order; a null list throws.
		rows.addAll(traders);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		// Only indexes 0 to 5 are valid; any other column throws here, while getValueAt ignores
		// the column.
		return COLUMNS[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		return (row >= 0 && row < rows.size()) ? rows.get(row) : null;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

}
