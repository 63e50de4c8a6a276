/*
 * Checks whether the webOS app store is the app currently in the foreground. It does this by
 * queuing a foreground-app query on the shared command processor and translating the reply for the
 * caller. action returns as soon as the query is queued, and the caller's callback runs later. The
 * callback gets Boolean.TRUE on a match; every other outcome is reported through onFailure rather
 * than as false.
 */
package tv.belsario.model.controllers.services.webos.commands.nonws;

import commands.core.ForegroundAppCommand;

import tv.belsario.model.controllers.services.common.wsprocessor.WsCommandProcessor;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * SDK: Command to check if app store is in foreground.
 */

public class IsAppStoreRunningCommand extends Command {

    private WsCommandProcessor wsProcessor;
    /**
     * App id that the reported foreground app id is compared against.
     */
    private static String appStoreId = "com.webos.app.discovery";

    public IsAppStoreRunningCommand(WsCommandProcessor processor) {
        wsProcessor = processor;
    }

    @Override
    protected void action(final ICommandCallback commandCallback) {
        ForegroundAppCommand foregroundAppCommand = new ForegroundAppCommand(new ICommandCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The comparison ignores case, so "COM.WEBOS.APP.DISCOVERY" also matches. A null
                // id, "NONE" or any other app ends in the failure branch.
                if (s != null && !s.equalsIgnoreCase("NONE") && s.equalsIgnoreCase(appStoreId)) {
                    Logger.d(LOG_TAG, "App store is running");
                    commandCallback.onSuccess(Boolean.TRUE);
                } else {
                    Logger.d(LOG_TAG, "App store is not running");
                    commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App store is not running"));
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                String errorMsg = "Unknown error";
                if (error != null) {
                    errorMsg = error.getLocalizedMessage();
                }
                String msg = "Failed to verify running state of the app store. Error = " + errorMsg;
                Logger.e(LOG_TAG, msg);
                // The original error is forwarded even when it is null; the "Unknown error" text
                // only goes into the log.
                commandCallback.onFailure(error);
            }
        });
        wsProcessor.addCommand(foregroundAppCommand);
    }
}
