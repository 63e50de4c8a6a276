/*
 * Decides whether the cast introduction may be offered by running a fixed chain of gates in
 * runRule, which the base command's action calls. The current card must enable the subflow. The
 * feature must be enabled, with enough days since any screen was shown. The phone must be on a
 * local network with at least one sorted device, and no device may already be selected. The first
 * gate that fails reports a GENERIC_ERROR through the callback and stops; passing every gate
 * reports true.
 */
package tv.belsario.ui.smarthelp.check;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.List;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.device.state.model.CurrentDeviceModelFactory;
import tv.belsario.environment.Environment;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.flow.ScreenHistory;
import tv.belsario.ui.flow.ScreenType2;
import tv.belsario.ui.cast.CastCard;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class CastIntroChecker extends SmartHelpCheckCommand<Boolean> {

    @Override
    public void runRule(@NonNull final ICommandCallback<Boolean> callback) {
        // With no callback there is nowhere to report, so the rule returns without checking
        // anything.
        if (null == callback) {
            return;
        }

        // Check that sub-flow is enabled
        boolean subFlowEnabled = false;
        // A missing current card leaves subFlowEnabled false, so the rule fails at the next step.
        CastCard currentCard = LayoutManager.getRenderer().getCurrentCard();
        if (null != currentCard) {

            // Check that subflow is enabled by developer (bit 4 is the cast introduction subflow)
            SmartHelpOptions options = currentCard.getOptions().getSmartHelpOptions();
            if ((null != options) && ((options.enabledSubflows & 4) != 0)) {
                subFlowEnabled = true;
            }
        }

        if (!subFlowEnabled) {
            Logger.v(LOG_TAG, "Subflow enable rule failed");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Subflow enable rule failed" ));
            return;
        }

        // check elapsed time since any card was shown
        ScreenHistory screenHistory = LayoutManager.getStore().getScreenHistory();
        final long daysSinceCardShown = screenHistory.daysSince(ScreenType2.ANY);
        final int minimumGap = UiConfigManager.getInstance().getCastIntroductionGapDays();
        // The disabled flag fails regardless of the gap. The gap test is strict: with a minimum of
        // 7 days, 6 days since the last screen fails and 7 passes.
        if ((!UiConfigManager.getInstance().isCastIntroductionEnabled()) || (daysSinceCardShown < minimumGap)) {
            Logger.v(LOG_TAG, "Minimum gap rule failed. Gap=" + minimumGap + "daysSinceCardShown=" + daysSinceCardShown);
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Config check failed for showing cast introduction"));
            return;
        }

        // Local network and device availability check
        if ((!Environment.getNetworkInfo().isConnectedToLocalNetwork()) || (DeviceCache.getInstance().getSortedDeviceCount() == 0)) {
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No devices available"));
            return;
        }

        // Fail if a device is already selected
        if (CurrentDeviceModelFactory.getInstance().isDeviceSelected()) {
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Some device seems to have been selected"));
            return;
        }

        callback.onSuccess(true);
    }

    /**
     * Returns true at the first sorted device whose type is not CHROMECAST; an empty cache, or one
     * holding only Chromecast devices, gives false.
     */
    @VisibleForTesting
    public boolean hasNonChromecastDevice() {
        List<DeviceInstance> devices = DeviceCache.getInstance().getSortedDevices();
        for (DeviceInstance deviceInstance : devices) {
            if (deviceInstance.deviceType != DeviceType.CHROMECAST) {
                return true;
            }
        }
        return false;
    }
}
