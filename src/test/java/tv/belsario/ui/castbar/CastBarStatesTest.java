/*
 * Builds a config that shows the cast bar in the not-connected, connecting and connected states,
 * starts the SDK with it, and waits until discovery has an allowed device. The bar is then added
 * by hand to a host activity's container. Its text views are checked at each step: before
 * connecting, after a tap opens device selection in the activity the host starts, and after the TV
 * is picked there.
 */
package tv.belsario.ui.castbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.CastBarFragment;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.ui.testing.SdkHost;

/** With the bar turned on for every state by the config, it offers the TV found, opens device selection and follows the connection. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class CastBarStatesTest {

    @Test
    public void castBarFollowsTheSessionAndOpensTheCards() throws Exception {
        JSONObject config = SdkHost.config("test_device");
        config.put("uiConfig", new JSONObject().put("flows", new JSONObject().put("castBarFlow", new JSONObject()
                .put("notConnectedStateVisibility", true).put("connectingStateVisibility", true)
                .put("connectedStateVisibility", true))));
        // The start is given TestScanner.DEVICE_2_ID; the bar later lists the TV as Device 2.
        SdkHost.start(config, true, TestScanner.DEVICE_2_ID);
        // The bar is added only once a device is allowed, so its first state is the offer and not
        // an empty one.
        SdkHost.until(() -> DeviceCache.getInstance().getAllowedDeviceCount() > 0);
        SdkHost.HostActivity host = SdkHost.host();
        FrameLayout container = new FrameLayout(host);
        // The container needs an id for the fragment transaction to place the bar in it.
        container.setId(View.generateViewId());
        host.setContentView(container);
        CastBarFragment bar = new CastBarFragment();
        // commitNow adds the bar synchronously, so its view exists for the checks below.
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), bar).commitNow();
        SdkHost.idle();

        // one TV found, none connected: the bar offers it
        assertTrue(bar.isMiniPlayerVisible());
        assertEquals(View.VISIBLE, bar.requireView().getVisibility());
        // The device name can arrive after the first layout, so the test waits for it.
        SdkHost.until(() -> SdkHost.texts(bar.requireView()).contains("Device 2"));
        assertTrue(SdkHost.texts(bar.requireView()).toString(), SdkHost.texts(bar.requireView()).contains("Start casting now"));

        // a tap opens the device selection card; picking the TV connects and the bar follows
        bar.requireView().performClick();
        SdkHost.idle();
        // The tap starts another activity, and the test picks the TV in that activity.
        Activity remote = SdkHost.follow(host);
        SdkHost.clickText(SdkHost.root(remote), "Device 2");
        BelsarioSessionManager sessions = BelsarioContext.getInstance().getSessionManager();
        // Waits for the session first, then for the bar to catch up with it.
        SdkHost.until(sessions::isConnected);
        SdkHost.until(() -> SdkHost.texts(bar.requireView()).contains("You're Connected"));
        assertTrue(bar.isMiniPlayerVisible());
        // The exact list shows the offer text is gone once connected: only the name and the
        // connected line remain.
        assertEquals(java.util.Arrays.asList("Device 2", "You're Connected"), SdkHost.texts(bar.requireView()));
    }
}
