/*
 * Checks that the session manager's state follows the SDK from no devices, to a found device,
 * through connecting and connected, and back to not connected on disconnect. The listener is added
 * before Wi-Fi comes up, so its list records every change from that point on. The starting
 * NO_DEVICES_AVAILABLE state is read directly rather than heard. A current session exists only
 * while connected, and its screen info carries the device's friendly name.
 */
package tv.belsario.api.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.api.BelsarioContext;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.testing.SdkHost;

/** The session manager follows devices and the connection: no devices, not connected, connecting, connected (with a session), disconnected. */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Test
    public void stateFollowsDevicesAndConnection() throws Exception {
        BelsarioContext sdk = BelsarioContext.getInstance();
        sdk.suppressHelpCard();
        sdk.setDeviceFilter(TestScanner.DEVICE_2_ID);
        SdkHost.configService(SdkHost.activeConfig());
        SdkHost.init();
        BelsarioSessionManager sessions = sdk.getSessionManager();
        List<Integer> seen = new CopyOnWriteArrayList<>();
        sessions.addSessionStateListener(seen::add);
        // Before Wi-Fi is up, discovery has found nothing, so this state holds before any listener
        // call.
        assertEquals(SessionState.NO_DEVICES_AVAILABLE, sessions.getSessionState());

        SdkHost.wifiUp();
        SdkHost.until(() -> sessions.getSessionState() == SessionState.NOT_CONNECTED);
        assertNull(sessions.getCurrentSession());

        Device2 tv = DeviceCache.getInstance().getAllowedDevices().get(0);
        // The device is selected first and then launched; the connect moves the state through
        // CONNECTING.
        CurrentDeviceModelProvider.getInstance().selectDevice(tv);
        CurrentDeviceModelProvider.getInstance().launchAndConnect(tv, false);
        // After idle the connection has started but not yet finished, which is why isConnecting is
        // true at this point.
        SdkHost.idle();
        assertTrue(sessions.isConnecting());
        SdkHost.until(sessions::isConnected);
        assertEquals(SessionState.CONNECTED, sessions.getSessionState());
        assertNotNull(sessions.getCurrentSession());
        assertEquals(tv.friendlyName, sessions.getCurrentSession().getBelsarioScreen().getScreenInfo().getFriendlyName());

        sessions.disconnectSession();
        SdkHost.until(() -> !sessions.isConnected());
        assertNull(sessions.getCurrentSession());
        // There are exactly four changes in this order. NO_DEVICES_AVAILABLE is absent because it
        // was already the state when the listener was added, and no state repeats.
        assertEquals(List.of(SessionState.NOT_CONNECTED, SessionState.CONNECTING, SessionState.CONNECTED, SessionState.NOT_CONNECTED), seen);
        assertFalse(sessions.isConnecting());
    }
}
