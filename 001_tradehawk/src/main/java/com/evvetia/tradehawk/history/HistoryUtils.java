/*
 * Converts history date strings: cuts off text from the first T, or parses a day-only Date with
 * one shared formatter.
 */
package com.evvetia.tradehawk.history;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryUtils {

	 
	static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	public static String formatDateyyyyMMdd(String date) {
		if (date == null) return "";
		return date.substring(0, date.indexOf("T"));

	}

	public static Date formatDate(String  dateStr) throws Exception {
		return formatter.parse(dateStr);
	}

}
