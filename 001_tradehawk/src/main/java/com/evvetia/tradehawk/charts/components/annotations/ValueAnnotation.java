/*
 * Keeps the single axis value of a line annotation; each change fires an annotation change so the
 * plots holding it redraw.
 */
package com.evvetia.tradehawk.charts.components.annotations;

/**
 * Annotation at a single axis value.
 */
public abstract class ValueAnnotation extends AxisAnnotation {

	private static final long serialVersionUID = 1L;

	private double value;

	protected ValueAnnotation() {
		super();
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
		fireAnnotationChanged();
	}
}
