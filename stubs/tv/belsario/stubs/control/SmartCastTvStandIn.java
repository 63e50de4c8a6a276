package tv.belsario.stubs.control;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a Vizio SmartCast TV answering its HTTPS REST API (real TVs: port 7345) with a
 * self-signed certificate made at start by the JDK's keytool:
 * PUT /pairing/start shows the given PIN and answers a pairing request token; PUT /pairing/pair
 * with that token and the PIN answers an AUTH_TOKEN (a wrong PIN answers RESULT "INVALID_PIN");
 * GET /pairing/status answers 200 for a known AUTH header and 403 otherwise; PUT /app/launch
 * launches VALUE.APP_ID when the AUTH header is known (or when the TV needs no pairing).
 */
public class SmartCastTvStandIn {

    private final String pin;
    private final boolean pairingRequired;
    /**
     * Paired tokens live only in this list and are gone once the object is, whereas a SmartCast TV
     * keeps its paired devices across restarts.
     */
    private final List<String> authTokens = new ArrayList<String>();
    private final List<String> launchedApps = new ArrayList<String>();
    private volatile int pairingToken;
    private volatile boolean pinShown;
    private HttpsServer server;
    private ExecutorService executor;

    public SmartCastTvStandIn(String pin, boolean pairingRequired) {
        this.pin = pin;
        this.pairingRequired = pairingRequired;
    }

    public boolean isPinShown() {
        return pinShown;
    }

    public synchronized List<String> getLaunchedApps() {
        return new ArrayList<String>(launchedApps);
    }

    public String getHost() {
        return server.getAddress().getAddress().getHostAddress();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Starts on the given loopback port (0 = a free one); returns the port. */
    public synchronized int start(int port) throws Exception {
        char[] password = UUID.randomUUID().toString().toCharArray();
        File keystore = File.createTempFile("smartcast-standin", ".p12");
        keystore.delete();
        keystore.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                "-genkeypair", "-alias", "tv", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", new String(password), "-keypass", new String(password))
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        // Binds only to the loopback interface here, whereas a SmartCast TV serves the API on its
        // network address.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (JSONException | RuntimeException e) {
                reply(exchange, 500, null);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = exchange.getRequestHeaders().getFirst("AUTH");
        boolean authorized = !pairingRequired || (auth != null && authTokens.contains(auth));

        // The request body of /pairing/start, with the DEVICE_ID and DEVICE_NAME a SmartCast TV
        // takes there, is ignored here, and /pairing/pair does not compare a DEVICE_ID either.
        if (method.equals("PUT") && path.equals("/pairing/start")) {
            pinShown = true;
            pairingToken = 1 + (int) (Math.random() * 100000);
            reply(exchange, 200, success().put("ITEM", new JSONObject().put("PAIRING_REQ_TOKEN", pairingToken).put("CHALLENGE_TYPE", 1)));
        } else if (method.equals("PUT") && path.equals("/pairing/pair")) {
            JSONObject req = new JSONObject(body);
            if (pinShown && pin.equals(req.optString("RESPONSE_VALUE")) && req.optInt("PAIRING_REQ_TOKEN") == pairingToken) {
                String token = UUID.randomUUID().toString();
                authTokens.add(token);
                pinShown = false;
                reply(exchange, 200, success().put("ITEM", new JSONObject().put("AUTH_TOKEN", token)));
            } else {
                reply(exchange, 200, new JSONObject().put("STATUS", new JSONObject().put("RESULT", "INVALID_PIN")));
            }
        } else if (method.equals("GET") && path.equals("/pairing/status")) {
            if (auth != null && authTokens.contains(auth)) {
                reply(exchange, 200, success());
            } else {
                reply(exchange, 403, new JSONObject().put("STATUS", new JSONObject().put("RESULT", "NOT_PAIRED")));
            }
        } else if (method.equals("PUT") && path.equals("/app/launch")) {
            if (!authorized) {
                reply(exchange, 403, new JSONObject().put("STATUS", new JSONObject().put("RESULT", "NOT_PAIRED")));
                return;
            }
            // Only APP_ID is read from VALUE, whereas a SmartCast TV also uses NAME_SPACE and
            // MESSAGE to pick the app, so apps sharing an APP_ID in different name spaces are not
            // told apart here.
            JSONObject value = new JSONObject(body).optJSONObject("VALUE");
            launchedApps.add(value != null ? value.optString("APP_ID") : "");
            reply(exchange, 200, success());
        } else {
            reply(exchange, 404, null);
        }
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("STATUS", new JSONObject().put("RESULT", "SUCCESS"));
    }

    private static void reply(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
