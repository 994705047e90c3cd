/*
 * Header-only table model whose two outer columns name the value shown for calls and puts, with
 * Strike between them. setData resets the names to Mid, Strike, Mid and fires structure and data
 * events. updateColumns then turns a mode code into a display name and writes it into columns 0
 * and 2. Call setData before updateColumns: columns.set needs the three entries that setData adds.
 * getRowCount is 0, so the header is the only thing shown.
 */
package com.evvetia.tradehawk.components.optionselectorsingleexpiration;

import com.evvetia.tradehawk.components.optioncontractpanel.OptionContractPanelData;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * 
 * Header-only model for the Single Expiration Options table. It supplies the
 * value-mode column names around the Strike column and holds no rows.
 * 
 * 
 */
@SuppressWarnings("rawtypes")
public class OSMH2  extends AbstractTableModel {


	private static final long  serialVersionUID  = 1L;
	private ArrayList<String> columns = new ArrayList<String>();

	private OptionExpiration data;

	private ArrayList<ArrayList<?>> arrayData = new ArrayList<ArrayList<?>>();

	private int atmRow = 0;

	/**
	 * Reset the header columns for the given expiration.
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

		// Mid is the default label, matching the "mid" default of OST.columnMode.
		columns.add("Mid");
		columns.add("Strike");
		columns.add("Mid");

		fireTableStructureChanged();
		fireTableDataChanged();
	}

	/**
	 * The mode is matched ignoring case, so "IVOL" and "ivol" both give "iVol". An unrecognised
	 * code leaves name as "", which blanks both outer headers. A null mode throws
	 * NullPointerException.
	 */
	public void updateColumns(String mode) {
		String name = "";

		if (mode.equalsIgnoreCase("mid"))
			name = "Mid";
		else if (mode.equalsIgnoreCase("trade"))
			name = "Trade";
		else if (mode.equalsIgnoreCase("bid"))
			name = "Bid";
		else if (mode.equalsIgnoreCase("ask"))
			name = "Ask";
		else if (mode.equalsIgnoreCase("vol"))
			name = "Volume";
		else if (mode.equalsIgnoreCase("oi"))
			name = "O/I";
		else if (mode.equalsIgnoreCase("ivol"))
			name = "iVol";
		else if (mode.equalsIgnoreCase("delta"))
			name = "Delta";
		else if (mode.equalsIgnoreCase("gamma"))
			name = "Gamma";
		else if (mode.equalsIgnoreCase("vega"))
			name = "Vega";
		else if (mode.equalsIgnoreCase("theta"))
			name = "Theta";
		else if (mode.equalsIgnoreCase("rho"))
			name = "Rho";

		// The call side and the put side get the same label, so the headers stay matched around
		// Strike at index 1.
		columns.set(0, name);
		columns.set(2, name);

		// Only a structure event is fired, because there are no rows whose data could change.
		fireTableStructureChanged();
	}

	public int findATMrow() {
		return atmRow;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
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
	 * No rows, so getValueAt is never reached on the empty lists.
	 */
	public int getRowCount() {
		return 0;
	}

	public Object getValueAt(int row, int col) {
		return arrayData.get(col).get(row);
	}
}
