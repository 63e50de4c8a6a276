/*
 * When run on the UI thread after a successful re-check, shows the confirmed view on any pairing
 * card, then finishes the pairing state.
 */
package tv.belsario.ui.workflows.common.deviceSelection;

import tv.belsario.ui.presentations.cards.implementations.pairing.PairingContract;

class FinishPairingRunnable implements Runnable {
    final PairingCheckCallback callback;

    FinishPairingRunnable(PairingCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.pairingState.card != null) {
            ((PairingContract.PairingView) callback.pairingState.card).showConfirmed();
        }
        callback.pairingState.onFinish();
    }
}
