// What the broker and backend stand-ins share as servers: the REST server on the loopback address (eight
// worker threads) with a websocket beside it, their start, form parsing and writing a reply.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class StandInServer {
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final HttpServer http;

    protected interface Maker<T> { T make() throws IOException; }

    protected StandInServer(int restPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), restPort), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    protected abstract void handle(HttpExchange ex) throws IOException;

    /** The websocket that starts with the REST server. */
    protected abstract WebSocketServer socket();

    /** Makes a server, then starts its websocket and its REST server. */
    protected static <T extends StandInServer> T start(Maker<T> maker) {
        try {
            T s = maker.make();
            s.socket().start();
            ((StandInServer) s).http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads a query string or form body into the map (URL-decoded). */
    public static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    protected static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
