/*
 * Calls OEvvetiaAPI.getAccountBalances for a fixed account ID, once with one argument and four
 * times with true as a second argument; the account field is read from broker settings when the
 * class loads.
 */
package com.evvetia.tradehawk.test;

import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.util.Util;

public class ClientForAsyncRequest 
{
	public static String account = Util.userSettings.getBrokerInfo().getAccount();

	public static void main(String[] args) throws Exception 
	{
		OEvvetiaAPI.getAccountBalances("VA0000000");
		OEvvetiaAPI.getAccountBalances("VA0000000", true);
		OEvvetiaAPI.getAccountBalances("VA0000000", true);
		OEvvetiaAPI.getAccountBalances("VA0000000", true);
		OEvvetiaAPI.getAccountBalances("VA0000000", true);
	}
}
