/*
 * Displays an OSM option chain as a WebTable in which every cell is painted by one shared renderer
 * and sent to one shared editor. Both draw OptionContractPanelData through a reused
 * OptionContractPanel whose label mode comes from columnMode. The editor shows the same kind of
 * panel and returns null as its value.
 */
package com.evvetia.tradehawk.whatif.optionselector;

import com.alee.laf.label.WebLabel;
import com.alee.laf.table.WebTable;
import com.evvetia.tradehawk.components.optioncontractpanel.OptionContractPanel;
import com.evvetia.tradehawk.components.optioncontractpanel.OptionContractPanelData;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class OST extends WebTable
	{

	private static final long serialVersionUID = 1L;
	private TableCellRenderer cellRenderer;
	/**
	 * The label mode is handed to the panels on every paint and edit. setColumnMode does not
	 * repaint, so a new mode appears only on the next repaint.
	 */
	private String columnMode = "mid";

	public OST(OSM model)
		{
		this.setModel(model);
		cellRenderer = new MyTableCellRenderer();
		this.setRowHeight(30);

		this.setAutoResizeMode(AUTO_RESIZE_OFF);
		this.setRowSelectionAllowed(false);
		// Registered for Object.class, which OSM.getColumnClass reports for every column.
		setDefaultEditor(Object.class, new TableDeleteButtonEditor());

		}

	public String getColumnMode() {
		return columnMode;
	}

	public void setColumnMode(String columnMode) {
		this.columnMode = columnMode;
	}

	public void resizeColumns()
		{
		for (int i = 0; i < getColumnModel().getColumnCount(); ++i)
			{
			TableColumn c = getColumnModel().getColumn(i);
			// Each column gets a fixed width of 120 pixels. With AUTO_RESIZE_OFF the table keeps
			// these widths instead of stretching to fit the viewport.
			c.setPreferredWidth(120);
			}
		setShowGrid(false);
		}

	/**
	 * Ignores row and column, so every cell uses the one renderer.
	 */
	public TableCellRenderer getCellRenderer(int row, int column)
		{
		return cellRenderer;
		}

	public ComponentUI getUI_2()
		{
		return super.getUI();
		}

	public class MyTableCellRenderer extends JLabel implements TableCellRenderer
		{
		private static final long serialVersionUID = 1L;
		private OptionContractPanel ocp = new OptionContractPanel();
		private WebLabel strike = ComponentFactory.getTHLabel("");

		public MyTableCellRenderer()
			{
			super();
			strike.setHorizontalAlignment(JLabel.CENTER);
			strike.setOpaque(false);
			}

		/**
		 * Strings go to the centered strike label and contract data goes to the shared panel;
		 * anything else gets a new n/a label on each paint. Reusing single components works
		 * because JTable paints each returned component before it asks for the next one.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex)
			{
			if (value instanceof String)
				{
					strike.setText((String) value);
					return strike;
				}

			if (value instanceof OptionContractPanelData)
				{
					ocp.setLabelMode(columnMode);
					ocp.setOcd((OptionContractPanelData) value);
					ocp.repaint();
				return ocp;
				}

			return (ComponentFactory.getSimpleLabel("n/a"));
			}

		// No-op overrides keep the shared renderer cheap to reuse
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

	/**
	 * Editors
	 */
	public class TableDeleteButtonEditor extends AbstractCellEditor implements TableCellEditor {

		private OptionContractPanel ocp = new OptionContractPanel();

		@Override
		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}

		protected OptionContractPanel prepare(JTable table, Object value, boolean isSelected, int row, int column)
			{

				ocp.setLabelMode(columnMode);
				ocp.setOcd((OptionContractPanelData) value);
				// Both end-of-edit notifications are fired inside prepare, before the panel is
				// returned.
				this.cancelCellEditing();
				this.stopCellEditing();

			return ocp;
			}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
				int column) {
			return prepare(table, value, isSelected, row, column);
			}

		@Override
		public Object getCellEditorValue() {
			// Fires both end-of-edit notifications again and returns null, so this editor never
			// supplies an edited value.
			this.cancelCellEditing();
			this.stopCellEditing();
			return null;
			}
		}

	}
