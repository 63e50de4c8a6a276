/*
 * Starts the SDK with a config that allows only the chromecast device type and uses sync method
 * googleDefault. It builds a Device2 carrying a GoogleCastService and asks DeviceControllerFactory
 * for a controller. The result is unwrapped through each DeviceClientExtension's deviceClient. The
 * innermost controller must be a ChromecastDevice whose sync root is GoogleCastDefaultSyncClient,
 * and the layer right above it must be an AppDisconnectionExtension.
 */
package controller.factory;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.extensions.DeviceClientExtension;
import tv.belsario.model.controllers.devices.extensions.disconnection.AppDisconnectionExtension;
import tv.belsario.model.controllers.devices.implementations.ChromecastDevice;
import tv.belsario.model.controllers.services.sync.extensions.SyncClientExtension;
import tv.belsario.model.controllers.services.sync.implementations.googlecast.GoogleCastDefaultSyncClient;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.model.types.services.GoogleCastService;
import tv.belsario.testing.SdkStart;

/**
 * With the config's Cast sync method "googleDefault", the controller
 * factory gives a Chromecast's controller the Cast sync client and, as for the other sync modes,
 * the disconnection layer between the connection extension and the Chromecast controller. Nothing
 * here talks to Play services (a Cast session can't run here).
 */
@RunWith(RobolectricTestRunner.class)
public class CastDisconnectionLayerTest {

    @Test
    public void castSyncModeGetsTheDisconnectionLayer() throws Exception {
        SdkStart.start(new JSONObject().put("sdkMode", "ACTIVE").put("allowedDevices", new JSONArray().put("chromecast"))
                .put("screenDevices", new JSONObject().put("chromecast", new JSONObject().put("appStoreId", "4F8B3483")
                        .put("syncMethod", "googleDefault"))));
        GoogleCastService cast = new GoogleCastService();
        // The same name is set as both the service's friendly and model name, then copied to the
        // device, so every layer shows one display name.
        cast.friendlyName = cast.modelName = "Den Chromecast";
        Device2 device = new Device2();
        device.friendlyName = cast.friendlyName;
        device.deviceType = DeviceType.CHROMECAST;
        device.services.put(ServiceType.GOOGLECAST, cast);

        List<ConfigDeviceController> layers = new ArrayList<>();
        ConfigDeviceController c = DeviceControllerFactory.createController(device);
        layers.add(c);
        // Each extension holds the controller it wraps in deviceClient. The loop records every
        // layer, outermost first, and stops at the first one that is not an extension.
        while (c instanceof DeviceClientExtension) {
            c = ((DeviceClientExtension) c).deviceClient;
            layers.add(c);
        }
        assertTrue(layers.toString(), c instanceof ChromecastDevice);
        assertTrue(String.valueOf(c.getSyncController()),
                ((SyncClientExtension) c.getSyncController()).getRoot() instanceof GoogleCastDefaultSyncClient);
        // size() - 2 is the layer just outside the innermost controller. With three layers [outer,
        // disconnection, device], it is index 1.
        assertTrue(layers.toString(), layers.get(layers.size() - 2) instanceof AppDisconnectionExtension);
    }
}
