/*
 * Renders the selection check box in the strategies order table from each row's OrderRowData. One
 * check box instance is restyled, centred and returned for every ordinary row, set from the row's
 * selected flag. Header rows get a fresh empty label instead, so no check box appears on them.
 */
package com.evvetia.tradehawk.strategies;

import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.skin.DefaultStyles;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

/**
 * Check box renderer for the strategies orders table.
 */

public class StrategyOrderTableBooleanCellRender extends WebCheckBox implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;
	
	StrategyOrderTableBooleanCellRender check = this;

	public Component getTableCellRendererComponent ( final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,  final int row, final int column )
    {
        final int ndx = table.convertColumnIndexToModel(column);
        setStyleId(DefaultStyles.tabledata.at(table));
        
        final OrderRowData data = (OrderRowData)value;
        ((StrategiesOrderTHModel)table.getModel()).getActualColumnOrder(ndx);
        
        setHorizontalAlignment(SwingConstants.CENTER);
        if (data.isHeader()) {
        	// header rows show an empty label
        	return new WebLabel();
        }
        
        // The same component is reused for every cell, so the selected state is set on each call,
        // both true and false; otherwise one row's state would carry into the next row drawn.
        setSelected(data.isSelected());
        return this;
    }
	
	/**
	 * Returns the component UI as set on the super class.
	 */
	public ComponentUI getUI_2()
	{
		return super.getUI ();
	}
}
