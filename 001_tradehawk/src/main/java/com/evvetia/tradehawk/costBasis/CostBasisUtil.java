/*
 * Holds one static OEvvetiaAPI_NoStatic instance, built with "COSTBASIS", for shared use.
 */
package com.evvetia.tradehawk.costBasis;

import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI_NoStatic;

public class CostBasisUtil {
	public static OEvvetiaAPI_NoStatic API = new OEvvetiaAPI_NoStatic("COSTBASIS");
}
