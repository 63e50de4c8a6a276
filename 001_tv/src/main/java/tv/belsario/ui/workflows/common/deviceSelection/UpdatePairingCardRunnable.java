/*
 * Resets the pairing card's message on the UI thread, such as after a re-check finds the device
 * still unpaired. If the card is gone, it does nothing.
 */
package tv.belsario.ui.workflows.common.deviceSelection;

import tv.belsario.ui.presentations.cards.implementations.pairing.PairingContract;

class UpdatePairingCardRunnable implements Runnable {
    final PairingCheckCallback callback;

    UpdatePairingCardRunnable(PairingCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.pairingState.card != null) {
            ((PairingContract.PairingView) callback.pairingState.card).resetMessage();
        }
    }
}
