package com.amazon.whisperlink.internal;

import static org.junit.Assert.*;

import com.amazon.whisperlink.core.platform.PlatformCoreManager;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceType;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.testing.LocalPlatform;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.ThreadUtils;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * A device the mDNS explorer reports is known to the registrar with its services and
 * route, found by service id only, and forgotten when the explorer loses it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrarDiscoveryTest {

    @Test
    public void reportedDeviceIsKnownByServiceAndForgottenWhenLost() throws Exception {
        LocalPlatform.bind();

        Device tv = new Device();
        tv.setUuid("0FEEDFACE0000000000000000000000C");
        tv.setFriendlyName("Kitchen");
        Route r = new Route();
        r.setIpv4("127.0.0.1");
        r.setUnsecurePort(4000);
        tv.setRoutes(Collections.singletonMap("inet", r));
        Description player = new Description("amzn.thin.pl", "Player", 0, 0, 0, (short) 1);
        PlatformCoreManager pm = PlatformCoreManager.getPlatformManager();
        Explorer mdns = pm.getExplorer("mdns");
        DiscoveryManager dm = pm.getRegistrar().getDiscoveryManager();
        dm.deviceFound(mdns, tv);
        dm.serviceFound(mdns, player, tv);

        Connection<Registrar.Iface, Registrar.Client> c = WhisperLinkUtil.getRegistrarConnection();
        Registrar.Iface registrar = c.connect();
        List<Device> known = registrar.getKnownDevices(new SimpleFilter.ServiceIdFilter("amzn.thin.pl"));
        assertEquals(1, known.size());
        assertEquals("Kitchen", known.get(0).getFriendlyName());
        assertEquals(4000, known.get(0).getRoutes().get("inet").getUnsecurePort());
        assertEquals("amzn.thin.pl", registrar.getServicesByDevice(tv).get(0).getSid());
        assertTrue(registrar.getKnownDevices(new SimpleFilter.ServiceIdFilter("amzn.wp.install")).isEmpty());

        dm.deviceLost(mdns, tv);
        assertTrue(registrar.getKnownDevices(new SimpleFilter.ServiceIdFilter("amzn.thin.pl")).isEmpty());
        c.close();
    }

    @Test
    public void displayFoundAgainUnderNewUuidKeepsItsServices() throws Exception {
        LocalPlatform.bind();

        Route r = WhisperLinkUtil.getLocalDevice(false).getRoutes().get("inet").deepCopy();
        Device before = new Device();
        before.setUuid("0FEEDFACE0000000000000000000000E");
        before.setFriendlyName("Hall");
        before.setDeviceType(DeviceType.WHISPERCAST_DISPLAY.getValue());
        before.setCdsId("hall-display");
        before.setRoutes(Collections.singletonMap("inet", r));
        Device after = before.deepCopy();
        after.setUuid("0FEEDFACE0000000000000000000000F");
        PlatformCoreManager pm = PlatformCoreManager.getPlatformManager();
        Explorer mdns = pm.getExplorer("mdns");
        DiscoveryManager dm = pm.getRegistrar().getDiscoveryManager();
        dm.deviceFound(mdns, before);
        dm.serviceFound(mdns, new Description("amzn.thin.pl", "Player", 0, 0, 0, (short) 1), before);
        // The same display (same CDS id) is reported again under a new uuid: its services move over.
        dm.deviceFound(mdns, after);

        Connection<Registrar.Iface, Registrar.Client> c = WhisperLinkUtil.getRegistrarConnection();
        List<Device> known = c.getClient().getKnownDevices(new SimpleFilter.ServiceIdFilter("amzn.thin.pl"));
        assertEquals(1, known.size());
        assertEquals(after.getUuid(), known.get(0).getUuid());
        c.close();
        dm.deviceLost(mdns, after);
    }

    @Test
    public void reAnnounceAfterOwnRecordRemovedResetsSearch() throws Exception {
        LocalPlatform.bind();
        Explorer mdns = PlatformCoreManager.getPlatformManager().getExplorer("mdns");
        final CountDownLatch done = new CountDownLatch(1);
        Log.turnOnDebugLogs();
        try {
            // Once its own record is removed, the explorer has no registered device to compare with.
            mdns.removeDiscoveryRecord(WhisperLinkUtil.getDeviceManagerServiceDescription());
            mdns.reAnnounceDiscoveryRecords(new ServiceUpdate(), false);
            ThreadUtils.postToWPThread(new Runnable() {
                public void run() { done.countDown(); }
            });
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } finally {
            Log.turnOffDebugLogs();
        }
        boolean searched = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WhisperLink")) {
            searched |= item.msg.contains("JmdnsManager - resetSearch()");
        }
        assertTrue("search not reset", searched);
    }

    @Test
    public void propertyChangesAreToldInTheOrderTheyAreStored() throws Exception {
        final Description publisher = new Description("test.player", "Player", 0, 0, 0, (short) 1);
        final List<String> told = Collections.synchronizedList(new ArrayList<String>());
        final PropertyBrokerService[] broker = new PropertyBrokerService[1];
        final Thread second = new Thread(() -> broker[0].publisherPropertiesChanged(publisher,
                Collections.singletonList(new Property("volume", "2")), null));
        broker[0] = new PropertyBrokerService(new ActivityRegistrarService() {
            @Override
            void propertiesChanged(String publisherWpenId, List<Property> changed) {
                // A second change comes in while the first is being told.
                if (second.getState() == Thread.State.NEW) {
                    second.start();
                    while (second.isAlive() && second.getState() != Thread.State.BLOCKED) {
                        Thread.yield();
                    }
                }
                told.add(changed.get(0).value);
            }
        });
        broker[0].registerProperties(publisher, Collections.singletonList(new Property("volume", "0")), null);
        broker[0].publisherPropertiesChanged(publisher, Collections.singletonList(new Property("volume", "1")), null);
        second.join();
        assertEquals(broker[0].getProperties(publisher.sid).get("volume").value, told.get(told.size() - 1));
    }
}
