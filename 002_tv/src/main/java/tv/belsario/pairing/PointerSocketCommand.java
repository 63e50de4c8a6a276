/*
 * Asks the TV's network input service for the address of its pointer input socket and passes that
 * socketPath string to the callback. buildRequest sends a bare getPointerInputSocket request.
 * processResponse runs the base check, then completes the callback with socketPath only when
 * returnValue reads "true". A false returnValue and other message types are both ignored, leaving
 * the callback pending.
 */
package tv.belsario.pairing;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.command.WebSocketCommand.CommandResult;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class PointerSocketCommand extends SocketCommand<String>
{
    public static final String TAG = PointerSocketCommand.class.getSimpleName();
    

    public PointerSocketCommand(ICommandCallback<String> callback)
    {
        super(callback);
    }
    
    @Override
    public JSONObject buildRequest()
    {
        // Only type and uri are added to the base request; the call takes no payload.
        JSONObject request = super.buildRequest();
        
        try
        {   
            request.put("type", "request");
            request.put("uri", "ssap://com.webos.service.networkinput/getPointerInputSocket");
            return request;
        }
        catch (JSONException e)
        {
            // The callback is failed and null returned, so nothing is sent.
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            return null;
        }
    }
    
    
    /*
     * request = {"type":"request","uri":"ssap://com.webos.service.networkinput/getPointerInputSocket"}
     * response = {"type":"response","payload":{"returnValue":true,"socketPath":"ws://<tv-address>:3000/resources/<id>.sock"}}
     */
    @Override
    public CommandResult processResponse(JSONObject object)
    {
        // Results other than SUCCESS from the base check are passed through without payload
        // parsing.
        CommandResult result = super.processResponse(object);
        
        if (result == CommandResult.SUCCESS)
        {
            try
            {
                // A missing payload throws and becomes FAILURE without completing the callback.
                JSONObject payload = object.getJSONObject("payload");
                if (object.getString("type").equalsIgnoreCase("response") )
                {
                    if (payload.getString("returnValue").equalsIgnoreCase("true"))
                    {
                        // getString throws when "socketPath" is missing, which leads to the catch
                        // and FAILURE.
                        String socketPath = payload.getString("socketPath");
                        if (null != socketPath) {
                            complete(true, socketPath);
                            result = CommandResult.SUCCESS;
                        } else {
                            complete(false);
                            result = CommandResult.FAILURE;
                        }
                    } else {
                        // Unlike the launch commands, a false returnValue is treated as IGNORE and
                        // does not complete the callback.
                        result = CommandResult.IGNORE;
                    }
                }
                else
                {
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
