/*
 * Names the chart interaction states, including paired first and second point steps for the FIB,
 * price channel and line tools, plus order entry and notes.
 */
package com.evvetia.tradehawk.charts;

public enum ChartMode {
	NORMAL, NEW_TRADE, MODIFY_ORDER, FIB_FIRST_POINT, FIB_SECOND_POINT, PRICE_CHANNEL_FIRST_POINT, PRICE_CHANNEL_SECOND_POINT, SUPPORT_POINT, RESISTANCE_POINT, NOTES, LINE_NEW_POINT1, LINE_NEW_POINT2, LINE_LEFT, LINE_MID, LINE_RIGHT;
}
