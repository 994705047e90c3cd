// Stands in for the Evvetia broker REST API (the server OEvvetiaAPI, OEvvetiaAPI_NoStatic and the *Util.API
// holders call at broker.url, paths under v1/ plus v2/virtual/accounts) and starts the streaming stand-in.
// Every reply is single-line JSON (the client reads the first line only). Extra endpoint for tests/demos:
// POST /stub/trade (symbol, price, size) posts a trade print that moves the last price, fills resting
// orders that became marketable and goes out to stream subscribers.
package stubs.broker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import org.java_websocket.server.WebSocketServer;
import stubs.StandInServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubs.broker.Market.JSON;
import static stubs.broker.Market.NY;

public final class BrokerServer extends StandInServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final Pattern ACCOUNT = Pattern.compile("/v1/accounts/([^/]+)/(balances|positions|history|orders|gainloss)(?:/(\\d+))?");
    private static final Pattern WATCHLIST = Pattern.compile("/v1/watchlists(?:/([^/]+))?(/symbols(?:/([^/]+))?)?");

    private record Reply(int status, String body) {}

    private final Object lock = new Object();
    private final Market market;
    private final Accounts accounts;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();   // stream session id -> token
    private final StreamServer stream;
    private final int streamPort;

    private BrokerServer(int restPort, int streamPort, Path dataDir) throws IOException {
        super(restPort);
        this.streamPort = streamPort;
        market = new Market(dataDir);
        accounts = new Accounts(market);
        accounts.create("demo-paper-token", "VA00000001", "Demo Trader", "demo.trader@mail.example", 100000);
        accounts.create("demo-paper-token", "VA00000002", "Demo Trader", "demo.trader@mail.example", 25000);
        stream = new StreamServer(streamPort, market, lock, sessions::containsKey);
    }

    public static BrokerServer start(int restPort, int streamPort, Path dataDir) {
        return start(() -> new BrokerServer(restPort, streamPort, dataDir));
    }

    @Override
    protected WebSocketServer socket() { return stream; }

    // ---- HTTP plumbing ------------------------------------------------------------------------------

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (!type.contains("json")) parseForm(body.trim(), params);
            synchronized (lock) {
                r = route(ex.getRequestMethod().toUpperCase(), ex.getRequestURI().getPath(), params, body,
                        String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
            }
        } catch (Accounts.Reject e) {
            r = errors(e.status, e.getMessage());
        } catch (Exception e) {
            r = new Reply(500, "Internal error: " + String.valueOf(e).replace('\n', ' '));
        }
        send(ex, r.status, r.body.startsWith("{") ? "application/json" : "text/plain", r.body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(JsonNode body) { return new Reply(200, body.toString()); }

    private static Reply errors(int status, String message) {
        ObjectNode n = JSON.objectNode();
        n.putObject("errors").putArray("error").add(message);
        return new Reply(status, n.toString());
    }

    // ---- routing --------------------------------------------------------------------------------------

    private Reply route(String method, String path, Map<String, String> p, String body, String auth) throws Exception {
        if (path.equals("/stub/trade")) return method.equals("POST") ? trade(p) : new Reply(405, "POST only");
        if (path.equals("/v2/virtual/accounts") && method.equals("POST")) return virtualAccount(body, auth);
        Accounts.Account a = auth.startsWith("Bearer ") ? accounts.byToken.get(auth.substring(7).trim()) : null;
        if (a == null) return new Reply(401, "Invalid Access Token");
        Matcher m = ACCOUNT.matcher(path);
        if (m.matches()) {
            Accounts.Account of = accounts.byNumber(m.group(1));   // one of the token's user's accounts
            if (of == null || !of.token.equals(a.token)) return errors(400, "Invalid Parameter: account_id=" + m.group(1));
            return account(method, m.group(2), m.group(3), of, p);
        }
        m = WATCHLIST.matcher(path);
        if (m.matches()) return watchlists(method, m.group(1), m.group(2) != null, m.group(3), a, p);
        String key = method + " " + path;
        switch (key) {
            case "GET /v1/user/profile":
                return ok(accounts.profile(a));
            case "GET /v1/user/balances": {
                ObjectNode root = JSON.objectNode();
                var list = root.putArray("balances");
                for (Accounts.Account u : accounts.ofUser(a)) list.add(accounts.balances(u));
                return ok(root);
            }
            case "GET /v1/user/positions":
                return ok(accounts.positions(a));
            case "GET /v1/markets/clock":
                return ok(clock());
            case "GET /v1/markets/quotes":
            case "POST /v1/markets/quotes":
                return ok(market.quotes(p.get("symbols")));
            case "GET /v1/markets/history":
                return ok(market.history(p.get("symbol"), p.get("interval"), p.get("start"), p.get("end")));
            case "GET /v1/markets/timesales":
                return ok(market.timesales(p.get("symbol"), p.get("interval"), p.get("start"), p.get("end")));
            case "GET /v1/markets/options/expirations":
                return ok(market.expirationsReply(p.get("symbol"), "true".equalsIgnoreCase(p.get("strikes"))));
            case "GET /v1/markets/options/chains":
                return ok(market.chain(p.get("symbol"), p.get("expiration")));
            case "GET /v1/markets/options/lookup":
                return ok(market.lookup(p.get("underlying")));
            case "GET /v1/markets/fundamentals/calendars":
            case "GET /v1/markets/fundamentals/dividends":
                return ok(market.corporate(p.get("symbols"), key.endsWith("dividends")));
            case "POST /v1/markets/events/session": {
                String id = UUID.randomUUID().toString();
                sessions.put(id, a.token);
                ObjectNode root = JSON.objectNode();
                root.putObject("stream").put("url", "ws://localhost:" + streamPort + "/v1/markets/events").put("sessionid", id);
                return ok(root);
            }
            default:
                return new Reply(404, "Not found: " + key);
        }
    }

    private Reply account(String method, String what, String id, Accounts.Account a, Map<String, String> p) throws Accounts.Reject {
        if (what.equals("orders") && id != null) {
            long orderId = Long.parseLong(id);
            switch (method) {
                case "GET": {
                    ObjectNode o = accounts.order(a, orderId);
                    return o == null ? errors(404, "Order " + id + " not found") : ok(o);
                }
                case "PUT":
                    return ok(accounts.change(a, orderId, p));
                case "DELETE":
                    try {
                        return ok(accounts.cancel(a, orderId));
                    } catch (Accounts.Reject e) {
                        return new Reply(e.status, e.getMessage());   // plain text, as the client matches it
                    }
                default:
                    return new Reply(405, method + " not allowed");
            }
        }
        if (what.equals("orders") && method.equals("POST")) {
            try {
                return ok(accounts.submit(a, p));
            } catch (Accounts.Reject e) {
                return errors(e.status, e.getMessage());
            }
        }
        if (!method.equals("GET")) return new Reply(405, method + " not allowed");
        return switch (what) {
            case "balances" -> ok(JSON.objectNode().set("balances", accounts.balances(a)));
            case "positions" -> ok(accounts.positions(a));
            case "history" -> ok(accounts.history(a, p));
            case "gainloss" -> ok(accounts.gainloss(a));
            default -> ok(accounts.orders(a));
        };
    }

    private Reply watchlists(String method, String id, boolean symbols, String symbol, Accounts.Account a, Map<String, String> p) {
        Map<String, List<String>> lists = a.watchlists;
        if (id == null) {
            if (method.equals("GET")) return ok(accounts.watchlists(a));
            String name = p.get("name");
            if (!method.equals("POST")) return new Reply(405, method + " not allowed");
            if (name == null || name.isBlank()) return errors(400, "Invalid Parameter: name");
            if (accounts.watchlistName(a, Accounts.watchlistId(name)) != null) return errors(400, "Watchlist " + name + " already exists");
            lists.put(name.trim(), new java.util.ArrayList<>());
            Accounts.addSymbols(lists.get(name.trim()), p.get("symbols"));
            return ok(accounts.watchlist(a, name.trim()));
        }
        String name = accounts.watchlistName(a, id);
        if (name == null) return errors(404, "Watchlist " + id + " not found");
        String key = method + (symbols ? " symbols" + (symbol != null ? "/x" : "") : "");
        switch (key) {
            case "GET":
                return ok(accounts.watchlist(a, name));
            case "PUT": {
                String newName = p.getOrDefault("name", name).trim();
                if (!Accounts.watchlistId(newName).equals(id) && accounts.watchlistName(a, Accounts.watchlistId(newName)) != null)
                    return errors(400, "Watchlist " + newName + " already exists");
                List<String> syms = lists.remove(name);
                if (p.get("symbols") != null && !p.get("symbols").isBlank()) {
                    syms.clear();
                    Accounts.addSymbols(syms, p.get("symbols"));
                }
                a.renamed.remove(name);
                a.renamed.put(newName.isEmpty() ? name : newName, id);
                lists.put(newName.isEmpty() ? name : newName, syms);
                return ok(accounts.watchlist(a, newName.isEmpty() ? name : newName));
            }
            case "DELETE":
                lists.remove(name);
                a.renamed.remove(name);
                return ok(accounts.watchlists(a));
            case "POST symbols":
                Accounts.addSymbols(lists.get(name), p.get("symbols"));
                return ok(accounts.watchlist(a, name));
            case "DELETE symbols/x":
                lists.get(name).remove(URLDecoder.decode(symbol, StandardCharsets.UTF_8).toUpperCase());
                return ok(accounts.watchlist(a, name));
            default:
                return new Reply(405, method + " not allowed");
        }
    }

    /** POST v2/virtual/accounts: JSON {firstName,lastName,email,...}; Basic client credentials required. */
    private Reply virtualAccount(String body, String auth) throws IOException {
        if (!auth.startsWith("Basic ") || new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).indexOf(':') < 1)
            return new Reply(401, "Invalid client credentials");
        JsonNode j = MAPPER.readTree(body.isBlank() ? "{}" : body);
        String email = j.path("email").asText("");
        if (email.isBlank() || !email.contains("@")) return errors(400, "email is required");
        Accounts.Account a = accounts.createVirtual(j.path("firstName").asText(""), j.path("lastName").asText(""), email,
                j.path("startingBalance").asDouble(100000));
        return ok(JSON.objectNode().put("uuid", a.uuid).put("accountNumber", a.number).put("token", a.token)
                .put("startingBalance", a.cash).put("email", a.email));
    }

    /** POST /stub/trade: a trade print for an underlying with market data. */
    private Reply trade(Map<String, String> p) {
        String symbol = p.getOrDefault("symbol", "").trim().toUpperCase();
        double price;
        long size;
        try {
            price = Double.parseDouble(p.getOrDefault("price", ""));
            size = Long.parseLong(p.getOrDefault("size", "100"));
        } catch (NumberFormatException e) {
            return errors(400, "price and size must be numbers");
        }
        if (!market.trade(symbol, price, size)) return errors(400, "Unknown symbol or bad price: " + symbol);
        List<Long> filled = accounts.sweep();
        stream.publish(symbol);
        ObjectNode r = JSON.objectNode().put("symbol", symbol).put("last", price).put("size", size);
        filled.forEach(r.putArray("filled")::add);
        return ok(r);
    }

    private static ObjectNode clock() {
        ZonedDateTime now = ZonedDateTime.now(NY);
        LocalTime t = now.toLocalTime();
        boolean weekday = now.getDayOfWeek().getValue() <= 5;
        String state, next, nextState;
        if (!weekday || t.isAfter(LocalTime.of(20, 0)) || t.isBefore(LocalTime.of(4, 0))) {
            state = "closed"; next = "04:00"; nextState = "premarket";
        } else if (t.isBefore(LocalTime.of(9, 30))) {
            state = "premarket"; next = "09:30"; nextState = "open";
        } else if (t.isBefore(LocalTime.of(16, 0))) {
            state = "open"; next = "16:00"; nextState = "postmarket";
        } else {
            state = "postmarket"; next = "20:00"; nextState = "closed";
        }
        ObjectNode root = JSON.objectNode();
        root.putObject("clock").put("date", now.toLocalDate().toString()).put("description", "Market is " + state)
                .put("state", state).put("timestamp", now.toEpochSecond()).put("next_change", next).put("next_state", nextState);
        return root;
    }
}
