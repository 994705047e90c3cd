package com.evvetia.tradehawk.history;

/**
 * Renders fee history rows: date and amount, as DefaultTableCellRender does.
 */
public class FeeTableCellRender extends DefaultTableCellRender
{
	/**
	 * Adds no behaviour. Rows go through DefaultTableCellRender's column switch.
	 */
	private static final long serialVersionUID = 1L;
}
