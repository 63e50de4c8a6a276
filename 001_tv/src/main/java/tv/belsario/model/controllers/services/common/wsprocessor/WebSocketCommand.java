/*
 * Base for one request and reply exchange run by the command processor: a subclass builds the JSON
 * request and judges each reply, and the result reaches the caller's callback through complete or
 * fail. Both paths share the finished flag, so only the first of them reports; any later call is
 * logged and dropped.
 */
package tv.belsario.model.controllers.services.common.wsprocessor;

import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * A Base command for the WsCommandProcessor.
 */
public class WebSocketCommand<T> {

    //-----------------------------
    // Constants
    //-----------------------------

    protected static final String TAG = "WSCommand";

    /**
     * SUCCESS and FAILURE make the processor move on to the next queued command, while IGNORE
     * keeps this command current so it can wait for another reply.
     */
    public enum ResponseStatus {
        SUCCESS, FAILURE, IGNORE
    }

    //-----------------------------
    // Member variables
    //-----------------------------

    private boolean finished;

    /**
     * May be null; the command is then only marked finished and nothing is delivered.
     */
    private ICommandCallback<T> callback;

    //-----------------------------
    // Construction
    //-----------------------------

    public WebSocketCommand(ICommandCallback<T> callback) {

        this.callback = callback;
    }

    //-----------------------------
    // Request/response handling
    //-----------------------------

    public JSONObject buildRequest() {
        // Default sends an empty JSON object; subclasses override this to build the payload.
        return new JSONObject();
    }

    public ResponseStatus parseResponse(JSONObject response) {
        return ResponseStatus.SUCCESS;
    }

    protected void complete(boolean success) {

        complete(success, null);
    }

    protected void complete(boolean success, T info) {

        if (!finished) {

            if (callback != null) {
                callback.onSuccess(info);
            }
            finished = true;

        } else {

            Logger.w(TAG, "Duplicate command response ignored!");
        }
    }

    public void fail(BelsarioError error) {

        if (!finished) {

            if (callback != null) {
                callback.onFailure(error);
            }
            finished = true;

        } else {

            Logger.w(TAG, "Duplicate command response ignored!");
        }
    }
}
