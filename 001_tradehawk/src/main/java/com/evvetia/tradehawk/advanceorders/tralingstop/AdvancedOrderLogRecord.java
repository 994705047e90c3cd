package com.evvetia.tradehawk.advanceorders.tralingstop;

import java.util.Date;

/**
 * One line of an advanced order's log. Record type 0 is always shown; other types only in the
 * log mode with the same number (1 = the order's data as JSON).
 */
public class AdvancedOrderLogRecord {

	/**
	 * The setter keeps the Date it is given, so changing that Date later changes the record.
	 */
	private Date when;
	private String message;
	private int recType;

	public Date getWhen() {
		return when;
	}

	public void setWhen(Date when) {
		this.when = when;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getRecType() {
		return recType;
	}

	public void setRecType(int recType) {
		this.recType = recType;
	}
}
