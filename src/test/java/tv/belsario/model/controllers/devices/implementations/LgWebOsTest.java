package tv.belsario.model.controllers.devices.implementations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import java.net.InetAddress;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.model.controllers.services.webos.WebOsServiceInstance;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.SessionStorage;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.stubs.control.SsapTvStandIn;
import tv.belsario.stubs.sync.ReceiverAppStandIn;
import tv.belsario.stubs.sync.SyncServiceStandIn;
import tv.belsario.stubs.tv.SsdpTvStandIn;
import tv.belsario.stubs.tv.TvDescription;
import tv.belsario.ui.testing.SdkHost;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * An LG webOS TV found by SSDP, picked from the cast icon's device selection: the SDK
 * registers over SSAP, the TV shows a PIN, the pairing card takes it, then the TV is woken over the
 * pointer socket and the configured web app launched; the session connects over the sync channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class LgWebOsTest {

    private static final String APP = "tv.belsario.lgapp";
    private static final String PIN = "12345678";

    /**
     * A random suffix keeps this TV apart from other entries in the shared device cache, since
     * found() matches on this name.
     */
    private final String tvName = "Den LG " + UUID.randomUUID().toString().substring(0, 8);
    private final SsapTvStandIn tv = new SsapTvStandIn(PIN, "4.1.0").addApp(APP, true);
    private SsdpTvStandIn ssdp;

    @After
    public void stop() throws Exception {
        tv.stop();
        // Only the first test sets ssdp, so it may be null here.
        if (ssdp != null) ssdp.stop();
    }

    private Device2 found() {
        for (Device2 d : DeviceCache.getInstance().getAllowedDevices()) if (tvName.equals(d.friendlyName)) return d;
        return null;
    }

    @Test
    public void pickingTheTvPairsWithThePinLaunchesTheAppAndConnects() throws Exception {
        SyncServiceStandIn sync = new SyncServiceStandIn();
        String syncUrl = sync.start();
        String channel = "lg-" + UUID.randomUUID();
        ReceiverAppStandIn receiver = new ReceiverAppStandIn(sync, channel);
        // the TV at an address of its own on this machine's loopback network, SSAP on the webOS port
        InetAddress address = InetAddress.getByName("127.36." + (1 + new java.util.Random().nextInt(250)) + ".2");
        // A fixed port 3000 rather than an ephemeral one, so the SDK reaches SSAP at the webOS
        // port.
        tv.start(address, 3000);
        TvDescription lg = new TvDescription().searchTarget("urn:lge-com:service:webos-second-screen:1");
        lg.friendlyName = tvName;
        lg.manufacturer = "LG Electronics";
        lg.udn = "uuid:" + UUID.randomUUID();
        ssdp = new SsdpTvStandIn(lg, address);
        ssdp.start();
        JSONObject webos = new JSONObject().put("appStoreId", APP).put("targetAppId", APP)
                .put("syncChannel", new JSONObject().put("type", "pubnub").put("channel", channel).put("origin", syncUrl));
        SdkHost.start(new JSONObject().put("sdkMode", "ACTIVE").put("allowedDevices", new JSONArray().put("lg_webos"))
                .put("screenDevices", new JSONObject().put("lg_webos", webos)).put("uiConfig", new JSONObject()), false);
        SdkHost.until(() -> found() != null);

        BelsarioSessionManager sessions = BelsarioContext.getInstance().getSessionManager();
        Activity host = SdkHost.host();
        Activity remote = SdkHost.pickTv(host, tvName);
        // The pairing card's prompt confirms that PIN entry is showing before any key is clicked.
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "Enter the 8-digit code") != null);
        assertTrue("the TV shows its PIN", tv.isPinShown());
        int[] digits = {R.id.pinNumOne, R.id.pinNumTwo, R.id.pinNumThree, R.id.pinNumFour,
                R.id.pinNumFive, R.id.pinNumSix, R.id.pinNumSeven, R.id.pinNumEight};
        for (int key : digits) {
            remote.findViewById(key).performClick();
            // The main looper is paused, so each click's queued work is run before the next key.
            SdkHost.idle();
        }
        SdkHost.until(sessions::isConnected);

        assertFalse(tv.isPinShown());
        // the client key the TV gave on registering is kept for the TV's webOS service
        assertNotEquals("NONE", SessionStorage.getWebosPin(found().services.get(ServiceType.LG_WEBOS).uuid));
        // woken with the wake key over the pointer socket, then the configured app launched
        assertEquals("0", tv.getKeys().get(0));
        assertEquals(APP, tv.getForegroundApp());
        assertTrue(receiver.getReceivedMessageNames().contains("hello"));
    }

    @Test
    public void reconfirmingPairingOfATvWithNoStoredKeyReportsItNotPaired() throws Exception {
        // the SDK's stored keys are read through the app's context (no second init in this class)
        BelsarioContext.getInstance().setContext(RuntimeEnvironment.getApplication());
        // A random uuid, so no key is stored for this service.
        SsdpService webos = new SsdpService("urn:lge-com:service:webos-second-screen:1", "127.0.0.1", "",
                "uuid:" + UUID.randomUUID(), "");
        // A one-element array lets the anonymous callback hand its result out.
        Boolean[] paired = {null};
        new WebOsServiceInstance(new ScreenDeviceConfig(new JSONObject()), webos).reconfirmPairing(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                paired[0] = result;
            }

            @Override
            public void onFailure(BelsarioError error) {
                fail("no key stored is no failure");
            }
        });
        // Read straight after the call, so this passes only if the callback ran before
        // reconfirmPairing returned.
        assertEquals(Boolean.FALSE, paired[0]);
    }
}
