/*
 * Stand-in for a TV answering SSDP discovery (test peer, not SDK code). Listens to the SSDP
 * multicast group of this machine, answers each M-SEARCH whose ST it supports (or ssdp:all)
 * with a unicast "HTTP/1.1 200 OK" carrying ST, USN, SERVER and a LOCATION on its own HTTP server,
 * and serves the UPnP device description built from a TvDescription there. It can also send
 * NOTIFY ssdp:alive announcements. Addresses are found at run time; ports are picked by the OS.
 */
package tv.belsario.stubs.tv;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class SsdpTvStandIn {
    static final String SSDP_GROUP = "239.255.255.250";
    static final int SSDP_PORT = 1900;
    static final String DESCRIPTION_PATH = "/dd.xml";

    private final TvDescription tv;
    private final InetAddress hostAddress;
    private HttpServer http;
    private MulticastSocket socket;
    private Thread listener;
    private volatile boolean running;
    private volatile int searchesAnswered;

    /** @param hostAddress the address of this machine that LOCATION URLs name */
    public SsdpTvStandIn(TvDescription tv, InetAddress hostAddress) {
        this.tv = tv;
        this.hostAddress = hostAddress;
    }

    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(hostAddress, 0), 0);
        http.createContext(DESCRIPTION_PATH, exchange -> {
            byte[] body = descriptionXml().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            // Roku ECP and DIAL clients read the application URL from this header
            exchange.getResponseHeaders().add("Application-URL", tv.applicationUrl != null ? tv.applicationUrl : baseUrl() + "/apps/");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        http.start();

        socket = new MulticastSocket(SSDP_PORT);
        socket.setSoTimeout(500);
        TvDescription.joinOnAllInterfaces(socket, SSDP_GROUP);
        running = true;
        listener = new Thread(this::listen, "SsdpTvStandIn");
        listener.setDaemon(true);
        listener.start();
    }

    public synchronized void stop() {
        // No NOTIFY ssdp:byebye is sent on stop, unlike a UPnP device leaving the network.
        running = false;
        if (socket != null) socket.close();
        if (http != null) http.stop(0);
        if (listener != null) listener.interrupt();
    }

    public String baseUrl() {
        return "http://" + hostAddress.getHostAddress() + ":" + http.getAddress().getPort();
    }

    public String locationUrl() {
        return tv.location != null ? tv.location : baseUrl() + DESCRIPTION_PATH;
    }

    /**
     * LOCATION for one search target: a Roku names its ECP root (http://host:port/) for roku:ecp,
     * which its controllers use as the ECP control URL; so does this stand-in when the TV's own
     * control stand-in serves the description (tv.location).
     */
    String locationUrl(String st) {
        return tv.location != null && "roku:ecp".equalsIgnoreCase(st)
                ? java.net.URI.create(tv.location).resolve("/").toString() : locationUrl();
    }

    public int getSearchesAnswered() {
        return searchesAnswered;
    }

    /** Sends one NOTIFY ssdp:alive per search target to the multicast group. */
    public void announce() throws IOException {
        // A UPnP root device also announces upnp:rootdevice, its uuid and its device type, and
        // repeats these before max-age runs out; this stub sends one NOTIFY per listed target,
        // once per call.
        InetAddress group = InetAddress.getByName(SSDP_GROUP);
        for (String st : tv.searchTargets) {
            String msg = "NOTIFY * HTTP/1.1\r\n"
                    + "HOST: " + SSDP_GROUP + ":" + SSDP_PORT + "\r\n"
                    + "CACHE-CONTROL: max-age=1800\r\n"
                    + "LOCATION: " + locationUrl(st) + "\r\n"
                    + "NT: " + st + "\r\n"
                    + "NTS: ssdp:alive\r\n"
                    + "SERVER: " + server() + "\r\n"
                    + "USN: " + usn(st) + "\r\n\r\n";
            byte[] b = msg.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(b, b.length, group, SSDP_PORT));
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
            // Unlike a UPnP device, this stub does not check the MAN header and does not wait a
            // random delay up to MX seconds before answering.
            if (!msg.startsWith("M-SEARCH")) continue;
            String st = header(msg, "ST");
            if (st == null) continue;
            for (String target : tv.searchTargets) {
                // Only listed targets are answered; a UPnP root device also answers
                // upnp:rootdevice and its own uuid, which this stub does only if they are listed.
                if (st.equalsIgnoreCase("ssdp:all") || st.equalsIgnoreCase(target)) {
                    reply(target, packet.getAddress(), packet.getPort());
                }
            }
        }
    }

    private void reply(String st, InetAddress to, int port) {
        String msg = "HTTP/1.1 200 OK\r\n"
                + "CACHE-CONTROL: max-age=1800\r\n"
                + "EXT:\r\n"
                + "LOCATION: " + locationUrl(st) + "\r\n"
                + "SERVER: " + server() + "\r\n"
                + "ST: " + st + "\r\n"
                + "USN: " + usn(st) + "\r\n\r\n";
        byte[] b = msg.getBytes(StandardCharsets.UTF_8);
        try {
            socket.send(new DatagramPacket(b, b.length, to, port));
            searchesAnswered++;
        } catch (IOException ignored) {
            // the searcher went away; nothing to answer
        }
    }

    private String usn(String st) {
        return tv.udn + "::" + st;
    }

    private static String server() {
        return "Linux/4.0 UPnP/1.0 TvStandIn/1.0";
    }

    static String header(String msg, String name) {
        for (String line : msg.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    String descriptionXml() {
        return "<?xml version=\"1.0\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
                + "<specVersion><major>1</major><minor>0</minor></specVersion>\n"
                + "<device>\n"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>\n"
                + "<friendlyName>" + xml(tv.friendlyName) + "</friendlyName>\n"
                + "<manufacturer>" + xml(tv.manufacturer) + "</manufacturer>\n"
                + "<modelDescription>" + xml(tv.modelDescription) + "</modelDescription>\n"
                + "<modelName>" + xml(tv.modelName) + "</modelName>\n"
                + "<modelNumber>" + xml(tv.modelNumber) + "</modelNumber>\n"
                + "<serialNumber>" + xml(tv.serialNumber) + "</serialNumber>\n"
                + "<UDN>" + xml(tv.udn) + "</UDN>\n"
                + tv.extraDeviceXml
                + "</device>\n"
                + "</root>\n";
    }

    static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
