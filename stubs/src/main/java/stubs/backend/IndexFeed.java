// Stands in for the program backend's index market-data websocket (backend.md.url, read by
// THIndexMarketDataSocketStreamer): a client sends {"symbols": ["SPX", ...]} and gets one JSON event per
// message (types trade, quote, summary, keyed like the broker stream's) for the symbols that have data: a
// snapshot on each subscription, then fresh events whenever a trade print (POST /stub/trade) moves one.
package stubs.backend;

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

import static stubs.backend.MarketData.JSON;

final class IndexFeed extends WebSocketServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final MarketData market;

    IndexFeed(int port, MarketData market) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.market = market;
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) { }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JsonNode s = MAPPER.readTree(message).path("symbols");
            Set<String> symbols = new LinkedHashSet<>();
            for (JsonNode n : s.isArray() ? s : MAPPER.createArrayNode().add(s.asText()))
                for (String sym : n.asText().split(",")) if (!sym.isBlank()) symbols.add(sym.trim().toUpperCase());
            conn.setAttachment(symbols);   // each message replaces the subscription
            List<String> out = new ArrayList<>();
            for (String sym : symbols) events(sym, out);
            out.forEach(conn::send);
        } catch (Exception e) {
            conn.send(JSON.objectNode().put("error", "bad request: " + e.getMessage()).toString());
        }
    }

    /** Sends the symbol's events to every client subscribed to it. */
    void publish(String symbol) {
        List<String> out = new ArrayList<>();
        events(symbol.toUpperCase(), out);
        for (WebSocket conn : getConnections()) {
            Set<String> symbols = conn.getAttachment();
            if (symbols != null && conn.isOpen() && symbols.contains(symbol.toUpperCase())) out.forEach(conn::send);
        }
    }

    /** trade, quote and summary events built from the symbol's current quote; none for an unknown symbol. */
    private void events(String symbol, List<String> out) {
        MarketData.Instrument in = market.get(symbol);
        if (in == null) return;
        ObjectNode q = market.quote(in);
        String date = q.get("trade_date").asText();
        out.add(JSON.objectNode().put("type", "trade").put("symbol", symbol).put("exch", q.get("exch").asText())
                .put("price", q.get("last").asDouble()).put("size", q.get("last_volume").asLong())
                .put("cvol", q.get("volume").asLong()).put("date", date).put("last", q.get("last").asDouble()).toString());
        out.add(JSON.objectNode().put("type", "quote").put("symbol", symbol).put("bid", q.get("bid").asDouble())
                .put("bidsz", q.get("bidsize").asLong()).put("bidexch", q.get("bidexch").asText()).put("biddate", date)
                .put("ask", q.get("ask").asDouble()).put("asksz", q.get("asksize").asLong()).put("askexch", q.get("askexch").asText())
                .put("askdate", date).toString());
        out.add(JSON.objectNode().put("type", "summary").put("symbol", symbol).put("open", q.get("open").asDouble())
                .put("high", q.get("high").asDouble()).put("low", q.get("low").asDouble())
                .put("prevClose", q.get("prevclose").asDouble()).toString());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) { }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) System.err.println("backend index feed: " + ex);
    }

    @Override
    public void onStart() { }
}
