/*
 * Shows option backtest statistics as four line charts, one for each of the open, high, low and
 * close price series, arranged in a 2x2 grid with a column of statistic checkboxes on the left.
 * setData clears every chart, hands the record to I.getOHLC together with P, then calls
 * updatePanels. updatePanels rebuilds the checkboxes, plots the Sharpe series by default and
 * places a vertical marker at stock_price. Each statistic series pairs a backtest list
 * (open_backtest and the others) with the matching P getter and period, so those public fields
 * must be assigned before setData runs. Ticking a checkbox adds or removes the same statistic on
 * all four charts together, and a single crosshair overlay is shared by the four chart panels.
 */
package com.evvetia.tradehawk.backtesting;

import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.quantitative.statistics.StrategyStatistics;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsParameters;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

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
 * Also registers itself as a chart and mouse listener, but the handlers for those events have
 * empty bodies.
 */
public class OptionStatsPanel extends WebPanel implements ChartMouseListener,
		ChartProgressListener, ChartChangeListener, ActionListener {

	/**
	 * Backtest values for each price series, read by updatePanels and the checkbox listener;
	 * callers assign them before calling setData.
	 */
	public ArrayList<Double> open_backtest;
	public ArrayList<Double> high_backtest;
	public ArrayList<Double> low_backtest;
	public ArrayList<Double> close_backtest;
	/**
	 * Passed unchanged to each S ratio call as its period argument.
	 */
	public int period;

	private Indicators I = new Indicators();
	private StrategyStatistics S = new StrategyStatistics();
	private VolatilityMethodsParameters P = new VolatilityMethodsParameters();

	private String symbol;
	/**
	 * X position of the marker that updatePanels draws on every plot; no shown code assigns it.
	 */
	private double stock_price;
	private OEvvetiaHistory_Rec rec;

	/**
	 * Each collection is the whole dataset of one plot, so adding or removing a series here is all
	 * it takes to change that chart.
	 */
	private XYSeriesCollection open = new XYSeriesCollection();
	private XYSeriesCollection high = new XYSeriesCollection();
	private XYSeriesCollection low = new XYSeriesCollection();
	private XYSeriesCollection close = new XYSeriesCollection();

	private XYPlot open_plot;
	private XYPlot high_plot;
	private XYPlot low_plot;
	private XYPlot close_plot;

	private JFreeChart open_chart;
	private JFreeChart high_chart;
	private JFreeChart low_chart;
	private JFreeChart close_chart;

	private ChartPanel open_panel;
	private ChartPanel high_panel;
	private ChartPanel low_panel;
	private ChartPanel close_panel;

	/**
	 * One marker object shared by all four plots, kept so updatePanels can remove it before adding
	 * its replacement.
	 */
	private Marker currentEnd;
	/**
	 * Cleared and refilled with a heading and checkboxes on every updatePanels call.
	 */
	private WebPanel statsList;

	/**
	 * Both crosshairs start at NaN, so nothing is drawn until a value is set.
	 */
	private final Crosshair xCrosshair;
	private final Crosshair yCrosshair;

	public OptionStatsPanel() {
		super();

		// Must run before the overlay code below, because the getXPanel methods called from init
		// are what create the four ChartPanel fields.
		init();

		// A single overlay instance is added to all four panels, so the two crosshairs it holds
		// are shared by every chart.
		final CrosshairOverlay crosshairOverlay = new CrosshairOverlay();
		xCrosshair = new Crosshair(Double.NaN, ComponentFactory.colorTHColor,
				new BasicStroke(0.5f));
		xCrosshair.setLabelVisible(true);
		xCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
		xCrosshair.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		yCrosshair = new Crosshair(Double.NaN, ComponentFactory.colorTHColor,
				new BasicStroke(0.5f));
		yCrosshair.setLabelVisible(true);
		yCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
		yCrosshair.setLabelFont(new Font("Verdana", Font.PLAIN, 14));

		crosshairOverlay.addDomainCrosshair(xCrosshair);
		crosshairOverlay.addRangeCrosshair(yCrosshair);
		// Crosshair labels use the theme colour as background so they match the marker and the
		// chart titles.
		this.open_panel.addOverlay(crosshairOverlay);
		this.high_panel.addOverlay(crosshairOverlay);
		this.low_panel.addOverlay(crosshairOverlay);
		this.close_panel.addOverlay(crosshairOverlay);

		// Routes mouse click and move events from every chart to this panel's chartMouseClicked
		// and chartMouseMoved.
		this.open_panel.addChartMouseListener(this);
		this.high_panel.addChartMouseListener(this);
		this.low_panel.addChartMouseListener(this);
		this.close_panel.addChartMouseListener(this);

	}

	/**
	 * Builds the component tree: charts in the centre of a BorderLayout and the checkbox column in
	 * its WEST slot.
	 */
	private void init() {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());

		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new BorderLayout());

		// GridLayout fills row by row, so open sits top left, high top right, low bottom left and
		// close bottom right.
		WebPanel f = ComponentFactory.getWebPanel();
		f.add(getOpenPanel());
		f.add(getHighPanel());
		f.add(getLowPanel());
		f.add(getClosePanel());
		// Setting the layout after the adds still works because GridLayout places children by
		// their order and needs no constraints.
		f.setLayout(new GridLayout(2, 2));
		content.add(f, BorderLayout.CENTER);

		// Stays empty until updatePanels fills it.
		this.statsList = ComponentFactory.getWebPanel();
		this.statsList.setLayout(new VerticalFlowLayout());
		content.add(statsList, BorderLayout.WEST);

		add(content);
	}

	/**
	 * Creates the open chart over the open collection, stores the plot, chart and ChartPanel in
	 * fields and returns a wrapper panel; the three builders below differ only in collection,
	 * fields and title.
	 */
	private WebPanel getOpenPanel() {

		NumberAxis xAxis = new NumberAxis("Days");
		// Lets the axis fit the data range; a ratio series in, say, 1.2 to 1.8 would otherwise be
		// squeezed above a zero baseline.
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		xAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		xAxis.setLabelPaint(Color.LIGHT_GRAY);
		xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

		NumberAxis yAxis = new NumberAxis("Stats");
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		yAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		yAxis.setLabelPaint(Color.LIGHT_GRAY);
		yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

		// Spline renderer with a tiny cross as the fixed point shape, because auto-populated
		// per-series shapes are switched off.
		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(1, 1));
		renderer1.setAutoPopulateSeriesShape(false);

		// Binding the open collection here is what makes later series changes in updatePanels show
		// up on this plot.
		open_plot = new XYPlot(open, xAxis, yAxis, renderer1);
		open_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		open_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		open_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		open_plot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
		open_plot.setOutlineVisible(false);
		// The domain crosshair snaps to the nearest data x value, so it always sits on a plotted
		// day index.
		open_plot.setDomainCrosshairVisible(true);
		open_plot.setDomainCrosshairLockedOnData(true);
		open_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		open_plot.setRangeCrosshairVisible(false);

		String title = "Open Performance Statistics";
		// The final true turns on the legend, which names whichever statistic series are currently
		// shown.
		open_chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT,
				open_plot, true);
		open_chart.getLegend().setItemPaint(Color.white);
		open_chart.getLegend().setBackgroundPaint(
				ComponentFactory.colorBackGround);
		open_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
		open_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		open_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
		// Registers this panel for change and progress events; chartChanged and chartProgress have
		// empty bodies.
		open_chart.addChangeListener(this);

		open_chart.addProgressListener(this);
		// Assigned to the field so the constructor can add the overlay and mouse listener after
		// init returns.
		open_panel = new ChartPanel(open_chart);

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(open_panel, BorderLayout.CENTER);
		return p;
	}

	/**
	 * Same construction as getOpenPanel, for the high collection and the high_* fields.
	 */
	private WebPanel getHighPanel() {

		NumberAxis xAxis = new NumberAxis("Days");
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		xAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		xAxis.setLabelPaint(Color.LIGHT_GRAY);
		xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

		NumberAxis yAxis = new NumberAxis("Stats");
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		yAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		yAxis.setLabelPaint(Color.LIGHT_GRAY);
		yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(1, 1));
		renderer1.setAutoPopulateSeriesShape(false);

		high_plot = new XYPlot(high, xAxis, yAxis, renderer1);
		high_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		high_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		high_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		high_plot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
		high_plot.setOutlineVisible(false);
		high_plot.setDomainCrosshairVisible(true);
		high_plot.setDomainCrosshairLockedOnData(true);
		high_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		high_plot.setRangeCrosshairVisible(false);

		String title = "High Performance Statistics";
		high_chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT,
				high_plot, true);
		high_chart.getLegend().setItemPaint(Color.white);
		high_chart.getLegend().setBackgroundPaint(
				ComponentFactory.colorBackGround);
		high_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
		high_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		high_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
		high_chart.addChangeListener(this);

		high_chart.addProgressListener(this);
		high_panel = new ChartPanel(high_chart);

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(high_panel, BorderLayout.CENTER);
		return p;
	}

	/**
	 * Same construction as getOpenPanel, for the low collection and the low_* fields.
	 */
	private WebPanel getLowPanel() {

		NumberAxis xAxis = new NumberAxis("Days");
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		xAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		xAxis.setLabelPaint(Color.LIGHT_GRAY);
		xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

		NumberAxis yAxis = new NumberAxis("Stats");
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		yAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		yAxis.setLabelPaint(Color.LIGHT_GRAY);
		yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(1, 1));
		renderer1.setAutoPopulateSeriesShape(false);

		low_plot = new XYPlot(low, xAxis, yAxis, renderer1);
		low_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		low_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		low_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		low_plot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
		low_plot.setOutlineVisible(false);
		low_plot.setDomainCrosshairVisible(true);
		low_plot.setDomainCrosshairLockedOnData(true);
		low_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		low_plot.setRangeCrosshairVisible(false);

		String title = "Low Performance Statistics";
		low_chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT,
				low_plot, true);
		low_chart.getLegend().setItemPaint(Color.white);
		low_chart.getLegend().setBackgroundPaint(
				ComponentFactory.colorBackGround);
		low_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
		low_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		low_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
		low_chart.addChangeListener(this);

		low_chart.addProgressListener(this);
		low_panel = new ChartPanel(low_chart);

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(low_panel, BorderLayout.CENTER);
		return p;
	}

	/**
	 * Same construction as getOpenPanel, for the close collection and the close_* fields.
	 */
	private WebPanel getClosePanel() {

		NumberAxis xAxis = new NumberAxis("Days");
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		xAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		xAxis.setLabelPaint(Color.LIGHT_GRAY);
		xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

		NumberAxis yAxis = new NumberAxis("Stats");
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		yAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		yAxis.setLabelPaint(Color.LIGHT_GRAY);
		yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
		yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));

		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(1, 1));
		renderer1.setAutoPopulateSeriesShape(false);

		close_plot = new XYPlot(close, xAxis, yAxis, renderer1);
		close_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		close_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		close_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		close_plot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
		close_plot.setOutlineVisible(false);
		close_plot.setDomainCrosshairVisible(true);
		close_plot.setDomainCrosshairLockedOnData(true);
		close_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		close_plot.setRangeCrosshairVisible(false);

		String title = "Close Performance Statistics";
		close_chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT,
				close_plot, true);
		close_chart.getLegend().setItemPaint(Color.white);
		close_chart.getLegend().setBackgroundPaint(
				ComponentFactory.colorBackGround);
		close_chart.getLegend()
				.setItemFont(new Font("Verdana", Font.PLAIN, 14));
		close_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		close_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
		close_chart.addChangeListener(this);

		close_chart.addProgressListener(this);
		close_panel = new ChartPanel(close_chart);

		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(close_panel, BorderLayout.CENTER);
		return p;
	}

	/**
	 * Turns the list returned by S.calmarRatio into a chart series keyed by key, using the list
	 * index as x; for example, [0.5, 0.7, 0.6] becomes the points (0, 0.5), (1, 0.7) and (2, 0.6).
	 */
	private XYSeries CalmarSeries(ArrayList<Double> performance,
			ArrayList<Double> benchmark, int period, String key) {
		XYSeries data = new XYSeries(key);
		ArrayList<Double> calmar = S.calmarRatio(performance, benchmark, period);
		for (int i = 0; i < calmar.size(); i++)
			data.add(i, calmar.get(i));
		return data;
	}

	/**
	 * Same index-as-x conversion as CalmarSeries, applied to the list from S.sharpeRatio.
	 */
	private XYSeries SharpeSeries(ArrayList<Double> performance,
			ArrayList<Double> benchmark, int period, String key) {
		XYSeries data = new XYSeries(key);
		ArrayList<Double> sharpe = S.sharpeRatio(performance, benchmark, period);
		for (int i = 0; i < sharpe.size(); i++)
			data.add(i, sharpe.get(i));
		return data;
	}

	/**
	 * Same index-as-x conversion as CalmarSeries, applied to the list from S.sortinoRatio.
	 */
	private XYSeries SortinoSeries(ArrayList<Double> performance,
			ArrayList<Double> benchmark, int period, String key) {
		XYSeries data = new XYSeries(key);
		ArrayList<Double> sortino = S.sortinoRatio(performance, benchmark,
				period);
		for (int i = 0; i < sortino.size(); i++)
			data.add(i, sortino.get(i));
		return data;
	}

	/**
	 * Rebuilds the checkbox column, plots the default Sharpe series on every chart, forces a
	 * redraw and moves the shared marker to stock_price; setData calls it after clearing all
	 * series.
	 */
	private void updatePanels() {

		// Toggles the chosen statistic's series on all four charts
		ActionListener al = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Each checkbox sets its own action command, so a single listener object serves
				// all three boxes.
				String str = e.getActionCommand();
				// Starts true and is cleared only when a probe below fails; the three commands
				// differ, so at most one block runs per event.
				boolean found = true;

				if (str.compareToIgnoreCase("CalmarRatio") == 0) {

					// XYSeriesCollection.getSeries with a key throws when no series has that key,
					// so this probe uses the exception as its not-found signal; the first
					// collection missing the key stops the probe.
					try {
						open.getSeries("Calmar");
						high.getSeries("Calmar");
						low.getSeries("Calmar");
						close.getSeries("Calmar");
					} catch (Exception ex) {
						found = false;
					}

					// Present means the box was just unticked, so the series is removed from all
					// four charts; absent means it was just ticked, so a fresh series is computed
					// and added to each.
					if (found) {
						open.removeSeries(open.getSeries("Calmar"));
						high.removeSeries(high.getSeries("Calmar"));
						low.removeSeries(low.getSeries("Calmar"));
						close.removeSeries(close.getSeries("Calmar"));
					} else {
						open.addSeries(CalmarSeries(open_backtest, P.getOpen(),
								period, "Calmar"));
						high.addSeries(CalmarSeries(high_backtest, P.getHigh(),
								period, "Calmar"));
						low.addSeries(CalmarSeries(low_backtest, P.getLow(),
								period, "Calmar"));
						close.addSeries(CalmarSeries(close_backtest,
								P.getClose(), period, "Calmar"));
					}
				}

				// Same add-or-remove toggle as the Calmar block, keyed by Sharpe.
				if (str.compareToIgnoreCase("SharpeRatio") == 0) {

					try {
						open.getSeries("Sharpe");
						high.getSeries("Sharpe");
						low.getSeries("Sharpe");
						close.getSeries("Sharpe");
					} catch (Exception ex) {
						found = false;
					}

					if (found) {
						open.removeSeries(open.getSeries("Sharpe"));
						high.removeSeries(high.getSeries("Sharpe"));
						low.removeSeries(low.getSeries("Sharpe"));
						close.removeSeries(close.getSeries("Sharpe"));
					} else {
						open.addSeries(SharpeSeries(open_backtest, P.getOpen(),
								period, "Sharpe"));
						high.addSeries(SharpeSeries(high_backtest, P.getHigh(),
								period, "Sharpe"));
						low.addSeries(SharpeSeries(low_backtest, P.getLow(),
								period, "Sharpe"));
						close.addSeries(SharpeSeries(close_backtest,
								P.getClose(), period, "Sharpe"));
					}
				}

				// Same add-or-remove toggle as the Calmar block, keyed by Sortino.
				if (str.compareToIgnoreCase("SortinoRatio") == 0) {

					try {
						open.getSeries("Sortino");
						high.getSeries("Sortino");
						low.getSeries("Sortino");
						close.getSeries("Sortino");
					} catch (Exception ex) {
						found = false;
					}

					if (found) {
						open.removeSeries(open.getSeries("Sortino"));
						high.removeSeries(high.getSeries("Sortino"));
						low.removeSeries(low.getSeries("Sortino"));
						close.removeSeries(close.getSeries("Sortino"));
					} else {
						open.addSeries(SortinoSeries(open_backtest,
								P.getOpen(), period, "Sortino"));
						high.addSeries(SortinoSeries(high_backtest,
								P.getHigh(), period, "Sortino"));
						low.addSeries(SortinoSeries(low_backtest, P.getLow(),
								period, "Sortino"));
						close.addSeries(SortinoSeries(close_backtest,
								P.getClose(), period, "Sortino"));
					}
				}

				// Forces every chart to repaint after the toggle, whichever statistic changed.
				open_chart.fireChartChanged();
				high_chart.fireChartChanged();
				low_chart.fireChartChanged();
				close_chart.fireChartChanged();
			}

		};

		// Removing all children first stops a repeated setData from stacking a second set of
		// checkboxes.
		statsList.removeAll();
		statsList.add(Box.createVerticalStrut(40));
		statsList.add(ComponentFactory.getValueLabel("Statistics"));
		statsList.add(Box.createVerticalStrut(10));

		// Each box's action command must match, case aside, one of the strings the listener
		// compares against.
		WebCheckBox c3 = new WebCheckBox("Calmar Ratio");
		c3.setActionCommand("CalmarRatio");
		c3.addActionListener(al);
		statsList.add(c3);
		statsList.add(Box.createVerticalStrut(5));
		// Calmar starts unticked, so nothing is plotted for it until the user ticks the box.
		c3.setSelected(false);

		WebCheckBox c = new WebCheckBox("Sharpe Ratio");
		c.setActionCommand("SharpeRatio");
		c.addActionListener(al);
		statsList.add(c);
		statsList.add(Box.createVerticalStrut(5));
		// Swing's setSelected fires no ActionEvent, so ticking Sharpe here does not reach the
		// listener; the series is added directly below to match the ticked box.
		c.setSelected(true);

		// Adding Sharpe here means the first click on its box finds the series and removes it,
		// which keeps the chart in step with the checkbox.
		this.open.addSeries(SharpeSeries(open_backtest, P.getOpen(), period,
				"Sharpe"));
		this.high.addSeries(SharpeSeries(high_backtest, P.getHigh(), period,
				"Sharpe"));
		this.low.addSeries(SharpeSeries(low_backtest, P.getLow(), period,
				"Sharpe"));
		this.close.addSeries(SharpeSeries(close_backtest, P.getClose(), period,
				"Sharpe"));

		WebCheckBox c2 = new WebCheckBox("Sortino Ratio");
		c2.setActionCommand("SortinoRatio");
		c2.addActionListener(al);
		statsList.add(c2);
		statsList.add(Box.createVerticalStrut(5));
		c2.setSelected(false);

		// Needed because children were replaced after the panel was laid out; without it the new
		// checkboxes may not appear.
		statsList.revalidate();
		statsList.repaint();

		// Forces every chart to redraw with the default Sharpe series.
		open_chart.fireChartChanged();
		high_chart.fireChartChanged();
		low_chart.fireChartChanged();
		close_chart.fireChartChanged();

		// The old marker comes off every plot before the new one is built, so each plot shows only
		// one marker.
		open_plot.removeDomainMarker(currentEnd);
		high_plot.removeDomainMarker(currentEnd);
		low_plot.removeDomainMarker(currentEnd);
		close_plot.removeDomainMarker(currentEnd);
		// Marks stock_price on the day axis; its label shows the same value as text through
		// Util.fDouble.
		currentEnd = new ValueMarker(stock_price);
		currentEnd.setPaint(ComponentFactory.colorTHColor);
		currentEnd.setLabel(Util.fDouble(stock_price));
		currentEnd.setLabelBackgroundColor(ComponentFactory.colorTHColor);
		currentEnd.setLabelFont(new Font("Verdana", Font.BOLD, 14));
		currentEnd.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		currentEnd.setLabelTextAnchor(TextAnchor.TOP_LEFT);
		open_plot.addDomainMarker(currentEnd);
		high_plot.addDomainMarker(currentEnd);
		low_plot.addDomainMarker(currentEnd);
		close_plot.addDomainMarker(currentEnd);

	}

	/**
	 * Loads a new record: stores it, clears every chart, fills P through I.getOHLC and then
	 * rebuilds the display.
	 */
	public void setData(OEvvetiaHistory_Rec rec, String symbol) {
		try {
			this.rec = rec;
			this.symbol = symbol;

			// Clearing first means the only series left after updatePanels is the default Sharpe
			// one, matching the freshly unticked Calmar and Sortino boxes.
			this.open.removeAllSeries();
			this.high.removeAllSeries();
			this.low.removeAllSeries();
			this.close.removeAllSeries();

			// Run after the clear so the benchmark lists that updatePanels reads from P come from
			// this record.
			this.I.getOHLC(this.P, rec);
		} catch (Exception e) {
			// Errors are passed to Util.handleException instead of being thrown, and updatePanels
			// below runs either way.
			Util.handleException(e);
		}
		// Outside the try, so the panel is rebuilt even when loading the record failed.
		updatePanels();
	}

	/**
	 * Declared for the ActionListener interface; the checkboxes use the inner listener from
	 * updatePanels, not this method.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

	}

	/**
	 * Called for each of the four charts, since this panel is registered on all of them; the body
	 * does nothing.
	 */
	@Override
	public void chartChanged(ChartChangeEvent event) {

	}

	/**
	 * Receives progress events from all four charts; the body does nothing.
	 */
	@Override
	public void chartProgress(ChartProgressEvent event) {

	}

	/**
	 * Receives clicks from all four chart panels; the body does nothing.
	 */
	@Override
	public void chartMouseClicked(ChartMouseEvent event) {

	}

	/**
	 * Receives mouse moves from all four chart panels; with an empty body the shared crosshairs
	 * stay at their starting NaN values.
	 */
	@Override
	public void chartMouseMoved(ChartMouseEvent event) {

	}

	/**
	 * Returns the UI delegate from the superclass's getUI method.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}

}
