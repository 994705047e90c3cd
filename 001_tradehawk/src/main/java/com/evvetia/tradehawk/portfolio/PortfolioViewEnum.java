/*
 * Names the three portfolio view modes: standard, system and custom.
 */
package com.evvetia.tradehawk.portfolio;

public enum PortfolioViewEnum {


	STANDARD,
	SYSTEM,
	CUSTOM
}
