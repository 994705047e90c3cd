/*
 * Holds one static API client shared for account profile and balance calls.
 */
package com.evvetia.tradehawk.accountview;

import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI_NoStatic;

public class AccountUtil {
	
	// Global API access
	public static OEvvetiaAPI_NoStatic API = new OEvvetiaAPI_NoStatic("ACCOUNT VIEW");

}
