/*
 * Checks the home API. HomeDiscovery lists the devices it finds and calls its listeners with the
 * whole list whenever it changes. The CAST flow does nothing while the SDK is off, but when
 * started at SELECT_DEVICE with a device it makes that device current and shows UI. Only Device 2
 * is allowed, so the list has a single entry.
 */
package tv.belsario.homeos;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.api.BelsarioContext;
import tv.belsario.homeos.discovery.HomeDevice;
import tv.belsario.homeos.discovery.HomeDiscovery;
import tv.belsario.homeos.flows.HomeFlowOptions;
import tv.belsario.homeos.flows.HomeFlowState;
import tv.belsario.homeos.flows.HomeFlowType;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.testing.SdkHost;

/** The home API lists the devices found, tells subscribers of changes, and starts the cast flow on a chosen device. */
@RunWith(RobolectricTestRunner.class)
public class HomeApiTest {

    @Test
    public void discoveryListsDevicesAndCastFlowStartsOnOne() throws Exception {
        BelsarioContext sdk = BelsarioContext.getInstance();
        sdk.suppressHelpCard();
        sdk.setDeviceFilter(TestScanner.DEVICE_2_ID);
        SdkHost.configService(SdkHost.activeConfig());
        SdkHost.init();
        HomeDiscovery discovery = sdk.getHomeDiscovery();
        List<List<HomeDevice>> told = new CopyOnWriteArrayList<>();
        HomeDiscovery.Listener listener = told::add;
        discovery.addListener(listener);
        Activity activity = SdkHost.activity();

        // while the SDK is off a flow does not start
        SdkHost.until(sdk::isActive);
        // With Wi-Fi down the SDK is off, so the DEFAULT cast flow started next must show nothing,
        // which shownUi reports as an empty string.
        SdkHost.wifiDown();
        sdk.getHomeFlows().start(HomeFlowType.CAST, HomeFlowState.DEFAULT, new HomeFlowOptions(activity));
        SdkHost.idle();
        assertEquals("", SdkHost.shownUi(activity));

        SdkHost.wifiUp();
        SdkHost.until(() -> !discovery.getDevices().isEmpty());
        // Listeners may first be told an empty list, so the wait is for the latest list to be
        // non-empty.
        SdkHost.until(() -> !told.isEmpty() && !told.get(told.size() - 1).isEmpty());
        HomeDevice tv = discovery.getDevices().get(0);
        assertEquals("Device 2", tv.getFriendlyName());
        // The last list a listener received must equal what getDevices returns now.
        assertEquals(told.get(told.size() - 1), discovery.getDevices());

        sdk.getHomeFlows().start(HomeFlowType.CAST, HomeFlowState.SELECT_DEVICE, new HomeFlowOptions(activity, tv));
        SdkHost.idle();
        // Starting at SELECT_DEVICE with a device makes that device current without the user
        // picking it.
        SdkHost.until(() -> CurrentDeviceModelProvider.getInstance().getCurrentDevice() != null);
        SdkHost.until(() -> !SdkHost.shownUi(activity).isEmpty());
        assertEquals("Device 2", CurrentDeviceModelProvider.getInstance().getCurrentDevice().friendlyName);
    }
}
