/*
 * Shows the order history in a table where one shared renderer draws every cell from its row's
 * whole RememberOrderRecord. A mouse press on the first column deletes that record from both the
 * shared list and the model. A press on any other column loads the record into the order ticket
 * given to the constructor. The renderer chooses which field to show from the column index,
 * following the order set in RememberOrdersColumns.
 */
package com.evvetia.tradehawk.ordertickets.remember;

import com.alee.laf.label.WebLabel;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.components.thtable.THTable;
import com.evvetia.tradehawk.ordertickets.option.HorizontalOptionTicket;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.positiontab.ChartMode;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

public class RememberOrdersTable extends THTable {
	TableCellRenderer cellRenderer;
	 String key;
	 ChartMode chartMode=ChartMode.THEO;
	 HorizontalOptionTicket ticket;
	
	public RememberOrdersTable(THModel m,String key,HorizontalOptionTicket ticket) {
		 super(m);
		 this.ticket=ticket;
		 this.key=key;
		 // A single renderer instance is created once here and reused for every cell.
		 cellRenderer = new RememberOrdersTable.MyTableCellRenderer();	 
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {					 
					int columnIndex = columnAtPoint(e.getPoint());
		            int rowIndex = rowAtPoint(e.getPoint());
		            // Converting to the model index makes the delete test refer to the icon column
		            // as the model defines it, wherever that column has been dragged.
		            int column = convertColumnIndexToModel(columnIndex);
		            if (column==0) {
		            	RememberOrdersModel model = (RememberOrdersModel) getModel();
			            // Each cell holds its row's whole record, so the value can be cast
			            // straight to RememberOrderRecord.
			            RememberOrderRecord rec = (RememberOrderRecord) model.getValueAt(rowIndex, columnIndex);
			            RememberOrdersUtil.getOrders().remove(rec);
			            model.removeData(rec);
			            // removeData fires no change event itself, so the table is refreshed here.
			            model.fireTableDataChanged();
		            }else {
		            	RememberOrdersModel model = (RememberOrdersModel) getModel();
			            RememberOrderRecord rec = (RememberOrderRecord) model.getValueAt(rowIndex, columnIndex);
			            ticket.loadSavedOrder(rec);
		            }
				} 
			 });	
		}
	 
	 @Override
	 public TableCellRenderer getCellRenderer(int row, int column) {
		 return cellRenderer;
	 }
	 
	 public void setChartMode(ChartMode mode) {
		 chartMode=mode;
		 repaint();
	 }
	 
	 public class MyTableCellRenderer extends WebLabel implements TableCellRenderer
		{
		    private static final long serialVersionUID = 1L;
		   
		    private SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			private ImageIcon iconCancel = new ImageIcon(this.getClass().getResource(Util.getThemeName()+"/images/buttons/cancel.png"));
		        
	        public MyTableCellRenderer()  {
	            super();
	            setHorizontalAlignment(SwingConstants.CENTER);
	            setStyleId(DefaultStyles.valuelabel);
	        }
	        /**
	         * Layout and property-change calls are ignored because this label only paints cells,
	         * which saves work for every cell drawn.
	         */
	        @Override
	        public void validate() {}
	        @Override
	        public void revalidate() {}
	        @Override
	        protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}
	        @Override
	        public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}
	        public ComponentUI getUI_2() {
				return super.getUI();
			}
	
	    @Override
	    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex ) 
	    {
	    	RememberOrderRecord data = (RememberOrderRecord) value;
	    	// One label draws every cell, so the icon set for the delete column is cleared first
	    	// to keep it out of the other columns.
	    	setIcon(null);
	        switch (vColIndex) {
	        case 0:
	        	setIcon(iconCancel);
	            break;
	        case 1:
	        	// Uses the same yyyy-MM-dd HH:mm:ss pattern that the panel's Find filter searches.
	        	setText(dformat.format(data.getWhen()));
	        	break;
	        case 2:
	        	setText(data.getSymbol());
	        	break;
	        case 3:
	        	setText(data.getName());
	        	break;
	        case 4:	        		
	        	setText(data.getType());
	        	break;
	        case 5:
	        	setText(Util.fInteger(data.getSize()));
	        	break;	   
	        case 6:
	        	setText(Util.fDouble(data.getPrice()));
	        	break;	   
	        case 7:
	        	setText(data.getTif());
	        	break;	   
	        
	        }
	        return this;
	    }
	}
}
