package tv.belsario.stubs.control;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in plumbing for the TV control stand-ins of this package (no TV answers on this machine):
 * one small HTTP server on the loopback interface, at a given port or a free one, that records
 * every request it gets ("METHOD path?query body") so a run can see what the controllers sent.
 */
public abstract class TvHttpStandIn {

    private HttpServer server;
    private ExecutorService executor;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** Starts on a free loopback port; returns the base URL (http://host:port). */
    public String start() throws IOException {
        return start(0);
    }

    /** Starts on the given loopback port (0 = any free port); returns the base URL. */
    public synchronized String start(int port) throws IOException {
        return start(InetAddress.getLoopbackAddress(), port);
    }

    /** Starts on the given address of this machine (e.g. another loopback address, as a TV of its own) and port. */
    public synchronized String start(InetAddress address, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            try {
                String body = readBody(exchange.getRequestBody());
                String query = exchange.getRequestURI().getRawQuery();
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                        + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " " + body));
                handle(exchange, exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query, body);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return getBaseUrl();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String getHost() {
        return server.getAddress().getAddress().getHostAddress();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://" + getHost() + ":" + getPort();
    }

    /** Every request received so far, oldest first. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /** Answers one request; the exchange is closed afterwards. */
    protected abstract void handle(HttpExchange exchange, String method, String path, String query, String body)
            throws IOException;

    protected static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    protected static String queryParam(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                return eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    protected static String xmlEscape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
