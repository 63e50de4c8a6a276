/*
 * Checks whether a given app is installed by asking the application manager for the full app list
 * and searching it for the requested id. buildRequest sends a plain listApps request with no
 * payload. processResponse runs the base check, then reads payload "apps" and hands the search to
 * containsAppId, which decides between TRUE and FALSE for the callback. Non-"response" messages
 * are ignored.
 */
package tv.belsario.pairing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.command.WebSocketCommand.CommandResult;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ListAppsCommand extends SocketCommand<Boolean>
{
    public static final String TAG = ListAppsCommand.class.getSimpleName();
    
    /**
     * App id to look for; it is compared without regard to case against each entry's "id".
     */
    private String appId;
    
    public ListAppsCommand(String appId, ICommandCallback<Boolean> callback)
    {
        super(callback);
        this.appId = appId;
    }
    
    @Override
    public JSONObject buildRequest()
    {
        // Only type and uri are added; the app id is never sent, because the filtering is done
        // locally on the reply.
        JSONObject request = super.buildRequest();
        
        try
        {   
            request.put("type", "request");
            request.put("uri", "ssap://com.webos.applicationManager/listApps");

            return request;
        }
        catch (JSONException e)
        {
            // The callback is failed and null returned, so the caller must not send.
            fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            return null;
        }
    }
    
    
    // Succeeds only if the installed apps list contains the requested app id
    @Override
    public CommandResult processResponse(JSONObject object)
    {
        // FAILURE and IGNORE from the base check are returned without touching the payload.
        CommandResult result = super.processResponse(object);
        
        if (result == CommandResult.SUCCESS)
        {
            try
            {
                JSONObject payload = object.getJSONObject("payload");
                if (object.getString("type").equalsIgnoreCase("response") )
                {
                    if (payload.getString("returnValue").equalsIgnoreCase("true"))
                    {
                        // A missing "apps" array throws and is caught below as FAILURE, without
                        // completing the callback.
                        JSONArray jsonArray = payload.getJSONArray("apps");
                        Logger.v(TAG, "[Get App List] "+ jsonArray.toString() );
                        // Example: apps [{"id":"a"},{"id":"B"}] with appId "b" completes TRUE; an
                        // empty array completes FALSE.
                        if (containsAppId(jsonArray)) {
                            complete(true, Boolean.TRUE);
                            return CommandResult.SUCCESS;
                        } else {
                            complete(false, Boolean.FALSE);
                            return CommandResult.FAILURE;
                        }
                    }
                    else {
                        complete(false, Boolean.FALSE);
                        return CommandResult.FAILURE;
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

    /**
     * Scans the entries in order and stops at the first id that matches, ignoring case. An entry
     * with no "id" throws JSONException, which returns false at once, so entries after it are
     * never checked.
     */
    private boolean containsAppId(JSONArray apps) {
        try {
            for (int i = 0; i < apps.length(); i++) {
                JSONObject item = (JSONObject) apps.get(i);
                if (appId.equalsIgnoreCase(item.getString("id"))) {
                    return true;
                }
            }
            return false;
        }
        catch (JSONException je) {
            return false;
        }
    }
}
