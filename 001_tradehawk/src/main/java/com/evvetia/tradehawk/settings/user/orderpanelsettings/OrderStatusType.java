/*
 * Lists the order status choices, plus an All choice.
 */
package com.evvetia.tradehawk.settings.user.orderpanelsettings;

public enum OrderStatusType
{
	All, 
	Open,
	Pending,
	Filled, 
	Canceled,
	Rejected,
	partially_filled
}
