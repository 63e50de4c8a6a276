package tv.belsario.stubs.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the SDK's remote-config HTTP service. GET /config?app_id=..&device_id=.. answers
 * the config given for that app id (404 for an unknown app), with "clientIp" set to the address the
 * request came from, as the config service reports the phone's external address.
 */
public class ConfigServiceStandIn extends HttpStandIn {

    private final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    private volatile long answerDelayMillis;
    private final AtomicInteger answering = new AtomicInteger();

    /** Sets the config served to the given app id. */
    public void putConfig(String appId, JSONObject config) {
        configs.put(appId, config);
    }

    /** Holds each answer back this long, as a slow service does. */
    public void setAnswerDelay(long millis) {
        answerDelayMillis = millis;
    }

    /** How many requests are still waiting for their answer. */
    public int getRequestsInProgress() {
        return answering.get();
    }

    /** The URL the SDK's config setting should point at. */
    public String getConfigUrl() {
        return getBaseUrl() + "/config";
    }

    @Override
    protected void register(HttpServer server) {
        server.createContext("/config", exchange -> {
            answering.incrementAndGet();
            try {
                answer(exchange);
            } finally {
                answering.decrementAndGet();
            }
        });
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(answerDelayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String appId = queryParam(exchange, "app_id");
        JSONObject config = appId != null ? configs.get(appId) : null;
        if (config == null) {
            reply(exchange, 404, "{\"error\":\"unknown app\"}");
            return;
        }
        try {
            JSONObject answer = new JSONObject(config.toString());
            if (!answer.has("clientIp")) {
                answer.put("clientIp", exchange.getRemoteAddress().getAddress().getHostAddress());
            }
            reply(exchange, 200, answer.toString());
        } catch (JSONException e) {
            reply(exchange, 500, "{}");
        }
    }
}
