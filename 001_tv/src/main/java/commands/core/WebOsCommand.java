/*
 * Base for webOS-style JSON commands on top of the shared websocket command layer. Each instance
 * takes a sequential id from a static counter and writes it into its request. Responses are
 * screened so that only one carrying this id, with no error type and with a payload, counts as
 * SUCCESS. Subclasses can call processResponse directly to tolerate id mismatches or to keep
 * errors away from the callback. The key and value constants are shared by the subclasses that
 * build and read these messages.
 */
package commands.core;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class WebOsCommand<T> extends tv.belsario.model.controllers.services.common.wsprocessor.WebSocketCommand<T> {

    public static final String LOG_TAG = "k";

    // Keys and values
    public static final String KEY_TYPE = "type";
    public static final String KEY_ERROR = "error";
    public static final String VALUE_RESPONSE = "response";
    public static final String VALUE_REGISTERED = "registered";
    public static final String VALUE_HELLO = "hello";
    public static final String KEY_ID = "id";
    public static final String KEY_PAYLOAD = "payload";
    public static final String KEY_PAIRING_TYPE = "pairingType";
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_APPS = "apps";
    public static final String KEY_SOCKET_PATH = "socketPath";
    public static final String VALUE_PIN = "PIN";
    public static final String KEY_DEVICE_OS_VERSION = "deviceOSVersion";
    public static final String KEY_RETURN_VALUE = "returnValue";
    public static final String KEY_CLIENT_KEY = "client-key";

    /**
     * Shared by every instance; it starts at 1 and each constructor takes the current value and
     * then increments it.
     */
    private static long requestCounter = 1;
    private long requestId;

    public WebOsCommand(ICommandCallback<T> cb) {
        super(cb);
        // The first command built gets id 1, the next gets 2, and so on.
        requestId = requestCounter++;
    }

    @Override
    public JSONObject buildRequest() {

        JSONObject json = super.buildRequest();

        try {
            // The id is sent as a string, so the response comparisons below use String.valueOf on
            // the same number.
            json.put(KEY_ID, String.valueOf(requestId));
        } catch (JSONException e) {
            // On failure the request is still returned, but without an id.
            Logger.e(LOG_TAG, e.getLocalizedMessage());
        }

        return json;
    }

    @Override
    public ResponseStatus parseResponse(JSONObject response) {

        return processResponse(false, true, response);
    }

    /**
     * ignoreId skips both id checks, and fail decides whether an error or a missing payload also
     * fails the callback; FAILURE is returned in either case.
     */
    public ResponseStatus processResponse(boolean ignoreId, boolean fail, JSONObject response) {

        // Any status other than SUCCESS from the parent is passed back unchanged, without the
        // checks below.
        ResponseStatus status = super.parseResponse(response);

        Logger.v(LOG_TAG, "Received response type=" + response.optString(KEY_TYPE));

        if (status == ResponseStatus.SUCCESS) {

            String type = response.optString(KEY_TYPE);
            String id = response.optString(KEY_ID);

            // A message that carries another request's id belongs to that request.
            if (!ignoreId && !TextUtils.isEmpty(id) && !id.equalsIgnoreCase(String.valueOf(requestId)))
                return ResponseStatus.IGNORE;

            // These checks run before the empty-id check, so an error or payload-less message without
            // an id returns FAILURE.
            if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("error")) {

                // The error text is taken from the "error" key, or "" when that key is absent.
                BelsarioError error = BelsarioError.newError("WEB_SOCKET_ERROR", response.optString(KEY_ERROR));

                if (fail)
                    fail(error);

                return ResponseStatus.FAILURE;
            }

            JSONObject payloadObj = response.optJSONObject(KEY_PAYLOAD);

            if (payloadObj == null) {

                BelsarioError error = BelsarioError.newError("WEB_SOCKET_ERROR", "Payload not found");

                if (fail)
                    fail(error);

                return ResponseStatus.FAILURE;
            }

            id = response.optString(KEY_ID);

            if (ignoreId)
                return ResponseStatus.SUCCESS;

            // With requestId 5, a reply with id "5" and a payload reaches SUCCESS, while a reply
            // with no id reaches this line and is ignored.
            if (TextUtils.isEmpty(id) || !id.equalsIgnoreCase(String.valueOf(requestId)))
                return ResponseStatus.IGNORE;

            Logger.v(LOG_TAG, String.format(Locale.US, "Msg ID = %s myID = %s", id, String.valueOf(requestId)));
        }

        // SUCCESS here means the id matched and a payload is present.
        return status;

    }
}
