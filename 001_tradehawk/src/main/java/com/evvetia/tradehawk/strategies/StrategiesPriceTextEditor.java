/*
 * Edits a price cell in a table backed by StrategiesOrderTHModel, using a WebSpinner. The delegate
 * passes the spinner's value in and out as a Double. When editing starts in the average-price
 * column, the spinner is loaded with the order's average fill price. Other columns keep whatever
 * value the spinner already holds.
 */
package com.evvetia.tradehawk.strategies;

import com.alee.laf.spinner.WebSpinner;
import com.alee.utils.swing.WebDefaultCellEditor;
import com.evvetia.tradehawk.orderpanel.OrderRowData;

import java.awt.Component;

import javax.swing.JTable;

public class StrategiesPriceTextEditor extends WebDefaultCellEditor<WebSpinner> {

	private static final long serialVersionUID = -938369851474969011L;

	public StrategiesPriceTextEditor(WebSpinner textSpinner, Double textValue) {
        super();

		this.editorComponent = textSpinner;
		
        this.delegate = new EditorDelegate<Double>() {
			private static final long serialVersionUID = 1L;

			public void setValue(Double value) {
                textSpinner.setValue(value);
            }

            public Double getCellEditorValue() {
                // The cast assumes the spinner model holds Double values; any other number type
                // would throw ClassCastException.
                return (Double) textSpinner.getValue();
            }
        };

    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    	OrderRowData data = (OrderRowData) value;
        int ndx = table.convertColumnIndexToModel( column );
		// The view column is mapped to a model index and then to the model's stable column id, so
		// AVG_PRICE is matched even after columns are reordered.
		int id =  ((StrategiesOrderTHModel)table.getModel()).getActualColumnOrder(ndx);
		
        if (id ==  StrategiesOrderTHModel.AVG_PRICE) {
    		delegate.setValue(data.getOrder().getEvvetiaOrder().getAvgFillPrice());        	
        }
    	
        return editorComponent;
    }

}
