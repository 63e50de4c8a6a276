/*
 * Shows the device list inside a dialog frame: the constructor inflates a fixed layout through the
 * base setContentView and keeps a reference to its device list view.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import tv.belsario.R;

public class DeviceListDialogView extends DialogView {

    // First-class views

    final DeviceListView deviceListView;

    // Constructor

    public DeviceListDialogView(Context context) {
        this(context, null);
    }

    public DeviceListDialogView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceListDialogView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        /* Set Device List layout */

        super.setContentView(R.layout.vzb_view_device_list_dialog);

        // Later setContentView calls are ignored, so this layout remains the dialog's content and
        // deviceListView keeps pointing into it.
        deviceListView = findViewById(R.id.device_list_view);
    }

    // DialogView Overrides

    @Override
    public void setContentView(int layoutResID) {
        // NoOp --  the "live layout" is already bound and inflated
    }
}
