/*
 * Builds a Swing preview of one order: a grid of order details on the left and, depending on the
 * order's class, either a profit-and-loss chart with a Monte Carlo tab (Option and Multileg) or a
 * chart of simulated stock price paths (Equity). One constructor sends the order through
 * OEvvetiaAPI.sendOrderSimple and shows the reply; the other takes a reply already in hand plus a
 * leg multiplier. Both end in init, which builds the details grid before any chart, because the
 * chart code writes into the break-even and max profit/loss labels that the grid creates. Building
 * the P&L dataset also fills shared fields (underlying price, implied vol, days to expiry and
 * break-even list). The chart's shaded zones, probability labels, hover readout and Monte Carlo
 * tab then read those fields, so the dataset is always built first. A single option is valued at
 * 30 prices from 15% below to 14% above the current price, while a spread is valued on a one-cent
 * grid spanning its strikes and the current price.
 */
package com.evvetia.tradehawk.ordertickets.preview;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.separator.WebSeparator;
import com.alee.laf.tabbedpane.WebTabbedPane;
import com.alee.utils.swing.GridBagConstraints;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionContract;
import com.evvetia.tradehawk.db.models.ORATsModel;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.ordertickets.option.OptionLegRecord;
import com.evvetia.tradehawk.quantitative.montecarlo.MonteCarlo;
import com.evvetia.tradehawk.quantitative.montecarlo.MonteCarloEquityLeg;
import com.evvetia.tradehawk.quantitative.montecarlo.MonteCarloObject;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.evvetiaApi.tradeData.OEvvetiaOrder_Rec;
import com.evvetia.tradehawk.evvetiaApi.tradeData.Order;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;

import org.apache.commons.math3.special.Erf;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYBoxAnnotation;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.CrosshairLabelGenerator;
import org.jfree.chart.panel.CrosshairOverlay;
import org.jfree.chart.plot.Crosshair;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.general.DatasetUtils;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * All panel state is written during construction; the chart-building methods rely on fields filled
 * earlier in the same pass rather than on values passed as arguments.
 */
public class OrderPreviewPanel extends WebPanel 
{
    /**
     * Vertical container in the left column; init adds it to the panel before
     * createOrderStatsPanel fills it.
     */
    WebPanel orderStats;
    
    /**
     * These fields keep references to value labels that createEquityOrderStats builds, by position
     * rather than by their names: portfolioValue holds the symbol, pendingCash the status,
     * unrealizedPL the quantity and unclearedFunds the side. realizedPL and accountType are
     * reassigned row after row and end up pointing at the last cells filled.
     */
    WebLabel portfolioValue;
    WebLabel pendingCash;
    WebLabel unrealizedPL;
    WebLabel unclearedFunds;
    WebLabel accountType;
    WebLabel realizedPL;
    WebLabel stockBuyingPower;
    WebLabel sweep;
    WebLabel fedCall;
    WebLabel optionBuyingPower;
    WebLabel maintenanceCall;
    WebLabel longStockValue;
    WebLabel shortStockValue;
    WebLabel longOptionValue;
    WebLabel shortOptionValue;
    WebLabel dayTradeBuyingPower;
    WebLabel unsettledFunds;
    WebLabel fundsAvailable;
    WebLabel totalLabel;
    WebLabel chartStock;
    WebLabel chartOption;
    WebLabel chartCash;
    
    /**
     * Created by createEquityOrderStats only for Option, Equity and Multileg orders.
     * createSpreadExpirationData later overwrites their text with the figures computed for a
     * spread, so they must exist before the chart is built.
     */
    WebLabel bel;
    WebLabel maxProfitLabel;
    WebLabel maxLossLabel;
    WebLabel maxProfitAtLabel;
    WebLabel maxLossAtLabel;
    
    /**
     * Set only by the first constructor and not read afterwards; every displayed value comes from
     * the reply's own order.
     */
    Order order;
    
        /**
         * Assigned near the end of createChart, after the mouse listener that moves them is
         * registered; the listener reads them only when an event fires, by which time both exist.
         */
        private Crosshair xCrosshair;
    private Crosshair yCrosshair;
    
    /**
     * Replaced by the constructor argument, so it can be null. Null selects the single-option
     * curve in createDataset, and a list selects the spread curve.
     */
    private  ArrayList<OptionLegRecord> legs = new ArrayList<OptionLegRecord>();
    /**
     * Grid of underlying price against position P&L, in rising price order, filled by
     * createSpreadExpirationData and scanned there for break-evens and the profit and loss
     * extremes.
     */
    private ArrayList<Result> results =  null;
    /**
     * Stays null for single-option orders; createChart draws break-even lines and shaded zones
     * only when createSpreadExpirationData has set it.
     */
    private ArrayList<Double> breakEvenPoints = null;
    
    /**
     * price, iVol and days stay 0 until the dataset is built, then feed the probability labels,
     * the hover readout and createMonteCarlo.
     */
    private double price = 0;
    private double iVol = 0;
    private double days= 0;
    /**
     * Scales every leg size in the spread P&L; only the second constructor changes it from 1.
     */
    private int multiplier = 1;
    /**
     * Set true by the second constructor on a null reply or by setFailed; the first constructor
     * returns on a null reply without touching it.
     */
    private boolean failed = false;
    
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws JsonMappingException, JsonProcessingException 
    {
        // Settings load and the look and feel install happen before any component is created, so
        // the panel picks up the global fonts and skin.
        Util.userSettings.loadSettings();
        
        WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
        WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.install (DefaultSkin.class);
        // A hand-built IBM limit buy of 15 at 1.0; it goes through the first constructor with null
        // legs, so the order is sent and the reply displayed.
        Order order = new Order();
        order.setSymbol("IBM");
        order.setDuration("day");
        order.setOptionSymbol("");
        order.setSide("buy");
        order.setQuantity(15.0);
        order.setType("limit");
        order.setPrice(1.0);
        
        ComponentFactory.createFrame("Order Preview", new OrderPreviewPanel(order, null));
        
        
    }

    
    public OrderPreviewPanel(Order o, ArrayList<OptionLegRecord> legs) throws JsonMappingException, JsonProcessingException
    {
        this.order = o;
        this.legs = legs;
        
        // A stop price is sent only for stop orders, where it is the order's own price; every
        // other type sends an empty string.
        String stopPrice = "";
        String optionSymbol = "";
        if(o.getType().contentEquals("stop"))
        {
            stopPrice = o.getPrice().toString();
        }
        // A null option symbol is sent as an empty string, while isEquity below still sees the
        // original null and becomes true.
        if(o.getOptionSymbol() != null)
        {
            optionSymbol = o.getOptionSymbol();
        }
        
        boolean isEquity = o.getOptionSymbol() == null ? true : false;
        // The panel shows this reply, not o; the first argument is passed through to
        // sendOrderSimple unchanged.
        OEvvetiaOrder_Rec response = OEvvetiaAPI.sendOrderSimple("true", o.getSymbol(), optionSymbol, o.getDuration(), o.getSide(), o.getQuantity().toString(), o.getType(), o.getPrice().toString(), stopPrice, isEquity);
        
        // On a null reply the panel is left empty, with no layout or children, and isFailed still
        // returns false.
        if(response == null)
        {
            return;
        }
        
        init(response);
        
    }
    
    public OrderPreviewPanel(OEvvetiaOrder_Rec o, ArrayList<OptionLegRecord> legs, int multiplier) throws JsonMappingException, JsonProcessingException
    {
        this.multiplier = multiplier;
        this.legs = legs;
        
        // A null reply leaves the panel empty with failed set, which isFailed then reports.
        if(o == null)
        {
            this.failed = true;
            return;
        }
        
        init(o);
    }
    
    private void init(OEvvetiaOrder_Rec response) throws JsonMappingException, JsonProcessingException
    {
        // Without an order in the reply nothing is added, not even the style or layout.
        Order order = response.getOrder();
        if(order == null)
        {
            return;
        }
        
        setStyleId(DefaultStyles.headerpanel);
        // Children flow left to right: a 20px strut, the stats column, an empty panel, then the
        // chart when the class has one.
        setLayout(new HorizontalFlowLayout(0, true));
        
        add(Box.createHorizontalStrut(20));

        orderStats = ComponentFactory.getWebPanel();
        orderStats.setLayout(new VerticalFlowLayout());
        add(orderStats);

        add(ComponentFactory.getWebPanel());

        // A null price is replaced with 0 on the reply's order itself, so the break-even, Type and
        // max-profit cells that format the price get a number.
        if(order.getPrice() == null)
        {
            order.setPrice(0.0);
        }
        
        // Must run before createChart, which sets text on bel and the max profit/loss labels that
        // this call creates.
        createOrderStatsPanel(order);
        
        // Option and Multileg orders get the P&L chart, Equity orders get the path simulation, and
        // any other class shows only the stats grid. createEquityOrderStats adds the break-even
        // labels for every class that reaches createChart, so those labels are never null there.
        if(response.getOrder().getClass_().equalsIgnoreCase("Option") || response.getOrder().getClass_().equalsIgnoreCase("Multileg"))
        {
            add(createChart(response.getOrder()));
            
            
        } else if(response.getOrder().getClass_().equalsIgnoreCase("Equity"))
        {
            
            
            add(createEquityMonteCarlo(response.getOrder()));
            
            
        }
    }
    

    
    private void createOrderStatsPanel(Order rec)
    {
        orderStats.add(createEquityOrderStats(rec));
    }
    
    /**
     * Simulates the stock price alone, without the legs, and draws every path in light gray on one
     * chart.
     */
    private WebPanel createEquityMonteCarlo(Order rec)
    {
        WebPanel p = ComponentFactory.getWebPanel();
        // The last row's iv30d is used, or 0 when there are no rows. The quote list must hold at
        // least one quote.
        List<ORATsModel> list = THAPI.getORATsForTicker(rec.getSymbol(), 1.0);
        OEvvetiaQuotes_Rec quotes =  OEvvetiaAPI.getQuotesPost(rec.getSymbol());
        
        // The start is the mid of bid and ask. The annual vol iv30d is passed (monteCarlo scales it
        // to one day a step), over 30 steps and 100 paths.
        ArrayList<ArrayList<Double>> data = MonteCarlo.monteCarlo((quotes.getQuotes().getQuote().get(0).getBid()+quotes.getQuotes().getQuote().get(0).getAsk())/2, (list == null || list.isEmpty()) ? 0 : (double) list.get(list.size()-1).getIv30d(), 30, 100);
        
        // Each path becomes its own series keyed 1, 2, 3 and so on; its x values are the step
        // indices 0, 1, 2, so all paths share one horizontal scale.
        int counter = 0;
        XYSeriesCollection seriesCollection = new XYSeriesCollection();
        for(ArrayList<Double> a: data)
        {
            XYSeries series = new XYSeries(++counter);
            int x=0;
            for(Double b: a)
            {
                series.add(x, b); 
                x++;
            }
            seriesCollection.addSeries(series);
        }
        
        
        
        NumberAxis xAxis = new NumberAxis("X");
        xAxis.setAutoRangeIncludesZero(false);
        NumberAxis yAxis = new NumberAxis("Simulated Price");
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setLabelPaint(Color.LIGHT_GRAY);
        yAxis.setTickLabelPaint(Color.LIGHT_GRAY);
        XYSplineRenderer renderer1 = new XYSplineRenderer();
        // Shapes are hidden and the colour set per series index, since the spline renderer
        // otherwise marks every point and gives each series its own colour.
        for(int i=0; i<seriesCollection.getSeriesCount();i++)
        {
            renderer1.setSeriesShapesVisible(i, false);
            renderer1.setSeriesPaint(i, Color.LIGHT_GRAY);
        }    
        
        XYPlot plot = new XYPlot(seriesCollection, xAxis, yAxis, renderer1);
        // The later setBackgroundPaint call replaces this light gray with the application
        // background colour.
        plot.setBackgroundPaint(Color.LIGHT_GRAY);
        plot.setDomainGridlinePaint(Color.WHITE);
        plot.setRangeGridlinePaint(Color.WHITE);
        plot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinesVisible(false);
        plot.setBackgroundPaint(ComponentFactory.colorBackGround);     
        plot.setOutlinePaint(null);
        // false turns off the legend, which would otherwise list one entry per path.
        JFreeChart chart = new JFreeChart("100 Paths",JFreeChart.DEFAULT_TITLE_FONT, plot, false);
        ChartPanel chartPanel = new ChartPanel(chart);    
        chart.setBackgroundPaint(ComponentFactory.colorBackGround);
        chart.getTitle().setPaint(ComponentFactory.colorTHColor); 
        chartPanel.setPreferredSize(new Dimension(800, 500));
        p.add(chartPanel);
        
        return p;
        
    }

    
    /**
     * Returns a single series either way, and legs decides which builder fills it. Both builders
     * set price, days and iVol as a side effect, and the spread builder also sets results,
     * breakEvenPoints and the profit and loss labels.
     */
    private XYDataset createDataset(Order rec) 
    {

        final XYSeriesCollection collection = new XYSeriesCollection();
        if(legs == null)
        {
            collection.addSeries(createExpirationData(rec));
        } else
        {
            
            collection.addSeries(createSpreadExpirationData(rec));
            
        }
        
        return collection;

    }
    
    /**
     * Values the whole spread at the earliest leg expiration over a one-cent price grid, then
     * derives break-evens and max profit and loss from that grid and writes them into the labels.
     */
    private XYSeries createSpreadExpirationData(Order rec)
    {

        final XYSeries series1 = new XYSeries("Expiration");
        double mult = 0;
        // The P&L at each price is this negated order cost plus the combined theoretical value of
        // the legs.
        double cost = rec.getOrderCost()*-1;

        OEvvetiaQuotes_Rec q = OEvvetiaAPI.getQuotes(Util.getStockSymbol(rec.getSymbol()));
        // The underlying's last trade; it also anchors the range below and is the price the
        // probability labels measure from.
        price = q.getQuotes().getQuote().get(0).getLast();

        
        ArrayList<Double> prices = new ArrayList<Double>();
        ArrayList<Double> strikes = new ArrayList<Double>();
        // Strikes come from parsing each leg's contract symbol.
        for(OptionLegRecord leg: legs)
        {
            OptionContract c = new OptionContract(leg.optionContract.getSymbol());
            strikes.add(c.getStrike());
        }
        
        Collections.sort(strikes);
        
        // legs must be non-empty here, since get(0) is read from the sorted strikes.
        double min = strikes.get(0);
        double max = strikes.get(strikes.size()-1);
        // When the price lies outside the strikes, a point is added beyond the far strike at the
        // same distance, so the grid covers both sides. Strikes 100 and 110 with price 95 add 115,
        // giving 95 to 115; with price 120 they add 90, giving 90 to 120.
        if(price < min)
        {
            strikes.add(max+(min-price));
        } else if(price > max)
        {
            strikes.add(min-(price-max));
        }
        // The current price is always added before min and max are read again, so the range spans
        // the price and every strike.
        strikes.add(price);
        Collections.sort(strikes);
        
        min = strikes.get(0);
        max = strikes.get(strikes.size()-1);
        
       
        
        
        // The grid runs from 1% below min to 1% above max in 0.01 steps, each rounded to cents;
        // for 95 to 115 that is 94.05 up to about 116.14, roughly 2,200 points, each valued in the
        // loop below.
        for(double i=min-(min*.01); i<max+(max*.01);i+=0.01)
        {
            prices.add((double) Math.round(i*100)/100);
        }
        OGreeks g = new OGreeks();
        // Every leg is valued at the earliest expiration among the legs. The map is keyed by
        // symbol, so a symbol that appears in two legs shares one OptionContract.
        long expiration = Long.MAX_VALUE;
        Map<String,OptionContract> contracts = new TreeMap<String,OptionContract>();

        for(OptionLegRecord leg: legs)
        {
            OptionContract c = new OptionContract(leg.optionContract.getSymbol());
            contracts.put(c.getSymbol(), c);
            if(expiration > c.getExpirationDate().getTime())
            {
                expiration = c.getExpirationDate().getTime();
            }
        }
//        Profit/loss at expiration for each price
        results = new ArrayList<Result>();
        // For each grid price, the theoretical value of each leg at that underlying price and at
        // the earliest expiration is added with its sign and size.
        for(double d: prices)
        {
            double theo = 0;
            double vol = 0;
            for(OptionLegRecord leg: legs)
            {
                OptionContract c = contracts.get(leg.optionContract.getSymbol());
                // Implied vol comes from the leg's mid at the current underlying price, not at d,
                // and is summed across legs; dividing by the leg count gives the average kept in
                // iVol.
                vol += g.calcImplied(c, price, leg.mid, System.currentTimeMillis());
                g.calcGreeks(c, d, leg.mid, expiration);
                // days ends up as the time from now to the earliest expiration, using 86,400,000
                // ms per day; the probability labels and createMonteCarlo read it later.
                days = ((double) (c.getExpirationDate().getTime() - System.currentTimeMillis())/86400000);
                days = ((double) (expiration - System.currentTimeMillis())/86400000);                    
                // A side containing SELL makes the leg short. For example, size 2 with multiplier
                // 1 sold gives mult -2, so a theo of 1.50 adds 1.50 × -2 × 100 = -300.
                if(leg.side.contains("SELL"))
                {
                    mult = -1 *  leg.size * multiplier;
                } else
                {
                    mult = leg.size * multiplier;
                }
                theo += c.getTheo() * mult * 100;
            }
            iVol = vol/legs.size();
            
            // results keeps the same points as the plotted series, so the scans below walk them in
            // price order.
            Result r  = new Result();
            r.stockPrice = d;
            r.value = cost + theo;
            results.add(r);
            series1.add(d, cost + theo);
        }
        
        // Break-evens are found in one pass over the grid in price order, and beStr collects their
        // text for the label.
        breakEvenPoints = new ArrayList<Double>();
        String beStr = "";
     
        
        Result oldValue = null;
        double maxProfit = -99999999;
        double maxLoss = 99999999;
        double maxProfitAt = 0;
        double maxLossAt = 0;
        ArrayList<Double> maxProfitAtArray = new ArrayList<Double>();
        ArrayList<Double> maxLossAtArray = new ArrayList<Double>();
        for(Result r: results)
        {
//            Determine break_even points
            if(Math.abs(r.value) < .50100)
            {
                // Reached when the P&L is within 0.501 of zero. The first such price is kept; a
                // later one is kept only when it lies more than 0.011 from the last one recorded,
                // so the next cent is skipped.
                if(breakEvenPoints.size() == 0)
                {
                    breakEvenPoints.add(r.stockPrice);
                    beStr += ", "+Util.ffDouble(r.stockPrice);
                } else if(Math.abs(Math.abs(breakEvenPoints.get(breakEvenPoints.size()-1)-Math.abs(r.stockPrice)))>0.0110)
                {
                    breakEvenPoints.add(r.stockPrice);
                    beStr += ", "+Util.ffDouble(r.stockPrice);
                }
            }else if((oldValue != null) && ((oldValue.value > 0 && r.value < 0) || (oldValue.value < 0 && r.value > 0)))
            {

                
                // Reached when the sign flips between neighbouring points and the current one is
                // not near zero. The first crossing records the current price; later ones record
                // the midpoint, so +3 at 101.20 and -2 at 101.21 give 101.205.
                if(breakEvenPoints.size() == 0)
                {
                    breakEvenPoints.add(r.stockPrice);
                    beStr += ", "+Util.ffDouble(r.stockPrice);
                } else if(oldValue.value > 0 && r.value < 0)
                {
                    if(Math.abs(Math.abs(breakEvenPoints.get(breakEvenPoints.size()-1))-Math.abs(r.stockPrice))>0.0110)
                    {
                        breakEvenPoints.add(((oldValue.stockPrice+r.stockPrice)/2));
                        beStr += ", "+Util.ffDouble((oldValue.stockPrice+r.stockPrice)/2);
                    }
                } else if(oldValue.value < 0 && r.value > 0)
                {
                    if(Math.abs(Math.abs(breakEvenPoints.get(breakEvenPoints.size()-1))-Math.abs(r.stockPrice))>0.0110)
                    {
                        breakEvenPoints.add(((oldValue.stockPrice+r.stockPrice)/2));
                        beStr += ", "+Util.ffDouble((oldValue.stockPrice+r.stockPrice)/2);
                    }
                }
            }
            // The cast applies before the multiply, so profits are compared in whole dollars
            // truncated toward zero. 12.70 and 12.90 both give 1200, so 12.90 counts as a tie: it
            // is added to maxProfitAtArray while maxProfit stays 12.70. A larger whole dollar
            // clears the list and starts it again.
            if(((int) maxProfit*100)<((int) r.value*100))
            {
                maxProfit = r.value;
                maxProfitAt = r.stockPrice;
                
                maxProfitAtArray.clear();
                maxProfitAtArray.add(r.stockPrice);                
            } else if(((int) maxProfit*100)==((int) r.value*100))
            {
                maxProfitAtArray.add(r.stockPrice);
            }
            // A new minimum uses the same whole-dollar test, but a tie needs Util.round(…, 2) of
            // both values to match. A loss equal in whole dollars but different in cents is
            // therefore neither a new minimum nor a tie.
            if(((int) maxLoss*100)>((int) r.value*100))
            {
                maxLoss = r.value;
                maxLossAt = r.stockPrice;
                
                maxLossAtArray.clear();
                maxLossAtArray.add(r.stockPrice);
            } else if(Double.compare(Util.round(maxLoss, 2), Util.round(r.value, 2)) == 0)
            {
                maxLossAtArray.add(r.stockPrice);
            }
            // Kept so the next point can detect a sign change against it.
            oldValue = r;
        }

        
        
        if(breakEvenPoints.size() == 0)
        {
            beStr = "N/A";
        }
        
        // Each entry was written with a leading comma and space; replaceFirst drops the first
        // comma, so the label reads " X, Y" with a leading space. "N/A" has no comma and passes
        // through unchanged.
        beStr = beStr.replaceFirst(",", "");
        // bel exists here only because createEquityOrderStats ran first for this Option or
        // Multileg order.
        this.bel.setText(beStr);
        
//        Value with the underlying at zero
        ArrayList<Result> lowBand = new ArrayList<Result>();
        // The position is also valued with the underlying at 0, since the grid may not reach down
        // that far. Here each leg is priced at its own expiration, scaled as in the loop above.
        double[] lowBandPrice = {0};
        for(double d: lowBandPrice)
        {
            double theo = 0;
            for(OptionLegRecord leg: legs)
            {
                OptionContract c = contracts.get(leg.optionContract.getSymbol());
                g.calcImplied(c, price, leg.mid, System.currentTimeMillis());
                g.calcGreeks(c, d, leg.mid, c.getExpirationDate().getTime());
                if(leg.side.contains("SELL"))
                {
                    mult = -1 *  leg.size * multiplier;
                } else
                {
                    mult = leg.size * multiplier;
                }
                theo += c.getTheo() * mult * 100;
            }
            Result r  = new Result();
            r.stockPrice = d;
            r.value = cost + theo;
            lowBand.add(r);
        }
        
        
//        MAX PROFIT
        if(maxProfitAtArray.size()>1)
        {
            // When several prices share the max profit, nearby ones are merged into ranges, and
            // neighbours more than 1 apart start a new range. A range touching the first grid
            // price is shown as starting at 0.00, and one reaching the last grid price as running
            // to Infinity. For example, points from 104.00 through 106.00, away from both edges,
            // become one range from 104.00 to 106.00.
            String str = Util.ffDouble(maxProfitAtArray.get(0));
            String resultStrMax = "";
            double start = maxProfitAtArray.get(0);
            for(int i=1;i<maxProfitAtArray.size();i++)
            {
                double a = maxProfitAtArray.get(i-1);
                double b = maxProfitAtArray.get(i);
                if(Math.abs(a-b) > 1)
                {
                    // A gap closes the current range and appends its text; str keeps that text
                    // until the next point of the new range replaces it.
                    resultStrMax = resultStrMax+","+str;
                    start = maxProfitAtArray.get(i);
                }else
                {
                    if(Double.compare(start, maxProfitAtArray.get(i)) == 0)
                    {
                        str = Util.fDouble(maxProfitAtArray.get(i));
                    }
                    else if(Double.compare(results.get(0).stockPrice, start) == 0)
                    {
                        str = "0.00 - "+Util.fDouble(maxProfitAtArray.get(i));
                    } else if(Double.compare(results.get(results.size()-1).stockPrice, maxProfitAtArray.get(i)) == 0)
                    {
                        str = Util.ffDouble(start) +" - "+"Infinity";
                    }else
                    {
                        str = Util.ffDouble(start) +" - "+Util.fDouble(maxProfitAtArray.get(i));
                    }
                }
                
            }
            // The last range is appended and the leading comma removed.
            resultStrMax = resultStrMax+", "+str;
            maxProfitAtLabel.setText(resultStrMax.replaceFirst(",", ""));
        }

//        MAX LOSS
        if(maxLossAtArray.size()>1)
        {
            // Same grouping for the max-loss prices, except that the left-edge test compares whole
            // cents through (int)(x*100) instead of exact doubles.
            String str = Util.ffDouble(maxLossAtArray.get(0));
            String resultStrMin = "";
            double start = maxLossAtArray.get(0);
            for(int i=1;i<maxLossAtArray.size();i++)
            {
                double a = maxLossAtArray.get(i-1);
                double b = maxLossAtArray.get(i);
                if(Math.abs(a-b) > 1)
                {
                    resultStrMin = resultStrMin+","+str;
                    start = maxLossAtArray.get(i);
                }else
                {
                    if(Double.compare(start, maxLossAtArray.get(i)) == 0)
                    {
                        str = Util.fDouble(maxLossAtArray.get(i));
                    } else if((int) (results.get(0).stockPrice*100) == (int) (start*100))
                    {
                        str = "0.00 - "+Util.fDouble(maxLossAtArray.get(i));
                    } else if(Double.compare(results.get(results.size()-1).stockPrice, maxLossAtArray.get(i)) == 0)
                    {
                        str = Util.ffDouble(start) +" - "+"Infinity";
                    }else
                    {
                        str = Util.ffDouble(start) +" - "+Util.fDouble(maxLossAtArray.get(i));
                    }
                }
                
            }
            resultStrMin = resultStrMin+", "+str;
            maxLossAtLabel.setText(resultStrMin.replaceFirst(",", ""));
        }        
        
        
        
        // If P&L is still rising by a cent or more between the last two grid points, profit is
        // treated as unlimited. This comparison requires at least two results.
        if(results.get(results.size()-1).value - results.get(results.size()-2).value >= 0.01)
        {
            this.maxProfitLabel.setText("Infinity");
            // A single max-profit price means no range text was built above, so the At label is
            // set here; when there are several, the range text stays.
            if(maxProfitAtArray.size()<2)
            {
                maxProfitAtLabel.setText("Infinity");
            }
        } else 
        {
            
            // Otherwise the larger of the grid maximum and the value at zero is shown. A grid
            // maximum of 250 with 400 at zero shows 400, placed at 0.00.
            if(lowBand.get(0).value > maxProfit)
            {
                this.maxProfitLabel.setText(Util.ffDouble(lowBand.get(0).value));
                if(maxProfitAtArray.size()<2)
                {
                    maxProfitAtLabel.setText("0.00");
                }
            }else
            {
                this.maxProfitLabel.setText(Util.ffDouble(maxProfit));
                if(maxProfitAtArray.size()<2)
                {
                    maxProfitAtLabel.setText(Util.ffDouble(maxProfitAt));
                }
            }

        }
        // This mirrors the profit check: a curve still falling by a cent or more at the right
        // edge means an unlimited loss.
        if(results.get(results.size()-2).value - results.get(results.size()-1).value >= 0.01)
        {
            this.maxLossLabel.setText("Infinity");
            if(maxLossAtArray.size()<2)
           {
                 this.maxLossAtLabel.setText("Infinity");
           }
        } else 
        {
            
            // Mirror for losses: a value at zero below the grid minimum wins and is placed at
            // 0.00.
            if(lowBand.get(0).value < maxLoss)
            {
                this.maxLossLabel.setText(Util.ffDouble(lowBand.get(0).value));
                if(maxLossAtArray.size()<2)
                {
                    maxLossAtLabel.setText("0.00");
                }
            }else
            {
                this.maxLossLabel.setText(Util.ffDouble(maxLoss));
                if(maxLossAtArray.size()<2)
                {
                    maxLossAtLabel.setText(Util.ffDouble(maxLossAt));
                }
            }

        }
        
        return series1;

    }
    

    /**
     * One grid point: underlying price and position P&L. It is an inner class, so each instance is
     * tied to the enclosing panel.
     */
    public class Result
    {
        public double stockPrice;
        public double value;
    }
    
    /**
     * Values a single option at its own expiration over 30 underlying prices and returns the
     * curve. It sets price, days and iVol but leaves breakEvenPoints null, so createChart draws no
     * zones for it.
     */
    private XYSeries createExpirationData(Order rec)
    {

        final XYSeries series1 = new XYSeries("Expiration");
        // The quantity becomes negative for any side containing sell, so a short option's value is
        // subtracted.
        double mult = rec.getQuantity();
        double cost = rec.getOrderCost()*-1;
        
        if(rec.getSide().contains("sell"))
        {
            mult = mult * -1;
        }
        
        // The underlying symbol is derived from the option symbol, and its last trade is the
        // centre of the grid.
        OEvvetiaQuotes_Rec q = OEvvetiaAPI.getQuotes(Util.getStockSymbol(rec.getOptionSymbol()));
        price = q.getQuotes().getQuote().get(0).getLast();
        double optPrice = rec.getPrice();
        
        ArrayList<Double> prices = new ArrayList<Double>();
        
        
        // 15 points below in 1% steps, then the price, then 14 above; price 100 gives 85, 86 … 99,
        // 100, 101 … 114.
        for(int i=15;i>0;i--)
        {
            prices.add(price-(price*(i*.01)));
        }
        prices.add(price);
        for(int i=1;i<15;i++)
        {
            prices.add(price+(price*(i*.01)));
        }   
        
        
        
        OptionContract c = new OptionContract(rec.getOptionSymbol());
        OGreeks g = new OGreeks();
        days = ((double) (c.getExpirationDate().getTime() - System.currentTimeMillis())/86400000);
         double be = 0;
        // Strike plus premium for a call and minus premium for a put; strike 50 and price 2.35
        // give 52.35 for a call and 47.65 for a put.
        if(Util.getIsCall(rec.getOptionSymbol()))
        {
            be = c.getStrike()+rec.getPrice();
        } else
        {
            be = c.getStrike()-rec.getPrice();
        }
        boolean b = false;
        // iVol comes from the order price at today's underlying and is kept for the probability
        // labels.
        iVol = g.calcImplied(c, price, optPrice, System.currentTimeMillis());
        // The option is first valued at the lowest grid price only to choose the sign of the tiny
        // break-even point below.
        g.calcGreeks(c, prices.get(0), optPrice, c.getExpirationDate().getTime());
        // A point of ±0.0000001 at the break-even price puts that price on the curve. XYSeries
        // sorts by x by default, so the point lands between grid prices, and its sign follows the
        // P&L at the lowest grid price.
        if(cost + c.getTheo()*mult*100 > 0)
        {
            series1.add(be, .0000001);
        } else
        {
            series1.add(be, -.0000001);
        }
        
        
        for(double d: prices)
        {
            // Each grid price is valued at the contract's expiration, with the order price as the
            // option price.
            g.calcGreeks(c, d, optPrice, c.getExpirationDate().getTime());
            series1.add(d, cost + c.getTheo()*mult*100);
        }
        return series1;

    }

    private XYSeries createTodayData(Order rec)
    {

        final XYSeries series1 = new XYSeries("Today");
        double mult = rec.getQuantity();
        double cost = rec.getCost()*-1;
        
        if(rec.getSide().contains("sell"))
        {
            mult = -1;
        }
        
        OEvvetiaQuotes_Rec q = OEvvetiaAPI.getQuotes(Util.getStockSymbol(rec.getOptionSymbol())+","+rec.getOptionSymbol());
        double price = q.getQuotes().getQuote().get(0).getLast();
        double optPrice = (q.getQuotes().getQuote().get(1).getBid()+q.getQuotes().getQuote().get(1).getAsk())/2;
        
        ArrayList<Double> prices = new ArrayList<Double>();
        
        
        for(int i=5;i>0;i--)
        {
            prices.add(price-(price*(i*.01)));
        }
        prices.add(price);
        for(int i=1;i<5;i++)
        {
            prices.add(price+(price*(i*.01)));
        }   
        
        
        
        OptionContract c = new OptionContract(rec.getOptionSymbol());
        OGreeks g = new OGreeks();

        for(double d: prices)
        {
            g.calcImplied(c, d, optPrice, System.currentTimeMillis());
            g.calcGreeks(c, d, optPrice, System.currentTimeMillis());
            series1.add(d, cost + c.getTheo()*mult*100);
        }
        return series1;

    }
    
    /**
     * Builds two tabs: P&L with break-even zones and a hover readout, and the Monte Carlo
     * simulation of the legs.
     */
    private WebPanel createChart(Order rec) 
    {
        WebPanel container = ComponentFactory.getWebPanel();
        container.setLayout(new BorderLayout());
        
        WebTabbedPane pane = new WebTabbedPane();
        container.add(pane);


        WebPanel p = ComponentFactory.getWebPanel();
        
        // createDataset runs inside this call, so breakEvenPoints, price, iVol and days are filled
        // before anything below reads them; the chart has no legend and has tooltips on.
        final JFreeChart lineChart = ChartFactory.createXYLineChart(null,
            "Price", "P&L", createDataset(rec),
            PlotOrientation.VERTICAL, false, true, false);
        
        // Each point is painted by the sign of its own P&L: green at or above zero, red below.
        XYLineAndShapeRenderer r = new XYLineAndShapeRenderer()
        {
        @Override
        public Paint getItemPaint(int series, int item) {

            XYDataset dataset = getPlot().getDataset();

            double value = dataset.getYValue(series, item);

            if (value >= 0.0) {

                return Color.green;

            } else {

                return Color.red;

            }
        }
        
        };
        
        // Series 0 is the only series, drawn as a 3px line without point shapes.
        r.setSeriesStroke(0, new BasicStroke(3.0f));
        r.setSeriesShapesVisible(0, false);
        
        XYPlot plot = lineChart.getXYPlot();
        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinesVisible(false);
        plot.setRenderer(r);
        plot.setBackgroundPaint(ComponentFactory.colorBackGround);
        plot.setOutlinePaint(null);
        plot.getDomainAxis().setLabelPaint(Color.LIGHT_GRAY);
        plot.getDomainAxis().setTickLabelPaint(Color.LIGHT_GRAY);
        plot.getRangeAxis().setLabelPaint(Color.LIGHT_GRAY);
        plot.getRangeAxis().setTickLabelPaint(Color.LIGHT_GRAY);
        // The plot's built-in crosshairs are off; the overlay added later follows the mouse
        // instead.
        plot.setDomainCrosshairVisible(false);
        plot.setDomainCrosshairLockedOnData(false);
        plot.setRangeCrosshairVisible(false);
        plot.setRangeCrosshairLockedOnData(false);
        plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
        plot.setRangeCrosshairPaint(ComponentFactory.colorTHColor);
        
        
        // Null for single options, so zones are drawn only for spreads.
        if(breakEvenPoints != null)
        {
            int alpha = 20;
            Paint transpRed = new Color(255, 0, 0, alpha);
            Paint transpGreen = new Color(0, 255, 0, alpha);
            Paint paintColor = transpRed;
            
            int counter = 0;
            // Each break-even gets a dashed vertical line and a price label one fifteenth of the
            // range below the top. The zones between lines are shaded by the P&L sign next to the
            // line and labelled with the chance that the price ends inside them. Box and line
            // edges are fixed data values taken from the axis bounds when the chart is built.
            for(Double d: this.breakEvenPoints)
            {
                float[] dash = {5.0f};
                XYLineAnnotation line = new XYLineAnnotation(d, plot.getRangeAxis().getLowerBound(), d, plot.getRangeAxis().getUpperBound(), new BasicStroke(0.5f,  BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,5f, dash, 0f), ComponentFactory.colorTHColor);
                plot.addAnnotation(line);
                
                XYTextAnnotation textannotation = new XYTextAnnotation(Util.fDouble(d), d, plot.getRangeAxis().getUpperBound() - ((plot.getRangeAxis().getUpperBound()-plot.getRangeAxis().getLowerBound())/15));
                textannotation.setPaint(ComponentFactory.colorTHColor);
                textannotation.setFont(new Font("SansSerif", Font.PLAIN, 18));
                plot.addAnnotation(textannotation);
                
                if(counter == 0)
                {
                    // The P&L 0.011 left of the first break-even colours the zone from the axis'
                    // left edge to it. prob1 is computed at price 0, where the log is negative
                    // infinity and the probability 0, so the label is the chance of ending below
                    // the break-even.
                    double y = DatasetUtils.findYValue(plot.getDataset(), 0, breakEvenPoints.get(counter)-.0110);
                    if(y > 0)
                    {
                        paintColor = transpGreen;
                    } else
                    {
                        paintColor = transpRed;
                    }
                    XYBoxAnnotation annotation = new XYBoxAnnotation(plot.getDomainAxis().getLowerBound(), plot.getRangeAxis().getLowerBound(), breakEvenPoints.get(counter), plot.getRangeAxis().getUpperBound(), new BasicStroke(.0f), paintColor, paintColor);
                    r.addAnnotation(annotation);
                    
                    double prob1 = getProbability(0, this.price, .01, 0, this.days, this.iVol);
                    double prob2 = getProbability(breakEvenPoints.get(counter), this.price, .01, 0, this.days, this.iVol);
            
                    // The label is centred horizontally in the zone and vertically in the P&L
                    // range.
                    XYTextAnnotation textannotation1 = new XYTextAnnotation(Util.fDouble(100*(prob2-prob1))+"%", (plot.getDomainAxis().getLowerBound()+breakEvenPoints.get(counter))/2, plot.getRangeAxis().getLowerBound() + ((plot.getRangeAxis().getUpperBound()-plot.getRangeAxis().getLowerBound())/2));
                    textannotation1.setPaint(y > 0 ? Color.green : Color.red);
                    textannotation1.setFont(new Font("SansSerif", Font.PLAIN, 18));
                    plot.addAnnotation(textannotation1);
                } else 
                {
                    // Middle zones run between the previous and the current break-even and take
                    // their colour from the P&L just left of the current one. Their label is the
                    // difference of the two cumulative probabilities, so 0.30 and 0.75 give 45
                    // percent.
                    double y = DatasetUtils.findYValue(plot.getDataset(), 0, breakEvenPoints.get(counter)-.0110);
                    if(y > 0)
                    {
                        paintColor = transpGreen;
                    } else
                    {
                        paintColor = transpRed;
                    }
                    
                    XYBoxAnnotation annotation = new XYBoxAnnotation(breakEvenPoints.get(counter-1), plot.getRangeAxis().getLowerBound(), breakEvenPoints.get(counter), plot.getRangeAxis().getUpperBound(), new BasicStroke(.0f), paintColor, paintColor);
                    r.addAnnotation(annotation);
                    
                    double prob1 = getProbability(breakEvenPoints.get(counter-1), this.price, .01, 0, this.days, this.iVol);
                    double prob2 = getProbability(breakEvenPoints.get(counter), this.price, .01, 0, this.days, this.iVol);
                    
                    XYTextAnnotation textannotation1 = new XYTextAnnotation(Util.fDouble(100*(prob2-prob1))+"%", (breakEvenPoints.get(counter-1)+breakEvenPoints.get(counter))/2, plot.getRangeAxis().getLowerBound() + ((plot.getRangeAxis().getUpperBound()-plot.getRangeAxis().getLowerBound())/2));
                    textannotation1.setPaint(y > 0 ? Color.green : Color.red);
                    textannotation1.setFont(new Font("SansSerif", Font.PLAIN, 18));
                    plot.addAnnotation(textannotation1);
                }
                counter++;
            }
            // The last zone runs from the final break-even to the axis' right edge and takes its
            // colour from the P&L 0.011 to its right. Its probability is 1 minus the cumulative
            // value at that break-even.
            if(this.breakEvenPoints.size()>0)
            {
                double y = DatasetUtils.findYValue(plot.getDataset(), 0, breakEvenPoints.get(counter-1)+.0110);
                if(y > 0)
                {
                    paintColor = transpGreen;
                } else
                {
                    paintColor = transpRed;
                }
                    XYBoxAnnotation annotation = new XYBoxAnnotation(breakEvenPoints.get(counter-1), plot.getRangeAxis().getLowerBound(), plot.getDomainAxis().getUpperBound(), plot.getRangeAxis().getUpperBound(), new BasicStroke(.0f), paintColor, paintColor);
                    r.addAnnotation(annotation);
                    
                    double prob1 = getProbability(breakEvenPoints.get(counter-1), this.price, .01, 0, this.days, this.iVol);
                    XYTextAnnotation textannotation1 = new XYTextAnnotation(Util.fDouble(100*(1-prob1))+"%", (plot.getDomainAxis().getUpperBound()+breakEvenPoints.get(counter-1))/2, plot.getRangeAxis().getLowerBound() + ((plot.getRangeAxis().getUpperBound()-plot.getRangeAxis().getLowerBound())/2));
                    textannotation1.setPaint(y > 0 ? Color.green : Color.red);
                    textannotation1.setFont(new Font("SansSerif", Font.PLAIN, 18));
                    plot.addAnnotation(textannotation1);
            }
            
        }

  
        
        // A horizontal line at P&L zero in the accent colour.
        ValueMarker marker = new ValueMarker(0);  // position is the value on the axis
        marker.setPaint(ComponentFactory.colorTHColor);
        plot.addRangeMarker(marker);
        
        ChartPanel chartPanel = new ChartPanel(lineChart);
        lineChart.setBackgroundPaint(ComponentFactory.colorBackGround);
        
        
        
        chartPanel.setPreferredSize(new Dimension(800, 500));
        p.add(chartPanel);
        
        
        
        // On each mouse move the crosshairs follow the curve, and three annotations show the
        // hovered price and the chances of ending below and above it. The previous three are
        // removed first, so only one set is on screen.
        chartPanel.addChartMouseListener(new ChartMouseListener() {
                XYTextAnnotation prob;
                XYPointerAnnotation cpa1;
                XYPointerAnnotation cpa2;
            @Override
            public void chartMouseClicked(final ChartMouseEvent event) {
            }

            @Override
            public void chartMouseMoved(final ChartMouseEvent event) {

                Rectangle2D dataArea = chartPanel.getScreenDataArea();
                JFreeChart chart = event.getChart();
                XYPlot plot = (XYPlot) chart.getPlot();
                ValueAxis xAxis = plot.getDomainAxis();
                // The screen x is mapped back to a price through the current data area, so the
                // mapping stays right after zooming.
                double x = xAxis.java2DToValue(event.getTrigger().getX(),
                        dataArea, RectangleEdge.BOTTOM);
                // make sure the x-value is within the data area...
                if (!xAxis.getRange().contains(x)) {
                    x = Double.NaN;
                }
                // findYValue interpolates series 0 at x, which puts the horizontal crosshair on
                // the curve.
                double y = DatasetUtils.findYValue(plot.getDataset(), 0, x);
                xCrosshair.setValue(x);
                yCrosshair.setValue(y);
                
                if(prob != null)
                {
                    plot.removeAnnotation(prob);
                }
                if(cpa1 != null)
                {
                    plot.removeAnnotation(cpa1);        
                }
                if(cpa2 != null)
                {
                    plot.removeAnnotation(cpa2);        
                }
                
       

                
                 // The hover labels sit a quarter of the range below the top of the axis.
                 double yy = plot.getRangeAxis().getUpperBound() - ((plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound())/4);
                 // p is the chance of ending at or below x, using the price, days and iVol filled
                 // when the dataset was built.
                 double p = this.getProbability(x, price, .01, 0, days, iVol);
                 prob = new XYTextAnnotation("$" + Util.fDouble(x), x, yy);
                 prob.setPaint(ComponentFactory.colorTHColor);
                 prob.setFont(new Font("SansSerif", Font.PLAIN, 18));
                 plot.addAnnotation(prob);
               
                 // Angles are in radians: -3π/4 puts the below-price label up and to the left of
                 // the point, and -π/4 puts the above-price label up and to the right.
                 cpa1 = new XYPointerAnnotation(Util.fDouble(p*100)+"%", x, yy, -2.356194490192345);
                 cpa1.setPaint(ComponentFactory.colorTHColor);
                 cpa1.setArrowPaint(ComponentFactory.colorTHColor);
                 cpa1.setTextAnchor(TextAnchor.BOTTOM_RIGHT);
                 cpa1.setFont(new Font("SansSerif", Font.PLAIN, 18));
                 plot.addAnnotation(cpa1);
               
                 cpa2 = new XYPointerAnnotation(Util.fDouble((1-p)*100)+"%", x, yy, -0.7853981633974483);
                 cpa2.setPaint(ComponentFactory.colorTHColor);
                 cpa2.setArrowPaint(ComponentFactory.colorTHColor);
                 cpa2.setTextAnchor(TextAnchor.BOTTOM_LEFT);
                 cpa2.setFont(new Font("SansSerif", Font.PLAIN, 18));
                 plot.addAnnotation(cpa2);

            }
            
            // Same formula as the panel's getProbability; the hover labels call this copy.
            public double getProbability(double fPrice, double cPrice, double intRate, double div, double days, double vol)
    {
            return .5*(1+Erf.erf((Math.log(fPrice)-Math.log(cPrice*Math.exp((intRate-div)*days/365)))/(vol*Math.sqrt(days/365)*1.41421356)));
        
    }
            
            
            
        });

        
        
        // Overlay crosshairs are painted over the chart; they start at NaN until the first mouse
        // move sets their values.
        CrosshairOverlay crosshairOverlay = new CrosshairOverlay();
        xCrosshair = new Crosshair(Double.NaN, Color.GRAY, new BasicStroke(0.5f));
        xCrosshair.setLabelVisible(true);
        xCrosshair.setLabelPaint(Color.black);
        xCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
        yCrosshair = new Crosshair(Double.NaN, Color.GRAY, new BasicStroke(0.5f));
        yCrosshair.setLabelVisible(true);
        yCrosshair.setLabelPaint(Color.black);
        yCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
        // Both labels show the value with a space on each side as padding on the accent
        // background.
        xCrosshair.setLabelGenerator(new CrosshairLabelGenerator() {
            @Override
            public String generateLabel(Crosshair crosshair) {
                return " " + Util.ffDouble(crosshair.getValue()) + " ";
            }
        });
        yCrosshair.setLabelGenerator(new CrosshairLabelGenerator() {
            @Override
            public String generateLabel(Crosshair crosshair) {
                return " " + Util.ffDouble(crosshair.getValue()) + " ";
            }
        });
        
        
        crosshairOverlay.addDomainCrosshair(xCrosshair);
        crosshairOverlay.addRangeCrosshair(yCrosshair);
        
        chartPanel.addOverlay(crosshairOverlay);
        
        // With range zooming off, zooming changes only the price axis and the P&L axis keeps its
        // range.
        chartPanel.setMouseWheelEnabled(true);
        chartPanel.setDomainZoomable(true);
        chartPanel.setRangeZoomable(false); 

        

        
        pane.setTabPlacement(SwingConstants.TOP);
        // A 70px strut before the tabs.
        pane.setLeadingTabAreaComponent((JComponent) Box.createHorizontalStrut(70));
        pane.addTab("P&L", p);
        
        
        // createMonteCarlo must run after createDataset because it reads days; add(String,
        // Component) uses the string as the tab title.
        pane.add("MonteCarlo", createMonteCarlo(rec));
        
        
        return container;
        
        
    }

                 
    /**
     * Simulates the position through its legs, not the stock alone, with 100 paths and one step
     * per day to expiry.
     */
    private WebPanel createMonteCarlo(Order rec)
    {
       WebPanel p = ComponentFactory.getWebPanel();

       OEvvetiaQuotes_Rec quotes =  OEvvetiaAPI.getQuotesPost(Util.getStockSymbol(rec.getSymbol()));
               
       
        // vol is the last ORATs row's iv30d, or 0 when the call returns null or an empty list.
        List<ORATsModel> list = THAPI.getORATsForTicker(Util.getStockSymbol(rec.getSymbol()), 1.0);
        
        double vol = 0;
        if(list != null)
        {
            if(list.size()>0)
            {
                vol = (double) list.get(list.size()-1).getIv30d();
            } else
            {
                vol=0;
            }

        } else
        {
            vol = 0;
        }

        MonteCarloEquityLeg m = new MonteCarloEquityLeg();
        
        // Steps are the truncated days plus one, so 12.6 days gives 13. The start is the
        // underlying's last trade, and legs is null for an option order built without legs.
        MonteCarloObject results = m.getMonteCarloLegs(quotes.getQuotes().getQuote().get(0).getLast(), vol, ((int) days)+1, 100, this.legs);
        
            // Each inner list of final_spread becomes one series, drawn like the equity chart with
            // the step index on x.
            ArrayList<ArrayList<Double>> data = results.final_spread;
        
        int counter = 0;
        XYSeriesCollection seriesCollection = new XYSeriesCollection();
        for(ArrayList<Double> a: data)
        {
            XYSeries series = new XYSeries(++counter);
            int x=0;
            for(Double b: a)
            {
                series.add(x, b); 
                x++;
            }
            seriesCollection.addSeries(series);
        }
        
                
        NumberAxis xAxis = new NumberAxis("X");
        xAxis.setAutoRangeIncludesZero(false);
        NumberAxis yAxis = new NumberAxis("Simulated Price");
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setLabelPaint(Color.LIGHT_GRAY);
        yAxis.setTickLabelPaint(Color.LIGHT_GRAY);
        XYSplineRenderer renderer1 = new XYSplineRenderer();
        for(int i=0; i<seriesCollection.getSeriesCount();i++)
        {
            renderer1.setSeriesShapesVisible(i, false);
            renderer1.setSeriesPaint(i, Color.LIGHT_GRAY);
        }    
        
        XYPlot plot = new XYPlot(seriesCollection, xAxis, yAxis, renderer1);
        plot.setBackgroundPaint(Color.LIGHT_GRAY);
        plot.setDomainGridlinePaint(Color.WHITE);
        plot.setRangeGridlinePaint(Color.WHITE);
        plot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinesVisible(false);
        plot.setBackgroundPaint(ComponentFactory.colorBackGround);     
        plot.setOutlinePaint(null);
        JFreeChart chart = new JFreeChart("100 Paths",JFreeChart.DEFAULT_TITLE_FONT, plot, false);
        ChartPanel chartPanel = new ChartPanel(chart);    
        chart.setBackgroundPaint(ComponentFactory.colorBackGround);
        chart.getTitle().setPaint(ComponentFactory.colorTHColor); 
        chartPanel.setPreferredSize(new Dimension(800, 500));
        p.add(chartPanel);
        
        return p;
    } 
    
    /**
     * Lognormal chance that the price ends at or below fPrice. It is the normal CDF,
     * 0.5(1+erf(z/√2)), with z = (ln fPrice − ln(cPrice·e^((intRate−div)t))) / (vol·√t) and t =
     * days/365. With fPrice = cPrice, intRate 0.01, div 0, 365 days and vol 0.2, z/√2 ≈ −0.0354
     * and the result is about 0.48. Zero vol or days makes the divisor zero.
     */
    public double getProbability(double fPrice, double cPrice, double intRate, double div, double days, double vol)
    {
            return .5*(1+Erf.erf((Math.log(fPrice)-Math.log(cPrice*Math.exp((intRate-div)*days/365)))/(vol*Math.sqrt(days/365)*1.41421356)));
        
    }

                  
    /**
     * Lays out the order details as a GridBag grid of caption and value pairs: captions in columns
     * 0 and 3, right-aligned values in 1 and 4, a 30px spacer in column 2, and separators on every
     * even row.
     */
    private WebPanel createEquityOrderStats(Order order) 
    {
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new GridBagLayout());
        // One constraints object is reused for every cell, so each cell inherits whatever fill,
        // anchor and ipadx the previous cell left unless they are reset.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.ipady = ComponentFactory.componentSpacingY;
        c.ipadx = 40;
        


        c.weightx = 1;
        c.gridx = 0;
        c.gridy = 0;
        p.add(ComponentFactory.getValueLabel("ORDER PREVIEW INFO"), c);

        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1;
        p.add(ComponentFactory.getSimpleLabel("Symbol"), c);

        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 1;
        c.anchor = GridBagConstraints.LINE_END;
        // The symbol cell, shown through Util.getContractName.
        this.portfolioValue = ComponentFactory.getValueLabel(Util.getContractName(order.getSymbol()));
        portfolioValue.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(portfolioValue, c);
        
        // Spacer column with no weight, fill or padding; the lines after it restore the settings
        // the caption cells use.
        c.gridx = 2;
        c.gridy = 1;
        c.ipadx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        p.add(Box.createHorizontalStrut(30), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.ipadx = 40;
        
        c.gridx = 3;
        c.gridy = 1;
        c.weightx = 1;
        p.add(ComponentFactory.getSimpleLabel("Status"), c);
        
        c.gridx = 4;
        c.gridy = 1;
        c.weightx = 1;
        c.anchor = GridBagConstraints.LINE_END;
        // The status cell.
        this.pendingCash = ComponentFactory.    getValueLabel(Util.formatResponseString(order.getStatus()));
        pendingCash.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(pendingCash, c);


//        separator
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.ipadx = 0;
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 1;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 1;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 3;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 4;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);

        // Quantity and side rows appear only for a non-null strategy other than OTO, OTOCO or OCO;
        // otherwise rows 3 and 4 hold nothing and GridBagLayout gives them no height.
        if(order.getStrategy() != null)
        {
            if(!order.getStrategy().equalsIgnoreCase("OTO") && !order.getStrategy().equalsIgnoreCase("OTOCO") && !order.getStrategy().equalsIgnoreCase("OCO"))
            {

                c.gridx = 0;
                c.gridy = 3;
                c.weightx = 1;
                p.add(ComponentFactory.getSimpleLabel("Quantity"), c);

                c.gridx = 1;
                c.gridy = 3;
                c.weightx = 1;
                c.anchor = GridBagConstraints.LINE_END;
                // An empty string stands in for a null quantity, and a null side likewise shows as
                // empty below.
                this.unrealizedPL = ComponentFactory.getValueLabel(order.getQuantity() == null ? "" : Util.ffDouble(order.getQuantity()).toString());
                unrealizedPL.setHorizontalAlignment(SwingConstants.RIGHT);
                p.add(unrealizedPL, c);

                c.gridx = 3;
                c.gridy = 3;
                c.weightx = 1;
                p.add(ComponentFactory.getSimpleLabel("Side"), c);

                c.gridx = 4;
                c.gridy = 3;
                c.weightx = 1;
                c.anchor = GridBagConstraints.LINE_END;
                if(order.getSide() != null)
                {
                    this.unclearedFunds = ComponentFactory.getValueLabel(Util.formatResponseString(order.getSide()));
                } else
                {
                    this.unclearedFunds = ComponentFactory.getValueLabel("");
                }
                unclearedFunds.setHorizontalAlignment(SwingConstants.RIGHT);
                p.add(unclearedFunds, c);


//        separator
                c.fill = GridBagConstraints.HORIZONTAL;
                c.anchor = GridBagConstraints.WEST;
                c.ipadx = 0;
                c.gridx = 0;
                c.gridy = 4;
                c.weightx = 1;
                p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
                c.gridx = 1;
                p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
                c.gridx = 3;
                p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
                c.gridx = 4;
                p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
            }
        }

        
        c.gridx = 0;
        c.gridy = 5;
        c.weightx = 1;
        p.add(ComponentFactory.getSimpleLabel("Commission"), c);

        c.gridx = 1;
        c.gridy = 5;
        c.weightx = 1;
        c.anchor = GridBagConstraints.LINE_END;
        this.realizedPL = ComponentFactory.getValueLabel(order.getCommission() == null ? "" : Util.ffDouble(order.getCommission()).toString());
        realizedPL.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(realizedPL, c);

        c.gridx = 3;
        c.gridy = 5;
        c.weightx = 1;
        p.add(ComponentFactory.getSimpleLabel("Order Cost"), c);

        c.gridx = 4;
        c.gridy = 5;
        c.weightx = 1;
        c.anchor = GridBagConstraints.LINE_END;
        // The order cost is shown without its sign.
        this.accountType = ComponentFactory.getValueLabel(Util.ffDouble(Math.abs(order.getOrderCost())).toString());
        accountType.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(accountType, c);


//        separator
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.ipadx = 0;
        c.gridx = 0;
        c.gridy = 6;
        c.weightx = 1;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 1;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 3;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 4;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);


        c.gridx = 0;
        c.gridy = 7;
        c.weightx = 1;
        // A null strategy shows the order type and price under the "Type" caption.
        if(order.getStrategy() != null)
        {
            if(order.getStrategy().equals("OTO") || order.getStrategy().equals("OTOCO") || order.getStrategy().equals("OCO"))
            {
                p.add(ComponentFactory.getSimpleLabel("Type"), c);
            } else
            {
                p.add(ComponentFactory.getSimpleLabel("Option Requirement"), c);
            }
        } else
        {
            p.add(ComponentFactory.getSimpleLabel("Type"), c);
        }


        c.gridx = 1;
        c.gridy = 7;
        c.weightx = 1;
        c.anchor = GridBagConstraints.LINE_END;
        // The value matches the caption chosen above: type with price, or option requirement with
        // 0 when it is missing.
        if(order.getStrategy() != null)
        {
            if(order.getStrategy().equals("OTO") || order.getStrategy().equals("OTOCO") || order.getStrategy().equals("OCO"))
            {
                this.realizedPL = ComponentFactory.getValueLabel(Util.formatResponseString(order.getType()) + " " + Util.ffDouble(order.getPrice()));
            } else
            {
                this.realizedPL = ComponentFactory.getValueLabel(Util.ffDouble(order.getOptionRequirement()==null ? 0 :order.getOptionRequirement()));
            }
        } else
        {
            this.realizedPL = ComponentFactory.getValueLabel(Util.formatResponseString(order.getType()) + " " + Util.ffDouble(order.getPrice()));
        }

        realizedPL.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(realizedPL, c);

        c.gridx = 3;
        c.gridy = 7;
        c.weightx = 1;
        p.add(ComponentFactory.getSimpleLabel("Cost"), c);

        c.gridx = 4;
        c.gridy = 7;
        c.weightx = 1;
        c.anchor = GridBagConstraints.LINE_END;
        this.accountType = ComponentFactory.getValueLabel(Util.ffDouble(order.getCost()).toString());
        accountType.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(accountType, c);


//        separator
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.ipadx = 0;
        c.gridx = 0;
        c.gridy = 8;
        c.weightx = 1;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 1;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 3;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 4;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);




        c.gridx = 0;
        c.gridy = 9;
        c.weightx = 1;
        p.add(ComponentFactory.getSimpleLabel("Duration"), c);

        c.gridx = 1;
        c.gridy = 9;
        c.weightx = 1;
        c.anchor = GridBagConstraints.LINE_END;
        this.realizedPL = ComponentFactory.getValueLabel(Util.formatResponseString(order.getDuration()));
        realizedPL.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(realizedPL, c);

        c.gridx = 3;
        c.gridy = 9;
        c.weightx = 1;
        p.add(ComponentFactory.getSimpleLabel("Fees"), c);

        c.gridx = 4;
        c.gridy = 9;
        c.weightx = 1;
        c.anchor = GridBagConstraints.LINE_END;
        this.accountType = ComponentFactory.getValueLabel(Util.ffDouble(order.getFees()).toString());
        accountType.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(accountType, c);


//        separator
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.ipadx = 0;
        c.gridx = 0;
        c.gridy = 10;
        c.weightx = 1;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 1;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 3;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 4;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);






        c.gridx = 0;
        c.gridy = 11;
        c.weightx = 1;
        p.add(ComponentFactory.getSimpleLabel("Class"), c);

        c.gridx = 1;
        c.gridy = 11;
        c.weightx = 1;
        c.anchor = GridBagConstraints.LINE_END;
        this.realizedPL = ComponentFactory.getValueLabel(Util.formatResponseString(order.getClass_()));
        realizedPL.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(realizedPL, c);

        c.gridx = 3;
        c.gridy = 11;
        c.weightx = 1;
        p.add(ComponentFactory.getSimpleLabel("Margin Change"), c);

        c.gridx = 4;
        c.gridy = 11;
        c.weightx = 1;
        c.anchor = GridBagConstraints.LINE_END;
        // Util.handleException receives any exception from formatting the margin change; the lines
        // after it use whatever label accountType last held.
        try{
        this.accountType = ComponentFactory.getValueLabel(Util.ffDouble(order.getMarginChange()).toString());
    } catch(Exception e)
    {
        Util.handleException(e);
    }
        accountType.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(accountType, c);


//        separator
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.ipadx = 0;
        c.gridx = 0;
        c.gridy = 12;
        c.weightx = 1;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 1;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 3;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 4;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);






        c.gridx = 0;
        c.gridy = 13;
        c.weightx = 1;
        p.add(ComponentFactory.getSimpleLabel("Strategy"), c);

        c.gridx = 1;
        c.gridy = 13;
        c.weightx = 1;
        c.anchor = GridBagConstraints.LINE_END;
        this.realizedPL = ComponentFactory.getValueLabel(Util.formatResponseString(order.getStrategy()));
        realizedPL.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(realizedPL, c);

        c.gridx = 3;
        c.gridy = 13;
        c.weightx = 1;
        p.add(ComponentFactory.getSimpleLabel("Date"), c);

        c.gridx = 4;
        c.gridy = 13;
        c.weightx = 1;
        c.anchor = GridBagConstraints.LINE_END;
        // The Date cell shows the time the panel is built, formatted by Util.formatTimeSeriesDate.
        this.accountType = ComponentFactory.getValueLabel(Util.formatTimeSeriesDate(new Date()));
        accountType.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(accountType, c);


//        separator
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.ipadx = 0;
        c.gridx = 0;
        c.gridy = 14;
        c.weightx = 1;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 1;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 3;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 4;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);




        c.gridx = 0;
        c.gridy = 15;
        c.weightx = 1;
        p.add(ComponentFactory.getSimpleLabel("Extended Hours"), c);

        c.gridx = 1;
        c.gridy = 15;
        c.weightx = 1;
        c.anchor = GridBagConstraints.LINE_END;
        this.realizedPL = ComponentFactory.getValueLabel(Util.formatResponseString(order.getExtendedHours().toString()));
        realizedPL.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(realizedPL, c);

        c.gridx = 3;
        c.gridy = 15;
        c.weightx = 1;
        p.add(ComponentFactory.getSimpleLabel("Day Trades"), c);

        c.gridx = 4;
        c.gridy = 15;
        c.weightx = 1;
        c.anchor = GridBagConstraints.LINE_END;
        this.accountType = ComponentFactory.getValueLabel(order.getDay_trades());
        accountType.setHorizontalAlignment(SwingConstants.RIGHT);
        p.add(accountType, c);


//        separator
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.ipadx = 0;
        c.gridx = 0;
        c.gridy = 16;
        c.weightx = 1;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 1;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 3;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        c.gridx = 4;
        p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
        // Later rows count up from gy, so the rows of the order-info block need no fixed numbers.
        int gy = 16;
        c.gridx = 0;
        c.gridy = gy;
        p.add(Box.createVerticalStrut(20), c);


        // Order-info block only for Option, Equity and Multileg; these are the labels that
        // createSpreadExpirationData overwrites for spreads.
        if(order.getClass_().equalsIgnoreCase("Option") || order.getClass_().equalsIgnoreCase("Equity") || order.getClass_().equalsIgnoreCase("Multileg"))
        {
            c.weightx = 1;
            c.gridx = 0;
            c.gridy =++ gy;
            p.add(ComponentFactory.getValueLabel("ORDER INFO"), c);

            c.weightx = 1;
            c.gridx = 0;
            c.gridy =++ gy;
            p.add(ComponentFactory.getSimpleLabel("Break Even"), c);

            c.weightx = 1;
            c.gridx = 1;
            c.gridy =gy;
            c.anchor = GridBagConstraints.LINE_END;
            // Starting break-even text; for Multileg, caluclateBreakEven returns N/A and the chart
            // code replaces it.
            this.bel = ComponentFactory.     getValueLabel(caluclateBreakEven(order));
            this.bel.setHorizontalAlignment(SwingConstants.RIGHT);
            p.add(bel, c);

//        separator
            c.ipadx = 0;
            c.gridx = 0;
            c.gridy =++ gy;
            c.weightx = 1;
            p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
            c.gridx = 1;
            p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
            c.gridx = 3;
            p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
            c.gridx = 4;
            p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);

            c.weightx = 1;
            c.gridx = 0;
            c.gridy =++ gy;
            p.add(ComponentFactory.getSimpleLabel("Max Profit"), c);

            c.weightx = 1;
            c.gridx = 1;
            c.gridy =gy;
            c.anchor = GridBagConstraints.LINE_END;
            this.maxProfitLabel = ComponentFactory.getValueLabel(caluclateMaxProfit(order));
            this.maxProfitLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            p.add(maxProfitLabel, c);

            c.weightx = 1;
            c.gridx = 3;
            c.gridy =gy;
            p.add(ComponentFactory.getSimpleLabel("Max Loss"), c);

            c.weightx = 1;
            c.gridx = 4;
            c.gridy =gy;
            c.anchor = GridBagConstraints.LINE_END;
            this.maxLossLabel = ComponentFactory.getValueLabel(caluclateMaxLoss(order));
            this.maxLossLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            p.add(maxLossLabel, c);



//        separator
            c.ipadx = 0;
            c.gridx = 0;
            c.gridy =++ gy;
            c.weightx = 1;
            p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
            c.gridx = 1;
            p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
            c.gridx = 3;
            p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
            c.gridx = 4;
            p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);



            c.weightx = 1;
            c.gridx = 0;
            c.gridy =++ gy;
            p.add(ComponentFactory.getSimpleLabel("Max Profit At"), c);

            c.weightx = 1;
            c.gridx = 1;
            c.gridy =gy;
            c.anchor = GridBagConstraints.LINE_END;
            // Both At labels start as N/A, and only the spread path changes them.
            this.maxProfitAtLabel = ComponentFactory.getValueLabel("N/A");
            this.maxProfitAtLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            p.add(maxProfitAtLabel, c);

            c.weightx = 1;
            c.gridx = 3;
            c.gridy =gy;
            p.add(ComponentFactory.getSimpleLabel("Max Loss At"), c);

            c.weightx = 1;
            c.gridx = 4;
            c.gridy =gy;
            c.anchor = GridBagConstraints.LINE_END;
            this.maxLossAtLabel = ComponentFactory.getValueLabel("N/A");
            this.maxLossAtLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            p.add(maxLossAtLabel, c);


//        separator
            c.ipadx = 0;
            c.gridx = 0;
            c.gridy =++ gy;
            c.weightx = 1;
            p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
            c.gridx = 1;
            p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
            c.gridx = 3;
            p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);
            c.gridx = 4;
            p.add(new WebSeparator(WebSeparator.HORIZONTAL), c);

        }
            
        return p;
    }
        
    /**
     * Equity break-even is the order price; option break-even is strike plus price for a call and
     * strike minus price for a put; any other class, Multileg included, gets N/A.
     */
    private String caluclateBreakEven(Order order)
    {
        if(order.getClass_().equalsIgnoreCase("equity"))
        {
            return Util.ffDouble(order.getPrice());
        } else if(order.getClass_().equalsIgnoreCase("option"))
        {
            OptionContract c = new OptionContract(order.getOptionSymbol());
            return Util.ffDouble(Util.getIsCall(order.getOptionSymbol())==true? c.getStrike()+order.getPrice() : c.getStrike()-order.getPrice());
        } 
        return "N/A";
    }
    
    /**
     * Long stock or a long call is unbounded, and short stock or any short option shows the
     * absolute order cost. A long put shows 100 × (strike − price) × quantity, so strike 40, price
     * 1.50 and quantity 2 give 7,700. Other classes get N/A.
     */
    private String caluclateMaxProfit(Order order)
    {
        if(order.getClass_().equalsIgnoreCase("equity"))
        {
            if(order.getSide().contains("buy"))
            {
                return "Infinity";
            } else
            {
                return Util.ffDouble(Math.abs(order.getOrderCost()));
            }
        } else if(order.getClass_().equalsIgnoreCase("option"))
        {
            if(order.getSide().contains("buy"))
            {
                if(Util.getIsCall(order.getOptionSymbol()))
                {
                    return "Infinity";
                } else
                {
                    OptionContract c = new OptionContract(order.getOptionSymbol());
                    // In the put branch getIsCall is false, so the ternary always takes strike
                    // minus price.
                    return Util.ffDouble((100* (Util.getIsCall(order.getOptionSymbol())==true? (c.getStrike()+order.getPrice()) : (c.getStrike()-order.getPrice()))) * order.getQuantity());
                }
            } else
            {
                return Util.ffDouble(Math.abs(order.getOrderCost()));
            }
            
            
        }
        return "N/A";
    }
    
    /**
     * Long stock or any long option risks the absolute order cost, and short stock or a short call
     * is unbounded. A short put uses the same 100 × (strike − price) × quantity, and other classes
     * get N/A.
     */
    private String caluclateMaxLoss(Order order)
    {
        if(order.getClass_().equalsIgnoreCase("equity"))
        {
            if(order.getSide().contains("buy"))
            {
                return Util.ffDouble(Math.abs(order.getOrderCost()));
            } else
            {
                return "Infinity";
            }
        } else if(order.getClass_().equalsIgnoreCase("option"))
        {
            if(order.getSide().contains("buy"))
            {
                return Util.ffDouble(Math.abs(order.getOrderCost()));
            }else
            {
                 if(Util.getIsCall(order.getOptionSymbol()))
                {
                    return "Infinity";
                }else{
                    OptionContract c = new OptionContract(order.getOptionSymbol());
                    return Util.ffDouble((100* (Util.getIsCall(order.getOptionSymbol())==true? (c.getStrike()+order.getPrice()) : (c.getStrike()-order.getPrice()))) * order.getQuantity());
                }
            }
        }
        return "N/A";
    }
    

    /**
     * True only after the second constructor received a null reply, or after setFailed(true).
     */
    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }
    
    /**
     * Returns the UI delegate from WebPanel's getUI.
     */
    public ComponentUI getUI_2() {

        return super.getUI();

    }
}
