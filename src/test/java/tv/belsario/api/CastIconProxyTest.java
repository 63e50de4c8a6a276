package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.testing.SdkHost;

/** The cast icon proxy follows the SDK mode and the devices, tells its listeners, and a click opens the SDK's UI; a released proxy stops following. */
@RunWith(RobolectricTestRunner.class)
public class CastIconProxyTest {

    @Test
    public void stateFollowsSdkAndDevicesAndClickOpensUi() throws Exception {
        BelsarioContext sdk = BelsarioContext.getInstance();
        sdk.suppressHelpCard();
        sdk.setDeviceFilter(TestScanner.DEVICE_2_ID);
        SdkHost.configService(SdkHost.activeConfig());
        SdkHost.init();
        CastIconProxy icon = sdk.getCastIconProxy();
        List<CastingState> seen = new CopyOnWriteArrayList<>();
        icon.addStateChangeListener(seen::add);

        SdkHost.wifiUp();
        SdkHost.until(() -> icon.getCastState() == CastingState.DISCONNECTED);
        assertEquals(CastingState.DISCONNECTED, seen.get(seen.size() - 1));
        assertEquals(List.of("Roku"), icon.getAllowedScreenDevices());

        Activity activity = SdkHost.activity();
        icon.performClick(activity);
        SdkHost.idle();
        assertFalse(SdkHost.shownUi(activity).isEmpty());
        CastIconProxy released = new CastIconProxy(activity);
        released.unregisterReceivers();

        SdkHost.wifiDown();
        assertEquals(CastingState.DEACTIVATED, icon.getCastState());
        assertEquals(CastingState.DEACTIVATED, seen.get(seen.size() - 1));
        assertEquals(CastingState.DISCONNECTED, released.getCastState());
    }
}
