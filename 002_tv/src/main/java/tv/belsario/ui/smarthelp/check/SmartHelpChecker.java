/*
 * Runs a smart help check command behind a time gate and re-validates its outcome before reporting
 * it. check rejects the request at once, without running the command, when fewer hours have passed
 * since any screen was shown than the configured card gap. Otherwise it runs the command with a
 * two-second timeout and wraps the caller's callback. A success is passed on only if the host
 * activity is still the visible one and the current card is still a smart help card, after an
 * optional smart play count reset. Failures pass through, with a generic error used in place of a
 * null one.
 */
package tv.belsario.ui.smarthelp.check;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.flow.ScreenHistory;
import tv.belsario.ui.flow.ScreenType2;
import tv.belsario.ui.cast.CastCard;
import tv.belsario.ui.smartplay.check.SmartPlayChecker;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

public class SmartHelpChecker {

    private static final String TAG = "SmartHelpChecker";
    private static final long TIMEOUT_MS = 2000;

    public void check(@NonNull final SmartHelpCheckCommand command, @NonNull final ICommandCallback callback) {
        // Check elapsed time since any card/dialog was shown
        ScreenHistory screenHistory = LayoutManager.getStore().getScreenHistory();
        long timeSinceShownHours = screenHistory.hoursSince(ScreenType2.ANY);
        // Example: with a gap of 24 hours, a screen shown 23 hours ago fails here, while one shown
        // 24 hours ago passes.
        if (timeSinceShownHours < UiConfigManager.getInstance().getCardGapHours()) {
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Not enough time since cards shown previously"));
            return;
        }

        // Run check
        command.setTimeout(TIMEOUT_MS);
        command.execute(new ICommandCallback() {
            @Override
            public void onSuccess(Object result) {
                // The check may finish late, so make sure the host activity and the current card are still valid
                if (!isHostActivityVisible()) {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Host app presenting activity no longer visible"));
                    return;
                }

                CastCard currentCard = LayoutManager.getRenderer().getCurrentCard();
                if ((null == currentCard) || (!currentCard.getOptions().getKind().equals(CastCard.Kind.SMART_HELP))) {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "New SDK entry point triggered while we were processing this in bg"));
                    return;
                }

                // The reset runs before onSuccess, so the count is already reset when the caller
                // handles the result.
                startFollowUpFlow();
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                // Substituting a generic error means the caller's onFailure never receives null
                // from this wrapper.
                if (null != belsarioError) {
                    callback.onFailure(belsarioError);
                } else {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Child flow returned failure"));
                }
            }
        });
    }

    @VisibleForTesting
    public boolean isHostActivityVisible() {
        Activity hostActivity = LayoutManager.getStore().getHostActivity();
        Activity visibleActivity = AppStateMonitor.getInstance().getVisibleActivity();

        Logger.v(TAG, "Host activity = " + hostActivity + " Visible activity = " + visibleActivity);
        // A null visible activity never equals a non-null host, so it also counts as not visible.
        if ((null == hostActivity) || (!hostActivity.equals(visibleActivity))) {
            return false;
        }
        return true;
    }

    private void startFollowUpFlow() {
        // Reset the smart play count when configured to do so
        if (!UiConfigManager.getInstance().isSmartPlayResetAfterSmartHelp()) {
            return;
        }
        new SmartPlayChecker().resetCount();
    }
}
