package com.evvetia.tradehawk.components.optionselectorsingleexpiration;

import com.evvetia.tradehawk.components.optioncontractpanel.OptionContractPanelData;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * This is the Model (as in MVC) for the Single Expiration Options table. It
 * holds each option as a cell (as the read and write of this this object is via
 * an individual interface for each contract so just one cell read and write per
 * calcuation). The cell contains the OptionContractPanelData which simply wraps
 * the OptionContract within.
 * 
 * 
 */
@SuppressWarnings("rawtypes")
public class OSM  extends AbstractTableModel {


	private static final long  serialVersionUID  = 1L;
	private ArrayList<String> columns = new ArrayList<String>();

	private OptionExpiration data;

	private ArrayList<ArrayList<?>> arrayData = new ArrayList<ArrayList<?>>();

	private int atmRow = 0;
	private String positionPanelKey;

	/**
	 * Set the ModelData object with the table element (single option)
	 * based data.
	 * 
	 * @param theData
	 * @param positionPanelKey 
	 */
	public void setData(OptionExpiration theData, String positionPanelKey) {
		// Clearing both lists before refilling lets a repeat call replace the previous expiration
		// instead of appending to it.
		this.positionPanelKey = positionPanelKey;

		data = theData;

		arrayData.clear();
		columns.clear();

		int ndx = 0;
		boolean atmFound = false;

		ArrayList<OptionContractPanelData> callArray = new ArrayList<OptionContractPanelData>();
		ArrayList<OptionContractPanelData> putArray = new ArrayList<OptionContractPanelData>();
		ArrayList<OptionContractPanelData> strikeArray = new ArrayList<OptionContractPanelData>();

		// The add order of these lists fixes column indexes: 0 is Call, 1 is Strike, 2 is Put,
		// matching the names added below.
		arrayData.add(callArray);
		arrayData.add(strikeArray);
		arrayData.add(putArray);

		columns.add("Call");
		columns.add("Strike");
		columns.add("Put");

		/*
		 * Convert the data from the POJO model a single option (data) to a
		 * 2-D grid for delivery to a table.
		 */
		for (OptionPair p : theData.getExpiration()) {
			OptionContractPanelData callData = new OptionContractPanelData(p.getCall(), positionPanelKey);
			callArray.add(callData);

			// The strike cell wraps the call contract, so the Strike column reads its strike and
			// ATM flag from the call.
			OptionContractPanelData strikeData = new OptionContractPanelData(p.getCall(), true);
			strikeArray.add(strikeData);

			OptionContractPanelData putData = new OptionContractPanelData(p.getPut(), positionPanelKey);
			putArray.add(putData);

			// Get ATM row when set.
			if (!atmFound) {
				if (p.getCall().isATM()) {
					atmFound = true;
					atmRow = ndx;
				}
				ndx++;
			}

		}

		// Structure changes first so the three columns are rebuilt before the new rows are
		// reported.
		fireTableStructureChanged();
		fireTableDataChanged();
	}

	/**
	 * Returns 0 when no call is ATM or no data was set, since atmRow keeps its initial value.
	 */
	public int findATMrow() {
		return atmRow;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {

		// Every cell filled by setData holds an OptionContractPanelData, so each filled cell can
		// be edited and opens the contract panel editor.
		if (arrayData.get(columnIndex).get(rowIndex) instanceof OptionContractPanelData)
			return true;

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

	public int getRowCount() {

		// Before setData is called there are no rows; afterwards the count follows the
		// expiration's pair count, which equals each column list's size.
		if (data == null)
			return 0;

		return data.getExpiration().size();
	}

	public Object getValueAt(int row, int col) {
		return arrayData.get(col).get(row);
	}
}
