/*
 * Holds the SDK's single shared state and public API. init checks its arguments, creates the
 * session, analytics and home managers, starts the platform services, and then reacts to the
 * current network state. Each local-network connect fetches remote config, and the result moves
 * sdkState between ACTIVE, INACTIVE and WAITING_FOR_WIFI, notifies every registered listener and
 * sends a local SDK_MODE_CHANGED broadcast. smartPlay and smartHelp check that state, the running
 * workflow entry point and reconnection before starting a UI flow; smartPlay first fetches video
 * metadata and continues in a SmartPlayCallback. When casting cannot go ahead, playback falls back
 * to the phone, either through the request's callback or through the ISmartPlayAdapter passed to
 * init.
 */
package tv.belsario.api;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

import tv.belsario.auth.AuthorizationAdapterImpl;
import layouts.LayoutsConfigHolder;
import configsource.UiConfigSource;
import app.workflow.context.WorkflowContext;
import tv.belsario.api.analytics.BelsarioAnalyticsManager;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.api.uiConfig.UIConfiguration;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.config.api.URLMode;
import tv.belsario.core.VideoInfo;
import tv.belsario.core.sendertester.SenderTester;
import tv.belsario.diagnostics.DiagnosticsManager;
import tv.belsario.environment.Environment;
import tv.belsario.environment.net.handler.factory.NetworkHandlerFactory;
import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.environment.net.manager.INetworkManager;
import tv.belsario.homeos.HomeDiscoveryAndroidImpl;
import tv.belsario.homeos.HomeFlowsAndroidImpl;
import tv.belsario.homeos.discovery.HomeDiscovery;
import tv.belsario.homeos.flows.HomeFlows;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.discovery.manager.DiscoveryManager2;
import tv.belsario.model.discovery.scanners.TestScanner;
import tv.belsario.model.session.SessionStorage;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.versionCompat.UpdateSanitizerFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.model.types.devices.DeviceIpProvider;
import tv.belsario.ui.workflows.common.entryPoint.EntryPoints;
import tv.belsario.ui.workflows.common.entryPoint.smartPlay.SmartPlayChecker;
import tv.belsario.ui.workflows.states.types.EntryPointState;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ads.AndroidCacheAdvertisingIdClient;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;
import tv.belsario.utils.model.session.app.AppSessionModel;

/**
 * Only one instance exists, created lazily by getInstance, so every caller shares the adapters,
 * managers, listener set and SDK state kept here.
 */
public class BelsarioContext {

    private static final String TAG = "BelsarioContext";
    /**
     * Set to the application context by init, and replaceable through setContext or updateContext;
     * notifySdkModeChanged uses it for the local broadcast, so it must be set before the first
     * network callback.
     */
    private Context appContext;

    /**
     * Stays null until init passes validation; the newer smartPlay reads it to decide whether a
     * smart notification may proceed while the SDK is inactive.
     */
    private BelsarioOptions options;

    // Config check performance related variables
    public long wifiConnectTime = -1;
    /**
     * Set when a config fetch succeeds and reset to -1 when one fails; subtracting wifiConnectTime
     * from it gives the fetch duration that is logged.
     */
    public long configFetchTime = -1;

    /**
     * Created on the first getInstance call and never replaced; SmartPlayCallback reads its
     * sessionManager directly.
     */
    private static BelsarioContext instance;

    /**
     * Assigned only in init, on the same pass that sets options, so a non-null adapter means
     * options is non-null too.
     */
    private ISmartPlayAdapter smartPlayAdapter = null;

    /**
     * Becomes true on the first adapter assignment and never goes back to false, even when the
     * assigned adapters are null.
     */
    private boolean authAdaptersSet = false;
    private IAuthenticationAdapter authenticationAdapter = null;
    private IAuthorizationAdapter authorizationAdapter = null;

    private BelsarioSessionManager sessionManager;
    private BelsarioAnalyticsManager analyticsManager;
    private HomeFlows homeFlows;
    private HomeDiscovery homeDiscovery;

    // VSDK State
    public enum SdkState {
        /**
         * Only ACTIVE counts as active in isActive; WAITING_FOR_WIFI is chosen on disconnect when
         * the previous config fetch had succeeded, and INACTIVE otherwise.
         */
        ACTIVE, INACTIVE, WAITING_FOR_WIFI
    }

    // Data structures
    private CopyOnWriteArraySet<ICommandCallback<Boolean>> listeners;
    /**
     * Guards init against running twice; smartHelp and getUIConfiguration refuse to work while it
     * is false.
     */
    private boolean initialized = false;

    /**
     * Only stored and reported here through isHelpCardSuppressed; this class does not read it.
     */
    private boolean helpCardSuppressed = false;
    private boolean useCloudConfigForAllowedDevices = false;
    /**
     * Runs only while the fetched config reports test mode; any running tester is stopped before a
     * new one is created.
     */
    private SenderTester mSenderTester;
    /**
     * Strong reference to the most recent metadata callback, replaced by each smartPlay call that
     * gets as far as fetching metadata.
     */
    private SmartPlayCallback activeSmartPlayCallback;

    /**
     * Continues a smartPlay call after video metadata has loaded: either opens the SmartPlay UI
     * flow or falls back to playing on the phone.
     */
    private static class SmartPlayCallback implements ICommandCallback<VideoMetadata> {

        /**
         * The context, video, video info and adapter are WeakReferences so a pending metadata fetch
         * does not keep the Activity or video alive; any of them may be null by the time a callback
         * runs. The options and request are also held strongly, so they stay reachable during the
         * fetch.
         */
        @NonNull
        WeakReference<Context> contextRef;
        @NonNull
        WeakReference<Object> videoRef;
        @NonNull
        WeakReference<VideoInfo> videoInfoRef;
        /**
         * Start position in the video, kept as a plain value and passed to both setRequestedVideo
         * and the local-play fallback.
         */
        long startPosition;
        @NonNull
        WeakReference<ISmartPlayAdapter> adapterRef;
        @NonNull
        WeakReference<SmartPlayOptions> optionsRef;
        @NonNull
        WeakReference<BelsarioRequest> requestRef;
        /**
         * These two finals keep options and request strongly reachable, so the optionsRef and
         * requestRef lookups still return them while this callback is alive.
         */
        private final SmartPlayOptions heldOptions;
        private final BelsarioRequest heldRequest;

        /**
         * The legacy smartPlay passes a null request, which sends every fallback from this
         * callback down the local-device branch.
         */
        SmartPlayCallback(@NonNull Context context, @NonNull Object appVideo, @NonNull VideoInfo videoInfo,
                          long startPosition, @NonNull ISmartPlayAdapter smartPlayAdapter, @NonNull SmartPlayOptions smartPlayOptions,
                          @NonNull BelsarioRequest belsarioRequest) {
            contextRef = new WeakReference<>(context);
            videoRef = new WeakReference<>(appVideo);
            videoInfoRef = new WeakReference<>(videoInfo);
            this.startPosition = startPosition;
            adapterRef = new WeakReference<>(smartPlayAdapter);
            optionsRef = new WeakReference<>(smartPlayOptions);
            requestRef = new WeakReference<>(belsarioRequest);
            heldOptions = smartPlayOptions;
            heldRequest = belsarioRequest;
        }

        /**
         * A request that carries a callback takes priority, and the phone is told the status code;
         * without one, the video plays through the adapter, but only if the context, video and
         * adapter references still resolve.
         */
        private void fallbackToPhone(Context context, Object appVideo, ISmartPlayAdapter smartPlayAdapter, BelsarioRequest request, BelsarioStatus errorStatus) {
            //check for callback in request
            if (request != null && request.getCallback() != null) {
                // When the request has a callback, the status passed in by the caller is reported
                // to it and nothing plays locally.
                BelsarioContext.getInstance().invokePlayOnPhoneCallback(request, errorStatus);

            } else {
                // If any weak reference has already been cleared, the fallback does nothing at
                // all; playOnLocalDevice uses the shared adapter field, not the one checked here.
                if (context != null && appVideo != null && smartPlayAdapter != null) {
                    BelsarioContext.getInstance().playOnLocalDevice(context, appVideo, startPosition, true);
                }
            }
        }

        /**
         * The checks run in order: an ongoing reconnect first, then a smart-help flow that is
         * still live while the session is not connected, and only then the SmartPlay UI.
         */
        @Override
        public void onSuccess(final VideoMetadata data) {
            Context context = contextRef.get();
            VideoInfo videoInfo = videoInfoRef.get();
            BelsarioRequest request = requestRef.get();
            SmartPlayOptions playerOptions = optionsRef.get();
            ISmartPlayAdapter smartPlayAdapter = adapterRef.get();
            Object appVideo = videoRef.get();

            // A reconnect in progress wins over everything else: the mobile view is logged and the
            // video falls back to the phone with status 6.
            if(CurrentDeviceModelProvider.getInstance().reconnecting) {
                Logger.i(TAG, "SmartPlay invoked while reconnection is in progress");
                BelsarioStatus errorStatus = new BelsarioStatus(6);
                MetricsLogger.logNewMobileView(videoInfo, playerOptions, true);
                fallbackToPhone(context, appVideo, smartPlayAdapter, request, errorStatus);
                return;
            }

            // Reads the last entry point from the workflow stack so that SmartPlay does not start
            // while a smart-help flow is still started, paused or stopped.
            EntryPoints currentSession = LayoutsConfigHolder.getStackConfig().getLastEntryPoint();
            BelsarioSessionManager sessionManager = BelsarioContext.instance.sessionManager;
            // sessionManager is null until init has created it, and in that case this check is
            // skipped.
            if(sessionManager != null && !sessionManager.isConnected() &&
                    currentSession != null && currentSession.getHandler().getEntryPointType() == EntryPoints.EntryPointType.SMART_HELP && currentSession.isStateStartedOrPausedOrStopped()) {
                    Logger.i(TAG, "SmartPlay invoked while smart help entry point is in progress");
                    BelsarioStatus errorStatus = new BelsarioStatus(6);
                    MetricsLogger.logNewMobileView(videoInfo, playerOptions, true);
                    fallbackToPhone(context, appVideo, smartPlayAdapter, request, errorStatus);
                    return;
                }

            // If the context or video info has already been collected, the callback ends without
            // opening the UI and without falling back.
            if (context != null && videoInfo != null) {
                videoInfo.setMetadata(data);

                // Update the requested video
                CurrentVideoModel.getInstance().setRequestedVideo(videoInfo, startPosition);

                //Call into UI workflow
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    LayoutsConfigHolder.getStackConfig().createEntryPoint().showSmartPlay(activity, request, playerOptions);
                } else {
                    Logger.w(TAG, "SmartPlay not invoked as context is not an instance of Activity");
                }
            }
        }

        /**
         * Every metadata failure, whatever the error, leads to a fallback to the phone.
         */
        @Override
        public void onFailure(BelsarioError error) {
            // Metadata fetch failed: fall back to the phone
            Context context = contextRef.get();
            Object appVideo = videoRef.get();
            VideoInfo videoInfo = videoInfoRef.get();
            ISmartPlayAdapter smartPlayAdapter = adapterRef.get();
            BelsarioRequest playOnPhoneRequest = requestRef.get();

            Logger.d(TAG, String.format("Got error while trying to fetch metadata for %s. Failing over to playing on phone.", videoInfo));

            // Status 3 is used only for this failure path, while the earlier checks in onSuccess
            // use 6.
            fallbackToPhone(context, appVideo, smartPlayAdapter, playOnPhoneRequest, new BelsarioStatus(3));
        }
    }

    // SDK state
    private SdkState sdkState = SdkState.INACTIVE;

    /**
     * Registered with Environment during init; any network info that is not on the local network
     * counts as a Wi-Fi disconnect.
     */
    private INetworkManager.NetworkChangeCallback networkChangeCallback = new INetworkManager.NetworkChangeCallback() {

        @Override
        public void onNetworkInfoChange(@NonNull NetworkInfo networkInfo) {
            Logger.d(TAG, "NetworkInfo Changed: " + networkInfo);
            if (networkInfo.isConnectedToLocalNetwork()) {
                onWifiConnected(networkInfo);
            } else {
                onWifiDisconnected();
            }
        }
    };


    /** Belsario Theme */
    @StyleRes private int theme;



    private CastIconProxy castIconProxy;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static BelsarioContext getInstance() {
        if (instance == null) {
            instance = new BelsarioContext();
            Logger.d(TAG, "New instance of Remote Control created");
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to create the object; the listener set exists before
     * any init call.
     */
    private BelsarioContext() {
        listeners = new CopyOnWriteArraySet<>();
    }

    /**
     * Despite the name, this returns false only when the UI mode is television; a null context or
     * an unavailable UiModeManager counts as supported.
     */
    private boolean isSupportedPlatform(Context applicationContext) {
        if(applicationContext != null) {
            UiModeManager uiModeManager = (UiModeManager) applicationContext.getSystemService(Context.UI_MODE_SERVICE);
            // Example: running on a device whose current mode type is UI_MODE_TYPE_TELEVISION logs
            // the usage error and makes init stop before doing any setup.
            if (null != uiModeManager && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                Log.e("VZBSDK", "API USAGE ERROR - SDK is not supported on this platform.");
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the arguments in a fixed order and logs the first problem it finds; an empty appId
     * fails through TextUtils.isEmpty, just like a null one.
     */
    private boolean validateInitArgs(Application application, String appId, ISmartPlayAdapter smartPlayAdapter, BelsarioOptions options) {
        if (application == null) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with a null Application reference.");
            return false;
        }
        if (TextUtils.isEmpty(appId)) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with an empty app Id.");
            return false;
        }
        if (smartPlayAdapter == null) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with a null ISmartPlayAdapter reference.");
            return false;
        }
        if (options == null) {
            Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with a null BelsarioOptions reference.");
            return false;
        }
        return true;
    }


    /**
     * Fetches the advertising id once at init and keeps listening to app state changes through the
     * same client singleton.
     */
    private void startAdIdTracking() {
        // Fetch and cache the advertising id
        AndroidCacheAdvertisingIdClient androidCacheAdvertisingIdClient = AndroidCacheAdvertisingIdClient.getInstance();
        androidCacheAdvertisingIdClient.fetchAndCacheAdId();

        // Listen for app state changes
        androidCacheAdvertisingIdClient.listenForAppStateChanges();
    }

    /**
     * When no callback can be found, only a debug line is logged, so the caller is never told and
     * nothing plays.
     */
    private void invokePlayOnPhoneCallback(@NonNull BelsarioRequest request, @NonNull BelsarioStatus status) {
        //check for callback in request
        if (request != null && request.getCallback() != null) {
            Logger.d(TAG, "Invoking playOnPhone callback in request");
            request.getCallback().doPlayOnPhone(status);
        }
        else {
            Logger.d(TAG, "Not Invoking playOnPhone as request callback is null");
        }
    }

    /**
     * Plays through the adapter given to init; before init, or with a null context, it only logs.
     */
    private void playOnLocalDevice(@Nullable Context context, @NonNull Object appVideo, long position, boolean shouldAutoPlay) {
        if(smartPlayAdapter != null && context != null) {
            Logger.d(TAG, "Invoking playOnPhone callback in smartPlayAdapter");
            smartPlayAdapter.playOnLocalDevice(context, appVideo, position, shouldAutoPlay);
        }
        else {
            Logger.d(TAG, "Not Invoking playOnPhone callback in smartPlayAdapter as mSmartPlayAdapter or context is null");
        }
    }

    /**
     * Adds the shared networkChangeCallback field, so repeated registration passes the same object
     * each time.
     */
    private void registerNetworkChangeListener() {
        // Listen for network changes
        Environment.addNetworkChangeCallback(networkChangeCallback);
    }

    /**
     * Runs on every local-network connect and from init: it resets discovery, starts an
     * asynchronous config fetch whose result sets sdkState, and also asks for the IPv6 address.
     */
    private void onWifiConnected(NetworkInfo networkInfo) {
        // Stamps the connect time so the config callback can work out how long the fetch took.
        wifiConnectTime = System.currentTimeMillis();
        Logger.i(TAG, "onWifiConnected network=" + networkInfo);

        // Refresh device repository and discovery
        Logger.i(TAG, "onWifiConnected to DiscoveryManager");
        DiscoveryManager2.getInstance().onWifiConnected();

        // Check for config update
        Logger.d(TAG, "Fetching config ...");
        // The SDK only becomes ACTIVE inside this callback, so isActive stays false until a fetch
        // has finished successfully.
        ConfigManager.getInstance().fetchConfigInfo(new ICommandCallback<SDKMode>() {
            @Override
            public void onSuccess(SDKMode mode) {

                configFetchTime = System.currentTimeMillis();
                // Example: connected at 1000 ms and config arriving at 1450 ms gives a logged
                // fetch time of 450 ms.
                long configFetchTimeInMilliseconds = configFetchTime - wifiConnectTime;
                Logger.d(TAG, "Successfully fetched config in time (ms) = " + configFetchTimeInMilliseconds);

                // The success path sets the state and stored status first, then enables metrics
                // and discovery, and notifies listeners last, so they already see isActive as
                // true.
                sdkState = SdkState.ACTIVE;
                // Update this flag to track the state for the next launch of the app
                SessionStorage.setPrevConfigStatus(true);

                // Start metrics adapter
                Logger.i(TAG, "STARTING MetricsAdapter ...");
                MetricsLogger.enable();

                // Notify DiscoveryManager of the fetched config
                Logger.i(TAG, "Config fetched to DiscoveryManager");
                DiscoveryManager2.getInstance().onConfigFetchSuccess();

                // Stops the tester left over from an earlier fetch, so that at most one
                // SenderTester runs at a time.
                if (mSenderTester != null) {
                    mSenderTester.stop();
                    mSenderTester = null;
                }
                // A new tester starts only if this latest config reports test mode.
                if (ConfigManager.getInstance().isInTestMode()) {
                    mSenderTester = new SenderTester();
                    mSenderTester.start();
                }

                // Calls onSuccess(true) on every listener and sends the SDK_MODE_CHANGED
                // broadcast.
                notifySdkModeChanged(true);
            }

            // On failure the SDK goes INACTIVE, not WAITING_FOR_WIFI, and the stored status is
            // cleared, so the next disconnect also chooses INACTIVE.
            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "FAILED FETCHING config!");
                sdkState = SdkState.INACTIVE;
                // -1 marks that no successful fetch time exists for this connection.
                configFetchTime = -1;

                // Update this flag to track the state for the next launch of the app
                SessionStorage.setPrevConfigStatus(false);

                // Call disconnected to devices here
                Logger.d(TAG, "Clearing device manager ...");
                DiscoveryManager2.getInstance().onConfigFetchFailure();

                notifySdkModeChanged(false);
            }
        });
        // Fetch the IPv6 address
        ConfigManager.getInstance().fetchIPv6Address();
    }

    /**
     * Runs on every loss of the local network and from init when there is no connection; it clears
     * the connect time, picks the waiting state, clears discovery and disables metrics before
     * notifying.
     */
    private void onWifiDisconnected() {
        wifiConnectTime = -1;
        Logger.d(TAG, "Uninit on wifi disconnected");

        // Example: if the last fetch succeeded, or a past launch stored success, the state becomes
        // WAITING_FOR_WIFI; otherwise INACTIVE. Neither state counts as active.
        if (SessionStorage.getPrevConfigStatus()) {
            sdkState = SdkState.WAITING_FOR_WIFI;
        } else {
            sdkState = SdkState.INACTIVE;
        }

        // Call disconnected to devices here
        Logger.d(TAG, "Clearing device manager ...");
        DiscoveryManager2.getInstance().onWifiDisconnected();

        // Stop metrics adapter here as well
        Logger.d(TAG, "Disabling metrics ...");
        MetricsLogger.disable();

        notifySdkModeChanged(false);
    }

    /**
     * Listeners are notified first, then the broadcast goes out through appContext; a null
     * appContext here would break the broadcast.
     */
    private void notifySdkModeChanged(boolean enabled) {

        if (enabled) {
            Logger.i(TAG, "BELSARIO SDK ENABLED. Notifying all listeners.");
            // The copy-on-write set iterates over a snapshot, so a listener may add or remove
            // listeners during notification without disturbing the loop.
            for (ICommandCallback<Boolean> listener : listeners) {
                listener.onSuccess(true);
            }
        } else {
            Logger.w(TAG, "BELSARIO SDK DISABLED. Notifying all listeners.");
            for (ICommandCallback<Boolean> listener : listeners) {
                listener.onFailure(BelsarioError.newError("GENERIC_ERROR",
                        "SDK Mode disabled"));
            }
        }
        // Notify other modules like Mobile Remote
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("tv.belsario.action.SDK_MODE_CHANGED"));
    }

    // Initialization

    private void configureLogging() {
        // Any level other than VERBOSE turns logging off completely; for example, INFO becomes
        // NONE. Verbose logging is the only level kept through init.
        Logger.TYPE logLevel = Logger.getLogLevel();
        if (logLevel != Logger.TYPE.VERBOSE) {
            disableLogging();
        }
    }

    /**
     * Returns the application context stored by init, or whatever setContext or updateContext last
     * set; it is null before either.
     */
    public Context getContext() {
        return appContext;
    }

    // Used for testing
    @VisibleForTesting
    public void setContext(Application context) {
        appContext = context;
    }

    /**
     * Null until init has passed validation.
     */
    public BelsarioOptions getOptions() {
        return options;
    }

    /**
     * Shortest form: defaults to production URLs.
     */
    public void init(Application application, String appId, ISmartPlayAdapter smartPlayAdapter) {
        init(application, appId, smartPlayAdapter, true);
    }

    /**
     * Builds options that set only the production flag and delegates to the full init.
     */
    public void init(Application application, String appId, ISmartPlayAdapter smartPlayAdapter, final boolean isProduction) {
        this.init(application, appId, smartPlayAdapter, new BelsarioOptions.Builder()
                .enableProduction(isProduction)
                .build());
    }

    /**
     * Runs four steps in order: platform check, argument check, internal setup, then the first
     * network-driven state change. Later calls with any arguments are ignored.
     */
    public void init(@NonNull Application application, @NonNull String appId,
                     @NonNull ISmartPlayAdapter smartPlayAdapter, @NonNull BelsarioOptions options) {

        // Only the first call does any work; later calls just log the duplicate.
        if (initialized) {
            Log.e("VZBSDK", "Duplicate init: Belsario SDK is already initialized!");
            return;
        }
        // Set before the platform and argument checks, so a call rejected by those checks also
        // makes every later init return as a duplicate.
        initialized = true;

        // Act 1 - Check if the scenario is supported
        if (!isSupportedPlatform(application)) {
            return;
        }

        // Act 2 - Validate args
        if (!validateInitArgs(application, appId, smartPlayAdapter, options)) {
            return;
        }

        // Act 3 - Set up SDK internals
        configureLogging();
        // Keeps the application context rather than the passed object, and sets it before the
        // network step, whose notifications broadcast through it.
        appContext = application.getApplicationContext();

        this.smartPlayAdapter = smartPlayAdapter;
        this.options = options;

        // Create managers
        castIconProxy = new CastIconProxy(application);
        sessionManager = new BelsarioSessionManager(application);
        analyticsManager = new BelsarioAnalyticsManager(application);
        homeFlows = new HomeFlowsAndroidImpl();
        homeDiscovery = new HomeDiscoveryAndroidImpl(application);

        // Example: isProduction false selects URLMode.STAGING for the ConfigManager.
        boolean isProduction = options.isProduction();
        final URLMode urlMode = isProduction ? URLMode.PRODUCTION : URLMode.STAGING;

        // Initialize ConfigManager without fetching
        Logger.i(TAG, "Initializing ConfigManager (appId = " + appId + ", isProduction = " + isProduction + ")");
        // Configures the ConfigManager without fetching; the fetch itself happens only in
        // onWifiConnected.
        ConfigManager.getInstance().initWithoutFetch(appContext, appId, false, false, urlMode);

        // Initialize UiConfig
        if(options.getLayoutsConfig() != null) {
            LayoutsConfigHolder.initialize(options.getLayoutsConfig());
        }

        // An authorization adapter is only applied together with an authentication adapter; when
        // authentication is set without authorization, AuthorizationAdapterImpl fills the gap.
        if (options.getAuthenticationAdapter() != null) {
            IAuthorizationAdapter outputAuthorization;
            if (options.getAuthorizationAdapter() != null) {
                outputAuthorization = options.getAuthorizationAdapter();
            } else {
                // when authn is set and authz is not, use the default authorization adapter
                outputAuthorization = new AuthorizationAdapterImpl();
            }

            setAuthenticationAndAuthorizationAdapters(
                    options.getAuthenticationAdapter(),
                    outputAuthorization
            );

        }

        // Initialize metrics before AppStateMonitor
        MetricsLogger.initialize(application);
        // Applies the custom attributes from the options; setCustomMetricsAttributes can later
        // replace them through the same model.
        AppSessionModel.getInstance().setCustomAttributes(options.getCustomMetricsAttributes());

        Logger.i(TAG, "Initializing AppStateMonitor");
        // Metrics are initialized on the line above this one, before the app state monitor starts.
        AppStateMonitor.getInstance().init(application);

        // Initialize DiscoveryManager
        Logger.i(TAG, "Initializing DiscoveryManager");
        DiscoveryManager2.getInstance().attach(application);

        // Initialize environment
        Logger.i(TAG, "Initializing Environment");
        // Sets the IP provider and context on the handler factory before Environment.init runs.
        NetworkHandlerFactory.setLocalReachabilityIPProvider(new DeviceIpProvider());
        NetworkHandlerFactory.setApplicationContext(application.getApplicationContext());
        Environment.init(application);

        // Called only for its side effect of creating the singleton, since the return value is
        // ignored.
        CurrentDeviceModelProvider.getInstance();

        // Runs the session update sanitizer once per successful init.
        UpdateSanitizerFactory.runSanitizer();

        startAdIdTracking();

        registerNetworkChangeListener();

        new DiagnosticsManager();

        // Act 4 - Proceed based on the network state
        if (Environment.isConnectedToLocalNetwork()) {
            // Lets init apply the current network state at once, rather than waiting for the first
            // change callback.
            onWifiConnected(Environment.getNetworkInfo());
        } else {
            onWifiDisconnected();
        }
    }

    /**
     * Returns null whenever initialized is false; otherwise returns the holder's configuration.
     */
    @Nullable
    public UIConfiguration getUIConfiguration() {
        if (!initialized) {
            Log.e("VZBSDK", "API USAGE ERROR - getUIConfiguration API called without initializing the Belsario SDK. Please ensure Belsario's init method is called correctly");
            return null;
        }

        return LayoutsConfigHolder.getUiConfiguration();
    }

    /**
     * Writes to session storage; it does not depend on init having run.
     */
    public void disableFirstTimeHelpCard() {
        SessionStorage.setShowWalkThrough(false);
    }

    /**
     * Ignores null, leaving any earlier layouts config in place.
     */
    public void setUiConfig(@NonNull LayoutsConfig uiConfig) {
        if(uiConfig != null) {
            LayoutsConfigHolder.initialize(uiConfig);
        }
    }

    /**
     * Marked NonNull, yet it stays null until init has created HomeFlowsAndroidImpl.
     */
    @NonNull
    public HomeFlows getHomeFlows() {
        return homeFlows;
    }

    /**
     * The authorization half always becomes a new AuthorizationAdapterImpl, replacing any adapter
     * set before.
     */
    public void setAuthenticationAdapter(IAuthenticationAdapter authAdapter) {
        // Setting only authentication always resets authorization to AuthorizationAdapterImpl.
        setAuthenticationAndAuthorizationAdapters(authAdapter, new AuthorizationAdapterImpl());
    }

    /**
     * Stores both adapters as given, nulls included, and marks adapters as set.
     */
    public void setAuthenticationAndAuthorizationAdapters(IAuthenticationAdapter authn, IAuthorizationAdapter authz) {
        authAdaptersSet = true;
        authenticationAdapter = authn;
        authorizationAdapter = authz;
    }

    /**
     * Null until an adapter has been set, either directly or through the init options.
     */
    public IAuthenticationAdapter getAuthenticationAdapter() {
        return authenticationAdapter;
    }

    public IAuthorizationAdapter getAuthorizationAdapter() {
        return authorizationAdapter;
    }

    /**
     * True once any setter has run, even if it stored null adapters.
     */
    public boolean isAuthAdapterSet() {
        return authAdaptersSet;
    }

    // Called when user authentication completes
    public void onUserAuthCompleted(Context context, boolean success) {
        Logger.d(TAG, "OnUserAuthCompleted");
        // A failed authentication, or a context that is not an Activity, leaves the workflow
        // untouched.
        if(success) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                LayoutsConfigHolder.getStackConfig().createEntryPoint().onCastStarted(activity);
            }
        }
    }

    /**
     * Uses a default SmartHelpOptions with enabledSubflows set to 12 and applies the same checks
     * as the full form.
     */
    public boolean smartHelp(@NonNull Context context) {
        SmartHelpOptions smartHelpOptions = new SmartHelpOptions();
        smartHelpOptions.enabledSubflows = 12;
        return smartHelp(smartHelpOptions, context);
    }

    /**
     * Returns false at the first failed check: Activity context, initialized, SDK active, no live
     * entry point, no reconnect in progress. Only when all pass is the flow shown and true
     * returned.
     */
    public boolean smartHelp(@NonNull SmartHelpOptions smartHelpOptions, @NonNull Context context) {

        // A non-Activity context, such as the application context, is refused here before any
        // state is checked.
        if (context == null || !(context instanceof Activity)) {
            Log.e("VZBSDK", "API USAGE ERROR - smartHelp API cannot be called without an activity context reference.");
            return false;
        }

        // This checks the flag set at the start of init, not whether init actually completed its
        // setup.
        if (!initialized) {
            Log.e("VZBSDK", "API USAGE ERROR - smartHelp API called without initializing the Belsario SDK. Please ensure Belsario's init method is called correctly");
            return false;
        }

        // check if SDK is active
        if(!isActive()) {
            // Any state other than ACTIVE, including WAITING_FOR_WIFI, refuses smart help.
            Logger.w(TAG, "SmartHelp invoked while SDK is inactive");
            return false;
        }

        // check if disallowed flows are in progress or paused
        EntryPointState state = LayoutsConfigHolder.getStackConfig().getLastEntryPoint();
        // Unlike the check inside SmartPlayCallback, this one refuses smart help whatever the type
        // of the last entry point.
        if(state != null && state.isStateStartedOrPausedOrStopped()) {
            Logger.i(TAG, "SmartHelp invoked while another entry point is in progress");
            return false;
        }

        // check for reconnection in progress
        if(CurrentDeviceModelProvider.getInstance().reconnecting) {
            // The reconnect flag is read from the shared device model provider, which smartPlay's
            // callback also checks.
            Logger.i(TAG, "SmartHelp invoked while reconnection is in progress");
            return false;

        }

        // Start the SmartHelp flow
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            LayoutsConfigHolder.getStackConfig().createEntryPoint().showSmartHelp(smartHelpOptions, activity);
        }

        return true;
    }

    /**
     * Shows the cast icon through a new entry point when the context is an Activity; any other
     * context is ignored.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public void onActivityDetached(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            LayoutsConfigHolder.getStackConfig().createEntryPoint().showCastIcon(activity);
        }
    }

    /**
     * Null before init; init refuses a null adapter, so after a successful init it is never null.
     */
    public ISmartPlayAdapter getSmartPlayAdapter() {
        return smartPlayAdapter;
    }

    /**
     * Returns false when the video should play on the phone right away, and true once a metadata
     * fetch has started; from then on, the outcome arrives through SmartPlayCallback.
     */
    public boolean smartPlay(@NonNull Context context, @NonNull Object appVideo, @NonNull long startPos) {
        Logger.i(TAG, "Legacy SmartPlay API called");

        // A null adapter means init never reached setup, so the caller gets false and no callback
        // runs.
        if (smartPlayAdapter == null) {
            Logger.e(TAG, "VZBSDK: SMARTPLAY - Belsario SDK is not initialized properly. Please ensure Belsario's init method was called correctly with smartPlayAdapter.");
            return false;
        }

        SmartPlayOptions smartPlayOptions = new SmartPlayOptions();

        // Check for a playable device only when remote config is disabled
        boolean isRemoteConfigEnabled = UiConfigSource.getInstance().isSmartPlayInvokePlayOnLocalDevice();
        // When the config flag is set, the device pre-check is skipped and the metadata fetch
        // always starts.
        if(!isRemoteConfigEnabled) {

            SmartPlayChecker smartPlayChecker = new SmartPlayChecker();
            smartPlayChecker.setOptions(smartPlayOptions);
            // When the pre-check picks the Device2 singleton as the target, only a mobile view is
            // logged and false is returned, with no fetch.
            if (smartPlayChecker.preCheckTargetDevice() == Device2.getInstance()) {

                // Log as a new mobile view
                MetricsLogger.fetchMetadataAndLogNewMobileView(appVideo, null, true);

                Logger.i(TAG, "Cannot SmartPlay so short-cutting to play on phone");

                return false;
            }
        }

        // Each call creates a fresh VideoInfo that wraps the app's video object; the callback
        // fills in its metadata.
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setAppVideo(appVideo);

        // Fetch metadata and continue in the callback
        final SmartPlayCallback callback = new SmartPlayCallback(context, appVideo, videoInfo, startPos, smartPlayAdapter, smartPlayOptions, null);
        // Replaces any earlier pending callback reference with this one before the fetch starts.
        activeSmartPlayCallback = callback;
        videoInfo.fetchMetadata(callback);

        return true;
    }

    /**
     * Same as the three-argument form, using default SmartPlayOptions.
     */
    public void smartPlay(@NonNull Context context, @NonNull BelsarioRequest belsarioRequest) {
        Logger.v(TAG, "New SmartPlay API called with nil smartPlayOptions, creating default options");
        SmartPlayOptions smartPlayOptions = new SmartPlayOptions();
        smartPlay(context, belsarioRequest, smartPlayOptions);
    }

    /**
     * Never returns a result directly: each early exit tells the request's callback the status,
     * and a successful pre-check hands off to a metadata fetch and SmartPlayCallback.
     */
    public void smartPlay(@NonNull Context context, @NonNull BelsarioRequest belsarioRequest, @NonNull SmartPlayOptions smartPlayOptions) {
        Logger.i(TAG, "New SmartPlay API called isFromSmartNotification = " + smartPlayOptions.isFromSmartNotification);

        // Even for an invalid context, the mobile view is logged and the request is told to play
        // on the phone with status 6.
        if (context == null || !(context instanceof Activity)) {
            Log.e("VZBSDK", "API USAGE ERROR - smartPlay API cannot be called without an activity context reference.");

            // Log mobile view if metrics available and invoke play on phone callback
            MetricsLogger.fetchMetadataAndLogNewMobileView(belsarioRequest.getAppVideo(), smartPlayOptions, true);
            invokePlayOnPhoneCallback(belsarioRequest, new BelsarioStatus(6));
            return;
        }

        // Status 0 is reported when init never set an adapter; this check comes before isActive,
        // so options is known to be non-null below.
        if (smartPlayAdapter == null) {
            Log.e("VZBSDK", "API USAGE ERROR - smartPlay API called without initializing the Belsario SDK. Please ensure Belsario's init method is called correctly with SmartPlayAdapter");
            invokePlayOnPhoneCallback(belsarioRequest, new BelsarioStatus(0));
            return;
        }

        // If the SDK is inactive, play on phone unless the request comes from a smart notification
        // and the UI workflow config fetch waiter is enabled
        boolean isUiWorkflowConfigFetchWaiterEnabled = BelsarioContext.getInstance().getOptions().isUIWorkflowConfigFetchWaiterEnabled();
        // Example: SDK inactive, from a smart notification, and the waiter enabled, so the
        // condition is false and the call goes on; with the waiter disabled, it stops with status
        // 1.
        if (!isActive() && (!smartPlayOptions.isFromSmartNotification || !isUiWorkflowConfigFetchWaiterEnabled)) {
            Logger.d(TAG, "VZBSDK: SMARTPLAY - invoked while SDK is inactive");
            invokePlayOnPhoneCallback(belsarioRequest, new BelsarioStatus(1));
            return;
        }

        // Check for a playable device
        SmartPlayChecker smartPlayChecker = new SmartPlayChecker();
        smartPlayChecker.setOptions(smartPlayOptions);
        // The same pre-check as the legacy API, but always run here, and a phone target also
        // reports status 1 to the request.
        if (smartPlayChecker.preCheckTargetDevice() == Device2.getInstance()) {

            // Log as a new mobile view
            MetricsLogger.fetchMetadataAndLogNewMobileView(belsarioRequest.getAppVideo(), smartPlayOptions, true);

            Logger.i(TAG, "Cannot SmartPlay so short-cutting to play on phone");
            invokePlayOnPhoneCallback(belsarioRequest, new BelsarioStatus(1));
            return;
        }

        // The request supplies both the video and the start position for the callback.
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setAppVideo(belsarioRequest.getAppVideo());

        // Fetch metadata and continue in the callback
        final SmartPlayCallback callback = new SmartPlayCallback(context, belsarioRequest.getAppVideo(), videoInfo, belsarioRequest.getStartPosition(), smartPlayAdapter, smartPlayOptions, belsarioRequest);
        // As in the legacy API, this replaces the stored callback before the fetch starts.
        activeSmartPlayCallback = callback;
        videoInfo.fetchMetadata(callback);
    }

    /**
     * Prefers the callback on the request of the current workflow state; with no state, no request
     * or no callback, it plays locally through the adapter.
     */
    public void handleSmartPlayFallback(@Nullable Context context, @NonNull Object appVideo, long startTime, boolean shouldAutoPlay, @NonNull BelsarioStatus status) {
        // Reads the workflow stack's current state, which can be null when no workflow is running.
        WorkflowContext workflowContext = LayoutsConfigHolder.getStackConfig().getCurrentState();
        if (workflowContext != null &&
                workflowContext.getRequest() != null &&
                workflowContext.getRequest().getCallback() != null) {
            invokePlayOnPhoneCallback(workflowContext.getRequest(), status);

        } else {
            playOnLocalDevice(context, appVideo, startTime, shouldAutoPlay);
        }
    }

    public @Nullable HomeDiscovery getHomeDiscovery() {
        return homeDiscovery;
    }

    public @Nullable BelsarioSessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Overwrites the state directly, without notifying listeners and without the broadcast that
     * network changes send.
     */
    public void setState(SdkState state) {
        this.sdkState = state;
    }

    /**
     * True only for ACTIVE, which is set only after a successful config fetch or through setState.
     */
    public boolean isActive() {
        return sdkState == SdkState.ACTIVE;
    }

    /**
     * Setting NONE silences the Logger until another level is set.
     */
    public void disableLogging() {
        Logger.setLogLevel(Logger.TYPE.NONE);
    }

    // -- Listeners --

    public void addListener(ICommandCallback<Boolean> callback) {
        // Set semantics ignore a callback that is already registered; each registered callback is
        // notified on every SDK mode change.
        listeners.add(callback);
    }

    /**
     * Removing a callback that is not registered has no effect.
     */
    public void removeListener(ICommandCallback<Boolean> callback) {
        listeners.remove(callback);
    }

    // Attributes

    public void setCustomMetricsAttributes(JSONObject attributes) {
        // Replaces the attributes, while addCustomEventAttributes adds to them through the same
        // session model.
        AppSessionModel.getInstance().setCustomAttributes(attributes);
    }

    /**
     * Adds to the existing custom attributes instead of replacing them.
     */
    public void addCustomEventAttributes(JSONObject attributes) {
        AppSessionModel.getInstance().addCustomAttributes(attributes);
    }
    /**
     * Null until init has created the manager.
     */
    public BelsarioAnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    /**
     * Null until init has created the proxy.
     */
    @Deprecated
    public CastIconProxy getCastIconProxy() {
        return castIconProxy;
    }

    /**
     * Logging methods *
     */
    public void enableInfoLogging() {
        // Can be called after init, whose logging setup would otherwise have switched logging off.
        Logger.setLogLevel(Logger.TYPE.INFO);
    }

    /**
     * VERBOSE is the only level that configureLogging keeps during init, so setting it before init
     * keeps logs on.
     */
    public void enableVerboseLogging() {
        Logger.setLogLevel(Logger.TYPE.VERBOSE);
    }

    // Replaces the stored context
    public void updateContext(Context context) {
        // The new context is also used by later SDK_MODE_CHANGED broadcasts.
        appContext = context;
    }
    /**
     * Only toggles the flag returned by isHelpCardSuppressed.
     */
    public void suppressHelpCard() {
        helpCardSuppressed = true;
    }

    public void unsuppressHelpCard() {
        helpCardSuppressed = false;
    }

    /**
     * False until suppressHelpCard is called.
     */
    public boolean isHelpCardSuppressed(){
        return helpCardSuppressed;
    }

    /**
     * Only stores the choice here; this class does not read it.
     */
    public void setCloudConfigForAllowedDevices(boolean useCloudConfigForAllowedDevicesFilter) {
        useCloudConfigForAllowedDevices = useCloudConfigForAllowedDevicesFilter;
    }

    public boolean isCloudConfigForAllowedDevices() {
        return useCloudConfigForAllowedDevices;
    }

    /**
     * Stores the style resource id; getTheme returns it within the package.
     */
    public void setTheme(@StyleRes int theme) {
        this.theme = theme;
    }

    /**
     * Package-private, and it returns 0 until setTheme has been called.
     */
    @StyleRes
    int getTheme() {
        return this.theme;
    }

    /**
     * Forwards the ids to the TestScanner singleton; varargs means a call with no ids passes an
     * empty array.
     */
    public void setDeviceFilter(String... deviceIds){
        TestScanner.getInstance().addDeviceIds(deviceIds);
    }

    /**
     * Lets tests change the init guard directly, which also affects smartHelp and
     * getUIConfiguration.
     */
    @VisibleForTesting
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
