/*
 * Cell editor that shows a checkbox in the select column of the group table. The two-argument
 * constructor wraps a given checkbox in a delegate that reads and writes its selected state.
 * getTableCellEditorComponent then loads that state from the row's isSelected flag when the model
 * column id is 0. PortfolioGroupTHModel.setValueAt toggles the row itself rather than storing the
 * Boolean this editor returns.
 */
package com.evvetia.tradehawk.portfolio.custom;

import com.alee.laf.checkbox.WebCheckBox;
import com.alee.managers.style.StyleId;
import com.alee.utils.swing.WebDefaultCellEditor;

import java.awt.Component;

import javax.swing.JTable;

/**
 * This is the group checkbox editor.
 * 
 *
 */
public class PortfolioGroupCheckboxEditor  extends WebDefaultCellEditor<WebCheckBox> {

    private static final long serialVersionUID = 1L;

    public PortfolioGroupCheckboxEditor ()
    {
        super ( new WebCheckBox () );
        // A single click starts the edit, rather than the default double click.
        setClickCountToStart ( 1 );
    }

    public PortfolioGroupCheckboxEditor(final WebCheckBox checkbox, final boolean isChecked )
    {

        super ();
        
        this.editorComponent = checkbox;
        // The delegate links the cell value to the given checkbox: setValue ticks or clears it,
        // and getCellEditorValue reports whether it is ticked.
        delegate = new EditorDelegate<Boolean> ()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void setValue ( final Boolean value )
            {	
                checkbox.setSelected ( value );
            }

            @Override
            public Boolean getCellEditorValue ()
            {
                return checkbox.isSelected ();
            }
        };
    }

    @Override
    public Component getTableCellEditorComponent ( JTable table, Object value, boolean isSelected, int row, int column )
    {
    	editorComponent.setStyleId ( StyleId.tableCellEditorBoolean.at ( table ) );
    	
		// The view column is turned into a model column first, because the user may have reordered
		// columns. The model then maps that index to the column's id.
		int ndx = table.convertColumnIndexToModel(column);
		
		// The table is the custom group table: its model is a PortfolioGroupTHModel and its rows
		// are PortfolioGroupRows.
		int id1 = ((PortfolioGroupTHModel)table.getModel()).getActualColumnOrder(ndx);

		PortfolioGroupRow data = (PortfolioGroupRow)value;

		// Only the select column (id 0) loads the row's flag. For any other id the checkbox keeps
		// whatever state it already had.
		if(id1 == 0){
			delegate.setValue ( data.isSelected() );
		}
        
        return editorComponent;
    }
}
