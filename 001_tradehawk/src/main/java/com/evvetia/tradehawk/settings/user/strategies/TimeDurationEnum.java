/*
 * Two constants, NO_OF_DAYS and DATE_CREATED, used by strategies settings.
 */
package com.evvetia.tradehawk.settings.user.strategies;

public enum TimeDurationEnum {
	NO_OF_DAYS , DATE_CREATED ;

	
}
