package com.evvetia.tradehawk.util;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Bounded, non-blocking queue of strings: producers and the consumer never wait on a lock. A push
 * into a full queue is refused; a pop of an empty queue gives null.
 */
public class NoLockQueue {
	private final ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<String>();
	private final AtomicInteger size = new AtomicInteger();
	private final int capacity;

	public NoLockQueue(int capacity) {
		this.capacity = capacity;
	}

	/** False when the queue is full or s is null. */
	public boolean PushElement(String s) {
		if (s == null || size.get() >= capacity)
			return false;
		queue.offer(s);
		size.incrementAndGet();
		return true;
	}

	/** The oldest element, or null when empty. */
	public String PopElement() {
		String s = queue.poll();
		if (s != null)
			size.decrementAndGet();
		return s;
	}

	public int getSize() {
		return size.get();
	}
}
