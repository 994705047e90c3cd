/*
 * Shows a THModel in a styled WebLaF table, taking preferred column widths from a parallel list of
 * THColumnInfo where entry i sets column i. Every cell is painted by one shared renderer, either
 * the one passed in or an inner JLabel-based default. updateModel swaps the data model by hand and
 * installs a fresh sorter, and resizeColumns reapplies the stored widths.
 */
package com.evvetia.tradehawk.components.thtable;

import com.alee.laf.table.WebTable;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.skin.DefaultStyles;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class THTable extends WebTable {
	private static final long serialVersionUID = 1L;
 
	private TableCellRenderer cellRenderer;
	public ArrayList<THColumnInfo> columns;

	public THTable(THModel m, TableCellRenderer renderer, ArrayList<THColumnInfo> columns) {
        
            setModel(m);
         
     
            this.setStyleId(DefaultStyles.thtable);
           this.getTableHeader().putClientProperty("styleId", DefaultStyles.thtableheader);
           this.setAutoCreateRowSorter(true);
           
             if (renderer != null)  {
            	 cellRenderer = renderer;
            } else {
            	cellRenderer = new MyTableCellRenderer(); 
            }
            this.columns = columns;
            setIntercellSpacing(new Dimension(0, 1));
                
            // Assumes the model has at least as many columns as the list has entries; getColumn
            // throws otherwise, unlike the guarded loop in resizeColumns.
            for (int i = 0; i < columns.size(); i++) {
                    TableColumn col = this.getColumnModel().getColumn(i);
                    THColumnInfo info = columns.get(i);
                   
                    col.setPreferredWidth(info.getWidth());
            }
    
    }
	/**
	 * Entries past the current column count are skipped, so a list longer than the model is
	 * tolerated. With the single-argument constructor the list stays null until setColumns is
	 * called.
	 */
	public void resizeColumns() {
		
	        for (int i = 0; i < columns.size(); i++) {
	        	if (this.getColumnModel().getColumnCount() > i) {
	                TableColumn col = this.getColumnModel().getColumn(i);
	                THColumnInfo info = columns.get(i);
	               
	                col.setPreferredWidth(info.getWidth());
	        	} 
	        }
	}
	
	/**
	 * Only stores the list; column widths change when resizeColumns is next called.
	 */
	public void setColumns(ArrayList<THColumnInfo> columns) {
		this.columns = columns;
		
	}
	public ArrayList<THColumnInfo> getColumns() {
		return this.columns;
	}
	
	/**
	 * Leaves columns null and does not turn on the automatic row sorter.
	 */
	public THTable(THModel m) {
		
		setModel(m);
		cellRenderer = new MyTableCellRenderer();
		
	
	}
	public void setSorter(TableRowSorter<TableModel> sorter) {
		
		
		    // Sorter is applied on the event dispatch thread
	        CoreSwingUtils.invokeOnEventDispatchThread ( () -> {
	           
	             setRowSorter(sorter);
	        } );
	}
	public void updateModel(final TableModel dataModel) {
        if ( dataModel == null )
        {
            throw new IllegalArgumentException ( "Cannot set a null TableModel" );
       }
       
        // Saving old model
        final TableModel old = this.dataModel;

        // Removing old model listeners
        if ( old != null )
        {
            old.removeTableModelListener ( this );
        }

        // Setting new model reference and updating connected listeners
        this.dataModel = dataModel;
        this.dataModel.addTableModelListener ( this );
        // A HEADER_ROW event makes JTable treat the whole structure as changed, so columns may be
        // rebuilt from the new model and earlier widths lost until resizeColumns runs.
        tableChanged ( new TableModelEvent ( dataModel, TableModelEvent.HEADER_ROW ) );
        firePropertyChange ( "model", old, dataModel );

        // Updating sorter for the new dataModel
        if ( getAutoCreateRowSorter () )
        {
            // The old sorter is bound to the old model, so a new one is built for dataModel.
            setRowSorter ( new TableRowSorter<> ( dataModel ) );
        }
    }
	
	
	
 

	  
	/**
	 * Row and column are ignored; every cell uses the same renderer.
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		return cellRenderer;
		
	}
 
	
	 /**
	  * Serves only as a painting stamp, so the empty overrides below skip property-change events
	  * and layout work on each cell paint.
	  */
	 public class MyTableCellRenderer extends JLabel implements TableCellRenderer {
		private static final long serialVersionUID = 1L;
		 
		 	@Override
			public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
				
			}
		 	@Override
		 	 protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		 		
		 	 }
		 	@Override
	        public void validate() { }
		 	@Override
	        public void revalidate() { }
		 	@Override
		    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
		          setText("Hello"); 
		          return this;
		    }
	    }
	 public ComponentUI getUI_2() {
		 return super.getUI();
	 }
	
}
