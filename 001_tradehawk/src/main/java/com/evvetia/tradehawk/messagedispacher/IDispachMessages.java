package com.evvetia.tradehawk.messagedispacher;

/**
 * A listener of the MessageDispacher. onNewMessage runs on the dispatcher thread, not the EDT:
 * listeners move UI work to the EDT themselves.
 */
public interface IDispachMessages {
	/**
	 * Called once per queued item for each registered listener, in the order the listeners were
	 * added.
	 */
	void onNewMessage(MessageDispacherQueueItem item);
}
