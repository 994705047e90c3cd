/*
 * Callback that receives a price picked in a chart selector, with its key.
 */
package com.evvetia.tradehawk.components.chartdelector;

public interface IChartSelector {
	public void valueSelected(double value, String key);
}
