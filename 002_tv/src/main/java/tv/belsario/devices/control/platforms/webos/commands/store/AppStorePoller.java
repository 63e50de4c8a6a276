/*
 * Checks once, over the TV's WebSocket connection, whether the app store is the foreground app.
 * action wraps a ForegroundAppCommand whose callback turns the reported app id into success or
 * failure of this command, then queues it on the shared client. The answer arrives later through
 * that callback, never as a return value.
 */
package tv.belsario.devices.control.platforms.webos.commands.store;

import tv.belsario.command.WebSocketClient;
import tv.belsario.pairing.ForegroundAppCommand;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * One poll of the webOS foreground app: succeeds when the app store is in the foreground and
 * fails otherwise, so a retrying command can poll until the store shows.
 */
public class AppStorePoller extends Command<Boolean> {

    /**
     * Compared, ignoring case, with the foreground app id the TV reports.
     */
    private static final String APP_STORE_ID = "com.webos.app.discovery";

    private final WebSocketClient webSocketClient;

    public AppStorePoller(WebSocketClient webSocketClient) {
        this.webSocketClient = webSocketClient;
    }

    @Override
    protected void action(final ICommandCallback<Boolean> callback) {
        ForegroundAppCommand foregroundAppCommand = new ForegroundAppCommand(new ICommandCallback<String>() {
            @Override
            public void onSuccess(String appId) {
                // A null id counts as not running, so it ends in onFailure instead of an
                // exception.
                if (appId != null && appId.equalsIgnoreCase(APP_STORE_ID)) {
                    Logger.d(LOG_TAG, "App store is running");
                    callback.onSuccess(Boolean.TRUE);
                } else {
                    Logger.d(LOG_TAG, "App store is not running");
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App store is not running"));
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.e(LOG_TAG, "Failed to verify running state of the app store. Error = "
                        + (error != null ? error.getLocalizedMessage() : "Unknown error"));
                // The error received is passed on unchanged, possibly null, so the caller sees the
                // transport failure rather than the not-running error.
                callback.onFailure(error);
            }
        });
        webSocketClient.enqueue(foregroundAppCommand);
    }
}
