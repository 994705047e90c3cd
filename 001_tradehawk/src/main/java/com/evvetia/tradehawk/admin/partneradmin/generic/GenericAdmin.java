/*
 * Builds the partner admin screen: a header with a search field and All, Requesting Access and
 * Room Chat toggles, above the user table. Each loader asks THAPI for the current partner's
 * pending traders, and where needed its accepted ones, and turns them into GenericUserAccessRec
 * rows. It fills two lists: original keeps the fetch order for searching, and data is sorted by
 * name and handed to the model. Search rebuilds data from original without calling the server. A
 * SwingWorker started in the constructor polls each minute for pending users and shows a
 * notification with their count.
 */
package com.evvetia.tradehawk.admin.partneradmin.generic;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.grouping.GroupPane;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.text.WebTextField;
import com.alee.managers.notification.NotificationManager;
import com.alee.managers.notification.WebNotification;
import com.google.gson.Gson;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.responseObjects.TraderPartnerDetailResponse;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.JSeparator;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableColumn;

public class GenericAdmin extends WebPanel{
	private WebScrollPane sp;
	private AdminTableModel model;
	private AdminTable table;
	/**
	 * Rows currently shown, sorted by name. Every loader and every search clears and refills this
	 * list.
	 */
	private ArrayList<GenericUserAccessRec> data = new ArrayList<GenericUserAccessRec>();
	/**
	 * Rows of the last load, in fetch order. Search filters from this list, so it must be refilled
	 * whenever the data is reloaded.
	 */
	private ArrayList<GenericUserAccessRec> original = new ArrayList<GenericUserAccessRec>();
	private WebTextField searchField;
	private Timer timer;
	private WebLabel newRequests;

	public static void main(String[] args) {
		
	
	
	}
	
	public GenericAdmin(){
		// init must run before loadData, because it creates the model that loadData fills.
		init();
		loadData();
		
		// Polls every minute for users still waiting for access
		class Worker extends SwingWorker<TraderPartnerDetailResponse[],TraderPartnerDetailResponse[]> {
			/**
			 * Runs off the event thread: it sleeps one minute (60000 ms), then publishes the
			 * pending traders. The loop has no exit condition, and an interrupt is only passed to
			 * Util.handleException, so polling goes on.
			 */
			@Override
			public TraderPartnerDetailResponse[] doInBackground() {
				Thread.currentThread().setName("Admin check for new users");
				while(true){
					try {
						Thread.sleep(1 * 60 * 1000);
					} catch (InterruptedException e) {
						Util.handleException(e);
					}
					publish(THAPI.getTradersByPartnerIdAndHasAccess(Util.partnerId,false));
				}
			}	
			@Override
			protected void process(List<TraderPartnerDetailResponse[]> chunks) {
				try{
				TraderPartnerDetailResponse[] ttraders = chunks.get(chunks.size()-1);
				if(ttraders.length > 0){
					WebNotification i = NotificationManager.showNotification(ttraders.length+" New user requests are waiting");
		            i.setDisplayTime(5000);
		            i.setAnimate(true);
		            i.setFadeStepSize(.01f);
				}
				}catch(Exception e){
					Util.handleException(e);
				}
			}
		}
		Worker w = new Worker();
		w.execute();
	}
	
	private void init(){
		this.setLayout(new BorderLayout());
		this.setStyleId(DefaultStyles.headerpanel); 
		this.add(createTablePanel(),BorderLayout.CENTER);
		this.add(this.createHeaderPanel(),BorderLayout.NORTH);		
		
	}
	
	private WebPanel createHeaderPanel(){
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new VerticalFlowLayout());
		
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout(5));
		
		WebLabel searchLabel = ComponentFactory.getTHLabel("Search");
		this.searchField = new WebTextField();
		// The prompt matches search, which only filters once the text has 3 or more characters.
		this.searchField.setInputPrompt("3 characters minimum");
		this.searchField.setColumns(15);
		
		p.add(searchLabel,this.searchField);
		
		WebLabel filterLabel = ComponentFactory.getTHLabel("Display");
		
		WebToggleButton all = new WebToggleButton(DefaultStyles.header_togglebutton,"All");
		WebToggleButton pending = new WebToggleButton(DefaultStyles.header_togglebutton,"Requesting Access");
		WebToggleButton room = new WebToggleButton(DefaultStyles.header_togglebutton,"Room Chat");
		
		GroupPane pane = new GroupPane(new Component[]{all,pending,room});
		all.setSelected(true);
		
		p.add(filterLabel,pane);
		
		
		content.add(new JSeparator(),Box.createVerticalStrut(10),p,Box.createVerticalStrut(10),new JSeparator(),Box.createVerticalStrut(10));
		
		// Search runs on each key release, after the field's text has changed.
		this.searchField.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {}
			@Override
			public void keyPressed(KeyEvent e) {}
			@Override
			public void keyReleased(KeyEvent e) {
				search(searchField.getText());		
			}
		});
		
		// Clears the search text first, so the field does not show text that no longer filters the
		// reloaded list.
		room.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				searchField.clear();
				loadDataWithFilter("Room");
				
			}
		});
		
		pending.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				searchField.clear();
				loadPending();
			}
		});
		
		// Reloads both pending users and users with access.
		all.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e)  {
				loadData();
			}
		});
		return content;
	}
	

	
	private WebPanel createTablePanel(){
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		
		this.model = new AdminTableModel();
		// The list passed here is empty at first; each loader passes it again after refilling it.
		this.model.setColumns(AdminColumns.columns);
		model.setData(data);
		
		this.table = new AdminTable(this.model,"Key");
		
		this.table.setStyleId(DefaultStyles.thtable);
		this.table.getTableHeader().putClientProperty("styleId",DefaultStyles.thtableheader);
		// Widths are set by index, which relies on the view columns still being in model order
		// while the table is new.
		for(int i=0; i < AdminColumns.columns.size();i++){
			TableColumn col = this.table.getColumnModel().getColumn(i);
			THColumnInfo info = AdminColumns.columns.get(i);
			col.setPreferredWidth(info.getWidth());	
		}
		
		this.sp = new WebScrollPane(DefaultStyles.th_scrollpane,this.table);
		
		p.add(this.sp,BorderLayout.CENTER);
		return p;
	
	}
	
	/**
	 * Shows only users without access. It uses the same conversion as loadData but leaves out the
	 * second fetch.
	 */
	private void loadPending(){
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.data.clear();
		this.original.clear();
		
		// Access update times are shown as year-month-day. A null time leaves the Accepted cell
		// empty.
		DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	
		TraderPartnerDetailResponse[] ttraders = THAPI.getTradersByPartnerIdAndHasAccess(Util.partnerId,false);		
		Gson gson = new Gson();
		for(int i=0; i < ttraders.length; i++){
			GenericUserAccessRec user = new GenericUserAccessRec();
			user.name = ttraders[i].getFirstname()+" "+ttraders[i].getLastname();
			if(ttraders[i].getAccessupdated() == null){
				 user.accepted = "";
			 }else{
				 user.accepted = format.format(ttraders[i].getAccessupdated());
			 }
			
			// The access rights JSON has the form written by AdminTable.updateAccess, and only its
			// room chat flag is read.
			GenericJSON json = gson.fromJson(ttraders[i].getAccessrights(),GenericJSON.class);
			user.isRoomChat = json.isRoomChat;
			user.tradreId = ttraders[i].getTraderid();
			user.email = ttraders[i].getEmail();
			 user.phone = ttraders[i].getPhone();
			 // Set from the query rather than from the record, because this fetch asked for
			 // hasAccess false.
			 user.isHasAccess = false;
			 
			
			this.data.add(user);
			this.original.add(user);
			 
		}
		
		
	
	// Sorting data leaves original in fetch order. Both lists hold the same record objects, so a
	// later change to a record's fields is seen through either list.
	Collections.sort(this.data);
	this.model.setData(data);
	this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	
	
	}
	
	/**
	 * Fetches pending users first, then users with access, and marks isHasAccess from the query.
	 * Both sets end up in one list sorted by name.
	 */
	private void loadData(){
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.data.clear();
		this.original.clear();
		
		 DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	
		TraderPartnerDetailResponse[] ttraders = THAPI.getTradersByPartnerIdAndHasAccess(Util.partnerId,false);		
		Gson gson = new Gson();
		for(int i=0; i < ttraders.length; i++){
			GenericUserAccessRec user = new GenericUserAccessRec();
			user.name = ttraders[i].getFirstname()+" "+ttraders[i].getLastname();
			if(ttraders[i].getAccessupdated() == null){
				 user.accepted = "";
			 }else{
				 user.accepted = format.format(ttraders[i].getAccessupdated());
			 }
			
			GenericJSON json = gson.fromJson(ttraders[i].getAccessrights(),GenericJSON.class);
			user.isRoomChat = json.isRoomChat;
			user.tradreId = ttraders[i].getTraderid();
			user.email = ttraders[i].getEmail();
			 user.phone = ttraders[i].getPhone();
			 user.isHasAccess = false;
			
			this.data.add(user);
			this.original.add(user);
			 
		}
		
		 // Second query, for users already granted access.
		 ttraders = THAPI.getTradersByPartnerIdAndHasAccess(Util.partnerId,true);
		for(int i=0; i < ttraders.length; i++){
			GenericUserAccessRec user = new GenericUserAccessRec();
			user.name = ttraders[i].getFirstname()+" "+ttraders[i].getLastname();
			 if(ttraders[i].getAccessupdated() == null){
				 user.accepted = "";
			 }else{
				 user.accepted = format.format(ttraders[i].getAccessupdated());
			 }
			 GenericJSON json = gson.fromJson(ttraders[i].getAccessrights(),GenericJSON.class);
			 user.isRoomChat = json.isRoomChat;
			 user.tradreId = ttraders[i].getTraderid();
			 user.email = ttraders[i].getEmail();
			 user.phone = ttraders[i].getPhone();
			 user.isHasAccess = true;
			 this.data.add(user);	
			 this.original.add(user);
			 
		}
	Collections.sort(this.data);
	this.model.setData(data);
	this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	
	
	}
	
/**
 * Makes the same two fetches as loadData, but keeps a record only when filter equals "Room"
 * (ignoring case) and the record's room chat flag is set. Any other filter value leaves both lists
 * empty.
 */
private void loadDataWithFilter(String filter){
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.data.clear();
		this.original.clear();
		
		 DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	
		TraderPartnerDetailResponse[] ttraders = THAPI.getTradersByPartnerIdAndHasAccess(Util.partnerId,false);		
		Gson gson = new Gson();
		for(int i=0; i < ttraders.length; i++){
			GenericUserAccessRec user = new GenericUserAccessRec();
			user.name = ttraders[i].getFirstname()+" "+ttraders[i].getLastname();
			if(ttraders[i].getAccessupdated() == null){
				 user.accepted = "";
			 }else{
				 user.accepted = format.format(ttraders[i].getAccessupdated());
			 }
			GenericJSON json = gson.fromJson(ttraders[i].getAccessrights(),GenericJSON.class);
			user.isRoomChat = json.isRoomChat;
			user.tradreId = ttraders[i].getTraderid();
			user.email = ttraders[i].getEmail();
			 user.phone = ttraders[i].getPhone();
			 user.isHasAccess = false;
			 if(filter.equalsIgnoreCase("Room")){
				 if(user.isRoomChat == true){
					 this.data.add(user);
					 this.original.add(user);
				 }
			 }
			
		}
		
		 ttraders = THAPI.getTradersByPartnerIdAndHasAccess(Util.partnerId,true);
		for(int i=0; i < ttraders.length; i++){
			GenericUserAccessRec user = new GenericUserAccessRec();
			user.name = ttraders[i].getFirstname()+" "+ttraders[i].getLastname();
			 if(ttraders[i].getAccessupdated() == null){
				 user.accepted = "";
			 }else{
				 user.accepted = format.format(ttraders[i].getAccessupdated());
			 }
			 GenericJSON json = gson.fromJson(ttraders[i].getAccessrights(),GenericJSON.class);
			 user.isRoomChat = json.isRoomChat;
			 user.tradreId = ttraders[i].getTraderid();
			 user.email = ttraders[i].getEmail();
			 user.phone = ttraders[i].getPhone();
			 user.isHasAccess = true;
			 if(filter.equalsIgnoreCase("Room")){
				 if(user.isRoomChat == true){
					 this.data.add(user);
					 this.original.add(user);
				 }
			 }
			
		}
	
	
	Collections.sort(this.data);
	this.model.setData(data);
	this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	
	
	}
	
	


	
	/**
	 * With fewer than 3 characters, data is restored to all of original and sorted. Otherwise a
	 * record matches when the text appears, ignoring case, in its name or in whichever of email
	 * and phone is not null. For example, "smi" matches the name "Ann Smith", and "123" matches
	 * any phone containing 123.
	 */
	public void search(String s){
		if(s.length() < 3){
			this.data.clear();
			
			for(GenericUserAccessRec rec:this.original){
				this.data.add(rec);				
			}
			
			Collections.sort(this.data);			
			this.model.setData(data);
			this.model.fireTableDataChanged();
			
		}else{
			this.data.clear();
		for(GenericUserAccessRec rec:this.original){
			// The null checks pick which fields are compared, because calling toUpperCase on a
			// null email or phone would throw.
			if(rec.email != null && rec.phone != null){
				if(rec.name.toUpperCase().contains(s.toUpperCase()) || rec.email.toUpperCase().contains(s.toUpperCase()) || rec.phone.toUpperCase().contains(s.toUpperCase())){
					this.data.add(rec);
				}
			}else{
				if(rec.email != null && rec.phone == null){
					if(rec.name.toUpperCase().contains(s.toUpperCase()) || rec.email.toUpperCase().contains(s.toUpperCase())){
						this.data.add(rec);
					}
				}
			}
			
			if(rec.email == null && rec.phone != null){
				if(rec.name.toUpperCase().contains(s.toUpperCase()) || rec.phone.toUpperCase().contains(s.toUpperCase())){
					this.data.add(rec);
				}
				// Skips the name-only test below, which needs both email and phone to be null
				// anyway.
				continue;
			}
			
			// Records without email and phone are matched by name only
			if(rec.email == null && rec.phone == null && rec.name.toUpperCase().contains(s.toUpperCase())){
				this.data.add(rec);
			}
			
								
		}
		
		Collections.sort(this.data);
		this.model.setData(data);
		this.model.fireTableDataChanged();
		}
	}

	
	public ComponentUI getComponentUI(){
		return super.getUI();
	}

	
}
