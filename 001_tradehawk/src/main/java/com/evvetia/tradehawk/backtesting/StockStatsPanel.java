/*
 * Shows a 2×2 grid of ratio charts for the open, high, low and close prices of a backtest, with a
 * column of checkboxes that switch Calmar, Sharpe and Sortino curves on and off. The constructor
 * builds the chart grid first, then attaches one shared crosshair overlay to all four chart panels
 * and registers this panel as their mouse listener. A caller assigns the four *_backtest lists and
 * period, then calls setData. setData clears every series, passes the history record to I.getOHLC
 * together with P, and rebuilds the checkbox column. Each series pairs a backtest list with the
 * matching P getter as its benchmark, and the four collections are kept in step so that a checkbox
 * adds or removes the same key in all of them at once.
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

public class StockStatsPanel extends WebPanel implements ChartMouseListener, ChartProgressListener, ChartChangeListener,ActionListener {
	
	/**
	 * Backtest results per price field, read whenever a series is built; updatePanels and the
	 * toggle listener pass them straight to the series builders, so they must be assigned,
	 * together with period, before setData runs or a box is clicked.
	 */
	public ArrayList<Double> open_backtest;
	public ArrayList<Double> high_backtest;
	public ArrayList<Double> low_backtest;
	public ArrayList<Double> close_backtest;
	
	/**
	 * Passed unchanged as the period argument of every S ratio call, so changing it only affects
	 * series built afterwards; curves already plotted keep their values until they are toggled off
	 * and on or setData runs again.
	 */
	public int period;
	
	private Indicators I = new Indicators();
	private StrategyStatistics S = new StrategyStatistics();
	/**
	 * After setData passes P to I.getOHLC, P's getOpen, getHigh, getLow and getClose supply the
	 * benchmark list for every ratio series on the matching chart.
	 */
	private VolatilityMethodsParameters P = new VolatilityMethodsParameters();
	
	private String symbol;
	/**
	 * Domain position and label value of the currentEnd marker, read each time updatePanels
	 * rebuilds that marker.
	 */
	private double stock_price;
	private OEvvetiaHistory_Rec rec;
	
	/**
	 * Each collection is the dataset of one plot; series in it are keyed "Calmar", "Sharpe" or
	 * "Sortino", and the toggle listener finds them by those keys.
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
	
	// Current end value plot
	private Marker currentEnd;

	// Panel for the list of stats
	private WebPanel statsList;
	
	// Crosshairs
	private final Crosshair xCrosshair;
    private final Crosshair yCrosshair;
    
	/**
	 * init must run first because it creates open_panel, high_panel, low_panel and close_panel;
	 * the overlay and listener calls below would hit null panels without it.
	 */
	public StockStatsPanel(){
		
		init();
		
		// One overlay instance is shared by all four panels, so the two crosshairs it holds appear
		// on every chart with the same values.
		CrosshairOverlay crosshairOverlay = new CrosshairOverlay();
		
		// Create x-crosshair
		xCrosshair = new Crosshair(Double.NaN, ComponentFactory.colorTHColor, new BasicStroke(0.5f));
		// The crosshair above starts at NaN, which gives it no position on the axis until a value
		// is set.
		xCrosshair.setLabelVisible(true);
		xCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
		xCrosshair.setLabelFont(new Font("Verdana",Font.PLAIN,14));

		// Create y-crosshair
		yCrosshair = new Crosshair(Double.NaN, ComponentFactory.colorTHColor, new BasicStroke(0.5f));
		yCrosshair.setLabelVisible(true);
		yCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
		yCrosshair.setLabelFont(new Font("Verdana",Font.PLAIN,14));
		
		// The domain crosshair follows the Days axis and the range crosshair the Stats axis.
		crosshairOverlay.addDomainCrosshair(xCrosshair);
		crosshairOverlay.addRangeCrosshair(yCrosshair);
		
		open_panel.addOverlay(crosshairOverlay);
		high_panel.addOverlay(crosshairOverlay);
		low_panel.addOverlay(crosshairOverlay);
		close_panel.addOverlay(crosshairOverlay);
		
		// Mouse events from every chart come to this one instance; ChartMouseEvent.getChart tells
		// them apart.
		open_panel.addChartMouseListener(this);
		high_panel.addChartMouseListener(this);
		low_panel.addChartMouseListener(this);
		close_panel.addChartMouseListener(this);

	}
	
	/**
	 * Builds the layout: a header-styled panel holding a content panel with the chart grid in the
	 * centre and the statistics column (statsList) on the west side; statsList starts empty and is
	 * filled by updatePanels.
	 */
	private void init(){
		
		setStyleId(DefaultStyles.headerpanel);
		setLayout(new BorderLayout());
		
		WebPanel content = ComponentFactory.getWebPanel();
		content.setLayout(new BorderLayout());

		WebPanel chartGrid = ComponentFactory.getWebPanel();
		// GridLayout places children in the order they are added, row by row, so open is top-left,
		// high top-right, low bottom-left and close bottom-right; setting the layout after the
		// adds still works because placement happens at layout time.
		chartGrid.add(getOpenPanel());
		chartGrid.add(getHighPanel());
		chartGrid.add(getLowPanel());
		chartGrid.add(getClosePanel());
		chartGrid.setLayout(new GridLayout(2,2));
		content.add(chartGrid,BorderLayout.CENTER);
		statsList = ComponentFactory.getWebPanel();
		statsList.setLayout(new VerticalFlowLayout());
		content.add(statsList,BorderLayout.WEST);
		
		add(content);
		
	}
	
	/**
	 * Builds the open-price chart and, as a side effect, assigns open_plot, open_chart and
	 * open_panel, which the constructor and updatePanels use afterwards; only a wrapper holding
	 * the ChartPanel is returned.
	 */
	private WebPanel getOpenPanel(){
		
		// OPEN
		NumberAxis domainAxis = new NumberAxis("Days");
		domainAxis.setAutoRangeIncludesZero(false);
		domainAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		domainAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		domainAxis.setLabelPaint(Color.LIGHT_GRAY);
		domainAxis.setLabelFont(new Font("Verdana",Font.PLAIN,14));
		domainAxis.setTickLabelFont(new Font("Verdana",Font.PLAIN,14));
        
		NumberAxis rangeAxis = new NumberAxis("Stats");
		// Without this the ratio axis would always stretch to include zero, flattening curves
		// whose values lie far from it.
		rangeAxis.setAutoRangeIncludesZero(false);
		rangeAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		rangeAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		rangeAxis.setLabelPaint(Color.LIGHT_GRAY);	
		rangeAxis.setLabelFont(new Font("Verdana",Font.PLAIN,14));
		rangeAxis.setTickLabelFont(new Font("Verdana",Font.PLAIN,14));

		XYSplineRenderer renderer = new XYSplineRenderer();
		renderer.setDefaultShape(ShapeUtilities.createRegularCross(1.0f, 1.0f));
		// With auto-populate off, every series uses the single small cross set above as its item
		// shape instead of a different shape per series.
		renderer.setAutoPopulateSeriesShape(false);
		// The plot reads the open collection directly, so adding or removing series there changes
		// this chart without rebuilding it.
		open_plot = new XYPlot(open,domainAxis,rangeAxis,renderer);
		open_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		open_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		open_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		open_plot.setAxisOffset( new RectangleInsets( 4.0, 4.0, 4.0, 4.0 ) );
		open_plot.setOutlineVisible( false );
	    open_plot.setDomainCrosshairVisible(true);
	    // The domain crosshair snaps to the nearest data point instead of stopping between points.
	    open_plot.setDomainCrosshairLockedOnData(true);
	    open_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
	    open_plot.setRangeCrosshairVisible(false);

		// The final true creates a legend; the getLegend() calls below depend on it.
		open_chart = new JFreeChart("Open Performance Statistics",JFreeChart.DEFAULT_TITLE_FONT,open_plot,true);
		open_chart.getLegend().setItemPaint(Color.white);
		open_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
		open_chart.getLegend().setItemFont(new Font("Verdana",Font.PLAIN,14));
		open_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		open_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
		
		// Change and progress events from this chart go to this panel's chartChanged and
		// chartProgress, which have empty bodies.
		open_chart.addChangeListener(this);
		open_chart.addProgressListener(this);
		
		// Assigned here rather than in the constructor, which is why init has to run before the
		// constructor uses open_panel.
		open_panel = new ChartPanel(open_chart);

		WebPanel wrapper = ComponentFactory.getWebPanel();
		wrapper.setLayout(new BorderLayout());
		wrapper.add(open_panel,BorderLayout.CENTER);
		
		return wrapper;
		
	}
	/**
	 * Same construction as getOpenPanel for the high chart; assigns high_plot, high_chart and
	 * high_panel and binds the plot to the high collection.
	 */
	private WebPanel getHighPanel(){
		
		// HIGH
		NumberAxis domainAxis = new NumberAxis("Days");
		domainAxis.setAutoRangeIncludesZero(false);
		domainAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		domainAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		domainAxis.setLabelPaint(Color.LIGHT_GRAY);
		domainAxis.setLabelFont(new Font("Verdana",Font.PLAIN,14));
		domainAxis.setTickLabelFont(new Font("Verdana",Font.PLAIN,14));
        
		NumberAxis rangeAxis = new NumberAxis("Stats");
		rangeAxis.setAutoRangeIncludesZero(false);
		rangeAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		rangeAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		rangeAxis.setLabelPaint(Color.LIGHT_GRAY);	
		rangeAxis.setLabelFont(new Font("Verdana",Font.PLAIN,14));
		rangeAxis.setTickLabelFont(new Font("Verdana",Font.PLAIN,14));

		XYSplineRenderer renderer = new XYSplineRenderer();
		renderer.setDefaultShape(ShapeUtilities.createRegularCross(1.0f, 1.0f));
		renderer.setAutoPopulateSeriesShape(false);
		high_plot = new XYPlot(high,domainAxis,rangeAxis,renderer);
		high_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		high_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		high_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		high_plot.setAxisOffset( new RectangleInsets( 4.0, 4.0, 4.0, 4.0 ) );
		high_plot.setOutlineVisible( false );
	    high_plot.setDomainCrosshairVisible(true);
	    high_plot.setDomainCrosshairLockedOnData(true);
	    high_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
	    high_plot.setRangeCrosshairVisible(false);

		high_chart = new JFreeChart("High Performance Statistics",JFreeChart.DEFAULT_TITLE_FONT,high_plot,true);
		high_chart.getLegend().setItemPaint(Color.white);
		high_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
		high_chart.getLegend().setItemFont(new Font("Verdana",Font.PLAIN,14));
		high_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		high_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
		
		high_chart.addChangeListener(this);
		high_chart.addProgressListener(this);
		
		high_panel = new ChartPanel(high_chart);

		WebPanel wrapper = ComponentFactory.getWebPanel();
		wrapper.setLayout(new BorderLayout());
		wrapper.add(high_panel,BorderLayout.CENTER);
		
		return wrapper;
		
	}
	/**
	 * Same construction as getOpenPanel for the low chart; assigns low_plot, low_chart and
	 * low_panel and binds the plot to the low collection.
	 */
	private WebPanel getLowPanel(){
		
		// LOW
		NumberAxis domainAxis = new NumberAxis("Days");
		domainAxis.setAutoRangeIncludesZero(false);
		domainAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		domainAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		domainAxis.setLabelPaint(Color.LIGHT_GRAY);
		domainAxis.setLabelFont(new Font("Verdana",Font.PLAIN,14));
		domainAxis.setTickLabelFont(new Font("Verdana",Font.PLAIN,14));
        
		NumberAxis rangeAxis = new NumberAxis("Stats");
		rangeAxis.setAutoRangeIncludesZero(false);
		rangeAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		rangeAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		rangeAxis.setLabelPaint(Color.LIGHT_GRAY);	
		rangeAxis.setLabelFont(new Font("Verdana",Font.PLAIN,14));
		rangeAxis.setTickLabelFont(new Font("Verdana",Font.PLAIN,14));

		XYSplineRenderer renderer = new XYSplineRenderer();
		renderer.setDefaultShape(ShapeUtilities.createRegularCross(1.0f, 1.0f));
		renderer.setAutoPopulateSeriesShape(false);
		low_plot = new XYPlot(low,domainAxis,rangeAxis,renderer);
		low_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		low_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		low_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		low_plot.setAxisOffset( new RectangleInsets( 4.0, 4.0, 4.0, 4.0 ) );
		low_plot.setOutlineVisible( false );
	    low_plot.setDomainCrosshairVisible(true);
	    low_plot.setDomainCrosshairLockedOnData(true);
	    low_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
	    low_plot.setRangeCrosshairVisible(false);

		low_chart = new JFreeChart("Low Performance Statistics",JFreeChart.DEFAULT_TITLE_FONT,low_plot,true);
		low_chart.getLegend().setItemPaint(Color.white);
		low_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
		low_chart.getLegend().setItemFont(new Font("Verdana",Font.PLAIN,14));
		low_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		low_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
		
		low_chart.addChangeListener(this);
		low_chart.addProgressListener(this);
		
		low_panel = new ChartPanel(low_chart);

		WebPanel wrapper = ComponentFactory.getWebPanel();
		wrapper.setLayout(new BorderLayout());
		wrapper.add(low_panel,BorderLayout.CENTER);
		
		return wrapper;
		
	}
	/**
	 * Same construction as getOpenPanel for the close chart; assigns close_plot, close_chart and
	 * close_panel and binds the plot to the close collection.
	 */
	private WebPanel getClosePanel(){
		
		// CLOSE
		NumberAxis domainAxis = new NumberAxis("Days");
		domainAxis.setAutoRangeIncludesZero(false);
		domainAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		domainAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		domainAxis.setLabelPaint(Color.LIGHT_GRAY);
		domainAxis.setLabelFont(new Font("Verdana",Font.PLAIN,14));
		domainAxis.setTickLabelFont(new Font("Verdana",Font.PLAIN,14));
        
		NumberAxis rangeAxis = new NumberAxis("Stats");
		rangeAxis.setAutoRangeIncludesZero(false);
		rangeAxis.setAxisLinePaint(Color.LIGHT_GRAY);
		rangeAxis.setTickLabelPaint(Color.LIGHT_GRAY);
		rangeAxis.setLabelPaint(Color.LIGHT_GRAY);	
		rangeAxis.setLabelFont(new Font("Verdana",Font.PLAIN,14));
		rangeAxis.setTickLabelFont(new Font("Verdana",Font.PLAIN,14));

		XYSplineRenderer renderer = new XYSplineRenderer();
		renderer.setDefaultShape(ShapeUtilities.createRegularCross(1.0f, 1.0f));
		renderer.setAutoPopulateSeriesShape(false);
		close_plot = new XYPlot(close,domainAxis,rangeAxis,renderer);
		close_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
		close_plot.setDomainGridlinePaint(Color.DARK_GRAY);
		close_plot.setRangeGridlinePaint(Color.DARK_GRAY);
		close_plot.setAxisOffset( new RectangleInsets( 4.0, 4.0, 4.0, 4.0 ) );
		close_plot.setOutlineVisible( false );
	    close_plot.setDomainCrosshairVisible(true);
	    close_plot.setDomainCrosshairLockedOnData(true);
	    close_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
	    close_plot.setRangeCrosshairVisible(false);

		close_chart = new JFreeChart("Close Performance Statistics",JFreeChart.DEFAULT_TITLE_FONT,close_plot,true);
		close_chart.getLegend().setItemPaint(Color.white);
		close_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
		close_chart.getLegend().setItemFont(new Font("Verdana",Font.PLAIN,14));
		close_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
		close_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
		
		close_chart.addChangeListener(this);
		close_chart.addProgressListener(this);

		close_panel = new ChartPanel(close_chart);

		WebPanel wrapper = ComponentFactory.getWebPanel();
		wrapper.setLayout(new BorderLayout());
		wrapper.add(close_panel,BorderLayout.CENTER);
		
		return wrapper;
		
	}
	
	/**
	 * Turns the Calmar list from S into a chart series whose x is each value's list index, so a
	 * result of [0.5, 0.7, 0.6] gives points (0, 0.5), (1, 0.7), (2, 0.6), and an empty result
	 * gives an empty series; key becomes the series key that the toggle listener looks up later.
	 */
	private XYSeries CalmarSeries(ArrayList<Double> performance, ArrayList<Double> benchmark, int period, String key){
		
		XYSeries data = new XYSeries(key);
		
	    ArrayList<Double>calmar = S.calmarRatio(performance,benchmark,period);
		
		for(int i=0; i<calmar.size(); i++){
			data.add(i,calmar.get(i));
		}
		
		return data;
		
	}
	/**
	 * Same index-as-x conversion as CalmarSeries, using S.sharpeRatio.
	 */
	private XYSeries SharpeSeries(ArrayList<Double> performance, ArrayList<Double> benchmark, int period, String key){
		
		XYSeries data = new XYSeries(key);
		
	    ArrayList<Double>sharpe = S.sharpeRatio(performance,benchmark,period);
		
		for(int i=0; i<sharpe.size(); i++){
			data.add(i,sharpe.get(i));
		}
		
		return data;
		
	}
	/**
	 * Same index-as-x conversion as CalmarSeries, using S.sortinoRatio.
	 */
	private XYSeries SortinoSeries(ArrayList<Double> performance, ArrayList<Double> benchmark, int period, String key){
		
		XYSeries data = new XYSeries(key);
		
	    ArrayList<Double>sortino = S.sortinoRatio(performance,benchmark,period);
		
		for(int i=0; i<sortino.size(); i++){
			data.add(i,sortino.get(i));
		}
		
		return data;
		
	}
	
    /**
     * Rebuilds the statistics column and resets the charts to their starting state. A fresh
     * listener is wired to new Calmar, Sharpe and Sortino checkboxes, Sharpe alone starts checked
     * and plotted, and the currentEnd marker is replaced on all four plots. setData clears every
     * series just before calling this, so adding Sharpe here never meets an existing Sharpe key.
     */
    private void updatePanels(){
    	
    	// Toggles one ratio on all four charts: when a series with that ratio's key is present it
    	// is removed everywhere, otherwise it is computed and added everywhere, so each click
    	// flips the curve together with the checkbox.
    	ActionListener listener = new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
			
		    	String command = e.getActionCommand();
		    	
		    	// Starts true and is cleared only when a lookup throws; the three command branches
		    	// exclude each other, so one shared flag is enough.
		    	boolean found = true;
		    	
		    	// Matches the action commands set on the checkboxes below, ignoring case.
		    	if (command.compareToIgnoreCase("CalmarRatio")==0){
		    		
		    	    	try{
		    	    		// A probe only: XYSeriesCollection.getSeries(key) throws when the key
		    	    		// is missing, so getting through this line means all four collections
		    	    		// hold a Calmar series.
		    	    		open.getSeries("Calmar"); high.getSeries("Calmar"); low.getSeries("Calmar"); close.getSeries("Calmar");
		    	    	} catch (Exception ex){
		    	    		found = false;
		    	    	}
		    	    	if (found){
		    	    		// getSeries is called again here because this removeSeries call takes
		    	    		// the series object itself.
		    	    		open.removeSeries(open.getSeries("Calmar"));
		    	    		high.removeSeries(high.getSeries("Calmar"));
		    	    		low.removeSeries(low.getSeries("Calmar"));
		    	    		close.removeSeries(close.getSeries("Calmar")); 
		    	    	} else {
		    	    		// Recomputed from the current backtest lists, P and period, so a ratio
		    	    		// switched off and on again reflects any change to them.
		    	    		open.addSeries(CalmarSeries(open_backtest,P.getOpen(),period,"Calmar"));
		    	    		high.addSeries(CalmarSeries(high_backtest,P.getHigh(),period,"Calmar"));
		    	    		low.addSeries(CalmarSeries(low_backtest,P.getLow(),period,"Calmar"));
		    	    		close.addSeries(CalmarSeries(close_backtest,P.getClose(),period,"Calmar")); 
		    	    	}
		    	    	
		    	}
		    	if (command.compareToIgnoreCase("SharpeRatio")==0){
		    		
		    	    	try{
		    	    		// Same probe as for Calmar, using the Sharpe key.
		    	    		open.getSeries("Sharpe"); high.getSeries("Sharpe"); low.getSeries("Sharpe"); close.getSeries("Sharpe");
		    	    	} catch (Exception ex){
		    	    		found = false;
		    	    	}
		    	    	if (found){
		    	    		open.removeSeries(open.getSeries("Sharpe"));
		    	    		high.removeSeries(high.getSeries("Sharpe"));
		    	    		low.removeSeries(low.getSeries("Sharpe"));
		    	    		close.removeSeries(close.getSeries("Sharpe")); 
		    	    	} else {
		    	    		open.addSeries(SharpeSeries(open_backtest,P.getOpen(),period,"Sharpe"));
		    	    		high.addSeries(SharpeSeries(high_backtest,P.getHigh(),period,"Sharpe"));
		    	    		low.addSeries(SharpeSeries(low_backtest,P.getLow(),period,"Sharpe"));
		    	    		close.addSeries(SharpeSeries(close_backtest,P.getClose(),period,"Sharpe")); 
		    	    	}
		    	    	
		    	}
		    	if (command.compareToIgnoreCase("SortinoRatio")==0){
		    		
		    	    	try{
		    	    		// Same probe as for Calmar, using the Sortino key.
		    	    		open.getSeries("Sortino"); high.getSeries("Sortino"); low.getSeries("Sortino"); close.getSeries("Sortino");
		    	    	} catch (Exception ex){
		    	    		found = false;
		    	    	}
		    	    	if (found){
		    	    		open.removeSeries(open.getSeries("Sortino"));
		    	    		high.removeSeries(high.getSeries("Sortino"));
		    	    		low.removeSeries(low.getSeries("Sortino"));
		    	    		close.removeSeries(close.getSeries("Sortino")); 
		    	    	} else {
		    	    		open.addSeries(SortinoSeries(open_backtest,P.getOpen(),period,"Sortino"));
		    	    		high.addSeries(SortinoSeries(high_backtest,P.getHigh(),period,"Sortino"));
		    	    		low.addSeries(SortinoSeries(low_backtest,P.getLow(),period,"Sortino"));
		    	    		close.addSeries(SortinoSeries(close_backtest,P.getClose(),period,"Sortino")); 
		    	    	}
		    	    	
		    	}
		    	
		    	// Forces all four charts to redraw after a toggle.
		    	open_chart.fireChartChanged();
				high_chart.fireChartChanged();
				low_chart.fireChartChanged();
				close_chart.fireChartChanged();
				
			}
    		
    	};

    	// Clearing first stops repeated setData calls from stacking another set of checkboxes and
    	// listeners under the old ones.
    	statsList.removeAll();
    	statsList.add(Box.createVerticalStrut(40));
    	
    	statsList.add(ComponentFactory.getValueLabel("Statistics"));
    	
    	statsList.add(Box.createVerticalStrut(10));
		
    	WebCheckBox calmarBox = new WebCheckBox("Calmar Ratio");
    	calmarBox.setActionCommand("CalmarRatio");
    	calmarBox.addActionListener(listener);
    	statsList.add(calmarBox);
    	statsList.add(Box.createVerticalStrut(5));
    	calmarBox.setSelected(false);
    	
    	WebCheckBox sharpeBox = new WebCheckBox("Sharpe Ratio");
    	sharpeBox.setActionCommand("SharpeRatio");
    	sharpeBox.addActionListener(listener);
    	statsList.add(sharpeBox);
    	statsList.add(Box.createVerticalStrut(5));
    	// setSelected does not fire an ActionEvent, so checking Sharpe here does not run the
    	// listener; the Sharpe series are added by hand below so that the box and the charts
    	// agree, and the first click on the box removes them.
    	sharpeBox.setSelected(true);
    	
    	open.addSeries(SharpeSeries(open_backtest,P.getOpen(),period,"Sharpe"));
    	high.addSeries(SharpeSeries(high_backtest,P.getHigh(),period,"Sharpe"));
    	low.addSeries(SharpeSeries(low_backtest,P.getLow(),period,"Sharpe"));
    	close.addSeries(SharpeSeries(close_backtest,P.getClose(),period,"Sharpe"));
    	
    	WebCheckBox sortinoBox = new WebCheckBox("Sortino Ratio");
    	sortinoBox.setActionCommand("SortinoRatio");
    	sortinoBox.addActionListener(listener);
    	statsList.add(sortinoBox);
    	statsList.add(Box.createVerticalStrut(5));
    	sortinoBox.setSelected(false);
    	
    	// Components were removed and added after the panel may already be on screen, so layout
    	// and painting are requested explicitly.
    	statsList.revalidate();
    	statsList.repaint();

    	open_chart.fireChartChanged();
		high_chart.fireChartChanged();
		low_chart.fireChartChanged();
		close_chart.fireChartChanged();
		
    	// The previous marker is removed before a new one is made, so end markers do not pile up
    	// across setData calls.
    	open_plot.removeDomainMarker(currentEnd);
    	high_plot.removeDomainMarker(currentEnd);
    	low_plot.removeDomainMarker(currentEnd);
    	close_plot.removeDomainMarker(currentEnd);
    	// One Marker object is added to all four plots, so they share its domain position at
    	// stock_price and its label formatted by Util.fDouble.
    	currentEnd = new ValueMarker(stock_price);
    	currentEnd.setPaint(ComponentFactory.colorTHColor);
    	currentEnd.setLabel(Util.fDouble(stock_price));
		currentEnd.setLabelBackgroundColor(ComponentFactory.colorTHColor);
		currentEnd.setLabelFont(new Font("Verdana",Font.BOLD,14));
		currentEnd.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		// The label is anchored at the top right of the marker area, with the text's top-left
		// corner placed on that point.
		currentEnd.setLabelTextAnchor(TextAnchor.TOP_LEFT);
		open_plot.addDomainMarker(currentEnd);
		high_plot.addDomainMarker(currentEnd);
		low_plot.addDomainMarker(currentEnd);
		close_plot.addDomainMarker(currentEnd);
    	
    }
    
    
    /**
     * Loads a new history record: stores rec and symbol, clears every series from the four
     * collections, passes P and rec to I.getOHLC, then rebuilds the panel through updatePanels.
     * The public *_backtest lists and period are not touched here, so the caller sets them
     * beforehand.
     */
    public void setData(OEvvetiaHistory_Rec rec, String symbol){
    	
    	try{
	    		
    		this.rec = rec;
    		this.symbol = symbol;
    		
    		// Clearing before updatePanels lets it re-add Sharpe without a duplicate key and drops
    		// any Calmar or Sortino curves, matching the unchecked boxes it creates.
    		open.removeAllSeries(); high.removeAllSeries(); low.removeAllSeries(); close.removeAllSeries();

    		I.getOHLC(P,rec);
    		
    	} catch (Exception e){
    		// A failure is handed to Util.handleException and updatePanels still runs, so the
    		// panel is rebuilt with whatever P holds at that point.
    		Util.handleException(e);
    	}
    	
    	updatePanels();	

    }

	/**
	 * Receives action events sent to this panel as an ActionListener; the checkboxes use the
	 * anonymous listener from updatePanels instead.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
	}
	/**
	 * Called for every change of the four charts because each chart builder registers this panel;
	 * the empty body makes these events no-ops.
	 */
	@Override
	public void chartChanged(ChartChangeEvent event) {
		
	}
	/**
	 * Progress events from all four charts arrive here and, with an empty body, have no effect.
	 */
	@Override
	public void chartProgress(ChartProgressEvent event) {
		
	}
	/**
	 * Clicks on any of the four chart panels arrive here; nothing is done with them.
	 */
	@Override
	public void chartMouseClicked(ChartMouseEvent event) {
		
	}
	/**
	 * Moves over all four panels arrive here; with an empty body the shared crosshairs keep the
	 * NaN value set in the constructor.
	 */
	@Override
	public void chartMouseMoved(ChartMouseEvent event) {
		
	}
	
	/**
	 * Returns the UI delegate from super.getUI(), typed as ComponentUI.
	 */
	public ComponentUI getUI_2(){
		return super.getUI();		
	}
	
}
