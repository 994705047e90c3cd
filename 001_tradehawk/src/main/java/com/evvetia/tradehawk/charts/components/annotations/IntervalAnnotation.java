package com.evvetia.tradehawk.charts.components.annotations;

import java.awt.Paint;
import java.awt.Stroke;

/**
 * Base for annotations that span a range between two axis values. The two ends are stored as
 * given, with no ordering enforced between them.
 */
public abstract class IntervalAnnotation extends AxisAnnotation {
	
	private double startValue;
	private double endValue;

	/**
	 * Leaves both ends at 0.0 until the setters are called.
	 */
	protected IntervalAnnotation(){}
	
	/**
     * Creates a new annotation with the default stroke and color.
     * 
     * @param startValue The start value for the interval
     * @param endValue The end value for the interval
     */
	protected IntervalAnnotation(double startValue, double endValue){
		super();
		this.startValue = startValue;
		this.endValue = endValue;
	}

	/**
	 * Specify the stroke and color for the annotation.
	 * @param stroke the stroke
     * @param paint the paint
     * @param startValue start value
     * @param endValue end value
	 */
	protected IntervalAnnotation(Stroke stroke, Paint paint, double startValue, double endValue){
		super(stroke, paint);
		this.startValue = startValue;
		this.endValue = endValue;
	}

	public double getStartValue() {
		return startValue;
	}

	/**
	 * Stores the value, then notifies listeners so the chart redraws.
	 */
	public void setStartValue(double startValue) {
		this.startValue = startValue;
		fireAnnotationChanged();
	}

	public double getEndValue() {
		return endValue;
	}

	/**
	 * Like setStartValue, a change fires an annotation-changed event.
	 */
	public void setEndValue(double endValue) {
		this.endValue = endValue;
		fireAnnotationChanged();
	}
}
