/*
 * Shows each partner user as one table row and turns clicks on that row into server updates. Every
 * cell's value is the row's whole GenericUserAccessRec. One shared renderer draws the name, email,
 * phone and accepted date as text, an Accept button for users without access, a room chat checkbox
 * and a Remove button. A mouse listener maps the clicked column to its model index, changes the
 * record, calls THAPI to save access or room chat or to delete the user, then asks the model to
 * redraw. If any step throws, a five-second notification appears.
 */
package com.evvetia.tradehawk.admin.partneradmin.generic;

import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.alee.managers.notification.NotificationManager;
import com.alee.managers.notification.WebNotification;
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

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

public class AdminTable extends THTable{
	TableCellRenderer cellRenderer;
	String key;
	public AdminTable(THModel m, String key) {
		super(m);
		this.key = key;
		// Selection is turned off so that a click only triggers the action of the column it lands
		// in.
		this.setRowSelectionAllowed(false);
		this.setColumnSelectionAllowed(false);
		this.setCellSelectionEnabled(false);
		this.cellRenderer = new AdminTable.MyTableCellRenderer();
        this.addMouseListener(new MouseListener() {
        	
			
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
                int col = columnAtPoint(e.getPoint());
                // Converting to the model index keeps each action tied to its data column even
                // after the user drags columns into another order.
                col = AdminTable.this.convertColumnIndexToModel(col);
                
                AdminTableModel m = (AdminTableModel)AdminTable.this.getModel();
                // The model returns the whole record for any column, so the same cast works in
                // every cell.
                GenericUserAccessRec rec = (GenericUserAccessRec)m.getValueAt(row, col);
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try{
                // Room chat toggle: the flipped flag is first saved into the access rights JSON,
                // then the room chat entry is created or deleted to match it.
                if(col == 4){
                	rec.isRoomChat = !rec.isRoomChat;
                	updateAccess(rec);
                	updateRoomChat(rec);
                	
                }else if(col == 3){
                	
                	// Pending column: a click grants access and saves it. For a user who already
                	// has access, this saves the same values again.
                	rec.isHasAccess = true;                	
                	updateAccess(rec);
                	
                	
                }else if(col == 6){
                	// Only the Yes answer deletes; No, Cancel or closing the dialog leave the row
                	// as it is. The server records are removed first, then the row is dropped from
                	// the model.
                	if(JOptionPane.showConfirmDialog(AdminTable.this,"Delete "+rec.name) == JOptionPane.YES_OPTION){                		
	                	deleteCustomer(rec.tradreId);
	                	m.deleteUser(row);
                	}
                }
                }catch(Exception ex){
                	// Any exception from the cast or the THAPI calls lands here. The user sees a
                	// notification and the exception goes to Util.handleException, while the
                	// cursor is still reset below.
                	WebNotification i = NotificationManager.showNotification("Operation failed!");
                    i.setDisplayTime(5000);
                    i.setAnimate(true);
                    i.setFadeStepSize(.01f);
                	Util.handleException(ex);                	
                }
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                // The whole table must be redrawn because deleteUser fires no event and a toggled
                // flag changes what the renderer returns.
                m.fireTableDataChanged();
                
			}
			@Override
			public void mousePressed(MouseEvent e) {}
			@Override
			public void mouseReleased(MouseEvent e) {}
			@Override
			public void mouseEntered(MouseEvent e) {}
			@Override
			public void mouseExited(MouseEvent e) {}
        	
        });
	}
	
	
	/**
	 * Removes both the partner access and the room chat entry for the trader.
	 */
	private void deleteCustomer(long id){
		THAPI.deletePartnerAccess(id);
    	THAPI.deleteRoomChat(id);
    	
	}
	
	/**
	 * When the flag is on, saves a room chat entry whose exchange and description come from the
	 * current partner, found by Util.partnerId. When the flag is off, deletes the trader's room
	 * chat.
	 */
	private void updateRoomChat(GenericUserAccessRec rec){
		if(rec.isRoomChat == true){
    		RoomChatModel setting = new RoomChatModel();
    		setting.setTraderId(rec.tradreId);
    		setting.setExchange(Util.partnersById.get(Util.partnerId).getRoomchatname());
    		setting.setDescription(Util.partnersById.get(Util.partnerId).getPartnername());
    		setting.setIsactive(true);
    		THAPI.saveRoomChatForTrader(setting);
    	}else{
    		THAPI.deleteRoomChat(rec.tradreId);
    	}
	}
	
	/**
	 * Saves the record's access flag, with the room chat flag written as JSON into the access
	 * rights.
	 */
	private void updateAccess(GenericUserAccessRec rec){
		// Gson writes the one field under its own name, giving {"isRoomChat":true} or false.
		// GenericAdmin's loaders parse this same form back.
		Gson gson = new Gson();
    	GenericJSON obj = new GenericJSON();
    	obj.isRoomChat = rec.isRoomChat;
    	String json = gson.toJson(obj);
    	TraderPartnerModel partnerAccess = new TraderPartnerModel();
    	partnerAccess.setTraderId(rec.tradreId);
    	// Access is sent as held by the record, so a room chat toggle keeps a pending user pending.
    	partnerAccess.setHasaccess(rec.isHasAccess);
    	partnerAccess.setPartnerid(Util.partnerId);
    	partnerAccess.setAccessrights(json);
    	partnerAccess.setEmail(rec.email);
    	partnerAccess.setPhone(rec.phone);
    	THAPI.savePartnerAccess(partnerAccess);
	}
	
	/**
	 * Saves access as granted for the trader under the current partner, without email, phone or
	 * access rights.
	 */
	private void updateCustomerAccepted(long traderId){
		TraderPartnerModel partnerAccess = new TraderPartnerModel();
		partnerAccess.setTraderId(traderId);
		partnerAccess.setHasaccess(true);
		partnerAccess.setPartnerid(Util.partnerId);
		THAPI.savePartnerAccess(partnerAccess);
	}
	
	

	
	
	/**
	 * This constructor installs the renderer but no mouse listener. Tables built with it show the
	 * same cells but do not act on clicks.
	 */
	public AdminTable(THModel m,TableCellRenderer renderer,ArrayList<THColumnInfo> columns) {
		super(m,renderer,columns);
		this.cellRenderer = new AdminTable.MyTableCellRenderer();
		
	}
	
	/**
	 * Every cell, whatever its row or column, uses the same renderer instance, which picks its
	 * output by model column.
	 */
	public TableCellRenderer getCellRenderer(int row,int column){
		return this.cellRenderer;
	}

	
	
	/**
	 * Works as a rubber stamp: the label, checkbox panel and buttons are reused for every cell and
	 * are only painted, never clicked directly. Clicks reach the table's mouse listener instead.
	 */
	public class MyTableCellRenderer extends WebLabel implements TableCellRenderer{
		private static final long serialVersionUID = 1L;
		private WebCheckBox c = new WebCheckBox();
		private WebTextField text = new WebTextField();
		private WebPanel p;
		private WebButton b = new WebButton();
		private WebButton remove = new WebButton();
		public MyTableCellRenderer() {
			super();
			this.setHorizontalAlignment(WebLabel.LEFT);			
			this.p = ComponentFactory.getWebPanel();
			this.p.setLayout(new FlowLayout(FlowLayout.CENTER));
			this.p.add(c, BorderLayout.CENTER);
			
			this.b.setText("Accept");
			this.b.setStyleId(DefaultStyles.acceptbutton);
			this.remove.setText("Remove");
			this.remove.setStyleId(DefaultStyles.cancelbutton);
		}
	     @Override
	     
		 public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,boolean hasFocus, int rowIndex, int vColIndex) {
	        GenericUserAccessRec data = (GenericUserAccessRec)value;
	        // The style is reset on each call because the same label is reused across cells.
	        this.setStyleId(DefaultStyles.tabledata.at(table));
	        
	        	         
	         
	         // Uses the model index, as the click handler does, so each case still matches its
	         // data column after columns are moved.
	         int ndx = table.convertColumnIndexToModel(vColIndex);
	         switch(ndx){
	          case 0:
	         	this.setHorizontalAlignment(WebLabel.LEFT);
	         	this.setText(data.name);
	         	break;
	         case 1:
	         	this.setHorizontalAlignment(WebLabel.LEFT);
	        	this.setText(data.email);
	        	break;
	         case 2:
	          	this.setHorizontalAlignment(WebLabel.LEFT);
	         	this.setText(data.phone);
	        	break;	         	
	         case 3:
	         	
	         	// Users with access get an empty label; users still pending get the Accept button.
	         	if(data.isHasAccess == true){
	         		this.setText("");
	         	 }else{
	         		 return b;
	         	 }
	         	
	        	break;
	         case 4:
	        	
	        	// The one checkbox is set for each row just before its panel is returned.
	        	c.setSelected(data.isRoomChat);
	        	return this.p;
	        	
	        	
	         case 5:
	        	this.setHorizontalAlignment(WebLabel.CENTER);
	         	this.setText(data.accepted);
	        	break;
	         case 6:
	        	return remove;	
	        	
	         }
	         
	         
	         
	         
	   
	        return this;
	    }
	 	 
		 
		
		/**
		 * Left empty, as Swing's default renderer does, because a stamp component is never laid
		 * out in the table. This avoids layout and property-change work on every cell paint.
		 */
		public void validate() {}
		public void revalidate() {}

		protected void firePropertyChange(java.lang.String name, java.lang.Object obj, java.lang.Object obj1) {}
		public void firePropertyChange(java.lang.String name,boolean b1,boolean b2) {}
		public ComponentUI getComponentUI(){
			return super.getUI();
		}
	}
	

	
}
