/*
 * Opens the device's app store entry for one app by POSTing with no body to the launch path with
 * contentID set to appId. A 2xx status means success; anything else becomes a GENERIC_ERROR
 * failure.
 */
package tv.belsario.model.controllers.services.ecp;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class EcpLaunchAppStoreCommand extends Command {
    private String appId;
    private String location;

    public EcpLaunchAppStoreCommand(String appId, String location) {
        super();
        this.appId = appId;
        this.location = location;
    }

    @Override
    protected void action(final ICommandCallback callback) {
        // This is the same text as EcpAppController.LAUNCH_APP_STORE_PATH, written out inline.
        // location must end in "/" and appId is appended as is; for example, "C/" and "dev" give
        // "C/launch/11?contentID=dev".
        String launchAppStoreUrl = location + "launch/11?contentID=" + appId;
        Logger.v(LOG_TAG, "Launching Appstore " + launchAppStoreUrl);

        AsyncHttp.getInstance().post(launchAppStoreUrl, null, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Same 2xx range test as EcpLaunchAppCommand, so a 3xx or 4xx status that reaches
                // onSuccess is reported as a failure.
                if(statusCode >= 200 && statusCode < 300) {
                    Logger.d(LOG_TAG,"Launching Appstore success");
                    callback.onSuccess(true);
                } else {
                    Logger.w(LOG_TAG,"Failed launching appstore (got success but status > 300)");
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "ECP error launching app store"));
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Logger.w(LOG_TAG,"Failed launching appstore");
                // The throwable is ignored, so the message is fixed regardless of the cause.
                String msg = "Unknown ECP error launching app store";
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", msg));
            }
        });
    }
}
