/*
 * Handles the multicast side of MSF discovery. join opens a MulticastSocket on the MSF port with a
 * 500 ms receive timeout and joins the group. sendDiscover writes a discover request to the group,
 * and receiveService reads one datagram and hands it to parseAlive, which returns a
 * SamsungMsfService only for alive messages. Both send and receive call join first if the client
 * has not joined yet, and leave closes the socket.
 */
package tv.belsario.model.discovery.scanners.samsungmsf;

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

import tv.belsario.model.types.services.SamsungMsfService;
import tv.belsario.utils.Logger;

/**
 * Discover MSF services on the network
 *
 */
public class MsfSocketClient {
    public static final String TAG = "c";
    public static final String MSF_GROUP_ADDRESS = "224.0.0.7";

    public static final int MSF_PORT = 8001;
    public static final String TYPE_KEY = "type";
    public static final String SID_KEY = "sid";

    private MulticastSocket socket;
    private InetAddress groupAddress;
    private InetSocketAddress groupSocketAddress;
    @VisibleForTesting
    public boolean joined = false;

    /**
     * On any failure, leave closes whatever socket was opened before the exception is rethrown,
     * and joined is not set.
     */
    public void join() throws IOException{
        try {
            groupAddress = InetAddress.getByName(MSF_GROUP_ADDRESS);
            groupSocketAddress = new InetSocketAddress(MSF_GROUP_ADDRESS, MSF_PORT);
            socket = new MulticastSocket(MSF_PORT);
            // The timeout keeps receive from blocking forever; ReceiveLoopTask treats the
            // resulting SocketTimeoutException as no packet.
            socket.setSoTimeout(500);
            socket.joinGroup(groupAddress);
            joined = true;
        } catch (IOException e) {
            Logger.w(TAG, "Could not create MSF client socket. " + e.toString());
            leave();
            throw e;
        }
    }

    /**
     * Sends MSF Discover request
     * @throws IOException
     */
    public void sendDiscover() throws IOException {
        if(!joined){
            join();
        }

        String discoverString = "{\"type\":\"discover\"}";
        try {
            // The length uses the character count, which equals the byte count for this all-ASCII
            // payload.
            DatagramPacket packet = new DatagramPacket(discoverString.getBytes(),
                    discoverString.length(),
                    groupSocketAddress);
            socket.send(packet);
        } catch (IOException e) {
            Logger.w(TAG, "Could not send MSF discovery request " + e.toString());
            throw e;
        }
    }

    /**
     * Receives MSF Alive Packet or times out (500ms). Parses JSON packet into MSF Service
     * @return the parsed service, or null if the packet is not an alive message
     * @throws IOException
     */
    public SamsungMsfService receiveService() throws IOException {
        if(!joined){
            join();
        }
        // A datagram longer than 4096 bytes is cut to the buffer size, and the cut JSON then fails
        // to parse, giving null.
        byte buf[] = new byte[4096];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
            //blocks and times out after 500ms. On timeout, throws java.net.SocketTimeoutException
            socket.receive(packet);
            // Decodes only the bytes actually received, using the platform default charset.
            String req = new String(packet.getData(), 0, packet.getLength());
            return parseAlive(req);
    }

    /**
     * Parses an MSF alive message into a service
     * @param message the received JSON message
     * @return the service, or null if the message is not a valid alive message
     */
    SamsungMsfService parseAlive(String message) {
        // Stays empty when the message has no data.v2.uri, which leaves the service with an empty
        // url and a null host.
        String uri = "";
        try {
            JSONObject jObject = new JSONObject(message);
            if (!jObject.has(TYPE_KEY)) return null;

            String type = jObject.getString(TYPE_KEY);
            // Discover requests seen on the group are not services.
            if (type.equalsIgnoreCase("discover")) {return null;}
            if (!type.equalsIgnoreCase("alive")) {return null;}

            Logger.v(TAG, "Received alive message =" + jObject.toString());

            if (jObject.has("data")) {
                JSONObject data = jObject.getJSONObject("data");
                if (data.has("v2")) {
                    JSONObject v2 = data.getJSONObject("v2");
                    if (v2.has("uri"))
                        uri = v2.getString("uri");
                }
            }

            // optString gives an empty string for a missing key, so the empty check is what
            // catches an absent sid.
            String sid = jObject.optString(SID_KEY);

            // when the SID is missing, use the service url as the service ID

            if(null==sid || sid.isEmpty()){
                Logger.w(TAG,"SID is invalid, setting service ID to service url");
                sid=uri;
            }

            String ip = Uri.parse(uri).getHost();
            return new SamsungMsfService(sid, ip, uri);
        } catch (JSONException e) {
            Logger.w(TAG, "JSONException " + Log.getStackTraceString(e));
        }
        return null;
    }

    public void leave(){
        // Returns at once when join never created a socket.
        if (socket == null) return;
        try {
            socket.leaveGroup(groupAddress);
        } catch (IOException e) {
            // A failed leaveGroup is only logged; the socket is closed either way.
            Logger.w(TAG, "IOException " + e.toString());
        }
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

    public boolean isJoined(){
        return joined;
    }
}
