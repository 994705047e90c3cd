/*
 * Draws a text annotation on an XYPlot and, for order types 0, 1 and 2, covers it with a rounded
 * badge and draws the text again in white on top. draw lets the superclass paint the plain text,
 * then maps the annotation's data point to the same screen anchor and measures the rotated text
 * bounds to size the badge. Type 0 is filled red, type 1 dark grey and type 2 always dark grey; a
 * pending order turns the fill of types 0 and 1 black. Any other type keeps only the plain text
 * drawn by the superclass.
 */
package com.evvetia.tradehawk.ordertickets.charttower;

import com.evvetia.tradehawk.components.utilities.ComponentFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.text.TextUtils;
import org.jfree.chart.ui.RectangleEdge;

public class SellOrderAnnotation extends XYTextAnnotation{

	/**
	 * Selects the badge style; values other than 0, 1 and 2 get no badge.
	 */
	private int orderType;
	
	/**
	 * Switches the fill of types 0 and 1 to black; type 2 ignores it.
	 */
	private boolean isPending;

	public SellOrderAnnotation(String text, double x, double y, int orderType, boolean isPending) {
		super(text, x, y);
		
		this.isPending = isPending;
		
		this.orderType = orderType;
	}

	@Override
	public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea,
			ValueAxis domainAxis, ValueAxis rangeAxis, int rendererIndex,
			PlotRenderingInfo info) {
	
		super.draw(g2, plot, dataArea, domainAxis, rangeAxis, rendererIndex, info);
		
		PlotOrientation orientation = plot.getOrientation();
        // Resolving the edges from the plot's axis locations and orientation maps x and y to the
        // same screen point the superclass used for the text.
        RectangleEdge domainEdge = Plot.resolveDomainAxisLocation(
                plot.getDomainAxisLocation(), orientation);
        RectangleEdge rangeEdge = Plot.resolveRangeAxisLocation(
                plot.getRangeAxisLocation(), orientation);

        float anchorX =  (float) domainAxis.valueToJava2D(getX(), dataArea,
                domainEdge);
        float anchorY = (float) rangeAxis.valueToJava2D(getY(), dataArea,
                rangeEdge);
		
        // The badge is sized from these text bounds, widened by 2.5 pixels on each side, so x is
        // reduced by 2.5 and width increased by 5, with corners of arc 10.
        Shape hotspot = TextUtils.calculateRotatedStringBounds(getText(), g2,
                anchorX, anchorY, getTextAnchor(), getRotationAngle(),
                getRotationAnchor());
        
        // The outline is drawn with whatever paint the Graphics2D holds at that point, because the
        // fill colour is set only after the outline.
        g2.setStroke(new BasicStroke(1));
		
		if(this.orderType == 0){
			RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float((float) hotspot.getBounds2D().getX() - 2.5f, (float) hotspot.getBounds2D().getY(), (float) hotspot.getBounds2D().getWidth() + 5, (float) hotspot.getBounds2D().getHeight(), 10, 10);
	        g2.draw(roundedRectangle);
	        
	        if(isPending)
	        	g2.setColor(new Color(0, 0, 0));
	        else
	        	g2.setColor(new Color(200, 0, 0));
	        // The fill covers the text the superclass already drew, so the text must be drawn
	        // again in white after it.
	        g2.fill(roundedRectangle);
	        g2.setColor(ComponentFactory.white);
			
			// Drawing one pixel above the anchor shifts the text up slightly inside the badge.
			TextUtils.drawRotatedString(getText(), g2, anchorX, anchorY -1, getTextAnchor(), getRotationAngle(), getRotationAnchor());
		}
		else if(this.orderType == 1){	
			RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float((float) hotspot.getBounds2D().getX() - 2.5f, (float) hotspot.getBounds2D().getY(), (float) hotspot.getBounds2D().getWidth() + 5, (float) hotspot.getBounds2D().getHeight(), 10, 10);
	        g2.draw(roundedRectangle);
	        if(isPending)
	        	g2.setColor(new Color(0, 0, 0));
	        else
	        	g2.setColor(new Color(50, 50, 50));
	        g2.fill(roundedRectangle);
	        g2.setColor(ComponentFactory.white);
			
			TextUtils.drawRotatedString(getText(), g2, anchorX, anchorY -1, getTextAnchor(), getRotationAngle(), getRotationAnchor());     
		}
		else if(this.orderType == 2){
			RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float((float) hotspot.getBounds2D().getX() - 2.5f, (float) hotspot.getBounds2D().getY(), (float) hotspot.getBounds2D().getWidth() + 5, (float) hotspot.getBounds2D().getHeight(), 10, 10);
	        g2.draw(roundedRectangle);
	        g2.setColor(new Color(50, 50, 50));
	        g2.fill(roundedRectangle);
	        g2.setColor(ComponentFactory.white);
			
			TextUtils.drawRotatedString(getText(), g2, anchorX, anchorY -1, getTextAnchor(), getRotationAngle(), getRotationAnchor());
		}
	}
}
