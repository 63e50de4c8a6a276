/*
 * Drives a device-selection dialog anchored to a caller's view. The constructor binds to
 * WhisperLinkPlatform and loads the header strings. The platform listener's connect and disconnect
 * callbacks then switch dataState and set up or tear down the DeviceListArrayAdapter. Callers set
 * service ids, data sources, filters, selection mode and initial devices, then call onClick.
 * onClick pushes those settings into the adapter and shows the list through DialogUtil on the main
 * thread. The adapter reports back through onDeviceListChanged, and dismissal detaches the adapter
 * and hands the selection to the DeviceListListener.
 */
package com.amazon.whisperlink.devicepicker.android;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * This is a utility class to help developers incorporate a device picker.
 */
public class DevicePicker implements DeviceListContainer {
    /**
     * Values for dataState: SHOW_CUSTOM_DEVICES while the platform is not connected,
     * SHOW_ALL_DEVICES once onWhisperPlayReady has run and called the adapter's setUp.
     */
    private static final int SHOW_CUSTOM_DEVICES = 0;
    private static final int SHOW_ALL_DEVICES = 1;
    private static final String TAG = "DevicePicker";
    /**
     * Volatile so that writes from the platform listener callbacks are visible to other threads
     * that read it, such as onAttachedToWindow.
     */
    private volatile int dataState;
    private final Context context;
    private final View view;
    /**
     * Kept here as well as in the adapter, because setupAdapter removes all of the adapter's
     * sources and re-adds these each time the dialog opens.
     */
    private final List<DeviceDataSource> dataSources = new ArrayList<DeviceDataSource>();
    private String headerTitle = null;
    private String headerSubTitle = null;

    /**
     * Handed to the adapter on each open. If it is null or empty at that point, it is replaced by
     * a one-element list holding the local device.
     */
    private List<Device> initialDevices;
    private boolean isMultiSelect = false;
    private View emptyView;
    private View anchorView;
    private DeviceListListener listener;
    private List<String> sids;
    /**
     * Null until the first dialog is shown and again after dismissDialog. invokeDeviceDialog
     * creates a new instance each time it actually shows a dialog.
     */
    private DialogUtil dialogUtil;
    /**
     * Adapter count seen at the previous onDeviceListChanged, used to detect the change between an
     * empty and a non-empty list.
     */
    private int currentCount = 0;

    private final DeviceListArrayAdapter deviceListAdapter;
    private final AdapterView.OnItemClickListener actionListener;
    private final PopupWindow.OnDismissListener dismissListener;

    /**
     * onConnected moves to SHOW_ALL_DEVICES and sets the adapter up, and onDisconnected moves back
     * and tears it down. The two failure callbacks only log.
     */
    private final WhisperLinkPlatformListener whisperLinkPlatformListener = new WhisperLinkPlatformListener() {

        @Override
        public void onDisconnected() {
            Log.debug(TAG, "onDisconnected");
            onWhisperPlayDisconnected();
        }

        @Override
        public void onDisconnectFailed(int errorCode) {
            Log.debug(TAG, "onDisconnectFailed");
        }

        @Override
        public void onConnected() {
            Log.debug(TAG, "onConnected");
            onWhisperPlayReady();
        }

        @Override
        public void onConnectFailed(int errorCode) {
            Log.debug(TAG, "onConnectFailed");
        }
    };

    /**
     * Both dialog variants end up here on dismissal, so closing the list always reaches
     * sendDismissEvent.
     */
    private class DismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            Log.debug(TAG, "OnDismissListener.onDismiss");
            sendDismissEvent();
        }
    };

    /**
     * Passes the clicked row view to the adapter, which handles the selection; position and id are
     * only logged.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            Log.debug(TAG, "onItemClick:" + position + ";" + id);
            deviceListAdapter.handleOnClick(view);
        }
    }

    public DevicePicker(final Context context, final View view) {
        Log.debug(TAG, "DevicePicker");
        dataState = SHOW_CUSTOM_DEVICES;
        this.context = context;
        this.view = view;

        // Initialize members of the controller
        this.deviceListAdapter = new DeviceListArrayAdapter(context);
        this.deviceListAdapter.setContainer(this);
        this.actionListener = new ItemClickListener();
        this.dismissListener = new DismissListener();

        boolean bindSuccessful = WhisperLinkPlatform.bind(context,
                whisperLinkPlatformListener);
        if (!bindSuccessful) {
            dataState = SHOW_CUSTOM_DEVICES;
        }

        Resources res = context.getResources();
        // Default header texts come from the resources package through reflection; setTitleText
        // and setSubTitleText replace them for later opens.
        headerTitle = res.getString(Util.getResIdentifier(context, "string", "title_text"));
        headerSubTitle = res.getString(Util.getResIdentifier(context, "string", "title_description"));
    }

    private void checkAndUpdateState() {
        Log.debug(TAG, "checkAndUpdateState");
        if (this.view != null) {
            // Enables the picker view only while the adapter has at least one row, so a view with
            // no devices behind it is disabled.
            view.setEnabled(deviceListAdapter.getCount() > 0);
        }
    }

    private void onWhisperPlayDisconnected() {
        Log.debug(TAG, "onWhisperPlayDisconnected");
        dataState = SHOW_CUSTOM_DEVICES;
        // The binding itself is left in place and only the adapter is torn down; a later
        // onConnected sets it up again.
        this.deviceListAdapter.tearDown();
    }

    private void invokeDeviceDialog() {
        Log.debug(TAG, "invokeDeviceDialog");
        // Checked once on the calling thread to avoid a needless post, and again inside the
        // runnable because an earlier posted click may have opened the dialog first.
        if (dialogUtil != null && dialogUtil.isShowing()) {
            return;
        }

        // run on the main UI thread
        Util.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (dialogUtil != null && dialogUtil.isShowing()) {
                    return;
                }
                // The adapter is reconfigured before each display, so settings changed since the
                // last open take effect.
                setupAdapter();
                // getInstance picks the popup or the full dialog variant again on every open.
                dialogUtil = DialogUtil.getInstance(context);
                dialogUtil.invokeDeviceDialog(context, anchorView,
                        deviceListAdapter, actionListener, dismissListener, headerTitle, headerSubTitle, emptyView);
                Log.perf(TAG, "DevicePicker_ShowDialog", "Perf Logging", Log.LogHandler.PerfIndicator.END);
            }
        });
    }

    private void setupAdapter() {
        // initialize the list adapter based on user setup
        this.deviceListAdapter.setListener(null);
        this.deviceListAdapter.removeAllDataSource();
        this.deviceListAdapter.setServiceIds(this.sids);
        for (DeviceDataSource ds : dataSources) {
            this.deviceListAdapter.addDataSource(ds);
        }
        this.deviceListAdapter.setListener(listener);
        this.deviceListAdapter.setMultiSelect(isMultiSelect);

        // Example: with no initial devices set, the list becomes the single device from
        // WhisperLinkUtil.getLocalDevice(false). It is stored in the field, so later opens reuse
        // it.
        if (initialDevices == null || initialDevices.isEmpty()) {
            initialDevices = Arrays.asList(WhisperLinkUtil.getLocalDevice(false));
        }

        this.deviceListAdapter.setInitialDevices(initialDevices);
    }

    private void sendDismissEvent() {
        Log.debug(TAG, "sendDismissEvent");
        // The adapter is detached first. The close callback then receives the anchor that opened
        // the dialog, together with the adapter's device and service-id selections.
        this.deviceListAdapter.onDetachFromWindow();

        // handle post close dialog work
        if (listener != null) {
            listener.onDeviceDialogClose(anchorView, this.deviceListAdapter.getSelection(),
                    this.deviceListAdapter.getServiceIdSelection());
        }
    }

    // ////////////////////////////////////////////////////////
    // Public APIs for the DevicePicker
    // ////////////////////////////////////////////////////////

    /**
     * This should be called from the activity's
     * <code>onAttachedToWindow()</code> method.
     */
    synchronized public void onAttachedToWindow() {
        Log.debug(TAG, "onAttachedToWindow");

        // Rebinds after a tearDown. The adapter's setUp runs here only when dataState is already
        // SHOW_ALL_DEVICES; otherwise it waits for the listener's onConnected.
        boolean bindSuccessful = WhisperLinkPlatform.bind(context,
                whisperLinkPlatformListener);
        if (!bindSuccessful) {
            dataState = SHOW_CUSTOM_DEVICES;
        }

        if (dataState == SHOW_ALL_DEVICES) {
            this.deviceListAdapter.setUp();
        }
    }

    public void setListener(final DeviceListListener listener) {
        this.listener = listener;
        // Forwarded at once as well as being reapplied in setupAdapter, so adapter events before
        // the next open reach the new listener.
        this.deviceListAdapter.setListener(listener);
    }
    
    public DeviceListListener getListener() {
        return this.listener;
    }

    public void setServiceIds(final List<String> serviceIds) {
        this.sids = serviceIds;
        this.deviceListAdapter.setServiceIds(serviceIds);
    }
    
    public void setTitleText(String titleText) {
        // Takes effect on the next open, since the title is passed to DialogUtil only when the
        // dialog is built.
        this.headerTitle = titleText;
    }
    
    public void setSubTitleText(String subtitleText) {
        this.headerSubTitle = subtitleText;
    }

    public void setCustomFilter(DeviceListFilter filter) {
        this.deviceListAdapter.setCustomFilter(filter);
    }

    public void setComparator(final Comparator<Device> comparator) {
        this.deviceListAdapter.setComparator(comparator);
    }

    public void addDeviceDataSource(DeviceDataSource dataSource) {
        // Added to both lists, so the source is live now and is restored after setupAdapter clears
        // the adapter.
        this.dataSources.add(dataSource);
        this.deviceListAdapter.addDataSource(dataSource);
    }

    public void removeAllDeviceDataSource() {
        // Clears both copies; clearing only the adapter would let setupAdapter re-add the sources
        // on the next open.
        this.dataSources.clear();
        this.deviceListAdapter.removeAllDataSource();
    }

    public void setMultipleSelect(boolean multipleSelect) {
        // Stored and applied to the adapter only in setupAdapter, so it affects the next dialog
        // and not one already showing.
        this.isMultiSelect = multipleSelect;
    }
    
    public void setMaxRows(int maxRows) {
        this.deviceListAdapter.setMaxRows(maxRows);
    }
    
    public void showLocalDevice(boolean showLocalDevice) {
        this.deviceListAdapter.showLocalDevice(showLocalDevice);
    }
    
    /**
     * It replaces existing value for initial devices.
     */
    public void setInitialDevices(List<Device> initialDevices) {
        // Passing null or an empty list makes the next open fall back to the local device.
        this.initialDevices = initialDevices;
    }
    
    public final void setTransports(Set<String> transportIds) {
        this.deviceListAdapter.setTransports(transportIds);
    }
    
    synchronized public void tearDown() {
        Log.debug(TAG, "tearDown");
        // Undoes the constructor and onAttachedToWindow setup; onAttachedToWindow binds again
        // later.
        this.deviceListAdapter.tearDown();
        dataState = SHOW_CUSTOM_DEVICES;
        WhisperLinkPlatform.unbind(whisperLinkPlatformListener);
    }

    /**
     * Called when the WhisperPlay libraries are initialized and ready to use.
     * This sets up the {@link DevicePicker} with the WhisperPlay libraries.
     */
    public void onWhisperPlayReady() {
        Log.debug(TAG, "onWhisperPlayReady");
        // Also reached from the platform listener's onConnected. The state is set so that a later
        // onAttachedToWindow sets the adapter up without waiting for another connect.
        dataState = SHOW_ALL_DEVICES;
        this.deviceListAdapter.setUp();
    }

    /**
     * The drop down list box will appear when the device picker view is tapped.
     */
    public void onClick(final View view) {
        // The tapped view becomes the popup anchor and is also passed back in the close callback.
        this.anchorView = view;
        this.invokeDeviceDialog();
    }

    // ////////////////////////////////////////////////////////
    // DeviceListContainer interface methods
    // ////////////////////////////////////////////////////////
    @Override
    public void dismissDialog() {
        Log.debug(TAG, "dismissDialog");
        if (dialogUtil != null) {
            // The window's dismissal runs its dismiss listener and so reaches sendDismissEvent.
            // Clearing the field lets the next invokeDeviceDialog create a fresh instance.
            dialogUtil.dismiss();
            dialogUtil = null;
        }
    }

    /**
     * Gets the view passed in the constructor. This could be null if not
     * explicitly passed in the constructor.
     * 
     * @return the view passed in the constructor
     */
    @Override
    public View getView() {
        return this.view;
    }

    /**
     * Method used to notify container of events from the adapter.
     */
    @Override
    public void onDeviceListChanged() {
        checkAndUpdateState();
        // Example: a count going from 0 to 3 sends onDeviceAvailabilityChanged(view, true), 3 to 5
        // sends nothing, and 5 to 0 sends false.
        final int prevCount = currentCount;
        currentCount = deviceListAdapter.getCount();
        Log.debug(TAG, "onDeviceListChanged, old:" + prevCount + "; new:"
                + currentCount);
        // Any Throwable from the dialog refresh or from the listener is logged and kept from
        // propagating back into the adapter that reported the change.
        try {
            // The fields are read once into locals, so a concurrent dismissDialog or setListener
            // cannot null them between the check and the call.
            DialogUtil util = dialogUtil;
            if (util != null) {
                util.updateUI();
            }
            DeviceListListener listener = this.listener;
            if (listener != null) {
                if (prevCount == 0 && currentCount > 0) {
                    listener.onDeviceAvailabilityChanged(this.view, true);
                } else if (currentCount == 0 && prevCount > 0) {
                    listener.onDeviceAvailabilityChanged(this.view, false);
                }
            }
        } catch (Throwable t) {
            Log.warning(TAG, "error invoking DeviceListListener event", t);
        }
    }
}
