package com.evvetia.tradehawk.charts.components.trademarkers;

/**
 * Type codes stored as OrderMarker's markerType.
 */
public class OrderMarkerTypes {
	
	public static int EQUITY;
	public static int OPTION;
	public static int MULTILEG;

	public OrderMarkerTypes(){}

}
