/*
 * Draws every watchlist cell with one reused WebLabel. For each cell it converts the view column
 * to a model column and gets that column's id from WatchListTHModel. It switches on the id to set
 * text, icon and positive or negative style, reading from the row's WatchListModel, which arrives
 * as the cell value. Because one label serves every cell, text, icon and style are reset before
 * each switch. The empty validate, revalidate and firePropertyChange overrides make those calls do
 * nothing, so the repeated setters during painting trigger no layout or property events.
 */
package com.evvetia.tradehawk.watchlist;

import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.Component;
import java.text.SimpleDateFormat;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

public class WatchListTableCellRender extends WebLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    SimpleDateFormat f = new SimpleDateFormat("MMM dd, yyyy");
    SimpleDateFormat wf = new SimpleDateFormat("yyyy-MM-dd");
    WebPanel cellPanel;
    
    /**
     * The icons are loaded once, at construction, from the current theme's image folder.
     */
    ImageIcon iconQuick = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/quick-menu.png"));
    ImageIcon iconAlert = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/alert.png"));
    ImageIcon iconCancel = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
    
    public WatchListTableCellRender()
    {
        setHorizontalAlignment(SwingConstants.CENTER);
    }
	
	
	@Override
	public Component getTableCellRendererComponent(final JTable table, Object value,
            boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex)
	{
		int ndx;
        // Columns can be reordered in the view, so the model index is needed before looking up the
        // id.
        ndx = table.convertColumnIndexToModel ( vColIndex );
 
        // The neutral style is reset on every call because the previous cell may have left a
        // positive or negative style.
        setStyleId ( DefaultStyles.tabledata.at ( table ) );
        
        // This cast requires the table's model to be a WatchListTHModel.
        int id1 = ( ( WatchListTHModel ) table.getModel () ).getActualColumnOrder ( ndx );
        // The cell value must be the whole row object, not a single field.
        WatchListModel data = (WatchListModel) value;
        
        
       
        setText("");
        setIcon(null);
        switch ( id1 )
        {
        	 case 0: // Alert
        		 if(data.getIsNotificationRequired()!= null && data.getIsNotificationRequired())
        			 setIcon(iconAlert);
        		 else
        			 setText("");
        		 
        		 // The alert cell returns early, holding only the icon or blank text.
        		 return this;
        	
             case 1: // Symbol / contract name
            	 // If contract-name formatting throws, the raw symbol is shown instead.
            	 try {
            		setText(Util.getContractName(data.getSymbol()));
            	 }catch(Exception e) {
            		 setText(data.getSymbol());
            	 }
                 break;
            
            case 2: // Position
            	 // Null is treated as 0. As a worked case, -0.5 truncates to 0, so the text is
            	 // blank, but pos < 0 still applies the negative style.
            	 Double pos = data.getPosition() == null ? 0.0 : data.getPosition().doubleValue();
            	 if(pos.intValue() == 0)
            		 setText("");
            	 else
            		 setText(Util.fInteger(pos.doubleValue())); 
            	
                 if ( pos < 0 )
                 {
                     setStyleId ( DefaultStyles.tablenegativedata.at ( table ) );
                 }
                 else
                 {
                     setStyleId ( DefaultStyles.tablepositivedata.at ( table ) );
                 }
                 
                 break;
          
            case 3: // Price
                setText(data.getPrice());
                
                break;
            case 4: // Change
            	 
            	Double change = data.getChange() == null ? 0.0 : data.getChange().doubleValue(); 
            	
                 // A change of exactly zero counts as positive.
                 if ( change >= 0 )
                 {
                     setStyleId ( DefaultStyles.tablepositivedata.at ( table ) );
                 }
                 else
                 {
                     setStyleId ( DefaultStyles.tablenegativedata.at ( table ) );
                 }
                 
                 setText(Util.fDouble(change));
                 break;
        		
            case 5: // Change percentage
            	Double changePercentage = data.getChangePercentage() == null ? 0.0 : data.getChangePercentage().doubleValue(); 
            	
           	 
                if ( changePercentage >= 0 )
                {
                    setStyleId ( DefaultStyles.tablepositivedata.at ( table ) );
                }
                else
                {
                    setStyleId ( DefaultStyles.tablenegativedata.at ( table ) );
                }
                
                // A percent sign is appended after the value is formatted.
                setText(Util.fDouble(changePercentage.doubleValue()) +"%");
                
                 break;
        		
            // The chart column gets blank text, so this label never draws the chart itself.
            case 6: // Chart
            	if(data.getChart() != null) {
            	}
            	
            	setText("");
            	break;
            case 7: // Bid
            	setText(data.getBid());
            	break;
            case 8: // Ask
            	setText(data.getAsk());
            	break;
            case 9: // Volume
            	setText(data.getVolume());
            	break;
            	
            case 10: // Bid size
            	setText(data.getBidSize());
            	break;
            case 11: // Ask size
            	setText(data.getAskSize());
            	break;
            case 12: // Open
            	setText(data.getOpen());
            	break;
            case 13: // High
            	setText(data.getHigh());
            	break;
            case 14: // Low
            	setText(data.getLow());
            	break;
            case 15: // Close
            	setText(data.getClose());
            	break;
            case 16: // Size
            	setText(data.getSize());
            	break;
            case 17: // Open interest
            	setText(data.getOpenInterest());
            	break;
            // The quick-menu and cancel columns show only an icon.
            case 18: // Quick menu
            	setIcon(iconQuick);
            	break;
            case 19: // Cancel
            	setIcon(iconCancel);
            	break;
            case 20: // IV
            	setText(data.getIv());
            	break;
            case 21: // IVRank
            	setText(data.getIvRank());
            	break;
            case 22: // IVPercentile
            	setText(data.getIvPercentile());
            	break;
        }
        
        // Column ids outside 0 to 22 fall through and leave the label blank with the neutral
        // style.
        return this;
	}
	@Override
    public void validate()
    {
    }
 
    @Override
    public void revalidate()
    {
    }
 
    @Override
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
    {
       
    }
 
    @Override
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}
    /**
     * This returns the label's UI delegate straight from the superclass.
     */
    public ComponentUI getUI_2 ()
    {
        return super.getUI ();
    }
 
}
