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

/**
 * Position "what-if" tab that can hold several position groups. With one group its panel sits
 * directly in mainPane; from two groups on, all groups are shown as panes of positionsAccordion.
 */
public class PositionTabPanelWithGroups extends WebPanel implements MarketDataEvents, IDispachMessages{

    public class Result{
        public double stockPrice;
        public double value;
    }

    
    /**
     * Stays true for the whole constructor and is cleared only at its end, so other code can tell
     * construction from later updates.
     */
    private boolean loading = true;

    private WebPanel panelButton;
    private WebButton b;
    private WebCheckBox c;
    
    
    /**
     * Random per-instance key, written into the settings and used to register this panel as a
     * stock subscriber and as the trades model key.
     */
    private String key = UUID.randomUUID().toString();
    private String loadedFromKey = null;
    private String underlying;
    private String description;    

    private double bid = 0;
    private double ask = 0;
    private double prevClose = 0;
    private double trade = 0;
    private double high = 0;
    private double low = 0;
    private double open = 0;
    private double close = 0;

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


    private WebLabel deltaLabel;
    private WebLabel gammaLabel;
    private WebLabel vegaLabel;
    private WebLabel thetaLabel;
    private WebLabel rhoLabel;


    private WhatIfPositionsTable tablePositions;
    private WhatIfPositionsTableModel modelPositions;
    
    private WhatIfTradeTable tableTrades;
    private WhatIfTradeTableModel modelTrades;

    private JInternalFrame internalFrame;

    private ArrayList<WhatIfPositionRecord> positions = new ArrayList<WhatIfPositionRecord>();
    private ArrayList<WhatIfPositionRecord> originalPositions = new ArrayList<WhatIfPositionRecord>();
    private ArrayList<WhatIfTradeRecord> trades = new ArrayList<WhatIfTradeRecord>();
    private Map<String, WhatIfPositionRecord> saveMap = new TreeMap<String, WhatIfPositionRecord>();


    /**
     * Results keyed by date, then by underlying price. TreeMap keeps the dates in ascending order.
     */
    private TreeMap<Date, Map<Double, PositionResult>> results = new TreeMap<Date, Map<Double, PositionResult>>();
    private TreeMap<Date, Map<Double, PositionResult>> markerResults = new TreeMap<Date, Map<Double, PositionResult>>();

    /**
     * Per-group results, by group key here and in group order in groupResultsArray.
     */
    private TreeMap<String, TreeMap<Date, Map<Double, PositionResult>>> groupResultsMap = new TreeMap<String, TreeMap<Date, Map<Double, PositionResult>>>();
    private ArrayList<TreeMap<Date, Map<Double, PositionResult>>> groupResultsArray = new ArrayList<TreeMap<Date, Map<Double, PositionResult>>>();
    
    private PNLChartWithGroups pnlChart;
    private PNLChart monteChart;
    private PNLChart3D pnlChart3d;
    private WebDateField d1;
    private WebDateField d2;
    private WebCheckBox firstDate;
    private WebCheckBox secondDate;
    private WebLabel secondDateLabel = ComponentFactory.getTHLabel("2nd Date");
    /**
     * Kept false while the code itself changes the date fields, so the change is not handled as a
     * user date change.
     */
    private boolean isDateTrigger = false;

    private WebPanel playPanel;
    

    private ChartMode chartMode = ChartMode.PNL;

    private ArrayList<Result> breakEvenPoints;

    private WhatIfCompTable table;
    private WhatIfCompTable th;

    private WhatIfCompTableModel model;
    private WhatIfCompTableModel mh;


    private ArrayList compData = new ArrayList();

    private ArrayList<Double> pricesArray = new ArrayList<Double>();

    private boolean recalculatePriceRange = true;

    private WebScrollPane sp;

    private ArrayList<WhatIfMarkerRecord> markerdata = new ArrayList<WhatIfMarkerRecord>();
    
    
    private WebPanel dateSelectionPanel;
    
    private WebButton toExp;
    private WebButton toToday;
    private WebButton play;
    
    private boolean stopPlay = false;
    
    

    private WebSpinner delay;
    
    private ArrayList<Date> arrayDates = new ArrayList<Date>();
    private int playIndex = 0;
    
    private boolean isMarkerBreakEvenMode = true;
    
    private boolean displayProbability = true;
    
    private int crossHairMode = 2;
    
    private String oldSubscription = null;
    
    private OptionSeries optionSeries;
    
    private boolean initialized = false;
    
    private WebLabel maxProfit;
    private WebLabel maxLoss;
    private WebLabel maxProfitAt;
    private WebLabel maxLossAt;
    private WebLabel breakEvenAt;
    private WebLabel costLabel;
    private WebLabel valueLabel;
    private WebLabel pnlLabel;
    
    private boolean lockObj = false;

    private WhatIfPositionPanelSettings settings;
    
    private OGreeks realTimeGreeks = new OGreeks();

    private double stockPrice = 0;
    private double importedCash = 0;

    private SingleExpOptionSelectorPanel singleExpOptionSelectorPanel;

    private MarkersPanel markersPanel;

    private double iVol = 0;
    
    private Object lock = new Object();

    private WebAccordion tradesAccordion = new WebAccordion(BoxOrientation.top);
    private WebAccordion positionsAccordion = new WebAccordion(BoxOrientation.top);
 
    private WebPanel mainPane;

    /**
     * groupsMap and groupsArray hold the same GroupPositionPanels and must be changed together.
     * The map gives lookup by key, the array gives order.
     */
    private Map<String, GroupPositionPanel> groupsMap = new TreeMap<String, GroupPositionPanel>();
    private ArrayList<GroupPositionPanel> groupsArray = new ArrayList<GroupPositionPanel>();
    
    private Timer timer;
    private boolean isAutoUpdate = false;
    
    private HeatPanel heatPanel;

    /**
     * Overlay component
     */
    private WebProgressOverlay overlay = new WebProgressOverlay();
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
     * settings is read and written right away, so it must not be null. Its marker, trade and
     * position lists become this panel's lists.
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
        timer = new Timer(1000*30, taskPerformer);
        timer.setRepeats(true);
        timer.setCoalesce(true);
        timer.start();
        
        loading = true;
        
        
        this.description = description;
        this.underlying = underlying;
        
        setSettings(settings);
        
        settings.setKey(key);
        settings.setUnderlying(underlying);
        settings.setDescription(description);

        markerdata = settings.getMarkerRecords();
        trades = settings.getTradeRecords();
        positions = settings.getPositionRecords();

        // A CASH line of size 1 and price 0 is added after the loaded positions. This happens on
        // every construction, including when the records come from saved settings.
        WhatIfPositionRecord cashRecord = new WhatIfPositionRecord();
        cashRecord.setSymbol("CASH");
        cashRecord.setPrice(0);
        cashRecord.setSize(1);
        cashRecord.setIsoriginal(false);
        cashRecord.setPositionType(2);
        positions.add(cashRecord);
        
        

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
        
        // init() must come before the subscriptions and before the volatility lookup. It loads the
        // option series and builds the components, and pnlChart is used further down.
        init();
         Util.theClient.addStockSubscriber(this,key);
         Util.messageDispacher.addListener(this);
        subscribe();


        // The implied volatility is the 30-day value of the last ORATs record returned. With no
        // list or an empty list, the chart gets 0.
        iVol = 0;
        List<ORATsModel> list = THAPI.getORATsForTicker(underlying, 1.00);
        if(list != null){
            if(list.size() > 0) {
                iVol = (double)list.get(list.size() - 1).getIv30d();
                pnlChart.setiVol(list.get(list.size() - 1).getIv30d());
            }
            else pnlChart.setiVol((double)0);
        }else pnlChart.setiVol((double)0);

        subscribeStream();
        
        loading = false;
        
    }
    
    /**
     * Adds a group. When exactly one group exists, the layout first switches to the accordion, and
     * the existing group becomes the pane titled "Original position". An empty name becomes "Group
     * " plus the group count before adding, so the second group is "Group 1".
     */
    public void createGroup(String name, String fromKey, boolean isFromDb){
        if(groupsMap.size() == 1){
            mainPane.removeAll();
            mainPane.add(positionsAccordion);
            for (Map.Entry<String, GroupPositionPanel> entry : groupsMap.entrySet()) {
                positionsAccordion.addPane(entry.getValue().getKey(),Util.languageUtil.getString("Original position"), entry.getValue());
                positionsAccordion.expandPane(entry.getValue().getKey());
            }
            
            if(name.length() == 0) name = Util.languageUtil.getString("Group ") + (groupsMap.size());


            WhatIfPositionPanelSettings tmpSettings  = new WhatIfPositionPanelSettings();
            
            // A new group not loaded from the database starts as a copy of the settings of group
            // fromKey, so fromKey must name an existing group. Database groups start from empty
            // settings.
            if(!isFromDb){
                tmpSettings = new WhatIfPositionPanelSettings(groupsMap.get(fromKey).getSettings());
            }
            
            GroupPositionPanel positionPanel = new GroupPositionPanel(this, name, underlying, tmpSettings, false, true, optionSeries);
            groupsMap.put(positionPanel.getKey(), positionPanel);
            groupsArray.add(positionPanel);
            positionsAccordion.addPane(positionPanel.getKey(),name, positionPanel);
        
            positionPanel.setOptionSeries(optionSeries);
            positionsAccordion.expandPane(positionPanel.getKey());
            // While more than one group is shown, the first-date control is hidden. removeGroup
            // shows it again when one group is left.
            showFirstDate(false);
        }else{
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
     * Asks the user to confirm, then removes the group. Going from two groups to one drops the
     * accordion and puts the remaining panel back into mainPane, selected. With more than two,
     * only the pane goes, and the first group in order is selected if the removed one was
     * selected. With a single group nothing is removed, but the display is still refreshed.
     */
    public void removeGroup(final String key){
        AbstractHeaderPanel header = (AbstractHeaderPanel) positionsAccordion.getPane(key).getHeader();
        AbstractTitleLabel label = (AbstractTitleLabel) header.getTitle();
        label.getText();
        
        if(JOptionPane.showConfirmDialog(PositionTabPanelWithGroups.this, Util.languageUtil.getString("Remove group ") + label.getText()) != JOptionPane.OK_OPTION) return;
        
        if(groupsMap.size() == 2){
            // Map.remove returns the removed panel, so the same object is taken out of
            // groupsArray.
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
        
            if(groupsMap.get(key).isSelected())
                    groupsArray.get(0).setSelected(true);
         
            groupsArray.remove(groupsMap.remove(key));
        
        }

        updateDisplay(true);
    }
    
    /**
     * Renames the accordion pane header and the group description, then recalculates without
     * resetting the second date.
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
     * Always runs the recalculation on the Swing event thread. With recalcDate, the second date is
     * reset to getExpiration() first.
     */
    public synchronized void updateDisplay(final boolean recalcDate){
        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {

        @Override
        public void run() {
            // Date-change reactions are suppressed while d2 is set here, so calculate() runs only
            // once.
            isDateTrigger = false;
            if(recalcDate) d2.setDate(getExpiration());
            calculate();
            isDateTrigger = true;
            
        }
    });

    }
    
    
    
    
    /**
     * Builds the panel layout: results on top and the groups below in a vertical split, with a
     * collapsible option selector on the left.
     */
    private void init(){

        long start = System.currentTimeMillis();
        // The option series is loaded only once per instance. It must exist before the trades
        // model and any group are created, since both take it.
        if(!initialized){
            optionSeries = Util.loadOptionSeriesNotNormalized(underlying);
            initialized = true;
        }
        System.out.println("Init " + (System.currentTimeMillis()-start));

        start = System.currentTimeMillis();
        

        setStyleId(DefaultStyles.headerpanel);
        setLayout(new BorderLayout());

        WebPanel content = ComponentFactory.getWebPanel();
        content.setLayout(new BorderLayout());

        mainPane = ComponentFactory.getWebPanel();
        mainPane.setLayout(new HorizontalFlowLayout(0, true));
        content.add(mainPane,BorderLayout.CENTER);


        modelTrades = new WhatIfTradeTableModel(key, optionSeries);
        modelTrades.setColumns(WhatIfTradeColumns.columns);
        modelTrades.setData(trades);


        // No more than two group panes can be expanded at once.
        positionsAccordion.setMaximumExpandedPaneCount(2);
        

        WebMultiSplitPane splitPane = new WebMultiSplitPane(com.alee.api.data.Orientation.vertical);
        splitPane.setContinuousLayout(true);
        splitPane.setOneTouchExpandable(true);
        // -1.0 is passed as the size for both the results part and the content part.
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
        collapsiblePane.setExpanded(false);
        ((JLabel)collapsiblePane.getTitleComponent()).setHorizontalAlignment(JLabel.CENTER);

        optionsPanel.add(createOptionsPanel2(),BorderLayout.CENTER);
        // While the option selector opens, a wait cursor is shown. When it is fully open, the
        // selector is refreshed and scrolled to the at-the-money strikes, and the normal cursor
        // comes back.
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
}
