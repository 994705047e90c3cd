package com.evvetia.tradehawk.history;

/**
 * Renders tax history rows: date and amount, as DefaultTableCellRender does.
 */
public class TaxTableCellRender extends DefaultTableCellRender
{
	/**
	 * Adds no behaviour. Rows go through DefaultTableCellRender's column switch.
	 */
	private static final long serialVersionUID = 1L;
}
