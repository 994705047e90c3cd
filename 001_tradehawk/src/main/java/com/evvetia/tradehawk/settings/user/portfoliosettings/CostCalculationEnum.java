/*
 * Cost calculation choices held in PortfolioGroupSettings, defaulting to COST.
 */
package com.evvetia.tradehawk.settings.user.portfoliosettings;

public enum CostCalculationEnum {
		COST,
		PREV_CLOSE;
}
