package com.evvetia.tradehawk.util;

/**
 * The program's own failure, e.g. a broker call answered with a server error.
 */
public class THExceprion extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * A checked exception with a message only, so callers must catch or declare it.
	 */
	public THExceprion(String msg) {
		super(msg);
	}
}
