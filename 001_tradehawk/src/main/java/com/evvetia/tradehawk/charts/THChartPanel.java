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

/**
 * THChartPanel - panel holding a THChart together with its header, east panel and a west panel
 * with the watch list, drawing tools and the chart tower.
 */
public class THChartPanel 
       extends WebPanel
       implements IDrawingEvents, MarketDataEvents, ISettingsevent, IDispachMessages{
	private ChartSettings chartSettings;
  private WebLabel symbolLabel, symbolDescriptionLabel, lastTradeLabel, changeLabel, changePctLabel;
  private WebLabel openLabel, highLabel, lowLabel, closeLabel;
  private WebLabel bidLabel, askLabel, bidSizeLabel, askSizeLabel;
  
  private String equitySymbol = "SPY";
  private String optionSymbol = "";
  private String oldEquitySymbol = "";
  private String oldOptionSymbol = "";
  
  private OptionSeries optionseries;
  
  private ChartOptionsPanel chartOptionsPanel;
  private SingleExpOptionSelectorPanel singleExpOptionSelectorPanel;
  
  private ChartData chartData = new ChartData();
  private THChart webChartPanel; //the gui component
  private String KEY = UUID.randomUUID().toString(); //subscription key - id this ChartPanel to market data quotes.
  private double bid = 0d;
  private double ask = 0d;
  private double trade = 0d;
  private double open = 0d;
  private double high = 0d;
  private double low = 0d;
  private double close = 0d;
  private JProgressBar daySlider;
  private JProgressBar yearSlider;
  private WebLabel s1highLabel;
  private WebLabel s1lowLabel;  
  private WebLabel s2highLabel; 
  private WebLabel s2lowLabel;  
  private WebPanel positionsPanel, ordersPanel;
  private WebPanel positionsContainerPanel;
  private WebToggleButton chart, strike;
  private WebLabel headerSymbol = ComponentFactory.getValueLabel("HQWK");
  private WebLabel headerDescription = ComponentFactory.getSimpleLabel("TradeHawk");
  private WebButton chartInterval = new WebButton("Minute");
  
  private WebButton chartTypeButton = new WebButton("Candle");
  private WebButton chartDrawing = new WebButton("Drawing");
  private WebButton chartIndicators = new WebButton("Indicators");
  private WebButton chartAverages = new WebButton("Averages");
  private WebButton chartScreeenGrab = new WebButton("Screen Grab");
  
  private OrderTicketPanel chartTicketPanel;
  private WebCollapsiblePane collapsiblePane;
  private WebButton removeOptionButton;  
  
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
    
	private volatile boolean loading = false; //set while candles are loading
	
  private int candleType = 1;
  private int minutes = 1;
  private int days = 365; //1 year default
  private ChartDisplayMode chartDisplayMode = ChartDisplayMode.EQUITY;
  private boolean overlayOptionsChart = false;
  private ChartIntervals chartIntervalMode = ChartIntervals.MINUTES;
  private ChartTypes chartType = ChartTypes.CANDLE;
  
	//Historical Volatility dataset and graphing
	private CheckBoxListModel<String> volatilityModel = new CheckBoxListModel<String>();
	private CheckBoxListModel<String> volatilityModelAdj = new CheckBoxListModel<String>();
	private CheckBoxListModel<String> historicalModel = new CheckBoxListModel<String>();
	private WebCheckBox includeUnderlying = new WebCheckBox("Include underlying chart");
	private WebComboBox rollingPeriod;
	private boolean isVolatilityOn = false; //volatility chart is shown
			
	private WebSwitch volatilitySwitch = new WebSwitch(false);
	private WebSwitch relativeToSwitch = new WebSwitch(false);
	private WebSwitch compareToSwitch = new WebSwitch(false);
	private WebSwitch overlayOptionsSwitch = new WebSwitch(true);
	private WebSwitch tradeLineSwitch = new WebSwitch(false);
		
	//order ticket stuff
  private Map<Long, OrderCheckBox> orderMap = new TreeMap<Long, OrderCheckBox>();
  private ArrayList<PositionCheckBox> positionCheckBoxes = new ArrayList<PositionCheckBox>();
  private OrderCheckBox spreadMarker = null;
  
  private WebPanel secondRowPanel;
	private WebPanel candleDataPanel;
	private WebStyledLabel candleDataLabel;
	
	//Drawings
	private Map<String, ArrayList<BaseDrawing>> drawings = new TreeMap<String, ArrayList<BaseDrawing>>();
	private ArrayList<BaseDrawing> activeDrawings = new ArrayList<BaseDrawing>();
	private Map<String,ArrayList<Note>> notes = new TreeMap<String,ArrayList<Note>>();
	private Map<String,ArrayList<Line>> lines = new TreeMap<String,ArrayList<Line>>();
	
	private boolean isChartTradingOn = false;

	private ArrayList<OptionLegRecord> legs;
	protected ChartTower tower;

	/*===========================================================================================================================================*
  | CREATES THE PANEL THAT HOLDS THE JFREECHART.                                                                                                |
  *===========================================================================================================================================*/
	public THChartPanel(){
    long start = System.currentTimeMillis();
    System.out.println("=======LOADING CHART=============");  
    chartSettings = new ChartSettings();
    chartSettings.loadSettings();
    System.out.println("Settings " + (System.currentTimeMillis() - start));
    start = System.currentTimeMillis();
    
    // A null or empty saved symbol keeps the default "SPY".
    if(chartSettings.getSymbol() != null
    		&& chartSettings.getSymbol().length()>0){
    	equitySymbol = chartSettings.getSymbol();
    }
    
    // Replaces the empty maps from the field declarations with the saved drawings, notes and
    // lines, so these fields point at the settings' own collections.
    drawings = chartSettings.getDrawings();
    notes = chartSettings.getNotes();
    lines = chartSettings.getLines();
    chartIntervalMode = chartSettings.getChartIntervalMode();
    
    // Publishes these settings globally before init(), so components built during init can read
    // them through Util.
    Util.chartSettings = chartSettings;
    System.out.println("Settings2 " + (System.currentTimeMillis() - start));
    start = System.currentTimeMillis();
    
    init();
    
	  System.out.println("Init " + (System.currentTimeMillis() - start));
	  start = System.currentTimeMillis();
	  // Without a connected client, the panel gets no live stock quotes. KEY is a random UUID, so
	  // each panel subscribes separately.
	  if(Util.theClient != null) //subscribe to stock quotes
	  	Util.theClient.addStockSubscriber(this, KEY);
	  
	  // adds a new minute candle whenever the minute changes
	  new Thread() {
      public void run(){
          setName("Candle updater");
          Calendar lastCandleCal = Calendar.getInstance();
          Calendar nowCal = Calendar.getInstance();
          lastCandleCal.setTimeInMillis(lastCandle);
          lastCandleCal.set(Calendar.SECOND, 0);
          lastCandleCal.set(Calendar.MILLISECOND, 0);
          while(true){
              try{
                	nowCal.setTimeInMillis((System.currentTimeMillis()));
                  		if(chartIntervalMode == ChartIntervals.MINUTES){
                  		// Renko and point-and-figure charts are not built on time, so they never
                  		// get a new candle just because the clock passed a minute.
                  		if(chartType != ChartTypes.RENCO 
                  				&& chartType != ChartTypes.PNF){
                        // lastCandle starts at 0 and is not set by the code shown. Until it is
                        // positive, no candle is added. Only the minute field is compared, so if
                        // the panel wakes one hour later in the same minute, it adds nothing.
                        if(lastCandle > 0 && (lastCandleCal.get(Calendar.MINUTE) != nowCal.get(Calendar.MINUTE))){   	
	                          // Skips adding a candle while a history load is in progress, so the
	                          // data is not appended during a reload. The minute change stays
	                          // pending, so the candle is added on a later pass once loading is
	                          // false.
	                          if(!loading) {
		                           chartData.addCandle(true, equitySymbol); // adds a new equity candle
		                           // The candle is stamped with the current time truncated to the
		                           // minute. For example, a candle added at 10:31:04.250 gives
		                           // lastCandleCal = 10:31:00.000, and the next candle comes once
		                           // the minute reads 32.
		                           lastCandle = System.currentTimeMillis();
		                           lastCandleCal.setTimeInMillis(lastCandle);
		                           lastCandleCal.set(Calendar.SECOND, 0);
		                           lastCandleCal.set(Calendar.MILLISECOND, 0);
		                           // Only the indicator and average data are refreshed here. The
		                           // mutable fields read by this thread (chartIntervalMode,
		                           // chartType, equitySymbol) are not volatile; only loading is.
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
                Thread.sleep(5000);   
              }catch (Exception e){
              	e.printStackTrace();
              }
          }
      }
  }.start();
		
		// Registered after the thread starts and after init, so messages arrive only once the
		// chart exists.
		Util.messageDispacher.addListener(this);
        
		//add indicators, so they can be turned on and off.
		for(BaseIndicator ind : IndicatorUtil.avg_selectedIndicators){
			// Entries in avg_selectedIndicators are cast to IndicatorAverage, so anything else in
			// that list throws ClassCastException here.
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
	
	private void init(){

		includeUnderlying.setSelected(true);
		// Changing the checkbox rebuilds the volatility dataset only while the volatility chart is
		// shown. Otherwise the new choice is used the next time the chart is shown.
		includeUnderlying.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				if(isVolatilityOn){
	        webChartPanel.addVolatilityDataset(
	        		chartData.getHistoricalVolatilityDatasetAll(volatilityModel, volatilityModelAdj, historicalModel, (Integer) rollingPeriod.getSelectedItem()), includeUnderlying.isSelected());
				}
			}
		});		

		rollingPeriod = new WebComboBox();
		rollingPeriod.removeAllItems();
		rollingPeriod.addItem(10);
		rollingPeriod.addItem(20);
		rollingPeriod.addItem(30);
		rollingPeriod.addItem(60);
		rollingPeriod.addItem(90);
		rollingPeriod.addItem(180);
		rollingPeriod.addItem(360);
		// The box is editable, so a typed value may not be an Integer. The (Integer) casts in
		// these listeners would then throw ClassCastException.
		rollingPeriod.setEditable(true);
		rollingPeriod.setMaximumWidth(70);
		// The default rolling window is 30, one of the preset items.
		rollingPeriod.setSelectedItem(30);
		rollingPeriod.addActionListener(new ActionListener(){
		@Override
		public void actionPerformed(ActionEvent e){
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
    container.add(createHeaderPanel(), BorderLayout.NORTH);
    container.add(createEastPanel(), BorderLayout.EAST);

    // tower is still null here because createWestPanel, which builds it, runs on the next line;
    // the chart receives the real tower later through webChartPanel.setTower. Keep this order,
    // because createWestPanel calls tower.setUpForCharting(webChartPanel) and needs the chart to
    // exist first.
    webChartPanel = new THChart(this, chartData, chartSettings, tower);
    container.add(webChartPanel, BorderLayout.CENTER);
    container.add(createWestPanel(), BorderLayout.WEST);
    add(container, BorderLayout.CENTER);
    
    revalidate();
    repaint();

    JFreeChart jfreeChart = webChartPanel.getChart();
    // Keeps the tower's price range in step with the candlestick axis. When an option chart is
    // shown with the equity, the tower follows the candle axis only while the option chart is
    // overlaid. In every other display mode it always follows. The listener reads tower, so it
    // must be added after createWestPanel has set it.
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
	 * Stand-alone start: loads user settings, sets 12pt Verdana fonts, installs the skin, turns on
	 * paper trading, and shows one chart panel in a frame. Fonts must be set before
	 * WebLookAndFeel.install so the skin uses them.
	 */
	public static void main(String[] args) {
  	Util.userSettings.loadSettings();
  	Util.testStart();
  	WebLookAndFeel.globalControlFont = new Font("Verdana",0,12);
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
    // This local collapsiblePane hides the field of the same name; the field is not set here.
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
    // The tower is created here and not in the field declarations. It is wired to the chart and to
    // the settings, then pushed into the chart, which was built earlier with a null tower.
    tower = new ChartTower();
    tower.setUpForCharting(webChartPanel);
    tower.updateChartSettings(chartSettings);
    
		webChartPanel.setTower(tower);
    
    content3.setLayout(new BorderLayout());
    content3.add(tower, BorderLayout.CENTER);
        
    // The panes appear in this order: Drawing Tools, Watch List, Tower. The variable names are
    // numbered in a different order.
    collapsibleContainer.add(new Component[]{collapsiblePane2, collapsiblePane, collapsiblePane3});
    
    // westPanel uses VerticalFlowLayout, so the BorderLayout.CENTER constraint does not place the
    // container the way it would in a BorderLayout.
    westPanel.add(collapsibleContainer, BorderLayout.CENTER);
  	return westPanel;
  }
}
