// Stands in for the program's own backend server (what tradehawkApi.THAPI calls at backend.url, paths under
// api/, plus GET partners that Util reads) and for the outside services the program reaches on the same
// host: the ORATS API (orats.url: hist/summaries, ivrank), IEX Cloud stock stats (fundamentals.url:
// stock/{symbol}/stats) and the analytics collector (analytics.url). It also starts the index market-data
// websocket (IndexFeed). Records live in memory (Store); market figures are computed from stubs/data
// (MarketData). Extra endpoint for tests/demos: POST /stub/trade (symbol, price, size) posts a trade print
// that moves an index's last price and goes out to the websocket's subscribers.
//
// Endpoints (JSON replies; GET lists are arrays, oldest first):
//   GET    api/{table}?field=value...   records of the table with those values (date=yyyy-MM-dd: entered that day)
//   POST   api/{table}  (JSON record)   store it: {"id":n}; n=0 when refused (grid layout name taken)
//   DELETE api/{table}/{id} | api/{table}?field=value...   {"deleted":n}
//     tables: traders usersettings layouts gridlayouts customspreads genericsettings strategies portfolios
//             charts chartsettings whatifsettings partners partneraccess roomchats roomchatmessages
//   GET    api/partnertraders?partnerid=&hasaccess=   access records merged with their traders
//   GET    api/quotes?symbols=a,b          {"quote":{"quote":[...],"unmatched_symbols":{"symbol":[...]}}}
//   GET    api/timesales/sum?symbol=&start=&end=   {"series":{"data":[{"price","volume"}]}}
//   GET    api/orats?ticker=&multiplier=&all=      ORATs rows (tbl_orats columns)
//   GET    partners                         partner list (id, partnername, partnercode, roomchatname)
//   GET    orats/hist/summaries?ticker=&tradeDate=from,to&fields[summaries]=   GET orats/ivrank?tickers=
//   GET    fundamentals/stock/{symbol}/stats
//   POST   analytics (JSON event)          GET analytics: the events kept
//   POST   stub/trade (symbol, price, size as form or JSON)
package stubs.backend;

import stubs.StandInServer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

import static stubs.backend.MarketData.JSON;

public final class BackendServer extends StandInServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final int MAX_EVENTS = 10000;

    private final IndexFeed feed;
    private final Store store = new Store();
    private final MarketData market;
    private final ArrayNode analytics = JSON.arrayNode();

    private record Reply(int code, JsonNode body) {}

    private BackendServer(int restPort, int mdPort, Path dataDir) throws IOException {
        super(restPort);
        market = new MarketData(dataDir);
        feed = new IndexFeed(mdPort, market);
    }

    public static BackendServer start(int restPort, int mdPort, Path dataDir) {
        return start(() -> new BackendServer(restPort, mdPort, dataDir));
    }

    @Override
    protected WebSocketServer socket() { return feed; }

    // ---- HTTP plumbing ------------------------------------------------------------------------------

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> query = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), query);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String[] path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            r = route(ex.getRequestMethod(), path, query, body,
                    String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        } catch (IllegalArgumentException | IOException e) {
            r = error(400, "bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            r = error(500, String.valueOf(e));
        }
        send(ex, r.code(), "application/json", MAPPER.writeValueAsBytes(r.body()));
    }

    private static Reply ok(JsonNode body) { return new Reply(200, body); }

    private static Reply error(int code, String message) { return new Reply(code, JSON.objectNode().put("error", message)); }

    private static ObjectNode object(String body) throws IOException {
        JsonNode n = MAPPER.readTree(body);
        if (n == null || !n.isObject()) throw new IllegalArgumentException("a JSON object is expected");
        return (ObjectNode) n;
    }

    // ---- routes -------------------------------------------------------------------------------------

    private Reply route(String method, String[] p, Map<String, String> q, String body, String type) throws IOException {
        boolean get = method.equals("GET"), post = method.equals("POST");
        switch (p[0]) {
            case "api":
                return api(method, p, q, body);
            case "partners":
                if (get && p.length == 1) return ok(store.find("partners", q));
                break;
            case "orats":
                // This stub ignores any token parameter and answers every request, unlike the
                // ORATS API, which refuses a request without a valid token.
                if (get && p.length == 3 && p[1].equals("hist") && p[2].equals("summaries"))
                    return ok(market.summaries(q.get("ticker"), q.get("tradeDate"), q.get("fields[summaries]")));
                if (get && p.length == 2 && p[1].equals("ivrank")) return ok(market.ivRank(q.get("tickers")));
                break;
            case "fundamentals":
                // This stub ignores any token parameter, unlike IEX Cloud, which refuses a stats
                // request without a valid token.
                if (get && p.length >= 3 && p[p.length - 1].equals("stats")) {
                    ObjectNode stats = market.stats(p[p.length - 2]);
                    return stats == null ? error(404, "unknown symbol " + p[p.length - 2]) : ok(stats);
                }
                break;
            case "analytics":
                synchronized (analytics) {
                    if (get) return ok(analytics.deepCopy());
                    if (post) {
                        ObjectNode event = object(body).put("received", LocalDateTime.now().toString());
                        analytics.add(event);
                        if (analytics.size() > MAX_EVENTS) analytics.remove(0);
                        return ok(JSON.objectNode().put("kept", analytics.size()));
                    }
                }
                break;
            case "stub":
                if (post && p.length == 2 && p[1].equals("trade")) {
                    Map<String, String> f = new LinkedHashMap<>(q);
                    if (type.startsWith("application/json")) object(body).fields().forEachRemaining(e -> f.put(e.getKey(), e.getValue().asText()));
                    else parseForm(body, f);
                    String symbol = String.valueOf(f.get("symbol"));
                    if (!market.trade(symbol, Double.parseDouble(f.getOrDefault("price", "0")), Long.parseLong(f.getOrDefault("size", "100"))))
                        return error(404, "unknown symbol or bad price: " + symbol);
                    feed.publish(symbol);
                    return ok(market.quote(market.get(symbol)));
                }
                break;
            default:
        }
        return error(404, "no such endpoint: " + method + " /" + String.join("/", p));
    }

    private Reply api(String method, String[] p, Map<String, String> q, String body) throws IOException {
        String t = p.length > 1 ? p[1] : "";
        if (method.equals("GET")) {
            switch (t) {
                case "quotes":
                    return ok(market.quotes(q.get("symbols")));
                case "timesales":
                    ObjectNode sums = p.length == 3 && p[2].equals("sum") ? market.timeAndSalesSum(q.get("symbol"), q.get("start"), q.get("end")) : null;
                    return sums == null ? error(404, "unknown symbol " + q.get("symbol")) : ok(sums);
                case "orats":
                    return ok(market.orats(q.get("ticker"), Double.parseDouble(q.getOrDefault("multiplier", "1")),
                            Boolean.parseBoolean(q.get("all"))));
                case "partnertraders":
                    return ok(store.partnerTraders(String.valueOf(q.get("partnerid")), Boolean.parseBoolean(q.get("hasaccess"))));
                default:
            }
        }
        if (!Store.isTable(t)) return error(404, "no such table: " + t);
        switch (method) {
            case "GET":
                if (p.length == 2) return ok(store.find(t, q));
                break;
            case "POST":
                if (p.length == 2) return ok(Store.idReply(store.save(t, object(body))));
                break;
            case "DELETE":
                Map<String, String> filter = p.length == 3 ? Map.of("id", p[2]) : q;
                if (p.length <= 3 && !filter.isEmpty()) return ok(JSON.objectNode().put("deleted", store.delete(t, filter)));
                break;
            default:
        }
        return error(404, "no such endpoint: " + method + " /" + String.join("/", p));
    }
}
