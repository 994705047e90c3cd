/*
 * Builds the trailing-stop form from a quote, then drives it from market data. A constructor fills
 * the shared TrailingStopData model and picks the side from the sign of the size. init builds and
 * seeds the spinners and the chart before createHandlers attaches any listener, so the seeding
 * fires none. Linked spinners convert among a dollar distance, a percentage, a P&L and a price,
 * using guard counters. onQuote and onTrade update the model on the data thread and queue redraws
 * and evaluate() on the EDT; evaluate() acts only while active and inside the time window, and
 * validate() sends a check order before activation.
 */
package com.evvetia.tradehawk.advanceorders.tralingstop;

import com.alee.api.data.BoxOrientation;
import com.alee.extended.accordion.AccordionListener;
import com.alee.extended.accordion.AccordionPane;
import com.alee.extended.accordion.WebAccordion;
import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.PopOverDirection;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.WebLookAndFeel;
import com.alee.laf.button.WebButton;
import com.alee.laf.button.WebToggleButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.combobox.WebComboBox;
import com.alee.laf.grouping.GroupPane;
import com.alee.laf.label.WebLabel;
import com.alee.laf.optionpane.WebOptionPane;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.scroll.WebScrollPane;
import com.alee.laf.spinner.WebSpinner;
import com.alee.laf.text.WebTextField;
import com.alee.laf.text.WebTextPane;
import com.alee.managers.notification.NotificationIcon;
import com.alee.managers.notification.NotificationManager;
import com.alee.utils.CoreSwingUtils;
import com.alee.utils.swing.GridBagConstraints;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evvetia.tradehawk.advanceorders.AdvancedOrdersUtil;
import com.evvetia.tradehawk.advanceorders.IAdvancedOrder;
import com.evvetia.tradehawk.advanceorders.LogoPanel;
import com.evvetia.tradehawk.components.chartdelector.ChartSelector;
import com.evvetia.tradehawk.components.chartdelector.IChartSelector;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.messaging.MarketDataEvents;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DateFormatter;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.CandlestickRenderer;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.ohlc.OHLCSeries;
import org.jfree.data.time.ohlc.OHLCSeriesCollection;
import org.jfree.data.xy.OHLCDataset;

/**
 * Trailing-stop order editor. It builds the order form and a one-candle price chart, listens to
 * streaming quotes and trades for its symbol, moves the stop as price moves in the favourable
 * direction, and sends the closing order through OEvvetiaAPI when the stop, the initial stop or a
 * take-profit level is crossed. The action is the side of the closing order: SELL closes a long
 * position and BUY closes a short one.
 */
public class TrailingStop implements IChartSelector, IAdvancedOrder, MarketDataEvents {

    /**
     * Stand-alone launcher for the editor. The settings must be loaded before a TrailingStop is
     * created, because its model field initializer reads the account from Util.userSettings. The
     * dispatcher is started because Activate posts messages to it. All Swing work then runs on the
     * event thread.
     */
    public static void main(String[] args) {
        Util.userSettings.loadSettings();
        Util.testStart();
        Util.hasCommandCenterLoaded = true;
        Util.messageDispacher.start();

        // Makes WebLaF insist that components are used only from the event dispatch thread, which
        // is why the frame is built inside invokeOnEventDispatchThread.
        WebLookAndFeel.setForceSingleEventsThread(true);
        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            public void run() {
                WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
                WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
                WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);

                // The skin is installed before any component is created, since components built
                // earlier would keep their old UI delegates.
                WebLookAndFeel.install(DefaultSkin.class);
                ComponentFactory.setDarkTheme();

                // Opens the editor for a long position: a positive size makes the closing side
                // SELL.
                TrailingStop ts = new TrailingStop(null, "AAPL", 150, 223.21);
                ComponentFactory.createFrame("TS", ts.getOrderPanel());
            }
        });
    }

    /**
     * Price sources. sendOrderAt picks the one that sets the closing order's price, and trailUsing
     * picks the one that moves the stop. The toggle buttons in createHandlers set bid, mid, ask
     * and trade.
     */
    enum PriceMode {
        trade, bid, mid, ask, market
    };

    /**
     * Lifecycle of the order. evaluate() does nothing unless the state is active. It moves to
     * triggered once a closing order is sent or the take-profit rows use up the whole size, and to
     * error on a non-positive price.
     */
    enum State {
        error, active, notactive, triggered, waitingToActivate
    };

    /**
     * Identifies this object to Util.theClient as a stock subscriber and is returned by getKey;
     * each instance gets a fresh random UUID.
     */
    private String key = UUID.randomUUID().toString();
    private WebPanel orderPanel;
    private AdvancedOrderLog logPanel;    
    private WebPanel chartPanel;
    /**
     * Returned by getId; it is a separate random UUID from key.
     */
    private String orderId = UUID.randomUUID().toString();
    private WebSpinner trailingAmountSpinner;
    private WebCheckBox startAfterProfit;
    private WebSpinner profitSpinner;
    private String action = "BUY";

    
    //order panel
    private WebSpinner qtySpinner;
    private String symbol = "HAWK";
    private WebComboBox orderTypeCombo;
    private WebComboBox orderDurationCombo;
    private WebSpinner tralingPct;
    private WebSpinner startPct;
    private WebSpinner initialStop;
    private WebSpinner initialStopPct;
    private WebToggleButton bidButton;
    private WebToggleButton midButton;
    private WebToggleButton askButton;
    private WebToggleButton marketButton;
    private WebSpinner priceLean;
    private WebToggleButton tradeButton;
    private WebToggleButton mbButton;
    private WebToggleButton mmButton;
    private WebToggleButton maButton;
    private WebSpinner lossPnl;
    private WebSpinner startPnl;
    private WebSpinner startPrice;
    private WebSpinner stopPrice;
    // guards that stop the linked spinners from re-triggering each other
    private volatile int trailingAmountChanging = 0;
    private volatile int takeProffitAtChanging = 0;
    /**
     * Guard for the profit-start group (startPnl, startPct, profitSpinner, startPrice). Any
     * nonzero value makes all four listeners return; the number only tags which one is writing.
     */
    private volatile int startAfter = 0;
    /**
     * The same guard for the stop group (lossPnl, initialStopPct, initialStop, stopPrice).
     */
    private volatile int hardStop = 0;
    private WebPanel profitPanel;

    private XYPlot plot;
    /**
     * Holds exactly one candle. createDataset adds it, and updateChart removes item 0 and adds the
     * replacement on each redraw.
     */
    private OHLCSeries candleSeries;
    /**
     * Every annotation that updateMarkers adds is recorded here, so the next call can remove it
     * from the plot before drawing the new set.
     */
    private ArrayList<XYLineAnnotation> lineAnnotations = new ArrayList<>();
    private ArrayList<XYTextAnnotation> textAnnotations = new ArrayList<>();
    /**
     * The current-price line and its label, each replaced one for one by updateLastPriceMarker;
     * both are null until its first call.
     */
    private XYTextAnnotation lastPriceMarker = null;
    private XYLineAnnotation lastPriceMarkerLine = null;
    /**
     * True until onQuote has re-based the stop on the mid price once.
     */
    private boolean firstTime = true;
    private WebPanel chartTop;
    private WebLabel chartTitle;
    private WebLabel chartBid;
    private WebLabel chartAsk;
    private WebLabel chartMid;
    private WebLabel chartTrade;
    private WebButton chartEdit;
    private WebButton chartOnOff;
    private WebPopOver chartEditPopOver;
    private WebLabel valueLbl;
    private WebLabel valueLbl2;
    private WebLabel pnlLbl;
    private WebLabel bidLbl;
    private WebLabel askLbl;
    private WebLabel tradeLbl;
    private WebLabel midLbl;
    /**
     * The popover that hosts orderPanel. The accordion listener and resize set its height, Close
     * disposes it, and chartEdit replaces it with the popover it opens.
     */
    private WebPopOver parent;
    private WebAccordion accordion;

    /**
     * These defaults match the Mid buttons preselected in init.
     */
    private PriceMode sendOrderAt = PriceMode.mid;
    private PriceMode trailUsing = PriceMode.mid;
    private State state = State.notactive;

    /**
     * Created with the object, before the constructor body runs, with the account from
     * Util.userSettings. Both constructors then fill it, and every listener, the chart and
     * evaluate() read and write this one instance.
     */
    private TrailingStopData tralingStopData = new TrailingStopData(Util.userSettings.getBrokerInfo().getAccount());

    /**
     * Fills the model with fixed values instead of a quote, then builds the form, the handlers and
     * the subscription in the same order as the quote-based constructor.
     */
    public TrailingStop(WebPopOver parent) {
        this.parent = parent;
        tralingStopData.setName("Test");
        tralingStopData.setCost(100.00);
        tralingStopData.setBid(120.00);
        tralingStopData.setMid(120.01);
        tralingStopData.setAsk(120.02);
        tralingStopData.setStopAmmount(0.25);
        tralingStopData.setAction("BUY");
        tralingStopData.setSize(100);
        tralingStopData.setSymbol("AAPL");
        tralingStopData.setCurrentPrice(120.01);
        tralingStopData.setStopPrice(119.2);
        // The candle's high is the price and its low is the stop, so the first candle spans from
        // the stop to the price.
        tralingStopData.setHigh(tralingStopData.getCurrentPrice());
        tralingStopData.setStartPrice(tralingStopData.getCurrentPrice());
        tralingStopData.setLow(tralingStopData.getStopPrice());
        tralingStopData.setPnl(0);
        // init must run first. createHandlers attaches listeners to spinners that init creates,
        // and because they are attached afterwards, init's seeding of the spinner values fires
        // none of them.
        init();
        createHandlers();
        // Registers this object as a subscriber under key before subscribing it to the symbol.
        Util.theClient.addStockSubscriber(this, key);
        Util.theClient.addStockSubscription(this, "AAPL");
    }

    /**
     * Builds the editor for a held position. A positive size is a long position closed by SELL. A
     * size of zero or below is treated as short and closed by BUY. Either way the stored size is
     * the absolute value.
     */
    public TrailingStop(WebPopOver parent, String symbol, int size, double cost) {
        this.parent = parent;
        state = State.notactive;

        // This one-off quote supplies the starting bid, ask and mid before any streaming data has
        // arrived.
        OEvvetiaQuotes_Rec rec = OEvvetiaAPI.getQuotes(symbol);

        // If any level of the quote reply is missing, a notification is shown on the EDT and the
        // constructor returns before init. No form, chart or subscription is then created.
        if (rec == null || rec.getQuotes() == null || rec.getQuotes().getQuote() == null) {
            CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
                @Override
                public void run() {
                    NotificationManager.showNotification(null, "Unable to get prices for " + symbol, NotificationIcon.error.getIcon());
                }
            });
            return;
        }

        try {
            tralingStopData.setSymbol(symbol);
            // Option symbols get a multiplier of 100, which every value and P&L figure below
            // multiplies in.
            tralingStopData.setMult(1);
            if (Util.isOption(symbol)) {
                tralingStopData.setMult(100);
            }
            // A short's cost basis comes negative from the broker; like the size, its absolute
            // value is stored, which the short formulas below take.
            tralingStopData.setCost(Math.abs(cost));
            // Only the first quote in the reply is read. An empty list throws here and ends in the
            // catch below.
            tralingStopData.setBid(rec.getQuotes().getQuote().get(0).getBid());
            tralingStopData.setAsk(rec.getQuotes().getQuote().get(0).getAsk());
            // The mid is rounded to two places by Util.round and becomes the starting current
            // price.
            tralingStopData.setMid(Util.round((tralingStopData.getBid() + tralingStopData.getAsk()) / 2, 2));
            // Every new editor starts with a trailing amount of 0.25 in price units.
            tralingStopData.setStopAmmount(0.25);
            tralingStopData.setCurrentPrice(tralingStopData.getMid());
            tralingStopData.setSize(Math.abs(size));

            // Long: the stop sits 0.25 below the mid. For example, a mid of 50.00 gives a stop of
            // 49.75, with the candle's high at 50.00 and its low at 49.75. Short: the stop is
            // 50.25, the high 50.25 and the low 50.00.
            if (size > 0) {
                tralingStopData.setAction("SELL");
                tralingStopData.setStopPrice(tralingStopData.getCurrentPrice() - tralingStopData.getStopAmmount());
                tralingStopData.setHigh(tralingStopData.getCurrentPrice());
                tralingStopData.setLow(tralingStopData.getStopPrice());
            } else {
                tralingStopData.setAction("BUY");
                tralingStopData.setStopPrice(tralingStopData.getCurrentPrice() + tralingStopData.getStopAmmount());
                tralingStopData.setHigh(tralingStopData.getStopPrice());
                tralingStopData.setLow(tralingStopData.getCurrentPrice());
            }

            // The start price begins at the current price. The startAfterProfit listener later
            // replaces it with the start-price spinner's value.
            tralingStopData.setStartPrice(tralingStopData.getCurrentPrice());

            double pnl = 0;

            // Long P&L is market value minus cost: 100 shares at 50.00 against a cost of 4800
            // gives 200. Short P&L is cost minus market value, so a cost of 5200 at the same price
            // also gives 200. A size of 0 takes the short branch.
            if (size > 0) {
                pnl = tralingStopData.getCurrentPrice() * tralingStopData.getSize() * tralingStopData.getMult() - tralingStopData.getCost();
            } else {
                pnl = tralingStopData.getCost() - tralingStopData.getCurrentPrice() * tralingStopData.getSize() * tralingStopData.getMult();
            }
            tralingStopData.setPnl(pnl);

        } catch (Exception e) {
            Util.handleException(e);
            return;
        }

        init();
        createHandlers();
        Util.theClient.addStockSubscriber(this, key);
        Util.theClient.addStockSubscription(this, symbol);
    }

    /**
     * Wires four groups of controls. Each spinner listener reads the current price from the model
     * and derives its siblings' values. It writes them while its group guard is nonzero, so their
     * listeners return at once, and sets the guard back to 0 afterwards. The toggle buttons only
     * set sendOrderAt or trailUsing, which onQuote and onTrade read.
     */
    private void createHandlers() {
        lossPnl.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {

                // Returns while another stop-group listener is writing this spinner.
                if (hardStop != 0) {
                    return;
                }

                double val = tralingStopData.getCurrentPrice();
                double pnl = ((Double) lossPnl.getValue()).doubleValue();
                // The multiplier is recomputed from the symbol here rather than read from the
                // model. Both use 100 for options and 1 otherwise.
                int mult = 1;
                if (Util.isOption(tralingStopData.getSymbol())) {
                    mult = 100;
                }
                double at;
                double pct;
                double start;

                // Derives the stop distance from a target loss in dollars. The distance is |P&L| /
                // (size × mult). For example, a loss of 50 on 100 shares gives 0.50, and at a
                // price of 100 that is 0.5%. As in the initialStop listener, the BUY branch places
                // the price above the current price and the SELL branch below it.
                if (tralingStopData.getAction().contains("BUY")) {
                    at = Math.abs(pnl / (tralingStopData.getSize() * mult));
                    pct = (at / (val)) * 100;
                    start = val + at;
                } else {
                    at = Math.abs(pnl / (tralingStopData.getSize() * mult));
                    pct = (at / (val)) * 100;
                    start = val - at;
                }
                // Stored as an absolute price, the level evaluate() compares against while
                // trailing has not started.
                tralingStopData.setInitialStop(start);

                // Each setValue below fires the sibling's listener synchronously on this thread.
                // The nonzero guard makes it return, so the four spinners settle without
                // recursion. The guard must be reset to 0, or the whole group stops responding.
                hardStop = 3;
                initialStop.setValue(at);
                initialStopPct.setValue(pct);
                stopPrice.setValue(start);
                hardStop = 0;

            }
        });

        // Converts a percentage of the current price into the stop distance. For example, 2% at
        // 120 gives 2.40, which is a stop price of 122.40 for BUY or 117.60 for SELL.
        initialStopPct.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {

                if (hardStop != 0) {
                    return;
                }

                double val = tralingStopData.getCurrentPrice();
                int mult = 1;
                if (Util.isOption(tralingStopData.getSymbol())) {
                    mult = 100;
                }
                double at;
                double start;

                if (tralingStopData.getAction().contains("BUY")) {
                    at = ((Double) initialStopPct.getValue()).doubleValue() / 100.0 * val;
                    start = val + at;
                } else {
                    at = ((Double) initialStopPct.getValue()).doubleValue() / 100.0 * val;
                    start = val - at;
                }

                // This reduces to -(distance × size × mult) on both sides. For example, 2.40 on
                // 100 shares gives -240.
                double pnl = -1.0 * (val * tralingStopData.getSize() * mult - (val - at) * tralingStopData.getSize() * mult);

                tralingStopData.setInitialStop(start);
                hardStop = 2;
                initialStop.setValue(at);
                lossPnl.setValue(pnl);
                stopPrice.setValue(start);
                hardStop = 0;
            }
        });
        // Canonical stop edit, given as a dollar distance from the current price. Like the other
        // stop-group listeners it writes initialStop into the model as the absolute stop price
        // (current price ± distance). The initial-stop trigger in evaluate() compares against
        // that stored value.
        initialStop.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {

                if (hardStop != 0) {
                    return;
                }

                double val = tralingStopData.getCurrentPrice();
                int mult = 1;
                if (Util.isOption(tralingStopData.getSymbol())) {
                    mult = 100;
                }
                double pct;
                double pnl;
                double start;

                if (tralingStopData.getAction().contains("BUY")) {
                    // Example at 120 with a distance of 0.50 on 100 shares: 0.4167%, a P&L of -50,
                    // and a stop of 120.50 for BUY or 119.50 for SELL.
                    pct = ((Double) initialStop.getValue()).doubleValue() / val * 100;
                    pnl = -1.0 * ((Double) initialStop.getValue()).doubleValue() * tralingStopData.getSize() * mult;
                    start = val + ((Double) initialStop.getValue()).doubleValue();
                } else {
                    pct = ((Double) initialStop.getValue()).doubleValue() / val * 100;
                    pnl = -1.0 * ((Double) initialStop.getValue()).doubleValue() * tralingStopData.getSize() * mult;
                    start = val - ((Double) initialStop.getValue()).doubleValue();
                }

                tralingStopData.setInitialStop(start);
                hardStop = 1;
                initialStopPct.setValue(pct);
                lossPnl.setValue(pnl);
                stopPrice.setValue(start);
                hardStop = 0;
            }
        });
        // Works back from a typed stop price to the distance, percentage and P&L. The typed price
        // is stored as initialStop, as the initialStop listener stores a price.
        stopPrice.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {

                if (hardStop != 0) {
                    return;
                }

                double val = tralingStopData.getCurrentPrice();
                int mult = 1;
                if (Util.isOption(tralingStopData.getSymbol())) {
                    mult = 100;
                }
                double start;
                double pct;
                double pnl;

                // For a BUY the distance is stop minus current. For example, a stop of 121 at a
                // price of 120 gives 1.00, which is 0.833%, and on 100 shares the P&L is -100.
                if (tralingStopData.getAction().contains("BUY")) {
                    start = ((Double) stopPrice.getValue()).doubleValue() - val;
                    pct = start / val * 100.0;
                    pnl = (val - (((Double) stopPrice.getValue()).doubleValue())) * tralingStopData.getSize() * mult;
                } else {
                    // For a SELL the distance is current minus stop. For example, a stop of 119 at
                    // 120 gives 1.00, and the P&L is (119 - 120) × 100 = -100.
                    start = val - (((Double) stopPrice.getValue()).doubleValue());
                    pct = start / val * 100.0;
                    pnl = (((Double) stopPrice.getValue()).doubleValue() - val) * tralingStopData.getSize() * mult;
                }
                tralingStopData.setInitialStop(((Double) stopPrice.getValue()).doubleValue());

                hardStop = 4;
                initialStopPct.setValue(pct);
                lossPnl.setValue(pnl);
                // initialStop receives the distance, which is the unit its own listener reads.
                initialStop.setValue(start);
                hardStop = 0;

            }
        });

        // Converts a target profit in dollars into the distance to the start level, as P&L / (size
        // × mult); a negative P&L gives a negative distance. The start lies below the price for
        // BUY and above it for SELL. For example, 50 on 100 shares at 120 gives 0.50 and 0.4167%,
        // with a start of 119.50 for BUY or 120.50 for SELL.
        startPnl.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {

                if (startAfter != 0) {
                    return;
                }

                double val = tralingStopData.getCurrentPrice();
                double pnl = ((Double) startPnl.getValue()).doubleValue();
                int mult = 1;
                if (Util.isOption(tralingStopData.getSymbol())) {
                    mult = 100;
                }
                double at;
                double pct;
                double start;

                if (tralingStopData.getAction().contains("BUY")) {
                    at = pnl / (tralingStopData.getSize() * mult);
                    pct = (at / val) * 100;
                    start = val - at;
                } else {
                    at = pnl / (tralingStopData.getSize() * mult);
                    pct = (at / val) * 100;
                    start = val + at;
                }
                startAfter = 3;
                profitSpinner.setValue(at);
                startPct.setValue(pct);
                startPrice.setValue(start);
                startAfter = 0;

            }
        });

        // Converts a percentage of the current price into the start distance. For example, 1% at
        // 120 gives 1.20, with a start level of 118.80 for BUY or 121.20 for SELL.
        startPct.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {

                if (startAfter != 0) {
                    return;
                }

                double val = tralingStopData.getCurrentPrice();
                int mult = 1;
                if (Util.isOption(tralingStopData.getSymbol())) {
                    mult = 100;
                }
                double at;
                double start;

                if (tralingStopData.getAction().contains("BUY")) {
                    at = ((Double) startPct.getValue()).doubleValue() / 100.0 * val;
                    start = start = val - at;
                } else {
                    at = ((Double) startPct.getValue()).doubleValue() / 100.0 * val;
                    start = val + at;
                }
                // This reduces to distance × size × mult on both sides. For example, 1.20 on 100
                // shares gives 120.
                double pnl = val * tralingStopData.getSize() * mult - (val - at) * tralingStopData.getSize() * mult;
                startAfter = 2;

                profitSpinner.setValue(at);
                startPnl.setValue(pnl);
                startPrice.setValue(start);
                startAfter = 0;
            }
        });
        // The canonical profit-start edit, given as a dollar distance. The start level is the
        // current price minus the distance for BUY and plus it for SELL. It is stored as
        // initialProfit, which updateMarkers draws as the Start line. Example at 120 with 0.50 on
        // 100 shares: 0.4167%, a start of 119.50 (BUY) or 120.50 (SELL), and a P&L of 50.
        profitSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {

                if (startAfter != 0) {
                    return;
                }

                double val = tralingStopData.getCurrentPrice();
                int mult = 1;
                if (Util.isOption(tralingStopData.getSymbol())) {
                    mult = 100;
                }
                double pct;
                double start;
                double pnl;

                if (tralingStopData.getAction().contains("BUY")) {
                    pct = ((Double) profitSpinner.getValue()).doubleValue() / val * 100;
                    start = val - ((Double) profitSpinner.getValue()).doubleValue();
                    pnl = (val - start) * tralingStopData.getSize() * mult;
                } else {
                    pct = ((Double) profitSpinner.getValue()).doubleValue() / val * 100;
                    start = val + ((Double) profitSpinner.getValue()).doubleValue();
                    pnl = (start - val) * tralingStopData.getSize() * mult;
                }

                tralingStopData.setInitialProfit(start);

                startAfter = 1;
                startPct.setValue(pct);
                startPnl.setValue(pnl);
                startPrice.setValue(start);
                startAfter = 0;
            }
        });

        // Works back from a typed start price. The typed price is stored as initialProfit, as the
        // profitSpinner listener stores a price.
        startPrice.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (startAfter != 0) {
                    return;
                }

                double val = tralingStopData.getCurrentPrice();
                int mult = 1;
                if (Util.isOption(tralingStopData.getSymbol())) {
                    mult = 100;
                }
                double start;
                double pct;
                double pnl;

                if (tralingStopData.getAction().contains("BUY")) {
                    // For a BUY the distance is current minus the typed price. For example, 119 at
                    // 120 gives 1.00, 0.833%, and a P&L of 100 on 100 shares.
                    start = val - (((Double) startPrice.getValue()).doubleValue());
                    pct = start / val * 100.0;
                    pnl = (val - (((Double) startPrice.getValue()).doubleValue())) * tralingStopData.getSize() * mult;

                } else {
                    start = ((Double) startPrice.getValue()).doubleValue() - val;
                    pct = start / val * 100.0;
                    pnl = (((Double) startPrice.getValue()).doubleValue() - val) * tralingStopData.getSize() * mult;

                }

                tralingStopData.setInitialProfit(((Double) startPrice.getValue()).doubleValue());

                startAfter = 4;
                startPct.setValue(pct);
                startPnl.setValue(pnl);
                // profitSpinner receives the distance, which is the unit it holds in its own
                // listener.
                profitSpinner.setValue(start);
                startAfter = 0;

            }
        });

        // The dollar trailing amount. It updates the percentage, stores the amount, and places the
        // stop afresh at that distance from the current price, dropping any ground the stop had
        // already trailed.
        trailingAmountSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {

                // Returns only while tralingPct is writing this spinner (guard 2).
                if (trailingAmountChanging == 2) {
                    return;
                }

                double val = tralingStopData.getCurrentPrice();
                double x = ((Double) trailingAmountSpinner.getValue()).doubleValue() / val * 100;
                // Guard 1 makes tralingPct's listener ignore this write. For example, 0.50 at 120
                // shows 0.4167%.
                trailingAmountChanging = 1;
                tralingPct.setValue(x);
                trailingAmountChanging = 0;

                tralingStopData.setStopAmmount(((Double) trailingAmountSpinner.getValue()).doubleValue());
                // SELL places the stop below the price and lowers the candle's low to it. BUY
                // places it above and raises the high, so the candle reaches the stop. For
                // example, at 120 with 0.50 the stop is 119.50 for SELL and 120.50 for BUY.
                if (tralingStopData.getAction().contains("SELL")) {
                    tralingStopData.setStopPrice(tralingStopData.getCurrentPrice() - ((Double) trailingAmountSpinner.getValue()).doubleValue());
                    tralingStopData.setLow(tralingStopData.getStopPrice());
                } else {
                    tralingStopData.setStopPrice(tralingStopData.getCurrentPrice() + ((Double) trailingAmountSpinner.getValue()).doubleValue());
                    tralingStopData.setHigh(tralingStopData.getStopPrice());
                }

                // Redraws the candle and range first, then the stop and take-profit lines, then
                // the current-price marker.
                updateChart();
                updateMarkers();
                updateLastPriceMarker();

            }
        });

        // The percentage trailing amount. It mirrors the dollar listener in reverse and writes the
        // dollar spinner under guard 2.
        tralingPct.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (trailingAmountChanging == 1) {
                    return;
                }

                // The percentage is taken from the price picked by trailUsing. The trade mode
                // falls back to the current price, which onTrade sets to the last trade.
                double val = tralingStopData.getCurrentPrice();

                if (trailUsing == PriceMode.bid) {
                    val = tralingStopData.getBid();
                } else if (trailUsing == PriceMode.mid) {
                    val = tralingStopData.getMid();
                } else if (trailUsing == PriceMode.ask) {
                    val = tralingStopData.getAsk();
                }

                // Example: 1% with trailUsing on mid at 120.01 gives 1.2001.
                double x = ((Double) tralingPct.getValue()).doubleValue() / 100.0 * val;

                tralingStopData.setStopAmmount(x);
                if (tralingStopData.getAction().contains("SELL")) {
                    // The distance comes from the trailUsing price, but the stop is placed from
                    // the current price.
                    tralingStopData.setStopPrice(tralingStopData.getCurrentPrice() - x);
                    tralingStopData.setLow(tralingStopData.getStopPrice());
                } else {
                    tralingStopData.setStopPrice(tralingStopData.getCurrentPrice() + x);
                    tralingStopData.setHigh(tralingStopData.getStopPrice());
                }

                trailingAmountChanging = 2;
                trailingAmountSpinner.setValue(x);
                trailingAmountChanging = 0;

                updateChart();
                updateMarkers();
                updateLastPriceMarker();
          
            }
        });

        // These three pick the order price source that onQuote reads. Bid and ask use that side of
        // the quote and mid uses the average, each plus the price lean.
        bidButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sendOrderAt = PriceMode.bid;
            }
        });

        midButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sendOrderAt = PriceMode.mid;
            }
        });

        askButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sendOrderAt = PriceMode.ask;
            }
        });

        // These four pick the price that moves the stop: trade hands the work to onTrade, and bid,
        // mid or ask hand it to onQuote.
        tradeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                trailUsing = PriceMode.trade;
            }
        });

        mbButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                trailUsing = PriceMode.bid;
            }
        });

        mmButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                trailUsing = PriceMode.mid;
            }
        });

        maButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                trailUsing = PriceMode.ask;

            }
        });
    }

    /**
     * Builds orderPanel. It has a header with the name, Activate, Deactivate, Log and the status,
     * a position row, an accordion with the Trailing Stop, Take Profit and Advanced panes, and the
     * chart to the right. It also seeds the stop and profit-start spinners and the model's
     * initialProfit and initialStop. It uses the listeners' formulas, since no listener exists
     * yet.
     */
    private void init() {

        // Created first because every addLogRecord call, including those in the listeners built
        // below, writes to it.
        logPanel = new AdvancedOrderLog();
        
        orderPanel = ComponentFactory.getWebPanel();
        orderPanel.setLayout(new BorderLayout());

        WebTextField trailingStopName = new WebTextField();
        // The name starts as the contract name. Activate overwrites it with whatever the text
        // field holds.
        tralingStopData.setName(Util.getContractName(tralingStopData.getSymbol()));
        trailingStopName.setText(Util.getContractName(tralingStopData.getSymbol()));
        trailingStopName.setColumns(20);

        WebButton activate = new WebButton(DefaultStyles.acceptbutton, Util.languageUtil.getString("Activate"));

        WebButton cancel = new WebButton(DefaultStyles.cancelbutton, Util.languageUtil.getString("Deactivate"));

        WebButton log = new WebButton(DefaultStyles.greenbutton, Util.languageUtil.getString("Log"));
        WebLabel statusLabel = ComponentFactory.getValueLabel(Util.languageUtil.getString("Not Active"));
        statusLabel.setStyleId(DefaultStyles.negativedata);

        // Deactivate changes only the state, the log and the visuals, and sends nothing through
        // OEvvetiaAPI. With the state not active, evaluate() returns at its first test.
        cancel.addActionListener((e) -> {
            state = State.notactive;
            addLogRecord("Deactivated (user)");
            statusLabel.setText("Not Active");
            statusLabel.setStyleId(DefaultStyles.negativedata);
            chartOnOff.setStyleId(DefaultStyles.cancelbutton);
        });

        // Activation runs validate(true), which includes the check order. Only on success is the
        // state set to active and the order registered with AdvancedOrdersUtil under the account,
        // and a dispatcher message announces the change.
        activate.addActionListener((e) -> {

            tralingStopData.setName(trailingStopName.getText());
            if (validate(true)) {
                
                addLogRecord("Activated");
                addLogRecord(tralingStopData.getAction() + " " + tralingStopData.getSize() + " " + Util.fDouble(tralingStopData.getStopAmmount()));
                
                state = State.active;
                chartOnOff.setStyleId(DefaultStyles.acceptbutton);
                AdvancedOrdersUtil.addOrder(Util.userSettings.getBrokerInfo().getAccount(), TrailingStop.this);
                Util.messageDispacher.addMessage(MessageDispacherMessageType.MSG_UPDATE_ADVANCED_ORDERS, null);
                statusLabel.setText("Active");
                statusLabel.setStyleId(DefaultStyles.positivedata);

            }
        });

        // Shows the shared logPanel in a popover that closes when focus leaves. A Swing component
        // has only one parent, so adding logPanel to the new container moves it out of any earlier
        // popover.
        log.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                
                WebPopOver popOver = new WebPopOver(chartEdit);
                WebPanel container = ComponentFactory.getWebPanel();
                container.setLayout(new BorderLayout());

                container.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
                container.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);
                container.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
                container.add(Box.createHorizontalStrut(10), BorderLayout.WEST);

                container.add(logPanel, BorderLayout.CENTER);
               
                popOver.add(container);
                popOver.setCloseOnFocusLoss(true);

                popOver.setWindowOpaque(true);
                popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
                popOver.getRootPane().setOpaque(true);

                popOver.show(log, PopOverDirection.down);
            }
        });

        // Icons are loaded from a path under the current theme name.
        ImageIcon infoIcon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));
        WebButton infoButton = new WebButton();
        infoButton.setIcon(infoIcon);
        infoButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String text = "<p><b><font size=\"6\" color=\"blue\">  Trailing Stop</font></b> <br><br>"
                        + "1. Set the traling stop and order to be sent when the stop triggers triggers <br>"
                        + "2. Set any (optional) profit orders <br>"
                        + "4. Set an (optional) initial profit before the trailing stop starts <br>"
                        + "6. Click Activate <br>"
                        + "</p>"
                        + "";
                WebTextPane edit = new WebTextPane();
                edit.setContentType("text/html");
                edit.setText(text);
                WebScrollPane pane = new WebScrollPane(DefaultStyles.th_scrollpane, edit);
                edit.setCaretPosition(0);

                WebPopOver popOver = new WebPopOver();
                WebPanel container = ComponentFactory.getWebPanel();
                container.setLayout(new BorderLayout());

                container.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
                container.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);
                container.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
                container.add(Box.createHorizontalStrut(10), BorderLayout.WEST);

                container.add(pane, BorderLayout.CENTER);
                container.setPreferredWidth(700);
                popOver.add(container);
                popOver.setCloseOnFocusLoss(true);

                popOver.setWindowOpaque(true);
                popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
                popOver.getRootPane().setOpaque(true);

                popOver.show(infoButton, PopOverDirection.right);
            }
        });

        infoIcon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/cancel.png"));
        WebButton close = new WebButton(DefaultStyles.header_panelbutton, Util.languageUtil.getString("Close"));
        close.setIcon(infoIcon);
        WebPanel closePanel = ComponentFactory.getWebPanel();
        closePanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        closePanel.add(close);

        // Close resets the accordion so that only the first pane is open, then disposes the
        // hosting popover, so the next showing starts from that layout.
        close.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                accordion.collapsePanes(new int[]{1, 2});
                accordion.expandPanes(new int[]{0});
                parent.dispose();
            }
        });

        WebPanel headerContent = ComponentFactory.getWebPanel();
        headerContent.setLayout(new HorizontalFlowLayout(5, true));
                
        headerContent.add(ComponentFactory.getHelpButton("https://help-docs.example/article/141-how-to-place-a-trailing-stop"),
                ComponentFactory.getTHLabel("Trailing Stop Name"),
                trailingStopName, activate, cancel, log,
                Box.createHorizontalStrut(10),
                ComponentFactory.getSimpleLabel("Trailing stop is"),
                statusLabel,
                Box.createHorizontalStrut(10),
             closePanel);
        
        WebPanel pos1 = ComponentFactory.getWebPanel();

        WebPanel header = ComponentFactory.getWebPanel();

        infoButton.setStyleId(DefaultStyles.header_panelbutton);
        header.setLayout(new VerticalFlowLayout());
        header.add(Box.createVerticalStrut(10),
                headerContent,
                Box.createVerticalStrut(10),
                ComponentFactory.getTHLabel("Position"),
                new JSeparator(),
                Box.createVerticalStrut(5),
                pos1,
                Box.createVerticalStrut(5),
                new JSeparator(),
                Box.createVerticalStrut(10)
        );

        WebPanel center = ComponentFactory.getWebPanel();
        center.setLayout(new VerticalFlowLayout());

        // Market value is price × |size| × mult; for example, 50.00 × 100 × 1 = 5000. onTrade and
        // onQuote refresh these labels.
        valueLbl = ComponentFactory.getValueLabel(Util.toCourency(tralingStopData.getCurrentPrice() * Math.abs(tralingStopData.getSize()) * tralingStopData.getMult()));
        valueLbl2 = ComponentFactory.getValueLabel(Util.toCourency(tralingStopData.getCurrentPrice()));
        pnlLbl = ComponentFactory.getValueLabel(Util.toCourency(tralingStopData.getPnl()));
        bidLbl = ComponentFactory.getValueLabel("0.00");
        askLbl = ComponentFactory.getValueLabel("0.00");
        midLbl = ComponentFactory.getValueLabel("0.00");
        tradeLbl = ComponentFactory.getValueLabel("0.00");

        pos1.setLayout(new HorizontalFlowLayout(10));

        // The position row. Cost per unit is cost / (mult × size); for example, 5000 on 100 shares
        // gives 50.00. With a size of 0 the double division gives Infinity, or NaN when the cost
        // is also 0. The size and cost labels are built once and not refreshed.
        pos1.add(
                ComponentFactory.getValueLabel(Util.fInteger(tralingStopData.getSize())),
                ComponentFactory.getTHLabel(Util.getContractName(tralingStopData.getSymbol())),
                ComponentFactory.getSimpleLabel("cost"),
                ComponentFactory.getValueLabel(Util.toCourency(tralingStopData.getCost())),
                ComponentFactory.getSimpleLabel("/"),
                ComponentFactory.getValueLabel(Util.toCourency(tralingStopData.getCost() / (tralingStopData.getMult() * tralingStopData.getSize()))),
                ComponentFactory.getSimpleLabel("value"),
                valueLbl,
                ComponentFactory.getSimpleLabel("/"),
                valueLbl2,
                ComponentFactory.getSimpleLabel("P&L"),
                pnlLbl,
                Box.createHorizontalStrut(5),
                ComponentFactory.getTHLabel("Bid"),
                bidLbl,
                ComponentFactory.getTHLabel("Mid"),
                midLbl,
                ComponentFactory.getTHLabel("Ask"),
                askLbl,
                ComponentFactory.getTHLabel("Last"),
                tradeLbl
        );

        WebPanel o1 = ComponentFactory.getWebPanel();

        o1.setLayout(new HorizontalFlowLayout(10));
        // Quantity from 0 to 100000 in steps of 1. The listener writes straight into the model's
        // size. After a take-profit fires, evaluate() writes the reduced size back here, which
        // runs this listener with the same value.
        qtySpinner = ComponentFactory.getIntSpinner(tralingStopData.getSize(), 0, 100000, 1, 0);
        qtySpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                tralingStopData.setSize((int) qtySpinner.getValue());
            }
        });

        // The selected strings are passed unchanged to sendOrderSimple by validate, sendOrder and
        // sendProfitOrder.
        String[] types = new String[]{"LIMIT", "MARKET"};
        orderTypeCombo = new WebComboBox(types);
        orderTypeCombo.setStyleId(DefaultStyles.thcombobox);

        String[] time = new String[]{"DAY", "GTC"};
        orderDurationCombo = new WebComboBox(time);
        orderDurationCombo.setStyleId(DefaultStyles.thcombobox);

        // The lean added to the order price, from -1000 to 1000 in steps of 0.01. For example, a
        // bid of 49.90 with -0.05 gives 49.85. onQuote and onTrade read the model copy that the
        // listener below sets.
        priceLean = ComponentFactory.getDoubleSpinner(0.00, -1000, 1000, 0.01, 0);
        
        bidButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Bid");
        midButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Mid");
        askButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Ask");
        GroupPane pane = new GroupPane(new Component[]{bidButton, midButton, askButton});
        // Preselected to match the default sendOrderAt of mid.
        midButton.setSelected(true);
        o1.add(
                ComponentFactory.getValueLabel(tralingStopData.getAction()),
                qtySpinner,
                orderTypeCombo,
                orderDurationCombo,
                ComponentFactory.getValueLabel("at"),
                pane,
                ComponentFactory.getValueLabel("+/-"),
                priceLean
        );

        priceLean.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                tralingStopData.setPriceLean(((Double) priceLean.getValue()).doubleValue());
            }
        });

        WebPanel l1 = ComponentFactory.getWebPanel();
        l1.setLayout(new HorizontalFlowLayout(0));
        l1.add(ComponentFactory.getSimpleLabel("Trailing amount "));

        // The percentage is seeded from the amount and rounded to two places by Util.round. For
        // example, 0.25 at 120.01 is 0.2083% and shows as 0.21.
        trailingAmountSpinner = ComponentFactory.getDoubleSpinner(tralingStopData.getStopAmmount(), 0, 1000, 0.01, 0);
        double val = tralingStopData.getCurrentPrice();
        double x = ((Double) trailingAmountSpinner.getValue()).doubleValue() / val * 100;
        tralingPct = ComponentFactory.getDoubleSpinner(Util.round(x, 2), 0, 10000, 1, 0);

        tradeButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Trade");
        mbButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Bid");
        mmButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Mid");
        maButton = new WebToggleButton(DefaultStyles.header_togglebutton, "Ask");
        GroupPane pane2 = new GroupPane(new Component[]{mbButton, mmButton, maButton, tradeButton});
        // Preselected to match the default trailUsing of mid.
        mmButton.setSelected(true);

        l1.add(
                trailingAmountSpinner,
                ComponentFactory.getValueLabel(" $ "),
                ComponentFactory.getSimpleLabel(" or "),
                tralingPct,
                ComponentFactory.getValueLabel(" %"),
                ComponentFactory.getSimpleLabel("  using  "),
                pane2
        );

        
        WebPanel l2 = ComponentFactory.getWebPanel();
        l2.setLayout(new HorizontalFlowLayout(0));
        
        WebPanel l22 = ComponentFactory.getWebPanel();
        l22.setLayout(new HorizontalFlowLayout(0));

        startAfterProfit = new WebCheckBox(Util.languageUtil.getString("Start trailing after a profit of "));
        // Both distances start at 0.50. The percentage, P&L and price spinners get their values
        // from the seeding code further down.
        profitSpinner = ComponentFactory.getDoubleSpinner(0.5, 0, 1000, 0.01, 0);
        startPct = ComponentFactory.getDoubleSpinner(0, 0, 1000, 1, 0);
        initialStop = ComponentFactory.getDoubleSpinner(0.5, 0, 1000, 0.01, 0);
        initialStopPct = ComponentFactory.getDoubleSpinner(0, 0, 1000, 1, 0);

        startPnl = ComponentFactory.getDoubleSpinner(0, -100000, 100000, 1, 0);
        lossPnl = ComponentFactory.getDoubleSpinner(0, -100000, 100000, 1, 0);
        startPrice = ComponentFactory.getDoubleSpinner(0, 0, 100000, 1, 0);
        stopPrice = ComponentFactory.getDoubleSpinner(0, 0, 100000, 1, 0);

        // Toggling the box switches between waiting for the start level (checked) and trailing at
        // once (unchecked). It also copies the start-price spinner into the model's startPrice and
        // moves the candle's extreme to the initial stop or to the trailing stop.
        startAfterProfit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tralingStopData.setReadyToStart(!startAfterProfit.isSelected());
                // evaluate() compares the price with the model's startPrice, which only this
                // listener sets. Edits to the start-price spinner made after the box is toggled
                // reach initialProfit but not this value.
                tralingStopData.setStartPrice(((Double) startPrice.getValue()).doubleValue());
                if (tralingStopData.getAction().contains("SELL")) {

                    // After the readyToStart line above, this test is true exactly when the box is
                    // checked.
                    if (startAfterProfit.isSelected() && !tralingStopData.isReadyToStart()) {
                        tralingStopData.setLow(tralingStopData.getInitialStop());
                    } else {
                        tralingStopData.setLow(tralingStopData.getStopPrice());
                    }
                } else {
                    if (startAfterProfit.isSelected() && !tralingStopData.isReadyToStart()) {
                        tralingStopData.setHigh(tralingStopData.getInitialStop());
                    } else {
                        tralingStopData.setHigh(tralingStopData.getStopPrice());
                    }
                }
                
                updateChart();
                updateMarkers();
                updateLastPriceMarker();
                // Logs the initialProfit and initialStop in force at the moment the box is
                // checked.
                if (startAfterProfit.isSelected()) {
                    addLogRecord("Advanced settings enabled");
                    addLogRecord("initial profit of " + tralingStopData.getInitialProfit());
                    addLogRecord("initial stop at " + tralingStopData.getInitialStop());
                    
                } else {
                     addLogRecord("Advanced settings disabled");
                }
            }
        });

        // Seeds the profit-start row from profitSpinner's 0.50 with the profitSpinner listener's
        // formulas. Example for SELL at 120 on 100 shares: 0.4167%, a start price of 120.50 and a
        // P&L of 50.
        val = tralingStopData.getCurrentPrice();
        int mult = 1;
        if (Util.isOption(tralingStopData.getSymbol())) {
            mult = 100;
        }
        double pct;
        double start;
        double pnl;

        if (tralingStopData.getAction().contains("BUY")) {
            pct = ((Double) profitSpinner.getValue()).doubleValue() / val * 100;
            start = val - ((Double) profitSpinner.getValue()).doubleValue();
            pnl = (val - start) * tralingStopData.getSize() * mult;
        } else {
            pct = ((Double) profitSpinner.getValue()).doubleValue() / val * 100;
            start = val + ((Double) profitSpinner.getValue()).doubleValue();
            pnl = (start - val) * tralingStopData.getSize() * mult;
        }

        startPct.setValue(pct);
        startPnl.setValue(pnl);
        startPrice.setValue(start);
        tralingStopData.setInitialProfit(((Double) startPrice.getValue()).doubleValue());

        // Seeds the stop row from initialStop's 0.50 with the initialStop listener's formulas. For
        // SELL at 120 on 100 shares this gives a stop price of 119.50 and a P&L of -50.
        if (tralingStopData.getAction().contains("BUY")) {
            pct = ((Double) initialStop.getValue()).doubleValue() / val * 100;
            pnl = -1.0 * ((Double) initialStop.getValue()).doubleValue() * tralingStopData.getSize() * mult;
            start = val + ((Double) initialStop.getValue()).doubleValue();
        } else {
            pct = ((Double) initialStop.getValue()).doubleValue() / val * 100;
            pnl = -1.0 * ((Double) initialStop.getValue()).doubleValue() * tralingStopData.getSize() * mult;
            start = val - ((Double) initialStop.getValue()).doubleValue();
        }

        initialStopPct.setValue(pct);
        lossPnl.setValue(pnl);
        stopPrice.setValue(start);
        // Read back from the spinner, so the model holds the value the spinner accepted.
        tralingStopData.setInitialStop(((Double) stopPrice.getValue()).doubleValue());
        
        WebPanel startPanel = ComponentFactory.getWebPanel();
        startPanel.setLayout(new GridBagLayout());
        // Two rows of twelve columns: row 0 is the profit-start row and row 1 the initial-stop
        // row. The columns match, so the dollar, percentage, P&L and price fields line up. Row 1's
        // first label is anchored east, under the checkbox.
        GridBagConstraints c1 = new GridBagConstraints();
        
        c1.anchor = GridBagConstraints.WEST;

        c1.gridx = 0;
        c1.gridy = 0;
        startPanel.add(startAfterProfit, c1);
        c1.gridx = 1;
        startPanel.add(profitSpinner, c1);
        c1.gridx = 2;
        startPanel.add(ComponentFactory.getValueLabel(" $ "), c1);
        c1.gridx = 3;
        startPanel.add(ComponentFactory.getSimpleLabel(" or "), c1);
        c1.gridx = 4;
        startPanel.add(startPct, c1);
        c1.gridx = 5;
        startPanel.add(ComponentFactory.getValueLabel(" % "), c1);
        c1.gridx = 6;
        startPanel.add(ComponentFactory.getSimpleLabel(" or "), c1);
        c1.gridx = 7;
        startPanel.add(startPnl, c1);
        c1.gridx = 8;
        startPanel.add(ComponentFactory.getValueLabel(" $ P&L "), c1);
        c1.gridx = 9;
        startPanel.add(ComponentFactory.getSimpleLabel(" or at a price of "), c1);
        c1.gridx = 10;
        startPanel.add(startPrice, c1);
        c1.gridx = 11;
        startPanel.add(ComponentFactory.getValueLabel(" $ "), c1);
        c1.gridx = 0;
        c1.gridy = 1;
        c1.anchor = GridBagConstraints.EAST;
        startPanel.add(ComponentFactory.getSimpleLabel(" with a stop of "), c1);
        c1.anchor = GridBagConstraints.WEST;
        c1.gridx = 1;
        startPanel.add(initialStop, c1);
        c1.gridx = 2;
        startPanel.add(ComponentFactory.getValueLabel(" $ "), c1);
        c1.gridx = 3;
        startPanel.add(ComponentFactory.getSimpleLabel(" or "), c1);
        c1.gridx = 4;
        startPanel.add(initialStopPct, c1);
        c1.gridx = 5;
        startPanel.add(ComponentFactory.getValueLabel(" % "), c1);
        c1.gridx = 6;
        startPanel.add(ComponentFactory.getSimpleLabel(" or "), c1);
        c1.gridx = 7;
        startPanel.add(lossPnl, c1);
        c1.gridx = 8;
        startPanel.add(ComponentFactory.getValueLabel(" $ P&L "), c1);
        c1.gridx = 9;
        startPanel.add(ComponentFactory.getSimpleLabel(" or at a price of "), c1);
        c1.gridx = 10;
        startPanel.add(stopPrice, c1);
        c1.gridx = 11;
        startPanel.add(ComponentFactory.getValueLabel(" $ "), c1);
        
        WebPanel b1 = ComponentFactory.getWebPanel();
        b1.setLayout(new HorizontalFlowLayout());
     
        ImageIcon infoIcon1 = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));
        WebButton infoButton1 = new WebButton();
        infoButton1.setStyleId(DefaultStyles.header_panelbutton);
        infoButton1.setIcon(infoIcon1);
        infoButton1.setPreferredWidth(40);
        infoButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String text = "<p><b><font size=\"6\" color=\"blue\">  Trailing Stop</font></b> <br><br>"
                        + "1. Set the closing order type.  In case of a LIMIT order you can also select<br>"
                        + "if the order will be sent using th elast bid, mid or ask price.  In addition<br>"
                        + "to that you can add a +/- lean<br><br>"
                        + "2. Set the trailing stop amount in dollar or percent terms. <br>"
                        + "You can aslo select what price is used for the trailer (bid, mid or ask)<br>"
                        + "<br>"
                        + "</p>"
                        + "";
                WebTextPane edit = new WebTextPane();
                edit.setContentType("text/html");
                edit.setText(text);
                WebScrollPane pane = new WebScrollPane(DefaultStyles.th_scrollpane, edit);
                edit.setCaretPosition(0);

                WebPopOver popOver = new WebPopOver();
                WebPanel container = ComponentFactory.getWebPanel();
                container.setLayout(new BorderLayout());

                container.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
                container.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);
                container.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
                container.add(Box.createHorizontalStrut(10), BorderLayout.WEST);

                container.add(pane, BorderLayout.CENTER);
                container.setPreferredWidth(700);
                popOver.add(container);
                popOver.setCloseOnFocusLoss(true);

                popOver.setWindowOpaque(true);
                popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
                popOver.getRootPane().setOpaque(true);

                popOver.show(infoButton1, PopOverDirection.right);
            }
        });

        WebPanel centerContainer = ComponentFactory.getWebPanel();
        centerContainer.setLayout(new BorderLayout());
        centerContainer.add(center, BorderLayout.CENTER);
        centerContainer.add(infoButton1, BorderLayout.WEST);
        
        
        center.add(
                Box.createVerticalStrut(5),
                Box.createVerticalStrut(10),
                Box.createVerticalStrut(5),
                ComponentFactory.getTHLabel("Closing Order"),
                Box.createVerticalStrut(5),
                o1,
                Box.createVerticalStrut(10),
                new JSeparator(),
                Box.createVerticalStrut(5),
               ComponentFactory.getTHLabel("Trailing Stop"),
                Box.createVerticalStrut(5),
                l1,
                Box.createVerticalStrut(5),
                profitPanel,
                Box.createVerticalStrut(5)
        );

        WebPanel asHeader = ComponentFactory.getWebPanel();
        asHeader.setLayout(new HorizontalFlowLayout(5));
        
        ImageIcon infoIcon2 = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));
        WebButton infoButton2 = new WebButton();
        infoButton2.setStyleId(DefaultStyles.header_panelbutton);
        infoButton2.setIcon(infoIcon2);
        infoButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String text = "<p><b><font size=\"6\" color=\"blue\">  Advanced Settings (Optional)</font></b> <br><br>"
                        + "1. Set an initial profit to be reached before the trailing stop starts<br>"                      
                        + "2. Set the time range that the trailing stop is active <br>"                        
                        + "</p>"
                        + "";
                WebTextPane edit = new WebTextPane();
                edit.setContentType("text/html");
                edit.setText(text);
                WebScrollPane pane = new WebScrollPane(DefaultStyles.th_scrollpane, edit);
                edit.setCaretPosition(0);

                WebPopOver popOver = new WebPopOver();
                WebPanel container = ComponentFactory.getWebPanel();
                container.setLayout(new BorderLayout());

                container.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
                container.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);
                container.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
                container.add(Box.createHorizontalStrut(10), BorderLayout.WEST);

                container.add(pane, BorderLayout.CENTER);
                container.setPreferredWidth(700);
                popOver.add(container);
                popOver.setCloseOnFocusLoss(true);

                popOver.setWindowOpaque(true);
                popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
                popOver.getRootPane().setOpaque(true);

                popOver.show(infoButton2, PopOverDirection.right);
            }
        });
        asHeader.add(infoButton2, ComponentFactory.getTHLabel("Advanced Settings"));
        
        WebPanel content = ComponentFactory.getWebPanel();
        content.setLayout(new VerticalFlowLayout());
        
        content.add(
                Box.createVerticalStrut(10),
                asHeader,
                Box.createVerticalStrut(10),
                new JSeparator(),
                Box.createVerticalStrut(10),
                startPanel,
                Box.createVerticalStrut(10),
                Box.createVerticalStrut(10)
        );
        
        // Appends the start and end time fields to the Advanced pane and copies their first values
        // into the model.
        addTimeControlls(content);
        
        WebPanel ppHeader = ComponentFactory.getWebPanel();
        ppHeader.setLayout(new HorizontalFlowLayout());
           
        ImageIcon infoIcon3 = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));
        WebButton infoButton3 = new WebButton();
        infoButton3.setStyleId(DefaultStyles.header_panelbutton);
        infoButton3.setIcon(infoIcon3);
        infoButton3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String text = "<p><b><font size=\"6\" color=\"blue\">  Take Profit (Optional)</font></b> <br><br>"
                        + "Here you can set up multiple orders to close your position or part of<br>"
                        + "your position at differnt profit levels.<br>"                      
                        + "</p>"
                        + "";
                WebTextPane edit = new WebTextPane();
                edit.setContentType("text/html");
                edit.setText(text);
                WebScrollPane pane = new WebScrollPane(DefaultStyles.th_scrollpane, edit);
                edit.setCaretPosition(0);

                WebPopOver popOver = new WebPopOver();
                WebPanel container = ComponentFactory.getWebPanel();
                container.setLayout(new BorderLayout());

                container.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
                container.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);
                container.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
                container.add(Box.createHorizontalStrut(10), BorderLayout.WEST);

                container.add(pane, BorderLayout.CENTER);
                container.setPreferredWidth(700);
                popOver.add(container);
                popOver.setCloseOnFocusLoss(true);

                popOver.setWindowOpaque(true);
                popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
                popOver.getRootPane().setOpaque(true);

                popOver.show(infoButton3, PopOverDirection.right);
            }
        });
        
        ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/add.png"));
        WebButton add = new WebButton(DefaultStyles.header_panelbutton, Util.languageUtil.getString("Take Profit"), icon);
        add.setHorizontalAlignment(SwingConstants.LEFT);
        add.setHorizontalTextPosition(SwingConstants.LEFT);

        ppHeader.add(infoButton3, add);
        
        profitPanel = ComponentFactory.getWebPanel();
        profitPanel.setLayout(new VerticalFlowLayout());
        
        profitPanel.add(
                Box.createVerticalStrut(10),
                ppHeader,
                Box.createVerticalStrut(10),
                new JSeparator(),
                Box.createVerticalStrut(10)
        );
               
        // Adds a take-profit row bound to this editor and to the model. Its panel joins
        // profitPanel and updateMarkers draws its level. validate later rejects rows whose sizes
        // add up to more than the position.
        add.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                
                TakeProfitData p = new TakeProfitData(TrailingStop.this, tralingStopData);
                tralingStopData.getTakeProfitPoints().add(p);
                profitPanel.add(p.createProfitPanel());
                profitPanel.revalidate();
                updateMarkers();
                
                addLogRecord("Add take profit " + p.getTakeProfitSize() + " at " + Util.fDouble(p.getTakeProfitAtPrice()));
                
            }
        });
        
        WebPanel content2 = ComponentFactory.getWebPanel();
        content2.setLayout(new VerticalFlowLayout());
        content2.add(Box.createVerticalStrut(5),
                Box.createVerticalStrut(5),
                profitPanel,
                Box.createVerticalStrut(10)
        );

        // Up to three panes can be open at once. Pane 0 is Trailing Stop, 1 is Take Profit and 2
        // is Advanced, the indexes used by the collapse and expand calls.
        accordion = new WebAccordion(BoxOrientation.top);
        accordion.setBorder(BorderFactory.createEmptyBorder());
        accordion.setMaximumExpandedPaneCount(3);
        accordion.addPane(Util.languageUtil.getString("Trailing Stop"), centerContainer);
        accordion.addPane(Util.languageUtil.getString("Take Profit"), content2);
        accordion.addPane(Util.languageUtil.getString("Advanced"), content);
        
        accordion.collapsePanes(new int[]{1, 2});
        accordion.expandPanes(new int[]{0});
        accordion.setPreferredWidth(900);
                
        accordion.addAccordionListener(new AccordionListener() {
            @Override
            public void expanding(WebAccordion wa, AccordionPane ap) {
                
            }

            @Override
            public void expanded(WebAccordion wa, AccordionPane ap) {
                // Resizes the hosting popover to 170 pixels plus 200 per open pane, keeping its
                // width; for example, two open panes give 570.
                int size = 170 + accordion.getExpandedPaneIds().size() * 200;
                parent.setPreferredSize(new Dimension((int) parent.getPreferredSize().getWidth(), size));
                parent.pack();
            }

            @Override
            public void collapsing(WebAccordion wa, AccordionPane ap) {
            }

            @Override
            public void collapsed(WebAccordion wa, AccordionPane ap) {
                int size = 170 + accordion.getExpandedPaneIds().size() * 200;
                parent.setPreferredSize(new Dimension((int) parent.getPreferredSize().getWidth(), size));
                parent.pack();
            } 
        });

        WebPanel container = ComponentFactory.getWebPanel();
        
        orderPanel.setLayout(new HorizontalFlowLayout());
        // The header sits over the accordion in one column, with the chart panel to its right.
        container.setLayout(new VerticalFlowLayout(true, true));
        container.add(header, accordion);       
        orderPanel.add(container, createChart());

        addLogRecord("Created");

    }
    
    /**
     * Price updates are taken in onQuote and onTrade; these two callbacks do nothing.
     */
    @Override
    public void updateBidAsk(String symbol, double bid, double ask) {

    }

    @Override
    public void updateTrade(String symbol, double lastTrade) {

    }

    /**
     * Resets the accordion so that only the first pane is open each time the panel is fetched.
     */
    @Override
    public WebPanel getOrderPanel() {
        accordion.collapsePanes(new int[]{1, 2});
        accordion.expandPanes(new int[]{0});
        return orderPanel;
    }
    
    /**
     * Uses the accordion listener's height formula; chartEdit calls it after moving the panel into
     * a new popover.
     */
    public void resize() {
        int size = 170 + accordion.getExpandedPaneIds().size() * 200;
        parent.setPreferredSize(new Dimension((int) parent.getPreferredSize().getWidth(), size));
        parent.pack();
    }

    @Override
    public String getId() {
        return orderId;
    }

    /**
     * Finds the take-profit row whose key matches, ignoring case; if several match, the last one
     * wins. It removes that row from the model and from profitPanel and logs the removal. No match
     * does nothing.
     */
    public void removeTakeProfit(String key) {

        TakeProfitData tmp = null;

        for (TakeProfitData tp : tralingStopData.getTakeProfitPoints()) {
            if (tp.getKey().equalsIgnoreCase(key)) {
                tmp = tp;
            }
        }

        if (tmp != null) {
            tralingStopData.getTakeProfitPoints().remove(tmp);
            profitPanel.remove(tmp.getPanel());
            profitPanel.revalidate();
            addLogRecord("Remove take profit " + tmp.getTakeProfitSize() + " at " + Util.fDouble(tmp.getTakeProfitAtPrice()));
        }

    }

    /**
     * Rebuilds the single candle and the visible price range. The candle opens at the current
     * price and closes at the stop, so its body spans price to stop. While the start level is
     * still awaited, it closes at the initial stop instead.
     */
    private void updateChart() {
        
        // createDataset seeds the one item removed here; on an empty series, remove(0) would
        // throw.
        candleSeries.remove(0);
        Millisecond fm = new Millisecond(new Date()); // current time as millisec

        if (startAfterProfit.isSelected() && !tralingStopData.isReadyToStart()) {
            candleSeries.add(fm, tralingStopData.getCurrentPrice(), tralingStopData.getHigh(), tralingStopData.getLow(), tralingStopData.getInitialStop());
        } else {
            candleSeries.add(fm, tralingStopData.getCurrentPrice(), tralingStopData.getHigh(), tralingStopData.getLow(), tralingStopData.getStopPrice());
        }        

        // The range starts from the candle's high and low and widens to take in every take-profit
        // level.
        double tmpHigh = tralingStopData.getHigh();
        double tmpLow = tralingStopData.getLow();

        for (TakeProfitData d : tralingStopData.getTakeProfitPoints()) {
            if (tmpHigh < d.getTakeProfitAtPrice()) {
                tmpHigh = d.getTakeProfitAtPrice();
            }

            if (tmpLow > d.getTakeProfitAtPrice()) {
                tmpLow = d.getTakeProfitAtPrice();
            }
        }

        // While the start level is awaited, it replaces the top (SELL) or the bottom (BUY) of the
        // range, so the Start line stays in view.
        if (startAfterProfit.isSelected() && !tralingStopData.isReadyToStart()) {
            if (tralingStopData.getAction().contains("SELL")) {
                tmpHigh = tralingStopData.getInitialProfit();
            } else {
                tmpLow = tralingStopData.getInitialProfit();
            }
        }

        // The padding is a fraction of the top, chosen by the size of the stop: 5% below 10, 1%
        // below 100, otherwise 0.1%. Example: a low of 119, a high of 121 and a stop of 119.50
        // give a padding of 0.121 and a range of 118.879 to 121.121.
        if (tralingStopData.getStopPrice() < 10) {
            plot.getRangeAxis().setRange(tmpLow - tmpHigh * 0.05, tmpHigh + tmpHigh * 0.05);
        } else if (tralingStopData.getStopPrice() < 100) {
            plot.getRangeAxis().setRange(tmpLow - tmpHigh * 0.01, tmpHigh + tmpHigh * 0.01);
        } else {
            plot.getRangeAxis().setRange(tmpLow - tmpHigh * 0.001, tmpHigh + tmpHigh * 0.001);
        }
    }

    /**
     * Redraws the horizontal levels. Each take-profit row gets a dashed green line and a label.
     * Then, in red, it draws either the trailing stop, or the initial stop and the Start level
     * while trailing has not started. Every annotation is recorded so the next call removes it
     * first.
     */
    public void updateMarkers() {

        for (XYLineAnnotation a : lineAnnotations) {
            plot.removeAnnotation(a);
        }
        for (XYTextAnnotation a : textAnnotations) {
            plot.removeAnnotation(a);
        }

        lineAnnotations.clear();
        textAnnotations.clear();

        for (TakeProfitData data : tralingStopData.getTakeProfitPoints()) {
            float[] dash = {5.0f};
            // The lines run across the domain axis bounds as they stand when this method is
            // called.
            XYLineAnnotation userLine = new XYLineAnnotation(plot.getDomainAxis().getLowerBound(),
                    data.getTakeProfitAtPrice(), plot.getDomainAxis().getUpperBound(),
                    data.getTakeProfitAtPrice(),
                    new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, dash, 0.0f), ComponentFactory.colorGreen);
            plot.addAnnotation(userLine);
            lineAnnotations.add(userLine);
        }

        for (TakeProfitData data : tralingStopData.getTakeProfitPoints()) {
            XYTextAnnotation value = new XYTextAnnotation(data.getTakeProfitSize() + " $" + Util.ffDouble(data.getTakeProfitAtPrice()),
                    plot.getDomainAxis().getLowerBound(),
                    data.getTakeProfitAtPrice());
            value.setPaint(ComponentFactory.white);
            value.setBackgroundPaint(ComponentFactory.colorGreen);
            value.setTextAnchor(TextAnchor.TOP_LEFT);
            value.setFont(new Font("Verdana", Font.PLAIN, 10));
            // The row key goes into the label's URL, and the chart click handler reads it back to
            // know which row the user picked.
            value.setURL(data.getKey());
            plot.addAnnotation(value);
            textAnnotations.add(value);
        }

        // Once trailing runs, only its stop is drawn; before that, the initial stop and the start
        // level are drawn.
        if (tralingStopData.isReadyToStart()) {
            float[] dash = {5.0f};
            XYLineAnnotation userLine = new XYLineAnnotation(plot.getDomainAxis().getLowerBound(), tralingStopData.getStopPrice(), plot.getDomainAxis().getUpperBound(), tralingStopData.getStopPrice(),
                    new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, dash, 0.0f), ComponentFactory.colorRed);

            plot.addAnnotation(userLine);
            lineAnnotations.add(userLine);

            XYTextAnnotation value = new XYTextAnnotation("$" + Util.ffDouble(tralingStopData.getStopPrice()), 
                    plot.getDomainAxis().getLowerBound(), tralingStopData.getStopPrice());
            value.setPaint(ComponentFactory.white);
            value.setBackgroundPaint(ComponentFactory.colorRed);
            value.setTextAnchor(TextAnchor.BOTTOM_LEFT);
            value.setFont(new Font("Verdana", Font.PLAIN, 10));

            plot.addAnnotation(value);
            textAnnotations.add(value);

        } else {

            float[] dash = {5.0f};
            XYLineAnnotation userLine = new XYLineAnnotation(plot.getDomainAxis().getLowerBound(), tralingStopData.getInitialStop(), 
                    plot.getDomainAxis().getUpperBound(), tralingStopData.getInitialStop(),
                    new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, dash, 0.0f), ComponentFactory.colorRed);

            plot.addAnnotation(userLine);
            lineAnnotations.add(userLine);

            XYTextAnnotation value = new XYTextAnnotation("$" + Util.ffDouble(tralingStopData.getInitialStop()),
                    plot.getDomainAxis().getLowerBound(), tralingStopData.getInitialStop());
            value.setPaint(ComponentFactory.white);
            value.setBackgroundPaint(ComponentFactory.colorRed);
            value.setTextAnchor(TextAnchor.BOTTOM_LEFT);
            value.setFont(new Font("Verdana", Font.PLAIN, 10));

            plot.addAnnotation(value);
            textAnnotations.add(value);

            // The Start line marks initialProfit, the level set by the profit-start spinners. Its
            // label is black on white to set it apart from the red stop label.
            userLine = new XYLineAnnotation(plot.getDomainAxis().getLowerBound(), tralingStopData.getInitialProfit(), plot.getDomainAxis().getUpperBound(), tralingStopData.getInitialProfit(),
                    new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, dash, 0.0f), ComponentFactory.colorRed);
            plot.addAnnotation(userLine);
            lineAnnotations.add(userLine);

            value = new XYTextAnnotation("Start $" + Util.ffDouble(tralingStopData.getInitialProfit()), 
                    plot.getDomainAxis().getLowerBound(), tralingStopData.getInitialProfit());
            value.setPaint(ComponentFactory.black);
            value.setBackgroundPaint(ComponentFactory.white);
            value.setTextAnchor(TextAnchor.BOTTOM_LEFT);
            value.setFont(new Font("Verdana", Font.PLAIN, 10));

            plot.addAnnotation(value);
            textAnnotations.add(value);

        }

    }

    /**
     * Replaces the grey current-price line and its label. The old ones are removed first, so only
     * one of each is on the plot.
     */
    private void updateLastPriceMarker() {

        if (lastPriceMarkerLine != null) {
            plot.removeAnnotation(lastPriceMarkerLine);
        }

        float[] dash = {5.0f};
        lastPriceMarkerLine = new XYLineAnnotation(plot.getDomainAxis().getLowerBound(), tralingStopData.getCurrentPrice(),
                plot.getDomainAxis().getUpperBound(), tralingStopData.getCurrentPrice(),
                new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5.0f, dash, 0.0f),
                ComponentFactory.lightGray);
        plot.addAnnotation(lastPriceMarkerLine);

        if (lastPriceMarker != null) {
            plot.removeAnnotation(lastPriceMarker);
        }
        // This label is anchored at the right edge of the domain, while the other levels' labels
        // sit at the left edge.
        lastPriceMarker = new XYTextAnnotation("$" + Util.ffDouble(tralingStopData.getCurrentPrice()),
                plot.getDomainAxis().getUpperBound(), tralingStopData.getCurrentPrice());

        lastPriceMarker.setPaint(ComponentFactory.black);
        lastPriceMarker.setBackgroundPaint(ComponentFactory.lightGray);
        lastPriceMarker.setTextAnchor(TextAnchor.HALF_ASCENT_RIGHT);
        lastPriceMarker.setFont(new Font("Verdana", Font.PLAIN, 10));
        plot.addAnnotation(lastPriceMarker);

    }

    /**
     * Builds the chart panel: the candlestick chart, a click handler that edits take-profit
     * levels, and a title bar with the edit and on/off buttons that stays hidden until
     * getChartPanel is called.
     */
    private WebPanel createChart() {

        JFreeChart chart = createChart(createDataset());
        ChartPanel panel = new ChartPanel(chart);
        // Wheel zoom is on but domain zoom is off, so zooming changes only the price range.
        panel.setMouseWheelEnabled(true);
        panel.setDomainZoomable(false);

        panel.addChartMouseListener(new ChartMouseListener() {
            @Override
            public void chartMouseClicked(ChartMouseEvent event) {
                
                // Only take-profit labels carry a URL (the row key), so only they open the editor
                // below.
                String url = event.getEntity().getURLText();

                int x = event.getTrigger().getX();
                int y = event.getTrigger().getY();

                Rectangle2D dataArea = panel.getScreenDataArea();
                JFreeChart chart = event.getChart();
                XYPlot plot = (XYPlot) chart.getPlot(); // chart is a XYchart
                ValueAxis xAxis = plot.getRangeAxis();

                // Converts the click's vertical pixel into a value on the range axis, so chartX is
                // a price. It is passed to ChartSelector as the starting value.
                double chartX = xAxis.java2DToValue(event.getTrigger().getY(), dataArea, RectangleEdge.LEFT);

                if (url != null) {

                    chartEditPopOver = new WebPopOver(panel);
                    WebPanel container = ComponentFactory.getWebPanel();
                    container.setLayout(new BorderLayout());

                    container.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
                    container.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);
                    container.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
                    container.add(Box.createHorizontalStrut(10), BorderLayout.WEST);

                    // The editor receives this object as its IChartSelector, together with the
                    // price and the row key. valueSelected applies the price chosen for that key.
                    container.add(new ChartSelector(TrailingStop.this, chartX, 0.5, url), BorderLayout.CENTER);

                    chartEditPopOver.add(container);
                    chartEditPopOver.setCloseOnFocusLoss(true);

                    chartEditPopOver.setWindowOpaque(true);
                    chartEditPopOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
                    chartEditPopOver.getRootPane().setOpaque(true);

                    chartEditPopOver.show(panel, x, y, PopOverDirection.right);

                }

            }

            @Override
            public void chartMouseMoved(ChartMouseEvent event) {
            }
        });

        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new BorderLayout());
        p.add(panel, BorderLayout.CENTER);
        p.setPreferredWidth(350);
        p.setPreferredHeight(200);

        chartTop = ComponentFactory.getWebPanel();
        chartTop.setLayout(new VerticalFlowLayout());

        ImageIcon infoIcon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/edit.png"));
        chartEdit = new WebButton();
        chartEdit.setIcon(infoIcon);
        chartEdit.setStyleId(DefaultStyles.header_panelbutton);
        // Moves orderPanel into a new popover above the button and makes that popover the parent,
        // so resize, the accordion listener and Close act on it. getOrderPanel also resets the
        // accordion before the popover is sized.
        chartEdit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                WebPopOver popOver = new WebPopOver(chartEdit);
                WebPanel container = ComponentFactory.getWebPanel();
                container.setLayout(new BorderLayout());

                container.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
                container.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);
                container.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
                container.add(Box.createHorizontalStrut(10), BorderLayout.WEST);

                parent = popOver;
                container.add(getOrderPanel(), BorderLayout.CENTER);

                popOver.add(container);
                popOver.setCloseOnFocusLoss(false);

                popOver.setWindowOpaque(true);
                popOver.getRootPane().setBackground(ComponentFactory.colorBackGround);
                popOver.getRootPane().setOpaque(true);

                resize();
                popOver.show(chartEdit, PopOverDirection.up);
            }
        });

        // A quick on/off from the chart. Turning it on runs validate(true), which includes the
        // check order. Unlike Activate and Deactivate, it leaves the status label, the log and
        // AdvancedOrdersUtil alone.
        chartOnOff = new WebButton("  ");
        chartOnOff.setStyleId(DefaultStyles.cancelbutton);
        chartOnOff.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (state == State.active) {
                    chartOnOff.setStyleId(DefaultStyles.cancelbutton);
                    state = State.notactive;
                } else if (validate(true)) {
                    chartOnOff.setStyleId(DefaultStyles.acceptbutton);
                    state = State.active;
                }

            }

        });
        
        WebPanel logo = new LogoPanel("TS", ComponentFactory.colorGreen);

        chartTitle = ComponentFactory.getTHLabel(tralingStopData.getName());
        
        WebPanel title = ComponentFactory.getWebPanel();
        title.setLayout(new HorizontalFlowLayout(0, true));
        title.add(Box.createHorizontalStrut(5),
                logo,
                Box.createHorizontalStrut(10),
                chartTitle,
                Box.createHorizontalStrut(5), chartEdit);
        
        WebPanel onOffPanel = ComponentFactory.getWebPanel();
        onOffPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));      
        onOffPanel.add(chartOnOff);        
        title.add(onOffPanel);

        chartTop.add(new JSeparator(), Box.createVerticalStrut(5));
        chartTop.add(title);
        chartTop.add(
                Box.createVerticalStrut(5),
                new JSeparator(),
                Box.createVerticalStrut(5)
        );
        // Hidden while the chart sits beside the form; getChartPanel shows it.
        chartTop.setVisible(false);

        p.add(chartTop, BorderLayout.NORTH);
        chartPanel = p;
        return p;
    }

    /**
     * A candlestick chart with no title or legend. The time axis is hidden. The range axis has no
     * margins and does not force zero into view, so the range that updateChart sets is shown as
     * given.
     */
    private JFreeChart createChart(OHLCDataset dataset) {

        JFreeChart chart = ChartFactory.createCandlestickChart(null, "Time", "Price", dataset, false);
        chart.setBackgroundPaint(ComponentFactory.colorBackGround);
        plot = (XYPlot) chart.getPlot();
        plot.getDomainAxis().setVisible(false);
        plot.setBackgroundPaint(ComponentFactory.colorBackGround);
        plot.setRangeGridlinesVisible(false);
        plot.setDomainGridlinesVisible(false);

        NumberAxis axis = (NumberAxis) plot.getRangeAxis();
        axis.setAutoRangeIncludesZero(false);

        axis.setUpperMargin(0);
        axis.setLowerMargin(0);

        axis.setAxisLinePaint(ComponentFactory.white);
        axis.setLabelPaint(ComponentFactory.white);
        axis.setTickLabelPaint(ComponentFactory.white);        

        CandlestickRenderer candlestickRenderer = new CandlestickRenderer();
        candlestickRenderer.setCandleWidth(20);
        // Up and down candles share one colour, so the candle shows only the span between price
        // and stop.
        candlestickRenderer.setUpPaint(ComponentFactory.lightGray);
        candlestickRenderer.setDownPaint(ComponentFactory.lightGray);
        candlestickRenderer.setSeriesPaint(0, ComponentFactory.lightGray);

        plot.setRenderer(candlestickRenderer);

        return chart;
    }

    /**
     * Creates the series collection with the one candle, stamped now, that updateChart later
     * removes and replaces.
     */
    public OHLCSeriesCollection createDataset() {

        OHLCSeriesCollection primarySeriesCollection = new OHLCSeriesCollection();
        candleSeries = new OHLCSeries("Candles");

        primarySeriesCollection.addSeries(candleSeries);
        Millisecond fm = new Millisecond(new Date()); // current time as millisec
        candleSeries.add(fm, 46.00, 48.00, 41.00, 41.00);
        return primarySeriesCollection;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Trade tick handler. It always records the last trade and shows it. The stop moves and
     * evaluate() runs only when trailUsing is trade. It runs on the data thread and hands the
     * label updates, the chart and evaluate() to the EDT, where the user's edits run.
     */
    @Override
    public void onTrade(OEvvetiaMarketData_Rec data) {
        // Trades for other symbols are ignored; the comparison ignores case.
        if (!tralingStopData.getSymbol().equalsIgnoreCase(data.getSymbol())) {
            return;
        }

        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                tradeLbl.setText(Util.fDouble(Double.valueOf(data.getLast())));
            }
        });

        // The last trade is kept even when neither the order price nor the stop uses it.
        tralingStopData.setLastTrade(Double.valueOf(data.getLast()));

        // Only the trade mode prices the order from trades; bid, mid and ask are handled in
        // onQuote.
        if (sendOrderAt == PriceMode.trade) {
            tralingStopData.setOrderPrice(tralingStopData.getLastTrade() + tralingStopData.getPriceLean());
        }

        if (trailUsing == PriceMode.trade) {

            tralingStopData.setCurrentPrice(Double.valueOf(data.getLast()));
            // While the start level is awaited, the stop does not move; evaluate() checks the
            // start and initial-stop levels instead.
            if (tralingStopData.isReadyToStart()) {
                if (tralingStopData.getAction().equalsIgnoreCase("SELL")) {
                    // The stop ratchets only toward profit. For SELL it rises to price minus
                    // amount once the gap exceeds the amount. Example with an amount of 0.25 and a
                    // stop of 119.75: a price of 120.30 lifts the stop to 120.05, and a fall to
                    // 120.00 leaves it there. BUY mirrors this downward.
                    if (tralingStopData.getCurrentPrice() - tralingStopData.getStopPrice() > tralingStopData.getStopAmmount()) {
                        tralingStopData.setStopPrice(tralingStopData.getCurrentPrice() - tralingStopData.getStopAmmount());
                    }
                    // The candle's high (SELL) or low (BUY) follows the best price seen, so the
                    // candle shows how far the price has run from the stop.
                    if (tralingStopData.getHigh() < tralingStopData.getCurrentPrice()) {
                        tralingStopData.setHigh(tralingStopData.getCurrentPrice());
                    }
                } else {
                    if (tralingStopData.getStopPrice() - tralingStopData.getCurrentPrice() > tralingStopData.getStopAmmount()) {
                        tralingStopData.setStopPrice(tralingStopData.getCurrentPrice() + tralingStopData.getStopAmmount());
                    }
                    if (tralingStopData.getLow() > tralingStopData.getCurrentPrice()) {
                        tralingStopData.setLow(tralingStopData.getCurrentPrice());
                    }
                }
            }

            double pnl = 0;

            // The size is stored as an absolute value, so the action tells a long (SELL) from a
            // short (BUY).
            if (tralingStopData.getAction().equalsIgnoreCase("SELL")) {
                pnl = tralingStopData.getCurrentPrice() * tralingStopData.getSize() * tralingStopData.getMult() - tralingStopData.getCost();
            } else {
                pnl = tralingStopData.getCost() - tralingStopData.getCurrentPrice() * tralingStopData.getSize() * tralingStopData.getMult();
            }
            final double pnlX = pnl;

            CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
                @Override
                public void run() {

                    tralingStopData.setPnl(pnlX);
                    valueLbl.setText(Util.toCourency(tralingStopData.getCurrentPrice() * Math.abs(tralingStopData.getSize()) * tralingStopData.getMult()));
                    valueLbl2.setText(Util.toCourency(tralingStopData.getCurrentPrice()));
                    pnlLbl.setText(Util.toCourency(tralingStopData.getPnl()));
                }
            });

            // The chart, the take-profit rows and the state are also changed by the user's edits,
            // so these run on the EDT.
            CoreSwingUtils.invokeOnEventDispatchThread(() -> {
                updateChart();
                updateLastPriceMarker();
                updateMarkers();
                evaluate();
            });

        }
    }

    /**
     * Quote tick handler. It stores the bid, the ask and the rounded mid, updates the quote
     * labels, and sets the order price from sendOrderAt. Unless trailUsing is trade, it also moves
     * the stop and queues the redraw and evaluate() on the EDT, as onTrade does.
     */
    @Override
    public void onQuote(OEvvetiaMarketData_Rec data) {

        if (!tralingStopData.getSymbol().equalsIgnoreCase(data.getSymbol())) {
            return;
        }

        // Written on the calling thread before the label update is queued, so the queued task
        // shows the newest values.
        tralingStopData.setBid(data.getBid().doubleValue());
        tralingStopData.setAsk(data.getAsk().doubleValue());
        tralingStopData.setMid(Util.round((tralingStopData.getBid() + tralingStopData.getAsk()) / 2, 2));

        CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                bidLbl.setText(Util.fDouble(tralingStopData.getBid()));
                midLbl.setText(Util.fDouble(tralingStopData.getMid()));
                askLbl.setText(Util.fDouble(tralingStopData.getAsk()));
            }
        });

        // Re-bases the stop once on streaming data: mid minus the amount for SELL, mid plus it for
        // BUY. While readyToStart is false, firstTime stays true, so the re-base happens on the
        // first quote after it turns true.
        if (firstTime && tralingStopData.isReadyToStart()) {
            if (tralingStopData.getAction().contains("SELL")) {
                tralingStopData.setStopPrice(tralingStopData.getMid() - tralingStopData.getStopAmmount());
                tralingStopData.setHigh(tralingStopData.getCurrentPrice());
                tralingStopData.setLow(tralingStopData.getStopPrice());
            } else {
                tralingStopData.setStopPrice(tralingStopData.getMid() + tralingStopData.getStopAmmount());
                tralingStopData.setHigh(tralingStopData.getStopPrice());
                tralingStopData.setLow(tralingStopData.getCurrentPrice());
            }

            firstTime = false;

        }

        // The order price is the chosen side plus the lean, and the mid here is the unrounded
        // average. For example, a bid of 49.90, an ask of 50.00 and a lean of 0.02 give 49.97.
        if (sendOrderAt == PriceMode.bid) {
            tralingStopData.setOrderPrice(data.getBid().doubleValue() + tralingStopData.getPriceLean());
        } else if (sendOrderAt == PriceMode.ask) {
            tralingStopData.setOrderPrice(data.getAsk().doubleValue() + tralingStopData.getPriceLean());
        } else if (sendOrderAt == PriceMode.mid) {
            tralingStopData.setOrderPrice((data.getAsk().doubleValue() + data.getBid().doubleValue()) / 2 + tralingStopData.getPriceLean());
        }

        // In trade mode, quotes update only the labels and the order price; onTrade moves the
        // stop.
        if (trailUsing != PriceMode.trade) {

            if (trailUsing == PriceMode.ask) {
                tralingStopData.setCurrentPrice(data.getAsk());
            } else if (trailUsing == PriceMode.bid) {
                tralingStopData.setCurrentPrice(data.getBid());
            }

            if (trailUsing == PriceMode.mid) {
                tralingStopData.setCurrentPrice((data.getBid() + data.getAsk()) / 2);
            }

            // The P&L and value labels change only while trailing runs, but the chart and
            // evaluate() run on every such quote either way.
            if (tralingStopData.isReadyToStart()) {
                if (tralingStopData.getAction().equalsIgnoreCase("SELL")) {
                    if (tralingStopData.getCurrentPrice() - tralingStopData.getStopPrice() > tralingStopData.getStopAmmount()) {
                        tralingStopData.setStopPrice(tralingStopData.getCurrentPrice() - tralingStopData.getStopAmmount());
                    }
                    if (tralingStopData.getHigh() < tralingStopData.getCurrentPrice()) {
                        tralingStopData.setHigh(tralingStopData.getCurrentPrice());
                    }
                } else {
                    if (tralingStopData.getStopPrice() - tralingStopData.getCurrentPrice() > tralingStopData.getStopAmmount()) {
                        tralingStopData.setStopPrice(tralingStopData.getCurrentPrice() + tralingStopData.getStopAmmount());
                    }
                    if (tralingStopData.getLow() > tralingStopData.getCurrentPrice()) {
                        tralingStopData.setLow(tralingStopData.getCurrentPrice());
                    }
                }

                double pnl = 0;

                if (tralingStopData.getAction().equalsIgnoreCase("SELL")) {
                    pnl = tralingStopData.getCurrentPrice() * tralingStopData.getSize() * tralingStopData.getMult() - tralingStopData.getCost();
                } else {
                    pnl = tralingStopData.getCost() - tralingStopData.getCurrentPrice() * tralingStopData.getSize() * tralingStopData.getMult();
                }
                final double pnlX = pnl;

                CoreSwingUtils.invokeOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        // The P&L is stored in the model on the EDT, as in onTrade, so the label
                        // ends on the new P&L.
                        tralingStopData.setPnl(pnlX);
                        pnlLbl.setText(Util.fDouble(pnlX));
                        valueLbl.setText(Util.toCourency(tralingStopData.getCurrentPrice() * Math.abs(tralingStopData.getSize()) * tralingStopData.getMult()));
                        valueLbl2.setText(Util.toCourency(tralingStopData.getCurrentPrice()));
                        pnlLbl.setText(Util.toCourency(tralingStopData.getPnl()));
                    }
                });
            }

            // On the EDT, as in onTrade.
            CoreSwingUtils.invokeOnEventDispatchThread(() -> {
                updateChart();
                updateLastPriceMarker();
                updateMarkers();
                evaluate();
            });

        }
    }

    /**
     * Summary records are not used.
     */
    @Override
    public void onSummary(OEvvetiaMarketData_Rec data) {

    }

    /**
     * Shows the title bar and refreshes the title from the model's name before handing out the
     * panel.
     */
    @Override
    public WebPanel getChartPanel() {
        chartTop.setVisible(true);
        chartTitle.setText(tralingStopData.getName());
        return chartPanel;
    }

    /**
     * Receives the price picked in the chart editor. It closes the popover, stores the price in
     * the row with that key and in that row's spinner, and redraws the chart and levels.
     */
    @Override
    public void valueSelected(double value, String key) {

        chartEditPopOver.dispose();

        for (TakeProfitData data : tralingStopData.getTakeProfitPoints()) {
            if (key.equalsIgnoreCase(data.getKey())) {
                data.setTakeProfitAtPrice(value);
                data.getTakeProfitAt().setValue(value);
            }
        }

        updateChart();
        updateMarkers();
    }

    /**
     * The checks run in order, and the first failure shows a dialog and returns false. First the
     * take-profit sizes are checked against the position, then the check order when checkOrder is
     * true, then the time window. Only the first two reset the on/off button's style.
     */
    private boolean validate(boolean checkOrder) {

        // Example: a position of 100 with rows of 60 and 50 sums to 110 and is rejected; rows
        // summing to exactly 100 pass.
        int totalSize = 0;
        for (TakeProfitData p : tralingStopData.getTakeProfitPoints()) {
            totalSize += p.getTakeProfitSize();
        }

        if (Math.abs(totalSize) > Math.abs(tralingStopData.getSize())) {
            WebOptionPane.showMessageDialog(null, "Profit size is greater than total stop size.");
            chartOnOff.setStyleId(DefaultStyles.cancelbutton);
            return false;
        }

        if (checkOrder) {

            // This side mapping is shared with sendOrder and sendProfitOrder. Options add CLOSE to
            // either action, a stock BUY becomes BUY COVER, and a stock SELL stays SELL.
            String side = tralingStopData.getAction();
            if (Util.isOption(tralingStopData.getSymbol())) {
                side = tralingStopData.getAction() + " CLOSE";
            } else if (tralingStopData.getAction().equalsIgnoreCase("BUY")) {
                side = tralingStopData.getAction() + " COVER";
            }

            // The check order uses the flag TRUE and the stop price; the orders sent later use
            // FALSE and the order or take-profit price. A reply of OK, in any letter case, passes,
            // and anything else is treated as a rejection.
            String rec
                    = OEvvetiaAPI.sendOrderSimple("TRUE",
                            Util.getUnderlyingymbol(tralingStopData.getSymbol()),
                            tralingStopData.getSymbol(),
                            (String) orderDurationCombo.getSelectedItem(),
                            side,
                            String.valueOf(tralingStopData.getSize()),
                            (String) orderTypeCombo.getSelectedItem(),
                            Util.fDouble(tralingStopData.getStopPrice()),
                            "0",
                            !Util.isOption(tralingStopData.getSymbol()), tralingStopData.getAccount());

            if (!rec.equalsIgnoreCase("OK")) {
                WebOptionPane.showMessageDialog(null, "This order would get rejected when triggered.\nPlease check the event log for details.");
                chartOnOff.setStyleId(DefaultStyles.cancelbutton);
                return false;
            }
        }

        // Rejects a start later than the end; both are full dates set by the time spinners.
        if (tralingStopData.getStartTime().after(tralingStopData.getEndTime())) {
            WebOptionPane.showMessageDialog(null, "Start time cannot be less than End time.");
            return false;
        }

        Calendar givenDate = Calendar.getInstance();
        givenDate.setTime(tralingStopData.getStartTime());

        // Compares seconds since midnight in the JVM's default time zone. 09:30:00 is 34200, so
        // 09:29:59 (34199) fails and 09:30:00 passes.
        boolean isBefore = ((givenDate.get(Calendar.HOUR_OF_DAY) * 60
                + givenDate.get(Calendar.MINUTE)) * 60
                + givenDate.get(Calendar.SECOND)) < (9 * 60
                + 30) * 60 + 0;
        if (isBefore) {
            WebOptionPane.showMessageDialog(null, "Start time cannot be less than 09:30.");
            return false;
        }

        givenDate = Calendar.getInstance();
        givenDate.setTime(tralingStopData.getEndTime());

        // 16:00:00 is 57600 and passes; 16:00:01 (57601) fails.
        isBefore = ((givenDate.get(Calendar.HOUR_OF_DAY) * 60
                + givenDate.get(Calendar.MINUTE)) * 60
                + givenDate.get(Calendar.SECOND)) > (16 * 60
                + 0) * 60 + 0;
        if (isBefore) {
            WebOptionPane.showMessageDialog(null, "End time cannot be greater than 16:00.");
            return false;
        }

        return true;
    }

    /**
     * Called on the EDT from onTrade and onQuote. The tests run in a fixed order: state, time
     * window, non-positive price, the trailing stop, the take-profit rows, then the start level
     * and initial stop. Each later block rechecks that the state is still active, so a trigger
     * earlier in the pass stops the rest.
     */
    private void evaluate() {

        if (state != State.active) {
            return;
        }

        Calendar now = Calendar.getInstance();

        Calendar givenDate = Calendar.getInstance();
        givenDate.setTime(tralingStopData.getStartTime());
        // Only the hours of the start and end count: each is moved to the day nearest now, so a
        // window set on an earlier day (a GTC order still active the next day, or a time typed
        // into the field, which reads it onto 1 January 1970) applies within its hours each day.
        givenDate.add(Calendar.DATE, (int) Math.round((now.getTimeInMillis() - givenDate.getTimeInMillis()) / (24 * 60 * 60 * 1000.0)));
        // Example: a start stamped 09:30 three days ago, with now at 10:00, differs by 3.02 days,
        // rounds to 3, and lands on 09:30 today. Rounding to the nearest day also moves a start
        // more than 12 hours before now onto the next day. At 22:00, for instance, a 09:30 start
        // becomes tomorrow's, and the pass returns.
        boolean isBefore = givenDate.getTimeInMillis() > now.getTimeInMillis();
        if (isBefore) {
            return;
        }

        givenDate = Calendar.getInstance();
        givenDate.setTime(tralingStopData.getEndTime());
        givenDate.add(Calendar.DATE, (int) Math.round((now.getTimeInMillis() - givenDate.getTimeInMillis()) / (24 * 60 * 60 * 1000.0)));
        // The end is moved the same way, and once now is past it, the pass returns.
        isBefore = givenDate.getTimeInMillis() < now.getTimeInMillis();

        if (isBefore) {
            return;
        }

        // A price of 0 or below switches the state to error and logs it. The state test at the top
        // then returns on every later pass until the order is activated again.
        if (tralingStopData.getCurrentPrice() <= 0) {
            state = State.error;
            CoreSwingUtils.invokeOnEventDispatchThread(() -> {
                chartOnOff.setStyleId(DefaultStyles.cancelbutton);
            });            
            
            addLogRecord("ERROR: 0 price detected.");
        }
        
        // SELL triggers at or below the stop and BUY at or above it. The state becomes triggered
        // before sendOrder, so the blocks below, which need an active state, do not also fire in
        // this pass.
        if (state == State.active && tralingStopData.isReadyToStart()) {
            
            if (tralingStopData.getAction().contains("SELL")) {

                if (tralingStopData.getCurrentPrice() <= tralingStopData.getStopPrice()) {
                    // A console copy of the log line below.
                    System.out.println(tralingStopData.getName()
                            + " Stop Triggered " + tralingStopData.getCurrentPrice()
                            + " <= " + tralingStopData.getStopPrice());
                    state = State.triggered;
                    sendOrder();
                    addLogRecord("Stop Triggered: Price " + tralingStopData.getCurrentPrice() +
                                                " <= Stop " + tralingStopData.getStopPrice());
                    CoreSwingUtils.invokeOnEventDispatchThread(() -> {
                        chartOnOff.setStyleId(DefaultStyles.cancelbutton);
                    });
                    
                }
            } else {
                if (tralingStopData.getCurrentPrice() >= tralingStopData.getStopPrice()) {
                    System.out.println(tralingStopData.getName() 
                            + " Stop Triggered "
                            + tralingStopData.getCurrentPrice()
                            + " >= " + tralingStopData.getStopPrice());
                    state = State.triggered;
                    sendOrder();
                    addLogRecord("Stop Triggered: Price " + tralingStopData.getCurrentPrice()
                                                + " >= Stop " + tralingStopData.getStopPrice());
                    CoreSwingUtils.invokeOnEventDispatchThread(() -> {
                        chartOnOff.setStyleId(DefaultStyles.cancelbutton);
                    });
                    
                }
            }           
        }

        // Take-profit rows are checked only if the state is still active after the trailing-stop
        // test, whether or not readyToStart is set.
        if (state == State.active) {

            // A SELL take-profit fires at or above its level, and a BUY one at or below. Every
            // crossed row lowers the size once, and each is sent and removed after the pass.
            if (tralingStopData.getAction().contains("SELL")) {
                // Crossed rows are gathered in tmp and removed after the loop, so the list is not
                // changed during the for-each.
                ArrayList<TakeProfitData> tmp = new ArrayList<>();

                for (TakeProfitData d : tralingStopData.getTakeProfitPoints()) {
                    if (tralingStopData.getCurrentPrice() >= d.getTakeProfitAtPrice()) {
                        addLogRecord("Profit Triggered: Price " + tralingStopData.getCurrentPrice() +
                                                    " >= Profit price " + d.getTakeProfitAtPrice());
                        tmp.add(d);
                        // The cost of the shares taken off leaves with them, so the P&L and the
                        // per-share cost of the rest stay right.
                        tralingStopData.setCost(tralingStopData.getCost() * (tralingStopData.getSize() - d.getTakeProfitSize()) / tralingStopData.getSize());
                        // Example: a cost of 5000 on 100 shares with a row of 40 leaves a cost of
                        // 5000 × 60 / 100 = 3000 and a size of 60.
                        tralingStopData.setSize(tralingStopData.getSize() - d.getTakeProfitSize());
                        // When the rows use up the whole size, the state ends as triggered (set
                        // below), but the loop still goes on over the remaining rows.
                        if (tralingStopData.getSize() <= 0) {
                            state = State.notactive;
                        }
                        // The reduced size is shown in the quantity spinner through the EDT.
                        CoreSwingUtils.invokeOnEventDispatchThread(() -> {
                            qtySpinner.setValue(tralingStopData.getSize());
                        });

                        System.out.println("Profit triggered");
                        if (tralingStopData.getSize() <= 0) {
                            state = State.triggered;
                            System.out.println("Done");
                        }
                    }
                }

                // Each crossed row is sent at its own level and size, then removed from the model.
                for (TakeProfitData t : tmp) {
                    sendProfitOrder(t);
                    tralingStopData.getTakeProfitPoints().remove(t);
                }

            } else {
                ArrayList<TakeProfitData> tmp = new ArrayList<>();

                for (TakeProfitData d : tralingStopData.getTakeProfitPoints()) {
                    if (tralingStopData.getCurrentPrice() <= d.getTakeProfitAtPrice()) {
                        addLogRecord("Profit Triggered: Price " + tralingStopData.getCurrentPrice() +
                                                    " <= Profit price " + d.getTakeProfitAtPrice());
                        tmp.add(d);
                        // The cost of the shares taken off leaves with them, so the P&L and the
                        // per-share cost of the rest stay right.
                        tralingStopData.setCost(tralingStopData.getCost() * (tralingStopData.getSize() - d.getTakeProfitSize()) / tralingStopData.getSize());
                        tralingStopData.setSize(tralingStopData.getSize() - d.getTakeProfitSize());
                        if (tralingStopData.getSize() <= 0) {
                            state = State.notactive;
                        }
                        CoreSwingUtils.invokeOnEventDispatchThread(() -> {
                            qtySpinner.setValue(tralingStopData.getSize());
                        });
                        System.out.println("Profit triggered");
                        if (tralingStopData.getSize() <= 0) {
                            state = State.triggered;
                            System.out.println("Done");
                        }
                    }
                }
              
                for (TakeProfitData t : tmp) {
                    sendProfitOrder(t);
                    tralingStopData.getTakeProfitPoints().remove(t);
                }

            }

        }

        // Before trailing starts, SELL waits for the price to rise to the start level and BUY
        // waits for it to fall to it. The initial stop on the other side closes the whole
        // position. Example for SELL with a start of 120.50 and an initial stop of 119.50: 120.60
        // starts trailing, and 119.40 sends the closing order.
        if (state == State.active && !tralingStopData.isReadyToStart()) {
            if (tralingStopData.getAction().contains("SELL")) {
                if (tralingStopData.getCurrentPrice() >= tralingStopData.getStartPrice()) {
                addLogRecord("Traling stop activated (profit goal met): Price " + tralingStopData.getCurrentPrice() +
                                                " >= Profit price " + tralingStopData.getStartPrice());
                addLogRecord(tralingStopData.getAction() + " " + tralingStopData.getSize() + " " + tralingStopData.getStopAmmount());
                    
                    // From the next pass on, the trailing-stop block above runs and this block is
                    // skipped.
                    tralingStopData.setReadyToStart(true);
                    CoreSwingUtils.invokeOnEventDispatchThread(() -> {
                        // setSelected does not fire the box's ActionListener, so readyToStart
                        // stays true and startPrice is not read again.
                        startAfterProfit.setSelected(false);
                    });
                    System.out.println("Ready to start");
                } else if (tralingStopData.getCurrentPrice() <= tralingStopData.getInitialStop()) {
                    state = State.triggered;
                    sendOrder();
                    addLogRecord("Initial stop triggered. Price " + tralingStopData.getCurrentPrice() +
                                                " <= " + tralingStopData.getInitialStop());
                    CoreSwingUtils.invokeOnEventDispatchThread(() -> {
                        chartOnOff.setStyleId(DefaultStyles.cancelbutton);
                    });

                    System.out.println("Stop triggered");
                }
            } else {

                if (tralingStopData.getCurrentPrice() <= tralingStopData.getStartPrice()) {
                    addLogRecord("Traling stop activated (profit goal met): Price " + tralingStopData.getCurrentPrice() +
                                                " <= Profit price " + tralingStopData.getStartPrice());
                    addLogRecord(tralingStopData.getAction() + " " + tralingStopData.getSize() + " " + tralingStopData.getStopAmmount());
                    tralingStopData.setReadyToStart(true);
                    CoreSwingUtils.invokeOnEventDispatchThread(() -> {
                        startAfterProfit.setSelected(false);
                    });
                    System.out.println("Ready to start");
                }

                if (tralingStopData.getCurrentPrice() >= tralingStopData.getInitialStop()) {
                    state = State.triggered;
                    sendOrder();
                    addLogRecord("Initial stop triggered. Price " + tralingStopData.getCurrentPrice() +
                                                " >= " + tralingStopData.getInitialStop());
                    CoreSwingUtils.invokeOnEventDispatchThread(() -> {
                        chartOnOff.setStyleId(DefaultStyles.cancelbutton);
                    });

                    System.out.println("Stop triggered");
                }
            }
        }

    }

    /**
     * Sends the closing order for the whole remaining size at the order price set in onQuote or
     * onTrade. It uses the type and duration from the combos and the side mapping used in
     * validate.
     */
    private void sendOrder() {

        String side = tralingStopData.getAction();
        if (Util.isOption(tralingStopData.getSymbol())) {
            side = tralingStopData.getAction() + " CLOSE";
        } else if (tralingStopData.getAction().equalsIgnoreCase("BUY")) {
            side = tralingStopData.getAction() + " COVER";
        }

        OEvvetiaAPI.sendOrderSimple("FALSE",
                        Util.getUnderlyingymbol(tralingStopData.getSymbol()),
                        tralingStopData.getSymbol(),
                        (String) orderDurationCombo.getSelectedItem(),
                        side,
                        String.valueOf(tralingStopData.getSize()),
                        (String) orderTypeCombo.getSelectedItem(),
                        Util.fDouble(tralingStopData.getOrderPrice()),
                        "0",
                        !Util.isOption(tralingStopData.getSymbol()),
                        tralingStopData.getAccount());

       // The log records the stop level that triggered, not the order price that was sent.
       addLogRecord("Stop order sent: " + tralingStopData.getSize() + " at " + Util.fDouble(tralingStopData.getStopPrice()));

    }

    /**
     * Sends one take-profit row's size at that row's level, with the same side mapping, type and
     * duration as sendOrder.
     */
    private void sendProfitOrder(TakeProfitData d) {

        String side = tralingStopData.getAction();
        if (Util.isOption(tralingStopData.getSymbol())) {
            side = tralingStopData.getAction() + " CLOSE";
        } else if (tralingStopData.getAction().equalsIgnoreCase("BUY")) {
            side = tralingStopData.getAction() + " COVER";
        }

        OEvvetiaAPI.sendOrderSimple("FALSE",
                        Util.getUnderlyingymbol(tralingStopData.getSymbol()),
                        tralingStopData.getSymbol(),
                        (String) orderDurationCombo.getSelectedItem(),
                        side,
                        String.valueOf(d.getTakeProfitSize()),
                        (String) orderTypeCombo.getSelectedItem(),
                        Util.fDouble(d.getTakeProfitAtPrice()),
                        "0",
                        !Util.isOption(tralingStopData.getSymbol()), 
                        tralingStopData.getAccount());

        addLogRecord("Profit order sent: " + d.getTakeProfitSize() + " at " + Util.fDouble(d.getTakeProfitAtPrice()));
    }
    
    /**
     * Adds start and end time fields to the Advanced pane, defaulting to 09:30:00 and 16:00:00
     * today in the JVM's default time zone, and keeps the model's start and end times in step with
     * them.
     */
    private void addTimeControlls(WebPanel p) {
        
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);
        SpinnerDateModel model = new SpinnerDateModel();
        model.setValue(calendar.getTime());
        JSpinner spinnerStart = new JSpinner(model);
        JSpinner.DateEditor editor = new JSpinner.DateEditor(spinnerStart, "HH:mm:ss");
        DateFormatter formatter = (DateFormatter) editor.getTextField().getFormatter();
        // The start editor rejects invalid keystrokes and types over existing characters; the end
        // editor keeps the default formatter.
        formatter.setAllowsInvalid(false);
        formatter.setOverwriteMode(true);
        spinnerStart.setEditor(editor);
        
        calendar.set(Calendar.HOUR_OF_DAY, 16);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        SpinnerDateModel modelEnd = new SpinnerDateModel();
        modelEnd.setValue(calendar.getTime());
        JSpinner spinnerEnd = new JSpinner(modelEnd);
        JSpinner.DateEditor editorEnd = new JSpinner.DateEditor(spinnerEnd, "HH:mm:ss");
        spinnerEnd.setEditor(editorEnd);

        p.add(new JSeparator(), 
                Box.createVerticalStrut(5)
                 );
        WebPanel content = ComponentFactory.getWebPanel();
        content.setLayout(new HorizontalFlowLayout(5));

        content.add(Box.createHorizontalStrut(10), ComponentFactory.getSimpleLabel("Start time"), spinnerStart );
        content.add(ComponentFactory.getSimpleLabel("End time"), spinnerEnd, ComponentFactory.getSimpleLabel("(EST)"));
        p.add(content);

        // Each listener copies the whole Date into the model. validate reads only its time of day,
        // and evaluate moves it to the nearest day.
        spinnerStart.addChangeListener(new ChangeListener() {
           
            @Override
            public void stateChanged(ChangeEvent e) {
                tralingStopData.setStartTime((Date) spinnerStart.getValue());
            }
        });
         spinnerEnd.addChangeListener(new ChangeListener() {
           
            @Override
            public void stateChanged(ChangeEvent e) {
                tralingStopData.setEndTime((Date) spinnerEnd.getValue());
            }
        });
         
         // Copies the first values in, since a spinner's listener does not fire for the value it
         // was built with.
         tralingStopData.setStartTime((Date) spinnerStart.getValue());
         tralingStopData.setEndTime((Date) spinnerEnd.getValue());
          
    }
    
    private void addLogRecord(String message) {
        AdvancedOrderLogRecord rec = new AdvancedOrderLogRecord();
        rec.setWhen(new Date());
        rec.setMessage(message);
        rec.setRecType(0);
        logPanel.addMessage(rec);
        
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String str = gson.toJson(tralingStopData);
        System.out.println(str);
        
        rec = new AdvancedOrderLogRecord();
        rec.setWhen(new Date());
        rec.setMessage(str);
        rec.setRecType(1);
        logPanel.addMessage(rec);
        
    }

    /**
     * Acts like the Deactivate button, except that the status label is left as it is; the chart
     * button's style change is routed through the EDT.
     */
    @Override
    public void deactivate() {
        state = State.notactive;
        CoreSwingUtils.invokeOnEventDispatchThread(() -> {
            chartOnOff.setStyleId(DefaultStyles.cancelbutton);
        });
        
        addLogRecord("Deactivated (User)");
    }
}
