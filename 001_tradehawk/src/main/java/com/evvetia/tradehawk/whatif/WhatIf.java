/*
 * Hosts the "what if" workspace: a desktop of internal frames tiled in a grid above a strip of
 * position tab buttons, with the selected position panel shown beneath. Tabs come from an empty
 * position, an account underlying, a saved group, a saved strategy, an order ticket, or saved
 * settings. Most requests arrive as dispatcher messages through onNewMessage, and each creation
 * path does its Swing work on the event dispatch thread. Every creation path registers the new
 * panel in positionPanels, and all but the settings restore add a settings record to
 * Util.whatIfSettings; removal undoes both and re-tiles.
 */
package com.evvetia.tradehawk.whatif;

import com.alee.api.data.Orientation;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.split.WebMultiSplitPane;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebMenuItem;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.managers.style.StyleId;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.db.models.StrategyModel;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.portfolio.custom.GroupModifyRow;
import com.evvetia.tradehawk.portfolio.custom.GroupPortfolioPositions;
import com.evvetia.tradehawk.responseObjects.StrategyResponse;
import com.evvetia.tradehawk.responseObjects.WhatIfSettingResponse;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.th_light.THLightSkin;
import com.evvetia.tradehawk.strategies.StrategiesData;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.util.OSpreadUtils;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.createposition.CreatePositionFromGroupPanel;
import com.evvetia.tradehawk.whatif.createposition.CreatePositionFromStrategyPanel;
import com.evvetia.tradehawk.whatif.createposition.CreatePositionPanel;
import com.evvetia.tradehawk.whatif.positiontab.PositionTabPanelWithGroups;
import com.evvetia.tradehawk.whatif.settings.WhatIfPositionPanelSettings;
import com.evvetia.tradehawk.whatif.settings.WhatIfSettings;

import java.awt.BorderLayout;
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
import javax.swing.JOptionPane;
import javax.swing.plaf.ComponentUI;

public class WhatIf extends WebPanel implements IDispachMessages{
	
	/**
	 * Outer positions container; positioinPanelTop holds one button per tab and
	 * positioinPanelCenter holds only the selected tab's panel.
	 */
	WebPanel positioinPanel;
	WebPanel positioinPanelTop;
	WebPanel positioinPanelCenter;

	/**
	 * Holds one internal frame per position tab; tile() lays out whatever frames it contains.
	 */
	JDesktopPane deskTopPane;
	/**
	 * Grid mode for tile(): true gives floor(sqrt(n)) rows, so there are more columns; false gives
	 * floor(sqrt(n)) columns.
	 */
	boolean tileHorizontal = true;
	
	/**
	 * Open tabs keyed by PositionTabPanelWithGroups.getKey(); a TreeMap, so iteration follows key
	 * order, and a panel with an equal key replaces the earlier map entry.
	 */
	Map<String, PositionTabPanelWithGroups> positionPanels = new TreeMap<String, PositionTabPanelWithGroups>();
	
	/**
	 * Standalone launcher: settings are loaded and the dispatcher started before any component
	 * exists, and the skin is installed before the panel is built so new components pick up its
	 * styles.
	 */
	public static void main(String[] args) {
		
		Util.userSettings.loadSettings();
		Util.messageDispacher.start();
		
		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12.0f);

		WebLookAndFeel.install(THLightSkin.class);
		ComponentFactory.setLightTheme();

		WhatIf whatIf = new WhatIf();
		ComponentFactory.createFrame("WhatIf", whatIf);
		
	}
	
	/**
	 * Builds the UI first, then registers for dispatcher messages, so no message is handled before
	 * the fields exist.
	 */
	public WhatIf(){
		init();
		Util.messageDispacher.addListener(this);		
	}
	
	private void init() {
		setStyleId(DefaultStyles.headerpanel);
		this.setLayout(new BorderLayout());
		this.add(createCenter(), BorderLayout.CENTER);
	
	}
	
	/**
	 * Vertical split: the tiled desktop area goes on top and the tab strip with the selected panel
	 * goes below.
	 */
	private WebPanel createCenter() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		
		WebMultiSplitPane splitPane = new WebMultiSplitPane(Orientation.vertical);
		splitPane.setContinuousLayout(true);
		splitPane.setOneTouchExpandable(true);
        splitPane.add ( createChartArea(), -1d );
        splitPane.add ( createPositionsArea(), -1d );
        p.add(splitPane);
		return p;
	}
	
	/**
	 * Assigns the three positioinPanel fields, which the tab create, select and remove methods
	 * rely on, so this must run before any message is handled.
	 */
	private WebPanel createPositionsArea() {
		positioinPanel = ComponentFactory.getWebPanel();
		positioinPanel.setLayout(new BorderLayout());

		positioinPanelTop = ComponentFactory.getWebPanel();
		positioinPanelTop.setLayout(new HorizontalFlowLayout());
		
		positioinPanelCenter = ComponentFactory.getWebPanel();
		positioinPanelCenter.setLayout(new BorderLayout());
		
		positioinPanel.add(positioinPanelTop, BorderLayout.NORTH);
		positioinPanel.add(positioinPanelCenter, BorderLayout.CENTER);
		
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(createPositionTopPanel(), BorderLayout.NORTH);
		p.add(positioinPanel, BorderLayout.CENTER);
		
		return p;
	}
	
	private WebPanel createPositionTopPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());
		return p;
	}
	
	/**
	 * Assigns deskTopPane and builds the header with the menu button and the two tile buttons;
	 * icons load from the current theme's image folder.
	 */
	private WebPanel createChartArea() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		
		deskTopPane = new JDesktopPane();
		deskTopPane.putClientProperty("styleId", StyleId.desktoppaneTransparent);
		
		WebPanel mp = ComponentFactory.getWebPanel();
		mp.setLayout(new HorizontalFlowLayout());
		
		final WebButton menu = new WebButton("Menu");
		menu.setStyleId(DefaultStyles.header_panelbutton);
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/quick-menu.png"));
		menu.setIcon(icon);
		
		menu.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				showMenu(menu);
			}});
		
		
		WebButton tileH = new WebButton("Tile Horizontal");
		tileH.setStyleId(DefaultStyles.header_panelbutton);
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/menu.png"));
		tileH.setIcon(icon);
		tileH.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each tile button sets the grid mode first, because tile(frames, bounds) reads
				// tileHorizontal when it computes rows and columns.
				tileHorizontal = true;
				tile(deskTopPane);
			}});
		
		WebButton tileV = new WebButton("Tile Vertical");
		tileV.setStyleId(DefaultStyles.header_panelbutton);
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/menu.png"));
		tileV.setIcon(icon);
		tileV.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				tileHorizontal = false;
				tile(deskTopPane);
			}});
		mp.add(menu, Box.createHorizontalStrut(5), tileH,Box.createHorizontalStrut(5), tileV);

		p.add(deskTopPane, BorderLayout.CENTER);
		p.add(mp, BorderLayout.NORTH);
		return p;
	}
	
	/**
	 * Builds a new popup on every click, so the existing-position submenu lists the account's
	 * positions as they are at that moment; each creation pop-over is anchored below the menu
	 * button and closes on focus loss.
	 */
	private void showMenu(final WebButton b) {
		WebPopupMenu menu = new WebPopupMenu();

		WebMenu create = ComponentFactory.getWebMenu("Positions");
		WebMenuItem item = ComponentFactory.getWebMenuItem("New empty position");
		item.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				WebPopOver popOver = new WebPopOver(WhatIf.this);
				WebPanel pp = new CreatePositionPanel();
				popOver.add(pp);

				popOver.setCloseOnFocusLoss ( true );
				popOver.setPadding ( 1 );			
				popOver.setWindowOpaque(true);
				popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
				popOver.getRootPane().setOpaque(true);
				popOver.show ( b, PopOverDirection.down );
				
			}});
		create.add(item);
		
		create.add(createPositionsmenu());
		
		item = ComponentFactory.getWebMenuItem("From a strategy");
		item.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				WebPopOver popOver = new WebPopOver(WhatIf.this);
				WebPanel pp = new CreatePositionFromStrategyPanel();
				popOver.add(pp);

				popOver.setCloseOnFocusLoss ( true );
				popOver.setPadding ( 1 );
				popOver.setWindowOpaque(true);
				popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
				popOver.getRootPane().setOpaque(true);
				popOver.show ( b, PopOverDirection.down );
				
			}});
		create.add(item);
		
		item = ComponentFactory.getWebMenuItem("From a group");
		item.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				WebPopOver popOver = new WebPopOver(WhatIf.this);
				WebPanel pp = new CreatePositionFromGroupPanel();
				popOver.add(pp);

				popOver.setCloseOnFocusLoss ( true );
				popOver.setPadding ( 1 );				
				popOver.setWindowOpaque(true);
				popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
				popOver.getRootPane().setOpaque(true);
				popOver.show ( b, PopOverDirection.down );
				
			}});
		create.add(item);
		
		menu.add(create);
		
		item = ComponentFactory.getWebMenuItem("Remove all positions");
		item.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				removeAllTabs();
		}});
		menu.add(item);

		menu.showBelow(b);

	}
	
	
	/**
	 * One item per underlying key of the account position map, skipping keys that Util.isOption
	 * reports as options. A click does not build the tab directly; it posts
	 * MSG_WHATIF_LOAD_POSITIONS_FOR_SYMBOL with the symbol, which onNewMessage routes to
	 * createNewSymbolPositionsTab.
	 */
	private WebMenu createPositionsmenu() {
		WebMenu create = ComponentFactory.getWebMenu("From existing position");
		TradePositionActivities positionManager;
		positionManager = Util.positionManager;
		
		Map<String, List<TradeHawkPosition>> pos = TradePositionActivities.getAccountPositionsMapByUnderlying();
		for(String str: pos.keySet()){
			if(Util.isOption(str)) continue;
			
			WebMenuItem item = new WebMenuItem(str);
			item.setActionCommand(str);
			item.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_LOAD_POSITIONS_FOR_SYMBOL, e.getActionCommand());
				}});
			create.add(item);
		}

		return create;
	}

	
	/**
	 * Routes what-if dispatcher messages to the tab methods, each carrying its payload as a
	 * string; other message types are ignored.
	 */
	@Override
	public void onNewMessage(MessageDispacherQueueItem item) {
		if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_REMOVE_POSITION_TAB){
			removeTab(item.getData());
		}else if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_NEW_POSITIONS_TAB){
			// Payload is pipe-separated as description|kind|underlying; only kind 0 creates an
			// empty tab, e.g. "Test|0|SPY" gives a tab titled "Test (SPY)" with underlying SPY.
			String[] data = item.getData().split("\\|");
			if(Integer.valueOf(data[1]) == 0){
				createNewEmptyPositionsTab(data[0], data[2]);
			}
		}else if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_SELECT_POSITION_TAB){
			// Case-insensitive key match; each matching panel is shown in turn, so the last match
			// in key order stays visible.
			for(PositionTabPanelWithGroups ptp: this.positionPanels.values()){
				if(ptp.getKey().equalsIgnoreCase(item.getData())){
					makeTabVisible(ptp);
				}
			}
		}else if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_LAYOUT){
			tile(deskTopPane);
		}else if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_LOAD_POSITIONS_FOR_SYMBOL){
			createNewSymbolPositionsTab(item.getData());
		}else if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_LOAD_POSITIONS_FOR_GROUP){
			createNewGroupPositionsTab(item.getData());
		}else if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_LOAD_POSITIONS_FOR_STRATEGY){
			createNewStrategyPositionsTab(item.getData());
		}else if(item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_LOAD_FROM_TICKET){
			createNewPositionFromTicket(item.getData());
		}
	}
	
	/**
	 * Wraps the ticket legs in a Leg list inside an Order inside a TradeHawkOrder, the shape
	 * OSpreadUtils.getName reads; sides are lowercased, quantities become strings, and equity legs
	 * get a null option symbol.
	 */
	private String getSpreadName(ArrayList<OptionLegRecord> legs){
		TradeHawkOrder o = new TradeHawkOrder();
		Order t = new Order();
		List<Leg> l = new ArrayList<Leg>();
		for(OptionLegRecord rec: legs){
			Leg leg = new Leg();
			leg.setSymbol(rec.equitySymbol);
			leg.setSide(rec.side.toLowerCase());
			leg.setQuantity(String.valueOf(rec.size));
			if(rec.optionContract == null){
				leg.setOptionSymbol(null);
			}else{
				leg.setOptionSymbol(rec.optionContract.getSymbol());				
			}
			l.add(leg);
		}
		t.setLeg(l);
		o.setEvvetiaOrder(t);
		return OSpreadUtils.getName(o);		
	}
	
	/**
	 * Payload is a JSON array of OptionLegRecord; parsing happens before the try, so a parse
	 * exception is not passed to Util.handleException.
	 */
	private void createNewPositionFromTicket(String data) {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {	
				Gson gson = new Gson();
				Type userListType = new TypeToken<ArrayList<OptionLegRecord>>(){}.getType();
				ArrayList<OptionLegRecord> userArray = gson.fromJson(data, userListType);
				String underlying = "";
				try{
					// Each leg overwrites underlying, so the last leg decides it: an equity leg
					// gives its equitySymbol, an option leg the stock symbol of its contract.
					for(OptionLegRecord rd: userArray){
						if(rd.optionContract == null){
							underlying = rd.equitySymbol;
						}else{
							underlying = Util.getStockSymbol(rd.optionContract.getSymbol());
						}
					}
					
					WhatIfPositionPanelSettings rec = new WhatIfPositionPanelSettings();
					Util.whatIfSettings.getPositionPanelSettings().add(rec);
					
					// Title combines the spread name from getSpreadName with the underlying in
					// parentheses.
					PositionTabPanelWithGroups ptp = new PositionTabPanelWithGroups(getSpreadName(userArray) + " (" + underlying+ ")", underlying, rec);
					positioinPanelTop.add( ptp.getPanelButton()); 
					// The panel must be in positionPanels before makeTabVisible, which marks
					// selection only across map entries; the frame is added to the desktop before
					// tile, which lays out only frames already present.
					positionPanels.put(ptp.getKey(), ptp); 
					makeTabVisible(ptp);
					deskTopPane.add(ptp.getInternalFrame());
					tile(deskTopPane);
					
					ptp.loadPositionsForSpread(userArray);
				}catch(Exception e){
					Util.handleException(e);
				}
			}
		});	
	}

	/**
	 * Payload is a JSON GroupPortfolioPositions; the mapper reads fields of any visibility and
	 * ignores getters and setters, unknown properties, and single values where arrays are
	 * expected.
	 */
	private void createNewGroupPositionsTab(String data) {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {			
				ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
				mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
				mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
				mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);
				mapper.disable (DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

				boolean multiUnderlying = false;
				try{
					GroupPortfolioPositions group = mapper.readValue(data, GroupPortfolioPositions.class);
					String underlying = null;
					
					// The first row's stock symbol becomes the underlying, and any later row with
					// a different symbol, compared ignoring case, flags the group as mixed; an
					// empty group leaves underlying null and still opens a tab.
					for(GroupModifyRow rd: group.getSymbolValueMap().values()){
						String symbol = Util.getStockSymbol(rd.getPosition().getPosition().getSymbol());
						if(underlying == null){
							underlying = symbol;
						}
						if(!underlying.equalsIgnoreCase(symbol)){
							multiUnderlying = true;
						}
					}
					if(multiUnderlying){
						WebOptionPane.showMessageDialog(
								null,
								"Groups containing multiple underlying symbols cannot be loaded");
						// A mixed group returns before a settings record or tab is created, so
						// nothing needs undoing.
						return;
					}
					
					WhatIfPositionPanelSettings rec = new WhatIfPositionPanelSettings();
					Util.whatIfSettings.getPositionPanelSettings().add(rec);
					
					PositionTabPanelWithGroups ptp = new PositionTabPanelWithGroups(group.getGroupName(), underlying, rec);
					positioinPanelTop.add( ptp.getPanelButton()); 
					positionPanels.put(ptp.getKey(), ptp); 
					makeTabVisible(ptp);
					deskTopPane.add(ptp.getInternalFrame());
					tile(deskTopPane);
					ptp.loadPositionsForGroup(group);
					
				}catch(Exception e){
					Util.handleException(e);
				}
			}
		});	
	}

	/**
	 * Payload is a strategy id; only the first strategy returned is used, and the number parse and
	 * lookup run outside the try, so their exceptions do not reach Util.handleException.
	 */
	private void createNewStrategyPositionsTab(String id) {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				List<StrategyModel> strat = THAPI.getStrategiesForStrategyId(Integer.valueOf(id));
				StrategyResponse strategyResponse = buildStrategyResponse(strat.get(0));
				
				ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
				mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
				mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
				mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);
				mapper.disable (DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				boolean multiUnderlying = false;
				
				try{
					StrategiesData strategiesData = mapper.readValue(strategyResponse.getData(), StrategiesData.class);
					String underlying = null;
					
					// A row's symbol is the order symbol for equity, the stock symbol of the
					// option symbol for options, and null otherwise; the first non-null symbol
					// becomes the underlying.
					for(OrderRowData rd: strategiesData.getOrdersList()){
						String symbol = null;
						if(rd.isEquity()){
							symbol = rd.getOrder().getEvvetiaOrder().getSymbol();
						}else if(rd.isOption()){
							symbol = Util.getStockSymbol(rd.getOrder().getEvvetiaOrder().getOptionSymbol());
						}
						if(underlying == null){
							underlying = symbol;
						}
						// Cash rows never flag a mix; any other row whose symbol differs,
						// including a null symbol since equalsIgnoreCase(null) is false, blocks
						// loading.
						if(underlying != null && !underlying.equalsIgnoreCase(symbol)){
							if(!rd.isCash()){
								multiUnderlying = true;
							}
						}
					}
					if(multiUnderlying){
						WebOptionPane.showMessageDialog(
								null,
								"Strategies containing multiple underlying symbols cannot be loaded");
						return;
					}
					
					WhatIfPositionPanelSettings rec = new WhatIfPositionPanelSettings();
					Util.whatIfSettings.getPositionPanelSettings().add(rec);
					
					PositionTabPanelWithGroups ptp = new PositionTabPanelWithGroups(strategyResponse.getName(), underlying, rec);
					positioinPanelTop.add( ptp.getPanelButton()); 
					positionPanels.put(ptp.getKey(), ptp); 
					makeTabVisible(ptp);
					deskTopPane.add(ptp.getInternalFrame());
					tile(deskTopPane);
					ptp.loadPositionsForStrategy(strategiesData.getOrdersList());
				}catch(Exception e){
					Util.handleException(e);
				}
			}
		});	
	}
	
	/**
	 * Copies a stored strategy into the response form: name and comments are trimmed, id and
	 * trader id become strings, and data is turned into the JSON text that
	 * createNewStrategyPositionsTab parses.
	 */
	private StrategyResponse buildStrategyResponse(StrategyModel strategy){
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
	 * The symbol serves as both title and underlying, then the panel loads that symbol's positions
	 * after the frame has been placed and tiled.
	 */
	private void createNewSymbolPositionsTab(String symbol){	
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				WhatIfPositionPanelSettings rec = new WhatIfPositionPanelSettings();
				Util.whatIfSettings.getPositionPanelSettings().add(rec);
				
				PositionTabPanelWithGroups ptp = new PositionTabPanelWithGroups(symbol, symbol, rec);
				positioinPanelTop.add( ptp.getPanelButton()); 
				positionPanels.put(ptp.getKey(), ptp); 
				makeTabVisible(ptp);
				deskTopPane.add(ptp.getInternalFrame());
				tile(deskTopPane);
				ptp.loadPositionsForSymbol(symbol);
			}
		});	
	}

	/**
	 * Restores saved tabs for the broker account; a settings string that deserializes to null, or
	 * an empty static, falls back to a fresh WhatIfSettings, so the loop below never sees a null
	 * settings object.
	 */
	public void loadFromSettings(){
		WhatIfSettingResponse settings =  THAPI.getWhatIfSettingsForAccount(Util.userSettings.getBrokerInfo().getAccount());
		if(settings != null){
			Gson gson = new Gson();
			Util.whatIfSettings = gson.fromJson(settings.getSettings(), WhatIfSettings.class);
		}
		if(Util.whatIfSettings == null){
			Util.whatIfSettings = new WhatIfSettings();
		}
		
		// Reuses each saved record rather than adding a new one, so the settings list does not
		// grow on restore; frames are shown here explicitly and not tiled one by one.
		for(final WhatIfPositionPanelSettings rec: Util.whatIfSettings.getPositionPanelSettings()){
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					PositionTabPanelWithGroups ptp = new PositionTabPanelWithGroups(rec.getDescription(), rec.getUnderlying(), rec);
					positioinPanelTop.add( ptp.getPanelButton()); 
					positionPanels.put(ptp.getKey(), ptp); 
					makeTabVisible(ptp);
					deskTopPane.add(ptp.getInternalFrame());	
					ptp.loadFromSettings();
					ptp.getInternalFrame().setVisible(true);
				}
			});	
		}

		// Scheduled after the per-record runnables, so the single tile runs once every restored
		// frame is on the desktop.
		if(Util.whatIfSettings.getPositionPanelSettings().size() > 0){
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					deskTopPane.revalidate();
					deskTopPane.repaint();
					tile(deskTopPane);
				}
			});
		}
	}
	/**
	 * Creates a tab with no positions loaded, titled like "Test (SPY)" for description Test and
	 * underlying SPY.
	 */
	private void createNewEmptyPositionsTab(final String description, final String underlying) {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {	
				WhatIfPositionPanelSettings rec = new WhatIfPositionPanelSettings();
				Util.whatIfSettings.getPositionPanelSettings().add(rec);
				
				PositionTabPanelWithGroups ptp = new PositionTabPanelWithGroups(description + " (" + underlying+ ")", underlying, rec);
				positioinPanelTop.add( ptp.getPanelButton()); 
				positionPanels.put(ptp.getKey(), ptp); 
				makeTabVisible(ptp);
				deskTopPane.add(ptp.getInternalFrame());
				tile(deskTopPane);
			}
		});	
	}
	
	/**
	 * Asks for confirmation first; anything but OK leaves every tab in place.
	 */
	private void removeAllTabs(){
		if(WebOptionPane.showConfirmDialog (this,"Remove all positions?","Attention",JOptionPane.OK_CANCEL_OPTION )!=JOptionPane.OK_OPTION) return;
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				
				// Each panel is detached from all three containers and unsubscribed before the map
				// and the settings list are cleared, so no removed panel stays subscribed.
				for(PositionTabPanelWithGroups p: positionPanels.values()){
					positioinPanelCenter.remove(p);
					positioinPanelTop.remove(p.getPanelButton());
					deskTopPane.remove(p.getInternalFrame());
					p.unsubscribe();
				}
				positionPanels.clear();
				positioinPanelCenter.revalidate();
				positioinPanelCenter.repaint();
				positioinPanelTop.revalidate();
				positioinPanelTop.repaint();
				deskTopPane.repaint();
				
				Util.whatIfSettings.getPositionPanelSettings().clear();
			}
		});	
	}
	
	/**
	 * Unknown keys are ignored; the key check happens before scheduling, and inside the runnable
	 * the panel is still looked up by that key.
	 */
	private void removeTab(final String key){
		if(positionPanels.containsKey(key)){
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					
					// The settings record goes first, the panel is unsubscribed before it leaves
					// the map, and tile then spreads the remaining frames over the freed space.
					Util.whatIfSettings.removeItem(key);
					
					positioinPanelCenter.remove(positionPanels.get(key));
					positioinPanelTop.remove(positionPanels.get(key).getPanelButton());
					deskTopPane.remove(positionPanels.get(key).getInternalFrame());
					deskTopPane.repaint();
					positionPanels.get(key).unsubscribe();
					positionPanels.remove(key);
					positioinPanelCenter.revalidate();
					positioinPanelCenter.repaint();
					positioinPanelTop.revalidate();
					positioinPanelTop.repaint();
					tile(deskTopPane);
				}
			});
		}
	}
	
	/**
	 * The center shows one panel at a time: it is emptied, the chosen panel added, and every
	 * mapped panel's selected flag set, true only for ptp.
	 */
	private void makeTabVisible(PositionTabPanelWithGroups ptp) {
		positioinPanelCenter.removeAll();
		positioinPanelCenter.add(ptp);
		for (PositionTabPanelWithGroups c: positionPanels.values()) {
			if (c != ptp) {
				c.setselected(false);
			} else {
				c.setselected(true);
			}
		}
		positioinPanelCenter.revalidate();
		positioinPanelCenter.repaint();
	}
	
	
	/**
	 * Tiles only the frames in the given desktop layer; an empty layer leaves everything
	 * unchanged.
	 */
	public void tile(final JDesktopPane desktopPane, final int layer) {
		final JInternalFrame[] frames = desktopPane.getAllFramesInLayer(layer);
		if (frames.length == 0) {
			return;
		}

		tile(frames, desktopPane.getBounds());
	}
	
	
	/**
	 * Tiles every frame on the desktop, whatever its layer; with no frames nothing is changed.
	 */
	public void tile(final JDesktopPane desktopPane) {      
		final JInternalFrame[] frames = desktopPane.getAllFrames();
		if (frames.length == 0) {
			return;
		}
		tile(frames, desktopPane.getBounds());
	}
	
	
	/**
	 * Places frames in a grid filling the desktop's width and height from its top-left corner.
	 * Horizontal with 5 frames: rows = 2, cols = 3, lastRow = 5 - 3 = 2. The last row is short, so
	 * frames 3 and 4 take width/2 each at y = height, where height = height/2, and frames 0 to 2
	 * fill row 0 at width/3 each. Vertical with 5 frames: cols = 2, rows = 3, lastRow = 1, so
	 * frame 4 spans the full width in the bottom third.
	 */
	private void tile(final JInternalFrame[] frames, final Rectangle dBounds) {
		// determine grid dimensions
		int cols;
		int rows;
		if (!tileHorizontal) {
			cols = (int) Math.sqrt(frames.length);
			rows = (int) Math.ceil(((double) frames.length) / cols);
		} else {
			rows = (int) Math.sqrt(frames.length);
			cols = (int) Math.ceil(((double) frames.length) / rows);
		}
		// number of frames in the last row
		final int lastRow = frames.length - cols * (rows - 1);

		final int width;
		int height;
		// rows above the last one share the same height
		if (lastRow == 0) {
			rows--;
			height = dBounds.height / rows;
		} else {
			height = dBounds.height / rows;

			// preprocess last row
			if (lastRow < cols) {
				// rows is decremented after height is fixed, so the short row keeps the full-row
				// height and the loop below skips it.
				rows--;
				final int lastWidth = dBounds.width / lastRow;
				for (int i = 0; i < lastRow; i++) {
					frames[cols * rows + i].setBounds(i * lastWidth, rows * height, lastWidth, height);
				
				}
			}
		}
		// Full rows share one column width; a short last row instead divides the whole width among
		// its own frames.
		width = dBounds.width / cols;

		// process all remaining full rows
		for (int j = 0; j < rows; j++) {
			for (int i = 0; i < cols; i++) {
				frames[i + j * cols].setBounds(i * width, j * height, width, height);
			}
		}
	}
	
	
	/**
	 * Returns the component UI from WebPanel's getUI through an extra public name.
	 */
	public ComponentUI getUI_2 () {
		return super.getUI ();
	}

}
