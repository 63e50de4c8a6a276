package tv.belsario.model.discovery.scanners.ssdp;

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
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.utils.Logger;

/**
 * Socket used for direct communication via SSDP
 */
public class SsdpSocket {

	private static final String SOCKET_TAG = "BelsarioSSDPSocket";

	public static final String TAG = "c";

	/**
	 * Standard SSDP multicast group and port; buildSearchMessage writes them into the HOST header,
	 * and sendSearch also uses them as the packet's destination.
	 */
	public static final String MULTICAST_ADDRESS = "239.255.255.250";
	public static final int SSDP_PORT = 1900;
	public static final int MAX_WAIT = 20;
	
	public static final String SEARCH_ALL = "ssdp:all";
	public static final String ROOT_DEVICE = "upnp:rootdevice";
	public static final String WEBOS_SECOND_SCREEN = "urn:lge-com:service:webos-second-screen:1";
	public static final String UDAP_ROOT_SERVICE = "udap:rootservice";
	public static final String DIAL_SEARCH_TARGET = "urn:dial-multiscreen-org:service:dial:1";
	public static final String ROKU_ECP = "roku:ecp";
	public static final String SONY_IRCC = "urn:schemas-sony-com:service:IRCC:1";
	public static final String SONY_SCALAR_WEB_API = "urn:schemas-sony-com:service:ScalarWebAPI:1";
	public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
	public static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
	public static final String CONNECTION_MANAGER = "urn:schemas-upnp-org:service:ConnectionManager:1";
	public static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

	public static final String WAN_DEVICE = "urn:schemas-upnp-org:device:WANDevice:1";
	public static final String WFA_DEVICE = "urn:schemas-wifialliance-org:device:WFADevice:1";
	public static final String MANAGEABLE_DEVICE = "urn:schemas-upnp-org:device:ManageableDevice:2";
	public static final String CONFIGURATION_MANAGEMENT = "urn:schemas-upnp-org:service:ConfigurationManagement:2";

	public static final String NOTIFY_REQUEST = "NOTIFY * HTTP/1.1";
	public static final String SEARCH_REQUEST = "M-SEARCH * HTTP/1.1";
	public static final String RESPONSE_OK = "HTTP/1.1 200 OK";
	public static final String LINE_BREAK = "\r\n";

	public static final String ALIVE_NTS = "ssdp:alive";
	public static final String BYEBYE_NTS = "ssdp:byebye";
	public static final String UPDATE_NTS = "ssdp:update";

	public static final String HEADER_ST = "ST";
	public static final String HEADER_NT = "NT";
	public static final String HEADER_NTS = "NTS";
	public static final String HEADER_LOCATION = "LOCATION";
	public static final String HEADER_SERVER = "SERVER";
	public static final String HEADER_USN = "USN";
	public static final String HEADER_APPLICATION_URL = "Application-URL";
	public static final String HEADER_CACHE_CONTROL = "CACHE-CONTROL";

	private DatagramSocket unicastSocket;
	private MulticastSocket multicastSocket;
	private InetAddress group;
	/**
	 * Set only as the last step of a successful open, so a failed open leaves it false and the
	 * next send or receive tries to open again.
	 */
	private boolean initialized = false;

	public SsdpSocket() {
	}

	private SsdpService parseMessage(String msg) {
		String firstLine = "";
		String location = "NONE";
		String st = "NONE";
		String usn = "NONE";
		String nts = "NONE";
		String server = "NONE";
		Scanner scanner = new Scanner(msg.trim());
		// A message that is empty after trimming has no first line and yields null.
		if (!scanner.hasNextLine()) {
			return null;
		}
		firstLine = scanner.nextLine();
		if (firstLine.startsWith("M-SEARCH")) {
			// ignore
			Logger.v(TAG, "Received M-SEARCH message - ignoring.");
			return null;
		} else if (firstLine.equalsIgnoreCase(NOTIFY_REQUEST)) {
			Logger.v(TAG, "Received multicast NOTIFY");
		}

		while (scanner.hasNextLine()) {
			String line = scanner.nextLine();
			String currentLine = line;
			// Splitting at the first colon keeps any later colons in the value, so the port in a
			// LOCATION URL survives. The name is not trimmed, so "ST : x" does not match any
			// header and is ignored.
			final int colonPosition = line.indexOf(':');
			if (colonPosition < 0) {
				continue;
			}
			final String headerName = line.substring(0, colonPosition);
			final String value = currentLine.substring(colonPosition + 1).trim();
			if (headerName.equalsIgnoreCase(HEADER_LOCATION)) {
				location = value;
			} else if (headerName.equalsIgnoreCase(HEADER_ST) || headerName.equalsIgnoreCase(HEADER_NT)) {
				st = value;
			} else if (headerName.equalsIgnoreCase(HEADER_NTS)) {
				nts = value;
			} else if (headerName.equalsIgnoreCase(HEADER_SERVER)) {
				server = value;
			} else if (headerName.equalsIgnoreCase(HEADER_USN)) {
				usn = value;
			}
		}

		// The host can be null, for example when no LOCATION header arrived and location is still
		// NONE; the log line below allows for this.
		String currentIPAddress = Uri.parse(location).getHost();

		Logger.v(TAG, "==========SSDP multicast message========");
		Logger.v(TAG, "firstLine:" + firstLine);
		Logger.v(TAG, "location:" + location);
		Logger.v(TAG, "st:" + st);
		Logger.v(TAG, "nts:" + nts);
		Logger.v(TAG, "usn:" + usn);
		Logger.v(TAG, "server:" + server);
		Logger.v(TAG, "ip:" + (currentIPAddress == null ? "null" : currentIPAddress));
		Logger.v(TAG, "=======================================");

		// Drop messages whose search target is not supported
		if (!isSupportedSearchTarget(st)) {
			// A message with neither ST nor NT keeps st as NONE and is dropped here too.
			return null;
		}
		return new SsdpService(st, currentIPAddress, server, usn, location);

	}

	public static String buildSearchMessage(String searchTarget) {
		final StringBuilder requestBuilder = new StringBuilder();
		requestBuilder.append(SEARCH_REQUEST);
		requestBuilder.append(LINE_BREAK);
		requestBuilder.append("HOST: ");
		requestBuilder.append(MULTICAST_ADDRESS).append(":").append(SSDP_PORT);
		requestBuilder.append(LINE_BREAK);
		requestBuilder.append("MAN: \"ssdp:discover\"");
		requestBuilder.append(LINE_BREAK);
		requestBuilder.append("MX: 3");
		requestBuilder.append(LINE_BREAK);
		requestBuilder.append(HEADER_ST).append(": ").append(searchTarget);
		requestBuilder.append(LINE_BREAK);
		requestBuilder.append(LINE_BREAK);
		return requestBuilder.toString();
	}

	// Opens connection to be used to send or receive ssdp messages
	public void open() throws IOException {
		try {
			unicastSocket = new DatagramSocket();
			unicastSocket.setReuseAddress(true);
			group = InetAddress.getByName(MULTICAST_ADDRESS);
			multicastSocket = new MulticastSocket(SSDP_PORT);
			multicastSocket.setReuseAddress(true);
			multicastSocket.joinGroup(group);
			multicastSocket.setBroadcast(true);
			initialized = true;
		} catch (IOException e) {
			Logger.w(TAG, "Could not create SSDP client socket. " + e.toString());
			// Releases whatever was created before the failure, then rethrows so the caller sees
			// the error.
			close();
			throw e;
		}
	}

	public void sendSearch(String searchTarget) throws IOException {
		// Open if not already opened
		if (!this.initialized) {
			open();
		}

		try {
			String request = buildSearchMessage(searchTarget);
			Logger.v(TAG, "Sending search message =" + request);

			// The search is sent from the unicast socket's own port, so devices' direct replies
			// come back to that socket, where receiveUnicast reads them.
			byte[] bytes = request.getBytes();
			DatagramPacket packet = new DatagramPacket(bytes, bytes.length, group, SSDP_PORT);
			unicastSocket.send(packet);
		} catch (IOException e) {
			Logger.w(TAG, "Could not send SSDP request " + e.toString());
			throw e;
		}
	}

	public SsdpService receiveUnicast() throws IOException {
		// Open if not already opened
		if (!this.initialized) {
			open();
		}

		// Each call allocates its own 4096-byte buffer; a longer datagram is cut to 4096 bytes,
		// and only getLength bytes are decoded.
		byte[] buf = new byte[4096];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);

		/*
		 * ========================== SSDP unicast ======================== This
		 * will block until something arrives
		 */
		Logger.v(SOCKET_TAG, "Waiting for unicast SSDP response");
		unicastSocket.receive(packet);
		Logger.v(SOCKET_TAG, "Received unicast SSDP response");

		return parseMessage(new String(packet.getData(), 0, packet.getLength()));
	}

	public SsdpService receiveMulticast() throws IOException {
		// Open if not already opened
		if (!this.initialized) {
			open();
		}

		byte[] buf = new byte[4096];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);

		/*
		 * ========================== SSDP multicast ========================
		 * This will block until something arrives on the multicast socket
		 */
		Logger.v(SOCKET_TAG, "Waiting for multicast SSDP response");
		multicastSocket.receive(packet);
		Logger.v(SOCKET_TAG, "Received multicast SSDP response");

		return parseMessage(new String(packet.getData(), 0, packet.getLength()));
	}

	public void close() {
		// Returns at once when open was never called or failed before the unicast socket existed.
		if (unicastSocket == null)
			return;

		unicastSocket.close();
		if (multicastSocket == null)
			return;

		// A failure to leave the group is only logged, so the multicast socket is still closed.
		try {
			multicastSocket.leaveGroup(group);
		} catch (IOException e) {
			Logger.w(TAG, "IOException " + e.toString());
		}
		multicastSocket.close();
	}

	@VisibleForTesting
	public boolean isSupportedSearchTarget(String searchTarget) {
		boolean isSupported = false;
		if (searchTarget.equals(DIAL_SEARCH_TARGET) || searchTarget.equals(ROKU_ECP)
                || searchTarget.equals(WEBOS_SECOND_SCREEN) || searchTarget.equals(MEDIA_RENDERER)
				|| searchTarget.equals(SONY_SCALAR_WEB_API)
				) {
			isSupported = true;
		} else if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWAN") &&
				searchTarget.equals(WAN_DEVICE)) {
			isSupported = true;
		} else if (ConfigManager.getInstance().getFeatureBooleanConfig("discoveryModule.scanners.shouldSearchForWIFI") &&
				searchTarget.equals(WFA_DEVICE)) {
			isSupported = true;
		}

		return isSupported;
	}

	@VisibleForTesting
	public boolean isOpen() {
		return this.initialized;
	}
}
