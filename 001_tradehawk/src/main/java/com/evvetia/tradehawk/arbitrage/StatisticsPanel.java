/*
 * A Swing panel shows two stacked JFreeChart spline charts of ratios (Calmar, Sharpe, Sortino)
 * computed by StrategyStatistics for two result series, with a checkbox column on the left that
 * toggles each ratio. Callers fill the public result1 and result2 lists, then call setData with a
 * price list. setData trims that list into a benchmark aligned with result1 and rebuilds the
 * checkboxes and chart series. The top chart reads its series from average1 and the bottom chart
 * from average2, and each toggle adds or removes the same named series in both collections. One
 * crosshair overlay is attached to both chart panels.
 */
package com.evvetia.tradehawk.arbitrage;

import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.quantitative.statistics.StrategyStatistics;
import com.evvetia.tradehawk.skin.DefaultStyles;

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
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.util.ShapeUtilities;

@SuppressWarnings("serial")
public class StatisticsPanel extends WebPanel implements ChartMouseListener, 
ChartProgressListener, ChartChangeListener, ActionListener {

	public int length = 0;
	/**
	 * result1 feeds the top chart through average1 and result2 feeds the bottom chart through
	 * average2. The size of result1 also sets how many benchmark values setData keeps, so both
	 * lists must be filled before setData is called.
	 */
	public ArrayList<Double> result1 = new ArrayList<Double>();
	public ArrayList<Double> result2 = new ArrayList<Double>();
	/**
	 * This value is passed as the period argument to every StrategyStatistics ratio call in this
	 * class.
	 */
	private int period = 30;
	/**
	 * setData fills this list with the last result1.size() values of the price list it is given.
	 * The series for result1 and result2 are both computed against it.
	 */
	private ArrayList<Double> benchmark = new ArrayList<Double>();
	private StrategyStatistics S = new StrategyStatistics();
	/**
	 * These are the datasets behind the top and bottom plots. The toggle listener finds series in
	 * them by the keys "Calmar", "Sharpe" and "Sortino".
	 */
	private XYSeriesCollection average1 = new XYSeriesCollection();
	private XYSeriesCollection average2 = new XYSeriesCollection();
	private XYPlot longAVol_ShortBVol_plot, shortAVol_LongBVol_plot;
	private JFreeChart longAVol_ShortBVol_chart, shortAVol_LongBVol_chart;
	private ChartPanel longAVol_ShortBVol_panel, shortAVol_LongBVol_panel;
	/**
	 * updatePanels clears and refills this panel on each setData call.
	 */
	private WebPanel statsList;
	/**
	 * Both crosshairs are created with a Double.NaN value. Because they sit in the one overlay
	 * added to both panels, the two charts share them.
	 */
	private final Crosshair xCrosshair;
	private final Crosshair yCrosshair;

	public StatisticsPanel() {

		// init must run first because it creates both ChartPanel fields that the overlay and mouse
		// listeners are attached to below. Without it those calls would hit null fields.
		init();
		// A single overlay instance is added to both panels, so the same two crosshair objects are
		// drawn on each chart.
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
		crosshairOverlay.addDomainCrosshair(xCrosshair);
		crosshairOverlay.addRangeCrosshair(yCrosshair);
		longAVol_ShortBVol_panel.addOverlay(crosshairOverlay);
		shortAVol_LongBVol_panel.addOverlay(crosshairOverlay);
		longAVol_ShortBVol_panel.addChartMouseListener(this);
		shortAVol_LongBVol_panel.addChartMouseListener(this);
	}

	/**
	 * The two charts are stacked in the centre and the checkbox column is placed to the west.
	 */
	private void init() {

		this.setStyleId(DefaultStyles.headerpanel);
		this.setLayout(new BorderLayout());
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new BorderLayout());
		WebPanel f = ComponentFactory.getWebPanel();
		// The order of these adds is the vertical order in the grid: Long A Vol/Short B Vol on
		// top, Short A Vol/Long B Vol below.
		f.add(this.getLongAVolPanel());
		f.add(this.getLongBVolPanel());
		// Two rows and one column give each chart half of the height.
		f.setLayout(new GridLayout(2, 1));
		content.add(f, BorderLayout.CENTER);
		statsList = ComponentFactory.getWebPanel();
		statsList.setLayout(new VerticalFlowLayout());	
		content.add(statsList, BorderLayout.WEST);
		this.add(content);
	}

	/**
	 * Builds the top chart over average1, stores the plot, chart and ChartPanel in fields and
	 * returns the panel wrapped for layout. Neither axis is forced to include zero, so the range
	 * fits the ratio values.
	 */
	private WebPanel getLongAVolPanel() {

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
		// A tiny cross is used as the default shape. Turning off auto-population makes every
		// series use it instead of a different shape per series.
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(1, 1));
		renderer1.setAutoPopulateSeriesShape(false);
		// Because the plot is bound to average1, adding or removing a series there changes this
		// chart.
		longAVol_ShortBVol_plot = new XYPlot(average1, xAxis, yAxis, renderer1);
		longAVol_ShortBVol_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		longAVol_ShortBVol_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		longAVol_ShortBVol_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		longAVol_ShortBVol_plot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
		longAVol_ShortBVol_plot.setOutlineVisible(false);
		longAVol_ShortBVol_plot.setDomainCrosshairVisible(true);
		// Locking the domain crosshair on data makes it snap to the nearest plotted x value.
		longAVol_ShortBVol_plot.setDomainCrosshairLockedOnData(true);
		longAVol_ShortBVol_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		longAVol_ShortBVol_plot.setRangeCrosshairVisible(false);
		longAVol_ShortBVol_chart = new JFreeChart("Long A Vol, Short B Vol Stats",
				JFreeChart.DEFAULT_TITLE_FONT, longAVol_ShortBVol_plot, true);
		// The legend exists only because true was passed for it in the constructor above, so
		// getLegend is not null here.
		longAVol_ShortBVol_chart.getLegend().setItemPaint(Color.white);
		longAVol_ShortBVol_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
		longAVol_ShortBVol_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
		longAVol_ShortBVol_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		longAVol_ShortBVol_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
		longAVol_ShortBVol_chart.addChangeListener(this);
		longAVol_ShortBVol_chart.addProgressListener(this);
		// The panel is kept in a field so the constructor can attach the crosshair overlay and
		// mouse listener to it after init.
		longAVol_ShortBVol_panel = new ChartPanel(longAVol_ShortBVol_chart);
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(longAVol_ShortBVol_panel, BorderLayout.CENTER);
		return p;
	}

	/**
	 * Mirrors getLongAVolPanel for the bottom chart over average2, with its own axes and renderer.
	 * Styling changes must be made in both methods to keep the charts alike.
	 */
	private WebPanel getLongBVolPanel() {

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
		shortAVol_LongBVol_plot = new XYPlot(average2, xAxis, yAxis, renderer1);
		shortAVol_LongBVol_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		shortAVol_LongBVol_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		shortAVol_LongBVol_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		shortAVol_LongBVol_plot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
		shortAVol_LongBVol_plot.setOutlineVisible(false);
		shortAVol_LongBVol_plot.setDomainCrosshairVisible(true);
		shortAVol_LongBVol_plot.setDomainCrosshairLockedOnData(true);
		shortAVol_LongBVol_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		shortAVol_LongBVol_plot.setRangeCrosshairVisible(false);
		shortAVol_LongBVol_chart = new JFreeChart("Short A Vol, Long B Vol Stats",
				JFreeChart.DEFAULT_TITLE_FONT, shortAVol_LongBVol_plot, true);
		shortAVol_LongBVol_chart.getLegend().setItemPaint(Color.white);
		shortAVol_LongBVol_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
		shortAVol_LongBVol_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
		shortAVol_LongBVol_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		shortAVol_LongBVol_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
		shortAVol_LongBVol_chart.addChangeListener(this);
		shortAVol_LongBVol_chart.addProgressListener(this);
		shortAVol_LongBVol_panel = new ChartPanel(shortAVol_LongBVol_chart);
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(shortAVol_LongBVol_panel, BorderLayout.CENTER);
		return p;
	}

	/**
	 * Turns the list returned by calmarRatio into an XYSeries whose x is the list index. For
	 * example, values [a, b, c] become the points (0,a), (1,b), (2,c). The key becomes both the
	 * legend label and the lookup key used by the toggles.
	 */
	private XYSeries CalmarSeries(ArrayList<Double> performance,
			ArrayList<Double> benchmark,
			int period,
			String key) {

		XYSeries data = new XYSeries(key);
		ArrayList<Double> calmar = S.calmarRatio(performance, benchmark, period);
		for (int i = 0; i < calmar.size(); i++) {
			data.add(i, calmar.get(i));
		}
		return data;
	}

	/**
	 * Uses the same index-to-x conversion as CalmarSeries, but with sharpeRatio.
	 */
	private XYSeries SharpeSeries(ArrayList<Double> performance,
			ArrayList<Double> benchmark,
			int period,
			String key) {

		XYSeries data = new XYSeries(key);
		ArrayList<Double> sharpe = S.sharpeRatio(performance, benchmark, period);
		for (int i = 0; i < sharpe.size(); i++) {
			data.add(i, sharpe.get(i));
		}
		return data;
	}

	/**
	 * Uses the same index-to-x conversion as CalmarSeries, but with sortinoRatio.
	 */
	private XYSeries SortinoSeries(ArrayList<Double> performance,
			ArrayList<Double> benchmark,
			int period,
			String key) {

		XYSeries data = new XYSeries(key);
		ArrayList<Double> sortino = S.sortinoRatio(performance, benchmark, period);
		for (int i = 0; i < sortino.size(); i++) {
			data.add(i, sortino.get(i));
		}
		return data;
	}

	/**
	 * Rebuilds the checkbox column and resets both charts so that only the Sharpe series is shown.
	 * Any toggles made before the call are discarded.
	 */
	private void updatePanels() {

		// Toggles the series of the clicked ratio on both charts
		ActionListener al = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String str = e.getActionCommand();
				// found starts true and becomes false only when a key lookup throws because the
				// series is missing. Each action command matches at most one of the branches
				// below, so one flag is enough.
				boolean found = true;
				if (str.compareToIgnoreCase("CalmarRatio") == 0) {
					try {
						// Both collections are checked, so the series is treated as present only
						// when both lookups succeed.
						average1.getSeries("Calmar");
						average2.getSeries("Calmar");
					} catch (Exception ex) {
						found = false;
					}
					if (found) {
						// The series is removed from both collections together so the two charts
						// show the same ratios.
						average1.removeSeries(average1.getSeries("Calmar"));
						average2.removeSeries(average2.getSeries("Calmar"));
					} else {
						average1.addSeries(CalmarSeries(result1, benchmark, period, "Calmar"));
						average2.addSeries(CalmarSeries(result2, benchmark, period, "Calmar"));
					}
				}
				if (str.compareToIgnoreCase("SharpeRatio") == 0) {
					try {
						average1.getSeries("Sharpe");
						average2.getSeries("Sharpe");
					} catch (Exception ex) {
						found = false;
					}
					if (found) {
						average1.removeSeries(average1.getSeries("Sharpe"));
						average2.removeSeries(average2.getSeries("Sharpe"));
					} else {
						average1.addSeries(SharpeSeries(result1, benchmark, period, "Sharpe"));
						average2.addSeries(SharpeSeries(result2, benchmark, period, "Sharpe"));
					}
				}
				if (str.compareToIgnoreCase("SortinoRatio") == 0) {
					try {
						average1.getSeries("Sortino");
						average2.getSeries("Sortino");
					} catch (Exception ex) {
						found = false;
					}
					if (found) {
						average1.removeSeries(average1.getSeries("Sortino"));
						average2.removeSeries(average2.getSeries("Sortino"));
					} else {
						average1.addSeries(SortinoSeries(result1, benchmark, period, "Sortino"));
						average2.addSeries(SortinoSeries(result2, benchmark, period, "Sortino"));
					}
				}
				// Each chart is told to redraw after its dataset has changed.
				longAVol_ShortBVol_chart.fireChartChanged();
				shortAVol_LongBVol_chart.fireChartChanged();
			}
		};
		// The old checkboxes and the last symbol's series are dropped before they are rebuilt.
		statsList.removeAll();
		average1.removeAllSeries();
		average2.removeAllSeries();
		statsList.add(Box.createVerticalStrut(40));
		statsList.add(ComponentFactory.getValueLabel("Statistics"));
		statsList.add(Box.createVerticalStrut(10));
		WebCheckBox c3 = new WebCheckBox("Calmar Ratio");
		c3.setActionCommand("CalmarRatio");
		c3.addActionListener(al);
		statsList.add(c3);
		statsList.add(Box.createVerticalStrut(5));
		// setSelected does not fire an ActionEvent, so these initial states do not run the toggle
		// listener. The chart series must be set up by hand to match them.
		c3.setSelected(false);
		WebCheckBox c = new WebCheckBox("Sharpe Ratio");
		c.setActionCommand("SharpeRatio");
		c.addActionListener(al);
		statsList.add(c);
		statsList.add(Box.createVerticalStrut(5));
		c.setSelected(true);
		// The Sharpe series is added here so it matches the checkbox, which starts selected.
		average1.addSeries(SharpeSeries(result1, benchmark, period, "Sharpe"));
		average2.addSeries(SharpeSeries(result2, benchmark, period, "Sharpe"));
		WebCheckBox c2 = new WebCheckBox("Sortino Ratio");
		c2.setActionCommand("SortinoRatio");
		c2.addActionListener(al);
		statsList.add(c2);
		statsList.add(Box.createVerticalStrut(5));
		c2.setSelected(false);
		// The checkboxes are replaced after the panel may already be on screen, so layout and
		// painting are requested again.
		statsList.revalidate();
		statsList.repaint();
	}

	/**
	 * Keeps the tail of stockA that matches result1 in length. For example, with 250 prices and
	 * 200 results, diff is 50 and the benchmark is stockA[50..249]. stockA must be at least as
	 * long as result1, otherwise diff is negative and get fails.
	 */
	public void setData(ArrayList<Double> stockA) {

		int diff = stockA.size() - result1.size();
		// The list is cleared first so repeated calls replace the benchmark instead of appending
		// to it.
		benchmark.clear();
		for (int i = diff; i < diff + result1.size(); i++) {
			benchmark.add(stockA.get(i));
		}
		updatePanels();
	}

	/**
	 * This panel is registered as a change and progress listener on both charts and as a mouse
	 * listener on both panels, but these callbacks have empty bodies. Checkbox toggles go through
	 * the anonymous listener in updatePanels.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
	}

	@Override
	public void chartChanged(ChartChangeEvent event) {
	}

	@Override
	public void chartProgress(ChartProgressEvent event) { 
	}

	@Override
	public void chartMouseClicked(ChartMouseEvent event) { 
	}

	@Override
	public void chartMouseMoved(ChartMouseEvent event) {
	}

	/**
	 * Returns the UI delegate as given by the superclass getUI.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
