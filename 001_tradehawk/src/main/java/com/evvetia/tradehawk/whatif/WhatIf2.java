/*
 * Builds the What-If window: a menu button on top and a tabbed pane below, where each tab is a
 * PositionTabPanelWithGroups holding one scenario. The menu's items either open a creation
 * pop-over or post a message to Util.messageDispacher, and onNewMessage turns these messages into
 * new, renamed or removed tabs. Each loader posts its steps through
 * CoreSwingUtils.invokeOnEventDispatchThread in a fixed order: show the wait popup, set the wait
 * cursor, build and fill the tab, reset the cursor, then hide the popup. The tabs and the menu row
 * are shared state, and the menu row is hidden whenever a load reaches the end of its try block.
 */
package com.evvetia.tradehawk.whatif;

import com.alee.extended.layout.AlignLayout;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.extended.window.WebPopup;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebMenuItem;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.tabbedpane.WebTabbedPane;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.managers.notification.WebNotification;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.db.models.GenericSettingsModel;
import com.evvetia.tradehawk.db.models.StrategyModel;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.portfolio.custom.GroupModifyRow;
import com.evvetia.tradehawk.portfolio.custom.GroupPortfolioPositions;
import com.evvetia.tradehawk.responseObjects.StrategyResponse;
import com.evvetia.tradehawk.settings.system.SystemSettings;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.strategies.StrategiesData;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.util.OSpreadUtils;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.createposition.CreatePositionFromGroupPanel;
import com.evvetia.tradehawk.whatif.createposition.CreatePositionFromSavedData;
import com.evvetia.tradehawk.whatif.createposition.CreatePositionFromStrategyPanel;
import com.evvetia.tradehawk.whatif.createposition.CreatePositionPanel;
import com.evvetia.tradehawk.whatif.positiontab.PositionTabPanelWithGroups;
import com.evvetia.tradehawk.whatif.saverecord.WhatIfGrouPanelSaveRecord;
import com.evvetia.tradehawk.whatif.saverecord.WhatIfSaveRecord;
import com.evvetia.tradehawk.whatif.settings.WhatIfPositionPanelSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.plaf.ComponentUI;

/**
 * Being an IDispachMessages lets the constructor register this panel with the dispatcher, so every
 * message posted there reaches onNewMessage.
 */
public class WhatIf2 extends WebPanel implements IDispachMessages
{
	
	
	/**
	 * Every component added to this pane is a PositionTabPanelWithGroups, and the remove and
	 * rename loops cast each tab to that type.
	 */
	WebTabbedPane tabPane;
	/**
	 * These three panels are filled only by createPositionsArea.
	 */
	WebPanel positioinPanel;
	WebPanel positioinPanelTop;
	WebPanel positioinPanelCenter;
	// Scenarios open in tabs, so the desktop stays empty and a layout message tiles nothing.
	JDesktopPane deskTopPane = new JDesktopPane();
	/**
	 * Picks the grid shape in tile: true puts floor(sqrt(n)) frames in a column of rows, false
	 * puts that many in each row.
	 */
	boolean tileHorizontal = true;
	/**
	 * Holds the menu button row and is hidden while a scenario tab is shown, then shown again once
	 * the last tab is removed.
	 */
	WebPanel menuPanel;
	/**
	 * A TreeMap, so its panels iterate in key order; the select-tab handler is the only reader
	 * here.
	 */
	Map<String,PositionTabPanelWithGroups> positionPanels = new TreeMap<String,PositionTabPanelWithGroups>();
	/**
	 * Holds the most recent wait popup from showWait; hideWait hides only this one.
	 */
	WebPopup popup;
	
	/**
	 * Stand-alone launcher: it loads user settings and starts the message dispatcher before any
	 * panel exists, sets a 12-point Verdana as the control and label font, installs the skin and
	 * dark theme, and then puts a new WhatIf2 in a frame.
	 */
	public static void main(String[] args)
	{
		Util.userSettings.loadSettings();
		Util.testStart();
		Util.messageDispacher.start();
		WebLookAndFeel.globalControlFont = new Font("Verdana",Font.PLAIN,12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		
		WebLookAndFeel.install(DefaultSkin.class);
		ComponentFactory.setDarkTheme();
		WhatIf2 whatIf = new WhatIf2();
		ComponentFactory.createFrame("WhatIf", whatIf);

	}
	
	/**
	 * The UI is built before the panel registers as a listener, so a message can't reach
	 * onNewMessage while tabPane or menuPanel is still null.
	 */
	public WhatIf2()
	{
		init();
		Util.messageDispacher.addListener(this);
	}
	
	private void init()
	{
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());
		this.add(createCenter(),BorderLayout.CENTER);
		
	}
	
	/**
	 * Places the menu row north and the tabbed pane in the center, and stores both in fields for
	 * the message handlers.
	 */
	private WebPanel createCenter()
	{
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		tabPane = new WebTabbedPane();
		menuPanel = createMenuArea();
		p.add(menuPanel,BorderLayout.NORTH);
		p.add(tabPane,BorderLayout.CENTER);
		return p;
	}
	
	/**
	 * Nests positioinPanel, a flow-layout row above a border-layout area, under an empty header
	 * row from createPositionTopPanel, and returns the wrapping panel.
	 */
	private WebPanel createPositionsArea()
	{
		positioinPanel = ComponentFactory.getWebPanel();
		positioinPanel.setLayout(new BorderLayout());
		positioinPanelTop = ComponentFactory.getWebPanel();
		positioinPanelTop.setLayout(new HorizontalFlowLayout());
		positioinPanelCenter = ComponentFactory.getWebPanel();
		positioinPanelCenter.setLayout(new BorderLayout());
		positioinPanel.add(positioinPanelTop,BorderLayout.NORTH);
		positioinPanel.add(positioinPanelCenter,BorderLayout.CENTER);
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(createPositionTopPanel(),BorderLayout.NORTH);
		p.add(positioinPanel,BorderLayout.CENTER);
		return p;
	}
	
	private WebPanel createPositionTopPanel()
	{
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());
		return p;
	}
	
	
	/**
	 * The button icon is loaded from a path under the current theme name, so each theme must ship
	 * images/buttons/quick-menu.png.
	 */
	private WebPanel createMenuArea()
	{
		WebPanel mp = ComponentFactory.getWebPanel();
		mp.setLayout(new HorizontalFlowLayout());
		WebButton menu = new WebButton(Util.languageUtil.getString("Menu"));
		menu.setStyleId(DefaultStyles.header_panelbutton);
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/quick-menu.png"));
		menu.setIcon(icon);
		menu.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showMenu(menu);
			}
		});
		
		mp.add(menu);
		return mp;
	}
	
	/**
	 * Builds a fresh popup menu on every click, so the existing-position submenu lists the
	 * account's positions as they are at that moment.
	 */
	private void showMenu(WebButton b)
	{
		WebPopupMenu menu = new WebPopupMenu();
		WebMenu create = ComponentFactory.getWebMenu("Create scenarios");
		WebMenuItem item = ComponentFactory.getWebMenuItem("New empty scenario");
		item.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Each creation pop-over is anchored below the menu button, closes when it loses
				// focus and is painted with the component factory's background color.
				WebPopOver popOver = new WebPopOver(WhatIf2.this);
				
				WebPanel pp = new CreatePositionPanel();
				popOver.add(pp);
				popOver.setCloseOnFocusLoss(true);
				popOver.setPadding(1);
				popOver.setWindowOpaque(true);
				popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
				popOver.getRootPane().setOpaque(true);

				popOver.show(b,PopOverDirection.down);
			}
		});
		create.add(item);
		// The existing-position submenu sits between the empty-scenario and strategy items.
		create.add(createPositionsmenu());
		item=ComponentFactory.getWebMenuItem("From a strategy");
		item.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				WebPopOver popOver = new WebPopOver(WhatIf2.this);
			
				
				WebPanel pp = new CreatePositionFromStrategyPanel();
				popOver.add(pp);
				popOver.setCloseOnFocusLoss(true);
				popOver.setPadding(1);
				popOver.setWindowOpaque(true);
				popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
				popOver.getRootPane().setOpaque(true);
				popOver.show(b,PopOverDirection.down);
			}
		});
		create.add(item);
		item = ComponentFactory.getWebMenuItem("From a group");
		item.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				WebPopOver popOver = new WebPopOver(WhatIf2.this);
				WebPanel pp = new CreatePositionFromGroupPanel();
				popOver.add(pp);
				popOver.setCloseOnFocusLoss(true);
				popOver.setPadding(1);
				popOver.setWindowOpaque(true);
				popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
				popOver.getRootPane().setOpaque(true);
				popOver.show(b,PopOverDirection.down);
			}
		});
		create.add(item);
		menu.add(create);
		menu.addSeparator();
		item = ComponentFactory.getWebMenuItem("Load saved scenario");
		item.addActionListener(new ActionListener()
		{
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// The saved-scenario panel is framed by 10-pixel struts on every side and gets
					// the pop-over itself as a constructor argument; any exception while building
					// it goes to Util.handleException.
					WebPopOver popOver = new WebPopOver(WhatIf2.this);
					WebPanel container = ComponentFactory.getWebPanel();
					container.setLayout(new BorderLayout());
					container.add(Box.createVerticalStrut(10),BorderLayout.NORTH);
					container.add(Box.createVerticalStrut(10),BorderLayout.SOUTH);
					container.add(Box.createHorizontalStrut(10),BorderLayout.EAST);
					container.add(Box.createHorizontalStrut(10),BorderLayout.WEST);
					container.add(new CreatePositionFromSavedData(popOver),BorderLayout.CENTER);
					popOver.add(container);
					popOver.setCloseOnFocusLoss(true);
					
					popOver.getRootPane().setOpaque(true);
					popOver.show(b,PopOverDirection.down);
				}catch(Exception ex){
					Util.handleException(ex);
				}
			}
		});
		menu.add(item);
		// Opens the menu directly under the button that was clicked.
		menu.showBelow(b);
	}
	
	/**
	 * Builds one menu item per key of the account's underlying-to-positions map, using the key as
	 * the item's action command.
	 */
	private WebMenu createPositionsmenu()
	{
		WebMenu create = ComponentFactory.getWebMenu("From existing position");
		TradePositionActivities positionManager = Util.positionManager;
		Map<String,List<TradeHawkPosition>> pos = TradePositionActivities.getAccountPositionsMapByUnderlying();
		for(String str : pos.keySet())
		{
			// Keys that are option symbols get no item, so the submenu lists only underlying
			// symbols.
			if(Util.isOption(str))
				continue;
			WebMenuItem item = new WebMenuItem(str);
			item.setActionCommand(str);
			item.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Clicking posts the symbol to the dispatcher rather than opening a tab here;
					// onNewMessage then receives it and calls createNewSymbolPositionsTab.
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_LOAD_POSITIONS_FOR_SYMBOL, e.getActionCommand());
				}
			});
			create.add(item);
		}
		return create;
	}
	

	/**
	 * Dispatches on the message type and passes the message's data string to the matching handler;
	 * most handlers post their Swing changes through invokeOnEventDispatchThread.
	 */
	@Override
	public void onNewMessage(final MessageDispacherQueueItem item)
	{
					
		if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_REMOVE_ALL_TABS)
		{
			removeAllTabs();
		}
		else if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_REMOVE_POSITION_TAB)
		{
			removeTab(item.getData());
		}
		else if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_NEW_POSITIONS_TAB)
		{
			// The data holds three fields separated by a literal pipe, escaped for the regex; for
			// example "Test|0|SPY" gives description "Test", type 0 and underlying "SPY", and any
			// other field count is ignored.
			String[] data = item.getData().split("\\" + "|");
			if(data.length != 3)
				return;
			// Only type 0 creates a tab, as an empty one; other type values fall through with no
			// effect.
			if(Integer.valueOf(data[1]) == 0)
				createNewEmptyPositionsTab(data[0],data[2]);
		}
		else if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_SELECT_POSITION_TAB)
		{
			// A panel is matched by comparing its key with the message data, ignoring case.
			for(PositionTabPanelWithGroups ptp : positionPanels.values())
			{
				if(ptp.getKey().equalsIgnoreCase(item.getData()))
					makeTabVisible(ptp);
			}
		}
		else if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_LAYOUT)
		{
			// Lays out the internal frames of deskTopPane, not the tabs.
			tile(deskTopPane);
		}
		else if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_LOAD_POSITIONS_FOR_SYMBOL)
		{
			createNewSymbolPositionsTab(item.getData());
		}
		else if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_LOAD_POSITIONS_FOR_GROUP)
		{
			
			createNewGroupPositionsTab(item.getData());
		}
		else if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_LOAD_POSITIONS_FOR_STRATEGY)
		{
			
			createNewStrategyPositionsTab(item.getData());
		}
		else if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_LOAD_FROM_TICKET)
		{
			
			createNewPositionFromTicket(item.getData());
		}
		else if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_LOAD_SAVED_SCENARIO)
		{
			// Load a saved scenario from settings
			loadFromSettings(item.getData());
		}
		else if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_RENAME_TAB)
		{
			// The data is "key:new name", split on ':'; every tab whose key matches, ignoring
			// case, gets the new description and tab title, so "abc:Iron Fly" retitles the tab
			// keyed "abc" as "Iron Fly".
			CoreSwingUtils.invokeOnEventDispatchThread(() ->
			{
				String[] data = item.getData().split(":");
				PositionTabPanelWithGroups tmp = null;
				for(int i=0; i < tabPane.getTabCount(); i++)
				{
					Component c = tabPane.getComponentAt(i);
					tmp = (PositionTabPanelWithGroups)c;
					if(tmp.getKey().equalsIgnoreCase(data[0]))
					{
						tmp.setDescription(data[1]);
						tabPane.setTitleAt(i, data[1]);
					}
				}
			});
		}
	}
	
	/**
	 * Wraps the legs in a throwaway order so OSpreadUtils.getName can name the spread: one Leg per
	 * record, with the side in lower case and the size as a string.
	 */
	private String getSpreadName(ArrayList<OptionLegRecord> legs)
	{
		TradeHawkOrder o = new TradeHawkOrder();
		Order t = new Order();
		List<Leg> l = new ArrayList<Leg>();
		for(OptionLegRecord rec : legs)
		{
			Leg leg = new Leg();
			leg.setSymbol(rec.equitySymbol);
			leg.setSide(rec.side.toLowerCase());
			leg.setQuantity(String.valueOf(rec.size));
			// A record without an option contract is an equity leg and gets no option symbol.
			if(rec.optionContract == null)
				leg.setOptionSymbol(null);
			else
				leg.setOptionSymbol(rec.optionContract.getSymbol());
			l.add(leg);
		}
		t.setLeg(l);
		o.setEvvetiaOrder(t);
		return OSpreadUtils.getName(o);
	}
	
	/**
	 * Loads a scenario from an order ticket, where data is a JSON array of OptionLegRecord read
	 * with Gson.
	 */
	private void createNewPositionFromTicket(final String data)
	{
		showWait("Loading What-If . . . ");
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
		{
			@Override
			public void run()
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		});
		// The load runs in its own step, so an early return here still lets the cursor-reset step
		// and hideWait run afterwards.
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
		{
			@Override
			public void run()
			{
			if(data == null)
				return;
			if(data.trim().length() == 0)
				return;
			Gson gson = new Gson();
			Type userListType = new TypeToken<ArrayList<OptionLegRecord>>(){}.getType();
			ArrayList<OptionLegRecord> userArray = gson.fromJson(data, userListType);
			String underlying = "";
			try
			{
				
				// The last record decides the underlying: an equity leg gives its equity symbol,
				// an option leg the underlying of its contract symbol.
				for(OptionLegRecord rd : userArray)
				{
					if(rd.optionContract == null)
					{
						underlying = rd.equitySymbol;
						continue;
					}
					underlying = Util.getUnderlyingymbol(rd.optionContract.getSymbol());
				}
				
				// When no record gives a non-blank symbol, no tab is created.
				if(underlying.trim().length() == 0)
					return;
				WhatIfPositionPanelSettings rec = new WhatIfPositionPanelSettings();
				// The panel is named "spread (underlying)" while the tab title puts the underlying
				// first as "(underlying) spread"; getSpreadName is called once for each.
				PositionTabPanelWithGroups ptp = new PositionTabPanelWithGroups(getSpreadName(userArray) + " (" + underlying + ")",underlying,rec);
				tabPane.add(ptp, "(" + underlying + ") " + getSpreadName(userArray));
				tabPane.setSelectedIndex(tabPane.getTabCount()-1);
				for(int i=0; i < tabPane.getTabCount(); i++)
					tabPane.getTab(i).setFontSize(14 + SystemSettings.fontIncrement);
				// The panel is filled only after it has been added and selected in the tab pane.
				ptp.loadPositionsForSpread(userArray);
				menuPanel.setVisible(false);
			}catch(Exception e){
				Util.handleException(e);
			}
			}
		});
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
		{
			@Override
			public void run()
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		// hideWait runs on the calling thread right after the three steps have been posted, and it
		// hides the popup that showWait created.
		this.hideWait();
	}
	
	/**
	 * Loads a portfolio group, where data is JSON for GroupPortfolioPositions.
	 */
	private void createNewGroupPositionsTab(final String data)
	{
		showWait("Loading Scenario . . .");
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
		{
			@Override
			public void run()
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		});
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
		{
			@Override
			public void run()
			{
			// The mapper reads fields of any visibility and creators but ignores getters and
			// setters, takes a single value where a list is expected, and skips unknown JSON
			// properties.
			ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
			mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
			mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
			mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);
			mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			
			boolean multiUnderlying = false;
			try
			{
				GroupPortfolioPositions group = mapper.readValue(data,GroupPortfolioPositions.class);
				String underlying = null;
				// The first row's underlying becomes the reference; any later row with a different
				// underlying, ignoring case, marks the group as mixed.
				for(GroupModifyRow rd : group.getSymbolValueMap().values())
				{
					String symbol = Util.getUnderlyingymbol(rd.getPosition().getPosition().getSymbol());
					if(underlying == null)
						underlying = symbol;
					if(!underlying.equalsIgnoreCase(symbol))
						multiUnderlying = true;
				}
				
				// A group mixing underlyings gets a message dialog and no tab.
				if(multiUnderlying)
				{
					WebOptionPane.showMessageDialog(null,Util.languageUtil.getString("Groups containing multiple underlying symbols cannot be loaded"));
					return;
				}
				WhatIfPositionPanelSettings rec = new WhatIfPositionPanelSettings();
				// A group with no name gives an empty panel name, so the tab title is just
				// "(underlying) ".
				String name = group.getGroupName() == null ? "" : group.getGroupName();
				
				PositionTabPanelWithGroups ptp = new PositionTabPanelWithGroups(name,underlying,rec);
				tabPane.add(ptp, "(" + underlying + ") " + name);
				tabPane.setSelectedIndex(tabPane.getTabCount()-1);
				for(int i=0; i < tabPane.getTabCount(); i++)
					tabPane.getTab(i).setFontSize(14 + SystemSettings.fontIncrement);
				
				ptp.loadPositionsForGroup(group);
				menuPanel.setVisible(false);
			}catch(Exception e){
				Util.handleException(e);
			}
			}
		});
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
		{
			@Override
			public void run()
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		this.hideWait();
	}
	
	/**
	 * Loads a saved strategy, where id is its numeric id as a string.
	 */
	private void createNewStrategyPositionsTab(final String id)
	{
		
		showWait("Loading Scenario . . .");
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
		{
			@Override
			public void run()
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		});
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
		{
			@Override
			public void run()
			{
			// Only the first model returned for the id is used; Integer.valueOf throws on a
			// non-numeric id.
			List<StrategyModel> strat = THAPI.getStrategiesForStrategyId(Integer.valueOf(id));
			StrategyResponse strategyResponse = buildStrategyResponse(strat.get(0));
			ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
			mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
			mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
			mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);
			mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			boolean multiUnderlying = false;
			try
			{
				// The strategy's data string is parsed with the same field-only mapper settings as
				// the group loader.
				StrategiesData strategiesData = mapper.readValue(strategyResponse.getData(),StrategiesData.class);
				String underlying = null;
				for(OrderRowData rd : strategiesData.getOrdersList())
				{
					String symbol = null;
					if(rd.isCash())
						continue;
					if(rd.isEquity())
						symbol = rd.getOrder().getEvvetiaOrder().getSymbol();
					else if (rd.isOption())
						symbol = Util.getUnderlyingymbol(rd.getOrder().getEvvetiaOrder().getOptionSymbol());
					if(underlying == null)
						underlying = symbol;
					// Cash rows never count as a different underlying and never set the reference
					// symbol.
					if(!underlying.equalsIgnoreCase(symbol))
						multiUnderlying = true;
				}
				
				if(multiUnderlying)
				{
					WebOptionPane.showMessageDialog(null,Util.languageUtil.getString("Strategies containing multiple underlying symbols cannot be loaded"));
					return;
				}
				
				// underlying stays null when every row was cash, so a strategy with only cash rows
				// is reported as empty.
				if(underlying == null)
				{
					WebNotification i = NotificationManager.showNotification("This strategy is empty",
							NotificationIcon.error.getIcon());
					// The error notification stays five seconds and fades in steps of 0.01.
					i.setDisplayTime(5000);
					i.setAnimate(true);
					i.setFadeStepSize(.01f);
					return;
				}
				
				WhatIfPositionPanelSettings rec = new WhatIfPositionPanelSettings();
			
				PositionTabPanelWithGroups ptp = new PositionTabPanelWithGroups(strategyResponse.getName(),underlying,rec);
				tabPane.add(ptp, "(" + underlying + ") " + strategyResponse.getName());
				tabPane.setSelectedIndex(tabPane.getTabCount()-1);
				for(int i=0; i < tabPane.getTabCount(); i++)
					tabPane.getTab(i).setFontSize(14 + SystemSettings.fontIncrement);
				ptp.loadPositionsForStrategy(strategiesData.getOrdersList());
				menuPanel.setVisible(false);
			}catch(Exception e){
				Util.handleException(e);
			}
			}
		});
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
		{
			@Override
			public void run()
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		this.hideWait();
	}
	
	/**
	 * Copies a StrategyModel into a StrategyResponse: name and comments are trimmed, id and trader
	 * id become strings, and data is turned into a string with toString.
	 */
	private StrategyResponse buildStrategyResponse(StrategyModel strategy)
	{
		StrategyResponse strategyResponse = new StrategyResponse();
		strategyResponse.setAccount(strategy.getAccount());
		strategyResponse.setComments(strategy.getComments().trim());
		strategyResponse.setData(strategy.getData().toString());
		strategyResponse.setDeleted(strategy.getDeleted());
		strategyResponse.setId(String.valueOf(strategy.getId()));
		strategyResponse.setIsReal(strategy.getIsReal());
		strategyResponse.setName(strategy.getName().trim());
		strategyResponse.setTraderId(String.valueOf(strategy.getTraderId()));
		strategyResponse.setUpdated(strategy.getUpdated());
		return strategyResponse;
	}
	
	/**
	 * Loads the account's live positions for the underlying of symbol; an option symbol is first
	 * reduced to its underlying.
	 */
	private void createNewSymbolPositionsTab(final String symbol)
	{
		showWait("Loading Scenario . . .");
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
		{
			@Override
			public void run()
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		});
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
		{
		@Override
		public void run()
		{
		
		WhatIfPositionPanelSettings rec = new WhatIfPositionPanelSettings();
		
		String description = "";
		// The description comes from the first quote for the underlying, and a null quote record,
		// quote set or quote list leaves it blank.
		OEvvetiaQuotes_Rec q = Util.getSymbolInfo(Util.getUnderlyingymbol(symbol));
		if (q == null || q.getQuotes() == null || q.getQuotes().getQuote() == null)
			description = "";
		else
			description = q.getQuotes().getQuote().get(0).getDescription();
		// Panel name and tab title are both "(underlying) description", for example "(SPY) " when
		// no quote was found.
		description = "(" + Util.getUnderlyingymbol(symbol) + ") " + description;
		
		PositionTabPanelWithGroups ptp = new PositionTabPanelWithGroups(description,Util.getUnderlyingymbol(symbol),rec);
		tabPane.add(ptp, description);
		tabPane.setSelectedIndex(tabPane.getTabCount()-1);
		for(int i=0; i < tabPane.getTabCount(); i++)
			tabPane.getTab(i).setFontSize(14 + SystemSettings.fontIncrement);
		// The positions are loaded only after the panel has been added to the tab pane and
		// selected.
		ptp.loadPositionsForSymbol(Util.getUnderlyingymbol(symbol));
		menuPanel.setVisible(false);
		}});
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
		{
			@Override
			public void run()
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		this.hideWait();
	}
	
	/**
	 * Reopens one saved tab: it reads the trader's "WHATIFTABS" generic setting, parses it with
	 * Gson into a WhatIfSaveRecord and rebuilds the tab whose key matches key, ignoring case.
	 */
	public void loadFromSettings(final String key)
	{
		showWait("Loading Scenario . . .");
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
		{
			@Override
			public void run()
			{
			
			try
			{
				Gson gson = new Gson();
				// The trader id stored in the broker info is parsed as a long, so a non-numeric id
				// ends in Util.handleException.
				GenericSettingsModel data = THAPI.getGenericSettingsForTraderId(Long.valueOf(Util.userSettings.getBrokerInfo().getTraderId()), "WHATIFTABS");
				if(data == null)
				{
					return;
				}
				WhatIfSaveRecord rec = gson.fromJson(data.getSetting(), WhatIfSaveRecord.class);
				if(rec == null)
				{
					return;
				}
				WhatIfGrouPanelSaveRecord tmp = null;
				// If several saved tabs share the key, the last one wins; if none matches, the
				// method returns with no tab.
				for(WhatIfGrouPanelSaveRecord tab : rec.getTabs())
				{
					if(tab.getKey().equalsIgnoreCase(key))
						tmp = tab;
				}
				
				if(tmp == null)
					return;
				
				// The tab gets a fresh WhatIfPositionPanelSettings rather than settings taken from
				// the saved record.
				PositionTabPanelWithGroups ptp = new PositionTabPanelWithGroups(tmp.getDescription(),tmp.getUnderlying(),new WhatIfPositionPanelSettings());
				tabPane.add(ptp, tmp.getDescription());
				
				tabPane.setSelectedIndex(tabPane.getTabCount()-1);
				for(int i=0; i < tabPane.getTabCount(); i++)
					tabPane.getTab(i).setFontSize(14 + SystemSettings.fontIncrement);
				ptp.createFromSavedPositions(tmp);
				menuPanel.setVisible(false);
				
			}catch(Exception e){
				Util.handleException(e);
			}
			}
		});
		this.hideWait();
	}
	
	/**
	 * Creates a blank scenario for the underlying of underlying, without the wait popup that the
	 * other loaders show.
	 */
	private void createNewEmptyPositionsTab(final String description,final String underlying)
	{
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
		{
			@Override
			public void run()
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		});
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
		{
		@Override
		public void run()
		{
		// Each stage's elapsed milliseconds are printed to standard output: settings, panel
		// construction, tab setup and empty-position creation.
		long start = System.currentTimeMillis();
		
		WhatIfPositionPanelSettings rec = new WhatIfPositionPanelSettings();
		System.out.println("Settings " + String.valueOf((System.currentTimeMillis() - start)));
		start = System.currentTimeMillis();
		// The panel is named "description (underlying)" while the tab title is "(underlying)
		// description".
		PositionTabPanelWithGroups ptp = new PositionTabPanelWithGroups(description + " (" + Util.getUnderlyingymbol(underlying) + ")",Util.getUnderlyingymbol(underlying),rec);
		System.out.println("Group Panel " + String.valueOf((System.currentTimeMillis() - start)));
		start = System.currentTimeMillis();
		tabPane.add(ptp, "(" + Util.getUnderlyingymbol(underlying) + ") " + description);
		tabPane.setSelectedIndex(tabPane.getTabCount()-1);
		for(int i=0; i < tabPane.getTabCount(); i++)
			tabPane.getTab(i).setFontSize(14 + SystemSettings.fontIncrement);
		System.out.println("Stuff " + String.valueOf((System.currentTimeMillis() - start)));
		start = System.currentTimeMillis();
		ptp.createEmptyPositions();
		System.out.println("Create empty " + String.valueOf((System.currentTimeMillis() - start)));
		start = System.currentTimeMillis();
		menuPanel.setVisible(false);

		}});
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
		{
			@Override
			public void run()
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
	}
	
	
	
	
	
	/**
	 * Unsubscribes every tab's panel before dropping them all, then shows the menu row again.
	 */
	private void removeAllTabs()
	{
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
		{
			@Override
			public void run()
			{
				PositionTabPanelWithGroups tmp = null;
				// The cast relies on every tab being a PositionTabPanelWithGroups.
				for(int i=0; i < tabPane.getTabCount(); i++)
				{
					Component c = tabPane.getComponentAt(i);
					tmp = (PositionTabPanelWithGroups)c;
					tmp.unsubscribe();
				}
				tabPane.removeAll();
				menuPanel.setVisible(true);
			}
		});
	}
	
	/**
	 * Removes the tab whose key matches key, ignoring case, after unsubscribing its panel; an
	 * unknown key changes nothing.
	 */
	private void removeTab(final String key)
	{
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
		{
			@Override
			public void run()
			{
				PositionTabPanelWithGroups tmp = null;
				// Only the last matching tab is kept, so if two tabs share a key just the later
				// one is removed.
				for(int i=0; i < tabPane.getTabCount(); i++)
				{
					Component c = tabPane.getComponentAt(i);
					if(((PositionTabPanelWithGroups)c).getKey().equalsIgnoreCase(key))
						tmp = (PositionTabPanelWithGroups)c;
				}
				
				if(tmp != null)
				{
					tmp.unsubscribe();
					tabPane.remove(tmp);
				}
				// The menu row comes back only when no tab is left.
				if(tabPane.getTabCount() == 0)
					menuPanel.setVisible(true);
			}
		});
	}
	
	private void makeTabVisible(PositionTabPanelWithGroups ptp)
	{
	}
	
	
	
	/**
	 * Tile the internal frames in a desktop pane layer.
	 * @param desktopPane in which to tile windows
	 * @param layer to tile
	 */
	public void tile(JDesktopPane desktopPane, int layer)
	{
		// The early return on an empty layer means the private tile never gets zero frames.
		JInternalFrame[] frames = desktopPane.getAllFramesInLayer(layer);
		if (0 == frames.length)
		{
			return;
		}
		Rectangle dBounds = desktopPane.getBounds();
		tile(frames, dBounds);
	}

	/**
	 * Tile the internal frames in a desktop pane.
	 * @param desktopPane in which to tile windows
	 */
	public void tile(JDesktopPane desktopPane)
	{
		
		// The same empty check as the layer variant covers every frame on the desktop.
		JInternalFrame[] frames = desktopPane.getAllFrames();
		if (0 == frames.length)
		{
			return;
		}
		Rectangle dBounds = desktopPane.getBounds();
		tile(frames, dBounds);
	}

	/**
	 * Layout internalframes into a box.
	 * If tileHorizontal=true, tiles so that window heights span the display
	 * as much as possible.
	 * If tileHorizontal=false, tiles so that window widths span the display
	 * as much as possible.
	 * 
	 * @param frames
	 *            array of frames to tile
	 * @param dBounds
	 *            desktop boundaries
	 */
	private void tile(JInternalFrame[] frames, Rectangle dBounds)
	{
		// Packs the frames into a near-square grid filling dBounds; a short last row is spread
		// across the full width.
		int cols, rows;
		if (!tileHorizontal)
		{
			// Vertical mode, example with 5 frames: cols = floor(sqrt(5)) = 2 and rows = ceil(5/2)
			// = 3.
			cols = (int) Math.sqrt(frames.length);
			rows = (int) (Math.ceil(((double) frames.length) / cols));
		}
		else
		{
			// Horizontal mode, example with 5 frames: rows = floor(sqrt(5)) = 2 and cols =
			// ceil(5/2) = 3.
			rows = (int) Math.sqrt(frames.length);
			cols = (int) (Math.ceil(((double) frames.length) / rows));
		}
		int width;
		int height;
		// Counts the frames left for the last row once the first rows - 1 rows are full; 5 frames
		// in 2 rows of 3 leave 2.
		int lastRow = frames.length - cols * (rows - 1);
		// With nothing left for the last row, that row is dropped before the height is split among
		// the rows that remain.
		if (lastRow == 0)
		{
			rows--;
			height = dBounds.height / rows;
		}
		else
		{
			height = dBounds.height / rows;
			// A short last row is laid out here at its own width, and rows is decremented so the
			// grid loop below fills only the full rows; in the 3-column, 5-frame example frames 3
			// and 4 get half the width each on the bottom row.
			if (lastRow < cols)
			{
				rows--;
				width = dBounds.width / lastRow;
				for (int i = 0; i < lastRow; i++)
				{
					frames[cols * rows + i].setBounds(i * width,
							rows * height, width, height);
				}
			}
		}
		// Full rows share the width evenly, so in the 5-frame horizontal example frames 0 to 2
		// each get a third of the width at the top.
		width = dBounds.width / cols;
		for (int j = 0; j < rows; j++)
		{
			for (int i = 0; i < cols; i++)
			{
				frames[i + j * cols].setBounds(i * width, j * height, width,
						height);
			}
		}
	}
	
	/**
	 * Shows a small movable message popup over Util.cs, horizontally offset from its center, then
	 * blocks the calling thread for one second.
	 */
	public void showWait(final String msg)
	{
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
			{
				@Override
				public void run()
				{
					WebPanel p = new WebPanel();
					p.setStyleId(DefaultStyles.detailspanel);
					p.setLayout(new FlowLayout(1));
					p.setPreferredHeight(30);
					p.setPreferredWidth(300);
					p.add(ComponentFactory.getValueLabel(msg));
					WebPanel container = ComponentFactory.getWebPanel();
					container.setStyleId(DefaultStyles.detailspanel);
					container.setLayout(new BorderLayout());
					container.add(Box.createVerticalStrut(5),BorderLayout.NORTH);
					container.add(Box.createVerticalStrut(5),BorderLayout.SOUTH);
					container.add(Box.createHorizontalStrut(5),BorderLayout.EAST);
					container.add(Box.createHorizontalStrut(5),BorderLayout.WEST);
					container.add(p,BorderLayout.CENTER);
					// Replaces the popup field, so the later hideWait call hides this popup.
					popup = new WebPopup(WhatIf2.this.getStyleId(),new AlignLayout());
					popup.setPadding(0);
					popup.setResizable(true);
					popup.setDraggable(true);
					popup.add(container);
					popup.pack();
					popup.setResizable(true);
					popup.showPopup(Util.cs, Util.cs.getWidth()/2 - 158,Util.cs.getHeight()/2);
				
				}
			});
			try
			{
				// An interrupt during the pause goes to Util.handleException and showWait then
				// returns.
				Thread.sleep(1000);
			}catch(InterruptedException e){
				Util.handleException(e);
			}
	}
	
	/**
	 * Hides the popup stored by the last showWait; it relies on showWait having set the field
	 * first.
	 */
	public void hideWait()
	{
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable()
		{
			@Override
			public void run()
			{
				popup.hidePopup();
			}
		});
	}
	
	  /**
	   * Returns the UI delegate from the superclass's getUI under a separate method name.
	   */
	  public ComponentUI getUI_2()
	  {
	    return super.getUI();
	  }

}
