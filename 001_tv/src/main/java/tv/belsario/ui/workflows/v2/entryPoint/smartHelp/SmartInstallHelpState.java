/*
 * Keeps a list of allowed devices that still need the app and pushes it to the install view.
 * setInstallCallback stores the view, seeds the list with the selected device and runs a first
 * refresh. After that, each DEVICE_CACHE_CHANGED broadcast runs another refresh. A refresh drops
 * devices that are no longer allowed and asks each new candidate's controller, asynchronously,
 * whether the app is installed. The answers add devices through addInstallableDevice. Confirming a
 * device dismisses the card, points the automatic device selection at that device and finishes
 * into AutomaticDeviceSelectionWorkflow.
 */
package tv.belsario.ui.workflows.v2.entryPoint.smartHelp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;

import configsource.UiConfigSource;
import layouts.LayoutsConfigHolder;
import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.ui.presentations.cards.implementations.smartinstall.MultiDeviceSmartInstallContract;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelection;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionWorkflow;
import tv.belsario.ui.workflows.common.entryPoint.smartHelp.SmartInstallState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Smart help state that lists the allowed devices on which the app is not installed yet
 */
public class SmartInstallHelpState extends SmartInstallState {

    /**
     * Set while a hand-off to the next card is asked for; cleared when it starts.
     */
    private boolean extendPending;

    /**
     * Stays null until setInstallCallback receives a non-null view; refreshInstallableDevices does
     * nothing while it is null.
     */
    @VisibleForTesting
    public MultiDeviceSmartInstallContract.View installCallback;

    /**
     * The same list object is passed to showDevices and returned by getInstallableDevices, so
     * readers see later changes to it.
     */
    private final List<Device2> installableDevices = new ArrayList<>();

    public SmartInstallHelpState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    /**
     * Add the device to the list of installable devices
     * @param device device without the app installed
     */
    private void addInstallableDevice(final Device2 device) {
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                // The contains check means repeated answers for one device add it only once. The
                // view is redrawn only when the list actually grew.
                if (!installableDevices.contains(device)) {
                    installableDevices.add(device);
                    if (installCallback != null) {
                        installCallback.showDevices(installableDevices);
                    }
                }
            }
        });
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(logTag, "DEVICE_CACHE_ALLOWED_DEVICES_CHANGED_EVENT received");
                // Any change to the cache triggers a full refresh against the current allowed
                // list.
                refreshInstallableDevices();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
    }

    @VisibleForTesting
    public void registerReceiversForTesting() {
        addListeners();
    }

    @VisibleForTesting
    public void refreshInstallableDevices() {
        if (installCallback == null) {
            Logger.w(logTag, "AppInstallableDevicesCallback must not be null");
            return;
        }

        // Copied so that the removeAll below does not modify the cache's own collection.
        ArrayList<Device2> allowedDevices = new ArrayList<>(DeviceCache.getInstance().getAllowedDevices());

        Logger.v(logTag, "allowedDevices after the device list is changed");
        for (Device2 d : allowedDevices) {
            Logger.v(logTag, d.friendlyName);
        }

        // drop installable devices that are no longer allowed
        if (installableDevices.retainAll(allowedDevices)) {
            // retainAll returns true only if something was removed. Example: installable {A,B} and
            // allowed {B,C} leave {B}, and the view is redrawn; only C then goes on to be queried.
            if (installCallback != null) {
                installCallback.showDevices(installableDevices);
            }
        }

        // leave out the existing app installable devices
        allowedDevices.removeAll(installableDevices);

        Logger.v(logTag, "allowedDevices after removing the existing app installable devices");
        for (Device2 d : allowedDevices) {
            Logger.v(logTag, d.friendlyName);
        }

        // If every allowed device is already listed, no status query is made.
        if (!allowedDevices.isEmpty()) {
            checkInstallStatus(allowedDevices);
        }
    }

    @VisibleForTesting
    public void checkInstallStatus(ArrayList<Device2> allowedDevices) {
        // Each candidate is queried on its own. Devices that report the app as installed are not
        // remembered, so every refresh asks them again.
        for (final Device2 current : allowedDevices) {
            // Without a controller this is false, so the device is skipped.
            boolean isInstallRequired = current.deviceController != null && current.deviceController.isAppInstallRequired();
            // Falls back to false when the device type has no readable "enable" entry in the
            // config.
            boolean enableByConfig = JSONReadHelper.readBoolean(UiConfigSource.getInstance().getDeviceEnableConfig(current.getDeviceType().configKey), "enable")
                    .getValueOrDefault(false);

            // Query the app state only for known devices that need the app and can launch
            // the app store, unless the device type is enabled by config
            if (current.getDeviceType()!= DeviceType.UNKNOWN &&
                    isInstallRequired &&
                    current.deviceController != null &&
                    (current.deviceController.canLaunchAppStore() || enableByConfig)) {

                current.deviceController.checkAppInstalled(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isAppInstalled) {
                        Logger.v(logTag, "App status is fetched successfully for device = " + current.friendlyName + ", isAppInstalled = " + isAppInstalled);
                        // Only a false answer adds the device; a true answer is ignored.
                        if (!isAppInstalled) {
                            addInstallableDevice(current);
                        }
                    }

                    @Override
                    public void onFailure(BelsarioError belsarioError) {
                        // A failed query still lists the device when the play-on-phone option is
                        // shown and the device needs pairing. Otherwise the failure is only
                        // logged.
                        if (UiConfigSource.getInstance().isShowPlayOnPhoneOption()
                                && current.deviceController.isPairingRequired())
                        {
                            // since it cannot get the app status and pairing is required,
                            // it is highly possible that the device has not been paired yet
                            Logger.d(logTag, "UNPAIRED DEVICE FOUND " + current.getDeviceType() + " Adding to the SmartInstallCard Device = " + current.friendlyName);
                            addInstallableDevice(current);
                        }
                        else {
                            // Keeps the log line intact when the callback delivers no error
                            // object.
                            String errorText = (belsarioError != null ? belsarioError.getLocalizedMessage() : "Unknown error");
                            Logger.e(logTag,
                                    "Failure obtaining app install status from device = " + current.getDeviceType()
                                            + ", name = " + current.friendlyName
                                            + ", error = " +  errorText
                                            + ")"
                                    );
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDeviceConfirmed(Device2 deviceInstance) {
        super.onDeviceConfirmed(deviceInstance);

        // Cleared before the hand-off so no earlier request stays pending.
        extendPending = false;
        if (card != null) {
            // The card is dismissed here because this state finishes into another workflow rather
            // than handing the card over.
            LayoutsConfigHolder.getStack().dismissCard(card);
        }

        // Assign the selected device to the automatic device selection
        LayoutsConfigHolder.getStackConfig().getStateFor(this).getDeviceSelection()
                .setMode(AutomaticDeviceSelection.AutomaticDeviceSelectionMode.SpecificDeviceInstance, false);
        // The mode is set to SpecificDeviceInstance before the device is stored, so the next
        // workflow reads both together.
        LayoutsConfigHolder.getStackConfig().getStateFor(this).getDeviceSelection().setDevice(deviceInstance);
        // The next workflow gets this state as its parent and starts from the device stored above.
        onFinish(new AutomaticDeviceSelectionWorkflow(this));
    }

    @Override
    public void setInstallCallback(MultiDeviceSmartInstallContract.View callback) {
        super.setInstallCallback(callback);

        // With a null callback the base class still receives it, but this state keeps its previous
        // view and does not refresh.
        if (callback != null) {
            installCallback = callback;
            // The selected device is listed at once, without an install query or a duplicate
            // check.
            if (getSelectedDevice() != null) {
                installableDevices.add(getSelectedDevice());
            }
            // The view shows the seeded list immediately; devices found by the asynchronous
            // refresh are added as their answers come in.
            installCallback.showDevices(installableDevices);
            refreshInstallableDevices();
        }
    }

    @VisibleForTesting
    public List<Device2> getInstallableDevices() {
        // Returns the live list rather than a copy.
        return installableDevices;
    }
}
