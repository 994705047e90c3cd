/*
 * Holds integer IDs for chart data sets: 0 to 3 for the base series, and two blocks starting at
 * 1000 and at 2000 for the rest. Every value is distinct, but the fields are static and not final,
 * so any code can reassign them at runtime.
 */
package com.evvetia.tradehawk.charts;

public class DataSetIds {
	public static int PRIMARY = 0;
	public static int SECONDARY = 1;
	public static int VOLATILITY = 2;
	public static int SPREAD = 3;

	/**
	 * These IDs are grouped by name rather than by value, so the 1000 and 2000 blocks interleave;
	 * check both blocks before picking a new number.
	 */
	public static int AVG_PRICE = 2001;
	public static int BOLLINGER = 1000;
	public static int BOLLINGER_DIF = 1001;
	public static int ICHIMOKU = 1002;
	public static int ICHIMOKU_DIF = 1003;
	public static int LINEAR_REG = 2002;
	public static int MEDIAN_PRICE = 2003;
	public static int MID_PRICE = 2004;
	public static int TIME_SERIES_F = 2005;
	public static int TYPICAL_PRICE = 2006;

	public static int VOLUMEUPPER = 1004;
	public static int VWAPUPPER = 1005;

	public static int SAR = 1006;
	public static int PIVOT = 1007;
	
	public static int DOT = 2008;
	public static int DOT_OG = 2009;

	public static int AVG = 2000;
	public static int WEIGHTED_CLOSE = 2007;

}
