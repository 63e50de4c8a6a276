/*
 * Runs the pairing-and-activate flow. The ScalarWeb server is bound to port 80 of a loopback
 * address and advertised over SSDP at the same address. A rendezvous server's URL is set as a
 * system property, and a sync service has a receiver on the channel. After the SDK starts with
 * only sonytv_2014 allowed, the TV is picked and the PIN is typed through the pairing card's
 * keypad. The test waits for the session, then checks what the ScalarWeb and rendezvous servers
 * recorded.
 */
package tv.belsario.model.controllers.devices.implementations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.net.InetAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.stubs.control.RendezvousStandIn;
import tv.belsario.stubs.control.ScalarWebTvStandIn;
import tv.belsario.stubs.sync.ReceiverAppStandIn;
import tv.belsario.stubs.sync.SyncServiceStandIn;
import tv.belsario.stubs.tv.SsdpTvStandIn;
import tv.belsario.stubs.tv.TvDescription;
import tv.belsario.ui.testing.SdkHost;

/**
 * A Sony TV found by SSDP discovery of its ScalarWeb API (ScalarWebTvStandIn on port 80 of
 * its own loopback address, where the SDK addresses it) is picked from the cast icon's device
 * selection; the pairing card takes the PIN the TV shows, the SDK registers with it, turns the
 * TV's WOL mode on and reads its MAC, registers with the rendezvous service and sets the TV app
 * active; the session connects over the sync channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class SonyScalarWebTest {

    @Test
    public void pickedSonyPairsWithThePinAndSetsTheAppActive() throws Exception {
        InetAddress address = InetAddress.getByName("127.28.5.2");
        // The first argument is the PIN the TV shows; the keypad presses below must spell the same
        // digits.
        ScalarWebTvStandIn sony = new ScalarWebTvStandIn("4321", "00:11:22:33:44:55", "KD-55X85");
        // Port 80 because that is where the SDK addresses the TV.
        sony.start(address, 80);
        // The SSDP server answers searches for this target; the description's names and udn are
        // what end up in the device cache.
        TvDescription description = new TvDescription().searchTarget("urn:schemas-sony-com:service:ScalarWebAPI:1");
        description.friendlyName = "Lounge Sony";
        description.manufacturer = "Sony Corporation";
        description.modelNumber = "KD-55X85";
        description.udn = "uuid:t2-sony-scalar-1";
        new SsdpTvStandIn(description, address).start();
        RendezvousStandIn rsvp = new RendezvousStandIn();
        rsvp.start();
        // Must be set before the SDK starts so the rendezvous registration reaches the local
        // server.
        System.setProperty("tv.belsario.rsvp.url", rsvp.getSetUrl());
        SyncServiceStandIn sync = new SyncServiceStandIn();
        JSONObject channel = new JSONObject().put("type", "pubnub").put("channel", "sony-journey").put("origin", sync.start());
        new ReceiverAppStandIn(sync, "sony-journey");

        // The same URI is later expected as the TV's active app, so the two must agree.
        JSONObject screen = new JSONObject().put("appStoreId", "localapp://belsario").put("targetAppType", "RECEIVER").put("syncChannel", channel);
        SdkHost.start(new JSONObject().put("sdkMode", "ACTIVE").put("allowedDevices", new JSONArray().put("sonytv_2014"))
                .put("screenDevices", new JSONObject().put("sonytv_2014", screen)).put("uiConfig", new JSONObject()), false);
        Activity host = SdkHost.host();
        SdkHost.until(() -> DeviceCache.getInstance().getAllowedDevices().stream().anyMatch(d -> "Lounge Sony".equals(d.friendlyName)));
        BelsarioSessionManager sessions = BelsarioContext.getInstance().getSessionManager();
        Activity remote = SdkHost.pickTv(host, "Lounge Sony");
        // The pairing card's text appears only after the TV has been asked to show its PIN.
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "4-digit code") != null);
        // Keys pressed in the order four, three, two, one, spelling the PIN given to the server;
        // idling after each press lets the click's work run on the paused looper.
        for (int key : new int[]{R.id.pinNumFour, R.id.pinNumThree, R.id.pinNumTwo, R.id.pinNumOne}) {
            remote.findViewById(key).performClick();
            SdkHost.idle();
        }
        SdkHost.until(sessions::isConnected);

        assertTrue(sony.isPinShown());
        assertEquals("localapp://belsario", sony.getActiveAppUri());
        // All requests are rendered as one string, which is also the assertion message, so a
        // failure shows what was sent.
        String requests = sony.getRequests().toString();
        assertTrue(requests, requests.contains("\"method\":\"setWolMode\"") && requests.contains("\"method\":\"getSystemInformation\""));
        // Only the first registration is checked; its screen_device_type must be the config key
        // the TV was allowed under.
        assertEquals("sonytv_2014", rsvp.getRegistrations().get(0).getString("screen_device_type"));
    }
}
