/*
 * Starts the SDK with only the SmartCast type allowed. It waits until the mDNS scanner has
 * registered a discovery listener with Robolectric's NsdManager shadow, then calls that listener
 * and the resolve listener it triggers. The resolved service points at the local SmartCast HTTPS
 * server, whose port is passed through a system property, and carries an id and model in its
 * attributes. Once the TV is cached, the factory's controller is unwrapped to the SmartCast
 * controller. That controller runs a pairing check, a wrong and a right PIN and an app launch,
 * each checked against what the server recorded.
 */
package tv.belsario.model.discovery.scanners.mdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import controller.factory.DeviceControllerFactory;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.extensions.DeviceClientExtension;
import tv.belsario.model.controllers.devices.implementations.SmartCastDeviceController;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.manager.DiscoveryManager2;
import tv.belsario.model.discovery.scanners.ScannerType;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.stubs.control.SmartCastTvStandIn;
import tv.belsario.testing.Await;
import tv.belsario.testing.SdkStart;

/**
 * With Vizio SmartCast allowed by the config, DiscoveryManager2 adds the mDNS
 * scanner, which browses for SmartCast TVs through NsdManager (Robolectric's NsdManager shadow:
 * the test plays the network's part, announcing and resolving the TV), parses the resolved service
 * and puts the TV in the device cache. The controller factory gives it a SmartCastDeviceController
 * that pairs by PIN and launches the app over HTTPS against SmartCastTvStandIn (its port: the
 * setting tv.belsario.smartcast.port).
 */
@RunWith(RobolectricTestRunner.class)
public class MdnsSmartCastTest {

    /**
     * The first argument is the PIN the TV shows; the accepted PIN below must match it.
     */
    private final SmartCastTvStandIn tv = new SmartCastTvStandIn("4711", true);

    @After
    public void stop() {
        tv.stop();
    }

    private static Device2 named(String name) {
        for (Device2 d : DeviceCache.getInstance().getAllDevices()) {
            if (name.equals(d.friendlyName)) return d;
        }
        return null;
    }

    @Test
    public void resolvedSmartCastTvIsCachedPairsByPinAndLaunches() throws Exception {
        // start(0) returns the port actually bound, and the controller reads it from this
        // property.
        System.setProperty("tv.belsario.smartcast.port", String.valueOf(tv.start(0)));
        JSONObject smartCast = new JSONObject().put("appStoreId", "belsario-app").put("packageName", "belsario")
                .put("targetAppType", "RECEIVER");
        SdkStart.start(new JSONObject().put("sdkMode", "ACTIVE")
                .put("allowedDevices", new JSONArray().put("vizio_smartcast"))
                .put("screenDevices", new JSONObject().put("vizio_smartcast", smartCast)));
        // The mDNS scanner is added only once the config allowing this type has been applied.
        Await.until(() -> DiscoveryManager2.getInstance().scanners.containsKey(ScannerType.MDNS));

        // the network's part: the TV answers the browse, then its resolve
        NsdManager nsd = (NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE);
        String type = ServiceType.VIZIOCAST.mdnsServiceType;
        // Calling onServiceFound before the scanner has started browsing would reach no listener.
        Await.until(() -> !shadowOf(nsd).getDiscoveryListeners(type).isEmpty());
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("Lounge Vizio");
        found.setServiceType(type);
        // The found service has only a name and a type; handing it over makes the scanner start a
        // resolve.
        shadowOf(nsd).getDiscoveryListeners(type).get(0).onServiceFound(found);
        List<NsdManager.ResolveListener> resolving = shadowOf(nsd).getResolveListeners(found);
        // Exactly one resolve is started for the found service.
        assertEquals(1, resolving.size());
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName("Lounge Vizio");
        // Differs in form from the browse type above; the cache check below still expects the TV
        // to be added.
        resolved.setServiceType("._viziocast._tcp");
        resolved.setHost(InetAddress.getByName(tv.getHost()));
        resolved.setPort(tv.getPort());
        // cid and mdl travel as service attributes; mdl becomes the service's modelName checked
        // below.
        resolved.setAttribute("cid", "vz-lounge-1");
        resolved.setAttribute("mdl", "P65-F1");
        resolving.get(0).onServiceResolved(resolved);

        Await.until(() -> named("Lounge Vizio") != null);
        Device2 vizio = named("Lounge Vizio");
        assertEquals(DeviceType.VIZIO_SMARTCAST, vizio.getDeviceType());
        assertEquals("P65-F1", vizio.services.get(ServiceType.VIZIOCAST).modelName);

        ConfigDeviceController c = DeviceControllerFactory.createController(vizio);
        while (c instanceof DeviceClientExtension) c = ((DeviceClientExtension) c).deviceClient;
        assertTrue(String.valueOf(c), c instanceof SmartCastDeviceController);

        Await<Boolean> paired = new Await<>();
        c.checkPairing(paired);
        // FALSE before pairing, and this check is what made the TV show its PIN.
        assertEquals(Boolean.FALSE, paired.value());
        assertTrue(tv.isPinShown());
        Await<Boolean> wrongPin = new Await<>();
        // The wrong PIN is refused before the right one is accepted on the same controller.
        c.confirmPairing("0000", wrongPin);
        assertEquals(Boolean.FALSE, wrongPin.value());
        Await<Boolean> rightPin = new Await<>();
        c.confirmPairing("4711", rightPin);
        assertEquals(Boolean.TRUE, rightPin.value());

        Await<Boolean> launched = new Await<>();
        // The launched app is the config's appStoreId, not its packageName, as the last assertion
        // shows.
        c.launchApp(new HashMap<>(), false, Await.connection(launched));
        assertEquals(Boolean.TRUE, launched.value());
        assertEquals("belsario-app", tv.getLaunchedApps().get(0));
    }
}
