/*
 * Controls one app on a device reached through deviceInfo.serviceUrl, using two transports. Launch
 * commands are queued on a WebSocket channel that the constructor builds once. Availability,
 * running and install checks are HTTP GETs: queryAppState turns each reply into an AppState, and
 * each caller maps that state to a boolean. The app store is opened by an HTTP PUT inside the
 * inner AppStoreLaunchCommand. Every URL is derived from serviceUrl by the URL helpers, which add
 * a trailing slash when it is missing.
 */
package tv.belsario.d.a.b.msf;

import androidx.annotation.NonNull;

import java.net.URI;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.device.control.protocols.base.AppState;
import tv.belsario.device.control.protocols.base.app.AppController;
import tv.belsario.device.control.protocols.base.app.AppStateHelper;
import tv.belsario.command.MetricsListener;
import tv.belsario.command.WebSocketClient;
import tv.belsario.device.control.protocols.msf.launch.LaunchAppCommand;
import tv.belsario.device.control.protocols.msf.launch.LaunchWebAppCommand;
import tv.belsario.d.d.devices.SamsungMsfService;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Controls a Samsung MSF app over HTTP queries and a WebSocket channel to tv.belsario.control.
 */
public class MsfAppController implements AppController
{

    // Member variables
    public static final String TAG = MsfAppController.class.getSimpleName();

    /**
     * Holds the bare app name, not a full URL: getAppUrl inserts it into the applications/ path,
     * and getAppId returns it as the id.
     */
    private String appUrl;
    private AppStateHelper stateHelper;

    private SamsungMsfService deviceInfo;

    /**
     * Each controller has one channel, and every launch command goes through its queue.
     */
    private WebSocketClient channel;

    public MsfAppController(String appUrl, SamsungMsfService deviceInfo)
    {
        this.appUrl = appUrl;
        this.deviceInfo = deviceInfo;
        // The channel is created in the constructor, so deviceInfo.serviceUrl must be set before
        // construction.
        this.channel = new WebSocketClient(getChannelUri(), null);
        // isAppRunning is delegated to this helper, which is built around this controller.
        this.stateHelper = new AppStateHelper(this);
    }

    public void launchAppStore(final ICommandCallback<Boolean> callback)
    {
        Logger.v(TAG, "In cmdLaunchAppStore. URL = " + getAppUrl(appUrl));

        new AppStoreLaunchCommand(getAppUrl(appUrl)).setRetries(3).execute(callback);
    }

    @Override
    public void isAppAvailable(final ICommandCallback<Boolean> callback)
    {
        queryAppState(getAppUrl(appUrl), new ICommandCallback<AppState>() {
            public void handleState(AppState state) {
                // Only NOT_AVAILABLE, which queryAppState also returns for a 404, counts as
                // missing; RUNNING and STOPPED both mean the app exists.
                if (AppState.NOT_AVAILABLE == state)
                    callback.onSuccess(false);
                else
                    callback.onSuccess(true);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // Notify failure info to the callback
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(AppState data) {
                handleState(data);
            }
        });
    }

    /**
     * Return the application Id
     *
     * @return The application Id of the current application
     */
    @Override
    public String getAppId()
    {
        return appUrl;
    }


    /**
     * Check if the application specified is running
     *
     * @param callback
     */
    public void isAppRunning(ICommandCallback<Boolean> callback)
    {
        stateHelper.isAppRunning(callback);
    }


    /**
     * Launch the application specified
     *
     * @param launchParams Information about the application to be launched
     * @param callback
     */
    public void launchApp(HashMap<String, String> launchParams, ICommandCallback<Boolean> callback)
    {
        Logger.v(TAG, "Invoking CommandLaunchApp ...");
        // The callback travels with the queued command, so this method returns before any result
        // is known.
        LaunchAppCommand command = new LaunchAppCommand(appUrl, launchParams, callback);
        this.channel.enqueue(command);
    }

    //
    // Web Application Control
    //
    public void launchWebApp(HashMap<String, String> launchParams, ICommandCallback<Boolean> callback)
    {
        Logger.v(TAG, "Invoking CommandLaunchWebApp ...");
        // Queued the same way as launchApp; only the command type differs, and appUrl is again the
        // bare app name.
        LaunchWebAppCommand command = new LaunchWebAppCommand(appUrl, launchParams, callback);
        this.channel.enqueue(command);

    }

    public void isAppInstalled(final ICommandCallback<Boolean> callback)
    {
        // This checks the webapplication/ endpoint, not the app's own URL. Only RUNNING (running
        // and visible) counts as installed, so STOPPED and NOT_AVAILABLE both give false.
        queryAppState(getWebAppUrl(), new ICommandCallback<AppState>() {
            public void handleState(AppState state) {
                if (AppState.RUNNING == state)
                    callback.onSuccess(true);
                else
                    callback.onSuccess(false);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // Notify failure info to the callback
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(AppState data) {
                handleState(data);
            }
        });
    }

    public void isWebAppRunning(final ICommandCallback<Boolean> callback)
    {
        // Uses the same app URL as isAppAvailable but the stricter mapping: true needs both
        // running and visible in the reply.
        queryAppState(getAppUrl(appUrl), new ICommandCallback<AppState>() {
            public void handleState(AppState state) {
                if (AppState.RUNNING == state)
                    callback.onSuccess(true);
                else
                    callback.onSuccess(false);
            }

            @Override
            public void onFailure(BelsarioError error) {
                // Notify failure info to the callback
                callback.onFailure(error);
            }

            @Override
            public void onSuccess(AppState data) {
                handleState(data);
            }
        });

    }

    /**
     * Maps a GET reply to an AppState. JSON with a running key gives RUNNING or STOPPED, JSON
     * without that key gives NOT_AVAILABLE, and an unparseable body fails. On HTTP failure, a 404
     * gives NOT_AVAILABLE and any other failure fails.
     */
    private void queryAppState(final String url, final ICommandCallback<AppState> callback)
    {

        AsyncHttp.getInstance().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String respStr = new String(response);
                Logger.v(MsfAppController.TAG, "Got response for GET on URL =" + url + " resp=" + respStr);

                AppState appState;

                try {
                    JSONObject responseJson = new JSONObject(respStr);
                    if (responseJson.has("running")) {
                        Logger.v(MsfAppController.TAG, "Found key=running in response");
                        // optBoolean yields false when a key is absent or not convertible to a
                        // boolean, so {"running":true} with no visible key ends as STOPPED.
                        boolean running = responseJson.optBoolean("running");
                        boolean visible = responseJson.optBoolean("visible");

                        if (running && visible) {
                            appState = AppState.RUNNING;
                            Logger.v(MsfAppController.TAG, "Found running=true in response");
                            callback.onSuccess(appState);
                        } else {
                            appState = AppState.STOPPED;
                            Logger.v(MsfAppController.TAG, "Found running=false in response");
                            callback.onSuccess(appState);
                        }

                    } else {
                        // A JSON reply without running is treated as the app not existing rather
                        // than as an error.
                        Logger.e(MsfAppController.TAG, "Got unexpected app state response from mVideoURL=" + url + " json= " + responseJson.toString());
                        callback.onSuccess(AppState.NOT_AVAILABLE);
                    }
                } catch (Exception e) {
                    // A body that is not a JSON object is reported as a failure, not as a state.
                    Logger.v(MsfAppController.TAG, "Got JSON error in parsing response=" + respStr);
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Error parsing MSF app state JSON response"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Logger.v(MsfAppController.TAG, "Got onFailure from async http");
                // A 404 is reported as a successful NOT_AVAILABLE answer, so isAppAvailable and
                // the running checks return false instead of an error.
                if (statusCode == 404) {
                    Logger.v(MsfAppController.TAG, "Returning app not available");
                    callback.onSuccess(AppState.NOT_AVAILABLE);
                } else {
                    // For any other failure, the exception's message is passed on when there is
                    // one.
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", null != e ? e
                            .getLocalizedMessage() : "Unknown MSF error getting app install state"));
                }
            }
        });
    }


    /**
     * Passes the metrics listener on to the control channel.
     *
     * @param metricsListener
     */
    public void setMetricsCallback(@NonNull MetricsListener metricsListener)
    {
        // Only channel traffic can reach the listener; the HTTP requests in this class do not go
        // through the channel.
        this.channel.setMetricsCallback(metricsListener);
    }




    ////////////////////////////////////////////
    // URL Utils


    private String getHttpBaseUrl()
    {
        String httpBaseUrl = deviceInfo.serviceUrl;
        if (!httpBaseUrl.endsWith("/"))
        {
            httpBaseUrl = httpBaseUrl + "/";
        }
        return httpBaseUrl;
    }

    private String getWsBaseUrl()
    {
        String wsBaseUrl = deviceInfo.serviceUrl.replaceFirst("http://", "ws://");

        if (!wsBaseUrl.endsWith("/"))
        {
            wsBaseUrl = wsBaseUrl + "/";
        }
        return wsBaseUrl;
    }

    /**
     * URI.create throws IllegalArgumentException on malformed text, and because this runs from the
     * constructor, a bad serviceUrl stops the controller from being built.
     */
    private URI getChannelUri()
    {
        return URI.create(getWsBaseUrl() + "channels/" + "tv.belsario.control");
    }

    private String getWebAppUrl()
    {
        return getHttpBaseUrl() + "webapplication/";
    }

    private String getAppUrl(String appName)
    {
        return getHttpBaseUrl() + "applications/" + appName + "/";
    }



    ///////////////////////////////////////////////////////
    // AppStoreLaunchCommand

    /**
     * Launches the app store by sending an HTTP PUT to the app URL
     * and parsing the response for the result
     */
    private class AppStoreLaunchCommand extends Command<Boolean>
    {
        /**
         * Shadows the outer appUrl: here it is the full applications URL, not the bare app name.
         */
        String appUrl;

        AppStoreLaunchCommand(String appUrl)
        {
            this.appUrl = appUrl;
        }

        @Override
        protected void action(final ICommandCallback<Boolean> callback)
        {
            // The reply body, not just a successful response, decides whether the launch counts as
            // done.
            AsyncHttp.getInstance().put(appUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String respStr = new String(response);
                    Logger.v(AppStoreLaunchCommand.this.LOG_TAG, "Got response for PUT on URL = " + appUrl + " response = " + respStr);

                    JSONObject responseJson = null;

                    try {
                        // A parse failure is only logged; responseJson stays null and the
                        // plain-text check below takes over.
                        responseJson = new JSONObject(respStr);
                    } catch (JSONException e) {
                        Logger.v(AppStoreLaunchCommand.this.LOG_TAG, "Unable to coerce response to JSONObject");
                    }

                    try {
                        if (null == responseJson) {
                            // In the plain-text fallback, any body containing "true" in any letter
                            // case counts as launched, e.g. "TRUE" or "launched: true".
                            Boolean launched = respStr.toLowerCase().contains("true");

                            Logger.v(AppStoreLaunchCommand.this.LOG_TAG, "App Store launched: " + launched);

                            callback.onSuccess(launched);
                        } else {
                            if (responseJson.has("ok")) {
                                Logger.v(AppStoreLaunchCommand.this.LOG_TAG, "Found key=ok in response");
                                // getString turns a boolean into its text, so both ok:true and
                                // ok:"TRUE" pass the case-insensitive compare.
                                boolean ok = responseJson.getString("ok").equalsIgnoreCase("true");
                                if (ok) {
                                    Logger.v(AppStoreLaunchCommand.this.LOG_TAG, "App Store launched: ok=true in response");
                                    callback.onSuccess(true);
                                } else {
                                    Logger.v(AppStoreLaunchCommand.this.LOG_TAG, "App Store launched: ok=false in response");
                                    callback.onSuccess(false);
                                }
                            } else {
                                // Valid JSON without an ok key is treated as not launched rather
                                // than as an error.
                                callback.onSuccess(false);
                            }

                        }
                    } catch (Exception e) {
                        // Any exception thrown while reading the reply is reported as a failure
                        // instead of a result.
                        Logger.v(AppStoreLaunchCommand.this.LOG_TAG, "Got JSON error in parsing response=" + respStr);
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Error parsing MSF launch app store JSON response"));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable e) {
                    Logger.v(AppStoreLaunchCommand.this.LOG_TAG, "Got failure on LaunchAppStore command");
                    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", null != e ? e
                            .getLocalizedMessage() : "Unknown MSF error launching app store"));
                }
            });
        }
    } // AppStoreLaunchCommand
} // MsfAppController
