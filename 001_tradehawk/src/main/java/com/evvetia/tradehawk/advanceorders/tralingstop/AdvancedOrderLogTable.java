/*
 * Renders the order log as a THTable with selection disabled and auto-resize off; each column's
 * preferred width comes from the model's column info. One shared label renderer draws every cell.
 * It casts each cell value to an AdvancedOrderLogRecord and shows the record's time or message
 * depending on the column index.
 */
package com.evvetia.tradehawk.advanceorders.tralingstop;

import com.alee.laf.label.WebLabel;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.components.thtable.THTable;
import com.evvetia.tradehawk.skin.DefaultStyles;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class AdvancedOrderLogTable extends THTable {
	TableCellRenderer cellRenderer;
	String key;

	public AdvancedOrderLogTable(THModel m, String key) {
		super(m);

		this.key = key;
		this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		this.setRowSelectionAllowed(false);
		this.setColumnSelectionAllowed(false);
		this.setCellSelectionEnabled(false);

		// The model's columns must already be set before construction: getColumn(i) throws if the
		// column model has fewer columns than the info list.
		for (int i = 0; i < m.getColumns().size(); i++) {
			TableColumn col = this.getColumnModel().getColumn(i);
			THColumnInfo info = m.getColumns().get(i);

			col.setPreferredWidth(info.getWidth());
		}

		cellRenderer = new MyTableCellRenderer();
		
		this.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				int col = columnAtPoint(e.getPoint());
				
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
	 * Constructor
	 * 
	 * @param m
	 * @param renderer
	 * @param columns
	 */
	public AdvancedOrderLogTable(THModel m, TableCellRenderer renderer, ArrayList<THColumnInfo> columns) {
		// getCellRenderer below returns cellRenderer for every cell, so the renderer argument only
		// reaches the superclass constructor. This constructor sets no key and no column widths.
		super(m, renderer, columns);
		cellRenderer = new MyTableCellRenderer();
	}


	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		return cellRenderer;
	}

	public class MyTableCellRenderer extends WebLabel implements TableCellRenderer {

		private static final long serialVersionUID = 1L;
		/**
		 * The hh pattern is a 12-hour clock with no AM/PM marker, so 14:05:09 is shown as
		 * 02:05:09.
		 */
		private SimpleDateFormat f = new SimpleDateFormat("hh:mm:ss");

		public MyTableCellRenderer() {
			super();
		}

		@Override
		public Component getTableCellRendererComponent(final JTable table, Object value, boolean isSelected, boolean hasFocus,
				int rowIndex, int vColIndex) {

			AdvancedOrderLogRecord data = (AdvancedOrderLogRecord) value;
			// The style is reapplied on every call because this single label instance is reused
			// for every cell.
			setStyleId(DefaultStyles.tabledata.at(table));
			
			// Any column index other than 0 or 1 keeps the text from the previous call, because
			// the label is reused.
			switch (vColIndex) {
			case 0:
				setText(f.format(data.getWhen()));
				break;
			case 1:
				setText(data.getMessage());
				break;

			}

			return this;
		}

		/**
		 * These empty overrides skip layout and property-change work. A renderer is only stamped
		 * onto cells and never lives in the component tree, which is the same approach Swing's
		 * DefaultTableCellRenderer takes.
		 */
		@Override
		public void validate() {
		}

		@Override
		public void revalidate() {
		}

		@Override
		protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		}

		@Override
		public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
		}

	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
