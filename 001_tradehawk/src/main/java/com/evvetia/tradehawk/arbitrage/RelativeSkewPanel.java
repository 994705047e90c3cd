/*
 * Shows implied-volatility term structures for one or more tickers in four charts, each plotted
 * against expiration position: at-the-money calls, calls near an upside expected-move strike, puts
 * near a downside one, and the put-minus-call difference. setData, or a ticker typed into the
 * criteria field, builds the series in a fixed order. ATMSeries fills expected_move, CallSeries
 * and PutSeries read it and fill call_skew and put_skew, and RiskReversalSeries combines those two
 * before both buffers are cleared. A ticker's series sits at the same index in all four
 * collections and in all_expirations. chartProgress relies on that alignment when it lists the
 * values under each plot's domain crosshair after a redraw.
 */
package com.evvetia.tradehawk.arbitrage;

import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.button.WebButton;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionPair;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.greeks.OGreeks;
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

import javax.swing.Box;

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
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.util.ShapeUtilities;

/**
 * Registers itself as change, progress and mouse listener on every chart and panel, but only
 * chartProgress does any work.
 */
public class RelativeSkewPanel extends WebPanel implements ChartMouseListener, ChartProgressListener, ChartChangeListener, ActionListener {
	
	/**
	 * Source of every plotted volatility, via calcImplied with the option, stockPrice, the bid/ask
	 * mid and the current time in milliseconds.
	 */
	private OGreeks og = new OGreeks();
	
	/**
	 * Underlying price shared by all four series builders. It is set from the last element of
	 * setData's list or from the last daily close fetched for a typed ticker, and must be set
	 * before the builders run.
	 */
	private double stockPrice;
	
	/**
	 * One collection per chart. Each ticker adds one series, keyed by its ticker string, to all
	 * four, so series index i means the same ticker in each.
	 */
	private XYSeriesCollection atm_dataset = new XYSeriesCollection();
	private XYSeriesCollection call_dataset = new XYSeriesCollection();
	private XYSeriesCollection put_dataset = new XYSeriesCollection();
	private XYSeriesCollection risk_reversal_dataset = new XYSeriesCollection();
	
	/**
	 * Expiration strings, one list per ATM series and in atm_dataset's series order. Entry i, item
	 * k labels the point at x = k of series i in every chart.
	 */
	ArrayList<ArrayList<String>> all_expirations = new ArrayList<ArrayList<String>>();
	
	private XYPlot atm_plot;
	private XYPlot call_plot;
	private XYPlot put_plot;
	private XYPlot risk_reversal_plot;
	
	private JFreeChart atm_chart;
	private JFreeChart call_chart;
	private JFreeChart put_chart;
	private JFreeChart risk_reversal_chart;
	
	private ChartPanel atm_panel;
	private ChartPanel call_panel;
	private ChartPanel put_panel;
	private ChartPanel risk_reversal_panel;
	
	private WebPanel detailsPanel;
	private WebPanel criteriaPanel;
	
	/**
	 * Overlay crosshairs start at NaN and nothing here moves them. The values listed in the
	 * details panel come from each plot's own domain crosshair instead.
	 */
	private Crosshair xCrosshair;
    private Crosshair yCrosshair;
	
    /**
     * Expected move per expiration of the most recently built ATM series, read by CallSeries and
     * PutSeries by position.
     */
    private ArrayList<Double> expected_move = new ArrayList<Double>();
	
	/**
	 * Scratch buffers filled by CallSeries and PutSeries and read by RiskReversalSeries; cleared
	 * after every ticker is added or toggled.
	 */
	private ArrayList<Double> call_skew = new ArrayList<Double>();
	ArrayList<Double> put_skew = new ArrayList<Double>();
	
	/**
	 * init must run first because it creates the four ChartPanel fields that the overlay and mouse
	 * listener attach to. One overlay instance is shared by all four panels, so any crosshair
	 * value set on it would show on every chart.
	 */
	public RelativeSkewPanel() {
		init();
		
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
 
        atm_panel.addOverlay(crosshairOverlay);
        call_panel.addOverlay(crosshairOverlay);
        put_panel.addOverlay(crosshairOverlay);
        risk_reversal_panel.addOverlay(crosshairOverlay);
        
        atm_panel.addChartMouseListener(this);
        call_panel.addChartMouseListener(this);
        put_panel.addChartMouseListener(this);
        risk_reversal_panel.addChartMouseListener(this);

	}
	
	private void init() {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());
	
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new BorderLayout());
		
		// Holds the four charts in a 2x2 grid filled row by row, with ATM and call on top and put
		// and risk reversal below.
		WebPanel f = ComponentFactory.getWebPanel();
		f.add(getATMPanel());
		f.add(getCallPanel());
		f.add(getPutPanel());
		f.add(getRiskReversalPanel());
		f.setLayout(new GridLayout(2,2));
		
		
		content.add(f, BorderLayout.CENTER);
		
		// Left empty here; updatePanels later fills it with the ticker field and clear button.
		criteriaPanel = ComponentFactory.getWebPanel();
		criteriaPanel.setLayout(new VerticalFlowLayout());
		content.add(criteriaPanel, BorderLayout.WEST);
		
		content.add(getDetailsPanel(),BorderLayout.EAST);
		
		
		this.add(content);
	}
	
	/**
	 * Creates a new detailsPanel on each call and stores it in the field, so chartProgress writes
	 * into whichever panel was made last.
	 */
	private WebPanel getDetailsPanel() {
		detailsPanel = ComponentFactory.getWebPanel();
		detailsPanel.setLayout(new VerticalFlowLayout());
		return detailsPanel;
	}
	
	
	/**
	 * Builds the ATM chart and stores its plot, chart and ChartPanel in fields that the
	 * constructor and chartProgress read. Returns only a wrapper panel, so code needing the
	 * ChartPanel must use atm_panel.
	 */
	public WebPanel getATMPanel() {
        
		NumberAxis xAxis = new NumberAxis("Expiration");
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		xAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		xAxis.setLabelPaint(Color.LIGHT_GRAY);
		xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
		
		NumberAxis yAxis = new NumberAxis("Implied Volatility");
		// Lets the volatility axis fit the data range instead of always stretching down to zero.
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		yAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		yAxis.setLabelPaint(Color.LIGHT_GRAY);
		yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
		
		XYSplineRenderer renderer1 = new XYSplineRenderer();
		// Every point is drawn as the same small cross, because per-series shape assignment is
		// turned off on the next line.
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(1, 1));
		renderer1.setAutoPopulateSeriesShape(false);

		atm_plot = new XYPlot(atm_dataset, xAxis, yAxis, renderer1);
		atm_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		atm_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		atm_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		atm_plot.setAxisOffset(new RectangleInsets(4.0, 4.0, 4.0, 4.0));
		atm_plot.setOutlineVisible(false);
		atm_plot.setDomainCrosshairVisible(true);
		// Locking snaps the domain crosshair to the x of a plotted point, which chartProgress then
		// matches exactly with ==.
		atm_plot.setDomainCrosshairLockedOnData(true);
		atm_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		atm_plot.setRangeCrosshairVisible(false);

		atm_chart = new JFreeChart("ATM Implied Volatility", JFreeChart.DEFAULT_TITLE_FONT, atm_plot, true);
		atm_chart.getLegend().setItemPaint(Color.white);
		atm_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
		atm_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
		atm_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		atm_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
		atm_chart.addChangeListener(this);
		// The progress listener is what makes chartProgress refresh the details panel after each
		// redraw.
		atm_chart.addProgressListener(this);
		
		atm_panel = new ChartPanel(atm_chart);
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(atm_panel, BorderLayout.CENTER);

		return p;
	}
	

	
	/**
	 * Same construction as getATMPanel for call_dataset, setting call_plot, call_chart and
	 * call_panel.
	 */
	public WebPanel getCallPanel() {
        
		NumberAxis xAxis = new NumberAxis("Expiration");
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		xAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		xAxis.setLabelPaint(Color.LIGHT_GRAY);
		xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
		
		NumberAxis yAxis = new NumberAxis("Implied Volatility");
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		yAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		yAxis.setLabelPaint(Color.LIGHT_GRAY);
		yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
		
		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(1, 1));
		renderer1.setAutoPopulateSeriesShape(false);

		call_plot = new XYPlot(call_dataset, xAxis, yAxis, renderer1);
		call_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		call_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		call_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		call_plot.setAxisOffset(new RectangleInsets(4.0, 4.0, 4.0, 4.0));
		call_plot.setOutlineVisible(false);
		call_plot.setDomainCrosshairVisible(true);
		call_plot.setDomainCrosshairLockedOnData(true);
		call_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		call_plot.setRangeCrosshairVisible(false);

		call_chart = new JFreeChart("Call Tail Implied Volatility", JFreeChart.DEFAULT_TITLE_FONT, call_plot, true);
		call_chart.getLegend().setItemPaint(Color.white);
		call_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
		call_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
		call_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		call_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
		call_chart.addChangeListener(this);
		call_chart.addProgressListener(this);
		
		call_panel = new ChartPanel(call_chart);
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(call_panel, BorderLayout.CENTER);

		return p;
	}
	
	/**
	 * Same construction as getATMPanel for put_dataset, setting put_plot, put_chart and put_panel.
	 */
	public WebPanel getPutPanel() {
        
		NumberAxis xAxis = new NumberAxis("Expiration");
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		xAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		xAxis.setLabelPaint(Color.LIGHT_GRAY);
		xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
		
		NumberAxis yAxis = new NumberAxis("Implied Volatility");
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		yAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		yAxis.setLabelPaint(Color.LIGHT_GRAY);
		yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
		
		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(1, 1));
		renderer1.setAutoPopulateSeriesShape(false);

		put_plot = new XYPlot(put_dataset, xAxis, yAxis, renderer1);
		put_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		put_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		put_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		put_plot.setAxisOffset(new RectangleInsets(4.0, 4.0, 4.0, 4.0));
		put_plot.setOutlineVisible(false);
		put_plot.setDomainCrosshairVisible(true);
		put_plot.setDomainCrosshairLockedOnData(true);
		put_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		put_plot.setRangeCrosshairVisible(false);

		put_chart = new JFreeChart("Put Tail Implied Volatility", JFreeChart.DEFAULT_TITLE_FONT, put_plot, true);
		put_chart.getLegend().setItemPaint(Color.white);
		put_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
		put_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
		put_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		put_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
		put_chart.addChangeListener(this);
		put_chart.addProgressListener(this);
		
		put_panel = new ChartPanel(put_chart);
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(put_panel, BorderLayout.CENTER);

		return p;
	}
	
	/**
	 * Same construction as getATMPanel for risk_reversal_dataset, setting its plot, chart and
	 * panel fields.
	 */
	public WebPanel getRiskReversalPanel() {
        
		NumberAxis xAxis = new NumberAxis("Expiration");
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		xAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		xAxis.setLabelPaint(Color.LIGHT_GRAY);
		xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
		
		NumberAxis yAxis = new NumberAxis("Implied Volatility");
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		yAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		yAxis.setLabelPaint(Color.LIGHT_GRAY);
		yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
		
		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(1, 1));
		renderer1.setAutoPopulateSeriesShape(false);

		risk_reversal_plot = new XYPlot(risk_reversal_dataset, xAxis, yAxis, renderer1);
		risk_reversal_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		risk_reversal_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		risk_reversal_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		risk_reversal_plot.setAxisOffset(new RectangleInsets(4.0, 4.0, 4.0, 4.0));
		risk_reversal_plot.setOutlineVisible(false);
		risk_reversal_plot.setDomainCrosshairVisible(true);
		risk_reversal_plot.setDomainCrosshairLockedOnData(true);
		risk_reversal_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		risk_reversal_plot.setRangeCrosshairVisible(false);

		risk_reversal_chart = new JFreeChart("Risk Reversal Implied Volatility", JFreeChart.DEFAULT_TITLE_FONT, risk_reversal_plot, true);
		risk_reversal_chart.getLegend().setItemPaint(Color.white);
		risk_reversal_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
		risk_reversal_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
		risk_reversal_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		risk_reversal_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
		risk_reversal_chart.addChangeListener(this);
		risk_reversal_chart.addProgressListener(this);
		
		risk_reversal_panel = new ChartPanel(risk_reversal_chart);
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(risk_reversal_panel, BorderLayout.CENTER);

		return p;
	}
	

	
	/**
	 * Plots one point per expiration, with x as its position 0, 1, 2... and y as the implied
	 * volatility of the ATM call priced at its bid/ask mid. It also appends the expiration strings
	 * to all_expirations. It must run before CallSeries and PutSeries for the same option series,
	 * because they read expected_move.
	 */
	private XYSeries ATMSeries(OptionSeries oc, String key) {
		
		ArrayList<String> temp = new ArrayList<String>();
		XYSeries data = null;
		data = new XYSeries(key);

		// expected moves are indexed per expiration of the series being built
		expected_move.clear();

		int count = 0;
		for (OptionExpiration e : oc.getExpirations()) {
			
			double bid = e.getAtmOptionPair().getCall().getBid();
			double ask = e.getAtmOptionPair().getCall().getAsk();
			double mid = (bid + ask) / 2.0;
			double iv = og.calcImplied(e.getAtmOptionPair().getCall(), stockPrice, mid, System.currentTimeMillis());
			
			long today = System.currentTimeMillis();
			Date expiration = e.getAtmOptionPair().getCall().getExpirationDate();
			// Milliseconds to expiration divided by 86,400,000 gives fractional days. An
			// expiration already past gives a negative count, which makes the square root below
			// NaN.
			double days = ((expiration.getTime() - today) / (1000*60*60*24.0)) ;
			
			// Expected move is price times volatility times the square root of the year fraction.
			// For example, price 100, iv 0.25 and 36.5 days give 100 * 0.25 * sqrt(0.1), about
			// 7.91.
			expected_move.add(stockPrice * iv * Math.sqrt(days/365.0));
			
			temp.add(e.getStrExpiration());
            // x is the expiration's position, not a date, so tickers with different expiration
            // lists line up only by position.
            data.add(count, iv);
            count += 1;
		}
		// Appended at the end, matching the position that the caller's addSeries then gives this
		// series in atm_dataset.
		all_expirations.add(temp);

		return data;
	}
	


	/**
	 * For each expiration, scans adjacent strike pairs for the one bracketing stockPrice plus that
	 * expiration's expected move, then takes the implied volatility of the lower strike's call.
	 * With price 100 and move 7.91 the target is 107.91, so strikes 105 and 110 match and the 105
	 * call is used. The point is 0 when no pair brackets the target or the chain has fewer than
	 * two strikes. Each value also goes into call_skew.
	 */
	private XYSeries CallSeries(OptionSeries oc, String key) {

		XYSeries data = null;
		data = new XYSeries(key);

		int count = 0;
		
		for (int i = 0; i < oc.getExpirations().size(); i++) {
			
			double iv = 0;
			// Stops one short of the end because each step reads the next strike as the upper
			// bound. Matching relies on strikes ascending within an expiration.
			for (int j = 0; j < oc.getExpirations().get(i).getExpiration().size()-1; j++) {
				
				double bid = oc.getExpirations().get(i).getExpiration().get(j).getCall().getBid();
				double ask = oc.getExpirations().get(i).getExpiration().get(j).getCall().getAsk();
				double mid = (bid + ask) / 2.0;
				
				double lower = oc.getExpirations().get(i).getExpiration().get(j).getCall().getStrike();
				double upper = oc.getExpirations().get(i).getExpiration().get(j+1).getCall().getStrike();
				
				// count equals i here, so expected_move needs at least as many entries as this
				// series has expirations. That holds when ATMSeries ran on the same OptionSeries.
				double expected = stockPrice + expected_move.get(count);
				
				// The interval is half-open. A target of exactly 110 with strikes 105 and 110
				// matches this pair, yet prices the 105 option.
				if (lower < expected && upper >= expected) {
					iv = og.calcImplied(oc.getExpirations().get(i).getExpiration().get(j).getCall(), stockPrice, mid, System.currentTimeMillis());
					break;
				}
					
			}

			data.add(count, iv);
			call_skew.add(iv);
			count += 1;
		}
		
		return data;
	}
	
	/**
	 * Mirror of CallSeries below the price, with the target at stockPrice minus the expected move.
	 * For example, 100 − 7.91 = 92.09 matches strikes 90 and 95 and prices the 90 put. Expirations
	 * with no match plot 0; every value also goes into put_skew.
	 */
	private XYSeries PutSeries(OptionSeries oc, String key) {

		XYSeries data = null;
		data = new XYSeries(key);

		int count = 0;
		
		for (int i = 0; i < oc.getExpirations().size(); i++) {
			
			double iv = 0;
			for (int j = 0; j < oc.getExpirations().get(i).getExpiration().size()-1; j++) {
				
				double bid = oc.getExpirations().get(i).getExpiration().get(j).getPut().getBid();
				double ask = oc.getExpirations().get(i).getExpiration().get(j).getPut().getAsk();
				double mid = (bid + ask) / 2.0;
				
				double lower = oc.getExpirations().get(i).getExpiration().get(j).getPut().getStrike();
				double upper = oc.getExpirations().get(i).getExpiration().get(j+1).getPut().getStrike();
				
				double expected = stockPrice - expected_move.get(count);
				
				if (lower < expected && upper >= expected) {
					iv = og.calcImplied(oc.getExpirations().get(i).getExpiration().get(j).getPut(), stockPrice, mid, System.currentTimeMillis());
					break;
				}
					
			}

			data.add(count, iv);
			put_skew.add(iv);
			count += 1;
		}
		
		
		return data;
	}
	
	/**
	 * Plots put_skew minus call_skew per expiration position; for example, a 0.30 put and a 0.22
	 * call give 0.08. It reads only the buffers, so CallSeries and PutSeries must have run for the
	 * same ticker since they were last cleared. An unmatched side contributes its 0 to the
	 * difference.
	 */
	private XYSeries RiskReversalSeries(OptionSeries oc, String key) {
		
		XYSeries data = null;
		data = new XYSeries(key);
		
		for (int i=0; i<call_skew.size(); i++) {
			
			double risk_reversal = put_skew.get(i) - call_skew.get(i);
			data.add(i, risk_reversal);
			
		}
		
		return data;
	}

	
	/**
	 * Rebuilds the criteria controls and their listeners, which share this panel's datasets,
	 * buffers and stockPrice. removeAll first keeps repeated setData calls from stacking duplicate
	 * controls.
	 */
	private void updatePanels() {
		
		ActionListener al = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				String str = e.getActionCommand();
				// Upper-cased so the same ticker typed in any case hits the same series key when
				// toggled again.
				str = str.toUpperCase();
				
				boolean found = true;

				OptionSeries temp = Util.loadOptionSeries(str);
				temp.initWithSnapshot();
				
				DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
				Calendar c = Calendar.getInstance();
				// Requests 1825 days of daily history, but only the last close is used here.
				c.add(Calendar.DAY_OF_YEAR, -1825);
				
				OEvvetiaHistory_Rec rec1 = OEvvetiaAPI.getHistory(str, "daily", sformatter.format(c.getTime()));
				
				VolatilityMethodsParameters t1 = new VolatilityMethodsParameters();
				t1.init(rec1);
				
				// The shared price changes before the found check, so it is overwritten even when
				// the ticker is being removed.
				stockPrice = t1.getClose().get(t1.getClose().size()-1);
				

				// an existing ticker is toggled off, a new one is added
				try {
					// XYSeriesCollection.getSeries(key) throws UnknownKeyException for an absent
					// key, so any exception here marks the ticker as not yet plotted.
					atm_dataset.getSeries(str); 
					call_dataset.getSeries(str); 	  
					put_dataset.getSeries(str);
					risk_reversal_dataset.getSeries(str);
				} catch (Exception ex) {
					found = false;
				}
				 
				  
				if (found) {
					// The label list goes first because its index is found through the ATM series,
					// which the next line removes.
					all_expirations.remove(atm_dataset.indexOf(atm_dataset.getSeries(str)));
					atm_dataset.removeSeries(atm_dataset.getSeries(str));
					call_dataset.removeSeries(call_dataset.getSeries(str));
					put_dataset.removeSeries(put_dataset.getSeries(str));
					risk_reversal_dataset.removeSeries(risk_reversal_dataset.getSeries(str));
				} else {
					// The order matters: ATM fills expected_move, call and put read it and fill
					// the skew buffers, and risk reversal reads those.
					atm_dataset.addSeries(ATMSeries(temp, str));
					call_dataset.addSeries(CallSeries(temp, str));
					put_dataset.addSeries(PutSeries(temp, str));
					risk_reversal_dataset.addSeries(RiskReversalSeries(temp, str));
				}
				
				
				atm_chart.fireChartChanged();
				call_chart.fireChartChanged();
				put_chart.fireChartChanged();
				risk_reversal_chart.fireChartChanged();
				// Cleared after every toggle so the next ticker's risk reversal starts from empty
				// buffers.
				call_skew.clear();
				put_skew.clear();
				
			}
			
		};

		// Clear Data drops every series from all four charts.
		ActionListener clear_data_al = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				
				@SuppressWarnings("unused")
				String str = e.getActionCommand();

				atm_dataset.removeAllSeries();
				call_dataset.removeAllSeries();
				put_dataset.removeAllSeries();
				risk_reversal_dataset.removeAllSeries();

				atm_chart.fireChartChanged();
				call_chart.fireChartChanged();
				put_chart.fireChartChanged();
				risk_reversal_chart.fireChartChanged();
				// Cleared together with the series so all_expirations stays in step with
				// atm_dataset's order.
				all_expirations.clear();
			}
			
		};

		criteriaPanel.removeAll();
		
		criteriaPanel.add(Box.createVerticalStrut(40));
		criteriaPanel.add(ComponentFactory.getValueLabel("Enter Ticker: "));
		criteriaPanel.add(Box.createVerticalStrut(10));
		
		WebTextField pair = new WebTextField();
		pair.addActionListener(al);
		criteriaPanel.add(pair);
		criteriaPanel.add(Box.createVerticalStrut(5));
		
		WebButton button = new WebButton();
		button.add(ComponentFactory.getValueLabel("Clear Data"));
		button.addActionListener(clear_data_al);
		criteriaPanel.add(pair);
		criteriaPanel.add(Box.createVerticalStrut(10));
		criteriaPanel.add(button);
		
		criteriaPanel.revalidate();
		criteriaPanel.repaint();
	}
	

	
	/**
	 * Adds one ticker from a caller-supplied price list and option series, then rebuilds the
	 * controls. An empty stockA throws before any series is added. That and any other exception go
	 * to Util.handleException, and updatePanels still runs afterwards.
	 */
	public void setData(ArrayList<Double> stockA, OptionSeries ocA, String ticker) {
		try {
			
			stockPrice = stockA.get(stockA.size()-1);
			
			atm_dataset.addSeries(ATMSeries(ocA, ticker));
			call_dataset.addSeries(CallSeries(ocA, ticker));
			put_dataset.addSeries(PutSeries(ocA, ticker));
			risk_reversal_dataset.addSeries(RiskReversalSeries(ocA, ticker));
			
		} catch (Exception e) {
			Util.handleException(e);
		}

		updatePanels();
		// Cleared after both the success and failure paths, so this ticker's skew values never
		// reach the next RiskReversalSeries.
		call_skew.clear();
		put_skew.clear();
	}

	/**
	 * Does nothing; the ticker field and button use the listeners built in updatePanels.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
	}

	@Override
	public void chartChanged(ChartChangeEvent event) {
		
	}

	/**
	 * After any of the four charts finishes drawing, rebuilds the details panel from every plot's
	 * current domain crosshair. Under each chart heading it lists, per series, the ticker, the
	 * expiration string and the value at that x.
	 */
	@Override
	public void chartProgress(ChartProgressEvent event) {
		
		
        if (event.getType() != ChartProgressEvent.DRAWING_FINISHED) {
            return;
         }
        
        // Guards against events that arrive before every panel exists; detailsPanel is created
        // last in init.
        if (atm_panel == null || call_panel==null || put_panel==null || risk_reversal_panel==null)
     	   return;
        
        if (detailsPanel == null) 
        	return;
        
        detailsPanel.removeAll();
        
        
        // Headings appear only when some crosshair is above 0. With all crosshairs at the first
        // expiration (x = 0), matching rows are listed without headings.
        if (atm_plot.getDomainCrosshairValue() > 0 || call_plot.getDomainCrosshairValue() > 0 || put_plot.getDomainCrosshairValue() > 0 || risk_reversal_plot.getDomainCrosshairValue() > 0) {
	        detailsPanel.add(Box.createVerticalStrut(50));
			detailsPanel.add(ComponentFactory.getTHLabel("ATM Metrics"));
			detailsPanel.add(Box.createVerticalStrut(10));
        }
        
        JFreeChart c = atm_chart;
        if (c != null) {
			XYPlot plot = (XYPlot) c.getPlot();
			// Locked crosshair values are exact x values of plotted points, so the == test below
			// can find the item.
			double xx = plot.getDomainCrosshairValue();
			for (int i = 0; i < atm_dataset.getSeriesCount(); i++) {
				 
				// index counts items in series order. Because x values 0, 1, 2... are added in
				// ascending order, it equals x and selects the matching expiration string.
				int index = 0;
                for (Object obj : atm_dataset.getSeries(i).getItems()) {
                	XYDataItem item = (XYDataItem) obj;
                	
                	if (item.getXValue() == xx) {
                	
                		WebLabel date = ComponentFactory.getSimpleLabel((String) atm_dataset.getSeries(i).getKey());
                		// Uses the paint stored on the renderer for series i as the ticker label's
                		// color.
                		date.setForeground((Color) plot.getRenderer(0).getSeriesPaint(i));
                		
                		WebPanel d = ComponentFactory.getWebPanel();
                		d.setLayout(new com.alee.extended.layout.HorizontalFlowLayout());
        				d.add(date,Box.createHorizontalStrut(10),ComponentFactory.getSimpleLabel("Expiration"), Box.createHorizontalStrut(10), ComponentFactory.getValueLabel(all_expirations.get(i).get(index)), Box.createHorizontalStrut(10), ComponentFactory.getSimpleLabel("Implied Volatility"), Box.createHorizontalStrut(10), ComponentFactory.getValueLabel(Util.fDouble(item.getYValue())));
        				detailsPanel.add(d);
                	}
                	index++;
                }
    
			}
        }      
        
        
        // Same heading test as for the ATM section, repeated before each chart's rows.
        if (atm_plot.getDomainCrosshairValue() > 0 || call_plot.getDomainCrosshairValue() > 0 || put_plot.getDomainCrosshairValue() > 0 || risk_reversal_plot.getDomainCrosshairValue() > 0) {
	        detailsPanel.add(Box.createVerticalStrut(50));
			detailsPanel.add(ComponentFactory.getTHLabel("Call Skew Metrics"));
			detailsPanel.add(Box.createVerticalStrut(10));
        }

        
        c = call_chart;
        if (c != null) {
			XYPlot plot = (XYPlot) c.getPlot();
			double xx = plot.getDomainCrosshairValue();
			for (int i = 0; i < call_dataset.getSeriesCount(); i++) {
				 
				int index = 0;
                for (Object obj : call_dataset.getSeries(i).getItems()) {
                	XYDataItem item = (XYDataItem) obj;
                	
                	if (item.getXValue() == xx) {
                	
                		WebLabel date = ComponentFactory.getSimpleLabel((String) call_dataset.getSeries(i).getKey());
                		date.setForeground((Color) plot.getRenderer(0).getSeriesPaint(i));
                		
                		WebPanel d = ComponentFactory.getWebPanel();
                		d.setLayout(new com.alee.extended.layout.HorizontalFlowLayout());
        				// Expiration labels come from all_expirations by this dataset's series
        				// index. That index lines up with atm_dataset because every path adds and
        				// removes the four series together.
        				d.add(date,Box.createHorizontalStrut(10),ComponentFactory.getSimpleLabel("Expiration"), Box.createHorizontalStrut(10), ComponentFactory.getValueLabel(all_expirations.get(i).get(index)), Box.createHorizontalStrut(10), ComponentFactory.getSimpleLabel("Implied Volatility"), Box.createHorizontalStrut(10), ComponentFactory.getValueLabel(Util.fDouble(item.getYValue())));
        				detailsPanel.add(d);
                	}
                	index++;
                }
    
			}
        }      
        
        
        if (atm_plot.getDomainCrosshairValue() > 0 || call_plot.getDomainCrosshairValue() > 0 || put_plot.getDomainCrosshairValue() > 0 || risk_reversal_plot.getDomainCrosshairValue() > 0) {
	        detailsPanel.add(Box.createVerticalStrut(50));
			detailsPanel.add(ComponentFactory.getTHLabel("Put Skew Metrics"));
			detailsPanel.add(Box.createVerticalStrut(10));
        }

        
        c = put_chart;
        if (c != null) {
			XYPlot plot = (XYPlot) c.getPlot();
			double xx = plot.getDomainCrosshairValue();
			for (int i = 0; i < put_dataset.getSeriesCount(); i++) {
				 
				int index = 0;
                for (Object obj : put_dataset.getSeries(i).getItems()) {
                	XYDataItem item = (XYDataItem) obj;
                	
                	if (item.getXValue() == xx) {
                	
                		WebLabel date = ComponentFactory.getSimpleLabel((String) put_dataset.getSeries(i).getKey());
                		date.setForeground((Color) plot.getRenderer(0).getSeriesPaint(i));
                		
                		WebPanel d = ComponentFactory.getWebPanel();
                		d.setLayout(new com.alee.extended.layout.HorizontalFlowLayout());
        				d.add(date,Box.createHorizontalStrut(10),ComponentFactory.getSimpleLabel("Expiration"), Box.createHorizontalStrut(10), ComponentFactory.getValueLabel(all_expirations.get(i).get(index)), Box.createHorizontalStrut(10), ComponentFactory.getSimpleLabel("Implied Volatility"), Box.createHorizontalStrut(10), ComponentFactory.getValueLabel(Util.fDouble(item.getYValue())));
        				detailsPanel.add(d);
                	}
                	index++;
                }
    
			}
        }      
        
        
        if (atm_plot.getDomainCrosshairValue() > 0 || call_plot.getDomainCrosshairValue() > 0 || put_plot.getDomainCrosshairValue() > 0 || risk_reversal_plot.getDomainCrosshairValue() > 0) {
	        detailsPanel.add(Box.createVerticalStrut(50));
			detailsPanel.add(ComponentFactory.getTHLabel("Risk Reversal Metrics"));
			detailsPanel.add(Box.createVerticalStrut(10));
        }

        
        c = risk_reversal_chart;
        if (c != null) {
			XYPlot plot = (XYPlot) c.getPlot();
			double xx = plot.getDomainCrosshairValue();
			for (int i = 0; i < risk_reversal_dataset.getSeriesCount(); i++) {
				 
				int index = 0;
                for (Object obj : risk_reversal_dataset.getSeries(i).getItems()) {
                	XYDataItem item = (XYDataItem) obj;
                	
                	if (item.getXValue() == xx) {
                	
                		WebLabel date = ComponentFactory.getSimpleLabel((String) risk_reversal_dataset.getSeries(i).getKey());
                		date.setForeground((Color) plot.getRenderer(0).getSeriesPaint(i));
                		
                		WebPanel d = ComponentFactory.getWebPanel();
                		d.setLayout(new com.alee.extended.layout.HorizontalFlowLayout());
        				d.add(date,Box.createHorizontalStrut(10),ComponentFactory.getSimpleLabel("Expiration"), Box.createHorizontalStrut(10), ComponentFactory.getValueLabel(all_expirations.get(i).get(index)), Box.createHorizontalStrut(10), ComponentFactory.getSimpleLabel("Implied Volatility"), Box.createHorizontalStrut(10), ComponentFactory.getValueLabel(Util.fDouble(item.getYValue())));
        				detailsPanel.add(d);
                	}
                	index++;
                }
    
			}
        }      
        
        
        // Needed because components were removed and added outside normal layout, so the panel
        // must be laid out and painted again.
        detailsPanel.revalidate();
        detailsPanel.repaint();

	}

	@Override
	public void chartMouseClicked(ChartMouseEvent event) {
		
	}

	@Override
	public void chartMouseMoved(ChartMouseEvent event) {
		
	}

	
}
