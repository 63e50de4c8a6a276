package tv.belsario.stubs.control;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a Sony TV answering ScalarWeb JSON-RPC under /sony (control URL = base + "/sony"):
 * accessControl actRegister pairs with the given PIN (no or a wrong Basic password answers 401
 * and shows the PIN; the right one answers the auth cookie), and with that cookie system
 * (getSystemInformation, setWolMode, getWolMode), appControl (setActiveApp, terminateApps),
 * avContent (getPlayingContentInfo: a web app in front reports source and uri "unknown") and the
 * IRCC SOAP endpoint (X_SendIRCC codes are recorded; the power-off/home codes end the active app).
 */
public class ScalarWebTvStandIn extends TvHttpStandIn {

    private static final Pattern IRCC_CODE = Pattern.compile("<IRCCCode>([^<]*)</IRCCCode>");

    private final String pin;
    private final String macAddress;
    private final String model;
    private final String authToken = UUID.randomUUID().toString();
    private volatile boolean pinShown;
    private volatile boolean wolEnabled = true;
    private volatile String activeAppUri;
    private final List<String> irccCodes = new ArrayList<String>();

    public ScalarWebTvStandIn(String pin, String macAddress, String model) {
        this.pin = pin;
        this.macAddress = macAddress;
        this.model = model;
    }

    /** The control URL discovery reports for the ScalarWeb service. */
    public String getControlUrl() {
        return getBaseUrl() + "/sony";
    }

    public boolean isPinShown() {
        return pinShown;
    }

    public boolean isWolEnabled() {
        return wolEnabled;
    }

    public String getActiveAppUri() {
        return activeAppUri;
    }

    public synchronized List<String> getIrccCodes() {
        return new ArrayList<String>(irccCodes);
    }

    @Override
    protected synchronized void handle(HttpExchange exchange, String method, String path, String query, String body)
            throws IOException {
        if (!method.equals("POST") || !path.startsWith("/sony/")) {
            send(exchange, 404, null, null);
            return;
        }
        String service = path.substring("/sony/".length());
        // Only the auth cookie authorizes requests here, whereas a Sony TV set to pre-shared-key
        // authentication also accepts the key in an X-Auth-PSK header.
        boolean authorized = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).contains("auth=" + authToken);

        if (service.equals("IRCC")) {
            if (!authorized) {
                send(exchange, 403, null, null);
                return;
            }
            Matcher m = IRCC_CODE.matcher(body);
            if (m.find()) {
                irccCodes.add(m.group(1));
                // Every matched IRCC code clears the active app here, whatever the key, whereas on
                // a Sony TV keys such as volume leave the running app in front.
                activeAppUri = null;
            }
            send(exchange, 200, "text/xml", "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<s:Body><u:X_SendIRCCResponse xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\"/></s:Body></s:Envelope>");
            return;
        }

        try {
            JSONObject request = new JSONObject(body);
            int id = request.optInt("id");
            String rpc = request.optString("method");
            JSONArray params = request.optJSONArray("params");

            // The params of actRegister are ignored here and only the Basic password is checked,
            // whereas a Sony TV records the client id and nickname given there for the registered
            // device.
            if (service.equals("accessControl") && rpc.equals("actRegister")) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                String expected = "Basic " + Base64.getEncoder().encodeToString((":" + pin).getBytes(StandardCharsets.UTF_8));
                if (expected.equals(auth)) {
                    exchange.getResponseHeaders().add("Set-Cookie", "auth=" + authToken + "; Path=/sony/; Max-Age=1209600");
                    answer(exchange, 200, id, new JSONArray(), null);
                } else {
                    pinShown = true;
                    answer(exchange, 401, id, null, error(401, "Unauthorized"));
                }
                return;
            }
            if (!authorized) {
                answer(exchange, 403, id, null, error(403, "Forbidden"));
                return;
            }
            if (service.equals("system") && rpc.equals("getSystemInformation")) {
                JSONObject info = new JSONObject().put("product", "TV").put("model", model).put("macAddr", macAddress);
                answer(exchange, 200, id, new JSONArray().put(info), null);
            } else if (service.equals("system") && rpc.equals("setWolMode")) {
                JSONObject p = params != null ? params.optJSONObject(0) : null;
                wolEnabled = p != null && p.optBoolean("enabled");
                answer(exchange, 200, id, new JSONArray(), null);
            } else if (service.equals("system") && rpc.equals("getWolMode")) {
                answer(exchange, 200, id, new JSONArray().put(new JSONObject().put("enabled", wolEnabled)), null);
            } else if (service.equals("appControl") && rpc.equals("setActiveApp")) {
                JSONObject p = params != null ? params.optJSONObject(0) : null;
                activeAppUri = p != null ? p.optString("uri", null) : null;
                answer(exchange, 200, id, new JSONArray(), null);
            } else if (service.equals("appControl") && rpc.equals("terminateApps")) {
                activeAppUri = null;
                answer(exchange, 200, id, new JSONArray(), null);
            } else if (service.equals("avContent") && rpc.equals("getPlayingContentInfo")) {
                if (activeAppUri != null) {
                    JSONObject info = new JSONObject().put("source", "unknown").put("uri", "unknown");
                    answer(exchange, 200, id, new JSONArray().put(info), null);
                } else {
                    answer(exchange, 200, id, null, error(7, "Illegal State"));
                }
            } else {
                answer(exchange, 200, id, null, error(12, "No Such Method"));
            }
        } catch (JSONException e) {
            send(exchange, 400, null, null);
        }
    }

    private static JSONArray error(int code, String message) {
        return new JSONArray().put(code).put(message);
    }

    private static void answer(HttpExchange exchange, int status, int id, JSONArray result, JSONArray error)
            throws IOException, JSONException {
        JSONObject reply = new JSONObject().put("id", id);
        if (result != null) {
            reply.put("result", result);
        }
        if (error != null) {
            reply.put("error", error);
        }
        send(exchange, status, "application/json", reply.toString());
    }
}
