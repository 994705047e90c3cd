/*
 * Renders adjustment history rows: one label is restyled and reused for each cell, and the model
 * column picks which Event field it shows, in the order date, amount, description, quantity.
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

public class AdjustmentTableCellRender extends WebLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	SimpleDateFormat f = new SimpleDateFormat("MMM dd, yyyy");

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int rowIndex, int vColIndex) {

		setStyleId(DefaultStyles.tabledata.at(table));

		// Uses the model index so moved columns keep their field: with Amount dragged to the
		// front, view 0 maps to model 1.
		int ndx = table.convertColumnIndexToModel(vColIndex);
		// Each cell's value is the whole Event, and anything else fails this cast.
		Event data = (Event) value;

		switch (ndx) {
		case 0:
			this.setText(HistoryUtils.formatDateyyyyMMdd(data.getDate()));
			break;
		case 1:
			this.setText(data.getAmount().toString());
			break;
		case 2:
			this.setText(data.getAdjustment().getDescription());
			break;
		case 3:
			this.setText(data.getAdjustment().getQuantity().toString());
			break;
		}

		return this;

	}

	/**
	 * Layout and property-change calls are no-ops because the label is only stamped onto cells and
	 * never kept in a container.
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
