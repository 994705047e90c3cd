/*
 * Requests AAPL dividends and the JNJ corporate calendar through OEvvetiaAPI.
 */
package com.evvetia.tradehawk.evvetiaApi;

public class Dividends
{
	public static void main(String[] args)
	{
		String dividendSymbols="AAPL";
		
		OEvvetiaAPI.getDividends(dividendSymbols);
		OEvvetiaAPI.getCorporateCalendar("JNJ");
	}
}
