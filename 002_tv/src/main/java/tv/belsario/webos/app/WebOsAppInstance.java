/*
 * Drives a TV's app install and launch flow over one shared WebSocket client, whose secure and
 * plain endpoints are built in the constructor from the device IP. Pairing, app listing, launching
 * and foreground checks each wrap a command, enqueue it on that client and deliver the result
 * through the caller's callback. Longer flows chain callbacks. Launching the store waits for the
 * store to reach the foreground, then adds a configured delay. Confirming an install sends two
 * keys through a pointer socket path obtained from the TV, each over a fresh key sender. A metrics
 * listener set later is shared with the client and with every key sender built after it is set.
 */
package tv.belsario.webos.app;

import androidx.annotation.NonNull;

import java.net.URI;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.services.common.pollappinstall.AppInstallStatusSource;
import tv.belsario.model.controllers.services.common.pollappinstall.AppInstallPoller;
import tv.belsario.command.MetricsListener;
import tv.belsario.command.WebSocketClient;
import tv.belsario.pairing.CheckPairingCommand;
import tv.belsario.pairing.ForegroundAppCommand;
import tv.belsario.pairing.HelloCommand;
import tv.belsario.pairing.LaunchAppCommand;
import tv.belsario.pairing.LaunchWebAppCommand;
import tv.belsario.pairing.ListAppsCommand;
import tv.belsario.pairing.PinCommand;
import tv.belsario.pairing.PointerSocketCommand;
import tv.belsario.pairing.RegisterCommand;
import tv.belsario.devices.control.platforms.webos.commands.store.AppStorePoller;
import tv.belsario.devices.control.platforms.webos.commands.store.CommandLaunchAppStore;
import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.keystore.PreferenceStore;
import tv.belsario.helpers.TrustManagerProvider;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ExponentialRetriesCommand;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Acts as the install status source for its own poller: checkInstalled lists apps for appStoreId,
 * and getAppId returns that same id.
 */
public class WebOsAppInstance implements AppInstallStatusSource {

    public static final String LOG_TAG = WebOsAppInstance.class.getSimpleName();

    /**
     * The ports pair with the schemes: 3000 with ws and 3001 with wss. buildUrl also uses all four
     * values as the substrings it searches for and replaces.
     */
    public static final String WS_SCHEME = "ws";
    public static final String WSS_SCHEME = "wss";
    public static final String WS_PORT = "3000";
    public static final String WSS_PORT = "3001";

    private ScreenDeviceConfig screenDeviceConfig;
    private String appStoreId;
    private DeviceInfo webOsDevice;
    private WebSocketClient webSocketClient;
    private AppInstallPoller appInstallChecker;
    /**
     * Null until setMetricsCallback is called. It is read each time a key sender is built.
     */
    private MetricsListener metricsReporter;
    /**
     * Set once in the constructor from the constants. sendKeyWithMouseController uses them to
     * rewrite the pointer socket path into a secure URI and a plain URI.
     */
    private final String secureScheme;
    private final String securePort;
    private final String plainScheme;
    private final String plainPort;

    public WebOsAppInstance(ScreenDeviceConfig screenDeviceConfig,
                            DeviceInfo webOsServiceInstance) {
        this.screenDeviceConfig = screenDeviceConfig;
        // This single id is used for the store launch, the install check, both launch commands and
        // the current-app foreground check.
        this.appStoreId = screenDeviceConfig.mAppStoreId;
        this.webOsDevice = webOsServiceInstance;

        secureScheme = WSS_SCHEME;
        securePort = WSS_PORT;
        plainScheme = WS_SCHEME;
        plainPort = WS_PORT;

        URI secureUri = createUri(secureScheme, securePort);
        URI plainUri = createUri(plainScheme, plainPort);

        webSocketClient = new WebSocketClient(secureUri, plainUri);
        webSocketClient.setTrustManagers(TrustManagerProvider.createTrustManagers());

        // Passes this instance to the poller as its status source, which is why checkInstalled and
        // getAppId are overrides.
        appInstallChecker = new AppInstallPoller(this);

        Logger.v(LOG_TAG, "WebOsServiceInstance = " + webOsServiceInstance.toDetailString());
    }

    /**
     * The reply reaches the callback as a JSONObject, with no parsing here.
     */
    public void getDeviceInfo(final ICommandCallback<JSONObject> callback) {
        HelloCommand cmd = new HelloCommand(callback);
        webSocketClient.enqueue(cmd);
    }

    /**
     * Looks up the key saved for webOsDevice.serviceUuid. The log prints [hidden] in place of the
     * key itself.
     */
    public void reconfirmPairing(final ICommandCallback<Boolean> callback) {
        String clientKey = PreferenceStore.getWebosPin(webOsDevice.serviceUuid);
        Logger.v(LOG_TAG, "Reconfirm pairing - client key " + (null != clientKey ? "[hidden]" : "null"));

        // Nothing is enqueued for a null, empty or "NONE" (any case) key, and the callback then
        // receives success with FALSE.
        if ((null != clientKey) && (!(clientKey.isEmpty()) && (!clientKey.equalsIgnoreCase("NONE")))) {
            CheckPairingCommand cmd = new CheckPairingCommand(callback);
            cmd.clientKey = clientKey;
            webSocketClient.enqueue(cmd);
        } else {
            callback.onSuccess(Boolean.FALSE);
        }
    }

    /**
     * requestPairing starts registration, and sendKey submits the given key through a PinCommand.
     * Both are tagged with the same service UUID.
     */
    public void requestPairing(final ICommandCallback<Boolean> callback) {
        RegisterCommand cmd = new RegisterCommand(callback);
        cmd.setServiceId(webOsDevice.serviceUuid);
        webSocketClient.enqueue(cmd);
    }

    public void sendKey(String key, final ICommandCallback<Boolean> callback) {
        PinCommand cmd = new PinCommand(key, callback);
        cmd.setServiceId(webOsDevice.serviceUuid);
        webSocketClient.enqueue(cmd);
    }

    /**
     * Runs three stages in sequence: launch the store, poll until it is in the foreground, then
     * wait before reporting success. A failure in either of the first two stages goes straight to
     * the caller and ends the chain.
     */
    public void launchAppStore(final ICommandCallback<Boolean> callback) {

        startAppStoreLaunch(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                pollAppStore(new ICommandCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {

                        // Reads the wait from
                        // controllerInfo.postAppStoreLaunchWaitTimeInMilliseconds in the device
                        // config JSON, with 4000 as the default. The int result is widened to long
                        // for the delay.
                        long waitTime = JSONReader.getInteger(screenDeviceConfig.mJson,
                                "controllerInfo.postAppStoreLaunchWaitTimeInMilliseconds",
                                4000);

                        Logger.v(LOG_TAG, "Delaying success for time (msecs) = "+waitTime);

                        // Success is delivered on the UI thread after the delay and carries the
                        // poller's result.
                        AsyncManager.runOnUIDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.v(LOG_TAG, "Calling launch app store success");
                                callback.onSuccess(result);
                            }
                        }, waitTime);
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        callback.onFailure(error);
                    }
                });
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    public void startAppStoreLaunch(final ICommandCallback<Boolean> callback) {

        Logger.v(LOG_TAG, "Launching app store");

        CommandLaunchAppStore cmd = new CommandLaunchAppStore(webSocketClient, appStoreId);
        // Configured for 3 retries and a 30000 ms timeout.
        cmd.setRetries(3).setTimeout(30000L);

        cmd.execute(callback);
    }

    private void pollAppStore(final ICommandCallback<Boolean> callback) {

        Logger.v(LOG_TAG, "Polling for app store in foreground");

        AppStorePoller poller = new AppStorePoller(webSocketClient);

        // Wraps the foreground poller in a retry command set to 45 retries, a delay multiplier of
        // 1 and a 30000 ms timeout.
        ExponentialRetriesCommand cmd = new ExponentialRetriesCommand(poller);
        cmd.setRetryDelayMultiplier(1);
        cmd.setTimeout(30000L);
        cmd.setRetries(45);

        cmd.execute(callback);
    }

    /**
     * Confirmation sends key 0 followed by ENTER. ENTER is sent whether or not the first key
     * succeeded, and the caller receives ENTER's outcome.
     */
    public void confirmAppInstall(final ICommandCallback<Boolean> callback) {

        Logger.v(LOG_TAG, "Confirming app install");

        wakeUpScreen(true, callback);
    }

    @Override
    public void checkInstalled(final ICommandCallback<Boolean> callback) {
        ListAppsCommand cmd = new ListAppsCommand(appStoreId, callback);
        webSocketClient.enqueue(cmd);
    }

    @Override
    public String getAppId() {
        return (appStoreId);
    }

    /**
     * Delegates to appInstallChecker, which was created in the constructor with this instance as
     * its source.
     */
    public void pollInstallSuccess(final ICommandCallback<Boolean> callback) {

        Logger.v(LOG_TAG, "Polling for app install success");

        appInstallChecker.startPolling(callback);
    }

    /**
     * launchApp and launchWebApp differ only in the command type. Both target appStoreId and hand
     * params to the command.
     */
    public void launchApp(final HashMap<String, String> params, final ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, "Invoking CommandLaunchApp ...");

        LaunchAppCommand cmd = new LaunchAppCommand(appStoreId, params, callback);
        webSocketClient.enqueue(cmd);
    }

    public void launchWebApp(final HashMap<String, String> params, final ICommandCallback<Boolean> callback) {
        Logger.v(LOG_TAG, "Invoking CommandLaunchWebApp ...");

        LaunchWebAppCommand cmd = new LaunchWebAppCommand(appStoreId, params, callback);
        webSocketClient.enqueue(cmd);
    }

    /**
     * Reports, through isAppRunning, whether the fixed id below is the foreground app.
     */
    public void launchRedirectApp(final ICommandCallback<Boolean> callback) {
        isAppRunning("com.lgsmartplatform.redirect.clasptvlg", callback);
    }

    public void isCurrentAppRunning(final ICommandCallback<Boolean> callback) {
        isAppRunning(appStoreId, callback);
    }

    public void isAppRunning(final String appId, final ICommandCallback<Boolean> callback) {

        ForegroundAppCommand cmd = new ForegroundAppCommand(new ICommandCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // The app counts as running only when the foreground id equals appId, ignoring
                // case. For example, result MyApp with appId myapp gives TRUE, while NONE or null
                // gives FALSE. Both outcomes arrive as onSuccess; only a command failure reaches
                // onFailure.
                boolean isRunning = (null != result && !result.equalsIgnoreCase("NONE") && result.equalsIgnoreCase(appId));
                if (isRunning) {
                    Logger.d(LOG_TAG, "App is running with id = " + appId);
                    callback.onSuccess(Boolean.TRUE);
                } else {
                    Logger.d(LOG_TAG, "App is not running with id = " + appId);
                    callback.onSuccess(Boolean.FALSE);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                // A null error gets a fallback log message, but the null is still forwarded to the
                // caller.
                String msg = (null != error ? error.getLocalizedMessage() : "Unknown error");
                Logger.e(LOG_TAG, "Failed to verify running state of the app = " + appId + " error = " + msg);
                callback.onFailure(error);
            }
        });
        webSocketClient.enqueue(cmd);
    }

    private void wakeUpScreen(final boolean b, final ICommandCallback<Boolean> callback) {

        // Passes b as true, so ENTER always follows key 0.
        sendWakeup("0", b, callback); //WAKEUP

    }

    /**
     * With b true, ENTER is sent after the first key whether that key succeeded or failed, and the
     * caller sees only ENTER's outcome. So a failed first key can still end in success. With b
     * false, the first key's outcome is passed straight through. A null callback is tolerated at
     * every step.
     */
    public void sendWakeup(final String key, final boolean b, final ICommandCallback<Boolean> callback) {

        Logger.v(LOG_TAG, "Invoking WAKEUP ...");

        sendKeyWithMouseController(key, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (b) {
                    Logger.v(LOG_TAG, "WAKEUP onSuccess()");
                    Logger.v(LOG_TAG, "Invoking ENTER ...");

                    String key = "ENTER";
                    sendKeyWithMouseController(key, new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            Logger.v(LOG_TAG, "ENTER onSuccess()");
                            if (null != callback) {
                                callback.onSuccess(result);
                            }
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            Logger.v(LOG_TAG, "ENTER onFailure()");
                            if (null != callback) {
                                callback.onFailure(error);
                            }
                        }
                    });
                } else {

                    if (null != callback) {
                        callback.onSuccess(result);
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (b) {
                    Logger.v(LOG_TAG, "WAKEUP onFailure()");
                    Logger.v(LOG_TAG, "Invoking ENTER ...");

                    String key = "ENTER";
                    sendKeyWithMouseController(key, new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            Logger.v(LOG_TAG, "ENTER onSuccess()");

                            if (null != callback) {
                                callback.onSuccess(result);
                            }
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            Logger.v(LOG_TAG, "ENTER onFailure()");

                            if (null != callback) {
                                callback.onFailure(error);
                            }
                        }
                    });
                } else {

                    if (null != callback) {
                        callback.onFailure(error);
                    }
                }
            }
        });
    }

    /**
     * For each key, first asks the TV for the pointer socket path, then opens a new
     * WebSocketKeySender on it. The secure URI is the primary and the plain URI is the fallback.
     */
    private void sendKeyWithMouseController(final String key, final ICommandCallback<Boolean> callback) {

        getMouseSocket(new ICommandCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // A null path becomes a GENERIC_ERROR failure, and no URI is built from it.
                if (null != result) {

                    String socketUri = result;
                    Logger.v(LOG_TAG, "Successfully got mouse socket path " + socketUri);

                    URI secureUri = buildUrl(socketUri, secureScheme, securePort);
                    URI insecureUri = buildUrl(socketUri, plainScheme, plainPort);

                    WebSocketKeySender keySender = new WebSocketKeySender(secureUri, insecureUri);
                    keySender.setTrustManagers(TrustManagerProvider.createTrustManagers());
                    keySender.setMetricsCallback(metricsReporter);

                    Logger.v(LOG_TAG, "Sending key=" + key);

                    keySender.sendKey(key, new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean result) {
                            Logger.v(LOG_TAG, "cmdSendKeyWithMouseController:sendKey onSuccess() " + result);
                            if (null != callback) {
                                callback.onSuccess(result);
                            }
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            Logger.v(LOG_TAG, "cmdSendKeyWithMouseController:sendKey onFailure()");
                            if (null != callback) {
                                callback.onFailure(error);
                            }
                        }
                    });
                } else {
                    Logger.v(LOG_TAG, "cmdSendKeyWithMouseController:cmdGetMouseSocket null socket");
                    if (null != callback) {
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                                "Null mouse socket"));
                    }
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(LOG_TAG, "cmdSendKeyWithMouseController:cmdGetMouseSocket onFailure()");
                if (null != callback) {
                    callback.onFailure(error);
                }
            }
        });
    }

    public void getMouseSocket(ICommandCallback<String> iCommandCallback) {
        PointerSocketCommand cmd = new PointerSocketCommand(iCommandCallback);
        webSocketClient.enqueue(cmd);
    }

    /**
     * Installs the listener on the shared client and keeps it for key senders created afterwards.
     */
    public void setMetricsCallback(@NonNull MetricsListener metricsListener) {
        this.metricsReporter = metricsListener;
        webSocketClient.setMetricsCallback(metricsListener);
    }

    public boolean isConnected() {
        return webSocketClient.isConnected();
    }

    private URI createUri(@NonNull String scheme, @NonNull String port) {
        return URI.create(scheme + "://" + webOsDevice.internalIp + ":" + port);
    }

    private URI buildUrl(@NonNull String url, @NonNull String scheme,
                         @NonNull String port) {

        if (url.contains(WSS_SCHEME) && WS_SCHEME.equals(scheme)) {
            url = url.replace(WSS_SCHEME, WS_SCHEME);
        } else if (!url.contains(WSS_SCHEME) && url.contains(WS_SCHEME) && WSS_SCHEME.equals(scheme)) {
            url = url.replace(WS_SCHEME, WSS_SCHEME);
        }

        url = url.replace(WSS_PORT, port).replace(WS_PORT, port);

        // No known port in the url: append the port to the IP
        if (!url.contains(WS_PORT) && !url.contains(WSS_PORT)) {
            url = addPortToIp(url, port);
        }

        Logger.v(LOG_TAG, "Built URL = " + url);

        return URI.create(url);
    }

    private static String IP_PATTERN = "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";

    public static String addPortToIp(String url, String port) {
        Pattern pattern = Pattern.compile(IP_PATTERN);
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            String matchedIp = matcher.group();
            Logger.v(LOG_TAG, "Given URL = " + url + ", matched ip = " + matchedIp);

            // Add port to the IP in the url
            url = url.replaceAll(matchedIp, matchedIp + ":" + port);
        }

        Logger.v(LOG_TAG, "Final URL = " + url);
        return url;
    }
}
