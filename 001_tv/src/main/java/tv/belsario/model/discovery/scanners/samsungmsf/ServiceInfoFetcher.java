/*
 * Fetches an MSF service's JSON description over HTTP and copies its fields into the
 * SamsungMsfService it was given. fetch wraps the request in a FetchServiceInfoCommand set with
 * setRetries(2), whose action issues a GET to the service's serviceUrl and reports through the
 * caller's ICommandCallback. A reply counts as success only when it parses, holds a "device"
 * object and has an "id" that does not contradict the service's sid. Parse errors, an id mismatch
 * and HTTP failures go to onFailure.
 */
package tv.belsario.model.discovery.scanners.samsungmsf;

import android.text.Html;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.types.services.SamsungMsfService;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Fetches the JSON service info of an MSF service and fills it into the service.
 */
public class ServiceInfoFetcher {
    public static final String TAG = "a";
    public void fetch(SamsungMsfService service, ICommandCallback<SamsungMsfService> serviceCallback) {
        FetchServiceInfoCommand command = new FetchServiceInfoCommand(service);
        // setRetries returns the command, so configuring and executing chain in one statement; the
        // caller's callback is passed through unchanged.
        command.setRetries(2).execute(serviceCallback);
    }
    /**
     * Turns HTML entities and markup in the device name into plain text, for example "Den &amp;
     * Hall" becomes "Den & Hall".
     */
    @VisibleForTesting
    String decodeHtml(String s) {
        return Html.fromHtml(s).toString();
    }
    @VisibleForTesting
    class FetchServiceInfoCommand extends Command<SamsungMsfService> {
        private SamsungMsfService service;
        /**
         * The URL is read once here, so later changes to service.serviceUrl do not change the
         * request.
         */
        private String serviceUrl;
        public FetchServiceInfoCommand(SamsungMsfService service) {
            this.service = service;
            this.serviceUrl = service.serviceUrl;
        }
        @Override
        protected void action(final ICommandCallback<SamsungMsfService> commandCallback) {
            Logger.v(LOG_TAG, "Fetching service data = " + serviceUrl);
            // The reply fills the same service object that was passed to fetch, and that object is
            // what onSuccess hands back.
            AsyncHttp.getInstance().getFast(serviceUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] response) {
                    // basic sanity check against a missing response body
                    if (null != response) {
                        try {

                            // UTF-8 is a standard charset, so the UnsupportedEncodingException
                            // branch is not expected to run in practice.
                            String strResponse = new String(response, "UTF-8");
                            // LOG_TAG is inherited from the command and is reached through
                            // FetchServiceInfoCommand.this from inside the anonymous handler.
                            Logger.v(FetchServiceInfoCommand.this.LOG_TAG,
                                    "response =" + strResponse);
                            // Without a "device" object, getJSONObject throws and the catch
                            // reports a failure to the callback.
                            JSONObject jResponse = new JSONObject(strResponse);
                            JSONObject jDevice = jResponse
                                    .getJSONObject("device");

                            // check if the id in the response matches the sid of the service
                            if (!jResponse.optString("id").isEmpty() &&
                                    !service.sid.equalsIgnoreCase(jResponse
                                            .optString("id"))) {
                                // Example: sid "abc" with id "ABC" passes the check above; id
                                // "abd" lands here, and an empty or missing id never does.
                                Logger.w(FetchServiceInfoCommand.this.LOG_TAG, String.format("FILTERING: Received response with wrong SID! sid=%s, id=%s", service.sid, jResponse.optString("id")));
                                if (commandCallback != null) {
                                    commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "ID mismatch"));
                                }
                                return;
                            }

                            // Each field is copied only when its key is present, so values the
                            // service already had stay when the reply leaves them out. name, type
                            // and id are read from the top level, the rest from the device object.
                            if (jResponse.has("name"))
                                service.friendlyName = decodeHtml(jResponse.getString("name"));

                            if (jResponse.has("type"))
                                service.deviceServiceType = jResponse.getString("type");

                            if (jDevice.has("modelName"))
                                service.modelName = jDevice
                                        .getString("modelName");

                            if (jDevice.has("model"))
                                service.modelNumber = jDevice.getString("model");

                            // The key test is on the device object, but the value is read from the
                            // top-level reply.
                            if (jDevice.has("id"))
                                service.deviceId = jResponse.getString("id");

                            // Written after "id", so when both keys exist "udn" is the value kept
                            // in service.deviceId.
                            if (jDevice.has("udn"))
                                service.deviceId = jDevice.getString("udn");

                            if (jDevice.has("ssid"))
                                service.wifiSsid = jDevice.getString("ssid");

                            if (jDevice.has("wifiMac")) {
                                service.wifiMac = jDevice
                                        .getString("wifiMac");
                                service.wifiBssid = jDevice
                                        .getString("wifiMac");
                            }

                            if (jDevice.has("ip"))
                                service.ipAddress = jDevice
                                        .getString("ip");

                            // Called after every field is written, just before the service goes
                            // back to the caller.
                            service.resetInternalMapId();

                            commandCallback.onSuccess(service);

                        } catch (UnsupportedEncodingException e) {
                            Logger.w(FetchServiceInfoCommand.this.LOG_TAG,
                                    Log.getStackTraceString(e));
                            commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
                        } catch (JSONException e) {
                            Logger.w(FetchServiceInfoCommand.this.LOG_TAG,
                                    Log.getStackTraceString(e));
                            commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
                        }
                    }
                }

                @Override
                public void onFailure(int status, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    // Used when the HTTP layer supplies no Throwable.
                    String errorDesc = "Unknown error getting MSF service info";
                    if (error != null) {
                        errorDesc = error.getLocalizedMessage();
                    }

                    Logger.v(FetchServiceInfoCommand.this.LOG_TAG,
                            "FAILED get to mVideoURL=" + serviceUrl + " with status=" + status + " and error=" + errorDesc);

                    // Every kind of failure reaches the caller as a GENERIC_ERROR, with the
                    // message as its only detail.
                    commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", errorDesc));
                }

            });
        }
    }

}
