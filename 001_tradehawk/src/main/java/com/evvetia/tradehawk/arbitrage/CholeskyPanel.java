/*
 * Plots two sets of result paths from CS.getMonteCarloPairsThreaded for one option structure on
 * two underlyings, A and B: one chart titled Long A Vol, Short B Vol and one the reverse, with a
 * column of per-chart metrics beside them. setData stores prices, volatilities and option series
 * for both sides and calls updatePanels, which builds a ticker field, a structure combo box and
 * one check box per A expiration, and simulates the first expiration at once. Each run goes
 * through monteCarloHelper, which picks leg strikes with legStrike and stores the result in mc.
 * The two series builders then turn mc's path lists into chart series, and after either chart
 * finishes drawing, chartProgress rebuilds the metrics column from that same mc.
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
import com.evvetia.tradehawk.data.optionseries.OptionPair;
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
import javax.swing.JComboBox;
import javax.swing.plaf.ComponentUI;
import org.apache.commons.math3.distribution.NormalDistribution;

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

public class CholeskyPanel  extends WebPanel implements ChartMouseListener, ChartProgressListener, ChartChangeListener, ActionListener {
	private Expectation E = new Expectation();
	private CholeskySimulation CS = new CholeskySimulation();

	private OptionSeries ocA;
	private OptionSeries ocB;

	/**
	 * Price and volatility histories; monteCarloHelper reads only the last element of each as the
	 * current value, so none may be empty when a simulation runs. The ticker field replaces stockB
	 * and volB, while the A side changes only through setData.
	 */
	private ArrayList<Double> stockA;
	private ArrayList<Double> stockB;
	private ArrayList<Double> volA;
	private ArrayList<Double> volB;


	/**
	 * Result of the latest run, replaced on every call to monteCarloHelper. The series builders
	 * read its pairs_spread3 and pairs_spread4 lists; chartProgress reads the fields ending in 1
	 * for the first chart and in 2 for the second.
	 */
	private MonteCarloObject mc;
	private ExpectationObj eobj;
	private StatisticsPanel SP;

	/**
	 * Changed only by the combo box and read only when a simulation starts, so picking a new
	 * structure does not replot until a ticker or expiration action runs.
	 */
	private String spread_name = "Straddle";

	/**
	 * Datasets behind the two plots. Series are only ever appended to them, so every rerun empties
	 * both first.
	 */
	private XYSeriesCollection longAVol_ShortBVol = new XYSeriesCollection();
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
	 * Start at NaN and are shared with both chart panels through one overlay, so both charts show
	 * the same crosshair values.
	 */
	private Crosshair xCrosshair;
    private Crosshair yCrosshair;

	public CholeskyPanel(){
		// Must run first: init creates the two ChartPanels that the overlay and mouse listeners
		// below are attached to.
		init();
		  // create a new crosshair overlay to hold the domain and range crosshairs...
        final CrosshairOverlay crosshairOverlay = new CrosshairOverlay();

        // add a domain crosshair...
        this.xCrosshair = new Crosshair(Double.NaN, ComponentFactory.colorTHColor, new BasicStroke(0.5f));
        this.xCrosshair.setLabelVisible(true);
        this.xCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
        this.xCrosshair.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
        // add a range crosshair...
        this.yCrosshair = new Crosshair(Double.NaN, ComponentFactory.colorTHColor, new BasicStroke(0.5f));
        this.yCrosshair.setLabelVisible(true);
        this.yCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
        this.yCrosshair.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
        crosshairOverlay.addDomainCrosshair(xCrosshair);
        crosshairOverlay.addRangeCrosshair(yCrosshair);

		// The same overlay object goes on both panels, so a crosshair value set once appears on
		// both charts.
		this.longAVol_ShortBVol_panel.addOverlay(crosshairOverlay);
		this.shortAVol_LongBVol_panel.addOverlay(crosshairOverlay);

		this.longAVol_ShortBVol_panel.addChartMouseListener(this);
		this.shortAVol_LongBVol_panel.addChartMouseListener(this);
	}

	private void init(){
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new BorderLayout());

		// GridLayout(2,1) stacks the first chart above the second; the criteria and expiration
		// controls share the west column the same way.
		WebPanel f = ComponentFactory.getWebPanel();
		f.add(getLongAVolShortBVol());
		f.add(getShortAVolLongBVol());
		f.setLayout(new GridLayout(2,1));

		content.add(f, BorderLayout.CENTER);

		criteriaPanel = ComponentFactory.getWebPanel();
		criteriaPanel.setLayout(new VerticalFlowLayout());

		expirationsPanel = ComponentFactory.getWebPanel();
		expirationsPanel.setLayout(new VerticalFlowLayout());

		WebPanel t = ComponentFactory.getWebPanel();
		t.add(criteriaPanel);
		t.add(expirationsPanel);
		t.setLayout(new GridLayout(2,1));
		content.add(t, BorderLayout.WEST);

		content.add(getDetailsPanel(), BorderLayout.EAST);

		add(content);

	}

/**
 * Creates a fresh details panel each time it is called and keeps it in the field, because
 * chartProgress refills that same instance after every draw.
 */
private WebPanel getDetailsPanel(){
	this.detailsPanel = ComponentFactory.getWebPanel();
	this.detailsPanel.setLayout(new VerticalFlowLayout());
	return this.detailsPanel;
}

	/**
	 * Builds the first chart over longAVol_ShortBVol and stores the plot, chart and panel in
	 * fields. Calling it again replaces those fields without removing the old panel from the
	 * layout.
	 */
	public WebPanel getLongAVolShortBVol(){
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

		XYSplineRenderer renderer1 = new XYSplineRenderer();
		// With auto-populate off, every series uses this one small cross shape instead of a new
		// shape per series, which matters when there are many path series.
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(1, 1));
		renderer1.setAutoPopulateSeriesShape(false);

		longAVol_ShortBVol_plot = new XYPlot(longAVol_ShortBVol, xAxis, yAxis, renderer1);
		longAVol_ShortBVol_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		longAVol_ShortBVol_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		longAVol_ShortBVol_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		longAVol_ShortBVol_plot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
		longAVol_ShortBVol_plot.setOutlineVisible(false);
		longAVol_ShortBVol_plot.setDomainCrosshairVisible(true);
		// The domain crosshair snaps to the nearest data point rather than to the exact click
		// position.
		longAVol_ShortBVol_plot.setDomainCrosshairLockedOnData(true);
		longAVol_ShortBVol_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		longAVol_ShortBVol_plot.setRangeCrosshairVisible(false);

		longAVol_ShortBVol_chart = new JFreeChart("Long A Vol, Short B Vol", JFreeChart.DEFAULT_TITLE_FONT, longAVol_ShortBVol_plot, false);
		longAVol_ShortBVol_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		longAVol_ShortBVol_chart.getTitle().setPaint(ComponentFactory.colorTHColor);

		// Registering this panel for progress events is what makes chartProgress rebuild the
		// metrics column after each draw of this chart.
		longAVol_ShortBVol_chart.addChangeListener(this);
		longAVol_ShortBVol_chart.addProgressListener(this);

		longAVol_ShortBVol_panel = new ChartPanel(this.longAVol_ShortBVol_chart);


		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(longAVol_ShortBVol_panel, BorderLayout.CENTER);
		return p;
	}
	/**
	 * Mirror of getLongAVolShortBVol for the second chart; the only differences are the dataset,
	 * the title and the fields it fills.
	 */
	public WebPanel getShortAVolLongBVol(){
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


		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(1, 1));
		renderer1.setAutoPopulateSeriesShape(false);

		// XYPlot redraws when shortAVol_LongBVol changes, so the series builders only need to add
		// data here.
		shortAVol_LongBVol_plot = new XYPlot(shortAVol_LongBVol, xAxis, yAxis, renderer1);
		shortAVol_LongBVol_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		shortAVol_LongBVol_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		shortAVol_LongBVol_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		shortAVol_LongBVol_plot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
		shortAVol_LongBVol_plot.setOutlineVisible(false);
		shortAVol_LongBVol_plot.setDomainCrosshairVisible(true);
		shortAVol_LongBVol_plot.setDomainCrosshairLockedOnData(true);
		shortAVol_LongBVol_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		shortAVol_LongBVol_plot.setRangeCrosshairVisible(false);


		shortAVol_LongBVol_chart = new JFreeChart("Short A Vol, Long B Vol", JFreeChart.DEFAULT_TITLE_FONT, shortAVol_LongBVol_plot, false);
		shortAVol_LongBVol_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		shortAVol_LongBVol_chart.getTitle().setPaint(ComponentFactory.colorTHColor);

		shortAVol_LongBVol_chart.addChangeListener(this);
		shortAVol_LongBVol_chart.addProgressListener(this);


		shortAVol_LongBVol_panel = new ChartPanel(this.shortAVol_LongBVol_chart);

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(shortAVol_LongBVol_panel, BorderLayout.CENTER);
		return p;
	}

	/**
	 * Turns each inner list of mc.pairs_spread3 into one series, using the step index j as x and
	 * the list value as y. Keys are the key plus the path index, so key "X" with three paths gives
	 * "X0", "X1" and "X2". The result is always 0, and mc must have been set by a run.
	 */
	private int longAVolShortBVolSeries(String key){
		XYSeries data = null;


			for (int i = 0; i < mc.pairs_spread3.size(); i++){
				data = new XYSeries(key + i);
				for (int j = 0; j < mc.pairs_spread3.get(i).size(); j++){
					data.add(j, mc.pairs_spread3.get(i).get(j));
				}
				// Series are appended, not replaced, so callers empty the collection first or
				// paths from earlier runs stay on the chart.
				longAVol_ShortBVol.addSeries(data);
			}

		return 0;
	}

	/**
	 * Same as longAVolShortBVolSeries but reads mc.pairs_spread4 and fills the second chart's
	 * dataset.
	 */
	private int shortAVolLongBVolSeries(String key){
		XYSeries data = null;


		for (int i = 0; i < mc.pairs_spread4.size(); i++){
			data = new XYSeries(key + i);
			for (int j = 0; j < mc.pairs_spread4.get(i).size(); j++){
				data.add(j, mc.pairs_spread4.get(i).get(j));
			}
			shortAVol_LongBVol.addSeries(data);
		}

	return 0;
}

	/**
	 * Builds the leg lists for spread_name, finds a strike and a volatility value for each leg in
	 * the chosen expiration of A and the matching one of B, then runs
	 * CS.getMonteCarloPairsThreaded and stores the result in mc. With first_expiry true, the
	 * expiration argument is ignored and the first expiration listed by each series is used.
	 */
	private void monteCarloHelper(String expiration, boolean first_expiry, String spread_name){
		//Construct Triplets
		ArrayList<String>  typeA = new ArrayList<String>();
		ArrayList<String>  sideA = new ArrayList<String>();
		ArrayList<Double>  deltaA = new ArrayList<Double>();
		ArrayList<String>  typeB = new ArrayList<String>();
		ArrayList<String>  sideB = new ArrayList<String>();
		ArrayList<Double>  deltaB = new ArrayList<Double>();

		// Straddle and Strangle build the same two legs here: leg A is long both the put and the
		// call, and leg B is short both; the strangle's legs are out of the money (0.3 delta), the
		// straddle's at the money.
		if (spread_name.compareToIgnoreCase("Straddle") == 0){
			typeA.add("Put");
			typeA.add("Call");
			sideA.add("Long");
			sideA.add("Long");
			deltaA.add(-.5);
			deltaA.add(.5);

			 typeB.add("Put");
			 typeB.add("Call");
			 sideB.add("Short");
			 sideB.add("Short");
			 deltaB.add(-.5);
			 deltaB.add(.5);
		}

		if (spread_name.compareToIgnoreCase("Strangle") == 0){
			typeA.add("Put");
			typeA.add("Call");
			sideA.add("Long");
			sideA.add("Long");
			deltaA.add(-.3);
			deltaA.add(.3);

			 typeB.add("Put");
			 typeB.add("Call");
			 sideB.add("Short");
			 sideB.add("Short");
			 deltaB.add(-.3);
			 deltaB.add(.3);
		}

		// legStrike uses |delta| for the distance and the type for the direction, so the sign
		// written here does not change the strike. The 0.2 legs land about 0.84 normal quantiles
		// out and the 0.3 legs about 0.52, so in A the long options sit inside the short ones. B
		// uses the same strikes with every side flipped.
		if (spread_name.compareToIgnoreCase("Iron Condor") == 0){
			typeA.add("Put");
			typeA.add("Put");
			typeA.add("Call");
			typeA.add("Call");
			sideA.add("Short");
			sideA.add("Long");
			sideA.add("Long");
			sideA.add("Short");

			deltaA.add(-.2);
			deltaA.add(.3);
			deltaA.add(-.3);
			deltaA.add(.2);

			 typeB.add("Put");
			 typeB.add("Put");
			 typeB.add("Call");
			 typeB.add("Call");
			 sideB.add("Long");
			 sideB.add("Short");
			 sideB.add("Short");
			 sideB.add("Long");

			 deltaB.add(-.2);
			 deltaB.add(.3);
			 deltaB.add(-.3);
			 deltaB.add(.2);
		}
		// The 0.5 legs have a normal quantile of 0, so both sit at the listed strike nearest the
		// money. The 0.3 legs lie about 0.52 quantiles out, below for the put and above for the
		// call.
		if (spread_name.compareToIgnoreCase("Iron Butterfly") == 0){
			typeA.add("Put");
			typeA.add("Put");
			typeA.add("Call");
			typeA.add("Call");
			sideA.add("Short");
			sideA.add("Long");
			sideA.add("Long");
			sideA.add("Short");

			deltaA.add(-.3);
			deltaA.add(.5);
			deltaA.add(-.5);
			deltaA.add(.3);

			 typeB.add("Put");
			 typeB.add("Put");
			 typeB.add("Call");
			 typeB.add("Call");
			 sideB.add("Long");
			 sideB.add("Short");
			 sideB.add("Short");
			 sideB.add("Long");

			 deltaB.add(-.3);
			 deltaB.add(.5);
			 deltaB.add(-.5);
			 deltaB.add(.3);
		}


		// Current prices A and B are the last closes; sigmaA and sigmaB are likewise the last
		// values of the volatility series.
		double A = this.stockA.get(stockA.size()-1);
		double B = this.stockB.get(stockB.size()-1);

		OGreeks og = new OGreeks();

		double sigmaA = this.volA.get(volA.size()-1);
		double sigmaB = this.volB.get(volB.size()-1);

		CS.fetchStrikes();
		CS.fetchVolatility();

		CS.fetchStrikes();
		CS.fetchVolatility();


		ArrayList<Double> ivolA = new ArrayList<Double>();
		ArrayList<Double> strikesA = new ArrayList<Double>();

		ArrayList<Double> ivolB = new ArrayList<Double>();
		ArrayList<Double> strikesB = new ArrayList<Double>();
		int simulation_length = 0;
		if (first_expiry){
			// only the nearest expiration of each series is used
			for (Iterator<OptionExpiration>iterator = this.ocA.getExpirations().iterator(); iterator.hasNext();) {
				OptionExpiration oe = iterator.next();
				long today = System.currentTimeMillis();
				Date expiration_date =   oe.getAtmOptionPair().getCall().getExpirationDate();
				// Milliseconds to whole days, truncated by the int cast: an expiration 30.7 days
				// away gives a length of 30. A past expiration gives zero or a negative count.
				double days =  (double)(expiration_date.getTime() - today)/86400000;
				simulation_length = (int)days;
				// A strike and the implied volatility are added for each leg of the structure, so
				// the lists line up with its two or four legs.
				for (int leg = 0; leg < typeA.size(); leg++) strikesA.add(legStrike(oe, typeA.get(leg), deltaA.get(leg), A, sigmaA, simulation_length));
				// The volatility input is og.calcImplied on the at-the-money call priced at its
				// bid/ask midpoint, for example 2.10 and 2.30 give 2.20. The same value is used
				// for every leg of that side.
				double call_bid = oe.getAtmOptionPair().getCall().getBid();
				double call_ask = oe.getAtmOptionPair().getCall().getAsk();
				double call_mid = (call_bid + call_ask) / 2;
				double iv = og.calcImplied(oe.getAtmOptionPair().getCall(), A, call_mid, System.currentTimeMillis());
				for (int leg = 0; leg < typeA.size(); leg++) ivolA.add(iv);
				// Only the first expiration the iterator yields is used; the loop exists just to
				// take that element.
				break;
			}
			for (Iterator<OptionExpiration>iterator = this.ocB.getExpirations().iterator(); iterator.hasNext();) {
				OptionExpiration oe  = iterator.next();
				// B's strikes use B's own price and volatility but A's simulation_length, so both
				// sides span the same number of days.
				for (int leg = 0; leg < typeB.size(); leg++) strikesB.add(legStrike(oe, typeB.get(leg), deltaB.get(leg), B, sigmaB, simulation_length));
				double call_bid = oe.getAtmOptionPair().getCall().getBid();
				double call_ask = oe.getAtmOptionPair().getCall().getAsk();
				double call_mid = (call_bid + call_ask) / 2;
				double iv = og.calcImplied(oe.getAtmOptionPair().getCall(), B, call_mid, System.currentTimeMillis());
				for (int leg = 0; leg < typeB.size(); leg++) ivolB.add(iv);
				break;
			}
		}
		else{
			for (Iterator<OptionExpiration>iterator = this.ocA.getExpirations().iterator(); iterator.hasNext();) {
				OptionExpiration oe = iterator.next();
				// Matching ignores case and compares against the expiration strings that also
				// label the check boxes.
				if (oe.getStrExpiration().compareToIgnoreCase(expiration) == 0){
					long today = System.currentTimeMillis();
					Date expiration_date =   oe.getAtmOptionPair().getCall().getExpirationDate();
					double days =  (double)(expiration_date.getTime() - today)/86400000;
					// No break here: if several expirations match the string, the last one sets
					// the length and each adds another set of strikes and volatilities.
					simulation_length = (int)days;
					for (int leg = 0; leg < typeA.size(); leg++) strikesA.add(legStrike(oe, typeA.get(leg), deltaA.get(leg), A, sigmaA, simulation_length));
					double call_bid = oe.getAtmOptionPair().getCall().getBid();
					double call_ask = oe.getAtmOptionPair().getCall().getAsk();
					double call_mid = (call_bid + call_ask) / 2;
					double iv = og.calcImplied(oe.getAtmOptionPair().getCall(), A, call_mid, System.currentTimeMillis());
					for (int leg = 0; leg < typeA.size(); leg++) ivolA.add(iv);
				}
			}

			// When B lists no expiration of that name, the B expiration nearest in days is used.
			String expirationB = ExpectationPanel.expirationOrNearest(this.ocB, expiration, System.currentTimeMillis() + simulation_length * 86400000L);
			// expirationOrNearest receives the target time as now plus the A length in
			// milliseconds; the long literal keeps that product from overflowing int.
			for (Iterator<OptionExpiration>iterator = this.ocB.getExpirations().iterator(); iterator.hasNext();) {
				OptionExpiration oe  = iterator.next();
				if (oe.getStrExpiration().compareToIgnoreCase(expirationB) == 0){
					for (int leg = 0; leg < typeB.size(); leg++) strikesB.add(legStrike(oe, typeB.get(leg), deltaB.get(leg), B, sigmaB, simulation_length));
					double call_bid = oe.getAtmOptionPair().getCall().getBid();
					double call_ask = oe.getAtmOptionPair().getCall().getAsk();
					double call_mid = (call_bid + call_ask) / 2;
					double iv = og.calcImplied(oe.getAtmOptionPair().getCall(), B, call_mid, System.currentTimeMillis());
					for (int leg = 0; leg < typeB.size(); leg++) ivolB.add(iv);
				}
			}
		}

		// SP receives the length before the clamp below, so it can see 0 or a negative value where
		// the run does not.
		SP.length = simulation_length;

		// Only zero is raised to 1, which keeps a same-day expiration from requesting a zero-step
		// run; a negative length passes through unchanged.
		if (simulation_length == 0) simulation_length = 1;
		this.mc = CS.getMonteCarloPairsThreaded(stockA,  stockB,  sigmaA,  sigmaB,   strikesA,   typeA,  sideA, ivolA,  strikesB,  typeB,  sideB,  ivolB,  simulation_length,  100);

		return;
	}

	/**
	 * The strike of one leg in the expiration: the real listed strike nearest the money moved out by
	 * price * vol * sqrt(days / 365) times the normal quantile of 1 - |delta|, down for a put and up
	 * for a call. A 0.5 delta leg stays at the money; a 0.3 delta one lies about half a standard
	 * move out, e.g. near 95 and 105 for a price of 100, vol 0.35 and 30 days.
	 */
	private double legStrike(OptionExpiration oe, String type, double delta, double price, double vol, int days){
		// Starting from the at-the-money strike means that strike is returned when no other real
		// strike is nearer the target, including when every pair is fake.
		double atm = oe.getAtmOptionPair().getStrike();
		// Math.max keeps the square root at sqrt(1/365) or more for a zero or negative day count,
		// so the offset never becomes NaN.
		double target = atm + (type.equalsIgnoreCase("Put") ? -1 : 1) * price * vol * Math.sqrt(Math.max(days, 1) / 365.0) * new NormalDistribution().inverseCumulativeProbability(1 - Math.abs(delta));
		double strike = atm;
		for (OptionPair op : oe.getExpiration())
			if (!op.getCall().isFake() && Math.abs(op.getStrike() - target) < Math.abs(strike - target)) strike = op.getStrike();
		return strike;
	}

	/**
	 * Rebuilds the ticker, spread and expiration controls from ocA, then simulates and plots the
	 * first expiration straight away. Controls and series are removed before they are rebuilt, so
	 * calling this again does not duplicate them.
	 */
	private void updatePanels(){
		// The ticker field's handler replaces the whole B side: option series, about five years
		// (1825 days) of daily history, closes as stockB and the Yang-Zhang series as volB. It
		// then reruns on the first expiration of each series and replots.
		ActionListener ticker_al = new ActionListener(){
			  public void actionPerformed(ActionEvent e){
				  String ticker = e.getActionCommand();
				  ticker = ticker.toUpperCase();
				  boolean found = true;


				  longAVol_ShortBVol.removeAllSeries();
				  shortAVol_LongBVol.removeAllSeries();

				  //ocA has already been collected
				  //ocB needs to be collected, including VOL + Stock Price Data
				  ocB = Util.loadOptionSeries(ticker);
				  // The option series is initialised with its snapshot before it is used, since
				  // monteCarloHelper reads its expirations, strikes and quotes directly.
				  ocB.initWithSnapshot();
				  DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
       			 Calendar c = Calendar.getInstance();
      			 c.add(Calendar.DAY_OF_YEAR, -1825);
       			 OEvvetiaHistory_Rec rec1 = OEvvetiaAPI.getHistory(ticker,  "daily", sformatter.format(c.getTime()));
       			 VolatilityMethodsParameters t1 = new VolatilityMethodsParameters();
       			 t1.init(rec1);
       			 stockB = t1.getClose();
       			VolatilityMethods VM = new VolatilityMethods();
       			volB = VM.getYangZhang(t1);


				  // Both collections were emptied just above, so the key lookup throws, found
				  // becomes false and the simulation branch runs.
				  try{
					  longAVol_ShortBVol.getSeries(ticker);
					  shortAVol_LongBVol.getSeries(ticker);
				  } catch (Exception ex){
					  found = false; // not in collection, continue
				  }

				  if (found){
					  longAVol_ShortBVol.removeAllSeries();
					  shortAVol_LongBVol.removeAllSeries();
				  }
				  else{
						// The ticker text stands in the expiration slot, but with first_expiry
						// true it is never matched against expirations.
						monteCarloHelper(ticker, true, spread_name);

						longAVolShortBVolSeries(ticker);
						shortAVolLongBVolSeries(ticker);
				  }

				  // Forces both charts to redraw, which in turn triggers chartProgress to rebuild
				  // the metrics column with the new mc.
				  longAVol_ShortBVol_chart.fireChartChanged();
				  shortAVol_LongBVol_chart.fireChartChanged();
			  }
		};

		// Handler shared by every expiration check box; the action command carries that box's
		// expiration string. A click that clears a box also fires this and reruns the same
		// expiration, and other boxes stay checked.
		ActionListener al = new ActionListener(){
			  public void actionPerformed(ActionEvent e){
				  String expiration = e.getActionCommand();

				  boolean found = true;

				  longAVol_ShortBVol.removeAllSeries();
				  shortAVol_LongBVol.removeAllSeries();

				  // As in the ticker handler, the collections are empty here, so the lookup throws
				  // and a new simulation always runs.
				  try{
					  longAVol_ShortBVol.getSeries(expiration);
					  shortAVol_LongBVol.getSeries(expiration);
				  } catch (Exception ex){
					  found = false;
				  }
				  if (found){
					  longAVol_ShortBVol.removeAllSeries();
					  shortAVol_LongBVol.removeAllSeries();
				  }
				  else{
						monteCarloHelper(expiration, false, spread_name);

						longAVolShortBVolSeries(expiration);
						shortAVolLongBVolSeries(expiration);

				  }

				  longAVol_ShortBVol_chart.fireChartChanged();
				  shortAVol_LongBVol_chart.fireChartChanged();
			 }
		};

		// Clearing the controls and both datasets first is what lets a second setData call rebuild
		// the panel without duplicates.
		criteriaPanel.removeAll();
		expirationsPanel.removeAll();
		longAVol_ShortBVol.removeAllSeries();
		shortAVol_LongBVol.removeAllSeries();
		criteriaPanel.add(Box.createVerticalStrut(40));
		criteriaPanel.add(ComponentFactory.getValueLabel("Enter Ticker: "));
		criteriaPanel.add(Box.createVerticalStrut(10));

		WebTextField pair = new WebTextField();
		pair.addActionListener(ticker_al);
		criteriaPanel.add(pair);

		criteriaPanel.add(Box.createVerticalStrut(5));

		String[] long_structures = { "Straddle", "Strangle", "Iron Condor", "Iron Butterfly"};
		final JComboBox<String> long_jcombo_box = new JComboBox<String>(long_structures);
		// setBounds on the combo box is overridden by VerticalFlowLayout once the panel is laid
		// out.
		long_jcombo_box.setBounds(80, 50, 140, 20);

		// Only records the choice; nothing is resimulated until the next ticker entry or
		// expiration click.
		final ActionListener long_structure = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String selected_spread = long_jcombo_box.getItemAt(long_jcombo_box.getSelectedIndex());
				if (selected_spread.compareToIgnoreCase("Straddle") == 0){
					spread_name = "Straddle";
				}
				if (selected_spread.compareToIgnoreCase("Strangle") == 0){
					spread_name = "Strangle";
				}
				if (selected_spread.compareToIgnoreCase("Iron Condor") == 0){
					spread_name = "Iron Condor";
				}
				if (selected_spread.compareToIgnoreCase("Iron Butterfly") == 0){
					spread_name = "Iron Butterfly";
				}
			}
		};
		long_jcombo_box.addActionListener(long_structure);


		criteriaPanel.add(Box.createVerticalStrut(40));
		criteriaPanel.add(ComponentFactory.getValueLabel("Volatility Spreads"));
		criteriaPanel.add(Box.createVerticalStrut(10));

		criteriaPanel.add(long_jcombo_box);


		int count = 0;
		expirationsPanel.add(Box.createVerticalStrut(40));
		expirationsPanel.add(ComponentFactory.getValueLabel("Expirations"));
		expirationsPanel.add(Box.createVerticalStrut(10));

		// One check box per A expiration, in the order ocA lists them.
		for (Iterator<OptionExpiration>iterator = this.ocA.getExpirations().iterator(); iterator.hasNext();) {
			OptionExpiration oe = iterator.next();
			WebCheckBox c = new WebCheckBox(oe.getStrExpiration());
			c.setActionCommand(oe.getStrExpiration());
			c.addActionListener(al);
			expirationsPanel.add(c);
			expirationsPanel.add(Box.createVerticalStrut(5));

			if (count < 1){ // select and simulate the first expiration
				c.setSelected(true);
				String expiration = c.getText();
				// The first box runs with first_expiry false, so A uses that exact expiration and
				// B uses the same name or its nearest expiration by date.
				this.monteCarloHelper(expiration, false, spread_name);
				this.longAVolShortBVolSeries(expiration);
				this.shortAVolLongBVolSeries(expiration);
			}
			count++;
		}
		expirationsPanel.revalidate();
		expirationsPanel.repaint();

		criteriaPanel.revalidate();
		criteriaPanel.repaint();
	}

	/**
	 * Stores references to the given lists and series without copying them, then rebuilds the
	 * controls and simulates the first expiration. Both histories must be non-empty and ocA must
	 * list at least one expiration for that first run to succeed.
	 */
	public void  setData(ArrayList<Double>  stockA, ArrayList<Double> volA, OptionSeries ocA, ArrayList<Double>  stockB,  ArrayList<Double> volB,  OptionSeries ocB, StatisticsPanel sP){
		try{
			this.ocA = ocA;
			this.ocB = ocB;
			this.stockA  = stockA;
			this.stockB =  stockB;

			this.volA = volA;
			this.volB = volB;
			this.SP = sP;
		}
		catch (Exception e){
		Util.handleException(e);
		}
		// Called outside the try, so a failure while rebuilding or simulating still propagates to
		// the caller.
		updatePanels();
	}

	public void actionPerformed(ActionEvent e) {

	}


	public void chartChanged(ChartChangeEvent event) {
		return;
	}



	/**
	 * Runs after each finished draw of either chart, so one redraw of both charts rebuilds the
	 * metrics column twice. All other progress events are ignored.
	 */
	public void chartProgress(ChartProgressEvent event) {
        if (event.getType() != ChartProgressEvent.DRAWING_FINISHED) {
            return;
        }

        // Guards against draws that happen while init is still creating the panels, before every
        // field is set.
        if ((longAVol_ShortBVol_panel == null)) return;
        if ((shortAVol_LongBVol_panel == null)) return;
        if (detailsPanel == null) return;

		// Before any simulation, a blank result object is stored so the labels below have
		// something to read. Only average_pnl and probability_of_profit are set, and neither is
		// shown below.
		if (mc==null){ // placeholder metrics until a simulation has run

			mc = new MonteCarloObject();
			mc.average_pnl = 0.0;
			mc.probability_of_profit = 0.0;
		}

		// The column is emptied and refilled on each draw, so it always reflects the current mc.
		detailsPanel.removeAll();
		detailsPanel.add(Box.createVerticalStrut(50));
		detailsPanel.add(ComponentFactory.getTHLabel("Stochastic Simulation Metrics"));
		detailsPanel.add(Box.createVerticalStrut(10));

		//Long A Vol, Short B Vol
		JFreeChart c = longAVol_ShortBVol_chart;

		if (c != null){

			detailsPanel.add(Box.createVerticalStrut(50));
			detailsPanel.add(ComponentFactory.getTHLabel("Long A Vol, Short B Vol"));
			detailsPanel.add(Box.createVerticalStrut(10));

			// Each metric row pairs a caption with its value from a field ending in 1, formatted
			// by Util.fDouble.
			WebLabel win = ComponentFactory.getSimpleLabel("Average Win");
			WebPanel w = ComponentFactory.getWebPanel();
			w.setLayout(new HorizontalFlowLayout());
			  w.add(win,
				    Box.createHorizontalStrut(10),
				    ComponentFactory.getValueLabel(Util.fDouble(mc.average_win1)));

			WebLabel loss = ComponentFactory.getSimpleLabel("Average Loss");
			WebPanel l = ComponentFactory.getWebPanel();
			l.setLayout(new HorizontalFlowLayout());
			  l.add(loss,
				    Box.createHorizontalStrut(10),
				    ComponentFactory.getValueLabel(Util.fDouble(mc.average_loss1)));

		   WebLabel a_pnl = ComponentFactory.getSimpleLabel("Average PnL");
		   WebPanel pnl = ComponentFactory.getWebPanel();
		   pnl.setLayout(new HorizontalFlowLayout());
			  pnl.add(a_pnl,
				    Box.createHorizontalStrut(10),
				    ComponentFactory.getValueLabel(Util.fDouble(mc.average_pnl1)));
			WebLabel pop =ComponentFactory.getSimpleLabel("Probability of Profit");
			WebPanel p = ComponentFactory.getWebPanel();
			p.setLayout(new HorizontalFlowLayout());
			  p.add(pop,
				    Box.createHorizontalStrut(10),
				    ComponentFactory.getValueLabel(Util.fDouble(mc.probability_of_profit1)));

			WebLabel std = ComponentFactory.getSimpleLabel("Standard Deviation");
			WebPanel s = ComponentFactory.getWebPanel();
			s.setLayout(new HorizontalFlowLayout());
			  s.add(std,
				    Box.createHorizontalStrut(10),
				    ComponentFactory.getValueLabel(Util.fDouble(mc.std1)));

			WebLabel mu = ComponentFactory.getSimpleLabel("Stochastic Drift");
			WebPanel m = ComponentFactory.getWebPanel();
			m.setLayout(new HorizontalFlowLayout());
			  m.add(mu,
				    Box.createHorizontalStrut(10),
				    ComponentFactory.getValueLabel(Util.fDouble(mc.mu1)));

			  detailsPanel.add(w);
			  detailsPanel.add(l);
			  detailsPanel.add(pnl);
			  detailsPanel.add(p);
			  detailsPanel.add(s);
			  detailsPanel.add(m);
		}

		//Short A Vol, Long B Vol
		c = shortAVol_LongBVol_chart;

			if (c != null){

				detailsPanel.add(Box.createVerticalStrut(50));
				detailsPanel.add(ComponentFactory.getTHLabel("Short A Vol, Long B Vol"));
				detailsPanel.add(Box.createVerticalStrut(10));

				// Same layout as the first block but reads the fields ending in 2, which go with
				// the second chart.
				WebLabel win = ComponentFactory.getSimpleLabel("Average Win");
				WebPanel w = ComponentFactory.getWebPanel();
				w.setLayout(new HorizontalFlowLayout());
				  w.add(win,
					    Box.createHorizontalStrut(10),
					    ComponentFactory.getValueLabel(Util.fDouble(mc.average_win2)));

				WebLabel loss = ComponentFactory.getSimpleLabel("Average Loss");
				WebPanel l = ComponentFactory.getWebPanel();
				l.setLayout(new HorizontalFlowLayout());
				  l.add(loss,
					    Box.createHorizontalStrut(10),
					    ComponentFactory.getValueLabel(Util.fDouble(mc.average_loss2)));

			   WebLabel a_pnl = ComponentFactory.getSimpleLabel("Average PnL");
			   WebPanel pnl = ComponentFactory.getWebPanel();
			   pnl.setLayout(new HorizontalFlowLayout());
				  pnl.add(a_pnl,
					    Box.createHorizontalStrut(10),
					    ComponentFactory.getValueLabel(Util.fDouble(mc.average_pnl2)));
				WebLabel pop =ComponentFactory.getSimpleLabel("Probability of Profit");
				WebPanel p = ComponentFactory.getWebPanel();
				p.setLayout(new HorizontalFlowLayout());
				  p.add(pop,
					    Box.createHorizontalStrut(10),
					    ComponentFactory.getValueLabel(Util.fDouble(mc.probability_of_profit2)));

				WebLabel std = ComponentFactory.getSimpleLabel("Standard Deviation");
				WebPanel s = ComponentFactory.getWebPanel();
				s.setLayout(new HorizontalFlowLayout());
				  s.add(std,
					    Box.createHorizontalStrut(10),
					    ComponentFactory.getValueLabel(Util.fDouble(mc.std2)));

				WebLabel mu = ComponentFactory.getSimpleLabel("Stochastic Drift");
				WebPanel m = ComponentFactory.getWebPanel();
				m.setLayout(new HorizontalFlowLayout());
				  m.add(mu,
					    Box.createHorizontalStrut(10),
					    ComponentFactory.getValueLabel(Util.fDouble(mc.mu2)));

				  detailsPanel.add(w);
				  detailsPanel.add(l);
				  detailsPanel.add(pnl);
				  detailsPanel.add(p);
				  detailsPanel.add(s);
				  detailsPanel.add(m);
			}

		// Revalidate is needed after removeAll and add so the layout picks up the new rows before
		// the repaint.
		detailsPanel.revalidate();
		detailsPanel.repaint();
	}

	public void chartMouseClicked(ChartMouseEvent event) {}

    public void chartMouseMoved(ChartMouseEvent event) {}
    
    /**
     * Returns the UI delegate of the superclass WebPanel.
     */
    public ComponentUI getUI_2() {
        return super.getUI();
    }
}
