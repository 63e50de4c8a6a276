/*
 * Serves each connection on its own daemon thread: a WebSocket upgrade under channels/ stays open
 * and each JSON message gets a reply from answer, any other request gets one JSON response from
 * rest and is closed.
 */
package tv.belsario.stubs.control;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a Samsung TV answering the MSF REST API and its channel WebSocket on one loopback
 * port (service URL = base + "/api/v2/"), from the apps it is given:
 * GET on the service URL answers the service info (the one given by serviceInfo, e.g. the MSF
 * discovery stand-in's for the TV it announces at this URL);
 * GET applications/{id}/ answers the app's state (running, visible; 404 when not installed),
 * PUT applications/{id}/ opens the app's store page, where the app gets installed;
 * GET webapplication/ answers the web app's state; the WebSocket channels/{name} greets with
 * ms.channel.connect and answers ms.application.start / ms.webapplication.start (and their stop)
 * with {"id", "result"}, or an ms.error event for an app that is not installed.
 */
public class MsfTvStandIn {

    private static final String API = "/api/v2/";

    private final Map<String, Boolean> installed = new LinkedHashMap<String, Boolean>();
    private volatile String runningApp;
    private volatile boolean webAppRunning;
    private volatile String lastStartData;
    private volatile String storeApp;
    private volatile String serviceInfo;
    private ServerSocket serverSocket;

    public synchronized MsfTvStandIn addApp(String appId, boolean isInstalled) {
        installed.put(appId, isInstalled);
        return this;
    }

    public synchronized boolean isInstalled(String appId) {
        return Boolean.TRUE.equals(installed.get(appId));
    }

    public String getRunningApp() {
        return runningApp;
    }

    public boolean isWebAppRunning() {
        return webAppRunning;
    }

    /** The "data" of the last start request, as JSON text. */
    public String getLastStartData() {
        return lastStartData;
    }

    /** App whose store page was opened last, or null. */
    public String getStoreApp() {
        return storeApp;
    }

    /** The service info JSON that GET on the service URL answers in place of the plain one. */
    public MsfTvStandIn serviceInfo(String json) {
        serviceInfo = json;
        return this;
    }

    public String getServiceUrl() {
        return "http://" + serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort() + API;
    }

    public synchronized int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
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
                        }, "MsfTvStandIn-conn");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "MsfTvStandIn");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public synchronized void stop() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String[] head = WsFrames.readHead(in);
            if (head.length == 0 || head[0].split(" ").length < 2) {
                return;
            }
            if ("websocket".equalsIgnoreCase(WsFrames.header(head, "Upgrade"))) {
                String path = WsFrames.accept(head, out);
                if (path != null && path.startsWith(API + "channels/")) {
                    channel(in, out);
                }
                return;
            }
            String method = head[0].split(" ")[0];
            String path = head[0].split(" ")[1];
            String length = WsFrames.header(head, "Content-Length");
            if (length != null) {
                in.readNBytes(Integer.parseInt(length.trim()));
            }
            String[] reply = rest(method, path);
            byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 " + reply[0] + "\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (IOException | JSONException | RuntimeException e) {
            // connection ends
        }
    }

    private synchronized String[] rest(String method, String path) throws JSONException {
        if (path.startsWith(API + "applications/")) {
            String appId = path.substring((API + "applications/").length()).replace("/", "");
            if (!installed.containsKey(appId)) {
                return new String[]{"404 Not Found", "{\"code\":404,\"message\":\"Not Found\"}"};
            }
            if (method.equals("PUT")) {
                storeApp = appId;
                // A PUT marks the app installed at once, where a real TV only opens the store page
                // and waits for the viewer to install.
                installed.put(appId, true);
                return new String[]{"200 OK", "{\"ok\":true}"};
            }
            if (!isInstalled(appId)) {
                return new String[]{"404 Not Found", "{\"code\":404,\"message\":\"Not Found\"}"};
            }
            boolean running = appId.equals(runningApp);
            return new String[]{"200 OK", new JSONObject().put("id", appId).put("name", appId)
                    .put("running", running).put("visible", running).put("version", "1.0").toString()};
        } else if (path.startsWith(API + "webapplication")) {
            return new String[]{"200 OK", new JSONObject().put("running", webAppRunning).put("visible", webAppRunning).toString()};
        } else if (path.equals(API) || path.equals(API.substring(0, API.length() - 1))) {
            if (serviceInfo != null) {
                return new String[]{"200 OK", serviceInfo};
            }
            // The plain service info holds only these four fixed fields, while a real TV's also
            // carries its name and a device object.
            return new String[]{"200 OK", new JSONObject().put("id", "standin").put("version", "2.0.25")
                    .put("type", "Samsung SmartTV").put("uri", getServiceUrl()).toString()};
        }
        return new String[]{"404 Not Found", "{}"};
    }

    private void channel(InputStream in, OutputStream out) throws IOException, JSONException {
        // The connect event carries only an id, without the clients list a real TV's
        // ms.channel.connect includes.
        WsFrames.writeText(out, new JSONObject().put("event", "ms.channel.connect")
                .put("data", new JSONObject().put("id", "host")).toString());
        String text;
        while ((text = WsFrames.readText(in, out)) != null) {
            JSONObject msg;
            try {
                msg = new JSONObject(text);
            } catch (JSONException e) {
                continue;
            }
            WsFrames.writeText(out, answer(msg).toString());
        }
    }

    private synchronized JSONObject answer(JSONObject msg) throws JSONException {
        String method = msg.optString("method");
        String id = msg.optString("id");
        JSONObject params = msg.optJSONObject("params");
        String appId = params != null ? params.optString("id") : "";
        if (method.equals("ms.application.start")) {
            if (!isInstalled(appId)) {
                return new JSONObject().put("event", "ms.error").put("data", new JSONObject().put("message", "not installed: " + appId));
            }
            runningApp = appId;
            lastStartData = params.has("data") ? String.valueOf(params.get("data")) : null;
            return new JSONObject().put("id", id).put("result", true);
        } else if (method.equals("ms.webapplication.start")) {
            webAppRunning = true;
            lastStartData = params != null && params.has("data") ? String.valueOf(params.get("data")) : null;
            return new JSONObject().put("id", id).put("result", true);
        } else if (method.equals("ms.application.stop")) {
            boolean wasRunning = appId.equals(runningApp);
            runningApp = null;
            return new JSONObject().put("id", id).put("result", wasRunning);
        } else if (method.equals("ms.webapplication.stop")) {
            webAppRunning = false;
            return new JSONObject().put("id", id).put("result", true);
        }
        return new JSONObject().put("event", "ms.error").put("data", new JSONObject().put("message", "unknown method " + method));
    }
}
