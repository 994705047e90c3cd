/*
 * Opens a chart window that draws each inner list of a nested list of doubles as its own line.
 * Each value's position in its list is the x coordinate and the value is y. The constructor builds
 * the dataset through createDataset, wraps the chart in a panel with a preferred size, and then
 * picks a renderer. With isDiscrete true, points are joined by straight segments; with false, by
 * smoothed splines.
 */
package com.evvetia.tradehawk.quantitative.charting;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYSplineRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.ApplicationFrame;

public class LinePlot extends ApplicationFrame
{
	public LinePlot(String applicationTitle, String chartTitle, ArrayList<ArrayList<Double>> arr, boolean isDiscrete)
	{
		super(applicationTitle);
		// The trailing flags turn the legend off, tooltips on and URLs off, in JFreeChart's
		// parameter order.
		JFreeChart xylineChart = ChartFactory.createXYLineChart(chartTitle ,
	         "x" ,
	         "f(x)" , 
	         createDataset(arr) ,
	         PlotOrientation.VERTICAL,
	         false , true , false);
			      
	     ChartPanel chartPanel = new ChartPanel( xylineChart );
	     // Sets only a preferred size, so a later pack() sizes the frame to 560 by 367.
	     chartPanel.setPreferredSize( new Dimension( 560 , 367 ) );
	     
	     final XYPlot plot = xylineChart.getXYPlot();
	     
	     XYSplineRenderer renderer = new XYSplineRenderer();
	     // Only series 0 to 2 get fixed colours; any further series fall back to the renderer's
	     // automatic paints.
	     renderer.setSeriesPaint( 0 , Color.RED);
	     renderer.setSeriesPaint( 1 , Color.GREEN);
	     renderer.setSeriesPaint( 2 , Color.YELLOW);
	     renderer.setDefaultShapesVisible(false);
	     renderer.setDefaultStroke(new BasicStroke(0.5f));
	     
	     /*The Renderer for Lines*/
	     XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer();
	     renderer2.setSeriesPaint( 0 , Color.RED );
	     renderer2.setSeriesPaint( 1 , Color.GREEN );
	     renderer2.setSeriesPaint( 2 , Color.YELLOW );
	     renderer2.setDefaultShapesVisible(false);
	     renderer2.setDefaultStroke(new BasicStroke(0.5f));  
	   
	     /*Set the Renderer*/
	     if(isDiscrete)
	    	 plot.setRenderer(renderer2);
	     else
	    	 plot.setRenderer(renderer);
	     setContentPane( chartPanel );
	}
	
    /**
     * Series i is keyed "Data_" + i. Example: the row [0.21, 0.19, 0.20] becomes points (0, 0.21),
     * (1, 0.19), (2, 0.20). An empty inner list still adds an empty series, and an empty outer
     * list yields a chart with no data.
     */
    private XYDataset createDataset( ArrayList<ArrayList<Double>> arr ) 
    {      
        final XYSeriesCollection dataset = new XYSeriesCollection();  
        for(int i = 0; i < arr.size(); i++)
        {
        	ArrayList<Double> temp = arr.get(i);
        	final XYSeries data = new XYSeries("Data_" + i);
        	for(int j = 0; j < temp.size(); j++)
        	{
        		// Because x is the index j, points are evenly spaced whatever strike or date each
        		// value belongs to.
        		data.add(j, temp.get(j));
        	}
        	dataset.addSeries(data);
        }	
        return dataset;
    }
}
