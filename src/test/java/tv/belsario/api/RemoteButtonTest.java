/*
 * Brings the SDK active, then drops Wi-Fi before creating the RemoteButton, so the button starts
 * hidden. Bringing Wi-Fi back makes it visible with the disconnected description, a click opens
 * the SDK's UI, and dropping Wi-Fi hides it again.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import tv.belsario.R;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.testing.SdkHost;

/** The remote button shows the casting state (hidden while the SDK is off) and a click opens the device selection. */
@RunWith(RobolectricTestRunner.class)
public class RemoteButtonTest {

    @Test
    public void buttonFollowsStateAndClickOpensUi() throws Exception {
        BelsarioContext sdk = BelsarioContext.getInstance();
        sdk.suppressHelpCard();
        sdk.setDeviceFilter(TestScanner.DEVICE_2_ID);
        SdkHost.configService(SdkHost.activeConfig());
        SdkHost.init();
        // Waiting for active first means the following wifiDown moves a running SDK to off.
        SdkHost.until(sdk::isActive);
        SdkHost.wifiDown();
        Activity activity = SdkHost.activity();
        RemoteButton button = new RemoteButton(activity);
        activity.setContentView(button);
        SdkHost.idle();
        // idle lets the view attach and take the current state before its visibility is checked.
        assertEquals(View.GONE, button.getVisibility());

        SdkHost.wifiUp();
        SdkHost.until(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.vzb_cast_icon_disconnected), button.getContentDescription());
        assertTrue(button.isClickable());

        // performClick returns false, so no OnClickListener is set on the view. The device
        // selection UI still appears once idle runs the posted work.
        assertFalse(button.performClick());
        SdkHost.idle();
        assertFalse(SdkHost.shownUi(activity).isEmpty());

        SdkHost.wifiDown();
        assertEquals(View.GONE, button.getVisibility());
    }
}
