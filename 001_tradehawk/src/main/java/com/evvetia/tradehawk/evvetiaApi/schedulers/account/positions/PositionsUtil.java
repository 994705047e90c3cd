/*
 * A shared positions API client, created once when the class loads.
 */
package com.evvetia.tradehawk.evvetiaApi.schedulers.account.positions;

import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI_NoStatic;

public class PositionsUtil {
	public static OEvvetiaAPI_NoStatic API = new OEvvetiaAPI_NoStatic("POSITIONS");
}
