package tv.belsario.stubs.control;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for an LG webOS TV answering SSAP over a plain WebSocket (real TVs: ws on port 3000,
 * wss on 3001) from the apps it is given:
 * hello (device OS version); register with a known client-key (registered) or with pairing type
 * PIN (shows the PIN, then ssap://pairing/setPin with it answers registered with a new client key;
 * a wrong PIN answers "500 Application error"); once registered: system.launcher/launch (an
 * installed app id, or the store "com.webos.app.discovery", which comes to the foreground),
 * webapp/launchWebApp, applicationManager/listApps, applicationManager/getForegroundAppInfo,
 * networkinput/getPointerInputSocket, whose socket takes "type:button" key messages; an ENTER on
 * the store page installs the app it shows.
 */
public class SsapTvStandIn {

    public static final String STORE_APP_ID = "com.webos.app.discovery";

    private final String pin;
    private final String osVersion;
    private final Map<String, Boolean> apps = new LinkedHashMap<String, Boolean>();
    private final List<String> clientKeys = new ArrayList<String>();
    private final List<String> keys = new ArrayList<String>();
    private final String pointerPath = "/resources/" + UUID.randomUUID().toString().replace("-", "") + "/netinput.pointer.sock";
    private volatile boolean pinShown;
    private volatile String foregroundApp = "com.webos.app.home";
    private volatile String storeQuery;
    private ServerSocket serverSocket;

    public SsapTvStandIn(String pin, String osVersion) {
        this.pin = pin;
        this.osVersion = osVersion;
    }

    /** An app the TV knows, installed or only offered in its store. */
    public synchronized SsapTvStandIn addApp(String appId, boolean installed) {
        apps.put(appId, installed);
        return this;
    }

    public synchronized boolean isInstalled(String appId) {
        return Boolean.TRUE.equals(apps.get(appId));
    }

    public String getForegroundApp() {
        return foregroundApp;
    }

    public boolean isPinShown() {
        return pinShown;
    }

    public synchronized List<String> getKeys() {
        return new ArrayList<String>(keys);
    }

    /** Starts listening on the loopback interface at the given port (0 = a free one). */
    public synchronized int start(int port) throws IOException {
        return start(InetAddress.getLoopbackAddress(), port);
    }

    /** Starts listening at the given address of this machine (a TV's own loopback address) and port. */
    public synchronized int start(InetAddress address, int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, address);
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "SsapTvStandIn-conn");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "SsapTvStandIn");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public synchronized void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
        }
    }

    private String host() {
        return serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String path = WsFrames.handshake(in, out);
            if (path == null) {
                return;
            }
            boolean registered = false;
            String text;
            while ((text = WsFrames.readText(in, out)) != null) {
                if (path.equals(pointerPath)) {
                    onPointerMessage(text);
                    continue;
                }
                JSONObject msg;
                try {
                    msg = new JSONObject(text);
                } catch (JSONException e) {
                    continue;
                }
                for (JSONObject reply : answer(msg, registered)) {
                    if ("registered".equals(reply.optString("type"))) {
                        registered = true;
                    }
                    WsFrames.writeText(out, reply.toString());
                }
            }
        } catch (IOException | JSONException e) {
            // connection ends
        }
    }

    private synchronized void onPointerMessage(String text) {
        String name = null;
        for (String line : text.split("\n")) {
            if (line.startsWith("name:")) {
                name = line.substring("name:".length()).trim();
            }
        }
        // Only "type:button" messages with a name do anything here, whereas a webOS pointer socket
        // also moves, clicks and scrolls the pointer on "type:move", "type:click" and
        // "type:scroll" messages, which this code ignores.
        if (name != null && text.contains("type:button")) {
            keys.add(name);
            if (name.equals("ENTER") && STORE_APP_ID.equals(foregroundApp) && storeQuery != null) {
                for (String appId : apps.keySet()) {
                    if (storeQuery.endsWith("/" + appId)) {
                        apps.put(appId, true);
                    }
                }
            }
        }
    }

    private synchronized List<JSONObject> answer(JSONObject msg, boolean registered) throws JSONException {
        List<JSONObject> replies = new ArrayList<JSONObject>();
        String type = msg.optString("type");
        String id = msg.optString("id");
        JSONObject payload = msg.optJSONObject("payload");
        if (payload == null) {
            payload = new JSONObject();
        }
        if (type.equals("hello")) {
            replies.add(new JSONObject().put("type", "hello").put("id", id)
                    .put("payload", new JSONObject().put("deviceOSVersion", osVersion).put("protocolVersion", 1)));
        } else if (type.equals("register")) {
            String key = payload.optString("client-key", null);
            if (key != null && clientKeys.contains(key)) {
                replies.add(new JSONObject().put("type", "registered").put("id", id)
                        .put("payload", new JSONObject().put("client-key", key)));
            } else {
                pinShown = true;
                pendingRegisterId = id;
                replies.add(new JSONObject().put("type", "response").put("id", id)
                        .put("payload", new JSONObject().put("pairingType", "PIN").put("returnValue", true)));
            }
        } else if (type.equals("request")) {
            String uri = msg.optString("uri");
            if (uri.equals("ssap://pairing/setPin")) {
                if (pinShown && pin.equals(payload.optString("pin"))) {
                    String key = UUID.randomUUID().toString().replace("-", "");
                    clientKeys.add(key);
                    pinShown = false;
                    replies.add(ok(id, new JSONObject()));
                    replies.add(new JSONObject().put("type", "registered").put("id", pendingRegisterId != null ? pendingRegisterId : id)
                            .put("payload", new JSONObject().put("client-key", key)));
                } else {
                    replies.add(error(id, "500 Application error"));
                }
            } else if (!registered) {
                replies.add(error(id, "401 insufficient permissions (not registered)"));
            } else if (uri.equals("ssap://system.launcher/launch")) {
                String appId = payload.optString("id");
                if (appId.equals(STORE_APP_ID)) {
                    JSONObject params = payload.optJSONObject("params");
                    storeQuery = params != null ? params.optString("query", null) : null;
                    foregroundApp = STORE_APP_ID;
                    replies.add(ok(id, new JSONObject().put("id", appId)));
                } else if (isInstalled(appId)) {
                    foregroundApp = appId;
                    replies.add(ok(id, new JSONObject().put("id", appId)));
                } else {
                    replies.add(error(id, "404 no such app"));
                }
            } else if (uri.equals("ssap://webapp/launchWebApp")) {
                String appId = payload.optString("webAppId");
                if (isInstalled(appId)) {
                    foregroundApp = appId;
                    replies.add(ok(id, new JSONObject().put("webAppId", appId)));
                } else {
                    replies.add(error(id, "404 no such app"));
                }
            } else if (uri.equals("ssap://com.webos.applicationManager/listApps")) {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, Boolean> e : apps.entrySet()) {
                    if (e.getValue()) {
                        // The title is the app id here, whereas webOS reports the app's display
                        // name along with further fields.
                        list.put(new JSONObject().put("id", e.getKey()).put("title", e.getKey()));
                    }
                }
                replies.add(ok(id, new JSONObject().put("apps", list)));
            } else if (uri.equals("ssap://com.webos.applicationManager/getForegroundAppInfo")) {
                replies.add(ok(id, new JSONObject().put("appId", foregroundApp)));
            } else if (uri.equals("ssap://com.webos.service.networkinput/getPointerInputSocket")) {
                replies.add(ok(id, new JSONObject().put("socketPath", "ws://" + host() + pointerPath)));
            } else {
                replies.add(error(id, "404 no such service or method"));
            }
        }
        return replies;
    }

    private String pendingRegisterId;

    private static JSONObject ok(String id, JSONObject payload) throws JSONException {
        return new JSONObject().put("type", "response").put("id", id).put("payload", payload.put("returnValue", true));
    }

    private static JSONObject error(String id, String message) throws JSONException {
        return new JSONObject().put("type", "error").put("id", id).put("error", message).put("payload", new JSONObject());
    }
}
