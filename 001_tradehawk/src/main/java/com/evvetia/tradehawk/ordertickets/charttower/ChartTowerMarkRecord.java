/*
 * Holds one chart marker, a price level plus a colour, and builds dashed horizontal buy and sell
 * line annotations at that level. Only value and colorInt are serialised; the Color object is
 * rebuilt from colorInt.
 */
package com.evvetia.tradehawk.ordertickets.charttower;

import com.google.gson.annotations.Expose;

import java.awt.BasicStroke;
import java.awt.Color;

import org.jfree.chart.annotations.XYLineAnnotation;

public class ChartTowerMarkRecord {

	@Expose
	private double value;
	/**
	 * Not serialised; getColor overwrites it from colorInt on every call.
	 */
	private Color color = Color.white; 
	
	@Expose
	private int colorInt = -1;
	
	private XYLineAnnotation bline;
	
	public double getValue() {
		return value;
	}
	public void setValue(double value) {
		this.value = value;
	}
	public Color getColor() {
		// The colour always comes from colorInt, so setColor and setColorInt both keep colorInt
		// current.
		color = new Color(colorInt);
		return color;
	}
	public void setColor(Color color) {
		this.color = color;
		colorInt = color.getRGB();
	}
	
	public XYLineAnnotation getBuyLine() {
		
		float dash1[] = { 5.0f };
        
		// The line runs from x 0 to 1 at the marker's value with a 1.5 px stroke dashed 5 on, 5
		// off. Each call builds a new annotation and records it in obline, so getObline returns
		// the most recent one.
		bline = new XYLineAnnotation(0, value, 1, value, new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5f, dash1, 0.0f), getColor());
		 
		obline = bline;
		return bline;
	}
	
	private XYLineAnnotation sline;
	
	public XYLineAnnotation getSellLine() {
		float dash1[] = { 5.0f };
		
		sline = new XYLineAnnotation(0, value, 1, value, new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5f, dash1, 0.0f), getColor());
		
		// Records the newest sell line so getOsline can return it.
		osline = sline;
		return sline;
	}
	
	private XYLineAnnotation obline;
	private XYLineAnnotation osline;
	
	public XYLineAnnotation getObline() {
		return obline;
	}
	
	public XYLineAnnotation getOsline() {
		return osline;
	}
	public int getColorInt() {
		return colorInt;
	}
	public void setColorInt(int colorInt) {
		this.colorInt = colorInt;
		this.color = new Color(colorInt);
	}
	
}
