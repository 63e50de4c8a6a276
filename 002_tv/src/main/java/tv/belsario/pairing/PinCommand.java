package tv.belsario.pairing;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.command.WebSocketCommand.CommandResult;
import tv.belsario.keystore.PreferenceStore;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PinCommand extends SocketCommand<Boolean>
{
    public static final String TAG = PinCommand.class.getSimpleName();
    /**
     * Key under which the client-key is saved, so setServiceId has to be called before the
     * "registered" message arrives.
     */
    private String serviceId = null;
    /**
     * PIN text sent as payload "pin".
     */
    private String pin;

    
    public PinCommand(
    		String pin,
    		ICommandCallback<Boolean> callback)
    {
        super(callback);
        this.pin = pin;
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

        try
        {
        	request.put("type", "request");
            request.put("uri", "ssap://pairing/setPin");
            payload.put("pin", pin);
            request.put("payload", payload);
            return request;
        }
        catch (JSONException e)
        {
        	// The callback is failed and null returned, so the caller must not send.
        	fail(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            return null;
       
        }
    }
    
    @Override
    public CommandResult processResponse(JSONObject object)
    {
    	Logger.v(TAG, "In handleJSONResponse type="+object.optString("type"));

        // Uses checkResponse(true, false, ...), the same flags as HelloCommand and unlike
        // RegisterCommand's (false, false).
        CommandResult result = super.checkResponse(true, false, object);
       
        if(result == CommandResult.IGNORE)
        {
        	return result;
        }
        else if(result == CommandResult.FAILURE)
        {
        	try
            {
        	  // getString throws when the reply has no "error" field, which is caught below and
        	  // fails the callback with its message.
        	  String error = object.getString("error");
        	  if(error!=null && error.equalsIgnoreCase("500 Application error"))
              {
        		  Logger.v(TAG, "Pin entry failed");
        		  complete(false, Boolean.FALSE);
        		  // The callback gets FALSE for the rejected PIN, but the caller is given SUCCESS
        		  // rather than FAILURE.
        		  return CommandResult.SUCCESS;
              }
        	  else if(error!=null && error.equalsIgnoreCase("403 User denied access"))
              {
        		  Logger.v(TAG, "Ignoring redundant message - "+error);
        		  // This error does not complete the callback, so the command keeps waiting for a
        		  // later message.
        		  return CommandResult.IGNORE;
        		  
              }
        	else {
        		 Logger.v(TAG, "Got unknown error during confirm pairing");
                 // Here the callback is failed, and FAILURE is returned after the try block.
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
				// A missing payload throws and turns the result into FAILURE without completing
				// the callback.
				JSONObject payload = object.getJSONObject("payload");
				if (object.getString("type").equalsIgnoreCase("response") && payload.getString("returnValue").equalsIgnoreCase("true")) {
					Logger.v(TAG, "[Confirm Pairing] : got success response to send pin");
					// The setPin acknowledgement alone does not finish pairing, so IGNORE keeps
					// the command waiting for the "registered" message.
					return CommandResult.IGNORE;
				} else if (object.getString("type").equalsIgnoreCase("registered")) {
					String clientKey = payload.getString("client-key");
					// The stored key is what RegisterCommand reads back with getWebosPin for the
					// same serviceId when it builds its next request.
					PreferenceStore.setWebosPin(serviceId, clientKey);
					Logger.v(TAG, "[Confirm Pairing] : paired successfully; saving client-key with serviceId="+serviceId);
					// The result stays SUCCESS and is returned just below.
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
