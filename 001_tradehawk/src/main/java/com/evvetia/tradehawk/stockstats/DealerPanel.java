/*
 * Shows per-expiration market maker exposure for an option chain in four JFreeChart plots: gamma,
 * vanna and charm exposure against strike, and a volatility imbalance line against expiry. A
 * checkbox column on the left, the 2×2 chart grid in the center and a details column on the right
 * are built once by init. setData stores the chain and stock price, clears the four datasets and
 * asks MarketMakerExposure for parameters and exposures. updatePanels then rebuilds the
 * checkboxes, charts the first two expirations and draws a stock-price marker on every plot.
 * Toggling a checkbox adds or removes that expiration's series in all four datasets, and after
 * each chart finishes drawing chartProgress lists the points under the gamma, vanna and charm
 * crosshairs.
 */
package com.evvetia.tradehawk.stockstats;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.quantitative.marketmakers.MarketMakerExposure;
import com.evvetia.tradehawk.quantitative.marketmakers.MarketMakerObj;
import com.evvetia.tradehawk.quantitative.marketmakers.MarketMakerParameters;
import com.evvetia.tradehawk.skin.DefaultStyles;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JScrollPane;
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
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.util.ShapeUtilities;

/**
 * The panel registers itself as chart mouse, progress and change listener, but only chartProgress
 * does any work; the other callbacks have empty bodies.
 */
@SuppressWarnings("serial")
public class DealerPanel extends WebPanel implements ChartMouseListener, ChartProgressListener,
ChartChangeListener, ActionListener {

	/**
	 * Option chain from the last setData call. updatePanels iterates its expirations to build the
	 * checkbox column, so it must be set before that method runs.
	 */
	private OptionSeries oc;
	/**
	 * Stock price from setData; it sets both the position and the label of the vertical marker
	 * added to all four plots.
	 */
	private double stockPrice;
	/**
	 * Exposure result of the last successful setData, null before that. Its maps are keyed by the
	 * expiration string, which is also the checkbox label, the action command and the series key,
	 * so all of these must stay identical text.
	 */
	private MarketMakerObj exposure;
	/**
	 * Reassigned on every setData with the result of computeMarketMakerParameters and then passed
	 * straight to getSecondOrderExposure.
	 */
	private MarketMakerParameters P = new MarketMakerParameters();
	/**
	 * Calculator object reused for every update; it produces both P and exposure.
	 */
	private MarketMakerExposure MME = new MarketMakerExposure();
		
	/**
	 * One collection per chart. Every series is named by an expiration string, and the checkbox
	 * listener uses that key to find, remove or add the same expiration in all four collections
	 * together.
	 */
	private XYSeriesCollection gamma_dataset = new XYSeriesCollection();
	private XYSeriesCollection vanna_dataset = new XYSeriesCollection();
	private XYSeriesCollection charm_dataset = new XYSeriesCollection();
	private XYSeriesCollection skew_dataset = new XYSeriesCollection();
	
	/**
	 * Created by the getXPanel builders. updatePanels hangs the price marker on each plot, and
	 * chartProgress reads the domain crosshair of the gamma, vanna and charm plots.
	 */
	private XYPlot gamma_plot;
	private XYPlot vanna_plot;
	private XYPlot charm_plot;
	private XYPlot skew_plot;
	
	/**
	 * Each chart reports progress and change events to this panel; the checkbox listener calls
	 * fireChartChanged on all four after a toggle.
	 */
	private JFreeChart gamma_chart;
	private JFreeChart vanna_chart;
	private JFreeChart charm_chart;
	private JFreeChart skew_chart;
	
	/**
	 * Assigned inside the getXPanel builders that init calls. The constructor adds the overlay and
	 * mouse listeners to these fields, so init must run first.
	 */
	private ChartPanel gamma_panel;
	private ChartPanel vanna_panel;
	private ChartPanel charm_panel;
	private ChartPanel skew_panel;
	
	/**
	 * Right-hand column that chartProgress clears and refills after every finished drawing.
	 */
	private WebPanel detailsPanel;

	//  Information for JList
	private String[] gamma_info = {
			Util.languageUtil.getString("Gamma is the rate of change of delta with respect to the stock price."),
			Util.languageUtil.getString("In the presence of call skew, traders are long calls and short puts."),
			Util.languageUtil.getString("This signals that market makers are short calls and long puts."),
			Util.languageUtil.getString("1. On the upside, market makers have exposure to short gamma."),
			Util.languageUtil.getString("2. On the downside, market makers have exposure to long gamma."),
			Util.languageUtil.getString("In the presence of put skew, traders are long puts and short calls."),
			Util.languageUtil.getString("This signals that market makers are short puts and long calls."),
			Util.languageUtil.getString("1. On the upside, market makers have exposure to long gamma."),
			Util.languageUtil.getString("2. On the downside, market makers have exposure to short gamma."),
			Util.languageUtil.getString("When market makers have exposure to long gamma there are two scenarios: "),
			Util.languageUtil.getString("1. Stock Price Increases => Deltas Increase => Dealers Sell Into Highs"),
			Util.languageUtil.getString("2. Stock Price Decreases => Deltas Decrease => Dealers Buy Into Lows"),
			Util.languageUtil.getString("When market makers have exposure to short gamma there are two scenarios: "),
			Util.languageUtil.getString("1. Stock Price Increases => Deltas Decrease => Dealers Buy Into Highs"),
			Util.languageUtil.getString("2. Stock Price Decreases => Deltas Increase => Dealers Sell Into Lows")
	};
	/**
	 * Each line passes once through Util.languageUtil.getString when the panel is constructed. The
	 * resulting array backs vanna_list, so the text stays fixed for the life of this panel.
	 */
	private String[] vanna_info = {
			Util.languageUtil.getString("Vanna is the rate of change of delta with respect to implied volatility."),
			Util.languageUtil.getString("It is also the rate of change of vega with respect to the stock price."),
			Util.languageUtil.getString("In the presence of call skew, traders are long calls and short puts."),
			Util.languageUtil.getString("This signals that market makers are short calls and long puts."),
			Util.languageUtil.getString("1. On the upside, market makers have exposure to short vanna."),
			Util.languageUtil.getString("2. On the downside, market makers have exposure to short vanna."),
			Util.languageUtil.getString("In the presence of put skew, traders are long puts and short calls."),
			Util.languageUtil.getString("This signals that market makers are short puts and long calls."),
			Util.languageUtil.getString("1. On the upside, market makers have exposure to long vanna."),
			Util.languageUtil.getString("2. On the downside, market makers have exposure to long vanna."),
			Util.languageUtil.getString("When market makers have exposure to long vanna there are four scenarios: "),
			Util.languageUtil.getString("1. Stock Price Increases => Deltas Increase => Dealers Sell Into Highs"),
			Util.languageUtil.getString("2. Implied Volatility Increases => Deltas Increase => Dealers Sell Into Lows"),
			Util.languageUtil.getString("3. Stock Price Decreases => Deltas Decrease => Dealers Buy Into Lows"),
			Util.languageUtil.getString("4. Implied Volatility Decreases => Deltas Decrease => Dealers Buy Into Highs"),
			Util.languageUtil.getString("When market makers have exposure to short vanna there are four scenarios: "),
			Util.languageUtil.getString("1. Stock Price Increases => Deltas Decrease => Dealers Buy Into Highs"),
			Util.languageUtil.getString("2. Implied Volatility Increases => Deltas Decrease => Dealers Buy Into Lows"),
			Util.languageUtil.getString("3. Stock Price Decreases => Deltas Increase => Dealers Sell Into Lows"),
			Util.languageUtil.getString("4. Implied Volatility Decreases => Deltas Increase => Dealers Sell Into Highs")
	};
	/**
	 * Shown in the charm popover in array order, one list row per entry.
	 */
	private String[] charm_info = {
			Util.languageUtil.getString("Charm is the rate of change of delta with respect to the time to expiration."),
			Util.languageUtil.getString("It is also the rate of change of theta with respect to the stock price."),
			Util.languageUtil.getString("In the presence of call skew, traders are long calls and short puts."),
			Util.languageUtil.getString("This signals that market makers are short calls and long puts."),
			Util.languageUtil.getString("1. On the upside, market makers have exposure to long charm."),
			Util.languageUtil.getString("2. On the downside, market markers have exposure to short charm."),
			Util.languageUtil.getString("In the presence of put skew, traders are long puts and short calls."),
			Util.languageUtil.getString("This signals that market makers are short puts and long calls."),
			Util.languageUtil.getString("1. On the upside, market makers have exposure to long charm."),
			Util.languageUtil.getString("2. On the downside, market makers have exposure to short charm."),
			Util.languageUtil.getString("When market makers have exposure to long charm there are three scenarios: "),
			Util.languageUtil.getString("1. Stock Price Increases => Deltas Decrease => Dealers Buy Into Highs "),
			Util.languageUtil.getString("2. Stock Price Decreases => Deltas Increase => Dealers Sell Into Lows"),
			Util.languageUtil.getString("3. Time Approaches Zero => Deltas Increase => Dealers Sell Into the Unknown"),
			Util.languageUtil.getString("When market makers have exposure to short charm there are three scenarios: "),
			Util.languageUtil.getString("1. Stock Price Increases => Deltas Increase => Dealers Sell Into Highs"),
			Util.languageUtil.getString("2. Stock Price Decreases => Deltas Decrease => Dealers Buy Into Highs"),
			Util.languageUtil.getString("3. Time Approaches Zero => Deltas Decrease => Dealers Buy Into the Unknown")
	};
	/**
	 * These rows are only displayed; no code in this class compares any value with the 50% level
	 * they mention.
	 */
	private String[] skew_info = {
			Util.languageUtil.getString("The weighted volatility skew is a mathematical model derived from the volatility surface."),
			Util.languageUtil.getString("It represents a numerical approximation to the real market maker exposure."),
			Util.languageUtil.getString("1. If the weighted volatility is less than 50%, there exists call skew."),
			Util.languageUtil.getString("2. If the weighted volatility is greater than 50%, there exists put skew.")
	};

	/**
	 * Each scrollpane starts empty and is replaced in the matching getXPanel by one that wraps its
	 * list. The Info button listener reads the field when clicked, so it always sees the
	 * replacement.
	 */
	private JScrollPane gamma_scrollpane = new JScrollPane();
	/**
	 * Field initializers run before the constructor body, so the list already holds gamma_info
	 * when init builds the popover scrollpane around it.
	 */
	private JList<String> gamma_list = new JList<String>(gamma_info);
	/**
	 * Style id, icon and click listener are attached later in getGammaPanel.
	 */
	private WebButton gamma_button = new WebButton("Info");
	private JScrollPane vanna_scrollpane = new JScrollPane();
	private JList<String> vanna_list = new JList<String>(vanna_info);
	private WebButton vanna_button = new WebButton("Info");
	private JScrollPane charm_scrollpane = new JScrollPane();
	private JList<String> charm_list = new JList<String>(charm_info);
	private WebButton charm_button = new WebButton("Info");
	private JScrollPane skew_scrollpane = new JScrollPane();
	private JList<String> skew_list = new JList<String>(skew_info);
	private WebButton skew_button = new WebButton("Info");

	/**
	 * Created in init and filled in updatePanels with one checkbox per expiration.
	 */
	private WebPanel expirationsPanel;

	/**
	 * The price marker currently on the plots. updatePanels removes this instance from all four
	 * plots before it creates the next one, which keeps a single price line on each plot; the
	 * field is null before the first update.
	 */
	private Marker currentEnd;
	
	/**
	 * Both crosshairs belong to the single overlay that the constructor shares across all four
	 * chart panels.
	 */
	private final Crosshair xCrosshair;
	private final Crosshair yCrosshair;

	/**
	 * init creates the four ChartPanels. The overlay and listener calls below dereference them, so
	 * running init after these steps would throw a NullPointerException.
	 */
	public DealerPanel() {
		init();
		// One overlay instance is added to every chart panel, so its two crosshairs are common to
		// all four charts.
		final CrosshairOverlay crosshairOverlay = new CrosshairOverlay();
		this.xCrosshair = new Crosshair(Double.NaN, ComponentFactory.colorTHColor, new BasicStroke(0.5f));
		xCrosshair.setLabelVisible(true);
		xCrosshair.setLabelBackgroundPaint(ComponentFactory.volCurveLabelColor);
	    xCrosshair.setLabelFont(new Font ("Verdana", Font.PLAIN, 14));
		this.yCrosshair = new Crosshair(Double.NaN, ComponentFactory.colorTHColor, new BasicStroke(0.5f));
		yCrosshair.setLabelVisible(true);
		yCrosshair.setLabelBackgroundPaint(ComponentFactory.volCurveLabelColor);
	    yCrosshair.setLabelFont(new Font ("Verdana", Font.PLAIN, 14));
		crosshairOverlay.addDomainCrosshair(xCrosshair);
		crosshairOverlay.addRangeCrosshair(yCrosshair);
		gamma_panel.addOverlay(crosshairOverlay);
		vanna_panel.addOverlay(crosshairOverlay);
		charm_panel.addOverlay(crosshairOverlay);
		skew_panel.addOverlay(crosshairOverlay);

		// Registers for chart mouse events, but chartMouseClicked and chartMouseMoved are empty.
		// Clicks therefore only have JFreeChart's own effect, such as moving the plot's domain
		// crosshair.
		gamma_panel.addChartMouseListener(this);
		vanna_panel.addChartMouseListener(this);
		charm_panel.addChartMouseListener(this);
		skew_panel.addChartMouseListener(this);
	}

	/**
	 * The checkbox column goes WEST, the details column EAST and the chart grid CENTER of an inner
	 * content panel, which then fills this BorderLayout panel.
	 */
	private void init() {
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new BorderLayout());
		expirationsPanel = ComponentFactory.getWebPanel();
		expirationsPanel.setLayout(new VerticalFlowLayout());
		content.add(expirationsPanel, BorderLayout.WEST);
		content.add(getDetailsPanel(), BorderLayout.EAST);
		// GridLayout(2,2) places children in the order they were added: gamma top-left, vanna
		// top-right, charm bottom-left, skew bottom-right. Setting the layout after the adds works
		// because a layout is only consulted when the container is laid out.
		WebPanel f = ComponentFactory.getWebPanel();
		f.add(getGammaPanel());
		f.add(getVannaPanel());
		f.add(getCharmPanel());
		f.add(getSkewPanel());
		f.setLayout(new GridLayout(2,2)); 
		content.add(f, BorderLayout.CENTER);
		add(content);

	}

	/**
	 * Assigns the field as a side effect and returns it. chartProgress needs the field to be
	 * non-null, and calling this again would point the field at a new panel that is not in the
	 * layout.
	 */
	private WebPanel getDetailsPanel() {
		this.detailsPanel = ComponentFactory.getWebPanel();		
		detailsPanel.setLayout(new VerticalFlowLayout());
		return detailsPanel;
	}

	/**
	 * Builds the gamma chart, its ChartPanel and an Info header, stores the plot, chart and panel
	 * in fields, and returns a wrapper with the header NORTH and the chart CENTER. It is meant to
	 * run once from init: each call creates a new chart and adds another listener to the same
	 * button.
	 */
	public WebPanel getGammaPanel() { 

		NumberAxis xAxis = new NumberAxis("Strike");
		// With zero excluded, the axis fits the strike range, so strikes from 90 to 110 are not
		// stretched down to 0.
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		xAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		xAxis.setLabelPaint(ComponentFactory.labelPaint);
		xAxis.setLabelFont ( new Font ( "Verdana", Font.PLAIN, 14 ) );
		xAxis.setTickLabelFont ( new Font ( "Verdana", Font.PLAIN, 14 ) );
		NumberAxis yAxis = new NumberAxis("Gamma Exposure");
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		yAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		yAxis.setLabelPaint(ComponentFactory.labelPaint);
		yAxis.setLabelFont ( new Font ( "Verdana", Font.PLAIN, 14 ) );
		yAxis.setTickLabelFont ( new Font ( "Verdana", Font.PLAIN, 14 ) );
	
		// The spline renderer draws smoothed curves through the points with a small cross at each
		// one. Turning off auto-populated shapes keeps every series on that default cross instead
		// of cycling through shapes per series.
		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(2, 1));
		renderer1.setAutoPopulateSeriesShape(false);
		
		gamma_plot = new XYPlot(gamma_dataset,  xAxis, yAxis, renderer1);
		gamma_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		gamma_plot.setDomainGridlinePaint( Color.DARK_GRAY );
		gamma_plot.setRangeGridlinePaint( Color.DARK_GRAY );
		gamma_plot.setAxisOffset( new RectangleInsets(4, 4, 4, 4) );
		gamma_plot.setOutlineVisible(false);
		// Locking the crosshair on data snaps it to the x of the nearest data point when the plot
		// is drawn. chartProgress depends on this, because it matches points by exact equality
		// with the crosshair value.
		gamma_plot.setDomainCrosshairVisible(true);
		gamma_plot.setDomainCrosshairLockedOnData(true);
		gamma_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		gamma_plot.setRangeCrosshairVisible(false);	
	 	
		// Passing true creates a legend with one entry per charted expiration; the legend and
		// title are restyled below.
		gamma_chart = new JFreeChart("Gamma Exposure", JFreeChart.DEFAULT_TITLE_FONT, gamma_plot,  true); 
		gamma_chart.getLegend().setItemPaint(ComponentFactory.volCurveLegendColor);
		gamma_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
		gamma_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
		gamma_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		gamma_chart.getTitle().setPaint(ComponentFactory.volCurveLabelColor);
		// Progress events drive the details column; change events go to the empty chartChanged.
		gamma_chart.addChangeListener(this);
		gamma_chart.addProgressListener(this);
		gamma_panel = new ChartPanel(gamma_chart);		
		gamma_button.setStyleId(DefaultStyles.header_panelbutton);
		WebPanel header = ComponentFactory.getWebPanel();
		// The icon is looked up on the classpath under the folder named by the current theme.
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));
		gamma_button.setIcon(icon);
		header.setLayout(new HorizontalFlowLayout());
		header.add(gamma_button);
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(gamma_panel, BorderLayout.CENTER);
		p.add(header, BorderLayout.NORTH);
		// Built once here and reused by every click of the Info button.
		gamma_scrollpane = new JScrollPane(gamma_list);
		// Each click builds a fresh popover around the same scrollpane. Adding it to the new
		// container detaches it from any earlier popover, because a Swing component has only one
		// parent. Struts pad the list by 10 px on three sides and 15 px at the bottom, and the
		// popover closes when it loses focus.
		gamma_button.addActionListener( new ActionListener()  { 
			public void actionPerformed(ActionEvent e) {
				WebPopOver popOver = new WebPopOver();
				WebPanel container = ComponentFactory.getWebPanel();
				container.setLayout(new BorderLayout());
				container.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
				container.add(Box.createVerticalStrut(15), BorderLayout.SOUTH);
				container.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
				container.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
				container.add(gamma_scrollpane, BorderLayout.CENTER);
				popOver.add(container);
				popOver.setCloseOnFocusLoss(true);
				popOver.getRootPane().setOpaque(true);
				// The popover is shown relative to the wrapper p, then centered over it.
				popOver.show(p);
				popOver.center(p); 
			}
		});
		return p;
	}

	/**
	 * Same construction as getGammaPanel, with the vanna fields, axis label and title; any styling
	 * change must be repeated in all four builders.
	 */
	public WebPanel getVannaPanel() { 

		NumberAxis xAxis = new NumberAxis("Strike");
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		xAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		xAxis.setLabelPaint(ComponentFactory.labelPaint);
		xAxis.setLabelFont ( new Font ( "Verdana", Font.PLAIN, 14 ) );
		xAxis.setTickLabelFont ( new Font ( "Verdana", Font.PLAIN, 14 ) );
		NumberAxis yAxis = new NumberAxis("Vanna Exposure");
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		yAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		yAxis.setLabelPaint(ComponentFactory.labelPaint);
		yAxis.setLabelFont ( new Font ( "Verdana", Font.PLAIN, 14 ) );
		yAxis.setTickLabelFont ( new Font ( "Verdana", Font.PLAIN, 14 ) );
	
		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(2, 1));
		renderer1.setAutoPopulateSeriesShape(false);
		
		vanna_plot = new XYPlot(vanna_dataset,  xAxis, yAxis, renderer1);
		vanna_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		vanna_plot.setDomainGridlinePaint( Color.DARK_GRAY );
		vanna_plot.setRangeGridlinePaint( Color.DARK_GRAY );
		vanna_plot.setAxisOffset( new RectangleInsets(4, 4, 4, 4) );
		vanna_plot.setOutlineVisible(false);
		vanna_plot.setDomainCrosshairVisible(true);
		vanna_plot.setDomainCrosshairLockedOnData(true);
		vanna_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		vanna_plot.setRangeCrosshairVisible(false);		
		
		vanna_chart = new JFreeChart("Vanna Exposure", JFreeChart.DEFAULT_TITLE_FONT, vanna_plot,  true); 
		vanna_chart.getLegend().setItemPaint(ComponentFactory.volCurveLegendColor);
		vanna_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
		vanna_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
		vanna_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		vanna_chart.getTitle().setPaint(ComponentFactory.volCurveLabelColor);
		vanna_chart.addChangeListener(this);
		vanna_chart.addProgressListener(this);
		vanna_panel = new ChartPanel(vanna_chart);		
		vanna_button.setStyleId(DefaultStyles.header_panelbutton);
		WebPanel header = ComponentFactory.getWebPanel();
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));
		vanna_button.setIcon(icon);
		header.setLayout(new HorizontalFlowLayout());
		header.add(vanna_button);
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(vanna_panel, BorderLayout.CENTER);
		p.add(header, BorderLayout.NORTH);
		vanna_scrollpane = new JScrollPane(vanna_list);
		vanna_button.addActionListener( new ActionListener()  { 
			public void actionPerformed(ActionEvent e) {
				WebPopOver popOver = new WebPopOver();
				WebPanel container = ComponentFactory.getWebPanel();
				container.setLayout(new BorderLayout());
				container.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
				container.add(Box.createVerticalStrut(15), BorderLayout.SOUTH);
				container.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
				container.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
				container.add(vanna_scrollpane, BorderLayout.CENTER);
				popOver.add(container);
				popOver.setCloseOnFocusLoss(true);
				popOver.getRootPane().setOpaque(true);
				popOver.show(p);
				popOver.center(p); 
			}
		});
		return p;
	}

	/**
	 * Same construction as getGammaPanel, with the charm fields, axis label and title.
	 */
	public WebPanel getCharmPanel() { 

		NumberAxis xAxis = new NumberAxis("Strike");
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		xAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		xAxis.setLabelPaint(ComponentFactory.labelPaint);
		xAxis.setLabelFont ( new Font ( "Verdana", Font.PLAIN, 14 ) );
		xAxis.setTickLabelFont ( new Font ( "Verdana", Font.PLAIN, 14 ) );
		NumberAxis yAxis = new NumberAxis("Charm Exposure");
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		yAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		yAxis.setLabelPaint(ComponentFactory.labelPaint);
		yAxis.setLabelFont ( new Font ( "Verdana", Font.PLAIN, 14 ) );
		yAxis.setTickLabelFont ( new Font ( "Verdana", Font.PLAIN, 14 ) );
	
		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(2, 1));
		renderer1.setAutoPopulateSeriesShape(false);
		
		charm_plot = new XYPlot(charm_dataset,  xAxis, yAxis, renderer1);
		charm_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		charm_plot.setDomainGridlinePaint( Color.DARK_GRAY );
		charm_plot.setRangeGridlinePaint( Color.DARK_GRAY );
		charm_plot.setAxisOffset( new RectangleInsets(4, 4, 4, 4) );
		charm_plot.setOutlineVisible(false);
		charm_plot.setDomainCrosshairVisible(true);
		charm_plot.setDomainCrosshairLockedOnData(true);
		charm_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		charm_plot.setRangeCrosshairVisible(false);		
		
		charm_chart = new JFreeChart("Charm Exposure", JFreeChart.DEFAULT_TITLE_FONT, charm_plot,  true); 
		charm_chart.getLegend().setItemPaint(ComponentFactory.volCurveLegendColor);
		charm_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
		charm_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
		charm_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		charm_chart.getTitle().setPaint(ComponentFactory.volCurveLabelColor);
		charm_chart.addChangeListener(this);
		charm_chart.addProgressListener(this);
		charm_panel = new ChartPanel(charm_chart);		
		charm_button.setStyleId(DefaultStyles.header_panelbutton);
		WebPanel header = ComponentFactory.getWebPanel();
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));
		charm_button.setIcon(icon);
		header.setLayout(new HorizontalFlowLayout());
		header.add(charm_button);
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(charm_panel, BorderLayout.CENTER);
		p.add(header, BorderLayout.NORTH);
		charm_scrollpane = new JScrollPane(charm_list);
		charm_button.addActionListener( new ActionListener()  { 
			public void actionPerformed(ActionEvent e) {
				WebPopOver popOver = new WebPopOver();
				WebPanel container = ComponentFactory.getWebPanel();
				container.setLayout(new BorderLayout());
				container.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
				container.add(Box.createVerticalStrut(15), BorderLayout.SOUTH);
				container.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
				container.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
				container.add(charm_scrollpane, BorderLayout.CENTER);
				popOver.add(container);
				popOver.setCloseOnFocusLoss(true);
				popOver.getRootPane().setOpaque(true);
				popOver.show(p);
				popOver.center(p); 
			}
		});
		return p;
	}

	/**
	 * Differs from the strike charts in two ways: the x axis holds expiry values, and a plain line
	 * renderer with shapes hidden draws straight segments instead of a spline.
	 */
	public WebPanel getSkewPanel() { 

		NumberAxis xAxis = new NumberAxis("Expiry");
		xAxis.setAutoRangeIncludesZero(false);
		xAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		xAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		xAxis.setLabelPaint(ComponentFactory.labelPaint);
		xAxis.setLabelFont ( new Font ( "Verdana", Font.PLAIN, 14 ) );
		xAxis.setTickLabelFont ( new Font ( "Verdana", Font.PLAIN, 14 ) );
		NumberAxis yAxis = new NumberAxis("Volatility Imbalance");
		yAxis.setAutoRangeIncludesZero(false);
		yAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
		yAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
		yAxis.setLabelPaint(ComponentFactory.labelPaint);
		yAxis.setLabelFont ( new Font ( "Verdana", Font.PLAIN, 14 ) );
		yAxis.setTickLabelFont ( new Font ( "Verdana", Font.PLAIN, 14 ) );
	
		XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer();
		renderer1.setAutoPopulateSeriesShape(false);
		renderer1.setDefaultShapesVisible(false);
		skew_plot = new XYPlot(skew_dataset,  xAxis, yAxis, renderer1);
		skew_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		skew_plot.setDomainGridlinePaint( Color.DARK_GRAY );
		skew_plot.setRangeGridlinePaint( Color.DARK_GRAY );
		skew_plot.setAxisOffset( new RectangleInsets(4, 4, 4, 4) );
		skew_plot.setOutlineVisible(false);
		skew_plot.setDomainCrosshairVisible(true);
		skew_plot.setDomainCrosshairLockedOnData(true);
		skew_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
		skew_plot.setRangeCrosshairVisible(false);		
		
		skew_chart = new JFreeChart("Weighted IVol Skew", JFreeChart.DEFAULT_TITLE_FONT, skew_plot,  true); 
		skew_chart.getLegend().setItemPaint(ComponentFactory.volCurveLegendColor);
		skew_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
		skew_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
		skew_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		skew_chart.getTitle().setPaint(ComponentFactory.volCurveLabelColor);
		skew_chart.addChangeListener(this);
		skew_chart.addProgressListener(this);
		skew_panel = new ChartPanel(skew_chart);		
		skew_button.setStyleId(DefaultStyles.header_panelbutton);
		WebPanel header = ComponentFactory.getWebPanel();
		ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));
		skew_button.setIcon(icon);
		header.setLayout(new HorizontalFlowLayout());
		header.add(skew_button);
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(skew_panel, BorderLayout.CENTER);
		p.add(header, BorderLayout.NORTH);
		skew_scrollpane = new JScrollPane(skew_list);
		skew_button.addActionListener( new ActionListener()  { 
			public void actionPerformed(ActionEvent e) {
				WebPopOver popOver = new WebPopOver();
				WebPanel container = ComponentFactory.getWebPanel();
				container.setLayout(new BorderLayout());
				container.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
				container.add(Box.createVerticalStrut(15), BorderLayout.SOUTH);
				container.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
				container.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
				container.add(skew_scrollpane, BorderLayout.CENTER);
				popOver.add(container);
				popOver.setCloseOnFocusLoss(true);
				popOver.getRootPane().setOpaque(true);
				popOver.show(p);
				popOver.center(p); 
			}
		});
		return p;
	}

	/**
	 * Pairs strike i with gamma exposure i for one expiration key. Both maps need an entry for the
	 * key, and the strike list must be at least as long as the exposure list; a missing key fails
	 * with a NullPointerException, and a shorter strike list fails with an
	 * IndexOutOfBoundsException. XYSeries sorts points by x by default, so input order does not
	 * change the curve.
	 */
	private XYSeries GammaSeries(String key, Map<String, ArrayList<Double>> gamma_exp,  Map<String, ArrayList<Double>> strikes)  {
		XYSeries data = null;
		data = new XYSeries(key);
		ArrayList<Double> x_series = strikes.get(key);
		ArrayList<Double> y_series = gamma_exp.get(key);
		for(int i=0;i<y_series.size();i++) 
			data.add(x_series.get(i), y_series.get(i));	
		return data;
	}

	/**
	 * Same pairing as GammaSeries, with vanna exposure as y; the same key and length preconditions
	 * apply.
	 */
	private XYSeries VannaSeries(String key, Map<String, ArrayList<Double>> vanna_exp,  Map<String, ArrayList<Double>> strikes)  {
		XYSeries data = null;
		data = new XYSeries(key);
		ArrayList<Double> x_series = strikes.get(key);
		ArrayList<Double> y_series = vanna_exp.get(key);
		for(int i=0;i<y_series.size();i++)
			data.add(x_series.get(i), y_series.get(i));	
		return data;
	}

	/**
	 * Same pairing as GammaSeries, with charm exposure as y; the same key and length preconditions
	 * apply.
	 */
	private XYSeries CharmSeries(String key, Map<String, ArrayList<Double>> charm_exp, Map<String, ArrayList<Double>> strikes)  {
		XYSeries data  = new XYSeries(key);
		ArrayList<Double> x_series = strikes.get(key);
		ArrayList<Double> y_series = charm_exp.get(key);
		for(int i=0;i<y_series.size();i++)
			data.add(x_series.get(i), y_series.get(i));	
		return data;
	}

	/**
	 * Expiry is x and skew is y, while the key only names the series. updatePanels passes the same
	 * vol-imbalance and expiry lists for every key, so each charted expiration adds an identical
	 * curve under its own name.
	 */
	private XYSeries SkewSeries(String key, ArrayList<Double> skew, ArrayList<Double> expiry)  {
		XYSeries data  = new XYSeries(key);
		for(int i=0;i<skew.size();i++) 
			data.add(expiry.get(i), skew.get(i));
		return data;
	}
	
	/**
	 * Requires oc and exposure to be set. Rebuilds the checkbox column through the event dispatch
	 * thread helper, then replaces the price marker on all four plots.
	 */
	private void updatePanels() {  
		// One listener shared by every checkbox; the action command carries the expiration string.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String str = e.getActionCommand();
				// Presence is tested through four keyed lookups. A lookup with an unknown key
				// throws, and the catch turns that into found = false, so one missing series
				// counts as absent for all four.
				boolean found = true;
				try {
					gamma_dataset.getSeries(str);
					vanna_dataset.getSeries(str);
					charm_dataset.getSeries(str);
					skew_dataset.getSeries(str);
				}
				catch (Exception ex) { 
					found = false; 
				}	
				// Toggles by what the datasets contain, not by the checkbox state. For example,
				// with the first two dates charted, clicking the third adds its four series, and
				// clicking the first again removes the first's series from every chart.
				if(found) { 
					gamma_dataset.removeSeries(gamma_dataset.getSeries(str));
					vanna_dataset.removeSeries(vanna_dataset.getSeries(str));
					charm_dataset.removeSeries(charm_dataset.getSeries(str));
					skew_dataset.removeSeries(skew_dataset.getSeries(str));
				}
				else { 
					gamma_dataset.addSeries(GammaSeries(str, exposure.getGamma_exposureMap(), exposure.getStrikesMap()));
					vanna_dataset.addSeries(VannaSeries(str, exposure.getVanna_exposureMap(), exposure.getStrikesMap()));
					charm_dataset.addSeries(CharmSeries(str, exposure.getCharm_exposureMap(), exposure.getStrikesMap()));
					skew_dataset.addSeries(SkewSeries(str,  exposure.getVol_imbalance(), exposure.getExpiry())); 
				}
				// Forces a redraw of every chart; the drawing that follows also fires the progress
				// events that refresh the details column.
				gamma_chart.fireChartChanged();
				vanna_chart.fireChartChanged();
				charm_chart.fireChartChanged();
				skew_chart.fireChartChanged();
			}
		};
		CoreSwingUtils.invokeOnEventDispatchThread( () -> {
			// removeAll drops the previous checkboxes and their listeners before new ones are
			// added, so repeated setData calls do not stack columns.
			expirationsPanel.removeAll();
			int count = 0;
			expirationsPanel.add(Box.createVerticalStrut(40));
			expirationsPanel.add(ComponentFactory.getValueLabel("Expirations"));
			expirationsPanel.add(Box.createVerticalStrut(10));
			for(OptionExpiration exp : oc.getExpirations()) { 
				WebCheckBox c = new WebCheckBox(exp.getStrExpiration());
				c.setActionCommand(exp.getStrExpiration());
				c.addActionListener(al); 
				expirationsPanel.add(c);
				expirationsPanel.add(Box.createVerticalStrut(5));
				// The first two expirations in the chain's order start checked and charted, while
				// the rest start unchecked with no series, which matches the toggle logic above.
				// setSelected does not fire ActionEvents, so the series have to be added here
				// directly.
				if(count < 2) {
					//  Set the default selection and fill the charts
					c.setSelected(true);
					// The text equals the action command set above, so the key matches what the
					// toggle listener will use later.
					String str = c.getText();
					gamma_dataset.addSeries(GammaSeries(str, exposure.getGamma_exposureMap(), exposure.getStrikesMap()));
					vanna_dataset.addSeries(VannaSeries(str, exposure.getVanna_exposureMap(), exposure.getStrikesMap()));
					charm_dataset.addSeries(CharmSeries(str, exposure.getCharm_exposureMap(), exposure.getStrikesMap()));
					skew_dataset.addSeries(SkewSeries(str, exposure.getVol_imbalance(), exposure.getExpiry()));				
				}
				count += 1; 
			}
			// Needed after removeAll and add so that the column is laid out again and repainted.
			expirationsPanel.revalidate();
			expirationsPanel.repaint();
		});

		//	mark the current stock price on each plot
		gamma_plot.removeDomainMarker(currentEnd);
		// Removes the previous marker from each plot before adding the new one, which leaves a
		// single price line; on the first call no marker has been added yet.
		vanna_plot.removeDomainMarker(currentEnd);
		charm_plot.removeDomainMarker(currentEnd);
		skew_plot.removeDomainMarker(currentEnd);
		// Vertical line at x = stockPrice, labeled with Util.fDouble(stockPrice). The label is
		// anchored at the top right with its text starting from the left. The same Marker object
		// is then added to all four plots.
		currentEnd = new ValueMarker(stockPrice);
		currentEnd.setPaint(ComponentFactory.colorTHColor);
		currentEnd.setLabel(Util.fDouble(stockPrice));
		currentEnd.setLabelBackgroundColor(ComponentFactory.volCurveLabelColor);
		currentEnd.setLabelFont(new Font ("Verdana", Font.BOLD, 14 ));
		currentEnd.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		currentEnd.setLabelTextAnchor(TextAnchor.TOP_LEFT);
		gamma_plot.addDomainMarker(currentEnd);
		vanna_plot.addDomainMarker(currentEnd);
		charm_plot.addDomainMarker(currentEnd);
		skew_plot.addDomainMarker(currentEnd);
	}
	
	/**
	 * Entry point for new data. It stores the chain and price, empties all four datasets, computes
	 * parameters and exposure, then rebuilds the panels. call_vol and put_vol are used only by
	 * computeMarketMakerParameters.
	 */
	public void setData(OptionSeries oc, ArrayList<ArrayList<Double>> call_vol, ArrayList<ArrayList<Double>> put_vol, double stockPrice) {

		try {
			this.oc = oc;
			this.stockPrice = stockPrice;
			gamma_dataset.removeAllSeries();
			vanna_dataset.removeAllSeries();
			charm_dataset.removeAllSeries();
			skew_dataset.removeAllSeries();				
			// If this step throws, the stack trace is printed and updatePanels is skipped.
			P = MME.computeMarketMakerParameters(oc, call_vol, put_vol, stockPrice);
			exposure = MME.getSecondOrderExposure(P); 
		}
		catch (Exception e) { e.printStackTrace(); return; }
		// Reached only when the computation succeeded. On failure the charts stay empty, while the
		// checkbox column and price marker keep their old contents.
		updatePanels();
	}

	/**
	 * Runs after every draw of any of the four charts and rebuilds the details column from
	 * scratch. For gamma, vanna and charm it lists every series point whose strike equals that
	 * chart's domain crosshair; the skew chart contributes no rows.
	 */
	public void chartProgress(ChartProgressEvent event) {
		//plotting is still going on, so do nothing..
		if(event.getType() != ChartProgressEvent.DRAWING_FINISHED)
			return;
		// Guards against progress events that arrive while the builders are still running: each
		// chart registers this listener before its ChartPanel field is assigned.
		if(gamma_panel == null || vanna_panel == null || charm_panel == null)
			return;
		if(detailsPanel == null)
			return;

		// Clearing first means each redraw shows only the points under the current crosshairs,
		// with no rows from earlier ones.
		detailsPanel.removeAll();
                
		// The header appears only when some crosshair value is above zero. An XYPlot crosshair
		// starts at 0, so nothing is shown until a point is chosen, and because strikes are
		// positive, any snapped value passes this test.
		if((gamma_plot.getDomainCrosshairValue() > 0) || (vanna_plot.getDomainCrosshairValue() > 0) || 
				(charm_plot.getDomainCrosshairValue() > 0)) {
			detailsPanel.add(Box.createVerticalStrut(50));
			detailsPanel.add(ComponentFactory.getTHLabel("Details"));   
			detailsPanel.add(Box.createVerticalStrut(10));
		}

		// Gamma rows: each row shows the expiration (colored like its curve), the strike and the
		// gamma exposure at that strike.
		JFreeChart c = gamma_chart;
		if(c != null) {
			XYPlot plot = (XYPlot)c.getPlot();
			// Exact == can match here only because the crosshair is locked on data, which makes xx
			// equal to the x of some item.
			double xx = plot.getDomainCrosshairValue();
			for (int i = 0; i < gamma_dataset.getSeriesCount() ; i++) {
				for (Object obj : gamma_dataset.getSeries(i).getItems()) {
					XYDataItem item = (XYDataItem)obj;
					// Several series can share a strike. For example, two expirations that both
					// have a 100 strike produce two rows, one per expiration.
					if(item.getXValue() == xx) {  
						WebLabel date = ComponentFactory.getSimpleLabel((String)gamma_dataset.getSeries(i).getKey());
						// Series i in the dataset is drawn with renderer series paint i, so the
						// label takes the same color as its curve.
						date.setForeground((Color)plot.getRenderer(0).getSeriesPaint(i));
						WebPanel d = ComponentFactory.getWebPanel();
						d.setLayout(new HorizontalFlowLayout());
						d.add(date, Box.createHorizontalStrut(10), ComponentFactory.getSimpleLabel("Strike"),     
								Box.createHorizontalStrut(10), ComponentFactory.getValueLabel(Util.fDouble(xx)), 
								Box.createHorizontalStrut(10), ComponentFactory.getSimpleLabel("Gamma"), 
								Box.createHorizontalStrut(10), ComponentFactory.getValueLabel(Util.fDouble(item.getYValue())));  
						detailsPanel.add(d);   
					}
				}
			}
		}

		// Vanna rows, built the same way from the vanna plot's own crosshair, which can sit at a
		// different strike from the gamma one.
		c = vanna_chart;
		if(c != null) {
			XYPlot plot = (XYPlot)c.getPlot();
			double xx = plot.getDomainCrosshairValue();
			for (int i = 0; i < vanna_dataset.getSeriesCount() ; i++) {
				for (Object obj : vanna_dataset.getSeries(i).getItems()) {
					XYDataItem item = (XYDataItem)obj;
					if(item.getXValue() == xx) {  
						WebLabel date = ComponentFactory.getSimpleLabel((String)vanna_dataset.getSeries(i).getKey());
						date.setForeground((Color)plot.getRenderer(0).getSeriesPaint(i));
						WebPanel d = ComponentFactory.getWebPanel();
						d.setLayout(new HorizontalFlowLayout());
						d.add(date, Box.createHorizontalStrut(10), ComponentFactory.getSimpleLabel("Strike"),     
								Box.createHorizontalStrut(10), ComponentFactory.getValueLabel(Util.fDouble(xx)), 
								Box.createHorizontalStrut(10), ComponentFactory.getSimpleLabel("Vanna"), 
								Box.createHorizontalStrut(10), ComponentFactory.getValueLabel(Util.fDouble(item.getYValue())));  
						detailsPanel.add(d);   
					}
				}
			}
		}

		// Charm rows, built the same way from the charm plot's crosshair.
		c = charm_chart;
		if(c != null) {
			XYPlot plot = (XYPlot)c.getPlot();
			double xx = plot.getDomainCrosshairValue();
			for (int i = 0; i < charm_dataset.getSeriesCount() ; i++) {
				for (Object obj : charm_dataset.getSeries(i).getItems()) {
					XYDataItem item = (XYDataItem)obj;
					if(item.getXValue() == xx) {  
						WebLabel date = ComponentFactory.getSimpleLabel((String)charm_dataset.getSeries(i).getKey());
						date.setForeground((Color)plot.getRenderer(0).getSeriesPaint(i));
						WebPanel d = ComponentFactory.getWebPanel();
						d.setLayout(new HorizontalFlowLayout());
						d.add(date, Box.createHorizontalStrut(10), ComponentFactory.getSimpleLabel("Strike"),     
								Box.createHorizontalStrut(10), ComponentFactory.getValueLabel(Util.fDouble(xx)), 
								Box.createHorizontalStrut(10), ComponentFactory.getSimpleLabel("Charm"), 
								Box.createHorizontalStrut(10), ComponentFactory.getValueLabel(Util.fDouble(item.getYValue())));  
						detailsPanel.add(d);   
					}
				}
			}
		}
		// Required after removeAll and add so that the new rows are laid out and shown.
		detailsPanel.revalidate();
		detailsPanel.repaint();
	}

	/**
	 * Required by ActionListener. Nothing here registers the panel itself as an action listener;
	 * the checkboxes use the local listener from updatePanels.
	 */
	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * No-op; crosshair movement comes from JFreeChart's own click handling on the plot.
	 */
	@Override
	public void chartMouseClicked(ChartMouseEvent event) {

	}

	/**
	 * No-op; mouse moves do not update the shared overlay crosshairs.
	 */
	@Override
	public void chartMouseMoved(ChartMouseEvent event) {

	}

	/**
	 * No-op; redraw-driven updates are handled in chartProgress instead.
	 */
	@Override
	public void chartChanged(ChartChangeEvent event) {
		
	}

	/**
	 * Returns the UI delegate as the superclass's getUI supplies it, typed as ComponentUI.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
