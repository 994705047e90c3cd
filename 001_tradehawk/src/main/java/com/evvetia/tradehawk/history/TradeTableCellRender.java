/*
 * Draws each cell of a trade-history table from the row's Event, reusing one label for the text
 * columns and one prebuilt quick-menu button for the last column. The model column picks the
 * field: symbol or contract name, description, date, trade type, quantity, commission, price, or
 * the button.
 */
package com.evvetia.tradehawk.history;

import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.accountData.history.Event;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderType;
import com.evvetia.tradehawk.util.Util;

import java.awt.Component;
import java.text.SimpleDateFormat;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

public class TradeTableCellRender extends WebLabel implements TableCellRenderer
{	
	
	private static final long serialVersionUID = 1L;
	
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    SimpleDateFormat displayFormatter = new SimpleDateFormat("MMM dd, yyyy");
	 
    WebButton	menu;
    
    /**
     * Builds the button once, so every row of column 7 paints the same instance. The icon is
     * loaded from the current theme's folder on the classpath.
     */
    public TradeTableCellRender()
    {
    	ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/quick-menu.png"));
      
    	menu = new WebButton(DefaultStyles.header_panelbutton);
    	menu.setIcon(icon);
    }
    
    public Component getTableCellRendererComponent(
        JTable table, Object value, boolean isSelected,
        boolean hasFocus, int rowIndex, int vColIndex) 
    {
 	   setStyleId(DefaultStyles.tabledata.at(table));
 	   Event data;
       int ndx = table.convertColumnIndexToModel(vColIndex);
       data = (Event)value;
       
       
       
       switch(ndx)
 	   {
 	   		case 0:
 	   			// The lowercased trade type must match an EvvetiaOrderType constant name, or
 	   			// valueOf throws IllegalArgumentException. For example, "OPTION" becomes "option"
 	   			// and shows Util.getContractName(symbol), while "equity" or any other constant
 	   			// shows the raw symbol.
 	   			switch(EvvetiaOrderType.valueOf(data.getTrade().getTradeType().toLowerCase()))
 	   			{
 	   				case equity:
 	   					setText(data.getTrade().getSymbol());
 	   					return this;
 	   				
 	   				case option:
 	   					setText(Util.getContractName(data.getTrade().getSymbol()));
 	   					return this;
 	   					
 	   				default:
 	   					setText(data.getTrade().getSymbol());
 	   					return this;
 	   			}
 	   					

 	   					
 	   					
 	   		case 1:
 	   			setText(data.getTrade().getDescription());
 	   			break;
 	   		case 2:
 	   			setText(HistoryUtils.formatDateyyyyMMdd(data.getDate()));
 	   			break;
 	   		case 3:
 	   			setText(data.getTrade().getTradeType());
 	   			break;
 	   		case 4:
 	   			setText(data.getTrade().getQuantity().toString());
 	   			break;
 	   		case 5:
 	   			setText(data.getTrade().getCommission().toString());
 	   			break;
 	   		case 6:
 	   			setText(data.getTrade().getPrice().toString());
 	   			break;	
 	   		case 7:
 	   			// Returns the button rather than this label, so this column paints the icon
 	   			// instead of text.
 	   			return menu;
 	   
 	   }
      
       return this;
    }
    
    /**
     * These no-op overrides skip layout and property-change work on each restamp.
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
