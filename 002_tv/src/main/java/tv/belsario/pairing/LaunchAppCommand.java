package tv.belsario.pairing;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.command.WebSocketCommand.CommandResult;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

@SuppressWarnings("rawtypes")
public class LaunchAppCommand extends SocketCommand<Boolean>
{
    public static final String TAG = LaunchAppCommand.class.getSimpleName();
    
    /**
     * Id of the app to launch; it is sent unchanged as payload "id" and appears in the success
     * log.
     */
    private String appId;
    /**
     * Optional launch parameters; null leaves "params" out of the payload entirely.
     */
    private HashMap<String, String> params;

    public LaunchAppCommand(String appId, HashMap<String, String> params, ICommandCallback<Boolean> callback)
    {
        super(callback);
        this.appId = appId;
        this.params = params;
    }
    
    @Override
    public JSONObject buildRequest()
    {
        JSONObject request = super.buildRequest();
        JSONObject payloadLanuch = new JSONObject();
        JSONObject paramsObj = new JSONObject();

        try
        {
            request.put("type", "request");
            request.put("uri", "ssap://system.launcher/launch");

            // The payload is added to the request before params are filled in; because the request
            // holds a reference to this same object, params put in later still appear in the sent
            // request.
            payloadLanuch.put("id", appId);
            request.put("payload", payloadLanuch);

            // An empty map still adds an empty "params":{} object, while a null map adds no key at
            // all.
            if (null != params) {
                Iterator it = params.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    // Example: params {"k":"v"} gives payload {"id":appId,"params":{"k":"v"}},
                    // with every value sent as a JSON string.
                    paramsObj.put(key, params.get(key));
                }
                payloadLanuch.put("params", paramsObj);
            }

            return request;
        }
        catch (JSONException e)
        {
            // The callback is failed before null is returned, so the caller must not send a null
            // request.
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            return null;
        }
    }
    
    /*
     * request = {"type":"request","uri":"ssap://system.launcher/launch","payload":{"id":"youtube.leanback.v4"}}
     * response = {"type":"response","payload":{"returnValue":"true"}} 
     */
    @Override
    public CommandResult processResponse(JSONObject object)
    {
        // Only a SUCCESS from the base check is examined further; other results pass through as
        // they are.
        CommandResult result = super.processResponse(object);
        
        if (result == CommandResult.SUCCESS)
        {
            try
            {
                JSONObject payload = object.getJSONObject("payload");
                if (object.getString("type").equalsIgnoreCase("response") )
                {
                    // A missing payload or returnValue throws and is caught below as FAILURE,
                    // without completing the callback.
                    if (payload.getString("returnValue").equalsIgnoreCase("true"))
                    {
                        Logger.v(TAG, "onWSMessage [Start App] : app = "+appId+" launched successfully" );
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
                    // Messages of other types are left for other handling, and the callback stays
                    // pending.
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
