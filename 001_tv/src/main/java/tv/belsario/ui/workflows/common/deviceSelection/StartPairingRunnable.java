/*
 * Shows the pairing card on the UI thread when a check finds the device unpaired and no card is on
 * screen.
 */
package tv.belsario.ui.workflows.common.deviceSelection;

class StartPairingRunnable implements Runnable {
    final PairingCheckCallback callback;

    StartPairingRunnable(PairingCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.pairingState.showCard();
    }
}
