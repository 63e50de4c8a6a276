/*
 * Runs one smart help checker behind an hours gate and a timeout, and relays its result to the
 * caller's callback. checkAndExecute refuses early if too few hours have passed since any card was
 * shown, then executes the command. A checker success is passed on only if the host activity is
 * still visible and the last entry point is still smart help, after the smart play count is reset.
 */
package tv.belsario.ui.workflows.common.entryPoint.smartHelp.checkers;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import configsource.UiConfigSource;
import layouts.LayoutsConfigHolder;
import tv.belsario.ui.stack.CardType;
import tv.belsario.ui.workflows.common.entryPoint.EntryPoints;
import tv.belsario.ui.workflows.common.entryPoint.smartPlay.SmartPlayChecker;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Run entry point checks
 */

public class SmartHelpCheckRunner {

    private static final String TAG = "SmartHelpChecker";

    /**
     * The timeout in milliseconds, handed to Command.setTimeout on each checker run.
     */
    private static final long TIMEOUT_MS = 2000;

    // Reset the smart play count when the play-on-phone option is enabled
    private void showSmartPlay() {
        if (!UiConfigSource.getInstance().isShowPlayOnPhoneOption())
            return;
        // initPlayCount resets a static or session-stored counter, so a throwaway instance is
        // enough.
        SmartPlayChecker spc = new SmartPlayChecker();
        spc.initPlayCount();
    }

    public void checkAndExecute(@NonNull final CheckerBase command, @NonNull final ICommandCallback callback) {

        // getRetryCount holds the smart help flow's minimum gap in hours (the cloud config's
        // minimumGapInHours), so it is compared with the hours since any card was shown.
        long timeSinceCardShown = LayoutsConfigHolder.getStack().getCardStatusTracker().hoursSince(CardType.ANY);
        long minimumTimeGap = UiConfigSource.getInstance().getRetryCount();
        // Example: with a minimum of 24 and 5 hours since the last card, the run fails here before
        // the checker is executed.
        if (timeSinceCardShown < minimumTimeGap) {
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Not enough time since cards shown previously"));
            return;
        }

        command.setTimeout(TIMEOUT_MS);
        command.execute(new ICommandCallback() {
            @Override
            public void onSuccess(Object o) {
                // User could tap home before we find media and parameters, so only check
                // to see if activity is still there upon success
                final boolean bHostActivityVisible = isHostActivityVisible();
                if (!bHostActivityVisible) {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Host app presenting activity no longer visible"));
                    return;
                }

                EntryPoints entryPoint = LayoutsConfigHolder.getStackConfig().getLastEntryPoint();
                // Another entry point may have replaced the stack config's last entry point while
                // the checker ran asynchronously.
                if (entryPoint == null || !entryPoint.getHandler().getEntryPointType().equals(EntryPoints.EntryPointType.SMART_HELP)) {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "New SDK entry point triggered while we were processing this in bg"));
                    return;
                }

                showSmartPlay();
                // Raw types pass o through unchanged, whether it is a Boolean or a SuccessBlock
                // from the checker.
                callback.onSuccess(o);
            }

            @Override
            public void onFailure(BelsarioError err) {
                if (err != null) {
                    callback.onFailure(err);
                } else {
                    // A null error is replaced with a generic one, so the caller always receives a
                    // non-null error.
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Child flow returned failure"));
                }
            }
        });
    }

    @VisibleForTesting
    public boolean isHostActivityVisible() {
        Activity hostActivity = LayoutsConfigHolder.getStack().getHostActivity();
        Activity visibleActivity = AppStateMonitor.getInstance().getVisibleActivity();
        Logger.v(TAG, "Host activity = " + hostActivity + " Visible activity = " + visibleActivity);

        // Compared with equals. The result is false when there is no host activity, even if the
        // visible activity is also null.
        return (hostActivity != null) && ((hostActivity).equals(visibleActivity));
    }
}
