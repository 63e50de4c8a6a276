/*
 * Opens the TV's discovery app on a game-apps category page by sending a launcher request for
 * "com.webos.app.discovery" with a query path built from the category. buildRequest nests that
 * query under payload params. processResponse follows the same pattern as the other launch
 * commands: the base check first, then returnValue "true" completes with TRUE, other values
 * complete with FALSE, and other message types are ignored.
 */
package tv.belsario.pairing;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.command.WebSocketCommand.CommandResult;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class LaunchAppStoreCommand extends SocketCommand<Boolean>
{
    public static final String TAG = LaunchAppStoreCommand.class.getSimpleName();
    
    /**
     * Final segment of the discovery query path; it also appears in the success log.
     */
    private String category;
    private String serviceId = null;

    public LaunchAppStoreCommand(String category, ICommandCallback<Boolean> callback)
    {
        super(callback);
        this.category = category;
    }

    @Override
    public JSONObject buildRequest()
    {
        JSONObject request = super.buildRequest();
        JSONObject payloadLanuch = new JSONObject();
        JSONObject paramsObj = new JSONObject();
        // Example: category "racing" gives "category/GAME_APPS/racing"; a null category is
        // concatenated as the text "null".
        String queryStr = "category/GAME_APPS/"+category;

        try
        {
            request.put("type", "request");
            request.put("uri", "ssap://system.launcher/launch");

            payloadLanuch.put("id", "com.webos.app.discovery");

            paramsObj.put("query", queryStr);

            payloadLanuch.put("params", paramsObj);

            // The payload is attached only after id and params are in place, giving the shape
            // shown in the sample request below.
            request.put("payload", payloadLanuch);

            return request;
        }

        catch (JSONException e)
        {
            // On a JSON error the callback is failed and null returned, so nothing should be sent.
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            return null;
        }
    }
    
    /*
     * request = {"type":"request","uri":"ssap://system.launcher/launch","payload":{"id":"com.webos.app.discovery","params":{"query":"category/GAME_APPS/<category>"}}}
     * response = {"type":"response","payload":{"returnValue":"true"}} 
     */
    @Override
    public CommandResult processResponse(JSONObject object)
    {
        // FAILURE and IGNORE from the base check skip payload parsing and are returned as they
        // are.
        CommandResult result = super.processResponse(object);
        
        if (result == CommandResult.SUCCESS)
        {
            try
            {
                JSONObject payload = object.getJSONObject("payload");
                if (object.getString("type").equalsIgnoreCase("response") )
                {
                    // Only a returnValue of "true", as text or as a JSON boolean, counts as a
                    // launch; anything else completes with FALSE.
                    if (payload.getString("returnValue").equalsIgnoreCase("true"))
                    {
                        Logger.v(TAG, "onWSMessage [Launch App Store] : app = "+ category +" launched successfully" );
                        complete(true, Boolean.TRUE);
                        result = CommandResult.SUCCESS;
                    }
                    else
                    {
                        complete(false, Boolean.FALSE);
                        result = CommandResult.FAILURE;
                    }
                        
                }
                else
                {
                    // A reply of another type does not complete the callback.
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
