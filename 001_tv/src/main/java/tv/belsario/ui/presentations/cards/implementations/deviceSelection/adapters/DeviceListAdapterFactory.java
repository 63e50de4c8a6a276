/*
 * Picks the device list adapter for the current screen and workflow. The Chromecast workflow wins
 * regardless of screen size; otherwise small screens get TvDeviceAdapter and all others get
 * DefaultDeviceAdapter.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceSelection.adapters;

import android.content.Context;
import android.widget.ListView;

import androidx.annotation.StyleRes;

import java.util.ArrayList;

import layouts.LayoutsConfigHolder;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.sdkutils.ViewUtils;

/**
 * DeviceListAdapter Factory
 */
public class DeviceListAdapterFactory {

    public static DeviceListAdapter create(Context context, ListView listView, ArrayList<Device2> data, @StyleRes int styleAttrs) {

        boolean isSmallScreen = ViewUtils.isSmallScreen(context);
        // Read from the static holder on every call, so a workflow change applies to the next
        // adapter created.
        LayoutsConfig.WorkflowType workflow = LayoutsConfigHolder.getLayoutsConfig().getWorkflowType();

        // Chromecast
        if (LayoutsConfig.WorkflowType.CHROMECAST.equals(workflow)) {
            return new ChromecastDeviceAdapter(context, listView, data, styleAttrs);
        }

        if (isSmallScreen) {
            return new TvDeviceAdapter(context, listView, data, styleAttrs);
        }

        return new DefaultDeviceAdapter(context, listView, data, styleAttrs);
    }
}
