/*
 * Receives a filter request: a selection, a string and a from/to range.
 */
package com.evvetia.tradehawk.history;

import java.util.Date;

public interface IHistoryEvent {

	void onFilter(String selectedValue, String string, Date from, Date to);

}
