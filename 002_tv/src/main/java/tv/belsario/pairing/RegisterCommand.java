/*
 * Registers this client with the TV using PIN pairing, requesting a fixed set of permissions and
 * sending a stored client key for the serviceId when one exists. The TV can answer in two ways. A
 * "registered" message carries a client-key, which is saved and completes the callback with TRUE.
 * A "response" with pairingType "PIN" completes it with FALSE, since that means the TV asked for a
 * PIN instead. Known error texts are handled by string match: "409 register already in progress"
 * completes with FALSE, "403 User denied access" is ignored, and any other error fails the
 * callback.
 */
package tv.belsario.pairing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.command.WebSocketCommand.CommandResult;
import tv.belsario.keystore.PreferenceStore;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class RegisterCommand extends SocketCommand<Boolean>
{
    public static final String TAG = RegisterCommand.class.getSimpleName();
    
    /**
     * Optional; while it is null no saved key is looked up in buildRequest, and no key is stored
     * from a "registered" reply.
     */
    private String serviceId = null;
    
    public RegisterCommand(ICommandCallback<Boolean> callback)
    {
        super(callback);
    }

    public void setServiceId(String serviceId)
    {
        this.serviceId = serviceId;
    }
    
    @Override
    public JSONObject buildRequest()
    {   
        JSONObject request = super.buildRequest();
        JSONObject payload = new JSONObject();
        JSONObject manifest = new JSONObject();
        JSONArray permissions = new JSONArray();

        try
        {
            request.put("type", "register");
            payload.put("pairingType", "PIN");

            // setServiceId must be called before buildRequest for a saved key to be sent.
            if (null != serviceId) {
                Logger.v(TAG, "Looking for saved client key for serviceID="+serviceId);

                String savedKey = PreferenceStore.getWebosPin(serviceId);
                // The string "NONE" stands for "no key stored", and in that case the request goes
                // out without a client-key.
                if (!savedKey.equalsIgnoreCase("NONE")) {
                    Logger.v(TAG, "Found saved client key");
                    payload.put("client-key", savedKey);
                }
                else {
                    Logger.v(TAG, "Did not find client key ="+savedKey);
                }
            }
            
            // The permission list is fixed here; the same set is requested on every registration.
            manifest.put("manifestVersion", "1");
            permissions.put("LAUNCH");
            permissions.put("LAUNCH_WEBAPP");
            permissions.put("APP_TO_APP");
            permissions.put("READ_INSTALLED_APPS");
            permissions.put("READ_RUNNING_APPS");
            permissions.put("CONTROL_INPUT_TEXT");
            permissions.put("CONTROL_MOUSE_AND_KEYBOARD");
            permissions.put("CONTROL_DISPLAY");
            permissions.put("CONTROL_INPUT_JOYSTICK");
            permissions.put("CONTROL_INPUT_TV");
            
            manifest.put("permissions", permissions);
            payload.put("manifest", manifest);

            request.put("payload", payload);
            
            return request;
        }
        catch (JSONException e)
        {
            // The callback is failed with GENERIC_ERROR and null returned, so the caller must not
            // send.
            fail(BelsarioError.newError("GENERIC_ERROR", null != e ? e.getLocalizedMessage() : "Error while building json object"));
            return null;
        }
         
    }
    
    //{"type":"registered","payload":{"client-key":"<client-key>"}} //Subsequent responses with key already saved
    //{"type":"response","payload":{"pairingType":"pin", "returnValue":"true"}}
    @Override
    public CommandResult processResponse(JSONObject object)
    {
        // Uses checkResponse(false, false, ...), unlike PinCommand's (true, false, ...).
        CommandResult result = super.checkResponse(false, false, object);

        Logger.v(TAG, "In handleJSONResponse type="+object.optString("type"));

       
        if(result == CommandResult.IGNORE)
        {
        	return result;
        }
        else if(result == CommandResult.FAILURE)
        {
        	try
            {
        	  // getString throws when the reply has no "error" field, which is caught below and
        	  // fails the callback.
        	  String error = object.getString("error");
        	  if(error!=null && error.equalsIgnoreCase("409 register already in progress"))
              {
        		  Logger.v(TAG, "Registration already in progress!");
        		  complete(false, Boolean.FALSE);
        		  // The callback gets FALSE, while the caller is given SUCCESS rather than
        		  // FAILURE.
        		  return CommandResult.SUCCESS;
              }
        	  else if(error!=null && error.equalsIgnoreCase("403 User denied access"))
              {
        		  Logger.v(TAG, "Ignoring redundant message = "+error);
        		  // This error does not complete the callback, so the command keeps waiting for
        		  // later messages.
        		  return CommandResult.IGNORE;
        		  
              }
        	else {
        		 Logger.v(TAG, "Got unknown error during confirm pairing");
        		 fail(BelsarioError.newError("COMMAND_FAILED", "Unknown error during confirm pairing"));
        	  }
            }
            catch (JSONException e)
            {
            	fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
                return CommandResult.FAILURE;
            }
        	return CommandResult.FAILURE;
        }
        else if(result == CommandResult.SUCCESS)
        {
        	try
            {
				JSONObject payload = object.getJSONObject("payload");
				// All three tests must hold; a missing pairingType or returnValue throws and turns
				// the result into FAILURE.
				if (object.getString("type").equalsIgnoreCase("response") &&
	      					payload.getString("returnValue").equalsIgnoreCase("true") &&
	      					payload.getString("pairingType").equalsIgnoreCase("PIN")) {
					Logger.v(TAG, "Got pairing response with pairingType = pin");
					// The callback gets FALSE, and the result stays SUCCESS when it is returned
					// below.
					complete(false, Boolean.FALSE);
				} else if (object.getString("type").equalsIgnoreCase("registered")) {
					String clientKey = payload.getString("client-key");

					// With no serviceId the key is not saved, but the callback is still completed
					// with TRUE.
					if (null != serviceId) {
						PreferenceStore.setWebosPin(serviceId, clientKey);
					}
					Logger.v(TAG, "Already paired; saving client-key");
					complete(true, Boolean.TRUE);
				}
				else
				{
					result = CommandResult.IGNORE;
				}
			} catch (JSONException e) {
                result = CommandResult.FAILURE;
            }
        	return result;
        }
        return result;
    }

}
