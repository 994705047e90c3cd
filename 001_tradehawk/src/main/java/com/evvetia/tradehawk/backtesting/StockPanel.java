package com.evvetia.tradehawk.backtesting;

import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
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
 * Contrarian strategies from OHLC stock data
 */
@SuppressWarnings("serial")
public class StockPanel extends WebPanel implements ChartMouseListener, ChartProgressListener, ChartChangeListener, ActionListener  {

	//setup
	private VolatilityMethodsParameters P = new VolatilityMethodsParameters();
	/**
	 * Turns the record into price lists inside P, and computes the indicator array that each
	 * backtest series is built from.
	 */
	private Indicators I = new Indicators();
	/**
	 * Turns a price list and its indicator array into the list of equity values plotted as the
	 * backtest series.
	 */
	private AnalyticBacktest B = new AnalyticBacktest();

	//user criteria
	private int lot_size = 1; //number of contracts to trade, option contract size is typically 100
	/**
	 * Rolling window length. The plain price series start at list index period + 1, and the value
	 * is also passed to both the indicator and the backtest.
	 */
	private int period = 20; //Example 20
	/**
	 * Handed to I.getStatisticalIndicator with the period; it is read nowhere else in this class.
	 */
	private int projection = 0; //Example 5
	/**
	 * Starting value of every curve: the price series add their changes to it, and it is also
	 * passed to the backtest. The initial-wealth field replaces it.
	 */
	private double initial_wealth = 10000;
	/**
	 * Set by the checkbox; follows whether the box is selected.
	 */
	private boolean contrarian = false; //Set true to play contrarian

	/**
	 * Stored by setData and not read again in this class.
	 */
	private String symbol;
	private double stock_price;
	/**
	 * The last record given to setData; the series are built from P, not from this field.
	 */
	private OEvvetiaHistory_Rec rec;

	//OHLC XYSeries Data
	private XYSeriesCollection open = new XYSeriesCollection();
	/**
	 * Each of the four datasets is drawn by its own chart and holds two series after updatePanels:
	 * the price curve first, then the backtest curve.
	 */
	private XYSeriesCollection high = new XYSeriesCollection();
	private XYSeriesCollection low = new XYSeriesCollection();
	private XYSeriesCollection close = new XYSeriesCollection();

	//Charting package
	private XYPlot open_plot, high_plot, low_plot, close_plot;
	/**
	 * The getXPanel methods set these fields, and the constructor and updatePanels use them
	 * afterwards, so those methods must run first.
	 */
	private JFreeChart open_chart, high_chart, low_chart, close_chart;
	private ChartPanel open_panel, high_panel, low_panel, close_panel;
	WebLabel equityLabel;

	//mark stock price on chart
	private Marker currentEnd;
	/**
	 * Created in init and cleared and refilled on every updatePanels call.
	 */
	private WebPanel criteriaPanel;


	//crosshair
	private final Crosshair xCrosshair;
	/**
	 * Both crosshairs start at NaN, so neither draws a line until some code gives it a value.
	 */
	private final Crosshair yCrosshair;

    public StockPanel() {
    	// Must run first: init calls the four getXPanel methods, which create the ChartPanels that
    	// the overlay and mouse listener lines below use.
    	init();

    	//crosshair
        CrosshairOverlay crosshairOverlay = new CrosshairOverlay();
        xCrosshair = new Crosshair(Double.NaN, ComponentFactory.colorTHColor, new BasicStroke(0.5f));
        xCrosshair.setLabelVisible(true);
        xCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
        xCrosshair.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
        yCrosshair = new Crosshair(Double.NaN, ComponentFactory.colorTHColor, new BasicStroke(0.5f));
        yCrosshair.setLabelVisible(true);
        yCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
        yCrosshair.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
        // One overlay object, with the same two crosshairs, is added to all four chart panels, so
        // a crosshair value set once shows on every chart.
        crosshairOverlay.addDomainCrosshair(xCrosshair);
        crosshairOverlay.addRangeCrosshair(yCrosshair);
        open_panel.addOverlay(crosshairOverlay);
        high_panel.addOverlay(crosshairOverlay);
        low_panel.addOverlay(crosshairOverlay);
        close_panel.addOverlay(crosshairOverlay);

        //mouse
        open_panel.addChartMouseListener(this);
        high_panel.addChartMouseListener(this);
        low_panel.addChartMouseListener(this);
        close_panel.addChartMouseListener(this);
    }

    /**
     * Builds the layout: a 2x2 grid of charts in the centre and an empty criteria column on the
     * west side, which updatePanels fills later.
     */
    private void init() {
    	this.setStyleId(DefaultStyles.headerpanel);
    	this.setLayout(new BorderLayout());

		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new BorderLayout());

		WebPanel f = ComponentFactory.getWebPanel();

		f.add(getOpenPanel());
		f.add(getHighPanel());
		f.add(getLowPanel());
		f.add(getClosePanel());

		// GridLayout fills row by row in the order of adding: open top-left, high top-right, low
		// bottom-left, close bottom-right. Setting it after the adds works because GridLayout
		// keeps no per-component constraints.
		f.setLayout(new GridLayout(2,2));

		content.add(f, BorderLayout.CENTER);

		//usercriteria
		this.criteriaPanel = ComponentFactory.getWebPanel();
		criteriaPanel.setLayout(new VerticalFlowLayout());
        content.add(criteriaPanel, BorderLayout.WEST);

		// The outer panel holds only the content panel, and its BorderLayout puts that panel in
		// the centre.
		this.add(content);
    }


  	//Open
  	public WebPanel getOpenPanel() {
  		// Each call makes a new chart and overwrites open_plot, open_chart and open_panel. A later
  		// call would leave the overlay and listeners set up by the constructor attached only to
  		// the old panel.
  		NumberAxis xAxis = new NumberAxis("Days"); {
	  		xAxis.setAutoRangeIncludesZero(false);
			xAxis.setAxisLinePaint(Color.LIGHT_GRAY);
			xAxis.setTickLabelPaint(Color.LIGHT_GRAY);
			xAxis.setLabelPaint(Color.LIGHT_GRAY);
			xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
			xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
		}

		// Zero is left out of the auto range, so a curve near 10000 fills the height of the plot
		// instead of being squashed near the top of a 0-based axis.
		NumberAxis yAxis = new NumberAxis("PnL"); {
			yAxis.setAutoRangeIncludesZero(false);
			yAxis.setAxisLinePaint(Color.LIGHT_GRAY);
			yAxis.setTickLabelPaint(Color.LIGHT_GRAY);
			yAxis.setLabelPaint(Color.LIGHT_GRAY);
			yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
			yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
		}

		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(1.0F, 1.0F));
		// With auto shapes turned off, every series uses the same small cross shape instead of a
		// different shape for each series.
		renderer1.setAutoPopulateSeriesShape(false);
		open_plot = new XYPlot(open, xAxis, yAxis, renderer1); {
			open_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
			open_plot.setDomainGridlinePaint(Color.DARK_GRAY);
			open_plot.setRangeGridlinePaint(Color.DARK_GRAY);

	        open_plot.setAxisOffset(new RectangleInsets(4.0, 4.0, 4.0, 4.0));
	        open_plot.setOutlineVisible(false);
	        open_plot.setDomainCrosshairVisible(true);
	        // Locked on data, a domain crosshair moves to the nearest data point instead of
	        // resting between two points.
	        open_plot.setDomainCrosshairLockedOnData(true);
	        open_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
	        open_plot.setRangeCrosshairVisible(false);
		}

		// The final true asks for a legend, which the next lines style; getLegend() would return
		// null without it.
		open_chart = new JFreeChart("Open Backtest", JFreeChart.DEFAULT_TITLE_FONT, open_plot, true); {
			open_chart.getLegend().setItemPaint(Color.white);
			open_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
			open_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
			open_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
			open_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
			// This panel's chartChanged and chartProgress are called on each chart change; both
			// are empty here.
			open_chart.addChangeListener(this);
			open_chart.addProgressListener(this);
		}

		open_panel = new ChartPanel(open_chart);
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(open_panel, BorderLayout.CENTER);
		// The caller adds the wrapper; the chart panel itself stays reachable through open_panel.
		return p;
	}

  	//High
  	public WebPanel getHighPanel() {
  		// Same as getOpenPanel but draws the high dataset; any styling change must be made in all
  		// four methods to keep the charts the same.
  		NumberAxis xAxis = new NumberAxis("Days"); {
	  		xAxis.setAutoRangeIncludesZero(false);
			xAxis.setAxisLinePaint(Color.LIGHT_GRAY);
			xAxis.setTickLabelPaint(Color.LIGHT_GRAY);
			xAxis.setLabelPaint(Color.LIGHT_GRAY);
			xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
			xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
		}

		NumberAxis yAxis = new NumberAxis("PnL"); {
			yAxis.setAutoRangeIncludesZero(false);
			yAxis.setAxisLinePaint(Color.LIGHT_GRAY);
			yAxis.setTickLabelPaint(Color.LIGHT_GRAY);
			yAxis.setLabelPaint(Color.LIGHT_GRAY);
			yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
			yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
		}

		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(1.0F, 1.0F));
		renderer1.setAutoPopulateSeriesShape(false);
		high_plot = new XYPlot(high, xAxis, yAxis, renderer1); {
			high_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
			high_plot.setDomainGridlinePaint(Color.DARK_GRAY);
			high_plot.setRangeGridlinePaint(Color.DARK_GRAY);

	        high_plot.setAxisOffset(new RectangleInsets(4.0, 4.0, 4.0, 4.0));
	        high_plot.setOutlineVisible(false);
	        high_plot.setDomainCrosshairVisible(true);
	        high_plot.setDomainCrosshairLockedOnData(true);
	        high_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
	        high_plot.setRangeCrosshairVisible(false);
		}

		high_chart = new JFreeChart("High Backtest", JFreeChart.DEFAULT_TITLE_FONT, high_plot, true); {
			high_chart.getLegend().setItemPaint(Color.white);
			high_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
			high_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
			high_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
			high_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
			high_chart.addChangeListener(this);
			high_chart.addProgressListener(this);
		}

		// The constructor reaches this panel through high_panel to add the overlay and listener.
		high_panel = new ChartPanel(high_chart);
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(high_panel, BorderLayout.CENTER);
		return p;
	}


  	//Low
  	public WebPanel getLowPanel() {
  		// Same build as getOpenPanel, for the low dataset.
  		NumberAxis xAxis = new NumberAxis("Days"); {
	  		xAxis.setAutoRangeIncludesZero(false);
			xAxis.setAxisLinePaint(Color.LIGHT_GRAY);
			xAxis.setTickLabelPaint(Color.LIGHT_GRAY);
			xAxis.setLabelPaint(Color.LIGHT_GRAY);
			xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
			xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
		}

		NumberAxis yAxis = new NumberAxis("PnL"); {
			yAxis.setAutoRangeIncludesZero(false);
			yAxis.setAxisLinePaint(Color.LIGHT_GRAY);
			yAxis.setTickLabelPaint(Color.LIGHT_GRAY);
			yAxis.setLabelPaint(Color.LIGHT_GRAY);
			yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
			yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
		}

		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(1.0F, 1.0F));
		renderer1.setAutoPopulateSeriesShape(false);
		low_plot = new XYPlot(low, xAxis, yAxis, renderer1); {
			low_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
			low_plot.setDomainGridlinePaint(Color.DARK_GRAY);
			low_plot.setRangeGridlinePaint(Color.DARK_GRAY);

	        low_plot.setAxisOffset(new RectangleInsets(4.0, 4.0, 4.0, 4.0));
	        low_plot.setOutlineVisible(false);
	        low_plot.setDomainCrosshairVisible(true);
	        low_plot.setDomainCrosshairLockedOnData(true);
	        low_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
	        low_plot.setRangeCrosshairVisible(false);
		}

		low_chart = new JFreeChart("Low Backtest", JFreeChart.DEFAULT_TITLE_FONT, low_plot, true); {
			low_chart.getLegend().setItemPaint(Color.white);
			low_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
			low_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
			low_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
			low_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
			low_chart.addChangeListener(this);
			low_chart.addProgressListener(this);
		}

		low_panel = new ChartPanel(low_chart);
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(low_panel, BorderLayout.CENTER);
		return p;
	}


  	//Close
  	public WebPanel getClosePanel() {
  		// Same build as getOpenPanel, for the close dataset.
  		NumberAxis xAxis = new NumberAxis("Days"); {
	  		xAxis.setAutoRangeIncludesZero(false);
			xAxis.setAxisLinePaint(Color.LIGHT_GRAY);
			xAxis.setTickLabelPaint(Color.LIGHT_GRAY);
			xAxis.setLabelPaint(Color.LIGHT_GRAY);
			xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
			xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
		}

		NumberAxis yAxis = new NumberAxis("PnL"); {
			yAxis.setAutoRangeIncludesZero(false);
			yAxis.setAxisLinePaint(Color.LIGHT_GRAY);
			yAxis.setTickLabelPaint(Color.LIGHT_GRAY);
			yAxis.setLabelPaint(Color.LIGHT_GRAY);
			yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
			yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
		}

		XYSplineRenderer renderer1 = new XYSplineRenderer();
		renderer1.setDefaultShape(ShapeUtilities.createRegularCross(1.0F, 1.0F));
		renderer1.setAutoPopulateSeriesShape(false);
		close_plot = new XYPlot(close, xAxis, yAxis, renderer1); {
			close_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
			close_plot.setDomainGridlinePaint(Color.DARK_GRAY);
			close_plot.setRangeGridlinePaint(Color.DARK_GRAY);

	        close_plot.setAxisOffset(new RectangleInsets(4.0, 4.0, 4.0, 4.0));
	        close_plot.setOutlineVisible(false);
	        close_plot.setDomainCrosshairVisible(true);
	        close_plot.setDomainCrosshairLockedOnData(true);
	        close_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
	        close_plot.setRangeCrosshairVisible(false);
		}

		close_chart = new JFreeChart("Close Backtest", JFreeChart.DEFAULT_TITLE_FONT, close_plot, true); {
			close_chart.getLegend().setItemPaint(Color.white);
			close_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
			close_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
			close_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
			close_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
			close_chart.addChangeListener(this);
			close_chart.addProgressListener(this);
		}

		close_panel = new ChartPanel(close_chart);
		WebPanel p = ComponentFactory.getWebPanel();
		p.setLayout(new BorderLayout());
		p.add(close_panel, BorderLayout.CENTER);
		return p;
	}


  	//Open Series
	private XYSeries OpenSeries(VolatilityMethodsParameters params, String key) {
		// Builds the equity curve of holding lot_size * 100 units of the open price from one day
		// to the next, starting from initial_wealth.
		XYSeries data = new XYSeries(key);
		double last = initial_wealth;
		// Stopping at size - 1 keeps i + 1 inside the list. With period 20 and 30 prices, i runs
		// from 21 to 28 and gives eight points. With period + 2 or fewer prices the series is
		// empty.
		for (int i = period + 1; i < params.getOpen().size() - 1; i++) {
				// Example: lot_size 1, open at 50.00 then 50.50, last 10000 → 10000 + 0.50 * 1 *
				// 100 = 10050. Each point carries the running total forward.
				double open = last + (params.getOpen().get(i+1) - params.getOpen().get(i))*lot_size*100;
				// x values start at 1 (i = period + 1), while the backtest series below start at
				// 0.
				data.add((i - period), open);
				last = open;
		}
		return data;
	}

	//High Series
	private XYSeries HighSeries(VolatilityMethodsParameters params, String key) {
		// Same running total as OpenSeries, built from the high list.
		XYSeries data = new XYSeries(key);
		double last = initial_wealth;
		for (int i = period + 1; i < params.getHigh().size() - 1; i++) {
				double high = last + (params.getHigh().get(i+1) - params.getHigh().get(i))*lot_size*100;
				data.add((i - period), high);
				last = high;
		}
		return data;
	}

	//Low Series
	private XYSeries LowSeries(VolatilityMethodsParameters params, String key) {
		// Same running total as OpenSeries, built from the low list.
		XYSeries data = new XYSeries(key);
		double last = initial_wealth;
		for (int i = period + 1; i < params.getLow().size() - 1; i++) {
				double low = last + (params.getLow().get(i+1) - params.getLow().get(i))*lot_size*100;
				data.add((i - period), low);
				last = low;
		}
		return data;
	}

	//Close Series
	private XYSeries CloseSeries(VolatilityMethodsParameters params, String key) {
		// Same running total as OpenSeries, built from the close list.
		XYSeries data = new XYSeries(key);
		double last = initial_wealth;
		for (int i = period + 1; i < params.getClose().size() - 1; i++) {
				double close = last + (params.getClose().get(i+1) - params.getClose().get(i))*lot_size*100;
				data.add((i - period), close);
				last = close;
		}
		return data;
	}


	//Backtest Series
  	private XYSeries BacktestSeries(ArrayList<Double> prices, String key, String type, StockStatsPanel SSP) {
  		// Builds the backtest curve for one price list and saves the result list on SSP. The type
  		// text picks the field to set and is compared without regard to case, so "Open" and "open"
  		// set the same field.
  		XYSeries data = new XYSeries(key);
  		double[] indicator = I.getStatisticalIndicator(prices, period, projection);
  		// Uses the current initial_wealth, period, lot_size and contrarian values, so a change to
  		// any of them must be followed by a rebuild to show.
  		ArrayList<Double> backtest = B.getStockBacktest(prices, indicator, initial_wealth, period, lot_size, contrarian);
  		// A type that matches none of the four names still gives a plotted series, but SSP gets no
  		// new list.
  		if (type.compareToIgnoreCase("open") == 0)
  			SSP.open_backtest = backtest;
  		if (type.compareToIgnoreCase("high") == 0)
  			SSP.high_backtest = backtest;
  		if (type.compareToIgnoreCase("low") == 0)
  			SSP.low_backtest = backtest;
  		if (type.compareToIgnoreCase("close") == 0)
  			SSP.close_backtest = backtest;
  		// Points use the list index as x from 0, with no shift by period.
  		for (int i = 0; i < backtest.size(); i++)
  			data.add(i, backtest.get(i));
  		return data;
  	}

  	//draw panel
  	int count = 0;
  	/**
  	 * Fills the four datasets from P, rebuilds the input column with listeners tied to this SSP,
  	 * and moves the price marker. setData calls it after each load.
  	 */
  	private void updatePanels(final StockStatsPanel SSP) {
  		// Adding a series makes the dataset fire a change event, which the chart it belongs to
  		// answers by redrawing.
  		open.addSeries(OpenSeries(P, "Open Price"));
  		open.addSeries(BacktestSeries(P.getOpen(), "Open Backtest", "open", SSP));
  		high.addSeries(HighSeries(P, "High Price"));
  		high.addSeries(BacktestSeries(P.getHigh(), "High Backtest", "high", SSP));
  		low.addSeries(LowSeries(P, "Low Price"));
  		low.addSeries(BacktestSeries(P.getLow(), "Low Backtest", "low", SSP));
  		close.addSeries(CloseSeries(P, "Close Price"));
  		close.addSeries(BacktestSeries(P.getClose(), "Close Backtest", "close", SSP));

  		//contrarian
  		ActionListener contrary = new ActionListener() {
  			//Contrarian Flag
  			@Override
  			public void actionPerformed(ActionEvent e) {
  				// The flag follows the selection state of the checkbox that fired the action.
  				// count is a field and is not reset here, so it keeps counting across later
  				// setData calls.
  				contrarian = ((WebCheckBox) e.getSource()).isSelected(); //contrarian on when selected
  				// Every listener below first removes all series and then adds them again in the
  				// same order, so each dataset still holds exactly two series.
  				count++;
  				open.removeAllSeries();
  				high.removeAllSeries();
  				low.removeAllSeries();
  				close.removeAllSeries();
  				open.addSeries(OpenSeries(P, "Open Price"));
  				open.addSeries(BacktestSeries(P.getOpen(), "Open Backtest", "open", SSP));
  				high.addSeries(HighSeries(P, "High Price"));
  				high.addSeries(BacktestSeries(P.getHigh(), "High Backtest", "high", SSP));
  				low.addSeries(LowSeries(P, "Low Price"));
  				low.addSeries(BacktestSeries(P.getLow(), "Low Backtest", "low", SSP));
  				close.addSeries(CloseSeries(P, "Close Price"));
  				close.addSeries(BacktestSeries(P.getClose(), "Close Backtest", "close", SSP));
  			}
  	    };

  	    //initial wealth
  	    ActionListener initial_portfolio = new ActionListener() {
  	        public void actionPerformed(ActionEvent e) {
  	        	String str = e.getActionCommand();
  	        	// Parsing comes before the removals, so text that is not a number, empty text
  	        	// included, throws NumberFormatException and leaves the field and charts as they
  	        	// were.
  	        	initial_wealth = Double.parseDouble(str);
  	  			open.removeAllSeries();
  	  			high.removeAllSeries();
  	  			low.removeAllSeries();
  	  			close.removeAllSeries();
  	  			open.addSeries(OpenSeries(P, "Open Price"));
  	  			open.addSeries(BacktestSeries(P.getOpen(), "Open Backtest", "open", SSP));
  	  			high.addSeries(HighSeries(P, "High Price"));
  	  			high.addSeries(BacktestSeries(P.getHigh(), "High Backtest", "high", SSP));
  	  			low.addSeries(LowSeries(P, "Low Price"));
  	  			low.addSeries(BacktestSeries(P.getLow(), "Low Backtest", "low", SSP));
  	  			close.addSeries(CloseSeries(P, "Close Price"));
  	  			close.addSeries(BacktestSeries(P.getClose(), "Close Backtest", "close", SSP));
  	      }
  	    };

  	    //trade size
  	    ActionListener trade_size = new ActionListener() {
  	        public void actionPerformed(ActionEvent e) {
  	        	String str = e.getActionCommand();
  	        	// Integer.parseInt rejects decimal text such as "1.5" and throws before the charts
  	        	// are touched. A value of 0 is accepted and makes every price curve flat at
  	        	// initial_wealth.
  	        	lot_size = Integer.parseInt(str);
  	  			open.removeAllSeries();
  	  			high.removeAllSeries();
  	  			low.removeAllSeries();
  	  			close.removeAllSeries();
  	  			open.addSeries(OpenSeries(P, "Open Price"));
  	  			open.addSeries(BacktestSeries(P.getOpen(), "Open Backtest", "open", SSP));
  	  			high.addSeries(HighSeries(P, "High Price"));
  	  			high.addSeries(BacktestSeries(P.getHigh(), "High Backtest", "high", SSP));
  	  			low.addSeries(LowSeries(P, "Low Price"));
  	  			low.addSeries(BacktestSeries(P.getLow(), "Low Backtest", "low", SSP));
  	  			close.addSeries(CloseSeries(P, "Close Price"));
  	  			close.addSeries(BacktestSeries(P.getClose(), "Close Backtest", "close", SSP));
  	      }
  	    };

  	    //period
  	    ActionListener rolling_period = new ActionListener() {
  	        public void actionPerformed(ActionEvent e) {
  	        	String str = e.getActionCommand();
  	        	// A new period moves the start of each price series to index period + 1. A period
  	        	// that leaves fewer than two indexes gives empty price series.
  	        	period = Integer.parseInt(str);
  	  			open.removeAllSeries();
  	  			high.removeAllSeries();
  	  			low.removeAllSeries();
  	  			close.removeAllSeries();
  	  			open.addSeries(OpenSeries(P, "Open Price"));
  	  			open.addSeries(BacktestSeries(P.getOpen(), "Open Backtest", "open", SSP));
  	  			high.addSeries(HighSeries(P, "High Price"));
  	  			high.addSeries(BacktestSeries(P.getHigh(), "High Backtest", "high", SSP));
  	  			low.addSeries(LowSeries(P, "Low Price"));
  	  			low.addSeries(BacktestSeries(P.getLow(), "Low Backtest", "low", SSP));
  	  			close.addSeries(CloseSeries(P, "Close Price"));
  	  			close.addSeries(BacktestSeries(P.getClose(), "Close Backtest", "close", SSP));
  	      }
  	    };

  	    //projection
  	    ActionListener projected = new ActionListener() {
  	        public void actionPerformed(ActionEvent e) {
  	        	String str = e.getActionCommand();
  	        	// Changes only the indicator input, but all eight series are rebuilt anyway, the
  	        	// plain price curves included.
  	        	projection = Integer.parseInt(str);
  	  			open.removeAllSeries();
  	  			high.removeAllSeries();
  	  			low.removeAllSeries();
  	  			close.removeAllSeries();
  	  			open.addSeries(OpenSeries(P, "Open Price"));
  	  			open.addSeries(BacktestSeries(P.getOpen(), "Open Backtest", "open", SSP));
  	  			high.addSeries(HighSeries(P, "High Price"));
  	  			high.addSeries(BacktestSeries(P.getHigh(), "High Backtest", "high", SSP));
  	  			low.addSeries(LowSeries(P, "Low Price"));
  	  			low.addSeries(BacktestSeries(P.getLow(), "Low Backtest", "low", SSP));
  	  			close.addSeries(CloseSeries(P, "Close Price"));
  	  			close.addSeries(BacktestSeries(P.getClose(), "Close Backtest", "close", SSP));
  	      }
  	    };

  	    // Cleared first so that repeated setData calls do not stack copies of the controls. The
  	    // old listeners, tied to the old SSP, go with them.
  	    criteriaPanel.removeAll();

  	    criteriaPanel.add(Box.createVerticalStrut(40));
		criteriaPanel.add(ComponentFactory.getValueLabel("Contrarian T/F"));
		criteriaPanel.add(Box.createVerticalStrut(10));
		// The box starts as set by the contrarian field, so after a reload it shows the value used
		// to build the series.
		WebCheckBox c = new WebCheckBox();
		c.addActionListener(contrary);
		// The box starts in the current contrarian state; setting it by code fires no action event.
		c.setSelected(contrarian);
		criteriaPanel.add(c);
		criteriaPanel.add(Box.createVerticalStrut(5));

		criteriaPanel.add(Box.createVerticalStrut(40));
		criteriaPanel.add(ComponentFactory.getValueLabel("Initial Wealth: Ex. 1000"));
		criteriaPanel.add(Box.createVerticalStrut(10));
		// The text fields start empty. Their listeners run when Enter is pressed, and the action
		// command is the field's current text.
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

		// Forces each chart to redraw now, even though the series additions above already fired
		// change events.
		open_chart.fireChartChanged();
		high_chart.fireChartChanged();
		low_chart.fireChartChanged();
		close_chart.fireChartChanged();

		// Components were added after layout, so revalidate is needed for them to get sizes and
		// show.
		criteriaPanel.revalidate();
		criteriaPanel.repaint();

		//mark stock price on chart
	  	open_plot.removeDomainMarker(currentEnd);
	  	high_plot.removeDomainMarker(currentEnd);
	  	low_plot.removeDomainMarker(currentEnd);
	  	close_plot.removeDomainMarker(currentEnd);

	  	// A domain marker sits on the Days axis, at x equal to stock_price, and is labelled with
	  	// that value.
	  	currentEnd = new ValueMarker(stock_price);  // position is the value on the axis
	    currentEnd.setPaint(ComponentFactory.colorTHColor);
	    currentEnd.setLabel(Util.fDouble(stock_price));
	    currentEnd.setLabelBackgroundColor(ComponentFactory.colorTHColor);
	    currentEnd.setLabelFont(new Font("Verdana", Font.BOLD, 14));
	    currentEnd.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
	    currentEnd.setLabelTextAnchor(TextAnchor.TOP_LEFT);

	    // The new marker is added to all four plots and kept in currentEnd, so the next call can
	    // remove it.
	    open_plot.addDomainMarker(currentEnd);
	  	high_plot.addDomainMarker(currentEnd);
	  	low_plot.addDomainMarker(currentEnd);
	  	close_plot.addDomainMarker(currentEnd);
  	}

  	//initial setData
	public void setData(final OEvvetiaHistory_Rec rec, final String symbol, final StockStatsPanel SSP) {
		// Loading is inside the try so that a failure is passed to Util.handleException instead of
		// reaching the caller.
		try {
			this.rec = rec;
 			this.symbol = symbol;
 			// The datasets are cleared before loading, so if loading throws, the charts are left
 			// empty and not showing the previous symbol.
 			open.removeAllSeries();
 			high.removeAllSeries();
 			low.removeAllSeries();
 			close.removeAllSeries();
 			this.I.getOHLC(P, rec);
		}
		catch (Exception e) {
			Util.handleException(e);
		}
		// Outside the try, so the series and controls are rebuilt even after a failed load, from
		// whatever P holds at that point.
		updatePanels(SSP);
	}

	@Override
	public void actionPerformed(ActionEvent event) {}
	@Override
	public void chartProgress(ChartProgressEvent event) {}

	@Override
	public void chartChanged(ChartChangeEvent event) {}

	@Override
	public void chartMouseClicked(ChartMouseEvent event) {}

	@Override
	public void chartMouseMoved(ChartMouseEvent event) {}

	/**
	 * Gives callers the UI delegate from the superclass's getUI.
	 */
	public ComponentUI getUI_2() {
		return super.getUI();
	}
}
