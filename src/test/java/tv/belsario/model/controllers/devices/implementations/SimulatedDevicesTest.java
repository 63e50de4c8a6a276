/*
 * Exercises the simulated-device path. The SDK is started with a filter naming two test-scanner
 * devices, and discovery must end up with exactly those two. Controllers built for them answer
 * install, pairing and connect requests after configured delays. Those answers are posted on the
 * paused main looper, so each result is read only after idling the looper forward.
 */
package tv.belsario.model.controllers.devices.implementations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import controller.factory.DeviceControllerFactory;
import tv.belsario.api.BelsarioContext;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.stubs.services.ConfigServiceStandIn;
import tv.belsario.testing.Await;
import tv.belsario.testing.SdkStart;

/**
 * With the help card suppressed and a device filter set, discovery offers only the
 * simulated devices of the test scanner, and the controller factory gives each one a
 * SimulatedDeviceController that answers from its ControllerProperties.
 */
@RunWith(RobolectricTestRunner.class)
public class SimulatedDevicesTest {

    /**
     * Linear search of every cached device by friendly name; null until discovery adds it, which
     * the until-condition relies on.
     */
    private static Device2 named(String name) {
        for (Device2 d : DeviceCache.getInstance().getAllDevices()) {
            if (name.equals(d.friendlyName)) return d;
        }
        return null;
    }

    /** The simulated answers come after their configured delays: lets that much (simulated) time pass. */
    private static <T> Await<T> simulated(Await<T> pending) {
        // Five seconds per single answer; the Await is returned unchanged so the call chains
        // straight into value().
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        return pending;
    }

    @Test
    public void filteredSimulatedDevicesPairInstallAndConnectAsConfigured() throws Exception {
        BelsarioContext sdk = BelsarioContext.getInstance();
        sdk.suppressHelpCard();
        // Set before SdkStart so discovery offers only these two ids; the count check below
        // depends on it.
        sdk.setDeviceFilter(TestScanner.DEVICE_3_ID, TestScanner.DEVICE_1_PAIRING_ID);
        ConfigServiceStandIn config = SdkStart.start(new JSONObject().put("sdkMode", "ACTIVE")
                .put("allowedDevices", new JSONArray().put("roku")));
        try {
            Await.until(() -> named("Device 3") != null && named("TEST DEVICE PAIRING") != null);
            // Exactly two: any extra device would mean the filter was not applied.
            assertEquals(2, DeviceCache.getInstance().getDeviceCount());

            ConfigDeviceController plain = DeviceControllerFactory.createController(named("Device 3"));
            assertTrue(plain instanceof SimulatedDeviceController);
            Await<Boolean> installed = new Await<>();
            plain.checkAppInstalled(installed);
            // The simulated answer for Device 3 is that the app is not installed.
            assertEquals(Boolean.FALSE, simulated(installed).value());

            ConfigDeviceController pairing = DeviceControllerFactory.createController(named("TEST DEVICE PAIRING"));
            Await<Boolean> wrongPin = new Await<>();
            // Wrong PIN first, then the right one on the same controller; each answer is read
            // before the next request is made.
            pairing.confirmPairing("999", wrongPin);
            assertEquals(Boolean.FALSE, simulated(wrongPin).value());
            Await<Boolean> rightPin = new Await<>();
            pairing.confirmPairing("123", rightPin);
            assertEquals(Boolean.TRUE, simulated(rightPin).value());

            Await<Boolean> connected = new Await<>();
            pairing.launchAndConnect(new HashMap<>(), false, Await.connection(connected));
            // launched, then connected, each after the 5 s launch-and-connect delay
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            assertEquals(Boolean.TRUE, connected.value());
        } finally {
            // In finally so the config server is stopped even when an assertion fails.
            config.stop();
        }
    }
}
