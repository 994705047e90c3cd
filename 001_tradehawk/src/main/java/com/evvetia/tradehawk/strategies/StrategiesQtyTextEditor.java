/*
 * Edits the quantity cell of the strategies order table with a spinner. The constructor installs
 * the given spinner as the editor component, plus a delegate that reads and writes the spinner's
 * Integer value. When editing starts, getTableCellEditorComponent maps the view column to the
 * model's column id. Only for the quantity column does it seed the spinner with the order's last
 * fill quantity.
 */
package com.evvetia.tradehawk.strategies;

import com.alee.laf.spinner.WebSpinner;
import com.alee.utils.swing.WebDefaultCellEditor;
import com.evvetia.tradehawk.orderpanel.OrderRowData;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Spinner editor for the quantity column in the strategies order table.
 *
 */
public class StrategiesQtyTextEditor extends WebDefaultCellEditor<WebSpinner>
{
	private static final long serialVersionUID = -938369851474969011L;

	public StrategiesQtyTextEditor(final WebSpinner textSpinner, final Integer textValue) 
	{
        // Assigning editor component
        this.editorComponent = textSpinner;

        // Assigning delegate
        this.delegate = new EditorDelegate<Integer> ()
        {
			private static final long serialVersionUID = 1L;
			public void setValue ( final Integer value )
            {
                textSpinner.setValue ( value );
            }
            public Integer getCellEditorValue ()
            {
                // The cast requires the spinner's model to yield Integer values; any other number
                // type throws ClassCastException here.
                return ( Integer )textSpinner.getValue ();
            }
        };
    }
	
	public Component getTableCellEditorComponent ( final JTable table, final Object value, final boolean isSelected, final int row, final int column )
    {
		final OrderRowData data = (OrderRowData)value;
		
		// Columns can be reordered in the view, so the view index is converted to a model index
		// before the model maps it to a column id.
		final int ndx = table.convertColumnIndexToModel(column);
		int id = ((StrategiesOrderTHModel)table.getModel()).getActualColumnOrder(ndx);
		
		// quantity column
		if (id == StrategiesOrderTHModel.QUANTITY) {
			// For any other column the spinner keeps whatever value it last held.
			this.delegate.setValue(data.getOrder().getEvvetiaOrder().getLastFillQuantity().intValue());
		}
		
        // Returning spinner editor component
        return this.editorComponent;
    }
}
