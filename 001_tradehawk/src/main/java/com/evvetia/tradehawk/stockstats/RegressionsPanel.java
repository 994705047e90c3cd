/*
 * Shows how one stock's daily price moves line up with a second stock's, with charts and the two
 * stocks' volatility figures. setData loads about five years of daily history for stock A. It
 * reads A's latest implied volatilities and works out A's close-to-close volatilities. It then
 * calls updatePanels, which builds a ticker field for stock B. Pressing Enter there loads B the
 * same way and plots paired percent log returns on four scatter charts (open, high, low, close).
 * It also fits a SimpleRegression line to each chart. Everything is passed through shared fields,
 * and chartProgress redraws the details column from them whenever a chart reports drawing
 * progress.
 */
package com.evvetia.tradehawk.stockstats;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.db.models.ORATsModel;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethods;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsParameters;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.plaf.ComponentUI;

import org.apache.commons.math.stat.regression.SimpleRegression;
import org.jfree.chart.ChartFactory;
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
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.util.ShapeUtilities;

/**
 * Stock A state lives in the x_ lists, P1 and the A fields, and stock B state in the y_ lists, P2
 * and the B fields. Of the listener methods, only chartProgress does any work.
 */
public class RegressionsPanel extends WebPanel implements ChartMouseListener,
		ChartProgressListener, ChartChangeListener, ActionListener {

	/**
	 * Shared helper for the log-return series and the regression inputs; the volatility figures
	 * use separate local VolatilityMethods instances instead.
	 */
	private VolatilityMethods VM = new VolatilityMethods();
	/**
	 * Parameters for stock A, filled from its history in setData; its rolling period is changed
	 * before each volatility window is computed.
	 */
	private VolatilityMethodsParameters P1 = new VolatilityMethodsParameters();
	/**
	 * Parameters for stock B, filled by the pair listener in updatePanels in the same way as P1.
	 */
	private VolatilityMethodsParameters P2 = new VolatilityMethodsParameters();

	// Two stocks and their daily prices (open, high, low, close)
	private ArrayList<Double> x_open = new ArrayList<Double>();
	/**
	 * Index i of each x list must match index i of its y list; when the histories differ in
	 * length, their log returns are cut to the most recent days they share before pairing.
	 */
	private ArrayList<Double> y_open = new ArrayList<Double>();

	/**
	 * The high, low and close lists follow the same pairing rule as the open lists; the x lists
	 * come from P1 and the y lists from P2.
	 */
	private ArrayList<Double> x_high = new ArrayList<Double>();
	private ArrayList<Double> y_high = new ArrayList<Double>();

	private ArrayList<Double> x_low = new ArrayList<Double>();
	private ArrayList<Double> y_low = new ArrayList<Double>();

	private ArrayList<Double> x_close = new ArrayList<Double>();
	private ArrayList<Double> y_close = new ArrayList<Double>();

	/**
	 * Keeps at most four decimals and drops trailing zeros, so 0.123456 shows as "0.1235" and 2.5
	 * shows as "2.5".
	 */
	DecimalFormat df = new DecimalFormat("#.####");

	// Two pairs of ORATs values
	private List<ORATsModel> pairA;
	/**
	 * Set to the symbol passed to setData.
	 */
	private String tickerA;
	/**
	 * ORATs records for stock B, requested with a count argument of 1; only the last element is
	 * read, for the 30, 60 and 90 day implied volatilities.
	 */
	private List<ORATsModel> pairB;
	private String tickerB;

	// Historical and Implied volatility
	private double hv30A;
	/**
	 * Stock A's latest close-to-close volatility for 30, 60 and 90 day windows, set by setData.
	 * The details panel subtracts each from the matching implied value to show the vrp figure.
	 */
	private double hv60A;
	private double hv90A;
	private double iv30A;
	private double iv60A;
	private double iv90A;
	private double vrp30A;
	private double vrp60A;
	private double vrp90A;

	/**
	 * Stock B's counterparts, set when a pair ticker is entered; until then they keep their
	 * default 0.0 and display as "0".
	 */
	private double hv30B;
	private double hv60B;
	private double hv90B;
	private double iv30B;
	private double iv60B;
	private double iv90B;
	private double vrp30B;
	private double vrp60B;
	private double vrp90B;

	// Regression parameters
	private double open_alpha, open_beta, openR; // Open regression parameters
	/**
	 * Each alpha is the fitted intercept times 100, matching the percent units of the plotted
	 * returns. Each beta is the slope, which scaling does not change. Each R value holds R
	 * squared, not R.
	 */
	private double high_alpha, high_beta, highR; // High regression parameters
	private double low_alpha, low_beta, lowR; // Low regression parameters
	private double close_alpha, close_beta, closeR; // Close regression
													// parameters

	// Datasets
	private XYSeriesCollection open_dataset = new XYSeriesCollection();
	/**
	 * Each dataset holds the scatter series keyed by stock B's ticker and the fitted line series.
	 * setData and the pair listener both empty them.
	 */
	private XYSeriesCollection high_dataset = new XYSeriesCollection();
	private XYSeriesCollection low_dataset = new XYSeriesCollection();
	private XYSeriesCollection close_dataset = new XYSeriesCollection();

	// Plots
	private XYPlot open_regression_plot;
	/**
	 * Each chart wraps the plot taken from a ChartFactory scatter chart; chartProgress reads these
	 * fields to decide which regression rows to show.
	 */
	private JFreeChart open_chart;
	private XYPlot high_regression_plot;
	private JFreeChart high_chart;
	private XYPlot low_regression_plot;
	private JFreeChart low_chart;
	private XYPlot close_regression_plot;
	private JFreeChart close_chart;

	/**
	 * Each get*RegressionPanel call reassigns this field. After init it refers to the close
	 * chart's panel, which the constructor gives the crosshair overlay and the mouse listener.
	 */
	private ChartPanel regression_panel;
	/**
	 * Inner column built by getDetailsPanel; chartProgress empties and refills it.
	 */
	private WebPanel detailsPanel;

	/**
	 * X position of the marker that updatePanels draws on all four plots, and also the value shown
	 * on its label.
	 */
	private double stockPrice;
	/**
	 * One Marker instance shared by all four plots. updatePanels removes it from each plot before
	 * adding its replacement, so repeated setData calls do not pile up markers.
	 */
	private Marker currentEnd;
	/**
	 * Left-hand column; stays empty until updatePanels adds the pair entry field.
	 */
	private WebPanel criteriaPanel;

	// Cross hairs
	private final Crosshair xCrosshair;
	/**
	 * Both crosshairs start at Double.NaN, so they show no position until a value is set on them.
	 */
	private final Crosshair yCrosshair;

	/** Regression Terms and definitions **/
	private String[] reg_info = {
			Util.languageUtil
					.getString("Linear Regression is a method of measuring the strength of the relationship between two variables "),
			Util.languageUtil
					.getString("The implied volatility is the market implied volatility"),
			Util.languageUtil
					.getString("The historical volatility is the yang zhang volatility"),
			Util.languageUtil
					.getString("The variance risk premium is the risk factor or risk premia"),
			Util.languageUtil
					.getString("The R Squared value is the correlation between the two variables") };

	/**
	 * Replaced in getDetailsPanel by a scroll pane that wraps term_list, and that same scroll pane
	 * is reused by every popover.
	 */
	private JScrollPane term_scrollpane = new JScrollPane();
	/**
	 * Lists the reg_info texts, which Util.languageUtil translates once, when the panel object is
	 * built.
	 */
	private JList<String> term_list = new JList<String>(reg_info);
	/**
	 * Opens the popover of terms; its listener is added in getDetailsPanel.
	 */
	private WebButton term_button = new WebButton("Info");

	/**
	 * Builds the whole layout first. The overlay and mouse listener are attached to
	 * regression_panel, which is still null until init has built the chart panels.
	 */
	public RegressionsPanel() {

		// init does not read the crosshair fields, so it may run before they are assigned below.
		init();

		// The overlay draws both crosshairs on top of the chart panel it is added to.
		CrosshairOverlay crosshairOverlay = new CrosshairOverlay();
		xCrosshair = new Crosshair(Double.NaN,
				ComponentFactory.colorTHColor, new BasicStroke(0.5f));
		xCrosshair.setLabelVisible(true);
		xCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
		xCrosshair.setLabelFont(new Font("Verdana", Font.PLAIN, 14));

		yCrosshair = new Crosshair(Double.NaN,
				ComponentFactory.colorTHColor, new BasicStroke(0.5f));
		yCrosshair.setLabelVisible(true);
		yCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
		yCrosshair.setLabelFont(new Font("Verdana", Font.PLAIN, 14));

		// The domain crosshair is a vertical line at an x value; the range crosshair is a
		// horizontal line at a y value.
		crosshairOverlay.addDomainCrosshair(xCrosshair);
		crosshairOverlay.addRangeCrosshair(yCrosshair);

		// At this point regression_panel is the close chart's panel, so the other three charts get
		// neither the overlay nor this listener.
		regression_panel.addOverlay(crosshairOverlay);
		regression_panel.addChartMouseListener(this);

	}

	/**
	 * Adds the four charts in the order open, high, low, close. GridLayout(2, 2) places them in
	 * that order when the layout runs, so open is top left, high top right, low bottom left and
	 * close bottom right.
	 */
	private void init() {

		this.setStyleId(DefaultStyles.headerpanel);
		this.setLayout(new BorderLayout());

		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new BorderLayout());

		WebPanel f = ComponentFactory.getWebPanel();
		f.add(getOpenRegressionPanel());
		f.add(getHighRegressionPanel());
		f.add(getLowRegressionPanel());
		f.add(getCloseRegressionPanel());
		f.setLayout(new GridLayout(2, 2));
		content.add(f, BorderLayout.CENTER);

		// Created empty here; updatePanels adds the pair entry field later.
		criteriaPanel = ComponentFactory.getWebPanel();
		criteriaPanel.setLayout(new VerticalFlowLayout());

		content.add(criteriaPanel, BorderLayout.WEST);
		// getDetailsPanel also assigns the detailsPanel field as a side effect, and chartProgress
		// needs that field set before any chart draws.
		content.add(this.getDetailsPanel(), BorderLayout.EAST);

		this.add(content);

	}

	/**
	 * Returns a wrapper: detailsPanel sits in its center and the Info button row on top. init
	 * calls it once, and each call would create a new detailsPanel.
	 */
	private WebPanel getDetailsPanel() {

		detailsPanel = ComponentFactory.getWebPanel();
		detailsPanel.setLayout(new VerticalFlowLayout());

		// Setup info button
		term_button.setStyleId(DefaultStyles.header_panelbutton);

		// Header panel
		WebPanel header = ComponentFactory.getWebPanel();
		// Looks up the icon under the current theme's image folder on the class path.
		ImageIcon icon = new ImageIcon(getClass().getResource(
				Util.getThemeName() + "/images/buttons/information.png"));
		term_button.setIcon(icon);
		header.setLayout(new HorizontalFlowLayout());
		header.add(term_button);

		// Header/details panel
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(detailsPanel, BorderLayout.CENTER);
		p.add(header, BorderLayout.NORTH);

		// Wraps the existing term_list; this one scroll pane is placed into each popover that is
		// opened.
		term_scrollpane = new JScrollPane(term_list);
		term_button.addActionListener(new ActionListener() {

			// Show details popup dialog
			public void actionPerformed(ActionEvent e) {

				// Display window, closed when it loses focus
				final WebPopOver popOver = new WebPopOver();
				WebPanel container = ComponentFactory.getWebPanel();
				container.setLayout(new BorderLayout());
				container.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
				container.add(Box.createVerticalStrut(15), BorderLayout.SOUTH);
				container
						.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
				container
						.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
				container.add(term_scrollpane, BorderLayout.CENTER);
				popOver.add(container);
				popOver.setCloseOnFocusLoss(true);
				popOver.getRootPane().setOpaque(true);
				// Shows the popover relative to the wrapper panel, then centers it on that panel.
				popOver.show(p);
				popOver.center(p);
			}

		});

		return p;

	}

	// Open
	public WebPanel getOpenRegressionPanel() {

		// =======================================================================
		// Regression Panel
		// =======================================================================

		NumberAxis xAxis = new NumberAxis("Log Returns");
		// Axis and renderer styling for the open chart; the same settings are repeated in the
		// high, low and close builders.
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		xAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		xAxis.setLabelPaint(ComponentFactory.labelPaint);
		xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

		NumberAxis yAxis = new NumberAxis("Log Returns");
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		yAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		yAxis.setLabelPaint(ComponentFactory.labelPaint);
		yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(3, 1));
		renderer1.setAutoPopulateSeriesShape(false);
		// Only this factory chart's plot is kept. The plot keeps the axes the factory made,
		// labeled X and Y, and the wrapper chart built below supplies the visible title.
		JFreeChart jfreechart = ChartFactory.createScatterPlot(
				"Scatter Plot Demo", "X", "Y", open_dataset);
		// The plot draws open_dataset, so series added to that collection later appear here
		// without rebuilding the chart.
		open_regression_plot = (XYPlot) jfreechart.getPlot();

		open_regression_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		open_regression_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		open_regression_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		open_regression_plot.setAxisOffset(new RectangleInsets(4.0D, 4D, 4D,
				4D));
		open_regression_plot.setOutlineVisible(false);

		// The vertical crosshair snaps to the nearest data point's x value; no horizontal
		// crosshair is drawn.
		open_regression_plot.setDomainCrosshairVisible(true);
		open_regression_plot.setDomainCrosshairLockedOnData(true);
		open_regression_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		open_regression_plot.setRangeCrosshairVisible(false);

		// The final true adds a legend, which lists the series keys: stock B's ticker and "Open
		// Regression".
		open_chart = new JFreeChart("Open Price Regression",
				JFreeChart.DEFAULT_TITLE_FONT, open_regression_plot, true);
		open_chart.getLegend().setItemPaint(
				ComponentFactory.volCurveLegendColor);
		open_chart.getLegend().setBackgroundPaint(
				ComponentFactory.colorBackGround);
		open_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));

		open_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		open_chart.getTitle().setPaint(ComponentFactory.colorTHColor);

		// Drawing this chart fires progress events to this panel, and chartProgress uses them to
		// rebuild the details column.
		open_chart.addChangeListener(this);
		open_chart.addProgressListener(this);

		// Regression panel
		regression_panel = new ChartPanel(open_chart);

		// The chart panel is wrapped in a BorderLayout panel so it fills its grid cell.
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());

		p.add(regression_panel, BorderLayout.CENTER);

		return p;

	}

	// High
	public WebPanel getHighRegressionPanel() {

		// =======================================================================
		// Regression Panel
		// =======================================================================

		NumberAxis xAxis = new NumberAxis("Log Returns");
		// Styling matches the open chart's axes.
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		xAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		xAxis.setLabelPaint(ComponentFactory.labelPaint);
		xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

		NumberAxis yAxis = new NumberAxis("Log Returns");
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		yAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		yAxis.setLabelPaint(ComponentFactory.labelPaint);
		yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(3, 1));
		renderer1.setAutoPopulateSeriesShape(false);
		// Only the plot of this factory chart is kept, and it draws high_dataset.
		JFreeChart jfreechart = ChartFactory.createScatterPlot(
				"Scatter Plot Demo", "X", "Y", high_dataset);
		high_regression_plot = (XYPlot) jfreechart.getPlot();

		high_regression_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		high_regression_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		high_regression_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		high_regression_plot
				.setAxisOffset(new RectangleInsets(4.0D, 4D, 4D, 4D));
		high_regression_plot.setOutlineVisible(false);

		// The crosshair behaves as on the open plot: vertical only, snapped to data.
		high_regression_plot.setDomainCrosshairVisible(true);
		high_regression_plot.setDomainCrosshairLockedOnData(true);
		high_regression_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		high_regression_plot.setRangeCrosshairVisible(false);

		// The legend lists stock B's ticker and "High Regression".
		high_chart = new JFreeChart("High Price Regression",
				JFreeChart.DEFAULT_TITLE_FONT, high_regression_plot, true);
		high_chart.getLegend().setItemPaint(
				ComponentFactory.volCurveLegendColor);
		high_chart.getLegend().setBackgroundPaint(
				ComponentFactory.colorBackGround);
		high_chart.getLegend()
				.setItemFont(new Font("Verdana", Font.PLAIN, 14));

		high_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		high_chart.getTitle().setPaint(ComponentFactory.colorTHColor);

		// Progress events from this chart also rebuild the details column.
		high_chart.addChangeListener(this);
		high_chart.addProgressListener(this);

		// Regression panel
		regression_panel = new ChartPanel(high_chart);

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());

		p.add(regression_panel, BorderLayout.CENTER);

		return p;

	}

	// Low
	public WebPanel getLowRegressionPanel() {

		// =======================================================================
		// Regression Panel
		// =======================================================================

		NumberAxis xAxis = new NumberAxis("Log Returns");
		// Styling matches the open chart's axes.
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		xAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		xAxis.setLabelPaint(ComponentFactory.labelPaint);
		xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

		NumberAxis yAxis = new NumberAxis("Log Returns");
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		yAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		yAxis.setLabelPaint(ComponentFactory.labelPaint);
		yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(3, 1));
		renderer1.setAutoPopulateSeriesShape(false);
		// Only the plot of this factory chart is kept, and it draws low_dataset.
		JFreeChart jfreechart = ChartFactory.createScatterPlot(
				"Scatter Plot Demo", "X", "Y", low_dataset);
		low_regression_plot = (XYPlot) jfreechart.getPlot();

		low_regression_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		low_regression_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		low_regression_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		low_regression_plot
				.setAxisOffset(new RectangleInsets(4.0D, 4D, 4D, 4D));
		low_regression_plot.setOutlineVisible(false);

		// The crosshair behaves as on the open plot: vertical only, snapped to data.
		low_regression_plot.setDomainCrosshairVisible(true);
		low_regression_plot.setDomainCrosshairLockedOnData(true);
		low_regression_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		low_regression_plot.setRangeCrosshairVisible(false);

		// The legend lists stock B's ticker and "Low Regression".
		low_chart = new JFreeChart("Low Price Regression",
				JFreeChart.DEFAULT_TITLE_FONT, low_regression_plot, true);
		low_chart.getLegend().setItemPaint(ComponentFactory.volCurveLegendColor);
		low_chart.getLegend()
				.setBackgroundPaint(ComponentFactory.colorBackGround);
		low_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));

		low_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		low_chart.getTitle().setPaint(ComponentFactory.colorTHColor);

		// Progress events from this chart also rebuild the details column.
		low_chart.addChangeListener(this);
		low_chart.addProgressListener(this);

		// Regression panel
		regression_panel = new ChartPanel(low_chart);

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());

		p.add(regression_panel, BorderLayout.CENTER);

		return p;

	}

	// Close
	public WebPanel getCloseRegressionPanel() {

		// =======================================================================
		// Regression Panel
		// =======================================================================

		NumberAxis xAxis = new NumberAxis("Log Returns");
		// Styling matches the open chart's axes.
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		xAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		xAxis.setLabelPaint(ComponentFactory.labelPaint);
		xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

		NumberAxis yAxis = new NumberAxis("Log Returns");
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		yAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		yAxis.setLabelPaint(ComponentFactory.labelPaint);
		yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(2, 1));
		renderer1.setAutoPopulateSeriesShape(false);
		// Only the plot of this factory chart is kept, and it draws close_dataset.
		JFreeChart jfreechart = ChartFactory.createScatterPlot(
				"Scatter Plot Demo", "X", "Y", close_dataset);
		close_regression_plot = (XYPlot) jfreechart.getPlot();

		close_regression_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		close_regression_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		close_regression_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		close_regression_plot
				.setAxisOffset(new RectangleInsets(4.0D, 4D, 4D, 4D));
		close_regression_plot.setOutlineVisible(false);

		// The crosshair behaves as on the open plot: vertical only, snapped to data.
		close_regression_plot.setDomainCrosshairVisible(true);
		close_regression_plot.setDomainCrosshairLockedOnData(true);
		close_regression_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		close_regression_plot.setRangeCrosshairVisible(false);

		// The legend lists stock B's ticker and "Close Regression".
		close_chart = new JFreeChart("Close Price Regression",
				JFreeChart.DEFAULT_TITLE_FONT, close_regression_plot, true);
		close_chart.getLegend().setItemPaint(
				ComponentFactory.volCurveLegendColor);
		close_chart.getLegend().setBackgroundPaint(
				ComponentFactory.colorBackGround);
		close_chart.getLegend().setItemFont(
				new Font("Verdana", Font.PLAIN, 14));

		close_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		close_chart.getTitle().setPaint(ComponentFactory.colorTHColor);

		// Progress events from this chart also rebuild the details column.
		close_chart.addChangeListener(this);
		close_chart.addProgressListener(this);

		// Regression panel
		regression_panel = new ChartPanel(close_chart);

		// This panel's chart is the one regression_panel still refers to when init returns.
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());

		p.add(regression_panel, BorderLayout.CENTER);

		return p;

	}

	/**
	 * Builds the scatter points: each point is stock A's log return against stock B's return for
	 * the same day, both times 100. For example, 0.0123 is plotted as 1.23. With 5 A returns and 3
	 * B returns, n is 3 and A keeps its entries at indexes 2 to 4.
	 */
	private XYSeries LogReturns(ArrayList<Double> pricesX,
			ArrayList<Double> pricesY, String key) {

		// A JFreeChart XYSeries built from just a key sorts its items by x and allows repeated x
		// values, so points are stored by return size, not by date.
		XYSeries data = null;
		data = new XYSeries(key);

		ArrayList<Double> logx = VM.getLogReturn(pricesX);
		ArrayList<Double> logy = VM.getLogReturn(pricesY);

		// Both return lists are cut to their common most recent length so entries pair by day.
		int n = Math.min(logx.size(), logy.size());
		logx = lastEntries(logx, n);
		logy = lastEntries(logy, n);
		for (int i = 0; i < logx.size(); i++) {
			// Index i of both trimmed lists is the same trading day counted back from the newest,
			// so each point pairs the two stocks on one day.
			data.add(logx.get(i) * 100, logy.get(i) * 100);
		}

		return data;
	}

	/**
	 * Builds the fitted line by taking each of stock A's returns, times 100, as x and adding the
	 * point the model predicts at that x. Because the series sorts by x, its points run left to
	 * right along one straight line.
	 */
	private XYSeries GetRegressionSeries(ArrayList<Double> logx,
			ArrayList<Double> logy, SimpleRegression reg, String key) {

		XYSeries data = null;
		data = new XYSeries(key);

		for (int i = 0; i < logx.size(); i++) {
			Double x = logx.get(i) * 100;
			Double y = reg.predict(x);
			data.add(x, y);
		}

		return data;
	}

	/**
	 * Returns a copy of the last n entries of the list.
	 */
	private ArrayList<Double> lastEntries(ArrayList<Double> list, int n) {
		// Precondition: n must be between 0 and the list size. n equal to the size copies the
		// whole list, and n of 0 gives an empty list. The copy keeps later changes away from the
		// source list.
		return new ArrayList<Double>(list.subList(list.size() - n, list.size()));
	}

	/**
	 * Rebuilds the left column with a new ticker field whose listener loads stock B and fits the
	 * regressions, then moves the marker. setData calls it even when loading stock A has failed.
	 */
	private void updatePanels() {

		// Listen for the user to enter their pair criteria
		ActionListener al = new ActionListener() {
			// Runs when Enter is pressed in the ticker field; the action command is the field's
			// text.
			public void actionPerformed(ActionEvent e) {

				// User entered pair, Add pair to the plot
				String str = e.getActionCommand();
				// Uppercasing makes "aapl" and "AAPL" the same series key and the same ticker
				// request.
				str = str.toUpperCase();
				System.out.println("Ticker Symbol Entered: " + str);

				boolean found = true;

				// Each entered ticker starts from empty datasets, so only one pair is shown at a
				// time.
				open_dataset.removeAllSeries();
				high_dataset.removeAllSeries();
				low_dataset.removeAllSeries();
				close_dataset.removeAllSeries();

				try {
					// Looking up a series by a key that no series has throws an exception, and the
					// catch below turns that into found = false.
					open_dataset.getSeries(str);
					high_dataset.getSeries(str);
					low_dataset.getSeries(str);
					close_dataset.getSeries(str);
				} catch (Exception ex) {
					found = false;
				}

				if (found == true) {
					open_dataset.removeSeries(open_dataset.getSeries(str));
					high_dataset.removeSeries(high_dataset.getSeries(str));
					low_dataset.removeSeries(low_dataset.getSeries(str));
					close_dataset.removeSeries(close_dataset.getSeries(str));
				} else {
					// Setup date
					DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
					// Goes back 1825 days, five 365-day years, and formats that date as yyyy-MM-dd
					// for the history request.
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DAY_OF_YEAR, -1825);

					// Requests daily bars for stock B starting at that date.
					OEvvetiaHistory_Rec rec = OEvvetiaAPI.getHistory(str,
							"daily", sformatter.format(c.getTime()));
					// P2 is filled once here; the y lists are taken from it, and the
					// rolling-period changes below reuse the same object.
					P2.init(rec);
					y_open = P2.getOpen();
					y_high = P2.getHigh();
					y_low = P2.getLow();
					y_close = P2.getClose();

					// Only the latest record is read for implied volatility, so this list must be
					// non-empty.
					pairB = THAPI.getORATsForTicker(str.toUpperCase(), 1);
					// Kept with its uppercase spelling, the same key used for the scatter series.
					tickerB = str;

					// A new local instance, separate from the VM field.
					VolatilityMethods vm = new VolatilityMethods();
					ArrayList<Double> temp = new ArrayList<Double>();

					// hv30B
					P2.setRolling_period(30);
					// The rolling period must be set before each getCloseToClose call, because P2
					// carries the window. The last element of the result is the most recent value,
					// and an empty result makes the get throw.
					temp = vm.getCloseToClose(P2);
					hv30B = temp.get(temp.size() - 1);
					// Reads the newest ORATs record; an empty pairB list makes this get throw.
					iv30B = pairB.get(pairB.size() - 1).getIv30d();

					// hv60B
					P2.setRolling_period(60);
					// 60 day window, read the same way as the 30 day one.
					temp = vm.getCloseToClose(P2);
					hv60B = temp.get(temp.size() - 1);
					iv60B = pairB.get(pairB.size() - 1).getIv60d();

					// hv90B
					P2.setRolling_period(90);
					// 90 day window, read the same way.
					temp = vm.getCloseToClose(P2);
					hv90B = temp.get(temp.size() - 1);
					iv90B = pairB.get(pairB.size() - 1).getIv90d();

					// Calculate log returns between stocks and add them to the
					// scatter plot data set
					open_dataset.addSeries(LogReturns(x_open, y_open, str));
					// Each scatter series is added first, so it is series 0 in its dataset; the
					// regression line added later is series 1, and the renderer colors series by
					// index.
					high_dataset.addSeries(LogReturns(x_high, y_high, str));
					low_dataset.addSeries(LogReturns(x_low, y_low, str));
					close_dataset.addSeries(LogReturns(x_close, y_close, str));

					// Add data to the simple regressions
					SimpleRegression open_reg = new SimpleRegression();
					SimpleRegression high_reg = new SimpleRegression();
					SimpleRegression low_reg = new SimpleRegression();
					SimpleRegression close_reg = new SimpleRegression();

					// Rows are sized by the shorter close count; the loop below fills only as many
					// rows as there are open log returns.
					int rows = Math.min(x_close.size(), y_close.size());
					// Each row holds one {x, y} pair; any row past the filled count stays {0, 0}.
					double[][] open_data = new double[rows][2];
					double[][] high_data = new double[rows][2];
					double[][] low_data = new double[rows][2];
					double[][] close_data = new double[rows][2];

					ArrayList<Double> logx_open = VM.getLogReturn(x_open);
					ArrayList<Double> logy_open = VM.getLogReturn(y_open);

					ArrayList<Double> logx_high = VM.getLogReturn(x_high);
					ArrayList<Double> logy_high = VM.getLogReturn(y_high);

					ArrayList<Double> logx_low = VM.getLogReturn(x_low);
					ArrayList<Double> logy_low = VM.getLogReturn(y_low);

					ArrayList<Double> logx_close = VM.getLogReturn(x_close);
					ArrayList<Double> logy_close = VM.getLogReturn(y_close);

					// Pair the most recent returns when the histories differ in length
					int n = Math.min(logx_open.size(), logy_open.size());
					// The count n comes from the open returns and is used for all four price
					// types. So each stock's high, low and close returns must number at least n,
					// or lastEntries throws.
					logx_open = lastEntries(logx_open, n);
					logy_open = lastEntries(logy_open, n);
					logx_high = lastEntries(logx_high, n);
					logy_high = lastEntries(logy_high, n);
					logx_low = lastEntries(logx_low, n);
					logy_low = lastEntries(logy_low, n);
					logx_close = lastEntries(logx_close, n);
					logy_close = lastEntries(logy_close, n);

					// Fills rows 0 to n-1 with unscaled log returns, in date order.
					for (int i = 0; i < logx_open.size(); i++) {
						open_data[i][0] = logx_open.get(i);
						open_data[i][1] = logy_open.get(i);

						high_data[i][0] = logx_high.get(i);
						high_data[i][1] = logy_high.get(i);

						low_data[i][0] = logx_low.get(i);
						low_data[i][1] = logy_low.get(i);

						close_data[i][0] = logx_close.get(i);
						close_data[i][1] = logy_close.get(i);
					}

					// Add data to the regression model
					open_reg.addData(open_data);
					// addData reads each row as {x, y}: column 0 is stock A's return, used as the
					// regressor, and column 1 is stock B's.
					high_reg.addData(high_data);
					low_reg.addData(low_data);
					close_reg.addData(close_data);

					// Open regression
					open_alpha = open_reg.getIntercept() * 100;
					// The slope is stock B's return per unit of stock A's. Only the intercept is
					// scaled by 100, so an intercept of 0.0002 shows as an alpha of 0.02.
					open_beta = open_reg.getSlope();
					// R squared lies between 0 and 1. With fewer than two points SimpleRegression
					// gives NaN here and for the slope and intercept.
					openR = open_reg.getRSquare();

					// The fixed key "Open Regression" is the name shown in the legend.
					open_dataset
							.addSeries(GetRegressionSeries(logx_open,
									logy_open, open_reg, "Open Regression"));

					// High regression
					high_alpha = high_reg.getIntercept() * 100;
					// Same scaling as the open regression: the intercept is times 100 and the
					// slope is left unscaled.
					high_beta = high_reg.getSlope();
					highR = high_reg.getRSquare();

					high_dataset
							.addSeries(GetRegressionSeries(logx_high,
									logy_high, high_reg, "High Regression"));

					// Low regression
					low_alpha = low_reg.getIntercept() * 100;
					// Same scaling as the open regression.
					low_beta = low_reg.getSlope();
					lowR = low_reg.getRSquare();

					low_dataset.addSeries(GetRegressionSeries(logx_low,
							logy_low, low_reg, "Low Regression"));

					// Close regression
					close_alpha = close_reg.getIntercept() * 100;
					// Same scaling as the open regression.
					close_beta = close_reg.getSlope();
					closeR = close_reg.getRSquare();

					close_dataset.addSeries(GetRegressionSeries(logx_close,
							logy_close, close_reg, "Close Regression"));

				}
				// Runs after either branch. Each call makes its chart redraw, and the drawing
				// fires the progress events that refresh the details column.
				open_chart.fireChartChanged();
				high_chart.fireChartChanged();
				low_chart.fireChartChanged();
				close_chart.fireChartChanged();
			}
		};
		// Clears the previous field and spacers so each setData call leaves exactly one entry
		// field.
		criteriaPanel.removeAll();

		criteriaPanel.add(Box.createVerticalStrut(40));
		criteriaPanel.add(ComponentFactory.getValueLabel("Please Enter Pair Asset"));
		criteriaPanel.add(Box.createVerticalStrut(10));

		// A new field is created on every call, and only it carries the pair listener.
		WebTextField pair = new WebTextField();
		pair.addActionListener(al);
		criteriaPanel.add(pair);

		criteriaPanel.add(Box.createVerticalStrut(5));

		// Added and removed children of a visible container only appear after revalidate and
		// repaint.
		criteriaPanel.revalidate();
		criteriaPanel.repaint();

		// Replace the current price marker on all plots
		open_regression_plot.removeDomainMarker(currentEnd);
		high_regression_plot.removeDomainMarker(currentEnd);
		low_regression_plot.removeDomainMarker(currentEnd);
		close_regression_plot.removeDomainMarker(currentEnd);

		// A ValueMarker added as a domain marker draws a vertical line at x = stockPrice.
		currentEnd = new ValueMarker(stockPrice);
		currentEnd.setPaint(ComponentFactory.colorTHColor);
		currentEnd.setLabel(Util.fDouble(stockPrice));
		currentEnd
				.setLabelBackgroundColor(ComponentFactory.volCurveLabelColor);
		currentEnd.setLabelFont(new Font("Verdana", Font.BOLD, 14));
		// The label is pinned to the marker's top right corner and its text starts at that point.
		currentEnd.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		currentEnd.setLabelTextAnchor(TextAnchor.TOP_LEFT);

		open_regression_plot.addDomainMarker(currentEnd);
		high_regression_plot.addDomainMarker(currentEnd);
		low_regression_plot.addDomainMarker(currentEnd);
		close_regression_plot.addDomainMarker(currentEnd);

	}

	/**
	 * Loads stock A and resets all charts. Call it before entering a pair, because the pair
	 * listener pairs B's returns with the x lists set here.
	 */
	public void setData(String symbol) {

		try {

			// Clear pairs
			open_dataset.removeAllSeries();
			// Removes the previous pair's scatter points and regression lines from all four
			// charts.
			high_dataset.removeAllSeries();
			low_dataset.removeAllSeries();
			close_dataset.removeAllSeries();

			// Setup date
			DateFormat sformatter = new SimpleDateFormat("yyyy-MM-dd");
			// Five 365-day years back, formatted as yyyy-MM-dd, as for stock B.
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_YEAR, -1825);

			OEvvetiaHistory_Rec rec = OEvvetiaAPI.getHistory(symbol, "daily",
					sformatter.format(c.getTime()));
			// P1 is filled once from the history, and the rolling-period changes below reuse it.
			P1.init(rec);
			x_open = P1.getOpen();
			x_high = P1.getHigh();
			x_low = P1.getLow();
			x_close = P1.getClose();

			// As with stock B, the latest record is read below, so at least one is needed.
			pairA = THAPI.getORATsForTicker(symbol, 1);
			// Kept exactly as passed; it is not uppercased like stock B's ticker.
			tickerA = symbol;

			// A new local instance, separate from the VM field.
			VolatilityMethods vm = new VolatilityMethods();
			ArrayList<Double> temp = new ArrayList<Double>();

			// hv30A
			P1.setRolling_period(30);
			// The window must be set before each call; the last element is the newest 30 day
			// value, and the ORATs read below needs a non-empty list.
			temp = vm.getCloseToClose(P1);
			hv30A = temp.get(temp.size() - 1);
			iv30A = pairA.get(pairA.size() - 1).getIv30d();

			// hv60A
			P1.setRolling_period(60);
			// 60 day window, read the same way.
			temp = vm.getCloseToClose(P1);
			hv60A = temp.get(temp.size() - 1);
			iv60A = pairA.get(pairA.size() - 1).getIv60d();

			// hv90A
			P1.setRolling_period(90);
			// 90 day window, read the same way.
			temp = vm.getCloseToClose(P1);
			hv90A = temp.get(temp.size() - 1);
			iv90A = pairA.get(pairA.size() - 1).getIv90d();

		} catch (Exception e) {
			// A failure skips the rest of the try block. Fields assigned before the failure keep
			// their new values, and the rest keep the values from the previous symbol.
			Util.handleException(e);
		}
		updatePanels();
	}

	/**
	 * Returns the panel's UI delegate through a separately named method.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}

	/**
	 * Empty; the ticker field uses its own anonymous listener instead.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

	}

	/**
	 * Every progress event from any chart that registered this panel rebuilds the whole column
	 * from the current fields. Because the column is cleared first, rows are never duplicated.
	 */
	@Override
	public void chartProgress(ChartProgressEvent event) {

		// Clearing first makes each call start from an empty column.
		detailsPanel.removeAll();
		detailsPanel.add(Box.createVerticalStrut(50));

		// =======================================================================
		// Display implied / historic and var for stocks
		// =======================================================================
		detailsPanel
				.add(ComponentFactory.getTHLabel("Implied Volatility Details"));
		// The 10 and 30 pixel struts together leave a 40 pixel gap before the Stock A heading.
		detailsPanel.add(Box.createVerticalStrut(10));

		detailsPanel.add(Box.createVerticalStrut(30));
		detailsPanel.add(ComponentFactory.getTHLabel("Stock A"));
		detailsPanel.add(Box.createVerticalStrut(10));

		// Values that have not been loaded are still 0.0 and show as "0".
		String thirtyA = df.format(this.iv30A);
		String sixtyA = df.format(this.iv60A);
		String ninetyA = df.format(this.iv90A);
		String hvthirtyA = df.format(this.hv30A);
		String hvsixtyA = df.format(this.hv60A);
		String hvninetyA = df.format(this.hv90A);
		// vrp is worked out here as implied minus historical volatility; for example, iv 0.35 and
		// hv 0.28 give "0.07".
		String vrpthrityA = df.format(this.iv30A - this.hv30A);
		String vrpsixtyA = df.format(this.iv60A - this.hv60A);
		String vrpninetyA = df.format(this.iv90A - this.hv90A);

		WebPanel ivRowA = ComponentFactory.getWebPanel();
		ivRowA.setLayout(new HorizontalFlowLayout());

		// Each row pairs a label with its value, with 10 pixel struts between the items.
		ivRowA.add(Box.createHorizontalStrut(10),
				ComponentFactory.getSimpleLabel("iv 30:"),
				Box.createHorizontalStrut(10),
				ComponentFactory.getValueLabel(thirtyA),
				Box.createHorizontalStrut(10),
				ComponentFactory.getSimpleLabel("iv 60:"),
				Box.createHorizontalStrut(10),
				ComponentFactory.getValueLabel(sixtyA),
				Box.createHorizontalStrut(10),
				ComponentFactory.getSimpleLabel("iv 90:"),
				Box.createHorizontalStrut(10),
				ComponentFactory.getValueLabel(ninetyA));

		WebPanel hvRowA = ComponentFactory.getWebPanel();
		hvRowA.setLayout(new HorizontalFlowLayout());

		hvRowA.add(Box.createHorizontalStrut(10),
				ComponentFactory.getSimpleLabel("hv 30:"),
				Box.createHorizontalStrut(10),
				ComponentFactory.getValueLabel(hvthirtyA),
				Box.createHorizontalStrut(10),
				ComponentFactory.getSimpleLabel("hv 60:"),
				Box.createHorizontalStrut(10),
				ComponentFactory.getValueLabel(hvsixtyA),
				Box.createHorizontalStrut(10),
				ComponentFactory.getSimpleLabel("hv 90:"),
				Box.createHorizontalStrut(10),
				ComponentFactory.getValueLabel(hvninetyA));

		WebPanel vrpRowA = ComponentFactory.getWebPanel();
		vrpRowA.setLayout(new HorizontalFlowLayout());

		vrpRowA.add(Box.createHorizontalStrut(10),
				ComponentFactory.getSimpleLabel("vrp 30:"),
				Box.createHorizontalStrut(10),
				ComponentFactory.getValueLabel(vrpthrityA),
				Box.createHorizontalStrut(10),
				ComponentFactory.getSimpleLabel("vrp 60:"),
				Box.createHorizontalStrut(10),
				ComponentFactory.getValueLabel(vrpsixtyA),
				Box.createHorizontalStrut(10),
				ComponentFactory.getSimpleLabel("vrp 90:"),
				Box.createHorizontalStrut(10),
				ComponentFactory.getValueLabel(vrpninetyA));

		// Stock A's rows are shown in the order implied, historical, vrp.
		detailsPanel.add(ivRowA);
		detailsPanel.add(hvRowA);
		detailsPanel.add(vrpRowA);

		// Stock B
		detailsPanel.add(Box.createVerticalStrut(30));
		detailsPanel.add(ComponentFactory.getTHLabel("Stock B"));
		detailsPanel.add(Box.createVerticalStrut(10));

		// These stay 0.0 until a pair ticker has been entered.
		String thirtyB = df.format(this.iv30B);
		String sixtyB = df.format(this.iv60B);
		String ninetyB = df.format(this.iv90B);
		String hvthirtyB = df.format(this.hv30B);
		String hvsixtyB = df.format(this.hv60B);
		String hvninetyB = df.format(this.hv90B);
		// Stock B's vrp uses the same subtraction as stock A's.
		String vrpthrityB = df.format(this.iv30B - this.hv30B);
		String vrpsixtyB = df.format(this.iv60B - this.hv60B);
		String vrpninetyB = df.format(this.iv90B - this.hv90B);

		WebPanel ivRowB = ComponentFactory.getWebPanel();
		ivRowB.setLayout(new HorizontalFlowLayout());

		ivRowB.add(Box.createHorizontalStrut(10),
				ComponentFactory.getSimpleLabel("iv 30:"),
				Box.createHorizontalStrut(10),
				ComponentFactory.getValueLabel(thirtyB),
				Box.createHorizontalStrut(10),
				ComponentFactory.getSimpleLabel("iv 60:"),
				Box.createHorizontalStrut(10),
				ComponentFactory.getValueLabel(sixtyB),
				Box.createHorizontalStrut(10),
				ComponentFactory.getSimpleLabel("iv 90:"),
				Box.createHorizontalStrut(10),
				ComponentFactory.getValueLabel(ninetyB));

		WebPanel hvRowB = ComponentFactory.getWebPanel();
		hvRowB.setLayout(new HorizontalFlowLayout());

		hvRowB.add(Box.createHorizontalStrut(10),
				ComponentFactory.getSimpleLabel("hv 30:"),
				Box.createHorizontalStrut(10),
				ComponentFactory.getValueLabel(hvthirtyB),
				Box.createHorizontalStrut(10),
				ComponentFactory.getSimpleLabel("hv 60:"),
				Box.createHorizontalStrut(10),
				ComponentFactory.getValueLabel(hvsixtyB),
				Box.createHorizontalStrut(10),
				ComponentFactory.getSimpleLabel("hv 90:"),
				Box.createHorizontalStrut(10),
				ComponentFactory.getValueLabel(hvninetyB));

		WebPanel vrpRowB = ComponentFactory.getWebPanel();
		vrpRowB.setLayout(new HorizontalFlowLayout());

		vrpRowB.add(Box.createHorizontalStrut(10),
				ComponentFactory.getSimpleLabel("vrp 30:"),
				Box.createHorizontalStrut(10),
				ComponentFactory.getValueLabel(vrpthrityB),
				Box.createHorizontalStrut(10),
				ComponentFactory.getSimpleLabel("vrp 60:"),
				Box.createHorizontalStrut(10),
				ComponentFactory.getValueLabel(vrpsixtyB),
				Box.createHorizontalStrut(10),
				ComponentFactory.getSimpleLabel("vrp 90:"),
				Box.createHorizontalStrut(10),
				ComponentFactory.getValueLabel(vrpninetyB));

		// Stock B's rows follow the same order as stock A's.
		detailsPanel.add(ivRowB);
		detailsPanel.add(hvRowB);
		detailsPanel.add(vrpRowB);

		// =======================================================================
		// Display Regression details
		// =======================================================================
		detailsPanel.add(Box.createVerticalStrut(50));
		detailsPanel.add(ComponentFactory.getTHLabel("Regression Details"));
		detailsPanel.add(Box.createVerticalStrut(10));

		// The charts are created in init before they can fire progress events, so this check holds
		// whenever one of them calls this method.
		JFreeChart oc = this.open_chart;
		if (oc != null) {

			// Alpha already holds the intercept times 100; beta and R squared are shown as
			// computed.
			String open_alphaS = df.format(open_alpha);
			String open_betaS = df.format(open_beta);
			String openRS = df.format(openR);

			WebPanel d = ComponentFactory.getWebPanel();
			d.setLayout(new HorizontalFlowLayout());

			d.add(Box.createHorizontalStrut(10),
					ComponentFactory.getSimpleLabel("Open Alpha"),
					Box.createHorizontalStrut(10),
					ComponentFactory.getValueLabel(open_alphaS),
					Box.createHorizontalStrut(10),
					ComponentFactory.getSimpleLabel("Open Beta"),
					Box.createHorizontalStrut(10),
					ComponentFactory.getValueLabel(open_betaS),
					Box.createHorizontalStrut(10),
					ComponentFactory.getSimpleLabel("Open R Squared"),
					Box.createHorizontalStrut(10),
					ComponentFactory.getValueLabel(openRS));

			detailsPanel.add(d);
		}

		JFreeChart hc = this.high_chart;
		if (hc != null) {

			// Same formatting as the open row.
			String high_alphaS = df.format(high_alpha);
			String high_betaS = df.format(high_beta);
			String highRS = df.format(highR);

			WebPanel d = ComponentFactory.getWebPanel();
			d.setLayout(new HorizontalFlowLayout());

			d.add(Box.createHorizontalStrut(10),
					ComponentFactory.getSimpleLabel("High Alpha"),
					Box.createHorizontalStrut(10),
					ComponentFactory.getValueLabel(high_alphaS),
					Box.createHorizontalStrut(10),
					ComponentFactory.getSimpleLabel("High Beta"),
					Box.createHorizontalStrut(10),
					ComponentFactory.getValueLabel(high_betaS),
					Box.createHorizontalStrut(10),
					ComponentFactory.getSimpleLabel("High R Squared"),
					Box.createHorizontalStrut(10),
					ComponentFactory.getValueLabel(highRS));

			detailsPanel.add(d);
		}

		JFreeChart lc = this.low_chart;
		if (lc != null) {
			// Same formatting as the open row.
			String low_alphaS = df.format(low_alpha);
			String low_betaS = df.format(low_beta);
			String lowRS = df.format(lowR);

			WebPanel d = ComponentFactory.getWebPanel();
			d.setLayout(new HorizontalFlowLayout());

			d.add(Box.createHorizontalStrut(10),
					ComponentFactory.getSimpleLabel("Low Alpha"),
					Box.createHorizontalStrut(10),
					ComponentFactory.getValueLabel(low_alphaS),
					Box.createHorizontalStrut(10),
					ComponentFactory.getSimpleLabel("Low Beta"),
					Box.createHorizontalStrut(10),
					ComponentFactory.getValueLabel(low_betaS),
					Box.createHorizontalStrut(10),
					ComponentFactory.getSimpleLabel("Low R Squared"),
					Box.createHorizontalStrut(10),
					ComponentFactory.getValueLabel(lowRS));

			detailsPanel.add(d);
		}

		JFreeChart cc = this.close_chart;
		if (cc != null) {

			// Same formatting as the open row.
			String close_alphaS = df.format(close_alpha);
			String close_betaS = df.format(close_beta);
			String closeRS = df.format(closeR);

			WebPanel d = ComponentFactory.getWebPanel();
			d.setLayout(new HorizontalFlowLayout());

			d.add(Box.createHorizontalStrut(10),
					ComponentFactory.getSimpleLabel("Close Alpha"),
					Box.createHorizontalStrut(10),
					ComponentFactory.getValueLabel(close_alphaS),
					Box.createHorizontalStrut(10),
					ComponentFactory.getSimpleLabel("Close Beta"),
					Box.createHorizontalStrut(10),
					ComponentFactory.getValueLabel(close_betaS),
					Box.createHorizontalStrut(10),
					ComponentFactory.getSimpleLabel("Close R Squared"),
					Box.createHorizontalStrut(10),
					ComponentFactory.getValueLabel(closeRS));

			detailsPanel.add(d);
		}

	}

	/**
	 * Registered only on the close chart's panel, and it does nothing.
	 */
	@Override
	public void chartMouseClicked(ChartMouseEvent event) {

	}

	@Override
	public void chartMouseMoved(ChartMouseEvent event) {

	}

	/**
	 * Each chart registers this listener, but change events are ignored; redrawing the details
	 * column relies on progress events.
	 */
	@Override
	public void chartChanged(ChartChangeEvent event) {

	}
}
