package com.evvetia.tradehawk.orderpanel;

/**
 * Time / duration constants for time and duration column
 * */
public enum TimeDurationTypeEnum{
	/**
	 * The string is the column header text for each mode.
	 */
	TIME_DURATION("Duration"),
	ORDER_SEND_TIME("Time");
	
	String value;
	
	private TimeDurationTypeEnum(String val){
		value = val;
	}
	
	public String getValue(){
		return value;
	}
}
