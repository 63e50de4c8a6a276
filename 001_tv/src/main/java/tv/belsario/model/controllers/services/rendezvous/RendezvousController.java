/*
 * Registers a pairing between this device and a screen by POSTing a JSON body of the form {"data":
 * {...}} to an RSVP endpoint and reports the outcome as a Boolean through a callback. setRsvp
 * wraps the request in a SetRsvpCommand that allows three retries and executes it. The command's
 * action builds the body from the constructor values plus this device's ID and sends it
 * asynchronously. Only an HTTP 200 whose JSON "status" equals "success" (any case) counts as
 * success; every other outcome reaches onFailure with a BelsarioError.
 */
package tv.belsario.model.controllers.services.rendezvous;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class RendezvousController {

    private final static String TAG = "a";

    private static final String RSVP_URL = "https://staging-rsvp.service.example/screen/set";
    private static final String RSVP_URL_SETTING = "tv.belsario.rsvp.url"; // system property that overrides RSVP_URL
    private static final String DATA_KEY = "data";
    private static final String APP_ID_KEY = "app_id";
    private static final String SCREEN_DEVICE_TYPE_KEY = "screen_device_type";
    private static final String SCREEN_DEVICE_ID_KEY = "screen_device_id";
    private static final String REMOTE_DEVICE_ID_KEY = "remote_device_id";
    private static final String VGA_APPLET_ID_KEY = "vga_applet_id";
    private static final String STATUS_KEY = "status";
    private static final String SUCCESS_VALUE = "success";

    /**
     * appletId may be null, in which case the request carries no vga_applet_id; the retry count of
     * 3 is handed to Command, which decides when an attempt is repeated.
     */
    public void setRsvp(String appId, String appletId, String deviceType, String deviceId, final ICommandCallback<Boolean> commandDidCompleteCallback) {
        new SetRsvpCommand(appId, appletId, deviceType, deviceId).setRetries(3).execute(commandDidCompleteCallback);
    }

    /**
     * Holds the values captured by setRsvp so that each execution of action, including retries,
     * rebuilds the same request from them.
     */
    private class SetRsvpCommand extends Command<Boolean> {

        private String deviceType;
        private String deviceId;

        private String appId;
        private String appletId;

        public SetRsvpCommand(String appId, String appletId, String deviceType, String deviceId) {
            this.appId = appId;
            this.appletId = appletId;
            this.deviceId = deviceId;
            this.deviceType = deviceType;
            Logger.v(LOG_TAG, "DeviceType=" + this.deviceType + " DeviceId=" + deviceId);
        }

        @Override
        protected void action(final ICommandCallback<Boolean> commandCallback) {
            Logger.v(LOG_TAG, "In SetRSVPCommand");
            JSONObject rsvpRequest = new JSONObject();

            try {
                JSONObject dataObject = new JSONObject();

                dataObject.put(APP_ID_KEY, appId);
                dataObject.put(SCREEN_DEVICE_TYPE_KEY, deviceType);
                dataObject.put(SCREEN_DEVICE_ID_KEY, deviceId);
                // The remote device ID is not a parameter but is read from the ConfigManager
                // singleton each time action runs.
                dataObject.put(REMOTE_DEVICE_ID_KEY, ConfigManager.getInstance().getDeviceID());

                // A null appletId leaves the key out entirely rather than sending it with an empty
                // value.
                if (appletId != null) {
                    dataObject.put(VGA_APPLET_ID_KEY, appletId);
                }

                rsvpRequest.put(DATA_KEY, dataObject);

                Logger.v(LOG_TAG, "RSVP request = " + rsvpRequest.toString());
            } catch (JSONException e) {
                commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", e.getLocalizedMessage()));
            }

            // The endpoint is looked up on every attempt, so setting the system property redirects
            // later calls; when the property is unset the built-in RSVP_URL is used.
            AsyncHttp.getInstance().postJSON(System.getProperty(RSVP_URL_SETTING, RSVP_URL), rsvpRequest, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // A null body becomes a null string, which sends the call to the "Incorrect
                    // status code" failure below even when the status is 200.
                    String responseString = response != null ? new String(response) : null;
                    // Only exactly 200 is accepted, so a 201 or 204 reported through onSuccess
                    // still fails.
                    if (statusCode == 200 && responseString != null) {
                        try {
                            Logger.v(LOG_TAG, "Response =" + responseString);
                            JSONObject jsonResponse = new JSONObject(responseString);
                            // getString throws JSONException when "status" is absent, which lands
                            // in the catch below as GENERIC_ERROR.
                            String status = jsonResponse.getString(STATUS_KEY);

                            // The constant is the receiver, and the comparison ignores case, so
                            // "SUCCESS" and "Success" both succeed.
                            if (SUCCESS_VALUE.equalsIgnoreCase(status)) {
                                Logger.v(LOG_TAG, "Success!");
                                commandCallback.onSuccess(true);
                            } else {
                                Logger.v(LOG_TAG, "Got success but got wrong json");
                                commandCallback.onFailure(BelsarioError.newError(
                                        "GENERIC_ERROR", "Received incorrect JSON response"));
                            }
                        } catch (JSONException e) {
                            commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
                        }
                    } else {
                        commandCallback.onFailure(BelsarioError.newError(
                                "COMMAND_FAILED", "Incorrect status code"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Transport-level failures use the throwable's message when one exists and a
                    // fixed text otherwise.
                    commandCallback.onFailure(BelsarioError.newError(
                            "GENERIC_ERROR", throwable != null ? throwable.getLocalizedMessage() : "Unknown error setting RSVP"));
                }
            });
        }
    }

}
