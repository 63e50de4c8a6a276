/*
 * Fetches a device's service description over HTTP and merges it into the given SamsungMsfService.
 * fetchServiceInfo wraps the service in a ServiceInfoCommand, whose action issues a GET to the
 * service URL. A successful reply goes to getJSONFetch_success, which checks that the JSON belongs
 * to the same service, copies name, type, model and network fields onto that same object, and
 * hands it back through onSuccess. An HTTP error, a mismatched id or unparsable JSON ends in
 * onFailure with a GENERIC_ERROR.
 */
package tv.belsario.discovery.msf;

import android.text.Html;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.d.d.devices.SamsungMsfService;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * This class is responsible for retrieving detailed service information for the supplied service.
 */

public class ServiceInfoFetcher {

    public static final String logTag = ServiceInfoFetcher.class.getSimpleName();
    
    /**
     * The caller receives the same SamsungMsfService instance it passed in, updated in place, not
     * a new object.
     */
    public void fetchServiceInfo(SamsungMsfService msfService, ICommandCallback<SamsungMsfService> cb) {
        new ServiceInfoCommand(msfService).setRetries(2).execute(cb);
    }
    
    /**
     * This command sends a GET request to a supplied MSF inApp destination URL.
     * 
     * This command expects the remote service to respond back with a JSON representation of the
     * inApp's latest status.
     * 
     */
    @VisibleForTesting
    class ServiceInfoCommand extends Command<SamsungMsfService> {
        
        /**
         * Both callbacks write to this object, so a caller that still holds it sees the fetched
         * fields once onSuccess has run.
         */
        private SamsungMsfService masterService;
        /**
         * Taken once at construction, so a later change to serviceUrl does not affect this
         * command.
         */
        private String url;
        
        public ServiceInfoCommand(SamsungMsfService msfService) {
            this.masterService = msfService;
            this.url = msfService.serviceUrl;
        }
        
        @Override
        protected void action(final ICommandCallback<SamsungMsfService> callback) {
            
            // Send GET to fetch JSON from the device.
            Logger.v(LOG_TAG, "Fetching service data = " + url);
            AsyncHttp.getInstance().getFast(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                    getJSONFetch_success(masterService, callback, data);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable e) {
                    // Falls back to a fixed text when the client supplies no Throwable, so the
                    // error message is never null.
                    String message = null != e ? e.getLocalizedMessage() : "Unknown error getting MSF service info";
                    Logger.v(ServiceInfoCommand.this.LOG_TAG, "FAILED get to mVideoURL=" + url + " with status=" + statusCode
                            + " and error=" + message);
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", message));
                }
            });
        }
    
        /**
         * When data is null, neither callback is called, so the caller must not wait on a result
         * in that case. A body that does not parse as JSON is reported through onFailure.
         */
        private void getJSONFetch_success(SamsungMsfService masterService, final ICommandCallback<SamsungMsfService> callback, byte[] data) {

            if (null != data) {
                try {
                    
                    // Get JSON object from HTTP response.
                    String jsonContent = new String(data, "UTF-8");
                    Logger.v(LOG_TAG, "response =" + jsonContent);
                    JSONObject jsonService =  new JSONObject(jsonContent);
                    // The device object is required: if the response has no device key,
                    // getJSONObject throws, and the JSONException handler reports onFailure before
                    // any field is copied.
                    JSONObject jsonDevice = jsonService.getJSONObject("device");
                    
                    // Check whether the response we got carries the SID of our service
                    if (!jsonService.optString("id").isEmpty() &&
                            !masterService.sid.equalsIgnoreCase(jsonService.optString("id"))) {
                        // Reached only when the response has a non-empty id that differs from the
                        // service's sid, ignoring case. A missing or empty id passes the check, so
                        // the service is accepted without an id match.
                        Logger.w(LOG_TAG, String.format("FILTERING: Received response with wrong SID! sid=%s, id=%s",
                                masterService.sid, jsonService.optString("id")));
                        if (null != callback) {
                            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "ID mismatch"));
                        }
                        return;
                    }
                    
                    // Retrieve the friendly name.
                    if (jsonService.has("name")) {
                        String name = jsonService.getString("name");
                        // Display names can contain markup or entities, so they are turned into
                        // plain text before being stored.
                        masterService.friendlyName = stripHtml(name);
                    }

                    if (jsonService.has("type")) {
                        masterService.deviceServiceType = jsonService.getString("type");
                    }

                    if (jsonDevice.has("modelName")) {
                        masterService.modelName = jsonDevice.getString("modelName");
                    }

                    if (jsonDevice.has("model")) {
                        masterService.modelNumber = jsonDevice.getString("model");
                    }

                    if (jsonDevice.has("id")) {
                        masterService.deviceId = jsonService.getString("id");
                    }
                    
                    // Runs after the id step, so when a udn is present it overwrites deviceId.
                    if (jsonDevice.has("udn")) {
                        masterService.deviceId = jsonDevice.getString("udn");
                    }

                    // Retrieve device SSID
                    if (jsonDevice.has("ssid")) {
                        masterService.wifiSsid = jsonDevice.getString("ssid");
                    }

                    // Retrieve device wifiMAC
                    if (jsonDevice.has("wifiMac")) {
                        masterService.wifiMac = jsonDevice.getString("wifiMac");
                        // The same wifiMac value is stored in both fields, so either field can be
                        // read later.
                        masterService.macAddress = jsonDevice.getString("wifiMac");
                    }
                    
                    if (jsonDevice.has("ip")) {
                        masterService.internalIp = jsonDevice.getString("ip");
                    }
                    
                    // Recomputes the label only after all fetched fields are set, so the label
                    // reflects the new name and model.
                    masterService.syncLabel();
                    callback.onSuccess(masterService);
                    
                } catch (UnsupportedEncodingException e) {
                    Logger.w(LOG_TAG, Log.getStackTraceString(e));
                    if (null != callback) {
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
                    }
                } catch (JSONException e) {
                    Logger.w(LOG_TAG, Log.getStackTraceString(e));
                    if (null != callback) {
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
                    }
                }
            }
        }
    }
    
    @VisibleForTesting
    String stripHtml(String html) {
        // Html.fromHtml renders the markup, and toString drops the styling and keeps the decoded
        // text. For example, "Living &amp; Room" becomes "Living & Room".
        return Html.fromHtml(html).toString();
    }
}
