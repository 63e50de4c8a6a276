/*
 * Drives SmartCast pairing and app launch for one device by building command objects that share
 * the same config, device and fixed port, each run with three retries and an 8000 timeout.
 * checkAndStartPairing first asks for the pairing status and, only when not paired, starts pairing
 * and keeps the returned token with the time it was obtained. confirmPairing then sends the user's
 * PIN with that kept token, so it must follow a successful start on the same instance. launchApp
 * turns optional parameters into a query string for the launch request.
 */
package tv.belsario.smartcast.pairing;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.d.d.devices.BaseService;
import tv.belsario.smartcast.pairing.command.ConfirmPairingCommand;
import tv.belsario.smartcast.pairing.command.LaunchAppCommand;
import tv.belsario.smartcast.pairing.command.PairingStatusCommand;
import tv.belsario.smartcast.pairing.command.StartPairingCommand;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PairingManager {
    public static final String TAG = PairingManager.class.getSimpleName();
    /**
     * Port of the device's SmartCast HTTPS service; every command built here puts it in its base
     * URL.
     */
    private static final String PAIRING_PORT = "7345";
    private ScreenDeviceConfig deviceConfig;
    private BaseService device;
    /**
     * Token from the latest positive start response; it is 0 until one arrives, and
     * ConfirmPairingCommand refuses to run with 0.
     */
    private int pairingToken;
    /**
     * Time in milliseconds when pairingToken was obtained or last reused; 0 before any token is
     * received.
     */
    private long tokenTimestamp;

    public PairingManager(ScreenDeviceConfig config, BaseService device) {
        this.deviceConfig = config;
        this.device = device;
        this.pairingToken = 0;
        this.tokenTimestamp = 0;
    }

    public void checkPairing(ICommandCallback<Boolean> listener) {
        Logger.v(TAG, "Check pairing");
        new PairingStatusCommand(this.deviceConfig, this.device, PAIRING_PORT).setRetries(3).setTimeout(8000).execute(listener);
    }

    public void startPairing(ICommandCallback<Integer> listener) {
        Logger.v(TAG, "Start pairing");
        new StartPairingCommand(this.deviceConfig, this.device, PAIRING_PORT).setRetries(3).setTimeout(8000).execute(listener);
    }

    /**
     * Reports onSuccess(true) when already paired and onSuccess(false) when pairing has been
     * started and a PIN should follow. Errors from either command are passed through unchanged.
     */
    public void checkAndStartPairing(final ICommandCallback<Boolean> callback) {
        checkPairing(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean paired) {
                if (paired) {
                    Logger.i(TAG, "Already paired");
                    callback.onSuccess(paired);

                } else {
                    startPairing(new ICommandCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer token) {
                            Logger.v(TAG, "Start pairing success with token " + token);
                            if (token > 0) {
                                pairingToken = token;
                                tokenTimestamp = System.currentTimeMillis();
                                callback.onSuccess(false);

                            } else {
                                // A 0 token can still be accepted if a positive token arrived
                                // within the last 60 000 ms. For example, a token received 45 000
                                // ms ago gives elapsed 45000 <= 60000, so the token is kept and
                                // its timestamp is reset, which restarts the window.
                                long elapsed = System.currentTimeMillis() - tokenTimestamp;
                                if (elapsed <= 60 * 1000 && pairingToken > 0) {
                                    Logger.v(TAG, "Got token=0 but have valid older token = " + pairingToken + " obtained " + elapsed + " milliseconds ago");
                                    tokenTimestamp = System.currentTimeMillis();
                                    callback.onSuccess(false);
                                } else {
                                    Logger.w(TAG, "Start pairing failed perhaps because pairing is already in progress");
                                    callback.onFailure(BelsarioError.newError("COMMAND_FAILED_PAIRING_IN_PROGRESS", "Pairing in progress"));
                                }
                            }
                        }

                        @Override
                        public void onFailure(BelsarioError errBundle) {
                            Logger.v(TAG, "Start pairing failure");
                            callback.onFailure(errBundle);
                        }
                    });
                }
            }

            @Override
            public void onFailure(BelsarioError errBundle) {
                Logger.v(TAG, "CheckAndStart pairing failure");
                callback.onFailure(errBundle);
            }
        });
    }

    /**
     * Uses the token stored by the last checkAndStartPairing; a null PIN or a 0 token makes the
     * command fail before any request is sent.
     */
    public void confirmPairing(String pin, ICommandCallback<Boolean> listener) {
        ConfirmPairingCommand command = new ConfirmPairingCommand(this.deviceConfig, this.device, PAIRING_PORT, pin);
        command.requestToken = this.pairingToken;
        command.setRetries(3).setTimeout(8000).execute(listener);
    }

    public void launchApp(HashMap<String, String> params, Boolean requireAuth, ICommandCallback<Boolean> callback) {
        LaunchAppCommand command = new LaunchAppCommand(this.deviceConfig, this.device, PAIRING_PORT, requireAuth);
        // With null params the query stays empty, so the launch URL gets no '?' suffix.
        String query = "";
        if (null != params) {
            Uri uri = null;
            Uri.Builder builder = new Uri.Builder();
            // HashMap iteration order is unspecified, so parameter order in the query can vary;
            // appendQueryParameter percent-encodes each key and value.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            uri = builder.build();
            if (null != uri) {
                query = uri.getEncodedQuery();
            }
        }
        command.query = query;
        command.setRetries(3).setTimeout(8000).execute(callback);
    }
}
