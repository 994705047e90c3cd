package com.evvetia.tradehawk.util;

import com.evvetia.tradehawk.evvetiaApi.marketData.streaming.OEvvetiaMarketData_Rec;

/**
 * Bounded, non-blocking queue of market-data records between the streamers (websocket and
 * snapshot threads) and one MarketDataHandler (see LockFreeQueue). A push into a full queue is
 * dropped, so a slow consumer cannot stall the feed.
 */
public class NoLockMDQueue extends LockFreeQueue<OEvvetiaMarketData_Rec> {

	/**
	 * The capacity bounds the backlog; beyond it the new record is dropped, not the oldest.
	 */
	public NoLockMDQueue(int capacity) {
		super(capacity);
	}
}
