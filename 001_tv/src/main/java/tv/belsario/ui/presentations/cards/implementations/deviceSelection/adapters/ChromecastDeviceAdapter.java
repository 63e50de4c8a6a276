/*
 * Binds Device2 entries to list rows and, on each data change, sizes the owning ListView from the
 * measured height of one row. getView builds each row as a FrameLayout holding a themed
 * DeviceItemView, and keeps the holder in the row's tag so recycled rows skip construction.
 * notifyDataSetChanged calls getView itself for position 0 to get that height. It relies on the
 * devices, list view and maxVisibleRows held by DeviceListAdapter.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceSelection.adapters;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.StyleRes;

import java.util.ArrayList;

import tv.belsario.R;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.views.DeviceItemView;

public class ChromecastDeviceAdapter extends DeviceListAdapter {


    public ChromecastDeviceAdapter(Context context, ListView listView, ArrayList<Device2> data, @StyleRes int styleAttrs) {
        super(context, listView, data, styleAttrs);
    }

    /**
     * Cached in each row's tag so a recycled row reaches its card without a view lookup.
     */
    private class ItemHolder {
        public DeviceItemView card;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        View deviceItemLayout;

        if (convertView == null) {
            itemHolder = new ItemHolder();
            // Wrapping the context applies styleAttrs as the card's theme.
            itemHolder.card = new DeviceItemView(new ContextThemeWrapper(getContext(), styleAttrs));
            deviceItemLayout = new FrameLayout(getContext());
            deviceItemLayout.setId(R.id.vzb_deviceListItem_rootView);
            ((ViewGroup) deviceItemLayout).addView(itemHolder.card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            deviceItemLayout.setTag(itemHolder);
        } else {
            // Relies on every recycled row having been built by the branch above, which sets this
            // tag.
            itemHolder = (ItemHolder) convertView.getTag();
            deviceItemLayout = convertView;
        }
        itemHolder.card.setDevice(getDevice(position));
        return deviceItemLayout;
    }

    /**
     * Resizes the list view to fit the visible item count before refreshing.
     */
    @Override
    public void notifyDataSetChanged() {

        // With no devices there is no row to measure, so the list size is left unchanged.
        if (getDevices().isEmpty()) {
            super.notifyDataSetChanged();
            return;
        }

        // A throwaway row for the first device is built and measured, and every row is assumed to
        // share its height.
        View view = getView(0, null, getListView());
        if (view != null && getListView() != null) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            int height = view.getMeasuredHeight();

            // -1 means no limit. With maxVisibleRows 2.5 and at least 3 devices, a 100px row
            // gives a 250px list, leaving half a row visible as a scroll hint.
            if (-1.0f != maxVisibleRows && getDevices().size() >= Math.ceil(maxVisibleRows)) {
                getListView().getLayoutParams().height = (int) (height * maxVisibleRows);
            } else {
                // This branch runs when there are fewer devices than the limit rounded up, for
                // example 2 devices with 2.5; the list then wraps its rows.
                getListView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getListView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            getListView().requestLayout();
            super.notifyDataSetChanged();
        } else {
            super.notifyDataSetChanged();
        }
    }


}
