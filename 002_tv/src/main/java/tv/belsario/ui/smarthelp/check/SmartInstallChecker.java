/*
 * Decides whether smart install may be offered and, if so, which device it targets. runRule checks
 * the smart install subflow bit, its enable flag, a day gap counted only since the last smart
 * install screen, network and device availability, and that no device is selected. It then walks
 * the sorted device cache through checkNextDevice, which asks each eligible device's session
 * whether the app is installed. It recurses from the asynchronous callbacks until it finds a
 * device or runs out. The deviceIndex and devices fields carry the walk's position between those
 * callbacks.
 */
package tv.belsario.ui.smarthelp.check;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.state.model.CurrentDeviceModelFactory;
import tv.belsario.environment.Environment;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.flow.ScreenHistory;
import tv.belsario.ui.flow.ScreenType2;
import tv.belsario.ui.cast.CastCard;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.SuccessBlock;
import tv.belsario.utils.BelsarioError;

public class SmartInstallChecker extends SmartHelpCheckCommand<SuccessBlock> {

    /**
     * Index of the next entry in devices to examine; runRule sets it to zero before each walk.
     */
    @VisibleForTesting
    int deviceIndex;
    
    /**
     * Snapshot of the sorted device cache taken by runRule; checkNextDevice reads it without a
     * null check, so it must be set first.
     */
    @VisibleForTesting
    ArrayList<DeviceInstance> devices;


    @Override
    public void runRule(@NonNull final ICommandCallback<SuccessBlock> callback) {

        // Check that sub-flow is enabled
        boolean subFlowEnabled = false;
        CastCard currentCard = LayoutManager.getRenderer().getCurrentCard();
        if (null != currentCard) {

            // Check that subflow is enabled by developer (bit 8 is the smart install subflow)
            SmartHelpOptions options = currentCard.getOptions().getSmartHelpOptions();
            if ((null != options)
                    && ((options.enabledSubflows & 8) != 0)) {
                subFlowEnabled = true;
            }
        }

        if (!subFlowEnabled) {
            Logger.v(LOG_TAG, "Subflow enable rule failed");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Subflow enable rule failed" ));
            return;
        }

        // Check elapsed time since last smart install screen was shown
        ScreenHistory screenHistory = LayoutManager.getStore().getScreenHistory();
        // Only earlier smart install screens count here, so other cards shown recently do not
        // block this check.
        final long daysSinceCardShown = screenHistory.daysSince(ScreenType2.SMART_INSTALL);
        final int minimumGap = UiConfigManager.getInstance().getSmartInstallGapDays();
        if ((!UiConfigManager.getInstance().isSmartInstallEnabled()) || (daysSinceCardShown < minimumGap)) {
            Logger.v(LOG_TAG, "Minimum gap rule failed. Gap=" + minimumGap + "daysSinceCardShown=" + daysSinceCardShown);
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Config check failed for showing smart install"));
            return;
        }

        // Wifi network and device availability check
        if ((!Environment.getNetworkInfo().isConnectedToLocalNetwork()) || (DeviceCache.getInstance().getSortedDeviceCount() == 0)) {
            Logger.v(LOG_TAG, "Smart Install wifi and device check rule failed");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No devices available"));
            return;
        }

        // Fail if a device is already selected
        if (CurrentDeviceModelFactory.getInstance().isDeviceSelected()) {
            Logger.v(LOG_TAG, "Smart Install no selected device check rule failed");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Some device seems to have been selected"));
            return;
        }

        // Look for an allowed device that does not have the app installed
        devices = DeviceCache.getInstance().getSortedDevices();
        deviceIndex = 0;
        checkNextDevice(new ICommandCallback<DeviceInstance>() {
            @Override
            public void onSuccess(DeviceInstance device) {
                callback.onSuccess(new SuccessBlock(true, device));
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                callback.onFailure(belsarioError);
            }
        });

    }

    @VisibleForTesting
    void checkNextDevice(final ICommandCallback<DeviceInstance> callback) {

        // Reports through the callback the device for which smart install should be shown
        int maxDevicesToCheck = 6;
        // Each call consumes one entry, so at most six devices are examined. Example: eight
        // devices whose first six all report the app installed end here, although the last two
        // were never checked.
        if ((deviceIndex >= devices.size()) || (deviceIndex >= maxDevicesToCheck)) {
            Logger.v(LOG_TAG, "Smart Install no allowed device without installed app check failed");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No allowed device without installed app"));
            return;
        }

        final DeviceInstance device = devices.get(deviceIndex);
        // Advancing before the asynchronous check makes the next recursive call look at the
        // following device.
        deviceIndex = deviceIndex + 1;

        String deviceName = device.deviceType.typeName;
        // The value falls back to false through getValueOrDefault; true lets an unpaired device of
        // this type be checked.
        boolean unpairedDeviceEnabled = (Boolean) JSONReadHelper.readBoolean(UiConfigManager.getInstance().getDeviceTypeConfig(deviceName), "enable").getValueOrDefault(false);

        // If device is allowed, perform internal device check
        boolean isAllowed = device.session.isAllowed();
        // Devices that are not allowed, or unpaired without their type enabled, skip straight to
        // the next one.
        if (isAllowed && (device.session.isPaired() || unpairedDeviceEnabled)) {
            device.session.checkAppInstalled(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isInstalled) {
                    // An installed app leaves nothing to offer on this device, so the walk
                    // continues; the first device without it ends the walk with success.
                    if (isInstalled) {
                        checkNextDevice(callback);
                    } else {
                        callback.onSuccess(device);
                    }
                }

                @Override
                public void onFailure(BelsarioError belsarioError) {
                    // A failed install check counts as a find only for an unpaired device with
                    // unpaired smart install enabled; any other failure moves on to the next
                    // device.
                    if (UiConfigManager.getInstance().isUnpairedSmartInstallEnabled() && device.session.isUnpaired()) {
                        Logger.d(LOG_TAG, "UNPAIRED DEVICE FOUND " + device.getDeviceType() + " Show SmartInstallCard");
                        callback.onSuccess(device);
                    } else {
                        checkNextDevice(callback);
                    }
                }
            });
        } else {
            checkNextDevice(callback);
        }
    }
}
