/*
 * Checks the receiver-with-applets path. A DIAL/ECP server hosts the receiver app uitest, and an
 * SSDP server announces it at a random loopback address. Two receivers listen on the sync service:
 * one on the receiver's channel, one on the applet's. The config's channel ends in ':app_id',
 * which is replaced by the target app id for the receiver and by the host app id for the applet.
 * After the TV is picked and the session connects, the test checks that the receiver runs, got
 * exactly one applet launch and that the applet got a hello.
 */
package tv.belsario.model.controllers.devices.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.net.InetAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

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
import tv.belsario.stubs.control.DialEcpTvStandIn;
import tv.belsario.stubs.sync.ReceiverAppStandIn;
import tv.belsario.stubs.sync.SyncServiceStandIn;
import tv.belsario.stubs.tv.SsdpTvStandIn;
import tv.belsario.stubs.tv.TvDescription;
import tv.belsario.ui.testing.SdkHost;

/**
 * A Roku configured for a receiver with applets is picked from the cast icon's device
 * selection. The applet proxy launches the receiver app and connects to it on the receiver's sync
 * channel (the config's channel with the target app id), tells it there to launch the host's
 * applet, and the session connects on the applet's channel (the host app id).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class AppletLaunchTest {

    @Test
    public void pickedTvLaunchesTheReceiverThenTheApplet() throws Exception {
        String name = "Applet Roku";
        TvDescription description = new TvDescription().searchTarget("roku:ecp").searchTarget("urn:dial-multiscreen-org:service:dial:1");
        description.friendlyName = name;
        // A random udn per run gives this TV an identity of its own in the device cache.
        description.udn = "uuid:" + UUID.randomUUID();
        Map<String, String> deviceInfo = new LinkedHashMap<>();
        deviceInfo.put("vendor-name", "Roku");
        // The serial number is the udn without its five-character 'uuid:' prefix, so ECP and SSDP
        // describe the same device.
        deviceInfo.put("serial-number", description.udn.substring(5));
        // App id, name and DIAL name are all uitest, matching appStoreId, dialName and targetAppId
        // in the config below.
        DialEcpTvStandIn tv = new DialEcpTvStandIn(name, deviceInfo).addApp(new DialEcpTvStandIn.App("uitest", "Receiver", "uitest", true));
        // nextInt(250) gives 0 to 249, so the last part of the address runs from 2 to 251.
        InetAddress address = InetAddress.getByName("127.29.7." + (2 + new java.util.Random().nextInt(250)));
        // start returns the server's base URL; the device description is served at /dd.xml beneath
        // it.
        description.location = tv.start(address, 0) + "/dd.xml";
        new SsdpTvStandIn(description, address).start();

        SyncServiceStandIn sync = new SyncServiceStandIn();
        String channel = "applets-" + UUID.randomUUID();
        // The ':app_id' suffix is the placeholder; the two receivers below listen on its two
        // expansions.
        JSONObject syncChannel = new JSONObject().put("type", "pubnub").put("channel", channel + ":app_id").put("origin", sync.start());
        ReceiverAppStandIn receiver = new ReceiverAppStandIn(sync, channel + ":uitest");
        ReceiverAppStandIn applet = new ReceiverAppStandIn(sync, channel + ":" + SdkHost.APP_ID);
        JSONObject roku = new JSONObject().put("appStoreId", "uitest").put("dialName", "uitest").put("targetAppId", "uitest")
                .put("targetAppType", "RECEIVER_WITH_APPLETS").put("syncChannel", syncChannel);
        SdkHost.start(new JSONObject().put("sdkMode", "ACTIVE").put("allowedDevices", new JSONArray().put("roku"))
                .put("screenDevices", new JSONObject().put("roku", roku)).put("uiConfig", new JSONObject()), false);
        SdkHost.until(() -> DeviceCache.getInstance().getAllowedDevices().stream().anyMatch(d -> name.equals(d.friendlyName)));

        Activity host = SdkHost.host();
        SdkHost.pickTv(host, name);
        BelsarioSessionManager sessions = BelsarioContext.getInstance().getSessionManager();
        SdkHost.until(sessions::isConnected);

        assertTrue(tv.isRunning("uitest"));
        // the applet launch is sent on the receiver's channel without waiting for it, so it may land after the connect
        SdkHost.until(() -> !receiver.getLaunchedApplets().isEmpty());
        // A single-element list: the applet is launched once, with the host's app id.
        assertEquals(Collections.singletonList(SdkHost.APP_ID), receiver.getLaunchedApplets());
        // A hello on the applet's channel shows that the session connected there rather than on
        // the receiver's channel.
        assertTrue(applet.getReceivedMessageNames().contains("hello"));
    }
}
