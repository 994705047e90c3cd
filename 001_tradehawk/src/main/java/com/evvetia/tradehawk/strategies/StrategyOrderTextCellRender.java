/*
 * Renders text cells of the strategies order table, choosing what to show by the model column id
 * that the view column maps to. Header rows get a new label holding the symbol in view column 0
 * and the group quantity, formatted as an integer, in the quantity column. Other rows reuse this
 * text field for the last fill quantity, average fill price or description. Cash rows instead get
 * a new value label for their quantity. Columns not matched return the field with the text left
 * from its previous use.
 */
package com.evvetia.tradehawk.strategies;

import com.alee.laf.label.WebLabel;
import com.alee.laf.text.WebTextField;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang.StringUtils;

/**
 * This is the default text renderer for strategies orders table.
 * 
 */

public class StrategyOrderTextCellRender extends WebTextField implements TableCellRenderer
{
	private static final long serialVersionUID = 1L;

	public Component getTableCellRendererComponent ( final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,  final int row, final int column )
    {
		setStyleId ( DefaultStyles.tabledata.at ( table ) );
		
    	final OrderRowData data = (OrderRowData)value;
    	setHorizontalAlignment(SwingConstants.CENTER);
    	// This one field is shared by every cell, so the tooltip is cleared first and only
    	// description cells set a new one.
    	setToolTipText(null);

        final int ndx = table.convertColumnIndexToModel(column);
        int columnId = ((StrategiesOrderTHModel)table.getModel()).getActualColumnOrder(ndx);
        
        // column ids: 7 quantity, 14 average fill price, 1 description
        if (data.isHeader()) {
        	final WebLabel qtyLabel = new WebLabel();
        	qtyLabel.setStyleId ( DefaultStyles.strike.at ( table ) );
        	qtyLabel.setHorizontalAlignment(SwingConstants.LEFT);
        	// This test uses the view index, so the symbol stays in the leftmost column even after
        	// columns are reordered.
        	if (column == 0) {
        		qtyLabel.setText(data.getSymbol());
        	}
        	if (columnId == StrategiesOrderTHModel.QUANTITY) {
        		qtyLabel.setStyleId ( DefaultStyles.strike.at ( table ) );
            	qtyLabel.setHorizontalAlignment(SwingConstants.CENTER);
            	// A header row without a quantity leaves this label empty.
            	if (data != null && data.getQuantity() != null) {
            		qtyLabel.setText(Util.fInteger(data.getQuantity().doubleValue()));
            	}
        	}
        	return qtyLabel;
        } else {
            // Non-cash rows show the quantity in the shared text field, while cash rows get a
            // separate label component styled as table data.
            if (columnId == StrategiesOrderTHModel.QUANTITY && !data.isCash()) {
            	setText(String.valueOf(data.getOrder().getEvvetiaOrder().getLastFillQuantity().intValue()));
            	return this;
            } else if (columnId == StrategiesOrderTHModel.QUANTITY && data.isCash()) {
            	final WebLabel qtyLabel = ComponentFactory.getValueLabel("");
            	qtyLabel.setHorizontalAlignment(SwingConstants.CENTER);
            	qtyLabel.setStyleId ( DefaultStyles.tabledata.at ( table ) );
            	qtyLabel.setText(String.valueOf(data.getOrder().getEvvetiaOrder().getLastFillQuantity().intValue()));
            	return qtyLabel;
            }
            else if (columnId == StrategiesOrderTHModel.AVG_PRICE) {
            	setText(Util.fDouble(data.getOrder().getEvvetiaOrder().getAvgFillPrice()));
            	return this;
            }
            else if (columnId == StrategiesOrderTHModel.DESCRIPTION) {
            	// A null or empty description shows as an empty string, and a tooltip is only set
            	// when there is text to show.
            	setText(StringUtils.isEmpty(data.getDescription())? "": data.getDescription());
            	if (!StringUtils.isEmpty(data.getDescription())) {
            		setToolTipText(StringUtils.isEmpty(data.getDescription())? "": data.getDescription());
            	}
            	return this;
            }
            else {
            	return this;
            }
        }
    }
	
	/**
	 * Returns the component UI as set on the super class.
	 */
	public ComponentUI getUI_2()
	{
		return super.getUI ();
	}
}
