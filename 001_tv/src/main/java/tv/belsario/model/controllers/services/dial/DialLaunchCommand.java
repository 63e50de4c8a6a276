/*
 * Sends a DIAL launch request. It POSTs the given parameters as text to the app's URL under the
 * device's control location, and reports success only for a 2xx status.
 */
package tv.belsario.model.controllers.services.dial;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialLaunchCommand extends Command {

    private static final String LAUNCH_URL_FORMAT = "%slaunch/%s";

    private String dialAppName;
    private String location;
    private Map<String, String> params;

    public DialLaunchCommand(String dialAppName, String location, Map<String, String> params) {
        this.dialAppName = dialAppName;
        this.location = location;
        this.params = params;
    }

    @Override
    protected void action(final ICommandCallback commandCallback) {
        Uri uri = Uri.parse(location);
        // appendEncodedPath adds a separating slash when needed and inserts the name without
        // encoding it, so a location ending in .../apps with name X gives .../apps/X.
        String launchUrl = uri.buildUpon().appendEncodedPath(dialAppName).build().toString();

        Logger.v(LOG_TAG, "Launching app with DIAL URL: " + launchUrl);
        // A null map is replaced with an empty one, so the POST still goes out, with no
        // parameters.
        if (params == null) {
            params = new HashMap<>();
            Logger.w(LOG_TAG, "Launch command params are empty");
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            Logger.v(LOG_TAG, String.format("Launching app with param: %s = %s", param.getKey(), String.valueOf(param.getValue())));
        }
        AsyncHttp.getInstance().postText(launchUrl, this.params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Statuses 200 to 299 succeed; a success callback with any other status becomes a
                // failure.
                if (statusCode >= 200 && statusCode < 300) {
                    Logger.d(LOG_TAG,
                            "DIAL launch succeeded with statusCode=" + statusCode);
                    commandCallback.onSuccess(true);
                } else {
                    Logger.w(LOG_TAG, "DIAL launch failed (got success but status code > 300)");
                    commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Dial launch error unknown"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response,
                                  Throwable error) {
                Logger.w(LOG_TAG, "DIAL launch failed with statusCode=" + statusCode);
                // The status code is only logged; the caller gets the same generic message for
                // every transport failure.
                commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Dial launch error"));
            }
        });
    }
}
