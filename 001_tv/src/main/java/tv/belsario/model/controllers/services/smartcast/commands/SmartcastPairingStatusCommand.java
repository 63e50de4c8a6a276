/*
 * Checks whether this device is still paired with the TV by sending a GET to /pairing/status with
 * the stored auth code as the AUTH header. With no code stored under the service uuid, it reports
 * false without making any request. A 200 JSON object reports true, and any other successful
 * response reports false. On every failure overload a 403 also reports false. Other failures
 * report COMMAND_FAILED, using the throwable's message when there is one.
 */
package tv.belsario.model.controllers.services.smartcast.commands;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.session.SessionStorage;
import tv.belsario.model.types.services.Service2;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncJSONHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SmartcastPairingStatusCommand extends SmartcastBaseCommand<Boolean> {

    public SmartcastPairingStatusCommand(ScreenDeviceConfig deviceConfig, Service2 service, String port) {
        super(deviceConfig, service, port);
    }

    @Override
    protected void action(ICommandCallback<Boolean> commandCallback) {

        if (hasInvalidArgs()) {
            commandCallback.onFailure(BelsarioError.newError(
                    "BAD_ARGS",
                    "Smartcast arguments are invalid."
            ));
            return;
        }

        String authCode = null;
        // The uuid check keeps SessionStorage from being looked up with a null key.
        if (service != null && service.uuid != null) {
            authCode = SessionStorage.getSmartcastAuth(service.uuid);
        }

        // Without a stored code there is nothing to check, so false is reported without contacting
        // the TV.
        if (authCode == null) {
            commandCallback.onSuccess(false);
            return;
        }

        // /pairing/status
        String pairingStatusUrl = getBaseUrl() + "/pairing/status";
        Logger.v(LOG_TAG, "Pairing status URL = " + pairingStatusUrl);

        // Create headers
        Map headerMap = new HashMap<>();
        // Same header set as the launch command, including the stored code as AUTH.
        headerMap.put("Content-Type", "application/json");
        headerMap.put("Accept", "*/*");
        headerMap.put("AUTH", authCode);

        // Unlike the other commands this is a GET with no body; the cast holds because headerMap
        // was created as a HashMap.
        AsyncHttp.getInstance().get(pairingStatusUrl, (HashMap) headerMap, new AsyncJSONHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Only a 200 OK counts as paired
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    commandCallback.onSuccess(true);
                }
                else {
                    commandCallback.onSuccess(false);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray timeline) {
                // An array or string body reports false, never an error.
                commandCallback.onSuccess(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                commandCallback.onSuccess(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {

                // 403 is reported as not paired rather than as an error
                if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    commandCallback.onSuccess(false);
                    return;
                }

                // Only failures other than 403 are logged and passed on as errors.
                Logger.v(LOG_TAG, "Check pairing failure with statusCode = " + statusCode + " and JSONObject");
                // Used only when the throwable is null.
                String errMsg = "SmartCast pairing status error";
                if (e != null) {
                    errMsg = e.getLocalizedMessage();
                }
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {

                // 403 is reported as not paired rather than as an error
                if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    commandCallback.onSuccess(false);
                    return;
                }

                Logger.v(LOG_TAG, "Check pairing failure with statusCode = " + statusCode + " and JSONArray");
                // Used only when the throwable is null.
                String errMsg = "SmartCast pairing status error";
                if (e != null) {
                    errMsg = e.getLocalizedMessage();
                }
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable e) {

                // 403 is reported as not paired rather than as an error
                if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    commandCallback.onSuccess(false);
                    return;
                }

                // This overload also puts the response string into the log line, unlike the two
                // JSON overloads above.
                Logger.v(LOG_TAG, "Check pairing failure with statusCode = " + statusCode + " and responseString = " + responseString);
                String errMsg = "SmartCast pairing status error";
                if (e != null) {
                    errMsg = e.getLocalizedMessage();
                }
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", errMsg));
            }
        }, true);
    }
}
