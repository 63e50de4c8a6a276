/*
 * Serves a SmartCast TV and a sync service on local ports, starts the SDK with a config whose only
 * screen type is vizio_smartcast, and feeds the TV to the SDK's mDNS browse and resolve listeners.
 * It then picks the TV from the host, enters a wrong PIN and then the right one. It checks that
 * the connected session launched the screen's package and that a later smartPlay brings the
 * receiver to PLAYING.
 */
package tv.belsario.ui.workflows.common.deviceSelection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.stubs.control.SmartCastTvStandIn;
import tv.belsario.stubs.sync.ReceiverAppStandIn;
import tv.belsario.stubs.sync.SyncServiceStandIn;
import tv.belsario.ui.testing.SdkHost;

/**
 * A Vizio SmartCast TV found by mDNS is picked from the cast
 * icon's device selection, the PIN card takes a wrong PIN, then the TV's one; the app is launched
 * over HTTPS, the session connects over the sync channel and the host's video plays on the TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class SmartCastPinConnectTest {

    /**
     * Indexed by digit value: DIGITS[7] is the seven key.
     */
    private static final int[] DIGITS = {R.id.pinNumZero, R.id.pinNumOne, R.id.pinNumTwo, R.id.pinNumThree, R.id.pinNumFour,
            R.id.pinNumFive, R.id.pinNumSix, R.id.pinNumSeven, R.id.pinNumEight, R.id.pinNumNine};

    /**
     * Clicks one key per character and drains the looper after each one, so the card handles each
     * key before the next. A character outside 0 to 9 throws on the array index.
     */
    private static void enter(Activity a, String pin) {
        for (char c : pin.toCharArray()) {
            a.findViewById(DIGITS[c - '0']).performClick();
            SdkHost.idle();
        }
    }

    @Test
    public void pinCardPairsThenTheSessionConnectsAndPlays() throws Exception {
        // The TV is created with "4711", the code entered second below.
        SmartCastTvStandIn tv = new SmartCastTvStandIn("4711", true);
        // start(0) returns the port it got, which is published as the smartcast port property
        // before the SDK is started.
        System.setProperty("tv.belsario.smartcast.port", String.valueOf(tv.start(0)));
        SyncServiceStandIn sync = new SyncServiceStandIn();
        // The sync service's start value becomes the channel origin. The receiver listens on the
        // same channel name that the config gives.
        JSONObject channel = new JSONObject().put("type", "pubnub").put("channel", "vizio-journey").put("origin", sync.start());
        ReceiverAppStandIn receiver = new ReceiverAppStandIn(sync, "vizio-journey");
        JSONObject screen = new JSONObject().put("appStoreId", "uitest").put("packageName", "uitest").put("targetAppType", "RECEIVER").put("syncChannel", channel);
        // Passing false skips the help-card suppression and the device filter.
        SdkHost.start(new JSONObject().put("sdkMode", "ACTIVE").put("allowedDevices", new JSONArray().put("vizio_smartcast"))
                .put("screenDevices", new JSONObject().put("vizio_smartcast", screen)).put("uiConfig", new JSONObject()), false);

        // the network's part: the TV answers the mDNS browse, then its resolve
        NsdManager nsd = (NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE);
        String type = ServiceType.VIZIOCAST.mdnsServiceType;
        // The browse listener exists only after the SDK starts discovery, so the test waits for it
        // before answering.
        SdkHost.until(() -> !shadowOf(nsd).getDiscoveryListeners(type).isEmpty());
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("Lounge Vizio");
        found.setServiceType(type);
        // Answers the first registered browse listener with the service's name and type only. The
        // address comes in the resolve.
        shadowOf(nsd).getDiscoveryListeners(type).get(0).onServiceFound(found);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName("Lounge Vizio");
        resolved.setServiceType("._viziocast._tcp");
        // The resolved address and port are the TV server's own, plus the cid and mdl attributes.
        resolved.setHost(InetAddress.getByName(tv.getHost()));
        resolved.setPort(tv.getPort());
        resolved.setAttribute("cid", "vz-lounge-2");
        resolved.setAttribute("mdl", "P65-F1");
        shadowOf(nsd).getResolveListeners(found).get(0).onServiceResolved(resolved);
        // Waits until the device cache lists the TV under its friendly name, so the picker can
        // find it.
        SdkHost.until(() -> DeviceCache.getInstance().getAllowedDevices().stream().anyMatch(d -> "Lounge Vizio".equals(d.friendlyName)));

        Activity host = SdkHost.host();
        Activity remote = SdkHost.pickTv(host, "Lounge Vizio");
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "Enter the 4-digit code") != null);
        // The wrong code must bring up the error text before the right code is entered.
        enter(remote, "0000");
        SdkHost.until(() -> SdkHost.findText(SdkHost.root(remote), "That code did not work") != null);
        enter(remote, "4711");
        BelsarioSessionManager sessions = BelsarioContext.getInstance().getSessionManager();
        SdkHost.until(sessions::isConnected);
        // The first app launched on the TV is the screen's packageName from the config.
        assertEquals("uitest", tv.getLaunchedApps().get(0));

        // Called only after the session is connected, with no options, so the video goes to the
        // receiver.
        BelsarioContext.getInstance().smartPlay(host, new BelsarioRequest("v1", "v1", 0L));
        SdkHost.until(() -> "PLAYING".equals(receiver.getState()));
    }
}
