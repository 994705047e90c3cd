/*
 * Integer codes that OrderMarker.setOrder stores as its marker type for equity, option and
 * multileg orders.
 */
package com.evvetia.tradehawk.charts.components.trademarkers;

public class OrderMarkerTypes {
	
	public static int EQUITY = 1;
	public static int OPTION = 2;
	public static int MULTILEG = 3;

	public OrderMarkerTypes(){}

}
