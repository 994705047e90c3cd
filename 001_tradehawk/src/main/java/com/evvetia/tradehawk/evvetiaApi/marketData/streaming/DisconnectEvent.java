package com.evvetia.tradehawk.evvetiaApi.marketData.streaming;

/**
 * Told by a streaming socket client when its connection closed or failed, so the owner can open a
 * new one.
 */
public interface DisconnectEvent {
	/**
	 * Called from onClose. The streamer sleeps and reconnects on its own thread.
	 */
	void disconnectEvent();
}
