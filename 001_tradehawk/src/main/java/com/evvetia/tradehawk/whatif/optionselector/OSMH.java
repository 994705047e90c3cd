/*
 * Supplies only a three-column header for an option chain: Call, the expiration string, and Put.
 * It reports no rows and no editable cells, so a table using it shows just the column names.
 */
package com.evvetia.tradehawk.whatif.optionselector;

import com.evvetia.tradehawk.components.optioncontractpanel.OptionContractPanelData;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class OSMH extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private ArrayList<String> columns = new ArrayList<String>();
	private OptionExpiration data;
	private ArrayList<ArrayList<?>> arrayData = new ArrayList<>();
	private int atmRow = 0;

	public OSMH() {
	}

	public void setData(OptionExpiration theData) {
		data = theData;
		arrayData.clear();
		columns.clear();
		int ndx = 0;
		boolean atmFound = false;
		ArrayList<OptionContractPanelData> callArray = new ArrayList<>();
		ArrayList<OptionContractPanelData> putArray = new ArrayList<>();
		ArrayList<OptionContractPanelData> strikeArray = new ArrayList<>();
		arrayData.add(callArray);
		arrayData.add(strikeArray);
		arrayData.add(putArray);

		columns.add("Call");
		// The middle header shows the text from getStrExpiration instead of a fixed label.
		columns.add(theData.getStrExpiration());
		columns.add("Put");

		this.fireTableStructureChanged();
		fireTableDataChanged();
	}

	/**
	 * Returns 0, since nothing in this class assigns atmRow.
	 */
	public int findATMrow() {
		return atmRow;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {

		return false;
	}

	public Class<?> getColumnClass(int columnIndex) {

		return Object.class;
	}

	public String getColumnName(int columnIndex) {
		return columns.get(columnIndex);
	}

	public void setValueAt(Object value, int row, int column) {
		super.setValueAt(value, row, column);
	}

	public int getColumnCount() {
		return columns.size();
	}

	@Override
	public int getRowCount() {
		// Always zero, so the JTable never asks getValueAt for a cell and the empty column lists
		// are never indexed.
		return 0;
	}

	@Override
	public Object getValueAt(int row, int col) {
		return arrayData.get(col).get(row);
	}

}
