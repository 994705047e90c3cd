package com.evvetia.tradehawk.util;

/**
 * Bounded, non-blocking queue of strings (see LockFreeQueue).
 */
public class NoLockQueue extends LockFreeQueue<String> {

	/**
	 * Null strings are refused, like any null element.
	 */
	public NoLockQueue(int capacity) {
		super(capacity);
	}
}
