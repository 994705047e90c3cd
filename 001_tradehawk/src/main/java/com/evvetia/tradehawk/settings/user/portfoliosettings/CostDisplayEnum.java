/*
 * Cost display choices set by radio buttons, defaulting to POSITION_COST.
 */
package com.evvetia.tradehawk.settings.user.portfoliosettings;

public enum CostDisplayEnum {
		POSITION_COST,
		COST_PER_SHARE;
}
