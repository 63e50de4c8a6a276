/*
 * Asks the TV's application manager which app is in the foreground, over the SSAP web socket, and
 * hands that app id to the callback. buildRequest only sets the request type and uri on the base
 * request. processResponse lets the superclass classify the reply first, and reads the payload
 * only when that check returns SUCCESS. A message whose type is not "response" is reported as
 * IGNORE and the callback is left pending; a false returnValue completes the callback with "NONE".
 */
package tv.belsario.pairing;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.command.WebSocketCommand.CommandResult;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ForegroundAppCommand extends SocketCommand<String>
{
    public static final String TAG = ForegroundAppCommand.class.getSimpleName();
    
    private String appId = "NONE";
    
    public ForegroundAppCommand(ICommandCallback<String> callback)
    {
        super(callback);
    }
    
    public String getAppId()
    {
        return appId;
    }
    
    @Override
    public JSONObject buildRequest()
    {
        // Starts from the base request built by SocketCommand, so any fields it adds are kept and
        // only type and uri are set here.
        JSONObject request = super.buildRequest();
        JSONObject payloadLanuch = new JSONObject();
        JSONObject payload = new JSONObject();

        try
        {
            request.put("type", "request");
            request.put("uri", "ssap://com.webos.applicationManager/getForegroundAppInfo");

            return request;
        }
        catch (JSONException e)
        {
            // The callback is failed before returning null, so a caller must treat null as
            // "already reported" and not send anything.
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            return null;
        }
    }
    
    /*
     * request = {"type":"request","uri":"ssap://com.webos.applicationManager/getForegroundAppInfo"}
     * response = {"type":"response","payload":{"appId":"youtube.leanback.v4","returnValue":"true"}} 
     */
    @Override
    public CommandResult processResponse(JSONObject object)
    {
        // FAILURE and IGNORE from the base check are returned unchanged, and the payload is never
        // parsed for them.
        CommandResult result = super.processResponse(object);
        
        if (result == CommandResult.SUCCESS)
        {
            try
            {
                // getJSONObject throws when "payload" is missing, which lands in the catch below
                // and yields FAILURE without completing the callback.
                JSONObject payload = object.getJSONObject("payload");
                if (object.getString("type").equalsIgnoreCase("response") )
                {
                    // getString turns a JSON boolean into its text, so both {"returnValue":true}
                    // and {"returnValue":"true"} pass this test.
                    if (payload.getString("returnValue").equalsIgnoreCase("true"))
                    {
                        String appId =  payload.getString("appId");
                        if(null != appId)
                        {
                            Logger.v(TAG, "appid = "+appId);
                            complete(true, appId);
                            result = CommandResult.SUCCESS;
                        }
                        else
                        {
                            complete(false, "NONE");
                            result = CommandResult.FAILURE;
                        }
                    }
                    else
                    {
                        complete(false, "NONE");
                        result = CommandResult.FAILURE;
                    }
                        
                }
                else
                {
                    // Any other message type is not treated as this command's reply, so the
                    // callback stays uncompleted.
                    result = CommandResult.IGNORE;
                }
            }
            catch (JSONException e)
            {
                result = CommandResult.FAILURE;
            }
        }
        
        return result;
    }
}
