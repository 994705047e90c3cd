package com.evvetia.tradehawk.util;

import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Bounded, non-blocking queue of market-data records between the streamers (websocket and
 * snapshot threads) and one MarketDataHandler: nobody waits on a lock. A push into a full queue is
 * dropped, so a slow consumer cannot stall the feed; a pop of an empty queue gives null.
 */
public class NoLockMDQueue {
	private final ConcurrentLinkedQueue<OEvvetiaMarketData_Rec> queue = new ConcurrentLinkedQueue<OEvvetiaMarketData_Rec>();
	private final AtomicInteger size = new AtomicInteger();
	private final int capacity;

	public NoLockMDQueue(int capacity) {
		this.capacity = capacity;
	}

	/** False when the queue is full or rec is null. */
	public boolean PushElement(OEvvetiaMarketData_Rec rec) {
		if (rec == null || size.get() >= capacity)
			return false;
		queue.offer(rec);
		size.incrementAndGet();
		return true;
	}

	/** The oldest record, or null when empty. */
	public OEvvetiaMarketData_Rec PopElement() {
		OEvvetiaMarketData_Rec rec = queue.poll();
		if (rec != null)
			size.decrementAndGet();
		return rec;
	}

	public int getSize() {
		return size.get();
	}
}
