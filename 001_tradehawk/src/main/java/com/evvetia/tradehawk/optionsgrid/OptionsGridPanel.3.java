package com.evvetia.tradehawk.optionsgrid;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.utils.CollectionUtils;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.db.models.ORATsModel;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.EvvetiaOrderActivities;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.evvetiaApi.watchList.watchlists.Watchlist;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.DropMode;
import javax.swing.SwingWorker;

public class OptionsGridPanel extends WebPanel implements IDispachMessages, MarketDataEvents {
    private WebScrollPane scrollPane;
    private WebScrollPane headerScrollPane;
    WebPanel accordion;
    ExpirationsPanel expirationsPanel =new ExpirationsPanel();
    OptionSeries optionseries;
    Map<String, GridModel> modelMap = new TreeMap<>();
    Map<String, GridTable> tableMap = new TreeMap<>();
    ArrayList<GridTable> tableList = new ArrayList<>();
    ArrayList<GridTable> headerList = new ArrayList<>();
    String selectedSymbol = "";
    String oldSymbol = "";
    boolean firstTimeLoad = true;
    int numberOfExpirationsAllowed=3;
    WebLabel symbolLabel;
    //stock position
    WebLabel stockLabel;
    Map<String, GridOrderRecord> orderMap = new TreeMap<>();
    GreekCalculator greekCalculator;
    TradeHawkPosition stockPosition;
    List<Watchlist> watchlists = new ArrayList<>();

    private void loadOptionsGrid(String symbol, boolean isNew) {
        long t1 = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        if(isNew) {
            Util.userSettings.optionGridSettings.setGridSymbol(symbol);
            if (greekCalculator != null) {
                greekCalculator.stopThread();
            }
            selectedSymbol=symbol;
            symbolLabel.setText(selectedSymbol);
        }
        modelMap.clear();
        tableMap.clear();
        tableList.clear();
        headerList.clear();
        if(isNew) {
            if(Util.userSettings.optionGridSettings.getGridOrientation() == 0) {
                optionseries = Util.loadOptionSeriesNotNormalized(symbol);
            }else{
                optionseries = Util.loadOptionSeries(symbol);
            }
            optionseries.updateAtm(Util.getPrices(symbol).doubleValue());
            CoreSwingUtils.invokeOnEventDispatchThread(() -> expirationsPanel.clearExpirations());
            if(!oldSymbol.equalsIgnoreCase(symbol)){
                ArrayList<ExpirationRecord> toBeRemoved = new ArrayList<>();
                for(ExpirationRecord rec : Util.userSettings.optionGridSettings.getSelectedExpirations()){
                    boolean found = false;
                     for(OptionExpiration exp : optionseries.getExpirations()){
                         if(exp.getStrExpiration().equalsIgnoreCase(rec.getDateStr())){
                             found=true;
                             rec.setRoot(exp.getRoot());
                             rec.setKey(exp.getKey());
                             break;
                         }
                     }
                     if(!found){
                         toBeRemoved.add(rec);
                     }
                }
                // If even one saved expiration is missing from the new symbol's series, the whole
                // saved selection is dropped, not only the missing entries. The loop below then
                // picks the first allowed expirations again.
                if(toBeRemoved.size()>0){
                    Util.userSettings.optionGridSettings.getSelectedExpirations().clear();
                }
            }
            oldSymbol= symbol;
        }

        if(Util.userSettings.optionGridSettings.isSingleExpiration()){
            numberOfExpirationsAllowed=1;
        }else{
            numberOfExpirationsAllowed=3;
        }

        // Trims the saved selection from the front until it fits the limit. With 3 allowed and 5
        // saved, the first two entries are removed.
        while (Util.userSettings.optionGridSettings.getSelectedExpirations().size()>numberOfExpirationsAllowed) {
            Util.userSettings.optionGridSettings.getSelectedExpirations().remove(0);
        }

        for(ExpirationPanel p: expirationsPanel.getExpirations()){
            p.setSelected(false);
        }

        for(ExpirationRecord rec : Util.userSettings.optionGridSettings.getSelectedExpirations()){

            for(ExpirationPanel p: expirationsPanel.getExpirations()){
                if(rec.getKey().equalsIgnoreCase(p.getKey())){
                    p.setSelected(true);
                }
            }
        }
        // Sort selected expirations
        Collections.sort(Util.userSettings.optionGridSettings.getSelectedExpirations());
        CoreSwingUtils.invokeOnEventDispatchThread(() -> accordion.removeAll());
        int counter=0;
        for(OptionExpiration exp : optionseries.getExpirations()){

            //check to see if root is in selected roots. If it is just show it if it doesnt get ignored
            if(Util.optionGridSelectedRoot.containsKey(symbol) && !Util.optionGridSelectedRoot.get(symbol).equalsIgnoreCase("All") && !Util.optionGridSelectedRoot.get(symbol).equalsIgnoreCase(exp.getRoot())){
                continue;
            }

           // The expirations filter setting selects by type. 1 keeps type 0 only, 2 keeps types 1
           // and 2, and 3 keeps type 2 only. Any other value keeps all types.
           if(Util.userSettings.optionGridSettings.getExpirations()==1 && exp.getExpirationType()!=0 ){
               continue;
           }
           if(Util.userSettings.optionGridSettings.getExpirations()==2  && exp.getExpirationType()!=1  &&  exp.getExpirationType()!=2 ) {
               continue;
           }
            if(Util.userSettings.optionGridSettings.getExpirations()==3 && exp.getExpirationType()!=2 ){
                continue;
            }

            try{
            ExpirationPanel p = new ExpirationPanel(exp.getExpirationType(), symbol);

            // An expiration is opened only while fewer than the allowed number are open, and only
            // if the saved selection is empty or contains its key. Openings count in series order.
            if(counter<numberOfExpirationsAllowed && shouldExpirationBeLoaded(exp)){
                p.setSelected(true);
                accordion.add(exp.getKey(), createExpirationPanel(exp));
                boolean found =false;
                for(int i=0;i<Util.userSettings.optionGridSettings.getSelectedExpirations().size(); i++){
                    // A record with a null key stops the scan early, so the expiration is added as
                    // a new record.
                    if(Util.userSettings.optionGridSettings.getSelectedExpirations().get(i).getKey()==null){
                        break;
                    }
                    if(Util.userSettings.optionGridSettings.getSelectedExpirations().get(i).getKey().equalsIgnoreCase(exp.getKey())){
                        found = true;
                    }
                }
                if(!found){
                    ExpirationRecord rec = new ExpirationRecord(exp.getStrExpiration(), exp.getRoot(), exp.getKey());
                    Util.userSettings.optionGridSettings.getSelectedExpirations().add(rec);
                }
                counter++;
            }
            p.setExp(formatter.parse(exp.getStrExpiration()));
            if(optionseries.getRoots().size()>1){
                p.setShowRoot(true);
            }else{
                p.setShowRoot(false);
            }
            p.setRoot(exp.getRoot());
            // Expiration panels are rebuilt only for a new symbol. On a reload the existing panels
            // stay and only their selection is reset above.
            if(isNew) {
                expirationsPanel.addExpiration(p);
            }
            }catch(ParseException e){
                Util.handleException(e);
            }
        }

        if(Util.userSettings.optionGridSettings.getGridOrientation()==1) {
            accordion.setLayout(new HorizontalFlowLayout(10));
            accordion.revalidate();
            accordion.repaint();
            createHorizontalHeader();
        }else{
            accordion.setLayout(new VerticalFlowLayout(true, true));
            accordion.revalidate();
            accordion.repaint();
            createVerticalHeader();
        }

        setGridFormat("");
        revalidate();
        repaint();
        // Set before positions and orders load; other handlers for this flag are not in view here.
        firstTimeLoad=true;
        CoreSwingUtils.invokeOnEventDispatchThread(() -> {
            loadPositions();
            loadOrders();
        });

        subscribe(isNew);
        // IV
        if(isNew) {
            // The greek calculator is replaced only for a new symbol; the old one was stopped at
            // the top of this method.
            greekCalculator = new GreekCalculator(optionseries);
            greekCalculator.start();
            SwingWorker sw1 = new SwingWorker<List<ORATsModel>, Void>() {
                @Override
                protected List<ORATsModel> doInBackground() throws Exception {
                    try {
                        Thread.currentThread().setName("OptionGrid get ORATS data");
                        return THAPI.getORATsForTicker(selectedSymbol, 1.00);
                    }
                    catch (Exception e) {
                        Util.handleException(e);
                        return null;
                    }
                }
                @Override
                protected void done() {
                    List<ORATsModel> list;
                    try {
                        list = get();
                        if(list==null){ return; }
                        if (list.size() <= 0) {
                            return;
                        }
                        for(ExpirationPanel p : expirationsPanel.getExpirations()){
                            // Historical IV is read from the last ORATS row and scaled by 100, so
                            // 0.25 is shown as 25.
                            p.setHistIv(100 * list.get(list.size()-1).getIv30d());

                        }
                    } catch (Exception e)
                    {
                        Util.handleException(e);
                    }
                }
            };
            sw1.execute();
        }
        // Snapshot prices and greeks load off the event thread, and only for the expirations
        // selected at the time the thread runs. Each date is sent as "yyyy-MM-dd|root".
        new Thread(){
            public void run(){
                setName("OGrid init prices and greeks");
                ArrayList<String>dates = new ArrayList<>();
                for(ExpirationPanel p: expirationsPanel.getExpirations()){
                    if(p.isSelected()) {
                        dates.add(formatter.format(p.getExp()) + "|" + p.getRoot());
                    }
                }
                optionseries.initWithSnapshot(dates);
                optionseries.initWithGreeks();
                optionseries.updateAtm();
                for(GridTable t : tableList){
                    ((GridModel)t.getModel()).fireTableDataChanged();
                }
            }}.start();
        System.out.println(" OPTION GRID "+(System.currentTimeMillis()-t1));
        System.out.println();
    }

    public void loadOrders() {
        EvvetiaOrderActivities orderManager = Util.orderManager;
        List<TradeHawkOrder> orders = orderManager.getAccountOpenOrdersBySymbol(selectedSymbol);
        // If the selected symbol is a value in Util.roots, orders under the matching key are added
        // too. The key is found by exact equality with the selected symbol.
        if (Util.roots.values().contains(Util.getUnderlyingymbol(selectedSymbol))) {
            Optional<String> op =  Util.roots.entrySet()
                    .stream()
                    .filter(entry ->  selectedSymbol.equals(entry.getValue()))
                    .map(Map.Entry::getKey).findFirst();
            if (!op.isEmpty()) {
                orderManager = Util.orderManager;
                orders.addAll(orderManager.getAccountOpenOrdersBySymbol(op.get()));

            }
        }
        orderMap.clear();
        for(ExpirationPanel panel : expirationsPanel.getExpirations()){
            panel.setHasOrders(false);
            // Spread numbering restarts at 1 for each expiration panel, so the same number can
            // appear under different expirations.
            int i=1;
            for(TradeHawkOrder o : orders){
                if(o.getEvvetiaOrder().getClass_().equalsIgnoreCase("option")) {
                    // The contract lookup needs the order's option symbol to be present in the
                    // loaded series. A match also needs the date and the "date|root" key to equal
                    // the panel's key.
                    if (Util.formatter.format(optionseries.getContracts().get(o.getEvvetiaOrder().getOptionSymbol()).getExpirationDate())
                            .compareToIgnoreCase(Util.formatter.format(panel.getExp())) == 0
                            && panel.getKey().equals(Util.formatter.format(Util.getExpiration(o.getEvvetiaOrder().getOptionSymbol())) + "|" + Util.getStockSymbol(o.getEvvetiaOrder().getOptionSymbol()))) {
                        panel.setHasOrders(true);
                        GridOrderRecord rec = new GridOrderRecord();
                        rec.setOrderId(o.getEvvetiaOrder().getId());
                        rec.setBuy(o.getEvvetiaOrder().getSide().contains("buy"));
                        rec.setOrder(checkAndUpdate(o.getEvvetiaOrder().getOptionSymbol(), o.getEvvetiaOrder(), 0));
                        orderMap.put(o.getEvvetiaOrder().getOptionSymbol(), rec);
                        for(GridTable x : tableList){
                            x.setOrderMap(orderMap);
                        }
                    }
                }else if(o.getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg") || o.getEvvetiaOrder().getClass_().equalsIgnoreCase("combo") || "oco".equals(o.getEvvetiaOrder().getClass_()) || "oto".equals(o.getEvvetiaOrder().getClass_()) || "otoco".equals(o.getEvvetiaOrder().getClass_())) {
                    GridOrderRecord rec;
                    int legIndex = 1;
                     for(int index=0; index<o.getEvvetiaOrder().getLeg().size(); index++){
                         Leg l = o.getEvvetiaOrder().getLeg().get(index);
                         // For oco, oto and otoco orders only the first leg is marked on the grid,
                         // and the spread number is not set for them.
                         if (index > 0 && ("oco".equals(o.getEvvetiaOrder().getClass_()) || "oto".equals(o.getEvvetiaOrder().getClass_()) || "otoco".equals(o.getEvvetiaOrder().getClass_()))) {
                             break;
                         }
                        if(l.getOptionSymbol()==null){
                            continue;
                        }
                            if (Util.formatter.format(optionseries.getContracts().get(l.getOptionSymbol()).getExpirationDate())
                                    .compareToIgnoreCase(Util.formatter.format(panel.getExp())) == 0
                                    && panel.getKey().equals(Util.formatter.format(Util.getExpiration(l.getOptionSymbol())) + "|" + Util.getStockSymbol(l.getOptionSymbol()))) {
                                panel.setHasOrders(true);
                                // Reuses the existing record for this symbol so legs from several
                                // orders build up one record instead of replacing it.
                                rec = orderMap.get(l.getOptionSymbol()) == null ? new GridOrderRecord() : orderMap.get(l.getOptionSymbol());
                                rec.setOrderId(o.getEvvetiaOrder().getId());
                                rec.setBuy(l.getSide().contains("buy"));
                                rec.setOrder(checkAndUpdate(l.getOptionSymbol(), o.getEvvetiaOrder(), legIndex++));
                                if (!("oco".equals(o.getEvvetiaOrder().getClass_()) || "oto".equals(o.getEvvetiaOrder().getClass_()) || "otoco".equals(o.getEvvetiaOrder().getClass_()))) {
                                    if (i == 1) {
                                        rec.setSpreadNumber(i + "");
                                    } else if (rec.getSpreadNumber() != null) {
                                        rec.setSpreadNumber(rec.getSpreadNumber() + "," + i);
                                    } else {
                                        rec.setSpreadNumber(i + "");
                                    }
                                }
                                    orderMap.put(l.getOptionSymbol(), rec);
                            }
                    }
                       // The spread counter i advances once per multileg or combo order, not per
                       // leg, so every leg of the same spread gets the same number. A symbol in
                       // several spreads collects a comma list, e.g. "1,3".
                       if (o.getEvvetiaOrder().getClass_().equalsIgnoreCase("multileg") || o.getEvvetiaOrder().getClass_().equalsIgnoreCase("combo")) {
                           i++;
                          }

                    for(GridTable x : tableList){
                        x.setOrderMap(orderMap);
                    }
                }
            }
        }

        for (GridTable table : tableList){
             ((GridModel)table.getModel()).fireTableDataChanged();
        }
    }

    /**
     * Returns the order list for one option symbol. With no record or an empty list it returns a
     * new one-element list; otherwise it appends to the record's existing list and returns that
     * same list, so the record already sees the new order before setOrder runs.
     */
    public List<Order> checkAndUpdate(String key, Order order, int index) {
        GridOrderRecord rec = orderMap.get(key);
        List<Order> list = new ArrayList<>();
        if (rec == null || (rec != null && CollectionUtils.isEmpty(rec.getOrder()))) {
            list.add(order);
            return list;
        } else {
            list = rec.getOrder();
            list.add(order);
        }
        return list;
    }

    public void loadPositions() {
        List<TradeHawkPosition> pos = TradePositionActivities.getAccountOptionPositionsBySymbol(selectedSymbol);

        // Same root lookup as in loadOrders, so positions held under the other root are included.
        if (Util.roots.values().contains(Util.getUnderlyingymbol(selectedSymbol))) {
            Optional<String> op =  Util.roots.entrySet()
                    .stream()
                    .filter(entry ->  selectedSymbol.equals(entry.getValue()))
                    .map(Map.Entry::getKey).findFirst();
            if (!op.isEmpty()) {
                pos.addAll(TradePositionActivities.getAccountOptionPositionsBySymbol(op.get()));
            }
        }

        stockPosition = TradePositionActivities.getAccountPositionBySymbol(selectedSymbol);
        if(stockPosition!=null){
            stockLabel.setText(Util.fInteger(stockPosition.getPosition().getQuantity()));
            if(stockPosition.getPosition().getQuantity() < 0) {
                stockLabel.setStyleId(DefaultStyles.negativedata);
            }else{
                stockLabel.setStyleId(DefaultStyles.positivedata);
            }
        }else{
            stockLabel.setText("0");
            stockLabel.setStyleId(DefaultStyles.valuelabel);
        }

        // Set positions to contracts
        for(TradeHawkPosition p : pos){
            if(optionseries.getContracts().containsKey(p.getPosition().getSymbol())){
                optionseries.getContracts().get(p.getPosition().getSymbol()).setPosition(p);
            }
        }
            // clear positions that don't exist on contracts anymore
            for(OptionContract oc : optionseries.getContracts().values()){
                if(oc.getPosition()!=null){
                    oc.setPosition(null);
                    boolean isFound =false;
                    for(TradeHawkPosition p : pos){
                        if(optionseries.getContracts().containsKey(p.getPosition().getSymbol())){
                            optionseries.getContracts().get(p.getPosition().getSymbol()).setPosition(p);
                            isFound =true;
                        }
                    }
                }
            }

        for(GridModel m : modelMap.values()){
            m.fireTableDataChanged();
        }
        // A panel is flagged when any position's contract matches both its date and its
        // "date|root" key.
        for(ExpirationPanel panel : expirationsPanel.getExpirations()){
            panel.setHasPositions(false);
            for(TradeHawkPosition p : pos){
                if(optionseries.getContracts().containsKey(p.getPosition().getSymbol()) && Util.formatter.format(optionseries.getContracts().get(p.getPosition().getSymbol()).getExpirationDate())
                        .compareToIgnoreCase(Util.formatter.format(panel.getExp()))==0
                        && panel.getKey().equals(Util.formatter.format(Util.getExpiration(p.getPosition().getSymbol())) +"|"+Util.getStockSymbol(p.getPosition().getSymbol()))){
                    panel.setHasPositions(true);
                }

            }
        }

    }

    /**
     * Returns true when nothing is saved or a saved record has a null key, so a partly built
     * selection opens every expiration up to the limit.
     */
    public boolean shouldExpirationBeLoaded(OptionExpiration exp){
        if(Util.userSettings.optionGridSettings.getSelectedExpirations().size()==0){
            return true;
        }
        for(ExpirationRecord s: Util.userSettings.optionGridSettings.getSelectedExpirations()){
            if(s.getKey() ==null){
                return true;
            }
            if(s.getKey().equalsIgnoreCase(exp.getKey())){
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one header table over the grid for vertical layout. It shares the grid's horizontal
     * scroll model, so the header scrolls sideways with the grid.
     */
    public void createVerticalHeader(){
        headerList.clear();
        ArrayList<THColumnInfo> info = Util.userSettings.optionGridSettings.getSelectedLayout();
        GridModel m = new GridModel();
        m.setColumns( info);
        GridTable t = new GridTable(m, new MyTableCellRenderer(), info);
        t.setPreferredScrollableViewportSize(t.getPreferredSize());
        t.setWatchlists(this.watchlists);
        t.setOrderMap(orderMap);
        t.updateColumnOrder();
        t.setDragEnabled(true);
        t.setDropMode(DropMode.USE_SELECTION);
        MouseHandler mouseHandler = new MouseHandler(t, m);
        t.addMouseListener(mouseHandler);
        t.addMouseMotionListener(mouseHandler);
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new BorderLayout());
        WebScrollPane s = new WebScrollPane(DefaultStyles.th_scrollpane);
        p.add(s, BorderLayout.CENTER);
        // The 17-pixel strut on the left offsets the header so it lines up with the grid columns.
        p.add(Box.createHorizontalStrut(17), BorderLayout.WEST);
        s.setViewportView(t);
        headerList.add(t);
        this.setGridFormat("");
        headerScrollPane.getViewport().removeAll();
        headerScrollPane.setViewportView(p);
        headerScrollPane.setHorizontalScrollBarPolicy(WebScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        headerScrollPane.setVerticalScrollBarPolicy(WebScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        headerScrollPane.getHorizontalScrollBar().setModel(this.scrollPane.getHorizontalScrollBar().getModel());

        headerScrollPane.revalidate();
        headerScrollPane.repaint();
    }

    /**
     * Builds one header table for each grid table in horizontal layout. It must run after the grid
     * tables exist, because it loops over tableList.
     */
    public void createHorizontalHeader(){
        headerList.clear();
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new HorizontalFlowLayout(12));
        p.add(Box.createHorizontalStrut(5));
        for (GridTable x : tableList) {
            ArrayList<THColumnInfo> info = Util.userSettings.optionGridSettings.getSelectedLayout();
            GridModel m = new GridModel();
            m.setColumns( info);
            GridTable t = new GridTable(m, new MyTableCellRenderer(), info);
            t.setPreferredScrollableViewportSize(t.getPreferredSize());
            t.setWatchlists(this.watchlists);
            t.setOrderMap(orderMap);
            t.updateColumnOrder();
            MouseHandler mouseHandler = new MouseHandler(t, m);
            t.addMouseListener(mouseHandler);
            t.addMouseMotionListener(mouseHandler);
            WebScrollPane s = new WebScrollPane(DefaultStyles.th_scrollpane);
            s.setViewportView(t);
            p.add(s, BorderLayout.CENTER);
            p.add(Box.createHorizontalStrut(2));
            headerList.add(t);
        }
        this.setGridFormat("");
        headerScrollPane.getViewport().removeAll();
        headerScrollPane.setViewportView(p);
        headerScrollPane.setHorizontalScrollBarPolicy(WebScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        headerScrollPane.getHorizontalScrollBar().setModel(this.scrollPane.getHorizontalScrollBar().getModel());

        headerScrollPane.revalidate();
        headerScrollPane.repaint();
    }

    /**
     * Plain subscribe is treated the same as subscribing for a new symbol.
     */
    public void subscribe(){
        subscribe(true);
    }
}
