/*
 * Links the two steps of PairingController.checkAndStartPairing: it receives the pairing-status
 * result and either reports an existing pairing or starts a new one. StartPairingCallback reads
 * its fields to store the pairing token and to reach the caller's callback.
 */
package tv.belsario.model.controllers.services.smartcast;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

class CheckAndStartCallback implements ICommandCallback<Boolean> {
    final ICommandCallback callback;
    final PairingController controller;

    CheckAndStartCallback(PairingController controller, ICommandCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Boolean status) {
        // A true status goes straight to the caller. False means not paired, so startPairing runs
        // and StartPairingCallback answers the caller later.
        if (status) {
            Logger.i(PairingController.TAG, "Already paired");
            callback.onSuccess(status);
        } else {
            controller.startPairing(new StartPairingCallback(this));
        }
    }

    @Override
    public void onFailure(BelsarioError error) {
        Logger.v(PairingController.TAG, "CheckAndStart pairing failure");
        callback.onFailure(error);
    }
}
