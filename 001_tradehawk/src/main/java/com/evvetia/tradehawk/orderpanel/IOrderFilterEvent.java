/*
 * Callback that receives the symbol and trade date chosen in a filter popup.
 */
package com.evvetia.tradehawk.orderpanel;

import java.util.Date;

public interface IOrderFilterEvent
{
	public void onFilter(String symbol, Date dateFrom);
}
