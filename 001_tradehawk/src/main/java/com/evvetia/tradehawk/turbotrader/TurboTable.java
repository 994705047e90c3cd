/*
 * Shows trade records in a table whose header and body cells are painted by two inner renderers.
 * The key-taking constructor applies column widths from the column list, switches off all
 * selection and installs SimpleHeaderRenderer. Either constructor creates one MyTableCellRenderer,
 * and getCellRenderer hands it back for every cell. That renderer reads each row's TurboDataRecord
 * and picks what to show by the id of the column's THColumnInfo, so the mapping holds even when
 * columns are shown in a different order.
 */
package com.evvetia.tradehawk.turbotrader;

import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.components.thtable.THTable;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TurboTable extends THTable {

	TableCellRenderer      cellRenderer;
	String key;
	/**
	 * The width loop asks the column model for columns.size() columns, so the model must expose at
	 * least that many columns once setColumns has run.
	 */
	public TurboTable(THModel m, String key, ArrayList<THColumnInfo> columns) {
		super(m);
		setColumns(columns);
		this.key = key;
		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(false);
		setCellSelectionEnabled(false);
		
		setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);

		// Set column widths
		for (int i = 0; i < columns.size(); i++) {
			TableColumn col = this.getColumnModel()
					.getColumn(i);
			THColumnInfo info = columns.get(i);
			col.setPreferredWidth(info.getWidth() );
		}	
		
		this.cellRenderer = new MyTableCellRenderer();
		getTableHeader().setDefaultRenderer(new SimpleHeaderRenderer());


		this.addMouseListener(new MouseListener() {


			@Override
			public void mouseClicked(MouseEvent e) {

			}

			@Override
			public void mousePressed(MouseEvent e) {

			}

			@Override
			public void mouseReleased(MouseEvent e) {
				
			}

			@Override
			public void mouseEntered(MouseEvent e) {

				
			}

			@Override
			public void mouseExited(MouseEvent e) {

			}

		});		
	}

	/**
	 * Delegates unchanged to THTable, so editing follows whatever the parent class sets up for the
	 * cell.
	 */
	public TableCellEditor getCellEditor(int row, int col) {

		return super.getCellEditor(row, col);

	}


	/**
	 * Unlike the key-taking constructor, this one leaves key unset and applies no column widths,
	 * header renderer or selection settings.
	 */
	public TurboTable(THModel m, TableCellRenderer renderer,
			ArrayList<THColumnInfo> columns) {
		super(m, renderer, columns);
		cellRenderer      = new MyTableCellRenderer();
	}

	/**
	 * One renderer instance serves every row and column; it decides per cell from the column id,
	 * not from the arguments passed here.
	 */
	public TableCellRenderer getCellRenderer(int row, int column) {
		return this.cellRenderer;

	}


	public class SimpleHeaderRenderer extends WebLabel implements TableCellRenderer {
		@Override
		public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
			// Header values are cast to String, so each column name must be a String or null.
			setText ((String)value );
			setStyleId(DefaultStyles.atm.at(table));
			
			// Later tests override earlier ones: column 3 keeps atm, 7 gets turbosell, 13 passes
			// the first test and is reset to atm, and 16 ends on turbobuy.
			if (column>=5)
				setStyleId(DefaultStyles.turbosell.at(table));
			
			if (column>=15)
				setStyleId(DefaultStyles.turbobuy.at(table));
			
			if (column==12||column==13||column==14)
				setStyleId(DefaultStyles.atm.at(table));
			return this;
		}
		
		public SimpleHeaderRenderer() {
			setHorizontalAlignment(WebLabel.CENTER	);
			setPreferredHeight(30);
		}
		
		public ComponentUI getUI_2() {
			return super.getUI();
		}
	}	
	/**
	 * One label is reused to paint every body cell; each call resets its style and text before
	 * returning it.
	 */
	public class MyTableCellRenderer extends WebLabel
	implements TableCellRenderer {

		private static final long serialVersionUID = 1L;
		private WebCheckBox c              = new WebCheckBox();
		private WebTextField text 		   = new WebTextField();
		private WebPanel p;
		private WebButton b= new WebButton();
		
		public MyTableCellRenderer() {
			setHorizontalAlignment(WebLabel.CENTER);
			text.setHorizontalAlignment(WebTextField.CENTER);
			
		
			   p         = ComponentFactory.getWebPanel();
			   p.setLayout(new FlowLayout(FlowLayout.CENTER));
			   p.add(c);
			   
			   // The icon path is built from the current theme name, so each theme needs its own
			   // buttons/cancel.png resource.
			   ImageIcon icon = new ImageIcon(getClass().getResource( Util.getThemeName() + "/images/buttons/cancel.png"));
			   b.setIcon(icon);
			   b.setStyleId(DefaultStyles.header_panelbutton);
		}
		
		
		@Override
		public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int rowIndex,
				int vColIndex) {
			
			TurboDataRecord data = (TurboDataRecord) value;
			setStyleId(DefaultStyles.tabledata.at(table));
			
			// Converting the view index to the model index keeps the getColumns() lookup right
			// after columns are dragged into a new order.
			int ndx = table.convertColumnIndexToModel(vColIndex);
			THColumnInfo c = ((TurboTable)table).getColumns().get(ndx);
			TurboDataRecord rec = (TurboDataRecord) value;
			switch (c.getId()) {
			// Column id 0 returns the shared cancel button instead of the label, so that cell
			// shows only the icon.
			case 0:
				return b;
			case 1:
				setText(rec.getDescription());
				break;	
			case 2:
				setText(Util.fInteger(rec.getPosition()));
				break;	
			case 3:
				setText(Util.ffDouble(rec.getPositionCost()));
				break;	
				
			case 4:
				setText("0.00");
				break;

			case 12:
				setText(Util.ffDouble(rec.getBid()));
				break;
				
			case 13:
				// Shows the midpoint of bid and ask; for a bid of 1.10 and an ask of 1.20 the cell
				// reads the ffDouble form of 1.15.
				setText(Util.ffDouble((rec.getBid()+rec.getAsk())/2));
				break;		
				
			case 14:
				setText(Util.ffDouble(rec.getAsk()));
				break;					
			// Any id not listed, such as 5 to 11 or 15 and up, renders as blank text.
			default:
				
				setText("");	
			}
			return this;
    	}
		
		 /**
		  * As in Swing's DefaultTableCellRenderer, these empty overrides skip layout and
		  * property-change work while the label is stamped repeatedly.
		  */
		 @Override
	    public void validate() {}
 
	    @Override
	    public void revalidate() {}
 
	    @Override
	    protected void firePropertyChange( final String propertyName, final Object oldValue,
	            final Object newValue ) {}
 
	    @Override
	    public void firePropertyChange( final String propertyName, final boolean oldValue,
	            final boolean newValue ) {}
	    
		
		public ComponentUI getUI_2() {
			return super.getUI();
		}
	}	
   
}
