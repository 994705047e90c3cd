/*
 * Draws each cell of an option-history table by restamping one label with a field of the row's
 * Event. The field is the event type, the amount, or the option's type, description or quantity,
 * chosen by model column.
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

public class OptionTableCellRender extends WebLabel implements TableCellRenderer
{	
	private static final long serialVersionUID = 1L;
	
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    SimpleDateFormat displayFormatter = new SimpleDateFormat("MMM dd, yyyy");
	 
	
    public Component getTableCellRendererComponent(
        JTable table, Object value, boolean isSelected,
        boolean hasFocus, int rowIndex, int vColIndex) 
    {
 	   setStyleId(DefaultStyles.tabledata.at(table));
 	   Event data;
       // Using the model index keeps each field with its column even after columns are dragged
       // into another order.
       int ndx = table.convertColumnIndexToModel(vColIndex);
        
       // Each cell value must be the row's whole Event, and cases 2 to 4 also expect getOption()
       // to be non-null.
       data = (Event)value;
	   
        
       switch(ndx)
 	   {
 	   		case 0:
 	   			setText(data.getType());
 	   			break;
 	   		case 1:
 	   			setText(data.getAmount().toString());
 	   			break;
 	   		case 2:
 	   			setText(data.getOption().getOptionType());
 	   			break;
 	   		case 3:
 	   			setText(data.getOption().getDescription());
 	   			break;
 	   		case 4:
 	   			setText(data.getOption().getQuantity().toString());
 	   			break;
 	   
 	   }
      
       return this;
    }
    
    /**
     * These empty overrides avoid layout and property-change work every time the shared label is
     * restamped.
     */
    public void validate() {}
    public void revalidate() {}
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}
   
    
      public ComponentUI getUI_2 ()
      {
          return super.getUI ();
      }
}
