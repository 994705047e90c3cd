/*
 * Header-only table model with no rows. setData empties the three column lists, names the columns
 * Call, the expiration's own label and Put, and then fires events so an attached JTable rebuilds
 * its header. Because getRowCount returns 0, the table shows only this header. Call setData before
 * anything reads the column names: until then the column list is empty and getColumnCount returns
 * 0.
 */
package com.evvetia.tradehawk.components.optionselectorsingleexpiration;

import com.evvetia.tradehawk.components.optioncontractpanel.OptionContractPanelData;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Header-only model for the Single Expiration Options table. It supplies the
 * Call, expiration and Put column names and holds no rows.
 * 
 * 
 */
@SuppressWarnings("rawtypes")
public class OSMH  extends AbstractTableModel {

	private static final long  serialVersionUID  = 1L;
	private ArrayList<String> columns = new ArrayList<String>();

	private OptionExpiration data;

	private ArrayList<ArrayList<?>> arrayData = new ArrayList<ArrayList<?>>();

	private int atmRow = 0;

	/**
	 * Set the expiration whose label is shown as the middle column name.
	 * 
	 * @param theData
	 */
	public void setData(OptionExpiration theData) {
		data = theData;

		arrayData.clear();
		columns.clear();

		int ndx = 0;
		boolean atmFound = false;

		ArrayList<OptionContractPanelData> callArray = new ArrayList<OptionContractPanelData>();
		ArrayList<OptionContractPanelData> putArray = new ArrayList<OptionContractPanelData>();
		ArrayList<OptionContractPanelData> strikeArray = new ArrayList<OptionContractPanelData>();

		arrayData.add(callArray);
		arrayData.add(strikeArray);
		arrayData.add(putArray);

		columns.add("Call");
		// The middle header is the expiration label from getStrExpiration, not a fixed "Strike".
		// theData must not be null here.
		columns.add(theData.getStrExpiration());
		columns.add("Put");

		// The structure event makes the JTable recreate its columns, so the new names appear in
		// the header.
		fireTableStructureChanged();
		fireTableDataChanged();
	}

	public int findATMrow() {
		return atmRow;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// There are no rows, so no cell can be edited.
		return false;
	}

	@SuppressWarnings({ })
	public Class<?> getColumnClass(int columnIndex) {
		return Object.class;
	}

	public String getColumnName(int columnIndex) {
		return columns.get(columnIndex);
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

		super.setValueAt(aValue, rowIndex, columnIndex);
	}

	public int getColumnCount() {
		return columns.size();
	}

	/**
	 * With zero rows the table never calls getValueAt on the empty lists, which would otherwise
	 * throw IndexOutOfBoundsException.
	 */
	public int getRowCount() {
		return 0;
	}

	public Object getValueAt(int row, int col) {
		return arrayData.get(col).get(row);
	}
}
