/*
 * Turns the device controller's connection check into a Boolean command result that succeeds only
 * when the controller reports an app running. The controller answers through a wrapper that holds
 * the caller's callback weakly, so a pending check does not keep that callback reachable.
 */
package tv.belsario.model.controllers.devices.extensions.disconnection;

import java.lang.ref.WeakReference;

import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppRunningCheckCommand extends Command<Boolean>
{
    private final ConfigDeviceController client;

    public AppRunningCheckCommand(ConfigDeviceController client)
    {
        this.client = client;
    }

    @Override
    protected void action(ICommandCallback<Boolean> callback)
    {
        Logger.v(LOG_TAG, "Checking if any app is running ...");
        // The answer arrives later through the wrapper; if the command's callback has been
        // garbage-collected by then, the result is dropped without notice.
        client.checkConnection(new WeakConnectionCallback(callback));
    }

    private static class WeakConnectionCallback implements ICommandCallback<Boolean>
    {
        private final WeakReference<ICommandCallback<Boolean>> callbackRef;

        WeakConnectionCallback(ICommandCallback<Boolean> callback)
        {
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onSuccess(Boolean isRunning)
        {
            Logger.v("IsAnyAppRunningCheckCommand", "App is running = " + isRunning);

            ICommandCallback<Boolean> callback = callbackRef.get();
            if (callback != null)
            {
                // A false result is turned into a failure, so the caller's onSuccess only ever
                // receives true.
                if (isRunning)
                {
                    callback.onSuccess(isRunning);
                }
                else
                {
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error)
        {
            ICommandCallback<Boolean> callback = callbackRef.get();
            if (callback != null)
            {
                // The controller's own error is replaced with a generic "App is not running"
                // error, so its details do not reach the caller.
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
            }
        }
    }
}
