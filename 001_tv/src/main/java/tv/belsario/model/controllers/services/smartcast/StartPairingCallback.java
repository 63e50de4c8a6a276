/*
 * Handles the start-pairing result in the checkAndStartPairing flow: it stores a received token on
 * the controller and answers the original caller. Success is reported as false, meaning not yet
 * paired, so the caller knows a PIN step is needed.
 */
package tv.belsario.model.controllers.services.smartcast;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

class StartPairingCallback implements ICommandCallback<Integer> {
    final CheckAndStartCallback checkAndStart;

    StartPairingCallback(CheckAndStartCallback checkAndStart) {
        this.checkAndStart = checkAndStart;
    }

    @Override
    public void onSuccess(Integer token) {
        Logger.v(PairingController.TAG, "Start pairing success with token " + token);
        // A positive token replaces the stored one and resets its time.
        if (token > 0) {
            // Got non-zero pairing token. Everything is good.
            checkAndStart.controller.token = token;
            checkAndStart.controller.tokenTime = System.currentTimeMillis();
            checkAndStart.callback.onSuccess(false);
        }
        else {
            // Got zero pairing token, so pairing may already be in progress. If a non-zero token
            // was received within the last 60 seconds, keep using that one.
            long tokenTime = System.currentTimeMillis() - checkAndStart.controller.tokenTime;
            // Example: a positive token stored 45000 ms ago passes and one stored 61000 ms ago
            // fails; a stored 0 fails whatever its age.
            if ((tokenTime <= 60*1000) && (checkAndStart.controller.token > 0)) {
                Logger.v(PairingController.TAG, "Got token=0 but have valid older token = " + checkAndStart.controller.token +
                        " obtained " + tokenTime + " milliseconds ago");
                // Reusing the token also refreshes its time, so zero replies that arrive less than
                // 60 seconds apart keep extending the window.
                checkAndStart.controller.tokenTime = System.currentTimeMillis();
                checkAndStart.callback.onSuccess(false);
            }
            else {
                Logger.w(PairingController.TAG, "Start pairing failed perhaps because pairing is already in progress");
                // This branch is also reached once 60 seconds have passed since the last stored
                // token, and the caller sees it as pairing already in progress.
                checkAndStart.callback.onFailure(BelsarioError.newError("COMMAND_FAILED_PAIRING_IN_PROGRESS","Pairing in progress"));
            }
        }
    }

    @Override
    public void onFailure(BelsarioError error) {
        Logger.v(PairingController.TAG, "Start pairing failure");

        checkAndStart.callback.onFailure(error);
    }
}
