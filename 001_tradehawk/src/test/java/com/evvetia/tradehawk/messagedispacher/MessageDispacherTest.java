/*
 * Checks MessageDispacher, a thread that hands posted messages to its listeners: the order of
 * delivery, that addMessage returns while a listener is still busy, that listener changes made
 * during a delivery apply from the next message, and that throwing listeners do not stop it.
 * Listeners record "name:data" strings in got, and next reads them, failing after 5 s without one.
 */
package com.evvetia.tradehawk.messagedispacher;

import static com.evvetia.tradehawk.messagedispacher.MessageDispacherMessageType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MessageDispacherTest {

	/**
	 * A new dispatcher for each test; stop interrupts its thread afterwards.
	 */
	private final MessageDispacher d = new MessageDispacher();
	private final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<>();

	@AfterEach
	void stop() {
		d.interrupt();
	}

	/** The next n deliveries, waiting up to 5 s for each. */
	private List<String> next(int n) throws InterruptedException {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			String s = got.poll(5, TimeUnit.SECONDS);
			assertNotNull(s, "delivery " + i + " missing after " + out);
			out.add(s);
		}
		return out;
	}

	private IDispachMessages recorder(String name) {
		return item -> got.add(name + ":" + item.getData());
	}

	@Test
	void deliversInOrderToEachListenerOnItsOwnThread() throws Exception {
		d.start();
		// A second start must not throw, which a plain Thread.start would.
		assertDoesNotThrow(d::start);
		// Listener A holds the dispatcher inside message "1" until the latch is released or 5 s
		// pass.
		CountDownLatch release = new CountDownLatch(1);
		d.addListener(item -> {
			// Adds "@wrong-thread" whenever the call is not made on the dispatcher's own thread.
			got.add("A:" + item.getData() + (Thread.currentThread() == d ? "" : "@wrong-thread"));
			if ("1".equals(item.getData()))
				assertDoesNotThrow(() -> release.await(5, TimeUnit.SECONDS));
		});
		d.addListener(recorder("B"));
		d.addMessage(MSG_NEW_ORDER, "1");
		// Only A:1 so far, since A is still blocked before B is handed message 1.
		assertEquals(List.of("A:1"), next(1));
		// the dispatcher is held inside a listener: posting must still return at once
		long t0 = System.nanoTime();
		d.addMessage(MSG_ORDER_CHANGED, "2");
		d.addMessage(MSG_POSITION_CHANGED, "3");
		// Both posts must return in under 1 s while the dispatcher is still held.
		assertTrue(System.nanoTime() - t0 < TimeUnit.SECONDS.toNanos(1));
		release.countDown();
		// After release, B finishes message 1, then messages 2 and 3 each go to A and then to B.
		assertEquals(List.of("B:1", "A:2", "B:2", "A:3", "B:3"), next(5));
	}

	@Test
	void listenersAddedOrRemovedDuringDeliveryTakeEffectForTheNextMessage() throws Exception {
		IDispachMessages late = recorder("late");
		d.addListener(new IDispachMessages() {
			@Override
			public void onNewMessage(MessageDispacherQueueItem item) {
				got.add("first:" + item.getData());
				// These changes are made during delivery of "1": first gets nothing after it, and
				// late starts with "2".
				d.addListener(late);
				d.removeListener(this);
			}
		});
		d.start();
		d.addMessage(MSG_NEW_ORDER, "1");
		d.addMessage(MSG_NEW_ORDER, "2");
		d.addMessage(MSG_NEW_ORDER, "3");
		assertEquals(List.of("first:1", "late:2", "late:3"), next(3));
		// No delivery within 200 ms, so first was removed and late was not called twice.
		assertNull(got.poll(200, TimeUnit.MILLISECONDS));
	}

	@Test
	void aThrowingListenerDoesNotStopDelivery() throws Exception {
		// One listener throws a RuntimeException, one throws an Error on "1", and recorder ok must
		// still get both messages with the thread alive.
		d.addListener(item -> {
			throw new IllegalStateException("listener fault");
		});
		d.addListener(item -> {
			if ("1".equals(item.getData()))
				throw new AssertionError("an Error too");
		});
		d.addListener(recorder("ok"));
		d.start();
		d.addMessage(MSG_NEW_POSITION, "1");
		d.addMessage(MSG_NEW_POSITION, "2");
		assertEquals(List.of("ok:1", "ok:2"), next(2));
		assertTrue(d.isAlive());
	}
}
