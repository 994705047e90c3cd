package com.evvetia.tradehawk.charts.meters;

import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.general.ValueDataset;

/**
 * Meter plot used by the volatility gauges; MeterChart styles it.
 */
public class THMeterPlot extends MeterPlot {

	private static final long serialVersionUID = 1L;

	public THMeterPlot(ValueDataset dataset) {
		// Hands the dataset straight to MeterPlot; every default is MeterPlot's own.
		super(dataset);
	}
}
