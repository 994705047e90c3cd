/*
 * Greek display choices held in PortfolioGroupSettings, defaulting to CUMULATIVE.
 */
package com.evvetia.tradehawk.settings.user.portfoliosettings;

public enum GreekDisplayEnum {
		CUMULATIVE,
		SINGLE;
	}
