/*
 * Serves as the base for pairing commands sent over a web socket, adding a per-instance message id
 * and reply filtering. Each new command takes the next value of a static counter as its id, and
 * buildRequest writes it into the request's "id" field. checkResponse then matches replies against
 * that id. Subclasses pass flags that choose whether hello messages skip id matching and whether
 * errors call fail or only return FAILURE. The class also holds the JSON key and value names its
 * subclasses share.
 */
package tv.belsario.pairing;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.command.WebSocketCommand;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SocketCommand<T> extends WebSocketCommand<T> {

    public static final String logTag = SocketCommand.class.getSimpleName();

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
    public static final String PAIRING_TYPE_PIN = "PIN";
    public static final String KEY_DEVICE_OS_VERSION = "deviceOSVersion";
    public static final String KEY_RETURN_VALUE = "returnValue";
    public static final String KEY_CLIENT_KEY = "client-key";

    /**
     * All instances share this counter. Each constructor takes the current value and then advances
     * it, so the first command gets id 1 and the third gets id 3.
     */
    private static long idCounter = 1;

    private long messageId;

    public SocketCommand(ICommandCallback<T> callback) {
        super(callback);

        messageId = idCounter++;
    }

    @Override
    public JSONObject buildRequest() {
        JSONObject requestJSON = super.buildRequest();
        try {
            // The id is sent as a string, such as "3", and compared without regard to case with
            // the reply's id in checkResponse. A JSON failure here is only logged, and the request
            // is returned without an id.
            requestJSON.put(KEY_ID, String.valueOf(messageId));
        } catch (JSONException exception) {
            Logger.e(logTag, exception.getLocalizedMessage());
        }

        return requestJSON;
    }

    @Override
    public CommandResult processResponse(JSONObject response) {
        // By default, hello messages are matched by id like any other reply, and errors call fail.
        return checkResponse(false, true, response);
    }

    // When checkForHelloMessage is set, the message id is not matched against this command's id
    public CommandResult checkResponse(boolean checkForHelloMessage, boolean reportErrors, JSONObject response) {
        // Only a SUCCESS from the base class is examined further; any other result is returned
        // unchanged at the end.
        CommandResult result = super.processResponse(response);
        Logger.v(logTag, "Received response type=" + response.optString(KEY_TYPE));

        if (result == CommandResult.SUCCESS) {
            String responseType = response.optString(KEY_TYPE);
            String respondeId = response.optString(KEY_ID);
            // A reply that carries another request's id belongs to that request.
            if (!checkForHelloMessage && !TextUtils.isEmpty(respondeId)
                    && !respondeId.equalsIgnoreCase(String.valueOf(messageId)))
                return CommandResult.IGNORE;
            // This check runs after the id check. An error reply tagged with another request's id
            // is therefore ignored rather than failing this command, while an error with no id
            // counts as this command's.
            if ((!TextUtils.isEmpty(responseType)) && responseType.equalsIgnoreCase(SocketCommand.KEY_ERROR)) {
                String msg = response.optString(SocketCommand.KEY_ERROR);
                BelsarioError error = BelsarioError.newError("WEB_SOCKET_ERROR", msg);
                if (reportErrors)
                    fail(error);
                return CommandResult.FAILURE;

            }
            // A reply without a payload object counts as a failure, even for hello messages.
            JSONObject payload = response.optJSONObject(KEY_PAYLOAD);
            if (null == payload) {
                BelsarioError error = BelsarioError.newError("WEB_SOCKET_ERROR", "Payload not found");
                if (reportErrors)
                    fail(error);
                return CommandResult.FAILURE;
            }
            // Hello messages succeed once they carry a payload, whatever their id.
            if (checkForHelloMessage) {
                return CommandResult.SUCCESS;
            } else if (!TextUtils.isEmpty(respondeId)
                    && respondeId.equalsIgnoreCase(String.valueOf(messageId))) {
                Logger.v(logTag, String.format(Locale.US, "Msg ID = %s myID = %s",
                        respondeId, String.valueOf(messageId)));
                return CommandResult.SUCCESS;
            }
            // Reached when the reply's id is empty and hello checking is off. For example, a reply
            // that has a payload but no id is ignored.
            return CommandResult.IGNORE;

        }
        return result;
    }
}
