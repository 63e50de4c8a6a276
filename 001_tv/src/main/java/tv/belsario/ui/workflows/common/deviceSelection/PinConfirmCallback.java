/*
 * Receives the device's answer to a PIN sent by PairingState.onCodeEntered. An accepted PIN
 * finishes the state on the UI thread. A rejected PIN schedules a re-check, and an error fails the
 * state.
 */
package tv.belsario.ui.workflows.common.deviceSelection;

import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Callback for when a user enters a pin code after pairing starts.
 */
class PinConfirmCallback implements ICommandCallback<Boolean> {

    final PairingState pairingState;
    final String pin;

    PinConfirmCallback(PairingState pairingState, String pin) {
        this.pairingState = pairingState;
        this.pin = pin;
    }

    @Override
    public void onSuccess(Boolean pinConfirmed) {
        if (pinConfirmed) {
            AsyncManager.runOnUI(new PinAcceptedRunnable(this));
        } else {
            Logger.d(pairingState.logTag, "Entered incorrect PIN, try again");

            // A wrong PIN does not fail the state. A re-check runs 500 ms later with the card
            // treated as showing, so an unpaired device just gets its card message reset.
            pairingState.schedulePairingCheck(500);
        }
    }

    @Override
    public void onFailure(BelsarioError error) {
        Logger.d(pairingState.logTag, "Confirm pairing failed with error=" + error.getMessage());

        // The failure is posted to the UI thread through PinFailedRunnable.
        AsyncManager.runOnUI(new PinFailedRunnable(this));
    }


}
