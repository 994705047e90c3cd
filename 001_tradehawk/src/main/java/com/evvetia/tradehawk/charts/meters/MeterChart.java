/*
 * Wraps a THMeterPlot meter in a ChartPanel and offers update methods that redraw its coloured
 * bands for different uses. The constructor creates the three default intervals, then
 * createDemoPanel builds the dataset, plot and chart that every update method relies on.
 * updateChart and updateRankChart split min1..max2 into low, normal and upper bands;
 * updateSimpleChart draws a single band; updateCallPutPctChart shows a 0..100 call/put split. Each
 * update method clears the plot's intervals and sets a new range before adding the bands it built.
 */
package com.evvetia.tradehawk.charts.meters;

import com.alee.laf.WebLookAndFeel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.DialShape;
import org.jfree.chart.plot.MeterInterval;
import org.jfree.data.Range;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.ValueDataset;

public class MeterChart  
{
    /** The Chart panel */
    private JPanel chartPanel;
    
    /**
     * Assigned only in createChart, which the constructor reaches through createDemoPanel, so
     * update methods can use it after construction.
     */
    THMeterPlot plot;
	/** The chart. */
    private JFreeChart chart;
    
    /** The dataset. */
    private DefaultValueDataset dataset;
    
    /**
     * Three adjacent bands; each update method replaces these fields before adding them to the
     * plot.
     */
    private MeterInterval mainInterval;
    private MeterInterval lowInterval;
    private MeterInterval upperInterval;
    
    /**
     * main entry point method
     * @param args command line args (ignored).
     */
    public static void main(String[] args) 
    {

        MeterChart demo = new MeterChart("JFreeChart: MeterChartDemo1.java");
        
        Util.userSettings.loadSettings();
        WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
        WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
        WebLookAndFeel.install(DefaultSkin.class);
        Util.isPaperTrading = true;
        ComponentFactory.createFrame("Chart",demo.getChartPanel());

    }
    private double min = 0;
    private double max = 4;
    private String title;
    /**
     * The intervals 1-2, 2-3 and 3-4 must exist before createDemoPanel runs, because createChart
     * adds them to the new plot over the range 1..4.
     */
    public MeterChart(final String title) 
    {
        super();
        min = 1;
        max = 4;
        this.title = title;
        this.mainInterval = new MeterInterval("Normal", new Range(2.0, 3.0),
                Color.green, new BasicStroke(2.0f),
                ComponentFactory.colorBackGround);
        
        this.lowInterval = new MeterInterval("Lower", new Range(1.0, 2.0),
                Color.green, new BasicStroke(1.0f),
                ComponentFactory.colorBackGround2);
        this.upperInterval = new MeterInterval("Upper", new Range(3.0, 4.0),
                Color.green, new BasicStroke(1.0f),
                ComponentFactory.colorBackGround2);
        chartPanel = createDemoPanel();
        chartPanel.setPreferredSize(new Dimension(250,168));
    }
    
    /**
     * Bands are low [min1, min2], normal [min2, max1] and upper [max1, max2] over the range
     * min1..max2; for example, 10, 20, 30, 40 gives 10-20, 20-30, 30-40 and a tick size of 40.
     */
    public void updateChart(double min1, double min2, double max1, double max2)
    {
    	min = min1;
    	max = max2;
    	plot.clearIntervals();
    	 this.mainInterval = new MeterInterval("Normal", new Range(min2, max1),
                 Color.green, new BasicStroke(4.0f),
                 ComponentFactory.colorBackGround);
         
         this.lowInterval = new MeterInterval("Lower", new Range(min1, min2),
                 Color.white, new BasicStroke(4.0f),
                 ComponentFactory.colorBackGround2);
         this.upperInterval = new MeterInterval("Upper", new Range(max1, max2),
                 Color.white, new BasicStroke(4.0f),
                 ComponentFactory.colorBackGround2);
        plot.setRange(new Range(min, max));
        plot.addInterval(mainInterval);
        plot.addInterval(lowInterval);
        plot.addInterval(upperInterval);
        plot.setTickSize(max2);
    }
    
    /**
     * One band spans min1..max1; the tick size and plot range use the possibly widened max.
     */
    public void updateSimpleChart(double min1, double max1)
    {
    	min = min1;
    	max = max1;
    	// widen an empty range slightly so the plot still has a span
    	if (Double.compare(min,max) == 0)
    	{
    		// For example, 5, 5 becomes the range 5..5.001, while the band keeps 5..5.
    		max = max + .001;
    	}
    	plot.clearIntervals();
        plot.setTickSize(max);
        
        this.mainInterval = new MeterInterval("Normal", new Range(min1, max1),
        ComponentFactory.volStatsOuterLineColor, new BasicStroke(4.0f),
        ComponentFactory.colorBackGround);
        plot.setRange(new Range(min, max));
        
        plot.addInterval(mainInterval);
        
    	// Values above 5000 switch the tick labels to integers, and no branch here restores the
    	// two-decimal format.
    	if (this.dataset.getValue().doubleValue() > 5000)
    	{
    		 plot.setTickLabelFormat(NumberFormat.getIntegerInstance());
    	}
    	chart.fireChartChanged();
    }
    
    /**
     * Same band layout as updateChart, with the low band red, the upper band green and all band
     * backgrounds set to colorBackGround.
     */
    public void updateRankChart(double min1, double min2, double max1, double max2)
    {
    	min = min1;
    	max = max2;
    	plot.clearIntervals();
    	 this.mainInterval = new MeterInterval("Normal", new Range(min2, max1),
                 ComponentFactory.volStatsOuterLineColor, new BasicStroke(4.0f),
                 ComponentFactory.colorBackGround);
         
         this.lowInterval = new MeterInterval("Lower", new Range(min1, min2),
                 ComponentFactory.colorRed, new BasicStroke(4.0f),
                 ComponentFactory.colorBackGround);
         this.upperInterval = new MeterInterval("Upper", new Range(max1, max2),
                 ComponentFactory.colorGreen, new BasicStroke(4.0f),
                 ComponentFactory.colorBackGround);
        plot.setRange(new Range(min, max));
        plot.addInterval(mainInterval);
        plot.addInterval(lowInterval);
        plot.addInterval(upperInterval);
        plot.setTickSize(max2);
    }
    
    /**
     * Shows the call share as a green band 0..call and the rest as a red band call..100; for
     * example, callVal 30 and maxVal 120 give call = 25.
     */
    public void updateCallPutPctChart(double callVal, double putVal, double maxVal)
    {
    	min = 0;
    	max = 100;
    	// A maxVal of zero makes this double division give an infinite or NaN value.
    	double call = 100 * (callVal/maxVal);
    	double put = 100 * (putVal/maxVal);
    	GradientPaint gpGreen = 
    	        new GradientPaint(0.0f, (float)call, Color.green, 0.0f, 100.0f, new Color(0, 50, 0));
    	
    	GradientPaint gpRed = 
    	        new GradientPaint(0.0f, (float)call, Color.red, 0.0f, 100.0f, new Color(50, 0, 0));
    	
    	plot.clearIntervals();
    	
    	 this.lowInterval = new MeterInterval("Put", new Range(call, 100),ComponentFactory.colorRed, new BasicStroke(4.0f),
                 ComponentFactory.colorRed);
    	 this.upperInterval = new MeterInterval("Call", new Range(0, call),ComponentFactory.colorGreen, new BasicStroke(4.0f),
                 ComponentFactory.colorGreen);
        plot.setRange(new Range(min, max));
        plot.addInterval(upperInterval);
        plot.addInterval(lowInterval);
        plot.setNeedlePaint(ComponentFactory.colorBackGround);
        plot.setValuePaint(ComponentFactory.colorBackGround);
        plot.setTickSize(max);
        // Moving the value to 0 and painting the needle and value in the background colour leaves
        // only the two bands visible.
        dataset.setValue(0);
        
        if (chart.getLegend() != null)
        {
        	chart.removeLegend();
        }
    }
    /**
     * Creates a chart.
     * 
     * @param dataset a dataset.
     * 
     * @return A chart.
     */
    private JFreeChart createChart(ValueDataset dataset) 
    {
        GradientPaint gpGreen = 
    	        new GradientPaint(0.0f, 0.0f, Color.red, 0.0f, 100.0f, Color.green);
    	
    		plot = new THMeterPlot(dataset);
        plot.setUnits("");  
        plot.setRange(new Range(min, max));
        plot.addInterval(mainInterval);
        plot.addInterval(lowInterval);
        plot.addInterval(upperInterval);
        plot.setNeedlePaint(ComponentFactory.colorTHColor);
        plot.setDialBackgroundPaint(ComponentFactory.colorBackGround);
        
        plot.setDialOutlinePaint(Color.green);
        plot.setDialShape(DialShape.CHORD);
        plot.setMeterAngle(260);
        plot.setTickLabelsVisible(true);
        plot.setTickLabelFont(new Font("Verdana", Font.PLAIN, 14));
        
        // Tick labels use two fixed decimals in the en-US format until updateSimpleChart switches
        // them to integers.
        NumberFormat nf = NumberFormat.getInstance(new Locale("en", "US"));
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        plot.setTickLabelFormat(nf);
        plot.setTickLabelPaint(ComponentFactory.volStatsTickLabelColor);
        plot.setTickSize(1);
        plot.setTickPaint(ComponentFactory.colorBackGround);
        plot.setOutlineVisible(true);
        plot.setValuePaint(ComponentFactory.colorTHColor);
        plot.setValueFont(new Font("Verdana", Font.BOLD, 14));
        chart = new JFreeChart(
            this.title, 
            JFreeChart.DEFAULT_TITLE_FONT,
            plot,
            false
        );
        
        chart.setBackgroundPaint(ComponentFactory.colorBackGround);
        chart.getTitle().setPaint(ComponentFactory.colorTHColor);
        
        chart.setAntiAlias(true);
        return chart;
    }
    
    /**
     * Creates a panel for the demo.
     * 
     * @return A panel.
     */
    public JPanel createDemoPanel() 
    {
    	// The starting value is 2, then 2.5, which is inside the normal 2-3 band.
    	dataset = new DefaultValueDataset(2);
    	dataset.setValue(2.5);
        // This local shadows the chart field, which createChart has already assigned.
        JFreeChart chart = createChart(dataset);
        return new ChartPanel(chart);
    }

	public MeterInterval getMainInterval() {
		return mainInterval;
	}

	/**
	 * Assigning here does not change the plot; only the next update method call adds the intervals
	 * it builds.
	 */
	public void setMainInterval(MeterInterval mainInterval) {
		this.mainInterval = mainInterval;
	}

	public MeterInterval getLowInterval() {
		return lowInterval;
	}

	public void setLowInterval(MeterInterval lowInterval) {
		this.lowInterval = lowInterval;
	}

	public MeterInterval getUpperInterval() {
		return upperInterval;
	}

	public void setUpperInterval(MeterInterval upperInterval) {
		this.upperInterval = upperInterval;
	}

	public DefaultValueDataset getDataset() {
		return dataset;
	}

	/**
	 * Only the field changes; the plot keeps the dataset it was built with in createDemoPanel.
	 */
	public void setDataset(DefaultValueDataset dataset) {
		this.dataset = dataset;
	}

	public JPanel getChartPanel() {
		return chartPanel;
	}

	public void setChartPanel(JPanel chartPanel) {
		this.chartPanel = chartPanel;
	}

}
