/*
 * Renders dividend history rows by reusing one restyled label for each cell; the model column
 * chooses the Event field shown, in the order date, dividend description, dividend quantity,
 * amount.
 */
package com.evvetia.tradehawk.history;

import com.alee.laf.label.WebLabel;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.Event;

import java.awt.Component;
import java.text.SimpleDateFormat;

import javax.swing.JTable;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

public class DividendTableCellRender extends WebLabel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;

	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	SimpleDateFormat f = new SimpleDateFormat("MMM dd, yyyy");

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int rowIndex, int vColIndex) {

		// Style is resolved against the table passed in, so one renderer can serve tables styled
		// differently.
		setStyleId(DefaultStyles.tabledata.at(table));

		// Converted to the model index so reordered columns still show their own field.
		int ndx = table.convertColumnIndexToModel(vColIndex);
		Event data = (Event) value;

		switch (ndx) {
		case 0:
			this.setText(HistoryUtils.formatDateyyyyMMdd(data.getDate()));
			break;
		case 1:
			this.setText(data.getDividend().getDescription());
			break;
		case 2:
			this.setText(data.getDividend().getQuantity().toString());
			break;
		case 3:
			this.setText(data.getAmount().toString());
			break;
		}

		return this;

	}

	/**
	 * No-op overrides skip revalidation and property events each time the shared label is
	 * reconfigured for a cell.
	 */
	@Override
	public void validate() {
	}

	@Override
	public void revalidate() {
	}

	@Override
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
	}

	@Override
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
	}

	public ComponentUI getUI_2() {
		return super.getUI();
	}

}
