/*
 * The contract for a chart drawing: build and refresh its data, apply styling, and expose its
 * header panel, dataset, renderer, axis annotations and the key it posts with dispatcher messages.
 */
package com.evvetia.tradehawk.charts.drawing;

import com.alee.laf.panel.WebPanel;
import com.evvetia.tradehawk.charts.components.annotations.XYRangeValueAnnotation;
import com.evvetia.tradehawk.charts.data.ChartData;

import java.util.ArrayList;

import org.jfree.data.xy.XYSeriesCollection;

public interface IDrawing {

    /**
     * Fibonacci's version fills the annotation list that its updateDataset and configure later
     * index into, so it must be called first.
     */
    public void createDataset();

    public void updateDataset();

    public void configure();

    public Object getRenderer();

    public void setData(ChartData data);

    public WebPanel getButton();

    public XYSeriesCollection getDataset();

    public ArrayList<XYRangeValueAnnotation> getAxisAnnotations();

    public String getKey();
}
