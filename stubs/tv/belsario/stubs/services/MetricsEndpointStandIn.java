package tv.belsario.stubs.services;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the SDK's metrics service. POST /metrics takes one event (a JSON object with
 * "EVENT" and its properties) and keeps it; receivedEvents() gives what arrived, in order.
 */
public class MetricsEndpointStandIn extends HttpStandIn {

    private final List<JSONObject> events = new ArrayList<>();

    /** The URL the config's "metricsUrl" should point at. */
    public String getMetricsUrl() {
        return getBaseUrl() + "/metrics";
    }

    public List<JSONObject> receivedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    @Override
    protected void register(HttpServer server) {
        server.createContext("/metrics", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "");
                return;
            }
            try {
                JSONObject event = new JSONObject(readBody(exchange));
                if (!event.has("EVENT")) {
                    reply(exchange, 400, "{\"error\":\"no EVENT\"}");
                    return;
                }
                synchronized (events) {
                    events.add(event);
                    events.notifyAll();
                }
                reply(exchange, 200, "{}");
            } catch (JSONException e) {
                reply(exchange, 400, "{\"error\":\"not JSON\"}");
            }
        });
    }

    /** Waits up to timeoutMs for at least count events; returns whether they arrived. */
    public boolean awaitEvents(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (events) {
            while (events.size() < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                events.wait(left);
            }
            return true;
        }
    }
}
