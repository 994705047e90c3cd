/*
 * Holds one shared API client, created with the argument "HISTORY".
 */
package com.evvetia.tradehawk.history;

import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI_NoStatic;

public class HistoryUtil {
	
	public static OEvvetiaAPI_NoStatic API = new OEvvetiaAPI_NoStatic("HISTORY");

}
