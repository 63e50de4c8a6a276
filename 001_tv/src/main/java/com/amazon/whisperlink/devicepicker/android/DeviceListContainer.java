/*
 * Interface the list adapter uses to close the picker, get its view and refresh after the list
 * changes.
 */
package com.amazon.whisperlink.devicepicker.android;

import android.view.View;

/** The view (dialog or popup) that shows a device list, as its adapter sees it. */
public interface DeviceListContainer {

    void dismissDialog();

    /** The view the list is shown in; handed to the DeviceListListener. */
    View getView();

    void onDeviceListChanged();
}
