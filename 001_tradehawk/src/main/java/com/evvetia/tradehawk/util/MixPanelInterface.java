package com.evvetia.tradehawk.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Usage analytics: each event is posted as one JSON object to analytics.url of the settings file,
 * on a background thread. Callers never wait and never see a failure; when the service is down
 * or the backlog is full, events are dropped.
 */
public class MixPanelInterface {
	private static final Logger LOG = Logger.getLogger(MixPanelInterface.class.getName());
	private static final ObjectMapper mapper = new ObjectMapper();
	/**
	 * One daemon thread sends events in order, with a backlog of 500. When the backlog is full,
	 * DiscardPolicy silently drops the new event. Events still pending at exit are lost.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
			new ArrayBlockingQueue<Runnable>(500), r -> {
				Thread t = new Thread(r, "Analytics");
				t.setDaemon(true);
				return t;
			}, new ThreadPoolExecutor.DiscardPolicy());

	/** A usage event, e.g. a tab or button name. */
	public void addEvent(String event) {
		send(event, null);
	}

	/** A sent order: its duration, broker order id, class, type and side. */
	public void addTradeEvent(String duration, String orderId, String orderClass, String type, String side) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("duration", duration);
		p.put("orderId", orderId);
		p.put("class", orderClass);
		p.put("type", type);
		p.put("side", side);
		send("trade", p);
	}

	private void send(String event, Map<String, Object> properties) {
		try {
			final Map<String, Object> e = new LinkedHashMap<String, Object>();
			e.put("event", event);
			// The time the event happened, not the time it is sent.
			e.put("time", System.currentTimeMillis());
			// Null until broker settings exist.
			e.put("traderId", Util.userSettings.getBrokerInfo() == null ? null : Util.userSettings.getBrokerInfo().getTraderId());
			e.put("mode", Util.isPaperTrading ? "paper" : "live");
			e.put("partnerId", Util.partnerId);
			e.put("version", Util.version);
			if (properties != null)
				e.put("properties", properties);
			// The event is built on the caller's thread, so it records the state at that moment;
			// only the HTTP post runs in the background.
			executor.execute(() -> post(e));
		} catch (Throwable t) {
			Util.handleException(t);
		}
	}

	private void post(Map<String, Object> event) {
		try {
			// Read for each event, so with analytics.url unset, events are dropped without opening
			// a connection.
			String url = Util.getSetting("analytics.url");
			if (url == null || url.isEmpty())
				return;
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(5000);
			c.setReadTimeout(5000);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(mapper.writeValueAsString(event).getBytes(StandardCharsets.UTF_8));
			}
			// Waits for the reply, for at most the 5-second read timeout.
			int code = c.getResponseCode();
			if (code / 100 != 2)
				LOG.fine("Analytics event refused with HTTP " + code);
			c.disconnect();
		} catch (Throwable t) {
			LOG.log(Level.FINE, "Analytics event not sent", t);
		}
	}
}
