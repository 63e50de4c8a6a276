/*
 * Drives an app on a TV through an MSF service whose base address comes from
 * SamsungMsfService.serviceUrl. Status queries GET either applications/<appId>/ or
 * webapplication/, and fetchAppState turns the reply into RUNNING, STOPPED or NOT_AVAILABLE, which
 * the public check methods reduce to a Boolean. Opening the app store is an HTTP PUT run as a
 * Command with three retries. Starting the app or web app instead queues a command on a
 * WsCommandProcessor whose WebSocket URI is fixed at construction. The controller is also the
 * AppInstallStatusSource handed to its own AppInstallPoller, which startAppInstallPolling starts.
 */
package tv.belsario.model.controllers.services.samsungmsf;

import androidx.annotation.NonNull;

import java.net.URI;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.status.AppStatus;
import tv.belsario.model.controllers.services.common.pollappinstall.AppInstallPoller;
import tv.belsario.model.controllers.services.common.pollappinstall.AppInstallStatusSource;
import tv.belsario.model.controllers.services.common.wsprocessor.WsCommandProcessor;
import tv.belsario.model.controllers.services.common.wsprocessor.WsMetricsListener;
import tv.belsario.model.controllers.services.samsungmsf.commands.AppStartCommand;
import tv.belsario.model.controllers.services.samsungmsf.commands.WebAppStartCommand;
import tv.belsario.model.types.services.SamsungMsfService;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SamsungMsfController implements AppInstallStatusSource {

    public final static String TAG = "a";

    /**
     * App info
     */

    private String appId;

    /**
     * Protocol info
     */

    private WsCommandProcessor processor;
    private SamsungMsfService service;
    private AppInstallPoller poller;

    /**
     * service must be assigned before processor is created, because getWebSocketUri reads
     * service.serviceUrl; the URI is computed once, so a later change to serviceUrl does not reach
     * the processor.
     */
    public SamsungMsfController(String appId, SamsungMsfService samsungMsfService) {

        this.appId = appId;
        this.service = samsungMsfService;
        this.processor = new WsCommandProcessor(getWebSocketUri(), null);
        this.poller = new AppInstallPoller(this);

    }

    /**
     * Extraction methods
     */

    private String getBaseUrl() {
        String baseUrl = service.serviceUrl;
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return baseUrl;
    }

    private String getWebSocketBaseUrl() {
        String baseUrl = service.serviceUrl.replaceFirst("http://", "ws://");
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        return baseUrl;
    }

    private URI getWebSocketUri() {
        String wsUri = getWebSocketBaseUrl() + "channels/" + "tv.belsario.control";
        return URI.create(wsUri);
    }

    private String getApplicationsUrl(String appId) {
        return getBaseUrl() + "applications/" + appId + "/";
    }

    private String getWebApplicationUrl() {
        return getBaseUrl() + "webapplication/";
    }

    /**
     * App state fetcher
     */
    private void fetchAppState(final String URL, final ICommandCallback<AppStatus> commandCallback) {

        // Results map as follows: a JSON reply with "running" gives RUNNING or STOPPED, a JSON
        // reply without it gives NOT_AVAILABLE, unparsable JSON fails, HTTP 404 gives
        // NOT_AVAILABLE as a success, and other HTTP failures fail.
        AsyncHttp.getInstance().get(URL, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String responseString = new String(response);
                Logger.v(TAG, "Got response for GET on URL =" + URL + " resp=" + responseString);

                try {
                    JSONObject jsonResponse = new JSONObject(responseString);
                    if (jsonResponse.has("running")) {

                        Logger.v(TAG, "Found key=running in response");

                        // optBoolean yields false when a key is absent or cannot be read as a
                        // boolean, so a missing "visible" counts as false.
                        boolean installed = jsonResponse.optBoolean("running");
                        boolean visible = jsonResponse.optBoolean("visible");

                        // Both flags must hold for RUNNING, so {"running":true,"visible":false}
                        // reports STOPPED.
                        if (installed == true && visible == true) {
                            Logger.v(TAG, "Found running=true in response");
                            commandCallback.onSuccess(AppStatus.RUNNING);
                        } else {
                            Logger.v(TAG, "Found running=false in response");
                            commandCallback.onSuccess(AppStatus.STOPPED);

                        }
                    } else {
                        Logger.e(TAG, "Got unexpected app state response from mVideoURL=" + URL + " json= " + jsonResponse.toString());
                        commandCallback.onSuccess(AppStatus.NOT_AVAILABLE);
                    }

                } catch (Exception e) {
                    Logger.v(TAG, "Got JSON error in parsing response=" + responseString);
                    commandCallback.onFailure(BelsarioError.newError(
                            "GENERIC_ERROR",
                            "Error parsing MSF app state JSON response"));
                    return;
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                Logger.v(TAG, "Got onFailure from async http");
                // A 404 is treated as an answer ("not installed") rather than an error, so
                // checkInstalled reports false instead of failing.
                if (statusCode == 404) {
                    Logger.v(TAG, "Returning app not available");
                    commandCallback.onSuccess(AppStatus.NOT_AVAILABLE);
                } else {
                    commandCallback.onFailure(BelsarioError.newError(
                            "GENERIC_ERROR",
                            throwable != null ? throwable.getLocalizedMessage() : "Unknown MSF error getting app install state"));
                }
            }
        });
    }

    /**
     * App install commands
     */
    @Override
    public void checkInstalled(final ICommandCallback<Boolean> commandDidCompleteCallback) {

        String appStateURL = getApplicationsUrl(appId);

        fetchAppState(appStateURL, new ICommandCallback<AppStatus>() {

            @Override
            public void onSuccess(AppStatus status) {
                // Any status other than NOT_AVAILABLE, including STOPPED, counts as installed;
                // errors pass through unchanged.
                if (AppStatus.NOT_AVAILABLE == status) {
                    commandDidCompleteCallback.onSuccess(false);
                } else {
                    commandDidCompleteCallback.onSuccess(true);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                commandDidCompleteCallback.onFailure(error);
            }
        });
    }

    @Override
    public String getAppId() {
        return appId;
    }

    /**
     * App Install methods
     */
    public void startAppInstallPolling(final ICommandCallback<Boolean> commandDidCompleteCallback) {
        poller.startPolling(commandDidCompleteCallback);
    }

    public void launchAppStore(final ICommandCallback<Boolean> commandDidCompleteCallback) {
        // The PUT goes to the same applications/<appId>/ URL that the state checks GET.
        String appStoreUrl = getApplicationsUrl(appId);

        Logger.v(TAG, "In cmdLaunchAppStore. URL = " + appStoreUrl);
        new LaunchAppStoreCommand(appStoreUrl).setRetries(3).execute(commandDidCompleteCallback);
    }

    public void isWebAppRunning(final ICommandCallback<Boolean> commandDidCompleteCallback) {

        String appStateURL = getWebApplicationUrl();

        fetchAppState(appStateURL, new ICommandCallback<AppStatus>() {

            @Override
            public void onSuccess(AppStatus status) {
                // STOPPED and NOT_AVAILABLE both report false here; only request or parse errors
                // reach onFailure.
                if (AppStatus.RUNNING == status) {
                    commandDidCompleteCallback.onSuccess(true);
                } else {
                    commandDidCompleteCallback.onSuccess(false);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                commandDidCompleteCallback.onFailure(error);
            }
        });

    }

    /**
     * App start commands
     */
    public void launchApp(HashMap<String, String> parmMap,
            final ICommandCallback<Boolean> commandDidCompleteCallback) {

        Logger.v(TAG, "Invoking CommandLaunchApp ...");
        // Nothing is sent from here: the command carries the callback and is queued on the
        // WebSocket processor, so completion is reported through that command rather than by this
        // method.
        AppStartCommand command = new AppStartCommand(appId, parmMap,
                commandDidCompleteCallback);
        processor.addCommand(command);
    }

    public void launchWebApp(HashMap<String, String> parmMap,
            final ICommandCallback<Boolean> commandDidCompleteCallback) {

        Logger.v(TAG, "Invoking CommandLaunchWebApp ...");
        WebAppStartCommand command = new WebAppStartCommand(appId, parmMap,
                commandDidCompleteCallback);
        processor.addCommand(command);
    }

    public void isAppRunning(final ICommandCallback<Boolean> commandDidCompleteCallback) {
        String appStateURL = getApplicationsUrl(appId);

        fetchAppState(appStateURL, new ICommandCallback<AppStatus>() {

            @Override
            public void onSuccess(AppStatus status) {
                // Same mapping as isWebAppRunning, but checked against this app's applications
                // URL.
                if (AppStatus.RUNNING == status) {
                    commandDidCompleteCallback.onSuccess(true);
                } else {
                    commandDidCompleteCallback.onSuccess(false);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                commandDidCompleteCallback.onFailure(error);
            }
        });
    }

    private class LaunchAppStoreCommand extends Command<Boolean> {

        String launchAppStoreUrl;

        LaunchAppStoreCommand(String launchAppStoreURL) {
            launchAppStoreUrl = launchAppStoreURL;
        }

        @Override
        protected void action(final ICommandCallback<Boolean> commandDidCompleteCallback) {

            // The PUT carries no request body; the reply decides the Boolean result.
            AsyncHttp.getInstance().put(launchAppStoreUrl, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String responseString = new String(response);

                    Logger.v(LOG_TAG, "Got response for PUT on URL = " + launchAppStoreUrl + " response = " + responseString);

                    try {
                        // A reply that is not JSON is judged by text: any body containing "true"
                        // in any case, e.g. "True", gives true, otherwise false.
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(responseString);
                        } catch (JSONException exception) {
                            Logger.v(LOG_TAG, "Unable to coerce response to JSONObject");
                        }

                        if (jsonResponse == null) {
                            Boolean launched = responseString.toLowerCase().contains("true");
                            Logger.v(LOG_TAG, "App Store launched: " + launched);
                            commandDidCompleteCallback.onSuccess(launched);
                        } else {
                            // A JSON reply without "ok" reports false as a success rather than as
                            // a failure.
                            if (jsonResponse.has("ok")) {

                                Logger.v(LOG_TAG, "Found key=ok in response");

                                // Only a value that reads as "true" in any case counts as
                                // launched; any other value reports false.
                                if (jsonResponse.getString("ok").equalsIgnoreCase("true")) {
                                    Logger.v(LOG_TAG, "App Store launched: ok=true in response");
                                    commandDidCompleteCallback.onSuccess(true);
                                } else {
                                    Logger.v(LOG_TAG, "App Store launched: ok=false in response");
                                    commandDidCompleteCallback.onSuccess(false);
                                }
                            } else {
                                commandDidCompleteCallback.onSuccess(false);
                            }
                        }
                    } catch (Exception e) {
                        Logger.v(LOG_TAG, "Got JSON error in parsing response=" + responseString);
                        commandDidCompleteCallback.onFailure(BelsarioError.newError(
                                "GENERIC_ERROR",
                                "Error parsing MSF launch app store JSON response"));
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                    Logger.v(LOG_TAG, "Got failure on LaunchAppStore command");
                    commandDidCompleteCallback.onFailure(BelsarioError.newError(
                            "GENERIC_ERROR",
                            throwable != null ? throwable.getLocalizedMessage() : "Unknown MSF error launching app store"));
                }
            });
        }
    }

    /**
     * MSF Command Metric Push
     */
    public void setMetricsListener(@NonNull WsMetricsListener wsMetricsListener) {
        // Metrics come from the WebSocket command processor, so this only forwards the listener to
        // it.
        processor.setMetricsListener(wsMetricsListener);
    }
}
