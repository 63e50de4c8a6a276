/*
 * Fails the pairing state linked to the given check callback when run, which happens on the UI
 * thread.
 */
package tv.belsario.ui.workflows.common.deviceSelection;

class FailPairingRunnable implements Runnable {
    final PairingCheckCallback callback;

    FailPairingRunnable(PairingCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.pairingState.onFailure();
    }
}
