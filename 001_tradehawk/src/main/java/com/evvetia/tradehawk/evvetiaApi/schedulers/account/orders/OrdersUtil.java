/*
 * Holds one static API object, built with "ORDERS" when the class loads.
 */
package com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders;

import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI_NoStatic;

public class OrdersUtil {

	 public static OEvvetiaAPI_NoStatic API = new OEvvetiaAPI_NoStatic("ORDERS");

	 public OrdersUtil() {
	 }

}
