/*
 * Handles the result of a DIAL app-running check and passes it to the wrapped callback. There is
 * one exception: when the controller has appLaunchRequired set and the app is running, it first
 * relaunches the app with its configured app ID. In that case the caller gets the outcome of that
 * launch instead.
 */
package tv.belsario.model.controllers.devices.implementations;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

class RunningCheckCallback implements ICommandCallback<Boolean> {

    final ICommandCallback callback;
    final XboxOneDeviceController controller;

    RunningCheckCallback(XboxOneDeviceController controller, ICommandCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Boolean running) {

        // A relaunch needs both conditions, so an app that is not running is reported straight
        // through as false and is never started here.
        if (controller.appLaunchRequired && running) {
            AppIdParams params = new AppIdParams(this);
            controller.dialController.launchApp(params, new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    Logger.v(LOG_TAG, "App launched");
                    callback.onSuccess(result);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.w(LOG_TAG, "App is not running");
                    callback.onFailure(error);
                }
            });
        }
        else {
            callback.onSuccess(running);
        }
    }

    @Override
    public void onFailure(BelsarioError error) {
        // A failed running check reaches the caller unchanged, with the same error object.
        Logger.v(LOG_TAG, "App not installed");
        callback.onFailure(error);

    }

    private static final String LOG_TAG = "XboxOneController";
}
