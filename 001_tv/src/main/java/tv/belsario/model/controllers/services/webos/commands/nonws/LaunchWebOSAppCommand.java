/*
 * Launches a webOS app by its id by queuing a launch command on the shared command processor.
 */
package tv.belsario.model.controllers.services.webos.commands.nonws;

import commands.core.LaunchAppStoreCommand;

import tv.belsario.model.controllers.services.common.wsprocessor.WsCommandProcessor;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 * SDK: Launch an app-id on WebOS
 */

public class LaunchWebOSAppCommand extends Command {

    private WsCommandProcessor wsProcessor;
    private String webOSAppID;

    public LaunchWebOSAppCommand(WsCommandProcessor processor, String appID) {
        wsProcessor = processor;
        webOSAppID = appID;
    }

    @Override
    protected void action(final ICommandCallback commandCallback) {
        // The caller's callback is passed straight to the launch command, so the launch result
        // reaches the caller unchanged. action returns as soon as the command is queued.
        LaunchAppStoreCommand launchAppIDCommand = new LaunchAppStoreCommand(webOSAppID, commandCallback);
        wsProcessor.addCommand(launchAppIDCommand);
    }
}
