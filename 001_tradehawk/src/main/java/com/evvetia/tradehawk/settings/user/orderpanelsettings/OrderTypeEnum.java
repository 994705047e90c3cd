/*
 * Lists the order type choices, plus an All choice.
 */
package com.evvetia.tradehawk.settings.user.orderpanelsettings;

public enum OrderTypeEnum
{
	All,
	Equity, 
	Option,
	Spreads, 
	Advanced,
	Cash
}
