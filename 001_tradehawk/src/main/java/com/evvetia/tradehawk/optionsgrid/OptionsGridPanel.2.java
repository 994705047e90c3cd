package com.evvetia.tradehawk.optionsgrid;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.utils.CollectionUtils;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.responseObjects.GridLayoutResponse;
import com.evvetia.tradehawk.settings.system.SystemSettings;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.watchList.watchlists.OEvvetiaWatchLists_Rec;
import com.evvetia.tradehawk.evvetiaApi.watchList.watchlists.Watchlist;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

public class OptionsGridPanel extends WebPanel implements IDispachMessages, MarketDataEvents {

	private WebScrollPane scrollPane;
	private WebScrollPane headerScrollPane;
	WebPanel gridContentPanel;
	WebPanel accordion;
	ComboBoxModel<String> comboBoxModel;
	ExpirationsPanel expirationsPanel = new ExpirationsPanel();
	WebPanel gridPanel;

	WebPanel topOfGrid;
	WebLabel symbolLabel;
	WebLabel lastTradeLabel;
	WebLabel changeLabel;
	WebLabel deltaLabel;
	WebLabel gammaLabel;
	WebLabel vegaLabel;
	WebLabel thetaLabel;
	WebLabel rhoLabel;
	WebLabel bidLabel;
	WebLabel askLabel;
	WebLabel midLabel;
	WebLabel openLabel;
	WebLabel highLabel;
	WebLabel lowLabel;
	WebLabel closeLabel;
	WebLabel stockLabel;
	List<Watchlist> watchlists = new ArrayList<Watchlist>();

	public void updateSelectedLayoutSettings() {
		// get the latest layouts from the server
		GridLayoutResponse[] layouts = THAPI.getGridLayoutForTraderId(Util.userSettings.brokerInfo.getTraderId());
		// drop local layouts that are neither system layouts nor the selected layout
		for (String layout : Util.userSettings.optionGridSettings.getLayoutsList()) {
			boolean isSystemLayout = false;
			for (String systemLayout : "Simple,Markets,Greeks,Trade".split(",")) {
				if (systemLayout.equals(layout)){
					isSystemLayout=true;
					break;
				}
			}
			// Only system layouts (Simple, Markets, Greeks, Trade) and the currently selected
			// layout survive this pass; every other local layout is deleted so the server copy
			// added below replaces it.
			if (!isSystemLayout && !layout.equals(Util.userSettings.optionGridSettings.getGridLayout())) {
				Util.userSettings.optionGridSettings.deleteLayer(layout);
			}
		}
		// add all layouts from the server except the selected layout
		for (GridLayoutResponse layout : layouts) {
			THColumnInfo[] columns = convertToTHColumn(layout.getLayoutData());
			// A layout whose JSON fails to parse yields null and is skipped, so one bad server
			// entry does not stop the remaining layouts from loading.
			if (columns!=null) {
				List<THColumnInfo> records = new ArrayList<THColumnInfo>();
				for (THColumnInfo record : columns) {
					records.add(record);
				}
				// The selected layout is never overwritten from the server, so the columns the
				// user is currently working with stay as they are even if the server holds a
				// different version under the same name.
				if (!Util.userSettings.optionGridSettings.getGridLayout().equals(layout.getLayoutName())){
					Util.userSettings.optionGridSettings.addLayer(layout.getLayoutName(), records);
				}
			}

		}
		// Runs after both the delete and add passes, so it sees the final set of layouts.
		Util.userSettings.optionGridSettings.reconcileNewColumns();
	}

	public THColumnInfo[] convertToTHColumn(String layout) {		
		// ACCEPT_SINGLE_VALUE_AS_ARRAY lets a layout stored as a single column object, rather than
		// an array, still map to a one-element array.
		ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
		// Auto-detection is turned off for everything and then re-enabled only for fields and
		// creators, so columns are bound through their fields of any visibility and getters or
		// setters are ignored.
		mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
		mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		mapper.setVisibility(PropertyAccessor.CREATOR, JsonAutoDetect.Visibility.ANY);

		try {
			THColumnInfo[] columns = mapper.readValue(layout, THColumnInfo[].class);
			return columns;
		} catch (JsonMappingException e) {
			Util.handleException(e);
		} catch (JsonProcessingException e) {
			Util.handleException(e);
		}
		// Reached only after a parse or mapping failure has been reported; callers must treat null
		// as "no usable layout".
		return null;
	}


	public void createWatchlist() {
		// load the watchlists in the background
		Thread thread = new Thread(new Runnable() {
			public void run() {
				OEvvetiaWatchLists_Rec rec = OEvvetiaAPI.getWatchlists();
				if (rec!=null && rec.getWatchlists()!=null) {
					for (Watchlist wl : rec.getWatchlists().getWatchlist()) {
						// This runs on a background thread and appends to a plain ArrayList that
						// other code may read, so readers can see a partially filled list until
						// the thread finishes.
						watchlists.add(wl);
					}
				}
			}
		});
		thread.setName("watch list profile thread");
		thread.start();
	}

	/**
	 * 
	 * @return a select field for a list of underlying equity option symbols
	 */
	private WebComboBox createStockSelector() {		
		final WebComboBox symbolCombo = new WebComboBox();
		symbolCombo.setEditable(true);
		if (!CollectionUtils.isEmpty(Util.userSettings.optionGridSettings.getSymbolList())) {	
			comboBoxModel = new DefaultComboBoxModel<String>(Util.userSettings.optionGridSettings.getSymbolList().toArray(new String[0]));
			symbolCombo.setModel(comboBoxModel);	
			// Starts with no selection so the first pick of a stored symbol fires a SELECTED event
			// and loads the grid.
			symbolCombo.setSelectedIndex(-1);
		}
		symbolCombo.getEditor().addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {				
				String text = (String)symbolCombo.getEditor().getItem();
				boolean exists = false;
				for (int i=0;i<symbolCombo.getItemCount();i++) {
					// Stored items are compared with the upper-cased text, so typing "aapl"
					// matches an existing "AAPL" instead of adding a duplicate.
					if (symbolCombo.getItemAt(i).equals(text.toUpperCase())==true) {
						exists = true;
					}
				}
				if (!exists) {
					symbolCombo.addItem(new String(text).toUpperCase());
				}
				loadOptionsGrid(text.toUpperCase());	
				// Clearing the selection after loading lets the same symbol be picked or typed
				// again and still trigger a load.
				symbolCombo.setSelectedIndex(-1);
			}
		});	

		symbolCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange()==ItemEvent.SELECTED) {					
					String selected = (String)symbolCombo.getSelectedItem();
					// An empty entry is ignored rather than loading a grid for a blank symbol.
					if (selected.length()==0){
						return;
					}
					loadOptionsGrid(selected.toUpperCase());	
					// Resetting to null means re-selecting the same symbol still produces a
					// SELECTED event.
					symbolCombo.setSelectedItem(null);
				}
			}
		});

		return symbolCombo;
	}

	private WebPanel createSymbolInfoPanel() {
		WebPanel panel = ComponentFactory.getWebPanel();
		panel.setLayout(new HorizontalFlowLayout());
		// Placeholder text shown until market data for a real symbol arrives.
		symbolLabel = ComponentFactory.getValueLabel("HAWK");
		// Font sizes are offset by the user's font increment, so the 16 and 14 here are base
		// sizes.
		symbolLabel.setFontSize(16 + SystemSettings.fontIncrement);
		symbolLabel.setBoldFont();
		lastTradeLabel = ComponentFactory.getValueLabel("000.00");
		lastTradeLabel.setFontSize(14 + SystemSettings.fontIncrement);
		changeLabel = ComponentFactory.getValueLabel("+00.00 +0.00%");
		changeLabel.setFontSize(14 + SystemSettings.fontIncrement);
		panel.add((Box.createHorizontalStrut(10)),symbolLabel,(Box.createHorizontalStrut(10)),lastTradeLabel,(Box.createHorizontalStrut(10)),changeLabel);		
		return panel;
	}
	
	
	public WebPanel createGreeksPanel() {
		WebPanel panel = ComponentFactory.getWebPanel();
		panel.setLayout(new HorizontalFlowLayout());
		WebLabel sStockLabel =  ComponentFactory.getSimpleLabel("Stock");
		stockLabel = ComponentFactory.getValueLabel("0");		
		WebLabel sDeltaLabel =  ComponentFactory.getSimpleLabel("Delta");
		deltaLabel = ComponentFactory.getValueLabel("0.00");		
		WebLabel sGammaLabel =  ComponentFactory.getSimpleLabel("Gamma");
		gammaLabel = ComponentFactory.getValueLabel("0.00");		
		WebLabel sThetaLabel =  ComponentFactory.getSimpleLabel("Theta");
		thetaLabel = ComponentFactory.getValueLabel("0.00");		
		WebLabel sVegaLabel =  ComponentFactory.getSimpleLabel("Vega");
		vegaLabel = ComponentFactory.getValueLabel("0.00");
		WebLabel sRhoLabel =  ComponentFactory.getSimpleLabel("Rho");
		rhoLabel = ComponentFactory.getValueLabel("0.00");
		// The leading 100-pixel strut sets the gap between the symbol info on the left and the
		// Greeks group on the right.
		panel.add((Box.createHorizontalStrut(100)),sStockLabel,(Box.createHorizontalStrut(10)),stockLabel,
				(Box.createHorizontalStrut(10)),sDeltaLabel,(Box.createHorizontalStrut(10)),deltaLabel,
				(Box.createHorizontalStrut(10)),sGammaLabel,(Box.createHorizontalStrut(10)),gammaLabel,
				(Box.createHorizontalStrut(10)),sThetaLabel,(Box.createHorizontalStrut(10)),thetaLabel,
				(Box.createHorizontalStrut(10)),sVegaLabel,(Box.createHorizontalStrut(10)),vegaLabel,
				(Box.createHorizontalStrut(10)),sRhoLabel,(Box.createHorizontalStrut(10)),rhoLabel,
				(Box.createHorizontalStrut(10))
				);		
		return panel;
	}
	
	private void createFirstLinePanel() {
		WebPanel firstLine = ComponentFactory.getWebPanel();
		firstLine.setLayout( new BorderLayout());
		WebPanel leftPanel = ComponentFactory.getWebPanel();
		leftPanel.setLayout(new HorizontalFlowLayout());
		leftPanel.add(createQuickMenu());		
		leftPanel.add(createStockSelector());		
		leftPanel.add(createSymbolInfoPanel());
		firstLine.add(leftPanel,BorderLayout.WEST);	
		firstLine.add(createGreeksPanel(), BorderLayout.EAST);			
		topOfGrid.add(firstLine);
	}
	
	

	private void createSecondLine() {
		WebPanel firstLine = ComponentFactory.getWebPanel();
		firstLine.setLayout( new BorderLayout());
		WebPanel bidAskPanel = ComponentFactory.getWebPanel();
		bidAskPanel.setLayout(new HorizontalFlowLayout());
		WebLabel sbidLabel = ComponentFactory.getSimpleLabel("Bid:");
		bidLabel = ComponentFactory.getValueLabel("0.00");
		WebLabel saskLabel = ComponentFactory.getSimpleLabel("Ask:");
		askLabel = ComponentFactory.getValueLabel("0.00");
		WebLabel smidLabel = ComponentFactory.getSimpleLabel("Mid:");
		midLabel = ComponentFactory.getValueLabel("0.00");
		// The 170-pixel leading strut indents the bid/mid/ask group from the left edge of the
		// second line.
		bidAskPanel.add((Box.createHorizontalStrut(170)),
				sbidLabel,(Box.createHorizontalStrut(10)),
				bidLabel,(Box.createHorizontalStrut(10)),
				smidLabel,(Box.createHorizontalStrut(10)),
				midLabel,(Box.createHorizontalStrut(10)),
				saskLabel,(Box.createHorizontalStrut(10)),askLabel,
				(Box.createHorizontalStrut(10))
				);
		firstLine.add(bidAskPanel,BorderLayout.WEST);
		
		WebPanel ohlc = ComponentFactory.getWebPanel();
		ohlc.setLayout(new HorizontalFlowLayout());
		 
		WebLabel sOpenLabel = ComponentFactory.getSimpleLabel("Open:");
		openLabel = ComponentFactory.getValueLabel("0.00");
		WebLabel sHighLabel = ComponentFactory.getSimpleLabel("High:");
		highLabel = ComponentFactory.getValueLabel("0.00");
		WebLabel sLowLabel = ComponentFactory.getSimpleLabel("Low:");
		lowLabel = ComponentFactory.getValueLabel("0.00");
		WebLabel sCloseLabel = ComponentFactory.getSimpleLabel("Close:");
		closeLabel = ComponentFactory.getValueLabel("0.00");
		ohlc.add(
				sOpenLabel,(Box.createHorizontalStrut(10)),openLabel,(Box.createHorizontalStrut(10)),
				sHighLabel,(Box.createHorizontalStrut(10)),highLabel,(Box.createHorizontalStrut(10)),
				sLowLabel,(Box.createHorizontalStrut(10)),lowLabel,(Box.createHorizontalStrut(10)),
				sCloseLabel,(Box.createHorizontalStrut(10)),closeLabel,(Box.createHorizontalStrut(10))
		);
		firstLine.add(ohlc,BorderLayout.EAST);	
		topOfGrid.add(firstLine);
	}
	
	private void init() {
		setLayout(new BorderLayout());

		// Started first so the watchlist request runs in the background while the rest of the
		// panel is built.
		createWatchlist();

		createGridPanel();
		
		add(gridPanel,BorderLayout.CENTER);

		// create the scrollpane
		scrollPane = new WebScrollPane(DefaultStyles.th_scrollpane);
		// The header sits in its own scroll pane with hidden scrollbars above the main scroll
		// pane, so column headers stay visible while the body scrolls.
		headerScrollPane = new WebScrollPane(DefaultStyles.th_scrollpane_hiden_scrollbars);

		gridContentPanel = ComponentFactory.getWebPanel();
		gridContentPanel.setLayout(new VerticalFlowLayout(true, true));

		gridContentPanel.add(headerScrollPane);
		gridContentPanel.add(scrollPane);		
		gridPanel.add(gridContentPanel,BorderLayout.CENTER);

		// create the panel at the top of the grid
		topOfGrid = ComponentFactory.getWebPanel();
		topOfGrid.setLayout(new VerticalFlowLayout(10,0));
		gridPanel.add(topOfGrid,BorderLayout.NORTH);


		// add first line with quick menu, symbol selector, symbol info and greeks
		createFirstLinePanel();
		
		// add second line with bid, mid, ask and open, high, low, close
		createSecondLine();
		
		// Added after the two info lines so the expirations row appears below them.
		topOfGrid.add(expirationsPanel);

		// create the accordion panel
		accordion = ComponentFactory.getWebPanel();
		accordion.setLayout(new VerticalFlowLayout(true, true));
		scrollPane.setViewportView(accordion);
		// A unit increment of 30 pixels makes wheel and arrow scrolling move in steps of useful
		// size.
		scrollPane.getVerticalScrollBar().setUnitIncrement(30);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(30);

		// Layouts are synced only after all components exist, and the panel registers for messages
		// last so it receives none before it is fully built.
		updateSelectedLayoutSettings();
		Util.messageDispacher.addListener(this);
	}


	/**
	 * Loads the options grid for the given symbol as a new symbol.
	 * 
	 * @param symbol the underlying symbol
	 */
	private void loadOptionsGrid(String symbol) {		
		// Passing true marks this as a new symbol rather than a refresh of the current one.
		loadOptionsGrid(symbol,true);
	}

}
