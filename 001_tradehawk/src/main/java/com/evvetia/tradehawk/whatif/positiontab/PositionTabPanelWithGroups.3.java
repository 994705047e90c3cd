package com.evvetia.tradehawk.whatif.positiontab;
import com.alee.extended.date.WebDateField;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.portfolio.custom.GroupModifyRow;
import com.evvetia.tradehawk.portfolio.custom.GroupPortfolioPositions;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.markers.MarkersPanel;
import com.evvetia.tradehawk.whatif.markers.WhatIfMarkerRecord;
import com.evvetia.tradehawk.whatif.saverecord.WhatIfGrouPanelSaveRecord;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import javax.swing.Timer;

/**
 * A what-if panel for one underlying: streams quotes and trades for it, holds an "Original Group"
 * of trades and positions plus extra groups, and drives the P&L chart and markers from them.
 */
public class PositionTabPanelWithGroups  extends WebPanel implements MarketDataEvents, IDispachMessages {

    /**
     * Random per-instance key, used as the stock subscriber id and passed into every trade record
     * and positions model so they belong to this panel.
     */
    private   String key=UUID.randomUUID().toString();
    //key of the saved record this panel was loaded from
    private String loadedFromKey=null;

    private  String underlying;

    private  double prevClose=0.0;
    private double trade=0.0;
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
     private  WhatIfPositionsTable tablePositions;
     private   WhatIfPositionsTableModel modelPositions;
     private WhatIfTradeTableModel modelTrades;
    private PNLChartWithGroups pnlChart;
    private WebDateField d2;
    private boolean isDateTrigger=false;
    private  ArrayList<WhatIfMarkerRecord> markerdata=new ArrayList<>();

   /**
    * Symbol last passed to addStockSubscription; unsubscribe removes exactly this one, so it must
    * be set before any unsubscribe call.
    */
   private String oldSubscription=null;
   private OptionSeries optionSeries;
   private double stockPrice=0;
   private double importedCash=0;

    private MarkersPanel markersPanel;

     private   WebPanel mainPane; 
     
     /**
      * Groups by panel key in sorted order; groupsArray keeps insertion order, and
      * createFromSavedPositions relies on index i in groupsArray matching saved group i.
      */
     private Map<String,GroupPositionPanel> groupsMap=new TreeMap<>();
     private ArrayList<GroupPositionPanel> groupsArray=new ArrayList<>();

    private Timer timer;

    @Override
    public void onTrade(OEvvetiaMarketData_Rec data) {
        if(data.getSymbol().equalsIgnoreCase(underlying)) {
            // The last trade feeds the markers and chart before the labels are updated, so both
            // use the same price.
            trade = Double.valueOf(data.getLast());
            markersPanel.setTrade(trade);
            pnlChart.updateLastTradeMarker(trade, markerdata);
            double change = trade - prevClose;
            // Percent change is taken against the new trade, not the previous close. Example:
            // trade 105, prevClose 100 gives change 5 and pct about 4.76. A trade of 0 divides by
            // zero and shows a non-finite value rather than throwing.
            double pct = change / trade * 100.0;
            // Labels are changed only on the event dispatch thread because market data arrives on
            // another thread; the calculations above run on the caller's thread.
            CoreSwingUtils.invokeOnEventDispatchThread(() -> {
                tradeLabel.setText(Util.ffDouble(Double.valueOf(data.getLast())));
                changeLabel.setText(Util.ffDouble(change));
                changePctLabel.setText(Util.ffDouble(pct) + "%");
                // Zero change is styled as positive.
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

    @Override
    public void onQuote(OEvvetiaMarketData_Rec data) {
        try {
            if(data.getSymbol().equalsIgnoreCase(underlying)){
                CoreSwingUtils.invokeOnEventDispatchThread(()->{
                    bidLabel.setText(Util.ffDouble(data.getBid()));
                    askLabel.setText(Util.ffDouble(data.getAsk()));
                });
                // The mid of bid and ask drives the real-time recalculation. Example: bid 9.90 and
                // ask 10.10 give 10.00.
                stockPrice=(data.getBid()+data.getAsk())/2;
                calculateRealTime();
            }
            // Every quoted symbol, including option legs, reaches the positions model; the null
            // check covers quotes that arrive before any load method has built the model.
            if(modelPositions!=null)
                modelPositions.updatePrices(data.getSymbol(),data.getBid(),data.getAsk());
        }catch (Exception e){
            Util.handleException(e);
        }
    }

    @Override
    public void onSummary(OEvvetiaMarketData_Rec data) {

    }
    public void unsubscribe(){
        Util.theClient.removeStockSubscription(this,oldSubscription);
        Util.theClient.removeStockSubscriber(this,key);
        Util.messageDispacher.removeListener(this);
        // Throws if called before the timer is created.
        timer.stop();
    }
    /**
     * Fills the header once from a one-shot quote request, and only the first quote in the reply
     * is used. It returns early, leaving the description blank, when the reply, its quotes or its
     * quote list is null; an empty list throws and is handled below.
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

                // Open, high, low and previous close can be null, so each label is updated only
                // when its value is present.
                if (rec.getQuotes().getQuote().get(0).getOpen() != null)
                    oL.setText(Util.ffDouble(rec.getQuotes().getQuote().get(0).getOpen()));

                if (rec.getQuotes().getQuote().get(0).getHigh() != null)
                    hL.setText(Util.ffDouble(rec.getQuotes().getQuote().get(0).getHigh()));

                if (rec.getQuotes().getQuote().get(0).getLow() != null)
                    lL.setText(Util.ffDouble(rec.getQuotes().getQuote().get(0).getLow()));

                if (rec.getQuotes().getQuote().get(0).getPrevclose() != null) {
                    cL.setText(Util.ffDouble(rec.getQuotes().getQuote().get(0).getPrevclose()));
                    // prevClose is kept only here, so streamed trades show a change against 0
                    // until a quote with a previous close has been read.
                    prevClose = rec.getQuotes().getQuote().get(0).getPrevclose();
                    double change = rec.getQuotes().getQuote().get(0).getLast() - rec.getQuotes().getQuote().get(0).getPrevclose();
                    double pct = change / rec.getQuotes().getQuote().get(0).getLast() * 100.0;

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
            // The symbol is remembered before subscribing so unsubscribe can later remove the same
            // subscription.
            oldSubscription=underlying;
            Util.theClient.addStockSubscription(this,underlying);
        }
    
    /**
     * Builds the Original Group from order rows. Sells become negative quantities, options get an
     * implied volatility from the order price, and a cash row only sets importedCash; the last
     * cash row wins.
     */
    public void loadPositionsForStrategy(List<OrderRowData> strat) {
            OGreeks greeks=new OGreeks();

            // add positions
            for (OrderRowData rd : strat) {
                int mult=1;
                // Any side containing "sell", such as a sell to open or close, flips the sign.
                if(rd.getOrder().getEvvetiaOrder().getSide().contains("sell"))
                    mult=-1;

                if (rd.isOption()) {
                    OptionContract oc=new OptionContract(rd.getOrder().getEvvetiaOrder().getOptionSymbol());
                    // Bid and ask are both set to the order price so the implied-volatility call
                    // sees that single price.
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


            // The positions model must exist before calcPositions, which fills it from the trades.
            modelPositions=new WhatIfPositionsTableModel(key);
            modelPositions.setColumns(WhatIfPositionsColumns.columns);
            tablePositions=new WhatIfPositionsTable(modelPositions,key);

            tablePositions.setStyleId(DefaultStyles.thtable);
            tablePositions.getTableHeader().putClientProperty("styleId",DefaultStyles.thtableheader);

            // isDateTrigger is off while calcPositions runs and the date field is set to the
            // expiration, so that programmatic date change is not handled as a user edit.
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
       * Builds the Original Group from spread legs priced at mid. Option legs use totalSize and
       * the contract's own volatility, equity legs use size. Only a side containing "BUY" stays
       * positive.
       */
      public void loadPositionsForSpread(ArrayList<OptionLegRecord> data) {

            // add positions
            for (OptionLegRecord rd : data) {
                if (rd.optionContract!=null) {
                    WhatIfTradeRecord rec = new WhatIfTradeRecord(rd.optionContract.getSymbol(),
                            rd.side.contains("BUY")?rd.totalSize:-1*rd.totalSize,
                            ((double)(rd.optionContract.getBid()+rd.optionContract.getAsk())/2.0), 1, true,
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
         * Builds the Original Group from a custom portfolio group, pricing each row at its average
         * cost.
         */
        public void loadPositionsForGroup(GroupPortfolioPositions group) {
            OGreeks greeks=new OGreeks();

            // add positions
            for (GroupModifyRow rd : group.getSymbolValueMap().values()) {
                if (Util.isOption(rd.getPosition().getPosition().getSymbol())) {
                    OptionContract oc=new OptionContract(rd.getPosition().getPosition().getSymbol());
                    // Option cost is stored for the whole contract, so it is divided by the 100
                    // multiplier. Example: cost 450 for 3 contracts gives 1.50 per share. A
                    // quantity of 0 yields a non-finite price.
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
         * Recalculates state that was restored from settings; the date guard keeps setting the
         * expiration from triggering a second recalculation.
         */
        public void loadFromSettings(){
            isDateTrigger=false;
            calcPositions();
            d2.setDate(getExpiration());
            calculate();
            isDateTrigger=true;
        }
      
       /**
        * Loads every account position whose underlying stock symbol matches, comparing without
        * regard to case, so an option and its stock can both be added.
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
                        // Cost basis is per contract, so it is divided by quantity and then by
                        // 100. Example: basis -300 for -2 contracts gives 1.50.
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
     * Sets up the Original Group with no trades, for a panel that starts empty.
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
     * Rebuilds a saved panel. Group 0 becomes the Original Group from its own records, and later
     * groups are created and filled from copies of their records. Markers of type 2 are not
     * restored.
     */
    public void createFromSavedPositions(WhatIfGrouPanelSaveRecord rec) {
        isDateTrigger=false;
        setDescription(rec.getDescription());
        loadedFromKey=rec.getKey();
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

                // The model is filled from saved positions before calcPositions, unlike the other
                // load paths, which start with an empty model.
                modelPositions=new WhatIfPositionsTableModel(key);
                modelPositions.setColumns(WhatIfPositionsColumns.columns);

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

                // Every later group is created from group 0's key, and groupsArray.get(i) assumes
                // createGroup appended exactly one panel. If the saved record has no groups, no
                // Original Group is built.
                createGroup(rec.getGroups().get(i).getName(),rec.getGroups().get(0).getKey(),true);

                for (WhatIfPositionRecord p : rec.getGroups().get(i).getPositionRecords())
                    groupsArray.get(i).getModelPositions().addData(new WhatIfPositionRecord(p));

                for (WhatIfTradeRecord t : rec.getGroups().get(i).getTradeRecords())
                    groupsArray.get(i).getModelTrades().addData(new WhatIfTradeRecord(t));

                groupsArray.get(i).calcPositions();
            }
        }

        // The first-date view is shown only when the saved record has a single group.
        if(rec.getGroups().size()>1)
            showFirstDate(false);
        else
            showFirstDate(true);

        isDateTrigger=true;

        updateDisplay(true);

    }
}
