package tv.belsario.discovery.ssdp;

import android.net.Uri;

import androidx.annotation.VisibleForTesting;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Scanner;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.utils.Logger;

/**
 * Sends SSDP search requests and receives SSDP responses and notifications
 */

public class SsdpSocket {

    public static final String className = SsdpSocket.class.getSimpleName();
    private static final String logTag = "BelsarioSSDPSocket";
    /**
     * The standard SSDP multicast group. With ssdpPort it forms the HOST header and the
     * destination of every search.
     */
    public static final String multicastAddress = "239.255.255.250";
    public static final int ssdpPort = 1900;
    public static final int searchTimeout = 20;
    public static final String searchAllTarget = "ssdp:all";
    public static final String rootDeviceTarget = "upnp:rootdevice";

    // Targets
    public static final String webOsTarget = "urn:lge-com:service:webos-second-screen:1";
    public static final String udapTarget = "udap:rootservice";
    public static final String dialTarget = "urn:dial-multiscreen-org:service:dial:1";
    public static final String rokuTarget = "roku:ecp";
    public static final String sonyIrccTarget = "urn:schemas-sony-com:service:IRCC:1";
    public static final String sonyScalarTarget = "urn:schemas-sony-com:service:ScalarWebAPI:1";
    public static final String avTransportTarget = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String mediaRendererTarget = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public static final String connectionManagerTarget = "urn:schemas-upnp-org:service:ConnectionManager:1";
    public static final String renderingControlTarget = "urn:schemas-upnp-org:service:RenderingControl:1";
    public static final String wanDeviceTarget = "urn:schemas-upnp-org:device:WANDevice:1";
    public static final String wifiAllianceTarget = "urn:schemas-wifialliance-org:device:WFADevice:1";
    public static final String manageableDeviceTarget = "urn:schemas-upnp-org:device:ManageableDevice:2";
    public static final String configurationManagementTarget = "urn:schemas-upnp-org:service:ConfigurationManagement:2";

    //Line markers
    public static final String notifyLine = "NOTIFY * HTTP/1.1";
    public static final String msearchLine = "M-SEARCH * HTTP/1.1";
    public static final String httpOkLine = "HTTP/1.1 200 OK";

    // SSDP headers
    public static final String crlf = "\r\n";
    public static final String aliveNts = "ssdp:alive";
    public static final String byebyeNts = "ssdp:byebye";
    public static final String updateNts = "ssdp:update";
    /**
     * Search responses carry ST and NOTIFY messages carry NT. parseMessage stores both in the same
     * search-target field.
     */
    public static final String headerSt = "ST";
    public static final String headerNt = "NT";
    public static final String headerNts = "NTS";
    public static final String headerLocation = "LOCATION";
    public static final String headerServer = "SERVER";
    public static final String headerUsn = "USN";
    public static final String headerApplicationUrl = "Application-URL";
    public static final String headerCacheControl = "CACHE-CONTROL";

    // Private fields
    private DatagramSocket unicastSocket;
    private MulticastSocket multicastSocket;
    private InetAddress multicastGroup;
    /**
     * Set only after every socket step in initialize has succeeded. Until then the public methods
     * call initialize again on each use.
     */
    private boolean initialized = false;

    // Public methods
    public void initialize() throws IOException {
        try {
            // Searches go out from this socket's ephemeral port, so devices send their unicast
            // responses back here and not to port 1900.
            unicastSocket = new DatagramSocket();
            unicastSocket.setReuseAddress(true);
            multicastGroup = InetAddress.getByName(multicastAddress);
            // Bound to port 1900 and joined to the group, so it hears announcements and searches
            // that any host multicasts.
            multicastSocket = new MulticastSocket(ssdpPort);
            multicastSocket.setReuseAddress(true);
            multicastSocket.joinGroup(multicastGroup);
            multicastSocket.setBroadcast(true);
            initialized = true;
        } catch (IOException e) {
            Logger.w(className, "Could not create SSDP client socket. " + e.toString());
            // close releases any socket created before the failure. The exception is then
            // rethrown, so the caller sees the original error.
            close();
            throw e;
        }
    }

    public void sendSearch(String target) throws IOException {
        if (!initialized) {
            initialize();
        }
        try {
            String searchMsg = buildSearchMessage(target);
            Logger.v(className, "Sending search message =" + searchMsg);
            byte[] data = searchMsg.getBytes();

            // The packet is addressed to the group and port, while the socket sending it is the
            // unicast one.
            DatagramPacket packet = new DatagramPacket(
                    data,
                    data.length,
                    multicastGroup,
                    ssdpPort);

            unicastSocket.send(packet);

        } catch (IOException e) {
            Logger.w(className, "Could not send SSDP request " + e.toString());
            throw e;
        }
    }

    public DeviceInfo receiveUnicast() throws IOException {
        if (!initialized) {
            initialize();
        }
        // Datagrams longer than 4096 bytes are cut to the buffer size by DatagramPacket, so only
        // the first 4096 bytes are parsed.
        byte[] receiveData = new byte[4096];
        DatagramPacket packet = new DatagramPacket(receiveData, receiveData.length);
        Logger.v(logTag, "Waiting for unicast SSDP response");
        // Blocks until a datagram arrives, because no socket timeout is set in this class.
        unicastSocket.receive(packet);
        Logger.v(logTag, "Received unicast SSDP response");
        // Only packet.getLength() bytes are decoded, so leftover bytes from the buffer never reach
        // the parser.
        return parseMessage(new String(packet.getData(), 0, packet.getLength()));
    }

    public DeviceInfo receiveMulticast() throws IOException {
        if (!initialized) {
            initialize();
        }
        byte[] receiveData = new byte[4096];
        DatagramPacket packet = new DatagramPacket(receiveData, receiveData.length);
        Logger.v(logTag, "Waiting for multicast SSDP response");
        multicastSocket.receive(packet);
        Logger.v(logTag, "Received multicast SSDP response");
        return parseMessage(new String(packet.getData(), 0, packet.getLength()));
    }

    // Returns null for empty and M-SEARCH messages and for unsupported search targets
    private DeviceInfo parseMessage(String ssdpMulticastMessage) {
        // trim drops the blank line that ends every SSDP message, so a message made only of
        // whitespace has no lines.
        Scanner scanner = new Scanner(ssdpMulticastMessage.trim());
        if (!scanner.hasNextLine()) {
            Logger.v(className, "Received empty SSDP message - ignoring.");
            return null;
        }
        String firstLine = scanner.nextLine();

        // Searches sent to the group, including those from sendSearch, also reach the multicast
        // socket. They describe no device, so they are dropped.
        if (firstLine.startsWith("M-SEARCH")) {
            Logger.v(className, "Received M-SEARCH message - ignoring.");
            return null;
        }

        boolean isNotify = false;
        if (firstLine.equalsIgnoreCase(SsdpSocket.notifyLine)) {
            isNotify = true;
            Logger.v(className, "Received multicast NOTIFY");
        }

        // "NONE" marks a header that was not present. A message without ST or NT keeps st as
        // "NONE", which fails the target check.
        String location = "NONE";
        String st = "NONE";
        String nts = "NONE";
        String server = "NONE";
        String usn = "NONE";

        // Dealing with headers
        String line, key, value;
        int index;
        while (scanner.hasNextLine()) {
            line = scanner.nextLine();
            index = line.indexOf(':');
            if (index < 0) {
                continue;
            }
            key = line.substring(0, index);
            value = line.substring(index+1).trim();
            if (key.equalsIgnoreCase(SsdpSocket.headerLocation)) {
                location = value;
            } else if (key.equalsIgnoreCase(SsdpSocket.headerSt) ||
                    key.equalsIgnoreCase(SsdpSocket.headerNt)) {
                st = value;
            } else if (key.equalsIgnoreCase(SsdpSocket.headerNts)) {
                nts = value;
            } else if (key.equalsIgnoreCase(SsdpSocket.headerServer)) {
                server = value;
            } else if (key.equalsIgnoreCase(SsdpSocket.headerUsn)) {
                usn = value;
            }
        }

        // The IP address comes from the host in LOCATION. For "NONE" the parsed Uri has no host,
        // so ipAddress stays null.
        Uri uri = Uri.parse(location);
        String ipAddress = null;
        ipAddress = uri.getHost();

        Logger.v(className, "==========SSDP multicast message========");
        Logger.v(className, "firstLine:" + firstLine);
        Logger.v(className, "location:" + location);
        Logger.v(className, "st:" + st);
        Logger.v(className, "nts:" + nts);
        Logger.v(className, "usn:" + usn);
        Logger.v(className, "server:" + server);
        Logger.v(className, "ip:" + (null == ipAddress ? "null" : ipAddress));
        Logger.v(className, "=======================================");

        // The check runs after logging, so unsupported messages still appear in the verbose log.
        if (! isSupportedSearchTarget(st)) {
            return null;
        }

        return new DeviceInfo(st, ipAddress, server, usn, location );
    }

    public void close() {
        // initialize creates the unicast socket first. If it is null, the multicast socket was
        // never created either.
        if (null == unicastSocket) {
            return;
        }
        unicastSocket.close();
        if (null == multicastSocket) {
            return;
        }
        try {
            // A failure to leave the group is only logged, so the multicast socket is still
            // closed.
            multicastSocket.leaveGroup(multicastGroup);
        } catch (IOException e) {
            Logger.w(className, "IOException " + e.toString());
        }
        multicastSocket.close();
    }

    /**
     * MX 3 lets devices delay their reply by up to 3 seconds, and the final empty line ends the
     * headers. For example, buildSearchMessage("roku:ecp") ends with "ST: roku:ecp\r\n\r\n".
     */
    public static String buildSearchMessage(String ST) {
        String msg =
                "M-SEARCH * HTTP/1.1" + crlf +
                "HOST: " + multicastAddress + ":" + ssdpPort + crlf +
                "MAN: \"ssdp:discover\"" + crlf +
                "MX: 3" + crlf +
                "ST: " + ST + crlf +
                crlf;
        return msg;
    }

    /**
     * Decides whether the search target of a received message is one the scanners handle.
     * WAN and WFA devices are only accepted when enabled in the feature config.
     * @param searchTarget search target
     * @return true if the search target is handled, false otherwise
     */
    @VisibleForTesting
    public boolean isSupportedSearchTarget(String searchTarget) {
        // Matching is exact and case-sensitive. Targets defined above but not listed here, such as
        // AVTransport or IRCC, are rejected.
        if (searchTarget.equals(dialTarget) ||
                searchTarget.equals(rokuTarget) ||
                searchTarget.equals(webOsTarget) ||
                searchTarget.equals(mediaRendererTarget) ||
                searchTarget.equals(sonyScalarTarget)) {
            return true;
        } else if (
                ConfigManager.getInstance().getFeatureBooleanConfig(
                        "discoveryModule.scanners.shouldSearchForWAN") &&
                searchTarget.equals(wanDeviceTarget)) {
            return true;
        } else if (
                ConfigManager.getInstance().getFeatureBooleanConfig(
                        "discoveryModule.scanners.shouldSearchForWIFI") &&
                        searchTarget.equals(wifiAllianceTarget)) {
            return true;
        } else {
            return false;
        }
    }

    @VisibleForTesting
    public boolean isInitialized() {
        return initialized;
    }
}
