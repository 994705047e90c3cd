/*
 * Shows an options chain's implied forward volatility term structure and its volatility lower
 * bound against at-the-money implied volatility, as two stacked spline charts with a column of
 * expiration checkboxes and a details column. setData stores the chain and stock price, empties
 * both datasets and computes a term structure object. updatePanels then rebuilds the checkboxes,
 * plots the first two expirations and places a marker at the stock price. Ticking a checkbox adds
 * or removes that expiration's series. After every chart draw, chartProgress rebuilds the details
 * column from the data points under each chart's crosshair.
 */
package com.evvetia.tradehawk.stockstats;

import com.alee.extended.layout.HorizontalFlowLayout;
import com.alee.extended.layout.VerticalFlowLayout;
import com.alee.extended.window.WebPopOver;
import com.alee.laf.button.WebButton;
import com.alee.laf.checkbox.WebCheckBox;
import com.alee.laf.label.WebLabel;
import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionExpiration;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.quantitative.arbitrage.TermStructure;
import com.evvetia.tradehawk.quantitative.arbitrage.TermStructureObj;
import com.evvetia.tradehawk.quantitative.arbitrage.VolArbObj;
import com.evvetia.tradehawk.quantitative.arbitrage.VolArbitrage;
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
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.util.ShapeUtilities;

/**
 * Both charts register this panel as their change and progress listener, and the boundary chart
 * panel registers it as its mouse listener; only chartProgress acts on the events.
 */
public class TermStructurePanel extends WebPanel implements ChartMouseListener, ChartProgressListener, ChartChangeListener, ActionListener {
	
	/**
	 * Set by setData and read later by updatePanels, BoundSeries and ATMSeries, so those need
	 * setData to have run first.
	 */
	private OptionSeries oc;
	private double stockPrice;
	
	/**
	 * Result of the last term-structure computation; the checkbox listener reads it again each
	 * time it adds series.
	 */
	private TermStructureObj term;
    private TermStructure TS = new TermStructure();
    
    /**
     * Holds one series per selected expiration, keyed by the bare expiration string; the checkbox
     * listener finds and removes series by that exact key.
     */
    private XYSeriesCollection term_dataset = new XYSeriesCollection();

    /**
     * Holds two series per selected expiration, keyed "Lower Bound: " or "ATM IV: " followed by
     * the expiration string.
     */
    private XYSeriesCollection bound_dataset = new XYSeriesCollection();

    private XYPlot term_plot, bound_plot;
    private JFreeChart term_chart, bound_chart;
    private ChartPanel term_panel, bound_panel;
    
    private WebPanel detailsPanel;
    
    /**
     * Translated once through languageUtil when the panel is built; these lines fill the Info
     * popover list of the forward volatility chart.
     */
    private String [] term_info= {Util.languageUtil.getString("The Implied Forward Term Structure derives the implied volatility between expirations."), 
    		Util.languageUtil.getString("When the curve is in contango, markets are pricing in minimal risks. "),
    		Util.languageUtil.getString("When the curve is in backwardation, markets are pricing in substancial risks. ")};
    
    private String [] bound_info= {Util.languageUtil.getString("The Implied Volatility Boundary derives a possible arbitrage opportunity when crosses."), 
    		Util.languageUtil.getString("When the at the money implied volatility is below the boundary, a straddle is very cheap."),
    		Util.languageUtil.getString("When the at the money implied volatility is above the boundary, there is a variance risk premium.")};
    
    /**
     * This initial empty scroll pane is replaced in getTermPanel by one that wraps term_list.
     */
    private JScrollPane term_scrollpane = new JScrollPane();
    private JList<String> term_list = new JList<String>(term_info);
    private WebButton term_button = new WebButton("Info");
    
    private JScrollPane bound_scrollpane = new JScrollPane();
    private JList<String> bound_list = new JList<String>(bound_info);
    private WebButton bound_button = new WebButton("Info");
    
    private WebPanel expirationsPanel;
    
    /**
     * A single marker object is added to both plots; it is kept here so the next updatePanels can
     * remove it from both before adding its replacement.
     */
    private Marker currentEnd;
    private final Crosshair xCrosshair;
    private final Crosshair yCrosshair;
	
    /**
     * init must run before the crosshair setup because it creates term_panel and bound_panel,
     * which the overlay is then added to.
     */
    public TermStructurePanel() {
		super();
		init();
	
		CrosshairOverlay crosshairOverlay = new CrosshairOverlay();
        // Both crosshairs start with a NaN value and show their labels in the theme colour.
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
        
        // One overlay is shared by both chart panels, so the same two crosshairs are drawn over
        // each chart.
        term_panel.addOverlay(crosshairOverlay);
        bound_panel.addOverlay(crosshairOverlay);
        
        bound_panel.addChartMouseListener(this);
	}
	
	/**
	 * Lays out the expiration checkboxes on the west, the details column on the east and the two
	 * charts in a two-row grid in the centre. getDetailsPanel runs before the chart builders, so
	 * detailsPanel already exists once the charts can report progress.
	 */
	private void init()
	{
		this.setStyleId(DefaultStyles.headerpanel);
        this.setLayout(new BorderLayout());
        
        WebPanel content = ComponentFactory.getWebPanel();
        content.setLayout(new BorderLayout());
        
        expirationsPanel = ComponentFactory.getWebPanel();
        expirationsPanel.setLayout(new VerticalFlowLayout());
        
        content.add(expirationsPanel, BorderLayout.WEST);
        content.add(getDetailsPanel(), BorderLayout.EAST);
        
        WebPanel f = ComponentFactory.getWebPanel();
        f.add(getTermPanel());
        f.add(getLowerBoundPanel());
        f.setLayout(new GridLayout(2, 1));
        
        content.add(f, BorderLayout.CENTER);
        
        this.add(content);
	}
	
	private WebPanel getDetailsPanel()
	{
		detailsPanel = ComponentFactory.getWebPanel();
		detailsPanel.setLayout(new VerticalFlowLayout());
		return detailsPanel;
	}
	
	/**
	 * Builds the axes, renderer, plot, chart and chart panel for the forward volatility chart and
	 * stores them in fields that other methods read; init calls it once. It returns the chart
	 * under a header row holding the Info button.
	 */
	public WebPanel getTermPanel() 
    {
    	NumberAxis xAxis = new NumberAxis("Strike");
        // The axis range is not forced to include zero, so it fits tightly around the plotted
        // volatilities.
        xAxis.setAutoRangeIncludesZero(false);
        xAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
        xAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
        xAxis.setLabelPaint(ComponentFactory.labelPaint);
        xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
        xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
        
        NumberAxis yAxis = new NumberAxis("Forward iVol");
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
        yAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
        yAxis.setLabelPaint(ComponentFactory.labelPaint);
        yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
        yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
        
        XYSplineRenderer renderer1 = new XYSplineRenderer();
        // With auto-populated shapes turned off, every series is drawn with the same small cross
        // shape.
        renderer1.setDefaultShape(ShapeUtilities.createRegularCross(3, 1));
        renderer1.setAutoPopulateSeriesShape(false);
        
        term_plot = new XYPlot(term_dataset, xAxis, yAxis, renderer1);
        term_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
        term_plot.setDomainGridlinePaint(Color.DARK_GRAY);
        term_plot.setRangeGridlinePaint(Color.DARK_GRAY);
        term_plot.setAxisOffset(new RectangleInsets(4.0, 4.0, 4.0, 4.0));
        term_plot.setOutlineVisible(false);
        term_plot.setDomainCrosshairVisible(true);
        // Locking the domain crosshair on data snaps it to the x of the nearest item, which lets
        // chartProgress match items with an exact equality test.
        term_plot.setDomainCrosshairLockedOnData(true);
        term_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
        term_plot.setRangeCrosshairVisible(false);
        
        term_chart = new JFreeChart("Implied Forward Volatility",
                JFreeChart.DEFAULT_TITLE_FONT, term_plot, true);
        term_chart.getLegend().setItemPaint(ComponentFactory.volCurveLegendColor);
        term_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
        term_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
        term_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
        term_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
        
        // Registering for progress events lets chartProgress refresh the details column each time
        // this chart finishes drawing.
        term_chart.addChangeListener(this);
        term_chart.addProgressListener(this);

        term_panel = new ChartPanel(term_chart);
        
        term_button.setStyleId(DefaultStyles.header_panelbutton);
       
        WebPanel header = ComponentFactory.getWebPanel();
        
        // The icon is loaded from the current theme's folder, so that resource must exist for
        // every theme.
        ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));
        term_button.setIcon(icon);

    	header.setLayout(new HorizontalFlowLayout());
      	header.add(term_button);
      	
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new BorderLayout());
        
        p.add(term_panel, BorderLayout.CENTER);
        p.add(header, BorderLayout.NORTH);
        
        // Wrapping term_list here replaces the empty scroll pane from the field initializer.
        term_scrollpane = new JScrollPane(term_list);
        
        // Each click builds a new popover around the same scroll pane; Swing moves a component
        // into the container it was added to last, so the list is never shown twice.
        term_button.addActionListener(new ActionListener() 
        {   
            public void actionPerformed(ActionEvent e) {
            	
            	WebPopOver popOver = new WebPopOver();
            	
            	WebPanel container = ComponentFactory.getWebPanel();
        		container.setLayout(new BorderLayout());
        		
        		// The struts pad the list by 10 pixels at the top and sides and by 15 at the
        		// bottom.
        		container.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
        		container.add(Box.createVerticalStrut(15), BorderLayout.SOUTH);
        		container.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
        		container.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
	        		
	        	container.add(term_scrollpane, BorderLayout.CENTER);		
	    		
	    		popOver.add(container);
	    		popOver.setCloseOnFocusLoss(true);
	    		popOver.getRootPane().setOpaque(true);
	    		
	    		// The popover is shown relative to the chart's wrapper panel and then centred over
	    		// it; it closes when it loses focus.
	    		popOver.show(p);
	    		popOver.center(p);
            }
        });
        
        return p;
    }
	
 
    /**
     * Builds the boundary chart in the same way as getTermPanel but over bound_dataset, stores it
     * in the bound_ fields and wires its own Info popover.
     */
    public WebPanel getLowerBoundPanel() 
    {
    	NumberAxis xAxis = new NumberAxis("Expiration");
        xAxis.setAutoRangeIncludesZero(false);
        xAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
        xAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
        xAxis.setLabelPaint(ComponentFactory.labelPaint);
        xAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
        xAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
        
        NumberAxis yAxis = new NumberAxis("Volatility Bounds");
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setAxisLinePaint(ComponentFactory.axisLinePoint);
        yAxis.setTickLabelPaint(ComponentFactory.tickLavelPaint);
        yAxis.setLabelPaint(ComponentFactory.labelPaint);
        yAxis.setLabelFont(new Font("Verdana", Font.PLAIN, 14));
        yAxis.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
        
        XYSplineRenderer renderer1 = new XYSplineRenderer();
        renderer1.setDefaultShape(ShapeUtilities.createRegularCross(3, 1));
        renderer1.setAutoPopulateSeriesShape(false);
        
        bound_plot = new XYPlot(bound_dataset, xAxis, yAxis, renderer1);
        bound_plot.setBackgroundPaint(ComponentFactory.colorBackGround);
        bound_plot.setDomainGridlinePaint(Color.DARK_GRAY);
        bound_plot.setRangeGridlinePaint(Color.DARK_GRAY);
        bound_plot.setAxisOffset(new RectangleInsets(4.0, 4.0, 4.0, 4.0));
        bound_plot.setOutlineVisible(false);
        bound_plot.setDomainCrosshairVisible(true);
        bound_plot.setDomainCrosshairLockedOnData(true);
        bound_plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
        bound_plot.setRangeCrosshairVisible(false);
        
        bound_chart = new JFreeChart("Implied Volatility Boundary",
                JFreeChart.DEFAULT_TITLE_FONT, bound_plot, true);
        bound_chart.getLegend().setItemPaint(ComponentFactory.volCurveLegendColor);
        bound_chart.getLegend().setBackgroundPaint(ComponentFactory.colorBackGround);
        bound_chart.getLegend().setItemFont(new Font("Verdana", Font.PLAIN, 14));
        bound_chart.setBackgroundPaint(ComponentFactory.colorBackGround);
        bound_chart.getTitle().setPaint(ComponentFactory.colorTHColor);
        
        bound_chart.addChangeListener(this);
        bound_chart.addProgressListener(this);

        bound_panel = new ChartPanel(bound_chart);
        
        bound_button.setStyleId(DefaultStyles.header_panelbutton);
       
        WebPanel header = ComponentFactory.getWebPanel();
        
        ImageIcon icon = new ImageIcon(getClass().getResource(Util.getThemeName() + "/images/buttons/information.png"));
        bound_button.setIcon(icon);

    	header.setLayout(new HorizontalFlowLayout());
      	header.add(bound_button);
      	
        WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout(new BorderLayout());
        
        p.add(bound_panel, BorderLayout.CENTER);
        p.add(header, BorderLayout.NORTH);
        
        bound_scrollpane = new JScrollPane(bound_list);
        
        bound_button.addActionListener(new ActionListener() 
        {   
            public void actionPerformed(ActionEvent e) {
            	
            	WebPopOver popOver = new WebPopOver();
            	
            	WebPanel container = ComponentFactory.getWebPanel();
        		container.setLayout(new BorderLayout());
        		
        		container.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
        		container.add(Box.createVerticalStrut(15), BorderLayout.SOUTH);
        		container.add(Box.createHorizontalStrut(10), BorderLayout.EAST);
        		container.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
	        		
	        	container.add(bound_scrollpane, BorderLayout.CENTER);		
	    		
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
	 * Uses the list stored under key, with each value's position as x and the value as y. For
	 * example, [0.30, 0.28, 0.27] becomes (0, 0.30), (1, 0.28), (2, 0.27). The map must hold key,
	 * because get returns null otherwise and the size call then throws.
	 */
	private XYSeries TermSeries(String key, Map<String, ArrayList<Double>> term_structure, Map<String, String> strikes)
	{	  
	      XYSeries data = null;
	           
		  data = new XYSeries(key);
	        
	      ArrayList<Double> y_series = term_structure.get(key);
	        
	       for(int i=0; i < y_series.size(); i++)
	       	 {
	       		data.add(i, y_series.get(i));
	       }
	       
		   return data;
    }
	
	/**
	 * Finds the expiration's position in the chain, computes the lower-bound arbitrage for that
	 * position and plots arbitrage_bound against the item index. For example, expirations A, B, C
	 * and the argument "b" give index 1. With no match, index stays 0 and the first expiration is
	 * used.
	 */
	private XYSeries BoundSeries(String key, Map<String, String> map, String expiration)
	{	  
	      XYSeries data = null;
	           
		  data = new XYSeries(key);
	      
		  int index = 0;
		  int count = 0;
		  
		  for(OptionExpiration e : oc.getExpirations())
		  {
			  // The match ignores case, and a later match overwrites an earlier one, so the last
			  // equal expiration wins.
			  if(e.getStrExpiration().compareToIgnoreCase(expiration) == 0)
				  index = count;
			  
			  count++;
		  }
		  
	      // A new VolArbitrage runs the full computation on each call, and ATMSeries repeats the
	      // same computation for the same expiration.
	      VolArbitrage ifv = new VolArbitrage();
	      VolArbObj arb = ifv.getLowerBoundArbitrage(oc, stockPrice, index);
	        
	       for(int i=0; i < arb.arbitrage_bound.size(); i++)
	       {
	       		data.add(i, arb.arbitrage_bound.get(i));
	       }
	       
		   return data;
    }
	
	/**
	 * Repeats BoundSeries' lookup and computation but plots atm_vol. The loop is bounded by the
	 * size of arbitrage_bound, so atm_vol must hold at least that many values.
	 */
	private XYSeries ATMSeries(String key, Map<String, String> map, String expiration)
	{	  
	      XYSeries data = null;
	           
		  data = new XYSeries(key);
	      
		  int index = 0;
		  int count = 0;
		  
		  for(OptionExpiration e : oc.getExpirations())
		  {
			  if(e.getStrExpiration().compareToIgnoreCase(expiration) == 0)
				  index = count;
			  
			  count++;
		  }
		  
	      VolArbitrage ifv = new VolArbitrage();
	      VolArbObj arb = ifv.getLowerBoundArbitrage(oc, stockPrice, index);
	        
	       for(int i=0; i < arb.arbitrage_bound.size(); i++)
	       {
	       		data.add(i, arb.atm_vol.get(i));
	       		
	       }
	       
		   return data;
    }

	
	/**
	 * Needs oc and term set by setData. It rebuilds the checkbox column, plots the first two
	 * expirations and moves the stock-price marker to the current price.
	 */
	private void updatePanels()
	{
		
		// A single listener serves every checkbox; the action command carries the expiration
		// string, so one handler can toggle any expiration.
		ActionListener al = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String expiration = e.getActionCommand();
				
				boolean found = true;
				
				// getSeries with a key throws when the key is absent, so any exception here means
				// not found. The expiration counts as found only when all three series exist.
				try
				{
					term_dataset.getSeries(expiration);
					bound_dataset.getSeries("Lower Bound: " + expiration);
					bound_dataset.getSeries("ATM IV: " + expiration);		
				}
				catch(Exception ex)
				{
					found = false;
				}	
				
				if(found)
				{
					// If the expiration was found, all three series are removed together, which
					// keeps both charts showing the same expirations.
					term_dataset.removeSeries(term_dataset.getSeries(expiration));
					bound_dataset.removeSeries(bound_dataset.getSeries("Lower Bound: " + expiration));
					bound_dataset.removeSeries(bound_dataset.getSeries("ATM IV: " + expiration));
				}
				else
				{
					// Otherwise all three series are rebuilt from the stored term structure, and
					// the boundary series are recomputed on each tick.
					term_dataset.addSeries(TermSeries(expiration, term.getTerm_structure_map(), term.getExpiry()));
					bound_dataset.addSeries(BoundSeries("Lower Bound: " + expiration, term.getExpiry(), expiration));
					bound_dataset.addSeries(ATMSeries("ATM IV: " + expiration, term.getExpiry(), expiration));
				}

				// Redrawing both charts also triggers chartProgress, which rebuilds the details
				// column for the new series set.
				term_chart.fireChartChanged();
				bound_chart.fireChartChanged();
			}
		};
		
		// Clearing the column first stops repeated setData calls from stacking checkboxes; setData
		// has already emptied both datasets.
		expirationsPanel.removeAll();
		
		int count = 0;
		
		expirationsPanel.add(Box.createVerticalStrut(40));
		expirationsPanel.add(ComponentFactory.getValueLabel("Expirations"));
		expirationsPanel.add(Box.createVerticalStrut(10));
		
		for(OptionExpiration exp : oc.getExpirations())
		{
			WebCheckBox c = new WebCheckBox(exp.getStrExpiration());
			c.setActionCommand(exp.getStrExpiration());
			c.addActionListener(al);
			
			expirationsPanel.add(c);
			expirationsPanel.add(Box.createVerticalStrut(5));
			
			//Add first two series
			if(count < 2)
			{
				// setSelected fires no ActionEvent, so pre-selecting these boxes does not run the
				// listener and toggle the series straight back out.
				c.setSelected(true);
				
				String expiration = c.getText();
				
				term_dataset.addSeries(TermSeries(expiration, term.getTerm_structure_map(), term.getExpiry()));
				bound_dataset.addSeries(BoundSeries("Lower Bound: " + expiration, term.getExpiry(), expiration));
				bound_dataset.addSeries(ATMSeries("ATM IV: " + expiration, term.getExpiry(), expiration));
			
			}
			
			count++;
		}
		
		expirationsPanel.revalidate();
		expirationsPanel.repaint();
		
		// The previous marker is removed from both plots before it is replaced; on the first call
		// currentEnd is still null.
		term_plot.removeDomainMarker(currentEnd);
		bound_plot.removeDomainMarker(currentEnd);
		
		// Marks x equal to the stock price on both charts and labels it with the formatted price.
		currentEnd = new ValueMarker(stockPrice);
		currentEnd.setPaint(ComponentFactory.colorTHColor);
		currentEnd.setLabel(Util.fDouble(stockPrice));
		currentEnd.setLabelBackgroundColor(ComponentFactory.volCurveLabelColor);
		
		currentEnd.setLabelFont(new Font("Verdana", Font.BOLD, 14));
		// The label is pinned at the top of the marker with its text extending to the right.
		currentEnd.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
		currentEnd.setLabelTextAnchor(TextAnchor.TOP_LEFT);
		
		term_plot.addDomainMarker(currentEnd);
		bound_plot.addDomainMarker(currentEnd);
	}
	
	/**
	 * Entry point for new data: it stores the inputs, empties both charts and computes the term
	 * structure for index. A failure goes to Util.handleException, and updatePanels still runs
	 * with whatever term already held, which is null if no computation has succeeded yet.
	 */
	public void setData(OptionSeries oc, double stockPrice, int index)
	{
		try
		{
			this.oc = oc;
			this.stockPrice = stockPrice;
			
			term_dataset.removeAllSeries();
			bound_dataset.removeAllSeries();
			
			term = TS.getImpliedForwardVolTermStructure(oc, stockPrice, index);
		}
		catch(Exception e)
		{
			Util.handleException(e);
		}
		
		updatePanels();
	}

	public void actionPerformed(ActionEvent e) {
		
	}

	@Override
	public void chartChanged(ChartChangeEvent event) {
	}

	/**
	 * Waits for DRAWING_FINISHED because a crosshair locked on data takes its final value during
	 * drawing; only then is the value under it settled.
	 */
	@Override
	public void chartProgress(ChartProgressEvent event) {
		
		if(event.getType() != ChartProgressEvent.DRAWING_FINISHED)
			return;
		
		// These guards return until init has created the chart panel and the details panel.
		if(term_panel == null)
			return;

		if(detailsPanel == null)
			return;
		
		detailsPanel.removeAll();
		
		// The "Details" heading appears only when either crosshair is above zero.
		if(term_plot.getDomainCrosshairValue() > 0 || bound_plot.getDomainCrosshairValue() > 0)
		{
			detailsPanel.add(Box.createVerticalStrut(50));
			detailsPanel.add(ComponentFactory.getTHLabel("Details"));
			detailsPanel.add(Box.createVerticalStrut(10));
		}
		
		JFreeChart c = term_chart;
		
		if(c != null)
		{
			XYPlot plot = (XYPlot) c.getPlot();
		
			// Because the crosshair is locked on data, xx equals some item's x exactly, so the ==
			// test picks that position in each series. For example, a crosshair at 2 lists item 2
			// of every term series.
			double xx = plot.getDomainCrosshairValue();
			
			for(int i=0; i < term_dataset.getSeriesCount(); i++)
			{
				for(Object obj : term_dataset.getSeries(i).getItems())
				{
					XYDataItem item = (XYDataItem) obj;

					if(item.getXValue() == xx ) 
					{
						WebLabel date = ComponentFactory.getSimpleLabel((String) term_dataset.getSeries(i).getKey());
						// The series colour is read after drawing, when the renderer has filled in
						// its auto-assigned paint for series i; the cast expects that paint to be
						// a Color.
						date.setForeground((Color) plot.getRenderer(0).getSeriesPaint(i));
						
						WebPanel d = ComponentFactory.getWebPanel();
						d.setLayout(new HorizontalFlowLayout());
						
						d.add(date, 
								Box.createHorizontalStrut(10), 
								ComponentFactory.getSimpleLabel("Expiry"), 
								Box.createHorizontalStrut(10), 
								ComponentFactory.getValueLabel(Util.fDouble(xx)),
								Box.createHorizontalStrut(10),
								ComponentFactory.getSimpleLabel("Forward iVol"),
								Box.createHorizontalStrut(10),
								ComponentFactory.getValueLabel(Util.fDouble(item.getYValue())));
						
						detailsPanel.add(d);	  						
					}
				}
			}
			
			// The boundary chart is scanned against its own crosshair value, independently of the
			// forward volatility chart's.
			plot = bound_plot;
			xx = plot.getDomainCrosshairValue();
			
			for(int i=0; i < bound_dataset.getSeriesCount(); i++)
			{
				for(Object obj : bound_dataset.getSeries(i).getItems())
				{
					XYDataItem item = (XYDataItem) obj;

					if(item.getXValue() == xx ) 
					{
						WebLabel date = ComponentFactory.getSimpleLabel((String) bound_dataset.getSeries(i).getKey());
						date.setForeground((Color) plot.getRenderer(0).getSeriesPaint(i));
						
						WebPanel d = ComponentFactory.getWebPanel();
						d.setLayout(new HorizontalFlowLayout());
						
						d.add(date, 
								Box.createHorizontalStrut(10), 
								ComponentFactory.getSimpleLabel("Strike"), 
								Box.createHorizontalStrut(10), 
								ComponentFactory.getValueLabel(Util.fDouble(xx)),
								Box.createHorizontalStrut(10),
								ComponentFactory.getSimpleLabel("Forward iVol"),
								Box.createHorizontalStrut(10),
								ComponentFactory.getValueLabel(Util.fDouble(item.getYValue())));
						
						detailsPanel.add(d);	  						
					}
				}
			}
		}
		
		// The children changed after layout, so the column is revalidated and repainted to show
		// the new rows.
		detailsPanel.revalidate();
		detailsPanel.repaint();
	}

	@Override
	public void chartMouseClicked(ChartMouseEvent event) {

	}

	@Override
	public void chartMouseMoved(ChartMouseEvent event) {
		
	}
	
    /**
     * Returns the UI delegate for the current Swing look and feel.
     *
     * @return the UI delegate for the current Swing look and feel
     */
    public ComponentUI getUI_2()
    {
        // Because it has a different name, this method calls the inherited getUI without
        // overriding it.
        return super.getUI ();
    }    

}
