/*
 * Starts a Google Cast receiver app by its app store id and returns the new session id as the
 * command result. It uses the GoogleApiClient held by the shared GoogleCastFacade. If that client
 * is null or disconnected, the callback fails at once with GENERIC_ERROR. Otherwise launch options
 * are built from the compatibility flag and the launch request is sent asynchronously. onResult
 * then completes the callback with the session id or with COMMAND_FAILED.
 */
package tv.belsario.model.controllers.services.googlecast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchAppCommand extends Command<String> {

    private String appStoreId;

    /**
     * Copied into LaunchOptions.setAndroidReceiverCompatible for each launch; it changes only the
     * options sent, not how the result is handled.
     */
    private boolean androidReceiverCompatible;


    public LaunchAppCommand(String appStoreID, boolean androidReceiverCompatible) {
        this.appStoreId = appStoreID;
        this.androidReceiverCompatible = androidReceiverCompatible;
    }

    @Override
    protected void action(final ICommandCallback callback) {
        // The client is looked up on every run, so a reconnect in the facade between runs is
        // picked up.
        GoogleApiClient apiClient = GoogleCastFacade.getInstance().getGoogleApiClient();
        if (apiClient == null) {
            Logger.w(LOG_TAG, "Trying to launch Google Cast App when GoogleApiClient is null!");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is null"));
            return;
        }
        // A client that exists but is disconnected is rejected here with its own message, so logs
        // can tell the two precondition failures apart.
        if (!apiClient.isConnected()) {
            Logger.w(LOG_TAG, "Trying to launch Google Cast App when GoogleApiClient is not connected!");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is not connected"));
            return;
        }
        Logger.d(LOG_TAG, "Launching app with appStoreID=" + appStoreId+"appType "+androidReceiverCompatible);
        // A new LaunchOptions is built per call, so the flag in effect is the one given to this
        // command's constructor.
        LaunchOptions launchOptions = new LaunchOptions.Builder().setAndroidReceiverCompatible(androidReceiverCompatible).build();
        // Unlike joinApplication, this call passes the launch options. The outcome reaches the
        // callback only later, in onResult.
        Cast.CastApi.launchApplication(apiClient,
                appStoreId,launchOptions)
                .setResultCallback(new ResultCallback<Cast.ApplicationConnectionResult>() {
                    @Override
                    public void onResult(Cast.ApplicationConnectionResult result) {
                        if (result.getStatus().isSuccess()) {
                            ApplicationMetadata applicationMetadata =
                                    result.getApplicationMetadata();
                            String sessionId = result.getSessionId();
                            String applicationStatus = result.getApplicationStatus();
                            // wasLaunched is only logged; the callback receives only the session
                            // id.
                            boolean wasLaunched = result.getWasLaunched();
                            Logger.d(LOG_TAG,
                                    "Received sessionID =" + sessionId + " wasLaunched=" + wasLaunched + " appStatus=" + applicationStatus + " appData=" + applicationMetadata.toString());
                            if (callback != null) {
                                callback.onSuccess(sessionId);
                            }
                        } else {
                            String errorMessage = (result.getStatus() != null) ? result.getStatus().getStatusMessage() : "";
                            Logger.e(LOG_TAG,
                                    "error launching app: error = " + errorMessage);
                            if (callback != null) {
                                // The status message is carried as the error detail. If the status
                                // is absent, the detail is an empty string.
                                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", errorMessage));
                            }
                        }
                    }
                });
    }

}
