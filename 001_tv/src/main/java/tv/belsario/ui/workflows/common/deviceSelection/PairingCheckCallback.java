/*
 * Handles the result of a device controller's pairing check. There are four cases, set by whether
 * pairing is done and whether the pairing card is already showing. Paired with a card: the card
 * shows as confirmed on the UI thread, then the state finishes. Paired without a card: the state
 * finishes at once. Unpaired with a card: the card's message is reset. Unpaired without a card:
 * the pairing card is shown. On error, the state fails, and a toast appears first if pairing is
 * already in progress.
 */
package tv.belsario.ui.workflows.common.deviceSelection;

import android.app.Activity;

import layouts.LayoutsConfigHolder;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Checks if a pairing fragment is necessary.
 */
class PairingCheckCallback implements ICommandCallback<Boolean> {

    final PairingState pairingState;
    /**
     * PairingState passes false for the first check from start. It passes true for refresh and
     * scheduled re-checks, when the card is expected to be on screen.
     */
    final boolean isFragmentShowing;

    PairingCheckCallback(PairingState pairingState, boolean isFragmentShowing) {
        this.pairingState = pairingState;
        this.isFragmentShowing = isFragmentShowing;
    }

    @Override
    public void onSuccess(Boolean pairingDone) {
        if (pairingDone) {
            if (isFragmentShowing) {
                // Work that touches the card is posted to the UI thread. The no-card branches call
                // the state directly.
                AsyncManager.runOnUI(new FinishPairingRunnable(this));
            } else {
                Logger.d(pairingState.logTag, "Device is already paired");
                pairingState.onFinish();
            }
        } else {
            if (isFragmentShowing) {
                Logger.d(pairingState.logTag, "Device requires pairing: updating existing Pairing Fragment");
                AsyncManager.runOnUI(new UpdatePairingCardRunnable(this));
            } else {
                Logger.d(pairingState.logTag, "Device requires pairing: starting new Pairing Fragment");
                AsyncManager.runOnUI(new StartPairingRunnable(this));
            }
        }

    }

    @Override
    public void onFailure(BelsarioError error) {
        // The error is matched by its code string. A null error skips the toast but still falls
        // through to the failure handling below.
        if (error != null &&
                "COMMAND_FAILED_PAIRING_IN_PROGRESS".equals(error.getError())) {
            Logger.w(pairingState.logTag, "Start pairing failed because pairing is already in progress");

            // The toast appears only while an activity is presented. Otherwise it is skipped, and
            // the failure still proceeds.
            Activity activity = LayoutsConfigHolder.getStack().getPresentedActivity();
            if (activity != null) {
                AsyncManager.runOnUI(
                        new ShowPairingInProgressToast(this, activity));
            }
        }

        // Whether the card was showing decides if the failure goes through the UI thread or
        // happens directly.
        if (isFragmentShowing) {
            // error may be null here, as the check above allows.
            Logger.d(pairingState.logTag, "Cannot check pairing. Closing ClassicPairingCardFragment. Error=" + (error != null ? error.getMessage() : null));

            AsyncManager.runOnUI(new FailPairingRunnable(this));
        } else {
            Logger.d(pairingState.logTag, "Cannot check pairing. No ClassicPairingCardFragment created. Error=" + (error != null ? error.getMessage() : null));

            pairingState.onFailure();
        }
    }

}
