/*
 * Declares three constants with no fields or methods; in ordinal order they are expand, shrink and
 * equity_or_option.
 */
package com.evvetia.tradehawk.portfolio.system;

public enum PortfolioSystemGroupViewModeEnum {

	expand,
	shrink,
	equity_or_option
	
}
