/*
 * Enumerates the order status values, with names in lowercase and underscores.
 */
package com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders;

public enum EvvetiaOrderStatus {
	 open, partially_filled, 
	 filled, expired, canceled, pending, rejected, calculated, accepted_for_bidding, 
	 error,
	 held;
	 
	
}
