package com.evvetia.tradehawk.charts.components.annotations;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.annotations.AbstractAnnotation;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.text.TextUtilities;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.TextAnchor;

/**
 * Base for annotations drawn as a line across the data area at an axis value (markers, drawings,
 * cross-hairs), with a label and a clickable entity. The label shows whenever it is set; its
 * background is drawn when a background paint is set and the background is visible.
 */
public abstract class AxisAnnotation extends AbstractAnnotation {

	private static final long serialVersionUID = 1L;

	/** Gap in pixels between the line and its label. */
	private static final double LABEL_GAP = 3.0;

	/**
	 * Transient, like the other Paint fields: after deserialization they are null until set again.
	 * The Font and the anchors survive.
	 */
	private transient Stroke stroke;
	private transient Paint paint;

	private String label;
	private Font labelFont = new Font("SansSerif", Font.PLAIN, 11);
	private transient Paint labelPaint = Color.BLACK;
	private transient Paint labelBackgroundPaint;
	private boolean labelBackgroundVisible = true;
	private RectangleAnchor labelAnchor = RectangleAnchor.TOP_LEFT;
	private TextAnchor labelTextAnchor = TextAnchor.BOTTOM_LEFT;

	private String toolTipText;
	private String url;

	/**
	 * Creates an annotation with a 1 pixel gray line.
	 */
	protected AxisAnnotation() {
		this(new BasicStroke(1.0f), Color.GRAY);
	}

	protected AxisAnnotation(Stroke stroke, Paint paint) {
		this.stroke = stroke;
		this.paint = paint;
	}

	/**
	 * The line across the data area at the given java2D coordinate: horizontal for a left or
	 * right axis, vertical for a top or bottom one; null when the coordinate is outside the area.
	 */
	protected Line2D getLine(Rectangle2D dataArea, RectangleEdge edge, double java2D) {
		// Top or bottom axis: the coordinate is an x, so the line runs from the top to the bottom
		// of the area. A value exactly on an edge is still drawn.
		if (RectangleEdge.isTopOrBottom(edge)) {
			if (java2D < dataArea.getMinX() || java2D > dataArea.getMaxX())
				return null;
			return new Line2D.Double(java2D, dataArea.getMinY(), java2D, dataArea.getMaxY());
		}
		if (java2D < dataArea.getMinY() || java2D > dataArea.getMaxY())
			return null;
		return new Line2D.Double(dataArea.getMinX(), java2D, dataArea.getMaxX(), java2D);
	}

	/**
	 * Draws the label at the label anchor of the line's bounds, kept a few pixels off the line
	 * and inside its ends.
	 */
	protected void drawLabel(Graphics2D g2, Rectangle2D dataArea, Rectangle2D markerArea, RectangleEdge edge) {
		if (label == null || label.isEmpty())
			return;
		Rectangle2D area;
		// Example: a vertical line at x=100 from y=50 to y=250 gives an area of x 97 to 103 and y
		// 53 to 247. It is widened across the line and pulled 3 px in from both ends; a horizontal
		// line is treated the other way round.
		if (RectangleEdge.isTopOrBottom(edge))
			area = new Rectangle2D.Double(markerArea.getX() - LABEL_GAP, markerArea.getY() + LABEL_GAP,
					markerArea.getWidth() + 2 * LABEL_GAP, markerArea.getHeight() - 2 * LABEL_GAP);
		else
			area = new Rectangle2D.Double(markerArea.getX() + LABEL_GAP, markerArea.getY() - LABEL_GAP,
					markerArea.getWidth() - 2 * LABEL_GAP, markerArea.getHeight() + 2 * LABEL_GAP);
		Point2D p = RectangleAnchor.coordinates(area, labelAnchor);
		float x = (float) p.getX();
		float y = (float) p.getY();

		// The font is set before measuring, so the background box matches the text that is drawn.
		g2.setFont(labelFont);
		if (labelBackgroundVisible && labelBackgroundPaint != null) {
			// Measured at the same point and anchor as the drawn string, so the box sits under the
			// text.
			Shape bounds = TextUtilities.calculateRotatedStringBounds(label, g2, x, y, labelTextAnchor, 0.0,
					TextAnchor.CENTER);
			Rectangle2D r = bounds.getBounds2D();
			g2.setPaint(labelBackgroundPaint);
			// Pads the text by 2 px on the left and right and 1 px at the top and bottom.
			g2.fill(new Rectangle2D.Double(r.getX() - 2, r.getY() - 1, r.getWidth() + 4, r.getHeight() + 2));
		}
		g2.setPaint(labelPaint);
		TextUtilities.drawAlignedString(label, g2, x, y, labelTextAnchor);
	}

	/**
	 * Adds an {@link AxisAnnotationEntity} for the hotspot to the chart's entities.
	 */
	protected void addEntity(PlotRenderingInfo info, Shape hotspot, int rendererIndex, String toolTip, String url) {
		// Without rendering info or an entity collection, no hit region is recorded; the line is
		// still drawn.
		if (info == null || info.getOwner() == null)
			return;
		EntityCollection entities = info.getOwner().getEntityCollection();
		if (entities == null)
			return;
		entities.add(new AxisAnnotationEntity(hotspot, rendererIndex, toolTip, url, this));
	}

	/**
	 * Every annotation is its own object: the plots remove annotations by equality.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj == this;
	}

	@Override
	public int hashCode() {
		// Must agree with the identity equals, so two annotations with equal fields stay distinct
		// in hash sets.
		return System.identityHashCode(this);
	}

	public Stroke getStroke() {
		return stroke;
	}

	public void setStroke(Stroke stroke) {
		this.stroke = stroke;
		// Every visual setter fires a change so the chart redraws.
		fireAnnotationChanged();
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
		fireAnnotationChanged();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		fireAnnotationChanged();
	}

	public Font getLabelFont() {
		return labelFont;
	}

	public void setLabelFont(Font labelFont) {
		this.labelFont = labelFont;
		fireAnnotationChanged();
	}

	public Paint getLabelPaint() {
		return labelPaint;
	}

	public void setLabelPaint(Paint labelPaint) {
		this.labelPaint = labelPaint;
		fireAnnotationChanged();
	}

	public Paint getLabelBackgroundPaint() {
		return labelBackgroundPaint;
	}

	public void setLabelBackgroundPaint(Paint labelBackgroundPaint) {
		this.labelBackgroundPaint = labelBackgroundPaint;
		fireAnnotationChanged();
	}

	public boolean isLabelBackgroundVisible() {
		return labelBackgroundVisible;
	}

	public void setLabelBackgroundVisible(boolean labelBackgroundVisible) {
		this.labelBackgroundVisible = labelBackgroundVisible;
		fireAnnotationChanged();
	}

	public RectangleAnchor getLabelAnchor() {
		return labelAnchor;
	}

	public void setLabelAnchor(RectangleAnchor labelAnchor) {
		this.labelAnchor = labelAnchor;
		fireAnnotationChanged();
	}

	public TextAnchor getLabelTextAnchor() {
		return labelTextAnchor;
	}

	public void setLabelTextAnchor(TextAnchor labelTextAnchor) {
		this.labelTextAnchor = labelTextAnchor;
		fireAnnotationChanged();
	}

	public String getToolTipText() {
		return toolTipText;
	}

	/**
	 * The tooltip and URL setters fire nothing; the new text reaches the entity only on the next
	 * draw.
	 */
	public void setToolTipText(String toolTipText) {
		this.toolTipText = toolTipText;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}
}
