/*
 * Drives PowerOnService against a local Wake-on-LAN listener. The listener's address and port are
 * handed over through system properties set before each test and cleared after it. Devices are
 * built by hand with one ScalarWeb service carrying the MAC. The first test waits for the magic
 * packet, marks the TV on and expects success. The second checks the timeout error, repeated
 * packets, a MAC that can't be used and a device type the service declines.
 */
package tv.belsario.model.controllers.services.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.stubs.control.WakeOnLanListener;
import tv.belsario.testing.Await;

/**
 * Powering a sleeping TV on. With no infrared emitter on the phone, PowerOnService falls
 * back to Wake-on-LAN: the magic packet for the TV's MAC goes to the address and port of the
 * settings tv.belsario.wol.address / tv.belsario.wol.port (a listener on this machine), again every
 * second until the TV is seen on or the timeout passes.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerOnServiceTest {

    /**
     * JUnit creates a new test object per test, so each test gets its own listener.
     */
    private final WakeOnLanListener nic = new WakeOnLanListener();

    @Before
    public void listen() throws Exception {
        // Started on port 0; the real port is read back with getPort for the property.
        nic.start(0);
        System.setProperty("tv.belsario.wol.address", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("tv.belsario.wol.port", String.valueOf(nic.getPort()));
    }

    @After
    public void stop() {
        System.clearProperty("tv.belsario.wol.address");
        System.clearProperty("tv.belsario.wol.port");
        nic.stop();
    }

    /**
     * Only the ScalarWeb service is set, so the MAC the service wakes can only come from that
     * entry.
     */
    private static Device2 sonyTv(String mac) {
        Device2 tv = new Device2();
        tv.friendlyName = "Bedroom Sony";
        tv.deviceType = DeviceType.SONYTV_2014;
        SsdpService scalarWeb = new SsdpService();
        scalarWeb.serviceType = ServiceType.SONY_SCALAR_WEB_API;
        scalarWeb.mac = mac;
        tv.services.put(ServiceType.SONY_SCALAR_WEB_API, scalarWeb);
        return tv;
    }

    @Test
    public void wakeOnLanPacketWakesTheTvAndPowerOnEndsWhenItIsOn() throws Exception {
        Device2 tv = sonyTv("AC:9B:0A:12:34:56");
        PowerOnService power = new PowerOnService(RuntimeEnvironment.getApplication());
        assertTrue(power.canPowerOn(tv));

        Await<Boolean> on = new Await<>();
        power.powerOn(tv, 10000, on);
        // awaitWake is given the lower-case form of the device's upper-case MAC.
        assertTrue(nic.awaitWake("ac:9b:0a:12:34:56", 5000));
        // Marking the device on is what stops the retries and completes the result with TRUE.
        tv.powerOn();
        assertEquals(Boolean.TRUE, on.value());
    }

    @Test
    public void aTvThatStaysOffTimesOutAndOneWithoutMacCantBeWoken() throws Exception {
        Await<Boolean> stillOff = new Await<>();
        new PowerOnService(RuntimeEnvironment.getApplication()).powerOn(sonyTv("AC:9B:0A:12:34:57"), 1500, stillOff);
        // The TV is never turned on, so after 1500 ms the result is an EXCEEDED_TIMEOUT error.
        assertEquals("EXCEEDED_TIMEOUT", stillOff.error().getError());
        // With a packet every second, at least two arrive within the 1.5 s window.
        Await.until(() -> nic.getWokenMacs().size() >= 2);

        Device2 unknownMac = sonyTv("unknown");
        PowerOnService power = new PowerOnService(RuntimeEnvironment.getApplication());
        Await<Boolean> noMac = new Await<>();
        power.powerOn(unknownMac, 1500, noMac);
        // A MAC that cannot be used fails with GENERIC_ERROR, not with a timeout.
        assertEquals("GENERIC_ERROR", noMac.error().getError());

        Device2 roku = sonyTv("AC:9B:0A:12:34:58");
        // Same service and MAC, only the type changed: canPowerOn goes by the device type.
        roku.deviceType = DeviceType.ROKU;
        assertFalse(power.canPowerOn(roku));
    }
}
