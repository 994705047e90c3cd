/*
 * Opens a chart window for a nested list of Long values, drawing each inner list as one line. The
 * value's index in its list is x and the value itself is y. The constructor builds the dataset
 * through createDatasetLong and wraps the chart in a sized panel. When isDiscrete is true it draws
 * straight segments; otherwise it draws smoothed splines.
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

public class LinePlotLong extends ApplicationFrame
{
	public LinePlotLong(String applicationTitle, String chartTitle, ArrayList<ArrayList<Long>> arr, boolean isDiscrete)
	{
		super(applicationTitle);
		// The closing booleans disable the legend, enable tooltips and disable URLs, following
		// createXYLineChart's argument order.
		JFreeChart xylineChart = ChartFactory.createXYLineChart(chartTitle ,
	         "x" ,
	         "f(x)" , 
	         createDatasetLong(arr) ,
	         PlotOrientation.VERTICAL,
	         false , true , false);
			      
	     ChartPanel chartPanel = new ChartPanel( xylineChart );
	     // Preferred size only; the frame takes 560 by 367 once pack() is called on it.
	     chartPanel.setPreferredSize( new Dimension( 560 , 367 ) );
	     
	     final XYPlot plot = xylineChart.getXYPlot();
	     
	     XYSplineRenderer renderer = new XYSplineRenderer();
	     // Red, green and yellow cover the first three series; any further ones use the renderer's
	     // automatic colours.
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
     * Builds one series per inner list, keyed "Data_" + i. Example: [5, 7, 6] yields (0, 5), (1,
     * 7), (2, 6). Empty inner lists give empty series.
     */
    private XYDataset createDatasetLong( ArrayList<ArrayList<Long>> arr ) 
    {      
        final XYSeriesCollection dataset = new XYSeriesCollection();  
        for(int i = 0; i < arr.size(); i++)
        {
        	ArrayList<Long> temp = arr.get(i);
        	final XYSeries data = new XYSeries("Data_" + i);
        	for(int j = 0; j < temp.size(); j++)
        	{
        		// Using j as x spaces points evenly, one unit apart, regardless of what each Long
        		// measures.
        		data.add(j, temp.get(j));
        	}
        	dataset.addSeries(data);
        }	
        return dataset;
    }
}
