package com.evvetia.tradehawk.charts.components.annotations;

import java.awt.Shape;

import org.jfree.chart.entity.ChartEntity;

/**
 * Chart entity for the hit region of an {@link AxisAnnotation}; mouse handlers reach the
 * annotation through it.
 */
public class AxisAnnotationEntity extends ChartEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed through from draw; tells the handler which renderer's annotation was hit.
	 */
	private final int rendererIndex;

	/**
	 * Transient: a deserialized entity gives null from getAnnotation.
	 */
	private final transient AxisAnnotation annotation;

	public AxisAnnotationEntity(Shape area, int rendererIndex, String toolTipText, String urlText,
			AxisAnnotation annotation) {
		super(area, toolTipText, urlText);
		this.rendererIndex = rendererIndex;
		this.annotation = annotation;
	}

	public int getRendererIndex() {
		return rendererIndex;
	}

	public AxisAnnotation getAnnotation() {
		return annotation;
	}
}
