/*
 * Shows a short toast on the given activity saying pairing is already in progress. The callback is
 * used only to get the state's log tag.
 */
package tv.belsario.ui.workflows.common.deviceSelection;

import android.app.Activity;
import android.widget.Toast;

import tv.belsario.utils.Logger;

class ShowPairingInProgressToast implements Runnable {
    final PairingCheckCallback callback;
    final Activity activity;

    ShowPairingInProgressToast(PairingCheckCallback callback, Activity activity) {
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void run() {
        Logger.v(callback.pairingState.logTag, "Showing pairing already in progress toast");

        // A short toast only informs the user; the failure handling goes on separately in
        // PairingCheckCallback.
        Toast.makeText(activity,
                "Pairing is already in progress. Try again later.",
                Toast.LENGTH_SHORT).show();
    }
}
