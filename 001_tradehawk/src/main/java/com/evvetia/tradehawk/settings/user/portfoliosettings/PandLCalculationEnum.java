/*
 * P&L calculation choices set by radio buttons, defaulting to LAST_TRADE.
 */
package com.evvetia.tradehawk.settings.user.portfoliosettings;

public enum PandLCalculationEnum {
		LAST_TRADE, MID_POINT, MARKET;
}
