/*
 * Kinds of account history event, which the filter's type combo lists in this order.
 */
package com.evvetia.tradehawk.history;

public enum EventType {
	ach,
	adjustment,
	check,
	dividend,
	fee,
	journal, 
	interest,
	option,
	tax,
	trade,
	transfer,
	wire,
	withdrawal
}
