package com.evvetia.tradehawk.optionsgrid;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebMenuItem;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.settings.system.SystemSettings;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;

/**
 * Horizontal strip of expiration panels with scroll buttons and a popup menu that groups the
 * expirations by month.
 */
public class ExpirationsPanel extends WebPanel{
	
	private ArrayList<ExpirationPanel> expirations = new ArrayList<ExpirationPanel>();
	
	private WebPanel mainPanel;
	private WebPanel leftPanel;
	private WebPanel rightPanel;
	private JScrollPane scrollPane;
	private WebPopupMenu menu;
	private WebMenu monthMenu;
	/**
	 * The day label has two spaces after the comma, for example "Jan 5,  Friday".
	 */
	private SimpleDateFormat dayFormat= new SimpleDateFormat("MMM d,  EEEE");
	/**
	 * The menu item's action command uses this yyyy-MM-dd form, and menuListener matches it
	 * against the same format, so both must stay identical.
	 */
	private SimpleDateFormat expFormat= new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat monthFormat= new SimpleDateFormat("yyyy MMM");
	/**
	 * Holds the month label of the last added expiration, so a new month submenu is opened only
	 * when the month changes.
	 */
	private String lastExp ="";

	public static void main(String arg[]){
		Util.userSettings.loadSettings();
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont((float) 12);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont((float) 12);
		WebLookAndFeel.install(DefaultSkin.class);
		ComponentFactory.createFrame("Options", new ExpirationsPanel());
	}
	
	public ExpirationsPanel(){
		  init();
	  }
	
	/**
	 * Builds the header: scroll buttons and the Expirations menu on the west side, and the
	 * scrolling strip of expiration panels in the centre.
	 */
	public void init(){
		
		this.setStyleId(DefaultStyles.headerpanelgray);
		setLayout(new BorderLayout());
		// Reset here so the first expiration added always starts a new month submenu.
		lastExp="";
		
		mainPanel = ComponentFactory.getWebPanel();
		mainPanel.setStyleId(DefaultStyles.headerpanelgray);
		mainPanel.setLayout(new HorizontalFlowLayout(5));
		
		
		/***************************************************************************************************
		 * Left Button Panel
		 **************************************************************************************************/
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName()+ "/images/dvd/Rewind_Icon.png"));
		leftPanel = ComponentFactory.getWebPanel();
		leftPanel.setLayout(new FlowLayout());
		leftPanel.setStyleId(DefaultStyles.headerpanelgray);
		
	 	final WebButton left = new WebButton(icon);
	 	left.setStyleId(DefaultStyles.header_panelbutton_gray);
	 	left.addActionListener(new ActionListener(){
	 		public void actionPerformed(ActionEvent event) {
	 			// Moves the view 400 pixels left, clamped at 0 so it never goes to a negative
	 			// position.
	 			Point pt = scrollPane.getViewport().getViewPosition();
	 			pt.x = pt.x-400;
	 			pt.x = Math.max(0, pt.x);
	 			scrollPane.getViewport().setViewPosition(pt);
	 		}
	 	});
	 	
	 	//Create Menu
	 	menu = new WebPopupMenu();

	 	//Create Button
	 	icon = new ImageIcon(getClass().getResource(Util.getThemeName()+ "/images/buttons/menu.png"));
	 	final WebButton expirationsButton = new WebButton("Expirations", icon);
	 	expirationsButton.setStyleId(DefaultStyles.header_panelbutton_gray);
	 	expirationsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
	 	expirationsButton.setHorizontalTextPosition(SwingConstants.CENTER);
	 	expirationsButton.addActionListener(new ActionListener(){
	 		public void actionPerformed(ActionEvent e) {
	 			menu.showBelow(expirationsButton);
	 		}
	 	});
	 	

		icon = new ImageIcon(getClass().getResource(Util.getThemeName()+ "/images/dvd/SkipBack_Icon.png"));
	 	final WebButton start = new WebButton(icon);
	 	start.setStyleId(DefaultStyles.header_panelbutton_gray);
	 	start.addActionListener(new ActionListener(){
	 		public void actionPerformed(ActionEvent event) {
	 			scrollPane.getHorizontalScrollBar().setValue(0);
	 		}
	 	});
	 	
	 	//Add buttons to left button panel
	 	leftPanel.add(new Component[]{start, left, expirationsButton});
	 	
		/***************************************************************************************************
		 * Right Button Panel
		 **************************************************************************************************/
		
		rightPanel = ComponentFactory.getWebPanel();
		icon = new ImageIcon(getClass().getResource(Util.getThemeName()+ "/images/dvd/FastForward_Icon.png"));
	 	final WebButton right = new WebButton(icon);
	 	right.setStyleId(DefaultStyles.header_panelbutton_gray);
	 	right.setFontSize(20+SystemSettings.fontIncrement);
	 	right.addActionListener(new ActionListener(){
	 		public void actionPerformed(ActionEvent event) {
	 			Point pt = scrollPane.getViewport().getViewPosition();
	 			// Moves the view 400 pixels right. The clamp only guards the lower bound; the
	 			// viewport handles positions past the end.
	 			pt.x = pt.x+400;
	 			pt.x = Math.max(0, pt.x);
	 			scrollPane.getViewport().setViewPosition(pt);
	 		}
	 	});
	 	
	 	//Create Button
	 	icon = new ImageIcon(getClass().getResource(Util.getThemeName()+ "/images/dvd/SkipForward_Icon.png"));
	 	final WebButton end = new WebButton(icon);
	 	end.setStyleId(DefaultStyles.header_panelbutton_gray);
	 	end.setFontSize(20+SystemSettings.fontIncrement);
	 	end.addActionListener(new ActionListener(){
	 		public void actionPerformed(ActionEvent event) {
	 			
	 			scrollPane.getHorizontalScrollBar().setValue(scrollPane.getHorizontalScrollBar().getMaximum());
	 		}
	 	});
	 	
	 	// The forward buttons go into leftPanel after the menu button, so all five controls sit
	 	// together on the west side.
	 	leftPanel.add(right,end);
	 	
	 	/***************************************************************************************************
		 * Scroll Pane 
		 **************************************************************************************************/
	 	
	 	scrollPane = new JScrollPane();
	 	scrollPane.setViewportView(mainPanel);
		// Both scroll bars are hidden, so the buttons and the menu are the only ways to scroll;
		// the bar's value is still used by start, end and the menu.
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		
		this.setStyleId(DefaultStyles.headerpanelgray);
		this.add(scrollPane, BorderLayout.CENTER);
		
		this.add(leftPanel, BorderLayout.WEST);
		this.add(rightPanel, BorderLayout.EAST);
	}
	
	/**
	 * Expirations must be added in date order, because a submenu is reused only while consecutive
	 * months match. Returning to a month that was seen earlier creates a second submenu for it.
	 */
	public void addExpiration(ExpirationPanel p){
		mainPanel.add(p);
		expirations.add(p);
		String tmp = monthFormat.format(p.getExp());
		// Compares month labels such as "2024 Jan"; if the month differs from the previous one, a
		// new submenu is opened.
		if (!tmp.equalsIgnoreCase(lastExp)){
			monthMenu = new WebMenu(tmp);
			menu.add(monthMenu);
			lastExp=tmp;
		}
		WebMenuItem item = new WebMenuItem(dayFormat.format(p.getExp()));
		item.setActionCommand(expFormat.format(p.getExp()));
		item.addActionListener(menuListener);
		// On the first call, monthMenu is always set, because lastExp is empty and never equals a
		// formatted month.
		monthMenu.add(item);
	}
	
	public void clearExpirations(){
		expirations.clear();
		mainPanel.removeAll();
		menu= new WebPopupMenu();
		lastExp="";
	}
	
	/**
	 * Selected expirations keyed by their Util.formatter text; the TreeMap sorts them by that
	 * string and collapses duplicates.
	 */
	public TreeMap<String, String> getSelectedExpirations(){
		TreeMap<String, String> result = new TreeMap<String, String>();
		for(ExpirationPanel e : expirations){
			if (e.isSelected())result.put(Util.formatter.format(e.getExp()), Util.formatter.format(e.getExp()));
		}
		return result;
	}
	
	public ArrayList<ExpirationPanel> getExpirations(){
		return expirations;
	}
	
	  public ComponentUI getUI_2() {
		    return super.getUI();
		  }
	  
	  ActionListener menuListener = new ActionListener(){
		  		public void actionPerformed(ActionEvent e) {
			  		// Finds the first panel whose yyyy-MM-dd date equals the item's command,
			  		// scrolls it into view, selects it and asks the grid to load it.
			  		String tmp = e.getActionCommand();
			  		int ndx = -1;
			  		for (int i =0; i<expirations.size(); i++){
			  			if (expFormat.format(expirations.get(i).getExp()).equalsIgnoreCase(tmp)){
			  				ndx = i;
			  				break;
			  			}
			  		}
			  		if (ndx>=0){
			  			// Scrolls to the start first so the panel's bounds, which are relative to
			  			// mainPanel, are revealed from a known position.
			  			scrollPane.getHorizontalScrollBar().setValue(0);
			  			scrollPane.getViewport().scrollRectToVisible(expirations.get(ndx).getBounds());
		  				expirations.get(ndx).setSelected(true);
		  				
		  				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_GRID_LOAD_EXPIRATION, expirations.get(ndx).getKey());
			  		}
			  	}
			};
}
