/*
 * Fails the pairing state when run on the UI thread, after a PIN confirmation error.
 */
package tv.belsario.ui.workflows.common.deviceSelection;

class PinFailedRunnable implements Runnable {
    final PinConfirmCallback callback;

    PinFailedRunnable(PinConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.pairingState.onFailure();
    }
}
