/*
 * Beta calculation choices; the settings panel picks one, default NORMAL.
 */
package com.evvetia.tradehawk.settings.user.portfoliosettings;

public enum BetaCalculationEnum {
	DOLLAR_DELTA, BETA_WEIGHTED_DELTA, NORMAL;

}
