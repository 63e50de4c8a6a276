/*
 * Holds the process-wide SDK state in a lazily created singleton and, in init, sets up
 * configuration, discovery, metrics, advertising ID and network monitoring. Network changes drive
 * the SdkState: a local-network connection starts a config fetch, whose success sets ACTIVE,
 * starts metrics and notifies mode listeners. A fetch failure or a disconnection sets INACTIVE or
 * WAITING_FOR_WIFI and notifies listeners of failure. The smartHelp and smartPlay entry points
 * check the activity context, initialization and that state before handing off to the
 * LayoutManager flow controller. smartPlay first fetches video metadata through a
 * SmartPlayCallback, which either starts the flow or falls back to playing on the phone. init must
 * run first, since the entry points depend on the adapter, options and state it sets; a second
 * init call is ignored.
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

import tv.belsario.api.analytics.BelsarioAnalyticsManager;
import tv.belsario.api.session.BelsarioSessionManager;
import tv.belsario.auth.DefaultAuthorizationAdapter;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.config.api.URLMode;
import tv.belsario.device.cache.DiscoveryManager2;
import tv.belsario.discovery.TestDeviceScanner;
import tv.belsario.keystore.PreferenceStore;
import tv.belsario.device.model.registry.ModelFactoryRegistry;
import tv.belsario.device.model.session.CurrentDeviceModelFactory;
import tv.belsario.device.model.video.CurrentVideoModel;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.net.local.LocalReachabilityIPProvider;
import tv.belsario.diagnostics.DiagnosticsInitializer;
import tv.belsario.environment.Environment;
import tv.belsario.environment.net.handler.factory.NetworkHandlerFactory;
import tv.belsario.environment.net.info.NetworkInfo;
import tv.belsario.environment.net.manager.INetworkManager;
import tv.belsario.homeos.HomeDiscoveryAndroidImpl;
import tv.belsario.homeos.HomeFlowsAndroidImpl;
import tv.belsario.homeos.discovery.HomeDiscovery;
import tv.belsario.homeos.flows.HomeFlows;
import tv.belsario.metrics.MetricsManager;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.workflow.flow.card.CastCard;
import tv.belsario.ui.smartplay.check.SmartPlayChecker;
import tv.belsario.ui.workflow.model.CardDetails;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ads.AndroidCacheAdvertisingIdClient;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;
import tv.belsario.utils.model.session.app.AppSessionModel;
import tv.belsario.video.VideoInfo;
import tv.belsario.video.testmode.TestModeHelper;

public class BelsarioContext {

  private static final String TAG = BelsarioContext.class.getSimpleName();

  /**
   * Only a successful config fetch sets ACTIVE. After a disconnect, the state is WAITING_FOR_WIFI
   * if the last fetch succeeded, as recorded in PreferenceStore, and INACTIVE otherwise. Only
   * ACTIVE passes isActive, so both other states block smartHelp.
   */
  public enum SdkState {
    ACTIVE,
    INACTIVE,
    WAITING_FOR_WIFI
  };

  /**
   * Wall-clock milliseconds of the last local-network connection, or -1 after a disconnect. It is
   * subtracted from configFetchedAt only to log fetch latency: connected at 1000 and fetched at
   * 1450 logs 450 ms.
   */
  public long wifiConnectedAt = -1L;
  /**
   * Set when a config fetch succeeds and reset to -1 when one fails; a disconnect leaves it
   * unchanged.
   */
  public long configFetchedAt = -1L;

  private static BelsarioContext instance;

  /**
   * Creates the single instance on the first call and returns that same object afterwards.
   * Creation does not initialize anything, so callers can get an instance on which init has not
   * run yet.
   */
  public static BelsarioContext getInstance() {
    if (null == instance) {
      instance = new BelsarioContext();
      Logger.d(TAG, "New instance of Remote Control created");
    }
    return instance;
  }

  /////
  // Globals, set by init
  private Context context;
  /**
   * Null until init passes validation. smartPlay reads a flag from it only after its adapter null
   * check, which works because init assigns the adapter and the options together.
   */
  private BelsarioOptions options;
  /**
   * The request-based and legacy smartPlay overloads use a null check on this field as their test
   * that init has run.
   */
  private ISmartPlayAdapter smartPlayAdapter = null;

  /**
   * Set true by either adapter setter, even when null adapters are passed; nothing resets it.
   */
  private boolean authConfigured = false;
  private IAuthenticationAdapter authenticationAdapter = null;
  private IAuthorizationAdapter authorizationAdapter = null;
  private BelsarioSessionManager sessionManager;
  private BelsarioAnalyticsManager analyticsManager;

  private HomeFlows homeFlows;
  private HomeDiscovery homeDiscovery;
  private CastIconProxy castIconProxy;
  /**
   * A copy-on-write set lets notifySdkModeChanged iterate while listeners add or remove themselves
   * during a callback. A listener added twice is stored once, so it is notified once.
   */
  private CopyOnWriteArraySet<ICommandCallback<Boolean>> sdkModeListeners = new CopyOnWriteArraySet<>();

  /**
   * Set only as the last step of a successful init, so an init that returned early can be called
   * again.
   */
  private boolean initialized = false;

  private boolean suspended = false;

  private boolean debugEnabled = false;

  /**
   * Rebuilt on every successful config fetch. Any previous helper is stopped first, and a new one
   * is started only when ConfigManager reports test mode.
   */
  private TestModeHelper testModeHelper;

  @StyleRes
  private int theme;

  /**
   * Starts INACTIVE. Only the two network handlers, the config fetch callbacks and setState change
   * it.
   */
  private SdkState state = SdkState.INACTIVE;
  /**
   * Strong reference to the latest SmartPlayCallback. Each smartPlay call that reaches the
   * metadata fetch replaces it.
   */
  private SmartPlayCallback activeSmartPlay;

  /**
   * Sends every network change to the connect or disconnect handler, depending on whether the new
   * network is a local one. init registers it.
   */
  private INetworkManager.NetworkChangeCallback networkCallback = new INetworkManager.NetworkChangeCallback() {
    @Override
    public void onNetworkInfoChange(@NonNull NetworkInfo network) {
      Logger.d(TAG, "NetworkInfo Changed: " + network);
      if (network.isConnectedToLocalNetwork()) {
        onNetworkConnected(network);
      } else {
        onNetworkDisconnected();
      }
    }
  };

  /**
   * Private so the only way to get an instance is getInstance.
   */
  private BelsarioContext() {
  }

  public Context getContext() {
    return context;
  }

  /**
   * Allows injecting mock application context
   */
  @VisibleForTesting
  public void setApplicationForTesting(Application application) {
    // Replaces only the context. It does not set initialized or create any managers.
    context = application;
  }

  @SuppressWarnings("WeakerAccess")
  public BelsarioOptions getOptions() {
    return options;
  }

  /**
   * Shorthand for production mode.
   */
  public void init(Application application, String appId, ISmartPlayAdapter adapter) {
    init(application, appId, adapter, true);
  }

  @SuppressWarnings("SameParameterValue")
  public void init(Application application, String appId, ISmartPlayAdapter adapter, boolean isProduction) {
    BelsarioOptions options = new BelsarioOptions.Builder()
            .enableProduction(isProduction)
            .build();
    init(application, appId, adapter, options);
  }

  /**
   * The order of the steps below matters. Validation comes before any field is set, the context
   * comes before anything that broadcasts, and the network callback is registered before the
   * current network state is applied by hand. The initialized flag is set last.
   */
  public void init(@NonNull Application application,
                   @NonNull String appId,
                   @NonNull ISmartPlayAdapter adapter,
                   @NonNull BelsarioOptions options) {
    // Guard against multiple calls to init
    if (initialized) {
      // Only logs and returns, so the appId, adapter and options from the first successful call
      // stay in effect.
      Log.e("VZBSDK", "Duplicate init: Belsario SDK is already initialized!");
      return;
    }
    if (!isSupportedPlatform(application)) {
      return;
    }
    if (!validateInitArgs(application, appId, adapter, options)) {
      return;
    }

    // Logging is turned off before any init work unless the level is already VERBOSE. To see
    // init's own logs, enableVerboseLogging must be called before init.
    disableLogsUnlessVerbose();

    // Stores the application context rather than the Application argument. notifySdkModeChanged
    // later passes this context to LocalBroadcastManager.
    this.context = application.getApplicationContext();
    this.smartPlayAdapter = adapter;
    this.options = options;
    this.castIconProxy = new CastIconProxy(application);
    this.sessionManager = new BelsarioSessionManager(application);
    this.analyticsManager = new BelsarioAnalyticsManager(application);
    this.homeFlows = new HomeFlowsAndroidImpl();
    this.homeDiscovery = new HomeDiscoveryAndroidImpl(application);

    // The production flag picks the config URL mode: true gives PRODUCTION and false gives
    // STAGING.
    URLMode urlMode = options.isProduction() ? URLMode.PRODUCTION : URLMode.STAGING;
    Logger.i(TAG, "Initializing ConfigManager (appId = " + appId + ", isProduction = " + options.isProduction() + ")");
    // Sets up configuration without fetching it. The fetch only happens in onNetworkConnected, so
    // the SDK stays inactive until a local network is seen.
    ConfigManager.getInstance().initWithoutFetch(context, appId, false, false, urlMode);

    // Configure the UIConfig if the LayoutsConfig provided
    if (null != options.getLayoutsConfig()) {
      LayoutManager.configure(options.getLayoutsConfig());
    }

    // Authentication and authorization adapters configuration
    IAuthenticationAdapter authenticationAdapter = options.getAuthenticationAdapter();
    // Adapters are set only when options carry an authentication adapter. An authorization adapter
    // given alone is ignored, and a missing one is replaced by DefaultAuthorizationAdapter.
    if (null != authenticationAdapter) {
      IAuthorizationAdapter authorizationAdapter = null != options.getAuthorizationAdapter()
              ? options.getAuthorizationAdapter()
              : new DefaultAuthorizationAdapter();
      setAuthenticationAndAuthorizationAdapters(options.getAuthenticationAdapter(), authorizationAdapter);
    }

    // Make sure we start to collect metrics
    MetricsManager.init(application);
    // Seeds the session model with the caller's custom metrics attributes;
    // setCustomMetricsAttributes makes the same call later.
    AppSessionModel.getInstance().setCustomAttributes(options.getCustomMetricsAttributes());

    // Start the app state monitor class so we can know when app background state changes
    Logger.i(TAG, "Initializing AppStateMonitor");
    AppStateMonitor.getInstance().init(application);

    // Start Device discovery
    Logger.i(TAG, "Initializing DiscoveryManager");
    DiscoveryManager2.getInstance().init(application);

    Logger.i(TAG, "Initializing Environment");
    NetworkHandlerFactory.setLocalReachabilityIPProvider(new LocalReachabilityIPProvider());
    NetworkHandlerFactory.setApplicationContext(application.getApplicationContext());
    Environment.init(application);

    // Create the model singletons ahead of their first use
    CurrentDeviceModelFactory.getInstance();
    ModelFactoryRegistry.getInstance();

    // Fetch the advertising ID and save to cache, and refresh it on app state changes
    fetchAdvertisingId();
    // Listen to network changes
    registerNetworkCallback();

    // The instance is not kept; only the effects of its constructor matter here.
    new DiagnosticsInitializer();

    //if currently connected to local network then simulate network change
    if (Environment.isConnectedToLocalNetwork()) {
      onNetworkConnected(Environment.getNetworkInfo());
    } else {
      onNetworkDisconnected();
    }

    // Set last. smartHelp checks this flag, while smartPlay checks the adapter, which is assigned
    // earlier in init.
    initialized = true;
  }

  /**
   * Checks whether we're running on an supported platform for the Belsario SDK.
   */
  private boolean isSupportedPlatform(Context context) {
    // A null context or a missing UiModeManager counts as supported. Only a television UI mode
    // type returns false, which makes init stop without setting anything.
    if (null != context) {
      UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
      if (null != uiModeManager) {
        int uiMode = uiModeManager.getCurrentModeType();
        if (uiMode == Configuration.UI_MODE_TYPE_TELEVISION) {
          Log.e("VZBSDK", "API USAGE ERROR - SDK is not supported on this platform.");
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Checks whether all init arguments are valid.
   */
  private boolean validateInitArgs(Application application,
                                   String appId,
                                   ISmartPlayAdapter adapter,
                                   BelsarioOptions options) {
    // The checks run in order, and the first one that fails logs and returns false, so only one
    // usage error is reported per call.
    if (null == application) {
      Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with a null Application reference.");
      return false;
    }

    // TextUtils.isEmpty rejects both a null app ID and an empty one.
    if (TextUtils.isEmpty(appId)) {
      Log.e("VZBSDK", "API USAGE ERROR - Init API cannot be called with an empty app Id.");
      return false;
    }

    if (null == adapter) {
      Log.e("VZBSDK", "API USAGE ERROR - " +
              "Init API cannot be called with a null ISmartPlayAdapter reference.");
      return false;
    }

    if (null == options) {
      Log.e("VZBSDK", "API USAGE ERROR - " +
              "Init API cannot be called with a null BelsarioOptions reference.");
      return false;
    }

    return true;
  }

  /**
   * Caches the advertising ID now and subscribes the client to app state changes so it can refresh
   * the ID later.
   */
  private void fetchAdvertisingId() {
    AndroidCacheAdvertisingIdClient adClient = AndroidCacheAdvertisingIdClient.getInstance();
    adClient.fetchAndCacheAdId();
    adClient.listenForAppStateChanges();
  }

  /**
   * Writes a persistent preference, so the walkthrough stays off across launches.
   */
  public void disableFirstTimeHelpCard() {
    PreferenceStore.setShowWalkThrough(false);
  }

  /**
   * May be called at any time after init. Each call runs LayoutManager.configure again, and a null
   * argument is ignored despite the annotation.
   */
  public void setUiConfig(@NonNull LayoutsConfig layoutsConfig) {
    if (null != layoutsConfig) {
      LayoutManager.configure(layoutsConfig);
    }
  }

  @NonNull
  public HomeFlows getHomeFlows() {
    return this.homeFlows;
  }

  /**
   * Always pairs the adapter with a new DefaultAuthorizationAdapter, replacing any authorization
   * adapter set earlier.
   */
  public void setAuthenticationAdapter(IAuthenticationAdapter authAdaptor) {
    setAuthenticationAndAuthorizationAdapters(authAdaptor, new DefaultAuthorizationAdapter());
  }

  public void setAuthenticationAndAuthorizationAdapters(IAuthenticationAdapter authAdaptor, IAuthorizationAdapter authzAdaptor) {
    authConfigured = true;
    this.authenticationAdapter = authAdaptor;
    this.authorizationAdapter = authzAdaptor;
  }

  public IAuthenticationAdapter getAuthenticationAdapter() {
    return authenticationAdapter;
  }

  public IAuthorizationAdapter getAuthorizationAdapter() { return authorizationAdapter; }

  public boolean isAuthConfigured() {
    return authConfigured;
  }

  /**
   * Resumes the flow only when authentication succeeded and the context is an Activity. A failure
   * or a non-activity context only logs.
   */
  public void onUserAuthCompleted(Context context, boolean isSuccess) {
    Logger.d(TAG, "OnUserAuthCompleted");
    if (isSuccess) {
      if (context instanceof Activity) {
        Activity activity = (Activity) context;
        LayoutManager.getInstance().getFlowController().resumeAfterAuth(activity);
      }
    }
  }

  /**
   * Builds default SmartHelpOptions with a fixed enabledSubflows value and delegates to the
   * two-argument overload.
   */
  public boolean smartHelp(@NonNull Context context) {
    SmartHelpOptions options = new SmartHelpOptions();
    options.enabledSubflows = 12;
    return smartHelp(options, context);
  }

  /**
   * Starts the smart help flow from the given activity.
   *
   * @param context the context of the activity, used for presenting UI
   * @return true, if all pre-conditions were met, false otherwise.
   */
  public boolean smartHelp(@NonNull SmartHelpOptions smartHelpOptions, @NonNull Context context) {

    // Context required
    if (null == context || !(context instanceof Activity)) {
      Log.e("VZBSDK", "API USAGE ERROR - smartHelp API cannot be called without an activity context reference.");
      return false;
    }

    // Initialization is required before calling this API.
    if (!initialized) {
      Log.e("VZBSDK", "API USAGE ERROR - smartHelp API called without initializing the Belsario SDK. Please ensure Belsario's init method is called correctly");
      return false;
    }

    // Returns false in WAITING_FOR_WIFI as well as in INACTIVE.
    if (!isActive()) {
      Logger.w(TAG, "SmartHelp invoked while SDK is inactive");
      return false;
    }

    // Only one entry point runs at a time, so a cast card that is still in progress blocks a new
    // smart help.
    CastCard castCard = LayoutManager.getInstance().getActiveCastCard();
    if (null != castCard && castCard.isInProgress()) {
      Logger.i(TAG, "SmartHelp invoked while another entry point is in progress");
      return false;
    }

    // Refuses to start while the current device model reports that a reconnection is running.
    if (CurrentDeviceModelFactory.getInstance().reconnecting) {
      Logger.i(TAG, "SmartHelp invoked while reconnection is in progress");
      return false;
    }

    // The check at the top already guarantees an Activity here. Returning true means the flow
    // controller was asked to start, not that the help flow completed.
    if (context instanceof Activity) {
      LayoutManager.getInstance().getFlowController().startSmartHelp(smartHelpOptions, (Activity) context);
    }

    return true;
  }

  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  public void notifyActivityVisible(Context context) {
    // Non-activity contexts are ignored.
    if (context instanceof Activity) {
      LayoutManager.getInstance().getFlowController().onActivityVisible((Activity) context);
    }
  }

  public ISmartPlayAdapter getSmartPlayAdapter() {
    return smartPlayAdapter;
  }

  /**
   * For clients that are using the older SmartPlay API.
   */
  public boolean smartPlay(@NonNull Context context, @NonNull Object appVideo, @NonNull long playerPosition) {
    Logger.i(TAG, "Legacy SmartPlay API called");
    // Unlike the request-based overload, this path checks neither the activity context nor the SDK
    // state; the adapter being non-null is its only test that init ran.
    if (null == smartPlayAdapter) {
      Logger.e(TAG, "VZBSDK: SMARTPLAY - Belsario SDK is not initialized properly. Please ensure Belsario's init method was called correctly with smartPlayAdapter.");
      return false;
    }

    // Create default options
    SmartPlayOptions options = new SmartPlayOptions();

    // When failover play is supported, the local-device pre-check is skipped and the metadata
    // fetch always starts.
    boolean supportFailOverPlay = UiConfigManager.getInstance().isFailoverPlaySupported();
    if (!supportFailOverPlay) {
      SmartPlayChecker smartPlayChecker = new SmartPlayChecker();
      smartPlayChecker.setOptions(options);
      // When the pre-check picks the local device, the method reports play-on-phone to metrics and
      // returns false, leaving the caller to play the video itself.
      if (smartPlayChecker.preCheckTargetDevice() == DeviceInstance.getLocalDevice()) {
        MetricsManager.reportPlayOnPhone(appVideo, null, true);
        Logger.i(TAG, "Cannot SmartPlay so short-cutting to play on phone");
        return false;
      }
    }

    VideoInfo videoInfo = new VideoInfo();
    videoInfo.setAppVideo(appVideo);

    // No request is passed, so any fallback from the callback goes to the adapter's
    // playOnLocalDevice rather than to a request callback.
    activeSmartPlay = new SmartPlayCallback(context, appVideo, videoInfo, playerPosition, smartPlayAdapter, options, null);

    videoInfo.fetchMetadata(activeSmartPlay);
  // Returns true once the metadata fetch has been started; whether the cast flow opens is decided
  // later in the callback.
  return true;
  }

  /**
   * Triggers SmartPlay for the given request with default options.
   *
   * @param context the activity context
   * @param videoInfo the request describing the video
   */
  public void smartPlay(@NonNull Context context, @NonNull BelsarioRequest videoInfo) {
    // Uses default options, so isFromSmartNotification keeps its default value in the state check
    // below.
    Logger.v(TAG, "New SmartPlay API called with nil smartPlayOptions, creating default options");
    SmartPlayOptions smartPlayOptions = new SmartPlayOptions();

    smartPlay(context, videoInfo, smartPlayOptions);
  }

  /**
   * Triggers SmartPlay for the given request. When SmartPlay cannot run, the request's
   * playOnPhone callback is invoked.
   *
   * @param context the activity context
   * @param videoInfo the request describing the video
   * @param smartPlayOptions the options used for the current SmartPlay
   */
  public void smartPlay(@NonNull Context context,
                        @NonNull BelsarioRequest videoInfo,
                        @NonNull SmartPlayOptions smartPlayOptions) {
    Logger.i(TAG, "New SmartPlay API called isFromSmartNotification = " + smartPlayOptions.isFromSmartNotification);

    // Validate required args. Activity context is needed to be able to present UI
    if (null == context || !(context instanceof Activity)) {
      Log.e("VZBSDK", "API USAGE ERROR - smartPlay API cannot be called without an activity context reference.");
      // A non-activity context is the only rejection here that also reports play-on-phone to
      // metrics before notifying the request callback.
      MetricsManager.reportPlayOnPhone(videoInfo.getAppVideo(), smartPlayOptions, true);
      notifyPlayOnPhone(videoInfo, new BelsarioStatus(6));
      return;
    }

    // Initialization is required before calling this API.
    if (null == smartPlayAdapter) {
      Log.e("VZBSDK", "API USAGE ERROR - smartPlay API called without initializing the Belsario SDK. Please ensure Belsario's init method is called correctly with SmartPlayAdapter");
      // The SDK counts as not initialized when the adapter is null. Only the request callback is
      // told; nothing reaches metrics.
      notifyPlayOnPhone(videoInfo, new BelsarioStatus(0));
      return;
    }

    // Safe to read here because the adapter check above implies that init assigned the options.
    boolean uiWorkflowConfigFetchWaiterEnabled = getInstance().getOptions().isUIWorkflowConfigFetchWaiterEnabled();

    // Example cases: an ACTIVE SDK always passes. An inactive SDK passes only when the call comes
    // from a smart notification and the waiter option is enabled. A smart-notification call with
    // the waiter disabled still falls back.
    if (!isActive() && (!smartPlayOptions.isFromSmartNotification || !uiWorkflowConfigFetchWaiterEnabled)) {
      // An inactive SDK only proceeds for smart notifications with the config fetch waiter enabled
      Logger.d(TAG, "VZBSDK: SMARTPLAY - invoked while SDK is inactive");
      notifyPlayOnPhone(videoInfo, new BelsarioStatus(1));
      return;
    }

    // Short-cut to playing on phone when the target device is the local one
    SmartPlayChecker smartPlayChecker = new SmartPlayChecker();
    smartPlayChecker.setOptions(smartPlayOptions);

    // The pre-check compares its result by identity with the local device instance. On a match,
    // the request's playOnPhone callback runs instead of the cast flow.
    if (smartPlayChecker.preCheckTargetDevice() == DeviceInstance.getLocalDevice()) {
      MetricsManager.reportPlayOnPhone(videoInfo.getAppVideo(), smartPlayOptions, true);
      Logger.i(TAG, "Cannot SmartPlay so short-cutting to play on phone");
      notifyPlayOnPhone(videoInfo, new BelsarioStatus(1));
      return;
    }

    // A separate VideoInfo carries only the app video; the callback fills in its metadata once the
    // fetch succeeds.
    VideoInfo metadataVideoInfo = new VideoInfo();
    metadataVideoInfo.setAppVideo(videoInfo.getAppVideo());

    // The request is passed along, so fallbacks from the callback go to the request's own
    // playOnPhone callback before trying the adapter.
    activeSmartPlay = new SmartPlayCallback(
            context, videoInfo.getAppVideo(), metadataVideoInfo, videoInfo.getStartPosition(), smartPlayAdapter, smartPlayOptions, videoInfo);

    // The outcome continues in the callback's onSuccess or onFailure, and this method returns
    // nothing to the caller.
    metadataVideoInfo.fetchMetadata(activeSmartPlay);
  }

  /**
   * When the request or its callback is null, this only logs; nothing plays, and the adapter is
   * not tried.
   */
  private void notifyPlayOnPhone(@NonNull BelsarioRequest videoInfo, @NonNull BelsarioStatus error) {
    // Always invoke playOnPhone callback if passed in the videoInfo object
    if (null != videoInfo && null != videoInfo.getCallback()) {
      Logger.d(TAG, "Invoking playOnPhone callback in request");
      videoInfo.getCallback().doPlayOnPhone(error);
    } else {
      Logger.d(TAG, "Not Invoking playOnPhone as request callback is null");
    }
  }

  /**
   * Calls the adapter only when both it and the context are present; otherwise it only logs.
   */
  private void playOnLocalDevice(@Nullable Context context, @NonNull Object appVideo, long startPosition, boolean userInitiated) {
    if (null != smartPlayAdapter && null != context) {
      Logger.d(TAG, "Invoking playOnPhone callback in smartPlayAdapter");
      smartPlayAdapter.playOnLocalDevice(context, appVideo, startPosition, userInitiated);
    } else {
      Logger.d(TAG, "Not Invoking playOnPhone callback in smartPlayAdapter as mSmartPlayAdapter or context is null");
    }
  }

  /**
   * Prefers the active card's request callback. Only without one does it use the adapter, which is
   * the only path that uses c, o and the start position. If both are missing, nothing plays.
   */
  public void fallbackToPhone(@Nullable Context c, @NonNull Object o, long startPosition, boolean userInitiated, @NonNull BelsarioStatus error) {
    CardDetails card = LayoutManager.getInstance().getActiveCardDetails();

    if (null != card && null != card.getRequest() && null != card.getRequest().getCallback()) {
      // Try to fall back to play on phone callback in request
      notifyPlayOnPhone(card.getRequest(), error);
    } else {
      // look if SmartPlayAdapter can be an option
      playOnLocalDevice(c, o, startPosition, userInitiated);
    }
  }

  @Nullable
  public HomeDiscovery getHomeDiscovery() {
    return homeDiscovery;
  }

  @Nullable
  public BelsarioSessionManager getSessionManager() {
    return sessionManager;
  }

  /**
   * Changes the state directly, without notifying listeners or telling discovery, and without
   * sending a broadcast.
   */
  public void setState(SdkState v) {
    this.state = v;
  }

  public boolean isActive() {
    return this.state == SdkState.ACTIVE;
  }

  /**
   * Monitor network changes so that we can reconfigure the Device Discovery
   * code when we enter / leave a WiFi network
   */
  private void registerNetworkCallback() {
      Environment.addNetworkChangeCallback(networkCallback);
  }

  /**
   * Discovery is told about the new network before the config fetch starts. The IPv6 lookup is
   * requested after it and does not depend on the fetch result.
   */
  private void onNetworkConnected(NetworkInfo network) {
      wifiConnectedAt = System.currentTimeMillis();
      Logger.i(TAG, "onWifiConnected network=" + network);

      // Tell Device Discovery we've connected to a network
      Logger.i(TAG, "onWifiConnected to DiscoveryManager");
      DiscoveryManager2.getInstance().onWifiConnected();
      Logger.d(TAG, "Fetching config ...");

      // Both outcomes call notifySdkModeChanged, so every connect ends in exactly one listener
      // notification.
      ConfigManager.getInstance().fetchConfigInfo(new ICommandCallback<SDKMode>() {

        @Override
        public void onSuccess(SDKMode sdkMode) {
          onConfigFetched(sdkMode);
        }

        public void onConfigFetched(SDKMode sdkMode) {

          configFetchedAt = System.currentTimeMillis();
          // Example: connected at 5000 ms and fetched at 5320 ms gives a logged delay of 320.
          long delayMs = configFetchedAt - wifiConnectedAt;

          Logger.d(TAG, "Successfully fetched config in time (ms) = " + delayMs);
          // The persisted success flag lets a later disconnect choose WAITING_FOR_WIFI instead of
          // INACTIVE.
          state = SdkState.ACTIVE;
          PreferenceStore.setPrevConfigStatus(true);

          Logger.i(TAG, "STARTING MetricsAdapter ...");
          // Start sending metrics
          MetricsManager.start();

          // Tell Device Discovery our config was fetched
          Logger.i(TAG, "Config fetched to DiscoveryManager");
          DiscoveryManager2.getInstance().onConfigFetchSuccess();

          // Stop any ongoing test mode helper
          if (null != testModeHelper) {
              testModeHelper.stop();
              testModeHelper = null;
          }

          if (ConfigManager.getInstance().isInTestMode()) {
              testModeHelper = new TestModeHelper();
              testModeHelper.start();
          }

          notifySdkModeChanged(true);
        }

        @Override
        public void onFailure(BelsarioError error) {
          Logger.w(TAG, "FAILED FETCHING config!");
          // Persisting false means the next disconnect will set INACTIVE rather than
          // WAITING_FOR_WIFI.
          state = SdkState.INACTIVE;
          configFetchedAt = -1L;
          PreferenceStore.setPrevConfigStatus(false);

          // Tell Device Discovery our config failed while network on
          Logger.d(TAG, "Clearing device manager ...");
          DiscoveryManager2.getInstance().onConfigFetchFailure();

          notifySdkModeChanged(false);
        }
      });

      // Requested on every connect, independent of the config fetch outcome.
      ConfigManager.getInstance().fetchIPv6Address();
  }

  private void onNetworkDisconnected() {
      wifiConnectedAt = -1;

      Logger.d(TAG, "Uninit on wifi disconnected");
      // wait for the network to come back if a config was fetched before
      if (PreferenceStore.getPrevConfigStatus()) {
          state = SdkState.WAITING_FOR_WIFI;
      } else {
          state = SdkState.INACTIVE;
      }

      // Tell Device Discovery we've disconnected from  network
      Logger.d(TAG, "Clearing device manager ...");
      DiscoveryManager2.getInstance().onWifiDisconnected();

      Logger.d(TAG, "Disabling metrics ...");
      // Stop sending metrics
      MetricsManager.stop();

      notifySdkModeChanged(false);
  }

  public void addSdkModeListener(ICommandCallback<Boolean> callback) {
    sdkModeListeners.add(callback);
  }

  public void removeSdkModeListener(ICommandCallback<Boolean> callback) {
    sdkModeListeners.remove(callback);
  }

  /**
   * Listeners get onSuccess(true) when the SDK is enabled, or onFailure with a generic error
   * otherwise. A local broadcast is then sent in both cases, so this needs a non-null context.
   */
  private void notifySdkModeChanged(boolean enabled) {
    if (enabled) {
      Logger.i(TAG, "BELSARIO SDK ENABLED. Notifying all listeners.");
      for (ICommandCallback<Boolean> sdkModeListener : sdkModeListeners) {
        sdkModeListener.onSuccess(true);
      }
    } else {
      Logger.w(TAG, "BELSARIO SDK DISABLED. Notifying all listeners.");
      for (ICommandCallback<Boolean> sdkModeListener : sdkModeListeners) {
        sdkModeListener.onFailure(BelsarioError.newError("GENERIC_ERROR", "SDK Mode disabled"));
      }
    }
    // The intent has no extras; receivers learn the new mode only through isActive or the listener
    // callbacks.
    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("tv.belsario.action.SDK_MODE_CHANGED"));
  }

  /**
   * Makes the same call init makes with the options' attributes.
   */
  public void setCustomMetricsAttributes(JSONObject customAttributes) {
    AppSessionModel.getInstance().setCustomAttributes(customAttributes);
  }

  public void addCustomEventAttributes(JSONObject customAttributes) {
    AppSessionModel.getInstance().addCustomAttributes(customAttributes);
  }

  public BelsarioAnalyticsManager getAnalyticsManager() {
    return analyticsManager;
  }

  @Deprecated
  public CastIconProxy getCastIconProxy() {
    return castIconProxy;
  }

  /**
   * Any level other than VERBOSE becomes NONE. For example, INFO set before init ends up as NONE
   * after init.
   */
  private void disableLogsUnlessVerbose() {
    if (Logger.getLogLevel() != Logger.TYPE.VERBOSE) {
      disableLogging();
    }
  }

  public void disableLogging() {
    Logger.setLogLevel(Logger.TYPE.NONE);
  }

  public void enableInfoLogging() {
    Logger.setLogLevel(Logger.TYPE.INFO);
  }

  public void enableVerboseLogging() {
    Logger.setLogLevel(Logger.TYPE.VERBOSE);
  }

  /**
   * Replaces the application context stored by init; later broadcasts go through whatever context
   * is set here.
   */
  public void setContext(Context context) {
    this.context = context;
  }

  /**
   * Only flips the flag; in this class, nothing reads it except isSuspended.
   */
  public void suspend() {
    this.suspended = true;
  }

  public void resume() {
    this.suspended = false;
  }

  public boolean isSuspended() {
    return suspended;
  }

  public void setDebugEnabled(boolean debugEnabled) {
    this.debugEnabled = debugEnabled;
  }

  public boolean isDebugEnabled() {
    return this.debugEnabled;
  }

  public void setTheme(@StyleRes int theme) {
    this.theme = theme;
  }

  /**
   * Package-private, so only classes in this package read the theme.
   */
  @StyleRes
  int getTheme() {
    return theme;
  }

  /**
   * Passes the given strings straight to TestDeviceScanner.allowDevices.
   */
  public void addLogTags(String... logTags) {
    TestDeviceScanner.getInstance().allowDevices(logTags);
  }

  /**
   * Holds the context, video, video info and adapter weakly, so a metadata reply that arrives after
   * the activity is gone may do nothing or fall back to the phone. The request and options are
   * also held strongly, so they stay reachable while the metadata loads.
   */
  private static class SmartPlayCallback implements ICommandCallback<VideoMetadata> {

    @NonNull
    WeakReference<Context> contextRef;
    @NonNull
    WeakReference<Object> objectRef;
    @NonNull
    WeakReference<VideoInfo> metadataRef;
    @NonNull
    WeakReference<ISmartPlayAdapter> adapterRef;
    @NonNull
    WeakReference<BelsarioRequest> requestRef;
    @NonNull
    WeakReference<SmartPlayOptions> optionsRef;
    /**
     * These strong fields keep the request and options alive for as long as the callback itself is
     * referenced.
     */
    private final BelsarioRequest heldRequest;
    private final SmartPlayOptions heldOptions;
    /**
     * Held as a plain value and passed to the video model or to the adapter fallback.
     */
    long startPosition;

    /**
     * The legacy smartPlay path passes null for the request, so requestRef and heldRequest can be
     * null.
     */
    SmartPlayCallback(@NonNull Context c,
                             @NonNull final Object o,
                             @NonNull VideoInfo videoInfo,
                             long _startPosition,
                             @NonNull ISmartPlayAdapter smartPlayAdapter,
                             @NonNull SmartPlayOptions smartPlayOptions,
                             @NonNull BelsarioRequest videoRequest) {
      contextRef = new WeakReference<>(c);
      objectRef = new WeakReference<>(o);
      metadataRef = new WeakReference<>(videoInfo);
      startPosition = _startPosition;
      adapterRef = new WeakReference<>(smartPlayAdapter);
      optionsRef = new WeakReference<>(smartPlayOptions);
      requestRef = new WeakReference<>(videoRequest);
      heldRequest = videoRequest;
      heldOptions = smartPlayOptions;
    }

    @Override
    public void onSuccess(VideoMetadata result) {
      onMetadataFetched(result);
    }

    /**
     * Checks run in order: a running reconnection, then a smart help flow in progress with no
     * connected session, then whether the context or VideoInfo has been collected. Only after all
     * three does the cast flow start.
     */
    public void onMetadataFetched(VideoMetadata videoMetadata) {
      Context c = contextRef.get();
      VideoInfo videoInfo = metadataRef.get();
      BelsarioRequest videoRequest = requestRef.get();

      SmartPlayOptions smartPlayOptions = optionsRef.get();
      ISmartPlayAdapter smartPlayAdapter = adapterRef.get();
      Object appVideo = objectRef.get();

      // Reports play-on-phone and falls back even when the weak references have already been
      // cleared; fallbackPlay then checks each value itself.
      if (CurrentDeviceModelFactory.getInstance().reconnecting) {
        Logger.i(TAG, "SmartPlay invoked while reconnection is in progress");
        BelsarioStatus error = new BelsarioStatus(6);
        MetricsManager.reportPlayOnPhone(videoInfo, smartPlayOptions, true);
        fallbackPlay(c, appVideo, smartPlayAdapter, videoRequest, error);
        return;
      }
      CastCard castCard = LayoutManager.getInstance().getActiveCastCard();
      // Blocks SmartPlay only when a session manager exists but is not connected, and the active
      // card is a smart help entry point that is still in progress.
      if (null != BelsarioContext.instance.sessionManager
              && !BelsarioContext.instance.sessionManager.isConnected() && null != castCard
              && castCard.getEntryPoint().getKind() == CastCard.Kind.SMART_HELP
              && castCard.isInProgress()) {
        Logger.i(TAG, "SmartPlay invoked while smart help entry point is in progress");

        BelsarioStatus error = new BelsarioStatus(6);
        MetricsManager.reportPlayOnPhone(videoInfo, smartPlayOptions, true);
        fallbackPlay(c, appVideo, smartPlayAdapter, videoRequest, error);
        return;
      }

      // When the context or VideoInfo has been collected, the call ends here with no fallback, so
      // neither the request callback nor the adapter is called.
      if (null == c || null == videoInfo) {
        return;
      }

      // Hydrate the videoInfo and start the SmartPlay flow
      videoInfo.setMetadata(videoMetadata);
      // The current video model is set before the UI starts, so the flow controller can read the
      // video and start position from it.
      CurrentVideoModel.getInstance().setVideo(videoInfo, startPosition);

      // With a non-activity context, the metadata is stored but no UI opens, and only a warning is
      // logged.
      if (c instanceof Activity) {
        // Open UI cards
        LayoutManager.getInstance().getFlowController().startSmartPlay((Activity) c, videoRequest, smartPlayOptions);
      } else {
        Logger.w(TAG, "SmartPlay not invoked as context is not an instance of Activity");
      }
    }

    @Override
    public void onFailure(BelsarioError err) {
      // Fetch failures always go to the fallback, which tries the request callback first and then
      // the adapter.
      Context c = contextRef.get();
      Object appVideo = objectRef.get();
      VideoInfo video = metadataRef.get();

      ISmartPlayAdapter smartPlayAdapter = adapterRef.get();
      BelsarioRequest videoRequest = requestRef.get();
      Logger.d(TAG, String.format("Got error while trying to fetch metadata for %s. Failing over to playing on phone.", video));
      fallbackPlay(c, appVideo, smartPlayAdapter, videoRequest, new BelsarioStatus(3));
    }

    /**
     * The request callback wins whenever it exists. Otherwise the adapter is used only when the
     * context, app video and adapter are all still present, and always with userInitiated true. If
     * none of these hold, nothing happens.
     */
    private void fallbackPlay(Context c, Object appVideo, ISmartPlayAdapter smartPlayAdapter, BelsarioRequest videoRequest, BelsarioStatus error) {
      if (null != videoRequest && null != videoRequest.getCallback()) {
        // Tell the video owner we'll have to play on phone
        BelsarioContext.getInstance().notifyPlayOnPhone(videoRequest, error);
      } else if (null != c && null != appVideo && null != smartPlayAdapter) {
        // Fall back to the SmartPlayAdapter to play on phone
        BelsarioContext.getInstance().playOnLocalDevice(c, appVideo, this.startPosition, true);
      }
    }
  }
}
