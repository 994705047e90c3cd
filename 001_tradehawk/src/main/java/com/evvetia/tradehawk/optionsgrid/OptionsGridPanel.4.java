package com.evvetia.tradehawk.optionsgrid;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.managers.style.StyleId;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.thtable.THColumnInfo;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.messagedispacher.IDispachMessages;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Leg;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradeHawkPosition;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions.TradePositionActivities;
import com.evvetia.tradehawk.evvetiaApi.watchList.watchlists.Watchlist;
import com.evvetia.tradehawk.util.OSpreadUtils;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Box;

public class OptionsGridPanel extends WebPanel implements IDispachMessages, MarketDataEvents {

    private WebScrollPane headerScrollPane;
    WebPanel accordion;
    OptionSeries optionseries;
    Map<String, GridModel> modelMap = new TreeMap<String, GridModel>();
    Map<String, GridTable> tableMap = new TreeMap<String, GridTable>();
    ArrayList<GridTable> tableList = new ArrayList<GridTable>();
    ArrayList<GridTable> headerList = new ArrayList<GridTable>();
    String selectedSymbol = "";
    String oldSubscription = "";
    
    double currentStockPrice = 0;
    double lastStockTrade = 0;
    double oldStockPrice = 0;
    double prevDayClose = 0;
    WebLabel lastTradeLabel;
    WebLabel changeLabel;
    WebLabel bidLabel;
    WebLabel askLabel;
    WebLabel midLabel;
    Map<String, GridOrderRecord> orderMap = new TreeMap<String, GridOrderRecord>();
    List<Watchlist> watchlists = new ArrayList<Watchlist>();

	private ArrayList<OptionLegRecord> legs = new ArrayList<OptionLegRecord>();
	
    /**
     * Runs on the calling thread only to drop the old subscription; everything else happens on a
     * new background thread, so this returns before the new subscription exists.
     */
    public void subscribe(boolean isNew) {
    	// oldSubscription is the exact string registered at the end of the previous call, so the
    	// same string must be passed here to remove it. On the first call it is still "".
    	Util.theClient.removeStockSubscription(this, oldSubscription);
    	new Thread() {
    		public void run() {
    	        String symbols = "";
    	        if (isNew) {
    	        	// This method's work runs off the event dispatch thread, so the label reset is
    	        	// handed to it. It is queued and may run after the symbol list below is built.
    	        	CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
    	                public void run() {
    	                    changeLabel.setText("");
    	                    lastTradeLabel.setText("");
    	                    changeLabel.setText("");
    	                    bidLabel.setText("");
    	                    midLabel.setText("");
    	                    askLabel.setText("");
    	                    
    	                }
    	            });
    
    	        }
    	        
    	        // Every append starts with a comma, so the finished value reads ",A,B,..." and
    	        // joins straight onto selectedSymbol. For example, "XYZ" plus ",C1,P1" gives
    	        // "XYZ,C1,P1".
    	        for (GridTable table : tableList) {
    	            GridModel m = (GridModel) table.getModel();
    	            ArrayList<Object> list = m.getData();
    	            for (Object a : list) {
    	                OptionPair rec = (OptionPair) a;
    	                // Only the call is checked for isFake. When it is fake, neither the call
    	                // nor the put of that pair is subscribed.
    	                if (!rec.getCall().isFake()) {
    	                    symbols = symbols + "," + rec.getCall().getSymbol();
    	                    symbols = symbols + "," + rec.getPut().getSymbol();
    	                }
    	            }
    	        }        
    	        // Open option positions on the underlying are added even if their strikes fall
    	        // outside the displayed tables. Duplicates with rows already added are not
    	        // removed.
    	        List<TradeHawkPosition> pos = TradePositionActivities.getAccountOptionPositionsBySymbol(selectedSymbol);
    	        for (TradeHawkPosition p : pos) {
    	            symbols = symbols + "," + p.getPosition().getSymbol();
    	        }
    	        // The at-the-money pair of every expiration is always included, whatever the table
    	        // contents.
    	        for (OptionExpiration exp : optionseries.getExpirations()) {
    	            OptionPair p = exp.getAtmOptionPair();
    	            if (p != null) {
    	                symbols = symbols + "," + p.getCall().getSymbol();
    	                symbols = symbols + "," + p.getPut().getSymbol(); 
    	            }
    	        }
    	        // Prices are zeroed before the new subscription is added, so incoming quotes start
    	        // from zero instead of the previous symbol's values.
    	        currentStockPrice = 0;
    	        lastStockTrade = 0;
    	        oldStockPrice = 0;
    	        prevDayClose = 0;
    	        // Stored before adding so the next call removes exactly this set.
    	        oldSubscription = selectedSymbol + symbols;
    	        Util.theClient.addStockSubscription(OptionsGridPanel.this, selectedSymbol + symbols);
    	        OEvvetiaQuotes_Rec rec = Util.getSymbolInfo(selectedSymbol);
    	        // With no symbol info, prevDayClose stays 0.
    	        if (rec == null)
    	        {
    	            return;
    	        }
    	        // Reads only the first quote in the list. A null previous close leaves
    	        // prevDayClose at 0.
    	        if (((Quote) rec.getQuotes().getQuote().get(0)).getPrevclose() != null)
    	        {  	       
    	            prevDayClose = ((Quote) rec.getQuotes().getQuote().get(0)).getPrevclose();
    	        }
    		}
    	}.start();

    }

    /**
     * exp is expected as yyyy-MM-dd. On a parse failure the exception is handled and "" is
     * returned.
     */
    private String createAccordionHeader(String exp) {
        String str = "";
        SimpleDateFormat formatter = new
                SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat f = new SimpleDateFormat("dd MMM yy");
        try {
            str = "<html>" + f.format(formatter.parse(exp)) + (int) (Math.random() * 100) + "  iv " + Util.fDouble(Math.random()) + "</html>";
        } catch (Exception e) {
        	Util.handleException(e);
        }
        return str;
    }
    /**
     * Two equal columns: the left half holds the date, any expiration-type tag and a right-aligned
     * CALLS label; the right half holds PUTS. The 50px struts keep both labels off the centre
     * line.
     */
    private WebPanel createExpirationHeader(OptionExpiration exp) {
        WebPanel h = ComponentFactory.getWebPanel();
        h.setStyleId(DefaultStyles.headerpanel2);
        h.setLayout(new GridLayout(0, 2));
        WebPanel left = ComponentFactory.getWebPanel();
        left.setStyleId(DefaultStyles.headerpanel2);
        left.setLayout(new GridLayout(0, 2));
        WebPanel left1 = ComponentFactory.getWebPanel();
        left1.setStyleId(DefaultStyles.headerpanel2);
        left1.setLayout(new FlowLayout(FlowLayout.LEFT));
        SimpleDateFormat formatter = new
        SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat f = new SimpleDateFormat("dd MMM yy");
        try {
            // If parsing fails, neither the date label nor the type tag is added, and the header
            // still returns.
            WebLabel expLabel = ComponentFactory.getValueLabel(f.format(formatter.parse(exp.getStrExpiration())));
            left1.add(expLabel, 0);
    		// Type 1 is tagged Weekly and type 2 Quarterly; any other value gets no tag.
    		if (exp.getExpirationType() == 1)
    		{
    	        left1.add(ComponentFactory.getTHLabel("Weekly"));   
    		}
    		if (exp.getExpirationType() == 2)
    		{
    	        left1.add(ComponentFactory.getTHLabel("Quarterly"));   
    		}
    		
        } catch (ParseException e) {
        	Util.handleException(e);
        }

        WebPanel left2 = ComponentFactory.getWebPanel();
        left2.setStyleId(DefaultStyles.headerpanel2);
        left2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        
        left.add(left1);
        left.add(left2);

        WebPanel right = ComponentFactory.getWebPanel();
        right.setLayout(new FlowLayout(FlowLayout.LEFT));
        right.setStyleId(DefaultStyles.headerpanel2);
        WebLabel callLabel = ComponentFactory.getValueLabel("CALLS");
        WebLabel putLabel = ComponentFactory.getValueLabel("PUTS");
        left2.add(callLabel);
        left2.add(Box.createHorizontalStrut(50));
        right.add(Box.createHorizontalStrut(50));
        right.add(putLabel);

        h.add(left);
        h.add(right);
        return h;

    }
    private WebPanel createExpirationPanel(OptionExpiration exp) {
    	WebPanel container = ComponentFactory.getWebPanel();
    	container.setLayout(new BorderLayout());
    	container.setStyleId(DefaultStyles.headerpanel2);
    	
        WebPanel expLeftSide = ComponentFactory.getWebPanel();
        expLeftSide.setStyleId(DefaultStyles.headerpanel2);      
        expLeftSide.setLayout(new VerticalFlowLayout(0, 100, false, false));
        // Adds one vertical label per four pairs, using integer division. For example, 10 pairs
        // give 2 labels, and fewer than 4 give none.
        for (int i=0; i < exp.getExpiration().size() / 4; i++)
        {
            WebLabel l1 =ComponentFactory.getValueLabel(exp.getRoot() + "  " + exp.getStrExpiration());
            l1.setStyleId(StyleId.styledlabelVerticalCW);
            expLeftSide.add(l1);
        }
        container.add(expLeftSide, BorderLayout.WEST);

        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new VerticalFlowLayout(true, true));
        p.setName(exp.getKey());
        container.setName(exp.getKey());
        p.add(createExpirationHeader(exp), BorderLayout.NORTH);
        
        WebScrollPane sp = new WebScrollPane(DefaultStyles.th_scrollpane);
        sp.setRowHeaderView(expLeftSide);
        
        p.add(sp, BorderLayout.CENTER);

        ArrayList<THColumnInfo> info = Util.userSettings.optionGridSettings.getSelectedLayout();
        GridModel m = new GridModel();
        m.setColumns(info);
        // The model holds the expiration's full pair list; setStrikeRange then applies the user's
        // strike count. The symbol-to-row map is built after both steps.
        m.setData(exp.getExpiration());
        m.setStrikeRange(Util.userSettings.optionGridSettings.getNumberOfStrikesToDisplay());
        m.createSymbolToRowMap();
        GridTable t = new GridTable(m, new MyTableCellRenderer(), info);
        // Sizing the viewport to the table's own preferred size keeps the scroll pane from
        // imposing its default viewport size.
        t.setPreferredScrollableViewportSize(t.getPreferredSize());
        t.setWatchlists(watchlists);
        t.setOrderMap(orderMap);
        sp.setViewportView(t);
        t.updateColumnOrder();
        // The table shows no header of its own; column titles are not drawn inside this panel.
        t.setTableHeader(null);
        
        MouseHandler mouseHandler = new MouseHandler(t, m);
        t.addMouseListener(mouseHandler);
        t.addMouseMotionListener(mouseHandler);
        
        tableList.add(t);
        // Each call and put symbol is routed to this expiration's model and table. A symbol
        // already present from another expiration is overwritten by the latest one.
        for (OptionPair pair : exp.getExpiration()) {
            modelMap.put(pair.getCall().getSymbol(), m);
            modelMap.put(pair.getPut().getSymbol(), m);
            tableMap.put(pair.getCall().getSymbol(), t);
            tableMap.put(pair.getPut().getSymbol(), t);
         }
        // pass wheel scrolling on to the enclosing container
        sp.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Wheel events go to the parent so the outer container scrolls instead of this
                // inner pane.
                sp.getParent().dispatchEvent(e);
            }
        });
        container.add(p, BorderLayout.CENTER);
        return container;
    }

    /**
     * Only visible columns count toward the width. An empty list gives 0.
     */
    public int calculateTableWidth(ArrayList<THColumnInfo> c) {
        int width = 0;
        for (THColumnInfo info : c) {
            if (info.getIsVisible())
            {
                width+= info.getWidth();
            }
        }
        return width;
    }
    
    public void setGridFormat(String format) {
        // An empty format falls back to the saved layout name, which is then written back
        // unchanged.
        if (format.length() == 0)
        {
            format = Util.userSettings.optionGridSettings.getGridLayout();
        }
        // Effectively final copy for use in the lambda.
        String fformat = format;
        CoreSwingUtils.invokeOnEventDispatchThread(() -> {
            Util.userSettings.optionGridSettings.setGridLayout(fformat);
            ArrayList<THColumnInfo> c = Util.userSettings.optionGridSettings.getLayout(fformat); 
            // Data tables and header tables receive the same column set and width, so their
            // columns stay aligned.
            for (GridTable t : tableList)
            {
                t.updateVisibleColumns(c);
                t.setPreferredWidth(calculateTableWidth(c));
                t.setPreferredScrollableViewportSize(t.getPreferredSize());
            }
            for (GridTable t : headerList)
            {
                t.updateVisibleColumns(c);
                t.setPreferredWidth(calculateTableWidth(c));
                t.setPreferredScrollableViewportSize(t.getPreferredSize());
            }
            
            accordion.revalidate();
            accordion.repaint();
            headerScrollPane.revalidate();
            headerScrollPane.repaint();
        });

    }
    public void updateVisibleColumns() {
    	CoreSwingUtils.invokeOnEventDispatchThread(() -> {
    		// The returned layout is discarded; each table reorders from its own column state.
    		Util.userSettings.optionGridSettings.getLayout(Util.userSettings.optionGridSettings.getGridLayout()); 

    		for (GridTable t : tableList)
    		{
    			t.updateColumnOrder();
    		}
    		for (GridTable t : headerList)
    		{
    			t.updateColumnOrder();
    		}
    	});
    }
    public void scrollToAtm(GridTable table, GridModel model) {
    	CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
    		public void run() {

    			double height = accordion.getVisibleRect().getHeight();
    			// One row is subtracted as a margin. For example, a 400px height with 20px rows
    			// gives 19 rows.
    			int visRows = (int) (height / table.getRowHeight()) - 1;
    			int ndx = model.findATMrow();
    			Rectangle rec = accordion.getVisibleRect();
    			// Puts the ATM row about mid-view. For example, with ndx 50, 20px rows and 19
    			// visible rows, y = 1000 - 180 = 820.
    			rec.setLocation(0, table.getRowHeight()*ndx - table.getRowHeight()*(visRows/2));
    			accordion.scrollRectToVisible(rec);
    		}
    	});
    }

    /**
     * Builds a temporary order from the current legs only so OSpreadUtils can name the spread; the
     * order is never sent.
     */
    private String getSpreadName()
    {
        TradeHawkOrder o = new TradeHawkOrder();
        Order t = new Order();
        List<Leg> l = new ArrayList<Leg>();
        for (OptionLegRecord rec : legs) {
            Leg leg = new Leg();
            leg.setSymbol(rec.equitySymbol);
            // Side is lowercased before it is set on the leg.
            leg.setSide(rec.side.toLowerCase());
            leg.setQuantity(String.valueOf(rec.size));
            // Legs without an option contract, such as stock legs, carry a null option symbol.
            if (rec.optionContract == null)
            {
                leg.setOptionSymbol(null);
            }
            else
            {
                leg.setOptionSymbol(rec.optionContract.getSymbol());
            }
            l.add(leg);
        }

        t.setLeg(l);
        o.setEvvetiaOrder(t);
        return OSpreadUtils.getName(o);
    }
}
