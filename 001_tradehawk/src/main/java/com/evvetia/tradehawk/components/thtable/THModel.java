package com.evvetia.tradehawk.components.thtable;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model whose rows are whole objects: getValueAt returns the row object and the renderers
 * pick the column's value from it. Columns come from THColumnInfo. The data list is raw and starts
 * null; subclasses null-check it and add to it directly.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class THModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	protected ArrayList data;
	protected ArrayList<THColumnInfo> columns = new ArrayList<THColumnInfo>();

	public ArrayList<THColumnInfo> getColumns() {
		return columns;
	}

	/**
	 * A null list counts as no columns. Fires a structure change, so tables rebuild their columns.
	 */
	public void setColumns(ArrayList<THColumnInfo> columns) {
		// Tables re-read the column count and names after this fire.
		this.columns = columns == null ? new ArrayList<THColumnInfo>() : columns;
		fireTableStructureChanged();
	}

	/**
	 * Never null: while no data is set an empty list is returned, which is not stored.
	 */
	public ArrayList getData() {
		// Adding to the returned list while no data is set changes nothing; use getRows for that.
		return data == null ? new ArrayList() : data;
	}

	/**
	 * The live row list (created empty if there is none), so removing from it removes rows.
	 */
	public ArrayList getRows() {
		if (data == null)
			data = new ArrayList();
		return data;
	}

	/**
	 * Keeps the given list itself, so later changes to it show after the next fire.
	 */
	public void setData(ArrayList<?> data) {
		this.data = data;
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		// No data set means no rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public int getColumnCount() {
		return columns == null ? 0 : columns.size();
	}

	@Override
	public String getColumnName(int column) {
		// Out-of-range columns get AbstractTableModel's default spreadsheet-style names.
		if (columns == null || column < 0 || column >= columns.size())
			return super.getColumnName(column);
		return columns.get(column).getName();
	}

	/**
	 * The whole row object; null for a row that no longer exists.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// The field is read once, so a setData between the check and the get cannot swap the list.
		ArrayList d = data;
		if (d == null || rowIndex < 0 || rowIndex >= d.size())
			return null;
		return d.get(rowIndex);
	}

	/**
	 * Editors change the row object itself, so the base only repaints the cell.
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// aValue is ignored.
		fireTableCellUpdated(rowIndex, columnIndex);
	}
}
