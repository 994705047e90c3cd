/*
 * Shows two JFreeChart spline charts of averaged Monte Carlo PnL for a pair of option trades on
 * two underlyings, A and B, alongside a ticker field, expiration checkboxes and a metrics column.
 * setData must run first: it stores the prices, volatilities, chains and a StatisticsPanel, then
 * calls updatePanels, which rebuilds the controls and simulates A's first expiration. Every
 * simulation goes through monteCarloHelper, which passes the latest price and volatility of each
 * underlying and the ATM strike and implied volatility of each chain to CholeskySimulation, and
 * keeps the result in mc. The series builders copy mc into the datasets and the StatisticsPanel
 * lists, and chartProgress rebuilds the metrics from mc after a chart finishes drawing.
 */
package com.evvetia.tradehawk.arbitrage;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.greeks.OGreeks;
import com.evvetia.tradehawk.quantitative.montecarlo.MonteCarloObject;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethods;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsParameters;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.plaf.ComponentUI;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.event.ChartProgressListener;
import org.jfree.chart.panel.CrosshairOverlay;
import org.jfree.chart.plot.Crosshair;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.util.ShapeUtilities;

/**
 * Registers itself as the change and progress listener on both average charts and as the mouse
 * listener on both chart panels; of these callbacks, only chartProgress has a body.
 */
public class AveragePanel extends WebPanel implements ChartMouseListener, ChartProgressListener, ChartChangeListener, ActionListener {

    /**
     * Monte Carlo simulation used to build the charts.
     */
    private CholeskySimulation CS = new CholeskySimulation();
    /**
     * Pair Objects used to hold Chains.
     */
    private OptionSeries ocA;
    /**
     * ocB is replaced whenever a ticker is entered in the criteria field; ocA stays as given to
     * setData and supplies the expiration checkboxes.
     */
    private OptionSeries ocB;
    /**
     * Arrays of stock prices for ocA, ocB.
     */
    private ArrayList<Double> stockA;
    /**
     * Only the last element of each price list is read directly, as the spot for implied
     * volatility; the whole lists go to the simulation. stockB is replaced by daily closes when a
     * ticker is entered.
     */
    private ArrayList<Double> stockB;
    /**
     * Arrays of vol for stock A, stock B.
     */
    private ArrayList<Double> volA;
    /**
     * The last element of each volatility list is the sigma passed to the simulation; volB is
     * replaced by a Yang-Zhang series when a ticker is entered.
     */
    private ArrayList<Double> volB;
    /**
     * Monte Carlo objects.
     */
    private MonteCarloObject mc;
    /**
     * Statistics Panel.
     */
    private StatisticsPanel SP;
    /**
     * avr  dataset.
     */
    public XYSeriesCollection average1_dataset = new XYSeriesCollection();
    /**
     * avr  dataset.
     */
    public XYSeriesCollection average2_dataset = new XYSeriesCollection();
    /**
     * Trade Dataset.
     */
    private XYSeriesCollection longAVol_ShortBVol = new XYSeriesCollection();
    /**
     * Each trade collection holds one series per simulated path of the latest run, keyed by the
     * run key followed by the path index.
     */
    private XYSeriesCollection shortAVol_LongBVol = new XYSeriesCollection();
    /**
     * Data Charts.
     */
    private JFreeChart longAVol_ShortBVol_chart;
    private JFreeChart shortAVol_LongBVol_chart;

    /**
     * Graph Data.
     */
    private XYPlot average1_plot;
    private XYPlot average2_plot;
    /**
     * Charts.
     */
    private JFreeChart average1_chart;
    private JFreeChart average2_chart;
    /**
     * Chart Panels.
     */
    private ChartPanel average1_panel;
    /**
     * Both panels share one CrosshairOverlay and send their mouse events to this panel.
     */
    private ChartPanel average2_panel;
    /**
     * Details Panel. WebPanel.
     */
    private WebPanel detailsPanel;
    /**
     * criteriaPanel holds the ticker field and expirationsPanel holds the checkboxes; updatePanels
     * empties and refills both on every call.
     */
    private WebPanel criteriaPanel;
    private WebPanel expirationsPanel;
    /**
     * Cross hairing crosshairs.
     */
    private Crosshair xCrosshair;
    /**
     * A NaN value keeps a crosshair off the plot until a value is set.
     */
    private Crosshair yCrosshair;

    /**
     * init must run first because it creates average1_panel and average2_panel, which the overlay
     * and mouse listeners attach to below; setData is still needed before any simulation can run.
     */
    public AveragePanel() {
        init();

        /**
         * Crosshairs.
         */
        CrosshairOverlay crosshairOverlay = new CrosshairOverlay();
        xCrosshair = new Crosshair(Double.NaN, ComponentFactory.colorTHColor, new BasicStroke(0.5f));
        xCrosshair.setLabelVisible(true);
        xCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
        xCrosshair.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
        yCrosshair = new Crosshair(Double.NaN, ComponentFactory.colorTHColor, new BasicStroke(0.5f));
        yCrosshair.setLabelVisible(true);
        yCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
        yCrosshair.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
        crosshairOverlay.addDomainCrosshair(xCrosshair);
        crosshairOverlay.addRangeCrosshair(yCrosshair);
        // The same overlay object is added to both panels, so any value set on either crosshair
        // shows on both charts.
        average1_panel.addOverlay(crosshairOverlay);
        average2_panel.addOverlay(crosshairOverlay);
        average1_panel.addChartMouseListener(this);
        average2_panel.addChartMouseListener(this);
    }

    /**
     * Initialize the panel components.
     */
    private void init() {
        // The outer panel uses the headerpanel style and a BorderLayout; all content goes into a
        // single child panel.
        setStyleId(DefaultStyles.headerpanel);
        setLayout(new BorderLayout());

        WebPanel content = ComponentFactory.getWebPanel();
        content.setLayout(new BorderLayout());

        // The two chart panels are stacked in a two-row grid at the center; each getAverage*Panel
        // call also assigns its plot, chart and panel fields as a side effect.
        WebPanel f = ComponentFactory.getWebPanel();
        f.add(getAverageOnePanel());
        f.add(getAverageTwoPanel());
        f.setLayout(new GridLayout(2, 1));
        content.add(f, BorderLayout.CENTER);

        criteriaPanel = ComponentFactory.getWebPanel();
        criteriaPanel.setLayout(new VerticalFlowLayout());

        expirationsPanel = ComponentFactory.getWebPanel();
        expirationsPanel.setLayout(new VerticalFlowLayout());
        // The left column stacks the criteria panel above the expirations panel, each taking half
        // of the height.
        WebPanel t = ComponentFactory.getWebPanel();
        t.add(criteriaPanel);
        t.add(expirationsPanel);
        t.setLayout(new GridLayout(2, 1));
        content.add(t, BorderLayout.WEST);
        // getDetailsPanel assigns the detailsPanel field that chartProgress later fills.
        content.add(getDetailsPanel(), BorderLayout.EAST);
        add(content);
    }

    /**
     * Get the Details Panel.
     *
     * @return
     */
    private WebPanel getDetailsPanel() {
        // Each call builds a new empty panel and overwrites the field; chartProgress adds its
        // metric rows to whichever panel the field holds.
        detailsPanel = ComponentFactory.getWebPanel();
        detailsPanel.setLayout(new VerticalFlowLayout());
        return detailsPanel;
    }

    /**
     * Get the average One Panel.
     *
     * @return
     */
    public WebPanel getAverageOnePanel() {
        // Add axis
        NumberAxis xAxis = new NumberAxis("Days");
        // Auto range is not forced to include zero, so the axis fits the step indices and PnL
        // values tightly.
        xAxis.setAutoRangeIncludesZero(false);
        xAxis.setAxisLinePaint(Color.LIGHT_GRAY);
        xAxis.setTickLabelPaint(Color.LIGHT_GRAY);
        xAxis.setLabelPaint(Color.LIGHT_GRAY);
        xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
        xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

        NumberAxis yAxis = new NumberAxis("PnL");
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setAxisLinePaint(Color.LIGHT_GRAY);
        yAxis.setTickLabelPaint(Color.LIGHT_GRAY);
        yAxis.setLabelPaint(Color.LIGHT_GRAY);
        yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
        yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
        // create renderer
        XYSplineRenderer renderer1 = new XYSplineRenderer();
        // All series share one small cross shape, because per-series shape auto-population is
        // switched off.
        renderer1.setDefaultShape(ShapeUtilities.createRegularCross(1, 1));
        renderer1.setAutoPopulateSeriesShape(false);

        // The plot reads average1_dataset live, so adding or removing series there redraws this
        // chart.
        average1_plot = new XYPlot(average1_dataset, xAxis, yAxis, renderer1);
        average1_plot.setBackgroundPaint(ComponentFactory.colorBackGround);

        average1_plot.setDomainGridlinePaint(Color.DARK_GRAY);
        average1_plot.setRangeGridlinePaint(Color.DARK_GRAY);
        average1_plot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
        average1_plot.setOutlineVisible(false);

        // Only the domain crosshair is drawn, and it snaps to the x value of the nearest data
        // point.
        average1_plot.setDomainCrosshairVisible(true);
        average1_plot.setDomainCrosshairLockedOnData(true);
        average1_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
        average1_plot.setRangeCrosshairVisible(false);

        // The legend is on; the chart reports changes and draw progress to this panel, and
        // chartProgress uses the progress events to rebuild the metrics.
        average1_chart = new JFreeChart("Long A Vol, Short B Vol Average", JFreeChart.DEFAULT_TITLE_FONT, average1_plot, true);
        average1_chart.getLegend().setItemPaint(Color.white);
        average1_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
        average1_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
        average1_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
        average1_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
        average1_chart.addChangeListener(this);
        average1_chart.addProgressListener(this);
        // Assigns average1_panel, which the constructor needs in order to attach the overlay.
        average1_panel = new ChartPanel(average1_chart);
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new BorderLayout());
        p.add(average1_panel, BorderLayout.CENTER);
        return p;
    }

    /**
     * Get the average Two Panel.
     *
     * @return
     */
    public WebPanel getAverageTwoPanel() {
        // Add axis
        NumberAxis xAxis = new NumberAxis("Days");
        xAxis.setAutoRangeIncludesZero(false);
        xAxis.setAxisLinePaint(Color.LIGHT_GRAY);
        xAxis.setTickLabelPaint(Color.LIGHT_GRAY);
        xAxis.setLabelPaint(Color.LIGHT_GRAY);
        xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
        xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

        NumberAxis yAxis = new NumberAxis("PnL");
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setAxisLinePaint(Color.LIGHT_GRAY);
        yAxis.setTickLabelPaint(Color.LIGHT_GRAY);
        yAxis.setLabelPaint(Color.LIGHT_GRAY);
        yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
        yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
        // create renderer
        XYSplineRenderer renderer1 = new XYSplineRenderer();
        renderer1.setDefaultShape(ShapeUtilities.createRegularCross(1, 1));
        renderer1.setAutoPopulateSeriesShape(false);

        // Same setup as the first chart, but bound to average2_dataset and the average2 fields.
        average2_plot = new XYPlot(average2_dataset, xAxis, yAxis, renderer1);
        average2_plot.setBackgroundPaint(ComponentFactory.colorBackGround);

        average2_plot.setDomainGridlinePaint(Color.DARK_GRAY);
        average2_plot.setRangeGridlinePaint(Color.DARK_GRAY);
        average2_plot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
        average2_plot.setOutlineVisible(false);

        average2_plot.setDomainCrosshairVisible(true);
        average2_plot.setDomainCrosshairLockedOnData(true);
        average2_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
        average2_plot.setRangeCrosshairVisible(false);

        average2_chart = new JFreeChart("Long A Vol, Short B Vol Average", JFreeChart.DEFAULT_TITLE_FONT, average2_plot, true);
        average2_chart.getLegend().setItemPaint(Color.white);
        average2_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
        average2_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
        average2_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
        average2_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
        // Progress events from this chart also reach chartProgress, so the metrics column is
        // rebuilt after either chart draws.
        average2_chart.addChangeListener(this);
        average2_chart.addProgressListener(this);
        average2_panel = new ChartPanel(average2_chart);
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new BorderLayout());
        p.add(average2_panel, BorderLayout.CENTER);
        return p;
    }

    /**
     * Create the average One Data Series.
     * @param key
     * @return 
     */
    private XYSeries averageOneSeries(String key) {
        // Builds one series with the step index as x and mc.average1's value at that step as y.
        // SP.result1 is cleared first and refilled with the same values, so the statistics panel
        // and the chart hold matching numbers. For example, an average1 of [0.5, -0.2] gives
        // points (0, 0.5) and (1, -0.2). Both mc and SP must be set, so this only works after
        // setData and monteCarloHelper.
        XYSeries data = null;
        data = new XYSeries(key);
        SP.result1.clear();
        for (int i = 0; i < mc.average1.size(); i++) {
            data.add(i, mc.average1.get(i));
            SP.result1.add(mc.average1.get(i));
        }
        return data;
    }

    /**
     * Create the average Two Data Series.
     * @param key
     * @return 
     */
    private XYSeries averageTwoSeries(String key) {
        // Mirrors averageOneSeries, using mc.average2 and SP.result2.
        XYSeries data = null;
        data = new XYSeries(key);
        SP.result2.clear();
        for (int i = 0; i < mc.average2.size(); i++) {
            data.add(i, mc.average2.get(i));
            SP.result2.add(mc.average2.get(i));
        }
        return data;
    }

    /**
     * XYSeries Collection for Trade A 
     * @param key
     * @return 
     */
    private int longAVolShortBVolSeries(String key) {
        // Adds one series per simulated path in mc.pairs_spread3 without clearing the collection
        // first, so callers must empty it before a new run. Keys are the run key plus the path
        // index: key "XYZ" with three paths gives XYZ0, XYZ1 and XYZ2, each plotting the path's
        // values against their step index. The method always returns 0.
        XYSeries data = null;
        for (int i = 0; i < mc.pairs_spread3.size(); i++) {
            data = new XYSeries(key + i);
            for (int j = 0; j < mc.pairs_spread3.get(i).size(); j++) {
                data.add(j, mc.pairs_spread3.get(i).get(j));
            }
            longAVol_ShortBVol.addSeries(data);
        }
        return 0;
    }

    /**
     * XYSeries Collection for Trade B
     * @param key
     * @return 
     */
    private int shortAVolLongBVolSeries(String key) {
        // Same as longAVolShortBVolSeries, but reads mc.pairs_spread4 into shortAVol_LongBVol.
        XYSeries data = null;
        for (int i = 0; i < mc.pairs_spread4.size(); i++) {
            data = new XYSeries(key + i);
            for (int j = 0; j < mc.pairs_spread4.get(i).size(); j++) {
                data.add(j, mc.pairs_spread4.get(i).get(j));
            }
            shortAVol_LongBVol.addSeries(data);
        }
        return 0;
    }

    /**
     * Run the Monte Carlo pair simulation on the ATM options of the given expiration.
     *
     * @param expiration
     * @param first_expiry use the first expiration of each chain instead of matching by name
     */
    public void monteCarloHelper(String expiration, boolean first_expiry) {
        // The spot prices are the last entries of the price lists; an empty list throws
        // IndexOutOfBoundsException here.
        double A = stockA.get(stockA.size() - 1);
        double B = stockB.get(stockB.size() - 1);
        OGreeks og = new OGreeks();
        // The sigmas likewise come from the last entries of the volatility lists.
        double sigmaA = volA.get(volA.size() - 1);
        double sigmaB = volB.get(volB.size() - 1);
        // The leg lists on each side are index-aligned: entry 0 is a put and entry 1 a call, and
        // each has its strike and implied volatility at the same index. A gets a long put and a
        // long call, and B a short put and a short call, all at the ATM strike.
        ArrayList<String> typeA = new ArrayList<>();
        typeA.add("Put");
        typeA.add("Call");
        ArrayList<String> sideA = new ArrayList<>();
        sideA.add("Long");
        sideA.add("Long");
        ArrayList<String> typeB = new ArrayList<>();
        typeB.add("Put");
        typeB.add("Call");
        ArrayList<String> sideB = new ArrayList<>();
        sideB.add("Short");
        sideB.add("Short");
        // The strike and volatility lists start empty and get two entries for each matched
        // expiration, one per leg.
        ArrayList<Double> ivolA = new ArrayList<>();
        ArrayList<Double> strikesA = new ArrayList<>();
        ArrayList<Double> ivolB = new ArrayList<>();
        ArrayList<Double> strikesB = new ArrayList<>();
        

        // With first_expiry set, the expiration argument is ignored; each loop body runs once and
        // then breaks, so only the first expiration of each chain is used. An empty chain leaves
        // its lists empty.
        if (first_expiry) {
            for (OptionExpiration oe : ocA.getExpirations()) {
                {
                    // The strike is added twice, once for the put leg and once for the call leg.
                    strikesA.add(oe.getAtmOptionPair().getStrike());
                    strikesA.add(oe.getAtmOptionPair().getStrike());
                    double call_bid = oe.getAtmOptionPair().getCall().getBid();
                    double call_ask = oe.getAtmOptionPair().getCall().getAsk();
                    // Implied volatility is solved from the call's bid-ask midpoint together with
                    // spot A and the current time; for example, a bid of 2.00 and an ask of 2.40
                    // give 2.20. The resulting value serves for both legs.
                    double call_mid = (call_bid + call_ask) / 2.0;
                    double iv = og.calcImplied(oe.getAtmOptionPair().getCall(), A, call_mid, System.currentTimeMillis());
                    ivolA.add(iv);
                    ivolA.add(iv);
                }
                 break;
            }
            for (OptionExpiration oe2 : ocB.getExpirations()) {
                {
                    strikesB.add(oe2.getAtmOptionPair().getStrike());
                    strikesB.add(oe2.getAtmOptionPair().getStrike());
                    double call_bid = oe2.getAtmOptionPair().getCall().getBid();
                    double call_ask = oe2.getAtmOptionPair().getCall().getAsk();
                    double call_mid = (call_bid + call_ask) / 2.0;
                    double iv = og.calcImplied(oe2.getAtmOptionPair().getCall(), B, call_mid, System.currentTimeMillis());
                    ivolB.add(iv);
                    ivolB.add(iv);
                }
                 break;
            }
        } else {
            
        // expiryA stays 0 when no expiration of A matches, and that 0 is then passed on to
        // expirationOrNearest.
        long expiryA = 0;
        for (OptionExpiration oe : ocA.getExpirations()) {
            // Each expiration whose name matches, ignoring case, sets expiryA from the ATM call's
            // expiration date in milliseconds and adds two entries to each list.
            if (oe.getStrExpiration().compareToIgnoreCase(expiration) == 0) {
                expiryA = oe.getAtmOptionPair().getCall().getExpirationDate().getTime();
                strikesA.add(oe.getAtmOptionPair().getStrike());
                strikesA.add(oe.getAtmOptionPair().getStrike());
                double call_bid = oe.getAtmOptionPair().getCall().getBid();
                double call_ask = oe.getAtmOptionPair().getCall().getAsk();
                double call_mid = (call_bid + call_ask) / 2.0;
                double iv = og.calcImplied(oe.getAtmOptionPair().getCall(), A, call_mid, System.currentTimeMillis());
                ivolA.add(iv);
                ivolA.add(iv);
            }
        }
        // When B lists no expiration of that name, the B expiration nearest to A's is used.
        String expirationB = ExpectationPanel.expirationOrNearest(ocB, expiration, expiryA);
        for (OptionExpiration oe2 : ocB.getExpirations()) {
            if (oe2.getStrExpiration().compareToIgnoreCase(expirationB) == 0) {
                strikesB.add(oe2.getAtmOptionPair().getStrike());
                strikesB.add(oe2.getAtmOptionPair().getStrike());
                double call_bid = oe2.getAtmOptionPair().getCall().getBid();
                double call_ask = oe2.getAtmOptionPair().getCall().getAsk();
                double call_mid = (call_bid + call_ask) / 2.0;
                double iv = og.calcImplied(oe2.getAtmOptionPair().getCall(), B, call_mid, System.currentTimeMillis());
                ivolB.add(iv);
                ivolB.add(iv);
            }
        }
        }
        // mc is replaced only after both chains have been read, so an exception above leaves the
        // previous result in place.
        mc = CS.getMonteCarloPairsThreaded(stockA, stockB, sigmaA, sigmaB, strikesA, typeA, sideA, ivolA, strikesB, typeB, sideB, ivolB, 100, 100);
    }

    /**
     * Rebuild the ticker and expiration controls and simulate the first expiration.
     */
    private void updatePanels() {

        // Entering a ticker swaps B for that underlying and reruns the simulation on the first
        // expiration of A and of the new B.
        ActionListener ticker_al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String ticker = e.getActionCommand();
                // The upper-cased ticker is used for loading the chain, for the history request
                // and as the series key.
                ticker = ticker.toUpperCase();
                boolean found = true;
                // All four collections are emptied before loading, so if loading throws, the
                // charts stay empty instead of showing the old B.
                longAVol_ShortBVol.removeAllSeries();
                shortAVol_LongBVol.removeAllSeries();
                average1_dataset.removeAllSeries();
                average2_dataset.removeAllSeries();
                // ocB, stockB and volB are all replaced here, before the simulation reads them.
                ocB = Util.loadOptionSeries(ticker);
                ocB.initWithSnapshot();
                DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                // The history request starts 1825 days before today, formatted as yyyy-MM-dd, and
                // asks for daily bars.
                c.add(Calendar.DAY_OF_YEAR, -1825);
                OEvvetiaHistory_Rec rec1 = OEvvetiaAPI.getHistory(ticker, "daily", sformatter.format(c.getTime()));
                VolatilityMethodsParameters t1 = new VolatilityMethodsParameters();
                t1.init(rec1);
                // The closes become the new B price list, and the Yang-Zhang estimate over the
                // same records becomes the new B volatility list.
                stockB = t1.getClose();
                VolatilityMethods VM = new VolatilityMethods();
                volB = VM.getYangZhang(t1);
                try {
                    // The collections were just emptied, so getSeries with this key throws
                    // UnknownKeyException; found becomes false and the simulation branch runs.
                    longAVol_ShortBVol.getSeries(ticker);
                    shortAVol_LongBVol.getSeries(ticker);
                    average1_dataset.getSeries(ticker);
                    average2_dataset.getSeries(ticker);
                } catch (Exception ex) {
                    found = false;
                }
                if (found) {
                    longAVol_ShortBVol.removeAllSeries();
                    shortAVol_LongBVol.removeAllSeries();
                    average1_dataset.removeAllSeries();
                    average2_dataset.removeAllSeries();
                } else {
                    // Passing true picks the first expiration of each chain; the ticker serves
                    // only as the key of the new series.
                    monteCarloHelper(ticker, true);
                    longAVolShortBVolSeries(ticker);
                    shortAVolLongBVolSeries(ticker);
                    average1_dataset.addSeries(averageOneSeries(ticker));
                    average2_dataset.addSeries(averageTwoSeries(ticker));
                }

                // Only the two trade charts, where built, are told to redraw; the average charts
                // update through their datasets when series are added or removed.
                if (longAVol_ShortBVol_chart != null) { longAVol_ShortBVol_chart.fireChartChanged(); }
                if (shortAVol_LongBVol_chart != null) { shortAVol_LongBVol_chart.fireChartChanged(); }

            }
        };

        // Each expiration checkbox runs this handler on every click, whether the click checks or
        // clears the box, since the handler reads only the action command.
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The action command is the expiration name set in the checkbox loop below.
                String expiration = e.getActionCommand();
                boolean found = true;
                longAVol_ShortBVol.removeAllSeries();
                shortAVol_LongBVol.removeAllSeries();
                average1_dataset.removeAllSeries();
                average2_dataset.removeAllSeries();
                try {
                    // As in the ticker handler, the emptied collections make getSeries throw, so
                    // found ends up false.
                    longAVol_ShortBVol.getSeries(expiration);
                    shortAVol_LongBVol.getSeries(expiration);
                    average1_dataset.getSeries(expiration);
                    average2_dataset.getSeries(expiration);
                } catch (Exception ex) {
                    found = false;
                }
                if (found) {
                    longAVol_ShortBVol.removeAllSeries();
                    shortAVol_LongBVol.removeAllSeries();
                    average1_dataset.removeAllSeries();
                    average2_dataset.removeAllSeries();
                } else {
                    // Matching is by expiration name, ignoring case; when ocB has no expiration of
                    // that name, the B expiration nearest in date is used.
                    monteCarloHelper(expiration, false);
                    longAVolShortBVolSeries(expiration);
                    shortAVolLongBVolSeries(expiration);
                    average1_dataset.addSeries(averageOneSeries(expiration));
                    average2_dataset.addSeries(averageTwoSeries(expiration));

                }

                if (longAVol_ShortBVol_chart != null) { longAVol_ShortBVol_chart.fireChartChanged(); }
                if (shortAVol_LongBVol_chart != null) { shortAVol_LongBVol_chart.fireChartChanged(); }

            }
        };

        // Both control panels and the four collections are emptied first, because updatePanels
        // runs on every setData call and would otherwise stack duplicate controls and series.
        criteriaPanel.removeAll();
        expirationsPanel.removeAll();
        longAVol_ShortBVol.removeAllSeries();
        shortAVol_LongBVol.removeAllSeries();
        average1_dataset.removeAllSeries();
        average2_dataset.removeAllSeries();
        // Vertical struts space out the label, the field and the checkboxes in the flow layouts.
        criteriaPanel.add(Box.createVerticalStrut(40));
        criteriaPanel.add(ComponentFactory.getValueLabel("Enter Ticker: "));
        criteriaPanel.add(Box.createVerticalStrut(10));
        // Pressing Enter in this field fires ticker_al with the field's text as the action
        // command.
        WebTextField pair = new WebTextField();
        pair.addActionListener(ticker_al);
        criteriaPanel.add(pair);
        criteriaPanel.add(Box.createVerticalStrut(5));
        int count = 0;
        expirationsPanel.add(Box.createVerticalStrut(40));
        expirationsPanel.add(ComponentFactory.getValueLabel("Expirations"));
        expirationsPanel.add(Box.createVerticalStrut(10));
        // One checkbox is added per expiration of A, using the expiration name as both its label
        // and its action command.
        for (OptionExpiration exp : ocA.getExpirations()) {
            WebCheckBox c = new WebCheckBox(exp.getStrExpiration());
            c.setActionCommand(exp.getStrExpiration());
            c.addActionListener(al);
            expirationsPanel.add(c);
            expirationsPanel.add(Box.createVerticalStrut(5));
            // Only the first expiration, at count 0, is checked and simulated here; the rest wait
            // for a click. With no expirations nothing is simulated, and mc keeps its previous
            // value.
            if (count < 1) {
                c.setSelected(true);
                String expiration = c.getText();
                monteCarloHelper(expiration, false);
                // Trade A 
                longAVolShortBVolSeries(expiration);
                // Trade B 
                shortAVolLongBVolSeries(expiration);
                average1_dataset.addSeries(averageOneSeries(expiration));
                average2_dataset.addSeries(averageTwoSeries(expiration));
            }
            count++;
        }
        // revalidate and repaint are needed after removeAll and add so Swing lays out and draws
        // the new children.
        expirationsPanel.revalidate();
        expirationsPanel.repaint();
        criteriaPanel.revalidate();
        criteriaPanel.repaint();
    }

    /**
     * Set the Data.
     *
     * @param stockA
     * @param volA
     * @param ocA
     * @param stockB
     * @param volB
     * @param ocB
     * @param SP
     */
    public void setData(ArrayList<Double> stockA, ArrayList<Double> volA, OptionSeries ocA, ArrayList<Double> stockB, ArrayList<Double> volB, OptionSeries ocB, StatisticsPanel SP) {
        try {
            // The fields keep the caller's own list and chain objects; a later ticker entry
            // replaces ocB, stockB and volB.
            this.ocA = ocA;
            this.ocB = ocB;
            this.stockA = stockA;
            this.stockB = stockB;
            this.volA = volA;
            this.volB = volB;
            // SP must be non-null before updatePanels runs, because the first simulation fills
            // SP.result1 and SP.result2.
            this.SP = SP;
        } catch (Exception e) {
            Util.handleException(e);
        }
        // Update Panels.
        updatePanels();

    }

    /**
     * This panel-level callback has no body; the controls use the listeners built in updatePanels.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    }

    /**
     * Change events from both average charts arrive here and are ignored.
     */
    @Override
    public void chartChanged(ChartChangeEvent event) {
    }

    /**
     * Rebuilds the metrics column from mc whenever a chart finishes drawing.
     */
    @Override
    public void chartProgress(ChartProgressEvent event) {
        // Type 2 is ChartProgressEvent.DRAWING_FINISHED, so start events return here and the
        // rebuild happens once per finished draw of either chart.
        if (event.getType() != 2) {
            return;
        }
        // Returns early if an event arrives before init has created both chart panels and the
        // details panel.
        if (average1_panel == null || average2_panel == null) {
            return;
        }
        if (detailsPanel == null) {
            return;
        }
        // Before the first simulation mc is null, so a placeholder with zeroed PnL and probability
        // fields lets the labels render.
        if (mc == null) {
            mc = new MonteCarloObject();
            mc.average_pnl1 = 0;
            mc.probability_of_profit1 = 0;
            mc.average_pnl2 = 0;
            mc.probability_of_profit2 = 0;
        }
        // Every row is removed and added again, so repeated events do not stack duplicate rows.
        detailsPanel.removeAll();
        detailsPanel.add(Box.createVerticalStrut(50));
        detailsPanel.add(ComponentFactory.getTHLabel("Stochastic Simulation Metrics"));
        detailsPanel.add(Box.createVerticalStrut(10));

        // average1_chart is set in init, so this block runs once init has finished; it shows the
        // fields ending in 1, for the first trade.
        JFreeChart c = average1_chart;
        if (c != null) {
            detailsPanel.add(Box.createVerticalStrut(50));
            detailsPanel.add(ComponentFactory.getTHLabel("Long A Vol, Short B Vol"));
            detailsPanel.add(Box.createVerticalStrut(10));
            WebLabel win = ComponentFactory.getSimpleLabel("Average Win");
            WebPanel w = ComponentFactory.getWebPanel();
            w.setLayout(new HorizontalFlowLayout());
            // Each row lays out a label, a 10-pixel strut and a value formatted by Util.fDouble,
            // from left to right.
            w.add(win, Box.createHorizontalStrut(10),
                    ComponentFactory.getValueLabel(Util.fDouble(mc.average_win1)));
            WebLabel loss = ComponentFactory.getSimpleLabel("Average Loss");
            WebPanel l = ComponentFactory.getWebPanel();
            l.setLayout(new HorizontalFlowLayout());
            l.add(loss, Box.createHorizontalStrut(10),
                    ComponentFactory.getValueLabel(Util.fDouble(mc.average_loss1)));
            WebLabel a_pnl = ComponentFactory.getSimpleLabel("Average PnL");
            WebPanel pnl = ComponentFactory.getWebPanel();
            pnl.setLayout(new HorizontalFlowLayout());
            pnl.add(a_pnl, Box.createHorizontalStrut(10),
                    ComponentFactory.getValueLabel(Util.fDouble(mc.average_pnl1)));
            WebLabel pop = ComponentFactory.getSimpleLabel("Probability of Profit");
            WebPanel p = ComponentFactory.getWebPanel();
            p.setLayout(new HorizontalFlowLayout());
            p.add(pop, Box.createHorizontalStrut(10),
                    ComponentFactory.getValueLabel(Util.fDouble(mc.probability_of_profit1)));
            WebLabel std = ComponentFactory.getSimpleLabel("Standard Deviation");
            WebPanel s = ComponentFactory.getWebPanel();
            s.setLayout(new HorizontalFlowLayout());
            s.add(std, Box.createHorizontalStrut(10),
                    ComponentFactory.getValueLabel(Util.fDouble(mc.std1)));
            WebLabel mu = ComponentFactory.getSimpleLabel("Stochastic Drift");
            WebPanel m = ComponentFactory.getWebPanel();
            m.setLayout(new HorizontalFlowLayout());
            m.add(mu, Box.createHorizontalStrut(10),
                    ComponentFactory.getValueLabel(Util.fDouble(mc.mu1)));
            detailsPanel.add(w);
            detailsPanel.add(l);
            detailsPanel.add(pnl);
            detailsPanel.add(p);
            detailsPanel.add(s);
            detailsPanel.add(m);
        }
        // The second block shows the fields ending in 2 under the opposite trade's heading.
        c = average2_chart;
        if (c != null) {
            detailsPanel.add(Box.createVerticalStrut(50));
            detailsPanel.add(ComponentFactory.getTHLabel("Short A Vol, Long B Vol"));
            detailsPanel.add(Box.createVerticalStrut(10));
            WebLabel win = ComponentFactory.getSimpleLabel("Average Win");
            WebPanel w = ComponentFactory.getWebPanel();
            w.setLayout(new HorizontalFlowLayout());
            w.add(win, Box.createHorizontalStrut(10),
                    ComponentFactory.getValueLabel(Util.fDouble(mc.average_win2)));
            WebLabel loss = ComponentFactory.getSimpleLabel("Average Loss");
            WebPanel l = ComponentFactory.getWebPanel();
            l.setLayout(new HorizontalFlowLayout());
            l.add(loss, Box.createHorizontalStrut(10),
                    ComponentFactory.getValueLabel(Util.fDouble(mc.average_loss2)));
            WebLabel a_pnl = ComponentFactory.getSimpleLabel("Average PnL");
            WebPanel pnl = ComponentFactory.getWebPanel();
            pnl.setLayout(new HorizontalFlowLayout());
            pnl.add(a_pnl, Box.createHorizontalStrut(10),
                    ComponentFactory.getValueLabel(Util.fDouble(mc.average_pnl2)));
            WebLabel pop = ComponentFactory.getSimpleLabel("Probability of Profit");
            WebPanel p = ComponentFactory.getWebPanel();
            p.setLayout(new HorizontalFlowLayout());
            p.add(pop, Box.createHorizontalStrut(10),
                    ComponentFactory.getValueLabel(Util.fDouble(mc.probability_of_profit2)));
            WebLabel std = ComponentFactory.getSimpleLabel("Standard Deviation");
            WebPanel s = ComponentFactory.getWebPanel();
            s.setLayout(new HorizontalFlowLayout());
            s.add(std, Box.createHorizontalStrut(10),
                    ComponentFactory.getValueLabel(Util.fDouble(mc.std2)));
            WebLabel mu = ComponentFactory.getSimpleLabel("Stochastic Drift");
            WebPanel m = ComponentFactory.getWebPanel();
            m.setLayout(new HorizontalFlowLayout());
            m.add(mu, Box.createHorizontalStrut(10),
                    ComponentFactory.getValueLabel(Util.fDouble(mc.mu2)));
            detailsPanel.add(w);
            detailsPanel.add(l);
            detailsPanel.add(pnl);
            detailsPanel.add(p);
            detailsPanel.add(s);
            detailsPanel.add(m);
        }
        // Revalidate and repaint so the rebuilt rows are laid out and drawn.
        detailsPanel.revalidate();
        detailsPanel.repaint();
    }

    /**
     * Clicks on either chart panel arrive here and are ignored.
     */
    @Override
    public void chartMouseClicked(ChartMouseEvent event) {
    }

    /**
     * Mouse moves arrive here with no body, so the shared crosshairs keep their initial NaN
     * values.
     */
    @Override
    public void chartMouseMoved(ChartMouseEvent event) {
    }

    /**
     * Returns the UI delegate from the WebPanel superclass.
     */
    public ComponentUI getUI_2() {
        return super.getUI();
    }
}
