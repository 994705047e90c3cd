package com.evvetia.tradehawk.charts.components.annotations;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.util.ShapeUtilities;

/**
 * Horizontal line drawn at a range-axis value, with a label and clickable hit regions.
 */
public class XYRangeValueAnnotation extends ValueAnnotation implements XYAnnotation{

    /**
     * Draws the value line and its label on the chart.
     *
     * @param g2  the graphics device.
     * @param plot  the plot.
     * @param dataArea  the data area.
     * @param domainAxis  the domain axis.
     * @param rangeAxis  the range axis.
     * @param rendererIndex  the renderer index.
     * @param info The chart rendering info.
     */
    @Override
	public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea,
            ValueAxis domainAxis, ValueAxis rangeAxis, int rendererIndex,
            PlotRenderingInfo info) {
    	
        // The range axis must belong to this plot; otherwise nothing is drawn.
        int index = plot.getRangeAxisIndex(rangeAxis);
        if (index < 0) {
            return;
        }
        AxisLocation location = plot.getRangeAxisLocation(index);
        // The axis edge depends on plot orientation and is needed to convert the value to screen
        // coordinates.
        RectangleEdge axisEdge = Plot.resolveRangeAxisLocation(location, plot.getOrientation());
        double value = rangeAxis.valueToJava2D(this.getValue(), dataArea, axisEdge);
        
        Line2D line = getLine(dataArea, axisEdge, value);
        
        // No line is produced when there is nothing to draw, so the paint, label and entities are
        // skipped.
        if (line == null) return;
        
        g2.setPaint(this.getPaint());
        g2.setStroke(this.getStroke());
        g2.draw(line);

        drawLabel(g2, dataArea, line.getBounds2D(), axisEdge);
        
        // Hit region 10 pixels wide along the whole line, so clicks near the line reach its URL.
        addEntity(info, ShapeUtilities.createLineRegion(line, 10.0f),
                rendererIndex, this.getToolTipText(), this.getURL());
        
        // second entity covering the label area above the line's start
        Line2D line2 = new Line2D.Double(line.getX1(), line.getY1() - 10, line.getX1() - 50, line.getY2() - 10);
        // Region 20 pixels wide around a segment from the line's start to 50 pixels left, raised
        // 10 pixels.
        addEntity(info, ShapeUtilities.createLineRegion(line2, 20.0f),
                rendererIndex, this.getToolTipText(), this.getURL());
    }
}
