package com.evvetia.tradehawk.messagedispacher;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's message bus. addMessage queues and returns; one daemon thread delivers each message
 * to every listener in turn. Listeners may add or remove listeners, or post messages, while a
 * message is delivered (the list is copy-on-write). A listener's exception is logged and the
 * delivery goes on. start() may be called more than once.
 */
public class MessageDispacher extends Thread {
	private static final Logger LOG = Logger.getLogger(MessageDispacher.class.getName());
	private final LinkedBlockingQueue<MessageDispacherQueueItem> queue = new LinkedBlockingQueue<>();
	private final CopyOnWriteArrayList<IDispachMessages> listeners = new CopyOnWriteArrayList<>();
	/**
	 * Read and written only inside the synchronized start(). A second Thread.start would throw
	 * IllegalThreadStateException.
	 */
	private boolean started = false;

	public MessageDispacher() {
		setName("MessageDispacher");
		// Daemon, so messages still waiting in the queue do not keep the JVM alive.
		setDaemon(true);
	}

	@Override
	public synchronized void start() {
		if (started)
			return;
		started = true;
		super.start();
	}

	public void addListener(IDispachMessages listener) {
		if (listener != null)
			listeners.addIfAbsent(listener);
	}

	public void removeListener(IDispachMessages listener) {
		listeners.remove(listener);
	}

	public void addMessage(MessageDispacherMessageType msg, String data) {
		// The queue is unbounded, so offer never blocks and never refuses an item.
		queue.offer(new MessageDispacherQueueItem(msg, data));
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			MessageDispacherQueueItem item;
			try {
				item = queue.take();
			} catch (InterruptedException e) {
				// An interrupt ends the thread. Messages still queued are then never delivered.
				return;
			}
			for (IDispachMessages listener : listeners) {
				try {
					listener.onNewMessage(item);
				} catch (Throwable t) {
					LOG.log(Level.WARNING, "Listener " + listener.getClass().getName() + " failed on " + item.getMsg(), t);
				}
			}
		}
	}
}
