/*
 * Sends the client's opening "hello" message and waits for the TV's server hello, then passes that
 * whole reply to the callback. checkResponse does the first classification; a FAILURE fails the
 * callback with WEB_SOCKET_ERROR and the reply's error text. A reply counts only when its type is
 * "hello" and its payload carries a non-empty deviceOSVersion; anything else is logged and
 * ignored.
 */
package tv.belsario.pairing;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.command.WebSocketCommand.CommandResult;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class HelloCommand extends SocketCommand<JSONObject>
{
    public HelloCommand(ICommandCallback<JSONObject> callback)
    {
        super(callback);
    }


    @Override
   public JSONObject buildRequest() {

        JSONObject request = super.buildRequest();

        // A JSON error here is only logged, and the request is still returned rather than null.
        try {
            request.put("type", "hello");
        } catch (JSONException e) {
            Logger.e(TAG, e.getLocalizedMessage());
        }

        Logger.v(TAG, "LG Hello request = " + request);

        return request;
    }
    
    //Client Hello 
    ///{"type":"hello"}
    
    //Server Hello
    //{"type":"hello","payload":{"deviceOSVersion":"..."}}
    
    @Override
    public CommandResult processResponse(JSONObject object) 
    {
        // Classification uses checkResponse with the flags true and false, not processResponse as
        // most other commands here do.
        CommandResult result = super.checkResponse(true,false, object);

        if(result == CommandResult.IGNORE)
        {
            return result;
        }
        else if(result == CommandResult.FAILURE)
        {
            Logger.v(TAG, "Got unknown error during get device info");
            // optString yields an empty string when the reply has no "error" field, so the error
            // message can be empty.
            fail(BelsarioError.newError("WEB_SOCKET_ERROR", object.optString("error")));
            return CommandResult.FAILURE;
        }

        String type = getType(object);
        String osVersion = getDeviceOsVersion(object);

        // Example: {"type":"hello","payload":{"deviceOSVersion":"4.1"}} completes the callback,
        // while a hello with no payload gives an empty version and ends up as IGNORE.
        if(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(osVersion) && type.equalsIgnoreCase("hello")) {
            complete(true, object);
            result = CommandResult.SUCCESS;
        }
        else {
            Logger.w(TAG, "Unexpected case for response="+object);
            result = CommandResult.IGNORE;
        }

        return result;
    }


    private String getType(JSONObject object)
    {
        return object.optString("type");
    }


    private String getDeviceOsVersion(JSONObject object)
    {
        String deviceOSVersion = "";

        // optJSONObject returns null when "payload" is absent or not an object, so the method then
        // returns an empty string.
        JSONObject payloadJSON = object.optJSONObject("payload");

        if (null != payloadJSON) {
            deviceOSVersion = payloadJSON.optString("deviceOSVersion");
        }

        return deviceOSVersion;
    }

}
