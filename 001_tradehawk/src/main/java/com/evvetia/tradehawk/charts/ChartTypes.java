/*
 * Lists the chart rendering types, from candle, OHLC and line through to relative performance.
 */
package com.evvetia.tradehawk.charts;

public enum ChartTypes {
	CANDLE, OHLC, LINE, HA, RENCO, PNF, RELATIVE_PERFORMANCE;
}
