/*
 * Draws each cell of an interest-history table by restamping one label with a field of the row's
 * Event. The field is the date, amount, interest description or interest quantity, chosen by model
 * column.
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

public class InterestTableCellRender extends WebLabel implements TableCellRenderer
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
       // Converting to the model index keeps each field with its column after the user drags
       // columns into another order.
       int ndx = table.convertColumnIndexToModel(vColIndex);
        
       // The model must return the whole Event for every column, since each case reads a different
       // field; any other type throws ClassCastException.
       data = (Event)value;
	   
        
       switch(ndx)
 	   {
 	   		case 0:
 	   			setText(HistoryUtils.formatDateyyyyMMdd(data.getDate()));
 	   			break;
 	   		case 1:
 	   			setText(data.getAmount().toString());
 	   			break;
 	   		case 2:
 	   			setText(data.getInterest().getDescription().toString());
 	   			break;
 	   		case 3:
 	   			setText(data.getInterest().getQuantity().toString());
 	   			break;
 	   		
 	   
 	   }
      
       return this;
    }
    
    /**
     * These empty overrides skip layout and property-change work each time this one label is
     * restamped for a cell.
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
