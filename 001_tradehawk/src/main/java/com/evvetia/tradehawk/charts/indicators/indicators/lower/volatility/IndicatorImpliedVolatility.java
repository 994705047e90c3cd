/*
 * Declares an empty class with no fields or methods.
 */
package com.evvetia.tradehawk.charts.indicators.indicators.lower.volatility;

public class IndicatorImpliedVolatility
	{
	}
