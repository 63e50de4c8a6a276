/*
 * Finishes the pairing state on the UI thread after the device accepts a PIN. It clears busy,
 * marks any card for dismissal and shows it as confirmed, then calls onFinish.
 */
package tv.belsario.ui.workflows.common.deviceSelection;

import layouts.LayoutsConfigHolder;
import tv.belsario.ui.presentations.cards.implementations.pairing.PairingContract;
import tv.belsario.utils.Logger;

class PinAcceptedRunnable implements Runnable {
    final PinConfirmCallback callback;

    PinAcceptedRunnable(PinConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Logger.d(callback.pairingState.logTag, "Finished (success) - pin=" + callback.pin + " was accepted.");

        // busy is cleared before the state finishes.
        callback.pairingState.busy = false;

        if (callback.pairingState.card != null) {
            Logger.v(callback.pairingState.logTag, "Mark card for dismissal");
            // The card is marked for dismissal before showConfirmed. The confirmed view is still
            // drawn on a card the stack will later remove.
            LayoutsConfigHolder.getStack().markForDismissal(callback.pairingState.card);
        }

        if (callback.pairingState.card != null) {
            ((PairingContract.PairingView) callback.pairingState.card).showConfirmed();
        }
        callback.pairingState.onFinish();
    }
}
