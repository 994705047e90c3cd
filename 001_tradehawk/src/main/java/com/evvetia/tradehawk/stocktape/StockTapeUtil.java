/*
 * Holds the shared market data API client that the stock tape uses to fetch charts.
 */
package com.evvetia.tradehawk.stocktape;

import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI_NoStatic;

public class StockTapeUtil {

	public static OEvvetiaAPI_NoStatic API = new OEvvetiaAPI_NoStatic("STK TAPE");
	
}
