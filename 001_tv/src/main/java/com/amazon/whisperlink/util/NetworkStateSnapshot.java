/*
 * Holds four independent connectivity flags, all false until set, and answers whether a named kind
 * of connection is available. The setters do not keep the flags consistent with each other, so
 * whoever fills in a snapshot sets each one. The copy constructor gives a separate object whose
 * later changes do not affect the source.
 */
package com.amazon.whisperlink.util;

/**
 * Used to capture the network state.
 */
public class NetworkStateSnapshot {

    private static final String TAG = NetworkStateSnapshot.class.getSimpleName();
    /**
     * Reported by toString as MobilePref; isNetworkConnected never reads it, so it only records a
     * preference.
     */
    private boolean mobileConnectionAllowed = false;
    private boolean isBluetoothConnected = false;
    private boolean isWifiOrEthernetConnected = false;
    /**
     * Backs the "cloud" check, which is wider than isWifiOrEthernetConnected because mobile data
     * also counts.
     */
    private boolean isWifiOrEthernetOrMobileConnected = false;

    public NetworkStateSnapshot() {

    }

    // Copy constructor
    public NetworkStateSnapshot(final NetworkStateSnapshot networkState) {
        this.mobileConnectionAllowed = networkState.mobileConnectionAllowed;
        this.isBluetoothConnected = networkState.isBluetoothConnected;
        this.isWifiOrEthernetConnected = networkState.isWifiOrEthernetConnected;
        this.isWifiOrEthernetOrMobileConnected = networkState.isWifiOrEthernetOrMobileConnected;
    }

    public boolean isMobileConnectionAllowed() {
        return mobileConnectionAllowed;
    }

    public void setMobileConnectionAllowed(boolean mobileConnectionAllowed) {
        this.mobileConnectionAllowed = mobileConnectionAllowed;
    }

    public boolean isBluetoothConnected() {
        return isBluetoothConnected;
    }

    public void setBluetoothConnected(boolean isBluetoothConnected) {
        this.isBluetoothConnected = isBluetoothConnected;
    }

    public boolean isWifiOrEthernetConnected() {
        return isWifiOrEthernetConnected;
    }

    public void setWifiOrEthernetConnected(boolean isWifiOrEthernetConnected) {
        this.isWifiOrEthernetConnected = isWifiOrEthernetConnected;
    }

    public boolean isWifiOrEthernetOrMobileConnected() {
        return isWifiOrEthernetOrMobileConnected;
    }

    public void setWifiOrEthernetOrMobileConnected(boolean isWifiOrEthernetOrMobileConnected) {
        this.isWifiOrEthernetOrMobileConnected = isWifiOrEthernetOrMobileConnected;
    }

    /**
     * Maps a connection name to one flag: "cloud" to the wifi/ethernet/mobile flag, "inet" to the
     * wifi/ethernet flag and "bt" to bluetooth. The literal is the receiver of equals, so a null
     * name is safe and, like any other unknown name, returns false.
     */
    public boolean isNetworkConnected(String connection) {
        if ("cloud".equals(connection)) {
            return isWifiOrEthernetOrMobileConnected();
        } else if ("inet".equals(connection)) {
            return isWifiOrEthernetConnected();
        } else if ("bt".equals(connection)) {
            return isBluetoothConnected();
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("WifiEth = ").append(isWifiOrEthernetConnected());
        sb.append(" WifiEthMobile = ").append(isWifiOrEthernetOrMobileConnected());
        sb.append(" BT = ").append(isBluetoothConnected());
        sb.append(" MobilePref = ").append(isMobileConnectionAllowed());
        return sb.toString();
    }
}
