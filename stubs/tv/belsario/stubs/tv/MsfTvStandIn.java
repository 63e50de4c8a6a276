/*
 * Stand-in for a Samsung TV answering MSF discovery (test peer, not SDK code). Listens to the MSF
 * multicast group of this machine; on each {"type":"discover"} it sends an {"type":"alive"}
 * message with its sid and the v2 service URI to the group (the searcher listens there on the
 * same port), and its HTTP server answers GET on that URI with the service info JSON built from a
 * TvDescription. Addresses are found at run time; the HTTP port is picked by the OS.
 */
package tv.belsario.stubs.tv;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class MsfTvStandIn {
    static final String MSF_GROUP = "224.0.0.7";
    static final int MSF_PORT = 8001;
    static final String API_PATH = "/api/v2/";

    private final TvDescription tv;
    private final InetAddress hostAddress;
    private HttpServer http;
    private MulticastSocket socket;
    private Thread listener;
    private volatile boolean running;
    private volatile int discoversAnswered;

    public MsfTvStandIn(TvDescription tv, InetAddress hostAddress) {
        this.tv = tv;
        this.hostAddress = hostAddress;
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(hostAddress, 0), 0);
        // Every request under /api/v2/ gets the service info in this stub, whatever its method or
        // further path, whereas a Samsung TV serves other endpoints under that path, such as its
        // applications API.
        http.createContext(API_PATH, exchange -> {
            byte[] body;
            int status = 200;
            try {
                body = serviceInfo().toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                body = new byte[0];
                status = 500;
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        http.start();

        socket = new MulticastSocket(MSF_PORT);
        socket.setSoTimeout(500);
        TvDescription.joinOnAllInterfaces(socket, MSF_GROUP);
        running = true;
        listener = new Thread(this::listen, "MsfTvStandIn");
        listener.setDaemon(true);
        listener.start();
    }

    public synchronized void stop() {
        running = false;
        if (socket != null) socket.close();
        if (http != null) http.stop(0);
        if (listener != null) listener.interrupt();
    }

    public String serviceUri() {
        if (tv.msfServiceUri != null) return tv.msfServiceUri;
        return "http://" + hostAddress.getHostAddress() + ":" + http.getAddress().getPort() + API_PATH;
    }

    public int getDiscoversAnswered() {
        return discoversAnswered;
    }

    /** Sends one alive message to the group, as a TV does when it starts. */
    public void announce() throws IOException {
        try {
            byte[] b = alive().toString().getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(b, b.length, InetAddress.getByName(MSF_GROUP), MSF_PORT));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void listen() {
        byte[] buf = new byte[4096];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(packet);
            } catch (SocketTimeoutException e) {
                continue;
            } catch (IOException e) {
                if (running) continue;
                return;
            }
            String msg = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            try {
                if ("discover".equalsIgnoreCase(new JSONObject(msg).optString("type"))) {
                    announce();
                    discoversAnswered++;
                }
            } catch (JSONException | IOException ignored) {
                // not an MSF message, or the group went away
            }
        }
    }

    JSONObject alive() throws JSONException {
        JSONObject v2 = new JSONObject().put("uri", serviceUri());
        return new JSONObject()
                .put("type", "alive")
                .put("sid", tv.udn)
                .put("data", new JSONObject().put("v2", v2));
    }

    /** The service info JSON that GET on the service URI answers. */
    public JSONObject serviceInfo() throws JSONException {
        JSONObject device = new JSONObject()
                .put("type", tv.msfType)
                .put("name", tv.friendlyName)
                .put("modelName", tv.modelName)
                .put("model", tv.modelNumber)
                .put("udn", tv.udn)
                .put("id", tv.udn)
                .put("ssid", tv.ssid)
                .put("wifiMac", tv.wifiMac)
                .put("ip", hostAddress.getHostAddress());
        // This stub's answer holds only these fields; a Samsung TV's answer also carries others,
        // such as version and isSupport.
        return new JSONObject()
                .put("id", tv.udn)
                .put("name", tv.friendlyName)
                .put("type", tv.msfType)
                .put("uri", serviceUri())
                .put("device", device);
    }
}
