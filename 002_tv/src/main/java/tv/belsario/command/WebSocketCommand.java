/*
 * Base for one request/response exchange run by WebSocketClient. Subclasses override buildRequest
 * and processResponse and finish through complete or fail, which between them deliver at most one
 * callback.
 */
package tv.belsario.command;

import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class WebSocketCommand<T> {

    protected static final String TAG = "WSCommand";

    private ICommandCallback<T> callback;
    private boolean finished;

    public enum CommandResult {SUCCESS, FAILURE, IGNORE}

    public WebSocketCommand(ICommandCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * By default an empty JSON object is sent and any reply counts as SUCCESS.
     */
    public JSONObject buildRequest() {
        return new JSONObject();
    }

    public CommandResult processResponse(JSONObject response) {
        return CommandResult.SUCCESS;
    }

    protected void complete (boolean success) {
        complete(success, null);
    }

    /**
     * The first call to complete or fail marks the command finished; any later call only logs a
     * warning.
     */
    protected void complete (boolean success, T value) {

        if (!finished) {
            if (null != callback) {
                callback.onSuccess(value);
            }
            finished = true;
        } else {
            Logger.w(TAG, "Duplicate command response ignored!");
        }

    }

    public void fail(BelsarioError err){
        if (!finished) {
            if (null != callback) {
                callback.onFailure(err);
            }
            finished = true;
        } else {
            Logger.w(TAG, "Duplicate command response ignored!");
        }
    }

}
