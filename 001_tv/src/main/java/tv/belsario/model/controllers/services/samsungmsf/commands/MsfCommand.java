/*
 * Base for the WebSocket commands that talk to the TV over a JSON message channel. It stamps each
 * outgoing request with a numeric id and screens incoming messages before subclasses read their
 * result. Subclasses call super.buildRequest first so the id is present, then add a method and
 * params; on a reply they call super.parseResponse and act only when it returns SUCCESS. The id
 * counter is static, so ids rise across all command instances. buildRequest must run before a
 * reply is parsed, because requestId is set only there.
 */
package tv.belsario.model.controllers.services.samsungmsf.commands;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.wsprocessor.WebSocketCommand;
import tv.belsario.model.controllers.services.common.wsprocessor.WebSocketCommand.ResponseStatus;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class MsfCommand<T> extends WebSocketCommand<T> {

    public static final String TAG = "c";

    protected static final String EVENT_KEY = "event";
    protected static final String ERROR_EVENT = "ms.error";
    protected static final String ID_KEY = "id";
    protected static final String RESULT_KEY = "result";

    protected static final String METHOD_KEY = "method";
    protected static final String START_APP_METHOD = "ms.application.start";
    protected static final String START_WEBAPP_METHOD = "ms.webapplication.start";
    protected static final String STOP_APP_METHOD = "ms.application.stop";
    protected static final String STOP_WEBAPP_METHOD = "ms.webapplication.stop";

    protected static final String CHANNEL_CONNECT_EVENT = "ms.channel.connect";
    protected static final String CHANNEL_READY_EVENT = "ms.channel.ready";

    /**
     * Shared by every MsfCommand instance and starting at 1, so a command that has not built a
     * request keeps requestId 0, which no issued id matches.
     */
    private static long nextRequestId = 1;

    private long requestId;

    public MsfCommand(ICommandCallback<T> callback) {
        super(callback);
    }

    @Override
    public JSONObject buildRequest() {
        try {
            JSONObject jsonObject = super.buildRequest();
            // Each call takes the next id and advances the counter, so building the same command
            // twice gives it a new id, and replies carrying the earlier id no longer match.
            long id = nextRequestId;
            nextRequestId++;
            requestId = id;
            // The id is sent as a string, for example "5", and processResponse compares it as text
            // against String.valueOf(requestId).
            jsonObject.put(ID_KEY, String.valueOf(id));
            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public ResponseStatus parseResponse(JSONObject response) {
        // By default, replies are matched by id; processResponse(true, ...) lets a caller accept a
        // reply whatever its id.
        return processResponse(false, response);
    }

    /**
     * The checks run in order: channel connect or ready events are ignored, an error event fails
     * the command, a reply missing id or result fails it, and a mismatched id is ignored. Only a
     * message that passes all of them returns SUCCESS. Any status other than SUCCESS from the
     * parent check is returned unchanged.
     */
    public ResponseStatus processResponse(boolean ignoreIDCheck, JSONObject response) {
        ResponseStatus status = super.parseResponse(response);
        Logger.v(TAG, "handleJSONResponse() - " + response.toString());
        if (status == ResponseStatus.SUCCESS) {
            try {
                // Check for and ignore event
                if (response.has(EVENT_KEY)
                        && (response.getString(EVENT_KEY).equalsIgnoreCase(CHANNEL_CONNECT_EVENT)
                        || response.getString(EVENT_KEY).equalsIgnoreCase(CHANNEL_READY_EVENT))) {
                    return ResponseStatus.IGNORE;
                }

                // Error?
                if (response.has(EVENT_KEY) && response.getString(EVENT_KEY).equalsIgnoreCase(ERROR_EVENT)) {
                    Logger.v(TAG, "handleJSONResponse : received JSON error response - " + response.toString());
                    fail(BelsarioError.newError("GENERIC_ERROR","Got JSON error response"));
                    return ResponseStatus.FAILURE;
                }

                // Check for id and result mandatory fields
                if (!response.has(ID_KEY) || !response.has(RESULT_KEY)) {
                    Logger.v(TAG, "handleJSONResponse : received JSON error response - " + response.toString());
                    fail(BelsarioError.newError("GENERIC_ERROR","ID or result not found"));
                    return ResponseStatus.FAILURE;
                }

                // The error and missing-field checks come before this one, so a message without an
                // id fails the command rather than being ignored, even when ignoreIDCheck is true.
                if (!ignoreIDCheck) {
                    // Make sure that id matches the response
                    String id = response.getString(ID_KEY);
                    // The comparison ignores case but needs the same text, so a reply id of "05"
                    // does not match request 5.
                    if (id == null || !id.equalsIgnoreCase(String.valueOf(requestId))) {
                        return ResponseStatus.IGNORE;
                    }
                }
                return ResponseStatus.SUCCESS;
            } catch (JSONException e) {
                return ResponseStatus.FAILURE;
            }
        }
        return status;
    }
}
