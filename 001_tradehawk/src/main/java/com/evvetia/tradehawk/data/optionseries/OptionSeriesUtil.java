/*
 * Holds one static OEvvetiaAPI_NoStatic, built with "OptionSeries", shared by all callers.
 */
package com.evvetia.tradehawk.data.optionseries;

import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI_NoStatic;

public class OptionSeriesUtil {
	public static OEvvetiaAPI_NoStatic API = new OEvvetiaAPI_NoStatic("OptionSeries");
}
