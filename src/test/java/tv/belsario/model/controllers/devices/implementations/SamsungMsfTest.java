/*
 * Drives the full install-then-launch flow against local MSF servers. A control server
 * (control.MsfTvStandIn) holds the app as not installed, and a discovery server (tv.MsfTvStandIn)
 * announces the control server's service URL. A sync service has a receiver listening on the
 * channel. The SDK is started with only samsungtv_tizen allowed, and the TV is picked through the
 * host activity's device selection. After the install card is clicked, the test waits for the
 * session to connect, then checks what the control server recorded.
 */
package tv.belsario.model.controllers.devices.implementations;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.net.InetAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.stubs.control.MsfTvStandIn;
import tv.belsario.stubs.sync.ReceiverAppStandIn;
import tv.belsario.stubs.sync.SyncServiceStandIn;
import tv.belsario.stubs.tv.TvDescription;
import tv.belsario.ui.testing.SdkHost;

/**
 * A Samsung Tizen TV found by MSF discovery (its alive message names the MSF API of
 * control.MsfTvStandIn) is picked from the cast icon's device selection; its app state answers
 * that the TV app is missing, the install card opens the app's store page on the TV (REST), the
 * SDK polls until the app is there, launches it over the channel WebSocket with the TV's device id and
 * connects the session over the sync channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class SamsungMsfTest {

    /**
     * Used as the control server's app id and as appStoreId in the screen config; the store,
     * running-app and launch assertions all compare against it, so they must match.
     */
    private static final String APP = "111299001912";

    @Test
    public void pickedSamsungInstallsFromTheStoreAndLaunchesTheApp() throws Exception {
        // Registered with false, so the SDK's first app-state check shows the install card instead
        // of launching at once.
        MsfTvStandIn samsung = new MsfTvStandIn().addApp(APP, false);
        // Started on port 0; the URL the description needs is read back with getServiceUrl rather
        // than assumed.
        samsung.start(0);
        TvDescription description = new TvDescription();
        description.friendlyName = "Bedroom Samsung";
        description.modelNumber = "19_KANTM2_UHD";
        description.udn = "uuid:t2-samsung-msf-1";
        description.msfServiceUri = samsung.getServiceUrl();
        // Fully qualified because the imported simple name already means the control server; this
        // one answers discovery with the description, whose msfServiceUri points at the control
        // server.
        tv.belsario.stubs.tv.MsfTvStandIn discovery = new tv.belsario.stubs.tv.MsfTvStandIn(description, InetAddress.getByName("127.28.5.3"));
        discovery.start();
        // The control server is handed the discovery server's service info, so both report one
        // device, including the udn later checked as deviceid.
        samsung.serviceInfo(discovery.serviceInfo().toString());
        SyncServiceStandIn sync = new SyncServiceStandIn();
        JSONObject channel = new JSONObject().put("type", "pubnub").put("channel", "samsung-journey").put("origin", sync.start());
        // Not kept in a variable: it only has to listen on the channel so the session's sync
        // connect can complete.
        new ReceiverAppStandIn(sync, "samsung-journey");

        JSONObject screen = new JSONObject().put("appStoreId", APP).put("targetAppType", "RECEIVER").put("syncChannel", channel);
        SdkHost.start(new JSONObject().put("sdkMode", "ACTIVE").put("allowedDevices", new JSONArray().put("samsungtv_tizen"))
                .put("screenDevices", new JSONObject().put("samsungtv_tizen", screen)).put("uiConfig", new JSONObject()), false);
        Activity host = SdkHost.host();
        // Picking is only possible once discovery has put the TV into the allowed list.
        SdkHost.until(() -> DeviceCache.getInstance().getAllowedDevices().stream().anyMatch(d -> "Bedroom Samsung".equals(d.friendlyName)));
        BelsarioSessionManager sessions = BelsarioContext.getInstance().getSessionManager();
        Activity remote = SdkHost.pickTv(host, "Bedroom Samsung");
        // The install card appears only after the app-state answer says the app is missing.
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "Install App") != null);
        SdkHost.clickText(SdkHost.root(remote), "Install App");
        // Connection comes last, after store page, polling, launch and sync connect, so everything
        // asserted below has already happened.
        SdkHost.until(sessions::isConnected);

        assertEquals(APP, samsung.getStoreApp());
        assertEquals(APP, samsung.getRunningApp());
        // The start data is JSON whose id field is itself a JSON string, hence the nested parse.
        JSONObject launched = new JSONObject(new JSONObject(samsung.getLastStartData()).getString("id"));
        // the TV's own id (its udn from the MSF service info), as SSDP TVs carry theirs
        assertEquals(description.udn, launched.getString("deviceid"));
    }
}
