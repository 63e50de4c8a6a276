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
public class LaunchWebAppCommand extends SocketCommand<Boolean>
{
    public static final String TAG = LaunchWebAppCommand.class.getSimpleName();
    
    /**
     * Web app id placed in payload "webAppId"; it also appears in the success log.
     */
    private String webAppId;
    /**
     * Optional parameters sent under "urlParams"; null leaves that key out.
     */
    private HashMap<String, String> params;

    public LaunchWebAppCommand(String webAppId, HashMap<String, String> params, ICommandCallback<Boolean> callback)
    {
        super(callback);
        this.webAppId = webAppId;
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
            request.put("uri", "ssap://webapp/launchWebApp");

            // The key is "webAppId" here, whereas the native launcher request uses "id".
            payloadLanuch.put("webAppId", webAppId);

            // An empty map still yields "urlParams":{}, while null omits the key.
            if (null != params) {
                Iterator it = params.keySet().iterator();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    // Example: {"k":"v"} becomes payload {"webAppId":id,"urlParams":{"k":"v"}}.
                    paramsObj.put(key, params.get(key));
                }
                payloadLanuch.put("urlParams", paramsObj);
            }

            // The payload is attached after it is fully built; any JSONException before this point
            // ends in the catch below.
            request.put("payload", payloadLanuch);

            return request;
        }
        catch (JSONException e)
        {
            // The callback is failed and null returned, so the caller must skip sending.
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            return null;
        }
    }
    
    /*
     * request = {"type":"request","uri":"ssap://webapp/launchWebApp","payload":{"webAppId":"vision-multi-view"}}
     * response = {"type":"response","payload":{"returnValue":"true"}} 
     */
    @Override
    public CommandResult processResponse(JSONObject object)
    {
        // Only a SUCCESS from the base check leads into payload parsing.
        CommandResult result = super.processResponse(object);
        
        if (result == CommandResult.SUCCESS)
        {
            try
            {
                JSONObject payload = object.getJSONObject("payload");
                if (object.getString("type").equalsIgnoreCase("response") )
                {
                    // A missing payload or returnValue throws and becomes FAILURE without any
                    // callback completion.
                    if (payload.getString("returnValue").equalsIgnoreCase("true"))
                    {
                        Logger.v(TAG, "onWSMessage [Start App] : app = "+ webAppId +" launched successfully" );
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
                    // Other message types are not this command's answer, so the callback stays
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
