/*
 * Parameter kinds; each picks which editor widget IndicatorParameter drives.
 */
package com.evvetia.tradehawk.charts.indicators;

public enum IndicatorParameterType
{
	INTEGER, DOUBLE, COLOR, BOOLEAN, LIST
}
