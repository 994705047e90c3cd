/*
 * Shows partner access records in a table and lets an admin change them by clicking cells. The
 * model returns a whole TraderOasisUserAccessRec for each cell, so both the renderer and the click
 * handler cast it and pick fields by model column index, in the AdminColumns order. A click on
 * column 3 accepts a customer, and a click on columns 4 to 6 toggles one flag. Each change is
 * saved through THAPI at once, and then the table is told to redraw.
 */
package com.evvetia.tradehawk.admin.partneradmin.traderoasisadmin;

import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.google.gson.Gson;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.components.thtable.THTable;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.db.models.RoomChatModel;
import com.evvetia.tradehawk.db.models.TraderPartnerModel;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

public class AdminTable extends THTable {
	String key;
	
	/**
	 * A single renderer instance is returned for every cell, so it must set all the state it shows
	 * on each call.
	 */
	TableCellRenderer cellRenderer;

	public AdminTable(THModel m, String key) {
		super(m);
		this.key = key;
		setRowSelectionAllowed(false);
		setColumnSelectionAllowed(false);
		setCellSelectionEnabled(false);
		cellRenderer = new MyTableCellRenderer();
		
		addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				int col = columnAtPoint(e.getPoint());
				// The column is converted to the model index so that moving columns does not
				// change which action runs.
				col = convertColumnIndexToModel(col);
				AdminTableModel m = (AdminTableModel)getModel();
				// Each cell value is the row's record itself, so the same object is read whatever
				// column was clicked.
				TraderOasisUserAccessRec rec = (TraderOasisUserAccessRec)m.getValueAt(row,col);
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				if(col == 3) {
					// The accept is saved with hasaccess true before the local flag is set. Later
					// access saves send isCustomer as hasaccess, so an accepted row keeps access
					// on every following toggle.
					updateCustomerAccepted(rec);
					rec.isCustomer = true;
				}
				else if(col == 4) {
					// The flag is flipped first so that the saved JSON carries the new value.
					rec.isLiveTrading = !rec.isLiveTrading;
					updateAccess(rec);
				} 
				else if(col == 5) {
					rec.isPaperTrading = !rec.isPaperTrading;
					updateAccess(rec);
				}
				else if(col == 6) {
					rec.isRoomChat = !rec.isRoomChat;
					updateAccess(rec);
					// Room chat is saved twice: once inside the access JSON, and once as its own
					// setting, which is created or deleted to match the new flag.
					updateRoomChat(rec);
				}
				 setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				// Redraws every row, since the record was changed in place and not through
				// setValueAt.
				m.fireTableDataChanged();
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
	 * When the flag is on, saves a fixed room chat setting for the trader; when it is off, deletes
	 * that trader's room chat by tradreId.
	 */
	private void updateRoomChat(TraderOasisUserAccessRec rec) {		
		if(rec.isRoomChat) {
			RoomChatModel setting = new RoomChatModel();
			setting.setTraderId(rec.tradreId);
			setting.setExchange("TRADEROASISROOMCHAT");
			setting.setDescription("Trader Oasis");
			setting.setIsactive(true);
			THAPI.saveRoomChatForTrader(setting);	
		}
		else {
			THAPI.deleteRoomChat(rec.tradreId);
		}
	}
	
	/**
	 * Writes all three flags into accessrights as JSON in the TraderOasisJSON shape, for example
	 * {"isLiveTrading":true,"isPaperTrading":false,"isRoomChat":false}. Hasaccess comes from
	 * isCustomer and the partner id comes from Util.
	 */
	private void updateAccess(TraderOasisUserAccessRec rec) {
		Gson gson = new Gson();
		TraderOasisJSON obj = new TraderOasisJSON();
		obj.isLiveTrading = rec.isLiveTrading;
		obj.isPaperTrading = rec.isPaperTrading;
		obj.isRoomChat = rec.isRoomChat;
		String json = gson.toJson(obj);
		
		TraderPartnerModel partnerAccess = new TraderPartnerModel();
		partnerAccess.setTraderId(rec.tradreId);
		partnerAccess.setHasaccess(rec.isCustomer);
		partnerAccess.setPartnerid(Util.partnerId);
		partnerAccess.setPhone(rec.phone);
		partnerAccess.setEmail(rec.email);
		partnerAccess.setAccessrights(json);
		THAPI.savePartnerAccess(partnerAccess);		
	}

	/**
	 * Saves only the accept: hasaccess is true and, unlike updateAccess, accessrights is not set.
	 */
	private void updateCustomerAccepted(TraderOasisUserAccessRec rec) {
		TraderPartnerModel partnerAccess = new TraderPartnerModel();
		partnerAccess.setTraderId(rec.tradreId);
		partnerAccess.setHasaccess(true);
		partnerAccess.setPartnerid(Util.partnerId);
		partnerAccess.setPhone(rec.phone);
		partnerAccess.setEmail(rec.email);
		THAPI.savePartnerAccess(partnerAccess);		
	}
	/**
	 * Passes the given renderer and columns to THTable, but getCellRenderer still returns its own
	 * renderer. It adds no click listener, so rows built this way do not change on click.
	 */
	public AdminTable(THModel m, TableCellRenderer renderer, ArrayList<THColumnInfo> columns) {
		super(m, renderer, columns);
		cellRenderer = new MyTableCellRenderer();
	}

	/**
	 * Ignores row, column and any column renderer, so every cell is drawn by MyTableCellRenderer.
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		return cellRenderer;
	}

	public class MyTableCellRenderer extends WebLabel implements TableCellRenderer {
			private static final long serialVersionUID = 1L;
			private WebCheckBox checkBox = new WebCheckBox();
			private WebTextField textField = new WebTextField();
			private WebPanel panel;
			private WebButton acceptButton = new WebButton();
			/**
			 * Builds the parts once: a centred panel holding the one shared checkbox, and the
			 * Accept button.
			 */
			public MyTableCellRenderer() {
				setHorizontalAlignment(JLabel.LEFT);
				
				panel = ComponentFactory.getWebPanel();
				panel.setLayout(new FlowLayout(FlowLayout.CENTER));
				panel.add(checkBox,BorderLayout.CENTER);
				acceptButton.setText("Accept");
				acceptButton.setStyleId(DefaultStyles.acceptbutton);
			}

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex,
					int vColIndex) {
				TraderOasisUserAccessRec data = (TraderOasisUserAccessRec) value;
				 setStyleId(DefaultStyles.tabledata.at(table));
				int modelColumn = table.convertColumnIndexToModel(vColIndex);
				if (!data.isCustomer) {
					checkBox.setEnabled(true);
				} else {
					checkBox.setEnabled(true);
				}
				
				// Cases follow the AdminColumns order. Text columns set this label's text and
				// return it, while column 3 and the checkbox columns return other components.
				switch (modelColumn) {
				case 0:
					setHorizontalAlignment(JLabel.LEFT);
					setText(Util.toTitleCase(data.name));
					break;
				case 1:
					setHorizontalAlignment(JLabel.LEFT);
					setText(data.email);
					break;
				case 2:
					setHorizontalAlignment(JLabel.LEFT);
					setText(data.phone);
					break;
				// An accepted customer gets a blank label, and anyone else gets the Accept button.
				// The button is only painted; the click is handled by the table's mouse listener.
				case 3:
					if(data.isCustomer) {
						setText("");
						return this;
					}
					
					return acceptButton;
				// The same checkbox and panel serve columns 4 to 6, and only the selected state is
				// set before each paint.
				case 4:
					checkBox.setSelected(data.isLiveTrading);
					return panel;
				case 5:
					checkBox.setSelected(data.isPaperTrading);
					return panel;
				case 6:
					checkBox.setSelected(data.isRoomChat);
					return panel;
				case 7:
					setHorizontalAlignment(JLabel.CENTER);
					setText(data.firstAccess);
					break;
				case 8:
					setHorizontalAlignment(JLabel.CENTER);
					setText(data.accepted);
					break;		
				case 9:
					setHorizontalAlignment(JLabel.CENTER);
					setText(data.modified);
					break;	
				case 10:
					setHorizontalAlignment(JLabel.CENTER);
					setText(data.ptLastAccess);
					break;
				case 11:
					setHorizontalAlignment(JLabel.CENTER);
					setText(data.liveLastAccess);
					break;
				}
				return this;
			}

			/**
			 * These do nothing, as DefaultTableCellRenderer's overrides do, because a renderer is
			 * only used to paint and needs no layout or change events.
			 */
			@Override
			public void validate() { }
			
			@Override
			public void revalidate() { }
			
			@Override
			protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}
			
			@Override
			public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}
						
			public ComponentUI getComponentUI() {
				return super.getUI();
			}
	}
}
