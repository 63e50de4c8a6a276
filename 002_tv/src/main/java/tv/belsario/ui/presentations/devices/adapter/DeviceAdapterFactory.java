/*
 * Picks the concrete device-list adapter for the current setup and hands the same four constructor
 * arguments to whichever it builds. The Chromecast workflow from the layouts config wins first;
 * otherwise a large screen gets LargeScreenDeviceAdapter and anything else StandardDeviceAdapter.
 */
package tv.belsario.ui.presentations.devices.adapter;

import android.content.Context;
import android.widget.ListView;

import androidx.annotation.StyleRes;

import java.util.ArrayList;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.ui.LayoutManager;

/**
 * Factory to return a list view adapter fit for the device workflow.
 */

public class DeviceAdapterFactory {

    public static BaseDeviceAdapter create(Context context, ListView listView, ArrayList<DeviceInstance> items, @StyleRes int styleRes) {

        // Computed before the workflow check but only used outside the Chromecast branch, so
        // screen size never affects that case.
        boolean tablet = ViewUtils.isLargeScreen(context);
        LayoutsConfig.WorkflowType workflowType = LayoutManager.getLayoutsConfig().getWorkflowType();

        if (LayoutsConfig.WorkflowType.CHROMECAST.equals(workflowType)) {
            return new ChromecastDeviceAdapter(context, listView, items, styleRes);
        } else {
            if (tablet) {
                return new LargeScreenDeviceAdapter(context, listView, items, styleRes);
            } else {
                return new StandardDeviceAdapter(context, listView, items, styleRes);
            }
        }
    }
}
