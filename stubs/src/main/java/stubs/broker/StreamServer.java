// Stands in for the broker's streaming market data service (the Evvetia websocket at v1/markets/events):
// a client sends {"symbols":[...],"sessionid":"..."} with a session id from POST markets/events/session and
// gets one JSON event per message (types quote, trade, summary) for those symbols: their current quotes on
// each subscription, then events whenever a trade print moves an underlying (its options get fresh quotes
// and summaries). Options go out before their underlying and a quote before its trade, so a panel acting
// on the underlying's quote or trade finds the prices it reads already current.
package stubs.broker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import static stubs.broker.Market.JSON;

final class StreamServer extends WebSocketServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final Market market;
    private final Object lock;
    private final Predicate<String> session;

    StreamServer(int port, Market market, Object lock, Predicate<String> session) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.market = market;
        this.lock = lock;
        this.session = session;
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().startsWith("/v1/markets/events")) conn.close(1008, "unknown path");
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JsonNode m = MAPPER.readTree(message);
            if (!session.test(m.path("sessionid").asText())) {
                conn.send(JSON.objectNode().put("error", "session not found").toString());
                conn.close(1008, "session not found");
                return;
            }
            Set<String> symbols = new LinkedHashSet<>();
            JsonNode s = m.path("symbols");
            for (JsonNode n : s.isArray() ? s : MAPPER.createArrayNode().add(s.asText()))
                for (String sym : n.asText().split(",")) if (!sym.isBlank()) symbols.add(sym.trim().toUpperCase());
            conn.setAttachment(symbols);   // each message replaces the subscription
            List<String> out = new ArrayList<>();
            synchronized (lock) {
                for (String sym : symbols) if (market.get(sym) == null) events(sym, false, out);   // options first
                for (String sym : symbols) if (market.get(sym) != null) events(sym, true, out);
            }
            out.forEach(conn::send);
        } catch (Exception e) {
            conn.send(JSON.objectNode().put("error", "bad request: " + e.getMessage()).toString());
        }
    }

    /** Sends fresh events for a printed underlying and its subscribed options; caller holds the lock. */
    void publish(String underlying) {
        for (WebSocket conn : getConnections()) {
            Set<String> symbols = conn.getAttachment();
            if (symbols == null || !conn.isOpen()) continue;
            List<String> out = new ArrayList<>();
            for (String sym : symbols) {
                Market.Occ o = market.occ(sym);
                if (o != null && o.root().equals(underlying) && market.get(sym) == null) events(sym, false, out);
            }
            if (symbols.contains(underlying)) events(underlying, true, out);
            out.forEach(conn::send);
        }
    }

    /** quote, trade (stocks only) and summary events built from the symbol's current quote. */
    private void events(String symbol, boolean withTrade, List<String> out) {
        ObjectNode q = market.quote(symbol);
        if (q == null) return;
        boolean option = "option".equals(q.path("type").asText());
        String date = q.get("trade_date").asText();
        out.add(JSON.objectNode().put("type", "quote").put("symbol", symbol).put("bid", q.get("bid").asDouble())
                .put("bidsz", q.get("bidsize").asLong()).put("bidexch", q.get("bidexch").asText()).put("biddate", date)
                .put("ask", q.get("ask").asDouble()).put("asksz", q.get("asksize").asLong()).put("askexch", q.get("askexch").asText())
                .put("askdate", date).toString());
        if (withTrade && !option)
            out.add(JSON.objectNode().put("type", "trade").put("symbol", symbol).put("exch", q.get("exch").asText())
                    .put("price", q.get("last").asDouble()).put("size", q.get("last_volume").asLong())
                    .put("cvol", q.get("volume").asLong()).put("date", q.get("trade_date").asLong()).put("last", q.get("last").asDouble()).toString());
        ObjectNode summary = JSON.objectNode().put("type", "summary").put("symbol", symbol).put("open", q.get("open").asDouble())
                .put("high", q.get("high").asDouble()).put("low", q.get("low").asDouble()).put("prevClose", q.get("prevclose").asDouble()).put("close", q.get("last").asDouble());
        if (option) summary.put("openInterest", q.get("open_interest").asLong());
        out.add(summary.toString());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) { }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) System.err.println("broker stream: " + ex);
    }

    @Override
    public void onStart() { }
}
