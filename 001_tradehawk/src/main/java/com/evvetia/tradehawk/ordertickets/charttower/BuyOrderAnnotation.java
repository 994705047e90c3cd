/*
 * Draws an order's chart text label as a rounded box. The inherited text annotation paints first,
 * then the rotated bounds of the same text are located in screen space, a rounded rectangle is
 * stroked and filled over them, and the text is painted again on top. Fill and text colours depend
 * on an integer order type from 0 to 3 and, for types 0 and 1, on whether the order is pending.
 * Any other type value leaves only the plain inherited text.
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

public class BuyOrderAnnotation extends XYTextAnnotation {
    /**
     * Selects the colour scheme in draw; only the values 0, 1, 2 and 3 add a box behind the text.
     */
    private int orderType;
    /**
     * Changes the fill only for types 0 and 1, where a pending order is filled black; types 2 and
     * 3 ignore it.
     */
    private boolean isPending;

    public BuyOrderAnnotation(String text, double x, double y, int orderType, boolean isPending) {
        super(text, x, y);
        this.isPending = isPending;
        this.orderType = orderType;
    }

    @Override
    public void draw(Graphics2D g2, XYPlot plot, Rectangle2D dataArea, ValueAxis domainAxis, ValueAxis rangeAxis,
            int rendererIndex, PlotRenderingInfo info) {
        super.draw(g2, plot, dataArea, domainAxis, rangeAxis, rendererIndex, info);

        PlotOrientation orientation = plot.getOrientation();
        RectangleEdge domainEdge = Plot.resolveDomainAxisLocation(plot.getDomainAxisLocation(), orientation);
        RectangleEdge rangeEdge = Plot.resolveRangeAxisLocation(plot.getRangeAxisLocation(), orientation);
        // Data coordinates are converted to Java2D pixels using axis edges resolved for the plot's
        // orientation, so the box tracks the text in both horizontal and vertical plots.
        float anchorX = (float) domainAxis.valueToJava2D(getX(), dataArea, domainEdge);
        float anchorY = (float) rangeAxis.valueToJava2D(getY(), dataArea, rangeEdge);
        Shape hotspot = TextUtils.calculateRotatedStringBounds(getText(), g2, anchorX, anchorY, getTextAnchor(),
                getRotationAngle(), getRotationAnchor());
        g2.setStroke(new BasicStroke(1));
        if (orderType == 0) {

            // The box is the text bounds widened by 2.5 px on each side (x minus 2.5, width plus
            // 5) at the same height with 10 px corner arcs; for example, text 40 px wide gets a 45
            // px box.
            RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float((float) hotspot.getBounds2D().getX() - 2.5f, (float) (hotspot.getBounds2D().getY()), (float) hotspot.getBounds2D().getWidth() + 5f, (float) (hotspot.getBounds2D().getHeight()), 10, 10);

            g2.draw(roundedRectangle);

            // Type 0 is filled black with white text when pending, and green (0, 200, 0) with
            // black text otherwise.
            if (isPending) {

                g2.setColor(new Color(0, 0, 0));
            } else {
                g2.setColor(new Color(0, 200, 0));
            }

            // Filling covers the text already painted by super.draw, which is why the text is
            // drawn again afterwards.
            g2.fill(roundedRectangle);
            if (isPending) {
                g2.setColor(Color.white);

            } else {
                g2.setColor(ComponentFactory.black);
            }

            // The text is redrawn 1 px above its anchor within the box.
            TextUtils.drawRotatedString(getText(), g2, anchorX, anchorY - 1, getTextAnchor(), getRotationAngle(), getRotationAnchor());

        } else if (orderType == 1) {

            RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float((float) hotspot.getBounds2D().getX() - 2.5f, (float) (hotspot.getBounds2D().getY()), (float) hotspot.getBounds2D().getWidth() + 5f, (float) (hotspot.getBounds2D().getHeight()), 10, 10);

            g2.draw(roundedRectangle);

            // Type 1 is filled black when pending and dark grey otherwise, with white text in both
            // cases.
            if (isPending) {

                g2.setColor(new Color(0, 0, 0));
            } else {
                g2.setColor(new Color(50, 50, 50));
            }

            g2.fill(roundedRectangle);
            g2.setColor(ComponentFactory.white);

            TextUtils.drawRotatedString(getText(), g2, anchorX, anchorY - 1, getTextAnchor(), getRotationAngle(), getRotationAnchor());

        } else if (orderType == 2) {

            RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float((float) hotspot.getBounds2D().getX() - 2.5f, (float) (hotspot.getBounds2D().getY()), (float) hotspot.getBounds2D().getWidth() + 5f, (float) (hotspot.getBounds2D().getHeight()), 10, 10);

            g2.draw(roundedRectangle);

            // Type 2 always uses a dark grey fill with white text, whatever the pending flag.
            g2.setColor(new Color(50, 50, 50));

            g2.fill(roundedRectangle);
            g2.setColor(ComponentFactory.white);

            TextUtils.drawRotatedString(getText(), g2, anchorX, anchorY - 1, getTextAnchor(), getRotationAngle(), getRotationAnchor());

        } else if (orderType == 3) {

            RoundRectangle2D roundedRectangle = new RoundRectangle2D.Float((float) hotspot.getBounds2D().getX() - 2.5f, (float) (hotspot.getBounds2D().getY()), (float) hotspot.getBounds2D().getWidth() + 5f, (float) (hotspot.getBounds2D().getHeight()), 10, 10);

            g2.draw(roundedRectangle);

            // Type 3 uses a white fill with black text.
            g2.setColor(ComponentFactory.white);

            g2.fill(roundedRectangle);
            g2.setColor(ComponentFactory.black);

            TextUtils.drawRotatedString(getText(), g2, anchorX, anchorY - 1, getTextAnchor(), getRotationAngle(), getRotationAnchor());

        }

    }

}
