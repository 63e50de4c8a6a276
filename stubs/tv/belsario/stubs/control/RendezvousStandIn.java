package tv.belsario.stubs.control;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the rendezvous (RSVP) service: POST /screen/set with {"data": {"app_id",
 * "screen_device_type", "screen_device_id", "remote_device_id"[, "vga_applet_id"]}} records the
 * registration and answers {"status": "success"}; a body without those fields answers
 * {"status": "error"}.
 */
public class RendezvousStandIn extends TvHttpStandIn {

    private final List<JSONObject> registrations = new ArrayList<JSONObject>();

    /** The "data" objects received, oldest first. */
    public synchronized List<JSONObject> getRegistrations() {
        return new ArrayList<JSONObject>(registrations);
    }

    /** The URL the RSVP request goes to. */
    public String getSetUrl() {
        return getBaseUrl() + "/screen/set";
    }

    @Override
    protected synchronized void handle(HttpExchange exchange, String method, String path, String query, String body)
            throws IOException {
        if (!method.equals("POST") || !path.equals("/screen/set")) {
            send(exchange, 404, null, null);
            return;
        }
        try {
            JSONObject data = new JSONObject(body).optJSONObject("data");
            boolean valid = data != null && data.has("app_id") && data.has("screen_device_type")
                    && data.has("screen_device_id") && data.has("remote_device_id");
            if (valid) {
                registrations.add(data);
            }
            send(exchange, 200, "application/json", new JSONObject().put("status", valid ? "success" : "error").toString());
        } catch (JSONException e) {
            send(exchange, 400, null, null);
        }
    }
}
