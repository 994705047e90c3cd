/*
 * Renders the select column by reusing this one checkbox. Each call sets the style, centering and
 * the row's selected flag, then returns the checkbox itself. Total rows get an empty label
 * instead, and the cell value must be a PortfolioGroupRow.
 */
package com.evvetia.tradehawk.portfolio.custom;

import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.evvetia.tradehawk.skin.DefaultStyles;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

public class PortfolioGroupTableBooleanCellRender  extends WebCheckBox  implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;
	
	PortfolioGroupTableBooleanCellRender check = this;
	 
	@Override
	public Component getTableCellRendererComponent(final JTable table,
			final Object value, final boolean isSelected, final boolean hasFocus,
			final int row, final int column) {
		int ndx = table.convertColumnIndexToModel(column);
		setStyleId ( DefaultStyles.tabledata.at(table) );
		PortfolioGroupRow data = (PortfolioGroupRow)value;

		int id1 = ((PortfolioGroupTHModel)table.getModel()).getActualColumnOrder(ndx);
		
		setHorizontalAlignment(CENTER);
		// A fresh empty label is returned, so total rows show no checkbox.
		if(data.isTotalRow()){
			return new WebLabel();}
		
		setSelected(data.isSelected());
		return this;
	}
	
	
	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
