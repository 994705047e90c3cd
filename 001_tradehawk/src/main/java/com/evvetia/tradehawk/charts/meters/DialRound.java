/*
 * Builds a Swing panel holding a JFreeChart dial with two needles, two numeric readouts and two
 * coloured arcs. Each needle and readout follows its own dataset: index 0 in green, index 1 in
 * red. The constructor assembles every layer once, then callers move the needles with
 * setValue1/setValue2 and move the arcs and tick marks with the min/max setters. Scale and range
 * bounds start at zero, so the min/max setters must be called before the arcs and ticks mean
 * anything. The dial is shown by placing dialPanel into the grid panel that createDemoPanel
 * returns.
 */
package com.evvetia.tradehawk.charts.meters;

import com.alee.laf.WebLookAndFeel;
import com.evvetia.tradehawk.components.utilities.ComponentFactory;
import com.evvetia.tradehawk.skin.defaultskin.DefaultSkin;
import com.evvetia.tradehawk.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.GridLayout;
import java.awt.Point;
import java.text.NumberFormat;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialCap;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.DialValueIndicator;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialRange;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.chart.ui.GradientPaintTransformType;
import org.jfree.chart.ui.StandardGradientPaintTransformer;
import org.jfree.data.general.DefaultValueDataset;

public class DialRound 
{	
	/**
	 * Built once by the outer constructor; createDemoPanel adds this same instance to each grid
	 * panel it creates.
	 */
	public DemoPanelB dialPanel;

	public static class DemoPanelB extends JPanel 
	{		
		private double min = 0;
		private double max = 0;
		private double min2 = 0;
		private double max2 = 0;
		/**
		 * Both field initialisers build objects from the zero bounds, and the constructor replaces
		 * scale1 and r1 before anything is drawn.
		 */
		StandardDialScale scale1 = new StandardDialScale(min, max, -140, -260, 40, 4);
		StandardDialScale scale2;
	    StandardDialRange r1 = new StandardDialRange(min, max,Color.GREEN);
	    /**
	     * r2 is drawn against scale index 0, so the bounds from setMin2/setMax2 are placed using
	     * scale1's angle mapping, not scale2's.
	     */
	    StandardDialRange r2;
	    public DefaultValueDataset dataset1;
		public DefaultValueDataset dataset2;
		
		public String s1 = "";
		public String s2 = "";
		
		/**
		 * Moves the green needle and the readout at angle 150, both bound to dataset index 0.
		 */
		public void setValue1(double v)
		{
			dataset1.setValue(v);
		}
		
		/**
		 * Moves the red needle and the readout at angle 30, both bound to dataset index 1.
		 */
		public void setValue2(double v)
		{
			dataset2.setValue(v);
		}
		
		/**
		 * The tick increment is computed from the stored max2, so call setMax2 first; for example,
		 * max2 = 50 and then setMin2(10) gives an increment of (50 - 10) / 2 = 20.
		 */
		public void setMin2(double v)
		{
			try
			{
				min2 = v;
				scale2.setLowerBound(v);
				scale2.setFirstTickLabelVisible(false);
				scale2.setMajorTickIncrement((max2 - min2)/2.0);
				r2.setLowerBound(v);
			}
			catch(Exception e)
			{
				Util.handleException(e);
			}
		}
		
		public void setMax2(double v)
		{
			try
			{
				max2 = v;
				scale2.setUpperBound(v);
				r2.setUpperBound(v);
			}
			catch(Exception e)
			{
				Util.handleException(e);
			}
			
		}
		
		/**
		 * The increment max - min leaves major ticks only at the two ends, so call setMax first;
		 * for example, setMax(100) and then setMin(20) gives ticks at 20 and 100, with the first
		 * label shown.
		 */
		public void setMin(double v)
		{
			try
			{
				min = v;
				scale1.setLowerBound(v);
				scale1.setFirstTickLabelVisible(true);
				scale1.setMajorTickIncrement(max - min);
				r1.setLowerBound(v);
			}
			catch(Exception e)
			{
				Util.handleException(e);
			}
		}
		
		/**
		 * The major tick increment is not recomputed here; only the following setMin call rebuilds
		 * it from the new span.
		 */
		public void setMax(double v)
		{
			try
			{
				max = v;
				scale1.setUpperBound(v);
				r1.setUpperBound(v);
			}
			catch(Exception e)
			{
				Util.handleException(e);
			}
		}
       
		
		/**
		 * Adds layers in a fixed order: frame, background, two titles, two readouts, scale 0, two
		 * arcs, two pins, cap. Each readout and pin is tied to its dataset by index.
		 */
		public DemoPanelB(String title1, String title2) 
        {
            super(new BorderLayout());
            dataset1 = new DefaultValueDataset(10);
    		dataset2 = new DefaultValueDataset(50);
    		
            s1 = title1;
            s2 = title2;
            DialPlot plot = new DialPlot();
            plot.setView(0.0, 0.0, 1.0, 1.0);
            plot.setDataset(0, dataset1);
            plot.setDataset(1, dataset2);
            StandardDialFrame dialFrame = new StandardDialFrame();
            dialFrame.setBackgroundPaint(ComponentFactory.colorBackGround);
            dialFrame.setForegroundPaint(ComponentFactory.colorBackGround);
            plot.setDialFrame(dialFrame);
            // Both gradient points are the origin and both colours are the same, so the dial
            // background renders as a flat colour.
            GradientPaint gp = new GradientPaint(
                new Point(), ComponentFactory.colorBackGround,
                new Point(), ComponentFactory.colorBackGround);
            DialBackground db = new DialBackground(gp);
            db.setGradientPaintTransformer(
                new StandardGradientPaintTransformer(
                    GradientPaintTransformType.HORIZONTAL));
            plot.setBackground(db);
            DialTextAnnotation annotation1 = new DialTextAnnotation(s1);
            annotation1.setFont(new Font("Verdana", Font.BOLD, 12));
            annotation1.setPaint(ComponentFactory.colorGreen);
            // Radii 0.35 and 0.50 stack the two titles so they do not overlap.
            annotation1.setRadius(0.35);
            plot.addLayer(annotation1);
            DialTextAnnotation annotation2 = new DialTextAnnotation(
            		s2);
            annotation2.setFont(new Font("Verdana", Font.BOLD, 12));
            annotation2.setPaint(ComponentFactory.colorRed);
            annotation2.setRadius(0.50);
            plot.addLayer(annotation2);
            DialValueIndicator dvi = new DialValueIndicator(0);
            dvi.setFont(new Font("Verdana", Font.BOLD, 12));
            dvi.setOutlinePaint(ComponentFactory.colorBackGround);
            dvi.setPaint(ComponentFactory.colorGreen);
            dvi.setBackgroundPaint(ComponentFactory.colorBackGround);
            dvi.setRadius(0.35);
            // Angles 150 and 30 place the two readouts as mirror images of each other about the
            // vertical axis.
            dvi.setAngle(150);
            dvi.setNumberFormat(NumberFormat.getIntegerInstance());
            plot.addLayer(dvi);
            
            DialValueIndicator dvi2 = new DialValueIndicator(1);
            dvi2.setFont(new Font("Verdana", Font.BOLD, 12));
            dvi2.setOutlinePaint(ComponentFactory.colorBackGround);
            dvi2.setPaint(ComponentFactory.colorRed);
            dvi2.setBackgroundPaint(ComponentFactory.colorBackGround);
            dvi2.setRadius(0.35);
            dvi2.setAngle(30);
            dvi2.setNumberFormat(NumberFormat.getIntegerInstance());
            plot.addLayer(dvi2);
            // Built with the field bounds 0..0; the arc starts at -140 degrees with an extent of
            // -260, a major increment of 40 and 4 minor ticks between majors.
            scale1 = new StandardDialScale(min, max, -140, -260, 40, 4);
            scale1.setTickRadius(0.98);
            scale1.setTickLabelOffset(.15);
            scale1.setTickLabelFont(new Font("Verdana", Font.BOLD, 12));
            scale1.setTickLabelPaint(Color.WHITE);
            scale1.setTickLabelFormatter(NumberFormat.getIntegerInstance());
            plot.addScale(0, scale1);
            // second scale is only used to track bounds, it is not added to the plot
            scale2 = new StandardDialScale(min2, max2, -140, -260, 10, 4);
            r1 = new StandardDialRange(min, max,Color.white);
            
            r1.setScaleIndex(0);
            // Equal inner and outer radii draw each range as a thin arc, with r2 at 0.65 just
            // outside r1 at 0.59.
            r1.setInnerRadius(0.59);
            r1.setOuterRadius(0.59);
            plot.addLayer(r1);
            
            r2 = new StandardDialRange(min2, max2,ComponentFactory.colorTHColor);
            r2.setScaleIndex(0);
            r2.setInnerRadius(0.65);
            r2.setOuterRadius(0.65);
            plot.addLayer(r2);
            // Pin index 1 follows dataset2 and is added before the dataset 0 pin.
            DialPointer needle2 = new DialPointer.Pin(1);
            needle2.setRadius(.55);
            ((DialPointer.Pin) needle2).setPaint(ComponentFactory.colorRed);
            plot.addPointer(needle2);
            DialPointer needle = new DialPointer.Pin(0);
            needle.setRadius(.55);
            
            ((DialPointer.Pin) needle).setPaint(ComponentFactory.colorGreen);
            plot.addPointer(needle);
            DialCap cap = new DialCap();
            cap.setRadius(0.04);
            cap.setFillPaint(Color.WHITE);
            plot.setCap(cap);
            // add a chart to the panel...
            JFreeChart chart1 = new JFreeChart(plot);
            chart1.setTitle("Title");
            chart1.setBackgroundPaint(ComponentFactory.colorTHColor);
            chart1.setAntiAlias(true);
            // The second argument, false, turns off the chart panel's off-screen buffer.
            ChartPanel cp1 = new ChartPanel(
                chart1, false);
            cp1.setPreferredSize(new Dimension(200, 200));
            this.add(cp1);
        }
    }
		
    public DialRound(String title1, String title2) 
    {
       dialPanel = new DemoPanelB(title1, title2);
       createDemoPanel();
    }

    /**
     * Each call creates a new grid panel and moves the shared dialPanel into it.
     */
    public JPanel createDemoPanel() 
    {
    	
        JPanel demoPanel = new JPanel(new GridLayout(1, 2));
        demoPanel.add(this.dialPanel);
        return demoPanel;
    }
    
  	/**
  	 * Builds the dial before loading settings and installing the look and feel, then shows the
  	 * panel from a second createDemoPanel call in a frame.
  	 */
  	public static void main(String[] args) 
  	{
  		DialRound app = new DialRound("JFreeChart: DialDemo2a.java", "");
          Util.userSettings.loadSettings();
          WebLookAndFeel.globalControlFont = new Font("Verdana", Font.PLAIN, 12);
          WebLookAndFeel.globalControlFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
          WebLookAndFeel.labelFont = WebLookAndFeel.globalControlFont.deriveFont(12f);
          WebLookAndFeel.install(DefaultSkin.class);
          Util.isPaperTrading = true;
          ComponentFactory.createFrame("Chart",app.createDemoPanel());

      }
    
  	
  	
}
