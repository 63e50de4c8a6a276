/*
 * Holds one immutable reading of the local network state. The constructor sets it once and the
 * getters only read it back, so callers such as network change callbacks get a value that cannot
 * change under them.
 */
package tv.belsario.environment.net.info;


/**
 * A snapshot of the phone's local network state: whether it is on a local (Wi-Fi / Ethernet)
 * network, that network's SSID and BSSID as far as the system tells them, and the id of the
 * current network session (a new one each time the phone joins a local network).
 */
public class NetworkInfo {

    private final boolean connectedToLocalNetwork;
    private final String ssid;
    private final String bssid;
    /**
     * Differs for each join of a local network, so two snapshots with different ids mean the phone
     * rejoined in between.
     */
    private final String sessionId;

    public NetworkInfo(boolean connectedToLocalNetwork, String ssid, String bssid, String sessionId) {
        this.connectedToLocalNetwork = connectedToLocalNetwork;
        this.ssid = ssid;
        this.bssid = bssid;
        this.sessionId = sessionId;
    }

    public boolean isConnectedToLocalNetwork() {
        return connectedToLocalNetwork;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public String toString() {
        // Prints every field, with null ones as the word null, for logging.
        return "NetworkInfo{connected=" + connectedToLocalNetwork + ", ssid=" + ssid + ", bssid=" + bssid
                + ", session=" + sessionId + "}";
    }
}
