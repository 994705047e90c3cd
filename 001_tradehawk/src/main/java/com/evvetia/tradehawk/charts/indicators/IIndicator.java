/*
 * Contract for a serializable chart indicator that builds and refreshes its dataset, configures
 * drawing, and exposes its sub-plot, renderer and dataset id.
 */
package com.evvetia.tradehawk.charts.indicators;

import java.io.Serializable;

import org.jfree.chart.plot.XYPlot;

public interface IIndicator extends Serializable {

	public long getSerialversionuid();

	public abstract void createDataset();

	public abstract void updateDataset();

	public XYPlot getSubPlot();

	public abstract void configure();

	public abstract Object getRenderer();

	public abstract int getDatasetId();

}
