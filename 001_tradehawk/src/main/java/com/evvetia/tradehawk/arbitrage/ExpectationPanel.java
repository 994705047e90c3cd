/*
 * Builds a Swing panel that simulates a paired option trade between two underlyings, A and B, and
 * charts its hypothetical profit paths on two spline charts titled "Long A Vol, Short B Vol" and
 * "Short A Vol, Long B Vol", with summary metrics beside them. setData stores each side's price
 * history, volatility series and option series, then updatePanels builds a ticker field and one
 * checkbox per A expiration and runs the first simulation. monteCarloHelper picks at-the-money
 * strikes and implied vols, fills mc from the Cholesky simulation and eobj from the expectation
 * step; the two series methods copy eobj's paths into the chart datasets. Each finished chart
 * drawing triggers chartProgress, which rebuilds the metrics column from mc. setData has to run
 * before any listener fires, because the listeners read the option series and price lists it
 * stores.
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
import java.util.Date;
import java.util.Iterator;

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

public class ExpectationPanel extends WebPanel implements ChartMouseListener,ChartProgressListener,ChartChangeListener,ActionListener{

	
	/**
	 * Turns the drift and standard deviation from the simulation result into the hypothetical PnL
	 * paths stored in eobj; monteCarloHelper only calls it for horizons longer than 20 days.
	 */
	private Expectation expectation = new Expectation();
	
	/**
	 * Runs the paired Monte Carlo simulation whose result becomes mc.
	 */
	private CholeskySimulation cholesky = new CholeskySimulation();
	
	/**
	 * Option series for underlying A; setData sets it, and updatePanels lists its expirations as
	 * checkboxes.
	 */
	private OptionSeries ocA;
	
	/**
	 * Option series for underlying B; setData sets it, and the ticker listener replaces it
	 * whenever a new ticker is entered.
	 */
	private OptionSeries ocB;
	
	/**
	 * Daily closes for A; monteCarloHelper takes the last element as the current price, so the
	 * list must not be empty.
	 */
	private ArrayList<Double> stockA;
	
	/**
	 * Daily closes for B; the ticker listener reloads it, and its last element is B's current
	 * price.
	 */
	private ArrayList<Double> stockB;
	
	/**
	 * Volatility series for A; only its last value enters the simulation.
	 */
	private ArrayList<Double> volA;
	
	/**
	 * Volatility series for B; the ticker listener refills it with Yang-Zhang estimates from the
	 * new history.
	 */
	private ArrayList<Double> volB;
	
	/**
	 * Result of the latest simulation. chartProgress reads its suffix-1 fields for the first chart
	 * and its suffix-2 fields for the second, and substitutes a zeroed object while it is null.
	 */
	private MonteCarloObject mc;

    /**
     * Holds the hypothetical paths plotted by the two series methods, one inner list per path with
     * one value per day.
     */
    private ExpectationObj eobj;
    
    /**
     * Receives the raw day count of each simulation run.
     */
    private StatisticsPanel statisticsPanel;
    
	/**
	 * Dataset of the first chart; the series methods add to it and every recompute clears it
	 * first.
	 */
	private XYSeriesCollection longAVol_ShortBVol = new XYSeriesCollection();
	
	/**
	 * Dataset of the second chart, filled from eobj.hypothetical_longB.
	 */
	private XYSeriesCollection shortAVol_LongBVol = new XYSeriesCollection();

	private XYPlot longAVol_ShortBVol_plot;
	
	private XYPlot shortAVol_LongBVol_plot;
	
	private JFreeChart longAVol_ShortBVol_chart;
	
	private JFreeChart shortAVol_LongBVol_chart;
	
	private ChartPanel longAVol_ShortBVol_panel;
	
	private ChartPanel shortAVol_LongBVol_panel;
	
	private WebPanel detailsPanel;
	
	private WebPanel criteriaPanel;
	
	private WebPanel expirationsPanel;
	
    /**
     * Both crosshairs start at NaN and sit in a single overlay that is attached to both chart
     * panels.
     */
    private Crosshair xCrosshair;
    
    private Crosshair yCrosshair;
	
	/**
	 * init has to run first: it creates the two ChartPanel fields that the overlay and mouse
	 * listeners are attached to below.
	 */
	public ExpectationPanel()
	{
		init();
		CrosshairOverlay crosshairOverlay = new CrosshairOverlay();
		xCrosshair = new Crosshair(Double.NaN, ComponentFactory.colorTHColor, new BasicStroke(0.5f));
		xCrosshair.setLabelVisible(true);
		xCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
		xCrosshair.setLabelFont(new Font("Verdana",Font.PLAIN,14));
        yCrosshair = new Crosshair(Double.NaN, ComponentFactory.colorTHColor, new BasicStroke(0.5f));
        yCrosshair.setLabelVisible(true);
		yCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
		yCrosshair.setLabelFont(new Font("Verdana",Font.PLAIN,14));
        crosshairOverlay.addDomainCrosshair(xCrosshair);
        crosshairOverlay.addRangeCrosshair(yCrosshair);
		// The same overlay instance goes on both panels, so the two charts share one pair of
		// crosshairs.
		longAVol_ShortBVol_panel.addOverlay(crosshairOverlay);
		shortAVol_LongBVol_panel.addOverlay(crosshairOverlay);
		longAVol_ShortBVol_panel.addChartMouseListener(this);
		shortAVol_LongBVol_panel.addChartMouseListener(this);
	}
	
	/**
	 * Lays out the charts stacked in the centre, the ticker field above the expiration list on the
	 * west side, and the metrics column on the east side.
	 */
	private void init()
	{
        this.setStyleId(DefaultStyles.headerpanel);
        this.setLayout(new BorderLayout());
        WebPanel content = ComponentFactory.getWebPanel();
        content.setLayout(new BorderLayout());
        WebPanel f = ComponentFactory.getWebPanel();
        // Each chart builder also stores its plot, chart and ChartPanel in fields, which the
        // constructor and chartProgress rely on.
        f.add(getLongAVolShortBVol());
        f.add(getShortAVolLongBVol());
        f.setLayout(new GridLayout(2,1));
        content.add(f,BorderLayout.CENTER);
        criteriaPanel = ComponentFactory.getWebPanel();
        criteriaPanel.setLayout(new VerticalFlowLayout());
        expirationsPanel = ComponentFactory.getWebPanel();
        expirationsPanel.setLayout(new VerticalFlowLayout());
        WebPanel t = ComponentFactory.getWebPanel();
        t.add(criteriaPanel);
        t.add(expirationsPanel);
        t.setLayout(new GridLayout(2,1));
        content.add(t,BorderLayout.WEST);
        content.add(getDetailsPanel(),BorderLayout.EAST);
        this.add(content);
	}
	
    /**
     * Replaces detailsPanel with a fresh vertical panel on every call; chartProgress later refills
     * whatever instance this leaves in the field.
     */
    private WebPanel getDetailsPanel()
    {
    	this.detailsPanel = ComponentFactory.getWebPanel();
    	detailsPanel.setLayout(new VerticalFlowLayout());
        return detailsPanel;
    }
	   /**
	    * Builds the first chart over longAVol_ShortBVol, with days on the x-axis and PnL on the
	    * y-axis, and returns it wrapped in a BorderLayout panel.
	    */
	   public WebPanel getLongAVolShortBVol()
	    {
	    	
	        final NumberAxis xAxis = new NumberAxis("Days");
	        // Neither axis is forced to include zero, so the view fits the simulated range.
	        xAxis.setAutoRangeIncludesZero(false);
	        xAxis.setAxisLinePaint(Color.LIGHT_GRAY);
	        xAxis.setTickLabelPaint(Color.LIGHT_GRAY);
	        xAxis.setLabelPaint(Color.LIGHT_GRAY);
	        xAxis.setLabelFont(new Font("Verdana",Font.PLAIN,14));
	        xAxis.setTickLabelFont(new Font("Verdana",Font.PLAIN,14));
	        final NumberAxis yAxis = new NumberAxis("PnL");
	        yAxis.setAutoRangeIncludesZero(false);
	        yAxis.setAxisLinePaint(Color.LIGHT_GRAY);
	        yAxis.setTickLabelPaint(Color.LIGHT_GRAY);
	        yAxis.setLabelPaint(Color.LIGHT_GRAY);
	        yAxis.setLabelFont(new Font("Verdana",Font.PLAIN,14));
	        yAxis.setTickLabelFont(new Font("Verdana",Font.PLAIN,14));
	        final XYSplineRenderer renderer1 = new XYSplineRenderer();
	        // A 1-pixel cross is the default shape, and turning off auto-population makes every
	        // series use it instead of one shape per series.
	        renderer1.setDefaultShape(ShapeUtilities.createRegularCross(1,1));
	        renderer1.setAutoPopulateSeriesShape(false);
	        longAVol_ShortBVol_plot = new XYPlot(longAVol_ShortBVol, xAxis, yAxis, renderer1);
	        longAVol_ShortBVol_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
	        longAVol_ShortBVol_plot.setDomainGridlinePaint(Color.DARK_GRAY);
	        longAVol_ShortBVol_plot.setRangeGridlinePaint(Color.DARK_GRAY);
	        longAVol_ShortBVol_plot.setAxisOffset(new RectangleInsets(4D, 4D, 4D, 4D));
	        longAVol_ShortBVol_plot.setOutlineVisible(false);
	        longAVol_ShortBVol_plot.setDomainCrosshairVisible(true);
	        // The plot's own domain crosshair snaps to the nearest data point rather than
	        // following the cursor freely.
	        longAVol_ShortBVol_plot.setDomainCrosshairLockedOnData(true);
	        longAVol_ShortBVol_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
	        longAVol_ShortBVol_plot.setRangeCrosshairVisible(false);
	        // The final false disables the legend, which keeps the per-path series keys from being
	        // listed.
	        longAVol_ShortBVol_chart = new JFreeChart("Long A Vol, Short B Vol",JFreeChart.DEFAULT_TITLE_FONT, longAVol_ShortBVol_plot, false);
	        longAVol_ShortBVol_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
	        longAVol_ShortBVol_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
	        longAVol_ShortBVol_chart.addChangeListener(this);
	        // Registering this panel as progress listener is what makes chartProgress rebuild the
	        // metrics after each draw.
	        longAVol_ShortBVol_chart.addProgressListener(this);
	        longAVol_ShortBVol_panel = new ChartPanel(longAVol_ShortBVol_chart);
	        WebPanel p = ComponentFactory.getWebPanel();
	        p.setLayout(new BorderLayout());
	        p.add(longAVol_ShortBVol_panel,BorderLayout.CENTER);
	        return p;
	    }
	    
	    /**
	     * Mirror of getLongAVolShortBVol for the second chart, over shortAVol_LongBVol.
	     */
	    public WebPanel getShortAVolLongBVol()
	    {
	    	
	        final NumberAxis xAxis = new NumberAxis("Days");
	        xAxis.setAutoRangeIncludesZero(false);
	        xAxis.setAxisLinePaint(Color.LIGHT_GRAY);
	        xAxis.setTickLabelPaint(Color.LIGHT_GRAY);
	        xAxis.setLabelPaint(Color.LIGHT_GRAY);
	        xAxis.setLabelFont(new Font("Verdana",Font.PLAIN,14));
	        xAxis.setTickLabelFont(new Font("Verdana",Font.PLAIN,14));
	        final NumberAxis yAxis = new NumberAxis("PnL");
	        yAxis.setAutoRangeIncludesZero(false);
	        yAxis.setAxisLinePaint(Color.LIGHT_GRAY);
	        yAxis.setTickLabelPaint(Color.LIGHT_GRAY);
	        yAxis.setLabelPaint(Color.LIGHT_GRAY);
	        yAxis.setLabelFont(new Font("Verdana",Font.PLAIN,14));
	        yAxis.setTickLabelFont(new Font("Verdana",Font.PLAIN,14));
	        final XYSplineRenderer renderer1 = new XYSplineRenderer();
	        renderer1.setDefaultShape(ShapeUtilities.createRegularCross(1,1));
	        renderer1.setAutoPopulateSeriesShape(false);
	        shortAVol_LongBVol_plot = new XYPlot(shortAVol_LongBVol, xAxis, yAxis, renderer1);
	        shortAVol_LongBVol_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
	        shortAVol_LongBVol_plot.setDomainGridlinePaint(Color.DARK_GRAY);
	        shortAVol_LongBVol_plot.setRangeGridlinePaint(Color.DARK_GRAY);
	        shortAVol_LongBVol_plot.setAxisOffset(new RectangleInsets(4D, 4D, 4D, 4D));
	        shortAVol_LongBVol_plot.setOutlineVisible(false);
	        shortAVol_LongBVol_plot.setDomainCrosshairVisible(true);
	        shortAVol_LongBVol_plot.setDomainCrosshairLockedOnData(true);
	        shortAVol_LongBVol_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
	        shortAVol_LongBVol_plot.setRangeCrosshairVisible(false);
	        shortAVol_LongBVol_chart = new JFreeChart("Short A Vol, Long B Vol",JFreeChart.DEFAULT_TITLE_FONT, shortAVol_LongBVol_plot, false);
	        shortAVol_LongBVol_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
	        shortAVol_LongBVol_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
	        shortAVol_LongBVol_chart.addChangeListener(this);
	        shortAVol_LongBVol_chart.addProgressListener(this);
	        shortAVol_LongBVol_panel = new ChartPanel(shortAVol_LongBVol_chart);
	        WebPanel p = ComponentFactory.getWebPanel();
	        p.setLayout(new BorderLayout());
	        p.add(shortAVol_LongBVol_panel,BorderLayout.CENTER);
	        return p;
	    }
	    
	    /**
	     * Adds one XYSeries per path in eobj.hypothetical_longA, keyed key plus path index, with
	     * day index as x. For key "ABC" and three paths this gives series "ABC0", "ABC1", "ABC2".
	     * The return value is always 0, and eobj must already be set.
	     */
	    private int longAVolShortBVolSeries(String key)
	    {
	    	XYSeries data = null;
			for(int i = 0; i < eobj.hypothetical_longA.size(); i++)
			{
				data = new XYSeries(key + i);
				for(int j = 0; j < eobj.hypothetical_longA.get(i).size(); j++)
				{
					data.add(j,eobj.hypothetical_longA.get(i).get(j));
				}
				// Every caller clears the collection just before this runs, so keys from an
				// earlier run never clash with the new ones.
				longAVol_ShortBVol.addSeries(data);
			}
	    	return 0;
	    }
	    
	    /**
	     * Same as longAVolShortBVolSeries but reads eobj.hypothetical_longB and fills the second
	     * chart's dataset.
	     */
	    private int shortAVolLongBVolSeries(String key)
	    {
	    	XYSeries data = null;
			for(int i = 0; i < eobj.hypothetical_longB.size(); i++)
			{
				data = new XYSeries(key + i);
				for(int j = 0; j < eobj.hypothetical_longB.get(i).size(); j++)
				{
					data.add(j,eobj.hypothetical_longB.get(i).get(j));
				}
				shortAVol_LongBVol.addSeries(data);
			}
	    	return 0;
	    }	
	    
		/**
		 * Prices the paired trade for one expiration and stores the simulation in mc and the paths
		 * in eobj. With first_expiry set, str is ignored and the first expiration of each series
		 * is used; otherwise A's expiration must match str, ignoring case.
		 */
		private void monteCarloHelper(String str,boolean first_expiry)
		{
		   // Current prices and vols are the last elements of the stored lists; an empty list
		   // throws here before anything is simulated.
		   double A = stockA.get(stockA.size()-1).doubleValue();
		   double B = stockB.get(stockB.size()-1).doubleValue();
		   OGreeks og = new OGreeks();
		   double sigmaA = volA.get(volA.size()-1).doubleValue();
		   double sigmaB = volB.get(volB.size()-1).doubleValue();
		   // Each side is a put plus a call: both long on A and both short on B. Index i of the
		   // type, side, strike and implied-vol lists describes one leg, so these lists must stay
		   // the same length.
		   ArrayList<String> typeA = new ArrayList<String>();
		   typeA.add("Put");
		   typeA.add("Call");
		   ArrayList<String> sideA = new ArrayList<String>();
		   sideA.add("Long");
		   sideA.add("Long");
		   ArrayList<String> typeB = new ArrayList<String>();
		   typeB.add("Put");
		   typeB.add("Call");
		   ArrayList<String> sideB = new ArrayList<String>();
		   sideB.add("Short");
		   sideB.add("Short");
		   ArrayList<Double> ivolA = new ArrayList<Double>();
		   ArrayList<Double> strikesA = new ArrayList<Double>();
		   ArrayList<Double> ivolB = new ArrayList<Double>();
		   ArrayList<Double> strikesB = new ArrayList<Double>();
		   // Stays 0 when no A expiration matches, which the clamp further down turns into 1.
		   int simulation_length = 0;
		   if(first_expiry)
		   {
			   // only the first listed expiration of each series is used
			   Iterator iterator = ocA.getExpirations().iterator();
			   if(iterator.hasNext())
			   {
				   OptionExpiration oe = (OptionExpiration) iterator.next();
				   long today = System.currentTimeMillis();
				   Date expiration = oe.getAtmOptionPair().getCall().getExpirationDate();
				   // Days to expiry come from the ATM call's expiration time minus now, in
				   // milliseconds per day, then truncated by the int cast. An expiry 36 hours away
				   // gives 1.5, which becomes 1; an expiry already past gives a negative value.
				   double days = (expiration.getTime()-today)/86400000D;
				   simulation_length = (int)days;
				   // Both legs share the ATM strike, and below, the implied vol backed out from
				   // the call's bid/ask midpoint. For bid 2.00 and ask 2.40 the mid is 2.20.
				   strikesA.add(oe.getAtmOptionPair().getStrike());
				   strikesA.add(oe.getAtmOptionPair().getStrike());
				   double call_bid = oe.getAtmOptionPair().getCall().getBid();
				   double call_ask = oe.getAtmOptionPair().getCall().getAsk();
				   double call_mid = (call_bid+call_ask)/2.00D;
				   double iv = og.calcImplied(oe.getAtmOptionPair().getCall(), A, call_mid, System.currentTimeMillis());
				   ivolA.add(iv);
				   ivolA.add(iv);
			   }
			   // In this branch B's horizon is not computed; the run length comes from A's
			   // expiration alone.
			   Iterator iterator2 = ocB.getExpirations().iterator();
			   if(iterator2.hasNext())
			   {
				   OptionExpiration oe2 = (OptionExpiration) iterator2.next();
				   strikesB.add(oe2.getAtmOptionPair().getStrike());
				   strikesB.add(oe2.getAtmOptionPair().getStrike());
				   double call_bid = oe2.getAtmOptionPair().getCall().getBid();
				   double call_ask = oe2.getAtmOptionPair().getCall().getAsk();
				   double call_mid = (call_bid+call_ask)/2.00D;
				   double iv = og.calcImplied(oe2.getAtmOptionPair().getCall(), B, call_mid, System.currentTimeMillis());
				   ivolB.add(iv);
				   ivolB.add(iv);
			   }			   
			   
		   }
		   else
		   {
			   for(OptionExpiration oe : ocA.getExpirations())
			   {
				   // If several A expirations match str, each one appends two more legs and
				   // overwrites simulation_length with its own day count.
				   if(oe.getStrExpiration().compareToIgnoreCase(str) == 0)
				   {
				       long today = System.currentTimeMillis();
				       Date expiration = oe.getAtmOptionPair().getCall().getExpirationDate();
					   double days = (expiration.getTime()-today)/86400000D;
					   simulation_length = (int)days;
					   strikesA.add(oe.getAtmOptionPair().getStrike());
					   strikesA.add(oe.getAtmOptionPair().getStrike());
					   double call_bid = oe.getAtmOptionPair().getCall().getBid();
					   double call_ask = oe.getAtmOptionPair().getCall().getAsk();
					   double call_mid = (call_bid+call_ask)/2.00D;
					   double iv = og.calcImplied(oe.getAtmOptionPair().getCall(), A, call_mid, System.currentTimeMillis());

					   ivolA.add(iv);
					   ivolA.add(iv);
				   }
			   }
			   // Series B is matched by the same expiration string as A; if B lists no identical
			   // date string, the B expiration nearest in days is used.
			   String strB = expirationOrNearest(ocB, str, System.currentTimeMillis() + simulation_length * 86400000L);
			   // Only B expirations whose name equals strB contribute legs; when B lists none, the
			   // B lists stay empty.
			   for(OptionExpiration oe2 : ocB.getExpirations())
			   {
				   if(oe2.getStrExpiration().compareToIgnoreCase(strB) == 0)
				   {
					   strikesB.add(oe2.getAtmOptionPair().getStrike());
					   strikesB.add(oe2.getAtmOptionPair().getStrike());
					   double call_bid = oe2.getAtmOptionPair().getCall().getBid();
					   double call_ask = oe2.getAtmOptionPair().getCall().getAsk();
					   double call_mid = (call_bid+call_ask)/2.00D;
					   double iv = og.calcImplied(oe2.getAtmOptionPair().getCall(), B, call_mid, System.currentTimeMillis());
					   ivolB.add(iv);
					   ivolB.add(iv);
				   }
			   }				   
		   }
		   // The statistics panel gets the day count before the zero clamp, so it can show 0 while
		   // the simulation runs for 1 day.
		   statisticsPanel.length = simulation_length;

		   if(simulation_length == 0)
		   {
			   simulation_length = 1;
		   }
		   // The simulation runs for simulation_length days over the historical closes plus the
		   // current sigmas, strikes, types, sides and implied vols of both sides.
		   mc = cholesky.getMonteCarloPairsThreaded(stockA, stockB, sigmaA, sigmaB, strikesA, typeA, sideA, ivolA, 
			                                        strikesB, typeB, sideB, ivolB, simulation_length, 100);
		   // Horizons of 20 days or fewer skip the expectation step and plot a single zero point
		   // instead.
		   if(simulation_length > 20)
		   {
		     eobj = expectation.getExpectationThreaded(mc.std1,mc.mu1,mc.std2,mc.mu2,100);
		   }
		   else
		   {
			   // too short to simulate: plot a single flat point
			   eobj = new ExpectationObj();
			   ArrayList<Double> temp = new ArrayList<Double>();
			   temp.add(0.00D);
			   // The same one-element list is added to both sides, so both charts show one flat
			   // point at day 0.
			   eobj.hypothetical_longA.add(temp);
			   eobj.hypothetical_longB.add(temp);
		   }
		}
		
		/**
		 * Rebuilds the ticker field and the expiration checkboxes for ocA, clears both charts, and
		 * simulates the first expiration straight away.
		 */
		private void updatePanels()
		{
            // Handles Enter in the ticker field: it reloads B as the upper-cased ticker and reruns
            // the simulation on the first expiration of A and B.
            ActionListener ticker_al = new ActionListener()
            {
 	           public void actionPerformed(ActionEvent e)
	           {
	        	   String str = e.getActionCommand();
	        	   str = str.toUpperCase();
	        	   boolean found = true;
	        	   longAVol_ShortBVol.removeAllSeries();
	        	   shortAVol_LongBVol.removeAllSeries();
	        	   ocB = Util.loadOptionSeries(str);
	        	   // The snapshot is loaded into the new series before its expirations are read by
	        	   // monteCarloHelper.
	        	   ocB.initWithSnapshot();
	        	   DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
	        	   Calendar c = Calendar.getInstance();
	               // History is requested from 1825 days before today, at daily resolution, with
	               // the start date formatted as yyyy-MM-dd.
	               c.add(Calendar.DAY_OF_YEAR,-1825);
	        	   OEvvetiaHistory_Rec rec_1 = OEvvetiaAPI.getHistory(str,"daily",sformatter.format(c.getTime()));
	        	   VolatilityMethodsParameters t1 = new VolatilityMethodsParameters();
	        	   t1.init(rec_1);
	        	   // stockB and volB are replaced before monteCarloHelper runs, so the new
	        	   // ticker's last close and last Yang-Zhang value become B's current price and
	        	   // sigma.
	        	   stockB = t1.getClose();
	               VolatilityMethods VM = new VolatilityMethods();
	               volB = VM.getYangZhang(t1);
	               try
	        	   {
	            	  longAVol_ShortBVol.getSeries(str);
	            	  shortAVol_LongBVol.getSeries(str);
	        	   }
	        	   catch(Exception ex)
	        	   {
	        		   found = false;
	        	   }
	        	   if(found)
	        	   {
	        		   longAVol_ShortBVol.removeAllSeries();
	        		   shortAVol_LongBVol.removeAllSeries();
	        	   }
	        	   else
	        	   {
	        		   // Runs on the first expiration of each series whatever checkbox is ticked,
	        		   // and keys the new series by the ticker.
	        		   monteCarloHelper(str,true);
	        		   longAVolShortBVolSeries(str);
	        		   shortAVolLongBVolSeries(str);
	        	   }
					// Makes both charts redraw, and through chartProgress, refresh the metrics for
					// the new mc.
					longAVol_ShortBVol_chart.fireChartChanged();
					shortAVol_LongBVol_chart.fireChartChanged();
	           }
            };
			// Shared by every expiration checkbox. The action command is the expiration string,
			// and any toggle, whether checking or unchecking, clears both charts and reruns the
			// simulation for that expiration.
			ActionListener al = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					     String str = e.getActionCommand();
					     boolean found = true;
					     longAVol_ShortBVol.removeAllSeries();
					     shortAVol_LongBVol.removeAllSeries();
						 try
						 {
							 longAVol_ShortBVol.getSeries(str);
							 shortAVol_LongBVol.getSeries(str);
						 }
						 catch(Exception ex)
						 {
							 found = false;
						 }
						 if(found)
						 {
						     longAVol_ShortBVol.removeAllSeries();
						     shortAVol_LongBVol.removeAllSeries();
						 }
						 else
						 {
							 // Runs the simulation with B matched to the same expiration string,
							 // or to B's nearest expiration in days when B lists no such string.
							 monteCarloHelper(str,false);
			        		   longAVolShortBVolSeries(str);
			        		   shortAVolLongBVolSeries(str);
						 }
							longAVol_ShortBVol_chart.fireChartChanged();
							shortAVol_LongBVol_chart.fireChartChanged();
				}
			};
	        criteriaPanel.removeAll();
	        expirationsPanel.removeAll();
	        longAVol_ShortBVol.removeAllSeries();
	        shortAVol_LongBVol.removeAllSeries();
	        criteriaPanel.add(Box.createVerticalStrut(40));
	        criteriaPanel.add(ComponentFactory.getValueLabel("Enter Ticker: "));
	        criteriaPanel.add(Box.createVerticalStrut(10));
			// The ticker listener fires when Enter is pressed in this field.
			WebTextField pair = new WebTextField(); 
			pair.addActionListener(ticker_al);
			criteriaPanel.add(pair);
	        criteriaPanel.add(Box.createVerticalStrut(5));
	        int count = 0;
	        expirationsPanel.add(Box.createVerticalStrut(40));
	        expirationsPanel.add(ComponentFactory.getValueLabel("Expirations"));
	        expirationsPanel.add(Box.createVerticalStrut(10));
			for(OptionExpiration exp : ocA.getExpirations())
			{ 
				WebCheckBox c = new WebCheckBox(exp.getStrExpiration());
				c.setActionCommand(exp.getStrExpiration());
				c.addActionListener(al);
				expirationsPanel.add(c); 
				expirationsPanel.add(Box.createVerticalStrut(5));
				// Only the first listed expiration is pre-selected and simulated here. setSelected
				// fires no action event, so the calls below do the work that al would otherwise
				// do.
				if(count < 1)
				{
					c.setSelected(true);
					String str = c.getText();
					monteCarloHelper(str,false);
	        		   longAVolShortBVolSeries(str);
	        		   shortAVolLongBVolSeries(str);
				}
				count++;
			}
        // Both panels had components removed and added, so they are revalidated and repainted to
        // show the new controls.
        expirationsPanel.revalidate();
        expirationsPanel.repaint();
        criteriaPanel.revalidate();
        criteriaPanel.repaint(); 			
		}
		
		/**
		 * Stores the given lists and series for both sides plus the statistics panel, then
		 * rebuilds the controls and runs the first simulation. ocA must be non-null, because
		 * updatePanels iterates its expirations.
		 */
		public void setData(ArrayList<Double> stockA,ArrayList<Double> volA,OptionSeries ocA,ArrayList<Double> stockB,ArrayList<Double> volB, OptionSeries ocB, StatisticsPanel sP)
		{
			try
			{
				this.ocA = ocA;
				this.ocB = ocB;
				this.stockA = stockA;
				this.stockB = stockB;
				this.volA = volA;
				this.volB = volB;
				statisticsPanel = sP;
			}
			catch(Exception e)
			{
				Util.handleException(e);
			}
			updatePanels();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
		}

		@Override
		public void chartChanged(ChartChangeEvent event) {
			
		}

		/**
		 * Once either chart finishes drawing, the whole metrics column is rebuilt from mc: one
		 * heading, then for each chart its average win, average loss, average PnL, probability of
		 * profit, standard deviation and drift.
		 */
		@Override
        public void chartProgress(ChartProgressEvent e) 
        {
            // Other progress events, such as drawing started, are ignored, so the rebuild happens
            // once per completed draw.
            if (e.getType() != ChartProgressEvent.DRAWING_FINISHED)
            {
                return;
            } 
            // Progress events can arrive while these fields are still unassigned, for example
            // during construction, and rebuilding then would dereference null.
            if(longAVol_ShortBVol_panel == null)
            {
            	return;
            }
            if(shortAVol_LongBVol_panel == null)
            {
            	return;
            }   
            if(detailsPanel == null)
            {
            	return;
            }
            if(mc == null)
            {
            	// Placeholder used before the first simulation; only average_pnl and
            	// probability_of_profit are set explicitly.
            	mc = new MonteCarloObject();
            	mc.average_pnl = 0.00D;
            	mc.probability_of_profit = 0.00D;
            }
            detailsPanel.removeAll();
            detailsPanel.add(Box.createVerticalStrut(50));
            detailsPanel.add(ComponentFactory.getTHLabel("Stochastic Simulation Metrics"));
            detailsPanel.add(Box.createVerticalStrut(10));
            JFreeChart c = longAVol_ShortBVol_chart;
            if(c != null)
            {
            	detailsPanel.add(Box.createVerticalStrut(50));
                detailsPanel.add(ComponentFactory.getTHLabel("Long A Vol, Short B Vol"));
                detailsPanel.add(Box.createVerticalStrut(10));
                WebLabel win = ComponentFactory.getSimpleLabel("Average Win");
                WebPanel w = ComponentFactory.getWebPanel();
                w.setLayout(new HorizontalFlowLayout());
                // Each row is a label, a 10-pixel gap and the value formatted by Util.fDouble;
                // this section reads mc's suffix-1 fields.
                w.add(win,Box.createHorizontalStrut(10),ComponentFactory.getValueLabel(Util.fDouble(mc.average_win1)));
                WebLabel loss = ComponentFactory.getSimpleLabel("Average Loss");
                WebPanel l = ComponentFactory.getWebPanel();
                l.setLayout(new HorizontalFlowLayout());
                l.add(loss,Box.createHorizontalStrut(10),ComponentFactory.getValueLabel(Util.fDouble(mc.average_loss1)));
                WebLabel a_pnl = ComponentFactory.getSimpleLabel("Average PnL");
                WebPanel pnl = ComponentFactory.getWebPanel();
                pnl.setLayout(new HorizontalFlowLayout());
                pnl.add(a_pnl,Box.createHorizontalStrut(10),ComponentFactory.getValueLabel(Util.fDouble(mc.average_pnl1)));
                WebLabel pop = ComponentFactory.getSimpleLabel("Probability of Profit");
                WebPanel p = ComponentFactory.getWebPanel();
                p.setLayout(new HorizontalFlowLayout());
                p.add(pop,Box.createHorizontalStrut(10),ComponentFactory.getValueLabel(Util.fDouble(mc.probability_of_profit1)));
                WebLabel std = ComponentFactory.getSimpleLabel("Standard Deviation");
                WebPanel s = ComponentFactory.getWebPanel();
                s.setLayout(new HorizontalFlowLayout());
                s.add(std,Box.createHorizontalStrut(10),ComponentFactory.getValueLabel(Util.fDouble(mc.std1)));
                WebLabel mu = ComponentFactory.getSimpleLabel("Stochastic Drift");
                WebPanel m = ComponentFactory.getWebPanel();
                m.setLayout(new HorizontalFlowLayout());
                m.add(mu,Box.createHorizontalStrut(10),ComponentFactory.getValueLabel(Util.fDouble(mc.mu1)));
                detailsPanel.add(w);
                detailsPanel.add(l);
                detailsPanel.add(pnl);
                detailsPanel.add(p);
                detailsPanel.add(s);
                detailsPanel.add(m);
            }
            // Second section, built the same way from mc's suffix-2 fields.
            c = shortAVol_LongBVol_chart;
            if(c != null)
            {            	
                detailsPanel.add(Box.createVerticalStrut(50));
                detailsPanel.add(ComponentFactory.getTHLabel("Short A Vol, Long B Vol"));
                detailsPanel.add(Box.createVerticalStrut(10));
                WebLabel win = ComponentFactory.getSimpleLabel("Average Win");
                WebPanel w = ComponentFactory.getWebPanel();
                w.setLayout(new HorizontalFlowLayout());
                // Values here come from average_win2, average_loss2, average_pnl2,
                // probability_of_profit2, std2 and mu2.
                w.add(win,Box.createHorizontalStrut(10),ComponentFactory.getValueLabel(Util.fDouble(mc.average_win2)));
                WebLabel loss = ComponentFactory.getSimpleLabel("Average Loss");
                WebPanel l = ComponentFactory.getWebPanel();
                l.setLayout(new HorizontalFlowLayout());
                l.add(loss,Box.createHorizontalStrut(10),ComponentFactory.getValueLabel(Util.fDouble(mc.average_loss2)));
                WebLabel a_pnl = ComponentFactory.getSimpleLabel("Average PnL");
                WebPanel pnl = ComponentFactory.getWebPanel();
                pnl.setLayout(new HorizontalFlowLayout());
                pnl.add(a_pnl,Box.createHorizontalStrut(10),ComponentFactory.getValueLabel(Util.fDouble(mc.average_pnl2)));
                WebLabel pop = ComponentFactory.getSimpleLabel("Probability of Profit");
                WebPanel p = ComponentFactory.getWebPanel();
                p.setLayout(new HorizontalFlowLayout());
                p.add(pop,Box.createHorizontalStrut(10),ComponentFactory.getValueLabel(Util.fDouble(mc.probability_of_profit2)));
                WebLabel std = ComponentFactory.getSimpleLabel("Standard Deviation");
                WebPanel s = ComponentFactory.getWebPanel();
                s.setLayout(new HorizontalFlowLayout());
                s.add(std,Box.createHorizontalStrut(10),ComponentFactory.getValueLabel(Util.fDouble(mc.std2)));
                WebLabel mu = ComponentFactory.getSimpleLabel("Stochastic Drift");
                WebPanel m = ComponentFactory.getWebPanel();
                m.setLayout(new HorizontalFlowLayout());
                m.add(mu,Box.createHorizontalStrut(10),ComponentFactory.getValueLabel(Util.fDouble(mc.mu2)));
                detailsPanel.add(w);
                detailsPanel.add(l);
                detailsPanel.add(pnl);
                detailsPanel.add(p);
                detailsPanel.add(s);
                detailsPanel.add(m);            	
            }
            // Revalidation is needed because components were removed and added outside the normal
            // layout pass.
            detailsPanel.revalidate();
            detailsPanel.repaint();       	

        }
		   @Override
		   public void chartMouseClicked(ChartMouseEvent event) 
		   {
		   }

		   @Override
		  public void chartMouseMoved(ChartMouseEvent event) 
		  {
		  }	
			
			/**
			 * The name of the expiration of oc called name or, when oc lists none of that name,
			 * of its expiration nearest to the given time.
			 */
			static String expirationOrNearest(OptionSeries oc, String name, long time)
			{
				// Returns name unchanged on the first case-insensitive match. Otherwise it keeps
				// the expiration whose ATM call expiry is closest to time; because the comparison
				// is strict, a tie keeps the earlier-listed one. For a target 30 days out with
				// expirations at 28 and 35 days, the distances are 2 and 5, so the 28-day name is
				// returned. An empty series returns name.
				OptionExpiration nearest = null;
				for(OptionExpiration oe : oc.getExpirations())
				{
					if(oe.getStrExpiration().compareToIgnoreCase(name) == 0)
						return name;
					if(nearest == null || Math.abs(oe.getAtmOptionPair().getCall().getExpirationDate().getTime() - time)
							< Math.abs(nearest.getAtmOptionPair().getCall().getExpirationDate().getTime() - time))
						nearest = oe;
				}
				return nearest == null ? name : nearest.getStrExpiration();
			}

			/**
			 * Exposes the superclass UI delegate under a separate name.
			 */
			public ComponentUI getUI_2()
			{
				return super.getUI();
			}
}
