/*
 * Starts four TV servers on loopback addresses: three over SSDP and one over MSF. A local
 * broadcast receiver for device-cache changes is registered before the SDK starts with a config
 * allowing two types. The test waits for all four TVs in the cache and checks the types and merged
 * services the scanners produced. It checks that no mDNS scanner was added. It then checks that
 * the allowed list holds the two allowed TVs but not the third, and that some change broadcast
 * carried a device id. Every server, and the config server, is stopped after the test through the
 * stops list.
 */
package tv.belsario.model.discovery.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.model.discovery.scanners.ScannerType;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.stubs.services.ConfigServiceStandIn;
import tv.belsario.stubs.tv.MsfTvStandIn;
import tv.belsario.stubs.tv.SsdpTvStandIn;
import tv.belsario.stubs.tv.TvDescription;
import tv.belsario.testing.Await;
import tv.belsario.testing.SdkStart;

/**
 * From the SDK's start (init, Wi-Fi, config), DiscoveryManager2's SSDP and MSF
 * scanners find the TV stand-ins on this machine, fetch their descriptions, and the device cache
 * keeps them, lists only the types the config allows, and broadcasts its changes.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    /**
     * Stop actions in start order, run after the test even when an assertion fails.
     */
    private final List<Runnable> stops = new ArrayList<>();

    @After
    public void stop() {
        for (Runnable r : stops) r.run();
    }

    /**
     * Searches all cached devices, allowed or not, so a TV of a disallowed type is found too.
     */
    private static Device2 named(String name) {
        for (Device2 d : DeviceCache.getInstance().getAllDevices()) {
            if (name.equals(d.friendlyName)) return d;
        }
        return null;
    }

    @Test
    public void scannersFindTheTvsAndTheCacheListsOnlyAllowedOnes() throws Exception {
        // each TV at its own address of this machine's loopback network, as TVs on a LAN are
        TvDescription roku = new TvDescription().searchTarget("roku:ecp").searchTarget("urn:dial-multiscreen-org:service:dial:1");
        roku.friendlyName = "Den Roku";
        roku.manufacturer = "Roku";
        roku.udn = "uuid:roku-den-1";
        // This TV's type is not in allowedDevices: it must reach the cache but not the allowed
        // list.
        TvDescription lg = new TvDescription().searchTarget("urn:lge-com:service:webos-second-screen:1");
        lg.friendlyName = "Hall LG";
        lg.manufacturer = "LG Electronics";
        lg.udn = "uuid:lg-hall-1";
        // No search target: this TV is announced by the MSF discovery server, not over SSDP.
        TvDescription samsung = new TvDescription();
        samsung.friendlyName = "Kitchen Samsung";
        samsung.manufacturer = "Samsung";
        samsung.modelNumber = "19_KANTM2_UHD";
        samsung.udn = "uuid:samsung-kitchen-1";
        // an '&' in a name comes to the description's parser in more than one piece of text
        TvDescription bedroom = new TvDescription().searchTarget("urn:dial-multiscreen-org:service:dial:1");
        bedroom.friendlyName = "Bed & Bath TV";
        bedroom.udn = "uuid:bed-bath-1";
        // Uses the default loopback address; the other three get addresses of their own.
        SsdpTvStandIn bedroomTv = new SsdpTvStandIn(bedroom, InetAddress.getLoopbackAddress());
        bedroomTv.start();
        stops.add(bedroomTv::stop);
        SsdpTvStandIn rokuTv = new SsdpTvStandIn(roku, InetAddress.getByName("127.28.0.2"));
        SsdpTvStandIn lgTv = new SsdpTvStandIn(lg, InetAddress.getByName("127.28.0.3"));
        MsfTvStandIn samsungTv = new MsfTvStandIn(samsung, InetAddress.getByName("127.28.0.4"));
        rokuTv.start();
        stops.add(rokuTv::stop);
        lgTv.start();
        stops.add(lgTv::stop);
        samsungTv.start();
        stops.add(samsungTv::stop);

        // Filled by the receiver below, which is registered before the SDK starts so no change
        // broadcast is missed.
        List<Intent> changes = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { changes.add(i); }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));

        // One screen entry shared by both allowed types.
        JSONObject screen = new JSONObject().put("appStoreId", "belsario").put("dialName", "belsario").put("targetAppType", "RECEIVER");
        ConfigServiceStandIn config = SdkStart.start(new JSONObject().put("sdkMode", "ACTIVE")
                .put("allowedDevices", new JSONArray().put("roku").put("samsungtv_tizen"))
                .put("screenDevices", new JSONObject().put("roku", screen).put("samsungtv_tizen", screen)));
        stops.add(config::stop);

        Await.until(() -> named("Den Roku") != null && named("Hall LG") != null && named("Kitchen Samsung") != null);
        // Waited for on its own: the name exists only once the parser has joined the text around
        // the '&'.
        Await.until(() -> named("Bed & Bath TV") != null);
        assertEquals(DeviceType.ROKU, named("Den Roku").getDeviceType());
        // the Roku's DIAL and ECP answers merge into one device
        Await.until(() -> named("Den Roku").services.containsKey(ServiceType.ECP));
        assertTrue(named("Den Roku").services.containsKey(ServiceType.DIAL));
        assertEquals(DeviceType.LG_WEBOS, named("Hall LG").getDeviceType());
        assertEquals(DeviceType.SAMSUNGTV_TIZEN, named("Kitchen Samsung").getDeviceType());
        // Both counters above zero show that the SSDP and MSF scanners each sent at least one
        // search.
        assertTrue(rokuTv.getSearchesAnswered() > 0);
        assertTrue(samsungTv.getDiscoversAnswered() > 0);
        // mDNS is only for Vizio SmartCast, which this config does not allow
        assertFalse(DiscoveryManager2.getInstance().scanners.containsKey(ScannerType.MDNS));

        // (other TVs answering on this machine's network may show up too: only these three are looked at)
        List<String> allowed = new ArrayList<>();
        // Polled until both allowed TVs and at least one broadcast are in; the list is rebuilt on
        // each poll, so the assertion sees the last poll's contents.
        Await.until(() -> {
            allowed.clear();
            for (Device2 d : DeviceCache.getInstance().getAllowedDevices()) allowed.add(d.friendlyName);
            return allowed.contains("Den Roku") && allowed.contains("Kitchen Samsung") && !changes.isEmpty();
        });
        // The list is also the message, so a failure shows which TVs were allowed.
        assertFalse(allowed.toString(), allowed.contains("Hall LG"));
        boolean withId = false;
        // Only one broadcast has to carry the device-id extra.
        for (Intent i : changes) withId |= i.hasExtra("tv.belsario.EXTRA.DEVICE_CACHE_DEVICE_ID");
        assertTrue(withId);
    }
}
