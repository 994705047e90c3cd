/*
 * Shows marker records in a THTable in which each cell value is the whole WhatIfMarkerRecord, and
 * one shared renderer picks what to draw from the column index. Clicks on column 1 toggle a marker
 * and clicks on column 0 delete any marker that is not type 2; both refresh the model and post
 * MSG_WHATIF_MARKERS_UPDATE with the key. Columns 3 and 4 get a new text or spinner editor on each
 * request. setMode hides or restores the gamma, vega and rho columns by index.
 */
package com.evvetia.tradehawk.whatif.markers;

import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.alee.laf.text.WebTextField;
import com.alee.utils.swing.WebDefaultCellEditor;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.components.thtable.THTable;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.positiontab.ChartMode;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class WhatIfMarkerTable extends THTable{
	/**
	 * A single renderer instance used for every cell.
	 */
	TableCellRenderer cellRenderer;
	String key;
	/**
	 * Set by setChartMode, which also repaints the table.
	 */
	ChartMode chartMode=ChartMode.THEO;
	/**
	 * Width saved from the gamma column when columns are hidden; zero until the first hide, so a
	 * restore before any hide does nothing.
	 */
	int colSize = 0;
	
	/**
	 * Reuses one label (itself), one checkbox panel, one delete button and one text field, and
	 * returns whichever one fits the column.
	 */
	public class MyTableCellRenderer extends WebLabel implements TableCellRenderer {
		private static final long serialVersionUID = 1L;
		private WebCheckBox cb = new WebCheckBox("");
		private WebButton b = new WebButton();
		private WebPanel p;
		private WebTextField text;
		public MyTableCellRenderer() {
			super();
			setHorizontalAlignment(SwingConstants.CENTER);
			ImageIcon icon = new ImageIcon(this.getClass().getResource(Util.getThemeName()+"/images/buttons/cancel.png"));
			b.setIcon(icon);
			b.setStyleId(DefaultStyles.header_panelbutton);
			
			p = ComponentFactory.getWebPanel();
			p.setLayout(new FlowLayout(FlowLayout.CENTER));
			p.add(cb);
			
			text = new WebTextField();
		}

		/**
		 * Column 0 shows the delete button, or a blank label for type 2 rows. Column 1 shows the
		 * checkbox, column 2 the type as User, SD or Trade, and column 3 the description. Column 4
		 * shows a label for type 2 rows and a text field otherwise. Columns 5 to 10 show formatted
		 * P&L and greeks.
		 */
		public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected,boolean hasFocus, int rowIndex, int vColIndex) {
			WhatIfMarkerRecord rec = (WhatIfMarkerRecord) value;
			switch (vColIndex) {
				case 0:
					// The trade row gets no delete button, matching the mouse handler that refuses
					// to delete type 2 rows.
					if(rec.getRecordType()==2)setText("");
					else return b;
					break;
				case 1:
					cb.setSelected(rec.isOn());
					return p;
				case 2:
					if(rec.getRecordType()==0)setText("User");
					else if(rec.getRecordType()==1)setText("SD");
					else setText("Trade");
					break;
				case 3:
					// The text field is shared by columns 3 and 4, so each case sets its own
					// alignment before returning it.
					text.setText(rec.getDescription());
					text.setHorizontalAlignment(SwingConstants.LEFT);
					return text;
				case 4:
					if(rec.getRecordType()==2) {
						setText(Util.fDouble(rec.getValue()));
						return this;
					}
					text.setText(Util.fDouble(rec.getValue()));
					text.setHorizontalAlignment(SwingConstants.CENTER);
					return text;
				case 5:
					setText(Util.fDouble(rec.getPnl()));
					setHorizontalAlignment(SwingConstants.CENTER);
					break;
				case 6:
					setText(Util.fDouble(rec.getDelta()));
					setHorizontalAlignment(SwingConstants.CENTER);
					break;
				case 7:
					setText(Util.fDouble(rec.getGamma()));
					setHorizontalAlignment(SwingConstants.CENTER);
					break;
				case 8:
					setText(Util.fDouble(rec.getVega()));
					setHorizontalAlignment(SwingConstants.CENTER);
					break;
				case 9:
					setText(Util.fDouble(rec.getTheta()));
					setHorizontalAlignment(SwingConstants.CENTER);
					break;
				case 10:
					setText(Util.fDouble(rec.getRho()));
					setHorizontalAlignment(SwingConstants.CENTER);
					break;
			}
			return this;
		}
	    /**
	     * Empty overrides skip layout and property-change work while the component is stamped
	     * again and again for each cell.
	     */
	    public void validate() {}
	    public void revalidate() {}
	    protected void firePropertyChange(String propertyName, Object oldValue,Object newValue) {}
	    public void firePropertyChange(String propertyName, boolean oldValue,boolean newValue) {}
	    
	}
	
	public WhatIfMarkerTable(THModel m,String key) {
		super(m);
		this.key=key;
		
		// Disable row and cell selection
		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(false);
		setCellSelectionEnabled(false);	
		
		// Copies each column's preferred width from the model's column info, matching by index.
		for (int i = 0; i < m.getColumns().size(); i++) {
			TableColumn col = getColumnModel().getColumn(i);
			THColumnInfo info = m.getColumns().get(i);
			col.setPreferredWidth(info.getWidth());
		}
		
		cellRenderer = new MyTableCellRenderer();

		addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				int col = columnAtPoint(e.getPoint());
				WhatIfMarkerTableModel m = (WhatIfMarkerTableModel) getModel();
				WhatIfMarkerRecord rec = (WhatIfMarkerRecord) m.getValueAt(row, col);
				if(col==1) {
					rec.setOn(!rec.isOn());
					m.fireTableDataChanged();
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_MARKERS_UPDATE,key);
				}else if(col==0) {
					if(rec.getRecordType()==2)return;
					m.delData(row);
					m.fireTableDataChanged();
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_MARKERS_UPDATE,key);
				}
			}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
		});
	}

	// Mode 1 hides the gamma, vega and rho columns; any other mode restores them
	public void setMode(int mode) {
		if(mode==1) {
			// Only the gamma width is saved; a restore gives all three columns that width, e.g.
			// gamma at 40 pixels brings vega and rho back at 40 too. Setting min, max and width to
			// 0 collapses each column.
			colSize = getColumnModel().getColumn(7).getWidth();
			getColumnModel().getColumn(7).setMinWidth(0);
			getColumnModel().getColumn(7).setMaxWidth(0);
			getColumnModel().getColumn(7).setWidth(0);
			
			getColumnModel().getColumn(8).setMinWidth(0);
			getColumnModel().getColumn(8).setMaxWidth(0);
			getColumnModel().getColumn(8).setWidth(0);

			getColumnModel().getColumn(10).setMinWidth(0);
			getColumnModel().getColumn(10).setMaxWidth(0);
			getColumnModel().getColumn(10).setWidth(0);
		}else if(colSize>0) {
			getColumnModel().getColumn(7).setMinWidth(colSize);
			getColumnModel().getColumn(7).setMaxWidth(colSize);
			getColumnModel().getColumn(7).setWidth(colSize);
			getColumnModel().getColumn(7).setPreferredWidth(colSize);

			getColumnModel().getColumn(8).setMinWidth(colSize);
			getColumnModel().getColumn(8).setMaxWidth(colSize);
			getColumnModel().getColumn(8).setWidth(colSize);
			getColumnModel().getColumn(8).setPreferredWidth(colSize);

			getColumnModel().getColumn(10).setMinWidth(colSize);
			getColumnModel().getColumn(10).setMaxWidth(colSize);
			getColumnModel().getColumn(10).setWidth(colSize);
			getColumnModel().getColumn(10).setPreferredWidth(colSize);
		}
	}
	
	@Override
	public TableCellEditor getCellEditor(int row, int col) {
		if(col==4) {
			WhatIfMarkerRecord orderRowData = ((WhatIfMarkerTableModel) this.getModel()).getRows().get(row);
			double x = orderRowData.getValue();
			WebSpinner qty = ComponentFactory.getDoubleSpinner(x,-10000,10000,0.01,0);
			Double qtyValue;
			qtyValue = ((WhatIfMarkerTableModel) this.getModel()).getRows().get(row).getValue();
			return new PriceTextEditor(qty,qtyValue);
		}
		else if(col==3) {
			WhatIfMarkerRecord orderRowData = ((WhatIfMarkerTableModel) this.getModel()).getRows().get(row);
			orderRowData.getDescription();
			WebTextField qty = new WebTextField();
			String qtyValue;
			qtyValue = ((WhatIfMarkerTableModel) this.getModel()).getRows().get(row).getDescription();
			return new TextEditor(qty,qtyValue);
		}
		return super.getCellEditor(row, col);
	}
	
	/**
	 * Binds a spinner to the editor delegate; the committed value is the spinner's value cast to
	 * Double.
	 */
	public class PriceTextEditor extends WebDefaultCellEditor<WebSpinner> {
		public PriceTextEditor(WebSpinner textSpinner,Double textValue) {
			editorComponent = textSpinner;
			delegate = new EditorDelegate<Double>() {
			      private static final long serialVersionUID = 1L;

			      public void setValue ( final Double value ){
			    	  textSpinner.setValue(value);
				  }

				  public Double getCellEditorValue (){
				      return (Double) textSpinner.getValue();
				  }
			  };
		}
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,int column){
			WhatIfMarkerRecord data = (WhatIfMarkerRecord) value;
			if(column==4) delegate.setValue(data.getValue());
			return editorComponent;
		}
	}

	/**
	 * Binds a text field to the editor delegate; the committed value is the field's text.
	 */
	public class TextEditor extends WebDefaultCellEditor<WebTextField> {
		public TextEditor(WebTextField textSpinner,String textValue) {
			editorComponent = textSpinner;
			delegate = new EditorDelegate<String>() {
			      private static final long serialVersionUID = 1L;

			      public void setValue ( final String value ){
			    	  textSpinner.setText(value);
				  }

				  public String getCellEditorValue (){
				      return textSpinner.getText();
				  }
			  };
		}
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,int column){
			WhatIfMarkerRecord data = (WhatIfMarkerRecord) value;
			if(column==3) delegate.setValue(data.getDescription());
			return editorComponent;
		}
	}
	
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		return cellRenderer;
		
	}

	public void setChartMode(ChartMode mode) {
		this.chartMode=mode;
		repaint();
	}
}
