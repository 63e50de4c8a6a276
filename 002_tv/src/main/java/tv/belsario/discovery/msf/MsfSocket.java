package tv.belsario.discovery.msf;

import android.net.Uri;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.d.d.devices.SamsungMsfService;
import tv.belsario.utils.Logger;

/**
 * This class encapsulates underlying MSF multicast socket and is responsible for sending
 * MSF discovery requests and for receiving MSF discovery responses and messages.
 * 
 * 
 */
public class MsfSocket {
    
    public static final String logTag = MsfSocket.class.getSimpleName();
    
    /**
     * MSF Multicast group address
     */
    public static final String MSF_GROUP_ADDRESS = "224.0.0.7";
    
    /**
     * MSF Multicast port
     */
    public static final int MSF_PORT = 8001;

	/**
	 * Top level JSON keys
	 */
	public static final String KEY_TYPE = "type";
	public static final String KEY_SID = "sid";
    
    /**
     * Multicast socket address
     */
    private InetAddress groupAddress;
    private InetSocketAddress groupSocketAddress;

    private MulticastSocket socket;
	@VisibleForTesting
	public boolean connected = false;
        
    /**
     * Used to open a multicast socket. The socket is used to receive both discovery responses and alive messages.
     * 
     * @throws IOException if the socket could not be created
     */
    public void open() throws IOException {

        try {
            groupAddress = InetAddress.getByName(MSF_GROUP_ADDRESS);
            // The same address and port serve as the target for discovery sends.
            groupSocketAddress = new InetSocketAddress(MSF_GROUP_ADDRESS, MSF_PORT);
            socket = new MulticastSocket(MSF_PORT);
            // A 500 ms receive timeout keeps receive() from blocking forever, so the receive loop
            // can notice stop requests.
            socket.setSoTimeout(500);
            socket.joinGroup(groupAddress);

            connected = true;
            
        } catch (IOException e) {
            Logger.w(logTag, "Could not create MSF client socket. " + e.toString());
            close();
            throw e;
        }
    }
    
    /**
     * Call this method to send a multicast MSF discovery request.
     * 
     * @throws IOException
     */
    public void sendDiscover() throws IOException {

		if (!connected) {
			open();
		}

        try {
            // Sent as the platform-default byte encoding with its length taken in chars, which
            // matches only while the text stays single-byte ASCII.
            String packetData = "{\"type\":\"discover\"}";
            DatagramPacket packet = new DatagramPacket(packetData.getBytes(), packetData.length(),
                    groupSocketAddress);
            socket.send(packet);
        } catch (IOException e) {
            Logger.w(logTag, "Could not send MSF discovery request " + e.toString());
            throw e;
        }
    }
    
    /**
     * Receive an MSF packet from this socket and return a service object that
     * represents it.
     * 
     * @return Samsung MSF service
     * @throws IOException if a socket error occurs
     */
    public SamsungMsfService receive() throws IOException {

		if (!connected) {
			open();
		}

        // Receive buffer
        byte[] buffer = new byte[4096];

        // Create receive packet
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

        // Block waiting for packet
        socket.receive(packet);
        
        // Convert packet into a string
        String packetData = new String(packet.getData(), 0, packet.getLength());

		// Parse the MSF alive message
		SamsungMsfService msfService = parseAliveMessage(packetData);

        return msfService;
    }

	/**
	 * Parse and process MSF alive message and extract the service metadata.
	 *
	 * @param packetData
	 * 	  MSF packet data
	 */
	SamsungMsfService parseAliveMessage(String packetData) {

		// Prepare service fields
		String serviceId;
		String serviceUrl = "";
		String serviceLocalIp;

		try {

			// Convert response to JSON
			JSONObject jsonPacketData = new JSONObject(packetData);

			if (null == jsonPacketData) {
				return null;
			}

			// Extract "type" field
			if (!jsonPacketData.has(KEY_TYPE)) {
				return null;
			}

			String type = jsonPacketData.getString(KEY_TYPE);

			// Filter out discovery requests.
			if (type.equalsIgnoreCase("discover")) {
				return null;
			}

			// Filter out non-alive messages
			if (!type.equalsIgnoreCase("alive")) {
				return null;
			}

			Logger.v(logTag, "Received alive message =" + jsonPacketData.toString());

			// Extract data from the MSF packet.
			if (jsonPacketData.has("data")) {
				JSONObject jsonData = jsonPacketData.getJSONObject("data");

				if (jsonData.has("v2")) {
					JSONObject jsonServiceData = jsonData.getJSONObject("v2");

					if (jsonServiceData.has("uri")) {
						serviceUrl = jsonServiceData.getString("uri");
					}
				}
			}

			// optString gives "" for a missing sid, and the URL then becomes the ID; when both are
			// missing the ID is empty too.
			serviceId = jsonPacketData.optString(KEY_SID);
			if (null == serviceId || serviceId.isEmpty()) {
				Logger.w(logTag, "SID is invalid, setting service ID to service url");
				serviceId = serviceUrl;
			}

			// With no uri in the packet the URL is empty and the host is null, yet a service is
			// still returned.
			serviceLocalIp = Uri.parse(serviceUrl).getHost();

		} catch (JSONException e) {
			Logger.w(logTag, "JSONException " + Log.getStackTraceString(e));
			return null;
		}

		return new SamsungMsfService(serviceId, serviceLocalIp, serviceUrl);

	}
    
    /**
     * Close this MSF client socket. If no socket was opened then invoking this
     * method will have no effect.
     */
    public void close() {

		if (null == socket) {
			return;
		}

        try {
            socket.leaveGroup(groupAddress);
        } catch (IOException e) {
            Logger.w(logTag, "IOException " + e.toString());
        }
        // The socket field and connected flag are left as they are, so a closed instance reports
        // itself as connected; the scanner drops it after close.
        socket.close();
    }

	public MulticastSocket getSocket() {
		return socket;
	}

	@VisibleForTesting(otherwise = VisibleForTesting.NONE)
	public void setSocket(@Nullable MulticastSocket socket) {
		this.socket = socket;
	}

	public InetAddress getGroupAddress() {
        return groupAddress;
    }

    public InetSocketAddress getGroupSocketAddress() {
        return groupSocketAddress;
    }

	public boolean isConnected() {
		return connected;
	}
}
