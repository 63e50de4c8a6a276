/*
 * Drives one RokuJourney through two Wi-Fi outages. The first happens while a session is connected
 * and checks that the remembered device brings the session back to the same screen. The second
 * follows an explicit disconnect and checks that rediscovery alone leaves no active device.
 * SdkHost.until moves the paused main looper's clock forward, so the SDK's delayed reconnect and
 * discovery tasks get to run.
 */
package tv.belsario.model.session.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import tv.belsario.example.ExampleApplication;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.testing.SdkHost;
import tv.belsario.ui.testing.RokuJourney;

/**
 * The SDK remembers the TV it connected to; when the Wi-Fi drops and comes back, it
 * reconnects to that TV by itself as soon as it finds it again. A disconnect the user asked for
 * forgets the TV: the next time it is found, no reconnect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = ExampleApplication.class, qualifiers = "w411dp-h891dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class LastDeviceReconnectTest {

    @Test
    public void reconnectsToTheLastTvUnlessTheUserDisconnected() throws Exception {
        RokuJourney journey = new RokuJourney();
        journey.connect();
        Device2 tv = journey.tvDevice();

        SdkHost.wifiDown();
        SdkHost.until(() -> !journey.sessions.isConnected());
        // The device must still be remembered while the session is down, or the reconnect below
        // would have nothing to aim for.
        assertTrue("remembered", new LastUsedDeviceManager().isLastUsedDevice(tv));
        SdkHost.wifiUp();
        SdkHost.until(journey.sessions::isConnected);
        assertTrue(journey.sessions.didReconnect());
        assertEquals(journey.tvName, journey.sessions.getCurrentSession().getBelsarioScreen().getScreenInfo().getFriendlyName());

        // An explicit disconnect, unlike the Wi-Fi loss above, has to clear the remembered device
        // right away.
        journey.sessions.disconnectSession();
        assertFalse("forgotten", new LastUsedDeviceManager().isLastUsedDevice(tv));
        SdkHost.wifiDown();
        // Waiting for the TV to drop out of discovery makes the later power-on check a real
        // rediscovery rather than the old entry.
        SdkHost.until(() -> journey.tvDevice() == null);
        SdkHost.wifiUp();
        SdkHost.until(() -> journey.tvDevice() != null && journey.tvDevice().isPowerOn());
        // Runs what is left on the looper, so any reconnect the rediscovery would set off has
        // happened before the check.
        SdkHost.idle();
        assertFalse("no reconnect", CurrentDeviceModelProvider.getInstance().isActive());
    }
}
