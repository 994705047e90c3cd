package com.evvetia.tradehawk.charts.components.annotations;

import java.awt.Shape;
import java.io.Serializable;

import org.jfree.chart.entity.ChartEntity;

/**
 * Chart entity for a note annotation. It only passes the hit area, tool tip and URL through to the
 * base entity.
 */
public class XYNoteAnnotationEntity extends ChartEntity implements Serializable {

    /** For serialization. */
    private static final long serialVersionUID = 8943353020739223609L;

    /**
     * Creates a new annotation entity.
     * 
     * @param area  the area.
     * @param toolTipText  the tool tip text.
     * @param urlText  the URL text.
     */
    public XYNoteAnnotationEntity(Shape area, String toolTipText,
            String urlText) {
        // A null tool tip or URL is passed through to the base entity unchanged.
        super(area, toolTipText, urlText);
    }

}
