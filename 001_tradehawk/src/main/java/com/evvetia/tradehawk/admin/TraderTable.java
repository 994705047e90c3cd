/*
 * Swing table listing one TraderRec per row from a TraderTableModel, set up like
 * SubscriptionTable. The constructor sets widths, a shared cell renderer, a shared centred header
 * renderer and a mouse listener. The renderer draws "Email" and "Copy" buttons in columns 0 and 1
 * and names and promo code in columns 2 to 5. The listener maps clicks in those two columns to
 * opening a mail draft or copying names. Every cell value is cast to TraderRec, so the model must
 * return the whole record for each column.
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

public class TraderTable extends JTable{


    private JTableHeader jTableHeader;

	private MyTableCellRenderer renderer = new MyTableCellRenderer();
	private TraderTableModel theModel = null;
	private TraderTable theTable = null;

	/**
	 * With no model, this constructor leaves theModel null and skips all column, renderer and
	 * listener setup.
	 */
	public TraderTable(){
		
	}
	public TraderTable(TraderTableModel model){
		super();
		this.setModel(model);
		theModel = model;
		theTable = this;

		this.setShowVerticalLines(true);
		this.setRowHeight(25);

		// Turning auto-resize off lets the 70 and 210 pixel preferred widths below hold as set.
		this.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		this.setRowSelectionAllowed(true);
		this.setColumnSelectionAllowed(false);

		TableColumn col = null;
		int width = 70;
		int x = this.getColumnCount();
		for (int i = 0; i < x; i++) {
			col = this.getColumnModel().getColumn(i);
			// Index 3 and above get the wide 210-pixel size; the button columns and first name
			// stay at 70.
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

		// A single renderer instance, with its right-hand black divider, is attached to every
		// header column.
		for (int i = 0; i < this.getModel().getColumnCount(); i++)
			this.getColumnModel().getColumn(i)
					.setHeaderRenderer(headerRenderer);

		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				// Either index can be -1 when the click lands outside the table's rows or columns.
				int row = theTable.rowAtPoint(evt.getPoint());
				int col = theTable.columnAtPoint(evt.getPoint());
				TraderRec rec = (TraderRec)theModel.getValueAt(row, col);
				if (row >= 0 && col ==0){
					try{
					Desktop desktop;
					// Without desktop mail support the branch is skipped silently.
					if (Desktop.isDesktopSupported()
							&& (desktop = Desktop.getDesktop())
									.isSupported(Desktop.Action.MAIL)) {
						// The mail address is rec.userName, not rec.email; replacing spaces with
						// %20 keeps the URI valid, giving a subject of "Welcome%20to%20TradeHawk".
						URI mailto = new URI(
								("mailto:"+rec.userName+"?subject=Welcome to TradeHawk").replaceAll(" ", "%20") + "");
						desktop.mail(mailto);
					} 
					}catch(Exception e){
						JOptionPane.showMessageDialog(null, e.getMessage());
					}
				} else if (row >= 0 && col == 1) {
					try{
						// Copies "lastName,firstName,userName", e.g. "Last,First,user", to the
						// system clipboard.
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
		// Anything Double.parseDouble rejects, including null and the empty string, returns false;
		// "1e3" and "-0.5" return true.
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
			// Both borders draw a 1-pixel bottom line in grey; columnBorder2 adds a 1-pixel right
			// edge and columnBorder a 3-pixel one.
			columnBorder2 = new MatteBorder(0, 0, 1, 1, new Color(55, 55, 55));
			columnBorder = new MatteBorder(0, 0, 1, 3, new Color(55, 55, 55));
		}

	  @Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int rowIndex,
				int vColIndex) {
	
		  // Button columns return a fresh JButton per call; text columns set this shared label's
		  // text and return the label itself.
		  TraderRec rec = (TraderRec) value;
			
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
					setText(rec.promoCode);
					break;
				}

				

			return (this);

		}
		
	}
    
}
