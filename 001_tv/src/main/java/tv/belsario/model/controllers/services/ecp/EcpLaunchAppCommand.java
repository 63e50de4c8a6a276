/*
 * Launches an app on an ECP device by POSTing the given parameter map to the launch path under the
 * control URL. The HTTP outcome becomes either callback success(true) or a GENERIC_ERROR failure.
 * Retries and timeout come from the caller via the Command base class.
 */
package tv.belsario.model.controllers.services.ecp;

import java.util.Map;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class EcpLaunchAppCommand extends Command {

    /**
     * location and appId are joined with no separator added, so location must end in "/". For
     * example, "C/" and "dev" give "C/launch/dev".
     */
    private static final String LAUNCH_URL_FORMAT = "%slaunch/%s";

    private String appId;
    private String location;
    private Map<String, String> params;

    public EcpLaunchAppCommand(String appId, String location, Map<String, String> data) {
        super();
        this.appId = appId;
        this.location = location;
        this.params = data;
    }

    @Override
    protected void action(final ICommandCallback callback) {
        String launchAppUrl = String.format(LAUNCH_URL_FORMAT, location, appId);
        Logger.d(LOG_TAG,"launchAppUrl ="+launchAppUrl);

        // params is passed through exactly as launchApp received it.
        AsyncHttp.getInstance().post(launchAppUrl, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Any 2xx counts as success. Another status delivered here, such as 302, is
                // reported with the same error as a transport failure.
                if(statusCode >= 200 && statusCode < 300) {
                    Logger.d(LOG_TAG, "Success launching app");
                    callback.onSuccess(true);
                } else {
                    Logger.w(LOG_TAG,"Failed launching app (got success but status > 300)");
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "ECP error launching app"));
                }
            }

            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Logger.w(LOG_TAG,"Failed launching app");
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "ECP error launching app"));
            }
        });

    }

}
