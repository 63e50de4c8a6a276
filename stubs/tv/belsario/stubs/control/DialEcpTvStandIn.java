/*
 * Keeps a scripted TV's apps, store page, typed PIN and keys in memory and changes them only
 * through the requests handle receives; unlike a real device, nothing is shown on a screen and no
 * one confirms anything there.
 */
package tv.belsario.stubs.control;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a TV that answers DIAL and, when it is a Roku, the Roku External Control Protocol
 * (ECP), on one loopback HTTP port, from the apps and device info it is given.
 *
 * DIAL (Application-URL = base + "/dial/"): GET /dial/{name} answers the app's service XML with
 * state running, stopped or installable={base}/store/{name} (404 for an unknown app);
 * POST /dial/{name} starts an installed app (201 with a Location) and fails with 404 otherwise;
 * DELETE /dial/{name}/run stops it; GET /store/{name} opens the store page and, like a user
 * accepting it, installs the app.
 * ECP: GET /query/apps, GET /query/device-info, POST /launch/{id}, POST /launch/11?contentID={id}
 * (opens the store page of that channel), POST /keypress/{key}; a "Select" press on an open store
 * page installs the channel, as its "Add channel" button does (with storePin set, only once the
 * account PIN has been typed as Lit_ keys before it).
 * GET /dd.xml (and GET /, where a Roku's ECP LOCATION points) answers a UPnP device description
 * whose Application-URL header points at /dial/; its manufacturer and model name are the
 * device-info "vendor-name" and "model-name" when given.
 */
public class DialEcpTvStandIn extends TvHttpStandIn {

    /** One app the TV knows: its ECP channel id, its DIAL name and whether it is installed. */
    public static final class App {
        final String id;
        final String name;
        final String dialName;
        volatile boolean installed;
        volatile boolean running;

        public App(String id, String name, String dialName, boolean installed) {
            this.id = id;
            this.name = name;
            this.dialName = dialName;
            this.installed = installed;
        }
    }

    private final String friendlyName;
    private final Map<String, String> deviceInfo;
    private final List<App> apps = new ArrayList<App>();
    private final List<String> keys = new ArrayList<String>();
    private volatile App storePage;
    /** When set, the store asks for this account PIN: typed digits followed by "Select" install. */
    private volatile String storePin;
    private final StringBuilder pinTyped = new StringBuilder();
    private volatile String lastLaunchBody;

    /**
     * @param friendlyName name in the device description
     * @param deviceInfo   ECP device-info elements (e.g. "serial-number", "advertising-id",
     *                     "wifi-mac", "ethernet-mac"), answered in this order
     */
    public DialEcpTvStandIn(String friendlyName, Map<String, String> deviceInfo) {
        this.friendlyName = friendlyName;
        this.deviceInfo = deviceInfo != null ? deviceInfo : new LinkedHashMap<String, String>();
    }

    /** Makes the store page ask for the account PIN before it installs (as a PIN-protected Roku account does). */
    public DialEcpTvStandIn storePin(String pin) {
        this.storePin = pin;
        return this;
    }

    public synchronized DialEcpTvStandIn addApp(App app) {
        apps.add(app);
        return this;
    }

    public synchronized boolean isInstalled(String idOrDialName) {
        App app = find(idOrDialName);
        return app != null && app.installed;
    }

    public synchronized boolean isRunning(String idOrDialName) {
        App app = find(idOrDialName);
        return app != null && app.running;
    }

    /** Key names received through ECP keypress, in order. */
    public synchronized List<String> getKeys() {
        return new ArrayList<String>(keys);
    }

    /** Body of the last DIAL launch (the launch parameters the controller sent). */
    public String getLastLaunchBody() {
        return lastLaunchBody;
    }

    /** The ECP control URL (base + "/") and the DIAL Application-URL (base + "/dial/"). */
    public String getEcpUrl() {
        return getBaseUrl() + "/";
    }

    public String getDialUrl() {
        return getBaseUrl() + "/dial/";
    }

    private App find(String key) {
        for (App app : apps) {
            if (key.equals(app.id) || key.equals(app.dialName)) {
                return app;
            }
        }
        return null;
    }

    @Override
    protected synchronized void handle(HttpExchange exchange, String method, String path, String query, String body)
            throws IOException {
        if (path.equals("/dd.xml") || path.equals("/")) {
            exchange.getResponseHeaders().set("Application-URL", getDialUrl());
            send(exchange, 200, "text/xml", "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                    + "<device><deviceType>urn:dial-multiscreen-org:device:dial:1</deviceType>"
                    + "<friendlyName>" + xmlEscape(friendlyName) + "</friendlyName>"
                    + "<manufacturer>" + xmlEscape(deviceInfo.getOrDefault("vendor-name", "StandIn")) + "</manufacturer>"
                    + "<modelName>" + xmlEscape(deviceInfo.getOrDefault("model-name", "StandIn TV")) + "</modelName>"
                    + "<UDN>uuid:" + xmlEscape(deviceInfo.getOrDefault("serial-number", friendlyName)) + "</UDN>"
                    + "</device></root>");
        } else if (path.startsWith("/dial/")) {
            handleDial(exchange, method, path.substring("/dial/".length()), body);
        } else if (path.startsWith("/store/") && method.equals("GET")) {
            App app = find(path.substring("/store/".length()));
            if (app == null) {
                send(exchange, 404, null, null);
            } else {
                app.installed = true;
                send(exchange, 200, "text/html", "<html><body>" + xmlEscape(app.name) + "</body></html>");
            }
        } else if (path.equals("/query/apps") && method.equals("GET")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<apps>\n");
            for (App app : apps) {
                if (app.installed) {
                    // Every installed app is listed with type appl and version 1.0.0, while a real
                    // Roku reports each channel's own type and version.
                    xml.append("<app id=\"").append(xmlEscape(app.id)).append("\" type=\"appl\" version=\"1.0.0\">")
                            .append(xmlEscape(app.name)).append("</app>\n");
                }
            }
            send(exchange, 200, "text/xml", xml.append("</apps>\n").toString());
        } else if (path.equals("/query/device-info") && method.equals("GET")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<device-info>\n");
            for (Map.Entry<String, String> e : deviceInfo.entrySet()) {
                xml.append('<').append(e.getKey()).append('>').append(xmlEscape(e.getValue()))
                        .append("</").append(e.getKey()).append(">\n");
            }
            send(exchange, 200, "text/xml", xml.append("</device-info>\n").toString());
        } else if (path.startsWith("/launch/") && method.equals("POST")) {
            String id = path.substring("/launch/".length());
            if (id.equals("11")) {
                App app = find(String.valueOf(queryParam(query, "contentID")));
                storePage = app;
                send(exchange, app != null ? 200 : 404, null, null);
            } else {
                // For any id but 11 the query is ignored, while a real Roku passes launch
                // parameters such as contentId on to the channel.
                App app = find(id);
                if (app == null || !app.installed) {
                    send(exchange, 404, null, null);
                } else {
                    app.running = true;
                    storePage = null;
                    send(exchange, 200, null, null);
                }
            }
        } else if (path.startsWith("/keypress/") && method.equals("POST")) {
            // Keys other than Lit_ ones, Select and Home change no state and every keypress gets
            // 200, while a real Roku moves through its screens on each key.
            String key = path.substring("/keypress/".length());
            keys.add(key);
            if (key.startsWith("Lit_") && storePage != null) {
                pinTyped.append(key.substring(4));
            } else if (key.equalsIgnoreCase("Select") && storePage != null) {
                if (storePin == null || storePin.contentEquals(pinTyped)) {
                    storePage.installed = true;
                }
                pinTyped.setLength(0);
            } else if (key.equalsIgnoreCase("Home")) {
                storePage = null;
            }
            send(exchange, 200, null, null);
        } else {
            send(exchange, 404, null, null);
        }
    }

    private void handleDial(HttpExchange exchange, String method, String rest, String body) throws IOException {
        boolean run = rest.endsWith("/run");
        App app = find(run ? rest.substring(0, rest.length() - "/run".length()) : rest);
        if (app == null) {
            send(exchange, 404, null, null);
        } else if (method.equals("GET") && !run) {
            String state = !app.installed ? "installable=" + getBaseUrl() + "/store/" + app.dialName
                    : app.running ? "running" : "stopped";
            send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<service xmlns=\"urn:dial-multiscreen-org:schemas:dial\" dialVer=\"1.7\">"
                    + "<name>" + xmlEscape(app.dialName) + "</name><options allowStop=\"true\"/>"
                    + "<state>" + xmlEscape(state) + "</state>"
                    + (app.running ? "<link rel=\"run\" href=\"run\"/>" : "") + "</service>");
        } else if (method.equals("POST") && !run) {
            if (!app.installed) {
                send(exchange, 404, null, null);
            } else {
                lastLaunchBody = body;
                boolean wasRunning = app.running;
                app.running = true;
                exchange.getResponseHeaders().set("Location", getDialUrl() + app.dialName + "/run");
                send(exchange, wasRunning ? 200 : 201, null, null);
            }
        } else if (method.equals("DELETE") && run) {
            boolean wasRunning = app.running;
            app.running = false;
            send(exchange, wasRunning ? 200 : 404, null, null);
        } else {
            send(exchange, 405, null, null);
        }
    }
}
