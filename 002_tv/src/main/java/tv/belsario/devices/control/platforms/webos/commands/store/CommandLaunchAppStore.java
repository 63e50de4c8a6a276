/*
 * Puts one LaunchAppStoreCommand for the given store id behind the Command interface; the launch
 * command is queued on the shared WebSocket client and reports straight to this command's
 * callback.
 */
package tv.belsario.devices.control.platforms.webos.commands.store;

import tv.belsario.command.WebSocketClient;
import tv.belsario.pairing.LaunchAppStoreCommand;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 * Opens the webOS app store on the page of the given app id; the result is the launch command's.
 */
public class CommandLaunchAppStore extends Command<Boolean> {

    private final WebSocketClient webSocketClient;
    private final String appStoreId;

    public CommandLaunchAppStore(WebSocketClient webSocketClient, String appStoreId) {
        this.webSocketClient = webSocketClient;
        this.appStoreId = appStoreId;
    }

    @Override
    protected void action(ICommandCallback<Boolean> callback) {
        // Nothing is checked here; success or failure is whatever LaunchAppStoreCommand reports.
        webSocketClient.enqueue(new LaunchAppStoreCommand(appStoreId, callback));
    }
}
