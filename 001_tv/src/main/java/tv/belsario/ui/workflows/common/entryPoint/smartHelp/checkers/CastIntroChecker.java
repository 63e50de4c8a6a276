/*
 * Decides whether the cast introduction card may be shown and reports the answer through the
 * callback rather than a return value. The checks run in a fixed order and stop at the first
 * failure: a subflow bit, the install-flow flag with a day gap since any card, the local network,
 * allowed devices, and no active current device. Only when all of them pass does the callback get
 * onSuccess(true); every other path calls onFailure with a generic error and a reason string.
 */
package tv.belsario.ui.workflows.common.entryPoint.smartHelp.checkers;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;

import configsource.UiConfigSource;
import layouts.LayoutsConfigHolder;
import tv.belsario.environment.Environment;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.stack.CardType;
import tv.belsario.ui.workflows.common.entryPoint.EntryPoints;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Cast introduction entry point checks
 */
public class CastIntroChecker extends CheckerBase<Boolean> {

    @Override
    public void check(@NonNull ICommandCallback<Boolean> callback) {
        // A null callback leaves nothing to report to, so the check ends silently.
        if (callback == null)
            return;

        // Bit 4 of the enabled subflows turns on the cast introduction
        EntryPoints entryPoint = LayoutsConfigHolder.getStackConfig().getLastEntryPoint();
        // Example: enabledSubflows 12 (binary 1100) has bit 4 set and passes, while 8 fails. A
        // missing entry point or missing help options also fails.
        boolean isSubFlowEnabled = entryPoint != null && entryPoint.getHandler().getHelpOptions() != null && (entryPoint.getHandler().getHelpOptions().enabledSubflows & 4) != 0;
        if (!isSubFlowEnabled) {
            Logger.v(LOG_TAG, "Subflow enable rule failed");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Subflow enable rule failed"));
            return;
        }

        // Check if minimum gap has been satisfied since last card display
        long daysSinceCardShown = LayoutsConfigHolder.getStack().getCardStatusTracker().daysSince(CardType.ANY);
        int minimumGap = UiConfigSource.getInstance().getCardTimeoutSeconds();
        // The install-flow flag and the gap must both hold. With a gap of 3, a card shown 2 days
        // ago fails and one shown 3 days ago passes.
        boolean isMinimumGapSatisfied = (UiConfigSource.getInstance().isEnableInstallFlow() && daysSinceCardShown >= minimumGap);
        if (!isMinimumGapSatisfied) {
            Logger.v(LOG_TAG, "Minimum gap rule failed. Gap=" + minimumGap + "daysSinceCardShown=" + daysSinceCardShown);
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Config check failed for showing cast introduction"));
            return;
        }

        // Continue here if minimum gap between card displays has been satisfied
        String caseMessage = null;
        // Stays false unless every nested condition below passes; otherwise caseMessage names the
        // first condition that failed.
        boolean allConditionsSatisfied = false;

        boolean isConnectedToLocalNetwork = Environment.getNetworkInfo().isConnectedToLocalNetwork();
        if (!isConnectedToLocalNetwork) {
            caseMessage = "No devices available";
        } else {
            if (DeviceCache.getInstance().getAllowedDeviceCount() == 0) {
                caseMessage = "No devices available";
            } else {
                    if (CurrentDeviceModelProvider.getInstance().isActive()) {
                        caseMessage = "Some device seems to have been selected";
                    } else {
                        allConditionsSatisfied = true;
                    }
            }
        }
        if (allConditionsSatisfied) {
            callback.onSuccess(true);
        } else {
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", caseMessage));
        }
    }

    /**
     * Returns true at the first allowed device whose deviceType differs from the constant it is
     * compared against. Returns false when the list is empty or every device matches.
     */
    @VisibleForTesting
    public boolean hasNonChromecastDevice() {
        ArrayList<Device2> allowedDevices = DeviceCache.getInstance().getAllowedDevices();
        for (Device2 device : allowedDevices) {
            if (device.deviceType != DeviceType.CHROMECAST) {
                return true;
            }
        }
        return false;
    }
}
