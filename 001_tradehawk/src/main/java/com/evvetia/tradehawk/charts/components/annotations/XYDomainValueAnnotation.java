/*
 * Draws a line at a domain-axis value across an XY plot's data area, then its label and a
 * clickable hit region. The value is mapped to screen space on the axis edge, and all three are
 * skipped when it falls outside the data area.
 */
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
import org.jfree.chart.util.ShapeUtils;

/**
 * Vertical line drawn at a domain-axis value, with a label and a clickable hit region.
 */
public class XYDomainValueAnnotation extends ValueAnnotation implements XYAnnotation {

	private static final long serialVersionUID = 1L;

	@Override
	public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea, ValueAxis domainAxis, ValueAxis rangeAxis,
			int rendererIndex, PlotRenderingInfo info) {

		// The domain axis must belong to this plot; otherwise nothing is drawn.
		int index = plot.getDomainAxisIndex(domainAxis);
		if (index < 0) {
			return;
		}
		// The edge follows both the axis location and the plot orientation, so in a horizontal
		// plot the domain axis sits left or right and getLine draws a horizontal line.
		AxisLocation location = plot.getDomainAxisLocation(index);
		RectangleEdge axisEdge = Plot.resolveDomainAxisLocation(location, plot.getOrientation());
		double value = domainAxis.valueToJava2D(this.getValue(), dataArea, axisEdge);

		Line2D line = getLine(dataArea, axisEdge, value);
		if (line == null)
			return;

		g2.setPaint(this.getPaint());
		g2.setStroke(this.getStroke());
		g2.draw(line);

		drawLabel(g2, dataArea, line.getBounds2D(), axisEdge);

		// The hit region is the line widened to 10 pixels in all, 5 on each side, so a click near
		// a 1-pixel line still finds the annotation.
		addEntity(info, ShapeUtils.createLineRegion(line, 10.0f), rendererIndex, this.getToolTipText(),
				this.getURL());
	}
}
