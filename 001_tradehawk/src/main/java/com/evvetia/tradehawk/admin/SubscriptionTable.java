/*
 * Swing table that shows one SubscriptionRec per row, with two action columns followed by text
 * columns. The constructor installs the model, column widths, one shared body renderer and one
 * shared header renderer, then a mouse listener. The renderer paints columns 0 and 1 as "Email"
 * and "Copy" buttons, but clicks are handled by the table's own listener, which picks an action
 * from the clicked column index. Both the renderer and the listener cast each cell value to
 * SubscriptionRec, so the model must return the whole record for every column.
 */
package com.evvetia.tradehawk.admin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class SubscriptionTable extends JTable{


    private JTableHeader jTableHeader;

	private MyTableCellRenderer renderer = new MyTableCellRenderer();
	private SubscriptionTableModel theModel = null;
	private SubscriptionTable theTable = null;

	/**
	 * Builds a bare JTable: no model is set and theModel stays null, so none of the widths,
	 * renderers or click handling below apply.
	 */
	public SubscriptionTable(){
		
	}
	public SubscriptionTable(SubscriptionTableModel model){
		super();
		this.setModel(model);
		theModel = model;
		theTable = this;

		this.setShowVerticalLines(true);
		this.setRowHeight(25);

		// Keeps the preferred widths set below instead of shrinking columns to fit the available
		// width.
		this.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		this.setRowSelectionAllowed(true);
		this.setColumnSelectionAllowed(false);

		TableColumn col = null;
		int width = 70;
		int x = this.getColumnCount();
		for (int i = 0; i < x; i++) {
			col = this.getColumnModel().getColumn(i);
			// Columns 0 to 2 (the two buttons and first name) get 70 pixels; every later column
			// gets 210.
			if (i >= 3) {
				col.setPreferredWidth(210);
			} else {
				col.setPreferredWidth(width);
			}
			// next 3 lines enables custom paint
			final JTextField editor = new JTextField();
			col.setCellEditor(new DefaultCellEditor(editor));

			col.setCellRenderer(renderer);
		}

		// centered header labels with a divider on the right
		jTableHeader = this.getTableHeader();
		DefaultTableCellRenderer headerRenderer = new DefaultTableCellRenderer();
		headerRenderer.setHorizontalAlignment(JLabel.CENTER);


		Border border = BorderFactory.createMatteBorder(0, 0, 0, 1, new Color(0, 0, 0));
		headerRenderer.setBorder(border);
		headerRenderer.setVisible(true);

		// The same header renderer instance serves every column, so changing its border or
		// alignment changes all headers.
		for (int i = 0; i < this.getModel().getColumnCount(); i++)
			this.getColumnModel().getColumn(i)
					.setHeaderRenderer(headerRenderer);

		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				// Indices come from the click point; rowAtPoint and columnAtPoint return -1 when
				// the point lies outside any row or column.
				int row = theTable.rowAtPoint(evt.getPoint());
				int col = theTable.columnAtPoint(evt.getPoint());
				SubscriptionRec rec = (SubscriptionRec)theModel.getValueAt(row, col);
				if (row >= 0 && col ==0){
					try{
					Desktop desktop;
					// Where desktop mail is not supported, the click does nothing and shows no
					// message.
					if (Desktop.isDesktopSupported()
							&& (desktop = Desktop.getDesktop())
									.isSupported(Desktop.Action.MAIL)) {
						// Spaces become %20 so the URI parses, e.g. the subject turns into
						// "Welcome%20to%20TradeHawk"; a space inside userName is encoded the same
						// way.
						URI mailto = new URI(
								("mailto:"+rec.userName+"?subject=Welcome to TradeHawk").replaceAll(" ", "%20") + "");
						desktop.mail(mailto);
					} 
					}catch(Exception e){
						JOptionPane.showMessageDialog(null, e.getMessage());
					}
				} else if (row >= 0 && col == 1) {
					try{
						// Clipboard text is last name, first name and user name joined by commas,
						// e.g. "Last,First,user".
						String myString = rec.lastName+","+rec.firstName+","+rec.userName;
						StringSelection stringSelection = new StringSelection(
								myString);
						Clipboard clipboard = Toolkit.getDefaultToolkit()
								.getSystemClipboard();
						clipboard.setContents(stringSelection, null);
					}catch(Exception e){
						JOptionPane.showMessageDialog(null, e.getMessage());
					}
					
				} 
			}
		});
	}
	//==============================================================================
	// isNumeric
	//==============================================================================
	public boolean isNumeric(String s) {
		// Double.parseDouble is the whole test: "12", "-3.5", "1e3" and " 7 " give true, while
		// "abc", "" and null throw and give false.
		try {
			Double.parseDouble(s);
		} catch (Exception nfe) {
			return false;
		}
		return true;
	}//end-isNumeric
	

	//==============================================================================
	// TD cell renderer
	//==============================================================================
	public class MyTableCellRenderer extends JLabel
			implements TableCellRenderer {

		protected Color SKEWBACKCOLOR = null;
		protected MatteBorder columnBorder = null;
		protected MatteBorder columnBorder2 = null;

		public MyTableCellRenderer() {
			super();
			SKEWBACKCOLOR = new Color(21, 21, 21);
			// MatteBorder insets run top, left, bottom, right: both borders draw a 1-pixel bottom
			// line, with a 1-pixel right edge for columnBorder2 and a 3-pixel one for
			// columnBorder.
			columnBorder2 = new MatteBorder(0, 0, 1, 1, new Color(55, 55, 55));
			columnBorder = new MatteBorder(0, 0, 1, 3, new Color(55, 55, 55));
		}

	  @Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int rowIndex,
				int vColIndex) {
	
		  // Columns 0 and 1 get a new JButton on every paint, which is only drawn, never clicked;
		  // the text columns reuse this single label by setting its text and returning it.
		  SubscriptionRec rec = (SubscriptionRec) value;
			
				switch (vColIndex) {
				
				case 0:
				{
					return new JButton("Email");
				}

				
				case 1:
				{
					return new JButton("Copy");
				}

				
				case 2:
					setText(rec.firstName);
					break;
				case 3:
					setText(rec.lastName);
					break;
				case 4:
					setText(rec.userName);
					break;
				case 5:
					setText(rec.promocode);
					break;
				}

				

			return (this);

		}
		
	}
    
}
