package com.evvetia.tradehawk.backtesting;

import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.panel.WebPanel;
import com.alee.laf.text.WebTextField;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.quantitative.volatility.VolatilityMethodsParameters;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.evvetiaApi.marketData.history.OEvvetiaHistory_Rec;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JComboBox;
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
 *
 *
 * Display Option Panel data
 *
 *
 */

@SuppressWarnings("serial")
public class OptionPanel extends WebPanel implements ChartMouseListener,
ChartProgressListener, ChartChangeListener, ActionListener {

 /**
  * Provides getOHLC and getStatisticalIndicator; one instance is reused for every load and
  * rebuild.
  */
 private Indicators I = new Indicators();
 /**
  * One shared instance whose leg lists (deltas, option_type, option_side), ohlc and trade_duration
  * fields this panel overwrites before each backtest call.
  */
 private NumericalBacktest NB = new NumericalBacktest();

 /**
  * Holds the loaded history; its getOpen/getHigh/getLow/getClose lists feed every series built
  * here.
  */
 private VolatilityMethodsParameters P = new VolatilityMethodsParameters();

 /**
  * One dataset per chart; each holds a "<Name> Price" series and an option backtest series after a
  * rebuild. The plots keep references to these objects, so the handlers must clear and refill them
  * in place, never replace them.
  */
 private XYSeriesCollection open = new XYSeriesCollection();
 private XYSeriesCollection high = new XYSeriesCollection();
 private XYSeriesCollection low = new XYSeriesCollection();
 private XYSeriesCollection close = new XYSeriesCollection();

 /**
  * Passed to every getOptionBacktest call; the price curves use their own fixed lot of 1 instead.
  */
 private int lot_size = 1;
 /**
  * Rolling window length: the first price index the price curves use is period + 1, and the same
  * value goes to the indicator and backtest. Public, so other code can change it before the next
  * rebuild.
  */
 public int period = 20;
 /**
  * Passed only to getStatisticalIndicator; it does not affect the price curves.
  */
 private int projection = 0;
 /**
  * Starting value for every price curve and for each backtest call.
  */
 private double initial_wealth = 10000.0;

 /**
  * Passed to getOptionBacktest; toggled by the check box built in updatePanels.
  */
 public boolean contrarian = false;

 /**
  * Passed unchanged to every getOptionBacktest call; nothing in this class adds values to spy or
  * vix.
  */
 public ArrayList<Double> spy = new ArrayList<Double>();
 public ArrayList<Double> vix = new ArrayList<Double>();

 private String symbol;
 private double stock_price;

 private OEvvetiaHistory_Rec rec;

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
  * The one marker shown on all four plots; it is kept so the next updatePanels can remove it
  * before adding a new one.
  */
 private Marker currentEnd;
 private WebPanel criteriaPanel;

 /**
  * Final and shared by one overlay that is attached to all four chart panels, so a value set on
  * either crosshair shows on every chart at once.
  */
 private final Crosshair xCrosshair;
 private final Crosshair yCrosshair;

 /**
  * Counts clicks on the contrarian check box.
  */
 int count = 0;

 /**
  * init must run first, because it creates the four ChartPanel fields that the overlay and the
  * mouse listener are attached to below.
  */
 public OptionPanel() {
  init();

  CrosshairOverlay crosshairOverlay = new CrosshairOverlay();

  // Created at value NaN, so no crosshair position exists until a value is assigned.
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

  // The x crosshair follows the domain ("Days") axis and the y crosshair follows the range
  // ("Stats") axis.
  crosshairOverlay.addDomainCrosshair(xCrosshair);

  crosshairOverlay.addRangeCrosshair(yCrosshair);

  // The same overlay instance is added to each panel, so all charts share the two crosshair
  // objects.
  open_panel.addOverlay(crosshairOverlay);
  high_panel.addOverlay(crosshairOverlay);
  low_panel.addOverlay(crosshairOverlay);
  close_panel.addOverlay(crosshairOverlay);

  // Registers this panel for mouse events on every chart; chartMouseClicked and chartMouseMoved
  // below are empty.
  open_panel.addChartMouseListener(this);
  high_panel.addChartMouseListener(this);
  low_panel.addChartMouseListener(this);
  close_panel.addChartMouseListener(this);

 }

 /**
  * Builds the layout: the chart grid in the centre and criteriaPanel on the west side.
  * criteriaPanel starts empty and is filled later by updatePanels.
  */
 private void init() {

  setStyleId(DefaultStyles.headerpanel);
  this.setLayout(new BorderLayout());

  WebPanel content = ComponentFactory.getWebPanel();
  content.setLayout(new BorderLayout());

  WebPanel f = ComponentFactory.getWebPanel();

  // GridLayout fills cells in the order components were added: open top left, high top right, low
  // bottom left, close bottom right. Setting the layout after adding still works, because the
  // layout only needs that order.
  f.add(getOpenPanel());
  f.add(getHighPanel());
  f.add(getLowPanel());
  f.add(getClosePanel());

  f.setLayout(new GridLayout(2, 2));

  content.add(f, BorderLayout.CENTER);

  // Created empty here; updatePanels calls removeAll on it and rebuilds its controls on every data
  // load.
  criteriaPanel = ComponentFactory.getWebPanel();
  criteriaPanel.setLayout(new VerticalFlowLayout());

  content.add(criteriaPanel, BorderLayout.WEST);

  add(content);

 }

 /**
  * Builds the open-price chart around the open collection and stores the plot, chart and
  * ChartPanel in fields. The constructor and updatePanels use those fields later. The high, low
  * and close builders below repeat these steps and differ only in dataset, title and target
  * fields.
  */
 private WebPanel getOpenPanel() {

  NumberAxis xAxis = new NumberAxis("Days");
  // Auto range does not include zero, so a curve near 10000 fills the plot instead of being
  // pressed against a zero baseline.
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

  // A smooth spline joins the points. Turning off auto-populate makes every series use the same
  // small cross shape rather than a different default shape per series.
  XYSplineRenderer renderer1 = new XYSplineRenderer();

  Shape cross = ShapeUtilities.createRegularCross(1, 1);
  renderer1.setDefaultShape(cross);
  renderer1.setAutoPopulateSeriesShape(false);

  // The plot is bound to the open collection object itself, so later addSeries and removeAllSeries
  // calls on that collection redraw this chart.
  open_plot = new XYPlot(open, xAxis, yAxis, renderer1);

  open_plot.setBackgroundPaint(ComponentFactory.colorBackGround);

  open_plot.setDomainGridlinePaint(Color.DARK_GRAY);
  open_plot.setRangeGridlinePaint(Color.DARK_GRAY);
  open_plot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));
  open_plot.setOutlineVisible(false);

  open_plot.setDomainCrosshairVisible(true);
  // The domain crosshair is drawn and locked to the nearest data point, not to the raw mouse
  // position.
  open_plot.setDomainCrosshairLockedOnData(true);
  open_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);

  open_plot.setRangeCrosshairVisible(false);

  // The final true creates a legend, which tells the price curve and the backtest curve apart.
  open_chart = new JFreeChart("Open Performance Statistics",
    JFreeChart.DEFAULT_TITLE_FONT, open_plot, true);

  open_chart.getLegend().setItemPaint(Color.white);

  open_chart.getLegend().setBackgroundPaint(
    ComponentFactory.colorBackGround);

  open_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));

  open_chart.setBackgroundPaint(ComponentFactory.colorBackGround);

  open_chart.getTitle().setPaint(ComponentFactory.colorTHColor);

  // This panel listens for change and progress events; both handlers below are empty.
  open_chart.addChangeListener(this);

  open_chart.addProgressListener(this);

  // Kept in a field so the constructor can attach the overlay and mouse listener, and wrapped in a
  // BorderLayout panel so it fills its grid cell.
  open_panel = new ChartPanel(open_chart);

  WebPanel p = ComponentFactory.getWebPanel();
  p.setLayout(new BorderLayout());
  p.add(open_panel, BorderLayout.CENTER);

  return p;
 }

 /**
  * Same construction as the open chart, bound to the high collection with its own title.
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

  Shape cross = ShapeUtilities.createRegularCross(1, 1);
  renderer1.setDefaultShape(cross);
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

  high_chart = new JFreeChart("High Performance Statistics",
    JFreeChart.DEFAULT_TITLE_FONT, high_plot, true);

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
  * Same construction as the open chart, bound to the low collection with its own title.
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

  Shape cross = ShapeUtilities.createRegularCross(1, 1);
  renderer1.setDefaultShape(cross);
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

  low_chart = new JFreeChart("Low Performance Statistics",
    JFreeChart.DEFAULT_TITLE_FONT, low_plot, true);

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
  * Same construction as the open chart, bound to the close collection with its own title.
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

  Shape cross = ShapeUtilities.createRegularCross(1, 1);
  renderer1.setDefaultShape(cross);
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

  close_chart = new JFreeChart("Close Performance Statistics",
    JFreeChart.DEFAULT_TITLE_FONT, close_plot, true);

  close_chart.getLegend().setItemPaint(Color.white);

  close_chart.getLegend().setBackgroundPaint(
    ComponentFactory.colorBackGround);

  close_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));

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
  * Builds a wealth curve from day-to-day open changes. Each step adds 100 × lot × (open[i+1] −
  * open[i]) to the running total, starting from initial_wealth. Example: period 20 and 25 opens
  * give i = 21, 22, 23 plotted at x = 1, 2, 3. If open[21] = 50.00 and open[22] = 50.40, the first
  * point is 10000 + 100 × 0.40 = 10040. With fewer than period + 3 values the loop never runs and
  * the series is empty.
  */
 private XYSeries OpenSeries(VolatilityMethodsParameters parameters,
   String key) {
  XYSeries data = new XYSeries(key);

  // This local shadows the open dataset field inside this method.
  double open = 0.0;
  double last = initial_wealth;
  // Fixed at 1, so lot_size does not scale this curve.
  int tlot = 1;

  // The loop stops at size − 2 because each step reads element i + 1.
  for (int i = (period + 1); i < parameters.getOpen().size() - 1; i++) {
   open = last
     + tlot
     * 100
     * (parameters.getOpen().get(i + 1) - parameters
       .getOpen().get(i));
   // The x value counts from 1 at index period + 1, whatever the value of period.
   data.add(i - period, open);
   last = open;
  }

  return data;
 }

 /**
  * Same cumulative calculation as OpenSeries, applied to the high prices. The local high shadows
  * the high dataset field.
  */
 private XYSeries HighSeries(VolatilityMethodsParameters parameters,
   String key) {
  XYSeries data = new XYSeries(key);

  double high = 0.0;
  double last = initial_wealth;
  int tlot = 1;

  for (int i = (period + 1); i < parameters.getHigh().size() - 1; i++) {
   high = last
     + tlot
     * 100
     * (parameters.getHigh().get(i + 1) - parameters
       .getHigh().get(i));
   data.add(i - period, high);
   last = high;
  }

  return data;
 }

 /**
  * Same cumulative calculation as OpenSeries, applied to the low prices. The local low shadows the
  * low dataset field.
  */
 private XYSeries LowSeries(VolatilityMethodsParameters parameters,
   String key) {
  XYSeries data = new XYSeries(key);

  double low = 0.0;
  double last = initial_wealth;
  int tlot = 1;

  for (int i = (period + 1); i < parameters.getLow().size() - 1; i++) {
   low = last
     + tlot
     * 100
     * (parameters.getLow().get(i + 1) - parameters.getLow()
       .get(i));
   data.add(i - period, low);
   last = low;
  }

  return data;
 }

 /**
  * Same cumulative calculation as OpenSeries, applied to the close prices. The local close shadows
  * the close dataset field.
  */
 private XYSeries CloseSeries(VolatilityMethodsParameters parameters,
   String key) {
  XYSeries data = new XYSeries(key);

  double close = 0.0;
  double last = initial_wealth;
  int tlot = 1;

  for (int i = (period + 1); i < parameters.getClose().size() - 1; i++) {
   close = last
     + tlot
     * 100
     * (parameters.getClose().get(i + 1) - parameters
       .getClose().get(i));
   data.add(i - period, close);
   last = close;
  }

  return data;
 }

 /**
  * Runs one backtest on a price list and returns it as a series keyed by type. Callers pass
  * "Open", "High", "Low" and "Close", which differ from the "<Name> Price" keys, so both series
  * can share a collection. The period parameter shadows the field, though every caller passes the
  * field's value.
  */
 private XYSeries OptionSeries(ArrayList<Double> performance, int period,
   String type, OptionStatsPanel oSP2) {
  XYSeries data = new XYSeries(type);

  // The indicator depends on the current period and projection. Changing either one through the
  // controls changes this array on the next rebuild.
  double[] indicator = I.getStatisticalIndicator(performance, period,
    projection);

  // NB's fields are set right before the call. Every rebuild runs four calls in sequence, so each
  // call sees the price list it was given.
  NB.ohlc = performance;
  NB.trade_duration = period;

  // Uses the legs currently stored in NB, set by updatePanels or by the combo box handlers,
  // together with lot_size, initial_wealth and contrarian as they stand at call time.
  ArrayList<Double> backtest = NB.getOptionBacktest(performance, spy, vix,
    indicator, initial_wealth, period, lot_size, contrarian);

  // The match ignores case, so "Open" stores into open_backtest. A type matching none of the four
  // names still gets a chart series, but nothing is stored on oSP2.
  if (type.compareToIgnoreCase("open") == 0) {
   oSP2.open_backtest = backtest;
  }

  if (type.compareToIgnoreCase("high") == 0) {
   oSP2.high_backtest = backtest;
  }

  if (type.compareToIgnoreCase("low") == 0) {
   oSP2.low_backtest = backtest;
  }

  if (type.compareToIgnoreCase("close") == 0) {
   oSP2.close_backtest = backtest;
  }

  // Points are plotted at x = 0, 1, 2, … by list position. The price curves start at x = 1, so the
  // two curves on one chart are offset by one step.
  for (int i = 0; i < backtest.size(); i++) {
   data.add(i, backtest.get(i));
  }

  return data;
 }

 /**
  * Rebuilds all four charts and the criteria controls. It replaces NB's legs with a default two-leg
  * setup (a -0.5 put and a 0.5 call, both long, matching the Straddle choice), clearing the lists
  * first.
  */
 private void updatePanels(OptionStatsPanel oSP2) {
  NB.deltas.clear();
  NB.deltas.add(-0.5);
  NB.deltas.add(0.5);
  NB.option_type.clear();
  NB.option_type.add("Put");
  NB.option_type.add("Call");
  NB.option_side.clear();
  NB.option_side.add("Long");
  NB.option_side.add("Long");
  // The collections are not cleared here. setData empties them first, so each one ends with
  // exactly these two series.
  NB.trade_duration = period;

  // Series are added in a fixed order: price curve first, then backtest. This order sets each
  // series' index, and so its default colour, in the chart.
  open.addSeries(OpenSeries(P, "Open Price"));
  open.addSeries(OptionSeries(P.getOpen(), period, "Open", oSP2));
  high.addSeries(HighSeries(P, "High Price"));
  high.addSeries(OptionSeries(P.getHigh(), period, "High", oSP2));
  low.addSeries(LowSeries(P, "Low Price"));
  low.addSeries(OptionSeries(P.getLow(), period, "Low", oSP2));
  close.addSeries(CloseSeries(P, "Close Price"));
  close.addSeries(OptionSeries(P.getClose(), period, "Close", oSP2));

  // Every handler below follows the same steps: update one setting, clear all four collections,
  // then add the eight series again. Each handler holds the oSP2 from this call, so results keep
  // going to that stats panel until the next setData rebuilds the controls.
  ActionListener contrary = new ActionListener() {
   @Override
   public void actionPerformed(ActionEvent e) {

    // The flag follows the check box state; count still records the number of clicks.
    contrarian = ((WebCheckBox) e.getSource()).isSelected();

    count++;

    // The collections are cleared before re-adding, because the rebuild would otherwise add a
    // second series under each existing key.
    open.removeAllSeries();
    high.removeAllSeries();
    low.removeAllSeries();
    close.removeAllSeries();

    open.addSeries(OpenSeries(P, "Open Price"));
    open.addSeries(OptionSeries(P.getOpen(), period, "Open", oSP2));
    high.addSeries(HighSeries(P, "High Price"));
    high.addSeries(OptionSeries(P.getHigh(), period, "High", oSP2));
    low.addSeries(LowSeries(P, "Low Price"));
    low.addSeries(OptionSeries(P.getLow(), period, "Low", oSP2));
    close.addSeries(CloseSeries(P, "Close Price"));
    close.addSeries(OptionSeries(P.getClose(), period, "Close", oSP2));

   }
  };

  // Triggered when Enter is pressed in the initial wealth field; the field's text is the action
  // command.
  ActionListener initial_portfolio = new ActionListener() {
   @Override
   public void actionPerformed(ActionEvent e) {

    String str = e.getActionCommand();
    // Parsing happens before any series is removed. Non-numeric text makes parseDouble throw here,
    // and the charts keep their current curves.
    initial_wealth = Double.parseDouble(str);

    open.removeAllSeries();
    high.removeAllSeries();
    low.removeAllSeries();
    close.removeAllSeries();

    open.addSeries(OpenSeries(P, "Open Price"));
    open.addSeries(OptionSeries(P.getOpen(), period, "Open", oSP2));
    high.addSeries(HighSeries(P, "High Price"));
    high.addSeries(OptionSeries(P.getHigh(), period, "High", oSP2));
    low.addSeries(LowSeries(P, "Low Price"));
    low.addSeries(OptionSeries(P.getLow(), period, "Low", oSP2));
    close.addSeries(CloseSeries(P, "Close Price"));
    close.addSeries(OptionSeries(P.getClose(), period, "Close", oSP2));

   }
  };

  // Triggered by Enter in the lot size field. The new value reaches only the backtest curves,
  // because the price curves use a fixed lot of 1.
  ActionListener trade_size = new ActionListener() {
   @Override
   public void actionPerformed(ActionEvent e) {

    String str = e.getActionCommand();
    // Integer.parseInt rejects decimals such as "1.5", throwing before the charts are touched.
    lot_size = Integer.parseInt(str);

    open.removeAllSeries();
    high.removeAllSeries();
    low.removeAllSeries();
    close.removeAllSeries();

    open.addSeries(OpenSeries(P, "Open Price"));
    open.addSeries(OptionSeries(P.getOpen(), period, "Open", oSP2));
    high.addSeries(HighSeries(P, "High Price"));
    high.addSeries(OptionSeries(P.getHigh(), period, "High", oSP2));
    low.addSeries(LowSeries(P, "Low Price"));
    low.addSeries(OptionSeries(P.getLow(), period, "Low", oSP2));
    close.addSeries(CloseSeries(P, "Close Price"));
    close.addSeries(OptionSeries(P.getClose(), period, "Close", oSP2));

   }
  };

  // Triggered by Enter in the period field. The new value shifts where the price curves start and
  // changes the indicator and backtest window.
  ActionListener rolling_period = new ActionListener() {
   @Override
   public void actionPerformed(ActionEvent e) {

    String str = e.getActionCommand();
    // A larger period leaves fewer points. With 25 prices, period 22 or more leaves the price
    // curves empty.
    period = Integer.parseInt(str);

    open.removeAllSeries();
    high.removeAllSeries();
    low.removeAllSeries();
    close.removeAllSeries();

    open.addSeries(OpenSeries(P, "Open Price"));
    open.addSeries(OptionSeries(P.getOpen(), period, "Open", oSP2));
    high.addSeries(HighSeries(P, "High Price"));
    high.addSeries(OptionSeries(P.getHigh(), period, "High", oSP2));
    low.addSeries(LowSeries(P, "Low Price"));
    low.addSeries(OptionSeries(P.getLow(), period, "Low", oSP2));
    close.addSeries(CloseSeries(P, "Close Price"));
    close.addSeries(OptionSeries(P.getClose(), period, "Close", oSP2));

   }
  };

  // Triggered by Enter in the projection field; the value reaches only getStatisticalIndicator.
  ActionListener projected = new ActionListener() {
   @Override
   public void actionPerformed(ActionEvent e) {

    String str = e.getActionCommand();
    projection = Integer.parseInt(str);

    open.removeAllSeries();
    high.removeAllSeries();
    low.removeAllSeries();
    close.removeAllSeries();

    open.addSeries(OpenSeries(P, "Open Price"));
    open.addSeries(OptionSeries(P.getOpen(), period, "Open", oSP2));
    high.addSeries(HighSeries(P, "High Price"));
    high.addSeries(OptionSeries(P.getHigh(), period, "High", oSP2));
    low.addSeries(LowSeries(P, "Low Price"));
    low.addSeries(OptionSeries(P.getLow(), period, "Low", oSP2));
    close.addSeries(CloseSeries(P, "Close Price"));
    close.addSeries(OptionSeries(P.getClose(), period, "Close", oSP2));

   }
  };

  // Each name here has a matching branch in long_structure below, so any selection from this box
  // replaces NB's legs.
  String[] long_structures = { "Straddle", "Strangle", "Risk Reversal",
    "Call Debit", "Put Debit", "Call Back Spread",
    "Put Back Spread" };

  String[] short_structures = { "Iron Condor", "Iron Butterfly",
    "Call Credit", "Put Credit", "Call Ratio Spread",
    "Put Ratio Spread" };

  // Each box opens at its first item, "Straddle" and "Iron Condor". The legs set by updatePanels
  // match the Straddle entry.
  final JComboBox<String> long_jcombo_box = new JComboBox<String>(
    long_structures);
  long_jcombo_box.setBounds(80, 50, 140, 20);

  final JComboBox<String> short_jcombo_box = new JComboBox<String>(
    short_structures);
  short_jcombo_box.setBounds(80, 50, 140, 20);

  // Replaces NB's legs to match the selected long structure, then rebuilds all charts. Each branch
  // clears and refills the three lists with the same number of entries, so index k in each list
  // describes the same leg.
  ActionListener long_structure = new ActionListener() {
   @Override
   public void actionPerformed(ActionEvent e) {

    // The string is read from the box itself rather than from the event, so the branches depend on
    // these exact item texts.
    String selected_spread = long_jcombo_box
      .getItemAt(long_jcombo_box.getSelectedIndex());

    // Double Long

    if (selected_spread.compareToIgnoreCase("Straddle") == 0) {
     // Two long legs at the same delta size on opposite sides, a put at −0.5 and a call at 0.5.
     // Strangle below uses the same shape at ±0.3.
     NB.deltas.clear();
     NB.deltas.add(-0.5);
     NB.deltas.add(0.5);
     NB.option_type.clear();
     NB.option_type.add("Put");
     NB.option_type.add("Call");
     NB.option_side.clear();
     NB.option_side.add("Long");
     NB.option_side.add("Long");
    }

    if (selected_spread.compareToIgnoreCase("Strangle") == 0) {
     NB.deltas.clear();
     NB.deltas.add(-0.3);
     NB.deltas.add(0.3);
     NB.option_type.clear();
     NB.option_type.add("Put");
     NB.option_type.add("Call");
     NB.option_side.clear();
     NB.option_side.add("Long");
     NB.option_side.add("Long");
    }

    // Sells the −0.25 put and buys the 0.25 call.
    if (selected_spread.compareToIgnoreCase("Risk Reversal") == 0) {
     NB.deltas.clear();
     NB.deltas.add(-0.25);
     NB.deltas.add(0.25);
     NB.option_type.clear();
     NB.option_type.add("Put");
     NB.option_type.add("Call");
     NB.option_side.clear();
     NB.option_side.add("Short");
     NB.option_side.add("Long");
    }

    // Vertical Spreads

    if (selected_spread.compareToIgnoreCase("Call Debit") == 0) {
     // Buys the 0.3 call and sells the further 0.2 call. Put Debit mirrors this with puts at −0.3
     // and −0.2.
     NB.deltas.clear();
     NB.deltas.add(0.3);
     NB.deltas.add(0.2);
     NB.option_type.clear();
     NB.option_type.add("Call");
     NB.option_type.add("Call");
     NB.option_side.clear();
     NB.option_side.add("Long");
     NB.option_side.add("Short");
    }

    if (selected_spread.compareToIgnoreCase("Put Debit") == 0) {
     NB.deltas.clear();
     NB.deltas.add(-0.3);
     NB.deltas.add(-0.2);
     NB.option_type.clear();
     NB.option_type.add("Put");
     NB.option_type.add("Put");
     NB.option_side.clear();
     NB.option_side.add("Long");
     NB.option_side.add("Short");
    }

    // Back Spread

    if (selected_spread.compareToIgnoreCase("Call Back Spread") == 0) {
     // Three legs: one short 0.5-delta option and long options at 0.2 and 0.1. The put version
     // uses negative deltas with the same sides.
     NB.deltas.clear();
     NB.deltas.add(0.5);
     NB.deltas.add(0.2);
     NB.deltas.add(0.1);
     NB.option_type.clear();
     NB.option_type.add("Call");
     NB.option_type.add("Call");
     NB.option_type.add("Call");
     NB.option_side.clear();
     NB.option_side.add("Short");
     NB.option_side.add("Long");
     NB.option_side.add("Long");
    }

    if (selected_spread.compareToIgnoreCase("Put Back Spread") == 0) {
     NB.deltas.clear();
     NB.deltas.add(-0.5);
     NB.deltas.add(-0.2);
     NB.deltas.add(-0.1);
     NB.option_type.clear();
     NB.option_type.add("Put");
     NB.option_type.add("Put");
     NB.option_type.add("Put");
     NB.option_side.clear();
     NB.option_side.add("Short");
     NB.option_side.add("Long");
     NB.option_side.add("Long");
    }

    // The rebuild runs after the legs are replaced, so every chart's backtest uses the new
    // structure.
    open.removeAllSeries();
    high.removeAllSeries();
    low.removeAllSeries();
    close.removeAllSeries();

    open.addSeries(OpenSeries(P, "Open Price"));
    open.addSeries(OptionSeries(P.getOpen(), period, "Open", oSP2));
    high.addSeries(HighSeries(P, "High Price"));
    high.addSeries(OptionSeries(P.getHigh(), period, "High", oSP2));
    low.addSeries(LowSeries(P, "Low Price"));
    low.addSeries(OptionSeries(P.getLow(), period, "Low", oSP2));
    close.addSeries(CloseSeries(P, "Close Price"));
    close.addSeries(OptionSeries(P.getClose(), period, "Close", oSP2));

   }
  };

  // Same pattern as long_structure for the short box. Each of its six names has a branch, and the
  // three leg lists always stay the same length.
  ActionListener short_structure = new ActionListener() {
   @Override
   public void actionPerformed(ActionEvent e) {

    String selected_spread = short_jcombo_box
      .getItemAt(short_jcombo_box.getSelectedIndex());

    // 4-leg Spreads

    if (selected_spread.compareToIgnoreCase("Iron Butterfly") == 0) {
     // Four legs ordered put, put, call, call and sided short, long, short, long. The short legs
     // sit at ±0.5 and the long legs at ±0.3.
     NB.deltas.clear();
     NB.deltas.add(-0.5);
     NB.deltas.add(-0.3);
     NB.deltas.add(0.3);
     NB.deltas.add(0.5);
     NB.option_type.clear();
     NB.option_type.add("Put");
     NB.option_type.add("Put");
     NB.option_type.add("Call");
     NB.option_type.add("Call");
     NB.option_side.clear();
     NB.option_side.add("Short");
     NB.option_side.add("Long");
     NB.option_side.add("Short");
     NB.option_side.add("Long");
    }

    // Same four-leg order and sides as Iron Butterfly, with the short legs at ±0.3 and the long
    // legs at ±0.2. The calls are listed 0.3 then 0.2.
    if (selected_spread.compareToIgnoreCase("Iron Condor") == 0) {
     NB.deltas.clear();
     NB.deltas.add(-0.3);
     NB.deltas.add(-0.2);
     NB.deltas.add(0.3);
     NB.deltas.add(0.2);
     NB.option_type.clear();
     NB.option_type.add("Put");
     NB.option_type.add("Put");
     NB.option_type.add("Call");
     NB.option_type.add("Call");
     NB.option_side.clear();
     NB.option_side.add("Short");
     NB.option_side.add("Long");
     NB.option_side.add("Short");
     NB.option_side.add("Long");
    }

    if (selected_spread.compareToIgnoreCase("Call Credit") == 0) {
     NB.deltas.clear();
     NB.deltas.add(0.3);
     NB.deltas.add(0.2);
     NB.option_type.clear();
     NB.option_type.add("Call");
     NB.option_type.add("Call");
     NB.option_side.clear();
     NB.option_side.add("Short");
     NB.option_side.add("Long");
    }

    if (selected_spread.compareToIgnoreCase("Put Credit") == 0) {
     NB.deltas.clear();
     NB.deltas.add(-0.3);
     NB.deltas.add(-0.2);
     NB.option_type.clear();
     NB.option_type.add("Put");
     NB.option_type.add("Put");
     NB.option_side.clear();
     NB.option_side.add("Short");
     NB.option_side.add("Long");
    }

    // Sides are the reverse of Call Back Spread: long 0.5 and short 0.2 and 0.1. Put Ratio Spread
    // mirrors this with negative deltas.
    if (selected_spread.compareToIgnoreCase("Call Ratio Spread") == 0) {
     NB.deltas.clear();
     NB.deltas.add(0.5);
     NB.deltas.add(0.2);
     NB.deltas.add(0.1);
     NB.option_type.clear();
     NB.option_type.add("Call");
     NB.option_type.add("Call");
     NB.option_type.add("Call");
     NB.option_side.clear();
     NB.option_side.add("Long");
     NB.option_side.add("Short");
     NB.option_side.add("Short");
    }

    if (selected_spread.compareToIgnoreCase("Put Ratio Spread") == 0) {
     NB.deltas.clear();
     NB.deltas.add(-0.5);
     NB.deltas.add(-0.2);
     NB.deltas.add(-0.1);
     NB.option_type.clear();
     NB.option_type.add("Put");
     NB.option_type.add("Put");
     NB.option_type.add("Put");
     NB.option_side.clear();
     NB.option_side.add("Long");
     NB.option_side.add("Short");
     NB.option_side.add("Short");
    }

    open.removeAllSeries();
    high.removeAllSeries();
    low.removeAllSeries();
    close.removeAllSeries();

    open.addSeries(OpenSeries(P, "Open Price"));
    open.addSeries(OptionSeries(P.getOpen(), period, "Open", oSP2));
    high.addSeries(HighSeries(P, "High Price"));
    high.addSeries(OptionSeries(P.getHigh(), period, "High", oSP2));
    low.addSeries(LowSeries(P, "Low Price"));
    low.addSeries(OptionSeries(P.getLow(), period, "Low", oSP2));
    close.addSeries(CloseSeries(P, "Close Price"));
    close.addSeries(OptionSeries(P.getClose(), period, "Close", oSP2));

   }
  };

  // The controls are rebuilt from scratch on each load, so components and listeners from an
  // earlier setData are discarded, not duplicated.
  criteriaPanel.removeAll();
  criteriaPanel.add(Box.createVerticalStrut(40));
  criteriaPanel.add(ComponentFactory.getValueLabel("Contrarian T/F"));
  criteriaPanel.add(Box.createVerticalStrut(10));
  // The listener is attached before setSelected. Swing's setSelected does not fire an ActionEvent,
  // so no rebuild runs while the panel is built.
  WebCheckBox c = new WebCheckBox();
  c.addActionListener(contrary);
  // The box starts in the current contrarian state.
  c.setSelected(contrarian);
  criteriaPanel.add(c);
  criteriaPanel.add(Box.createVerticalStrut(5));
  criteriaPanel.add(Box.createVerticalStrut(40));
  criteriaPanel.add(ComponentFactory.getValueLabel("Initial Wealth: Ex. 1000"));
  criteriaPanel.add(Box.createVerticalStrut(10));
  // The text fields start empty, and each handler runs only when Enter is pressed in its field.
  WebTextField iw = new WebTextField();
  iw.addActionListener(initial_portfolio);
  criteriaPanel.add(iw);
  criteriaPanel.add(Box.createVerticalStrut(5));
  criteriaPanel.add(Box.createVerticalStrut(40));
  criteriaPanel.add(ComponentFactory.getValueLabel("Lot Size: Ex. 1"));
  criteriaPanel.add(Box.createVerticalStrut(10));
  WebTextField ls = new WebTextField();
  ls.addActionListener(trade_size);
  criteriaPanel.add(ls);
  criteriaPanel.add(Box.createVerticalStrut(5));
  criteriaPanel.add(Box.createVerticalStrut(40));
  criteriaPanel.add(ComponentFactory.getValueLabel("Period: Ex. 20"));
  criteriaPanel.add(Box.createVerticalStrut(10));
  WebTextField rp = new WebTextField();
  rp.addActionListener(rolling_period);
  criteriaPanel.add(rp);
  criteriaPanel.add(Box.createVerticalStrut(5));

  criteriaPanel.add(Box.createVerticalStrut(40));
  criteriaPanel.add(ComponentFactory.getValueLabel("Projection: Ex. 5"));
  criteriaPanel.add(Box.createVerticalStrut(10));
  WebTextField pp = new WebTextField();
  pp.addActionListener(projected);
  criteriaPanel.add(pp);
  criteriaPanel.add(Box.createVerticalStrut(5));

  long_jcombo_box.addActionListener(long_structure);
  short_jcombo_box.addActionListener(short_structure);

  criteriaPanel.add(Box.createVerticalStrut(40));
  criteriaPanel.add(ComponentFactory
    .getValueLabel("Long Volatility: Ex. 50 Delta Straddle"));
  criteriaPanel.add(Box.createVerticalStrut(10));
  criteriaPanel.add(long_jcombo_box);
  criteriaPanel.add(Box.createVerticalStrut(40));
  criteriaPanel.add(ComponentFactory
    .getValueLabel("Short Volatility: Ex. 30-20 Iron Condor"));
  criteriaPanel.add(Box.createVerticalStrut(10));
  criteriaPanel.add(short_jcombo_box);

  // This forces each chart to refresh after the series were replaced.
  open_chart.fireChartChanged();
  high_chart.fireChartChanged();
  low_chart.fireChartChanged();
  close_chart.fireChartChanged();

  // The previous marker is removed first so repeated loads don't stack markers. On the first call
  // currentEnd has not yet been created.
  open_plot.removeDomainMarker(currentEnd);
  high_plot.removeDomainMarker(currentEnd);
  low_plot.removeDomainMarker(currentEnd);
  close_plot.removeDomainMarker(currentEnd);

  // The marker is placed on the "Days" axis at the value of stock_price and labelled with that
  // value formatted by Util.fDouble.
  currentEnd = new ValueMarker(stock_price);
  currentEnd.setPaint(ComponentFactory.colorTHColor);
  currentEnd.setLabel(Util.fDouble(stock_price));
  currentEnd.setLabelBackgroundColor(ComponentFactory.colorTHColor);
  currentEnd.setLabelFont(new Font("Verdana", Font.BOLD, 14));
  currentEnd.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
  currentEnd.setLabelTextAnchor(TextAnchor.TOP_LEFT);

  // One marker object is shared by all four plots.
  open_plot.addDomainMarker(currentEnd);
  high_plot.addDomainMarker(currentEnd);
  low_plot.addDomainMarker(currentEnd);
  close_plot.addDomainMarker(currentEnd);
 }

 /**
  * Entry point for new data. It stores rec and symbol, empties all four collections, loads P
  * through I.getOHLC and rebuilds everything for oSP2. Emptying first is required because
  * updatePanels adds series without clearing.
  */
 public void setData(OEvvetiaHistory_Rec rec, String symbol,
   OptionStatsPanel oSP2) {

  try {
   this.rec = rec;
   this.symbol = symbol;

   open.removeAllSeries();
   high.removeAllSeries();
   low.removeAllSeries();
   close.removeAllSeries();

   // Any exception from the load goes to Util.handleException. updatePanels still runs afterwards
   // with whatever P holds at that point.
   I.getOHLC(P, rec);

  } catch (Exception e) {
   Util.handleException(e);
  }

  updatePanels(oSP2);
 }

 /**
  * Required by the ActionListener interface and left empty; the controls use their own anonymous
  * listeners.
  */
 @Override
 public void actionPerformed(ActionEvent e) {

 }

 /**
  * Exposes the UI delegate inherited from WebPanel.
  */
 public ComponentUI getUI_2() {
  return super.getUI();
 }

 /**
  * The chart progress and change handlers are registered on all four charts but do nothing.
  */
 @Override
 public void chartProgress(ChartProgressEvent event) {

 }

 @Override
 public void chartChanged(ChartChangeEvent event) {

 }

 /**
  * The mouse click and move handlers are empty, so mouse movement does not change the crosshair
  * values.
  */
 @Override
 public void chartMouseClicked(ChartMouseEvent event) {

 }

 @Override
 public void chartMouseMoved(ChartMouseEvent event) {

 }
}
