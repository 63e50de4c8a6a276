/*
 * Finds an allowed device on which the app should be installed and reports it wrapped in a
 * SuccessBlock. check gates on bit 8 of enabledSubflows, the help-link flag with enough days since
 * the last smart install card, the local network, allowed devices, and no active current device.
 * When those pass, it walks the cached allowed devices through checkNextDevice, which keeps its
 * position in the devices and deviceIndex fields. Each step may wait on an asynchronous install
 * query, so the walk is a chain of callbacks rather than a loop.
 */
package tv.belsario.ui.workflows.common.entryPoint.smartHelp.checkers;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;

import configsource.UiConfigSource;
import layouts.LayoutsConfigHolder;
import tv.belsario.config.controller.JSONReadHelper;
import tv.belsario.environment.Environment;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.stack.CardType;
import tv.belsario.ui.workflows.common.entryPoint.EntryPoints;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.SuccessBlock;
import tv.belsario.utils.BelsarioError;

/**
 * Smart Install entry point checks
 */
public class SmartInstallChecker extends CheckerBase<SuccessBlock> {

    @VisibleForTesting
    ArrayList<Device2> devices;

    @VisibleForTesting
    int deviceIndex;

    @Override
    public void check(@NonNull final ICommandCallback<SuccessBlock> callback) {
        String caseMessage = null;

        // Bit 8 of the enabled subflows turns on smart install
        EntryPoints entryPoint = LayoutsConfigHolder.getStackConfig().getLastEntryPoint();
        // Example: enabledSubflows 12 sets bits 4 and 8 and enables both this check and the cast
        // introduction; 4 alone fails here.
        boolean isSubFlowEnabled = entryPoint != null && entryPoint.getHandler().getHelpOptions() != null && (entryPoint.getHandler().getHelpOptions().enabledSubflows & 8) != 0;
        if (!isSubFlowEnabled) {
            Logger.v(LOG_TAG, "Subflow enable rule failed");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Subflow enable rule failed"));
            return;
        }

        // Counts days since a smart install card in particular, not since any card.
        long daysSinceCardShown = LayoutsConfigHolder.getStack().getCardStatusTracker().daysSince(CardType.SMART_INSTALL);
        int minimumGap = UiConfigSource.getInstance().getCardDisplaySeconds();
        boolean isMinimumGapSatisfied = (UiConfigSource.getInstance().isShowHelpLink() && daysSinceCardShown >= minimumGap);
        if (!isMinimumGapSatisfied) {
            Logger.v(LOG_TAG, "Minimum gap rule failed. Gap=" + minimumGap + "daysSinceCardShown=" + daysSinceCardShown);
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Config check failed for showing smart install"));
            return;
        }

        // Continue here if minimum gap between card displays has been satisfied
        boolean allConditionsSatisfied = false;

        boolean isConnectedToLocalNetwork = Environment.getNetworkInfo().isConnectedToLocalNetwork();
        if (!isConnectedToLocalNetwork) {
            caseMessage = "No devices available";
        } else {
            if (DeviceCache.getInstance().getAllowedDeviceCount() == 0) {
                caseMessage = "No devices available";
            } else {
                // An active device fails at once with its own message instead of reaching the
                // shared failure branch.
                if (CurrentDeviceModelProvider.getInstance().isActive()) {
                    Logger.v(LOG_TAG, "Smart Install no selected device check rule failed");
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Some device seems to have been selected"));
                    return;
                } else {
                    allConditionsSatisfied = true;
                }
            }
        }
        if (allConditionsSatisfied) {

            // Go through the allowed devices and find one without our app installed
            devices = DeviceCache.getInstance().getAllowedDevices();
            // Resetting to zero makes a repeated check scan again from the first device.
            deviceIndex = 0;
            checkNextDevice(new ICommandCallback<Device2>() {
                @Override
                public void onSuccess(Device2 device) {
                    callback.onSuccess(new SuccessBlock(true, device));
                }

                @Override
                public void onFailure(BelsarioError err) {
                    callback.onFailure(err);
                }
            });

        } else {
            Logger.v(LOG_TAG, "Smart Install wifi and device check rule failed");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", caseMessage));
        }
    }

    @VisibleForTesting
    void checkNextDevice(final ICommandCallback<Device2> callback) {
        // Stop going through devices when we run out or when we find one
        if ((deviceIndex >= devices.size()) || (deviceIndex >= 6)) {
            Logger.v(LOG_TAG, "Smart Install no allowed device without installed app check failed");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No allowed device without installed app"));
            return;
        }

        final Device2 device = devices.get(deviceIndex);
        deviceIndex++;

        boolean isAppInstallCheckRequired = false;
        boolean alwaysShowConfigValue = false;

        // Read the per-device-type config flag that forces the app install check
        alwaysShowConfigValue = JSONReadHelper.readBoolean(
                UiConfigSource.getInstance().getDeviceEnableConfig(device.deviceType.configKey), "enable")
                .getValueOrDefault(Boolean.FALSE);

        // A device is queried only if it needs the app and it either can open an app store or has
        // its device type's enable flag set; a missing flag reads as false.
        isAppInstallCheckRequired = device.deviceController.isAppInstallRequired()
                && (device.deviceController.canLaunchAppStore() || alwaysShowConfigValue);
        if (!isAppInstallCheckRequired) {
            // A skipped device recurses directly to the next one; the six-device cap bounds the
            // depth.
            checkNextDevice(callback);
            return;
        }

        // Ask whether our app is installed on the device
        device.deviceController.checkAppInstalled(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isAppInstalled) {
                if (isAppInstalled) {
                    checkNextDevice(callback);
                } else {
                    callback.onSuccess(device);
                }
            }

            @Override
            public void onFailure(BelsarioError err) {
                // A failed install query still yields this device when the play-on-phone option is
                // on and the device needs pairing; otherwise the walk moves on.
                if (UiConfigSource.getInstance().isShowPlayOnPhoneOption() && device.deviceController.isPairingRequired()) {
                    Logger.d(LOG_TAG, "UNPAIRED DEVICE FOUND " + device.getDeviceType() + " Show SmartInstallCard");
                    callback.onSuccess(device);
                } else {
                    checkNextDevice(callback);
                }
            }
        });
    }
}
