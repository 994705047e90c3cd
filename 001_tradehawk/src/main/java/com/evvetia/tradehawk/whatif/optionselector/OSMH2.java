/*
 * Supplies a three-column header whose outer columns name the quantity shown for calls and puts,
 * with Strike between them. setData starts both outer columns at Mid, and updateColumns relabels
 * both of them from a short key. The model reports no rows and no editable cells, so only the
 * header matters.
 */
package com.evvetia.tradehawk.whatif.optionselector;

import com.evvetia.tradehawk.components.optioncontractpanel.OptionContractPanelData;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class OSMH2 extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private ArrayList<String> columns = new ArrayList<String>();
	private OptionExpiration data;
	private ArrayList<ArrayList<?>> arrayData = new ArrayList<>();
	private int atmRow = 0;

	public OSMH2() {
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

		columns.add("Mid");
		columns.add("Strike");
		columns.add("Mid");

		this.fireTableStructureChanged();
		fireTableDataChanged();
	}

	/**
	 * Matching ignores case, so "IVOL" and "ivol" both give iVol and "oi" gives O/I. An unknown
	 * key leaves str empty and blanks both outer headers. A null key throws NullPointerException
	 * at the first equalsIgnoreCase.
	 */
	public void updateColumns(String s) {
		String str = "";
		if (s.equalsIgnoreCase("mid"))
			str = "Mid";
		else
		if (s.equalsIgnoreCase("trade"))
			str = "Trade";
		else
		if (s.equalsIgnoreCase("bid"))
			str = "Bid";
		else
		if (s.equalsIgnoreCase("ask"))
			str = "Ask";
		else
		if (s.equalsIgnoreCase("vol"))
			str = "Volume";
		else
		if (s.equalsIgnoreCase("oi"))
			str = "O/I";
		else
			if (s.equalsIgnoreCase("ivol"))
				str = "iVol";
			else
			if (s.equalsIgnoreCase("delta"))
				str = "Delta";
			else
			if (s.equalsIgnoreCase("gamma"))
				str = "Gamma";
			else
			if (s.equalsIgnoreCase("vega"))
				str = "Vega";
			else
			if (s.equalsIgnoreCase("theta"))
				str = "Theta";
			else
			if (s.equalsIgnoreCase("rho"))
				str = "Rho";

		// Columns 0 and 2 always share one label, and index 1 keeps Strike.
		columns.set(0, str);
		columns.set(2, str);
		// A structure event makes the JTable rebuild its header with the new names.
		this.fireTableStructureChanged();

	}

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
		// Zero rows, so getValueAt is never reached on the empty column lists.
		return 0;
	}

	@Override
	public Object getValueAt(int row, int col) {
		return arrayData.get(col).get(row);
	}

}
