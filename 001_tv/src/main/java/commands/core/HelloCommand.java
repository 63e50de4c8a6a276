/*
 * Sends the opening message of type "hello". It completes with the whole reply once the TV answers
 * with a hello message that carries a device OS version. A FAILURE from the superclass's
 * processResponse is turned into a WEB_SOCKET_ERROR that carries the reply's "error" text.
 * Messages rated IGNORE pass through unchanged.
 */
package commands.core;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.wsprocessor.WebSocketCommand.ResponseStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class HelloCommand extends WebOsCommand<JSONObject> {


    public HelloCommand(ICommandCallback<JSONObject> commandCbk) {
        super(commandCbk);
    }

    /**
     * optString returns an empty string rather than null when "type" is absent, and the
     * TextUtils.isEmpty check in parseResponse relies on that.
     */
    private String getMessageType(JSONObject message) {
        String payloadType = message.optString("type");
        return payloadType;
    }

    /**
     * Returns "" when there is no payload object or no deviceOSVersion key. A hello reply without
     * a version is therefore not treated as the awaited message.
     */
    private String getDeviceOsVersion(JSONObject message) {
        String deviceOsVersion = "";
        JSONObject payload = message.optJSONObject("payload");
        if (payload != null) {
            deviceOsVersion = payload.optString("deviceOSVersion");
        }
        return deviceOsVersion;
    }
    @Override
    public JSONObject buildRequest() {
        JSONObject request = super.buildRequest();
        try {
            request.put("type", "hello");
        } catch (JSONException e) {
            // A failed put is only logged here, and the request is still returned, possibly
            // without its type.
            Logger.e(TAG, e.getLocalizedMessage());
        }
        Logger.v(TAG, "LG Hello request = " + request);
        return request;
    }

    @Override
    public ResponseStatus parseResponse(JSONObject jobj) {
        // Uses processResponse with fixed flags instead of parseResponse. Its result chooses among
        // the three branches below.
        ResponseStatus responseStatus = super.processResponse(true, false, jobj);
        if (responseStatus == ResponseStatus.IGNORE) {
            return responseStatus;
        } else if (responseStatus == ResponseStatus.FAILURE) {
            Logger.v(TAG, "Got unknown error during get device info");
            // optString gives "" when the reply has no "error" key, so the error may have an empty
            // message.
            fail(BelsarioError.newError("WEB_SOCKET_ERROR", jobj.optString("error")));
            return responseStatus;
        }

        String messageType = getMessageType(jobj);
        String deviceOsVersion = getDeviceOsVersion(jobj);


        // Mark command as complete when we get the desired message
        if (!TextUtils.isEmpty(messageType) &&
                !TextUtils.isEmpty(deviceOsVersion) &&
                messageType.equalsIgnoreCase("hello")) {
            complete(true, jobj);
            responseStatus = ResponseStatus.SUCCESS;
        } else {
            // A reply that lacks the type or the version, or has a type other than hello, is
            // logged and ignored, and the command is not completed by it.
            Logger.w(TAG,
                    "Unexpected case for response=" + jobj);
            responseStatus = ResponseStatus.IGNORE;
        }

        return responseStatus;
    }
}
