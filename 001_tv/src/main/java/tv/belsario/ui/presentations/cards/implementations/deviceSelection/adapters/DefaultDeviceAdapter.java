package tv.belsario.ui.presentations.cards.implementations.deviceSelection.adapters;

import android.content.Context;
import android.widget.ListView;

import androidx.annotation.StyleRes;

import java.util.ArrayList;

import tv.belsario.model.types.devices.Device2;

/**
 * Default adapter for larger screens outside the Chromecast workflow; adds nothing to
 * DeviceListAdapter2.
 */
public class DefaultDeviceAdapter extends DeviceListAdapter2 {


    public DefaultDeviceAdapter(Context context, ListView listView, ArrayList<Device2> data, @StyleRes int styleAttrs) {
        super(context, listView, data, styleAttrs);
    }

}
