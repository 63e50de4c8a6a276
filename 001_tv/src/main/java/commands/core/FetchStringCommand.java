/*
 * Asks the TV's network input service for a pointer input socket and, when the TV confirms, hands
 * the returned socket path string to the callback. The base class adds the request id to the
 * outgoing JSON, and this class adds the message type and service URI. On the way back, the base
 * class first screens the message by id, error type and payload; only then are the response type
 * and returnValue checked here.
 */
package commands.core;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class FetchStringCommand extends WebOsCommand<String> {

    public static final String LOG_TAG3 = "i";

    public FetchStringCommand(ICommandCallback<String> cb) {
        super(cb);
    }

    @Override
    public JSONObject buildRequest() {

        JSONObject request = super.buildRequest();

        try {
            request.put(KEY_TYPE, "request");
            request.put("uri", "ssap://com.webos.service.networkinput/getPointerInputSocket");
            return request;

        } catch (JSONException e) {
            // The callback is failed and null is returned instead of a request.
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
        }
        return null;
    }

    @Override
    public ResponseStatus parseResponse(JSONObject response) {

        String socketPath = null;

        ResponseStatus status = super.parseResponse(response);

        if (status != ResponseStatus.SUCCESS) {
            return status;
        }

        try {
            JSONObject payload = response.getJSONObject(KEY_PAYLOAD);

            // A matching message whose type is not "response" is left unhandled as IGNORE, and the
            // callback is not touched.
            if (response.getString(KEY_TYPE).equalsIgnoreCase(VALUE_RESPONSE)) {
                if (payload.getString(KEY_RETURN_VALUE).equalsIgnoreCase("true")) {

                    socketPath = payload.getString(KEY_SOCKET_PATH);

                    if(socketPath != null) {
                        complete(true, socketPath);
                        return ResponseStatus.SUCCESS;
                    }
                    else {
                        complete(false);
                        return ResponseStatus.FAILURE;
                    }
                }
                else
                    return ResponseStatus.IGNORE;
            } else {
                return ResponseStatus.IGNORE;
            }
        } catch (JSONException e) {
            // A payload, type, returnValue or socketPath key that is missing makes a get call
            // throw, which gives FAILURE without completing the callback.
            return ResponseStatus.FAILURE;
        }
    }
}
