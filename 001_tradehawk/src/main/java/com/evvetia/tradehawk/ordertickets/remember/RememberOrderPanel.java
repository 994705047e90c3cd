/*
 * Builds the order history panel shown in a pop-over: a searchable table of remembered orders with
 * Find, Save, Clear and close controls. The table model is filled from the shared list in
 * RememberOrdersUtil. Each key release in the Find field rebuilds the model from that list through
 * updateOrders. Save writes the shared list to the trader's server-side settings under the
 * ORDERHISTORY key, which RememberOrdersUtil.loadData reads back. Clear empties both the model and
 * the shared list, and the close button disposes the pop-over passed to the constructor.
 */
package com.evvetia.tradehawk.ordertickets.remember;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.text.WebTextField;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.managers.notification.WebNotification;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.db.models.GenericSettingsModel;
import com.evvetia.tradehawk.ordertickets.option.HorizontalOptionTicket;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.UUID;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableColumn;

public class RememberOrderPanel extends WebPanel {
	private WebPopOver parent;
	HorizontalOptionTicket ticket;
	/**
	 * A random identifier for each panel instance, handed to both the model and the table so the
	 * two carry the same key.
	 */
	private String key = UUID.randomUUID().toString();
	private RememberOrdersTable table;
	private RememberOrdersModel model;
	 private SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Standalone preview that loads user settings and installs the look and feel before any
	 * component is built, then opens the panel in a frame with no pop-over and no ticket.
	 */
	public static void main(String args[]) {
		 Util.userSettings.loadSettings();
	      WebLookAndFeel.globalControlFont = new Font ("Verdana", Font.PLAIN,12);
	      WebLookAndFeel.globalControlFont= WebLookAndFeel.globalControlFont.deriveFont(12f);
	      WebLookAndFeel.labelFont=WebLookAndFeel.globalControlFont.deriveFont(12f);
	      WebLookAndFeel.install(DefaultSkin.class);
	      ComponentFactory.createFrame("WatchList",new RememberOrderPanel(null,null));
	}	
	public RememberOrderPanel(WebPopOver parent, HorizontalOptionTicket ticket) {
		this.parent=parent;
		this.ticket=ticket;
		init();
	}
	  private void init() {
			setLayout(new BorderLayout());
			setStyleId(DefaultStyles.headerpanel);
			model = new RememberOrdersModel(key);
			model.setColumns(RememberOrdersColumns.columns);		
			// Rows come straight from the shared list returned by RememberOrdersUtil.getOrders.
			model.setData(RememberOrdersUtil.getOrders());
			table = new RememberOrdersTable(model,key,ticket);
			table.setStyleId(DefaultStyles.thtable);
		    table.getTableHeader().putClientProperty("styleId", DefaultStyles.thtableheader);
		    //Width
			for (int i=0; i<RememberOrdersColumns.columns.size(); i++) {
				TableColumn col = table.getColumnModel().getColumn(i);
				THColumnInfo info = RememberOrdersColumns.columns.get(i);
				col.setPreferredWidth(info.getWidth()); 
			}
			WebScrollPane pane = new WebScrollPane(DefaultStyles.th_scrollpane,table);
			add(pane,BorderLayout.CENTER);
			// The icon is loaded from the current theme's folder on the classpath; the table
			// renderer uses the same image for its delete column.
			ImageIcon cancelIcon = new ImageIcon(this.getClass().getResource(Util.getThemeName()+"/images/buttons/cancel.png"));
			WebButton cancelButton = new WebButton();
			cancelButton.setStyleId(DefaultStyles.header_panelbutton);
			cancelButton.setIcon(cancelIcon);
			cancelButton.addActionListener(new ActionListener() {				
				@Override
				public void actionPerformed(ActionEvent e) {
					parent.dispose();
				}
			});
			WebPanel p = ComponentFactory.getWebPanel();
			p.setLayout(new FlowLayout(FlowLayout.RIGHT));
			p.add(cancelButton);
			//top panel
		    WebPanel p1 = ComponentFactory.getWebPanel();
		    p1.setLayout(new FlowLayout(FlowLayout.LEFT));
		    WebPanel top = ComponentFactory.getWebPanel();
		    top.setLayout(new HorizontalFlowLayout(10,true));
		    
		    p1.add(ComponentFactory.getSimpleLabel("Find"));
		    final WebTextField txt = new WebTextField();
		    txt.setInputPrompt("Symbol");
		    txt.setColumns(10);
		    txt.addKeyListener(new KeyListener() {				
				@Override
				public void keyTyped(KeyEvent e) {
				}				
				@Override
				public void keyPressed(KeyEvent e) {
				}				
				@Override
				public void keyReleased(KeyEvent e) {
					// Filtering runs on every key release, deletions included, and always starts
					// from the full shared list rather than narrowing the rows already shown.
					updateOrders(txt.getText());
				}
			});
		    WebButton save = new WebButton(DefaultStyles.acceptbutton,Util.languageUtil.getString("Save"));
		    WebButton clear = new WebButton(DefaultStyles.cancelbutton,Util.languageUtil.getString("Clear"));
		    p1.add(txt,Box.createHorizontalStrut(5),save,clear);
		    top.add(ComponentFactory.getTHLabel("Order History"),p1,p);		    
		    WebPanel content = ComponentFactory.getWebPanel();
		    content.setLayout(new VerticalFlowLayout());
		    content.add(Box.createVerticalStrut(10),top,Box.createVerticalStrut(5),new JSeparator(),Box.createVerticalStrut(5));
		    add(content,BorderLayout.NORTH);
		    
		    //Listeners
		    clear.addActionListener(new ActionListener() {				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Any answer other than Yes, including closing the dialog, leaves the history
					// untouched.
					int selectedOption = WebOptionPane.showConfirmDialog(clear, "Delete all order history?");
					if (selectedOption==WebOptionPane.YES_OPTION) {
						 // The model is emptied and refreshed first, then the shared list is
						 // cleared so a later Save or a newly opened panel also sees no history.
						 model.declearData();
						 RememberOrdersUtil.getOrders().clear();
			     }
				}
			});
		    save.addActionListener(new ActionListener() {				
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// Only fields marked with Gson's Expose annotation are written, which
						// matches the Gson setup loadData uses to read the history back.
						Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
						GenericSettingsModel settings = new GenericSettingsModel();
				 		settings.setKey("ORDERHISTORY");
				 		// The whole shared list is saved, not just the rows the Find filter is
				 		// currently showing.
				 		String jsonString = gson.toJson(RememberOrdersUtil.getOrders());
				 		settings.setSetting(jsonString);
				 		settings.setTraderid(Util.userSettings.getBrokerInfo().getTraderId());
						THAPI.saveGenericSettingsForTraderId(settings);
						 // Success and failure each show a notification for 5000 ms that fades in
						 // opacity steps of 0.01.
						 WebNotification i = NotificationManager.showNotification("Order History Saved");									
					  	 i.setDisplayTime(5000);
						 i.setAnimate(true);
						 i.setFadeStepSize(0.01f);
					}catch(Exception ex) {
						 WebNotification i = NotificationManager.showNotification("Unable to save orders",NotificationIcon.error.getIcon());
						 i.setDisplayTime(5000);
						 i.setAnimate(true);
						 i.setFadeStepSize(0.01f);
						 ex.printStackTrace();
					}
				}
			});
	  }
	  /**
	   * Rebuilds the model in two passes over the shared list. If any symbol equals the filter
	   * ignoring case, only those exact matches are shown. Otherwise a record matches if its
	   * symbol contains the filter or, once the filter has three or more characters, if its name
	   * or its yyyy-MM-dd HH:mm:ss timestamp contains it. With symbols AAP and AAPL, typing AAP
	   * shows only AAP, while typing 14:3 matches records whose time text contains 14:3. An empty
	   * filter shows every record unless some symbol is itself empty.
	   */
	  private void updateOrders(String filter) {
		  boolean exact=false;
		  ArrayList<RememberOrderRecord> filtered = new ArrayList<RememberOrderRecord>();
		  //check for exact match
		  for(RememberOrderRecord rec: RememberOrdersUtil.getOrders()) {			 
			  if (rec.getSymbol().toUpperCase().equalsIgnoreCase(filter.toUpperCase())) {
				  filtered.add(rec);
				  exact=true;
			  }
		  }
		  if (!exact) {
			  for(RememberOrderRecord rec: RememberOrdersUtil.getOrders()) {				 
				  if (rec.getSymbol().toUpperCase().contains(filter.toUpperCase())) {
					  filtered.add(rec);
				  }
				  else if (filter.length()>=3 && rec.getName().toUpperCase().contains(filter.toUpperCase())) {
					  filtered.add(rec);
				  }
				  else if (filter.length()>=3 && 
						   dformat.format(rec.getWhen()).contains(filter.toUpperCase())) {
					  filtered.add(rec);
				  }
			  }
		  }
		  model.setData(filtered);
	  }
	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
