/*
 * Draws each cell of a withdrawal-history table by restamping one label with a field of the row's
 * Event. The field is the date, amount, withdrawal description or quantity, chosen by model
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

public class WithdrawalTableCellRender extends WebLabel implements TableCellRenderer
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
       // Converting to the model index keeps each field with its column even after the user
       // reorders columns.
       int ndx = table.convertColumnIndexToModel(vColIndex);
        
       // Each cell value must be the row's whole Event, and cases 2 and 3 expect getWithdrawal()
       // to be non-null.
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
 	   			setText(data.getWithdrawal().getDescription().toString());
 	   			break;
 	   		case 3:
 	   			setText(data.getWithdrawal().getQuantity().toString());
 	   			break;
 	   		
 	   
 	   }
      
       return this;
    }
    
    /**
     * These no-op overrides skip layout and property-change work each time this shared label is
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
