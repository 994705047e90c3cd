/*
 * Names the chart interval units in ascending order from minutes to months, so ordinal() follows
 * that order.
 */
package com.evvetia.tradehawk.charts;

public enum ChartIntervals {
	MINUTES, DAYS, WEEKS, MONTHS;
}
