/*
 * Lists the chart display choices: equity alone, equity paired with option, spread or equity data,
 * or option alone.
 */
package com.evvetia.tradehawk.charts;

public enum ChartDisplayMode {
	EQUITY, EQUITY_AND_OPTION, EQUITY_AND_SPREAD, EQUITY_AND_EQUITY, OPTION;
}
