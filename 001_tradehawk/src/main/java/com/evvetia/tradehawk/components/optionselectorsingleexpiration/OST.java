/*
 * WebTable that shows the call/strike/put grid built by OSM. One shared MyTableCellRenderer paints
 * every cell. The strike column is drawn as a centred, styled label, and call and put cells are
 * drawn by one reused OptionContractPanel that uses columnMode. A click opens
 * TableDeleteButtonEditor, which fills its own panel with the clicked contract and ends editing at
 * once. columnMode is the state shared by the renderer and the editor.
 */
package com.evvetia.tradehawk.components.optionselectorsingleexpiration;

import com.alee.laf.label.WebLabel;
import com.alee.laf.table.WebTable;
import com.evvetia.tradehawk.components.optioncontractpanel.OptionContractPanel;
import com.evvetia.tradehawk.components.optioncontractpanel.OptionContractPanelData;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * The Options table JTable widget.
 * 
 * 
 */
public class OST  extends 
WebTable {


	private static final long  serialVersionUID  = 1L;

	private TableCellRenderer cellRenderer;

	/**
	 * Mode code passed to OptionContractPanel.setLabelMode by both the renderer and the editor.
	 * setColumnMode only stores it, so cells change at the table's next repaint.
	 */
	private String columnMode = "mid";


	/**
	 * Preferred width in pixels that resizeColumns gives to every column. setTheSize alone does
	 * not resize anything.
	 */
	private int theSize = 120; 

	public OST(OSM m) {
		super();
		setModel(m);

		cellRenderer = new MyTableCellRenderer();
		setRowHeight(30);
		setAutoResizeMode(WebTable.AUTO_RESIZE_ALL_COLUMNS);
		setRowSelectionAllowed(false);

		// editor that shows the option contract panel for a clicked cell
		setDefaultEditor(Object.class, new TableDeleteButtonEditor());
	}

	public String getColumnMode() {
		return columnMode;
	}

	public void setColumnMode(String columnMode) {
		this.columnMode = columnMode;
	}

	public void resizeColumns() {
		// Run this after the model's columns exist. A structure change from OSM.setData recreates
		// the TableColumns and drops widths set earlier.
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {        	
			TableColumn c = getColumnModel().getColumn(i);
			c.setPreferredWidth(theSize); 
		}

		setShowGrid(false);
	}

	/**
	 * Returns the same renderer for every row and column, bypassing the lookup by column class.
	 */
	public TableCellRenderer getCellRenderer(int row, int column){
		return cellRenderer;
	}
	
	/**
	 * The renderer based on JLabel which takes a OptionContractPanelData object to display.
	 * 
	 * 
	 */
	public class MyTableCellRenderer extends WebLabel implements
	TableCellRenderer {


		private static final long  serialVersionUID  = 1L;
		/**
		 * A single panel is reused for all call and put cells. A renderer only stamps one cell at
		 * a time, so setting it up again for each cell is enough.
		 */
		private OptionContractPanel ocp = new OptionContractPanel();
		private WebLabel strike = ComponentFactory.getTHLabel( "");

		public MyTableCellRenderer(){
			super();

			strike.setHorizontalAlignment(WebLabel.CENTER);

			strike.setOpaque(false);

		}

		/**
		 * Left empty, like the firePropertyChange overrides below, so stamping a cell skips layout
		 * and property-change work.
		 */
		@Override
		public void validate() {
		}

		@Override
		public void revalidate() {
		}

		@Override
		public void firePropertyChange(String propertyName, boolean oldValue,
				boolean newValue) {
		}


		@Override
		protected void firePropertyChange(String propertyName, Object oldValue,
				Object newValue) {
		}


		public Component getTableCellRendererComponent(
				JTable table, Object value, boolean isSelected,
				boolean hasFocus, int rowIndex, int vColIndex) { 

			// View column 1 is Strike, following OSM's Call, Strike, Put order.
			if(vColIndex == 1 ){  // Component for Strike column
				
				setHorizontalAlignment( WebLabel.CENTER );

				setStyleId(DefaultStyles.strike.at(table));
				// The strike cell wraps the call contract, so isATM on it picks the at-the-money
				// row, and its style replaces the plain strike style.
				if( ((OptionContractPanelData) value).getOc().isATM()){
					setStyleId(DefaultStyles.atm.at(table));
				}
				setText( Util.fDouble3(((OptionContractPanelData) value).getOc().getStrike())  ); // 3 decimal places
				return this;
			}
			else {    // Component for Put and Call columns
				// Any value that is not panel data gets an "n/a" label instead of a
				// ClassCastException.
				if (value instanceof OptionContractPanelData) {
	
					ocp.setLabelMode(columnMode);
					ocp.setOcd((OptionContractPanelData) value);				
					
					ocp.repaint();
					// Return the component that does the rendering
					return ocp;
				} else
					// Fallback for unexpected cell values.
					return ComponentFactory.getSimpleLabel( "n/a");
			}
		} 



		/**
		 * Returns the UI delegate from the superclass.
		 *
		 * @return ComponentUI - Java VM ComponentUI
		 */
		public ComponentUI getUI_2() {
			return super.getUI();
		}
	}


	public int getTheSize() {
		return theSize;
	}

	public void setTheSize(int theSize) {
		this.theSize = theSize;
	}

	public ComponentUI getUI_2() {
		return super.getUI();
	}



	public class TableDeleteButtonEditor extends AbstractCellEditor implements TableCellEditor {
		private OptionContractPanel ocp = new OptionContractPanel();

		/**
		 * Returning true lets the click that starts editing also select the cell.
		 */
		public boolean shouldSelectCell(EventObject anEvent) { return true; }

		/**
		 * The value is cast without a check. cancelCellEditing and stopCellEditing fire
		 * end-of-editing events to any listeners registered so far.
		 */
		protected OptionContractPanel prepare(JTable table, Object value, boolean isSelected, int row, int column) {

			ocp.setLabelMode(columnMode );
			ocp.setOcd( (OptionContractPanelData)value);
			cancelCellEditing();
			stopCellEditing();
			
			return ocp;
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) { 
			return prepare(table, value, isSelected, row, column); }

		/**
		 * After editing stops, the table writes this null back through setValueAt. OSM passes it
		 * on to AbstractTableModel, whose setValueAt does nothing, so the cell keeps its data.
		 */
		public Object getCellEditorValue() { cancelCellEditing();
		stopCellEditing();
		return null; }

	}
	
	
	
}
