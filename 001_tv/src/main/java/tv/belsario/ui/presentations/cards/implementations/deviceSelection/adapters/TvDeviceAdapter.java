package tv.belsario.ui.presentations.cards.implementations.deviceSelection.adapters;

import android.content.Context;
import android.widget.ListView;

import androidx.annotation.StyleRes;

import java.util.ArrayList;

import tv.belsario.model.types.devices.Device2;

/**
 * Used on small screens outside the Chromecast workflow; behaviour is that of
 * DeviceListAdapter2.
 */
public class TvDeviceAdapter extends DeviceListAdapter2 {


    public TvDeviceAdapter(Context context, ListView listView, ArrayList<Device2> data, @StyleRes int styleAttrs) {
        super(context, listView, data, styleAttrs);
    }

    /**
     * Only delegates; the Chromecast resizing is not applied here.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


}
