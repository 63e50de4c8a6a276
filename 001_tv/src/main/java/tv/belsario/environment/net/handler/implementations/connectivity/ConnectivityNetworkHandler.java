/*
 * Tracks the Wi-Fi and Ethernet networks the platform reports and, on every change, recomputes one
 * NetworkInfo snapshot in update. When no such network exists but the active network is a VPN, the
 * last background reachability result for the provider's address decides, and a new check is
 * started. A new snapshot, with a fresh session id while connected, is published only when the
 * connection state, SSID or BSSID differs. Every registered callback is then called on the thread
 * that ran update.
 */
package tv.belsario.environment.net.handler.implementations.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;


import java.net.InetAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.belsario.environment.net.handler.implementations.reachability.LocalReachabilityIpProvider;
import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.environment.net.manager.INetworkManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * INetworkManager over Android's ConnectivityManager and WifiManager. The phone counts as on the
 * local network while a Wi-Fi or Ethernet network is up; when only a VPN is reported, the address
 * from the LocalReachabilityIpProvider is tried and, if it answers, the local network counts as
 * reachable too. Callbacks are called on the main thread whenever the state, or the network, changes.
 */
public class ConnectivityNetworkHandler implements INetworkManager {

    private static final String TAG = "NetworkHandler";
    /**
     * Wait for each InetAddress.isReachable call, in milliseconds; the check runs off the main
     * thread.
     */
    private static final int REACHABILITY_TIMEOUT_MS = 1500;
    /**
     * Placeholder values the platform can report in place of real Wi-Fi details; both are turned
     * into empty strings.
     */
    private static final String UNKNOWN_SSID = "<unknown ssid>";
    private static final String UNKNOWN_BSSID = "02:00:00:00:00:00";

    private final ConnectivityManager connectivityManager;
    private final WifiManager wifiManager;
    private final LocalReachabilityIpProvider ipProvider;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Networks added at start or by onAvailable and not yet lost; guarded by its own lock because
     * start and the callbacks can run on different threads.
     */
    private final Set<Network> localNetworks = new HashSet<>();
    private final List<NetworkChangeCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Volatile so getNetworkInfo can read the latest snapshot from any thread without the lock;
     * the snapshot is always replaced, never changed in place.
     */
    private volatile NetworkInfo networkInfo = new NetworkInfo(false, "", "", "");
    /**
     * Written by the background check and read by update; true only while a VPN-only phase has
     * found the local device answering.
     */
    private volatile boolean reachableOverVpn;
    /**
     * Counts switches from disconnected to connected; guarded by the object lock that update
     * holds.
     */
    private int wifiOnCount;

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            synchronized (localNetworks) {
                localNetworks.add(network);
            }
            update();
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            update();
        }

        @Override
        public void onLost(Network network) {
            synchronized (localNetworks) {
                localNetworks.remove(network);
            }
            update();
        }
    };

    public ConnectivityNetworkHandler(Context context, LocalReachabilityIpProvider ipProvider) {
        // A null system service leaves its field null, which start, isVpnActive and update all
        // check.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        this.ipProvider = ipProvider;
    }

    /**
     * Reads the current state and starts listening for network changes.
     */
    public void start() {
        if (connectivityManager == null) {
            Logger.w(TAG, "No ConnectivityManager; network state not watched");
            return;
        }
        // Seeds the set from networks already up, so the update just below starts from the real
        // state; a later onAvailable for the same network adds nothing, since a set holds it only
        // once.
        for (Network network : connectivityManager.getAllNetworks()) {
            if (isLocal(connectivityManager.getNetworkCapabilities(network))) {
                synchronized (localNetworks) {
                    localNetworks.add(network);
                }
            }
        }
        // This first update runs before any caller can add a callback, so the starting state is
        // seen only through getNetworkInfo.
        update();
        // Matches Wi-Fi or Ethernet networks; removing the internet capability lets networks
        // without internet access, such as a local-only Wi-Fi, count as well.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        connectivityManager.registerNetworkCallback(request, networkCallback, mainHandler);
    }

    private static boolean isLocal(NetworkCapabilities caps) {
        return caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
    }

    private boolean isVpnActive() {
        if (connectivityManager == null) {
            return false;
        }
        Network active = connectivityManager.getActiveNetwork();
        NetworkCapabilities caps = active != null ? connectivityManager.getNetworkCapabilities(active) : null;
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    /**
     * Checks in the background whether the known local device answers, then updates the state.
     */
    private void checkReachability() {
        // Without a provider or with an empty address no check runs, and reachableOverVpn keeps
        // its value.
        final String ip = ipProvider != null ? ipProvider.getInternalIp() : null;
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean reachable;
                try {
                    reachable = InetAddress.getByName(ip).isReachable(REACHABILITY_TIMEOUT_MS);
                } catch (Exception e) {
                    reachable = false;
                }
                Logger.v(TAG, "Local device " + ip + " reachable=" + reachable);
                // Only a changed result posts an update, which ends the loop with update: a VPN
                // phase starts with the flag false, a check finds the device, the flag turns true,
                // the posted update runs on the main thread and starts another check, and that
                // check agrees and posts nothing.
                if (reachable != reachableOverVpn) {
                    reachableOverVpn = reachable;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            update();
                        }
                    });
                }
            }
        });
    }

    /**
     * Synchronized because the first call from start and later calls from callbacks or posted
     * runnables can come from different threads; the same lock guards wifiOnCount.
     */
    private synchronized void update() {
        boolean local;
        synchronized (localNetworks) {
            local = !localNetworks.isEmpty();
        }
        // No Wi-Fi or Ethernet, but a VPN is active: the last check result decides and a new check
        // starts, so the answer lags one check behind.
        if (!local && isVpnActive()) {
            local = reachableOverVpn;
            checkReachability();
        } else if (local) {
            // A real local network is up, so the VPN result is cleared and the next VPN-only phase
            // starts as unreachable until it is checked.
            reachableOverVpn = false;
        }

        String ssid = "";
        String bssid = "";
        // Names are read only while connected, so a disconnected snapshot always has an empty SSID
        // and BSSID.
        if (local && wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                ssid = cleanSsid(info.getSSID());
                bssid = info.getBSSID() == null || UNKNOWN_BSSID.equals(info.getBSSID()) ? "" : info.getBSSID();
            }
        }

        NetworkInfo old = networkInfo;
        // Example: while connected to SSID "Home", a BSSID change from one access point to another
        // counts as a change and gets a new session id, but wifiOnCount stays as it is because the
        // old snapshot was already connected.
        boolean changed = old.isConnectedToLocalNetwork() != local
                || (local && (!old.getBssid().equals(bssid) || !old.getSsid().equals(ssid)));
        if (!changed) {
            return;
        }
        // The session id is empty while disconnected and freshly generated for every change seen
        // while connected.
        String sessionId = "";
        if (local) {
            if (!old.isConnectedToLocalNetwork()) {
                wifiOnCount++;
            }
            sessionId = UUID.randomUUID().toString();
        }
        networkInfo = new NetworkInfo(local, ssid, bssid, sessionId);
        Logger.i(TAG, "Network changed: " + networkInfo);
        // Callbacks run inside this synchronized method; the copy-on-write list lets another
        // thread add a callback during the loop without an exception.
        for (NetworkChangeCallback callback : callbacks) {
            callback.onNetworkInfoChange(networkInfo);
        }
    }

    /**
     * Maps null and the placeholder to "" and strips the double quotes the platform wraps around
     * readable names, so Home inside quotes becomes plain Home.
     */
    private static String cleanSsid(String ssid) {
        if (ssid == null || UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // The length check stops a lone quote character from counting as both ends, which would
        // make substring(1, 0) throw.
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    @Override
    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    @Override
    public void addNetworkChangeCallback(NetworkChangeCallback callback) {
        // A callback that is already present, by equals, is not added a second time.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public String getDefaultNetworkId() {
        NetworkInfo info = networkInfo;
        if (!info.isConnectedToLocalNetwork()) {
            return "";
        }
        // Prefers the BSSID and falls back to the SSID; returns "" when disconnected or when both
        // are unknown.
        return !TextUtils.isEmpty(info.getBssid()) ? info.getBssid() : info.getSsid();
    }

    @Override
    public synchronized int getWifiOnCount() {
        return wifiOnCount;
    }
}
