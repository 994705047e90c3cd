/*
 * Opens a chart window that shows each inner list of a nested list of doubles as a series of point
 * markers, not a connected line. Each value's position in its list is x and the value is y. The
 * constructor builds the dataset through createDataset, creates a scatter chart, and wraps it in a
 * sized panel. It then installs one of two renderers that both draw shapes with lines hidden,
 * chosen by isDiscrete.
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

public class ScatterPlot extends ApplicationFrame
{
	public ScatterPlot(String applicationTitle, String chartTitle, ArrayList<ArrayList<Double>> arr, boolean isDiscrete)
	{
		super(applicationTitle);
		// The last three flags turn the legend off, tooltips on and URLs off, matching
		// createScatterPlot's parameter order.
		JFreeChart xylineChart = ChartFactory.createScatterPlot(chartTitle ,
	         "x" ,
	         "f(x)" , 
	         createDataset(arr) ,
	         PlotOrientation.VERTICAL,
	         false , true , false);
			      
	     ChartPanel chartPanel = new ChartPanel( xylineChart );
	     // Only a preferred size of 560 by 367; it takes effect when pack() is called on the
	     // frame.
	     chartPanel.setPreferredSize( new Dimension( 560 , 367 ) );
	     
	     final XYPlot plot = xylineChart.getXYPlot();
	     
	     // With lines hidden, the spline renderer draws no curve at all and only marks each point.
	     XYSplineRenderer renderer = new XYSplineRenderer();
	     // Series 0 to 2 are coloured red, green and yellow; later series use the renderer's
	     // automatic paints.
	     renderer.setSeriesPaint( 0 , Color.RED);
	     renderer.setSeriesPaint( 1 , Color.GREEN);
	     renderer.setSeriesPaint( 2 , Color.YELLOW);
	     renderer.setDefaultShapesVisible(true);
	     renderer.setDefaultLinesVisible(false);
	     renderer.setDefaultStroke(new BasicStroke(0.5f));
	     
	     /*The Renderer for Lines*/
	     XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer();
	     renderer2.setSeriesPaint( 0 , Color.RED );
	     renderer2.setSeriesPaint( 1 , Color.GREEN );
	     renderer2.setSeriesPaint( 2 , Color.YELLOW );
	     renderer2.setDefaultShapesVisible(true);
	     renderer2.setDefaultLinesVisible(false);
	     // Both renderers show shapes and hide lines, so either choice draws scattered point
	     // markers.
	     renderer2.setDefaultStroke(new BasicStroke(0.5f));  
	   
	     /*Set the Renderer*/
	     if(isDiscrete)
	    	 plot.setRenderer(renderer2);
	     else
	    	 plot.setRenderer(renderer);
	     setContentPane( chartPanel );
	}
	
    /**
     * Series i is keyed "Data_" + i. Example: [0.3, 0.25] produces markers at (0, 0.3) and (1,
     * 0.25). An empty inner list adds a series with no markers.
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
        		// The index j, not any value from the data, becomes x, so markers sit at
        		// whole-number positions 0, 1, 2, and so on.
        		data.add(j, temp.get(j));
        	}
        	dataset.addSeries(data);
        }	
        return dataset;
    }
}
