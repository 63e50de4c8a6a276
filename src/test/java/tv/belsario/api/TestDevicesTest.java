/*
 * Checks that setDeviceFilter with two simulated IDs makes discovery allow exactly those two
 * devices. Each device must be controlled by a SimulatedDeviceController, whose checkAppInstalled
 * answers from the device's own properties. The loop asks each device in turn and waits for its
 * answer before asserting, because the callback comes asynchronously.
 */
package tv.belsario.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.model.controllers.devices.implementations.SimulatedDeviceController;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.testing.Await;
import tv.belsario.testing.SdkHost;

/** setDeviceFilter brings exactly the chosen simulated devices, each driven by a SimulatedDeviceController. */
@RunWith(RobolectricTestRunner.class)
public class TestDevicesTest {

    @Test
    public void filteredSimulatedDevicesAreFoundAndAnswer() throws Exception {
        BelsarioContext sdk = BelsarioContext.getInstance();
        sdk.suppressHelpCard();
        sdk.setDeviceFilter(TestScanner.DEVICE_2_ID, TestScanner.DEVICE_3_ID);
        SdkHost.startActive();
        // Waiting for a size of exactly 2 also shows that the filter let no other simulated device
        // in.
        SdkHost.until(() -> DeviceCache.getInstance().getAllowedDevices().size() == 2);

        List<String> names = new ArrayList<>();
        for (Device2 device : DeviceCache.getInstance().getAllowedDevices()) {
            names.add(device.friendlyName);
            assertTrue(device.deviceController instanceof SimulatedDeviceController);
            Await<Boolean> installed = new Await<>();
            device.deviceController.checkAppInstalled(installed);
            // Await.result holds null until the callback fires, so this polls until the controller
            // has answered.
            SdkHost.until(() -> installed.result.get() != null);
            // Device 2 has the app, Device 3 has not (their controller properties)
            assertEquals(device.friendlyName.equals("Device 2"), installed.value());
        }
        // Discovery order isn't fixed, so the names are sorted by natural order before being
        // compared with the expected list.
        names.sort(null);
        assertEquals(List.of("Device 2", "Device 3"), names);
    }
}
