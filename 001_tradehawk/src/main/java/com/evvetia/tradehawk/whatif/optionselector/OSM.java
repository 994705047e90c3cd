/*
 * Builds a three-column option chain table (Call, Strike, Put) from one OptionExpiration, with one
 * row per OptionPair. setData fills three column lists in step, so arrayData is column-major and
 * getValueAt indexes it by column, then row. It also records the row of the first at-the-money
 * call so a view can find it.
 */
package com.evvetia.tradehawk.whatif.optionselector;

import com.evvetia.tradehawk.components.optioncontractpanel.OptionContractPanelData;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class OSM extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	private ArrayList<String> columns = new ArrayList<String>();
	private OptionExpiration data;
	private ArrayList<ArrayList<?>> arrayData = new ArrayList<>();
	private int atmRow = 0;
	private String positionPanelKey;

	public OSM() {
	}

	public void setData(OptionExpiration theData, String positionPanelKey) {
		this.positionPanelKey = positionPanelKey;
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
		columns.add("Strike");
		columns.add("Put");

		for (OptionPair p : theData.getExpiration()) {
			OptionContractPanelData callData = new OptionContractPanelData(p.getCall(), positionPanelKey);
			callArray.add(callData);
			// The strike cell wraps the call contract with the flag true instead of the position
			// key.
			OptionContractPanelData strikeData = new OptionContractPanelData(p.getCall(), true);
			strikeArray.add(strikeData);
			OptionContractPanelData putData = new OptionContractPanelData(p.getPut(), positionPanelKey);
			putArray.add(putData);
			// ndx counts rows only until the first ATM call. For example, with the ATM call in the
			// third pair, ndx goes 0, 1, 2 and atmRow becomes 2. If no call is ATM, atmRow keeps
			// whatever value it had before.
			if (!atmFound) {
				if (p.getCall().isATM()) {
					atmFound = true;
					atmRow = ndx;
				}
				ndx++;
			}

		}

		// The structure event comes first, so the JTable rebuilds its columns from the new names
		// before the row refresh.
		this.fireTableStructureChanged();
		fireTableDataChanged();
	}

	public int findATMrow() {
		return atmRow;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Every cell setData builds is an OptionContractPanelData, so every such cell reports as
		// editable and reaches the table's editor.
		if (arrayData.get(columnIndex).get(rowIndex) instanceof OptionContractPanelData)
			return true;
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
		if (data == null)
			return 0;
		return data.getExpiration().size();
	}

	@Override
	public Object getValueAt(int row, int col) {
		return arrayData.get(col).get(row);
	}

}
