/*
 * Shows what-if trade rows in a table where each cell value is a whole WhatIfTradeRecord, which
 * the renderer and editors pick apart by column. Clicks on columns 0 to 2 delete a row, toggle its
 * trade flag or toggle its selection, and a delete or a selection change posts a refresh message
 * carrying the table key. Columns 3 to 6 edit root, expiration, strike and call/put through combo
 * boxes filled from the current option series, which updateOptionSeries replaces. Columns 7 and 8
 * edit size and price through spinners. One renderer instance serves every cell and reuses its
 * child components.
 */
package com.evvetia.tradehawk.whatif.positiontab;

import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.spinner.WebSpinner;
import com.alee.laf.text.WebTextField;
import com.alee.utils.swing.WebDefaultCellEditor;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.components.thtable.THTable;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class WhatIfTradeTable extends THTable {
	
	/**
	 * The single renderer that getCellRenderer returns for every cell; both constructors create
	 * it.
	 */
	TableCellRenderer cellRenderer;
	/**
	 * Sent as the payload of every refresh message this table posts.
	 */
	String key;
	/**
	 * Source of the roots, expirations and strikes for the combo editors; getExpirations and
	 * getStrikes return empty models while it is null.
	 */
	OptionSeries optionseries;
	
	public WhatIfTradeTable(THModel m,String key,OptionSeries optionSeries) {
		super(m);
		this.key = key;
		// Selection is turned off because clicks are handled directly by the mouse listener below
		// as toggles and deletes.
		this.setRowSelectionAllowed(false);
		this.setColumnSelectionAllowed(false);
		this.setCellSelectionEnabled(false);
		optionseries = optionSeries;
		
		cellRenderer = new MyTableCellRenderer();
		
		this.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Row and column come from the click point and go straight to the model, which
				// returns the row's record for any column.
				int row = rowAtPoint(e.getPoint());
				int col = columnAtPoint(e.getPoint());
				WhatIfTradeTableModel m = (WhatIfTradeTableModel)getModel();
				WhatIfTradeRecord rec = (WhatIfTradeRecord)m.getValueAt(row, col);
				// Column 2 flips whether the row counts as selected, repaints, and posts
				// MSG_WHATIF_REFRESH_TRADES with the table key.
				if (col==2) {
					rec.setIsselected(!rec.isIsselected());
					m.fireTableDataChanged();
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_REFRESH_TRADES, key);
				}
				else if (col==1) {
					rec.setForTrade(!rec.isForTrade());
					m.fireTableDataChanged();
				}
				else if (col==0) {
					if (rec.isOriginal())
						return;
					m.delData(rec);
					m.fireTableDataChanged();
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_REFRESH_TRADES, key);
				}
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
	 * Affects only editors created afterwards; an open combo keeps the model it was built with.
	 */
	public void updateOptionSeries(OptionSeries optioneries) {
		this.optionseries = optioneries;
	}
	
	/**
	 * Copies the root's expiration strings into an array in the collection's iteration order, so a
	 * root with two expirations gives a two-item model.
	 */
	private DefaultComboBoxModel getExpirations(String root) {
		if (optionseries == null)
			return new DefaultComboBoxModel<String> (new String[0]); 
		
		String expirations[] = new String[optionseries.getExpirationsForRoot().get(root).size()];
		int i = 0;
		for (String exp : optionseries.getExpirationsForRoot().get(root)) {
			expirations[i] = exp;
			i++;
		}
		
		return new DefaultComboBoxModel<String> (expirations);
	}
	
	/**
	 * Builds strike choices for one root and expiration, matching both without regard to case.
	 * Each matching expiration adds a blank entry followed by its strikes formatted by fDouble3
	 * and skips pairs whose call is fake; with no match the model is empty.
	 */
	private DefaultComboBoxModel getStrikes(String root, String expStr) {
		if (optionseries == null)
			return new DefaultComboBoxModel<String> (new String[0]); 
		
		ArrayList<String> tmp = new ArrayList<String>();
		String strikes[] = null;
		int i = 0;
		for (OptionExpiration exp : optionseries.getExpirations()) {
			if (exp.getStrExpiration().equalsIgnoreCase(expStr) && exp.getRoot().equalsIgnoreCase(root)) {
				tmp.add("");
				i = 1;
				for (OptionPair op : exp.getExpiration()) {
					if (op.getCall().isFake())
						continue;
					tmp.add(Util.fDouble3(op.getStrike()));
				}
			}
		}
		
		strikes = new String[tmp.size()];
		strikes = tmp.toArray(new String[tmp.size()]);
		
		return new DefaultComboBoxModel<String> (strikes);
	}
	
	/**
	 * Creates a fresh editor for each edit, seeded from the row's record. Columns 0 to 2 and any
	 * column from 9 on use THTable's editor.
	 */
	@Override
	public TableCellEditor getCellEditor(int row,int col) 
	{ 
		if (col==6) {
			WhatIfTradeRecord orderRowData = ((WhatIfTradeTableModel)getModel()).getRows().get(row);
			// Column 6 offers CALL or PUT, preselected from the symbol.
			WebComboBox combo = new WebComboBox(new String[] {"CALL","PUT"});
			return new ComboEditor(combo,Util.getIsCall(orderRowData.getSymbol()) ? "CALL" : "PUT");
		}
		else if (col==5) {
			
			boolean isEDT = SwingUtilities.isEventDispatchThread();
			// The expiration is formatted yyyy-MM-dd before getStrikes compares it with each
			// expiration's string form.
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			WhatIfTradeRecord orderRowData = ((WhatIfTradeTableModel)getModel()).getRows().get(row);
			WebComboBox combo = 
					new WebComboBox(this.getStrikes(Util.getStockSymbol(orderRowData.getSymbol()), 
							f.format(Util.getExpiration(orderRowData.getSymbol()))));
			// The preselected strike uses fDouble3, the same formatting as the list entries, so it
			// can match one of them.
			return new ComboEditor(combo,Util.fDouble3(Util.getStrike(orderRowData.getSymbol())));
		}
		else if (col==4) {
			
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			WhatIfTradeRecord orderRowData = ((WhatIfTradeTableModel)getModel()).getRows().get(row);
			WebComboBox combo = 
					new WebComboBox(this.getExpirations(Util.getStockSymbol(orderRowData.getSymbol())));
			// Column 4 lists the root's expirations and preselects the symbol's own expiration in
			// yyyy-MM-dd form.
			return new ComboEditor(combo,f.format(Util.getExpiration(orderRowData.getSymbol())));
		}
		else if (col==3) {
			WhatIfTradeRecord orderRowData = ((WhatIfTradeTableModel)getModel()).getRows().get(row);
			// Column 3 lists every root and starts with an empty selection.
			WebComboBox combo = new WebComboBox(optionseries.getRoots()); 
			return new ComboEditor(combo,"");
		}
		else if (col==7) 
		{ 
			WhatIfTradeRecord orderRowData = ((WhatIfTradeTableModel)getModel()).getRows().get(row);
			int x = orderRowData.getSize();
			// The spinner step is the equity size from trading settings, or 1 when positionType is
			// 1, with values held to -10000..10000; a type-1 row of size 5 steps 5, 6, 7.
			int y = Util.userSettings.getTradingSettings().getEquitySize();
			if (orderRowData.getPositionType()==1)
				y = 1;
			WebSpinner qty 	= ComponentFactory.getIntSpinner(x, -10000, 10000, y, 0);
			Integer qtyValue   = ((WhatIfTradeTableModel)getModel()).getRows().get(row).getSize();
			return new QtyTextEditor(qty,qtyValue);
		} 
		else if (col==8) { 
			WhatIfTradeRecord orderRowData = ((WhatIfTradeTableModel)getModel()).getRows().get(row);
			double x = orderRowData.getPrice();
			// Price steps by 0.01 within the same -10000..10000 range.
			WebSpinner qty 	= ComponentFactory.getDoubleSpinner(x, -10000, 10000, 0.01, 0);
			Double qtyValue   = ((WhatIfTradeTableModel)getModel()).getRows().get(row).getPrice();
			return new PriceTextEditor(qty,qtyValue);
		} 
		else
			return super.getCellEditor(row, col); 
	}


	/**
	 * Adds no mouse listener and leaves key and optionseries null, so clicks do nothing and the
	 * combo builders give empty models until updateOptionSeries is called.
	 */
	public WhatIfTradeTable(THModel m, TableCellRenderer renderer,
			ArrayList<THColumnInfo> cols) {
		super(m, renderer, cols);
		cellRenderer = new MyTableCellRenderer();
	}
	
	/**
	 * Overrides any renderer passed to the constructor: every cell is painted by cellRenderer.
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
			return cellRenderer;
	}
	
	@SuppressWarnings("serial")
	public class MyTableCellRenderer extends WebLabel implements TableCellRenderer {
		private static final long serialVersionUID = 1L;
        private WebCheckBox c;
        private WebTextField text;
        private WebPanel p;
        private WebButton b;
        private SimpleDateFormat f;
        private WebLabel empty;

        public MyTableCellRenderer () { 
             super();
             c = new WebCheckBox();
             text = new WebTextField();
             b = new WebButton();
             f = new SimpleDateFormat("yyyy-MM-dd");
             empty = ComponentFactory.getValueLabel("");
             
             this.setHorizontalAlignment(WebLabel.CENTER);
             
             text.setHorizontalAlignment(WebLabel.CENTER);
             
             p = ComponentFactory.getWebPanel();
             p.setLayout(new FlowLayout(FlowLayout.CENTER));
     		 p.add(c);
     		 
     		 ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
     		 b.setIcon(icon);
     		 b.setStyleId(DefaultStyles.header_panelbutton);
        } 
         
        
         
        /**
         * As in Swing's stock table renderer, these empty overrides skip layout and property
         * events that would otherwise run for every cell painted.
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
	   public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int rowIndex,
				int vColIndex) { 
    	   
	 		WhatIfTradeRecord data = (WhatIfTradeRecord)value;
	 		
	 		// The style is reset on every call because the same label renders all cells.
	 		this.setStyleId(DefaultStyles.tabledata.at(table));
	 		
	 		if (data.isIsselected()==false)
	 			this.setStyleId(DefaultStyles.simplelabel);
	 		
	 		// A size of zero or more styles the text field green and a negative size styles it
	 		// red, so size -3 shows red.
	 		if (data.getSize()>=0)
	 			text.setStyleId(DefaultStyles.greentextfield);
	 		else
	 			text.setStyleId(DefaultStyles.redtextfield);
	 		
	 		switch(vColIndex) {
		 		// Original rows get a blank label and continue to the end of the method; added
		 		// rows get the cancel button that the mouse listener treats as delete.
		 		case 0: 
		 			if (data.isOriginal())
		 				this.setText("");
		 			else
		 				return b;
		 			break;
		 		case 1: 
		 			c.setSelected(data.isForTrade()); 
		 			return p; 
		 		case 2: 
		 			c.setSelected(data.isIsselected()); 
		 			return p; 
		 		case 3: 
		 			// Original rows get the atm style; both branches show the root part of the
		 			// symbol.
		 			if (data.isOriginal()) {
		 				this.setStyleId(DefaultStyles.atm.at(table));
		 				this.setText(Util.getStockSymbol(data.getSymbol()));
		 				return this;
		 			}
		 			
		 			this.setText(Util.getStockSymbol(data.getSymbol()));
		 			return this;
		 		case 4: 
		 			// When the symbol is not an option, the expiration, strike and type columns
		 			// all show the shared blank label.
		 			if (Util.isOption(data.getSymbol())==false)
		 				return empty;
		 			
		 			// Original rows show read-only label text; added rows show the size-coloured
		 			// text field.
		 			if (data.isOriginal()) {
		 				this.setText(f.format(Util.getExpiration(data.getSymbol())));
		 				return this;
		 			}
		 			
		 			text.setText(f.format(Util.getExpiration(data.getSymbol())));
		 			return text;
		 		case 5: 
		 			if (Util.isOption(data.getSymbol())==false)
		 				return empty;
		 			
		 			if (data.isOriginal()) {
		 				this.setText(Util.fDouble(Util.getStrike(data.getSymbol())));
		 				return this;
		 			}
		 			
		 			text.setText(Util.fDouble(Util.getStrike(data.getSymbol())));
		 			return text;
		 		case 6: 
		 			if (Util.isOption(data.getSymbol())==false)
		 				return empty;
		 			
		 			if (data.isOriginal()) {
		 				this.setText(Util.getIsCall(data.getSymbol()) ? "CALL" : "PUT");
		 				return this;
		 			}
		 			
		 			text.setText(Util.getIsCall(data.getSymbol()) ? "CALL" : "PUT");
		 			return text;	
		 		case 7: 
		 			if (data.isOriginal()) {
		 				this.setText(Util.fInteger(data.getSize()));
		 				return this;
		 			}
		 			
		 			text.setText(Util.fInteger(data.getSize()));
		 			return text;
		 		case 8: 
		 			if (data.isOriginal()) {
		 				this.setText(Util.ffDouble(data.getPrice()));
		 				return this;
		 			}
		 			
		 			text.setText(Util.ffDouble(data.getPrice()));
		 			return text;
		 		// Row value is price times size, and 100 times that for type 1: price 2.5 and size
		 		// 3 give 750 for type 1 and 7.5 otherwise.
		 		case 9: 
		 			if (data.getPositionType()==1) //option, 100 shares per contract
		 				this.setText(Util.ffDouble(100*data.getPrice()*data.getSize()));
		 			else
		 				this.setText(Util.ffDouble(data.getPrice()*data.getSize()));
		 			
		 	}
	 		// Reached only by column 0 on original rows, column 9 and any higher column.
	 		if (data.isIsselected()==false)
	 			this.setStyleId(DefaultStyles.simplelabel);
	 		
	 		return this;
	  	} 
	}
	
	/**
	 * Choosing an item ends editing at once, so a single pick commits, and getCellEditorValue
	 * returns the selected string.
	 */
	public class ComboEditor extends WebDefaultCellEditor<WebComboBox> {
	    
	    public ComboEditor (final WebComboBox textSpinner, String data) {
            editorComponent = textSpinner;
            delegate = new EditorDelegate<String> () {
				private static final long serialVersionUID = 1L;

				@Override
                public void setValue (String value) {
                    textSpinner.setSelectedItem(value);
                }

                @Override
                public String getCellEditorValue () {
                    return (String)textSpinner.getSelectedItem();
                }
            };
            textSpinner.setSelectedItem(data);
            textSpinner.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange()==ItemEvent.SELECTED)
				       	stopCellEditing();
				}
            	
            });
	    }
	    
	    @Override
        public Component getTableCellEditorComponent (final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
	    	// Each time editing starts, the selection is reloaded from the record's symbol for
	    	// columns 3 to 6.
	    	WhatIfTradeRecord data = (WhatIfTradeRecord)value;
			if (column == 4) {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
				delegate.setValue(f.format(Util.getExpiration(data.getSymbol())));
			}
			else if (column == 5) 
				delegate.setValue(Util.fDouble(Util.getStrike(data.getSymbol())));
			else if (column == 6)
				delegate.setValue(Util.getIsCall(data.getSymbol()) ? "CALL" : "PUT");
			else if (column == 3)
				delegate.setValue(Util.getStockSymbol(data.getSymbol()));
	
	        return editorComponent;
	    }
	}
	
	/**
	 * Wraps the size spinner, and the edited value is read back from it as an Integer.
	 */
	public class QtyTextEditor extends WebDefaultCellEditor<WebSpinner> {
	    
	    public QtyTextEditor (final WebSpinner textSpinner, Integer textValue) {
            editorComponent = textSpinner;
            delegate = new EditorDelegate<Integer> () {
				private static final long serialVersionUID = 1L;
				
                public void setValue (Double value) {
                    textSpinner.setValue(value);
                }

                @Override
                public Integer getCellEditorValue () {
                    return (Integer)textSpinner.getValue ();
                }
            };
	    }
	    
	    @Override
        public Component getTableCellEditorComponent (final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
			WhatIfTradeRecord data = (WhatIfTradeRecord)value;
			// On start, loads the record's size into the spinner for column 7.
			if (column == 7)
				delegate.setValue(data.getSize());
			
	        return editorComponent;
	    }
	}
	
	/**
	 * Wraps the price spinner, reads back a Double, and loads the record's price when editing of
	 * column 8 starts.
	 */
	public class PriceTextEditor extends WebDefaultCellEditor<WebSpinner> {
	    
	    public PriceTextEditor (final WebSpinner textSpinner, Double textValue) {
            editorComponent = textSpinner;
            delegate = new EditorDelegate<Double> () {
				private static final long serialVersionUID = 1L;

				@Override
                public void setValue (Double value) {
                    textSpinner.setValue(value);
                }

                @Override
                public Double getCellEditorValue () {
                    return (Double)textSpinner.getValue ();
                }
            };
	    }
	    
	    @Override
        public Component getTableCellEditorComponent (final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
			WhatIfTradeRecord data = (WhatIfTradeRecord)value;
			if (column == 8)
				delegate.setValue(data.getPrice());
			
	        return editorComponent;
	    }
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
