package com.evvetia.tradehawk.history;

import com.evvetia.tradehawk.skin.DefaultStyles;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Renders the single placeholder row of an empty history: the row is a String, shown as it is.
 */
public class NoRecordsTableCellRender extends DefaultTableCellRender
{
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int rowIndex, int vColIndex)
	{
		setStyleId(DefaultStyles.tabledata.at(table));
		// The column is ignored, so every cell of the placeholder row shows the same text. A null
		// value shows as empty.
		setText(value == null ? "" : value.toString());
		return this;
	}
}
