/*
 * Computes and displays what-if results for option and equity positions: trades held in a table
 * model are folded by calcPositions into one net position per symbol, with realized gains
 * collected on a cash row, and calculate then prices every group's positions over a sorted grid of
 * underlying prices for each day from the first date to the second date. The day-by-price
 * PositionResult maps it builds feed the group P&L chart, the 3D surface, the heat map, the
 * comparison table, the user markers, the break-even search and the max profit and loss labels.
 * Many methods share the positions field, the results maps, arrayDates and playIndex, and the
 * lockObj flag makes calculate, updateVols and both playback loops return early while another of
 * them is running. Dispatcher messages are matched to this panel through its random key, and their
 * work is posted to the Swing event thread before models change and results are recalculated.
 */
package com.evvetia.tradehawk.whatif.positiontab;

import com.alee.api.data.BoxOrientation;
import com.alee.api.data.Orientation;
import com.alee.extended.accordion.WebAccordion;
import com.alee.extended.collapsible.AbstractHeaderPanel;
import com.alee.extended.collapsible.AbstractTitleLabel;
import com.alee.extended.collapsible.CollapsiblePaneListener;
import com.alee.extended.collapsible.WebCollapsiblePane;
import com.alee.extended.date.WebDateField;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.overlay.WebProgressOverlay;
import com.alee.extended.split.WebMultiSplitPane;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.spinner.WebSpinner;
import com.alee.managers.notification.WebNotification;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.optionselectorsingleexpiration.SingleExpOptionSelectorPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.db.models.ORATsModel;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.markers.MarkersPanel;
import com.evvetia.tradehawk.whatif.markers.WhatIfMarkerRecord;
import com.evvetia.tradehawk.whatif.settings.WhatIfPositionPanelSettings;
import com.evvetia.tradehawk.whatif.table.WhatIfCompTable;
import com.evvetia.tradehawk.whatif.table.WhatIfCompTableModel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import javax.swing.Box;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.laf.optionpane.WebOptionPane;
import com.google.gson.Gson;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.beans.PropertyVetoException;
import java.util.Collections;
import java.util.Comparator;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.table.TableColumn;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.portfolio.custom.GroupModifyRow;
import com.evvetia.tradehawk.portfolio.custom.GroupPortfolioPositions;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.whatif.saverecord.WhatIfGrouPanelSaveRecord;
import com.alee.laf.tabbedpane.WebTabbedPane;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherQueueItem;
import com.evvetia.tradehawk.whatif.pricerange.PriceRangeData;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import com.alee.extended.date.DateListener;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.grouping.GroupPane;
import com.alee.laf.menu.WebMenu;
import com.alee.laf.menu.WebMenuItem;
import com.evvetia.tradehawk.whatif.table.WhatIfCompColumns;
import java.text.SimpleDateFormat;
import com.alee.laf.menu.WebCheckBoxMenuItem;
import com.alee.laf.menu.WebPopupMenu;
import com.alee.laf.menu.WebRadioButtonMenuItem;
import com.evvetia.tradehawk.whatif.createposition.CreatePositionFromGroupPanel;
import com.evvetia.tradehawk.whatif.createposition.CreatePositionFromStrategyPanel;
import com.evvetia.tradehawk.whatif.createposition.CreatePositionPanel;
import com.evvetia.tradehawk.whatif.pricerange.PriceRangePanel;
import java.util.Calendar;
import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.evvetia.tradehawk.quantitative.montecarlo.MonteCarloEquityLeg;
import com.evvetia.tradehawk.whatif.table.WhatIfCompRecord;
import java.time.temporal.ChronoUnit;
import com.evvetia.tradehawk.db.models.GenericSettingsModel;
import com.evvetia.tradehawk.whatif.createposition.CreatePositionFromSavedData;
import com.evvetia.tradehawk.whatif.saverecord.WhatIfSaveGroup;
import com.evvetia.tradehawk.whatif.saverecord.WhatIfSaveRecord;
import javax.swing.plaf.ComponentUI;

/**
 * Position "what-if" tab that can hold several position groups. With one group its panel sits
 * directly in mainPane; from two groups on, all groups are shown as panes of positionsAccordion.
 * A what-if panel for one underlying: streams quotes and trades for it, holds an "Original Group"
 * of trades and positions plus extra groups, and drives the P&L chart and markers from them.
 * This panels controls the whole position calculator tab.
 */
public class PositionTabPanelWithGroups extends WebPanel implements MarketDataEvents, IDispachMessages{

    /**
     * A single sample of the payoff curve: stockPrice is the underlying price that was tried and
     * value is the summed position value plus the group cost at that price. calculateMaxProfitLoss
     * builds one per strike and calculateStats one per candidate price, and breakEvenPoints keeps
     * the samples where the sign of value flips.
     */
    public class Result{
        public double stockPrice;
        public double value;
    }

    
    /**
     * True while the constructor runs. calculate returns at once while it is set, so date
     * listeners and other triggers that fire while fields and components are still being built
     * compute nothing; the constructor clears it as its last step.
     */
    private boolean loading = true;

    /**
     * Header strip built by createPanelButton: b shows the description and selects this tab
     * through the dispatcher, and c shows or hides the internal frame; setselected restyles both
     * to mark the selected tab.
     */
    private WebPanel panelButton;
    private WebButton b;
    private WebCheckBox c;
    
    
    /**
     * Random identifier of this panel. It is registered with the stock subscriber, handed to table
     * models, tables, trade records and popover panels, and every dispatcher message handled in
     * onNewMessage is compared against it, so messages meant for other what-if tabs are ignored.
     */
    private String key = UUID.randomUUID().toString();
    /**
     * Key of the saved scenario this panel was restored from, set by createFromSavedPositions.
     * saveThisSenario does not count a stored scenario with this key as a name clash and passes it
     * to addRecord, so saving again can replace that entry.
     */
    private String loadedFromKey = null;
    private String underlying;
    private String description;    

    private double bid = 0;
    private double ask = 0;
    /**
     * Previous close of the underlying, taken from the snapshot quote in subscribe and used by
     * onTrade as the base of the change and percent change labels; it stays 0 when the snapshot
     * has no previous close.
     */
    private double prevClose = 0;
    /**
     * Last trade price of the underlying. It is the centre of the default price range, the spot
     * used for real-time greeks and implied vol, the base for sigma markers and the price of
     * equity trades added from the toolbar; subscribe seeds it and onTrade keeps it current.
     */
    private double trade = 0;
    private double high = 0;
    private double low = 0;
    private double open = 0;
    private double close = 0;

    /**
     * Quote header labels: subscribe fills them from the snapshot, and onTrade and onQuote update
     * trade, change, bid and ask from the stream.
     */
    private WebLabel bidLabel;
    private WebLabel askLabel;
    private WebLabel tradeLabel;
    private WebLabel changeLabel;
    private WebLabel changePctLabel;
    private WebLabel oL;
    private WebLabel hL;
    private WebLabel lL;
    private WebLabel cL;
    private WebLabel symbolInfo;


    /**
     * Net greeks of the current positions list at the current trade price and time, written by
     * calculateRealTime on the event thread.
     */
    private WebLabel deltaLabel;
    private WebLabel gammaLabel;
    private WebLabel vegaLabel;
    private WebLabel thetaLabel;
    private WebLabel rhoLabel;


    /**
     * Positions table and its model. Each load method replaces both, calculate points the model at
     * each group's positions in turn with setData, and its getCost is the amount added to every
     * P&L value.
     */
    private WhatIfPositionsTable tablePositions;
    private WhatIfPositionsTableModel modelPositions;
    
    /**
     * Trades table and model of this panel. calcPositions reads the model's data and nets the
     * selected trades into positions, and the toolbar and dispatcher handlers add, change or
     * delete trades here before recalculating.
     */
    private WhatIfTradeTable tableTrades;
    private WhatIfTradeTableModel modelTrades;

    private JInternalFrame internalFrame;

    /**
     * The working list of net positions. calculate reassigns it to each group's list in turn, so
     * afterwards it refers to the last group's list, and calculatePnL reassigns it to the last
     * selected group's list; calculateRealTime, getPrices, calculateMaxProfitLoss,
     * calculateMonteCarlo and the heat map all read whichever list it points to at that moment.
     */
    private ArrayList<WhatIfPositionRecord> positions = new ArrayList<WhatIfPositionRecord>();
    /**
     * Records appended back onto positions each time clearPositioins empties it.
     */
    private ArrayList<WhatIfPositionRecord> originalPositions = new ArrayList<WhatIfPositionRecord>();
    /**
     * Trade list taken from the settings and given to the trades model as its data.
     */
    private ArrayList<WhatIfTradeRecord> trades = new ArrayList<WhatIfTradeRecord>();
    /**
     * Last seen position record per symbol. calcPositions fills it before clearing positions, so a
     * position rebuilt from trades keeps the implied vol and selection flag the user had set on
     * it.
     */
    private Map<String, WhatIfPositionRecord> saveMap = new TreeMap<String, WhatIfPositionRecord>();


    /**
     * Day to price to result map for the selected group, rebuilt by calculate. It is the source of
     * the 3D surface, the comparison table, the break-even search and the Monte Carlo panel, and
     * its day keys match those in arrayDates.
     */
    private TreeMap<Date, Map<Double, PositionResult>> results = new TreeMap<Date, Map<Double, PositionResult>>();
    /**
     * Same day-keyed shape as results, but each inner map is keyed by a marker's price instead of
     * a grid price; calculate replaces it with a new map each run and reads it to update the
     * markers panel.
     */
    private TreeMap<Date, Map<Double, PositionResult>> markerResults = new TreeMap<Date, Map<Double, PositionResult>>();

    /**
     * Per-group results: the map is keyed by group description, so two groups with the same
     * description keep one entry, while the array holds every group's map at the same index as the
     * group in groupsArray; the chart receives both arrays together, so their order must match.
     */
    private TreeMap<String, TreeMap<Date, Map<Double, PositionResult>>> groupResultsMap = new TreeMap<String, TreeMap<Date, Map<Double, PositionResult>>>();
    private ArrayList<TreeMap<Date, Map<Double, PositionResult>>> groupResultsArray = new ArrayList<TreeMap<Date, Map<Double, PositionResult>>>();
    
    /**
     * pnlChart draws the group P&L and greek curves, monteChart the Monte Carlo distribution and
     * pnlChart3d the surface over days and prices.
     */
    private PNLChartWithGroups pnlChart;
    private PNLChart monteChart;
    private PNLChart3D pnlChart3d;
    /**
     * d1 is the start of the day walk in calculate and d2 its end; d2 is also the evaluation date
     * for break-even points, max profit and loss, the table's second column set, marker values and
     * the Monte Carlo horizon.
     */
    private WebDateField d1;
    private WebDateField d2;
    /**
     * Chart options for which dates to draw; firstDate also decides whether markers and per-group
     * real-time values are evaluated at d1 or at d2.
     */
    private WebCheckBox firstDate;
    private WebCheckBox secondDate;
    private WebLabel secondDateLabel = ComponentFactory.getTHLabel("2nd Date");
    /**
     * When false the date listeners skip calculate. Code that moves d2 itself clears it first and
     * sets it again afterwards, so a programmatic date change does not start an extra calculation
     * in the middle of one.
     */
    private boolean isDateTrigger = false;

    private WebPanel playPanel;
    

    /**
     * Which PositionResult field the chart shows and which difference the table's dif column
     * holds; set by the mode toggle buttons.
     */
    private ChartMode chartMode = ChartMode.PNL;

    /**
     * Break-even samples found by calculateStats for the day it was given, drawn by
     * pnlChart.createBreakEvenPoints and listed in the statistics popover.
     */
    private ArrayList<Result> breakEvenPoints;

    /**
     * table and model show the full comparison grid; th and mh are a one-row strip above it whose
     * header cells calculateTable relabels with the two dates, and both models are given the same
     * rows.
     */
    private WhatIfCompTable table;
    private WhatIfCompTable th;

    private WhatIfCompTableModel model;
    private WhatIfCompTableModel mh;


    private ArrayList compData = new ArrayList();

    /**
     * Sorted grid of underlying prices built by createPriceRange: the last trade, each distinct
     * strike of every group and the range steps. Equal prices appear once in a day's result map,
     * since those maps are TreeMaps keyed by price.
     */
    private ArrayList<Double> pricesArray = new ArrayList<Double>();

    /**
     * When true, calculate rebuilds the default range around the strikes on every run; a user
     * price range message sets it false so the user grid is kept, and the auto range message sets
     * it true again.
     */
    private boolean recalculatePriceRange = true;

    /**
     * Scroll pane of the comparison table; calculateTable scrolls it so the middle row is near the
     * centre of the view.
     */
    private WebScrollPane sp;

    /**
     * User markers. This list object is handed to the markers panel and the chart, and
     * createFromSavedPositions clears and refills it in place rather than replacing it; calculate
     * writes each marker's greeks and P&L back into its record.
     */
    private ArrayList<WhatIfMarkerRecord> markerdata = new ArrayList<WhatIfMarkerRecord>();
    
    
    /**
     * Row of date and chart controls, revalidated by showFirstDate after it hides or shows
     * controls.
     */
    private WebPanel dateSelectionPanel;
    
    /**
     * Jump buttons for d2, shown only in single-date mode by showFirstDate(false).
     */
    private WebButton toExp;
    private WebButton toToday;
    private WebButton play;
    
    /**
     * Checked by the playback loops after each frame; pause and the single-step buttons set it
     * true so a loop ends after the frame it is drawing.
     */
    private boolean stopPlay = false;
    
    

    /**
     * Pause in milliseconds between playback frames.
     */
    private WebSpinner delay;
    
    /**
     * Every day key visited by the last run of calculate's day walk, in order; playback moves
     * through it with playIndex.
     */
    private ArrayList<Date> arrayDates = new ArrayList<Date>();
    /**
     * Index into arrayDates of the next frame to draw. The playback loops increase it after each
     * frame, so after a stop it points one past the frame on screen.
     */
    private int playIndex = 0;
    
    /**
     * Probability display choice from the chart menu: in break-even mode calculate searches
     * break-even points (only in P&L mode), otherwise it asks the chart for probabilities at the
     * user markers; displayProbability false is the "Do not show" choice.
     */
    private boolean isMarkerBreakEvenMode = true;
    
    private boolean displayProbability = true;
    
    /**
     * Crosshair display choice: 0 no values, 1 P&L, 2 P&L and probability, as labelled in the
     * chart menu.
     */
    private int crossHairMode = 2;
    
    /**
     * Symbol given to addStockSubscription, kept so unsubscribe removes the same subscription.
     */
    private String oldSubscription = null;
    
    /**
     * Option series of the underlying with snapshot quotes and greeks. It is shared with the
     * trades model and table, every group panel, the option selector and the strike chart, and new
     * option trades take their price and vol from it.
     */
    private OptionSeries optionSeries;
    
    /**
     * Whether optionSeries has been loaded; init loads it on first use and calcPositions loads it
     * if init has not.
     */
    private boolean initialized = false;
    
    /**
     * Statistics labels: calculateMaxProfitLoss fills the max profit and loss labels during
     * calculate, and calculatePnL fills cost, value and P&L when the statistics popover opens.
     */
    private WebLabel maxProfit;
    private WebLabel maxLoss;
    private WebLabel maxProfitAt;
    private WebLabel maxLossAt;
    private WebLabel breakEvenAt;
    private WebLabel costLabel;
    private WebLabel valueLabel;
    private WebLabel pnlLabel;
    
    /**
     * Busy flag shared by calculate, updateVols, playData and playDataFull: each returns at once
     * if it is set, sets it while working and clears it when done.
     */
    private boolean lockObj = false;

    private WhatIfPositionPanelSettings settings;
    
    /**
     * Greeks calculator reused by every calculateRealTime call.
     */
    private OGreeks realTimeGreeks = new OGreeks();

    /**
     * Mid of the latest underlying bid and ask, set by onQuote and by getPrices.
     */
    private double stockPrice = 0;
    /**
     * Cash amount from a cash row of an imported strategy; calcPositions adds it to the realized
     * cash on the CASH position.
     */
    private double importedCash = 0;

    private SingleExpOptionSelectorPanel singleExpOptionSelectorPanel;

    private MarkersPanel markersPanel;

    /**
     * Latest 30-day implied vol of the underlying, read once in the constructor; calculate uses it
     * to turn sigma markers into prices.
     */
    private double iVol = 0;
    
    private Object lock = new Object();

    private WebAccordion tradesAccordion = new WebAccordion(BoxOrientation.top);
    /**
     * Holds the group panels as panes once there are two or more groups; at most two panes can be
     * expanded at once.
     */
    private WebAccordion positionsAccordion = new WebAccordion(BoxOrientation.top);
 
    /**
     * Container of the group area: it holds either the lone original group panel or
     * positionsAccordion.
     */
    private WebPanel mainPane;

    /**
     * Group panels by key, and the same panels in creation order, where index 0 is the original
     * group. Every method that adds or removes a group updates both, and calculate, the chart and
     * the saved record index the array.
     */
    private Map<String, GroupPositionPanel> groupsMap = new TreeMap<String, GroupPositionPanel>();
    private ArrayList<GroupPositionPanel> groupsArray = new ArrayList<GroupPositionPanel>();
    
    /**
     * Fires every 30 seconds; while isAutoUpdate is on it moves d1 to now, whose date listener
     * then recalculates when isDateTrigger is set.
     */
    private Timer timer;
    private boolean isAutoUpdate = false;
    
    /**
     * Heat map panel; calculate passes it the last group's positions, the end-of-walk date, the
     * trade price and the cost.
     */
    private HeatPanel heatPanel;

    /**
     * Overlay component
     */
    private WebProgressOverlay overlay = new WebProgressOverlay();
    /**
     * Wait popover created by showWait and disposed by hideWait, so hideWait needs an earlier
     * showWait.
     */
    private WebNotification waitNotification;
    private WebPopOver waitPopOver;
    
    

    
    

    /**
     * Internal frame of this panel.
     *
     * @return Internal frame of this panel
     */
    public JInternalFrame getInternalFrame() {
        return internalFrame;
    }
    /**
     * Standalone launcher: loads user settings, switches to paper trading, sets 12 point Verdana
     * fonts and the default skin, then opens the panel in its own frame with an empty description
     * and underlying and no settings object.
     */
    public static void main(String[] args){
        Util.userSettings.loadSettings();
        Util.isPaperTrading = true;
        Util.testStart();
        WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
        WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont((float) 12);
        WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont((float) 12);

        WebLookAndFeel.install(DefaultSkin.class);
        PositionTabPanelWithGroups panel = new PositionTabPanelWithGroups("", "", null);
        ComponentFactory.createFrame("PosTab", panel);
    }

    
    public void setInternalFrame(JInternalFrame internalFrame) {
        this.internalFrame = internalFrame;
    }
    
    
    /**
     * Order matters here: the settings must be set before their lists are read, the labels must
     * exist before init builds the panels and before any quote callback writes to them, and
     * subscriptions start only after init has created the charts they update. The settings
     * argument must not be null, since it is stamped with key, underlying and description right
     * away.
     */
    public PositionTabPanelWithGroups(String description, String underlying, WhatIfPositionPanelSettings settings) {
        
         // Periodically moves the first date to now while auto update is on
         ActionListener taskPerformer = new ActionListener() {

        public void actionPerformed(ActionEvent evt) {
            if(isAutoUpdate){
              if(d1 != null) d1.setDate(new Date());
            }
        }
    };
        // 30 000 ms repeating timer; coalescing folds ticks that queue up while the event thread
        // is busy into one.
        timer = new Timer(1000*30, taskPerformer);
        timer.setRepeats(true);
        timer.setCoalesce(true);
        timer.start();
        
        loading = true;
        
        
        this.description = description;
        this.underlying = underlying;
        
        setSettings(settings);
        
        // Stamped so that the settings, and anything saved from them, identify this panel and its
        // underlying.
        settings.setKey(key);
        settings.setUnderlying(underlying);
        settings.setDescription(description);

        // Markers, trades and positions come from the settings object and become this panel's
        // working lists.
        markerdata = settings.getMarkerRecords();
        trades = settings.getTradeRecords();
        positions = settings.getPositionRecords();

        // Cash row: positionType 2 marks cash, so clearPositioins keeps it and calcPositions
        // writes realized cash plus importedCash into its price; with size 1, price times size in
        // calculateMaxProfitLoss equals that cash amount.
        WhatIfPositionRecord cashRecord = new WhatIfPositionRecord();
        cashRecord.setSymbol("CASH");
        cashRecord.setPrice(0);
        cashRecord.setSize(1);
        cashRecord.setIsoriginal(false);
        cashRecord.setPositionType(2);
        positions.add(cashRecord);
        
        

        // Every value label starts at "0.00" until the first quote, trade or calculation writes
        // it.
        bidLabel = ComponentFactory.getValueLabel("0.00");
        askLabel = ComponentFactory.getValueLabel("0.00");
        tradeLabel = ComponentFactory.getValueLabel("0.00");
        changeLabel = ComponentFactory.getValueLabel("0.00");
        changePctLabel = ComponentFactory.getValueLabel("0.00");
        oL = ComponentFactory.getValueLabel("0.00");
        hL = ComponentFactory.getValueLabel("0.00");
        lL = ComponentFactory.getValueLabel("0.00");
        cL = ComponentFactory.getValueLabel("0.00");
        symbolInfo = ComponentFactory.getTHLabel("");

        deltaLabel = ComponentFactory.getValueLabel("0.00");
        gammaLabel = ComponentFactory.getValueLabel("0.00");
        vegaLabel = ComponentFactory.getValueLabel("0.00");
        thetaLabel = ComponentFactory.getValueLabel("0.00");
        rhoLabel = ComponentFactory.getValueLabel("0.00");

        maxProfit = ComponentFactory.getValueLabel("0.00");
        maxLoss = ComponentFactory.getValueLabel("0.00");
        maxProfitAt = ComponentFactory.getValueLabel("0.00");
        maxLossAt = ComponentFactory.getValueLabel("0.00");
        breakEvenAt = ComponentFactory.getValueLabel("0.00");
        costLabel = ComponentFactory.getValueLabel("0.00");
        valueLabel = ComponentFactory.getValueLabel("0.00");
        pnlLabel = ComponentFactory.getValueLabel("0.00");
        
        // init builds the components first; then this panel is registered for stream callbacks
        // under its key and for dispatcher messages, and subscribe fills the header from a
        // snapshot quote and seeds trade.
        init();
         Util.theClient.addStockSubscriber(this,key);
         Util.messageDispacher.addListener(this);
        subscribe();


        // The latest 30-day implied vol is the last element of the list returned by THAPI; iVol
        // and the chart both get it, and the chart gets 0 when the list is null or empty, while
        // iVol stays 0.
        iVol = 0;
        List<ORATsModel> list = THAPI.getORATsForTicker(underlying, 1.00);
        if(list != null){
            if(list.size() > 0) {
                iVol = (double)list.get(list.size() - 1).getIv30d();
                pnlChart.setiVol(list.get(list.size() - 1).getIv30d());
            }
            else pnlChart.setiVol((double)0);
        }else pnlChart.setiVol((double)0);

        // The stream subscription starts after the snapshot, so streamed trades and quotes
        // overwrite the snapshot values.
        subscribeStream();
        
        // From here on calculate runs when triggered.
        loading = false;
        
    }
    
    /**
     * Adds a scenario group. When exactly one group exists, mainPane's content is first swapped
     * for positionsAccordion and that group becomes a pane titled "Original position", then the
     * new group is added as a pane; with more groups only the new pane is added. With isFromDb the
     * new group starts from empty settings and fromKey is not read, otherwise it gets a copy of
     * the fromKey group's settings, so fromKey must then be a key of groupsMap. Each call ends in
     * single-date mode through showFirstDate(false).
     */
    public void createGroup(String name, String fromKey, boolean isFromDb){
        if(groupsMap.size() == 1){
            mainPane.removeAll();
            mainPane.add(positionsAccordion);
            for (Map.Entry<String, GroupPositionPanel> entry : groupsMap.entrySet()) {
                positionsAccordion.addPane(entry.getValue().getKey(),Util.languageUtil.getString("Original position"), entry.getValue());
                positionsAccordion.expandPane(entry.getValue().getKey());
            }
            
            // A blank name becomes "Group " plus the count before adding: with only the original
            // group present the first added group is "Group 1".
            if(name.length() == 0) name = Util.languageUtil.getString("Group ") + (groupsMap.size());


            WhatIfPositionPanelSettings tmpSettings  = new WhatIfPositionPanelSettings();
            
            if(!isFromDb){
                // The copy constructor gives the new group its own settings object, so editing one
                // group does not touch the group it was copied from.
                tmpSettings = new WhatIfPositionPanelSettings(groupsMap.get(fromKey).getSettings());
            }
            
            // The group gets this panel as its owner and shares the same option series.
            GroupPositionPanel positionPanel = new GroupPositionPanel(this, name, underlying, tmpSettings, false, true, optionSeries);
            groupsMap.put(positionPanel.getKey(), positionPanel);
            groupsArray.add(positionPanel);
            positionsAccordion.addPane(positionPanel.getKey(),name, positionPanel);
        
            positionPanel.setOptionSeries(optionSeries);
            positionsAccordion.expandPane(positionPanel.getKey());
            // With several groups the first date and its check box are hidden and d2 is reset to
            // today.
            showFirstDate(false);
        }else{
            // Same naming rule: with three groups present the next one is "Group 3".
            if(name.length() == 0) name = Util.languageUtil.getString("Group ") + (groupsMap.size());

            WhatIfPositionPanelSettings tmpSettings  = new WhatIfPositionPanelSettings();
            
            if(!isFromDb){
                tmpSettings = new WhatIfPositionPanelSettings(groupsMap.get(fromKey).getSettings());
            }
            
            GroupPositionPanel positionPanel = new GroupPositionPanel(this, name, underlying, tmpSettings, false, true, optionSeries);
            groupsMap.put(positionPanel.getKey(), positionPanel);
            groupsArray.add(positionPanel);
            positionsAccordion.addPane(positionPanel.getKey(),name, positionPanel);

            

            positionPanel.setOptionSeries(optionSeries);
            positionsAccordion.expandPane(positionPanel.getKey());
            showFirstDate(false);
        }
        
    }
    
    /**
     * Removes a group after the user confirms with the group's title read from its accordion
     * header. When two groups exist, the remaining group is taken out of the accordion, selected
     * and placed straight in mainPane, and two-date mode returns; with more groups only the pane
     * is removed. Results are then recalculated with d2 reset to getExpiration.
     */
    public void removeGroup(final String key){
        AbstractHeaderPanel header = (AbstractHeaderPanel) positionsAccordion.getPane(key).getHeader();
        AbstractTitleLabel label = (AbstractTitleLabel) header.getTitle();
        label.getText();
        
        // showConfirmDialog offers yes, no and cancel; only yes equals OK_OPTION, so no, cancel or
        // closing the dialog leave the group in place.
        if(JOptionPane.showConfirmDialog(PositionTabPanelWithGroups.this, Util.languageUtil.getString("Remove group ") + label.getText()) != JOptionPane.OK_OPTION) return;
        
        if(groupsMap.size() == 2){
            // remove on the map returns the panel, which is then removed from the array, keeping
            // both collections in step.
            groupsArray.remove(groupsMap.remove(key));
            positionsAccordion.removeAll();
            mainPane.remove(positionsAccordion);
        
            for (Map.Entry<String, GroupPositionPanel> entry : groupsMap.entrySet()) {
                GroupPositionPanel panel = entry.getValue();
                panel.setSelected(true);
                mainPane.add(panel);
                panel.revalidate();
                panel.setVisible(true);
                mainPane.revalidate();
            }
            showFirstDate(true);
            
        }else if(groupsMap.size() > 2){
            positionsAccordion.removePane(key);
        
            // The selection is read from the map before the group is removed from it, since get
            // returns null afterwards.
            if(groupsMap.get(key).isSelected())
                    groupsArray.get(0).setSelected(true);
         
            groupsArray.remove(groupsMap.remove(key));
        
        }

        updateDisplay(true);
    }
    
    /**
     * Renames the group's accordion pane and its description; because groupResultsMap is keyed by
     * description, the next calculation files the group's results under the new name. d2 is left
     * as it is.
     */
    public void renameGroup(String key, String name){
        positionsAccordion.getPane(key).setHeader(null,name);
        groupsMap.get(key).setDescription(name);
        updateDisplay(false);
    }
    
    
    public int getGroupCount(){
        return groupsMap.size();
    }
    
    /**
     * Queues a recalculation on the event thread; synchronized only covers queueing, the work runs
     * later. isDateTrigger is cleared around the work so moving d2 to getExpiration does not fire
     * a second calculate, and with recalcDate false d2 keeps its current date.
     */
    public synchronized void updateDisplay(final boolean recalcDate){
        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

        @Override
        public void run() {
            isDateTrigger = false;
            if(recalcDate) d2.setDate(getExpiration());
            calculate();
            isDateTrigger = true;
            
        }
    });

    }
    
    
    
    
    /**
     * Loads the option series once, then lays out the panel: a vertical split with the results
     * panel on top and the group area below, and a collapsible option selector on the west side.
     * The trades model is created here because createResultsPanel, called further down, reads its
     * data when it builds the chart.
     */
    private void init(){

        long start = System.currentTimeMillis();
        // The option series is loaded only once per instance, with its quotes and greeks, which
        // legs added from it take. It must exist before the trades model and any group are
        // created, since both take it.
        if(!initialized){
            // The series is loaded before any model or group is created here, since the trades
            // model and the option selector both take it.
            optionSeries = Util.loadOptionSeriesNotNormalized(underlying);
            optionSeries.initWithSnapshot();
            optionSeries.initWithGreeks();
            initialized = true;
        }
        // Timing output of the series load in milliseconds.
        System.out.println("Init " + (System.currentTimeMillis()-start));

        start = System.currentTimeMillis();
        

        setStyleId(DefaultStyles.headerpanel);
        setLayout(new BorderLayout());

        WebPanel content = ComponentFactory.getWebPanel();
        content.setLayout(new BorderLayout());

        mainPane = ComponentFactory.getWebPanel();
        mainPane.setLayout(new HorizontalFlowLayout(0, true));
        content.add(mainPane,BorderLayout.CENTER);


        // The trades model uses the trade list from the settings and the loaded series.
        modelTrades = new WhatIfTradeTableModel(key, optionSeries);
        modelTrades.setColumns(WhatIfTradeColumns.columns);
        modelTrades.setData(trades);


        // Opening a third group pane closes one of the two already expanded.
        positionsAccordion.setMaximumExpandedPaneCount(2);
        

        WebMultiSplitPane splitPane = new WebMultiSplitPane(com.alee.api.data.Orientation.vertical);
        splitPane.setContinuousLayout(true);
        splitPane.setOneTouchExpandable(true);
        // createResultsPanel also creates d1, d2, the charts, the heat panel, the markers panel
        // and the comparison tables, so every later method that reads those fields depends on this
        // call.
        splitPane.add(createResultsPanel(), -1.0);
        splitPane.add(content, -1.0);

        createPanelButton();


        WebPanel leftSide = ComponentFactory.getWebPanel();
        leftSide.setLayout(new HorizontalFlowLayout());

        

        WebPanel optionsPanel = ComponentFactory.getWebPanel();
        optionsPanel.setLayout(new BorderLayout());
        WebCollapsiblePane collapsiblePane = new WebCollapsiblePane(optionsPanel);
        collapsiblePane.setHeaderPosition(BoxOrientation.right);
        collapsiblePane.setStyleId(DefaultStyles.strategycollapsiblepane);
        collapsiblePane.setTitle(Util.languageUtil.getString("Options"));
        // The options pane starts collapsed; the selector is refreshed only when it is expanded.
        collapsiblePane.setExpanded(false);
        ((JLabel)collapsiblePane.getTitleComponent()).setHorizontalAlignment(JLabel.CENTER);

        optionsPanel.add(createOptionsPanel2(),BorderLayout.CENTER);
        // A wait cursor shows while the pane opens; once expanded the selector reloads its data
        // and scrolls to the at-the-money strikes, and the cursor is reset on expand or collapse.
        collapsiblePane.addCollapsiblePaneListener(new CollapsiblePaneListener() {

            @Override
            public void expanding(WebCollapsiblePane pc) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }

            @Override
            public void expanded(WebCollapsiblePane pc) {
                singleExpOptionSelectorPanel.refresh();
                singleExpOptionSelectorPanel.scrollToAtm();
                setCursor(Cursor.getDefaultCursor());
            }

            @Override
            public void collapsing(WebCollapsiblePane pc) {
            }

            @Override
            public void collapsed(WebCollapsiblePane pc) {
                setCursor(Cursor.getDefaultCursor());
            }
        });
        
        leftSide.add(collapsiblePane);
        
        

        add(Box.createVerticalStrut(10),BorderLayout.NORTH);
        add(splitPane,BorderLayout.CENTER);
        add(leftSide,BorderLayout.WEST);

    }

	

	/**
	 * Builds the collapsible list of live account positions in this underlying, one button per
	 * position showing quantity, contract and average price. Clicking a button sends an
	 * add-contract message with this panel's key, which onNewMessage turns into a trade in the
	 * selected group. With no positions for the underlying the empty panel is returned, and an
	 * exception is logged and the panel returned as built so far.
	 */
	private WebPanel createRealPositionsPanel() {
		WebPanel panel=ComponentFactory.getWebPanel();
		panel.setLayout(new BorderLayout());
		try{

			WebPanel content=ComponentFactory.getWebPanel();
			content.setLayout(new VerticalFlowLayout());
			WebScrollPane pane=new WebScrollPane(DefaultStyles.th_scrollpane,content);
			List<TradeHawkPosition> accountPositions=Util.positionManager.getAccountPositionsMapByUnderlying().get(underlying);
			if(accountPositions==null){
				return panel;
			}
			// Sort order: an equity on the left side sorts first, options sort by earlier
			// expiration and then by lower strike, and anything else returns 1.
			Collections.sort(accountPositions, new Comparator<TradeHawkPosition>() {

				@Override
				public int compare(TradeHawkPosition o1, TradeHawkPosition o2) {
					if(Util.isEquity(o1.getPosition().getSymbol()))
						return -1;
					if(Util.getExpiration(o1.getPosition().getSymbol()).before(Util.getExpiration(o2.getPosition().getSymbol())))
						return -1;
					if(Util.getExpiration(o1.getPosition().getSymbol()).after(Util.getExpiration(o2.getPosition().getSymbol())))
						return 1;
					if(Util.getStrike(o1.getPosition().getSymbol())<Util.getStrike(o2.getPosition().getSymbol()))
						return -1;
					return 1;
				}
			});
			Util.positionManager.getSymbolwiseAccountPositions();
			for (TradeHawkPosition position:accountPositions) {
				String str=position.getPosition().getSymbol();
				// Only positions whose stock symbol equals the underlying, ignoring case, get a
				// button.
				if(Util.getStockSymbol(str).equalsIgnoreCase(underlying)){
						TradeHawkPosition pos=Util.positionManager.getAccountPositionBySymbol(str);
						if(Util.isOption(pos.getPosition().getSymbol())){
							OptionContract oc=new OptionContract(pos.getPosition().getSymbol());
							int qty=pos.getPosition().getQuantity().intValue();
							// Average price per share of an option position: cost basis divided by
							// quantity and by the 100 multiplier, so a cost basis of 500 for 2
							// contracts gives 2.50.
							double price=pos.getPosition().getCostBasis()/pos.getPosition().getQuantity()/100d;
							WebButton button=new WebButton(Util.fInteger(qty)+"   "+Util.getContractName(pos.getPosition().getSymbol())+"  @  "+Util.fDouble(price));
							button.setStyleId(DefaultStyles.detailsinfobutton);
							button.setActionCommand(pos.getPosition().getSymbol());
							content.add(Box.createVerticalStrut(5),button,Box.createVerticalStrut(5));
							button.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									OGreeks greeks=new OGreeks();
									TradeHawkPosition pos=Util.positionManager.getAccountPositionBySymbol(e.getActionCommand());
									// The record takes the position's quantity, the per-share
									// average price from the enclosing loop, position type 1,
									// selected, and an implied vol solved from that price at the
									// current trade price.
									WhatIfTradeRecord rec=new WhatIfTradeRecord(pos.getPosition().getSymbol(), 
											pos.getPosition().getQuantity().intValue(), 
											price, 1, true,greeks.calcImplied(oc, trade, price, System.currentTimeMillis()),key,false);
									Gson gson=new Gson();
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_ADD_POSITION_CONTRACT, gson.toJson(rec));
								}
							});
						}
						else{
							int qty=pos.getPosition().getQuantity().intValue();
							// Average price of an equity position is cost basis over quantity: 10
							// 000 for 100 shares gives 100.
							double price=pos.getPosition().getCostBasis()/pos.getPosition().getQuantity();
							
							WebButton button=new WebButton(Util.fInteger(qty)+"   "+pos.getPosition().getSymbol()+"  @  "+Util.fDouble(price));
							button.setStyleId(DefaultStyles.detailsinfobutton);
							button.setActionCommand(pos.getPosition().getSymbol());
							content.add(Box.createVerticalStrut(5),button,Box.createVerticalStrut(5));
							button.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent e) {
									OGreeks greeks=new OGreeks();
									TradeHawkPosition pos=Util.positionManager.getAccountPositionBySymbol(e.getActionCommand());
									// Equity record: position type 0 and no implied vol.
									WhatIfTradeRecord rec=new WhatIfTradeRecord(pos.getPosition().getSymbol(), 
											pos.getPosition().getQuantity().intValue(), 
											pos.getPosition().getCostBasis().doubleValue()/pos.getPosition().getQuantity().doubleValue(), 0, true,0,key,false);
									Gson gson=new Gson();
									Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_ADD_POSITION_CONTRACT, gson.toJson(rec));
								}
							});
						}
				}
			}
			panel.add(pane,BorderLayout.CENTER);
		}
		catch(Exception e){
			Util.handleException(e);
		}
		return panel;
	}
	/**
	 * Option selector bound to this panel's key and loaded with the shared series.
	 */
	private WebPanel createOptionsPanel2() {
		WebPanel panel=ComponentFactory.getWebPanel();
		panel.setLayout(new BorderLayout());
		singleExpOptionSelectorPanel=new SingleExpOptionSelectorPanel(key, false);
		singleExpOptionSelectorPanel.loadData(optionSeries,underlying);
		panel.add(singleExpOptionSelectorPanel,BorderLayout.CENTER);
		return panel;
	}
	/**
	 * Builds a trades table with a new trades model over the same trade list and the shared
	 * series, replacing the modelTrades and tableTrades fields.
	 */
	private WebPanel createTradesCenterPanel() {
		WebPanel panel=ComponentFactory.getWebPanel();
		panel.setLayout(new BorderLayout());
		modelTrades=new WhatIfTradeTableModel(key,optionSeries);
		modelTrades.setColumns(WhatIfTradeColumns.columns);
		modelTrades.setData(trades);
		tableTrades=new WhatIfTradeTable(modelTrades,key,optionSeries);
		tableTrades.setStyleId(DefaultStyles.thtable);
		tableTrades.getTableHeader().putClientProperty("styleId", DefaultStyles.thtableheader);
		// Column i of the table model matches entry i of WhatIfTradeColumns, whose width becomes
		// the preferred width.
		for(int i=0;i<WhatIfTradeColumns.columns.size();i++){
			TableColumn col=tableTrades.getColumnModel().getColumn(i);
			THColumnInfo info=WhatIfTradeColumns.columns.get(i);
			col.setPreferredWidth(info.getWidth());
		}
		WebScrollPane pane=new WebScrollPane(DefaultStyles.th_scrollpane,tableTrades);
		panel.add(pane,BorderLayout.CENTER);
		return panel;
	}
	/**
	 * Builds a positions table with a new model, replacing the modelPositions and tablePositions
	 * fields; widths come from WhatIfPositionsColumns by index.
	 */
	private WebPanel createPositionsCenterPanel() {
		WebPanel panel=ComponentFactory.getWebPanel();
		panel.setLayout(new BorderLayout());
		modelPositions=new WhatIfPositionsTableModel(key);
		modelPositions.setColumns(WhatIfPositionsColumns.columns);
		tablePositions=new WhatIfPositionsTable(modelPositions,key);
		tablePositions.setStyleId(DefaultStyles.thtable);
		tablePositions.getTableHeader().putClientProperty("styleId", DefaultStyles.thtableheader);
		for(int i=0;i<WhatIfPositionsColumns.columns.size();i++){
			TableColumn col=tablePositions.getColumnModel().getColumn(i);
			THColumnInfo info=WhatIfPositionsColumns.columns.get(i);
			col.setPreferredWidth(info.getWidth());
		}
		WebScrollPane pane=new WebScrollPane(DefaultStyles.th_scrollpane,tablePositions);
		panel.add(pane,BorderLayout.CENTER);
		
		return panel;
	}
	/**
	 * Toolbar of trade actions. Each one that changes trades edits the trades model and then runs
	 * calcPositions before calculate, since calculate prices positions, not trades.
	 */
	private WebPanel createTradeMenuPanel() {
		WebPanel panel=ComponentFactory.getWebPanel();
		panel.setLayout(new HorizontalFlowLayout(5,true));
		ImageIcon icon=new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/plus-option.png"));
		WebButton addOptions=new WebButton(DefaultStyles.header_panelbutton);
		addOptions.setIcon(icon);
		addOptions.setText(Util.languageUtil.getString("Add Option Trade"));
		addOptions.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The new option trade is one at-the-money call of the first expiration in the
				// series at its mid price with the contract's implied vol; a bid of 1.20 and ask
				// of 1.30 give 1.25. The series needs at least one expiration.
				ArrayList<OptionExpiration> expirations=optionSeries.getExpirations();
				OptionContract oc=expirations.get(0).getAtmOptionPair().getCall();
				WhatIfTradeRecord rec=new WhatIfTradeRecord(oc.getSymbol(), 1, (oc.getBid()+oc.getAsk())/2, 1, true, oc.getIvol(),key,false);
				modelTrades.addData(rec);
				calcPositions();
				// d2 is moved to getExpiration without firing its listener, then calculate runs
				// once.
				isDateTrigger=false;
				d2.setDate(getExpiration());
				calculate();
				isDateTrigger=true;
			}
		});
		
		icon=new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/plus-option.png"));
		WebButton addStock=new WebButton(DefaultStyles.header_panelbutton);
		addStock.setIcon(icon);
		addStock.setText(Util.languageUtil.getString("Add Equity Trade"));

		icon=new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/cancel.png"));
		WebButton clear=new WebButton(DefaultStyles.header_panelbutton);
		clear.setIcon(icon);
		clear.setText(Util.languageUtil.getString("Clear Trades"));

		icon=new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/ticket-Icon2.png"));
		WebButton tradeBtn=new WebButton(DefaultStyles.header_panelbutton);
		tradeBtn.setIcon(icon);
		tradeBtn.setText(Util.languageUtil.getString("Send to ticket"));
		
		icon=new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/edit.png"));
		WebButton editBtn=new WebButton(DefaultStyles.header_panelbutton);
		editBtn.setIcon(icon);
		editBtn.setText(Util.languageUtil.getString("Edit Strikes"));

		
		panel.add(addOptions,addStock,clear,tradeBtn,editBtn);
		
		// Opens a strike chart over the current positions and trades in a popover under the button
		// that closes when it loses focus.
		editBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				WebPopOver popOver=new WebPopOver(PositionTabPanelWithGroups.this);
				WebPanel container=ComponentFactory.getWebPanel();
				container.setLayout(new BorderLayout());
				container.add(Box.createVerticalStrut(10),BorderLayout.NORTH);
				container.add(Box.createHorizontalStrut(10),BorderLayout.EAST);
				container.add(Box.createHorizontalStrut(10),BorderLayout.WEST);
				container.add(new OptionSelectorChart(optionSeries,positions,modelTrades.getData(),key),BorderLayout.CENTER);
				popOver.add(container);
				popOver.setCloseOnFocusLoss(true);
				popOver.getRootPane().setOpaque(true);
				popOver.show(editBtn,PopOverDirection.down);
			}
		});
		// Sends the trades marked for trading to an order ticket: none does nothing, more than
		// four shows a message, a single equity trade goes to the equity ticket, and any other set
		// of one to four goes to the options ticket as a JSON list; three option legs, for
		// example, take the options path.
		tradeBtn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				ArrayList<Object> data=modelTrades.getData();
				ArrayList<WhatIfTradeRecord> trades=new ArrayList<WhatIfTradeRecord>();
				for(Object o:data){
					if(!((WhatIfTradeRecord)o).isForTrade()){
						continue;
					}
					trades.add((WhatIfTradeRecord)o);
				}
				if(trades.size()==0){
					return;
				}
				if(trades.size()>4){
					WebOptionPane.showMessageDialog(tradeBtn, "Only up to 4 spread legs are allowed");
					return;
				}
				if(trades.size()==1){
					if(Util.isEquity(trades.get(0).getSymbol())){
						Gson gson=new Gson();
						Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_SEND_EQUITY_TO_TICKET,gson.toJson(trades.get(0)));
						return;
					}
				}
				if(trades.size()>=1){
					Gson gson=new Gson();
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_SEND_OPTIONS_TO_TICKET, gson.toJson(trades));
					return;
				}
			}
		});

		// Adds a 100 share trade in the underlying at the last trade price.
		addStock.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				WhatIfTradeRecord rec=new WhatIfTradeRecord(underlying, 100, trade, 0, true, 0,key,false);
				modelTrades.addData(rec);
				calcPositions();
				calculate();
			}
		});
		// After confirmation removes the user-added trades and recalculates positions and results.
		clear.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(WebOptionPane.showConfirmDialog(PositionTabPanelWithGroups.this, "Remove trades?") ==WebOptionPane.YES_OPTION){
					modelTrades.removeUserTrades();
					calcPositions();
					calculate();
				}
			}
		});

		
		// Asks the dispatcher to remove this tab after confirmation and stops this panel's
		// subscriptions and timer.
		WebButton removeButton=new WebButton("Remove Tab");
		removeButton.setStyleId(DefaultStyles.header_panelbutton);
		removeButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(WebOptionPane.showConfirmDialog(PositionTabPanelWithGroups.this, "Remove tab and delete all positions?") ==WebOptionPane.YES_OPTION){
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_REMOVE_POSITION_TAB,PositionTabPanelWithGroups.this.getKey());
				}
				unsubscribe();
			}
		});
		
		WebPanel removePanel=ComponentFactory.getWebPanel();
		removePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		removePanel.add(removeButton);
		panel.add(removePanel);
		
		return panel;
	}
	/**
	 * Builds the header strip for this tab: the check box shows or hides the internal frame and
	 * requests a new layout, the description button selects the tab, the cancel button removes it,
	 * and the zoom button selects the tab and maximizes its frame.
	 */
	private void createPanelButton(){
		panelButton=ComponentFactory.getWebPanel();
		panelButton.setLayout(new HorizontalFlowLayout());
		panelButton.setBorder(BorderFactory.createLineBorder(ComponentFactory.colorGray,1,true));
		b=new WebButton(description);
		b.setStyleId(DefaultStyles.header_panelbutton);
		c=new WebCheckBox();
		c.setSelected(true);
		c.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				getInternalFrame().setVisible(c.isSelected());
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_LAYOUT, null);

			}
		});
		
		ImageIcon icon=new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/cancel.png"));
		WebButton removeButton=new WebButton();
		removeButton.setStyleId(DefaultStyles.header_panelbutton);
		removeButton.setIcon(icon);
		removeButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(WebOptionPane.showConfirmDialog(PositionTabPanelWithGroups.this, "Remove tab and delete all positions?") ==WebOptionPane.YES_OPTION){
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_REMOVE_POSITION_TAB,PositionTabPanelWithGroups.this.getKey());
				}
				unsubscribe();
			}
		});
		WebButton expand=new WebButton();
		icon=new ImageIcon(getClass().getResource(Util.getThemeName()+"/images/buttons/zoom-in.png"));
		expand.setStyleId(DefaultStyles.header_panelbutton);
		expand.setIcon(icon);
		
		panelButton.add(Box.createVerticalStrut(30),Box.createHorizontalStrut(10),c,Box.createHorizontalStrut(10),b,Box.createHorizontalStrut(10),removeButton,Box.createHorizontalStrut(10),expand,Box.createHorizontalStrut(10));
		b.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
			Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_SELECT_POSITION_TAB,PositionTabPanelWithGroups.this.getKey());
			}
		});
		expand.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_SELECT_POSITION_TAB,PositionTabPanelWithGroups.this.getKey());
				try {
					// Turning maximize off and back on makes the frame maximize again even when it
					// already was maximized.
					internalFrame.setMaximum(false);
					internalFrame.setMaximum(true);
				} catch (PropertyVetoException e1) {
					Util.handleException(e1);
				}
			}
		});
	}
	/**
	 * Creates an internal frame holding a results panel. createResultsPanel builds new charts,
	 * date fields, tables and markers panel and reassigns their fields, so after this call the
	 * panel works with the new components.
	 */
	private void createChartWindow() {
		internalFrame=new JInternalFrame(description,true, false, true, true);
		try{
			ImageIcon icon=new ImageIcon(Util.class.getResource(Util.getThemeName()+"/images/charts/w.png"));
			internalFrame.setFrameIcon(icon);
			internalFrame.add(createResultsPanel());
			internalFrame.pack();
			internalFrame.setClosed(false);
			internalFrame.setVisible(true);
			internalFrame.setIcon(false);
		}
		catch (PropertyVetoException e) {
			Util.handleException(e);
		}
		
	}
	/**
	 * Marks this tab as selected or not with a light or dark border and the matching button style;
	 * the change runs on the event thread.
	 */
	public void setselected(final boolean selected) {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				if(selected){
					panelButton.setBorder(BorderFactory.createLineBorder(new Color(150,150,150),1,true));
					b.setStyleId(DefaultStyles.header_panelbutton);
				}
				else{
					panelButton.setBorder(BorderFactory.createLineBorder(new Color(55,55,55),1,true));
					b.setStyleId(DefaultStyles.header_panelbuttonsnormal);
				}
			}
		});
	}
	public WebPanel getPanelButton() {
		return panelButton;
	}

	@Override
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}

    /**
     * Only trades of the underlying are handled. The trade price is stored, passed to the markers
     * panel and moved on the chart, and change against the previous close is computed before the
     * labels are updated on the event thread.
     */
    @Override
    public void onTrade(OEvvetiaMarketData_Rec data) {
        if(data.getSymbol().equalsIgnoreCase(underlying)) {
            trade = Double.valueOf(data.getLast());
            markersPanel.setTrade(trade);
            pnlChart.updateLastTradeMarker(trade, markerdata);
            double change = trade - prevClose;
            // Percent change is taken against the previous close. Example: trade 105, prevClose
            // 100 gives change 5 and pct 5. Before a previous close is known (0) it shows 0.
            double pct = prevClose == 0 ? 0 : change / prevClose * 100.0;
            // Labels are written on the event thread; a change of zero or more uses the positive
            // style, a drop the negative style.
            CoreSwingUtils.invokeOnEventDispatchThread(() -> {
                tradeLabel.setText(Util.ffDouble(Double.valueOf(data.getLast())));
                changeLabel.setText(Util.ffDouble(change));
                changePctLabel.setText(Util.ffDouble(pct) + "%");
                if (change >= 0) {
                    changeLabel.setStyleId(DefaultStyles.positivedata);
                    changePctLabel.setStyleId(DefaultStyles.positivedata);
                } else {
                    changeLabel.setStyleId(DefaultStyles.negativedata);
                    changePctLabel.setStyleId(DefaultStyles.negativedata);
                }
            });
        }
    }

    /**
     * A quote for the underlying updates the bid and ask labels and stockPrice and recomputes
     * real-time greeks on the event thread; a quote for any symbol updates the positions model's
     * prices once a model exists. Exceptions are logged so the stream callback keeps running.
     */
    @Override
    public void onQuote(OEvvetiaMarketData_Rec data) {
        try {
            if(data.getSymbol().equalsIgnoreCase(underlying)){
                CoreSwingUtils.invokeOnEventDispatchThread(()->{
                    bidLabel.setText(Util.ffDouble(data.getBid()));
                    askLabel.setText(Util.ffDouble(data.getAsk()));
                    // Mid of bid and ask: 99.90 and 100.10 give 100.00.
                    stockPrice=(data.getBid()+data.getAsk())/2;
                    calculateRealTime();
                });
            }
            if(modelPositions!=null)
                modelPositions.updatePrices(data.getSymbol(),data.getBid(),data.getAsk());
        }catch (Exception e){
            Util.handleException(e);
        }
    }

    @Override
    public void onSummary(OEvvetiaMarketData_Rec data) {

    }
    /**
     * Undoes the constructor's registrations: the stream subscription for oldSubscription, the
     * subscriber entry, the dispatcher listener and the timer. After this the panel gets no more
     * quotes, trades or messages.
     */
    public void unsubscribe(){
        Util.theClient.removeStockSubscription(this,oldSubscription);
        Util.theClient.removeStockSubscriber(this,key);
        Util.messageDispacher.removeListener(this);
        timer.stop();
    }
    /**
     * Fills the header from one snapshot quote of the underlying and seeds trade and the chart
     * price with its last price. symbolInfo is cleared first, so it stays blank when the quote or
     * its list is missing, and only the first quote in the list is used.
     */
    private void subscribe() {

            try {
                OEvvetiaQuotes_Rec rec = OEvvetiaAPI.getQuotes(underlying);
                symbolInfo.setText("");
                
                if(rec==null)
                    return;
                if(rec.getQuotes()==null)
                    return;

                if(rec.getQuotes().getQuote()==null)
                    return;
                trade = rec.getQuotes().getQuote().get(0).getLast();
                symbolInfo.setText(rec.getQuotes().getQuote().get(0).getDescription());
                tradeLabel.setText(Util.ffDouble(rec.getQuotes().getQuote().get(0).getLast()));
                bidLabel.setText(Util.ffDouble(rec.getQuotes().getQuote().get(0).getBid()));
                askLabel.setText(Util.ffDouble(rec.getQuotes().getQuote().get(0).getAsk()));
                pnlChart.setPrice(rec.getQuotes().getQuote().get(0).getLast());

                if (rec.getQuotes().getQuote().get(0).getOpen() != null)
                    oL.setText(Util.ffDouble(rec.getQuotes().getQuote().get(0).getOpen()));

                if (rec.getQuotes().getQuote().get(0).getHigh() != null)
                    hL.setText(Util.ffDouble(rec.getQuotes().getQuote().get(0).getHigh()));

                if (rec.getQuotes().getQuote().get(0).getLow() != null)
                    lL.setText(Util.ffDouble(rec.getQuotes().getQuote().get(0).getLow()));

                // Change and percent use the previous close only when the quote has one: a last of
                // 52 against a previous close of 50 gives 2.00 and 4%.
                if (rec.getQuotes().getQuote().get(0).getPrevclose() != null) {
                    cL.setText(Util.ffDouble(rec.getQuotes().getQuote().get(0).getPrevclose()));
                    prevClose = rec.getQuotes().getQuote().get(0).getPrevclose();
                    double change = rec.getQuotes().getQuote().get(0).getLast() - rec.getQuotes().getQuote().get(0).getPrevclose();
                    double pct = change / prevClose * 100.0;

                        changeLabel.setText(Util.ffDouble(change));
                        changePctLabel.setText(Util.ffDouble(pct) + "%");
                        if (change >= 0) {
                            changeLabel.setStyleId(DefaultStyles.positivedata);
                            changePctLabel.setStyleId(DefaultStyles.positivedata);
                        } else {
                            changeLabel.setStyleId(DefaultStyles.negativedata);
                            changePctLabel.setStyleId(DefaultStyles.negativedata);
                        }
                 
                }
            }catch (Exception e){
                Util.handleException(e);
            }
            

    }

      //streaming
        private void subscribeStream() {
            // The subscribed symbol is kept so unsubscribe removes the same one.
            oldSubscription=underlying;
            Util.theClient.addStockSubscription(this,underlying);
        }
    
    /**
     * Builds the original group from a strategy's orders: option and equity rows become trades at
     * their average fill price and last filled quantity, negated for any side containing "sell",
     * and a cash row sets importedCash. Positions are then netted, d2 moved to the nearest
     * expiration without a recalculation, and an "Original Group" panel using this panel's
     * settings is added to mainPane before one recalculation with updateDisplay.
     */
    public void loadPositionsForStrategy(List<OrderRowData> strat) {
            OGreeks greeks=new OGreeks();

            // add positions
            for (OrderRowData rd : strat) {
                int mult=1;
                if(rd.getOrder().getEvvetiaOrder().getSide().contains("sell"))
                    mult=-1;

                if (rd.isOption()) {
                    // Bid and ask are both set to the order price so the implied vol is solved
                    // from that price.
                    OptionContract oc=new OptionContract(rd.getOrder().getEvvetiaOrder().getOptionSymbol());
                    oc.setBid(rd.getOrder().getEvvetiaOrder().getPrice());
                    oc.setAsk(rd.getOrder().getEvvetiaOrder().getPrice());
                    WhatIfTradeRecord rec = new WhatIfTradeRecord(rd.getOrder().getEvvetiaOrder().getOptionSymbol(),
                            rd.getOrder().getEvvetiaOrder().getLastFillQuantity().intValue()*mult,
                            rd.getOrder().getEvvetiaOrder().getAvgFillPrice().doubleValue(), 1, true,
                            greeks.calcImplied(oc, trade,
                                    rd.getOrder().getEvvetiaOrder().getPrice(), System.currentTimeMillis()),key,true);

                    modelTrades.addData(rec);
                } else if (rd.isEquity()) {
                    WhatIfTradeRecord rec = new WhatIfTradeRecord(rd.getOrder().getEvvetiaOrder().getSymbol(),
                            rd.getOrder().getEvvetiaOrder().getLastFillQuantity().intValue()*mult,
                            rd.getOrder().getEvvetiaOrder().getAvgFillPrice().doubleValue(), 0, true,
                            0,key,true);

                    modelTrades.addData(rec);
                } else if (rd.isCash()) {
                    importedCash=rd.getOrder().getEvvetiaOrder().getLastFillPrice();
                }
            }


            // A fresh positions model and table replace any earlier ones; calculate later fills
            // the model with each group's positions.
            modelPositions=new WhatIfPositionsTableModel(key);
            modelPositions.setColumns(WhatIfPositionsColumns.columns);
            tablePositions=new WhatIfPositionsTable(modelPositions,key);

            tablePositions.setStyleId(DefaultStyles.thtable);
            tablePositions.getTableHeader().putClientProperty("styleId",DefaultStyles.thtableheader);

            // d2 is moved without triggering calculate, because updateDisplay below runs it once
            // the group exists.
            isDateTrigger=false;
            calcPositions();

            d2.setDate(getExpiration());
            isDateTrigger=true;

            // The original group takes this panel's own settings object and the shared series, and
            // is placed directly in mainPane.
            GroupPositionPanel positionPanel=new GroupPositionPanel(this, Util.languageUtil.getString("Original Group"),
                    underlying,getSettings(),true,false,optionSeries);
            groupsMap.put(positionPanel.getKey(),positionPanel);
            groupsArray.add(positionPanel);
            mainPane.add(positionPanel);
            positionPanel.setOptionSeries(optionSeries);
            updateDisplay(true);

        }
      /**
       * Builds the original group from order ticket legs: option legs become trades of totalSize
       * at the contract's mid price with its implied vol, equity legs trades of size at the mid of
       * the leg's bid and ask, and a side containing "BUY" keeps the size positive while anything
       * else negates it; a SELL leg of 2 becomes -2. The rest follows the same steps as
       * loadPositionsForStrategy.
       */
      public void loadPositionsForSpread(ArrayList<OptionLegRecord> data) {

            // add positions
            for (OptionLegRecord rd : data) {
                if (rd.optionContract!=null) {
                    WhatIfTradeRecord rec = new WhatIfTradeRecord(rd.optionContract.getSymbol(),
                            rd.side.contains("BUY")?rd.totalSize:-1*rd.totalSize,
                            ((rd.optionContract.getBid()+rd.optionContract.getAsk())/2.0), 1, true,
                           rd.optionContract.getIvol(),key,false);

                    modelTrades.addData(rec);
                } else {
                    WhatIfTradeRecord rec = new WhatIfTradeRecord(rd.equitySymbol,
                            rd.side.contains("BUY")?rd.size:-1*rd.size,
                           (rd.bid+rd.ask)/2.0, 0, true,
                            0,key,false);

                    modelTrades.addData(rec);
                }
            }


            modelPositions=new WhatIfPositionsTableModel(key);
            modelPositions.setColumns(WhatIfPositionsColumns.columns);
            tablePositions=new WhatIfPositionsTable(modelPositions,key);

            tablePositions.setStyleId(DefaultStyles.thtable);
            tablePositions.getTableHeader().putClientProperty("styleId",DefaultStyles.thtableheader);

            isDateTrigger=false;
            calcPositions();

            d2.setDate(getExpiration());
            isDateTrigger=true;

            GroupPositionPanel positionPanel=new GroupPositionPanel(this, Util.languageUtil.getString("Original Group"),
                    underlying,getSettings(),true,false,optionSeries);
            groupsMap.put(positionPanel.getKey(),positionPanel);
            groupsArray.add(positionPanel);
            mainPane.add(positionPanel);
            positionPanel.setOptionSeries(optionSeries);
            updateDisplay(true);

        }

        /**
         * Builds the original group from a portfolio group's rows: an option row's price is total
         * cost over quantity over 100, so 300 for 2 contracts gives 1.50, and its implied vol is
         * solved from that price; an equity row's price is total cost over quantity. Quantities
         * are cast to int, so a fractional quantity is truncated.
         */
        public void loadPositionsForGroup(GroupPortfolioPositions group) {
            OGreeks greeks=new OGreeks();

            // add positions
            for (GroupModifyRow rd : group.getSymbolValueMap().values()) {
                if (Util.isOption(rd.getPosition().getPosition().getSymbol())) {
                    OptionContract oc=new OptionContract(rd.getPosition().getPosition().getSymbol());
                    double price=(rd.getTotalCost()/rd.getQty())/100.0;
                    oc.setBid(price);
                    oc.setAsk(price);
                    WhatIfTradeRecord rec = new WhatIfTradeRecord(rd.getPosition().getPosition().getSymbol(),
                           (int) rd.getQty(),
                            price, 1, true,
                            greeks.calcImplied(oc, trade,price, System.currentTimeMillis()),key,true);

                    modelTrades.addData(rec);
                } else  {
                    WhatIfTradeRecord rec = new WhatIfTradeRecord(rd.getPosition().getPosition().getSymbol(),
                            (int)(rd.getQty()),
                            rd.getTotalCost()/rd.getQty(), 0, true,
                            0,key,true);

                    modelTrades.addData(rec);
                }
            }


            modelPositions=new WhatIfPositionsTableModel(key);
            modelPositions.setColumns(WhatIfPositionsColumns.columns);
            tablePositions=new WhatIfPositionsTable(modelPositions,key);

            tablePositions.setStyleId(DefaultStyles.thtable);
            tablePositions.getTableHeader().putClientProperty("styleId",DefaultStyles.thtableheader);

            isDateTrigger=false;
            calcPositions();

            d2.setDate(getExpiration());
            isDateTrigger=true;

            GroupPositionPanel positionPanel=new GroupPositionPanel(this, Util.languageUtil.getString("Original Group"),
                    underlying,getSettings(),true,false,optionSeries);
            groupsMap.put(positionPanel.getKey(),positionPanel);
            groupsArray.add(positionPanel);
            mainPane.add(positionPanel);
            positionPanel.setOptionSeries(optionSeries);
            updateDisplay(true);


        }

        /**
         * Recalculates from trades already in the model, as restored from settings: positions are
         * netted, d2 moved to the nearest expiration and results computed, all with isDateTrigger
         * off so the date change does not start a second run.
         */
        public void loadFromSettings(){
            isDateTrigger=false;
            calcPositions();
            d2.setDate(getExpiration());
            calculate();
            isDateTrigger=true;
        }
      
       /**
        * Builds the original group from the account positions whose stock symbol equals symbol,
        * ignoring case: option positions become trades at cost basis over quantity over 100 with
        * an implied vol solved from that price, equities at cost basis over quantity with no vol.
        */
       public void loadPositionsForSymbol(String symbol) {
            OGreeks greeks=new OGreeks();

            // add positions
            TradePositionActivities positionManager = Util.positionManager;
            Map<String, List<TradeHawkPosition>> data = positionManager.getSymbolwiseAccountPositions();

            for (String positionSymbol : data.keySet()) {
                if(Util.getStockSymbol(positionSymbol).equalsIgnoreCase(symbol)) {
                    TradePositionActivities symbolPositionManager = Util.positionManager;
                    TradeHawkPosition pos = symbolPositionManager.getAccountPositionBySymbol(positionSymbol);


                    if (Util.isOption(pos.getPosition().getSymbol())) {
                        OptionContract oc = new OptionContract(pos.getPosition().getSymbol());
                        double price = (pos.getPosition().getCostBasis() / pos.getPosition().getQuantity()) / 100.0;
                        oc.setBid(price);
                        oc.setAsk(price);
                        WhatIfTradeRecord rec = new WhatIfTradeRecord(pos.getPosition().getSymbol(),
                                pos.getPosition().getQuantity().intValue(),
                                price, 1, true,
                                greeks.calcImplied(oc, trade, price, System.currentTimeMillis()), key, true);
                        modelTrades.addData(rec);
                    } else {
                        WhatIfTradeRecord rec = new WhatIfTradeRecord(pos.getPosition().getSymbol(),
                                pos.getPosition().getQuantity().intValue(),
                                pos.getPosition().getCostBasis() / pos.getPosition().getQuantity(), 0, true,
                                0.0, key, true);

                        modelTrades.addData(rec);
                    }
                }
            }

            // create positions model which is used by calcPositions
            modelPositions=new WhatIfPositionsTableModel(key);
            modelPositions.setColumns(WhatIfPositionsColumns.columns);
            tablePositions=new WhatIfPositionsTable(modelPositions,key);

            tablePositions.setStyleId(DefaultStyles.thtable);
            tablePositions.getTableHeader().putClientProperty("styleId",DefaultStyles.thtableheader);

            isDateTrigger=false;
            calcPositions();

            d2.setDate(getExpiration());
            isDateTrigger=true;

            GroupPositionPanel positionPanel=new GroupPositionPanel(this, Util.languageUtil.getString("Original Group"),
                    underlying,getSettings(),true,false,optionSeries);
            groupsMap.put(positionPanel.getKey(),positionPanel);
            groupsArray.add(positionPanel);
            mainPane.add(positionPanel);
            positionPanel.setOptionSeries(optionSeries);
            updateDisplay(true);


        }
    /**
     * Creates the original group with no trades, a fresh positions model and table, and runs one
     * recalculation.
     */
    public void createEmptyPositions() {

        // create positions model which is used by calcPositions
        modelPositions=new WhatIfPositionsTableModel(key);
        modelPositions.setColumns(WhatIfPositionsColumns.columns);
        tablePositions=new WhatIfPositionsTable(modelPositions,key);

        tablePositions.setStyleId(DefaultStyles.thtable);
        tablePositions.getTableHeader().putClientProperty("styleId",DefaultStyles.thtableheader);

        GroupPositionPanel positionPanel=new GroupPositionPanel(this,Util.languageUtil.getString("Original Group"),
                underlying,getSettings(),true,false,optionSeries);
        groupsMap.put(positionPanel.getKey(),positionPanel);
        groupsArray.add(positionPanel);
        mainPane.add(positionPanel);
        positionPanel.setOptionSeries(optionSeries);
        updateDisplay(true);


    }

    /**
     * Restores a saved scenario: description, source key and markers (without record type 2), then
     * group 0's trades and positions become the original group and each later group is created
     * from empty settings and filled with copies of its saved positions and trades. groupsArray is
     * expected to be empty on entry, since saved group i is read back through groupsArray.get(i).
     * isDateTrigger stays off until all groups exist, and one recalculation follows.
     */
    public void createFromSavedPositions(WhatIfGrouPanelSaveRecord rec) {
        isDateTrigger=false;
        setDescription(rec.getDescription());
        loadedFromKey=rec.getKey();
        // The marker list is cleared and refilled in place, so every holder of this list sees the
        // restored markers.
        markerdata.clear();
        for(WhatIfMarkerRecord m:rec.getMarkerRecords()){
            if(m.getRecordType()!=2) {
                markerdata.add(m);
            }
        }

        for(int i=0;i<rec.getGroups().size();i++) {

            if(i==0) {

                for (WhatIfTradeRecord t : rec.getGroups().get(0).getTradeRecords())
                    modelTrades.addData(t);

                modelPositions=new WhatIfPositionsTableModel(key);
                modelPositions.setColumns(WhatIfPositionsColumns.columns);

                // Saved positions go into the new positions model, which later receives each
                // group's list during calculate.
                for (WhatIfPositionRecord p : rec.getGroups().get(0).getPositionRecords())
                    modelPositions.addData(p);

                calcPositions();
                d2.setDate(getExpiration());

                GroupPositionPanel positionPanel=new GroupPositionPanel(this,Util.languageUtil.getString("Original Group"),
                        underlying,getSettings(),true,false,optionSeries);
                groupsMap.put(positionPanel.getKey(),positionPanel);
                groupsArray.add(positionPanel);
                mainPane.add(positionPanel);
                positionPanel.setOptionSeries(optionSeries);
            }else{

                // With isFromDb set, createGroup starts the group from empty settings and does not
                // look up the key passed here.
                createGroup(rec.getGroups().get(i).getName(),rec.getGroups().get(0).getKey(),true);

                for (WhatIfPositionRecord p : rec.getGroups().get(i).getPositionRecords())
                    groupsArray.get(i).getModelPositions().addData(new WhatIfPositionRecord(p));

                for (WhatIfTradeRecord t : rec.getGroups().get(i).getTradeRecords())
                    groupsArray.get(i).getModelTrades().addData(new WhatIfTradeRecord(t));

                groupsArray.get(i).calcPositions();
            }
        }

        // Two or more groups mean single-date mode; one group brings back both dates.
        if(rec.getGroups().size()>1)
            showFirstDate(false);
        else
            showFirstDate(true);

        isDateTrigger=true;

        updateDisplay(true);

    }

	/**
	 * Handles dispatcher messages for this panel. Each branch first checks that the message
	 * carries this panel's key, then posts its work to the event thread; synchronized keeps two
	 * messages from being handled at once, though the posted work runs later. Message data is
	 * colon-separated text or JSON depending on the type.
	 */
	@Override
	public synchronized void onNewMessage(MessageDispacherQueueItem item) {
		if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_CREATE_GROUP) {
			// Group creation data is "panel key:source group key", optionally followed by ":name".
			String[] data = item.getData().split(":");
			if (!key.equalsIgnoreCase(data[0])) {
				return;
			}
			// showWait shows a "Creating group" popover and pauses the calling thread one second;
			// hideWait's dispose is queued after the two posted tasks, so the popover closes once
			// the group is built and results recalculated.
			showWait();
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					String[] data = item.getData().split(":");
					if (data.length > 2) {
						createGroup(data[2], data[1], false);
					} else {
						createGroup("", data[1], false);
					}
				}
			});
			CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					updateDisplay(false);
				}
			});
			hideWait();
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_SELECTED_GROUP_CHANGED) {
			// Selection data is "group key:panel key"; the named group is selected and all others
			// deselected before recalculating.
			String[] data = item.getData().split(":");
			if (data[1].equalsIgnoreCase(key)) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						for (GroupPositionPanel rec : groupsArray) {
							if (rec.getKey().equalsIgnoreCase(data[0])) {
								rec.setSelected(true);
							} else {
								rec.setSelected(false);
							}
						}
						updateDisplay(false);
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_ADD_POSITION_CONTRACT) {
			// The trade record arrives as JSON and is routed by its panel key; it is added to the
			// selected group's trades, and that group's positions and real-time values are
			// recomputed before a recalculation that resets d2.
			Gson gson = new Gson();
			WhatIfTradeRecord rec = gson.fromJson(item.getData(), WhatIfTradeRecord.class);
			if (key.equalsIgnoreCase(rec.getPositionPanelKey())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						for (GroupPositionPanel p : groupsArray) {
							if (p.isSelected()) {
								p.getModelTrades().addData(rec);
								p.calcPositions();
								p.calculateRealTime();
								updateDisplay(true);
							}
						}
					}
				});
			}
		}
		if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_UPDATE_FROM_STRIKE_CHART) {
			// Strike chart data is colon separated with this panel's key first; fields 1 to 3 go
			// to the trades model's updateSymbol, and field 2 is also looked up as a contract of
			// the series to give a mid price, or 0 when the series has no such contract.
			String[] data = item.getData().split(":");
			if (key.equalsIgnoreCase(data[0])) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						try {
							double price = 0d;
							if (optionSeries.getContracts().containsKey(data[2])) {
								price = optionSeries.getContracts().get(data[2]).getBid() + optionSeries.getContracts().get(data[2]).getAsk();
								price = price / 2d;
							}
							modelTrades.updateSymbol(data[1], data[2], price, data[3]);
							modelTrades.fireTableDataChanged();
							calcPositions();
							isDateTrigger = false;
							calculate();
							isDateTrigger = true;
						} catch (Exception e) {
							Util.handleException(e);
						}
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_DEL_POSITION_CONTRACT) {
			Gson gson = new Gson();
			// Deletes the JSON trade record from this panel's trades model, then nets positions
			// and recalculates with d2 moved to the nearest expiration.
			WhatIfTradeRecord rec = gson.fromJson(item.getData(), WhatIfTradeRecord.class);
			if (key.equalsIgnoreCase(rec.getPositionPanelKey())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						try {
							modelTrades.delData(rec);
							calcPositions();
							isDateTrigger = false;
							d2.setDate(getExpiration());
							calculate();
							isDateTrigger = true;
						} catch (Exception e) {
							Util.handleException(e);
						}
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_REFRESH_TRADES) {
			if (key.equalsIgnoreCase(item.getData())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						calcPositions();
						calculate();
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_CALC_PRICERANGE_AUTO) {
			// Auto range: the default range around the strikes is rebuilt on this and every later
			// calculation.
			if (key.equalsIgnoreCase(item.getData())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						recalculatePriceRange = true;
						calculate();
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_CALC_PRICERANGE_PRICE) {
			Gson gson = new Gson();
			// User price range: the grid is built once from the record and the flag is cleared so
			// later calculations keep that grid; the percent message below takes the same path,
			// with createPriceRange telling the two kinds apart by the record's percent flag.
			PriceRangeData rec = gson.fromJson(item.getData(), PriceRangeData.class);
			if (key.equalsIgnoreCase(rec.getKey())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						recalculatePriceRange = false;
						createPriceRange(rec);
						calculate();
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_CALC_PRICERANGE_PERCENT) {
			Gson gson = new Gson();
			PriceRangeData rec = gson.fromJson(item.getData(), PriceRangeData.class);
			if (key.equalsIgnoreCase(rec.getKey())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						recalculatePriceRange = false;
						createPriceRange(rec);
						calculate();
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_REFRESH_POSITIONS) {
			// Position and marker refresh messages recompute results without netting trades again.
			if (key.equalsIgnoreCase(item.getData())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						calculate();
					}
				});
			}
		} else if (item.getMsg() == MessageDispacherMessageType.MSG_WHATIF_MARKERS_UPDATE) {
			if (key.equalsIgnoreCase(item.getData())) {
				CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						calculate();
					}
				});
			}
		}
	}

	/**
	 * Chooses a default second date. With more than one group it returns now; otherwise it
	 * collects the expirations of option positions with non-zero size in every group, returns now
	 * when there are none, and starts from the first one found, moving to any other that is
	 * earlier and still after now. Expirations in 30, 10 and -5 days give 30, then 10, and -5 is
	 * skipped as past, so the result is 10 days out.
	 */
	private Date getExpiration() {
		if (groupsArray.size() > 1) {
			return new Date();
		}
		ArrayList<Date> expirations = new ArrayList<>();
		Date today = new Date();
		for (int i = 0; i < groupsArray.size(); i++) {
			for (WhatIfPositionRecord rec : groupsArray.get(i).getPositions()) {
				if (rec.getSize() != 0) {
					if (rec.getPositionType() == 1) {
						expirations.add(rec.getContract().getExpirationDate());
					}
				}
			}
		}
		if (expirations.size() == 0) {
			return today;
		}
		Date tmpExp = expirations.get(0);
		for (Date d : expirations) {
			if (tmpExp.after(d) && d.after(today)) {
				tmpExp = d;
			}
		}
		return tmpExp;
	}
	
	/**
	 * Returns the current working list itself, not a copy.
	 */
	public ArrayList<WhatIfPositionRecord> getPositions() {
		return positions;
	}

	/**
	 * Rebuilds positions from the selected trades. Records are remembered in saveMap, the list is
	 * cleared down to its cash row plus originalPositions, and each trade is merged into the
	 * position with the same symbol or becomes a new one; gains realized by trades that reduce a
	 * position add up in cash, which is written with importedCash into the CASH row at the end.
	 */
	public void calcPositions() {
		// If init has not loaded the series, it is loaded here and pushed to the trades table,
		// trades model and chart before any trade is priced.
		if (!initialized) {
			optionSeries = Util.loadOptionSeries(underlying);
			optionSeries.initWithSnapshot();
			optionSeries.initWithGreeks();
			tableTrades.updateOptionSeries(optionSeries);
			modelTrades.updateOptionSeries(optionSeries);
			initialized = true;
			pnlChart.setOptionSeries(optionSeries);
		}
		// saveMap is filled before the clear so a rebuilt position keeps its user-set vol and
		// selection.
		for (WhatIfPositionRecord pos : positions) {
			saveMap.put(pos.getSymbol(), pos);
		}
		clearPositioins();
		double cash = 0;
		for (Object o : modelTrades.getData()) {
			WhatIfTradeRecord rec = (WhatIfTradeRecord) o;
			// Trades that are not selected are left out of the positions entirely.
			if (!rec.isIsselected()) {
				continue;
			}
			boolean found = false;
			for (WhatIfPositionRecord pos : positions) {
				// Realized cash of an option is per contract, so price differences are multiplied
				// by 100; equities use 1.
				double multi = 1;
				if (pos.getPositionType() == 1) {
					multi = 100d;
				}
				if (pos.getSymbol().equalsIgnoreCase(rec.getSymbol())) {
					// Adding to a long position averages the price by size: 2 at 1.00 plus 3 at
					// 2.00 gives 5 at 1.60.
					if (pos.getSize() > 0 && rec.getSize() > 0) {
						pos.setPrice(((pos.getPrice() * pos.getSize()) + (rec.getPrice() * rec.getSize())) / (pos.getSize() + rec.getSize()));
						pos.setSize(pos.getSize() + rec.getSize());
					} else if (pos.getSize() < 0 && rec.getSize() < 0) {
						// Adding to a short position averages by absolute size: -2 at 3.00 plus -2
						// at 1.00 gives -4 at 2.00.
						pos.setPrice(((pos.getPrice() * Math.abs(pos.getSize())) + (rec.getPrice() * Math.abs(rec.getSize()))) / (Math.abs(pos.getSize()) + Math.abs(rec.getSize())));
						pos.setSize(pos.getSize() + rec.getSize());
					} else if (pos.getSize() > 0 && rec.getSize() < 0) {
						// Selling against a long position realizes gain on the closed part: long 2
						// calls at 1.00 and a sale of 3 at 1.50 close 2, add 2 × 0.50 × 100 = 100
						// to cash and leave -1, which takes the sale price 1.50 as it has turned
						// short.
						double closed = Math.min(Math.abs(rec.getSize()), pos.getSize());
						cash = cash + (closed * (rec.getPrice() - pos.getPrice()) * multi);
						pos.setSize(pos.getSize() + rec.getSize());
						if (pos.getSize() < 0) {
							pos.setPrice(rec.getPrice());
						}
					} else if (pos.getSize() < 0 && rec.getSize() > 0) {
						// Buying against a short position is the mirror case: short 100 shares at
						// 50 and a buy of 40 at 45 close 40, add 40 × 5 = 200 to cash and leave
						// -60 at the old price 50.
						double closed = Math.min(rec.getSize(), Math.abs(pos.getSize()));
						cash = cash + (closed * (pos.getPrice() - rec.getPrice()) * multi);
						pos.setSize(pos.getSize() + rec.getSize());
						if (pos.getSize() > 0) {
							pos.setPrice(rec.getPrice());
						}
					} else {
						// A flat position of size 0 simply takes the trade's size and price.
						pos.setSize(rec.getSize());
						pos.setPrice(rec.getPrice());
					}
					// Symbols compare without case, and the break means each trade is merged into
					// one position only.
					found = true;
					break;
				}
			}
			// A new position's vol comes from saveMap when the symbol was seen before, otherwise
			// for an option from the series: an in-the-money call (strike below trade) or put
			// (strike above trade) takes the vol of the contract Util.getOtherContract returns,
			// any other option its own, and 0 when the contract is missing. With trade at 100, a
			// 95 call uses the other contract's vol and a 105 call its own.
			if (!found) {
				double iVol = rec.getiVol();
				boolean isSelected = true;
				if (saveMap.containsKey(rec.getSymbol())) {
					iVol = saveMap.get(rec.getSymbol()).getiVol();
					isSelected = saveMap.get(rec.getSymbol()).isIsselected();
				} else if (rec.getPositionType() == 1) {
					OptionContract oc = new OptionContract(rec.getSymbol());
					if (oc.isCall()) {
						if (oc.getStrike() < trade) {
							iVol = optionSeries.getContracts().get(Util.getOtherContract(rec.getSymbol())) == null ? 0d : optionSeries.getContracts().get(Util.getOtherContract(rec.getSymbol())).getIvol();
						} else {
							iVol = optionSeries.getContracts().get(rec.getSymbol()) == null ? 0d : optionSeries.getContracts().get(rec.getSymbol()).getIvol();
						}
					} else if (oc.getStrike() > trade) {
						iVol = optionSeries.getContracts().get(Util.getOtherContract(rec.getSymbol())) == null ? 0d : optionSeries.getContracts().get(Util.getOtherContract(rec.getSymbol())).getIvol();
					} else {
						iVol = optionSeries.getContracts().get(rec.getSymbol()) == null ? 0d : optionSeries.getContracts().get(rec.getSymbol()).getIvol();
					}

				}
				// Position type is 1 for an option symbol and 0 otherwise, and the record belongs
				// to this panel's key.
				WhatIfPositionRecord p = new WhatIfPositionRecord(rec.getSymbol(), rec.getSize(), rec.getPrice(), Util.isOption(rec.getSymbol()) == true ? 1 : 0, isSelected, iVol, key, false);
				positions.add(p);
			}
		}
		// The CASH row, found by symbol without case, receives realized cash plus any cash
		// imported from a strategy.
		Iterator<WhatIfPositionRecord> pitr = positions.iterator();
		while (pitr.hasNext()) {
			WhatIfPositionRecord rec = pitr.next();
			if (rec.getSymbol().equalsIgnoreCase("CASH")) {
				rec.setPrice(cash + importedCash);
			}
		}
	}

	/**
	 * Removes every record except cash rows (positionType 2), resets their vol to 0, then appends
	 * originalPositions.
	 */
	public void clearPositioins() {
		Iterator<WhatIfPositionRecord> pitr = positions.iterator();
		while (pitr.hasNext()) {
			WhatIfPositionRecord rec = pitr.next();
			if (rec.getPositionType() != 2) {
				pitr.remove();
			} else {
				rec.setiVol(0d);
			}
		}
		for (WhatIfPositionRecord rec : originalPositions) {
			positions.add(rec);
		}
	}

	/**
	 * Builds the results area: a tabbed pane with the chart, heat map, table, Monte Carlo and
	 * surface tabs, collapsible account positions and markers panes on the east, and the date and
	 * mode controls on the north. createChart must run after modelTrades exists because the chart
	 * takes its data list.
	 */
	private WebPanel createResultsPanel() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());

		WebTabbedPane pane = new WebTabbedPane();
		pane.add(Util.languageUtil.getString("Chart"), createChart());
		pane.add(Util.languageUtil.getString("Heat Map"), createHeat());
		pane.add(Util.languageUtil.getString("Table"), createTablePanel());

		pane.add("Monte Carlo", createMonteCarloChart());
		pane.add(Util.languageUtil.getString("Surface"), create3DChart());

		// Tab titles are two points larger than the default font size.
		pane.setFontSize(pane.getFontSize() + 2);
		pane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
				int index = sourceTabbedPane.getSelectedIndex();

				if (index == 2) {
					calculateMonteCarlo();
				}
			}
		});

		WebPanel left = ComponentFactory.getWebPanel();
		left.setLayout(new HorizontalFlowLayout());

		WebPanel positionsPanel = ComponentFactory.getWebPanel();
		positionsPanel.setLayout(new BorderLayout());
		final WebCollapsiblePane collapsiblePane2 = new WebCollapsiblePane(positionsPanel);
		collapsiblePane2.setHeaderPosition(BoxOrientation.left);
		collapsiblePane2.setStyleId(DefaultStyles.strategycollapsiblepane);
		collapsiblePane2.setTitle(Util.languageUtil.getString("Positions"));
		collapsiblePane2.setExpanded(false);
		((JLabel) collapsiblePane2.getTitleComponent()).setHorizontalAlignment(JLabel.CENTER);
		positionsPanel.add(createRealPositionsPanel(), BorderLayout.CENTER);

		// The markers panel shares the positions list and marker list, and starts with the trade
		// price known at build time; onTrade keeps it current.
		markersPanel = new MarkersPanel(positions, markerdata, key, trade);
		final WebCollapsiblePane collapsiblePane3 = new WebCollapsiblePane(markersPanel);
		collapsiblePane3.setHeaderPosition(BoxOrientation.left);
		collapsiblePane3.setStyleId(DefaultStyles.strategycollapsiblepane);
		collapsiblePane3.setTitle(Util.languageUtil.getString("Markers"));
		((JLabel) collapsiblePane3.getTitleComponent()).setHorizontalAlignment(JLabel.CENTER);
		collapsiblePane3.setExpanded(false);

		left.add(collapsiblePane2, collapsiblePane3);

		p.add(createChartMenu(), BorderLayout.NORTH);

		p.add(pane, BorderLayout.CENTER);
		p.add(left, BorderLayout.EAST);

		return p;
	}

	/**
	 * Builds the statistics popover content each time it opens: the second date, the max profit
	 * and loss labels filled by the last calculation, the break-even prices from calculateStats at
	 * d2 joined by ", " (for example "98.50, 104.20"), and the P&L, cost and value labels that
	 * calculatePnL fills from a fresh quote request on a background thread.
	 */
	private WebPanel createStatsPanel() {
		WebPanel container = ComponentFactory.getWebPanel();
		container.setLayout(new VerticalFlowLayout());

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(5, 10, 1, 1);
		int y = 0;
		int x = 0;
		c.gridx = 0;
		c.gridy = y;

		c.gridwidth = 4;
		c.gridy = 1;
		// Shows d2 as Date.toString prints it.
		p.add(ComponentFactory.getValueLabel(d2.getDate().toString()), c);

		x = 0;
		y = 2;
		c.gridx = 0;
		c.gridy = y;
		c.gridwidth = 4;
		p.add(new JSeparator(), c);

		c.gridwidth = 1;
		x = 0;
		y = 3;
		c.gridx = 0;
		c.gridy = y;
		p.add(ComponentFactory.getTHLabel("Profit / Loss"), c);

		c.gridx = x;
		y = 4;
		c.gridy = y;
		p.add(ComponentFactory.getSimpleLabel("Max Profit"), c);
		c.gridx = 1;
		c.gridy = y;
		p.add(maxProfit, c);

		c.gridx = 2;
		c.gridy = y;
		p.add(ComponentFactory.getSimpleLabel("Max Profit At"), c);
		c.gridx = 3;
		c.gridy = y;
		p.add(maxProfitAt, c);

		c.gridx = 0;
		y = 5;
		c.gridy = y;
		p.add(ComponentFactory.getSimpleLabel("Max Loss"), c);
		c.gridx = 1;
		c.gridy = y;
		p.add(maxLoss, c);

		c.gridx = 2;
		c.gridy = y;
		p.add(ComponentFactory.getSimpleLabel("Max Loss At"), c);
		c.gridx = 3;
		c.gridy = y;
		p.add(maxLossAt, c);

		c.gridx = 0;
		y = 6;
		c.gridy = y;
		c.gridwidth = 4;
		p.add(new JSeparator(), c);

		c.gridwidth = 1;
		c.gridx = 0;
		y = 7;
		c.gridy = y;
		p.add(ComponentFactory.getTHLabel("Break Even"), c);
		c.gridwidth = 1;
		c.gridx = 0;
		y = 8;
		c.gridy = y;
		p.add(ComponentFactory.getSimpleLabel("Break even at"), c);
		c.gridwidth = 3;
		c.gridx = 1;
		c.gridy = y;
		// Break-even points are recomputed for d2 before they are listed.
		calculateStats(null);
		String str = "";
		for (Result r : breakEvenPoints) {
			if (str.length() > 0) {
				str = str + ", ";
			}
			str = str + Util.fDouble(r.stockPrice);
		}
		p.add(ComponentFactory.getValueLabel(str), c);

		c.gridx = 0;
		y = 9;
		c.gridy = y;
		c.gridwidth = 4;
		p.add(new JSeparator(), c);

		c.gridwidth = 1;
		c.gridx = 0;
		y = 10;
		c.gridy = y;
		p.add(ComponentFactory.getTHLabel("Position"), c);

		c.gridx = 0;
		y = 11;
		c.gridy = y;
		p.add(ComponentFactory.getSimpleLabel("P&L"), c);
		c.gridx = 1;
		c.gridy = y;
		p.add(pnlLabel, c);

		c.gridx = 0;
		y = 12;
		c.gridy = y;
		p.add(ComponentFactory.getSimpleLabel("Cost"), c);
		c.gridx = 1;
		c.gridy = y;
		p.add(costLabel, c);

		c.gridx = 2;
		c.gridy = y;
		p.add(ComponentFactory.getSimpleLabel("Value"), c);
		c.gridx = 3;
		c.gridy = y;
		p.add(valueLabel, c);

		// calculatePnL makes a network quote request, so it runs off the event thread and posts
		// its label updates back to it.
		new Thread() {
			@Override
			public void run() {
				calculatePnL();
			}
		}.start();

		container.add(p);

		return container;
	}


	/**
	 * Builds the comparison table area: sp scrolls the full table, and sph above it is one row
	 * tall and shows th, whose header cells calculateTable relabels with the first and second
	 * dates.
	 */
	private WebPanel createTablePanel() {
		WebPanel p = ComponentFactory.getWebPanel();

		p.setLayout(new BorderLayout());
		sp = new WebScrollPane();
		sp.setStyleId(DefaultStyles.th_scrollpane);

		model = new WhatIfCompTableModel(key);
		model.setColumns(WhatIfCompColumns.columns);
		table = new WhatIfCompTable(model, key);
		table.setStyleId(DefaultStyles.thtable);
		table.getTableHeader().putClientProperty("styleId", DefaultStyles.thtableheaderoptions);
		sp.setViewportView(table);

		WebPanel content = ComponentFactory.getWebPanel();
		 content.setLayout(new BorderLayout());
		 
		 WebScrollPane sph = new WebScrollPane();
		sph.setStyleId(DefaultStyles.th_scrollpane);
		
		sph.setBorder(BorderFactory.createEmptyBorder());
		sp.setBorder(BorderFactory.createEmptyBorder());

		mh = new WhatIfCompTableModel(key);
		mh.setColumns(WhatIfCompColumns.columns);
		th = new WhatIfCompTable(mh, key);
		th.setStyleId(DefaultStyles.thtable);
		th.getTableHeader().putClientProperty("styleId", DefaultStyles.thtableheaderoptions);
		
		
		// One row high, so only th's header and a single row show in the strip.
		sph.setPreferredHeight(th.getRowHeight());
		sph.setViewportView(th);
		content.add(sph, BorderLayout.NORTH);
		content.add(sp, BorderLayout.CENTER);
		p.add(content, BorderLayout.CENTER);
		return p;
	}

	private WebPanel createMonteCarloChart() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		monteChart = new PNLChart();
		// The Monte Carlo chart panel is given the results map itself, which calculate clears and
		// refills in place.
		p.add(monteChart.createMonteChartPanel(results), BorderLayout.CENTER);
		return p;
	}

	/**
	 * The chart gets the positions list, the trades data list, this key and the markers, and its
	 * panel gets groupsArray and groupResultsArray, which calculate clears and refills in place
	 * rather than replacing.
	 */
	private WebPanel createChart() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		pnlChart = new PNLChartWithGroups(true, positions, modelTrades.getData(), key, markerdata);
		p.add(pnlChart.createChartPanel(this.groupsArray, this.groupResultsArray), BorderLayout.CENTER);
		return p;
	}

	private WebPanel createChartMenu() {
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());
		dateSelectionPanel = createDateSelectionPanel();
		p.add(dateSelectionPanel);
		return p;
	}

	/**
	 * Builds the controls above the charts: the scenario menu, the first and second date fields
	 * with their check boxes, the auto-update lock, the Today and Expiration buttons, the chart
	 * mode toggles, the play button and the statistics button. Both date listeners recalculate
	 * only while isDateTrigger is set.
	 */
	private WebPanel createDateSelectionPanel() {

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new HorizontalFlowLayout());
		
		WebButton menu = new WebButton("");
		menu.setStyleId(DefaultStyles.header_panelbutton);
		ImageIcon icon = new ImageIcon(this.getClass().getResource(
				Util.getThemeName() + "/images/buttons/quick-menu.png"));
		menu.setIcon(icon);
		menu.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				showChartMenu(menu);
			}
		});

		d1 = new WebDateField();
		d2 = new WebDateField();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		d1.setDateFormat(formatter);
		d2.setDateFormat(formatter);
		// d1's date-only format is replaced, so d1 shows hours and minutes while d2 shows only the
		// day.
		d1.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
		d1.addDateListener(new DateListener() {

			@Override
			public void dateChanged(Date date) {
				try {
					if (isDateTrigger) {
						calculate();
					}
				} catch (Exception e) {

					Util.handleException(e);
				}
			}
		});

		d2.addDateListener(new DateListener() {
			@Override
			public void dateChanged(Date date) {
				try {
					if (isDateTrigger) {
						calculate();
					}

				} catch (Exception e) {
					Util.handleException(e);
				}
			}
		});
		
		this.firstDate = new WebCheckBox(Util.languageUtil.getString("1st Date"), true);
		this.secondDate = new WebCheckBox(Util.languageUtil.getString("2nd Date"), true);
		ActionListener dateCheckBoxListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				calculate();
			}
		};

		this.firstDate.addActionListener(dateCheckBoxListener);
		this.secondDate.addActionListener(dateCheckBoxListener);

		// d1 starts at now; calculate does nothing while loading is set, so this does not compute.
		d1.setDate(new Date());

		ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Modes are matched by button text ignoring case, so a button's label must stay in
				// step with these strings; the table is told the new mode before recalculation.
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("P&L")) {

					chartMode = ChartMode.PNL;
				}
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("Theo")) {
					chartMode = ChartMode.THEO;
				}
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("Gamma")) {
					chartMode = ChartMode.GAMMA;
				}
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("Vega")) {
					chartMode = ChartMode.VEGA;
				}
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("Theta")) {
					chartMode = ChartMode.THETA;
				}
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("Rho")) {
					chartMode = ChartMode.RHO;
				}
				if (((WebToggleButton) e.getSource()).getText().equalsIgnoreCase("Delta")) {
					chartMode = ChartMode.DELTA;
				}
				table.setChartMode(chartMode);
				calculate();
			}
		};

		GroupPane group = new GroupPane();

		WebToggleButton pnlButton = new WebToggleButton(DefaultStyles.header_togglebutton, "P&L", listener);
		WebToggleButton theoButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Theo", listener);
		WebToggleButton deltaButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Delta", listener);
		WebToggleButton gammaButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Gamma", listener);
		WebToggleButton vegaButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Vega", listener);
		WebToggleButton thetaButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Theta", listener);
		WebToggleButton rhoButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Rho", listener);

		// P&L is the starting mode, matching chartMode's initial value.
		pnlButton.setSelected(true);

		group.add(pnlButton, theoButton, deltaButton, gammaButton, vegaButton, thetaButton, rhoButton);

		// DVD Play
		this.playPanel = ComponentFactory.getWebPanel();
		this.playPanel.setLayout(new HorizontalFlowLayout());
		GroupPane playPane = new GroupPane();
		this.playPanel.add(playPane);
		this.playPanel.setVisible(false);
		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/dvd/SkipBack_Icon.png"));

		WebToggleButton beginButton = new WebToggleButton(DefaultStyles.header_togglebutton_hideselection, "", icon);
		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/dvd/SkipForward_Icon.png"));
		WebToggleButton endButton = new WebToggleButton(DefaultStyles.header_togglebutton_hideselection, "", icon);
		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/dvd/Rewind_Icon.png"));
		WebToggleButton bButton = new WebToggleButton(DefaultStyles.header_togglebutton_hideselection, "", icon);
		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/dvd/Play_Icon.png"));
		WebToggleButton playButton = new WebToggleButton(DefaultStyles.header_togglebutton_hideselection, "", icon);
		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/dvd/Stop_Icon.png"));
		WebToggleButton pauseButton = new WebToggleButton(DefaultStyles.header_togglebutton_hideselection, "", icon);
		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/dvd/FastForward_Icon.png"));
		WebToggleButton fButton = new WebToggleButton(DefaultStyles.header_togglebutton_hideselection, "", icon);

		this.delay = ComponentFactory.getIntSpinner(100, 0, 10000, 100, 0);
		
		playPane.add(beginButton,bButton, playButton, pauseButton,fButton,endButton);
		// The play panel holds the six transport buttons and the frame delay spinner; setPlayMode
		// shows it in a popover.
		this.playPanel.add(new Component[] { Box.createVerticalStrut(10), ComponentFactory.getValueLabel("Speed (ms)"), this.delay });

		// Fast Forward
		fButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// stopPlay is set before playData so the loop draws just one frame and stops; the
				// index is clamped to the last day of results when it has moved past it.
				stopPlay = true;
				if (playIndex >= results.size() - 1) {
					playIndex = results.size() - 1;
				}
				playData();
			}
		});
		// Backward
		bButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// playData leaves playIndex one past the frame shown, so stepping back subtracts
				// two: after frame 5 the index is 6, and this shows frame 4, floored at 0.
				stopPlay = true;
				playIndex--;
				playIndex--;
				if(playIndex < 0) {
					playIndex = 0;
				}
				playData();
			}
		});
		// End
		endButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Single step to the last day in results.
				stopPlay = true;
				playIndex = results.size() - 1;
				playData();
			}
		});
		// Begin
		beginButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Single step to the first day.
				stopPlay = true;
				playIndex = 0;
				playData();
			}
		});

		// play
		playButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Starts continuous playback: the frame loop runs on its own thread and ends at
				// the last day or when pause sets stopPlay; a results refresh is queued on the
				// event thread first.
				stopPlay = false;
				Date tmpExp = new Date(0);
				for (int index = 0; index < groupsArray.size(); index++) {

					for (WhatIfPositionRecord rec : groupsArray.get(index).getPositions()) {
						if ((rec.getPositionType() == 1) && rec.isIsselected() && rec.getSize()!=0
								&& (rec.getContract().getExpirationDate().after(tmpExp))) {
							tmpExp = rec.getContract().getExpirationDate();
						}
					}
				}
				if(tmpExp == null){
					tmpExp = new Date();
				}
				updateDisplay(false);
				 new Thread( ()-> playDataFull()).start();
				
			}
		});

		// pause
		pauseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The running loop stops after the frame it is drawing.
				stopPlay = true;
			}
		});

		play = new WebButton(Util.languageUtil.getString("Play"));
		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/dvd/Play_Icon.png"));
		play.setIcon(icon);
		play.setStyleId(DefaultStyles.header_panelbutton);
		play.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Shows the transport controls under the play button.
				setPlayMode();

			}
		});

		WebButton pl = new WebButton();
		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/Equity_Trade_icon.png"));
		pl.setIcon(icon);
		pl.setStyleId(DefaultStyles.header_panelbutton);
		// Opens the statistics popover under this button; it closes when it loses focus.
		pl.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				WebPopOver popOver = new WebPopOver(PositionTabPanelWithGroups.this);

				WebPanel container = ComponentFactory.getWebPanel();
				container.setLayout(new BorderLayout());
				container.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
				container.add(Box.createVerticalStrut(15), BorderLayout.SOUTH);
				container.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
				container.add(Box.createHorizontalStrut(10), BorderLayout.WEST);

				
				container.add(createStatsPanel(), BorderLayout.CENTER);
				popOver.add(container);
				popOver.setCloseOnFocusLoss(true);
				popOver.getRootPane().setOpaque(true);
				popOver.show(pl, PopOverDirection.down);

			}
		});

		WebButton video = new WebButton();
		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/support.png"));
		video.setIcon(icon);
		video.setStyleId(DefaultStyles.header_panelbutton);
		video.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});

		toExp = new WebButton(DefaultStyles.detailsinfobutton, "Expiration");
		toToday = new WebButton(DefaultStyles.detailsinfobutton, "Today");
		toExp.setVisible(false);
		toToday.setVisible(false);

		// Moves d2 to today and queues a recalculation that keeps that date.
		toToday.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				d2.setDate(new Date());
				updateDisplay(false);
			}
		});

		// Moves d2 to the latest expiration among selected option positions with non-zero size in
		// every group, then queues a recalculation.
		toExp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Date tmpExp = new Date(0);
				for (int index = 0; index < groupsArray.size(); index++) {

					for (WhatIfPositionRecord rec : groupsArray.get(index).getPositions()) {
						if ((rec.getPositionType() == 1) && rec.isIsselected() && rec.getSize()!=0
								&& (rec.getContract().getExpirationDate().after(tmpExp))) {
							tmpExp = rec.getContract().getExpirationDate();
						}
					}
				}
				if(tmpExp == null){
					tmpExp = new Date();
				}
				d2.setDate(tmpExp);
				updateDisplay(false);

			}

		});
		
		
		icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/lock-closed.png"));
		WebButton lockButton = new WebButton(icon);
		lockButton.setStyleId(DefaultStyles.header_panelbutton);
		lockButton.addToolTip(ComponentFactory.getValueLabel("Unlock to update time every 30 seconds"));
		// Toggles auto update; the open lock icon means the timer moves d1 to now every 30
		// seconds, the closed one that d1 stays put.
		lockButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				isAutoUpdate = !isAutoUpdate;
				if(isAutoUpdate) {
					ImageIcon icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/lock-open.png"));
					lockButton.setIcon(icon);
				}else {
					ImageIcon icon = new ImageIcon(this.getClass().getResource(Util.getThemeName() + "/images/buttons/lock-closed.png"));
					lockButton.setIcon(icon);
				}
			}
		});
		
		p.add(menu, Box.createHorizontalStrut(5), firstDate, Box.createHorizontalStrut(5),lockButton, Box.createHorizontalStrut(5),  d1, 
				Box.createHorizontalStrut(5),secondDateLabel , Box.createHorizontalStrut(5),
				d2,
				Box.createHorizontalStrut(5), toToday, Box.createHorizontalStrut(5), toExp, Box.createHorizontalStrut(5),
				group, Box.createHorizontalStrut(5), play, Box.createHorizontalStrut(5),

				pl);
		return p;
	}

	/**
	 * Submenu of account underlyings with positions, skipping option symbols; choosing one sends a
	 * load-positions message with that symbol. The local name underlying hides the field within
	 * this method.
	 */
	private WebMenu createPositionsmenu() {
		WebMenu create = ComponentFactory.getWebMenu("From existing position");
		TradePositionActivities positionManager = Util.positionManager;

		Map<String, List<TradeHawkPosition>> pos = TradePositionActivities.getAccountPositionsMapByUnderlying();
		for (String underlying : pos.keySet()) {
			if (Util.isOption(underlying)) {
				continue;
			}

			WebMenuItem item = new WebMenuItem(underlying);
			item.setActionCommand(underlying);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_WHATIF_LOAD_POSITIONS_FOR_SYMBOL,
							e.getActionCommand());
				}
			});
			create.add(item);
		}
		return create;
	}
    //======================================================================================================
    private void showChartMenu (WebButton menu) {
        WebPopupMenu p = new WebPopupMenu();
        WebMenu create = ComponentFactory. getWebMenu("Create scenarios");

        WebMenuItem item = ComponentFactory. getWebMenuItem("New empty scenario");

        item.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                WebPopOver popOver = new WebPopOver(PositionTabPanelWithGroups.this);
                WebPanel pp = new CreatePositionPanel();
                popOver.add(pp);
                popOver.setCloseOnFocusLoss( true );
                popOver.setPadding( 1 );
                popOver.setWindowOpaque ( true);
                popOver. getRootPane().setBackground(ComponentFactory.colorBackGround);
                popOver. getRootPane().setOpaque(true);
                popOver.show( menu, PopOverDirection.down );
            }
        });

        create.add(item);
        create.add(createPositionsmenu());

        item = ComponentFactory. getWebMenuItem("From a strategy");
        item.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                WebPopOver popOver = new WebPopOver(PositionTabPanelWithGroups.this);
                WebPanel pp = new CreatePositionFromStrategyPanel();
                popOver.add(pp);
                popOver.setCloseOnFocusLoss( true );
                popOver.setPadding( 1 );
                popOver.setWindowOpaque ( true);
                popOver. getRootPane().setBackground(ComponentFactory.colorBackGround);
                popOver. getRootPane().setOpaque(true);
                popOver.show( menu, PopOverDirection.down );
            }
        });

        create.add(item);

        item = ComponentFactory. getWebMenuItem("From a group");
        item.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                WebPopOver popOver = new WebPopOver(PositionTabPanelWithGroups.this);
                WebPanel pp = new CreatePositionFromGroupPanel();
                popOver.add(pp);
                popOver.setCloseOnFocusLoss( true );
                popOver.setPadding( 1 );
                popOver.setWindowOpaque ( true);
                popOver. getRootPane().setBackground(ComponentFactory.colorBackGround);
                popOver. getRootPane().setOpaque(true);
                popOver.show( menu, PopOverDirection.down );
            }
        });

        create.add(item);

        p.add(create);

        p.addSeparator();

        item = ComponentFactory. getWebMenuItem("Remove all scenarios");
        item.setForeground(ComponentFactory.colorRed);
        item.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                // After confirmation asks the dispatcher to remove all what-if tabs, sending this
                // panel's key.
                if (WebOptionPane.showConfirmDialog(PositionTabPanelWithGroups.this, Util. languageUtil.getString("Remove all scenarios?")) ==JOptionPane.YES_OPTION) {
                    Util.messageDispacher.addMessage (MessageDispacherMessageType.MSG_WHATIF_REMOVE_ALL_TABS, key);
                }
            }
        });

        p.add(item);

        p.addSeparator();

        item = ComponentFactory. getWebMenuItem("Rename scenario");
        item.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e)  {
                // A non-blank name is sent as "key:name" in a rename message.
                String name = JOptionPane.showInputDialog("Please enter a new name.");
                if (name!=null && name.trim().length()>0) {Util.messageDispacher.addMessage (MessageDispacherMessageType.MSG_WHATIF_RENAME_TAB, key+":"+name );}
            }
        });

        p.add(item);

        item = ComponentFactory. getWebMenuItem("Save scenario");
        item.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e)  {
                // Saves groups, markers and price range under the trader's what-if settings.
                saveThisSenario();
            }
        });

        p.add(item);

        item = ComponentFactory. getWebMenuItem("Load saved scenario");
        item.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e)  {
                loadSavedSenarios(menu);
            }
        });

        p.add(item);

        p.addSeparator();
        item = ComponentFactory. getWebMenuItem("Price range");
        p.add(item);
        item.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e)  {
                CoreSwingUtils.invokeOnEventDispatchThread (new Runnable() {
                    @Override public void run () {
                        WebPopOver popOver = new WebPopOver(PositionTabPanelWithGroups.this);
                        // The price range panel gets the current trade price, this key and the
                        // price range stored in the settings.
                        PriceRangePanel pp = new PriceRangePanel (trade, key, settings. getPriceRangeData());
                        popOver.add(pp);
                        popOver.setCloseOnFocusLoss( true );
                        popOver.setPadding( 1 );
                        popOver.getRootPane().setOpaque(true);
                        popOver.show( menu, PopOverDirection.down );
                    }
                } );
            }
        });

        WebMenu probDisplay = ComponentFactory.getWebMenu("Probability display");
        ButtonGroup group = new ButtonGroup();
        WebRadioButtonMenuItem breakEven = new WebRadioButtonMenuItem(Util. languageUtil.getString("Break even points"), (isMarkerBreakEvenMode && displayProbability));
        WebRadioButtonMenuItem userMarkers = new WebRadioButtonMenuItem(Util. languageUtil.getString("UserMarkers"), (!isMarkerBreakEvenMode && displayProbability));
        WebRadioButtonMenuItem prob = new WebRadioButtonMenuItem(Util. languageUtil.getString("Do not show"), !displayProbability);
        group.add(breakEven);
        group.add(userMarkers);
        group.add(prob);
        probDisplay.add(breakEven);
        probDisplay.add(userMarkers);
        probDisplay.add(prob);

        breakEven.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e)  {
                // Break-even mode on with probabilities shown, then a recalculation.
                isMarkerBreakEvenMode = breakEven.isSelected ();
                displayProbability=true;
                calculate();
            }
        });

        userMarkers.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                // Selecting user markers turns break-even mode off and shows probabilities at the
                // markers.
                isMarkerBreakEvenMode = !userMarkers.isSelected ();
                displayProbability=true;
                calculate();
            }
        });

        prob.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e)  {
                // Hides probabilities and leaves the marker mode as it was.
                displayProbability=false;
                calculate();
            }
        });

        p.add(probDisplay);

        WebMenu crossHair = ComponentFactory.getWebMenu("Crosshair display");
        ButtonGroup group1 = new ButtonGroup();
        WebRadioButtonMenuItem nothing = new WebRadioButtonMenuItem(Util. languageUtil.getString("No values"), (crossHairMode==0));
        WebRadioButtonMenuItem pnl = new WebRadioButtonMenuItem(Util. languageUtil.getString("P&L"), crossHairMode==1);
        WebRadioButtonMenuItem all = new WebRadioButtonMenuItem(Util. languageUtil.getString("P&L and Probability"), crossHairMode==2);
        group1.add(nothing);
        group1.add(pnl);
        group1.add(all);
        crossHair.add(all);
        crossHair.add(pnl);
        crossHair.add(nothing);

        nothing.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e)  {
                // The field is kept in step with the chart so the next menu build marks the
                // current crosshair choice.
                pnlChart.setCrossHairMode(0);
                crossHairMode=0;
            }
        });

        pnl.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e)  {
                pnlChart.setCrossHairMode(1);
                crossHairMode=1;
            }
        });

        all.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                pnlChart.setCrossHairMode(2);
                crossHairMode=2;
            }
        });

        p.add(crossHair);

        WebMenu legent = ComponentFactory.getWebMenu("Legend display");
        ButtonGroup group2 = new ButtonGroup();
        WebRadioButtonMenuItem l1 = new WebRadioButtonMenuItem(Util. languageUtil.getString("Top Left"));
        WebRadioButtonMenuItem l2 = new WebRadioButtonMenuItem(Util. languageUtil.getString("Top Right"));
        WebRadioButtonMenuItem l3 = new WebRadioButtonMenuItem(Util. languageUtil.getString("Bottom Left"));
        WebRadioButtonMenuItem l4 = new WebRadioButtonMenuItem(Util. languageUtil.getString("Bottom Right"));
        group2.add(l1);
        group2.add(l2);
        group2.add(l3);
        group2.add(l4);
        legent.add(l1);
        legent.add(l2);
        legent.add(l3);
        legent.add(l4);

        // Legend locations 1 to 4 are top left, top right, bottom left and bottom right.
        if (pnlChart.getLegentLocation() == 1) { l1.setSelected( true );} else if (pnlChart.getLegentLocation() == 2) {
            l2.setSelected( true );
        } else if (pnlChart.getLegentLocation() == 3) { l3.setSelected( true );} else if (pnlChart.getLegentLocation()==4) {  l4.setSelected( true );}

        l1.addActionListener(new ActionListener() {@Override public void actionPerformed(ActionEvent e)  { pnlChart.updateLegent(1);}});
        l2.addActionListener(new ActionListener() {@Override public void actionPerformed(ActionEvent e)  { pnlChart.updateLegent(2);}});
        l3.addActionListener(new ActionListener() {@Override public void actionPerformed(ActionEvent e)  { pnlChart.updateLegent(3);}});
        l4.addActionListener(new ActionListener() {@Override public void actionPerformed(ActionEvent e)  { pnlChart.updateLegent(4);}});
        legent.addSeparator();

        WebCheckBoxMenuItem c = new WebCheckBoxMenuItem(Util. languageUtil.getString("Visible"), pnlChart.isLegentVisible());

        legent.add(c);

        // Legend visibility follows the check item and the legend is redrawn.
        c.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e)  {
                pnlChart.setLegentVisible(c.isSelected ());
                pnlChart.updateLegent();
            }
        });

        p.add(legent);

        p.addSeparator();

        item = ComponentFactory. getWebMenuItem("Remove");
        item.setForeground(ComponentFactory.colorRed);
        item.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e)  {
                // After confirmation asks the dispatcher to remove this tab by its key.
                if (WebOptionPane.showConfirmDialog(PositionTabPanelWithGroups.this, Util. languageUtil.getString("Remove ")+description+"?") ==JOptionPane.YES_OPTION) {
                    Util.messageDispacher.addMessage (MessageDispacherMessageType.MSG_WHATIF_REMOVE_POSITION_TAB, key);
                }
            }
        });

        p.add(item);
        p.showBelow(menu);
    }
    //=====================================================================================================
    private void setPlayMode () {
        CoreSwingUtils.invokeOnEventDispatchThread (new Runnable() {
            @Override public void run () {
                WebPopOver popOver = new WebPopOver(PositionTabPanelWithGroups.this);
                WebPanel container = ComponentFactory.getWebPanel();
                container.setStyleId(DefaultStyles.detailspanel);
                container.setLayout(new BorderLayout());
                container.add( Box.createVerticalStrut( 5), BorderLayout.NORTH);
                container.add( Box.createVerticalStrut( 5), BorderLayout.SOUTH);
                container.add( Box.createHorizontalStrut( 5), BorderLayout.EAST);
                container.add( Box.createHorizontalStrut( 5), BorderLayout.WEST);
                container.add(playPanel, BorderLayout.CENTER);
                playPanel.setVisible(true);
                playPanel.setStyleId(DefaultStyles.detailspanel);
                popOver.add(container);
                popOver.setCloseOnFocusLoss( true );
                popOver.setPadding( 1 );
                popOver. getRootPane().setOpaque(true);
                popOver.show( play, PopOverDirection.down );
            }
        });
    }
    //=====================================================================================================
    private void playData () {
        if (lockObj) {return;}
        lockObj=true;

        try {

            // Past the last day, playback wraps to the first.
            if (playIndex> arrayDates.size()-1)playIndex =0;

            while (playIndex < arrayDates.size()) {
                try {
                    isDateTrigger = false;
                    d2.setDate(arrayDates. get(playIndex));
                    isDateTrigger = true;
                    pnlChart.createDataset(groupsArray, groupResultsArray,  chartMode, d1.getDate(), arrayDates. get(playIndex), false, secondDate.isSelected ());

                    if (isMarkerBreakEvenMode) {
                        if (chartMode==ChartMode.PNL) {
                            calculateStats(arrayDates. get(playIndex));
                            pnlChart.createBreakEvenPoints( groupsArray,  breakEvenPoints, displayProbability);
                        }
                        pnlChart.updateUserMarkers(markerdata);
                    }else {
                        pnlChart.createUserProbabilities(markerdata, displayProbability);
                        pnlChart.updateUserMarkers(markerdata);
                    }
                    calculateTable(arrayDates. get(playIndex));
                    try {
                        // The index moves on before the pause, so after a stop it points one past
                        // the frame shown, which the step buttons take into account.
                        playIndex ++;
                        Thread.sleep((Integer)delay.getValue());
                        if (stopPlay)break;
                    } catch (InterruptedException e) {Util.handleException( e) ;}
                } catch (Exception e) {Util.handleException(e);}
            }
        } catch (Exception ex) {Util.handleException(ex);}
        lockObj=false;
    }
    //=====================================================================================================
    private void playDataFull() {
        if (lockObj) {
            return;
        }

        lockObj = true;

        try {
            if(playIndex > arrayDates.size() - 1)
                playIndex = 0;

            while(playIndex < arrayDates.size() ) {
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        isDateTrigger = false;
                        d2.setDate(arrayDates.get(playIndex));
                        isDateTrigger = true;
                        pnlChart.createDataset( groupsArray, groupResultsArray, chartMode, d1.getDate(),
                                arrayDates.get(playIndex), false, secondDate.isSelected());

                        if(isMarkerBreakEvenMode) {
                            if(chartMode == ChartMode.PNL) {
                                calculateStats(arrayDates.get(playIndex));
                                pnlChart.createBreakEvenPoints(groupsArray, breakEvenPoints,displayProbability);
                            }

                            pnlChart.updateUserMarkers(markerdata);
                        } else {
                            pnlChart.createUserProbabilities(markerdata,displayProbability);
                            pnlChart.updateUserMarkers(markerdata);
                        }

                        calculateTable(arrayDates.get(playIndex));
                    });

                    try {
                        playIndex ++;
                        Thread.sleep((Integer)delay.getValue());
                        if(stopPlay)
                            break;
                    } catch(InterruptedException e) {
                        Util.handleException(e);
                    }

                } catch(Exception e) {
                    Util.handleException(e);
                }
            }
        } catch(Exception ex) {
            Util.handleException(ex);
        }

        lockObj = false;
    }
    //=====================================================================================================
    private void play () {
        double inc = trade*.01d;
        // create prices
        ArrayList<Double> prices = new ArrayList<Double>();
        for (double x = trade-(trade*.20d);  x < trade+(trade*.20d); x+=inc) {
            prices.add(x);
        }

        getPrices();
        Date tmpExp = new Date();

        //get the greatest date
        for (WhatIfPositionRecord rec: positions) {
            if (rec.getPositionType()==1 && rec.getContract().getExpirationDate().after(tmpExp)) {
                tmpExp =  rec.getContract().getExpirationDate();
            }
        }

        Calendar expDate = Calendar.getInstance();
        expDate.setTime(tmpExp);
        // add extra day to expiration
        expDate.add(Calendar.DAY_OF_YEAR, 1);
        OGreeks greeks = new OGreeks();
        Calendar c = Calendar.getInstance();

        while (c.before(expDate)) {
            Map<Double, PositionResult> dayData = new TreeMap<Double, PositionResult>();

            for (Double price:prices) {
                PositionResult tempResults = new PositionResult();

                for (WhatIfPositionRecord rec: positions) {
                    if (rec.getPositionType()==1) {
                        // Each option's implied vol is solved from its mid price before its greeks
                        // are computed for the day.
                        greeks.calcImplied(rec.getContract(), price,  ((rec.getContract().getBid()+rec.getContract().getAsk())/2), System.currentTimeMillis());
                        greeks.calcGreeks(rec.getContract(), price, 0, c.getTimeInMillis());
                        tempResults.setTheo(tempResults.getTheo()+ (rec.getSize()*rec.getContract().getTheo()));
                        tempResults.setDelta(tempResults. getDelta()+rec.getSize()*(rec.getContract().getDelta()*100d));
                        tempResults.setGamma(tempResults. getGamma()+rec.getSize()*(rec.getContract().getGamma()*100d));
                        tempResults.setVegga(tempResults. getVegga()+rec.getSize()*(rec.getContract().getVega()*100d));
                        tempResults.setTheta( tempResults. getTheta()+rec.getSize()*(rec.getContract().getTheta()*100d));
                        tempResults.setRho(tempResults. getRho()+rec.getSize()*(rec.getContract().getRho()*100d));
                    }
                }
                dayData.put(price, tempResults);
            }
            pnlChart.playDataset(dayData, chartMode, c.getTime());
            try {
                Thread.sleep((Integer)delay.getValue());
                if (stopPlay)break;
            } catch (InterruptedException e) {Util. handleException(e) ;}
            // Every day after the first is priced at 16:15.
            c.set( Calendar.HOUR_OF_DAY, 16);
            c.set( Calendar.MINUTE, 15);
            c.set( Calendar.SECOND, 0);
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
    }
    //=====================================================================================================
    private WebPanel create3DChart () {
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new BorderLayout());
        pnlChart3d = new PNLChart3D();
        p.add( pnlChart3d.createChartPanel(), BorderLayout.CENTER);
        return p;
    }

    /**
     * Keeps the first occurrence of each element in order, comparing with equals; [95.0, 100.0,
     * 95.0] gives [95.0, 100.0].
     */
    private <T> ArrayList<T> removeDuplicates(ArrayList<T> list) {
        ArrayList<T> newList = new ArrayList<T>();
        for (T element : list) {
            if (!newList.contains(element)) {
                newList.add(element);
            }
        }
        return newList;
    }

    /**
     * Creates price range for P&L calculations.
     *
     * @param tmpRecord user price range, or null for a default range around the strikes
     */
    private void createPriceRange(final PriceRangeData tmpRecord) {
        // The grid is rebuilt from scratch, and playback restarts from the first day.
        pricesArray.clear();
//=================================================================================================        
// Setup the Play interator to the beginning of the price range
//=================================================================================================  
        playIndex = 0;
//=================================================================================================        
// Add the current price for the underlying
//=================================================================================================              
        pricesArray.add(trade);
//=================================================================================================        
// Add all strike prices as price points in the array.
//=================================================================================================
        ArrayList<Double> tmpStrikes = new ArrayList<>();
        ArrayList<Double> strikes = new ArrayList<>();
        WhatIfPositionsTableModel tmp = null;
//=================================================================================================
// Add strikes for each group to the tmpstrikes array
//=================================================================================================
        for (GroupPositionPanel p : groupsArray) {
            // Strikes of all groups are pooled so every group is priced on the same grid.
            tmp = p.getModelPositions();
            tmpStrikes.addAll(tmp.getStrikes());
        }
        strikes = removeDuplicates(tmpStrikes);
        for (Double d : strikes) {
            pricesArray.add(d);
        }
//=================================================================================================        
// Construct the min and max price range
//=================================================================================================
        double min = 0;
        double max = 0;
//=================================================================================================        
// Create price range based on the record. If record = null then we will create a default price
// range based on the strike prices.
//=================================================================================================        
        if (tmpRecord == null) {
            // Default step is 1% of trade with a 10% buffer on both sides: trade 100 with strikes
            // 95 and 105 gives steps from 85 up to just under 115, plus 100, 95 and 105.
            final double inc = trade * 0.01;
            final double buffer = trade * 0.10;
            Collections.sort(pricesArray);
            // With no strikes the range is the trade price alone plus the buffer.
            if (strikes.size() == 0) {
                min = max = trade;
            } else {
                min = strikes.get(0);
                max = strikes.get(strikes.size() - 1);
                // When every strike is below trade the range is stretched by the gap and ends at
                // trade: strikes 80 to 90 with trade 100 give 70 to 100, floored at 0.
                if (max < trade) {
                    min = min - (trade - max);
                    if (min < 0) {
                        min = 0;
                    }
                    max = trade;
                }
                // When every strike is above trade the range starts at trade and is stretched up
                // by the gap: strikes 110 to 120 with trade 100 give 100 to 130.
                if (min > trade) {
                    max = max + (min - trade);
                    min = trade;
                }
            }
            double nInc = inc;
            // The step is at least 0.01, so a trade price of 0 or below 1 still gives a loop that
            // ends.
            if (nInc < 0.01) {
                nInc = 0.01;
            }
            double tmpinc = (max - min) / nInc;
            // More than 1000 steps shows a notice and the step becomes 100: a range of 0 to 2000
            // with a 0.50 step would be 4000 steps.
            if (tmpinc > 1000) {
                NotificationManager.showNotification(null, Util.languageUtil.getString("Price range too large"), NotificationIcon.error.getIcon());
                nInc = 100;
            }
            for (double i = (min - buffer); i < (max + buffer); i += nInc) {
                pricesArray.add(i);
            }
        } else {
//=================================================================================================
// A user has created a price range within the price range panel
//=================================================================================================
            if (tmpRecord.isPercent() == false) {
                // Absolute range from and to inclusive; a step below 0.01 is raised to 0.01 and
                // written back into the record, and the same 1000-step guard applies.
                double mInc = tmpRecord.getInc();
                if (mInc < 0.01) {
                    mInc = 0.01;
                    tmpRecord.setInc(mInc);
                }
                double tmpinc = (tmpRecord.getTo() - tmpRecord.getFrom()) / mInc;
                if (tmpinc > 1000) {
                    NotificationManager.showNotification(null, Util.languageUtil.getString("Price range too large"), NotificationIcon.error.getIcon());
                    mInc = 100;
                    tmpRecord.setInc(mInc);
                }
                for (double i = tmpRecord.getFrom(); i <= tmpRecord.getTo(); i += mInc) {
                    pricesArray.add(i);
                }
            } else if (tmpRecord.isPercent() == true) {
                // Percent range: the lower bound is made negative, the step is at least 1% and
                // written back, and prices run from trade × (1 + from/100) to trade × (1 +
                // to/100); trade 200 with from 10, to 10 and step 5 gives 180, 190, up to 220.
                if (tmpRecord.getFrom() > 0) {
                    tmpRecord.setFrom(-1 * tmpRecord.getFrom());
                }
                double mInc = tmpRecord.getInc();
                if (mInc < 1) {
                    mInc = 1;
                    tmpRecord.setInc(mInc);
                }
                double tmpinc = ((trade + (tmpRecord.getTo() / 100) * trade) - (trade + (tmpRecord.getFrom() / 100) * trade)) / ((mInc / 100) * trade);
                if (tmpinc > 1000) {
                    NotificationManager.showNotification(null, Util.languageUtil.getString("Price range too large"), NotificationIcon.error.getIcon());
                    mInc = 100;
                    tmpRecord.setInc(mInc);
                }
                // The trade > 0 test keeps the loop from running with a zero step when no trade
                // price is known.
                for (double i = trade + (tmpRecord.getFrom() / 100) * trade; trade > 0 && i <= trade + (tmpRecord.getTo() / 100) * trade; i += (mInc / 100) * trade) {
                    pricesArray.add(i);
                }
            }
        }
        // Points were appended out of order, so the grid is sorted once at the end.
        Collections.sort(pricesArray);
    }

    /**
     * Updates vols for all of the selected option positions. Sets the IV field of each of these positions.
     */
    private void updateVols() {
        // Returns at once while another calculation or playback holds lockObj.
        if (lockObj) {
            return;
        }
        lockObj = true;
        try {
            // Fresh quotes are loaded first so each vol is solved from the current mid price at
            // the current trade price.
            getPrices();
            OGreeks greeks = new OGreeks();
            for (WhatIfPositionRecord rec : positions) {
                if (rec.isIsselected() == false) {
                    continue;
                }
                if (rec.getPositionType() == 1) {
                    greeks.calcImplied(rec.getContract(), trade, (rec.getContract().getBid() + rec.getContract().getAsk()) / 2, System.currentTimeMillis());
                    rec.setiVol(rec.getContract().getIvol());
                }
            }
        } catch (Exception ex) {
            Util.handleException(ex);
        }
        lockObj = false;
    }

    /**
     * This method calculates everything for the position panel. This includes P&L and greeks for every group
     * and for the user markers, and refreshes the charts, the heat panel and the statistics.
     */
    private void calculate() {
        // Nothing is computed while the constructor is still running.
        if (loading) {
            return;
        }
        System.out.println("Calculate");
        // A date listener or message that arrives while a calculation is running returns here.
        if (lockObj) {
            return;
        }
        lockObj = true;
        try {
            Calendar expDateHeat = null;
//=================================================================================================
// Create the price range if there is not a price range set by the user.
//=================================================================================================
            if (recalculatePriceRange) {
                // Without a user range the default grid follows the current trade and strikes on
                // every run.
                createPriceRange(null);
            }
            // results and the group result list are cleared in place because the charts hold these
            // same objects; markerResults is replaced.
            results.clear();
            groupResultsMap.clear();
            groupResultsArray.clear();
            markerResults = new TreeMap<>();
//=================================================================================================
// Loop through all groups
//=================================================================================================
            for (int ndx = 0; ndx < groupsArray.size(); ndx++) {
//=================================================================================================
// get group panel
//=================================================================================================
                GroupPositionPanel group = groupsArray.get(ndx);
//=================================================================================================
// get group position array
//=================================================================================================
                positions = group.getPositions();
//=================================================================================================
// Get current prices for each position in the positions array
//=================================================================================================
                getPrices();
//=================================================================================================
// Get the latest expiration date among the selected option positions of all groups.
//=================================================================================================                
                Date tmpExp = new Date(0);
                for (int ndx2 = 0; ndx2 < groupsArray.size(); ndx2++) {
                    for (WhatIfPositionRecord rec : groupsArray.get(ndx2).getPositions()) {
                        if (rec.getPositionType() == 1 && rec.isIsselected() && rec.getSize() != 0) {
                            if (rec.getContract().getExpirationDate().after(tmpExp)) {
                                tmpExp = rec.getContract().getExpirationDate();
                            }
                        }
                    }
                }
//=================================================================================================
// Use the second date as the expiration date
//=================================================================================================                  
                tmpExp = d2.getDate();
//=================================================================================================
// If expDate is null then set it to today!
//=================================================================================================                
                if (tmpExp == null) {
                    tmpExp = new Date();
                }
                // d2's day gets a day added and its time set to 23:59, then the day is taken back,
                // so the walk covers d2's whole day; expDateHeat refers to the same Calendar, so
                // it ends at d2 23:59 too.
                final Calendar expDate = Calendar.getInstance();
                expDate.setTime(tmpExp);
//=================================================================================================
// Move the expiration date to the end of the day.
//=================================================================================================
                expDate.add(Calendar.DAY_OF_YEAR, 1);
                expDate.set(Calendar.HOUR_OF_DAY, 23);
                expDate.set(Calendar.MINUTE, 59);
                expDateHeat = expDate;
                expDate.add(Calendar.DAY_OF_YEAR, -1);

                TreeMap<Date, Map<Double, PositionResult>> resultsForGroup = new TreeMap<>();
                arrayDates = new ArrayList<>();

                // The shared positions model is pointed at this group's list, so getCost below is
                // the group's cost; after the last group it stays on that group's list for the
                // heat map and the max profit and loss.
                modelPositions.setData(positions);

                final OGreeks greeks = new OGreeks();

                final Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_YEAR, -15);
                // The walk starts at d1 with its time of day.
                c.setTime(d1.getDate());

                // The group cost is added to every summed value at each price and day.
                final double cost = modelPositions.getCost();          
//=================================================================================================
// Loop through each day from the first date to the second date and calculate theoretical
// prices for all positions for that day based on the prices in the pricesArray.
// The "results" object is the source of the 3D chart.
//=================================================================================================
                while (c.before(expDate)) {

                    // One map per day from grid price to summed result; a TreeMap keeps prices in
                    // ascending order.
                    final Map<Double, PositionResult> dayData = new TreeMap<>();
//=================================================================================================
// Loop through all of the prices in the list and calculate theo results.
//=================================================================================================
                    for (final Double price : pricesArray) {
                        final PositionResult tempResults = new PositionResult();

                        for (final WhatIfPositionRecord rec : positions) {
//=================================================================================================
// If the position is not selected then just continue to the next position. This allow us to
// "turn off" certain positions
//=================================================================================================                          
                            if (rec.isIsselected() == false) {
                                continue;
                            }
                            // The contract's vol is first set from the position's own vol, so a
                            // vol the user edited on the position drives the price. Greeks are per
                            // share, so they are scaled by size and 100: 2 contracts with delta
                            // 0.50 add 100.
                            if (rec.getPositionType() == 1) {
                                rec.getContract().setIvol(rec.getiVol());
                                greeks.calcGreeks(rec.getContract(), price, 0, c.getTimeInMillis());
                                tempResults.setTheo(tempResults.getTheo() + (rec.getSize() * rec.getContract().getTheo()));
                                tempResults.setDelta(tempResults.getDelta() + (rec.getSize() * rec.getContract().getDelta() * 100));
                                tempResults.setGamma(tempResults.getGamma() + (rec.getSize() * rec.getContract().getGamma() * 100));
                                tempResults.setVegga(tempResults.getVegga() + (rec.getSize() * rec.getContract().getVega() * 100));
                                tempResults.setTheta(tempResults.getTheta() + (rec.getSize() * rec.getContract().getTheta() * 100));
                                tempResults.setRho(tempResults.getRho() + (rec.getSize() * rec.getContract().getRho() * 100));
                                double pnl = 100 * rec.getSize() * rec.getContract().getTheo();
                                tempResults.setPnl(tempResults.getPnl() + pnl);
                            } else if (rec.getPositionType() == 0) {
                                tempResults.setTheo(tempResults.getTheo() + (rec.getSize() * price));
                                double pnl = rec.getSize() * price;
                                tempResults.setPnl(tempResults.getPnl() + pnl);
                                tempResults.setDelta(tempResults.getDelta() + rec.getSize());
                            }

                        }
                        tempResults.setPnl(tempResults.getPnl() + cost);
                        dayData.put(price, tempResults);
                    }
//=================================================================================================
// If the group is selected then add it to the results dataset.
//=================================================================================================
                    if (group.isSelected()) {
                        // Only selected groups go into results; with several selected, a later
                        // group replaces an earlier one for the same day.
                        results.put(c.getTime(), dayData);
                    }
                    // Every group's map is kept, selected or not, for the group chart.
                    resultsForGroup.put(c.getTime(), dayData);
//=================================================================================================
// Calculate P&L for user supplied markers
//=================================================================================================                    
                    final Map<Double, PositionResult> tmpData = new TreeMap<>();
                    for (final WhatIfMarkerRecord mrec : markerdata) {
                        final PositionResult tempResults = new PositionResult();
                        // A price marker is priced at its own value; a sigma marker (record type
                        // 1) is turned into a price below.
                        double value = mrec.getValue();
                        for (final WhatIfPositionRecord rec : positions) {
//=================================================================================================
// If the position is not selected then just continue to the next position. This allow us to
// "turn off" certain positions
//=================================================================================================
                            if (rec.isIsselected() == false) {
                                continue;
                            }
                            if (mrec.getRecordType() == 1) {

                                // days is floored at zero as it is in the markers panel update,
                                // so a d2 in the past gives the current price.
                                double days = ((d2.getDate().getTime() - System.currentTimeMillis()) / (1000.0 * 60 * 60 * 24));
                                if (days < 0) {
                                    days = 0;
                                }
                                // Sigma markers become prices around a forward price that grows at
                                // 1% a year: trade 100, 365 days, iVol 0.2 and marker 1 give a
                                // forward of 101.005 and a price of about 101.005 × e^0.2 ≈
                                // 123.37.
                                final double forwardPrice = trade * Math.exp(0.01 * (days / 365D));
                                value = forwardPrice * Math.exp(mrec.getValue() * iVol * Math.sqrt(days / 365D));
                            }

                            if (rec.getPositionType() == 1) {
                                rec.getContract().setIvol(rec.getiVol());
                                greeks.calcGreeks(rec.getContract(), value, 0, c.getTimeInMillis());
                                tempResults.setTheo(tempResults.getTheo() + (rec.getSize() * rec.getContract().getTheo()));
                                tempResults.setDelta(tempResults.getDelta() + (rec.getSize() * rec.getContract().getDelta() * 100));
                                tempResults.setGamma(tempResults.getGamma() + (rec.getSize() * rec.getContract().getGamma() * 100));
                                tempResults.setVegga(tempResults.getVegga() + (rec.getSize() * rec.getContract().getVega() * 100));
                                tempResults.setTheta(tempResults.getTheta() + (rec.getSize() * rec.getContract().getTheta() * 100));
                                tempResults.setRho(tempResults.getRho() + (rec.getSize() * rec.getContract().getRho() * 100));
                                double pnl = 100 * rec.getSize() * rec.getContract().getTheo();
                                tempResults.setPnl(tempResults.getPnl() + pnl);
                            } else if (rec.getPositionType() == 0) {
                                tempResults.setTheo(tempResults.getTheo() + (rec.getSize() * value));
                                double pnl = rec.getSize() * value;
                                tempResults.setPnl(tempResults.getPnl() + pnl);
                                tempResults.setDelta(tempResults.getDelta() + rec.getSize());
                            }
                        }
                        tempResults.setPnl(tempResults.getPnl() + cost);
                        // Results are keyed by the marker's price, so two markers at the same
                        // price share one entry.
                        tmpData.put(value, tempResults);
                    }

//=================================================================================================
// Add user marker PNL result array
//=================================================================================================
                    if (group.isSelected()) {
                        markerResults.put(c.getTime(), tmpData);
                    }
                    // arrayDates gets every day visited, whatever the group's selection, so
                    // playback covers the whole walk.
                    arrayDates.add(c.getTime());
//=================================================================================================
// Loop through each day adding 1 day to the date range. 
//=================================================================================================
                    if (c.get(Calendar.HOUR_OF_DAY) == 16 && c.get(Calendar.MINUTE) == 15) {
                        c.set(Calendar.HOUR_OF_DAY, 16);
                        c.set(Calendar.MINUTE, 15);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        c.add(Calendar.DAY_OF_YEAR, 1);

                    } else if (Util.isSameDay(d1.getDate(), d2.getDate())) {
                        c.set(Calendar.HOUR_OF_DAY, 16);
                        c.set(Calendar.MINUTE, 15);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                    } else {
                        c.set(Calendar.HOUR_OF_DAY, 16);
                        c.set(Calendar.MINUTE, 15);
                        c.set(Calendar.SECOND, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        c.add(Calendar.DAY_OF_YEAR, 1);
                    }
                }
                // Each group's days are stored under its description and appended in group order.
                groupResultsMap.put(group.getDescription(), resultsForGroup);
                groupResultsArray.add(resultsForGroup);
            }
//=========================================================================================================
// Update the markers panel with the marker results of the selected date
//=========================================================================================================
            for (Map.Entry<Date, Map<Double, PositionResult>> me : markerResults.entrySet()) {
                Date selectedDate = new Date();
                if (firstDate.isSelected()) {
                    selectedDate = d1.getDate();
                } else {
                    selectedDate = d2.getDate();
                }
                if (Util.isSameDay(me.getKey(), selectedDate)) {
                    Map<Double, PositionResult> data = me.getValue();
                    markersPanel.setDateLabel(selectedDate);
                    for (Map.Entry<Double, PositionResult> entry : data.entrySet()) {
                        for (WhatIfMarkerRecord rec : markerdata) {

                            double result = rec.getValue();
                            if (rec.getRecordType() == 1) {
                                double days = ((d2.getDate().getTime() - System.currentTimeMillis()) / (1000.0 * 60 * 60 * 24));
                                // Negative days are clamped to zero here, so a past d2 makes a
                                // sigma marker equal to trade, the same value used as the key
                                // above.
                                if (days < 0) {
                                    days = 0;
                                }
                                final double forwardPrice = trade * Math.exp(0.01 * (days / 365D));
                                result = forwardPrice * Math.exp(rec.getValue() * iVol * Math.sqrt(days / 365D));
                            }
                            // A result belongs to a marker when its price key is within 0.001 of
                            // the marker's price, then its greeks and P&L are copied onto the
                            // marker record.
                            if (Math.abs(result - entry.getKey()) < .001) {
                                rec.setDelta(entry.getValue().getDelta());
                                rec.setTheta(entry.getValue().getTheta());
                                rec.setPnl(entry.getValue().getPnl());
                                rec.setVega(entry.getValue().getVegga());
                                rec.setGamma(entry.getValue().getGamma());
                                rec.setRho(entry.getValue().getRho());
                                markersPanel.refresh();
                            }
                        }
                    }
                }
            }
            // The chart redraws every group for the two dates and their check boxes.
            pnlChart.createDataset(groupsArray, groupResultsArray, chartMode, d1.getDate(), d2.getDate(), this.firstDate.isSelected(), this.secondDate.isSelected());
            pnlChart3d.setData(results);
            // In break-even mode the points are searched at d2 and drawn only in P&L mode;
            // otherwise probabilities are drawn at the user markers.
            if (isMarkerBreakEvenMode) {
                if (chartMode == ChartMode.PNL) {
                    calculateStats(null);
                    pnlChart.createBreakEvenPoints(groupsArray, breakEvenPoints, displayProbability);
                }
                pnlChart.updateUserMarkers(markerdata);
            } else {
                pnlChart.createUserProbabilities(markerdata, displayProbability);
                pnlChart.updateUserMarkers(markerdata);
            }
            heatPanel.calculate(positions, expDateHeat, trade, modelPositions.getCost(), 0.030, chartMode);
            // Follow-on views: the table compares d1 with d2, the Monte Carlo run starts on its
            // own thread, and the max profit and loss and real-time greeks are refreshed.
            calculateTable(null);           
            calculateMonteCarlo();
            calculateMaxProfitLoss();
            calculateRealTime();
        } catch (Exception ex) {
            Util.handleException(ex);
        }

        // Cleared after the try block so a failed calculation does not block later ones.
        lockObj = false;
    }

    /**
     * Sums greeks of the selected positions in the current list at the trade price and now for the
     * header labels, then for each selected group sums greeks and P&L at the trade price on the
     * chosen date (d1 when the first date is checked, otherwise d2) and passes them with the group
     * cost to the markers panel.
     */
    public void calculateRealTime() {
        double d = 0;
        double g = 0;
        double v = 0;
        double t = 0;
        double r = 0;
        for (WhatIfPositionRecord rec : positions) {
//=================================================================================================
// If the position is not selected then just continue to the next position. This allow us to
// "turn off" certain positions
//=================================================================================================                          
            if (rec.isIsselected() == false) {
                continue;
            }
            // Options scale greeks by size and 100 after the contract vol is set from the
            // position; equities add only their size to delta.
            if (rec.getPositionType() == 1) {
                rec.getContract().setIvol(rec.getiVol());
                realTimeGreeks.calcGreeks(rec.getContract(), trade, 0, System.currentTimeMillis());
                d = d + (rec.getSize() * rec.getContract().getDelta() * 100);
                g = g + (rec.getSize() * rec.getContract().getGamma() * 100);
                v = v + (rec.getSize() * rec.getContract().getVega() * 100);
                t = t + (rec.getSize() * rec.getContract().getTheta() * 100);
                r = r + (rec.getSize() * rec.getContract().getRho() * 100);
            } else if (rec.getPositionType() == 0) {
                d = d + rec.getSize();
            }
        }
        final double fd = d;
        final double fg = g;
        final double fv = v;
        final double ft = t;
        final double fr = r;
        // Label updates are posted to the Swing event thread.
        CoreSwingUtils.invokeOnEventDispatchThread(() -> {
            deltaLabel.setText(Util.fDouble(fd));
            gammaLabel.setText(Util.fDouble(fg));
            vegaLabel.setText(Util.fDouble(fv));
            thetaLabel.setText(Util.fDouble(ft));
            rhoLabel.setText(Util.fDouble(fr));
        });

        for (int ndx = 0; ndx < groupsArray.size(); ndx++) {
//=================================================================================================
// get group panel
//=================================================================================================
            GroupPositionPanel group = groupsArray.get(ndx);
            if (group.isSelected()) {
                d = 0;
                g = 0;
                v = 0;
                t = 0;
                r = 0;
                double pnl = 0;
                for (WhatIfPositionRecord rec : group.getPositions()) {
                    if (rec.isIsselected() == false) {
                        continue;
                    }
                    if (rec.getPositionType() == 1) {
                        Date selectedDate = new Date();
                        if (firstDate.isSelected()) {
                            selectedDate = d1.getDate();
                        } else {
                            selectedDate = d2.getDate();
                        }
                        rec.getContract().setIvol(rec.getiVol());
                        realTimeGreeks.calcGreeks(rec.getContract(), trade, 0, selectedDate.getTime());
                        d = d + (rec.getSize() * rec.getContract().getDelta() * 100);
                        g = g + (rec.getSize() * rec.getContract().getGamma() * 100);
                        v = v + (rec.getSize() * rec.getContract().getVega() * 100);
                        t = t + (rec.getSize() * rec.getContract().getTheta() * 100);
                        r = r + (rec.getSize() * rec.getContract().getRho() * 100);
                        pnl = pnl + (100 * rec.getSize() * rec.getContract().getTheo());
                    } else if (rec.getPositionType() == 0) {
                        pnl = pnl + rec.getSize() * trade;
                        d = d + rec.getSize();
                    }
                }
                double cost = group.getModelPositions().getCost();
                markersPanel.updateLastTradeData(pnl + cost, d, v, g, t, r);
            }
        }
    }

    /**
     * Two dates are the same day when they format to the same yyyyMMdd in the default time zone.
     */
    public boolean isSameDay(final Date date1, final Date date2) {
        final SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        return fmt.format(date1).equals(fmt.format(date2));
    }

    /**
     * Fills the comparison table with one row per grid price, pairing the results of d1's day with
     * those of the second day (d2 when secondDate is null). It returns when results is empty, when
     * d1's exact time is not a key, or when d2 at 16:15 is not a key; the walk in calculate makes
     * those keys, as long as d1 has not changed since.
     */
    private void calculateTable(Date secondDate) {
        

        if (this.results == null) {
            return;
        }
        if (this.results.isEmpty()) {
            return;
        }

        java.util.Calendar date1 = java.util.Calendar.getInstance();
        date1.setTime(d1.getDate());

        java.util.Calendar date2 = java.util.Calendar.getInstance();
        date2.setTime(d2.getDate());
        // Days after the first are keyed at 16:15, so d2 is looked up at that time.
        date2.set(java.util.Calendar.HOUR_OF_DAY, 16);
        date2.set(java.util.Calendar.MINUTE, 15);
        date2.set(java.util.Calendar.SECOND, 0); 
        date2.set(java.util.Calendar.MILLISECOND, 0);
    

            if (!this.results.containsKey(date1.getTime())) {
                return;
            }

            if (!this.results.containsKey(date2.getTime())) {
                return;
            }

       

        Map<Double, PositionResult> data1 = this.results.get(date1.getTime());
        Map<Double, PositionResult> data2 = this.results.get(date2.getTime());

        // The maps are then picked by day alone, so the second day can be any day in results
        // during playback.
        for (Map.Entry<Date, Map<Double, PositionResult>> entry : this.results.entrySet()) {

            if (isSameDay(date1.getTime(), entry.getKey())) {
                data1 = entry.getValue();
            }
             if (secondDate == null) {
                secondDate = date2.getTime();
                if (isSameDay(date2.getTime(),entry.getKey())) {
                    data2 = entry.getValue();
                }
             } else {
                  if (isSameDay(secondDate,entry.getKey())) {
                    data2 = entry.getValue();
                }
             }
        }

        ArrayList<WhatIfCompRecord> tableData = new ArrayList<>();
        WhatIfCompRecord rec = new WhatIfCompRecord(this.key);

        
        // Header cells of the strip are cleared, then column 4 is labelled with d1 and column 12
        // with the second day as "MMM dd" on the event thread.
        for (int i = 0; i < th.getTableHeader().getColumnModel().getColumnCount(); i++) {
            th.getTableHeader().getColumnModel().getColumn(i).setHeaderValue("");
        }
final Date tmpDate = secondDate;
        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {

                SimpleDateFormat dformat = new SimpleDateFormat("MMM dd");

                th.getTableHeader().getColumnModel().getColumn(4).setHeaderValue(dformat.format(d1.getDate()));
                th.getTableHeader().getColumnModel().getColumn(12).setHeaderValue(dformat.format(tmpDate));
                th.getTableHeader().repaint();
            }
        });

        if (data1 == null || data2 == null) {
            return;
        }

        // Rows pair the two days by position; both maps have the same price keys because they come
        // from the same grid.
        Object d1array[] = data1.values().toArray();
        Object d2array[] = data2.values().toArray();
        Object prices[] = data1.keySet().toArray();

        
            for (int i = 0; i < d1array.length; i++) {
            rec = new WhatIfCompRecord(this.key);
            
            PositionResult r1 = (PositionResult) d1array[i];
            PositionResult r2 = (PositionResult) d2array[i]; 
            
            rec.setPrice((Double) prices[i]);
            rec.setDelta1(r1.getDelta());
            rec.setDelta2(r2.getDelta());

                // dif is second day minus first for the chosen mode: P&L of 100 on d1 and 150 on
                // the second day gives 50.
                if (this.chartMode == ChartMode.PNL) {
                    rec.setDif(r2.getPnl() - r1.getPnl());
                } else 
                 if (this.chartMode == ChartMode.THEO) {
                    rec.setDif(r2.getTheo() - r1.getTheo());
                }       else 
                 if (this.chartMode == ChartMode.DELTA) {
                    rec.setDif(r2.getDelta() - r1.getDelta());
                }       else 
                 if (this.chartMode == ChartMode.GAMMA) {
                    rec.setDif(r2.getGamma() - r1.getGamma());
                }       else 
                 if (this.chartMode == ChartMode.VEGA) {
                    rec.setDif(r2.getVegga() - r1.getVegga());
                }
                 else 
                 if (this.chartMode == ChartMode.THETA) {
                    rec.setDif(r2.getTheta() - r1.getTheta());
                }       
                else 
                 if (this.chartMode == ChartMode.RHO) {
                    rec.setDif(r2.getRho() - r1.getRho());
                }   
             
                       
            rec.setGamma1(r1.getGamma());
            rec.setGamma2(r2.getGamma());
            rec.setPnl1(r1.getPnl());
            rec.setPnl2(r2.getPnl());
            rec.setRho1(r1.getRho());
            rec.setRho2(r2.getRho());
            rec.setTheo1(r1.getTheo());
            rec.setTheo2(r2.getTheo());
            rec.setTheta1(r1.getTheta());
            rec.setTheta2(r2.getTheta());
            rec.setVega1(r1.getVegga());
            rec.setVega2(r2.getVegga());
                    
                    
            tableData.add(rec);
        }

        this.model.setData(tableData);
        this.mh.setData(tableData);

        
        // Scrolls so the middle row sits about half a view height from the top, shifted down 30
        // pixels, and selects it.
        int inc = sp.getViewport().getViewRect().height / 2;                    
        this.sp.getViewport().setViewPosition(new java.awt.Point(0, this.table.getCellRect(this.model.findMidRow(),0,true).y -inc+30));  
        try {
            this.table.setSelectedRow(this.model.findMidRow());
        } catch (Exception ignore){
            ignore.printStackTrace();
        }
                
    }

    // Runs the Monte Carlo simulation in a background thread and feeds the result to the chart
    private void calculateMonteCarlo() {

        new Thread() {
            @Override
            public void run() {

                // Selected options become legs with side from the sign of size, absolute size, and
                // the position's vol and price as both bid and ask; selected equities become legs
                // with signed size and price.
                try {
                    MonteCarloEquityLeg m = new MonteCarloEquityLeg();

                    double vol = 0.0d;
                    java.util.ArrayList<com.evvetia.tradehawk.ordertickets.option.OptionLegRecord> legs = new java.util.ArrayList<>();

                    for (com.evvetia.tradehawk.whatif.positiontab.WhatIfPositionRecord rec : positions) {
                        if (rec.isIsselected()) {
                            if (rec.getPositionType() == 1) {
                                com.evvetia.tradehawk.ordertickets.option.OptionLegRecord leg = new com.evvetia.tradehawk.ordertickets.option.OptionLegRecord();
                                com.evvetia.tradehawk.data.optionseries.OptionContract oc = new com.evvetia.tradehawk.data.optionseries.OptionContract(rec.getSymbol());
                                oc.setIvol(rec.getiVol());
                                oc.setBid(rec.getPrice());
                                oc.setAsk(rec.getPrice());
                                
                                if (rec.getSize() > 0) {
                                    leg.side = "BUY";
                                } else {
                                    leg.side = "SELL";
                                }
                                leg.size = Math.abs(rec.getSize());
                                leg.optionContract = oc;
                                legs.add(leg);
                            } else
                            if (rec.getPositionType() == 0) { 
                                com.evvetia.tradehawk.ordertickets.option.OptionLegRecord leg = new com.evvetia.tradehawk.ordertickets.option.OptionLegRecord();
                                leg.size  = rec.getSize();                               
                                leg.ask = rec.getPrice();
                                leg.bid = rec.getPrice();
                                legs.add(leg);
                            }
                        }
                    }
                   int days = (int) ((d2.getDate().getTime() - System.currentTimeMillis()) / (24L * 60L * 60L * 1000L));

                   java.util.Calendar tmp = java.util.Calendar.getInstance();
                   tmp.setTime(d1.getDate());
                   tmp.set(java.util.Calendar.HOUR_OF_DAY, 16);
                   tmp.set(java.util.Calendar.MINUTE, 15);                    
                   tmp.set(java.util.Calendar.SECOND, 0);
                   tmp.set(java.util.Calendar.MILLISECOND, 0);
                    
                   // Whole 24-hour periods from d1 at 16:15 to d2, floored at 0: d1 at 16:15 and
                   // d2 three days later at 12:00 give 2.
                   days = (int) ChronoUnit.DAYS.between(tmp.getTime().toInstant(), d2.getDate().toInstant());
          
                    List<ORATsModel> list = THAPI.getORATsForTicker(underlying, 1.0d);
                    if (list != null) {
                        if (list.size() > 0) {
                               vol = list.get(list.size() - 1).getIv30d();
                        } else {
                            vol = 0.0d;
                        }
                    } else {
                        vol = 0.0d;
                    }
                    if (days < 0) {
                        days = 0;
                    }
                     
                    m.setCost(modelPositions.getCost());
                    // Runs over days + 1 with the fourth argument at least 200: 10 days give 490
                    // and 400 days give 200. Errors are swallowed so a failed run leaves the chart
                    // as it was.
                    com.evvetia.tradehawk.quantitative.montecarlo.MonteCarloObject results = m.getMonteCarloLegs(trade, vol, days +1, Math.max(200, 500 - days), legs);

                  
                    try {
                        monteChart.createMontecarloDataset(results.final_spread, results.probability_of_profit, results.average_pnl);
                    } catch (Exception g) {
                    }

                } catch (Exception ex) {
                
                }

            }
        }.start();
    }

    /*
     * Debugging
     */
    private void printData() {
        // Prints every theo in results to standard output.
        for (Map<Double, PositionResult> d : this.results.values()) {           
            for (PositionResult p : d.values()) {
                System.out.print(p.getTheo() + ", ");               
            }                     
        }
    }


  
    /**
     * Refreshes prices of the current positions with one quote request for every non-cash symbol,
     * comma separated with a trailing comma. Options get the contract's bid and ask where the
     * quote has them; other records get the equity bid and ask, and stockPrice becomes their mid.
     * Each quote updates only the first record with its symbol.
     */
    private void getPrices() {
        // build the query for the quotes
        String symbols = "";
        for (WhatIfPositionRecord rec : this.positions) {
            if (rec.getPositionType() != 2) {
                symbols += rec.getSymbol() + ",";
            }
        }

        com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec rec = OEvvetiaAPI.getQuotes(symbols);

        if (rec == null || rec.getQuotes() == null || rec.getQuotes().getQuote() == null) {
            return;
        }

        for (com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote q : rec.getQuotes().getQuote()) {
            for (com.evvetia.tradehawk.whatif.positiontab.WhatIfPositionRecord r : this.positions) {
                if (r.getPositionType() == 1) {
                    if (r.getSymbol().equalsIgnoreCase(q.getSymbol())) {
                        if (q.getBid() != null) {
                            r.getContract().setBid(q.getBid());
                        }
                        if (q.getAsk() != null) {
                            r.getContract().setAsk(q.getAsk());
                        }
                        break;
                    }
                } else {                
                    if (r.getSymbol().equalsIgnoreCase(q.getSymbol())) {
                        r.setEquityAsk(q.getAsk());
                        r.setEquityBid(q.getBid());
                        this.stockPrice = (q.getAsk() + q.getBid()) / 2.0d;                  
                        break;
                    }
                }
            }
        }
    }
    /**
     * True when value lies within ±threshold, bounds included.
     */
    public boolean isZero(double value, double threshold) {
    return value >= -threshold && value <= threshold;
}
    /*
     * Calculates the max profit and max loss of position
     */
    private void calculateMaxProfitLoss() {
        
        // Samples the payoff at every strike of the positions model plus 0 and 5000 at d2, so the
        // list has at least two entries for the end checks below.
        WhatIfProfitLossRecord pfRec = new WhatIfProfitLossRecord();

        java.util.ArrayList<Double> strikes = modelPositions.getStrikes();
        strikes.add(0.0d);
        strikes.add(5000.0d);
        Collections.sort(strikes);

        OGreeks g = new OGreeks();
        // loop through strikes
        ArrayList<Result> results = new java.util.ArrayList<>();
        double cost = modelPositions.getCost();

        // d1 here is a sample price, not the first date field; cash rows add price × size.
        for (double d1 : strikes) {
            double theo = 0.0;
            for (WhatIfPositionRecord rec : this.positions) {

                if (rec.isIsselected()) {
                    if (rec.getPositionType() == 1) {
                        OptionContract c = rec.getContract();
                        g.calcGreeks(c, d1, 0.0, this.d2.getDate().getTime());

                        theo += c.getTheo() * rec.getSize() * 100.0;

                    } else
                    if (rec.getPositionType() == 0) {
                        theo += rec.getSize() * d1;
                    } else
                    if (rec.getPositionType() == 2) {
                         theo += rec.getPrice() * rec.getSize();
                    }
                }

            }

            Result r = new Result();
            r.stockPrice = d1;
            r.value = cost + theo;
            results.add(r);
        }

        // find max profit and max loss
        for (Result r : results) {
            if (r.value > pfRec.getMaxProffit()) {
                pfRec.setMaxProffit(r.value);
            }
            if (r.value < pfRec.getMaxLoss()) {
                pfRec.setMaxLoss(r.value);
            }
        }
        // find ranges for profit and loss
        boolean pFound = false;
        boolean lFound = false;
        // Range text: the first matching price is added after ", ", a following match extends it
        // with " - price", and a run that reaches the last sample flat ends with " - Infinity".
        for (int i = 0; i < results.size(); i++) {
            if (this.isEqual(pfRec.getMaxProffit(), results.get(i).value)) {
                if (!pFound) {
                    pfRec.setMaxProffitAt(pfRec.getMaxProffitAt() + ", " + Util.fDouble(results.get(i).stockPrice));
                } else {
                    if ((i == results.size() - 1)
                            && this.isEqual(results.get(i).value, results.get(i - 1).value)) {
                        pfRec.setMaxProffitAt(pfRec.getMaxProffitAt() + " - Infinity");
                    } else {
                        pfRec.setMaxProffitAt(pfRec.getMaxProffitAt() + " - " + Util.fDouble(results.get(i).stockPrice));
                    }
                }
                pFound = true;
            } else {
                pFound = false;
            }
            if (this.isEqual(pfRec.getMaxLoss(), results.get(i).value)) {
                if (!lFound) {
                    pfRec.setMaxLossAt(pfRec.getMaxLossAt() + ", " + Util.fDouble(results.get(i).stockPrice));
                    
                } else {
                    if ((i == results.size() - 1)
                            && this.isEqual(results.get(i).value, results.get(i - 1).value)) {
                        pfRec.setMaxLossAt(pfRec.getMaxLossAt() + " - Infinity");
                    } else {
                        pfRec.setMaxLossAt(pfRec.getMaxLossAt() + " - " + Util.fDouble(results.get(i).stockPrice));
                    }
                }
                lFound = true;
            } else {
                lFound = false;
            }
        }

        // If the last sample (5000) is the maximum and still rising from the sample before it, the
        // maximum is unbounded and shown as "Infinity"; the same check on the low side marks an
        // unbounded loss. A long stock position rising at each sample gives an infinite max
        // profit.
        if ((this.isEqual(pfRec.getMaxProffit(), results.get(results.size() - 1).value))
                && results.get(results.size() - 1).value > results.get(results.size() - 2).value) {
            pfRec.setMaxProffitAt("Infinity");
        }

        if ((this.isEqual(pfRec.getMaxLoss(), results.get(results.size() - 1).value))
                && results.get(results.size() - 1).value < results.get(results.size() - 2).value) {
            pfRec.setMaxLossAt("Infinity");
        }
        
       
            if (pfRec.getMaxProffitAt().equalsIgnoreCase("Infinity")) {
                this.maxProfit.setText("Infinity");
            } else {
                this.maxProfit.setText(Util.fDouble(pfRec.getMaxProffit()));
            }
            if (pfRec.getMaxLossAt().equalsIgnoreCase("Infinity")) {
                this.maxLoss.setText("Infinity");
            } else {
                this.maxLoss.setText(Util.ffDouble(pfRec.getMaxLoss()));
            }
            this.maxProfitAt.setText(pfRec.getMaxProffitAt());
            this.maxLossAt.setText(pfRec.getMaxLossAt());
        
    }

   
    /**
     * Fills the P&L, cost and value labels for the last selected group, whose list becomes the
     * shared positions field. Cash adds its price to both cost and value, options add 100 × size ×
     * price, equities size × price, with value at the quoted mid; long 2 calls bought at 1.50 with
     * a mid of 2.00 give cost 300, value 400 and P&L 100. The per-share totals add each price with
     * only the sign of size.
     */
    private void calculatePnL()  {
        
        for (int i = 0; i < this.groupsArray.size(); i++) {
            if (this.groupsArray.get(i).isSelected()) {
                positions = this.groupsArray.get(i).getPositions();
            }
        }
      
        String symbols = "";
        for (WhatIfPositionRecord rec : positions) {
            if (symbols.length() == 0) {
                symbols = rec.getSymbol();
            } else {
                symbols += "," +rec.getSymbol();
            }            
        }
        
        // One quote request for every symbol of the group, cash included; a symbol without a quote
        // is valued at 0.
        com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec quotes =  OEvvetiaAPI.getQuotes(symbols);
        
        double value = 0.0;
        double cost = 0.0;
        double pnl = 0.0;
        
        double costPerShare = 0.0;
        double valuePerShare = 0.0;
       
 
        
        for (WhatIfPositionRecord rec : positions) {
            int mult = 1;
            if (rec.getSize()< 0) {
                mult = -1;
            }
            if (rec.getPositionType()== 2) {
                cost+= rec.getPrice();
                value+= rec.getPrice();
                
                costPerShare+= rec.getPrice()*mult;
                valuePerShare+= rec.getPrice()*mult;
            } else
            if (rec.getPositionType() == 1) {
                cost += 100 * rec.getSize() * rec.getPrice();
                value += 100 * rec.getSize() * getPriceForSymbol(quotes, rec.getSymbol());
            
                costPerShare += rec.getPrice() * mult;
                valuePerShare+= getPriceForSymbol(quotes, rec.getSymbol())*mult;
            } else if (rec.getPositionType() == 0) {
                cost += 1 * rec.getSize() * rec.getPrice();
                value += 1 * rec.getSize() * getPriceForSymbol(quotes, rec.getSymbol());            
                costPerShare += rec.getPrice() * mult;
                valuePerShare+= getPriceForSymbol(quotes, rec.getSymbol())*mult;
            }
                
        }
        
        pnl = value - cost;

        final double fpnl = pnl;
        final double fcost = cost;
        final double fvalue = value;
        final double fcostPerShare = costPerShare;
        final double fvaluePerShare = valuePerShare;
        
        CoreSwingUtils.invokeOnEventDispatchThread(() -> {
            pnlLabel.setText(Util.ffDouble(fpnl));
            if (fpnl >= 0.0) {
                pnlLabel.setStyleId(DefaultStyles.positivedata);
            } else {
                pnlLabel.setStyleId(DefaultStyles.negativedata);
            }
            costLabel.setText(Util.ffDouble(fcost)+ " / " + Util.ffDouble(fcostPerShare) );
            valueLabel.setText(Util.ffDouble(fvalue)+ " / " +Util.ffDouble(fvaluePerShare));
        });
    }
    
    /**
     * Mid of bid and ask of the first quote whose symbol matches ignoring case, or 0 when the
     * reply, its list or the symbol is missing.
     */
    private double getPriceForSymbol(com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec quotes, String symbol){
        
        if (quotes == null) return 0.0d;        
        if (quotes.getQuotes() == null)return 0.0d;
        if (quotes.getQuotes().getQuote()== null) return 0.0d;
        
        for (com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote q : quotes.getQuotes().getQuote()) {
            if (q.getSymbol().equalsIgnoreCase(symbol)) {
                return (q.getBid()+q.getAsk()) /2.0d;
            }
        }
        return 0.0d;
    }

    /**
     * Values within 0.0001 of each other count as equal.
     */
    private boolean isEqual(double v1, double v2) {
        if (Math.abs(v1 - v2) < 0.0001) {
            return true;
        }
        return false;
    }

	/**
	 * Finds break-even prices of the last selected group (the first group when none is selected)
	 * on secondDate, or d2 when it is null. It takes that day's grid from results, collects
	 * candidate prices in 0.01 steps between each pair of neighbouring grid prices where P&L
	 * changes sign, reprices the positions at those candidates and keeps each sample where value
	 * crosses from positive to zero or below, or from negative to zero or above. It returns
	 * without touching breakEvenPoints when there is no date or no results for that day.
	 */
	private void calculateStats(Date secondDate) {

		/*
		 * Find break even points
		 */
		int ndx = 0;
		for (int i = 0; i < groupsArray.size();  i++) {
			if (groupsArray.get(i).isSelected())
				ndx = i;
		}
		double mult = 0;

		double cost = groupsArray.get(ndx).getModelPositions().getCost();
		
		ArrayList<Double> prices = new ArrayList<>();
		OGreeks g = new OGreeks();
		

		if (secondDate == null)
		secondDate = d2.getDate();
		if (secondDate == null)
			return;
		
		/*
		 * Set the time of day on the second date to 16:15.
		 */
		
		Calendar date = Calendar.getInstance();
		date.setTime(secondDate);
		date.set(Calendar.HOUR_OF_DAY, 16);
		date.set(Calendar.MINUTE, 15);
		date.set(Calendar.SECOND, 0);

		
		Map<Double, PositionResult> dayData = null;

		for (Date theDate : results.keySet()) {
			if (isSameDay(theDate, secondDate)) {
				dayData = results.get(theDate);			
			}

		}

		
		if (dayData == null)
			return;

		/*
		 * Collect the prices around each point where the pnl changes sign.
		 */
		PositionResult oldVal = null;

		double oldPrice = 0;


			for (Map.Entry<Double, PositionResult> entry : dayData.entrySet()) {

				PositionResult value = entry.getValue();

				if (oldVal != null) {

					/*
					 * Found a possible break even
					 */
					if ((oldVal.getPnl() > 0) && (value.getPnl() < 0)) {
						double start = oldPrice;
						double finish = entry.getKey();

						for (double i = start; i < finish + 0.1; i += 0.01) {
							prices.add(i);
						}


					} else if (oldVal.getPnl() < 0 && value.getPnl() > 0) {


						/*
						 * Found break even point
						 */

						double start = oldPrice;
						double finish = entry.getKey();
						for (double i = start; i < finish + 0.1; i += 0.01) {
							prices.add(i);

						}

					}
				}

				oldPrice = entry.getKey();

				oldVal = value;

			}


		/*
		 * Sort the candidate prices.
		 */
		Collections.sort(prices);
	
		/*
		 * Now run through these prices and generate the expected profit.
		 */
		
		boolean firstTime = true;
		ArrayList<Result> results = new ArrayList<Result>();
			
		// d1 here is a candidate price; the group cost is added to the summed value at each one.
		for (double d1 : prices) {
			double theo = 0;
		
			for (WhatIfPositionRecord rec : groupsArray.get(ndx).getPositions()) {
				if (rec.isIsselected() == false)
					continue;
				if (rec.getPositionType() == 1) {
					OptionContract c = rec.getContract();
					g.calcGreeks(c, d1,  ((c.getBid() + c.getAsk())/2.0) , secondDate.getTime());
					theo += c.getTheo() * rec.getSize() * 100;

					if (firstTime) {
						firstTime = false;
					}
				}  else if (rec.getPositionType() == 0) {
					theo += rec.getSize() * d1;
				} 

			}

			Result r = new Result();
			r.stockPrice = d1;
			r.value = cost + theo;
			results.add(r);
		}
		
		/*
		 * Now find where value swithes from + to - and - to + in results.
		 */
		breakEvenPoints = new ArrayList<>();
		
		for (int i = 0; i < results.size();i++) {
			Result r = results.get(i);
			if (i < results.size() - 2) {
				Result r2 = results.get(i+1);
				// The second sample of each crossing pair is recorded, so the point is the first
				// candidate at or past zero.
				if (r.value > 0) {
					if (r2.value <= 0 || isZero(r2.value, 0.001)) {
						Result be = new Result();
						be.stockPrice = r2.stockPrice;
						be.value = r2.value;
						breakEvenPoints.add(be);
					}
				} else if (r.value < 0) {
					if (r2.value >= 0 || isZero(r2.value, 0.001)) {
						Result be = new Result();
						be.stockPrice = r2.stockPrice;
						be.value = r2.value;
						breakEvenPoints.add(be);
					}
				}
			}
		}
	}


	/**
	 * Shows a "Creating group" popover under the group area on the event thread, then pauses the
	 * calling thread one second so the popover can appear before the group is built.
	 */
	public void showWait() {
		
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

			@Override
			public void run() {


		    	waitPopOver = new WebPopOver(PositionTabPanelWithGroups.this);
		    	WebPanel p = new WebPanel();
		    	p.setStyleId(DefaultStyles.detailspanel);
		    	p.setLayout(new FlowLayout(FlowLayout.CENTER));
		    	p.setPreferredHeight(30);		    	
		    	p.setPreferredWidth(300);
		    	
		    	p.add(ComponentFactory.getValueLabel("Creating group"));
		    	WebPanel container = ComponentFactory.getWebPanel();
		    	container.setStyleId(DefaultStyles.detailspanel);
		    	container.setLayout(new BorderLayout());
		    	container.add(Box.createVerticalStrut(5),BorderLayout.NORTH);
		    	container.add(Box.createVerticalStrut(5),BorderLayout.SOUTH);
		    	container.add(Box.createHorizontalStrut(5),BorderLayout.EAST);
		    	container.add(Box.createHorizontalStrut(5),BorderLayout.WEST);
		    	container.add(p, BorderLayout.CENTER);
		    	waitPopOver.add(p);
		    	waitPopOver.setCloseOnFocusLoss(true);
		    	waitPopOver.setPadding(1);
		    	waitPopOver.getRootPane().setOpaque(true);
		    	waitPopOver.show(mainPane, PopOverDirection.down);

			}
		});
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Util.handleException(e);
		}

	
	}
	
	/**
	 * Disposes the wait popover on the event thread; a dispose queued after other tasks runs after
	 * them.
	 */
	public void hideWait() {
		CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

			@Override
			public void run() {
				
				waitPopOver.dispose();
				
			}
			
		});
	}
	

	/**
	 * Saves this scenario under the trader's "WHATIFTABS" setting. The stored JSON is read first,
	 * the user is asked for a name until it is non-blank and does not clash with another stored
	 * scenario, and a record of the markers, price range, underlying and every group's positions
	 * and trades is merged in with addRecord and written back. Any exception is logged and a
	 * failure notice shown.
	 */
	public void saveThisSenario() {
		try {
			Gson gson = (new Gson());

			GenericSettingsModel data  = THAPI.getGenericSettingsForTraderId(Util.userSettings.getBrokerInfo().getTraderId(), "WHATIFTABS");
			/*
			 * This could be a first save so proessing this gracefully
			 */
			if (data == null)
				data = new GenericSettingsModel();
			// A missing setting yields a new model, so the first save starts from whatever its
			// empty setting parses to, possibly null.
			WhatIfSaveRecord loadedData = gson.fromJson(data.getSetting(), WhatIfSaveRecord.class);

			boolean rename = false;
			String name = this.description;
			do {
				rename = false;
				name = JOptionPane.showInputDialog(Util.languageUtil.getString("Please enter a name for this scenario"),description);
				// Cancelling the name dialog ends the save.
				if (name == null)
					return;
				name = name.strip();
				// A blank name shows a message; continue jumps to the loop test, which asks again.
				if (name.length() == 0) {
					JOptionPane.showMessageDialog(this, Util.languageUtil.getString("A name is required.  Please enter a name"));
					continue;
				}
				if (loadedData != null) {

					/*
					 * Now check to see if that name exists.
					 */
					boolean found = false;
					
						for (WhatIfGrouPanelSaveRecord rec : loadedData.getTabs()) {
							if (rec.getDescription().equalsIgnoreCase(name) 
									&& (rec.getKey().equalsIgnoreCase(loadedFromKey) || rec.getKey().equalsIgnoreCase(key)) == false) { /// rec.getKey() is in the data, key is this new panels key
								found = true;
								int result = JOptionPane.showConfirmDialog(this, Util.languageUtil.getString("This name already exists.  Whould you like to rename this scenario?"));
								if (result == JOptionPane.YES_OPTION) {
									rename = true;
									break;
								} else if (result == JOptionPane.CANCEL_OPTION) {
									return;
								}
								break;

							}
						}
					
					
				}

			} while ((name != null && name.length() == 0) || rename);


			WhatIfGrouPanelSaveRecord rec = new WhatIfGrouPanelSaveRecord();
			rec.setDescription(name);
			rec.setKey(key);

			rec.setMarkerRecords(settings.getMarkerRecords());
			

			rec.setPriceRangeData(settings.getPriceRangeData());
			rec.setUnderlying(underlying);

			
			/*
			 * Now save groups
			 */
			for (GroupPositionPanel p : this.groupsArray) {
				WhatIfSaveGroup gpr = new WhatIfSaveGroup();
				rec.getGroups().add(gpr);
				gpr.setKey(p.getKey());
				gpr.setName(p.getDescription());
				// Positions are copied into a new list before removeCash runs, so the group's live
				// list is not the one handed to the save record.
				gpr.setPositionRecords(new ArrayList<>(p.getPositions()));
				
				ArrayList<Object> tradeData = p.getModelTrades().getData();
				ArrayList<WhatIfTradeRecord> trades = new ArrayList<>();
				for (Object o : tradeData) {
					trades.add((WhatIfTradeRecord)o);
				}
				gpr.setTradeRecords(trades);
				
				gpr.removeCash(); // Remove cash from the groups
			}


			if (loadedData == null)
					loadedData = new WhatIfSaveRecord();
					
			// The record is merged with the source key, so a scenario restored earlier can be
			// replaced by its new version.
			loadedData.addRecord(rec, loadedFromKey);

			GenericSettingsModel settings = new GenericSettingsModel();
			settings.setKey("WHATIFTABS");

			String jsonString = gson.toJson(loadedData);
			settings.setSetting(jsonString);			
			settings.setTraderid(Util.userSettings.getBrokerInfo().getTraderId());
			THAPI.saveGenericSettingsForTraderId(settings);
			NotificationManager.showNotification(Util.languageUtil.getString("Scenario ") + name + Util.languageUtil.getString(" saved"));
		} catch (Exception e) {
			Util.handleException(e);
			NotificationManager.showNotification(Util.languageUtil.getString("Could not save scenario"));
		}
	}


	/**
	 * Opens the saved-scenario picker under the menu button; the picker gets the popover so it can
	 * close it.
	 */
	public void loadSavedSenarios(WebButton menu) {


		try {
			WebPopOver popOver = new WebPopOver(this);

			/*
			 * Create a container to add some padding to the controls.
			 */
			WebPanel container = ComponentFactory.getWebPanel();
			container.setLayout(new BorderLayout());
			container.add(Box.createVerticalStrut(10),BorderLayout.NORTH);
			container.add(Box.createVerticalStrut(10),BorderLayout.SOUTH);
			container.add(Box.createHorizontalStrut(10),BorderLayout.EAST);
			container.add(Box.createHorizontalStrut(10),BorderLayout.WEST);

			container.add(new CreatePositionFromSavedData(popOver), BorderLayout.CENTER);

			popOver.add(container);
			popOver.setCloseOnFocusLoss(true);
			popOver.getRootPane().setOpaque(true);
			popOver.show(menu, PopOverDirection.down);

		} catch (Exception e) {
			Util.handleException(e);
		}

	}

	/**
	 * Switches the date controls on the event thread. Hiding gives single-date mode: the first
	 * date and its check box are hidden and unchecked, the second date is relabelled "Date" and
	 * set to today, and the Today and Expiration buttons appear. Showing restores both dates,
	 * hides those buttons and keeps d2's current date, or today if it has none.
	 */
	private void showFirstDate(boolean show) {
		CoreSwingUtils.invokeOnEventDispatchThread(()-> {
			if (show == false) {
				firstDate.setVisible(false);
				firstDate.setSelected(false);
				d1.setVisible(false);
				secondDateLabel.setText("Date");
				d2.setDate(new Date());

				toToday.setVisible(true);
				toExp.setVisible(true);
				dateSelectionPanel.revalidate();

			} else {
				firstDate.setVisible(true);
				firstDate.setSelected(true);	
				d1.setVisible(true);
				secondDateLabel.setText("2nd Date");
				toToday.setVisible(false);
				toExp.setVisible(false);
				Date tmpExp = new Date(0);
				
				/*
				 * Now get the last expiration date
				 */
				for (int ndx2 = 0; ndx2 < groupsArray.size(); ndx2++) {
					for (WhatIfPositionRecord rec : groupsArray.get(ndx2).getPositions()) {

						if (rec.getPositionType() == 1 
								&& rec.isIsselected() 
								&& (rec.getSize() != 0)
								&& rec.getContract().getExpirationDate().after(tmpExp))
							tmpExp = rec.getContract().getExpirationDate();

					}
				}

				tmpExp =  d2.getDate();
				if (tmpExp == null)
					tmpExp = new Date();
				d2.setDate(tmpExp);
				dateSelectionPanel.revalidate();
			}
		});

	}

	
	/**
	 * The heat map panel is created here and kept for calculate.
	 */
	private WebPanel createHeat() {
		heatPanel = new HeatPanel();
		return heatPanel;
	}


	
	public String getUnderlying() {
		return underlying;
	}
	public void setUnderlying(String underlying) {
		this.underlying = underlying;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}


	public WhatIfPositionPanelSettings getSettings() {
		return settings;
	}



	public void setSettings(WhatIfPositionPanelSettings settings) {
		this.settings = settings;
	}

	/**
	 * Exposes the look-and-feel delegate from the superclass.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
