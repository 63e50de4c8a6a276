package tv.belsario.model.controllers.devices.implementations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import controller.factory.DeviceControllerFactory;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.controllers.devices.extensions.DeviceClientExtension;
import tv.belsario.model.controllers.devices.proxy.AppletChannelProxy;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.stubs.control.DialEcpTvStandIn;
import tv.belsario.stubs.control.RendezvousStandIn;
import tv.belsario.stubs.sync.ReceiverAppStandIn;
import tv.belsario.stubs.sync.SyncServiceStandIn;
import tv.belsario.stubs.tv.SsdpTvStandIn;
import tv.belsario.stubs.tv.TvDescription;
import tv.belsario.testing.Await;
import tv.belsario.testing.SdkStart;
import tv.belsario.utils.BelsarioError;

/**
 * A Fire TV and a Sony Blu-ray player found by SSDP discovery from
 * the SDK's start, each given its controller stack by the controller factory. The Fire TV launches
 * the TV app over DIAL; the Blu-ray player, configured for a receiver with applets, goes through
 * the applet proxy, registers with the rendezvous service (setting tv.belsario.rsvp.url) and then
 * launches over DIAL. The DIAL apps are served by DialEcpTvStandIn, the RSVP by RendezvousStandIn.
 */
@RunWith(RobolectricTestRunner.class)
public class DialPlatformsTest {

    private static DialEcpTvStandIn fireTv;
    private static DialEcpTvStandIn bluRay;
    private static RendezvousStandIn rsvp;

    /** One SDK start per class (the SDK's singletons live for the JVM): both TVs found once. */
    private static synchronized void start() throws Exception {
        // Later calls return here, so the servers, SSDP announcers and SDK start happen once per
        // JVM; synchronized keeps two callers from both passing this check.
        if (fireTv != null) return;
        fireTv = new DialEcpTvStandIn("Attic Fire TV", null).addApp(new DialEcpTvStandIn.App("1", "Belsario", "belsario", true));
        fireTv.start();
        bluRay = new DialEcpTvStandIn("Study Blu-ray", null).addApp(new DialEcpTvStandIn.App("1", "Belsario", "belsario", true));
        bluRay.start();
        rsvp = new RendezvousStandIn();
        rsvp.start();
        // Set before the SDK starts; the failing-rendezvous test changes it after the start and
        // expects the launch to fail, so the value is read at launch time.
        System.setProperty("tv.belsario.rsvp.url", rsvp.getSetUrl());

        TvDescription amazon = new TvDescription().searchTarget("urn:dial-multiscreen-org:service:dial:1");
        amazon.friendlyName = "Attic Fire TV";
        amazon.manufacturer = "Amazon";
        amazon.modelName = "AFTMM";
        amazon.udn = "uuid:t2-firetv-1";
        amazon.applicationUrl = fireTv.getDialUrl();
        TvDescription sony = new TvDescription().searchTarget("urn:dial-multiscreen-org:service:dial:1");
        sony.friendlyName = "Study Blu-ray";
        sony.manufacturer = "Sony Corporation";
        sony.modelName = "BDP-S6700";
        sony.udn = "uuid:t2-bdp-1";
        // Unlike the Fire TV's, the Sony description carries DIALEX device id and type elements,
        // and the player test expects discovery to type the device SONY_BDP.
        sony.extraDeviceXml = "<X_DIALEX_DeviceID>t2-bdp-1</X_DIALEX_DeviceID><X_DIALEX_DeviceType>BDP_DIAL</X_DIALEX_DeviceType>";
        sony.applicationUrl = bluRay.getDialUrl();
        // Each announcer binds its own 127.28.1.x address, so the two devices are found at
        // distinct hosts.
        new SsdpTvStandIn(amazon, InetAddress.getByName("127.28.1.2")).start();
        new SsdpTvStandIn(sony, InetAddress.getByName("127.28.1.3")).start();

        // Plain receiver config, used for firetv and lg_webos; the Blu-ray gets a copy with
        // applets and a sync channel.
        JSONObject receiver = new JSONObject().put("appStoreId", "belsario").put("dialName", "belsario").put("targetAppType", "RECEIVER");
        // the applet proxy connects to the receiver app on its sync channel before it asks for the applet
        SyncServiceStandIn sync = new SyncServiceStandIn();
        // Copied through toString so that overwriting targetAppType leaves receiver unchanged,
        // since the firetv and lg_webos entries still use it.
        JSONObject withApplets = new JSONObject(receiver.toString()).put("targetAppType", "RECEIVER_WITH_APPLETS")
                .put("syncChannel", new JSONObject().put("type", "pubnub").put("channel", "bdp-receiver").put("origin", sync.start()));
        new ReceiverAppStandIn(sync, "bdp-receiver");
        // lg_webos has a screen-device config but is not in allowedDevices, which the first test
        // uses to show that configuration alone earns no controller.
        SdkStart.start(new JSONObject().put("sdkMode", "ACTIVE")
                .put("allowedDevices", new JSONArray().put("firetv").put("sony_bdp"))
                .put("screenDevices", new JSONObject().put("firetv", receiver).put("sony_bdp", withApplets)
                        .put("lg_webos", receiver)));
        // Discovery is asynchronous, so start returns only after both friendly names are in the
        // cache.
        Await.until(() -> named("Attic Fire TV") != null && named("Study Blu-ray") != null);
    }

    private static Device2 named(String name) {
        // A linear search of every cached device that returns the first friendly-name match, or
        // null while discovery has not found it.
        for (Device2 d : DeviceCache.getInstance().getAllDevices()) {
            if (name.equals(d.friendlyName)) return d;
        }
        return null;
    }

    /** The layers of a controller stack, outermost first, down to the first that wraps nothing. */
    private static List<ConfigDeviceController> layers(ConfigDeviceController c) {
        // Follows deviceClient links while a layer is an extension, so the list ends with a layer
        // that is not one. A null start gives a one-element list holding null.
        List<ConfigDeviceController> layers = new ArrayList<>();
        layers.add(c);
        while (c instanceof DeviceClientExtension) {
            c = ((DeviceClientExtension) c).deviceClient;
            layers.add(c);
        }
        return layers;
    }

    /**
     * Records the first terminal outcome of a launch: true on success, or the BelsarioError on
     * failure; status and disconnection events are ignored.
     */
    private static final class Connection implements DeviceConnector.ConnectionCallback {
        final AtomicReference<Object> result = new AtomicReference<>();
        @Override public void onStatusChanged(int code, String message, int reason) { }
        /**
         * compareAndSet from null keeps whichever outcome came first, so a later callback cannot
         * overwrite it.
         */
        @Override public void onConnectionSuccess() { result.compareAndSet(null, true); }
        @Override public void onConnectionFailure(BelsarioError error) { result.compareAndSet(null, error); }
        @Override public void onDisconnection(BelsarioError error) { }
        /**
         * Polls until an outcome arrives, then returns Boolean.TRUE or a BelsarioError for the
         * caller to compare or cast.
         */
        Object await() {
            Await.until(() -> result.get() != null);
            return result.get();
        }
    }

    @Test
    public void factoryStacksAnAllowedDeviceAndRefusesOthers() throws Exception {
        start();
        Device2 fire = named("Attic Fire TV");
        assertEquals(DeviceType.FIRETV, fire.getDeviceType());
        // The stack is checked at both ends and by scanning for the connection extension, because
        // the layers in between are not fixed by this test.
        List<ConfigDeviceController> stack = layers(DeviceControllerFactory.createController(fire));
        // metrics outermost, then the connection extension, ..., the Fire TV controller innermost
        assertTrue(stack.toString(), stack.get(0) instanceof DeviceClientExtension);
        assertTrue(stack.toString(), stack.get(stack.size() - 1) instanceof FireTvDevice);
        boolean hasConnection = false;
        for (ConfigDeviceController layer : stack) {
            hasConnection |= layer instanceof tv.belsario.model.controllers.devices.extensions.connection.SyncLaunchConnectionExtension;
        }
        assertTrue(stack.toString(), hasConnection);

        // a type the config does not allow gets no controller
        Device2 lg = new Device2(fire);
        lg.deviceType = DeviceType.LG_WEBOS;
        assertNull(DeviceControllerFactory.createController(lg));
    }

    @Test
    public void fireTvLaunchesTheAppOverDialAndAReconnectDoesNotLaunch() throws Exception {
        start();
        List<ConfigDeviceController> stack = layers(DeviceControllerFactory.createController(named("Attic Fire TV")));
        FireTvDevice fire = (FireTvDevice) stack.get(stack.size() - 1);

        Connection reconnect = new Connection();
        // With the reconnect flag true and the app not running, launchApp must report
        // APP_NOT_RUNNING and send no launch, so the app stays stopped.
        fire.launchApp(new HashMap<>(), true, reconnect);
        assertEquals("APP_NOT_RUNNING", ((BelsarioError) reconnect.await()).getError());
        assertFalse(fireTv.isRunning("belsario"));

        HashMap<String, String> params = new HashMap<>();
        params.put("v", "guid-9");
        Connection launch = new Connection();
        fire.launchApp(params, false, launch);
        assertEquals(true, launch.await());
        assertTrue(fireTv.isRunning("belsario"));
        assertTrue(fireTv.getLastLaunchBody(), fireTv.getLastLaunchBody().contains("v=guid-9"));
    }

    @Test
    public void appletProxyRegistersTheAppletWithRendezvousThenLaunchesOverDial() throws Exception {
        start();
        Device2 player = named("Study Blu-ray");
        assertEquals(DeviceType.SONY_BDP, player.getDeviceType());
        List<ConfigDeviceController> stack = layers(DeviceControllerFactory.createController(player));
        // For the Blu-ray the innermost layer is the applet proxy rather than a device controller.
        ConfigDeviceController proxy = stack.get(stack.size() - 1);
        assertTrue(stack.toString(), proxy instanceof AppletChannelProxy);

        Connection launch = new Connection();
        proxy.launchApp(new HashMap<>(), false, launch);
        assertEquals(true, launch.await());
        JSONObject registration = rsvp.getRegistrations().get(0);
        assertEquals("sony_bdp", registration.getString("screen_device_type"));
        assertEquals(player.deviceId, registration.getString("screen_device_id"));
        assertEquals(ConfigManager.getInstance().getAppID(), registration.getString("vga_applet_id"));
        assertTrue(bluRay.isRunning("belsario"));
    }

    @Test
    public void aFailedRendezvousEndsTheLaunchBeforeDial() throws Exception {
        start();
        List<ConfigDeviceController> stack = layers(DeviceControllerFactory.createController(named("Study Blu-ray")));
        int port;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        System.setProperty("tv.belsario.rsvp.url", "http://127.0.0.1:" + port + "/screen/set");
        try {
            int dialRequests = bluRay.getRequests().size();
            Connection launch = new Connection();
            stack.get(stack.size() - 1).launchApp(new HashMap<>(), false, launch);
            assertTrue(launch.await() instanceof BelsarioError);
            assertEquals(dialRequests, bluRay.getRequests().size());
        } finally {
            System.setProperty("tv.belsario.rsvp.url", rsvp.getSetUrl());
        }
    }
}
