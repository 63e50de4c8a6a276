package tv.belsario.stubs.control;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for an LG Netcast TV answering UDAP over HTTP (real TVs listen on port 8080): pairing
 * (showKey shows the given pairing key, hello with that key pairs, any other key answers 401),
 * events (CursorVisible) and commands (HandleKeyInput key codes) once paired, and the ROAP store
 * command SearchCMDPlaySDPContent that opens the store page of an item id. Requests without the
 * "UDAP/2.0" User-Agent answer 400.
 */
public class UdapTvStandIn extends TvHttpStandIn {

    private static final Pattern ELEMENT = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

    private final String pairingKey;
    private volatile boolean keyShown;
    private volatile boolean paired;
    private volatile String storeItemId;
    private final List<Integer> keyCodes = new ArrayList<Integer>();

    /** @param pairingKey the key the TV shows on screen when asked to */
    public UdapTvStandIn(String pairingKey) {
        this.pairingKey = pairingKey;
    }

    public boolean isKeyShown() {
        return keyShown;
    }

    public boolean isPaired() {
        return paired;
    }

    /** Item id of the store page opened last, or null. */
    public String getStoreItemId() {
        return storeItemId;
    }

    public synchronized List<Integer> getKeyCodes() {
        return new ArrayList<Integer>(keyCodes);
    }

    static String element(String xml, String name) {
        Matcher m = ELEMENT.matcher(xml);
        while (m.find()) {
            if (m.group(1).equals(name)) {
                return m.group(2);
            }
        }
        return null;
    }

    @Override
    protected synchronized void handle(HttpExchange exchange, String method, String path, String query, String body)
            throws IOException {
        String agent = exchange.getRequestHeaders().getFirst("User-Agent");
        if (!method.equals("POST") || agent == null || !agent.contains("UDAP/2.0")) {
            send(exchange, 400, null, null);
            return;
        }
        String name = element(body, "name");
        if (path.equals("/udap/api/pairing")) {
            if ("showKey".equals(name)) {
                keyShown = true;
                send(exchange, 200, null, null);
            } else if ("hello".equals(name)) {
                paired = pairingKey.equals(element(body, "value"));
                send(exchange, paired ? 200 : 401, null, null);
            } else if ("byebye".equals(name)) {
                paired = false;
                send(exchange, 200, null, null);
            } else {
                send(exchange, 400, null, null);
            }
        } else if (!paired) {
            send(exchange, 401, null, null);
        } else if (path.equals("/udap/api/event") && "CursorVisible".equals(name)) {
            send(exchange, 200, null, null);
        } else if (path.equals("/udap/api/command") && "HandleKeyInput".equals(name)) {
            try {
                keyCodes.add(Integer.parseInt(String.valueOf(element(body, "value")).trim()));
                send(exchange, 200, null, null);
            } catch (NumberFormatException e) {
                send(exchange, 400, null, null);
            }
        } else if (path.startsWith("/roap/api/command") && "SearchCMDPlaySDPContent".equals(name)) {
            String item = element(body, "item_id");
            storeItemId = item == null ? null : java.net.URLDecoder.decode(item, java.nio.charset.StandardCharsets.UTF_8);
            send(exchange, 200, null, null);
        } else {
            send(exchange, 404, null, null);
        }
    }
}
