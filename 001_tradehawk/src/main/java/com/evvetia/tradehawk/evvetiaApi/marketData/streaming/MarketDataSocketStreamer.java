package com.evvetia.tradehawk.evvetiaApi.marketData.streaming;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvetia.tradehawk.evvetiaApi.OEvvetiaAPI;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.util.NoLockMDQueue;
import com.evvetia.tradehawk.util.QuoteMapper;
import com.evvetia.tradehawk.util.Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * The broker's stock and option market data stream: a websocket client on the
 * "broker.stream.url" setting. Each connection first opens a stream session
 * (OEvvetiaAPI.getStreamParams) and then sends {"symbols":[...],"sessionid":"..."}, again whenever
 * the symbol set changes. Every event received is pushed as an OEvvetiaMarketData_Rec into the
 * queue the client's MarketDataHandler drains. Quote snapshots of the subscribed symbols are pushed
 * too, so panels fill in before the first trade arrives.
 */
public class MarketDataSocketStreamer implements DisconnectEvent {
    /**
     * Shared by all streamers. ACCEPT_SINGLE_VALUE_AS_ARRAY lets a lone value fill a List field
     * where an array is expected.
     */
    public static ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
    /**
     * Counts reconnects in a row. onOpen resets it, and so does subscribe when no connection is
     * open.
     */
    private static final int MAX_ATTEMPTS = 50;
    /**
     * Symbols per quote request. For example, 650 symbols go out as 300, 300 and 50.
     */
    private static final int MAX_SNAPSHOT = 300;

    /**
     * Written by subscribe and read by SnapShoter. Each entry holds the whole symbol set, so only
     * the newest one matters.
     */
    private final Vector<String> requests = new Vector<String>();
    private final NoLockMDQueue stockQueue;
    /**
     * Keyed and valued by the upper-case symbol. Duplicates collapse, and the sorted order keeps
     * the joined string stable for the equality check in subscribe.
     */
    private final Map<String, String> symbols = new TreeMap<>();
    /**
     * Read outside the lock by onClose, subscribe and the connect thread.
     */
    private volatile Streamer streamer = null;
    /**
     * The last joined symbol string sent or meant for the stream. An unchanged set is not sent
     * again.
     */
    private String subscription = "";
    private final SnapShoter snapShoter;
    /**
     * Keeps a second session request from starting while one is still pending.
     */
    private volatile boolean connecting = false;
    private int connectionAttempt = 0;

    /**
     * Sends the newest queued subscription string as quote snapshots, one request at a time.
     */
    public class SnapShoter extends Thread {

        public SnapShoter() {
            setDaemon(true);
            setName("SnapShoter stocks");
        }

        public void run() {
            while (true) {
                try {
                    if (requests.size() > 0) {
                        // Older strings are dropped, because the newest one already holds the full
                        // set.
                        String str = requests.get(requests.size() - 1);
                        requests.clear();
                        requestSnapshot(str);
                    }
                    // At most one snapshot round per second.
                    sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt is the only way this thread ends.
                    return;
                } catch (Exception e) {
                    Util.handleException(e);
                }
            }
        }
    }

    public class Streamer extends WebSocketClient {
        private final String sessionid;
        private final DisconnectEvent de;

        public Streamer(URI serverURI, String sessionid, DisconnectEvent de) {
            super(serverURI);
            this.sessionid = sessionid;
            this.de = de;
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            // A good open gives later drops the full MAX_ATTEMPTS again.
            connectionAttempt = 0;
            // Also sends symbols that changed while the socket was still opening.
            sendSubscription();
        }

        /**
         * Sends the whole current symbol set; the server replaces the previous subscription.
         */
        public void sendSubscription() {
            try {
                Map<String, Object> msg = new LinkedHashMap<>();
                msg.put("symbols", subscribedSymbols());
                msg.put("sessionid", sessionid);
                send(mapper.writeValueAsString(msg));
            } catch (Exception e) {
                Util.handleException(e);
            }
        }

        @Override
        public void onMessage(String message) {
            try {
                if (message == null || message.trim().isEmpty())
                    return;
                // An expired session is closed; onClose then opens a new session.
                if (message.indexOf("session not found") >= 0) {
                    close();
                    return;
                }
                // Events without a symbol are dropped below, so every queued stream event has one.
                OEvvetiaMarketData_Rec event = mapper.readValue(message, OEvvetiaMarketData_Rec.class);
                if (event == null || event.getSymbol() == null)
                    return;
                stockQueue.PushElement(event);
            } catch (Exception e) {
                Util.handleException(e);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            System.err.println("Market data stream closed by " + (remote ? "remote peer" : "us")
                    + " Code: " + code + " Reason: " + reason);
            // Only the current connection reconnects; a replaced one just goes away.
            if (streamer == this)
                de.disconnectEvent();
        }

        @Override
        public void onError(Exception e) {
            // Only logs. Reconnecting is left to onClose.
            System.err.println("Market data stream error: " + e.getMessage());
        }
    }

    public MarketDataSocketStreamer(NoLockMDQueue q) {
        stockQueue = q;
        snapShoter = new SnapShoter();
        snapShoter.start();
    }

    public Streamer getStreamer() {
        return streamer;
    }

    /**
     * Reconnects after a pause with a new session, up to MAX_ATTEMPTS times in a row.
     */
    @Override
    public void disconnectEvent() {
        // The lock covers the counter and the reset of streamer; the wait happens outside it. With
        // no symbols there is nothing to reconnect for.
        synchronized (this) {
            streamer = null;
            if (symbols.isEmpty() || connectionAttempt >= MAX_ATTEMPTS)
                return;
            connectionAttempt++;
        }
        Thread t = new Thread(() -> {
            try {
                // A 5 second pause between tries, so 50 tries take at least 250 seconds.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
            openStreamer();
        }, "Market data reconnect");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Opens a session and connects off the caller's thread; does nothing while a connection is
     * being opened or is open.
     */
    private synchronized void openStreamer() {
        // An open or opening socket makes this a no-op.
        if (connecting || (streamer != null && !streamer.isClosed()))
            return;
        connecting = true;
        Thread t = new Thread(() -> {
            try {
                OEvvetiaStreaming_Rec rec = OEvvetiaAPI.getStreamParams();
                // No session counts as a failed try. connecting is cleared first so the retry's
                // openStreamer is not blocked.
                if (rec == null || rec.getStream() == null || rec.getStream().getSessionid() == null) {
                    connecting = false;
                    disconnectEvent();
                    return;
                }
                Streamer s = new Streamer(new URI(Util.getSetting("broker.stream.url")),
                        rec.getStream().getSessionid(), this);
                // Set before connect, so this socket's onClose sees streamer == this and can
                // reconnect.
                streamer = s;
                // Cleared only after streamer is set, so a concurrent call sees the new socket and
                // returns.
                connecting = false;
                s.connect();
            } catch (Exception e) {
                // A failure here schedules no retry; the next subscribe opens again.
                connecting = false;
                Util.handleException(e);
            }
        }, "Market data connect");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Locked so the set is not changed while being read.
     */
    private synchronized List<String> subscribedSymbols() {
        List<String> list = new ArrayList<>();
        for (String s : symbols.values()) {
            // Short symbols with digits are skipped, as in the other streamers.
            if ((s.length() < 7) && s.matches(".*\\d.*"))
                continue;
            list.add(s);
        }
        return list;
    }

    /**
     * Adds a comma separated list; once the command center has loaded, the stream is updated
     * straight away (before that CommandCenter subscribes once for all).
     */
    public synchronized void addSymbols(String s) {
        // Items are trimmed and upper-cased, and blank items are ignored. Adding a symbol already
        // present changes nothing.
        for (String str : s.split(",")) {
            if (str.trim().length() > 0)
                symbols.put(str.trim().toUpperCase(), str.trim().toUpperCase());
        }
        // Before the command center loads, symbols only collect here.
        if (Util.hasCommandCenterLoaded)
            subscribe();
    }

    /**
     * The stream keeps the old set until the next subscribe.
     */
    public synchronized void delSymbols(String s) {
        for (String str : s.split(","))
            symbols.remove(str.trim().toUpperCase());
    }

    /**
     * Removes every symbol that contains one of the given texts, so a root also clears its options.
     */
    public synchronized void delAllOptionSymbols(String s) {
        // Matches by substring on the upper-case keys, using the text as given. An empty item, as
        // in "A,,B", matches every key and clears the whole set. The stream is not updated here.
        for (String str : s.split(",")) {
            Iterator<Map.Entry<String, String>> it = symbols.entrySet().iterator();
            while (it.hasNext()) {
                if (it.next().getKey().contains(str))
                    it.remove();
            }
        }
    }

    /**
     * Queues a snapshot of all symbols and sends a changed symbol set to the stream, opening the
     * connection when there is none.
     */
    public synchronized void subscribe() {
        // While paused, nothing is queued or sent.
        if (Util.pauseFeed)
            return;

        String tmp = String.join(",", subscribedSymbols());
        // An empty set opens nothing, and an open stream keeps its previous symbols.
        if (tmp.length() < 1)
            return;

        // A snapshot is queued on every call, even when the set is unchanged.
        requests.add(tmp);

        // Local copy, since the field may change on other threads.
        Streamer s = streamer;
        if (s == null || s.isClosed()) {
            subscription = tmp;
            // An explicit subscribe gets a fresh run of attempts.
            connectionAttempt = 0;
            openStreamer();
        } else if (!subscription.equals(tmp)) {
            subscription = tmp;
            // A connection still opening sends the symbols from onOpen.
            if (s.isOpen())
                s.sendSubscription();
        }
    }

    /**
     * A quote that fails to map is skipped alone; the rest are still queued.
     */
    public void snapShot(OEvvetiaQuotes_Rec rec) {
        if (rec == null || rec.getQuotes() == null || rec.getQuotes().getQuote() == null)
            return;

        QuoteMapper qm = new QuoteMapper();
        for (Quote quote : rec.getQuotes().getQuote()) {
            try {
                stockQueue.PushElement(qm.mapToMDRec(quote));
            } catch (Exception e) {
                Util.handleException(e);
            }
        }
    }

    /**
     * Requests quotes in batches of MAX_SNAPSHOT symbols.
     */
    public void requestSnapshot(String csv) {
        // Runs on the SnapShoter thread. Blank items are skipped.
        List<String> batch = new ArrayList<>();
        for (String s : csv.split(",")) {
            if (s.trim().isEmpty())
                continue;
            batch.add(s.trim());
            if (batch.size() >= MAX_SNAPSHOT) {
                snapShot(OEvvetiaAPI.getQuotesPost(String.join(",", batch)));
                batch.clear();
            }
        }
        if (!batch.isEmpty())
            snapShot(OEvvetiaAPI.getQuotesPost(String.join(",", batch)));
    }
}
