/*
 * Builds a panel with a row of header buttons above a scrollable TurboTable, then fills the
 * table's model with one record per account position. A random key, fixed for each panel instance,
 * is shared by the model and the table. init must create the table before calling loadPositions,
 * since loadPositions writes into the model that createTable assigns. main starts the application
 * services and opens the panel in a frame of its own.
 */
package com.evvetia.tradehawk.turbotrader;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.plaf.ComponentUI;

public class TurboTraderPanel extends WebPanel {

	private TurboModel model;
	private TurboTable table;
	/**
	 * Generated once per panel and passed to both TurboModel and TurboTable in createTable.
	 */
	private String key = UUID.randomUUID().toString();
	
	public static void main(String args[])
	{
		// Settings are loaded before the services start, and the fonts are assigned before the
		// look and feel is installed so the skin is set up with them.
		Util.userSettings.loadSettings();
		    
		Util.start();
		Util.messageDispacher.start();

		WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
		WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
		
		WebLookAndFeel.install(DefaultSkin.class);
		
		ComponentFactory.setLightTheme();
		TurboTraderPanel whatIf = new TurboTraderPanel();
	    ComponentFactory.createFrame("WhatIf", whatIf);
	}
	
	public TurboTraderPanel()
	{
		init();
	}
	
	private void init ()
	{
		setStyleId(DefaultStyles.headerpanel		);
		setLayout(new BorderLayout());
		add(createHeader(),BorderLayout.NORTH);
		add(createTable(),BorderLayout.CENTER);
		// Runs last because it adds records to the model that createTable has just created.
		loadPositions();
	}
	
	
	private WebPanel createTable ()
	{
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
				
		WebScrollPane sp = new WebScrollPane();
		sp.setStyleId(DefaultStyles.th_scrollpane);

		model = new TurboModel(key);
		// The model and the table receive the same TurboColumns.columns list, so model columns,
		// column widths and the ids the renderer switches on stay in step.
		model.setColumns(TurboColumns.columns);
		table = new TurboTable(model, key, TurboColumns.columns);
		table.setStyleId(DefaultStyles.thtable);
		sp.setViewportView(table);
		p.add(sp,BorderLayout.CENTER);

		return p;
	}
	private WebPanel createHeader()
	{
		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new VerticalFlowLayout());
		
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());
		
		// Each icon path depends on the theme name; the equity button reuses the plus-option
		// image.
		ImageIcon icon = new ImageIcon( getClass().getResource( Util.getThemeName() + "/images/buttons/plus-option.png"));
        WebButton addOptions = new WebButton(DefaultStyles.header_panelbutton);
        addOptions.setIcon(icon);
        addOptions.setText("Add Option Trade");
  
        icon    = new ImageIcon( getClass().getResource( Util.getThemeName() + "/images/buttons/plus-option.png"));
        WebButton addStock = new WebButton(DefaultStyles.header_panelbutton);
        addStock.setIcon(icon);
        addStock.setText("Add Equity Trade");
        
        icon    = new ImageIcon( getClass().getResource( Util.getThemeName() + "/images/buttons/cancel.png"));
        WebButton clear = new WebButton(DefaultStyles.header_panelbutton);
        clear.setIcon(icon);
        clear.setText("Clear All");
		
        // A 5-pixel strut sits before each button, giving the order equity, option, clear.
        p.add( Box.createHorizontalStrut( 5 ) , addStock,Box.createHorizontalStrut( 5 ), addOptions,Box.createHorizontalStrut( 5 ),clear);
		container.add(p);
		return container;
		
	}
	
	
	/**
	 * Walks every position of every symbol and adds one record per position whose single
	 * TurboOrderRecord carries only that position's symbol; the record's other fields keep their
	 * defaults.
	 */
	public void loadPositions()
	{
		
		
		
		TradePositionActivities positionManager = Util.positionManager;
		Map<String,List<TradeHawkPosition>> positions = positionManager.getSymbolwiseAccountPositions();
		
		for (List<TradeHawkPosition> pl: positions.values())
		{
			for (TradeHawkPosition pos: pl)
			{
				TurboDataRecord rec = new TurboDataRecord();
				TurboOrderRecord   orderRecord = new TurboOrderRecord();
				ArrayList<TurboOrderRecord>  orders = new ArrayList<>();
				orders.add(orderRecord);
				rec.setTrades(orders);
				orderRecord.symbol = pos.getPosition().getSymbol();
				
				
				model.addData(rec);
			}
		}
	}
	
	public ComponentUI getUI_2() {
		return super.getUI();
	}
	
}
