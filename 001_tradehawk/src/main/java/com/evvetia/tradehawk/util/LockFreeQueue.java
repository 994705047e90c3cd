package com.evvetia.tradehawk.util;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Bounded, non-blocking queue: producers and the consumer never wait on a lock. A push into a full
 * queue is refused; a pop of an empty queue gives null.
 */
public class LockFreeQueue<T> {
	private final ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<T>();
	private final AtomicInteger size = new AtomicInteger();
	private final int capacity;

	public LockFreeQueue(int capacity) {
		this.capacity = capacity;
	}

	/** False when the queue is full or e is null. */
	public boolean PushElement(T e) {
		// Check and increment are separate steps, so concurrent pushes on a nearly full queue can
		// each pass the check. Capacity is approximate under contention.
		if (e == null || size.get() >= capacity)
			return false;
		queue.offer(e);
		size.incrementAndGet();
		return true;
	}

	/** The oldest element, or null when empty. */
	public T PopElement() {
		T e = queue.poll();
		// The size drops only when an element was taken, so popping an empty queue leaves it
		// unchanged.
		if (e != null)
			size.decrementAndGet();
		return e;
	}

	public int getSize() {
		return size.get();
	}
}
