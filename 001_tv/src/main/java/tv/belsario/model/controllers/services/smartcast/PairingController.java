/*
 * Runs the pairing and app-launch steps against a TV. Each step is a command built from the shared
 * config, service and id value, and is executed with 3 retries and an 8000 ms timeout. The usual
 * order is checkAndStartPairing, which may store a pairing request token, then pairWithPin, which
 * sends that stored token with the PIN, then launchApp. The token and its time are package-visible
 * so that StartPairingCallback can write them.
 */
package tv.belsario.model.controllers.services.smartcast;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.services.smartcast.commands.SmartcastConfirmPairingCommand;
import tv.belsario.model.controllers.services.smartcast.commands.SmartcastLaunchAppCommand;
import tv.belsario.model.controllers.services.smartcast.commands.SmartcastPairingStatusCommand;
import tv.belsario.model.controllers.services.smartcast.commands.SmartcastStartPairingCommand;
import tv.belsario.model.types.services.Service2;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

public class PairingController {
    public static final String TAG = "a";

    // the TV's SmartCast API port, 7345 unless the setting (system property) tv.belsario.smartcast.port says otherwise
    private static final String APP_ID = System.getProperty("tv.belsario.smartcast.port", "7345");

    private ScreenDeviceConfig config;
    private Service2 service;

    /**
     * 0 means no token is held. StartPairingCallback sets it when start pairing returns a positive
     * token, and pairWithPin reads it.
     */
    int token;
    /**
     * Milliseconds since the epoch when the token was last stored or reused; StartPairingCallback
     * accepts a zero-token reply only within 60 seconds of this time.
     */
    long tokenTime;

    public PairingController(ScreenDeviceConfig config, Service2 service) {
        this.config = config;
        this.service = service;
        token = 0;
        tokenTime = 0;
    }

    public void checkPairing(ICommandCallback<Boolean> callback) {
        Logger.v(TAG, "Check pairing");

        new SmartcastPairingStatusCommand(config, service, APP_ID).setRetries(3).setTimeout(8000).execute(callback);
    }

    public void startPairing(ICommandCallback<Integer> callback) {
        Logger.v(TAG, "Start pairing");

        new SmartcastStartPairingCommand(config, service, APP_ID).setRetries(3).setTimeout(8000).execute(callback);
    }

    /**
     * The callback gets true when the TV is already paired, false once a pairing request is under
     * way and a PIN step follows, or a failure.
     */
    public void checkAndStartPairing(ICommandCallback<Boolean> callback) {
        checkPairing(new CheckAndStartCallback(this, callback));
    }
    public void pairWithPin(String pin, ICommandCallback<Boolean> callback) {
        SmartcastConfirmPairingCommand pairingCommand = new SmartcastConfirmPairingCommand(config, service, APP_ID, pin);
        // The command sends whatever token is held, 0 if start pairing never gave a positive one,
        // so this depends on an earlier checkAndStartPairing.
        pairingCommand.pairingRequestToken = this.token;
        pairingCommand.setRetries(3).setTimeout(8000).execute(callback);
    }

    public void launchApp(HashMap<String, String> params, Boolean shouldUseAuthCode, ICommandCallback<Boolean> callback) {
        SmartcastLaunchAppCommand command = new SmartcastLaunchAppCommand(config, service, APP_ID,
                shouldUseAuthCode);

        // Null params leave the query as an empty string rather than null.
        String query = "";
        if (params != null) {
            // Uri.Builder percent-encodes each key and value, so {q=a b} gives the encoded query
            // q=a%20b.
            Uri.Builder builder = new Uri.Builder();

            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
            Uri uri = builder.build();
            if (uri != null) {
                query = uri.getEncodedQuery();
            }
        }

        command.query = query;
        command.setRetries(3).setTimeout(8000).execute(callback);
    }

}
