/*
 * Test helpers that set up Robolectric's connectivity, start the platform and wait for it, and
 * inject a simulated remote device into the discovery manager. bind must run before announce.
 * announce copies the address and port of the local device's inet route, and it asks the running
 * core manager for the mdns explorer and the registrar.
 */
package com.amazon.whisperlink.testing;

import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.internal.DiscoveryManager;
import com.amazon.whisperlink.internal.Explorer;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceServices;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The WhisperLink platform in this test's process: Wi-Fi up, bound, and devices announced to it. */
public final class LocalPlatform {

    private LocalPlatform() {
    }

    /** Robolectric starts with no Wi-Fi; the platform's inet transport needs it. */
    public static void wifiUp() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Both the active network and the Wi-Fi entry are set, so callers that ask either way see
        // a connected Wi-Fi.
        Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    /** Wi-Fi up, then binds the platform and waits until it is connected. */
    public static void bind() throws InterruptedException {
        wifiUp();
        final CountDownLatch up = new CountDownLatch(1);
        // The anonymous listener is kept nowhere, so it is never unbound and the platform stays
        // started for the rest of the test.
        WhisperLinkPlatform.bind(RuntimeEnvironment.getApplication(), new WhisperLinkPlatformListener() {
            public void onConnected() { up.countDown(); }
            public void onDisconnected() {}
            public void onConnectFailed(int code) {}
            public void onDisconnectFailed(int code) {}
        });
        // await returns false if onConnected has not fired within twenty seconds, failing with
        // this message instead of blocking.
        assertTrue("platform not connected", up.await(20, TimeUnit.SECONDS));
    }

    /**
     * What the mDNS explorer reports once it has exchanged services with a device it resolved: a
     * device reached on this process's inet route, offering the given services.
     */
    public static Device announce(String uuid, String name, Description... services) {
        Route local = WhisperLinkUtil.getLocalDevice(false).getRoutes().get("inet");
        Route route = new Route();
        // Only the address and unsecure port are copied, so connections to the announced device
        // land on this process's own server.
        route.setIpv4(local.getIpv4());
        route.setUnsecurePort(local.getUnsecurePort());
        Device tv = new Device();
        tv.setUuid(uuid);
        tv.setFriendlyName(name);
        Map<String, Route> routes = new HashMap<>();
        routes.put("inet", route);
        tv.setRoutes(routes);
        PlatformCoreManager pm = PlatformCoreManager.getPlatformManager();
        Explorer mdns = pm.getExplorer("mdns");
        DiscoveryManager dm = pm.getRegistrar().getDiscoveryManager();
        // The device is reported before its services. The combined DeviceServices report then goes
        // to the discovery manager's second interface as well.
        dm.deviceFound(mdns, tv);
        for (Description service : services) {
            dm.serviceFound(mdns, service, tv);
        }
        dm.getDiscoveryManager2().devicesFound(mdns, new DeviceServices(tv, Arrays.asList(services)));
        // The returned Device holds the uuid, name and inet route, which is the form tests pass to
        // Connection and DeviceCallback.
        return tv;
    }
}
