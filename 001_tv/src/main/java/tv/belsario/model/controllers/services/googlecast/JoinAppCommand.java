/*
 * Joins a Google Cast receiver app that is already running, identified by an app store id, through
 * the client held by the shared GoogleCastFacade. The command result is the Cast session id.
 * Before calling the Cast API, action fails at once with GENERIC_ERROR if that client is missing
 * or not connected. Otherwise the join runs asynchronously, and the callback is completed later
 * from the Cast result callback.
 */
package tv.belsario.model.controllers.services.googlecast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class JoinAppCommand extends Command<String> {

    /**
     * Receiver application id passed unchanged to joinApplication; it is set once in the
     * constructor.
     */
    private String appStoreId;

    public JoinAppCommand(String appStoreID) {
        this.appStoreId = appStoreID;
    }

    @Override
    protected void action(final ICommandCallback callback) {
        // The client is fetched on every run, so each attempt sees the facade's current connection
        // state.
        GoogleApiClient apiClient = GoogleCastFacade.getInstance().getGoogleApiClient();
        if (apiClient == null) {
            Logger.w(LOG_TAG, "Trying to Join Google Cast App when GoogleApiClient is null!");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is null"));
            return;
        }
        // The connection check comes after the null check, because isConnected would throw on a
        // null client.
        if (!apiClient.isConnected()) {
            Logger.w(LOG_TAG, "Trying to Join Google Cast App when GoogleApiClient is not connected!");
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "GoogleApiClient is not connected"));
            return;
        }
        Logger.d(LOG_TAG, "Joining app with appStoreID=" + appStoreId);
        // action returns right after this call; success or failure reaches the callback only once
        // onResult runs.
        Cast.CastApi.joinApplication(apiClient,
                appStoreId)
                .setResultCallback(new ResultCallback<Cast.ApplicationConnectionResult>() {
                    @Override
                    public void onResult(Cast.ApplicationConnectionResult result) {
                        if (result.getStatus().isSuccess()) {
                            ApplicationMetadata applicationMetadata =
                                    result.getApplicationMetadata();
                            String sessionId = result.getSessionId();
                            String applicationStatus = result.getApplicationStatus();
                            boolean wasLaunched = result.getWasLaunched();
                            Logger.d(LOG_TAG,
                                    "Received sessionID =" + sessionId + " wasLaunched=" + wasLaunched + " appStatus=" + applicationStatus + " appData=" + applicationMetadata.toString());
                            if (callback != null) {
                                // The session id is the command's String result, which is what
                                // Command<String> declares.
                                callback.onSuccess(sessionId);
                            }
                        } else {
                            String errorMessage = (result.getStatus() != null) ? result.getStatus().getStatusMessage() : "";
                            Logger.e(LOG_TAG,
                                    "Error joining app: error = " + errorMessage);
                            if (callback != null) {
                                // COMMAND_FAILED marks a failure reported by the Cast API.
                                // GENERIC_ERROR marks a local precondition that failed before any
                                // request was sent.
                                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", errorMessage));
                            }
                        }
                    }
                });
    }
}
