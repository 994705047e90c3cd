/*
 * Keeps a set of market-data symbols subscribed on a WebSocket feed and, alongside it, fetches
 * quote snapshots over HTTP, pushing both kinds of record into one shared NoLockMDQueue. The outer
 * class owns the symbol map; addSymbols, delSymbols and delAllOptionSymbols change it, and
 * subscribe turns it into a comma list, queues that list in requests and then either sends a
 * symbol message on the open Streamer or replaces and connects a new one. SnapShoter is a daemon
 * thread that turns queued or polled symbol lists into requestSnapshot calls on short-lived worker
 * threads. Streamer parses each incoming message into a record for the queue and calls
 * disconnectEvent on close, error or a "session not found" message, which builds a fresh Streamer
 * and calls subscribe again.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.streaming;

import com.alee.managers.notification.NotificationManager;
import com.alee.managers.notification.WebNotification;
import com.alee.utils.CoreSwingUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvetia.tradehawk.tradehawkApi.THAPI;
import com.evvetia.tradehawk.evvetiaApi.APIReturnRec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.OEvvetiaQuotes_Rec;
import com.evvetia.tradehawk.evvetiaApi.marketData.quotes.Quote;
import com.evvetia.tradehawk.util.NoLockMDQueue;
import com.evvetia.tradehawk.util.QuoteMapper;
import com.evvetia.tradehawk.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class THIndexMarketDataSocketStreamer extends Thread implements DisconnectEvent {
    /**
     * Shared by every Streamer and snapshot path; ACCEPT_SINGLE_VALUE_AS_ARRAY lets a single JSON
     * value fill a list field.
     */
    public static ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
    /**
     * Subscription strings queued by subscribe; SnapShoter.process uses only the newest entry and
     * clears the rest.
     */
    private Vector<String> requests = new Vector<String>();
    private NoLockMDQueue stockQueue = null;

    /**
     * Key and value are both the trimmed, upper-cased symbol, and the TreeMap keeps them sorted;
     * this same map instance is handed to each Streamer, so later edits show up in the next
     * message it builds.
     */
    private Map<String, String> symbols = new TreeMap<>();
    /**
     * Filled by addSymbols and cleared by subscribe once it has built a non-empty list.
     */
    private Map<String, String> newSymbols = new TreeMap<>();
    private Streamer streamer = null;
    /**
     * Last comma list that subscribe acted on; disconnectEvent sets it to " " so the next
     * subscribe never matches it and resends.
     */
    private String subscription = "";
    private SnapShoter snapShoter;
    private URI uri;
    /**
     * Incremented only on the developer reconnect path in subscribe; disconnectEvent rebuilds only
     * while it is at most MAX_ATTEMPTS.
     */
    private int connectionAttempt=0;
    int MAX_ATTEMPTS=50;

    public class SnapShoter extends Thread {

        /**
         * Cleared before a worker starts and set back to that worker's requestSnapshot result, so
         * process starts a new snapshot only after the previous one reported true.
         */
        private volatile boolean ready = true;

        public SnapShoter() {
            setDaemon(true);
            setName("SnapShoter");
        }

        /**
         * The mode is chosen once when the thread starts: queued requests outside paper trading,
         * timed polling in paper trading.
         */
        public void run() {
            try {
                if ( !Util.isPaperTrading )
                    process();
                else
                    processSnapshots();

            } catch (Exception e) {
                Util.handleException(e);
            }
        }

        /**
         * Joins the map values with commas, without quotes, e.g. {AAPL=AAPL, SPX=SPX} gives
         * "AAPL,SPX"; the substring drops the trailing comma, and an empty map returns "" before
         * lastIndexOf could be -1.
         */
        public String mapToString(Map<String, String> map) {
            if (map.size() == 0)
                return "";

            StringBuilder mapAsString = new StringBuilder("");
            for (String key : map.keySet()) {

                mapAsString.append(map.get(key) + ",");
            }
            return mapAsString.toString().substring(0, mapAsString.lastIndexOf(","));
        }

        //
        // Polls snapshots of all symbols every few seconds when paper trading.
        //
        private void processSnapshots() {
            while (true) {
                // Rebuilds the list every cycle, so symbols added or removed since the last cycle
                // take effect in the next poll.
                String symbolsStr = mapToString(symbols).replace(" ", "");

                if (symbolsStr.length() > 0) {
                    // Each poll runs on its own daemon thread so a slow request never delays the
                    // five-second loop.
                    Thread t = new Thread() {
                        public void run() {
                            requestSnapshot(symbolsStr);
                        }
                    };
                    t.setDaemon(true);
                    t.start();
                }

                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    Util.handleException(e);
                }
            }
        }

        /**
         * A single poll of the current symbols, invoked from subscribe in paper trading when the
         * list has changed.
         */
        public synchronized void singleSnapshot() {
            String symbolsStr = mapToString(symbols).replace(" ", "");

            if (symbolsStr.length() > 0) {
                Thread t = new Thread() {
                    public void run() {
                        requestSnapshot(symbolsStr);
                    }
                };
                t.setDaemon(true);
                t.start();
            }
        }

        /**
         * Checks once a second for a queued subscription while no snapshot is running.
         */
        private void process() {
            while (true) {

                if ((requests.size() > 0)
                        && (ready)) {
                    ready = false;
                    // Only the newest string is fetched; three quick subscribe calls between
                    // checks produce one snapshot of the last list.
                    final String str = requests.get(requests.size() - 1);

                    requests.clear();

                    Thread t = new Thread() {
                        public void run() {
                            ready = requestSnapshot(str);
                        }
                    };
                    t.setDaemon(true);
                    t.start();
                }

                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    Util.handleException(e);
                }
            }
        }

    }

    /**
     * WebSocket client for the index feed; each instance is built with the outer symbol map and
     * the listener to notify when the connection is lost.
     */
    public class Streamer extends WebSocketClient {

        BufferedReader rd = null;
        InputStreamReader isr = null;
        boolean done = false;
        HttpClient client = null;
        HttpResponse response = null;
        /**
         * Replaced in the constructor by the outer class's map, not a copy.
         */
        Map<String, String> symbols = new TreeMap<>();
        String sessionid;
        String tsessionid = null;
        long messageArrivalTime = 0;
        DisconnectEvent de;
        boolean connectionAlive;
        Timer timer = new Timer(true);

        public Streamer(URI serverURI, Map<String, String> symbols,DisconnectEvent de) {
            super(serverURI);
            this.symbols = symbols;
            this.de=de;
            messageArrivalTime = 0;
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            try {
                if ((symbols != null) && (symbols.size() > 0)) {
                    if (Util.isDeveloper) {
                        send("{\"symbols\": [" + mapToString(symbols).replace(" ", "") + "] }");
                    } else if ( !Util.isPaperTrading )
                        send("{\"symbols\": [" + mapToString(symbols).replace(" ", "") + "] }");
                }
            } catch (Exception e) {
                Util.handleException(e);
            }
        }

        public long getMessageArrivalTime() {
            return messageArrivalTime;
        }

        @Override
        public synchronized void onMessage(String message) {
            messageArrivalTime = System.currentTimeMillis();

            try {

                // A lost server session hands control to disconnectEvent, which builds a new
                // Streamer and resubscribes.
                if ( message!=null )
                    if ( message.indexOf("session not found") >= 0 ) {
                        de.disconnectEvent();
                        return;
                    }

                // Server housekeeping texts carry no market data and are skipped before parsing.
                if ( message.contentEquals("one-time message from server") )
                    return;

                if ( message.indexOf("server periodic message") >= 0 )
                    return;

                // Empty-string JSON is read as null, which the null check below drops.
                mapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);
                OEvvetiaMarketData_Rec event = mapper.readValue(message, OEvvetiaMarketData_Rec.class);

                if (event == null)
                    return;

                // Records without a symbol cannot be routed and are dropped.
                if (event.getSymbol() == null)
                    return;

                // Streamed records share this queue with snapshot records from snapShot.
                stockQueue.PushElement(event);

            } catch (Exception e) {
                Util.handleException(e);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            System.err.println("Index Feed Connection closed by "
                    + (remote ? "remote peer" : "us") + " Code: " + code
                    + " Reason: " + reason);
            timer.cancel();
            de.disconnectEvent();
        }

        @Override
        public void onError(Exception e) {
            System.err.println("Error Exception: " + e.getMessage());
            de.disconnectEvent();
        }

        /**
         * Builds quoted entries for the JSON message, skipping keys under 15 trimmed characters
         * that contain a digit and keys of exactly 9 characters: "SPX" gives "\"SPX\"", while
         * "AB1" and "ABCDEFGHI" are left out. If every key is skipped, lastIndexOf returns -1 and
         * substring throws, which both callers catch.
         */
        public String mapToString(Map<String, String> map) {
            if (map.size() == 0)
                return "";

            StringBuilder mapAsString = new StringBuilder("");
            for (String key : map.keySet()) {
                if (((key.trim().length() < 15) && key.matches(".*\\d.*"))
                        || (key.trim().length() == 9))
                    continue;


                mapAsString.append("\"" + map.get(key) + "\",");
            }
            return mapAsString.toString().substring(0, mapAsString.lastIndexOf(","));
        }
    }

    /**
     * Always starts SnapShoter; outside paper trading it builds the URI and an unconnected
     * Streamer, so the first subscribe finds it closed and connects a fresh one. The thread
     * started here has an empty run.
     */
    public THIndexMarketDataSocketStreamer(NoLockMDQueue q) {
        stockQueue = q;

        snapShoter = new SnapShoter();
        snapShoter.start();

        if ( !Util.isPaperTrading ) {
            uri = openConnection();
            streamer = new Streamer(uri, symbols,this);
            this.start();
        }
    }

    @Override
    public void disconnectEvent() {
        System.gc();

        if ( connectionAttempt <= MAX_ATTEMPTS ) {
            subscription = " ";

            uri = openConnection();
            streamer = new Streamer(uri, symbols, this);
            subscribe();
        }
    }

    public Streamer getStreamer() {
        return streamer;
    }

    /**
     * Reads the feed address from the backend.md.url setting; returns null if it is not a valid
     * URI.
     */
    private URI openConnection() {

        try {
            return new URI(Util.getSetting("backend.md.url"));
        } catch (URISyntaxException e) {
            Util.handleException(e);
            return null;
        }

    }


    public void run() {
    }

    /**
     * Splits on commas, trims and upper-cases each piece, e.g. "spx, vix" adds SPX and VIX; once
     * symbols holds 1200 entries further new pieces are refused, and re-adding an existing symbol
     * replaces its entry.
     */
    public synchronized void addSymbols(String s) {
        String[] tmp = s.split(",");

        boolean tooManySymbols = false;

        for (String str : tmp) {
            if (str.trim().length() > 0)
                if (symbols.size() < 1200) {
                    symbols.put(str.trim().toUpperCase(), str.trim().toUpperCase());
                    newSymbols.put(str.trim().toUpperCase(), str.trim().toUpperCase());
                } else {
                    tooManySymbols = true;
                }
        }

        if ( tooManySymbols ) {
            CoreSwingUtils.invokeOnEventDispatchThread( new Runnable() {
                public void run() {
                    // Throttles the notice: a zero counter shows it and sets 1, later overflowing
                    // calls count 2 to 21 and then reset to 0, so one notice appears per 21
                    // overflowing calls.
                    if ( Util.tooManySymbolsCounter1 != 0 )  {
                        Util.tooManySymbolsCounter1++;
                        if ( Util.tooManySymbolsCounter1 > 20 )
                            Util.tooManySymbolsCounter1 = 0;
                        return;
                    }
                    Util.tooManySymbolsCounter1++;

                    final WebNotification i = NotificationManager.showNotification("Too many symbols.  Please reduce the number of symbols\n by selecting less expirations \nor by limiting the number of strikes.");
                    i.setDisplayTime(10000);
                    i.setAnimate(true);
                    i.setFadeStepSize(0.01f);
                }
            });
        }

        // Runs even if nothing was added; subscribe itself skips unchanged lists.
        subscribe();
    }

    /**
     * Removes exact trimmed, upper-cased keys only; nothing is resent, so the feed keeps the old
     * list until the next subscribe.
     */
    public synchronized void delSymbols(String s) {

        String[] tmp = s.split(",");
        for (String str : tmp) {
            if (symbols.containsKey(str.trim().toUpperCase())) {
                symbols.remove(str.trim().toUpperCase());
            }
        }

    }

    /**
     * Removes every key containing any piece as a substring, untrimmed and case-sensitive, so
     * "SPX" also removes longer keys that contain SPX; no subscribe follows.
     */
    public synchronized void delAllOptionSymbols(String s) {

        String[] tmp = s.split(",");
        for (String str : tmp) {

            Iterator<Map.Entry<String, String>> it = symbols.entrySet()
                    .iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                if (entry.getKey().contains(str)) {
                    it.remove();
                }
            }

        }

    }

    /**
     * Maps each quote with QuoteMapper and pushes it; a quote that fails is reported and the rest
     * still go; a null record, quotes object or list pushes nothing.
     */
    public void snapShot(OEvvetiaQuotes_Rec rec) {

        long start = System.currentTimeMillis();

        if ( rec == null )
            return;

        if ( rec.getQuotes() == null )
            return;

        List<Quote> events = rec.getQuotes().getQuote();

        if (events == null)
            return;

        QuoteMapper qm = new QuoteMapper();
        for (Quote event : events)
            try {
                stockQueue.PushElement(qm.mapToMDRec(event));
            } catch (Exception e) {
                Util.handleException(e);
            }
    }

    /**
     * Returns null when the token is expired or empty; otherwise POSTs the form pairs to
     * Util.behawkMDUrl plus endPoint with a bearer token and returns the whole body, or "" after
     * an exception.
     */
    private synchronized String postTHRequest(String endPoint,List<NameValuePair> nvps) {
        String resp = "";

        try {
            if (Util.tokenExpired)
                return null;

            if ( Util.getTHToken("admin","admin").trim().length() <= 0 ) {
                String tmp="<font color=#85C1E9>ERROR</font><br>";
                tmp += "<font color=#E74C3C>System not authorized.</font> <br>";

                return null;
            }

            APIReturnRec ret=new APIReturnRec();


            String url = Util.behawkMDUrl;
            url += endPoint;

            RequestBuilder builder = RequestBuilder.post(url);

            // Without parameters the request carries an explicit zero Content-Length header.
            if ( nvps != null ) {

                for ( NameValuePair nvp : nvps ) {
                    builder.addParameter(nvp);
                }
            } else
                builder.addHeader("Content-Length", "0");

            builder.addHeader("Accept", "application/json");
            builder.addHeader("Authorization", "Bearer " + Util.getTHToken("admin","admin")  );

            HttpUriRequest post =builder.build();

            HttpClient client = HttpClientBuilder.create().build();


            HttpResponse response = client.execute(post);

            ret.statusCode = response.getStatusLine().getStatusCode();

            resp = EntityUtils.toString(response.getEntity());

            return resp;
        } catch ( Exception e) {
            Util.handleException(e);

            Util.checkTokenExpired(resp);

            return "";

        }
    }


    /**
     * Same request as postTHRequest, but returns only the first line of the body with quoted
     * "null" turned into JSON null, e.g. {"a":"null"} becomes {"a":null}; an empty body returns
     * "".
     */
    private synchronized String postRequest(String endPoint,List<NameValuePair> nvps) {
        String line = "";

        try {
            if ( Util.tokenExpired )
                return null;

            if ( Util.getTHToken("admin","admin").trim().length() <= 0 ) {
                String tmp="<font color=#85C1E9>ERROR</font><br>";
                tmp += "<font color=#E74C3C>System not authorized.</font> <br>";

                return null;
            }

            APIReturnRec ret=new APIReturnRec();


            String url = Util.behawkMDUrl;
            url += endPoint;

            RequestBuilder builder = RequestBuilder.post(url);

            if ( nvps != null ) {

                for ( NameValuePair nvp : nvps ) {
                    builder.addParameter(nvp);
                }
            } else
                builder.addHeader("Content-Length", "0");

            builder.addHeader("Accept", "application/json");
            builder.addHeader("Authorization", "Bearer " + Util.getTHToken("admin","admin")  );

            HttpUriRequest post =builder.build();

            HttpClient client = HttpClientBuilder.create().build();

            HttpResponse response = client.execute(post);

            ret.statusCode = response.getStatusLine().getStatusCode();

            BufferedReader rd = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));

            StringBuffer result = new StringBuffer();

            if ( (line = rd.readLine()) == null)
                return "";

            line = line.replaceAll("\"null\"", "null");

            return line;
        } catch ( Exception e) {
            Util.handleException(e);

            Util.checkTokenExpired(line);

            return "";

        }
    }

    /**
     * Delegates to THAPI.getQuotes with the comma list; returns null if that call throws.
     */
    public OEvvetiaQuotes_Rec getQuotes(String symbols) {

        long start = System.currentTimeMillis();

        OEvvetiaQuotes_Rec rec=null;

        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("symbols", symbols));
            nvps.add(new BasicNameValuePair("greeks", "false"));

            rec = THAPI.getQuotes(symbols);

        } catch (Exception e) {
            Util.handleException(e);
        }

        return rec;

    }

    /**
     * Returns false without fetching in paper trading; otherwise fetches and pushes, returning
     * true even when no quotes came back.
     */
    public boolean requestSnapshot(String tmp) {
        if(Util.isPaperTrading)
            return false;

        long start = System.currentTimeMillis();

        OEvvetiaQuotes_Rec rec = getQuotes(tmp);

        snapShot(rec);

        return true;
    }

    public synchronized void subscribe() {

        // While the feed is paused nothing is queued or sent.
        if(Util.pauseFeed )
            return;

        String tmp = "";
        for (Map.Entry<String, String> entry : symbols.entrySet()) {

            // Values under 7 trimmed characters that contain a digit are left out of the
            // comparison list, so "SPX" is kept and "AB12" is not; Streamer.mapToString applies a
            // different filter to what is actually sent.
            if (((entry.getValue().trim().length() < 7) && entry.getValue().matches(".*\\d+.*")))
                continue;

            tmp += entry.getValue() + ",";
        }


        tmp = tmp.replaceAll(" ", "");
        // An empty list returns before newSymbols is cleared.
        if (tmp.trim().length() < 1)
            return;

        newSymbols.clear();

        // An unchanged list only queues a snapshot request; no socket message is sent.
        if (subscription.equalsIgnoreCase(tmp)) {
            requests.add(tmp);
            return;
        }

        subscription = tmp;
        requests.add(tmp);

        if(Util.isPaperTrading)
            snapShoter.singleSnapshot();
        
        // In developer mode an open socket receives the full list again; otherwise a new Streamer
        // is built, the attempt counted and the connection started, with onOpen sending the list.
        if (Util.isDeveloper) {
            try {
                if (streamer.isOpen()) {
                    streamer.send("{\"symbols\": [" + streamer.mapToString(symbols).replace(" ", "") + "] }");
                } else {
                    if (streamer.isOpen()) {
                        streamer.close();
                    }

                    streamer = new Streamer(uri, symbols,this);
                    connectionAttempt++;
                    streamer.connect();
                }
            } catch (Exception e) {
                if (streamer!=null) {
                    streamer.close();
                }
                Util.handleException(e);
            }
        } else
        if ( !Util.isPaperTrading ) {
            // Outside paper trading the same resend-or-reconnect runs without counting attempts.
            try {
                if (streamer.isOpen())
                    streamer.send("{\"symbols\": [" + streamer.mapToString(symbols).replace(" ", "") + "] }");
                else {
                    streamer.close();
                    streamer = new Streamer(uri, symbols, this);
                    streamer.connect();
                }
            } catch (Exception e) {
                // Any failure closes the current socket, which leads to onClose and
                // disconnectEvent.
                streamer.close();
                Util.handleException(e);

            }
        }
    }

}
