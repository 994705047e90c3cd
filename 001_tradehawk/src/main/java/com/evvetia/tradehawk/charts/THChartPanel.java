/*
 * Builds and runs a chart workspace around a THChart: header menus, an east pane of quote,
 * fundamentals, orders, positions, options and settings, the chart itself, and a west pane of
 * drawing tools, watch list and tower. loadData is the main refresh path: it fetches a quote,
 * fills the labels and calls loadChartData, which fills ChartData for equitySymbol or optionSymbol
 * according to chartDisplayMode, overlayOptionsChart and chartIntervalMode before
 * THChart.updateChart redraws. Streaming callbacks, dispatcher messages, menus, switches and check
 * boxes all change these shared fields, so a handler sets the mode before it reloads or redraws. A
 * background thread appends minute candles.
 */
package com.evvetia.tradehawk.charts;

import com.alee.api.data.BoxOrientation;
import com.alee.extended.button.WebSwitch;
import com.alee.extended.collapsible.WebCollapsiblePane;
import com.alee.extended.label.WebStyledLabel;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.list.CheckBoxListModel;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.charts.components.OrderCheckBox;
import com.evvetia.tradehawk.charts.components.PositionCheckBox;
import com.evvetia.tradehawk.charts.data.ChartData;
import com.evvetia.tradehawk.charts.drawing.BaseDrawing;
import com.evvetia.tradehawk.charts.drawing.IDrawingEvents;
import com.evvetia.tradehawk.charts.indicators.BaseIndicator;
import com.evvetia.tradehawk.charts.indicators.IndicatorUtil;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorAverage;
import com.evvetia.tradehawk.charts.line.Line;
import com.evvetia.tradehawk.charts.notes.Note;
import com.evvetia.tradehawk.charts.options.ChartOptionsPanel;
import com.evvetia.tradehawk.charts.settings.ChartSettings;
import com.evvetia.tradehawk.charts.settings.components.ISettingsevent;
import com.evvetia.tradehawk.components.optionselectorsingleexpiration.SingleExpOptionSelectorPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.ordertickets.OrderTicketPanel;
import com.evvetia.tradehawk.ordertickets.charttower.ChartTower;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.watchlist.WatchListPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.JProgressBar;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.text.WebTextField;
import com.alee.managers.notification.NotificationManager;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.charts.components.trademarkers.OrderMarker;
import com.evvetia.tradehawk.charts.indicators.panel.IndicatorSelectionPanel;
import java.awt.Cursor;
import java.awt.FlowLayout;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import com.alee.laf.menu.WebMenuItem;
import com.alee.laf.menu.WebPopupMenu;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorDema;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorEma;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorKama;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorMama;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorSma;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorT3;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorTema;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorTrima;
import com.evvetia.tradehawk.charts.indicators.averages.IndicatorWma;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import com.alee.extended.accordion.WebAccordion;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.tabbedpane.WebTabbedPane;
import com.alee.managers.style.StyleId;
import com.evvetia.tradehawk.charts.settings.components.CheckBoxField;
import com.evvetia.tradehawk.charts.settings.components.FieldBase;
import com.evvetia.tradehawk.charts.settings.components.ISettingsComponent;
import com.evvetia.tradehawk.charts.settings.components.LabelField;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderActivities;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderType;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import com.alee.extended.list.CheckBoxCellData;
import com.alee.extended.list.WebCheckBoxList;
import com.alee.laf.grouping.GroupPane;
import com.evvetia.tradehawk.orats.OratsUtil;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import java.awt.GridLayout;
import com.evvetia.tradehawk.charts.drawing.IDrawing;
import com.evvetia.tradehawk.charts.options.OptionsRecord;
import com.evvetia.tradehawk.components.thtable.THModel;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvetia.tradehawk.util.THExceprion;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import javax.swing.SwingWorker;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.google.gson.Gson;
import com.evvetia.tradehawk.charts.drawing.Fibonacci;
import com.evvetia.tradehawk.charts.drawing.PriceChanel;
import com.evvetia.tradehawk.charts.drawing.SupportResistance;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.util.OSpreadUtils;
import com.evvetia.tradehawk.whatif.positiontab.WhatIfTradeRecord;
import java.util.Iterator;
import javax.swing.plaf.ComponentUI;

/**
 * THChartPanel - panel holding a THChart together with its header, east panel and a west panel
 * with the watch list, drawing tools and the chart tower.
 * Chart panel with a header row (symbol entry, interval, chart type, drawing, indicators,
 * averages, screen grab), a second row, and a candle data line above the chart in webChartPanel.
 * Chart panel with side panels for range and fundamentals display, zoom
 * controls, implied and historical volatility selection, and relative-to
 * comparison.
 */
public class THChartPanel 
       extends WebPanel
       implements IDrawingEvents, MarketDataEvents, ISettingsevent, IDispachMessages{
	/**
	 * contains all settings for the chart, has an interface (ISettingsevent) to
	 * update chart when a setting is changed.
	 */
	private ChartSettings chartSettings;
  /**
   * Quote labels of the east panel's top block; createComonlPanel creates them and loadData,
   * onTrade, onQuote and onSummary rewrite their text, so they are null until init has run.
   */
  private WebLabel symbolLabel, symbolDescriptionLabel, lastTradeLabel, changeLabel, changePctLabel;
  private WebLabel openLabel, highLabel, lowLabel, closeLabel;
  private WebLabel bidLabel, askLabel, bidSizeLabel, askSizeLabel;
  
  /**
   * Underlying symbol the whole panel is keyed on: drawings, notes, lines, positions, orders and
   * the streaming filters all look up by it. The constructor replaces this default with the saved
   * symbol when one exists.
   */
  private String equitySymbol = "SPY";
  /**
   * Second symbol shown beside the equity: an option contract in EQUITY_AND_OPTION mode, or the
   * comparison ticker in EQUITY_AND_EQUITY mode set by the compare and relative switches.
   */
  private String optionSymbol = "";
  /**
   * Pair last passed to addStockSubscription; subscribe removes this pair before adding the
   * current one and then copies the current symbols in here.
   */
  private String oldEquitySymbol = "";
  private String oldOptionSymbol = "";
  
  private OptionSeries optionseries;
  
  private ChartOptionsPanel chartOptionsPanel;
  /**
   * Options tab content; loadOptions fills it for equitySymbol and the tab change listener scrolls
   * it to the at-the-money strike.
   */
  private SingleExpOptionSelectorPanel singleExpOptionSelectorPanel;
  
  /**
   * Candle store shared by the chart, by every drawing through setData and by the candle thread;
   * loadChartData refills it and the thread appends to it.
   */
  private ChartData chartData = new ChartData();
  /**
	 * the main panel in the centre that shows the chart
	 */
  private THChart webChartPanel; //the gui component
  /**
   * Also handed to SingleExpOptionSelectorPanel and compared with the position panel key of
   * what-if messages, so only records addressed to this panel become spread legs.
   */
  private String KEY = UUID.randomUUID().toString(); //subscription key - id this ChartPanel to market data quotes.
  private double bid = 0d;
  private double ask = 0d;
  /**
   * Last trade price, set by loadData and onTrade; the change labels and the default Renko and
   * point-and-figure box size are computed from it.
   */
  private double trade = 0d;
  private double open = 0d;
  /**
   * high and low hold the session extremes last reported by onTrade or onSummary; onTrade places
   * the day gauge from them rather than from the quote.
   */
  private double high = 0d;
  private double low = 0d;
  /**
   * Previous close; the change is trade minus close and the percent change is that difference
   * divided by close.
   */
  private double close = 0d;
  /**
   * Progress bars used as range gauges: the value is where the last price sits between the low and
   * the high, as a percent from 0 to 100, and the painted string shows the price itself.
   */
  private JProgressBar daySlider;
  private JProgressBar yearSlider;
  /**
   * End labels of the two gauges: s1 for the day's range, s2 for the 52 week range.
   */
  private WebLabel s1highLabel;
  private WebLabel s1lowLabel;  
  private WebLabel s2highLabel; 
  private WebLabel s2lowLabel;  
  /**
	 * panel that contains all the positions related to selected contract.
	 */
  private WebPanel positionsPanel, ordersPanel;
  private WebPanel positionsContainerPanel;
  private WebToggleButton chart, strike;
  /**
   * Initial header labels; createHeaderPanel creates fresh ones that are the instances actually
   * added, and their text later follows the current symbol or contract name.
   */
  private WebLabel headerSymbol = ComponentFactory.getValueLabel("HQWK");
  private WebLabel headerDescription = ComponentFactory.getSimpleLabel("TradeHawk");
  /**
   * Replaced in createHeaderPanel by a button whose text and icon follow chartIntervalMode.
   */
  private WebButton chartInterval = new WebButton("Minute");
  
  private WebButton chartTypeButton = new WebButton("Candle");
  private WebButton chartDrawing = new WebButton("Drawing");
  private WebButton chartIndicators = new WebButton("Indicators");
  private WebButton chartAverages = new WebButton("Averages");
  private WebButton chartScreeenGrab = new WebButton("Screen Grab");
  
  /**
   * Ticket panel supplied from outside through setChartTicketPanel; the chart trading switch reads
   * its legs, so it has to be set before that switch is turned on.
   */
  private OrderTicketPanel chartTicketPanel;
  private WebCollapsiblePane collapsiblePane;
  /**
   * Shown while an option contract or spread from the ticket is on the chart; clicking it returns
   * to the plain equity candle view. loadChartData hides it on every reload.
   */
  private WebButton removeOptionButton;  
  
  /**
   * Fundamentals values: showSummary fills those carried by the fundamentals response,
   * clearSummary blanks them, and loadData and onTrade fill the two volume labels from quotes.
   */
  private WebLabel volumeL = ComponentFactory.getValueLabel("");
  private WebLabel avgVolumeL = ComponentFactory.getValueLabel("");
  private WebLabel dayMa50L = ComponentFactory.getValueLabel("");
  private WebLabel dayMa200L = ComponentFactory.getValueLabel("");
  private WebLabel marketCapL = ComponentFactory.getValueLabel("");
  private WebLabel betaL = ComponentFactory.getValueLabel("");
  private WebLabel peRatioL = ComponentFactory.getValueLabel("");
  private WebLabel epsL = ComponentFactory.getValueLabel("");
  private WebLabel divYieldL = ComponentFactory.getValueLabel("");
  private WebLabel divRateL = ComponentFactory.getValueLabel("");
  private WebLabel exDivDateL = ComponentFactory.getValueLabel("");
  private WebLabel nextDivDateL = ComponentFactory.getValueLabel("");
  private WebLabel earningsDate = ComponentFactory.getValueLabel("");
  
	private long lastCandle = 0;  // time the last candle was added
    
	/**
	 * Declared volatile because the candle thread reads it from another thread; while
	 * loadChartData rebuilds ChartData the thread skips appending a candle.
	 */
	private volatile boolean loading = false; //set while candles are loading
	
  /**
   * 2 selects Heikin-Ashi candles and 1 every other type; loadChartData passes it to
   * ChartData.createData and createDayData.
   */
  private int candleType = 1;
  /**
   * Bar width in minutes for intraday charts, taken from the Minutes dialog.
   */
  private int minutes = 1;
  /**
   * Also holds the count for weekly and monthly charts, since the Weeks and Months dialogs store
   * their number here too.
   */
  private int days = 365; //1 year default
  /**
   * Selects which symbol loadChartData loads and what updateChart draws; in EQUITY_AND_SPREAD
   * loadChartData returns at once, so the spread dataset built by an order check box stays on the
   * chart.
   */
  private ChartDisplayMode chartDisplayMode = ChartDisplayMode.EQUITY;
  /**
   * In option or compare mode, true makes loadChartData build candles from optionSymbol instead of
   * equitySymbol.
   */
  private boolean overlayOptionsChart = false;
  /**
   * Saved in ChartSettings whenever a new interval is picked; only DAYS lets updateSwiches keep
   * the volatility, relative and compare switches enabled.
   */
  private ChartIntervals chartIntervalMode = ChartIntervals.MINUTES;
  /**
   * RENCO and PNF stop the candle thread from appending minute candles and make loadChartData
   * rebuild those charts instead of refreshing indicators.
   */
  private ChartTypes chartType = ChartTypes.CANDLE;
  
	//Historical Volatility dataset and graphing
	private CheckBoxListModel<String> volatilityModel = new CheckBoxListModel<String>();
	private CheckBoxListModel<String> volatilityModelAdj = new CheckBoxListModel<String>();
	private CheckBoxListModel<String> historicalModel = new CheckBoxListModel<String>();
	/**
	 * Passed with each volatility dataset; toggling it redraws the dataset only while the
	 * volatility switch is on.
	 */
	private WebCheckBox includeUnderlying = new WebCheckBox("Include underlying chart");
	private WebComboBox rollingPeriod;
	/**
	 * Last rolling period that was an Integer; a typed value that does not parse is replaced with
	 * it.
	 */
	private Integer lastRollingPeriod;
	private boolean isVolatilityOn = false; //volatility chart is shown
			
	/**
	 * Switches on the General tab; all but volatilitySwitch are replaced by fresh instances in
	 * their create methods, and updateSwiches enables, disables or turns them off as interval and
	 * chart type change.
	 */
	private WebSwitch volatilitySwitch = new WebSwitch(false);
	private WebSwitch relativeToSwitch = new WebSwitch(false);
	private WebSwitch compareToSwitch = new WebSwitch(false);
	private WebSwitch overlayOptionsSwitch = new WebSwitch(true);
	private WebSwitch tradeLineSwitch = new WebSwitch(false);
		
	//order ticket stuff
  private Map<Long, OrderCheckBox> orderMap = new TreeMap<Long, OrderCheckBox>();
  /**
   * Position check boxes built by populatePositions; clearPositionSelection walks it to keep at
   * most one selected.
   */
  private ArrayList<PositionCheckBox> positionCheckBoxes = new ArrayList<PositionCheckBox>();
  private OrderCheckBox spreadMarker = null;
  
  /**
   * Row of toggle buttons for the selected indicators, averages and drawings; the constructor, the
   * averages menu, the drawing callbacks and dispatcher messages add and remove buttons here.
   */
  private WebPanel secondRowPanel;
	private WebPanel candleDataPanel;
	private WebStyledLabel candleDataLabel;
	
	//Drawings
	private Map<String, ArrayList<BaseDrawing>> drawings = new TreeMap<String, ArrayList<BaseDrawing>>();
	/**
	 * Drawings whose buttons currently sit in secondRowPanel; loadDrawings removes those buttons
	 * before showing another symbol's drawings.
	 */
	private ArrayList<BaseDrawing> activeDrawings = new ArrayList<BaseDrawing>();
	/**
	 * Notes and lines per symbol, also taken from ChartSettings; loadNotes and loadLines add an
	 * empty list for a symbol seen for the first time.
	 */
	private Map<String,ArrayList<Note>> notes = new TreeMap<String,ArrayList<Note>>();
	private Map<String,ArrayList<Line>> lines = new TreeMap<String,ArrayList<Line>>();
	
	/**
	 * Set by the chart trading switch; ticketChanged only follows ticket legs onto the chart, or
	 * switches the underlying, while it is true.
	 */
	private boolean isChartTradingOn = false;

	/**
	 * Legs from the last ticketChanged call; the overlay switch refuses to turn on while it holds
	 * more than one leg.
	 */
	private ArrayList<OptionLegRecord> legs;
	/**
	 * Tower in the west panel, created by createWestPanel; the chart change listener and loadData
	 * push range and symbol to it.
	 */
	protected ChartTower tower;

	/*===========================================================================================================================================*
  | CREATES THE PANEL THAT HOLDS THE JFREECHART.                                                                                                |
  *===========================================================================================================================================*/
	public THChartPanel(){
    // The timing lines print how long settings, init and the rest of construction take.
    long start = System.currentTimeMillis();
    System.out.println("=======LOADING CHART=============");  
    chartSettings = new ChartSettings();
    chartSettings.loadSettings();
    System.out.println("Settings " + (System.currentTimeMillis() - start));
    start = System.currentTimeMillis();
    
    // A null or empty saved symbol keeps the default equity symbol.
    if(chartSettings.getSymbol() != null
    		&& chartSettings.getSymbol().length()>0){
    	equitySymbol = chartSettings.getSymbol();
    }
    
    // Read before init because createHeaderPanel labels the interval button from
    // chartIntervalMode.
    drawings = chartSettings.getDrawings();
    notes = chartSettings.getNotes();
    lines = chartSettings.getLines();
    chartIntervalMode = chartSettings.getChartIntervalMode();
    
    // Published on Util so other code reaches the same settings object.
    Util.chartSettings = chartSettings;
    System.out.println("Settings2 " + (System.currentTimeMillis() - start));
    start = System.currentTimeMillis();
    
    init();
    
	  System.out.println("Init " + (System.currentTimeMillis() - start));
	  start = System.currentTimeMillis();
	  // Registers this panel as a stock subscriber under KEY; skipped when no client exists.
	  if(Util.theClient != null) //subscribe to stock quotes
	  	Util.theClient.addStockSubscriber(this, KEY);
	  
	  // adds a new minute candle whenever the minute changes
	  new Thread() {
      public void run(){
          setName("Candle updater");
          Calendar lastCandleCal = Calendar.getInstance();
          Calendar nowCal = Calendar.getInstance();
          lastCandleCal.setTimeInMillis(lastCandle);
          // Seconds and milliseconds are cleared so that only the minute field decides.
          lastCandleCal.set(Calendar.SECOND, 0);
          lastCandleCal.set(Calendar.MILLISECOND, 0);
          while(true){
              try{
                	nowCal.setTimeInMillis((System.currentTimeMillis()));
                  		if(chartIntervalMode == ChartIntervals.MINUTES){
                  		if(chartType != ChartTypes.RENCO 
                  				&& chartType != ChartTypes.PNF){
                        // lastCandle stays 0 until loadChartData first runs, so no candle is
                        // appended before any chart data exists.
                        if(lastCandle > 0 && (lastCandleCal.get(Calendar.MINUTE) != nowCal.get(Calendar.MINUTE))){   	
	                          if(!loading) {
		                           chartData.addCandle(true, equitySymbol); // adds a new equity candle
		                           lastCandle = System.currentTimeMillis();
		                           lastCandleCal.setTimeInMillis(lastCandle);
		                           lastCandleCal.set(Calendar.SECOND, 0);
		                           lastCandleCal.set(Calendar.MILLISECOND, 0);
		                           // Only the data of indicators and averages is refreshed after
		                           // the new candle.
		                           webChartPanel.updateIndicators_DataOnly();
		                           webChartPanel.updateAverages_DataOnly();
		
	                          }
                        }
                  		}
                	}
              }catch (Exception e){
              	e.printStackTrace();
              }
              try{
                // The 5 second sleep means a new candle can appear up to 5 seconds after the
                // minute turns.
                Thread.sleep(5000);   
              }catch (Exception e){
              	e.printStackTrace();
              }
          }
      }
  }.start();
		
		// From here on dispatcher messages reach onNewMessage.
		Util.messageDispacher.addListener(this);
        
		//add indicators, so they can be turned on and off.
		for(BaseIndicator ind : IndicatorUtil.avg_selectedIndicators){
			secondRowPanel.add(((IndicatorAverage)ind).getButtonPanel());  
		}
		for(BaseIndicator ind : IndicatorUtil.selectedIndicators){
			secondRowPanel.add(ind.getButtonPanel());  
		}
		for(BaseIndicator ind : IndicatorUtil.upper_selectedIndicators){
			secondRowPanel.add(ind.getButtonPanel());  
		}
		for(BaseIndicator ind : IndicatorUtil.daily_selectedIndicators){
			secondRowPanel.add(ind.getButtonPanel());  
		}

	  System.out.println("Other " + (System.currentTimeMillis() - start));
	  start = System.currentTimeMillis();
	}
	
	/**
	 * Sets up the include-underlying box and the rolling period combo, then lays out header, east
	 * panel, chart and west panel in that order; the chart is created after the header and east
	 * panel but before createWestPanel, which needs it to build the tower.
	 */
	private void init(){

		includeUnderlying.setSelected(true);
		// Redraws the volatility dataset with the new include-underlying choice, only while
		// volatility is shown.
		includeUnderlying.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				if(isVolatilityOn){
	        webChartPanel.addVolatilityDataset(
	        		chartData.getHistoricalVolatilityDatasetAll(volatilityModel, volatilityModelAdj, historicalModel, (Integer) rollingPeriod.getSelectedItem()), includeUnderlying.isSelected());
				}
			}
		});		

		// Rolling period choices for historical volatility; 30 is selected at start and recorded
		// as the last valid value.
		rollingPeriod = new WebComboBox();
		rollingPeriod.removeAllItems();
		rollingPeriod.addItem(10);
		rollingPeriod.addItem(20);
		rollingPeriod.addItem(30);
		rollingPeriod.addItem(60);
		rollingPeriod.addItem(90);
		rollingPeriod.addItem(180);
		rollingPeriod.addItem(360);
		// The box is editable, so a typed value arrives as a String. The listener below turns it
		// into an Integer before the (Integer) casts in these listeners read it.
		rollingPeriod.setEditable(true);
		rollingPeriod.setMaximumWidth(70);
		rollingPeriod.setSelectedItem(30);
		lastRollingPeriod = (Integer) rollingPeriod.getSelectedItem();
		rollingPeriod.addActionListener(new ActionListener(){
		@Override
		public void actionPerformed(ActionEvent e){
			// Example: typing " 45 " trims to 45 and becomes the selection; typing "abc" restores
			// lastRollingPeriod, such as 30.
			Object sel = rollingPeriod.getSelectedItem();
			if(sel instanceof String){
				try{
					rollingPeriod.setSelectedItem(Integer.valueOf(((String) sel).trim()));
				}catch(NumberFormatException ex){
					rollingPeriod.setSelectedItem(lastRollingPeriod);
				}
			}
			if(rollingPeriod.getSelectedItem() instanceof Integer){
				lastRollingPeriod = (Integer) rollingPeriod.getSelectedItem();
			}
			// Redraws the volatility dataset with the new period only while volatility is shown.
			if(isVolatilityOn){
        webChartPanel.addVolatilityDataset(
            chartData.getHistoricalVolatilityDatasetAll(volatilityModel, volatilityModelAdj, historicalModel, (Integer) rollingPeriod.getSelectedItem()), includeUnderlying.isSelected());
			}
		}
		});
	    
    setStyleId(DefaultStyles.headerpanel);
    setLayout(new BorderLayout());

    WebPanel container = ComponentFactory.getWebPanel();
    container.setLayout(new BorderLayout());
    // Header and east panel go in before the chart exists; their listeners only reach
    // webChartPanel when they fire.
    container.add(createHeaderPanel(), BorderLayout.NORTH);
    container.add(createEastPanel(), BorderLayout.EAST);

    // tower is still null here; createWestPanel builds it and hands it to the chart through
    // setTower.
    webChartPanel = new THChart(this, chartData, chartSettings, tower);
    container.add(webChartPanel, BorderLayout.CENTER);
    container.add(createWestPanel(), BorderLayout.WEST);
    add(container, BorderLayout.CENTER);
    
    revalidate();
    repaint();

    // Keeps the tower's range in step with the candlestick plot's range axis after each chart
    // change; in EQUITY_AND_OPTION the tower follows only while the option chart is overlaid, in
    // every other mode it always follows.
    JFreeChart jfreeChart = webChartPanel.getChart();
    jfreeChart.addChangeListener(new ChartChangeListener() {
        @Override
        public void chartChanged(ChartChangeEvent event) {
          if(chartDisplayMode == ChartDisplayMode.EQUITY_AND_OPTION){
          	if(overlayOptionsChart){
          		tower.updateRange(webChartPanel.getCandlestickSubplot().getRangeAxis().getRange());
          	}
          }else{
        		tower.updateRange(webChartPanel.getCandlestickSubplot().getRangeAxis().getRange());
          }
        }
    });
	}

	/**
	 * Standalone launch: loads user settings, installs the look and feel with a 12 point Verdana
	 * font, turns paper trading on and shows the panel in a frame.
	 */
	public static void main(String[] args) {
  	Util.userSettings.loadSettings();
  	Util.testStart();
  	WebLookAndFeel.globalControlFont = new Font("Verdana",Font.PLAIN,12);
  	WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
  	WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
  	WebLookAndFeel.install(DefaultSkin.class);
		Util.isPaperTrading = true;
    ComponentFactory.createFrame("Chart", new THChartPanel());
	}

	/*============================================================================
	 | createWestPanel()
	 * Collapsible panes for:
	 *   Drawing Tools
	 *   Watch List
	 *   Tower
	 *   
	 * @return panel holding the collapsible panes
	 */
  
  private Component createWestPanel(){
  	WebPanel westPanel = ComponentFactory.getWebPanel();
  	westPanel.setLayout(new VerticalFlowLayout(false, true));
  	
  	WebPanel collapsibleContainer = ComponentFactory.getWebPanel();
   	collapsibleContainer.setLayout(new HorizontalFlowLayout());
  	
		//Watch list
		WebPanel content = ComponentFactory.getWebPanel();
    content.setBorder(BorderFactory.createEmptyBorder());
    // The watch list pane starts collapsed; drawing tools and tower start expanded.
    WebCollapsiblePane collapsiblePane = new WebCollapsiblePane(content);
    collapsiblePane.setHeaderPosition(BoxOrientation.right);
    collapsiblePane.setStyleId(DefaultStyles.strategycollapsiblepane);
    collapsiblePane.setTitle("Watch List");
    collapsiblePane.setExpanded(false);
    content.setLayout(new BorderLayout());
    content.add(new WatchListPanel(true), BorderLayout.CENTER);

		//Drawing tools
		WebPanel content2 = ComponentFactory.getWebPanel();
    content2.setBorder(BorderFactory.createEmptyBorder());
    WebCollapsiblePane collapsiblePane2 = new WebCollapsiblePane(content2);
    collapsiblePane2.setHeaderPosition(BoxOrientation.right);
    collapsiblePane2.setStyleId(DefaultStyles.strategycollapsiblepane);
    collapsiblePane2.setTitle("Drawing Tools");
    collapsiblePane2.setExpanded(true);
    content2.setLayout(new BorderLayout());
    content2.add(createDrawingPanel(), BorderLayout.CENTER);

		//Tower
		WebPanel content3 = ComponentFactory.getWebPanel();
    content3.setBorder(BorderFactory.createEmptyBorder());
    WebCollapsiblePane collapsiblePane3 = new WebCollapsiblePane(content3);
    collapsiblePane3.setHeaderPosition(BoxOrientation.right);
    collapsiblePane3.setStyleId(DefaultStyles.strategycollapsiblepane);
    collapsiblePane3.setTitle("Tower");
    collapsiblePane3.setExpanded(true);
    // The tower is created here, after THChart exists, because setUpForCharting takes the chart;
    // it then gets the settings and is handed back to the chart.
    tower = new ChartTower();
    tower.setUpForCharting(webChartPanel);
    tower.updateChartSettings(chartSettings);
    
		webChartPanel.setTower(tower);
    
    content3.setLayout(new BorderLayout());
    content3.add(tower, BorderLayout.CENTER);
        
    // Panes appear left to right as drawing tools, watch list, tower.
    collapsibleContainer.add(new Component[]{collapsiblePane2, collapsiblePane, collapsiblePane3});
    
    westPanel.add(collapsibleContainer, BorderLayout.CENTER);
  	return westPanel;
  }
	

	
	
	/**
	 * Each icon button only puts THChart into a ChartMode; finished Fibonacci, channel, support
	 * and resistance drawings are handled by the IDrawingEvents methods of this class, such as
	 * onNewFibonacciDrawing.
	 */
	private WebPanel createDrawingPanel()
	{
		WebPanel drawingPanel = ComponentFactory.getWebPanel();
		drawingPanel.setLayout(new VerticalFlowLayout());
		// Icons are loaded from the active theme's image folder on the class path.
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/drawing/TH-Icons-Fibonacci-2.png"));
		WebButton fibonacciButton = new WebButton(icon);
		fibonacciButton.setToolTip("Fibonacci");
		fibonacciButton.setStyleId(DefaultStyles.header_panelbutton);
		fibonacciButton.setHorizontalAlignment(SwingConstants.CENTER);
		fibonacciButton.setHorizontalTextPosition(SwingConstants.CENTER);
		fibonacciButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		fibonacciButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				THChartPanel.this.webChartPanel.setChartMode(ChartMode.FIB_FIRST_POINT);				
			}
		});
		
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/drawing/TH-Icons-Channel-2.png"));
		WebButton channelButton = new WebButton(icon);
		channelButton.setToolTip("Channel");
		channelButton.setStyleId(DefaultStyles.header_panelbutton);
		channelButton.setHorizontalAlignment(SwingConstants.CENTER);
		channelButton.setHorizontalTextPosition(SwingConstants.CENTER);
		channelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		channelButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				THChartPanel.this.webChartPanel.setChartMode(ChartMode.PRICE_CHANNEL_FIRST_POINT);
				
			}
		});
		
		
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/drawing/TH-Icons-Support-2.png"));
		WebButton supportButton = new WebButton(icon);
		supportButton.setToolTip("Support");
		supportButton.setStyleId(DefaultStyles.header_panelbutton);
		supportButton.setHorizontalAlignment(SwingConstants.CENTER);
		supportButton.setHorizontalTextPosition(SwingConstants.CENTER);
		supportButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		supportButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				THChartPanel.this.webChartPanel.setChartMode(ChartMode.SUPPORT_POINT);
			}
		});
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/drawing/TH-Icons-Resistance-2.png"));
		WebButton resistanceButton = new WebButton(icon);
		resistanceButton.setToolTip("Resistance");
		resistanceButton.setStyleId(DefaultStyles.header_panelbutton);
		resistanceButton.setHorizontalAlignment(SwingConstants.CENTER);
		resistanceButton.setHorizontalTextPosition(SwingConstants.CENTER);
		resistanceButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		resistanceButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				THChartPanel.this.webChartPanel.setChartMode(ChartMode.RESISTANCE_POINT);
			}
		});
		
		
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/drawing/TH-Icons-Notes-2.png"));
		WebButton notesButton = new WebButton(icon);
		notesButton.setToolTip("Notes");
		notesButton.setStyleId(DefaultStyles.header_panelbutton);
		notesButton.setHorizontalAlignment(SwingConstants.CENTER);
		notesButton.setHorizontalTextPosition(SwingConstants.CENTER);
		notesButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		notesButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				THChartPanel.this.webChartPanel.setChartMode(ChartMode.NOTES);
			}
		});
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/drawing/TH-Icons-Line-2.png"));
		WebButton lineButton = new WebButton(icon);
		lineButton.setToolTip("Line");
		lineButton.setStyleId(DefaultStyles.header_panelbutton);
		lineButton.setHorizontalAlignment(SwingConstants.CENTER);
		lineButton.setHorizontalTextPosition(SwingConstants.CENTER);
		lineButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		lineButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				THChartPanel.this.webChartPanel.setChartMode(ChartMode.LINE_NEW_POINT1);
			}
		});
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel@1.png"));
		WebButton cancel = new WebButton(icon );
		cancel.setToolTip("Cancel");
		cancel.setStyleId(DefaultStyles.header_panelbutton);
		cancel.setHorizontalAlignment(SwingConstants.CENTER);
		cancel.setHorizontalTextPosition(SwingConstants.CENTER);
		cancel.setVerticalTextPosition(SwingConstants.BOTTOM);
		cancel.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				// Cancel discards the drawing in progress and then puts the chart back in NORMAL
				// mode.
				THChartPanel.this.webChartPanel.cancelDrawing();
				THChartPanel.this.webChartPanel.setChartMode(ChartMode.NORMAL);
				
			}
		});
		
		
		
		
		// Buttons stack vertically with 5 pixel gaps and a separator above cancel.
		drawingPanel.add( fibonacciButton,Box.createVerticalStrut(5),
				channelButton ,
				Box.createVerticalStrut(5),
				 supportButton ,
				Box.createVerticalStrut(5),
				resistanceButton ,
				Box.createVerticalStrut(5),
				 notesButton ,
				Box.createVerticalStrut(5),
				lineButton ,
				Box.createVerticalStrut(5),
				 new JSeparator(),
				Box.createVerticalStrut(5), cancel );
		
		
		return drawingPanel;
	}
	
	private WebPanel createHeaderPanel()
	{
		// Three rows top to bottom: controls (symbol entry, refresh, header labels, menu buttons,
		// remove-option button), secondRowPanel of indicator and drawing buttons, and the candle
		// data line; secondRowPanel must exist before the constructor adds indicator buttons to
		// it.
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new VerticalFlowLayout());
		secondRowPanel = ComponentFactory.getWebPanel();
		secondRowPanel.setLayout(new HorizontalFlowLayout());
			
		WebPanel controlPanel = ComponentFactory.getWebPanel();
		controlPanel.setLayout(new HorizontalFlowLayout(10, true));
		WebTextField symbolEntry = new WebTextField();
		symbolEntry.setInputPrompt("Symbol");
		symbolEntry.setColumns(10);
		controlPanel.add(symbolEntry);
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/refresh.png"));
		WebButton refresh = new WebButton( icon 	);
		refresh.setStyleId(DefaultStyles.chart_panelbutton);
		controlPanel.add(refresh);
		refresh.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// Refresh reloads the current symbol with a wait cursor around the call.
				THChartPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				THChartPanel.this.loadData();
				THChartPanel.this.setCursor(Cursor.getDefaultCursor());
			}

		});

		symbolEntry.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent evt) 
			{
				// On Enter: return to the plain equity view, take the upper-cased text as the new
				// symbol, save it in settings, clear the field and load. Example: "abc" becomes
				// ABC.
				THChartPanel.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				THChartPanel.this.chartDisplayMode = ChartDisplayMode.EQUITY;
				equitySymbol = symbolEntry.getText().toUpperCase();
				THChartPanel.this.chartSettings.setSymbol(equitySymbol);
				symbolEntry.setText("");
				THChartPanel.this.webChartPanel.setSymbol(equitySymbol);
				THChartPanel.this.loadData();
				THChartPanel.this.setCursor(Cursor.getDefaultCursor());
			}
		});
			
		
		// These fresh labels are the instances added to the control row below.
		headerSymbol =ComponentFactory.getValueLabel("HAWK");
		headerDescription = ComponentFactory.getSimpleLabel("TradeHawk");	
		
		//chartInterval
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/m.png"));
		chartInterval = new WebButton("1  Minute", icon);
		chartInterval.setStyleId(DefaultStyles.chart_panelbutton);
		// Button text follows the saved interval; Weeks and Months show days because that field
		// holds their count too.
		if(chartIntervalMode == ChartIntervals.MINUTES)
			chartInterval.setText("Minutes " + minutes);
		else if(chartIntervalMode == ChartIntervals.DAYS)
			chartInterval.setText("Days " + days);
		else if(chartIntervalMode == ChartIntervals.WEEKS)
			chartInterval.setText("Weeks " + days);
		else if(chartIntervalMode == ChartIntervals.MONTHS)
			chartInterval.setText("Months " + days);
		
		chartInterval.addActionListener(new ActionListener() 
		{
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				THChartPanel.this.createChartIntervalMenu(chartInterval);
			}
		});
		
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/candle.png"));
		chartTypeButton = new WebButton("Candle", icon);
		chartTypeButton.setStyleId(DefaultStyles.chart_panelbutton);
		chartTypeButton.addActionListener(new ActionListener() 
		{
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				THChartPanel.this.showChartTypeMenu(chartTypeButton);
			}
		});
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/drawing.png"));
		chartDrawing = new WebButton("Drawing", icon);
		chartDrawing.setStyleId(DefaultStyles.chart_panelbutton );
		chartDrawing.addActionListener(new ActionListener() 
		{
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
		
				THChartPanel.this.showDrawingMenu(chartDrawing);
			}
		});
		
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/indicators.png"));
		chartIndicators = new WebButton("Indicators", icon);
		chartIndicators.setStyleId(DefaultStyles.chart_panelbutton );
		chartIndicators.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
		
				CoreSwingUtils.invokeOnEventDispatchThread( new Runnable() {

                    @Override
                    public void run()
                    {
                    	WebPopOver popOver = new WebPopOver (THChartPanel.this);	
                        WebPanel selectionPanel = new IndicatorSelectionPanel(popOver );                        
                        popOver.add (selectionPanel);
                        popOver.setCloseOnFocusLoss (false);
                        popOver.setPadding (1);
                        popOver.setWindowOpaque (true);
                        popOver.getRootPane ().setBackground (ComponentFactory.colorBackGround);
                        popOver.getRootPane ().setOpaque (true);                        
                        popOver.show (THChartPanel.this.chartIndicators, PopOverDirection.down );
                    }
                } );
				
			}
		});
		
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/x-icon.png"));
		chartAverages = new WebButton("Averages", icon);
		chartAverages.setStyleId(DefaultStyles.chart_panelbutton);
		chartAverages.addActionListener(new ActionListener() 
		{
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				THChartPanel.this.showAveragesMenu(chartAverages );
			}
		});
		
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/camera.png"));
		chartScreeenGrab = new WebButton("Screen Grab", icon);	
		chartScreeenGrab.setStyleId(DefaultStyles.chart_panelbutton);
		chartScreeenGrab.addActionListener(new ActionListener() 
		{
			
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				
				
				// Screen grab: unless a Util flag is set the plot gets a logo background, the
				// panel is copied to the clipboard with ChartPanel.doCopy, and the background is
				// then cleared again.
				ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/charts/tradehawk-logo-chart.png"));
				
				if(!Util.isTraderOasis)
					webChartPanel.getCandlestickSubplot().setBackgroundImage(icon.getImage())   ;
				
					webChartPanel.getPanel().doCopy();
					webChartPanel.getCandlestickSubplot().setBackgroundImage(null);
					NotificationManager.showNotification("Chart copied to clipboard") ;
			}
		});
		
		icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
		removeOptionButton = new WebButton(icon );
		removeOptionButton.setStyleId(DefaultStyles.header_panelbutton);
		removeOptionButton.setVisible(false);
		removeOptionButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{	 
				// Restores the equity candle view: candle renderer, EQUITY mode, strike markers of
				// spreadMarker removed, chart redrawn from current data, labels back to the equity
				// symbol and optionSymbol emptied.
				THChartPanel.this.candleType = 1;
				THChartPanel.this.chartType = ChartTypes.CANDLE;
				THChartPanel.this.webChartPanel.setRenderer(1);
				
				THChartPanel.this.chartDisplayMode = ChartDisplayMode.EQUITY;
				if(spreadMarker != null)
				{
					for(OrderMarker om : spreadMarker.getStrikeMarkers())
					{
						THChartPanel.this.webChartPanel.removeStrikeMarker(om);
					}
				}
				THChartPanel.this.webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);	           
		
				symbolLabel.setText(equitySymbol);
				headerSymbol.setText (equitySymbol);
				THChartPanel.this.optionSymbol = "";
				THChartPanel.this.webChartPanel.setOptionSymbol(optionSymbol);
				removeOptionButton.setVisible(false );
				System.out.println("TICKET");
			}
		});

		
		// Left-aligned flow panel holding the remove-option button at the end of the control row.
		WebPanel removeOptionPanel = ComponentFactory.getWebPanel();
		removeOptionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		removeOptionPanel.add(Box.createHorizontalGlue(), removeOptionButton );
		
		controlPanel.add(headerSymbol, headerDescription, chartInterval, chartTypeButton, chartDrawing, chartIndicators, chartAverages, chartScreeenGrab, removeOptionPanel );
			
		// Top to bottom: controls, indicator button row, candle data line.
		content.add(controlPanel, secondRowPanel , createCandleDataPanel());
		return content;
	}
	
	public void updateCandleDataLabel(String text)
	{
		// Replaces the text of the candle data line under the header.
		candleDataLabel.setText(text);
	}
	private WebPanel createCandleDataPanel()
	{
		candleDataPanel = ComponentFactory.getWebPanel();
		candleDataPanel.setLayout(new HorizontalFlowLayout());
		candleDataLabel = new WebStyledLabel();
		candleDataLabel.setForeground(ComponentFactory.white);
		candleDataPanel.add(Box.createVerticalStrut(20), candleDataLabel);
		return candleDataPanel;
	}

	private void createChartIntervalMenu(final WebButton button) {
		// Each interval choice asks for a count in an input dialog; cancelling returns null and
		// changes nothing, otherwise the mode is set and saved, the count stored, the switches
		// updated and the chart reloaded. Example: Weeks with 52 sets WEEKS and days to 52, and
		// loadChartData then calls createDayData with 52 and interval code 1.
		ActionListener minutesListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String[] possibleInputs = new String[] { "1" };
				String result = (String) JOptionPane.showInputDialog(button,
						"Number of minutes", "Minutes",
						JOptionPane.QUESTION_MESSAGE, null, null, "1");
				if (result == null)
					return;
				// The minute count becomes the bar width passed to ChartData.createData.
				chartIntervalMode = ChartIntervals.MINUTES;
				chartSettings.setChartIntervalMode(chartIntervalMode);
				minutes = Integer.valueOf(result);
				updateSwiches("");
				ImageIcon micon = new ImageIcon(this.getClass().getResource(
						Util.getThemeName() + "/images/charts/m.png"));
				button.setText(result + " Minutes");
				button.setIcon(micon);
				loadChartData();

			}
		};

		ActionListener daysListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String result = (String) JOptionPane
						.showInputDialog(button, "Number of days", "Days",
								JOptionPane.QUESTION_MESSAGE, null, null, "522");
				if (result == null)
					return;
				chartIntervalMode = ChartIntervals.DAYS;
				chartSettings.setChartIntervalMode(chartIntervalMode);
				days = Integer.valueOf(result);
				updateSwiches("");
				ImageIcon dicon = new ImageIcon(this.getClass().getResource(
						Util.getThemeName() + "/images/charts/d.png"));
				button.setText(result + " Days");
				button.setIcon(dicon);
				loadChartData();
				// Only the Days choice redraws the volatility dataset, since updateSwiches turns
				// volatility off for every other interval.
				if (isVolatilityOn) {
					webChartPanel.addVolatilityDataset(chartData
							.getHistoricalVolatilityDatasetAll(volatilityModel,
									volatilityModelAdj, historicalModel,
									(Integer) rollingPeriod.getSelectedItem()),
							includeUnderlying.isSelected());
				}

			}
		};

		ActionListener weeksListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String result = (String) JOptionPane.showInputDialog(button,
						"Number of weeks", "Weeks",
						JOptionPane.QUESTION_MESSAGE, null, null, "52");
				if (result == null)
					return;
				chartIntervalMode = ChartIntervals.WEEKS;
				chartSettings.setChartIntervalMode(chartIntervalMode);
				days = Integer.valueOf(result);
				updateSwiches("");
				ImageIcon wicon = new ImageIcon(this.getClass().getResource(
						Util.getThemeName() + "/images/charts/w.png"));
				button.setText(result + " Weeks");
				button.setIcon(wicon);
				loadChartData();
			}
		};

		ActionListener monthsListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String result = (String) JOptionPane.showInputDialog(button,
						"Number of months", "Months",
						JOptionPane.QUESTION_MESSAGE, null, null, "120");
				if (result == null)
					return;
				chartIntervalMode = ChartIntervals.MONTHS;
				chartSettings.setChartIntervalMode(chartIntervalMode);
				days = Integer.valueOf(result);
				updateSwiches("");
				ImageIcon micon = new ImageIcon(this.getClass().getResource(
						Util.getThemeName() + "/images/charts/m.png"));
				button.setText(result + " Months");
				button.setIcon(micon);
				loadChartData();
			}
		};

		try {
			WebPopupMenu menu = new WebPopupMenu();

			ImageIcon micon = new ImageIcon(this.getClass().getResource(
					Util.getThemeName() + "/images/charts/m.png"));
			ImageIcon dicon = new ImageIcon(this.getClass().getResource(
					Util.getThemeName() + "/images/charts/d.png"));
			ImageIcon wicon = new ImageIcon(this.getClass().getResource(
					Util.getThemeName() + "/images/charts/w.png"));

			// Menu texts come from Util.languageUtil; the Months item reuses the minute icon.
			WebMenuItem item = new WebMenuItem(
					Util.languageUtil.getString("Minutes"), micon);
			item.addActionListener(minutesListener);
			item.setActionCommand("1");
			menu.add(item);

			item = new WebMenuItem(Util.languageUtil.getString("Days"), dicon);
			item.setActionCommand("2");
			item.addActionListener(daysListener);
			menu.add(item);

			item = new WebMenuItem(Util.languageUtil.getString("Weeks"), wicon);
			item.setActionCommand("3");
			item.addActionListener(weeksListener);
			menu.add(item);

			item = new WebMenuItem(Util.languageUtil.getString("Months"), micon);
			item.setActionCommand("3");
			item.addActionListener(monthsListener);
			menu.add(item);

			menu.showBelow(button);
		} catch (Exception exception) {
			Util.handleException(exception);
		}
	}

	private void showDrawingMenu(final WebButton button) {
		// The listener maps the four known short names, ignoring case, to a ChartMode; any other
		// name leaves the mode unchanged. Notes and Line items get their own listeners below.
		ActionListener listener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equalsIgnoreCase("Fibonacci"))
					webChartPanel.setChartMode(ChartMode.FIB_FIRST_POINT);
				else if (e.getActionCommand().equalsIgnoreCase("Price Chanel"))
					webChartPanel
							.setChartMode(ChartMode.PRICE_CHANNEL_FIRST_POINT);
				else if (e.getActionCommand().equalsIgnoreCase("Support"))
					webChartPanel.setChartMode(ChartMode.SUPPORT_POINT);
				else if (e.getActionCommand().equalsIgnoreCase("Resistance"))
					webChartPanel.setChartMode(ChartMode.RESISTANCE_POINT);
			}
		};

		WebPopupMenu menu = new WebPopupMenu();
		// Items come from IndicatorUtil.drawingsMenu, each with its short name as action command.
		for (BaseDrawing drawing : IndicatorUtil.drawingsMenu) {
			WebMenuItem item = new WebMenuItem(drawing.getLongName());
			item.addActionListener(listener);
			item.setActionCommand(drawing.getShortName());
			menu.add(item);
		}

		WebMenuItem item = ComponentFactory.getWebMenuItem("Notes");
		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				webChartPanel.setChartMode(ChartMode.NOTES);

			}
		});
		item.setActionCommand("Notes");
		menu.add(item);

		item = ComponentFactory.getWebMenuItem("Line");
		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				webChartPanel.setChartMode(ChartMode.LINE_NEW_POINT1);

			}
		});
		item.setActionCommand("Line");
		menu.add(item);
		menu.showBelow(button);
	}

	private void showAveragesMenu(final WebButton button) {
		// Each choice creates a new average instance, so picking SMA twice gives two separate
		// averages. The button goes into secondRowPanel, the instance is appended to the static
		// avg_selectedIndicators list, and MSG_CHART_ADD_AVG with its key makes onNewMessage
		// redraw the averages.
		ActionListener listener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equalsIgnoreCase("Sma")) {
					IndicatorAverage ind = new IndicatorSma("SMA",
							"Simple Moving Average");
					secondRowPanel.add(ind.getButtonPanel());
					IndicatorUtil.avg_selectedIndicators.add(ind);
					Util.messageDispacher.addMessage(
							MessageDispacherMessageType.MSG_CHART_ADD_AVG,
							ind.getKey());
				} else if (e.getActionCommand().equalsIgnoreCase("Ema")) {
					IndicatorAverage ind = new IndicatorEma("EMA",
							"Exponential Moving Average");
					secondRowPanel.add(ind.getButtonPanel());
					IndicatorUtil.avg_selectedIndicators.add(ind);
					Util.messageDispacher.addMessage(
							MessageDispacherMessageType.MSG_CHART_ADD_AVG,
							ind.getKey());
				} else if (e.getActionCommand().equalsIgnoreCase("DEMA")) {
					IndicatorAverage ind = new IndicatorDema("DEMA",
							"Double Exponential Moving Average");
					secondRowPanel.add(ind.getButtonPanel());
					IndicatorUtil.avg_selectedIndicators.add(ind);
					Util.messageDispacher.addMessage(
							MessageDispacherMessageType.MSG_CHART_ADD_AVG,
							ind.getKey());
				} else if (e.getActionCommand().equalsIgnoreCase("KAMA")) {
					IndicatorAverage ind = new IndicatorKama("KAMA",
							"Kaufman Adaptive Moving Average");
					secondRowPanel.add(ind.getButtonPanel());
					IndicatorUtil.avg_selectedIndicators.add(ind);
					Util.messageDispacher.addMessage(
							MessageDispacherMessageType.MSG_CHART_ADD_AVG,
							ind.getKey());
				} else if (e.getActionCommand().equalsIgnoreCase("MAMA")) {
					IndicatorAverage ind = new IndicatorMama("MAMA",
							"MESA Adaptive Moving Average");
					secondRowPanel.add(ind.getButtonPanel());
					IndicatorUtil.avg_selectedIndicators.add(ind);
					Util.messageDispacher.addMessage(
							MessageDispacherMessageType.MSG_CHART_ADD_AVG,
							ind.getKey());
				} else if (e.getActionCommand().equalsIgnoreCase("T3")) {
					IndicatorAverage ind = new IndicatorT3("T3",
							"Triple Exponential Moving Average (T3)");
					secondRowPanel.add(ind.getButtonPanel());
					IndicatorUtil.avg_selectedIndicators.add(ind);
					Util.messageDispacher.addMessage(
							MessageDispacherMessageType.MSG_CHART_ADD_AVG,
							ind.getKey());
				} else if (e.getActionCommand().equalsIgnoreCase("TEMA")) {
					IndicatorAverage ind = new IndicatorTema("TEMA",
							"Triple Exponential Moving Average");
					secondRowPanel.add(ind.getButtonPanel());
					IndicatorUtil.avg_selectedIndicators.add(ind);
					Util.messageDispacher.addMessage(
							MessageDispacherMessageType.MSG_CHART_ADD_AVG,
							ind.getKey());
				} else if (e.getActionCommand().equalsIgnoreCase("TRIMA")) {
					IndicatorAverage ind = new IndicatorTrima("TRIMA",
							"Triangular Moving Average");
					secondRowPanel.add(ind.getButtonPanel());
					IndicatorUtil.avg_selectedIndicators.add(ind);
					Util.messageDispacher.addMessage(
							MessageDispacherMessageType.MSG_CHART_ADD_AVG,
							ind.getKey());
				} else if (e.getActionCommand().equalsIgnoreCase("WMA")) {
					IndicatorAverage ind = new IndicatorWma("WMA",
							"Weighted Moving Average");
					secondRowPanel.add(ind.getButtonPanel());
					IndicatorUtil.avg_selectedIndicators.add(ind);
					Util.messageDispacher.addMessage(
							MessageDispacherMessageType.MSG_CHART_ADD_AVG,
							ind.getKey());
				}
			}
		};

		WebPopupMenu menu = new WebPopupMenu();
		// Items come from IndicatorUtil.avg_indicators; getName becomes the action command matched
		// above.
		for (BaseIndicator indicator : IndicatorUtil.avg_indicators) {

			WebMenuItem item = new WebMenuItem(indicator.getLongName());
			item.addActionListener(listener);
			item.setActionCommand(indicator.getName());
			menu.add(item);
		}

		menu.showBelow(button);
	}

	private void showChartTypeMenu(final WebButton button) {
		// Action commands 1 to 6 mean candle, Heikin-Ashi, OHLC, line, point-and-figure and Renko;
		// the menu lists them in another order. Types 1 to 4 set renderer, candleType and
		// chartType and end with loadChartData so ChartData rebuilds candles with the new
		// candleType.
		ActionListener listener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equalsIgnoreCase("1")) {
					button.setText("Candle");
					webChartPanel.setRenderer(1);
					candleType = 1;
					chartType = ChartTypes.CANDLE;
					webChartPanel.restoreChartPanel();
				} else if (e.getActionCommand().equalsIgnoreCase("2")) {
					button.setText("Heikin-Ashi");
					webChartPanel.setRenderer(1);
					candleType = 2;
					chartType = ChartTypes.HA;
					webChartPanel.restoreChartPanel();
				} else if (e.getActionCommand().equalsIgnoreCase("3")) {
					button.setText("OHLC");
					webChartPanel.setRenderer(2);
					candleType = 1;
					chartType = ChartTypes.OHLC;
					webChartPanel.restoreChartPanel();
				} else if (e.getActionCommand().equalsIgnoreCase("4")) {
					button.setText("Line");
					webChartPanel.setRenderer(3);
					candleType = 1;
					chartType = ChartTypes.LINE;
					webChartPanel.restoreChartPanel();
				} else if (e.getActionCommand().equalsIgnoreCase("5")) {
					// Point-and-figure asks for box size and reversal count (default 2) and builds
					// from the data already loaded, returning before loadChartData; cancelling
					// leaves chartType at PNF without a new chart.
					button.setText("P&F");
					webChartPanel.setRenderer(4);
					candleType = 1;
					chartType = ChartTypes.PNF;
					updateSwiches("");

					JTextField xField = new JTextField(5);
					JTextField yField = new JTextField(5);

					JPanel pnfpanel = new JPanel();
					pnfpanel.add(new JLabel("Box"));
					pnfpanel.add(xField);
					pnfpanel.add(Box.createHorizontalStrut(10));
					pnfpanel.add(new JLabel("# of reversal boxes"));
					pnfpanel.add(yField);
					yField.setText("2");
					// The default box comes from getDefaultBoxSize of the last trade; at a price
					// of 150 that is 1.
					xField.setText(String.valueOf(getDefaultBoxSize(trade)));
					int result = JOptionPane.showConfirmDialog(button,
							pnfpanel, "Point and Figure",
							JOptionPane.OK_CANCEL_OPTION);
					if (result == JOptionPane.OK_OPTION) {
						webChartPanel.createPointAndFigureChart(
								Double.valueOf(xField.getText()),
								Integer.valueOf(yField.getText()));
					}

					return;

				} else if (e.getActionCommand().equalsIgnoreCase("6")) {
					// Renko asks only for the box size; cancelling returns null and nothing is
					// rebuilt.
					button.setText("Renco");
					// Renko
					webChartPanel.setRenderer(1);
					candleType = 1;
					chartType = ChartTypes.RENCO;
					updateSwiches("");
					String result = (String) JOptionPane.showInputDialog(
							button, "Box size", "Renko",
							JOptionPane.QUESTION_MESSAGE, null, null,
							getDefaultBoxSize(trade));
					if (result == null)
						return;
					webChartPanel.createRencoChart(Double.valueOf(result));
					return;
				}
				loadChartData();
			}
		};

		WebPopupMenu menu = new WebPopupMenu();
		WebMenuItem item = new WebMenuItem(
				Util.languageUtil.getString("Candles"));
		item.addActionListener(listener);
		item.setActionCommand("1");
		menu.add(item);

		item = new WebMenuItem("OHLC");
		item.setActionCommand("3");
		item.addActionListener(listener);
		menu.add(item);

		item = new WebMenuItem("Heikin-Ashi");
		item.setActionCommand("2");
		item.addActionListener(listener);
		menu.add(item);

		item = new WebMenuItem(Util.languageUtil.getString("Line"));
		item.setActionCommand("4");
		item.addActionListener(listener);
		menu.add(item);

		menu.add(new JSeparator());

		item = new WebMenuItem(Util.languageUtil.getString("Point and Figure"));
		item.setActionCommand("5");
		item.addActionListener(listener);
		menu.add(item);

		item = new WebMenuItem("Renko");
		item.setActionCommand("6");
		item.addActionListener(listener);
		menu.add(item);

		menu.showBelow(button);
	}

	/**
	 * Collapsible Details pane: quote block on top and vertical tabs General, Trading, Options,
	 * Settings on the right. The change listener tests index 2, so it depends on Options staying
	 * the third tab.
	 */
	private Component createEastPanel() {
		WebPanel content = ComponentFactory.getWebPanel();
		WebTabbedPane tabPane = new WebTabbedPane(StyleId.tabbedpaneVertical);
		content.setBorder(BorderFactory.createEmptyBorder());
		tabPane.setBorder(BorderFactory.createEmptyBorder());

		WebCollapsiblePane collapsiblePane = new WebCollapsiblePane(content);
		collapsiblePane.setHeaderPosition(BoxOrientation.left);
		collapsiblePane.setStyleId(DefaultStyles.thcollapsiblepane);
		collapsiblePane.setTitle("Details");

		content.setLayout(new BorderLayout());
		content.add(createComonlPanel(), BorderLayout.NORTH);
		content.add(tabPane, BorderLayout.CENTER);
		content.add(Box.createHorizontalStrut(10), BorderLayout.EAST);

		tabPane.setTabPlacement(JTabbedPane.RIGHT);
		tabPane.add("General", createGeneralPanel());
		tabPane.add("Trading", createTradingPanel());
		tabPane.add("Options", createOptionsPanel2());
		tabPane.add("Settings", createSettingsPanel());
		tabPane.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
				int index = sourceTabbedPane.getSelectedIndex();
				// scroll the option selector to the at-the-money strike when the Options tab is shown
				if (index == 2) {
					singleExpOptionSelectorPanel.scrollToAtm();
				}
			}
		});

		collapsiblePane.setExpanded(true);
		return collapsiblePane;
	}

	/**
	 * Accordion with POSITIONS and ORDERS panes, both expanded; at most two may be open at once.
	 */
	private WebPanel createTradingPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		WebAccordion accordion = new WebAccordion(BoxOrientation.top);
		accordion.setBorder(BorderFactory.createEmptyBorder());
		accordion.setMaximumExpandedPaneCount(2);

		positionsContainerPanel = ComponentFactory.getWebPanel();
		positionsContainerPanel.setLayout(new BorderLayout());

		WebScrollPane pane = new WebScrollPane();
		positionsContainerPanel.add(pane, BorderLayout.CENTER);
		pane.setBorder(BorderFactory.createEmptyBorder());

		positionsPanel = ComponentFactory.getWebPanel();
		positionsPanel.setLayout(new VerticalFlowLayout());

		pane.setViewportView(positionsPanel);

		accordion.addPane("POSITIONS", pane);
		accordion.addPane("ORDERS", createOrdersPanel());
		accordion.expandPanes(new int[] { 0, 1 });
		p.add(accordion, BorderLayout.CENTER);
		return p;
	}

	/**
	 * Scrollable vertical list that populateOrders fills with order check boxes.
	 */
	private WebPanel createOrdersPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		WebScrollPane pane = new WebScrollPane();
		p.add(pane, BorderLayout.CENTER);
		pane.setBorder(BorderFactory.createEmptyBorder());

		ordersPanel = ComponentFactory.getWebPanel();
		ordersPanel.setLayout(new VerticalFlowLayout());

		pane.setViewportView(ordersPanel);

		return p;
	}

	/**
	 * Handles an order update from MSG_ORDER_CHANGED. Only orders already listed and of class
	 * equity, option or multileg count. While the status is open, partially_filled or pending the
	 * check box just receives the new order object; any other status removes its markers if it was
	 * shown, returns to the equity view and rebuilds the list.
	 */
	private void updateOrder(TradeHawkOrder o) {
		if (orderMap.containsKey(o.getEvvetiaOrder().getId())&&
				(o.getEvvetiaOrder().getClass_().equalsIgnoreCase("equity")
				|| o.getEvvetiaOrder().getClass_().equalsIgnoreCase("option")
				|| o.getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg"))
				) {
			 if(o.getEvvetiaOrder().getStatus().equalsIgnoreCase("open")
					 ||o.getEvvetiaOrder().getStatus().equalsIgnoreCase("partially_filled")
					 ||o.getEvvetiaOrder().getStatus().equalsIgnoreCase("pending")) {
				 
				 OrderCheckBox cb = orderMap.get(o.getEvvetiaOrder().getId());
				 cb.setO(o);
				 
			 }else {
				//if order is no longer working, rebuild the order list without it.
				 
				 OrderCheckBox cb = orderMap.get(o.getEvvetiaOrder().getId());
				 if(cb.getCheckBox().isSelected()) {
					 this.webChartPanel.removeOrderMarker(cb.getMarker());
					 if(cb.getStrikeMarkers() != null) {
						 for (OrderMarker m : cb.getStrikeMarkers()) {
							this.webChartPanel.removeStrikeMarker(m);
						}
					 }
					 this.chartDisplayMode = ChartDisplayMode.EQUITY;
					 this.webChartPanel.setRenderer(1);
						this.webChartPanel.updateChart(chartDisplayMode,
								overlayOptionsChart, chartIntervalMode);
						
				 }
				 this.populateOrders();
				 
			 }
		}
	}

	/**
	 * Rebuilds the ORDERS pane for equitySymbol. Clearing and each group of equity, option and
	 * spread check boxes are separate event thread tasks posted in that order, and each group
	 * repeats the order lookup when it builds. Only groups with at least one order get a header.
	 */
	private void populateOrders() {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			public void run() {
				ordersPanel.removeAll();
				ordersPanel.revalidate();
				ordersPanel.repaint();
				orderMap.clear();
			}
		});

		if (EvvetiaOrderActivities.getAccountOrdersByUnderlyingSymbl(
				EvvetiaOrderType.equity, true, this.equitySymbol).size() > 0) {
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {
					ordersPanel.add(Box.createVerticalStrut(10));
					ordersPanel.add(
							ComponentFactory.getValueLabel("EQUITY"),
							Box.createVerticalStrut(5));
					for (TradeHawkOrder o : EvvetiaOrderActivities
							.getAccountOrdersByUnderlyingSymbl(
									EvvetiaOrderType.equity, true,
									equitySymbol)) {
						OrderCheckBox cb = new OrderCheckBox(o);
						ordersPanel.add(cb);
						orderMap.put(o.getEvvetiaOrder().getId(), cb);
						cb.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								// Selecting an equity order clears every other marker and
								// selection and shows only this order's marker; unchecking removes
								// just its marker.
								if (((WebCheckBox) e.getSource()).isSelected()) {
									webChartPanel.removeAllOrderMarkers();
									webChartPanel.removeAllStrikeMarkers();
									clearOrderSelection(cb);
									clearPositionSelection(null);
									webChartPanel.addOrderMarker(cb.getMarker());

								} else {
									// remove only that checkbox order icon
									webChartPanel.removeOrderMarker(cb
											.getMarker());

								}

							}
						});
					}

					ordersPanel.revalidate();
					ordersPanel.repaint();
				}
			});
		}

		if (EvvetiaOrderActivities.getAccountOrdersByUnderlyingSymbl(
				EvvetiaOrderType.option, true, equitySymbol).size() > 0) {
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {
					ordersPanel.add(Box.createVerticalStrut(10));
					ordersPanel.add(
							ComponentFactory.getValueLabel("OPTIONS"),
							Box.createVerticalStrut(5));
					List<TradeHawkOrder> orders = EvvetiaOrderActivities
							.getAccountOrdersByUnderlyingSymbl(
									EvvetiaOrderType.option, true,
									equitySymbol);
					for (TradeHawkOrder o : orders) {
						OrderCheckBox cb = new OrderCheckBox(o);
						ordersPanel.add(cb);
						orderMap.put(o.getEvvetiaOrder().getId(), cb);
						cb.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								if (((WebCheckBox) e.getSource()).isSelected()) {
									webChartPanel.removeAllOrderMarkers();
									webChartPanel.removeAllStrikeMarkers();
									clearOrderSelection(cb);
									clearPositionSelection(null);
									webChartPanel.addOrderMarker(cb.getMarker());
									// clearPositionSelection(null) resets chartDisplayMode to
									// EQUITY and redraws, so option mode is set after it; then the
									// option contract's chart is loaded, labelled and subscribed.
									chartDisplayMode = ChartDisplayMode.EQUITY_AND_OPTION;
									optionSymbol = cb.getSymbol();
									loadChartData();
									webChartPanel.setOptionSymbol(optionSymbol);
									symbolLabel
											.setText(Util
													.getContractName(optionSymbol));
									headerSymbol.setText(Util.getContractName(optionSymbol));
									subscribe();

								} else {
									// remove only that checkbox order icon
									webChartPanel.removeOrderMarker(cb
											.getMarker());
									// Unchecking returns to the equity chart and resubscribes with
									// no option symbol.
									chartDisplayMode = ChartDisplayMode.EQUITY;
									webChartPanel.updateChart(chartDisplayMode,
											overlayOptionsChart,
											chartIntervalMode);
									symbolLabel.setText(equitySymbol);
									headerSymbol.setText(equitySymbol);
									optionSymbol = "";
									webChartPanel.setOptionSymbol(optionSymbol);
									subscribe();

								}

							}
						});
					}

					ordersPanel.revalidate();
					ordersPanel.repaint();

				}
			});
		}

		if (EvvetiaOrderActivities.getAccountOrdersByUnderlyingSymbl(
				EvvetiaOrderType.multileg, true, equitySymbol).size() > 0) {
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				public void run() {
					ordersPanel.add(ComponentFactory.getValueLabel("SPREADS"),
							Box.createVerticalStrut(5));
					List<TradeHawkOrder> orders = EvvetiaOrderActivities
							.getAccountOrdersByUnderlyingSymbl(
									EvvetiaOrderType.multileg, true,
									equitySymbol);
					for (TradeHawkOrder o : orders) {
						OrderCheckBox cb = new OrderCheckBox(o);
						ordersPanel.add(cb);
						orderMap.put(o.getEvvetiaOrder().getId(), cb);
						cb.addActionListener(new ActionListener() {

							@Override
							public void actionPerformed(ActionEvent e) {
								if (((WebCheckBox) e.getSource()).isSelected()) {
									clearOrderSelection(cb);
									clearPositionSelection(null);
									webChartPanel.removeAllOrderMarkers();
									webChartPanel.removeAllStrikeMarkers();
									webChartPanel.addOrderMarker(cb.getMarker());
									// loadChartData returns early in EQUITY_AND_SPREAD, so the
									// chart is drawn from the spread dataset of
									// ChartData.getSpreadDataset and then the order's strike
									// markers are added.
									chartDisplayMode = ChartDisplayMode.EQUITY_AND_SPREAD;
									optionSymbol = "";
									webChartPanel.addSpreadDataset(
											chartData.getSpreadDataset(cb
													.getO()), cb.getMarker());
									webChartPanel.updateChart(chartDisplayMode,
											overlayOptionsChart,
											chartIntervalMode);
									webChartPanel.setOptionSymbol(optionSymbol);
									symbolLabel.setText(Util
											.getContractName(equitySymbol));
									headerSymbol.setText(Util.getContractName(equitySymbol));
									subscribe();
									for (OrderMarker m : cb.getStrikeMarkers()) {
										webChartPanel.addStrikeMarker(m);
									}

								} else {
									// remove only that checkbox order icon
									webChartPanel.removeOrderMarker(cb
											.getMarker());
									// Unchecking removes the order and strike markers and the
									// spread dataset and goes back to the equity candle renderer.
									for (OrderMarker m : cb.getStrikeMarkers()) {
										webChartPanel.removeStrikeMarker(m);
									}
									webChartPanel.removeSpreadDataset();
									chartDisplayMode = ChartDisplayMode.EQUITY;
									webChartPanel.setRenderer(1);
									webChartPanel.updateChart(chartDisplayMode,
											overlayOptionsChart,
											chartIntervalMode);
									symbolLabel.setText(equitySymbol);
									headerSymbol.setText(equitySymbol);
									optionSymbol = "";
									webChartPanel.setOptionSymbol(optionSymbol);
									subscribe();

								}

							}
						});
					}

					ordersPanel.revalidate();
					ordersPanel.repaint();

				}
			});
		}

	}

	private WebPanel createSettingsPanel() {
		// Lays out chartSettings.settings in order. Each LabelField opens a new collapsible
		// section with its own GridBag panel and row counter, and only the first section starts
		// expanded. A CheckBoxField fills column 0; any other field puts its label in column 0 and
		// its component in column 1. Every field gets this panel as listener, so edits arrive in
		// onSettingsChanged.
		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new VerticalFlowLayout(true, false));

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		int y = 0;
		WebPanel colapsibleContainer = ComponentFactory.getWebPanel();
		colapsibleContainer.setLayout(new BorderLayout());
		boolean expand = true;
		for (ISettingsComponent comp : chartSettings.settings) {
			if (comp instanceof LabelField) {
				colapsibleContainer = ComponentFactory.getWebPanel();
				colapsibleContainer.setLayout(new BorderLayout());
				WebCollapsiblePane collapsiblePane = new WebCollapsiblePane(
						((LabelField) comp).getLabel().getText(),
						colapsibleContainer, expand);
				container.add(collapsiblePane);
				p = ComponentFactory.getWebPanel();
				p.setLayout(new GridBagLayout());
				colapsibleContainer.add(p);
				expand = false;
				y = 0;
				c.fill = GridBagConstraints.BOTH;

				c.gridx = 0;
				c.gridy = 0;
				c.gridwidth = 1;
				c.insets = new Insets(5, 5, 0, 5);
			} else if (comp instanceof CheckBoxField) {
				c.gridx = 0;
				c.weightx = 0;
				c.gridy = y;

				p.add(comp.getComponent(), c);

			} else {
				c.gridx = 0;
				c.gridy = y;
				c.weightx = 1;
				p.add(comp.getLabel(), c);
				c.gridx = 1;
				c.weightx = 0;
				p.add(comp.getComponent(), c);
			}

			// y also advances after a LabelField, so a section's first field lands on row 1 and
			// row 0 stays empty.
			y++;

			((FieldBase) comp).addSettingsListener(this);

		}

		return container;
	}

	// general / fundamentals panel
	private WebPanel createGeneralPanel() {

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout(true, false));

		// Each range block puts the low at the left, the caption centred across all three columns
		// and the high at the right on row 0, with the gauge across row 1; caption and low label
		// share column 0.
		WebPanel rangeContainer = ComponentFactory.getWebPanel();
		rangeContainer.setLayout(new BorderLayout());

		WebPanel rangePanel = ComponentFactory.getWebPanel();
		rangePanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;

		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		s1lowLabel = ComponentFactory.getValueLabel("0");
		rangePanel.add(s1lowLabel, c);
		
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 0;
		c.weightx = 1.0;
		c.gridwidth = 3;
		WebLabel l = ComponentFactory.getSimpleLabel("Day's Range");
		l.setHorizontalAlignment(SwingConstants.CENTER);
		rangePanel.add(l, c);

		c.anchor = GridBagConstraints.EAST;
		c.gridx = 2;
		c.weightx = 1.0;
		c.gridwidth = 1;
		s1highLabel = ComponentFactory.getValueLabel("0");
		s1highLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		rangePanel.add(s1highLabel, c);

		daySlider = new JProgressBar();
		daySlider.setValue(0);
		daySlider.setString("0");
		daySlider.setStringPainted(true);
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		c.gridwidth = 3;
		rangePanel.add(daySlider, c);

		// year

		WebPanel yearContainer = ComponentFactory.getWebPanel();
		yearContainer.setLayout(new BorderLayout());

		WebPanel yearPanel = ComponentFactory.getWebPanel();
		yearPanel.setLayout(new GridBagLayout());
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;

		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		s2lowLabel = ComponentFactory.getValueLabel("0");
		yearPanel.add(s2lowLabel, c);
		
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 0;
		c.weightx = 1.0;
		c.gridwidth = 3;
		l = ComponentFactory.getSimpleLabel("52 Wk Range");
		l.setHorizontalAlignment(SwingConstants.CENTER);
		yearPanel.add(l, c);

		c.anchor = GridBagConstraints.EAST;
		c.gridx = 2;
		c.weightx = 1.0;
		c.gridwidth = 1;
		s2highLabel = ComponentFactory.getValueLabel("0");
		s2highLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		yearPanel.add(s2highLabel, c);

		yearSlider = new JProgressBar();
		yearSlider.setValue(0);
		yearSlider.setString("0");
		yearSlider.setStringPainted(true);
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 1.0;
		c.gridwidth = 3;
		yearPanel.add(yearSlider, c);

		rangeContainer.add(rangePanel, BorderLayout.CENTER);
		yearContainer.add(yearPanel, BorderLayout.CENTER);

		// Below the gauges come the fundamentals grid, then the switches and zoom controls in this
		// order.
		p.add(	rangeContainer,
				Box.createVerticalStrut(10),
				yearContainer,
				Box.createVerticalStrut(10),				
				ComponentFactory.getValueLabel("FUNDAMENTALS"),
				Box.createVerticalStrut(5),
				new JSeparator(),
				createFundamentalsPanel(),
				Box.createVerticalStrut(10),
				new JSeparator(),
				Box.createVerticalStrut(10),
				// turn on / off
				createTradeOnOff(),
				createOverlayOnOff(),
				createCompareTo(),
				createRelativeTo(),
				createVolatilityOnOff(),
				createYZoom(),
				createXYZoom()
				);
		return p;
	}


	private WebPanel createXYZoom() {

		// Mouse-zoom check boxes start from the saved flags; each click inverts its saved flag and
		// re-applies both flags to the ChartPanel's domain and range zoom.
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));

		WebCheckBox x = new WebCheckBox("X Axis", chartSettings.isHorizontalZoom());
		WebCheckBox y = new WebCheckBox("Y Axis", chartSettings.isVerticalZoom());

		p.add(
			ComponentFactory.getSimpleLabel("Mouse will zoom"),
			Box.createHorizontalStrut(10),
			x,
			y);
				
		x.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chartSettings.setHorizontalZoom( !chartSettings.isHorizontalZoom() );
				webChartPanel.getPanel().setDomainZoomable(chartSettings.isHorizontalZoom());
				webChartPanel.getPanel().setRangeZoomable(chartSettings.isVerticalZoom());
			}
		});	
		
		y.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chartSettings.setVerticalZoom( !chartSettings.isVerticalZoom() );
				webChartPanel.getPanel().setDomainZoomable(chartSettings.isHorizontalZoom());
				webChartPanel.getPanel().setRangeZoomable(chartSettings.isVerticalZoom());
			}
		});	
		
		return p;
	}
	

	private WebPanel createYZoom() {

		// Three grouped toggles for vertical auto zoom levels 0, 1 and 2, preselected from the
		// saved level; a click calls zoomY with that level, and loadData applies the saved level
		// again on each load.
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));

		WebToggleButton no = new WebToggleButton(DefaultStyles.header_togglebutton, "None");
		WebToggleButton one = new WebToggleButton(DefaultStyles.header_togglebutton, "1 x");
		WebToggleButton two = new WebToggleButton(DefaultStyles.header_togglebutton, "2 x");
		GroupPane g = new GroupPane(no, one, two);

		if(chartSettings.getyAutoZoom() == 0)
			no.setSelected(true);
		else if(chartSettings.getyAutoZoom() == 1)
			one.setSelected(true);
		else if(chartSettings.getyAutoZoom() == 2)
			two.setSelected(true);
				   
		p.add(
			ComponentFactory.getSimpleLabel("Vertical zoom"),
			Box.createHorizontalStrut(10),
			g);

		no.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				webChartPanel.zoomY(0);
			}
		});

		one.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				webChartPanel.zoomY(1);
			}
		});

		two.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				webChartPanel.zoomY(2);
			}
		});
		
		return p;
	}
	
	
	private WebPanel createVolatilityOnOff() {

		// Appends six implied, six earnings adjusted implied and five historical series to the
		// shared models, with the 30 day implied series preselected at index 2.
		volatilityModel.add(new CheckBoxCellData("iv 10 Day"));
		volatilityModel.add(new CheckBoxCellData("iv 20 Day"));
		volatilityModel.add(new CheckBoxCellData("iv 30 Day"));
		volatilityModel.add(new CheckBoxCellData("iv 60 Day"));
		volatilityModel.add(new CheckBoxCellData("iv 90 Day"));
		volatilityModel.add(new CheckBoxCellData("iv 1 Year"));
		
		volatilityModelAdj.add(new CheckBoxCellData("Earnings adj iv 10 Day"));
		volatilityModelAdj.add(new CheckBoxCellData("Earnings adj iv 20 Day"));
		volatilityModelAdj.add(new CheckBoxCellData("Earnings adj iv 30 Day"));
		volatilityModelAdj.add(new CheckBoxCellData("Earnings adj iv 60 Day"));
		volatilityModelAdj.add(new CheckBoxCellData("Earnings adj iv 90 Day"));
		volatilityModelAdj.add(new CheckBoxCellData("Earnings adj iv 1 Year"));
		
		volatilityModel.get(2).setSelected(true); // startup 30 day

		historicalModel.add(new CheckBoxCellData("Close to Close"));
		historicalModel.add(new CheckBoxCellData("Overnight"));
		historicalModel.add(new CheckBoxCellData("Intraday"));
		historicalModel.add(new CheckBoxCellData("Rogers Satchell"));
		historicalModel.add(new CheckBoxCellData("Yang Zhang"));

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));
				
		volatilitySwitch.setSwitchComponents("On", "Off");
		// Starts disabled; updateSwiches enables it and disables it again unless the interval is
		// DAYS and the type is neither Renko nor point-and-figure.
		volatilitySwitch.setEnabled(false);
		
		ImageIcon icon = new ImageIcon(this.getClass().getResource( Util.getThemeName() + "/images/buttons/add.png"));
		final WebButton b = new WebButton("Select", icon);
		b.setStyleId(DefaultStyles.header_panelbutton);		
		// Opens a fresh selection popover each time; it is built over the shared models, so
		// earlier choices are kept.
		b.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				WebPanel pp = createVolatilitySelectionPanel();

				WebPopOver popOver = new WebPopOver(THChartPanel.this);
				popOver.add(pp);
				popOver.setCloseOnFocusLoss(true);
				popOver.setPadding(1);
				popOver.setWindowOpaque(true);
				popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
				popOver.getRootPane().setOpaque(true);
				popOver.show(b, PopOverDirection.up);
			}
		});
		
		volatilitySwitch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Turning on mirrors the state into a static load flag, loads volatility data into
				// ChartData and draws the selected series; turning off removes the dataset and
				// redraws.
				isVolatilityOn = volatilitySwitch.isSelected();
				OratsUtil.loadOrats = isVolatilityOn;
				if( !isVolatilityOn) {
					webChartPanel.removeVolatilityDataset();
					webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
				}
				else {
					chartData.loadOratsData();
					webChartPanel.addVolatilityDataset( chartData.getHistoricalVolatilityDatasetAll(
						volatilityModel,
						volatilityModelAdj,
						historicalModel,
						(Integer) rollingPeriod.getSelectedItem()), includeUnderlying.isSelected());
				}
			}
		});		

		p.add(volatilitySwitch, Box.createHorizontalStrut(10), ComponentFactory.getValueLabel("Implied Volatility"), Box.createHorizontalStrut(10), b );

		return p;
	}


	private WebPanel createVolatilitySelectionPanel() {
		// Three check-box lists over the shared models; toggling an entry fires contentsChanged
		// and redraws the dataset while volatility is on. The rolling period combo and
		// include-underlying box are single shared instances, so adding them here moves them into
		// the newest popover.
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());

		WebCheckBoxList volatilityList = new WebCheckBoxList<>(volatilityModel);
		volatilityList.setSelectOnHover(true);
		volatilityList.addListDataListener(new ListDataListener() {
			@Override public void intervalAdded(ListDataEvent e) { }
			@Override public void intervalRemoved(ListDataEvent e) { }
			@Override
			public void contentsChanged(ListDataEvent e) {
				if(isVolatilityOn) {
					webChartPanel.addVolatilityDataset( chartData.getHistoricalVolatilityDatasetAll(
						volatilityModel,
						volatilityModelAdj,
						historicalModel,
						(Integer) rollingPeriod.getSelectedItem()), includeUnderlying.isSelected());					
				}
			}
		});

		WebCheckBoxList volatilityListAdj = new WebCheckBoxList<>(volatilityModelAdj);
		volatilityListAdj.setSelectOnHover(true);
		volatilityListAdj.addListDataListener(new ListDataListener() {
			@Override public void intervalAdded(ListDataEvent e) { }
			@Override public void intervalRemoved(ListDataEvent e) { }
			@Override
			public void contentsChanged(ListDataEvent e) {
				if(isVolatilityOn) {
					webChartPanel.addVolatilityDataset( chartData.getHistoricalVolatilityDatasetAll(
						volatilityModel,
						volatilityModelAdj,
						historicalModel,
						(Integer) rollingPeriod.getSelectedItem()), includeUnderlying.isSelected());					
				}
			}
		});
		
		WebCheckBoxList historicalList = new WebCheckBoxList<>(historicalModel);
		historicalList.setSelectOnHover(true);
		historicalList.addListDataListener(new ListDataListener() {
			@Override public void intervalAdded(ListDataEvent e) { }
			@Override public void intervalRemoved(ListDataEvent e) { }
			@Override
			public void contentsChanged(ListDataEvent e) {
				if(isVolatilityOn) {
					webChartPanel.addVolatilityDataset( chartData.getHistoricalVolatilityDatasetAll(
						volatilityModel,
						volatilityModelAdj,
						historicalModel,
						(Integer) rollingPeriod.getSelectedItem()), includeUnderlying.isSelected());					
				}
			}
		});

		WebPanel impliedpanel = ComponentFactory.getWebPanel();
		impliedpanel.setLayout(new VerticalFlowLayout());
		impliedpanel.add(Box.createVerticalStrut(10));
		impliedpanel.add(ComponentFactory.getTHLabel("Implied Volatility"));
		impliedpanel.add(Box.createVerticalStrut(10));
		impliedpanel.add(new JSeparator());
		impliedpanel.add(Box.createVerticalStrut(10));
		impliedpanel.add(volatilityList);

		WebPanel impliedpanelAdj = ComponentFactory.getWebPanel();
		impliedpanelAdj.setLayout(new VerticalFlowLayout());
		impliedpanelAdj.add(Box.createVerticalStrut(10));
		impliedpanelAdj.add(ComponentFactory.getTHLabel("Implied Volatility (Earnings Adj)"));
		impliedpanelAdj.add(Box.createVerticalStrut(10));
		impliedpanelAdj.add(new JSeparator());
		impliedpanelAdj.add(Box.createVerticalStrut(10));
		impliedpanelAdj.add(volatilityListAdj);

		WebPanel histPanel = ComponentFactory.getWebPanel();
		histPanel.setLayout(new VerticalFlowLayout());
		histPanel.add(Box.createVerticalStrut(10));
		histPanel.add(ComponentFactory.getTHLabel("Historical Volatility"));
		histPanel.add(Box.createVerticalStrut(10));
		histPanel.add(new JSeparator());
		histPanel.add(Box.createVerticalStrut(10));
		histPanel.add(historicalList);

		WebPanel periodPanel = ComponentFactory.getWebPanel();
		periodPanel.setLayout(new HorizontalFlowLayout(1, false));
		periodPanel.add(ComponentFactory.getTHLabel("Rolling Period"), Box.createHorizontalStrut(5), rollingPeriod);		
		histPanel.add(Box.createVerticalStrut(5), periodPanel);		

		WebPanel bottom = ComponentFactory.getWebPanel();
		bottom.setLayout(new VerticalFlowLayout());
		bottom.add(Box.createVerticalStrut(10));
		bottom.add(new JSeparator());
		bottom.add(Box.createVerticalStrut(10));

		WebPanel h1 = ComponentFactory.getWebPanel();
		h1.setLayout(new HorizontalFlowLayout());
		h1.add(Box.createHorizontalStrut(10), includeUnderlying);

		bottom.add(h1);
		bottom.add(Box.createVerticalStrut(10));

		WebPanel northContainer = ComponentFactory.getWebPanel();
		northContainer.setLayout(new HorizontalFlowLayout());
		northContainer.add(impliedpanel, Box.createHorizontalStrut(5), impliedpanelAdj, Box.createHorizontalStrut(5), histPanel);
		
		p.add( northContainer, BorderLayout.CENTER);
		p.add( bottom, BorderLayout.SOUTH );

		p.add( Box.createHorizontalStrut(10), BorderLayout.WEST );
		p.add( Box.createHorizontalStrut(10), BorderLayout.EAST );

		return p;
	}


	private WebPanel createRelativeTo() {

		// On: updateSwiches("RelativeOn") turns compare and volatility off, the mode becomes
		// EQUITY_AND_EQUITY with optionSymbol holding the typed ticker upper-cased, the data is
		// reloaded and THChart builds the relative performance chart. Off returns to the equity
		// view and restores the normal chart panel.
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));

		relativeToSwitch = new WebSwitch(false);
		relativeToSwitch.setSwitchComponents("On", "Off");
		final WebTextField text = new WebTextField("SPY");
		text.setColumns(7);
        text.setHorizontalAlignment(SwingConstants.CENTER);

        relativeToSwitch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(relativeToSwitch.isSelected()) {					
					updateSwiches("RelativeOn");					
					chartDisplayMode = ChartDisplayMode.EQUITY_AND_EQUITY;
					optionSymbol = text.getText().toUpperCase();

					loadChartData();
					webChartPanel.createRelativePerformanceChart();
				}
				else {
					updateSwiches("");							
					chartDisplayMode = ChartDisplayMode.EQUITY;
					webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
					optionSymbol = "";
					webChartPanel.setOptionSymbol(optionSymbol);
					webChartPanel.restoreChartPanel();
				}
			}
		});

		p.add(relativeToSwitch, Box.createHorizontalStrut(10), ComponentFactory.getValueLabel("Relative to"), Box.createHorizontalStrut(10), text );
		return p;
	}
	
	private WebPanel createCompareTo() {
		// Same pattern for comparison: on turns the relative switch off and loads the equity with
		// the typed ticker as second symbol; off clears the second symbol and reloads plain equity
		// data.
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));
		compareToSwitch = new WebSwitch(false);
		compareToSwitch.setSwitchComponents("On", "Off");
		final WebTextField text = new WebTextField("SPY");
		text.setColumns(7);
		text.setHorizontalAlignment(SwingConstants.CENTER);

		compareToSwitch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (compareToSwitch.isSelected()) {
									updateSwiches("CompareOn");
									chartDisplayMode = ChartDisplayMode.EQUITY_AND_EQUITY;
									optionSymbol = text.getText().toUpperCase();

									loadChartData();
				} else {
							chartDisplayMode = ChartDisplayMode.EQUITY;
							webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
							optionSymbol = "";
							webChartPanel.setOptionSymbol(optionSymbol);
							updateSwiches("");
							
							loadChartData();
							
				}
			}
		});
		p.add( compareToSwitch,Box.createHorizontalStrut(10),ComponentFactory.getValueLabel("Compare to"), 
				Box.createHorizontalStrut(10), text);
		return p;
	}
	
	
	private WebPanel createTradeOnOff() {
		// On feeds the legs currently in chartTicketPanel to ticketChanged with loading; off calls
		// ticketChanged with null, which returns to the equity chart.
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));
		tradeLineSwitch = new WebSwitch(false);
		tradeLineSwitch.setSwitchComponents("On", "Off");
		tradeLineSwitch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//toggle chart ticketing
				isChartTradingOn = tradeLineSwitch.isSelected();
				
				//update in case we have a spread
				webChartPanel.setNewTradeLine(tradeLineSwitch.isSelected());
				
				if(isChartTradingOn){
					ticketChanged(chartTicketPanel.getSpreadLegsFromTicket(),true);
				}else{
					ticketChanged(null,false);
				}

			}
		});
	
		p.add(tradeLineSwitch,Box.createHorizontalStrut(10),ComponentFactory.getValueLabel("Chart Trading"));
		return p;
	}
	
	
	private WebPanel createOverlayOnOff(){
		// Created selected and then unselected, so it starts off like overlayOptionsChart. With
		// more than one ticket leg it snaps back off; otherwise the new state goes to the chart
		// and the data is reloaded and redrawn.
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new FlowLayout(FlowLayout.LEFT));
		overlayOptionsSwitch = new WebSwitch(true);
		overlayOptionsSwitch.setSwitchComponents("On", "Off");
		overlayOptionsSwitch.setSelected(false);
		overlayOptionsSwitch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(legs !=null && legs.size() >1){
					overlayOptionsSwitch.setSelected(false);
				}else{
					overlayOptionsChart = overlayOptionsSwitch.isSelected();
					webChartPanel.setOverlayOptionsChart(overlayOptionsChart);
					loadChartData();
					webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
				}
			}
		});
		p.add(overlayOptionsSwitch,Box.createHorizontalStrut(10),ComponentFactory.getValueLabel("Display option chart"));
		return p;
	}
	
	private void populatePositions(){
		
		// Rebuilds the POSITIONS pane for equitySymbol; with no equity position and no option
		// positions it only empties the pane. The equity position comes first, then an OPTIONS
		// header and one check box per option position.
		positionCheckBoxes.clear();
		//no positions for this symbol, just clear the panel
		if(TradePositionActivities.getAccountPositionBySymbol(equitySymbol) == null && TradePositionActivities.getAccountOptionPositionsBySymbol(equitySymbol).size() <=0){	
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			    public void run() {
			    	positionsPanel.removeAll();
			    	positionsPanel.revalidate();
					positionsPanel.repaint();
			    }
			});	
		}else{
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			    public void run() {
			    	
			    	positionsPanel.removeAll();
					 //if we have an equity position show it
					if(TradePositionActivities.getAccountPositionBySymbol(equitySymbol) != null){
						positionsPanel.add(Box.createVerticalStrut(10));
						positionsPanel.add(ComponentFactory.getValueLabel("EQUITY"));
						final PositionCheckBox b = new PositionCheckBox(TradePositionActivities.getAccountPositionBySymbol(equitySymbol));
						positionsPanel.add(Box.createVerticalStrut(5));
						positionsPanel.add(b);
						positionsPanel.add(Box.createVerticalStrut(10));
						positionCheckBoxes.add(b);
						b.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								
								// The equity box acts only when its position symbol is an equity;
								// selecting clears order selections and other positions and adds
								// the position marker at its price.
								if(Util.isEquity(	((PositionCheckBox)e.getSource()).getP().getPosition().getSymbol())	){
									if(((PositionCheckBox)e.getSource()).isSelected()){
										
										clearOrderSelection(null);
										clearPositionSelection((PositionCheckBox)e.getSource());
										webChartPanel.addMarker(	((PositionCheckBox)e.getSource()).getMarker(),true,((PositionCheckBox)e.getSource()).getPrice());
										System.out.println("TICKET");
										webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
									}else{
										webChartPanel.removeMarker(	((PositionCheckBox)e.getSource()).getMarker(),true);
										webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
								}
								}
								
								
							}});
					}
					
					if(TradePositionActivities.getAccountOptionPositionsBySymbol(equitySymbol).size() >0){
					//Option position label
						positionsPanel.add(ComponentFactory.getValueLabel("OPTIONS"));
					}
					
					//option positions next
						for(final TradeHawkPosition p:TradePositionActivities.getAccountOptionPositionsBySymbol(equitySymbol)){
						final PositionCheckBox b = new PositionCheckBox(p);
						positionsPanel.add(Box.createVerticalStrut(5));
						positionsPanel.add(b);
						positionCheckBoxes.add(b);
						b.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								// Selecting an option position clears other selections, switches
								// to EQUITY_AND_OPTION, marks the price, loads the contract's
								// chart and resubscribes; unchecking returns to the equity chart.
								if(((PositionCheckBox)e.getSource()).isSelected()){	
									clearPositionSelection((PositionCheckBox)e.getSource());
									clearOrderSelection(null);
									chartDisplayMode = ChartDisplayMode.EQUITY_AND_OPTION;
									webChartPanel.addMarker(	((PositionCheckBox)e.getSource()).getMarker(),true,((PositionCheckBox)e.getSource()).getPrice());
									optionSymbol = ((PositionCheckBox)e.getSource()).getSymbol();
									loadChartData();
									webChartPanel.setOptionSymbol(optionSymbol);
									symbolLabel.setText(Util.getContractName(optionSymbol));
									headerSymbol.setText(Util.getContractName(optionSymbol));

									subscribe();
					
									System.out.println("TICKET");
								}else{
								//remove everything and go back to equity chart, clear state
									
									
								webChartPanel.removeMarker(	((PositionCheckBox)e.getSource()).getMarker(),true);
								chartDisplayMode = ChartDisplayMode.EQUITY;
								webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
								symbolLabel.setText(equitySymbol);
								headerSymbol.setText(equitySymbol);
								optionSymbol = "";
								webChartPanel.setOptionSymbol(optionSymbol);
								subscribe();
								System.out.println("TICKET");
								}
							}});
					}
			    }});
		}
		
	}
	
	private void clearPositionSelection(PositionCheckBox source) {
		// With null every position box is unchecked and the view returns to equity; with a source
		// only the other checked boxes are unchecked, each losing its marker. Example: boxes A and
		// B checked with source A leaves A checked and removes B and its marker.
		if(source==null){
			for(PositionCheckBox b: positionCheckBoxes){
				b.setSelected(false);
			}
			chartDisplayMode = ChartDisplayMode.EQUITY;
			webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
			symbolLabel.setText(equitySymbol);
			headerSymbol.setText(equitySymbol);
		}else{
			for(PositionCheckBox b: positionCheckBoxes){
				if(b.isSelected() && b != source){
					b.setSelected(false);
					webChartPanel.removeMarker(b.getMarker(),true);
					chartDisplayMode = ChartDisplayMode.EQUITY;
					webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
					symbolLabel.setText(equitySymbol);
					headerSymbol.setText(equitySymbol);
				}
	
			}
		}
		
	}
	private void clearOrderSelection(OrderCheckBox source) {
		// Same rule for the order check boxes in orderMap.
		if(source == null){
			for(OrderCheckBox cb : orderMap.values()){
				cb.getCheckBox().setSelected(false);
			}
			chartDisplayMode = ChartDisplayMode.EQUITY;
			webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
			symbolLabel.setText(equitySymbol);
			headerSymbol.setText(equitySymbol);
		}else{
			for(OrderCheckBox cb : orderMap.values()){
				if(cb.getCheckBox().isSelected() && cb != source){
					cb.getCheckBox().setSelected(false);
					webChartPanel.removeOrderMarker(cb.getMarker());
					chartDisplayMode = ChartDisplayMode.EQUITY;
					webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
					symbolLabel.setText(equitySymbol);
					headerSymbol.setText(equitySymbol);
					
				}
			}
		}
		
	}


	private WebPanel createComonlPanel(){
		// Quote block: symbol and description, then a grid with the last price spanning two rows,
		// change over change percent, and open over close and high over low in label and value
		// columns.
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new BorderLayout());
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new VerticalFlowLayout(true,false));
		symbolLabel = ComponentFactory.getValueLabel("HAWK");
		symbolLabel.setFontStyle(Font.BOLD);
		symbolDescriptionLabel = ComponentFactory.getSimpleLabel("TradeHawk");
		
		//============== Trading Panel ============
		//Trading panel
		WebPanel tradePanel = ComponentFactory.getWebPanel();
		tradePanel.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		//Last Labels
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 2;
		// The numbers given here show only until loadData writes the real quote.
		lastTradeLabel = ComponentFactory.getValueLabel("79.73");
		lastTradeLabel.setStyleId(DefaultStyles.positivedata);
		lastTradeLabel.setFontSize(34);
		tradePanel.add(lastTradeLabel,c);
		
		//Top label
		c.gridx = 1;
		c.gridy = 0;
		c.gridheight = 1;
		c.insets = new Insets(5,10,0,0);
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.SOUTH;
		changeLabel = ComponentFactory.getValueLabel("+1.02");
		changeLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		changeLabel.setStyleId(DefaultStyles.positivedata);
		tradePanel.add(changeLabel,c);
		
		//Change % label
		c.gridy = 1;
		c.insets = new Insets(1,10,0,0);
		c.anchor = GridBagConstraints.NORTH;
		changePctLabel = ComponentFactory.getValueLabel("+1.32%");
		changePctLabel.setStyleId(DefaultStyles.positivedata);
		tradePanel.add(changePctLabel,c);
		
		//Open Labels
		c.gridx = 2;
		c.gridy = 0;
		c.gridheight = 1;
		c.insets = new Insets(5,10,0,0);
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.SOUTH;
		tradePanel.add(ComponentFactory.getSimpleLabel("O"),c);
		
		c.gridx = 3;
		c.gridy = 0;
		c.gridheight = 1;
		c.insets = new Insets(5,1,0,0);
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.SOUTH;
		openLabel = ComponentFactory.getValueLabel("101.02");
		openLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		tradePanel.add(openLabel,c);
		
		//Close Label
		c.gridx = 2;
		c.gridy = 1;
		c.gridheight = 1;
		c.insets = new Insets(5,10,0,0);
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.SOUTH;
		tradePanel.add(ComponentFactory.getSimpleLabel("C"),c);
		
		c.gridx = 3;
		c.gridy = 1;
		c.gridheight = 1;
		c.insets = new Insets(5,1,0,0);
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.SOUTH;
		closeLabel = ComponentFactory.getValueLabel("111.02");
		closeLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		tradePanel.add(closeLabel,c);
		
		//High Label
		c.gridx = 4;
		c.gridy = 0;
		c.gridheight = 1;
		c.insets = new Insets(5,10,0,0);
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.SOUTH;
		tradePanel.add(ComponentFactory.getSimpleLabel("H"),c);
		
		c.gridx = 5;
		c.gridy = 0;
		c.gridheight = 1;
		c.insets = new Insets(5,1,0,0);
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.SOUTH;
		highLabel = ComponentFactory.getValueLabel("101.02");
		highLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		tradePanel.add(highLabel,c);
		//Low Label
		c.gridx = 4;
		c.gridy = 1;
		c.gridheight = 1;
		c.insets = new Insets(5,10,0,0);
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.SOUTH;
		tradePanel.add(ComponentFactory.getSimpleLabel("L"),c);
		
		c.gridx = 5;
		c.gridy = 1;
		c.gridheight = 1;
		c.insets = new Insets(5,1,0,0);
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.SOUTH;
		lowLabel = ComponentFactory.getValueLabel("101.02");
		lowLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		tradePanel.add(lowLabel,c);
		
		//Bid Ask panel
		WebPanel bidAskPanel = ComponentFactory.getWebPanel();
		// GridLayout ignores the GridBagConstraints passed with add, so cells fill by add order in
		// four columns: strut, Bid, Ask, strut on the first row; bid size, bid, ask, ask size on
		// the second.
		bidAskPanel.setLayout(new GridLayout(2,4));
		//row 1
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		WebLabel b = ComponentFactory.getSimpleLabel("Bid");
		b.setHorizontalAlignment(SwingConstants.CENTER);
		b.setHorizontalTextPosition(SwingConstants.CENTER);
		bidAskPanel.add(Box.createHorizontalStrut(5));
		bidAskPanel.add(b,c);
		
		//Ask Label
		c.gridx = 3;
		c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		WebLabel a = ComponentFactory.getSimpleLabel("Ask");
		a.setHorizontalAlignment(SwingConstants.CENTER);
		a.setHorizontalTextPosition(SwingConstants.CENTER);
		bidAskPanel.add(a,c);
		bidAskPanel.add(Box.createHorizontalStrut(5));
		//row 2
		//Bid Size Label
		c.weightx = 0.5;
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.EAST;
		bidSizeLabel = ComponentFactory.getSimpleLabel("0");
		bidSizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		bidAskPanel.add(bidSizeLabel,c);
		
		//Bid Labels
		c.weightx = 1.0;
		c.gridx = 1;
		c.anchor = GridBagConstraints.CENTER;
		
		bidLabel = ComponentFactory.getValueLabel("100.00");
		bidLabel.setHorizontalAlignment(SwingConstants.CENTER);
		bidAskPanel.add(bidLabel,c);
		
		c.weightx = 0.0;
		c.gridx = 2;
		
		//Ask Label
		c.weightx = 1.0;
		c.gridx = 3;
		c.anchor = GridBagConstraints.CENTER;
		askLabel = ComponentFactory.getValueLabel("100.00");
		askLabel.setHorizontalAlignment(SwingConstants.CENTER);
		bidAskPanel.add(askLabel,c);
		
		//Ask Size Label
		c.weightx = 0.5;
		c.gridx = 4;
		c.anchor = GridBagConstraints.WEST;
		askSizeLabel = ComponentFactory.getSimpleLabel("0");
		askSizeLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		bidAskPanel.add(askSizeLabel,c);
		
		
		p.add(symbolLabel,symbolDescriptionLabel,tradePanel,Box.createVerticalStrut(10),bidAskPanel,Box.createVerticalStrut(20));
		content.add(p,BorderLayout.CENTER);
		return content;
	}

    private WebPanel createOptionsPanel2() {
        // Options tab: single expiration option selector sharing this panel's KEY.
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new BorderLayout());
        singleExpOptionSelectorPanel = new SingleExpOptionSelectorPanel(KEY, false);



        p.add(singleExpOptionSelectorPanel, BorderLayout.CENTER);

        return p;
    }

    private WebPanel createOptionsPanel() {


        // Options table variant: moving the pointer selects the row under it and releasing picks a
        // contract from the clicked cell.
        chartOptionsPanel = new ChartOptionsPanel();

        chartOptionsPanel.getTable().addMouseMotionListener(new MouseMotionListener() {

            private int oldRow = -1;
            private int oldCol = -1;
            WebPopupMenu menu = new WebPopupMenu();

            @Override
            public void mouseDragged(MouseEvent e) {

            }

            @Override
            public void mouseMoved(MouseEvent e) {

                Point p = e.getPoint();
                int row = chartOptionsPanel.getTable().rowAtPoint(p);
                chartOptionsPanel.getTable().columnAtPoint(p);
                chartOptionsPanel.getTable().setSelectedRow(row);
            }
        });

        chartOptionsPanel.getTable().addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {

            }

            @Override
            public void mousePressed(MouseEvent e) {

            }

            @Override
            public void mouseReleased(MouseEvent e) {
                Point p = e.getPoint();
                if (p == null) return;

                int row = chartOptionsPanel.getTable().rowAtPoint(p);
                int col = chartOptionsPanel.getTable().columnAtPoint(p);

                OptionsRecord or = (OptionsRecord) ((THModel) chartOptionsPanel.getTable().getModel()).getValueAt(row, col);
                webChartPanel.cleanUpChart();
                String symbol = "";


                boolean clear = true;
                boolean isBuy = true;
                // columns 1-3: first pair call, 4-6: first pair put
                if (col == 1 || col == 2 || col == 3) {
                    symbol = or.getPair1().getCall().getSymbol();
                } else if (col == 4 || col == 5 || col == 6) {
                    symbol = or.getPair1().getPut().getSymbol();
                }

                // columns 7-9: second pair call, 10-12: second pair put
                if (col == 7 || col == 8 || col == 9) {
                    symbol = or.getPair2().getCall().getSymbol();
                } else if (col == 10 || col == 11 || col == 12) {
                    symbol = or.getPair2().getPut().getSymbol();
                }

                // Columns 1, 4, 7 and 10 (buy) and 3, 6, 9 and 12 (sell) only remember the
                // contract in optionSymbol; any other column charts it. Example: column 5 gives
                // the first pair's put and, with clear still true, loads its chart in
                // EQUITY_AND_OPTION mode.
                if (col == 3 || col == 6 || col == 9 || col == 12) {

                    isBuy = false;
                    clear = false;
                } else if (col == 1 || col == 4 || col == 7 || col == 10) {

                    isBuy = true;
                    clear = false;
                }

                if (clear == false) {
                    optionSymbol = symbol;

                    System.out.println("TICKET");

                } else {
                    webChartPanel.removeAllOrderMarkers();
                    chartDisplayMode = ChartDisplayMode.EQUITY_AND_OPTION;
                    optionSymbol = symbol;
                    loadChartData();
                    webChartPanel.setOptionSymbol(optionSymbol);
                    symbolLabel.setText(Util.getContractName(optionSymbol));


                        headerSymbol.setText(Util.getContractName(optionSymbol));

                    subscribe();
                    removeOptionButton.setText(Util.getContractName(oldOptionSymbol));
                    removeOptionButton.setVisible(false);
                        System.out.println("TICKET");
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {

            }

            @Override
            public void mouseExited(MouseEvent e) {

            }
        });




        return chartOptionsPanel;
    }

    public void loadOptions() {
        try {

            // Loads the option selector for the equity symbol; failures are printed.
            singleExpOptionSelectorPanel.loadData(equitySymbol);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void subscribe() {
        // Moves the quote subscription: the old equity and option pair joined by a comma is
        // removed, the current pair added, and the current pair recorded as old for the next call.
        // Without a client nothing changes.
        if (Util.theClient != null) {

            Util.theClient.removeStockSubscription(this, oldEquitySymbol + "," + oldOptionSymbol);
            Util.theClient.addStockSubscription(this, equitySymbol + "," + optionSymbol);

            oldEquitySymbol = equitySymbol;
            oldOptionSymbol = optionSymbol;
        }
    }



    public void loadData() {
        // All of this runs on the event thread. In paper trading it stops for symbols in
        // Util.SYMBOLS; otherwise it blanks the quote labels, clears orderMap, resubscribes and
        // fetches a quote, stopping if any level of the reply is null. Then it fills labels,
        // change and gauges, reloads chart, fundamentals, positions, orders, options, drawings,
        // notes, lines and tower, and applies settings and zoom. Exceptions are printed.
        CoreSwingUtils.invokeOnEventDispatchThread(() -> {
            try {

                if (Util.isPaperTrading) {
                    if (Util.SYMBOLS.contains(equitySymbol)) return;
                }



                symbolLabel.setText(equitySymbol);
                lastTradeLabel.setText("");
                openLabel.setText("");
                highLabel.setText("");
                lowLabel.setText("");
                closeLabel.setText("");
                symbolDescriptionLabel.setText("");



                orderMap.clear();
                subscribe();
                OEvvetiaQuotes_Rec rec = OEvvetiaAPI.getQuotes(equitySymbol);
                symbolDescriptionLabel.setText("");
                headerDescription.setText("");
                if (rec == null) return;
                if (rec.getQuotes() == null) return;
                if (rec.getQuotes().getQuote() == null) return;

                // Only the first quote in the reply is used.
                Quote quote = rec.getQuotes().getQuote().get(0);
                webChartPanel.updateCurrentPrice(quote.getLast().doubleValue());
                headerSymbol.setText(Util.getContractName(equitySymbol));
                headerDescription.setText(quote.getDescription());
                symbolDescriptionLabel.setText(quote.getDescription());
                lastTradeLabel.setText(Util.ffDouble(quote.getLast().doubleValue()));
                openLabel.setText(Util.ffDouble(quote.getOpen().doubleValue()));
                closeLabel.setText(Util.ffDouble(quote.getPrevclose().doubleValue()));
                highLabel.setText(Util.ffDouble(quote.getHigh().doubleValue()));
                lowLabel.setText(Util.ffDouble(quote.getLow().doubleValue()));
                avgVolumeL.setText(Util.emptyIfNull(quote.getAverageVolume()));
                volumeL.setText(Util.fLong(quote.getVolume()));



                close = quote.getPrevclose().doubleValue();
                trade = quote.getLast().doubleValue();
                // Example: previous close 100 and last 102 give a change of 2.00 with a plus sign
                // and 0.02 passed to ffDouble100 for the percent; a last of 98 gives -2.00 with no
                // plus sign and the negative style.
                if (trade >= close) {
                    lastTradeLabel.setStyleId(DefaultStyles.positivedata);
                    changeLabel.setStyleId(DefaultStyles.positivedata);
                    changePctLabel.setStyleId(DefaultStyles.positivedata);
                    changeLabel.setText("+" + Util.ffDouble(trade - close));
                    changePctLabel.setText("+" + Util.ffDouble100((trade - close) / close) + "%");
                } else {
                    lastTradeLabel.setStyleId(DefaultStyles.negativedata);
                    changeLabel.setStyleId(DefaultStyles.negativedata);
                    changePctLabel.setStyleId(DefaultStyles.negativedata);
                    changeLabel.setText(Util.ffDouble(trade - close));
                    changePctLabel.setText(Util.ffDouble100((trade - close) / close) + "%");
                }
                bidLabel.setText(Util.ffDouble(quote.getBid().doubleValue()));
                bidSizeLabel.setText(Util.fInteger((double) quote.getBidsize().longValue()));
                askLabel.setText(Util.ffDouble(quote.getAsk().doubleValue()));
                askSizeLabel.setText(Util.fInteger((double) quote.getAsksize().longValue()));


                // Day gauge: low 100, high 110 and last 104 give 4 * 100 / 10 = 40.
                double a = quote.getLow().doubleValue();
                double b = quote.getHigh().doubleValue();
                double x = b - a;
                double c = quote.getLast().doubleValue();
                double y = c - a;

                daySlider.setValue((int) (y * 100 / x));
                daySlider.setString(Util.ffDouble(quote.getLast().doubleValue()));

                s1highLabel.setText(Util.ffDouble(quote.getHigh().doubleValue()));
                s1lowLabel.setText(Util.ffDouble(quote.getLow().doubleValue()));


                // Null 52 week bounds become zero through zeroIfNull before the same percent
                // formula.
                a = Double.valueOf(Util.zeroIfNull(quote.getWeek52Low()));
                b = Double.valueOf(Util.zeroIfNull(quote.getWeek52High()));
                x = b - a;
                y = c - a;

                yearSlider.setValue((int) (y * 100 / x));
                yearSlider.setString(Util.ffDouble(quote.getLast().doubleValue()));
                s2highLabel.setText(Util.ffDouble(Util.zeroIfNull(quote.getWeek52High())));
                s2lowLabel.setText(Util.ffDouble(Util.zeroIfNull(quote.getWeek52Low())));

                // Chart data loads before the drawings so loadDrawings binds them to the new
                // ChartData contents.
                loadChartData();
                getIEXData();
                populatePositions();
                populateOrders();
                loadOptions();
                loadDrawings();
                loadNotes();
                loadLines();
                tower.load(equitySymbol);

                webChartPanel.updateSettings(chartSettings);
                webChartPanel.zoomY(chartSettings.getyAutoZoom());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        Thread x = new Thread() {
            @Override
            public void run() {
                System.out.println("TICKET");
            }
        };

        x.start();
    }

    private void loadNotes() {
        // Gives the chart the note list for equitySymbol, first storing an empty list for a new
        // symbol so the chart never receives null.
        try {
            if (!notes.containsKey(equitySymbol)) {
                ArrayList<Note> n = new ArrayList<>();
                notes.put(equitySymbol, n);
            }
            webChartPanel.updateNotes(notes.get(equitySymbol));
        } catch (Exception e) {
            Util.handleException(e);
        }

    }

    private void loadLines() {
        // Same for lines: a new symbol gets an empty list before the chart is updated.
        try {
            if (!lines.containsKey(equitySymbol)) {
                ArrayList<Line> n = new ArrayList<>();
                lines.put(equitySymbol, n);
            }
            webChartPanel.updateLines(lines.get(equitySymbol));
        } catch (Exception e) {
            Util.handleException(e);
        }

    }

    private void loadDrawings() {


        // On the event thread: removes the buttons of the previous symbol's drawings; with no list
        // for the new symbol it clears the chart's drawings and returns. Otherwise each drawing is
        // rebound to chartData, its dataset rebuilt and configured, the chart updated, and each
        // button added and tracked in activeDrawings.
        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {

                try {
                    for (final BaseDrawing b : activeDrawings) {
                        secondRowPanel.remove(((IDrawing) b).getButton());

                    }
                    if(!drawings.containsKey(equitySymbol)) {
                        webChartPanel.updateDrawings(null);
                        activeDrawings.clear();
                        return;
                    }
                    for (final BaseDrawing b : drawings.get(equitySymbol)) {
                        IDrawing drawing = (IDrawing) b;
                        drawing.setData(chartData);
                        drawing.createDataset();
                        drawing.configure();
                    }
                    activeDrawings.clear();
                    webChartPanel.updateDrawings(drawings.get(equitySymbol));
                    if(!drawings.containsKey(equitySymbol)) {
                        ArrayList<BaseDrawing> d = new ArrayList<>();
                        drawings.put(equitySymbol, d);
                    }
                    for (final BaseDrawing b : drawings.get(equitySymbol)) {
                        secondRowPanel.add(((IDrawing) b).getButton());
                        activeDrawings.add(b);
                    }
                } catch (Exception e) {
                    Util.handleException(e);
                }

            }
        });
    }

    @Override
    public String getKey() {
        // Identifies this subscriber to the market data client.
        return KEY;
    }

    @Override
    public void onTrade(OEvvetiaMarketData_Rec data) {

        String currentSymbol = equitySymbol;
        // Trades for symbols other than equitySymbol are ignored, so an option contract's trades
        // do not reach these labels. On the event thread it updates last price, volume and chart
        // price, takes a new previous close when given, restyles the change labels and moves the
        // day gauge.
        if (currentSymbol.equalsIgnoreCase(data.getSymbol())) {
            CoreSwingUtils.invokeOnEventDispatchThread(() -> {
                if (data.getLast() != null && data.getLast() != null) {
                    lastTradeLabel.setText(Util.ffDouble(Double.valueOf(data.getLast())));
                    trade = Double.valueOf(data.getLast());

                    if(data.getCvol() != null) {
                        volumeL.setText(Util.emptyIfNull(Long.valueOf(data.getCvol())));
                    }
                    webChartPanel.updateCurrentPrice(trade);
                    if (data.getPrevClose() != null) {
                        close = Double.valueOf(data.getPrevClose());
                    }
                    trade = Double.valueOf(data.getLast());
                    if (trade >= close) {
                        lastTradeLabel.setStyleId(DefaultStyles.positivedata);
                        changeLabel.setStyleId(DefaultStyles.positivedata);
                        changePctLabel.setStyleId(DefaultStyles.positivedata);
                        changeLabel.setText("+" + Util.ffDouble(trade - close));
                        changePctLabel.setText("+" + Util.ffDouble100((trade - close) / close) + "%");
                    } else {
                        lastTradeLabel.setStyleId(DefaultStyles.negativedata);
                        changeLabel.setStyleId(DefaultStyles.negativedata);
                        changePctLabel.setStyleId(DefaultStyles.negativedata);
                        changeLabel.setText(Util.ffDouble(trade - close));
                        changePctLabel.setText(Util.ffDouble100((trade - close) / close) + "%");
                    }
                }
                if (data.getHigh() != null) {
                    highLabel.setText(Util.ffDouble(Double.valueOf(data.getHigh())));
                    high = Double.valueOf(data.getHigh());
                }
                if (data.getLow() != null) {
                    lowLabel.setText(Util.ffDouble(Double.valueOf(data.getLow())));
                    low = Double.valueOf(data.getLow());
                }

                // Same gauge formula as loadData, but from the high and low last stored by onTrade
                // or onSummary.
                double a = low;
                double b = high;
                double x = b - a;
                double c = trade;
                double y = c - a;

                daySlider.setValue((int) (y * 100 / x));

                daySlider.setString(Util.ffDouble(trade));

                s1highLabel.setText(Util.ffDouble(high));
                s1lowLabel.setText(Util.ffDouble(low));

            });
        }
    }


    @Override
    public void onQuote(OEvvetiaMarketData_Rec data) {
        String currentSymbol = equitySymbol;
        // Bid and ask for equitySymbol go to the chart and to the bid, ask and size labels on the
        // event thread.
        if (currentSymbol.equalsIgnoreCase(data.getSymbol())) {
            CoreSwingUtils.invokeOnEventDispatchThread(() -> {
                webChartPanel.updateBid(data.getBid());
                webChartPanel.updateAsk(data.getAsk());

                bidLabel.setText(Util.ffDouble(data.getBid()));
                bidSizeLabel.setText(Util.fInteger(data.getBidsz().longValue()));
                askLabel.setText(Util.ffDouble(data.getAsk()));
                askSizeLabel.setText(Util.fInteger(data.getAsksz().longValue()));

            });
        }
    }
	@Override
	public void onSummary(OEvvetiaMarketData_Rec data) {
		// Summary fields present in the event update the open, previous close, high and low labels
		// and fields; absent ones keep their values.
		if (equitySymbol.equalsIgnoreCase(data.getSymbol())) {
			CoreSwingUtils.invokeOnEventDispatchThread(() -> {
				if (data.getOpen() != null) {
					openLabel.setText(Util.ffDouble(Double.valueOf(data.getOpen())));
					open = Double.valueOf(data.getOpen());
				}
				if (data.getPrevClose() != null) {
					closeLabel.setText(Util.ffDouble(Double.valueOf(data.getPrevClose())));
					close = Double.valueOf(data.getPrevClose());
				}
				if (data.getHigh() != null) {
					highLabel.setText(Util.ffDouble(Double.valueOf(data.getHigh())));
					high = Double.valueOf(data.getHigh());
				}
				if (data.getLow() != null) {
					lowLabel.setText(Util.ffDouble(Double.valueOf(data.getLow())));
					low = Double.valueOf(data.getLow());
				}
			});
		}
	}
	
	
	@Override
	public void onSettingsChanged() {
		// Called by the settings fields registered in createSettingsPanel; pushes the whole
		// settings object to chart and tower.
		webChartPanel.updateSettings(chartSettings);
		tower.updateChartSettings(chartSettings);
	}
	

	public void updateEquityTiketFromChart(double price, boolean isBuy) {
		System.out.println("TICKET");
	}
	public void updateOptionTiketFromChart(double price, boolean isBuy) {
	}
	  public void getIEXData() {
		   // Fetches fundamentals for the equity symbol in a SwingWorker: the request runs in the
		   // background and done updates labels on the event thread. A 5xx status throws inside
		   // the try, which the catch passes to Util.handleException; that and any other non-200
		   // status return null, which clears the labels.
		   class Worker extends SwingWorker<String, Void> {
				@Override
				protected String doInBackground() throws Exception {

					String responseBody = null;
					HttpClient client = HttpClientBuilder.create().build();
					try {
					// The URL base comes from the fundamentals.url setting and the symbol is
					// mapped through Util.getStockSymbol.
					String url = Util.getSetting("fundamentals.url") + "stock/"+Util.getStockSymbol(equitySymbol)+"/stats?cache=true&token=pk_YOUR_IEX_TOKEN&period=quarter&last=4" ;
						HttpGet request = new HttpGet(url);

						request.addHeader("Accept", " text/event-stream");
						
						HttpResponse response = client.execute(request);
						int statusCode = response.getStatusLine().getStatusCode();
						if (statusCode != HttpStatus.SC_OK) {
							if (statusCode >= 500) {
								throw new THExceprion("IEX Get Failed with HTTP error code : " + statusCode);
							} else {
								return null;
							}
						}
						
						BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
						
						// The body is read as UTF-8 text for showSummary.
						responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
						rd.close();
						return responseBody;

					} catch (Exception e) {
						Util.handleException(e);
					}
					return null;
				}

				@Override
				protected void done() {
						try {
							String res = get();
							if (res != null) {
								showSummary(res);
							}else {
								clearSummary();
							}
						} catch (InterruptedException | ExecutionException e) {
							Util.handleException(e);
						}
						super.done();
				}
			}
			new Worker().execute();		   
	   }


	private void clearSummary() {
		
		// Blanks the fundamentals labels; volume and average volume come from quotes and are left
		// alone.
		marketCapL.setText("");
		betaL.setText("");
		peRatioL.setText("");
		epsL.setText("");
		earningsDate.setText("");
		
		divYieldL.setText("");
		divRateL.setText("");
		exDivDateL.setText("");
		nextDivDateL.setText("");
		dayMa50L.setText("");
		dayMa200L.setText("");
	}
	private void showSummary(String res) {
		// Parses the JSON into a map and fills each label whose key is present and non-null;
		// missing keys keep the previous text.
		try {
			HashMap<String, Object> json = new ObjectMapper().readValue(res, HashMap.class);
			if (json == null) {
				return;
			}
				if (json.containsKey("marketcap") & json.get("marketcap")!=null) {
					// Jackson yields Integer for whole numbers that fit an int and Long for larger
					// ones. Example: 2,500,000,000 is a Long and integer division by 1,000,000,000
					// shows 2 B; 900,000,000 is an Integer divided as a double, giving 0.9 B.
					if (json.get("marketcap") instanceof Long) {
						marketCapL.setText(Util.fLong(((long)json.get("marketcap")/1000000000))+" B");
					}else {
						marketCapL.setText(Util.fDouble(((int)json.get("marketcap")/1000000000d))+" B");
					}
				}
				if (json.containsKey("beta") & json.get("beta")!=null) {
					betaL.setText(Util.fDouble(((Number)json.get("beta")).doubleValue()));
				}
				if (json.containsKey("peRatio") & json.get("peRatio")!=null) {
					peRatioL.setText(Util.fDouble(((Number)json.get("peRatio")).doubleValue()));
				}
				if (json.containsKey("ttmEPS") & json.get("ttmEPS")!=null) {
					epsL.setText(Util.fDouble(((Number)json.get("ttmEPS")).doubleValue()));
				}
				if (json.containsKey("nextEarningsDate") & json.get("nextEarningsDate")!=null) {
					earningsDate.setText((String)json.get("nextEarningsDate"));
				}
				
				if (json.containsKey("dividendYield") & json.get("dividendYield")!=null) {
					// The yield is scaled by 100 for display: 0.015 shows as 1.5 followed by a
					// percent sign.
					divYieldL.setText(Util.fDouble(((Number)json.get("dividendYield")).doubleValue()*100)+"%");
				}
				if (json.containsKey("ttmDividendRate") & json.get("ttmDividendRate")!=null) {
					divRateL.setText(Util.fDouble(((Number)json.get("ttmDividendRate")).doubleValue()));
				}
				if (json.containsKey("exDividendDate") & json.get("exDividendDate")!=null) {
					exDivDateL.setText((String)json.get("exDividendDate"));
				}
				if (json.containsKey("nextDividendDate") & json.get("nextDividendDate")!=null) {
					nextDivDateL.setText((String)json.get("nextDividendDate"));
				}
				if (json.containsKey("day50MovingAvg") & json.get("day50MovingAvg")!=null) {
					dayMa50L.setText(Util.fDouble(((Number)json.get("day50MovingAvg")).doubleValue()));
				}
				if (json.containsKey("day200MovingAvg") & json.get("day200MovingAvg")!=null) {
					dayMa200L.setText(Util.fDouble(((Number)json.get("day200MovingAvg")).doubleValue()));
				}
			
		} catch (JsonParseException e1) {
			Util.handleException(e1);
		} catch (JsonMappingException e1) {
			Util.handleException(e1);
		} catch (IOException e1) {
			Util.handleException(e1);
		}
		
	}
	private WebPanel createFundamentalsPanel() {
		// Grid of label and value pairs, two pairs per row on rows 0 to 5 and one pair on row 6.
		WebPanel fundPanel = ComponentFactory.getWebPanel();
		fundPanel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.insets = new Insets(4, 0, 0, 8);
		
		constraints.gridx = 0;
		constraints.gridy = 0;
		fundPanel.add(ComponentFactory.getSimpleLabel("Volume"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 0;
		fundPanel.add(volumeL,constraints);
		
		constraints.gridx = 2;
		constraints.gridy = 0;
		fundPanel.add(ComponentFactory.getSimpleLabel("Avg Volume"),constraints);
		constraints.gridx = 3;
		constraints.gridy = 0;
		fundPanel.add(avgVolumeL,constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 1;
		fundPanel.add(ComponentFactory.getSimpleLabel("50 Day MA"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 1;
		fundPanel.add(dayMa50L,constraints);
		
		constraints.gridx = 2;
		constraints.gridy = 1;
		fundPanel.add(ComponentFactory.getSimpleLabel("200 Day MA"),constraints);
		constraints.gridx = 3;
		constraints.gridy = 1;
		fundPanel.add(dayMa200L,constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 2;
		fundPanel.add(ComponentFactory.getSimpleLabel("Market Cap"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 2;
		fundPanel.add(marketCapL,constraints);
		
		
		constraints.gridx = 2;
		constraints.gridy = 2;
		fundPanel.add(ComponentFactory.getSimpleLabel("Beta"),constraints);
		constraints.gridx = 3;
		constraints.gridy = 2;
		fundPanel.add(betaL,constraints);
		
		
		
		constraints.gridx = 0;
		constraints.gridy = 3;
		fundPanel.add(ComponentFactory.getSimpleLabel("PE Ratio"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 3;
		fundPanel.add(peRatioL,constraints);
		
		
		constraints.gridx = 2;
		constraints.gridy = 3;
		fundPanel.add(ComponentFactory.getSimpleLabel("EPS (TTM)"), constraints);
		constraints.gridx = 3;
		constraints.gridy = 3;
		fundPanel.add(epsL,constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 4;
		fundPanel.add(ComponentFactory.getSimpleLabel("Div Yield"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 4;
		fundPanel.add(divYieldL,constraints);
		
		
		constraints.gridx = 2;
		constraints.gridy = 4;
		fundPanel.add(ComponentFactory.getSimpleLabel("Div Rate"), constraints);
		constraints.gridx = 3;
		constraints.gridy = 4;
		fundPanel.add(divRateL,constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 5;
		fundPanel.add(ComponentFactory.getSimpleLabel("Ex-Div Date"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 5;
		fundPanel.add(exDivDateL,constraints);
		
		constraints.gridx = 2;
		constraints.gridy = 5;
		fundPanel.add(ComponentFactory.getSimpleLabel("Next Div Date"), constraints);
		constraints.gridx = 3;
		constraints.gridy = 5;
		fundPanel.add(nextDivDateL,constraints);
		
		constraints.gridx = 0;
		constraints.gridy = 6;
		fundPanel.add(ComponentFactory.getSimpleLabel("Earnings Date"), constraints);
		constraints.gridx = 1;
		constraints.gridy = 6;
		fundPanel.add(earningsDate,constraints);
		
		return fundPanel;
	}
	public String getOptionSymbol() {
		return optionSymbol;
	}
	public void setOptionSymbol(String optionSymbol) {
		// Besides storing the symbol, passes it to the chart and moves the quote subscription to
		// the new pair.
		this.optionSymbol = optionSymbol;
		webChartPanel.setOptionSymbol(optionSymbol);
		subscribe();
	}
	// Box size for Renko and point-and-figure charts, picked by price level.
	public double getDefaultBoxSize(double inLow) {
		// Bands by price: below 1 gives 0.0625, below 5 gives 0.125, below 20 gives 0.25, below
		// 100 gives 0.5, below 200 gives 1, below 500 gives 2, below 1000 gives 5, below 25000
		// gives 50, else 500. Example: 150 gives 1 and 30000 gives 500.
		double boxSize = 1d;
		if (inLow < 0.25) {
			boxSize = .0625d;
		} else if (inLow < 1.) {
			boxSize = .0625d;
		} else if (inLow < 5.) {
			boxSize = .125d;
		} else if (inLow < 20.) {
			boxSize = .25d;
		} else if (inLow < 100.) {
			boxSize = .5d;
		} else if (inLow < 200.) {
			boxSize = 1d;
		} else if (inLow < 500.) {
			boxSize = 2d;
		} else if (inLow < 1000.) {
			boxSize = 5d;
		} else if (inLow < 25000) {
			boxSize = 50d;
		} else {
			boxSize = 500d;
		}
		return boxSize;
	}
	public void loadChartData() {
		// Reloads candles for the current mode and redraws; spread mode returns before
		// cleanUpChart so the spread dataset stays on the chart.
		removeOptionButton.setVisible(false);
		
		if (chartDisplayMode == ChartDisplayMode.EQUITY_AND_SPREAD) {
			return;
		}
		webChartPanel.cleanUpChart();

		// loading is true while ChartData is rebuilt so the candle thread does not append, and
		// lastCandle becomes non-zero, which the thread requires.
		loading = true;
		lastCandle = System.currentTimeMillis();
		if (chartIntervalMode == ChartIntervals.MINUTES) {
			// Intraday history length comes from the days setting, stored negated in NUMBEROFDAYS.
			chartData.NUMBEROFDAYS = -1*chartSettings.getDays().getValue();
			// In option or compare mode the candles come from optionSymbol only when the option
			// chart is overlaid; otherwise they come from equitySymbol.
			if (chartDisplayMode == ChartDisplayMode.EQUITY_AND_OPTION || chartDisplayMode == ChartDisplayMode.EQUITY_AND_EQUITY) {
				if (overlayOptionsChart) {
					chartData.createData(optionSymbol, true, true, minutes, false, candleType);
				} else {
					chartData.createData(equitySymbol, true, true, minutes, false, candleType);
				}
			} else {
				chartData.createData(equitySymbol, true, true, minutes, false, candleType);
			}
		} else {
			// Interval code for createDayData: 0 for days, 1 for weeks, 2 for months.
			int chartInterval = 0;
			if (chartIntervalMode == ChartIntervals.WEEKS) {
				chartInterval = 1;
			} else {
				if (chartIntervalMode == ChartIntervals.MONTHS) {
					chartInterval = 2;
				}
			}
			if (chartDisplayMode == ChartDisplayMode.EQUITY_AND_OPTION || chartDisplayMode == ChartDisplayMode.EQUITY_AND_EQUITY) {
				if (overlayOptionsChart) {
					chartData.createDayData(optionSymbol, true, days, candleType, chartInterval);
				} else {
					chartData.createDayData(equitySymbol, true, days, candleType, chartInterval);
				}
			} else {
				chartData.createDayData(equitySymbol, true, days, candleType, chartInterval);
			}
		}
		webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
		// Volatility is re-added only for daily charts.
		if (isVolatilityOn && chartIntervalMode == ChartIntervals.DAYS) {
			webChartPanel.addVolatilityDataset(chartData.getHistoricalVolatilityDatasetAll(volatilityModel, volatilityModelAdj, historicalModel, (Integer)(rollingPeriod.getSelectedItem())),includeUnderlying.isSelected());
		}
		loading = false;

		// Re-adds the markers of checked orders so they stay visible on the reloaded chart.
		for (OrderCheckBox orderBox : orderMap.values()) {
			if (orderBox.getCheckBox().isSelected()) {
				webChartPanel.addOrderMarker(orderBox.getMarker());
			}
		}
		updateSwiches("");

		// Renko and point-and-figure are rebuilt with the default box size for the last trade, so
		// a box size typed earlier is not kept; other types refresh indicators and averages.
		if (chartType == ChartTypes.RENCO) {
			webChartPanel.createRencoChart(getDefaultBoxSize(trade));
		} else if (chartType == ChartTypes.PNF) {
			webChartPanel.createPointAndFigureChart(getDefaultBoxSize(trade), 2);
		} else {
			webChartPanel.updateIndicators();
			webChartPanel.updateAverages();
		}

	}
	private void updateSwiches(String source) {
		// Enables all three switches, then applies rules in turn. CompareOn turns relative off;
		// RelativeOn turns compare off and turns volatility off and disables it. Any interval but
		// DAYS turns volatility and relative off and disables all three; Renko and
		// point-and-figure turn volatility off and disable all three. Example: a weekly candle
		// chart leaves all three disabled.
		volatilitySwitch.setEnabled(true);
		relativeToSwitch.setEnabled(true);
		compareToSwitch.setEnabled(true);
		if (source.equalsIgnoreCase("CompareOn")) {
			relativeToSwitch.setSelected(false, true);
			webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
			webChartPanel.setOptionSymbol(optionSymbol);
			webChartPanel.restoreChartPanel();
		} else if (source.equalsIgnoreCase("RelativeOn")) {
			compareToSwitch.setSelected(false, true);
			webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
			webChartPanel.setOptionSymbol(optionSymbol);

			volatilitySwitch.setSelected(false, true);
			volatilitySwitch.setEnabled(false);
			webChartPanel.removeVolatilityDataset();
			webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
			isVolatilityOn = false;
		}

		if (chartIntervalMode != ChartIntervals.DAYS) {

			volatilitySwitch.setSelected(false, true);
			volatilitySwitch.setEnabled(false);
			webChartPanel.removeVolatilityDataset();
			webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
			isVolatilityOn = false;

			relativeToSwitch.setSelected(false, true);
			webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
			webChartPanel.setOptionSymbol(optionSymbol);
			webChartPanel.restoreChartPanel();
			relativeToSwitch.setEnabled(false);
			compareToSwitch.setEnabled(false);
		}

		if (chartType == ChartTypes.PNF || chartType == ChartTypes.RENCO) {
			volatilitySwitch.setSelected(false, true);
			volatilitySwitch.setEnabled(false);
			webChartPanel.removeVolatilityDataset();
			webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);
			isVolatilityOn = false;

			
			relativeToSwitch.setEnabled(false);
			compareToSwitch.setEnabled(false);
		}
	}

	@Override
	public void onNewMessage(final MessageDispacherQueueItem item) {
		// Each message type has its own branch; some work is posted to the event thread and some
		// runs on the calling thread. A what-if contract addressed to this panel's KEY becomes a
		// spread leg message: positive size posts a buy leg, otherwise a sell leg, carrying the
		// contract with its implied volatility as JSON.
		if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_ADD_POSITION_CONTRACT) {
			final Gson gson = new Gson();
			final WhatIfTradeRecord rec = gson.fromJson(item.getData(), WhatIfTradeRecord.class);
			if (
					(this.KEY.equalsIgnoreCase(rec.getPositionPanelKey()))
					)
			{
				try{
					CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
						@Override
						public void run() {
							try {
								System.out.println("TICKET");
								final OptionContract oc = new OptionContract(rec.getSymbol());
								oc.setIvol(rec.getiVol());
								final ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
								if (rec.getSize() > 0) {
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_BUY_LEG, mapper.writeValueAsString(oc));
								} else {
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_SPREAD_ADD_SELL_LEG, mapper.writeValueAsString(oc));
								}

							} catch (JsonProcessingException e) {
								e.printStackTrace();
							}
						}
					});
				}
				catch(Exception e)
				{
					Util.handleException(e);
				}
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_NEW_ORDER) {
			// A new order rebuilds the ORDERS pane.
			this.populateOrders();
		} else if (item.getMsg() ==  MessageDispacherMessageType.MSG_CHART_UPDATE_NOTES) {
			this.webChartPanel.updateNotes();
		} else if (item.getMsg() ==  MessageDispacherMessageType.MSG_CHART_UPDATE_LINES) {
			this.webChartPanel.updateLines();
		} else if (item.getMsg() ==  MessageDispacherMessageType.MSG_CHART_LINE_EDITED) {
			this.webChartPanel.lineEdited(item.getData());
		} else if (item.getMsg() ==  MessageDispacherMessageType.MSG_CHART_REMOVE_NOTE) {
			// Every note of the symbol is taken off the chart, the one whose key matches the
			// message data is also deleted from the list, and updateNotes is then called.
			if (this.notes.containsKey(this.equitySymbol)) {
				final ArrayList<Note> nList = this.notes.get(this.equitySymbol);
				Note n;
				for (final Iterator iterator = nList.iterator(); iterator.hasNext();) {
					n = (Note) iterator.next();
					this.webChartPanel.removeNote(n);
					if (n.getKey().equalsIgnoreCase(item.getData())) {
						iterator.remove();
					}
				}
				this.webChartPanel.updateNotes();
			}
		} else if (item.getMsg() ==  MessageDispacherMessageType.MSG_CHART_INDICATORS_REMOVED) {
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					// Finds the named indicator in the selected, daily and upper lists (the last
					// match wins), snapshots all three into the old lists, removes it, then
					// removes every possible indicator button and re-adds the selected ones so
					// secondRowPanel matches the lists.
					BaseIndicator tmp = null;
					for (final BaseIndicator i : IndicatorUtil.selectedIndicators) {
						if (i.getName().equalsIgnoreCase(item.getData())) {
							tmp = i;
						}
					}
					for (final BaseIndicator i : IndicatorUtil.daily_selectedIndicators) {
						if (i.getName().equalsIgnoreCase(item.getData())) {
							tmp = i;
						}
					}
					for (final BaseIndicator i : IndicatorUtil.upper_selectedIndicators) {
						if (i.getName().equalsIgnoreCase(item.getData())) {
							tmp = i;
						}
					}
					if (tmp == null) {
						return;
					}

					IndicatorUtil.oldIndicators.clear();
					IndicatorUtil.daily_oldIndicators.clear();
					IndicatorUtil.upper_oldIndicators.clear();
					for (final BaseIndicator i : IndicatorUtil.selectedIndicators) {
						IndicatorUtil.oldIndicators.add(i);
					}
					for (final BaseIndicator i : IndicatorUtil.daily_selectedIndicators) {
						IndicatorUtil.daily_oldIndicators.add(i);
					}
					for (final BaseIndicator i : IndicatorUtil.upper_selectedIndicators) {
						IndicatorUtil.upper_oldIndicators.add(i);
					}

					IndicatorUtil.selectedIndicators.remove(tmp);
					IndicatorUtil.daily_selectedIndicators.remove(tmp);
					IndicatorUtil.upper_selectedIndicators.remove(tmp);

					for (final BaseIndicator i : IndicatorUtil.indicators_SafeDay) {
						THChartPanel.this.secondRowPanel.remove(i.getButtonPanel());
					}
					for (final BaseIndicator i : IndicatorUtil.indicators) {
						THChartPanel.this.secondRowPanel.remove(i.getButtonPanel());
					}
					for (final BaseIndicator i : IndicatorUtil.daily_indicators) {
						THChartPanel.this.secondRowPanel.remove(i.getButtonPanel());
					}
					for (final BaseIndicator i : IndicatorUtil.upper_indicators) {
						THChartPanel.this.secondRowPanel.remove(i.getButtonPanel());
					}

					for (final BaseIndicator i : IndicatorUtil.selectedIndicators) {
						THChartPanel.this.secondRowPanel.add(i.getButtonPanel());
					}
					for (final BaseIndicator i : IndicatorUtil.daily_selectedIndicators) {
						THChartPanel.this.secondRowPanel.add(i.getButtonPanel());
					}
					for (final BaseIndicator i : IndicatorUtil.upper_selectedIndicators) {
						THChartPanel.this.secondRowPanel.add(i.getButtonPanel());
					}
					THChartPanel.this.webChartPanel.updateIndicators();
					THChartPanel.this.secondRowPanel.revalidate();
					THChartPanel.this.secondRowPanel.repaint();
				}
			});
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_CHART_INDICATORS_UPDATED) {
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					// Same button rebuild without removing anything, followed by an indicator
					// refresh on the chart.
					for (final BaseIndicator i : IndicatorUtil.indicators) {
						THChartPanel.this.secondRowPanel.remove(i.getButtonPanel());
					}
					for (final BaseIndicator i : IndicatorUtil.daily_indicators) {
						THChartPanel.this.secondRowPanel.remove(i.getButtonPanel());
					}
					for (final BaseIndicator i : IndicatorUtil.upper_indicators) {
						THChartPanel.this.secondRowPanel.remove(i.getButtonPanel());
					}
					for (final BaseIndicator i : IndicatorUtil.selectedIndicators) {
						THChartPanel.this.secondRowPanel.add(i.getButtonPanel());
					}
					for (final BaseIndicator i : IndicatorUtil.daily_selectedIndicators) {
						THChartPanel.this.secondRowPanel.add(i.getButtonPanel());
					}
					for (final BaseIndicator i : IndicatorUtil.upper_selectedIndicators) {
						THChartPanel.this.secondRowPanel.add(i.getButtonPanel());
					}
					THChartPanel.this.secondRowPanel.revalidate();
					THChartPanel.this.secondRowPanel.repaint();
					THChartPanel.this.webChartPanel.updateIndicators();
				}
			});
		} else if ((item.getMsg() == MessageDispacherMessageType.MSG_CHART_UPDATE_AVG)
				|| (item.getMsg() == MessageDispacherMessageType.MSG_CHART_ADD_AVG)) {
			CoreSwingUtils.invokeOnEventDispatchThread(() -> THChartPanel.this.webChartPanel.updateAverages());
		} else if (item.getMsg() ==  MessageDispacherMessageType.MSG_CHART_UPDATE_DRAWING) {
			// Drawings are redrawn only when the current symbol has a list.
			if (this.drawings.containsKey(this.equitySymbol)){
				CoreSwingUtils.invokeOnEventDispatchThread(() -> THChartPanel.this.webChartPanel.updateDrawings(THChartPanel.this.drawings.get(THChartPanel.this.equitySymbol)));
			}
		} else if (item.getMsg() ==  MessageDispacherMessageType.MSG_CHART_REMOVE_DRAWING) {
			// The chart's drawings are cleared, the first drawing whose key matches the message
			// data is removed from the symbol's list and from activeDrawings, the rest are
			// redrawn, and its button is removed on the event thread.
			final ArrayList<BaseDrawing> d = this.drawings.get(this.equitySymbol);
			this.webChartPanel.clearDrawings(d);
			final Iterator i = d.iterator();
			BaseDrawing drawing;
			String str ="";
			WebPanel p = null;
			while (i.hasNext()) {
				drawing = (BaseDrawing) i.next();
				str = drawing.getKey();
				if (str.equalsIgnoreCase(item.getData())) {
					this.activeDrawings.remove(drawing);
					p = ((IDrawing) drawing).getButton();
					i.remove();
					break;
				}
			}
			this.webChartPanel.updateDrawings(this.drawings.get(this.equitySymbol));
			final WebPanel tmp = p;
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					THChartPanel.this.secondRowPanel.remove(tmp);
					THChartPanel.this.secondRowPanel.repaint();
				}
			});
		} else if (item.getMsg() ==  MessageDispacherMessageType.MSG_CHART_REMOVE_AVG) {
			// Snapshots the selected averages, removes the one with the matching key, takes its
			// button off and redraws the averages.
			IndicatorUtil.avg_oldIndicators.clear();
			for (final BaseIndicator i : IndicatorUtil.avg_selectedIndicators) {
				IndicatorUtil.avg_oldIndicators.add(i);
			}

			IndicatorAverage ind;
			BaseIndicator x = null;
			for (final BaseIndicator i : IndicatorUtil.avg_selectedIndicators) {
				ind = (IndicatorAverage) i;
				if  (ind.getKey().equalsIgnoreCase(item.getData())) {
					x = ind;
				}
			}
			if (x != null) {
				IndicatorUtil.avg_selectedIndicators.remove(x);
				final IndicatorAverage tmp = (IndicatorAverage) x;
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						THChartPanel.this.secondRowPanel.remove(tmp.getButtonPanel());
						THChartPanel.this.secondRowPanel.revalidate();
						THChartPanel.this.secondRowPanel.repaint();
					}
				});
			}
			this.webChartPanel.updateAverages();
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_OPTION_TICKET_CLEARED) {
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					// Ticket cleared: the same reset to the equity candle view as the
					// remove-option button.
					THChartPanel.this.candleType = 1;
					THChartPanel.this.chartType = ChartTypes.CANDLE;
					THChartPanel.this.webChartPanel.setRenderer(THChartPanel.this.candleType);
					THChartPanel.this.chartDisplayMode = ChartDisplayMode.EQUITY;

					if (THChartPanel.this.spreadMarker != null) {
						for (final OrderMarker om : THChartPanel.this.spreadMarker.getStrikeMarkers()) {
							THChartPanel.this.webChartPanel.removeStrikeMarker(om);
						}
					}

					THChartPanel.this.webChartPanel.updateChart(THChartPanel.this.chartDisplayMode , THChartPanel.this.overlayOptionsChart, THChartPanel.this.chartIntervalMode);

					THChartPanel.this.symbolLabel.setText(THChartPanel.this.equitySymbol);
					THChartPanel.this.headerSymbol.setText(THChartPanel.this.equitySymbol);
					THChartPanel.this.optionSymbol = "";

					THChartPanel.this.webChartPanel.setOptionSymbol(THChartPanel.this.optionSymbol);

					THChartPanel.this.removeOptionButton.setVisible(false);
				}
			});
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_ORDER_CHANGED) {
			try {
				// The order JSON is read with the shared API mapper and handed to updateOrder.
				final TradeHawkOrder o = OEvvetiaAPI.mapper.readValue(item.getData(), TradeHawkOrder.class);
				this.updateOrder(o);
			} catch (final JsonMappingException e) {
				Util.handleException(e);
			} catch (final JsonProcessingException e) {
				Util.handleException(e);
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_CHART_LOAD_SYMBOL) {
			try {
				// Same path as typing a symbol: equity mode, save the symbol, tell the chart,
				// load.
				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				this.chartDisplayMode = ChartDisplayMode.EQUITY;
				this.equitySymbol = item.getData();
				this.chartSettings.setSymbol(this.equitySymbol);
				this.webChartPanel.setSymbol(this.equitySymbol);
				this.loadData();
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			} catch (final Exception e) {
				Util.handleException(e);
			}
		}
	}

	/**
	 * Builds a Fibonacci drawing from the two chosen levels, low as the 0 level and high as the
	 * 100 level. Its button goes to secondRowPanel on the event thread; the drawing is bound to
	 * chartData, stored in the symbol's list (created when missing) and in activeDrawings, and the
	 * chart is redrawn.
	 */
	@Override
	public void onNewFibonacciDrawing(final double low, final double high) {
		final Fibonacci fib = new Fibonacci("Fibonacci","Fibonacci Retracement");
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				THChartPanel.this.secondRowPanel.add(fib.getButton());
			}
		});

		fib.setZerroLevel(low);
		fib.setOneHundredLevel(high);
		fib.setData(this.chartData);
		fib.createDataset();
		fib.configure();

		if (!this.drawings.containsKey(this.equitySymbol)) {
			final ArrayList<BaseDrawing> d = new ArrayList<BaseDrawing>();
			this.drawings.put(this.equitySymbol, d);
		}

		this.drawings.get(this.equitySymbol).add(fib);
		this.activeDrawings.add(fib);
		this.webChartPanel.updateDrawings(this.drawings.get(this.equitySymbol));
	}

	/**
	 * Price channel: zeroPoint is a bar position truncated to an index into the chart's date and
	 * time labels, and low and high become the channel points. Example: 42.7 uses the labels at
	 * index 42.
	 */
	@Override
	public void onNewChannelDrawing(final double low, final double high, final double zeroPoint) {
		final PriceChanel c = new PriceChanel("Price Chanel","Price Chanel");
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				THChartPanel.this.secondRowPanel.add(c.getButton());
			}
		});

		c.setZeroPoint(zeroPoint);
		final int xx = (int)zeroPoint;
		c.setZx1Date(this.chartData.getLabelsDates()[xx]);
		c.setZx1Time(this.chartData.getLabels()[xx]);
		c.setPoint1(low);
		c.setPoint2(high);
		c.setData(this.chartData);
		c.createDataset();
		c.configure();

		if (!this.drawings.containsKey(this.equitySymbol)) {
			final ArrayList<BaseDrawing> d = new ArrayList<BaseDrawing>();
			this.drawings.put(this.equitySymbol, d);
		}

		this.drawings.get(this.equitySymbol).add(c);
		this.activeDrawings.add(c);
		this.webChartPanel.updateDrawings(this.drawings.get(this.equitySymbol));
	}

	/**
	 * Support line at level y, stored and drawn like the other drawings.
	 */
	@Override
	public void onNewSupport(final double y) {
		final SupportResistance c = new SupportResistance("Support", "Support Line");
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				THChartPanel.this.secondRowPanel.add(c.getButton());
			}
		});

		c.setPoint1(y);
		c.setData(this.chartData);
		c.createDataset();
		c.configure();

		if (!this.drawings.containsKey(this.equitySymbol)) {
			final ArrayList<BaseDrawing> d = new ArrayList<BaseDrawing>();
			this.drawings.put(this.equitySymbol, d);
		}

		this.drawings.get(this.equitySymbol).add(c);
		this.activeDrawings.add(c);
		this.webChartPanel.updateDrawings(this.drawings.get(this.equitySymbol));
	}

	/**
	 * Resistance line at level y, built like support under its own names.
	 */
	@Override
	public void onNewResistance(final double y) {
		final SupportResistance c = new SupportResistance("Resistance", "Resistance Line");
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				THChartPanel.this.secondRowPanel.add(c.getButton());
			}
		});
		c.setPoint1(y);
		c.setData(this.chartData);
		c.createDataset();
		c.configure();

		if (!this.drawings.containsKey(this.equitySymbol)) {
			final ArrayList<BaseDrawing> d = new ArrayList<BaseDrawing>();
			this.drawings.put(this.equitySymbol, d);
		}

		this.drawings.get(this.equitySymbol).add(c);
		this.activeDrawings.add(c);
		this.webChartPanel.updateDrawings(this.drawings.get(this.equitySymbol));
	}

	@Override
	public void loadSettings() {
		// Reloads settings and swaps in the saved drawings, notes, lines and interval; nothing is
		// redrawn here.
		this.chartSettings.loadSettings();
		this.drawings = this.chartSettings.getDrawings();
		this.notes = this.chartSettings.getNotes();
		this.lines = this.chartSettings.getLines();
		this.chartIntervalMode = this.chartSettings.getChartIntervalMode();
	}

	public OrderTicketPanel getChartTicketPanel() {
		return this.chartTicketPanel;
	}

	public void setChartTicketPanel(final OrderTicketPanel chartTicketPanel) {
		// Also hands the ticket panel to the chart.
		this.chartTicketPanel = chartTicketPanel;
		this.webChartPanel.setChartTicketPanel(this.chartTicketPanel);
	}

	private String getSpreadName(final ArrayList<OptionLegRecord> legs) {
		// Builds a throwaway order with one leg per ticket record (side lower-cased, option symbol
		// null for equity legs) only so OSpreadUtils.getName can name the spread.
		final TradeHawkOrder o = new TradeHawkOrder();

		final Order t = new Order();
		final List<Leg> l = new ArrayList<>();

		for (final OptionLegRecord rec: legs) {
			final Leg leg = new Leg();
			leg.setSymbol(rec.equitySymbol);
			leg.setSide(rec.side.toLowerCase());
			leg.setQuantity (String.valueOf(rec.size));
			if (rec.optionContract == null) {
				leg.setOptionSymbol(null);
			} else {
				leg.setOptionSymbol(rec.optionContract.getSymbol());
			}
			l.add(leg);
		}
		t.setLeg(l);
		o.setEvvetiaOrder(t);
		return OSpreadUtils.getName(o);
	}


    /**
     * Listen for change in the order tickets so we can determine if the main symbol should change
     */
    public void ticketChanged(ArrayList<OptionLegRecord> legs, boolean loadChart) {


        // With chart trading on, a first leg on another underlying switches equitySymbol and
        // reloads everything. Example: with symbol A shown, a first leg that is an option on B
        // makes equitySymbol B and runs loadData.
        if (isChartTradingOn && legs != null && legs.size() > 0) {


            String tmp = "";
            if (legs.get(0).optionContract == null)
                tmp = legs.get(0).equitySymbol;
            else
                tmp = legs.get(0).optionContract.getSymbol();

            if (!Util.getUnderlyingymbol(tmp).equalsIgnoreCase(equitySymbol)) {
                equitySymbol = Util.getUnderlyingymbol(tmp);

                loadData();
            }
        }

        this.legs = legs;

        // No ticket at all turns the overlay switch off.
        if (legs == null)
            overlayOptionsSwitch.setSelected(false);

        try {

            if (legs != null && legs.size() > 0) {

                webChartPanel.removeAllOrderMarkers();

                // optionSymbol is recorded from the first leg even with chart trading off; the
                // return below then stops before any chart change.
                optionSymbol = legs.get(0).optionContract.getSymbol();

                if (!isChartTradingOn)
                    return;


                chartDisplayMode = ChartDisplayMode.EQUITY_AND_OPTION;

                // One leg with loading: the contract is charted, given its implied volatility and
                // loaded into the tower, and the overlay switch is usable. Otherwise the labels
                // show the spread name, and two or more legs load the spread into the tower and
                // force the overlay off and disabled.
                if (loadChart && legs.size() == 1) {

                    overlayOptionsSwitch.setEnabled(true);

                    OptionContract oc = new OptionContract(legs.get(0).optionContract.getSymbol());
                    oc.setIvol(legs.get(0).optionContract.getIvol());

                    loadChartData();


                    webChartPanel.setOptionSymbol(optionSymbol);
                    webChartPanel.setOc(oc);

                    symbolLabel.setText(Util.getContractName(optionSymbol));
                    headerSymbol.setText(Util.getContractName(optionSymbol));
                    removeOptionButton.setText(Util.getContractName(optionSymbol));

                    tower.load(optionSymbol);
                } else {

                    symbolLabel.setText(getSpreadName(legs));
                    headerSymbol.setText(getSpreadName(legs));
                    removeOptionButton.setText(getSpreadName(legs));

                    if (legs.size() > 1) {

                        tower.loadSpread(legs);
                        overlayOptionsSwitch.setSelected(false);
                        overlayOptionsChart = false;

                        loadChartData();
                        webChartPanel.updateChart(chartDisplayMode, overlayOptionsChart, chartIntervalMode);

                        overlayOptionsSwitch.setEnabled(false);

                    }
                }

                // Both paths end by moving the subscription, showing the remove-option button and
                // passing legs and last trade to the chart.
                subscribe();
                removeOptionButton.setVisible(true);

                webChartPanel.updateChartTrade(legs, trade, loadChart);


            } else {
                // No legs: back to the equity chart with optionSymbol null, the equity symbol in
                // the tower and the remove-option button hidden.
                webChartPanel.removeAllOrderMarkers();

                chartDisplayMode = ChartDisplayMode.EQUITY;
                optionSymbol = null;
                loadChartData();
                webChartPanel.setOptionSymbol(null);
                symbolLabel.setText(Util.getContractName(equitySymbol));
                headerSymbol.setText(Util.getContractName(equitySymbol));
                subscribe();
                removeOptionButton.setVisible(false);

                tower.load(equitySymbol);


                webChartPanel.updateChartTrade(legs, trade, loadChart);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ComponentUI getUI_2() {
        return super.getUI();
    }
}
