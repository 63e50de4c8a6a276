package tv.belsario.model.controllers.devices.implementations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import controller.factory.DeviceControllerFactory;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.extensions.DeviceClientExtension;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.stubs.control.DialEcpTvStandIn;
import tv.belsario.stubs.control.UdapTvStandIn;
import tv.belsario.stubs.tv.SsdpTvStandIn;
import tv.belsario.stubs.tv.TvDescription;
import tv.belsario.testing.Await;
import tv.belsario.testing.SdkStart;

/**
 * An LG Netcast TV found by SSDP discovery gets, from the controller factory, the DIAL +
 * UDAP controller: it pairs with the key the TV shows, opens the app's store page and presses OK
 * over UDAP (UdapTvStandIn, setting tv.belsario.udap.port), and launches the app over DIAL
 * (DialEcpTvStandIn, setting tv.belsario.netcast.dial.url).
 */
@RunWith(RobolectricTestRunner.class)
public class NetcastUdapTest {

    private final UdapTvStandIn udap = new UdapTvStandIn("135790");
    /**
     * Named like the SSDP description, with the TV app added with true so that DIAL can launch it.
     */
    private final DialEcpTvStandIn dial = new DialEcpTvStandIn("Porch LG", null)
            .addApp(new DialEcpTvStandIn.App("1", "Belsario", "belsario", true));
    private SsdpTvStandIn ssdp;

    @After
    public void stop() {
        udap.stop();
        dial.stop();
        if (ssdp != null) ssdp.stop();
    }

    /** Store and OK-key successes are reported after a delay (the TV's screen settling): lets (simulated) time pass. */
    private static <T> Await<T> afterDelays(Await<T> pending) {
        // Each poll advances the main looper by one simulated second, so delayed success callbacks
        // fire; without this the result would stay empty.
        Await.until(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return pending.result.get() != null;
        });
        return pending;
    }

    @Test
    public void netcastPairsOpensTheStoreConfirmsAndLaunches() throws Exception {
        // the TV at an address of its own on this machine's loopback network
        InetAddress address = InetAddress.getByName("127.28.3.2");
        // Port 0 picks free ports, and both servers sit on the same address the SSDP announcer
        // uses.
        udap.start(address, 0);
        dial.start(address, 0);
        System.setProperty("tv.belsario.udap.port", String.valueOf(udap.getPort()));
        System.setProperty("tv.belsario.netcast.dial.url", "http://%s:" + dial.getPort() + "/dial/");
        TvDescription lg = new TvDescription().searchTarget("urn:schemas-upnp-org:device:MediaRenderer:1");
        lg.friendlyName = "Porch LG";
        lg.manufacturer = "LG Electronics";
        // The description carries the LG manufacturer and a NetCast model description, and the
        // test expects discovery to type the device LG_NETCAST.
        lg.modelDescription = "LG NetCast TV";
        lg.udn = "uuid:t2-netcast-1";
        ssdp = new SsdpTvStandIn(lg, address);
        ssdp.start();
        JSONObject netcast = new JSONObject().put("appStoreId", "belsario-store-id").put("dialName", "belsario").put("targetAppType", "RECEIVER");
        SdkStart.start(new JSONObject().put("sdkMode", "ACTIVE")
                .put("allowedDevices", new JSONArray().put("lg_netcast"))
                .put("screenDevices", new JSONObject().put("lg_netcast", netcast)));

        AtomicReference<Device2> found = new AtomicReference<>();
        Await.until(() -> {
            // Scans every cached device and keeps the last match, repeating until the TV shows up.
            for (Device2 d : DeviceCache.getInstance().getAllDevices()) if ("Porch LG".equals(d.friendlyName)) found.set(d);
            return found.get() != null;
        });
        Device2 tv = found.get();
        assertEquals(DeviceType.LG_NETCAST, tv.getDeviceType());
        ConfigDeviceController c = DeviceControllerFactory.createController(tv);
        while (c instanceof DeviceClientExtension) c = ((DeviceClientExtension) c).deviceClient;
        assertTrue(String.valueOf(c), c instanceof DialUdapDevice);

        Await<Boolean> shown = new Await<>();
        c.checkPairing(shown);
        Await.until(() -> shown.result.get() != null);
        assertTrue(udap.isKeyShown());
        Await<Boolean> wrong = new Await<>();
        // A wrong key must leave the TV unpaired; the result's value is not asserted.
        c.confirmPairing("000000", wrong);
        Await.until(() -> wrong.result.get() != null);
        assertFalse(udap.isPaired());
        Await<Boolean> right = new Await<>();
        c.confirmPairing("135790", right);
        assertEquals(Boolean.TRUE, right.value());
        assertTrue(udap.isPaired());

        Await<Boolean> store = new Await<>();
        c.launchAppStore(store);
        Await.until(() -> udap.getStoreItemId() != null);
        assertEquals("belsario-store-id", udap.getStoreItemId());
        assertEquals(Boolean.TRUE, afterDelays(store).value());

        Await<Boolean> ok = new Await<>();
        c.confirmAppInstall(ok);
        assertEquals(Boolean.TRUE, afterDelays(ok).value());
        // OK pressed twice, a second apart
        assertEquals(java.util.Arrays.asList(20, 20), udap.getKeyCodes());

        Await<Boolean> launched = new Await<>();
        // Await.connection adapts the Await to the connection callback that launchApp takes;
        // reconnect is false, so a launch is sent.
        c.launchApp(new HashMap<>(), false, Await.connection(launched));
        assertEquals(Boolean.TRUE, launched.value());
        assertTrue(dial.isRunning("belsario"));
    }
}
