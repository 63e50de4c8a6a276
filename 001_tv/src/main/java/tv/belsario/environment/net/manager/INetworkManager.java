/*
 * Lets callers read the current NetworkInfo on demand or register a NetworkChangeCallback that is
 * handed a fresh NetworkInfo whenever the local network state changes, plus two summary values
 * derived from that state.
 */
package tv.belsario.environment.net.manager;


import tv.belsario.environment.net.info.NetworkInfo;

/**
 * Watches the phone's network and tells its callbacks when the local network state changes.
 */
public interface INetworkManager {

    interface NetworkChangeCallback {
        void onNetworkInfoChange(NetworkInfo networkInfo);
    }

    NetworkInfo getNetworkInfo();

    void addNetworkChangeCallback(NetworkChangeCallback callback);

    /**
     * @return an id of the current local network (its BSSID, else its SSID), or "" when not on one
     */
    String getDefaultNetworkId();

    /**
     * @return how many times the phone has joined a local network since the SDK started
     */
    int getWifiOnCount();
}
