/*
 * Draws and updates a JFreeChart line chart of position results against underlying price, wrapped
 * in a WebPanel. createChartPanel or createMonteChartPanel must run first, because they build
 * lineChart and plot, and nearly every other method reads those. The create, play and Monte Carlo
 * methods all clear and refill one shared XYSeriesCollection and return it. Overlays such as user
 * price markers, break-even regions with lognormal probabilities and Monte Carlo labels are kept
 * in lists so later calls can take them off again. The mouse listener drives the crosshairs, the
 * probability labels and the dragging of fixed markers, and it writes a dropped price back into
 * markerdata and posts a dispatcher message.
 */
package com.evvetia.tradehawk.whatif.positiontab;

import com.alee.laf.panel.WebPanel;
import com.alee.utils.CoreSwingUtils;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.data.optionseries.OptionSeries;
import com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType;
import com.evvetia.tradehawk.util.Util;
import com.evvetia.tradehawk.whatif.markers.MovingMarker;
import com.evvetia.tradehawk.whatif.markers.WhatIfMarkerRecord;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.math3.special.Erf;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.annotations.XYBoxAnnotation;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.annotations.XYPointerAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.annotations.XYTitleAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYAnnotationEntity;
import org.jfree.chart.labels.CrosshairLabelGenerator;
import org.jfree.chart.panel.CrosshairOverlay;
import org.jfree.chart.plot.Crosshair;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.LengthAdjustmentType;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.general.DatasetUtils;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * One instance owns one chart. The price, iVol and days fields are read when overlays and
 * crosshair labels are drawn, so they should hold current values before those calls.
 */
public class PNLChart {

    /**
     * The dataset at index 0 of the plot. Every create and play method clears and refills this
     * same object and then returns it, so the chart keeps showing one dataset instance and never
     * has a new one set on it.
     */
    private XYSeriesCollection collection = new XYSeriesCollection();

    /**
     * Assigned only in createChartPanel and createMonteChartPanel; any method that touches plot
     * relies on one of them having run.
     */
    private XYPlot plot;
    /**
     * fireChartChanged is called on this after overlays change, to request a redraw.
     */
    private JFreeChart lineChart;
    private ArrayList<XYTextAnnotation> expirationAnottaions = new ArrayList<>();
    /**
     * Holds the break-even lines, shaded boxes and probability labels from createBreakEvenPoints
     * and createUserProbabilities. The boxes are attached to the renderer and not to the plot, so
     * clearing removes each entry from both. Both methods clear this list, so whichever runs later
     * replaces the other's overlays.
     */
    private ArrayList<XYAnnotation> pnlAnontations = new ArrayList<>();
    
    
    /**
     * Holds the dashed vertical lines for user markers, added in step with userAnnotations. Each
     * carries the URL "recordType:key", which the click handler and updateLastTradeMarker search
     * for.
     */
    private ArrayList<XYAnnotation> userMarkers = new ArrayList<>();
    /**
     * Holds the text labels that go with userMarkers; each carries the same URL string as its
     * line.
     */
    private ArrayList<XYTextAnnotation> userAnnotations = new ArrayList<>();
    
    
    /**
     * xCrosshair follows the mouse price, yCrosshair shows series 0's value at that price, and
     * yCrosshair2 shows series 1's value. yCrosshair2 stays on the overlay only while the dataset
     * has more than one series.
     */
    private Crosshair xCrosshair,yCrosshair,yCrosshair2;
    /**
     * Current underlying price, used as the base of the forward price in getProbability and in
     * std-type markers.
     */
    private double price = 0;
    /**
     * Used as the annualised volatility term in vol·√(days/365) for probabilities and std-type
     * markers.
     */
    private double iVol = 0;
    /**
     * Fractional days from now to the later chart date, set by createDataset; it is negative if
     * that date has passed.
     */
    private double days = 0;
    private XYLineAnnotation stockLine;
    private XYTextAnnotation stockPrice;
    /**
     * The Monte Carlo summary label, kept so the next createMontecarloDataset call can take it off
     * the plot.
     */
    private XYTextAnnotation mcProfitProb;

    /**
     * Holds d2 from the last createDataset call, or d1 when d2 was null.
     */
    private Date secondDate;
    /**
     * createChartPanel replaces this with a fresh overlay; createDataset adds or removes
     * yCrosshair2 on whichever instance the field holds at that moment.
     */
    private CrosshairOverlay crosshairOverlay = new CrosshairOverlay();

    private boolean showStrikeChart = false;
    /**
     * Read only by createStrikesDataset, which looks up each expiration's strikes here.
     */
    private OptionSeries optionSeries;
    /**
     * Position records; only those with position type 1 get strike series and strike labels.
     */
    private ArrayList<WhatIfPositionRecord> positions;

    /**
     * Strike labels currently on the plot, so createStrikeMarkers can take the old ones off first.
     */
    private ArrayList<XYTextAnnotation> strikeMarkers = new ArrayList<>();
    private String panelKey;
    private ArrayList<Object> trades;
    /**
     * Drag state for a fixed marker. While isReadyToMove is true, mouse moves redraw it at the
     * cursor and the next click drops it.
     */
    private MovingMarker movingMarker = new MovingMarker(0.0);
    /**
     * The same list passed to the constructor. The click handler writes a dropped price into the
     * matching record's value.
     */
    private ArrayList<WhatIfMarkerRecord> markerdata;

    /**
     * Any value other than 0 or 1 takes the advanced path in chartMouseMoved.
     */
    private int crossHairMode = 2;  //0 non, 1 simple, 2 advance
    /**
     * updateLegent() passes this on to updateLegent(int), which stores a new value only while the
     * legend is visible.
     */
    private int legentLocation = 4; //1 top-Left, 2 top-right, 3 bottom-left, 4 bottom-right
    /**
     * When false, updateLegent takes off any existing legend and adds none.
     */
    private boolean isLegentVisible = true;
     
  
    public PNLChart()
    {
        
    }
    
    /**
     * The lists are stored by reference, so the caller's later changes are seen here, and the
     * click handler's edits to markerdata are seen by the caller. optionSeries has to be supplied
     * through setOptionSeries before createStrikesDataset runs.
     */
    public PNLChart(boolean showStrikeChart, ArrayList<WhatIfPositionRecord> positions, ArrayList<Object> trades, String panelKey, ArrayList<WhatIfMarkerRecord> markerdata) {
        this.showStrikeChart = showStrikeChart;
        this.optionSeries = optionSeries;
        this.positions = positions;
        this.panelKey = panelKey;
        this.trades = trades;
        this.markerdata = markerdata;
    }

    public void setOptionSeries(OptionSeries optionSeries) {
        // Must be called before createStrikesDataset, which reads the expiration map from it.
        this.optionSeries = optionSeries;
    }
    
    
    
    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        // Does not redraw; the new price affects the next std marker, probability label or
        // crosshair readout.
        this.price = price;
    }

    
    
    public double getiVol() {
        return iVol;
    }

    public void setiVol(double iVol) {
        // Does not redraw; it takes effect the next time probabilities or std-type marker prices
        // are computed.
        this.iVol = iVol;
    }
    
    
    /**
     * Builds one series per distinct expiration among type-1 positions, with one point per strike
     * of that expiration, all at y = 1. The TreeMap only records which expirations have been seen,
     * so series are added in the order positions are met, not in sorted order. Example: two type-1
     * positions sharing an expiration whose chain lists strikes 95, 100 and 105 give a single
     * series (95,1), (100,1), (105,1).
     */
    public XYSeriesCollection createStrikesDataset() {
        XYSeriesCollection dataset = new XYSeriesCollection();
        Map<String, String> expirations = new TreeMap<>();

        for (WhatIfPositionRecord pos : positions) {
            if (pos.getPositionType() != 1) {
                continue; //only positions of type 1
            }

            String exp = pos.getContract().getExpirationString();
            if (!expirations.containsKey(exp)) {
                expirations.put(exp, exp);
                XYSeries s1 = new XYSeries(exp);
                // The expiration is looked up by its string on every pass, so the option series
                // must hold every expiration that appears among the type-1 positions, or the get
                // returns null and the call throws.
                for (int i = 0; i < optionSeries.getExpirationsMap().get(exp).getExpiration().size(); i++) {
                    s1.add(optionSeries.getExpirationsMap().get(exp).getExpiration().get(i).getStrike(), 1);
                }
                dataset.addSeries(s1);
            }

        }
        return dataset;
    }

    /**
     * Puts a green label showing each type-1 position's strike at that strike's x position, pinned
     * to the top of the range axis. The label's URL holds the contract symbol, which makes the
     * label a clickable annotation entity; the click handler only acts on URLs whose first
     * colon-separated part is "0".
     */
    private void createStrikeMarkers() {
        //remove previous
        for (XYTextAnnotation x : strikeMarkers) {
            plot.removeAnnotation(x);
        }

        //current positions
        for (WhatIfPositionRecord rec : positions) {
            if (rec.getPositionType() != 1) {
                continue; //only positions of type 1
            }
            final Font font = new Font("SansSerif", Font.PLAIN, 12);

            final XYTextAnnotation annotation = new XYTextAnnotation(
                    Util.fDouble(rec.getContract().getStrike()), rec.getContract().getStrike(), plot.getRangeAxis().getUpperBound());
            annotation.setFont(font);
            annotation.setTextAnchor(TextAnchor.TOP_CENTER);
            annotation.setBackgroundPaint(ComponentFactory.colorGreen);
            annotation.setPaint(ComponentFactory.white);
            annotation.setURL(rec.getContract().getSymbol());
            strikeMarkers.add(annotation);
            plot.addAnnotation(annotation);
        }
    }

    /**
     * Replaces the chart content with simulated paths. Each inner list is one path, plotted as
     * value against step index, and a thick white average line goes on dataset index 1. Old
     * overlays are removed first even when data is empty, in which case the old series stay. Every
     * path must have at least as many values as the first path, because the averages index each
     * path up to that length.
     */
    public XYDataset createMontecarloDataset(ArrayList<ArrayList<Double>> data, double prob,double avgPnl) {
        
        //clear all values;
        for( XYAnnotation a : pnlAnontations)
        {
            plot.removeAnnotation(a);
            plot.getRenderer().removeAnnotation(a);
        }
        pnlAnontations.clear();
        for (XYTextAnnotation a : expirationAnottaions) {
            plot.removeAnnotation(a);
        }
        if( stockLine != null)
            plot.removeAnnotation(stockLine);
        if( stockPrice != null)
            plot.removeAnnotation(stockPrice);        
        if( mcProfitProb != null)
            plot.removeAnnotation(mcProfitProb);
        
        //check for empty dataset
        if (data.isEmpty()) {
            return collection;
        }     
        
        //clear previous
        collection.removeAllSeries();
               
        ArrayList<Color> colors = new ArrayList<>();
        
        int x=0;
        for( ArrayList<Double> l : data)
        {
            x++;
            int count=0;
            XYSeries series1 = new XYSeries(Util.fInteger(x));
            for( Double d : l)
            {
                series1.add(count,d);
                count++;
            }
            // A path is coloured by its final value, and zero counts as a loss: a path ending at
            // 0.0 is red.
            if( l.get(l.size()-1) > 0)
            {
                colors.add(ComponentFactory.colorGreen);
            }
            else
            {
                colors.add(ComponentFactory.colorRed);
            }
            collection.addSeries(series1);
        }
        
        colors.add( ComponentFactory.white);
        
        //adding averages
        XYSeries series1 = new XYSeries("Avg");
        // Averages step i over all paths. For example, paths [0, 5, 10] and [0, -3, -8] give the
        // points (0,0), (1,1) and (2,1).
        for( int i=0;i < data.get(0).size();i++)
        {
            double avg = 0;
            for(int g=0; g < data.size();g++)
            {
                avg = avg + data.get(g).get(i);
            }
            avg = avg / data.size();
            series1.add(i,avg);
        }
        // The average sits in its own collection so it can use a separate spline renderer with its
        // own colour and stroke.
        XYSeriesCollection collection2 = new XYSeriesCollection();
        collection2.addSeries(series1);
        
        XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer();
        // Colours are applied by series index, in the same order the paths were added.
        for(int i=0;i < collection.getSeriesCount();i++)
        {
            renderer1.setSeriesShapesVisible(i, false);
            renderer1.setSeriesPaint(i, colors.get(i));
        }
        
        // other Average renderer
        XYSplineRenderer renderer2 = new XYSplineRenderer();
        renderer2.setSeriesStroke(0, new BasicStroke(3f));
        renderer2.setSeriesShapesVisible(0, false);        
        renderer2.setSeriesPaint(0, ComponentFactory.white);
        renderer2.setSeriesStroke(0, new BasicStroke(3f));
        
        plot.setRenderer(renderer1);
        // Auto-range lets both axes refit to the step count and the path values.
        plot.getRangeAxis().setAutoRange(true);
        plot.getDomainAxis().setAutoRange(true);
        
        plot.setDataset(1, collection2);
        plot.setRenderer(1, renderer2);
        // FORWARD draws dataset 0 before dataset 1, so the average line is painted over the paths.
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
        
        // Placed at x = 1 at the current top of the range. prob is a fraction and is shown
        // multiplied by 100, so 0.62 reads as 62.
        mcProfitProb = 
                    new XYTextAnnotation( "Probability of profit %" + Util.fDouble(prob*100) + " Average P&L " + Util.ffDouble(avgPnl), 1, plot.getRangeAxis().getUpperBound());
        mcProfitProb.setPaint( ComponentFactory.white);
        mcProfitProb.setTextAnchor(TextAnchor.TOP_LEFT);
        mcProfitProb.setFont(new Font("SansSerif", Font.PLAIN, 14));
        plot.addAnnotation(mcProfitProb);
        lineChart.fireChartChanged();  
        
        return collection;
    }
        
    /**
     * create data set for the selected dates
     * @return 
     */
    public XYDataset createDataset(TreeMap<Date, Map<Double,PositionResult>> data, ChartMode mode,Date d1,Date d2,boolean showD1,boolean showD2) {
        
        //handle 1 date
        if( d2 == null)
            d2 = d1;
        
        // Plots one metric per price for days d1 and d2 taken from data, which maps each date to a
        // price-to-result map. User markers and break-even overlays are taken off first because
        // their line ends were fixed from the old axis bounds. When d2 is null, both dates become
        // the same day and only one curve is drawn.
        clearUserMarkers();
        
        //clear all values;
        for( XYAnnotation a : pnlAnontations)
        {
            plot.removeAnnotation(a);
            plot.getRenderer().removeAnnotation(a);
        }
        pnlAnontations.clear();
        
        secondDate = d2;
        // Fractional days from now to d2: a d2 exactly 30 days ahead gives 30.0. A past d2 gives a
        // negative value, and sqrt(days/365) in getProbability then becomes NaN.
        days = (d2.getTime() - System.currentTimeMillis()) / (1000*60*60*24.0); 

        //check for empty dataset
        if (data.isEmpty()) {
            // An empty map returns before the renderer or series change, but after days and
            // secondDate have been updated.
            return collection;
        }

        XYLineAndShapeRenderer r1;

        // With both days shown, series 0 is the earlier matching date, drawn thin in green, and
        // series 1 is the later one, drawn thicker. This holds because TreeMap iterates in
        // ascending date order.
        if( showD1 && showD2)
        {
            r1 = new XYLineAndShapeRenderer();
            r1.setSeriesPaint(0, ComponentFactory.colorGreenWhatIfChart);
            r1.setSeriesStroke(0, new BasicStroke(1f));
            r1.setSeriesPaint(1, ComponentFactory.colorTHColor);
            r1.setSeriesStroke(1, new BasicStroke(2f));            
        }
        else
        {            
            // In single-curve mode each point is coloured by its own sign, read from the plot's
            // primary dataset, so the line turns red wherever it is below zero; exactly 0 is
            // green.
            r1 = new XYLineAndShapeRenderer() {
                @Override
                public Paint getItemPaint( final int series, final int item ) {
                    final XYDataset dataset = getPlot().getDataset();
                    final double value = dataset.getYValue( series, item );

                    if( value >= 0.0 ) {
                        return ComponentFactory.colorGreenWhatIfChart;
                    } else {
                        return ComponentFactory.colorRedWhatIfChart;
                    }
                }
            };  
            r1.setSeriesStroke(1, new BasicStroke(1f));            
        }
        r1.setSeriesShapesVisible(1, false);     
        r1.setSeriesShapesVisible(0, false);     


        plot.setRenderer(r1);
        collection.removeAllSeries();
        
        
        for( Map.Entry<Date, Map<Double,PositionResult>> exp : data.entrySet())
        {
            
            // Dates match by calendar day through isSameDay, not by instant. If d1 and d2 fall on
            // the same day, each matching entry still yields only one series.
            if( ( showD1 == true && isSameDay(exp.getKey(),d1)) || 
                ( showD2 == true && isSameDay(exp.getKey(),d2)) )
            {
                XYSeries series1 = new XYSeries(exp.getKey().toString());
                for( Map.Entry<Double,PositionResult> r : exp.getValue().entrySet())
                {
                    PositionResult rec = r.getValue();

                    // Exactly one metric is taken for each point; a mode not listed in this chain
                    // leaves the series empty.
                    if( mode == ChartMode.THEO)
                    {
                        series1.add( r.getKey().doubleValue(), rec.getTheo());
                    }
                    else if( mode == ChartMode.DELTA)
                    {
                        series1.add( r.getKey().doubleValue(), rec.getDelta());
                    }
                    else if( mode == ChartMode.GAMMA)
                    {
                        series1.add( r.getKey().doubleValue(), rec.getGamma());
                    }
                    else if( mode == ChartMode.VEGA)
                    {
                        series1.add( r.getKey().doubleValue(), rec.getVegga());
                    }
                    else if( mode == ChartMode.THETA)
                    {
                        series1.add( r.getKey().doubleValue(), rec.getTheta());
                    }
                    else if( mode == ChartMode.RHO)
                    {
                        series1.add( r.getKey().doubleValue(), rec.getRho());
                    }
                    else if( mode == ChartMode.PNL)
                    {
                        series1.add( r.getKey().doubleValue(), rec.getPnl());
                    }
                }           
                collection.addSeries(series1);
            }
        }
        
        final float dash[] = {5.0f};
        // A thin dashed zero line marks the break-even level of the curve.
        plot.setRangeZeroBaselineStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,5.0f, dash, 0.0f));
        plot.setRangeZeroBaselineVisible(true);
        plot.setRangeZeroBaselinePaint(ComponentFactory.lightGray);
        
        lineChart.fireChartChanged();
        
        if( collection.getSeriesCount() > 1)
        {
                // yCrosshair2 is removed before being added so it never appears twice on the
                // overlay. With a single series it is taken off, so no second value label shows.
                crosshairOverlay.removeRangeCrosshair(yCrosshair2);
                crosshairOverlay.addRangeCrosshair(yCrosshair2);
            
        }
        else
        {
            crosshairOverlay.removeRangeCrosshair(yCrosshair2);
        }
        
        crosshairOverlay.fireOverlayChanged();
        
 
        // The legend is rebuilt so it lists the series just added.
        updateLegent();
        
        return collection;
    }

    

    
    /**
     * Redraws user markers from data. Each switched-on record becomes a dashed vertical line plus
     * a label at the top of the range. Types 0 and 2 are read as prices; any other type is read as
     * a number of standard deviations from the forward price.
     */
    public void updateUserMarkers(ArrayList<WhatIfMarkerRecord> data)
    {
        clearUserMarkers();
        userMarkers.clear();
        userAnnotations.clear();
      
        for( WhatIfMarkerRecord m : data)
        {
            if( !m.isOn())
            {
                continue;
            }
                    
            double result = 0;
            //fixed price
            if( m.getRecordType() == 0 ||
                m.getRecordType() == 2)
            {
                result = m.getValue();
            }
            else //std
            {
                // The forward price at a 1% rate over days is shifted by value standard deviations
                // in log space. With price 100, days 365 and iVol 0.2, the forward is 101.005; a
                // value of 1 gives 101.005·e^0.2 ≈ 123.37, and −1 gives ≈ 82.70.
                double forwardPrice = price * Math.exp( (0.01) * (days/365.0));
                result = forwardPrice * Math.exp( m.getValue() * iVol * Math.sqrt(days/365.0)); 
            }
            
            
            // Type 0 gets the theme colour, type 2 green, and every other type light gray.
            Color backGround = ComponentFactory.lightGray;
            if( m.getRecordType() == 0)
            {
                backGround = ComponentFactory.colorTHColor;
            }
            else if( m.getRecordType() == 2)
            {
                backGround = ComponentFactory.colorGreen;                
            }
 
            
            //create price vertical line
            final float dash[] = {5.0f};
            // The line spans the range bounds as they are now; it is not stretched if the range
            // changes later.
            XYLineAnnotation userLine = new XYLineAnnotation(result, plot.getRangeAxis().getLowerBound(), result, plot.getRangeAxis().getUpperBound(), 
                        new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,5.0f, dash, 0.0f), ComponentFactory.lightGray);
            // For a type-0 record with key K the URL is "0:K". The click handler matches on this
            // exact string, and updateLastTradeMarker matches on the part before the colon.
            userLine.setURL(m.getRecordType() + ":" + m.getKey());
            plot.addAnnotation( userLine);
            
            //create price marker letters
            XYTextAnnotation value = new XYTextAnnotation(m.getDescription() + " " + Util.ffDouble(result), result, plot.getRangeAxis().getUpperBound());
            value.setPaint(ComponentFactory.black);
            
            // Type-2 labels use white text so they stay readable on the green background.
            if( m.getRecordType() == 2 )
            {
                value.setPaint(ComponentFactory.white);
            }
            
            value.setBackgroundPaint(backGround);
            value.setTextAnchor(TextAnchor.TOP_RIGHT);
            value.setFont(new Font("SansSerif", Font.PLAIN, 14));
            value.setURL(m.getRecordType() + ":" + m.getKey());
            plot.addAnnotation( value );  
          
            
            userMarkers.add(userLine);
            userAnnotations.add(value);
        }
    
    }
    
    
    public void updateLegent()
    {
        // Reuses the stored corner, for callers that only need the legend refreshed.
        updateLegent(legentLocation);
    }
    
    
    private XYTitleAnnotation ta = null;       
    
    /**
     * Rebuilds the legend as an annotation inside the plot so it reflects the current series. x is
     * stored only when the legend is visible. The anchor coordinates are fractions of the data
     * area: 0.02 and 0.98 keep the legend just inside the chosen corner, and setMaxWidth(0.48)
     * caps it at just under half the width.
     */
    public void updateLegent(int x)
    {
        // The old legend is removed before the visibility check, so switching visibility off takes
        // it off the chart.
        if( ta != null)
            plot.removeAnnotation(ta);
        
        //check if vissible
        if( isLegentVisible == false)
            return;
        
        legentLocation = x;
        LegendTitle lt = new org.jfree.chart.title.LegendTitle(plot);
        
        lt.setItemFont(new Font("Serif", Font.PLAIN, 12));
        lt.setBackgroundPaint(ComponentFactory.colorBackGround);
        lt.setFrame(new BlockBorder(ComponentFactory.colorBackGround));
        lt.setPosition(RectangleEdge.BOTTOM);  
         
        lt.setItemPaint(ComponentFactory.white);
        
        if( legentLocation == 1) //top left
        {
            ta = new XYTitleAnnotation(0.02, 0.98, lt, RectangleAnchor.TOP_LEFT);     
        }
        else if( legentLocation == 2) //top right
        {
            ta = new XYTitleAnnotation(0.98, 0.98, lt,  RectangleAnchor.TOP_RIGHT);       
        }
        else if( legentLocation == 3)//bottom left
        {
            ta = new org.jfree.chart.annotations.XYTitleAnnotation(0.02, 0.02, lt, RectangleAnchor.BOTTOM_LEFT);
        }
        else if( legentLocation == 4)//bottom right
        {
            ta = new org.jfree.chart.annotations.XYTitleAnnotation(0.98, 0.02, lt, RectangleAnchor.BOTTOM_RIGHT);
        }
        
        ta.setMaxWidth(0.48);
        
        plot.addAnnotation(ta);
        
    }
    
    
    /**
     * Moves the type-2 marker line and label to the price trade. For each switched-on type-2
     * record it finds the last line and label whose URL starts with "2", replaces both with new
     * ones at trade, and keeps the two lists in step. If no such line exists the whole lambda
     * returns, so nothing is drawn for a marker that updateUserMarkers has not drawn yet.
     */
    public void updateLastTradeMarker(double trade,ArrayList<WhatIfMarkerRecord> data )
    {
         // The mouse handlers change the same lists and plot on the Swing event thread, so this
         // update runs there too.
         CoreSwingUtils.invokeOnEventDispatchThread(() ->
            {
                try {                   

                    for( WhatIfMarkerRecord m : data)
                    {
                        if( !m.isOn() || m.getRecordType() != 2)
                        {
                            continue;
                        }
                        
                        XYLineAnnotation al = null;
                        
                        //find previous marker line
                        for( XYAnnotation a : userMarkers)
                        {                          
                            // The cast holds because only XYLineAnnotation objects are put into
                            // userMarkers, by updateUserMarkers and by this method.
                            String tmp[] = ((XYLineAnnotation)a).getURL().split(":");
                            if( tmp[0].equalsIgnoreCase("2"))
                            {
                                al = (XYLineAnnotation)a;
                            }
                        }
                        

                        XYTextAnnotation at = null;
                        //find previous marker annotations
                        for( XYAnnotation a : userAnnotations)
                        {                          
                            String tmp[] = ((XYTextAnnotation)a).getURL().split(":");
                            if( tmp[0].equalsIgnoreCase("2"))
                            {
                                at = (XYTextAnnotation)a;
                            }
                        }
                        if( al == null)
                        {
                            return;
                        }

                        plot.removeAnnotation(al);
                        plot.removeAnnotation( at );
                        userMarkers.remove(al);
                        userAnnotations.remove(at);
                        
                        //create new one
                        final float dash[] = {5.0f};
                        XYLineAnnotation userLine = new XYLineAnnotation(trade, plot.getRangeAxis().getLowerBound(), trade, plot.getRangeAxis().getUpperBound(), 
                                    new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,5.0f, dash, 0.0f), ComponentFactory.lightGray);
                        userLine.setURL(m.getRecordType() + ":" + m.getKey());
                        plot.addAnnotation( userLine);

                        //create price marker letters
                        XYTextAnnotation value = new XYTextAnnotation(m.getDescription() + " " + Util.ffDouble(trade), trade, plot.getRangeAxis().getUpperBound());
                        value.setPaint(ComponentFactory.white);
                        value.setBackgroundPaint(ComponentFactory.colorGreen);
                        value.setTextAnchor(TextAnchor.TOP_RIGHT);
                        value.setFont(new Font("SansSerif", Font.PLAIN, 14));
                        value.setURL(m.getRecordType() + ":" + m.getKey());

                        plot.addAnnotation( value );  
                        
                        userMarkers.add(userLine);
                        userAnnotations.add(value);
                                            
                    }
                }
                catch( Exception e)
                {
                    // Any exception is printed and swallowed, so a failed update leaves the chart
                    // as it was at that point.
                    e.printStackTrace();
                }
            });        
        
    }
    
    
    /**
     * Takes user markers off the plot but leaves both lists filled; updateUserMarkers empties them
     * itself right after calling this. Before a chart exists the lists are empty, so only the
     * lineChart null check is reached.
     */
    public void clearUserMarkers()
    {
        for( XYAnnotation m : userMarkers)
        {
            plot.removeAnnotation(m);
        }
        for( XYTextAnnotation a : userAnnotations)
        {
            plot.removeAnnotation( a );
        }        
        if( lineChart != null)
        {
            lineChart.fireChartChanged();  
        }
    }
    
    
    public double getProbability(double fPrice,double cPrice,double intRate,double div,double days,double vol)
    {
        // Computes the cumulative normal of ln(fPrice / (cPrice·e^((intRate−div)·t))) / (vol·√t),
        // with t = days/365, written through erf with 1.41421356 ≈ √2; it reads as the chance of
        // ending below fPrice. Example: fPrice 110, cPrice 100, rate 0.01, div 0, days 365, vol
        // 0.2 gives a forward of 101.005, z ≈ 0.427 and a result ≈ 0.665. An fPrice of 0 gives ln
        // 0 = −∞ and a result of 0.
        return 0.5 * ( 1 + Erf.erf( ( Math.log(fPrice) - Math.log(cPrice * Math.exp( (intRate-div)  * days/365.0) ) ) / ( vol * Math.sqrt(days/365.0) * 1.41421356   ) ) );
    }
    
    
    /**
     * Marks where the last series crosses zero. The points are first added to that series so the
     * curve passes exactly through them. Each point then gets a dashed line and a price label, and
     * the price axis is split into shaded regions before, between and after the points. A region
     * is green if the curve is positive just inside it, red otherwise, and can be labelled with
     * its probability. Regions are built from neighbouring entries, so the list is read in
     * ascending price order.
     */
    public void createBreakEvenPoints(ArrayList<PositionTabPanelWithGroups.Result> breakEvenPoints,boolean displayProbability)
    {
        if( breakEvenPoints != null)
        {
            // More than 20 points leaves the chart unchanged, including the old overlays.
            if( breakEvenPoints.size() > 20) //too much points
            {
                return;
            }
            
            // The last series is the later date when two are shown, or the only curve otherwise.
            int datasetNdx = plot.getDataset().getSeriesCount()-1;      
            XYLineAndShapeRenderer r = (XYLineAndShapeRenderer)plot.getRenderer();
            
            for( PositionTabPanelWithGroups.Result tmp : breakEvenPoints )
            {
                collection.getSeries(datasetNdx).add(tmp.stockPrice, tmp.value);
            }
            
            //clear all annotaions
            for( XYAnnotation a : pnlAnontations)
            {
                // Boxes were added to the renderer and lines to the plot, so each entry is removed
                // from both.
                plot.removeAnnotation(a);
                r.removeAnnotation(a);
            }
            pnlAnontations.clear();
                       
            Paint transpRed = new Color(255, 0, 0, 20);   
            Paint transpGreen = new Color(0, 255, 0, 20);   
            Paint paintColor = transpRed;
            
            
            int counter = 0;
            for( PositionTabPanelWithGroups.Result d : breakEvenPoints)
            {
                //create line
                final float dash[] = {5.0f};
                final XYLineAnnotation line = new org.jfree.chart.annotations.XYLineAnnotation(
                        d.stockPrice, plot.getRangeAxis().getLowerBound(), d.stockPrice , plot.getRangeAxis().getUpperBound(),
                        new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,5.0f, dash, 0.0f), ComponentFactory.colorTHColor);
                plot.addAnnotation(line);
                pnlAnontations.add(line);
                
                //create text annotation
                XYTextAnnotation textannotation = new XYTextAnnotation(Util.fDouble(d.stockPrice), d.stockPrice, plot.getRangeAxis().getUpperBound() 
                        - ( plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound()) /15);
                textannotation.setPaint(ComponentFactory.colorTHColor);
                textannotation.setFont(new Font("SansSerif", Font.PLAIN, 14));
                plot.addAnnotation(textannotation);
                pnlAnontations.add(textannotation);
                
                
                //first
                if( counter == 0)
                {            
                    // The curve is sampled 0.011 to the left of the point to learn the sign of the
                    // region that ends there. findYValue returns NaN outside the data, and NaN > 0
                    // is false, so such a region is red.
                    double y = DatasetUtils.findYValue(plot.getDataset(), datasetNdx, breakEvenPoints.get(counter).stockPrice-0.011 );
                    
                    if( y > 0)
                    {
                        paintColor = transpGreen;
                    }
                    else
                    {
                        paintColor = transpRed;
                    }

                    // The first region runs from the visible left edge to the first point and
                    // covers the full visible height.
                    XYBoxAnnotation annotation = new XYBoxAnnotation(plot.getDomainAxis().getLowerBound(), plot.getRangeAxis().getLowerBound(), breakEvenPoints.get(counter).stockPrice, plot.getRangeAxis().getUpperBound(), new BasicStroke(0.0f), paintColor, paintColor);
                    r.addAnnotation(annotation);
                    pnlAnontations.add(annotation);          
                                
                    // prob1 is 0 because fPrice 0 gives ln 0 = −∞, so the first region shows the
                    // chance of ending below the first point. With price 100, days 365, iVol 0.2
                    // and points at 90 and 110, the three regions read about 28.2%, 38.3% and
                    // 33.5%.
                    double prob1 = getProbability(0,price,0.01,0,days,iVol);
                    double prob2 = getProbability(breakEvenPoints.get(counter).stockPrice,price,0.01,0,days,iVol);
                        
                    
                    //add the probablility
                    if( displayProbability)
                    {

                        //create probability marker
                        XYTextAnnotation textannotation1 = new XYTextAnnotation(Util.fDouble(100 * (prob2-prob1)) + "%", (plot.getDomainAxis().getLowerBound() + breakEvenPoints.get(counter).stockPrice)/2,  plot.getRangeAxis().getLowerBound() 
                            + ( plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound()) /2);
                        // The label colour follows the same sign test as the shading.
                        textannotation1.setPaint(y > 0 ? ComponentFactory.colorGreen : ComponentFactory.colorRed);
                        textannotation1.setFont(new Font("SansSerif", Font.PLAIN, 14));
                        plot.addAnnotation(textannotation1);
                        pnlAnontations.add(textannotation1);
                    }             
                }
                else //not first
                {
                    double y = DatasetUtils.findYValue(plot.getDataset(), datasetNdx, breakEvenPoints.get(counter).stockPrice-0.011 );
                    
                    if( y > 0)
                    {
                        paintColor = transpGreen;
                    }
                    else
                    {
                        paintColor = transpRed;
                    }
                    
                    // A middle region runs from the previous point to this one; its probability is
                    // the difference between the two cumulative values.
                    XYBoxAnnotation annotation = new XYBoxAnnotation(breakEvenPoints.get(counter-1).stockPrice, plot.getRangeAxis().getLowerBound(), breakEvenPoints.get(counter).stockPrice, plot.getRangeAxis().getUpperBound(), new BasicStroke(0.0f), paintColor, paintColor);
                    r.addAnnotation(annotation);
                    pnlAnontations.add(annotation);
                    
                    double prob1 = getProbability(breakEvenPoints.get(counter-1).stockPrice,price,0.01,0,days,iVol);
                    double prob2 = getProbability(breakEvenPoints.get(counter).stockPrice,price,0.01,0,days,iVol);
                        
                    //add the probablility
                    if( displayProbability)
                    {
                                            //create probability marker
                        XYTextAnnotation textannotation1 = new XYTextAnnotation(Util.fDouble(100 * (prob2-prob1)) + "%", (breakEvenPoints.get(counter-1).stockPrice+ breakEvenPoints.get(counter).stockPrice)/2, plot.getRangeAxis().getLowerBound() 
                            + ( plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound()) /2);
                        textannotation1.setPaint(y > 0 ? ComponentFactory.colorGreen : ComponentFactory.colorRed);
                        textannotation1.setFont(new Font("SansSerif", Font.PLAIN, 14));
                        plot.addAnnotation(textannotation1);
                        pnlAnontations.add(textannotation1); 
                    }
           
                
                }     
                counter++;
            }
            
            
            //last entry
            if( breakEvenPoints.size() > 0 )
            {
                // Sampled 0.011 to the right of the last point to colour the region that runs to
                // the visible right edge. An empty list skips this block, but the old overlays
                // have already been cleared.
                double y = DatasetUtils.findYValue(plot.getDataset(), datasetNdx, breakEvenPoints.get(counter-1).stockPrice+0.011 );
                
                if( y > 0)
                {
                    paintColor = transpGreen;
                }
                else
                {
                    paintColor = transpRed;
                }
                XYBoxAnnotation annotation = new XYBoxAnnotation(breakEvenPoints.get(counter-1).stockPrice, plot.getRangeAxis().getLowerBound(), plot.getDomainAxis().getUpperBound(), plot.getRangeAxis().getUpperBound(), new BasicStroke(0.0f), paintColor, paintColor);            
                r.addAnnotation(annotation);
                pnlAnontations.add(annotation);   
                
                // The last region's probability is the complement of ending below the last point:
                // 1 − 0.665 = 33.5% in the example above.
                double prob1 = getProbability(breakEvenPoints.get(counter-1).stockPrice,price,0.01,0,days,iVol);
                
                //add the probablility
                if( displayProbability)
                {
                    
                                        //create probability marker
                    XYTextAnnotation textannotation1 = new XYTextAnnotation(Util.fDouble( 100 * (1-prob1)) + "%", (plot.getDomainAxis().getUpperBound() + breakEvenPoints.get(counter-1).stockPrice)/2, plot.getRangeAxis().getLowerBound() 
                        + ( plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound()) /2);
                    textannotation1.setPaint(y > 0 ? ComponentFactory.colorGreen : ComponentFactory.colorRed);
                    textannotation1.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    plot.addAnnotation(textannotation1);  
                    pnlAnontations.add(textannotation1);
                }
                
            }
        }
        // The redraw is requested even when breakEvenPoints is null.
        lineChart.fireChartChanged();
    }
 
    /**
     * Labels the price regions between switched-on markers, leaving out type 2, with their
     * probabilities in white, without lines or shading. It clears pnlAnontations first, so
     * break-even overlays drawn earlier are removed. Marker prices are worked out as in
     * updateUserMarkers.
     */
    public void createUserProbabilities(ArrayList<WhatIfMarkerRecord> markersX,boolean displayProbability)
    {
        // When display is off, the method returns without clearing or repainting anything.
        if( displayProbability == false)
            return;
        
        ArrayList<WhatIfMarkerRecord> markers = new ArrayList<>();
        
        for( WhatIfMarkerRecord rec: markersX)
        {
            if( rec.isOn() && rec.getRecordType() != 2)
            {
                markers.add(new WhatIfMarkerRecord(rec));
            }
        }
        
        
 
        if( markers != null )
        {
            // More than 20 markers leaves the chart unchanged.
            if( markers.size() > 20) //too much points
            {
                return;
            }
            
            int datasetNdx = plot.getDataset().getSeriesCount()-1;      
            XYLineAndShapeRenderer r = (XYLineAndShapeRenderer)plot.getRenderer();
    
            
            //clear all annotaions
            for( XYAnnotation a : pnlAnontations)
            {
                plot.removeAnnotation(a);
                r.removeAnnotation(a);
            }
            pnlAnontations.clear();
                       
            Paint transpRed = new Color(255, 0, 0, 20);   
            Paint transpGreen = new Color(0, 255, 0, 20);   
            Paint paintColor = transpRed;
            
            
            ArrayList<Double> markerValues = new ArrayList<>();
            
            for( WhatIfMarkerRecord d : markers)
            {
                if( !d.isOn())
                {
                    continue;
                }
                
                double result = 0;
                //fixed price
                if( d.getRecordType() == 0 ||
                    d.getRecordType() == 2)
                {
                    result = d.getValue();
                    markerValues.add(result);
                }
                else //std
                {
                    // Same forward-price and standard-deviation shift as updateUserMarkers, so the
                    // labels line up with the drawn marker lines.
                    double forwardPrice = price * Math.exp( (0.01) * (days/365.0));
                    result = forwardPrice * Math.exp( d.getValue() * iVol * Math.sqrt(days/365.0));
                    markerValues.add(result);
                }
            }
            
            // Sorting makes the region bounds follow price order, not list order: markers at 110
            // and 90 become regions below 90, 90 to 110, and above 110.
            Collections.sort(markerValues);
            int counter = 0;
            for( Double value : markerValues)
            {
                paintColor = ComponentFactory.white;
                
                if( counter == 0)
                {      
                    double y = DatasetUtils.findYValue(plot.getDataset(), datasetNdx, value - 0.011 );
                    
                    // prob1 is 0 for the same reason as in createBreakEvenPoints, so the first
                    // label is the chance of ending below the lowest marker.
                    double prob1 = getProbability(0,price,0.01,0,days,iVol);
                    double prob2 = getProbability(value,price,0.01,0,days,iVol);

                    //create probability marker
                    final XYTextAnnotation textannotation1 = new XYTextAnnotation(
                            Util.fDouble(100 * (prob2-prob1)) + "%", (plot.getDomainAxis().getLowerBound() + value)/2,  plot.getRangeAxis().getLowerBound() 
                            + ( plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound()) /2);
                    textannotation1.setPaint(paintColor);
                    textannotation1.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    plot.addAnnotation(textannotation1);
                    pnlAnontations.add(textannotation1);

                }
                else  //not first
                {
                    double result1 = markerValues.get(counter-1);
                    
                    double y = DatasetUtils.findYValue(plot.getDataset(), datasetNdx, value - 0.011 );              
                    
                    double prob1 = getProbability(result1,price,0.01,0,days,iVol);
                    double prob2 = getProbability(value,price,0.01,0,days,iVol);

                    //create probability marker
                    final XYTextAnnotation textannotation1 = new XYTextAnnotation(
                            Util.fDouble(100 * (prob2-prob1)) + "%", (result1+value)/2,  plot.getRangeAxis().getLowerBound() 
                            + ( plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound()) /2);
                    textannotation1.setPaint(paintColor);
                    textannotation1.setFont(new Font("SansSerif", Font.PLAIN, 14));
                    plot.addAnnotation(textannotation1);
                    pnlAnontations.add(textannotation1);                                

                }
                
                counter++;
            }
            
            
            //last entry
            if( markers.size() > 0 )
            {
                // counter now equals the number of prices, so counter − 1 indexes the highest one.
                double result1 = markerValues.get(counter-1);

                double y = DatasetUtils.findYValue(plot.getDataset(), datasetNdx, result1+0.011 );
                
    
                double prob1 = getProbability(result1,price,0.01,0,days,iVol);

                //create probability marker
                final XYTextAnnotation textannotation1 = new XYTextAnnotation(Util.fDouble( 100 * (1-prob1)) + "%", (plot.getDomainAxis().getUpperBound() + result1)/2, plot.getRangeAxis().getLowerBound() 
                        + ( plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound()) /2);
                textannotation1.setPaint(paintColor);
                textannotation1.setFont(new Font("SansSerif", Font.PLAIN, 14));
                plot.addAnnotation(textannotation1);
                
                pnlAnontations.add(textannotation1);
                
            }
        }
        lineChart.fireChartChanged();        
    }
    
 
    public boolean isSameDay( Date date1,Date date2)
    {
        // Compares calendar days in the JVM default time zone by formatting both dates as
        // yyyyMMdd, so 23:59 and 00:01 of the next day do not match.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");        
        return fmt.format(date1).equals( fmt.format(date2));
    }
    
    
    /**
     * clear and reload
     */ 
    public XYDataset playDataset(Map<Double, PositionResult> data, ChartMode mode,Date exp)
    {
        // Shows one series named "P&L" for a single expiration, coloured by sign, and labels it
        // with exp. Empty data returns before anything changes.
        if (data.isEmpty()) {
            return collection;
        }
        
        
        final XYLineAndShapeRenderer r1 = new XYLineAndShapeRenderer() {
            @Override
            public Paint getItemPaint( final int series, final int item ) {
                final XYDataset dataset = getPlot().getDataset();
                final double value = dataset.getYValue( series, item );
                
                if( value >= 0.0 ) {
                    return ComponentFactory.colorGreenWhatIfChart;
                } else {
                    return ComponentFactory.colorRedWhatIfChart;
                }
            }
        };
                
        plot.setRenderer(r1);
        collection.removeAllSeries();
        
        XYSeries series1 = new XYSeries("P&L");
        for( Map.Entry<Double, PositionResult> r : data.entrySet())
        {
            PositionResult rec = r.getValue();

            if( mode == ChartMode.THEO)
            {
                series1.add( r.getKey().doubleValue(), rec.getTheo());
            }
            else if( mode == ChartMode.DELTA)
            {
                series1.add( r.getKey().doubleValue(), rec.getDelta());
            }
            else if( mode == ChartMode.GAMMA)
            {
                series1.add( r.getKey().doubleValue(), rec.getGamma());
            }
            else if( mode == ChartMode.VEGA)
            {
                series1.add( r.getKey().doubleValue(), rec.getVegga());
            }
            else if( mode == ChartMode.THETA)
            {
                series1.add( r.getKey().doubleValue(), rec.getTheta());
            }
            else if( mode == ChartMode.RHO)
            {
                series1.add( r.getKey().doubleValue(), rec.getRho());
            }
            else if( mode == ChartMode.PNL)
            {
                series1.add( r.getKey().doubleValue(), rec.getPnl());
            }          
        }        
        collection.addSeries(series1); 
        
 
        // XYSeries keeps its items sorted by x, so item 0 is the lowest price and the date label
        // sits at the left end of the curve.
        XYTextAnnotation annotation = new XYTextAnnotation(exp.toString(), series1.getDataItem(0).getXValue(), series1.getDataItem(0).getYValue());
        annotation.setPaint(ComponentFactory.white);
        annotation.setTextAnchor(TextAnchor.BOTTOM_LEFT);
        plot.addAnnotation(annotation);
        
        lineChart.fireChartChanged();
        return collection;
   
    }
    
    /**
     * Draws one theoretical-value series per date and labels each series at its lowest price.
     * Empty data returns before the old series are cleared.
     */
    public XYDataset createDatasetFull(TreeMap<Date, Map<Double, PositionResult>> data) {
        //check for empty dataset
        if (data.isEmpty()) {
            return collection;
        }
   
        
        //clear previous
        collection.removeAllSeries();
        
        for( Map.Entry<Date, Map<Double, PositionResult>> r: data.entrySet() )
        {
            XYSeries series = new XYSeries(r.getKey());
            Map<Double, PositionResult> exp = r.getValue();

            for( Map.Entry<Double, PositionResult> entry : exp.entrySet())
            {
                PositionResult rec = entry.getValue();
                series.add( entry.getKey().doubleValue(),entry.getValue().getTheo() );
            }
           
            collection.addSeries(series);
        }
   
        // This removes every annotation held by the plot, including user markers and the legend,
        // but leaves the renderer's boxes and the tracking lists untouched.
        plot.clearAnnotations();
        
        for( Map.Entry<Date, Map<Double, PositionResult>> r: data.entrySet() )
        {
            // The cast requires each inner map to be a TreeMap; firstKey then gives its lowest
            // price.
            TreeMap<Double, PositionResult> exp = (TreeMap<Double, PositionResult>) r.getValue();
            XYTextAnnotation annotation = new XYTextAnnotation(r.getKey().toString(), exp.firstKey(), exp.firstEntry().getValue().getTheo());
            annotation.setPaint(ComponentFactory.white);
            plot.addAnnotation(annotation);        
        }
        return collection;
    }
    
    /**
     * Builds the interactive chart. It creates lineChart around the shared dataset with today as
     * both dates, takes its plot, applies the renderer and colours, wraps the chart in a WebPanel,
     * and adds the mouse listener and the crosshair overlay. Zooming uses the mouse wheel on the
     * price axis only.
     */
    public WebPanel createChartPanel(TreeMap<Date, Map<Double, PositionResult>> data) {
        lineChart = ChartFactory.createXYLineChart(null, "Price", "P&L",
                createDataset(data,ChartMode.THEO, new Date(),new Date(),true,true), PlotOrientation.VERTICAL, false, true, false);
        // This renderer draws series 0 three pixels wide, colours each point by sign, and replaces
        // whatever renderer createDataset set.
        final XYLineAndShapeRenderer r = new XYLineAndShapeRenderer() {
            @Override
            public Paint getItemPaint( final int series, final int item ) {
                final XYDataset dataset = getPlot().getDataset();
                final double value = dataset.getYValue( series, item );
                
                if( value >= 0.0 ) {
                    return ComponentFactory.colorGreenWhatIfChart;
                } else {
                    return ComponentFactory.colorRedWhatIfChart;
                }
            }
        };
        r.setSeriesStroke(0, new BasicStroke(3f));
        r.setSeriesShapesVisible(0, false);
        plot = lineChart.getXYPlot();
        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinesVisible(false);

        plot.setRenderer(r);
        plot.setBackgroundPaint(ComponentFactory.colorBackGround);
        plot.setOutlinePaint(null);
 
        plot.getDomainAxis().setLabelPaint(ComponentFactory.lightGray);
        plot.getDomainAxis().setTickLabelPaint(ComponentFactory.lightGray);
        plot.getRangeAxis().setLabelPaint(ComponentFactory.lightGray);
        plot.getRangeAxis().setTickLabelPaint(ComponentFactory.lightGray);

        // The plot's built-in crosshairs are switched off; the overlay crosshairs set in the mouse
        // handler are used instead.
        plot.setDomainCrosshairVisible(false);
        plot.setDomainCrosshairLockedOnData(false);
        plot.setRangeCrosshairVisible(false);
        plot.setRangeCrosshairLockedOnData(false);
        plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
        plot.setRangeCrosshairPaint(ComponentFactory.colorTHColor);
 

        final ChartPanel chartPanel = new ChartPanel(lineChart);
        lineChart.setBackgroundPaint(ComponentFactory.colorBackGround);

        chartPanel.setPreferredSize(new Dimension(800, 500));

           
     
        final WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout( new BorderLayout() );
        p.add(chartPanel,BorderLayout.CENTER);
        
        
        // Keeps its own floating annotations (price, P&L and two probability pointers), removing
        // them on every move before drawing new ones.
        chartPanel.addChartMouseListener( new ChartMouseListener(){
            
            XYTextAnnotation prob;
            XYPointerAnnotation cpa1,cpa2;
            XYTextAnnotation date;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            
            // A click on the line or label of a marker whose URL starts with "0" picks up that
            // fixed marker: both are removed and a MovingMarker at the click price takes their
            // place. The next click anywhere drops it, writes the price into the markerdata record
            // whose key is the second part of the URL, and posts MSG_WHATIF_MARKERS_UPDATE with
            // panelKey.
            @Override
            public void chartMouseClicked(ChartMouseEvent event) {
              
                 // check if target is a XYAnnotationEntity
                final int x = event.getTrigger().getX();
                final int y = event.getTrigger().getY();
                Rectangle2D dataArea = chartPanel.getScreenDataArea();
                JFreeChart chart = event.getChart();
                XYPlot plot = (XYPlot) chart.getPlot();
                ValueAxis xAxis = plot.getDomainAxis();
                // The screen x is converted to a price on the domain axis; the vertical position
                // is not used.
                final double chartX = xAxis.java2DToValue( event.getTrigger().getX(), dataArea, RectangleEdge.BOTTOM);
                final Object entity = chartPanel.getEntityForPoint(x, y);
                final ChartEntity  target = event.getEntity();
                
                
                // While a marker is moving this branch is skipped, so a click on another
                // annotation drops the moving marker instead of picking a new one.
                if( entity instanceof XYAnnotationEntity && !movingMarker.isReadyToMove()) {
                    
                    String url = ( (XYAnnotationEntity)entity).getURLText();
                    // Annotations without a URL, such as break-even labels, are not clickable
                    // targets.
                    if( url == null)
                        return;
                    if( url.length() == 0)
                        return;
                                       
                    
                    String data[] = url.split(":");                    
                    // Only fixed-price markers can be dragged; all other types ignore clicks.
                    if( data[0].equalsIgnoreCase("0")) //fixed
                    {
                        XYAnnotation a = null;
                        XYAnnotation b = null;
                        
                        for( XYAnnotation rec : userMarkers)
                        {
                            if( ((XYLineAnnotation)rec).getURL().equalsIgnoreCase(url))
                            {
                                a = rec;
                            }                     
                        }
                        for( XYTextAnnotation rec : userAnnotations)
                        {
                            if( rec.getURL().equalsIgnoreCase(url))
                            {
                                b = rec;
                            }                     
                        }
                        plot.removeAnnotation(a);
                        plot.removeAnnotation(b);
                        
                        //move the marker
                        plot.removeDomainMarker(movingMarker);
                        movingMarker = new MovingMarker( chartX );
                        movingMarker.setLabelOffsetType( LengthAdjustmentType.EXPAND );
                        movingMarker.setPaint( ComponentFactory.lightGray);
                        movingMarker.setStroke( new BasicStroke( 1 ) );
                        movingMarker.setLabel( Util.fDouble(chartX) );
                        movingMarker.setLabelFont( new Font( "SansSerif", Font.PLAIN, 16) );
                        movingMarker.setLabelPaint( ComponentFactory.white );
                        movingMarker.setLabelAnchor( RectangleAnchor.CENTER );
                        movingMarker.setLabelTextAnchor( TextAnchor.BOTTOM_LEFT );
                        // chartMouseMoved reads this flag and keeps redrawing the marker at the
                        // cursor until the next click.
                        movingMarker.setReadyToMove(true);
                        movingMarker.setUrl(url);
                        plot.addDomainMarker(movingMarker);
                        
                        event.getChart().fireChartChanged();
                    }

                }
                else if( movingMarker.isReadyToMove()) //place it
                {
                    movingMarker.setReadyToMove(false);  //stop moving
                    // Only the moving marker is removed here; no replacement line or label is
                    // drawn by this handler.
                    plot.removeDomainMarker(movingMarker);
                    
                    event.getChart().fireChartChanged();     
                    String url = movingMarker.getUrl();
                    String data[] = url.split(":");

                    //check if updating the data
                    for( WhatIfMarkerRecord rec : markerdata)
                    {
                        // Records are matched on the key after the colon. Only the first match is
                        // updated, and if none matches nothing further happens.
                        if( rec.getKey().equalsIgnoreCase(data[1]))
                        {
                            rec.setValue(chartX);
                            // update grid data with the value
                            Util.messageDispacher.addMessage( MessageDispacherMessageType.MSG_WHATIF_MARKERS_UPDATE, panelKey);

                            return; //found it get out
                        }
                    }                      
                    
                }
                
            }
            // On each move the cursor is converted to a price, the crosshairs are set to series 0
            // and, when present, series 1 at that price, the floating labels are swapped for the
            // current mode, and a moving marker is redrawn at the cursor.
            @Override
            public void chartMouseMoved(ChartMouseEvent event) {
                
                try {
                    // With no dataset or no series, nothing is updated and the crosshairs keep
                    // their last values.
                    if( plot.getDataset() == null)
                        return;
                    
                    if (plot.getDataset().getSeriesCount() == 0) {
                        return;
                    }

                    Rectangle2D dataArea = chartPanel.getScreenDataArea();
                    JFreeChart chart = event.getChart();
                    XYPlot plot = (XYPlot) chart.getPlot();
                    ValueAxis xAxis = plot.getDomainAxis();
                    double x = xAxis.java2DToValue(event.getTrigger().getX(), dataArea, RectangleEdge.BOTTOM);
                    // A cursor outside the visible price range becomes NaN, and NaN is then passed
                    // to the crosshairs and lookups.
                    if (!xAxis.getRange().contains(x)) {
                        x = Double.NaN;
                    }
                    // findYValue interpolates series 0 between the neighbouring points at x.
                    double y = DatasetUtils.findYValue(plot.getDataset(), 0, x);
                    xCrosshair.setValue(x);
                    yCrosshair.setValue(y);
                    
                    if( plot.getDataset().getSeriesCount() > 1)
                    {
                        double yy = DatasetUtils.findYValue(plot.getDataset(), 1, x);
                        yCrosshair2.setValue(yy);
                    }


                    if (prob != null) {
                        plot.removeAnnotation(prob);

                    }
                    if (cpa1 != null) {
                        plot.removeAnnotation(cpa1);
                    }
                    if (cpa2 != null) {
                        plot.removeAnnotation(cpa2);
                    }
                    if( date != null)
                    {
                        plot.removeAnnotation(date);
                    }

                    // Mode 0 shows only the overlay crosshairs, with no extra labels.
                    if( crossHairMode == 0)
                    {

                    }
                    //simple crosshair
                    else if (crossHairMode == 1) {
                        // The P&L label sits one third down from the top of the visible range; for
                        // example, a range of −300 to 600 puts it at 600 − 300 = 300.
                        double yy = plot.getRangeAxis().getUpperBound()
                                - (plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound()) / 3;

                        // When two dates are shown, the P&L readout uses series 1, the later date.
                        double pnl = y;
                        if( plot.getDataset().getSeriesCount() > 1)
                        {
                            pnl = DatasetUtils.findYValue(plot.getDataset(), 1, x);
                        }          
                        
                        date = new XYTextAnnotation(Util.toCourency(pnl), x, yy);
                        date.setPaint(ComponentFactory.colorTHColor);
                        date.setFont(new Font("SansSerif", Font.PLAIN, 14));
                        plot.addAnnotation(date);                    
                    } 
                    //standard crosshair
                    else {
                        // The price label sits one quarter down and the P&L label one third down,
                        // so the two stack without overlapping.
                        double yy = plot.getRangeAxis().getUpperBound()
                                - (plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound()) / 4;
                        double yy2 = plot.getRangeAxis().getUpperBound()
                                - (plot.getRangeAxis().getUpperBound() - plot.getRangeAxis().getLowerBound()) / 3;
                        // p is the chance of ending below the cursor price; cpa1 shows p and cpa2
                        // shows 1 − p. With price 100, days 365, iVol 0.2 and the cursor at 110,
                        // they read about 66.5% and 33.5%.
                        double p = getProbability(x, price, 0.01, 0, days, iVol);

                        //crosshair price
                        prob = new XYTextAnnotation("$" + Util.fDouble(x), x, yy);
                        prob.setPaint(ComponentFactory.colorTHColor);
                        prob.setFont(new Font("SansSerif", Font.PLAIN, 14));
                        plot.addAnnotation(prob);
                        
                        double pnl = y;
                        if( plot.getDataset().getSeriesCount() > 1)
                        {
                            pnl = DatasetUtils.findYValue(plot.getDataset(), 1, x);
                        }    
                        
                        
                        
                        //crosshair P&L
                        date = new XYTextAnnotation(Util.toCourency(pnl), x, yy2);
                        date.setPaint(ComponentFactory.colorTHColor);
                        date.setFont(new Font("SansSerif", Font.PLAIN, 14));
                        plot.addAnnotation(date);


                        //crosshair probablbility below
                        cpa1 = new XYPointerAnnotation(Util.fDouble(p * 100) + "%", x, yy, -(3 * Math.PI) / 4);
                        cpa1.setPaint(ComponentFactory.colorTHColor);
                        cpa1.setArrowPaint(ComponentFactory.colorTHColor);
                        cpa1.setTextAnchor(TextAnchor.BOTTOM_RIGHT);
                        cpa1.setFont(new Font("SansSerif", Font.PLAIN, 14));
                        plot.addAnnotation(cpa1);

                        //crosshair probability above
                        cpa2 = new XYPointerAnnotation(Util.fDouble((1 - p) * 100) + "%", x, yy, -Math.PI / 4);
                        cpa2.setPaint(ComponentFactory.colorTHColor);
                        cpa2.setArrowPaint(ComponentFactory.colorTHColor);
                        cpa2.setTextAnchor(TextAnchor.BOTTOM_LEFT);
                        cpa2.setFont(new Font("SansSerif", Font.PLAIN, 14));
                        plot.addAnnotation(cpa2);
                    }

                    // When not dragging, the marker is removed on each move. Otherwise it is
                    // recreated at the cursor with the same URL, so the drop click knows which
                    // record to update.
                    if( movingMarker.isReadyToMove() == false)
                    {
                        plot.removeDomainMarker(movingMarker);                        
                    }
                    else
                    {
                        String url = movingMarker.getUrl();
                        plot.removeDomainMarker(movingMarker);
                        
                        movingMarker = new MovingMarker( x );
                        movingMarker.setLabelOffsetType( LengthAdjustmentType.EXPAND );
                        movingMarker.setPaint( ComponentFactory.lightGray);
                        movingMarker.setStroke( new BasicStroke( 1 ) );
                        movingMarker.setLabel( Util.fDouble(x) );
                        movingMarker.setLabelFont( new Font( "SansSerif", Font.PLAIN, 16) );
                        movingMarker.setLabelPaint( ComponentFactory.white );
                        movingMarker.setLabelAnchor( RectangleAnchor.CENTER );
                        movingMarker.setLabelTextAnchor( TextAnchor.BOTTOM_LEFT );
                        movingMarker.setReadyToMove(true);
                        movingMarker.setUrl(url);
                        plot.addDomainMarker(movingMarker);  
                      
                    }
                    
                }
                catch( Exception e)
                {
                    e.printStackTrace();
                }
            }
            
            // Same formula as the outer getProbability. Calls inside this listener resolve to this
            // copy, so a change to the outer method does not reach the crosshair readout.
            public double getProbability(double fPrice, double cPrice, double intRate, double div, double days, double vol) {
                return 0.5 * (1 + Erf.erf((Math.log(fPrice) - Math.log(cPrice * Math.exp((intRate - div) * days / 365.0))) / (vol * Math.sqrt(days / 365.0) * 1.41421356)));
            }            
        });

        
        // This fresh overlay replaces the field's instance. From here on, createDataset adds and
        // removes yCrosshair2 on this overlay.
        crosshairOverlay = new CrosshairOverlay();
        xCrosshair = new Crosshair(Double.NaN, ComponentFactory.colorGray, new BasicStroke(0.5f));
        xCrosshair.setLabelVisible(true);
        xCrosshair.setLabelPaint(ComponentFactory.black);
        xCrosshair.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
        xCrosshair.setLabelFont(new Font("SansSerif", Font.PLAIN, 14));
        
        yCrosshair2 = new Crosshair(Double.NaN, ComponentFactory.colorGray, new BasicStroke(0.5f));
        yCrosshair2.setLabelVisible(true);
        yCrosshair2.setLabelPaint(ComponentFactory.black);
        yCrosshair2.setLabelBackgroundPaint(ComponentFactory.colorTHColor);
        yCrosshair2.setLabelFont(new Font("SansSerif", Font.PLAIN, 14));       
        
        
        // The series 0 crosshair is green to tell it apart from the gray one used for series 1.
        yCrosshair = new Crosshair(Double.NaN, ComponentFactory.colorGreen, new BasicStroke(0.5f));
        yCrosshair.setLabelVisible(true);
        yCrosshair.setLabelPaint(ComponentFactory.white);
        yCrosshair.setLabelBackgroundPaint(ComponentFactory.colorGreen);
        yCrosshair.setLabelFont(new Font("SansSerif", Font.PLAIN, 14));

        xCrosshair.setLabelGenerator(new CrosshairLabelGenerator() {
            @Override
            public String generateLabel(Crosshair crosshair) {
                // The value is padded with a space on each side so the label background extends
                // past the text.
                return " " + Util.ffDouble(crosshair.getValue()) + " ";
            }
        });
        yCrosshair.setLabelGenerator(new CrosshairLabelGenerator() {
            @Override
            public String generateLabel(Crosshair crosshair) {
                return " " + Util.ffDouble(crosshair.getValue()) + " ";
            }
        });
        yCrosshair2.setLabelGenerator(new CrosshairLabelGenerator() {
            @Override
            public String generateLabel(Crosshair crosshair) {
                return " " + Util.ffDouble(crosshair.getValue()) + " ";
            }
        });        

        crosshairOverlay.addDomainCrosshair(xCrosshair);
        crosshairOverlay.addRangeCrosshair(yCrosshair);
        // yCrosshair2 starts on the overlay; createDataset takes it off whenever only one series
        // is shown.
        crosshairOverlay.addRangeCrosshair(yCrosshair2);

        chartPanel.addOverlay(crosshairOverlay);
        chartPanel.setMouseWheelEnabled(true);
        chartPanel.setDomainZoomable(true);
        chartPanel.setRangeZoomable(false);
 
        return p;
    }
    
  
    
    
    
    /**
     * Builds a plainer chart for Monte Carlo paths, with the same shared dataset and colours. It
     * uses JFreeChart's own crosshairs locked to data points and allows zoom on both axes. There
     * is no mouse listener or crosshair overlay, so marker dragging and the probability readouts
     * do not apply here.
     */
    public WebPanel createMonteChartPanel(TreeMap<Date, Map<Double, PositionResult>> data) {
        lineChart = ChartFactory.createXYLineChart(null, "Price", "P&L",
                createDataset(data,ChartMode.THEO,new Date(),new Date(),true,true), PlotOrientation.VERTICAL, false, true, false);

        

        plot = lineChart.getXYPlot();
        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinesVisible(false);
 

        plot.setBackgroundPaint(ComponentFactory.colorBackGround);
        plot.setOutlinePaint(null);
 
        plot.getDomainAxis().setLabelPaint(ComponentFactory.lightGray);
        plot.getDomainAxis().setTickLabelPaint(ComponentFactory.lightGray);
        plot.getRangeAxis().setLabelPaint(ComponentFactory.lightGray);
        plot.getRangeAxis().setTickLabelPaint(ComponentFactory.lightGray);
        // Auto-range lets the value axis refit when createMontecarloDataset swaps in path values.
        plot.getRangeAxis().setAutoRange(true);

        plot.setDomainCrosshairVisible(true);
        plot.setDomainCrosshairLockedOnData(true);
        plot.setRangeCrosshairVisible(true);
        plot.setRangeCrosshairLockedOnData(true);
        plot.setDomainCrosshairPaint(ComponentFactory.colorTHColor);
        plot.setRangeCrosshairPaint(ComponentFactory.colorTHColor);
        plot.setDomainCrosshairStroke(new BasicStroke(2));
        plot.setRangeCrosshairStroke(new BasicStroke(2));
        
 

        final ChartPanel chartPanel = new ChartPanel(lineChart);
        lineChart.setBackgroundPaint(ComponentFactory.colorBackGround);

        chartPanel.setPreferredSize(new Dimension(800, 500));


        final WebPanel p = ComponentFactory.getWebPanel();
        p.setLayout( new BorderLayout() );
        p.add(chartPanel,BorderLayout.CENTER);

 
        chartPanel.setMouseWheelEnabled(true);
        chartPanel.setDomainZoomable(true);
        chartPanel.setRangeZoomable(true);
 
        return p;
    }

 
    /**
     * @return the crossHairMode
     */
    public int getCrossHairMode() {
        return crossHairMode;
    }

    /**
     * @param crossHairMode the crossHairMode to set
     */
    public void setCrossHairMode(int crossHairMode) {
        // The mode is read on every mouse move, so a change shows at the next move without a
        // redraw.
        this.crossHairMode = crossHairMode;
    }

    /**
     * @return the isLegentVisible
     */
    public boolean isLegentVisible() {
        return isLegentVisible;
    }

    /**
     * @param isLegentVisible the isLegentVisible to set
     */
    public void setLegentVisible(boolean isLegentVisible) {
        // Takes effect at the next updateLegent call; the current legend is not removed here.
        this.isLegentVisible = isLegentVisible;
    }

    /**
     * @return the legentLocation
     */
    public int getLegentLocation() {
        return legentLocation;
    }

    /**
     * @param legentLocation the legentLocation to set
     */
    public void setLegentLocation(int legentLocation) {
        // Only stored; the legend moves when updateLegent() next runs while the legend is visible.
        this.legentLocation = legentLocation;
    }

}
