package com.evvetia.tradehawk.components.optionselectorsingleexpiration;

import com.alee.laf.table.WebTable;

import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Header row above an option table: a table without rows over a header model (OSMH or OSMH2 of
 * either option selector), whose columns line up with the option table below it.
 */
public class OSTH extends WebTable {

	private static final long serialVersionUID = 1L;

	/**
	 * Preferred width applied to every column by resizeColumns, the same as the option table's.
	 */
	protected int theSize = 120;

	public OSTH(TableModel m) {
		super();
		setModel(m);
		setAutoResizeMode(WebTable.AUTO_RESIZE_ALL_COLUMNS);
		setRowSelectionAllowed(false);
		// The columns must stay in step with the option table below.
		getTableHeader().setReorderingAllowed(false);
		getTableHeader().setResizingAllowed(false);
	}

	/**
	 * Call after the model's structure changes, since a structure change rebuilds the columns.
	 */
	public void resizeColumns() {
		// All columns get the same preferred width so they line up with an option table using the
		// same size.
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			TableColumn c = getColumnModel().getColumn(i);
			c.setPreferredWidth(theSize);
		}
		setShowGrid(false);
	}
}
