package com.evvetia.tradehawk;

import java.nio.file.Paths;

import stubs.backend.BackendServer;
import stubs.broker.BrokerServer;

/** Starts the broker and backend stand-ins once per test JVM, on the ports the surefire settings name. */
public final class TestServers {

	/**
	 * Guarded by start's class lock and set only after both servers are up, so a start that throws
	 * is tried again by the next caller.
	 */
	private static boolean started;

	private TestServers() {
	}

	public static synchronized void start() {
		if (started)
			return;
		java.nio.file.Path data = Paths.get(System.getProperty("stubs.data", "../stubs/data"));
		BrokerServer.start(Integer.getInteger("test.broker.port"), Integer.getInteger("test.stream.port"), data);
		BackendServer.start(Integer.getInteger("test.backend.port"), Integer.getInteger("test.md.port"), data);
		started = true;
	}
}
