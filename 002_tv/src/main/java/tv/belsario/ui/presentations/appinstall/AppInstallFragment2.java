/*
 * Drives a multi-step flow that installs a companion app on the selected screen device, showing
 * one child view per step inside a container. Install-button clicks and asynchronous
 * device-session callbacks do not change the screen themselves: they post messages whose what
 * field is an InstallEvent step value to a Handler. The Handler applies an event only if its step
 * is later than currentEvent, then records it, swaps the view and sends the next session command.
 * The normal path runs prompt, store launch, confirmation, waiting and success, and an error can
 * follow any of these. A static ElapsedTimer times each stage for metrics, and StepViewFactory
 * builds each step's view from configured text and device-specific groups.
 */
package tv.belsario.ui.presentations.appinstall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.NoSuchElementException;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.sdkutils.ElapsedTimer;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.config2.UiConfigTextEnricher;
import tv.belsario.ui.presentations.fragments.BaseFragment;
import tv.belsario.ui.presentations.fragments.flows.appinstall.contract.AppInstallListener;
import tv.belsario.ui.presentations.fragments.flows.appinstall.contract.AppInstallPresentation;
import tv.belsario.ui.presentations.views.StyleableBelsarioTVBundle;
import tv.belsario.ui.presentations.views.StyleableBelsarioTelevisionView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AppInstallFragment2 extends
    BaseFragment<AppInstallPresentation> implements
		AppInstallListener {

	// ======================================================================
	// Constants
	// ======================================================================

	private static final String LOG_TAG = AppInstallFragment2.class.getSimpleName();

	/**
	 * Bundle key that carries the error reason ("EXCEEDED_TIMEOUT" or "COMMAND_FAILED") from
	 * sendError to the ERROR branch of the Handler.
	 */
	private static final String ERROR_MSG_KEY = "ERROR_MSG";

	/**
	 * Bundle key for the step value saved in onSaveInstanceState and read back in onViewCreated.
	 */
	private static final String STEP_KEY = "current_step";

	// in ms
	private static final int WAITING_TIMEOUT_MS =
			30 * 1000;

	// ======================================================================
	// Elapsed Timers

    protected static ElapsedTimer installTracker;

	// ======================================================================
	// IntDef
	// ======================================================================

	@Retention(RetentionPolicy.SOURCE)
	@IntDef({VIEW_PROMPT_INSTALL,
			VIEW_LAUNCHING_STORE,
			VIEW_CONFIRMING,
			VIEW_WAITING,
			VIEW_SUCCESS})
	public @interface InstallStepDef {
	}

	/**
	 * Step values for the five visible screens; they equal the step values of the first five
	 * InstallEvent constants, so one int serves as both a view id and a message code. ERROR (5)
	 * has no view constant.
	 */
	public static final int VIEW_PROMPT_INSTALL = 0;
	public static final int VIEW_LAUNCHING_STORE = 1;
	public static final int VIEW_CONFIRMING = 2;
	public static final int VIEW_WAITING = 3;
	public static final int VIEW_SUCCESS = 4;

	// ======================================================================
	// Fields
	// ======================================================================

	protected StepViewFactory viewFactory;

	/**
	 * Root view of the inflated fragment layout; showView empties it and adds the current step's
	 * view.
	 */
	protected ViewGroup containerLayout;

	/**
	 * Created once in onCreate and kept across configuration changes because the instance is
	 * retained, so delayed messages it already holds still arrive.
	 */
	protected InstallEventHandler handler;

	// Current step of the install flow
	protected InstallEvent currentEvent = InstallEvent.PROMPT_APP_INSTALL;

	/**
	 * Last view added to containerLayout; it is only replaced when the factory returns a non-null
	 * view.
	 */
	protected View currentView;

	// ======================================================================
	// Lifecycle Callbacks
	// ======================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Because setRetainInstance(true) keeps this instance alive, this method runs once per
        // flow. It starts the static timer, so every later stage timing measures from here. A new
        // fragment instance resets the timer for all instances.
        super.onCreate(savedInstanceState);
		handler = new InstallEventHandler(this);
		installTracker = new ElapsedTimer();
        // retain this fragment across configuration changes
        setRetainInstance(true);

		installTracker.reset();
		installTracker.mark();
    }

	/**
	 * Runs again after every configuration change. It builds a new StepViewFactory, which clears
	 * that factory's cached names and icons, and a new containerLayout for the new activity.
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vzb_fragment_styleable_app_install, container, false);
		containerLayout = view.findViewById(R.id.vzb_appInstall_rootView);
		viewFactory = new StepViewFactory(getActivity(), this);

		return view;
	}

	/**
	 * Chooses the first screen. The saved bundle (default step 0) seeds currentEvent, but the
	 * controller's step, when a controller exists, decides which view is shown. Example: saved
	 * step 2 and controller step 3 leaves currentEvent at CONFIRMING_APP_INSTALL and shows the
	 * waiting view. An out-of-range step from either source throws NoSuchElementException in
	 * fromStepValue.
	 */
	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restore the step saved before a configuration change
		int intialStep = VIEW_PROMPT_INSTALL;
		if (null != savedInstanceState) {
			intialStep = savedInstanceState.getInt(STEP_KEY, VIEW_PROMPT_INSTALL);
		}
		currentEvent = InstallEvent.fromStepValue(intialStep);

		// If the controller is still around, fetch the current step information
		int savedStep = intialStep;
		if (null != getController()) {
			savedStep = getController().getCurrentStep();
		}

		// Show the view for the step the controller is on
		InstallEvent initialEvent = InstallEvent.fromStepValue(savedStep);
		switch (initialEvent) {
			case PROMPT_APP_INSTALL:
				showPromptView();
				// The card-shown metric is logged with zero elapsed times because this is the
				// start of the flow.
				MetricsLogger.logStageTiming(MetricsEvent.APP_INSTALL_CARD_SHOWN, 0, 0);
				break;
			case LAUNCHING_APP_STORE:
				// The launching step is replayed as an event rather than just redrawn, so the
				// store launch command is sent again. A seeded LAUNCHING_APP_STORE is stepped back
				// so the forward-only check lets it through.
				if (currentEvent == InstallEvent.LAUNCHING_APP_STORE) {
					// Example: saved step 1 and controller step 1. currentEvent drops to 0, so the
					// queued event 1 passes the Handler's check (1 is not at or before 0), and the
					// launching view and store command run again.
					currentEvent = InstallEvent.PROMPT_APP_INSTALL;
				}
				dispatchEvent(InstallEvent.LAUNCHING_APP_STORE);
				break;
			case CONFIRMING_APP_INSTALL:
				showConfirmingView();
				break;
			case WAITING_FOR_APP_INSTALL:
				showWaitingView();
				break;
			case INSTALL_SUCCESSFUL:
				showSuccessView();
				break;
			case ERROR:
				registerFragment();
				break;
		}
	}

    @Override
    public void onStop() {
		super.onStop();
	}

    /**
     * A flow that ends while still at step 0 to 3 is logged as a cancellation, with the stage
     * reached and the reason "DISMISS_BUTTON". Steps 4 (success) and 5 (error) are not logged.
     * Pending messages are then dropped so a queued timeout cannot act on a destroyed fragment.
     */
    @Override
    public void onDestroy() {
    	if (currentEvent.isAtOrBefore(InstallEvent.WAITING_FOR_APP_INSTALL)) {
			Logger.v(LOG_TAG, "Clearing selected device, current state = " + currentEvent.toString());
            MetricsLogger.logStageCancellation(MetricsEvent.APP_INSTALL_CANCELLED,
                    currentEvent.getMetricsEvent(),
                    installTracker.getElapsedSinceLastMark(),
                    installTracker.getTotalElapsedMillis(),
                    "DISMISS_BUTTON");
            installTracker.mark();
	    }

        removeAllPendingEvents();

		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

    /**
     * Stores the int step of currentEvent, for example 3 while waiting. onViewCreated turns it
     * back into an InstallEvent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STEP_KEY, currentEvent.getStepValue());
    }

	// ======================================================================
	// Event Dispatch
	// ======================================================================

	private void startConfirmation() {
		// Runs from the Handler for CONFIRMING_APP_INSTALL. A device with a session that supports
		// direct install skips the confirmation screen: ConfirmCallback later dispatches WAITING
		// or an error, and the launching view stays up until then. Otherwise the confirmation
		// screen is shown and a 30 s fallback moves the flow to waiting. Both paths start install
		// polling, whose result alone leads to success.
		DeviceInstance primaryConfig = getPrimaryConfig();

		boolean deviceHasDirectInstallAPI = null != primaryConfig
				&& null != primaryConfig.session && primaryConfig.session.supportsDirectInstall();
		if (deviceHasDirectInstallAPI) {
			// Go right ahead and send the confirm install command
			sendConfirmInstall();
		} else {
			// Show the user a screen asking them to confirm install
			showConfirmingView();
			MetricsLogger.logStageTiming(MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN,
                    installTracker.getElapsedSinceLastMark(),
                    installTracker.getTotalElapsedMillis());
			installTracker.mark();

			// Move on to the waiting view after the timeout unless a later
			// step has been reached by then.
			dispatchEventDelayed(InstallEvent.WAITING_FOR_APP_INSTALL,
					WAITING_TIMEOUT_MS);
		}

		startPolling();
	}

	/**
	 * Posts the event's step value as an empty message, so the Handler processes it later on its
	 * own looper rather than during this call. A detached fragment posts nothing.
	 */
	private void dispatchEvent(InstallEvent event) {
	    if (isDetached()) {
            Logger.i(LOG_TAG, "skipping handleInstallEvent(): event = " +
                    event.name());
	        return;
        }
		Logger.i(LOG_TAG, "handleInstallEvent(): event = " + event.toString());

		handler.sendEmptyMessage(event.getStepValue());
	}

	/**
	 * Same as dispatchEvent but delayed by delayMillis; removeAllPendingEvents in onDestroy can
	 * still cancel it before it fires.
	 */
	private void dispatchEventDelayed(InstallEvent event, int delayMillis) {
        if (isDetached()) {
            Logger.i(LOG_TAG, "skipping handleInstallEvent(): event = " +
                    event.name());
            return;
        }
		Logger.i(LOG_TAG, "handleInstallEvent(): event = " + event.toString() +
				" delay: " + delayMillis);

		handler.sendEmptyMessageDelayed(event.getStepValue(), delayMillis);
	}

	/**
	 * Builds a full Message rather than an empty one because the error reason must travel in its
	 * data Bundle under ERROR_MSG_KEY for the Handler's ERROR branch to read.
	 */
	private void sendError(String errorMsg) {
        if (isDetached()) {
            Logger.i(LOG_TAG, "skipping handleInstallEvent(): event = " +
                    InstallEvent.ERROR.name());
            return;
        }
        Bundle data = new Bundle();
        data.putString(ERROR_MSG_KEY, errorMsg);
        Message msg = new Message();
        msg.what = InstallEvent.ERROR.getStepValue();
        msg.setData(data);
        handler.sendMessage(msg);
    }

	// Drop every queued event so nothing is handled after the fragment is gone
	private void removeAllPendingEvents() {
		// Every message code is a step value, so removing each InstallEvent's value (0 to 5)
		// clears every message this fragment posts, delayed ones included.
		for (InstallEvent event : InstallEvent.values()) {
			handler.removeMessages(event.getStepValue());
		}
	}


	// ======================================================================
	// Event Processor
	// ======================================================================

	// Static handler holding the fragment only weakly, so dispatched
	// timeouts and messages don't keep it alive.
	private static class InstallEventHandler extends Handler {

		/**
		 * Cleared once the fragment is collected; handleMessage then finds null and ignores the
		 * message.
		 */
		WeakReference<AppInstallFragment2> fragmentRef;

		public InstallEventHandler(AppInstallFragment2 fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		private AppInstallFragment2 getFragment() {
			return fragmentRef.get();
		}

		/**
		 * Drops the message when the fragment, its activity or its primary device config is gone.
		 * Such a message leaves currentEvent unchanged. It also drops any event whose step is at
		 * or before currentEvent, so steps only move forward. Example: with currentEvent at
		 * WAITING (3), a late WAITING (3) or CONFIRMING (2) is ignored, but ERROR (5) is still
		 * handled.
		 */
		@Override
		public void handleMessage(Message msg) {
			InstallEvent event = InstallEvent.fromStepValue(msg.what);
			Logger.i(LOG_TAG, "Handling event: " + event.toString());
			// if either the activity or app install view from which this
			// Handler was spawned have been detached, ignore the messages.
			if (null == getFragment() ||
					null == getFragment().getActivity() ||
					null == getFragment().getPrimaryConfig()) {
				Logger.i(LOG_TAG, "Ignoring event because view detached:");
				return;
			}

			// Ignore unnecessary messages.
			if (event.isAtOrBefore(getFragment().currentEvent)) {
				Logger.i(LOG_TAG, "Ignoring unnecessary event message: " +
						event.toString() + " currentEvent = " + getFragment().currentEvent.toString());
				return;
			}

			// The step before this event is kept so a failure metric can name the stage where the
			// error happened.
			InstallEvent previousEvent = getFragment().currentEvent;
			getFragment().currentEvent = event;

			// Flip the fragment UI step based on which InstallEvent was dispatched
			switch (event) {
				// Shows the launching screen and asks the device to open its app store.
				// LaunchStoreCallback then queues CONFIRMING 2 s after success, or an error.
				case LAUNCHING_APP_STORE:
					getFragment().showLaunchingView();
					getFragment().sendLaunchAppStore();
					MetricsLogger.logStageTiming(
							MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN,
							installTracker.getElapsedSinceLastMark(),
							installTracker.getTotalElapsedMillis());
					installTracker.mark();
					break;
				case CONFIRMING_APP_INSTALL:
					getFragment().startConfirmation();
					break;
				// The timer is not marked here, so the INSTALL_SUCCESSFUL stage timing also covers
				// the waiting period since the last mark.
				case WAITING_FOR_APP_INSTALL:
					getFragment().showWaitingView();
					MetricsLogger.logStageTiming(MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN,
							installTracker.getElapsedSinceLastMark(),
							installTracker.getTotalElapsedMillis());
					break;
				// Success is the only branch that reports a positive result to the controller,
				// through notifyInstallComplete.
				case INSTALL_SUCCESSFUL:
					getFragment().showSuccessView();
					getFragment().notifyInstallComplete();
					MetricsLogger.logStageTiming(MetricsEvent.APP_INSTALL_COMPLETED,
							installTracker.getElapsedSinceLastMark(),
							installTracker.getTotalElapsedMillis());
					installTracker.mark();
					break;
				// Shows a toast with the configured install-failure text, with
				// "<screen_device_type>" replaced by the device's display name. It then logs the
				// failure against the previous stage and passes the raw reason string to the
				// controller.
				case ERROR:
					DeviceInstance deviceInstance =
							getFragment().getPrimaryConfig();
					final String deviceName = null != deviceInstance ?
							deviceInstance.getDeviceType().getDisplayName() : "";
					final UiConfigManager uiConfigManager =
							UiConfigManager.getInstance();
					String selectedDeviceName = deviceName;
					final UiConfigTextEnricher metaDataTextEnricher =
							new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
					HashMap<String, String> metaDataMap = new HashMap<>();
					metaDataMap.put("<screen_device_type>", selectedDeviceName);
					String errorMsgText = metaDataTextEnricher.replaceTokens(
							uiConfigManager.getInstallFailureText(),
							metaDataMap);
					getFragment().showToast(
							errorMsgText
					);
					String errorMsg = msg.getData().getString(ERROR_MSG_KEY);
					MetricsLogger.logStageFailure(MetricsEvent.APP_INSTALL_FAILURE,
							previousEvent.getMetricsEvent(),
							installTracker.getElapsedSinceLastMark(),
							installTracker.getTotalElapsedMillis(),
							BelsarioError.newError(errorMsg,
									"Error installing app"));
					getFragment().showInstallError(errorMsg);
					break;
				// Reached only for PROMPT_APP_INSTALL (step 0). No code dispatches that event, and
				// it would be ignored anyway because no step is earlier.
				default:
					super.handleMessage(msg);
					break;

			}
		}
	}

	/**
	 * Each step's int doubles as the Handler message code and the saved-state value, and comparing
	 * these ints sets the order of the flow. Each step is also paired with the metrics event
	 * reported when that stage is reached, cancelled or fails.
	 */
	enum InstallEvent {

		PROMPT_APP_INSTALL(0, MetricsEvent.APP_INSTALL_CARD_SHOWN),
		LAUNCHING_APP_STORE(1, MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN),
		CONFIRMING_APP_INSTALL(2, MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN),
		WAITING_FOR_APP_INSTALL(3, MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN),
		INSTALL_SUCCESSFUL(4, MetricsEvent.APP_INSTALL_COMPLETED),

		/**
		 * Highest step, so an error can follow any other event, and once it is handled every later
		 * message is ignored as not being newer.
		 */
		ERROR(5, MetricsEvent.APP_INSTALL_FAILURE);

		private int stepValue;
		private MetricsEvent metricsEvent;

		InstallEvent(int stepValue, MetricsEvent metricsEvent) {
			this.stepValue = stepValue;
			this.metricsEvent = metricsEvent;
		}

		public int getStepValue() {
			return stepValue;
		}

		public MetricsEvent getMetricsEvent() {
			return metricsEvent;
		}

		public static InstallEvent fromStepValue(@InstallStepDef int value) {
			for (InstallEvent event : values()) {
				if (event.getStepValue() == value) {
					return event;
				}
			}
			throw new NoSuchElementException("Event does not exist with step: " + value);
		}

		/**
		 * True when this step is not later than the given one. Example: WAITING (3) against
		 * CONFIRMING (2) gives 3 <= 2, false, so the Handler accepts WAITING.
		 */
		public boolean isAtOrBefore(InstallEvent event) {
			return getStepValue() <= event.getStepValue();
		}

		/**
		 * Example output: "InstallEvent: ERROR, step: 5". Log lines use this, while the
		 * detached-skip logs use name().
		 */
		@Override
		public String toString() {
			return String.format("InstallEvent: %s, step: %d", name(), stepValue);
		}
	}

	// ======================================================================
	// Pure UI Helpers
	// ======================================================================

	private void showView(@InstallStepDef int step) {
		containerLayout.removeAllViews(); // replace the "current" view with the newly created one
        // If the factory's fragment reference is gone it returns null, and the container stays
        // empty because it was already cleared.
        View stepView = viewFactory.createViewForStep(step);
		if (null != stepView) {
			currentView = stepView;
			containerLayout.addView(currentView);
		}
	}

	private void showPromptView() {
		showView(VIEW_PROMPT_INSTALL);
	}

	private void showLaunchingView() {
		showView(VIEW_LAUNCHING_STORE);
	}

	private void showConfirmingView() {
		showView(VIEW_CONFIRMING);
	}

	private void showWaitingView() {
		showView(VIEW_WAITING);
	}

	private void showSuccessView() {
		showView(VIEW_SUCCESS);
	}

	// ======================================================================
	// UI Callbacks
	// ======================================================================

	private void launchAppStore() {
		// Called by the prompt's install button. Going through the Handler rather than showing the
		// view directly applies the forward-only check, so repeated clicks after the first do
		// nothing.
		dispatchEvent(InstallEvent.LAUNCHING_APP_STORE);
	}

	private void onRefreshClicked() {
		// From the confirmation screen's refresh button. It reopens the store page but does not
		// change the step.
		refreshOnScreenAppPage();
	}

	private void onRetryClicked() {
		// From the LG webOS retry button on the waiting screen. It re-sends the confirm-install
		// command without changing the step.
		reconfirmScreenAppInstall();
	}

	// ======================================================================
	// Controller Interactions
	// ======================================================================

	private void sendLaunchAppStore() {
		// No session means no command and therefore no callback, so the flow stays on the
		// launching screen.
		DeviceInstance primaryConfig =
				getPrimaryConfig();
		if (null != primaryConfig && null != primaryConfig.session) {
			primaryConfig.session.launchAppStore(new LaunchStoreCallback(this));
		}
	}

	private void sendConfirmInstall() {
		// Used only on the direct-install path of startConfirmation. It reports through
		// ConfirmCallback.
		DeviceInstance primaryConfig = getPrimaryConfig();
		if (null != primaryConfig && null != primaryConfig.session) {
			primaryConfig.session.confirmInstall(new ConfirmCallback(this));
		}
	}

	private void startPolling() {
		// PollingCallback reports once, with success or EXCEEDED_TIMEOUT. The flow reaches
		// INSTALL_SUCCESSFUL only through this result.
		DeviceInstance primaryConfig = getPrimaryConfig();
		if (null != primaryConfig && null != primaryConfig.session) {
			primaryConfig.session.pollInstallStatus(new PollingCallback(this));
		}
	}

	private void notifyInstallComplete() {
		// Reports true with the device config. Failures go through showInstallError instead, so
		// this runs only from the success branch of the Handler.
		AppInstallPresentation controller = getController();
		if (null != controller) {
			// dispatch user's events
			controller.onInstallFinished(true, getPrimaryConfig());
		}
	}

	private void refreshOnScreenAppPage() {
		DeviceInstance primaryConfig = getPrimaryConfig();
		if (null != primaryConfig && null != primaryConfig.session) {
			Logger.v(LOG_TAG, "Refreshing on screen app page...");
			// Same store-launch command as the launching step, but RefreshCallback only shows a
			// toast on failure and never moves the flow.
			primaryConfig.session.launchAppStore(new RefreshCallback(this));
		}
	}

	private void reconfirmScreenAppInstall() {
		DeviceInstance primaryConfig = getPrimaryConfig();
		if (null != primaryConfig && null != primaryConfig.session) {
			Logger.v(LOG_TAG, "Reconfirming screen app install ...");
			// The result is only logged. Neither success nor failure dispatches an event, so the
			// waiting screen and the polling already started stay as they are.
			primaryConfig.session.confirmInstall(new ICommandCallback<Boolean>() {
				@Override
				public void onSuccess(Boolean screenAppCanInstallAgain) {
					Logger.v(LOG_TAG, "Reconfirm screen app install success");
				}

				@Override
				public void onFailure(BelsarioError error) {
					Logger.v(LOG_TAG, "Reconfirm screen app install failure");
				}
			});
		}
	}

	/**
	 * Called last in the ERROR branch, after the toast and failure metric. The controller receives
	 * the reason string from the Bundle, which may be null if a message had no data.
	 */
	private void showInstallError(String errorMsg) {
		Logger.w(LOG_TAG, "App install stopped due to error");

		// Notify the controller that this step has failed.
		AppInstallPresentation controller = getController();
		if (null != controller) {
			controller.onInstallError(errorMsg);
		}
	}

	/**
	 * Maps the polling result to the end of the flow: true dispatches INSTALL_SUCCESSFUL, while
	 * false or a failure sends the EXCEEDED_TIMEOUT error.
	 */
	private static class PollingCallback extends WeakCallback {

		private PollingCallback(AppInstallFragment2 f) {
			super(f);
		}

		@Override
		public void onResult(Boolean screenAppDidInstall) {
			AppInstallFragment2 f = fragmentRef.get();
			if (null != f) {
				if (screenAppDidInstall) {
					Logger.v(LOG_TAG, "App install polling success!");

					// Change the state based upon whether screen app
					// did install or not
					f.dispatchEvent(InstallEvent.INSTALL_SUCCESSFUL);
				} else {
					Logger.w(LOG_TAG, "mAppInstallPollingCallback " +
							"onFailure");
					// Polling timed out, recover with a contextually relevant
					// message
					f.sendError("EXCEEDED_TIMEOUT");
				}
			}
		}

		@Override
		public void onFailure(BelsarioError belsarioError) {
			AppInstallFragment2 f = fragmentRef.get();
			if (null != f) {
				Logger.w(LOG_TAG, "mAppInstallPollingCallback " +
						"onFailure");
				// Polling timed out, recover with a contextually relevant
				// message
				f.sendError("EXCEEDED_TIMEOUT");
			}
		}
	}

	/**
	 * Maps the direct confirm-install result: accepted moves to WAITING, while rejection or
	 * failure sends COMMAND_FAILED.
	 */
	private static class ConfirmCallback extends WeakCallback {

		private ConfirmCallback(AppInstallFragment2 f) {
			super(f);
		}

		@Override
		public void onResult(Boolean accepted) {
			AppInstallFragment2 f = fragmentRef.get();
			if (null != f) {
				if (accepted) {
					// Confirm command sent successfully, transition to waiting
					// view
					f.dispatchEvent(InstallEvent.WAITING_FOR_APP_INSTALL);
				} else {
					Logger.w(LOG_TAG, "mAppConfirmInstallCallback " +
							"onFailure");
					// Controller rejected the command. Recover with a
					// contextually relevant message.
					f.sendError("COMMAND_FAILED");
				}
			}
		}

		@Override
		public void onFailure(BelsarioError belsarioError) {
			AppInstallFragment2 f = fragmentRef.get();
			if (null != f) {
				Logger.w(LOG_TAG, "mAppConfirmInstallCallback " +
						"onFailure");
				// Controller rejected the command. Recover with a
				// contextually relevant message.
				f.sendError("COMMAND_FAILED");
			}
		}
	}

	/**
	 * A refresh that succeeds is only logged, even if the fragment is gone. Only a failure, with
	 * the fragment still alive, shows the fixed toast text.
	 */
	private static class RefreshCallback extends WeakCallback {

		private RefreshCallback(AppInstallFragment2 f) {
			super(f);
		}

		@Override
		public void onResult(Boolean refreshed) {
			Logger.v(LOG_TAG, "Refreshed on screen app page!");
		}

		@Override
		public void onFailure(BelsarioError belsarioError) {
			AppInstallFragment2 f = fragmentRef.get();
			if (null != f) {
				Logger.v(LOG_TAG, "Failed to refresh on screen app page!");
				f.showToast("Failed to refresh app page. Please try again later");
			}
		}
	}

	/**
	 * A successful launch queues CONFIRMING after 2000 ms so the launching screen stays visible. A
	 * false result or a failure sends COMMAND_FAILED straight away. onResult is final, so
	 * subclasses cannot change this mapping.
	 */
	private static class LaunchStoreCallback extends WeakCallback {

		private LaunchStoreCallback(AppInstallFragment2 weakReference) {
			super(weakReference);
		}

		@Override
		public final void onResult(Boolean appStoreLaunched) {
			AppInstallFragment2 f = fragmentRef.get();
			if (null != f) {
                if (appStoreLaunched) {
					Logger.v(LOG_TAG, "Launch app store " +
							"onSuccess");
                    // Keep the launching view up briefly before moving
					// on to the confirmation step.
                    f.dispatchEventDelayed(
                            InstallEvent.CONFIRMING_APP_INSTALL, 2000);
                } else {
                    Logger.w(LOG_TAG, "Launch app store " +
							"onSuccess = false");
                    // Controller rejected the command. Recover with a
                    // contextually relevant message.
                    f.sendError("COMMAND_FAILED");
                }
            }
		}

		@Override
		public void onFailure(BelsarioError belsarioError) {
			AppInstallFragment2 f = fragmentRef.get();
			if (null != f) {
				Logger.w(LOG_TAG, "Launch app store onFailure");
				// Controller rejected the command. Recover with a
				// contextually relevant message.
				f.sendError("COMMAND_FAILED");
			}
		}
	}

	/**
	 * Base for the session callbacks. It holds the fragment only weakly, so a pending device
	 * command does not keep a destroyed fragment alive, and each subclass checks for null before
	 * acting. Both hooks default to doing nothing.
	 */
	private static class WeakCallback implements ICommandCallback<Boolean> {
		final WeakReference<AppInstallFragment2> fragmentRef;

		private WeakCallback(AppInstallFragment2 f) {
			fragmentRef = new WeakReference<>(f);
		}

		public void onResult(Boolean result) {
		}

		@Override
		public void onFailure(BelsarioError belsarioError) {
			}

		/**
		 * Forwards the session's success value to onResult, the hook that subclasses override.
		 */
		@Override
		public void onSuccess(Boolean obj){
			onResult(obj);
		}

	}

	// ======================================================================
		// Step View Factory
		// ======================================================================

		protected static class StepViewFactory {

			/**
			 * Maps a VIEW_ constant to a freshly inflated view and remembers it. Any other value,
			 * including ERROR's 5, throws NoSuchElementException. A null return means the fragment
			 * was already collected.
			 */
			@Nullable
			View createViewForStep(@InstallStepDef int step) {
				switch (step) {
				case VIEW_PROMPT_INSTALL:
					currentView = createPromptView();
					break;
				case VIEW_LAUNCHING_STORE:
					currentView = createLaunchingView();
					break;
				case VIEW_CONFIRMING:
					currentView = createConfirmingView();
					break;
				case VIEW_WAITING:
					currentView = createWaitingView();
					break;
				case VIEW_SUCCESS:
					currentView = createSuccessView();
					break;
				default:
					throw new NoSuchElementException("Use an AppInstallView " +
							"IntDef");
				}
				return currentView;
			}

			/**
			 * Weak so the factory, held by the fragment, does not itself keep the fragment alive
			 * through button listeners created here.
			 */
			private WeakReference<AppInstallFragment2> fragmentRef;

			private LayoutInflater inflater;

			private View currentView;

			/**
			 * Cached display name. Since an empty value is treated as not loaded, it is looked up
			 * again until it is non-empty.
			 */
			private String deviceTypeName = "";

			private String appName = "";

			/**
			 * Both icons are resolved once per factory and cached while non-null, so a new factory
			 * after a configuration change resolves them again.
			 */
			private Drawable televisionIcon = null;

			private Drawable phoneIcon = null;

			/**
			 * The inflater comes from the given context, the activity passed in onCreateView, so
			 * inflated views use that activity's theme.
			 */
			StepViewFactory(Context context, AppInstallFragment2 fragment) {
				inflater = (LayoutInflater)
						context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				fragmentRef = new WeakReference<>(fragment);
			}

			/**
			 * Builds the first screen: header and footer from configured text with the device type
			 * name filled in, the TV and phone icons, and an install button labelled from config
			 * that starts the store launch.
			 */
			@Nullable
			private View createPromptView() {
				View promptView = null;

				final AppInstallFragment2 fragment = fragmentRef.get();
				if (null != fragment) {
					promptView = inflater.inflate(R.layout.vzb_layout_app_install_prompt_install_styleable,
							fragment.containerLayout, false);

					final UiConfigManager uiConfigManager =
							UiConfigManager.getInstance();

					// Set up header text
					TextView headerTextView = (TextView) promptView.findViewById(R.id.vzb_appInstall_headerTextView);
					final UiConfigTextEnricher metaDataTextEnricher =
							new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
					HashMap<String, String> metaDataMap = new HashMap<>();
					metaDataMap.put("<screen_device_type>", getDeviceTypeName(fragment));
					headerTextView.setText(metaDataTextEnricher.replaceTokens(
							uiConfigManager.getCastIntroText(),
							metaDataMap));
					// Set up the television
					StyleableBelsarioTVBundle televisionView =
							(StyleableBelsarioTVBundle) promptView.findViewById(R.id.vzb_appInstall_televisionView);
					televisionView.setTelevisionIcon(getTelevisionIcon(fragment));
					televisionView.setPhoneIcon(getPhoneIcon(fragment));

					// Set up footer text
					TextView footerTextView =
							(TextView) promptView.findViewById(R.id.vzb_appInstallPrompt_footerTextView);
					HashMap<String, String> metaDataFooterMap = new HashMap<>();
					metaDataFooterMap.put("<screen_device_type>", getDeviceTypeName(fragment));
					footerTextView.setText(metaDataTextEnricher.replaceTokens(
							uiConfigManager.getInstallIntroText(),
							metaDataFooterMap));
					// Set up install button text
					Button installButton = (Button) promptView.findViewById(R.id.vzb_appInstallPrompt_installButton);
					installButton.setText(uiConfigManager.getInstallConfirmLabel());

					// Set up button callback
					installButton.setOnClickListener(new Button.OnClickListener() {

						@Override
						public void onClick(View v) {
							fragment.launchAppStore();
						}
					});
				}

				return promptView;
			}

			/**
			 * Builds the screen shown while the store opens. It has no buttons, so the flow leaves
			 * it only through LaunchStoreCallback.
			 */
			@Nullable
			private View createLaunchingView() {
				View launchingView = null;

				final AppInstallFragment2 fragment = fragmentRef.get();
				if (null != fragment) {
					launchingView = inflater.inflate(R.layout.vzb_layout_app_install_launching_store_styleable, fragment.containerLayout, false);

					final UiConfigManager uiConfigManager =
							UiConfigManager.getInstance();

					// Set up header text
					TextView headerTextView =
							(TextView) launchingView.findViewById(R.id.vzb_appInstall_headerTextView);
					final UiConfigTextEnricher metaDataTextEnricher =
							new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
					HashMap<String, String> metaDataMap = new HashMap<>();
					metaDataMap.put("<screen_device_type>", getDeviceTypeName(fragment));

					headerTextView.setText(metaDataTextEnricher.replaceTokens(
							uiConfigManager.getInstallLaunchingText(),
							metaDataMap));

					// Set up the television
					StyleableBelsarioTelevisionView televisionView =
							(StyleableBelsarioTelevisionView) launchingView.findViewById(R.id.vzb_appInstall_televisionView);
					televisionView.showTelevisionIcon(getTelevisionIcon(fragment));
				}

				return launchingView;
			}

			/**
			 * Builds the manual-confirmation screen. Its refresh button reopens the store page
			 * without moving the flow, and the 30 s timer set in startConfirmation is what later
			 * moves it on.
			 */
			@Nullable
			private View createConfirmingView() {

				View confirmingView = null;

				final AppInstallFragment2 fragment = fragmentRef.get();
				if (null != fragment) {
					confirmingView = inflater.inflate(R.layout.vzb_layout_app_install_confirming, fragment.containerLayout, false);

					final UiConfigManager uiConfigManager =
							UiConfigManager.getInstance();

					TextView headerTextView =
							(TextView) confirmingView.findViewById(R.id.vzb_appInstall_headerTextView);
					final UiConfigTextEnricher metaDataTextEnricher =
							new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
					HashMap<String, String> metaDataMap = new HashMap<>();
					metaDataMap.put("<screen_device_type>", getDeviceTypeName(fragment));
					headerTextView.setText(metaDataTextEnricher.replaceTokens(
							uiConfigManager.getInstallSecurityText(),
							metaDataMap));

					// Only Fire TV and the two Samsung types reveal extra instructions. Every
					// other device type, or no device, leaves both groups hidden as the layout
					// defines them.
					DeviceInstance device =
							fragment.getPrimaryConfig();
					if (null != device) {
						switch (device.getDeviceType()) {
						case FIRETV:
							confirmingView.findViewById(R.id
									.vzb_appInstallConfirming_fireTVGroup).setVisibility(View.VISIBLE);
							break;
						case SAMSUNGTV_SMART:
						case SAMSUNGTV_TIZEN:
							confirmingView.findViewById(R.id
									.vzb_appInstallConfirming_samsungTVGroup).setVisibility(View.VISIBLE);
							break;
						}
					}

					Button refreshButton =   confirmingView.findViewById(R.id.vzb_appInstallConfirming_refreshButton);

					// Set up button callback
					refreshButton.setOnClickListener(new Button.OnClickListener() {

						@Override
						public void onClick(View v) {
							fragment.onRefreshClicked();
						}
					});
				}

				return confirmingView;
			}

			/**
			 * Builds the waiting screen, with the same per-device groups as the confirmation
			 * screen and an extra footer on LG webOS.
			 */
			@Nullable
			private View createWaitingView() {
				View waitingView = null;

				final AppInstallFragment2 fragment = fragmentRef.get();
				if (null != fragment) {
					waitingView = inflater.inflate(R.layout.vzb_layout_app_install_waiting_styleable, fragment.containerLayout, false);

					final UiConfigManager uiConfigManager =
							UiConfigManager.getInstance();

					TextView headerTextView =
							(TextView) waitingView.findViewById(R.id.vzb_appInstall_headerTextView);
					final UiConfigTextEnricher metaDataTextEnricher =
							new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
					HashMap<String, String> metaDataMap = new HashMap<>();
					metaDataMap.put("<screen_device_type>", getDeviceTypeName(fragment));
					headerTextView.setText(metaDataTextEnricher.replaceTokens(
							uiConfigManager.getWaitingInstallText(),
							metaDataMap));

					// Set up the television
					StyleableBelsarioTelevisionView televisionView =
							(StyleableBelsarioTelevisionView) waitingView.findViewById(R.id.vzb_appInstall_televisionView);
					televisionView.showTelevisionIcon(getTelevisionIcon(fragment));

					DeviceInstance device = fragment.getPrimaryConfig();
					if (null != device) {
						switch (device.getDeviceType()) {
						case FIRETV:
							waitingView.findViewById(R.id
									.vzb_appInstallWaiting_fireTVGroup).setVisibility(View.VISIBLE);
							break;
						case SAMSUNGTV_SMART:
						case SAMSUNGTV_TIZEN:
							waitingView.findViewById(R.id
									.vzb_appInstallWaiting_samsungTVGroup).setVisibility(View.VISIBLE);
							break;
						}
					}

					// Only LG webOS gets the install-not-started message and the retry button, and
					// their text uses the same token map as the header. The footer stays hidden
					// for every other device type.
					if (null  != device && device.getDeviceType().equals(DeviceType.LG_WEBOS)) {
						// Install-not-started message
						TextView layoutMsg =
								(TextView) waitingView.findViewById(R.id
										.vzb_appInstallWaiting_installNotStartedLabel);
						layoutMsg.setText(metaDataTextEnricher.replaceTokens(uiConfigManager
								.getInstallNotStartedText(), metaDataMap));

						// Retry button
						Button retryButton = (Button) waitingView.findViewById(R.id.vzb_appInstallWaiting_retryButton);
						retryButton.setText(metaDataTextEnricher.replaceTokens(uiConfigManager.getRetryLabel(), metaDataMap));

						// Retry button click handler
						retryButton.setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(View v) {
								fragment.onRetryClicked();
							}
						});

						// Make footer visible
						waitingView.findViewById(R.id.vzb_appInstallWaiting_footer).setVisibility(View.VISIBLE);
					}
				}

				return waitingView;
			}

			/**
			 * Builds the final screen. Unlike the launching and waiting screens, it calls
			 * setTelevisionIcon on the television view rather than showTelevisionIcon.
			 */
			@Nullable
			private View createSuccessView() {
				View successView = null;

				final AppInstallFragment2 fragment = fragmentRef.get();
				if (null != fragment) {
					successView = inflater.inflate(R.layout.vzb_layout_app_install_success_styleable, fragment.containerLayout, false);

					final UiConfigManager uiConfigManager =
							UiConfigManager.getInstance();

					TextView headerTextView =
							(TextView) successView.findViewById(R.id.vzb_appInstall_headerTextView);
					final UiConfigTextEnricher metaDataTextEnricher =
							new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
					HashMap<String, String> metaDataMap = new HashMap<>();
					metaDataMap.put("<screen_device_type>", getDeviceTypeName(fragment));
					headerTextView.setText(metaDataTextEnricher.replaceTokens(
							uiConfigManager.getInstallSuccessText(),
							metaDataMap));

					// Set up the television
					StyleableBelsarioTelevisionView televisionView =
							(StyleableBelsarioTelevisionView) successView.findViewById(R.id.vzb_appInstall_televisionView);
					televisionView.setTelevisionIcon(getTelevisionIcon(fragment));
				}

				return successView;
			}

			// Lazy
			private String getAppName(AppInstallFragment2 fragment) {

				DeviceInstance primaryConfig =
						fragment.getPrimaryConfig();

				// Looks up the app name in the screen device config for the device's type string.
				// Any exception is logged and leaves the name empty, so the next call tries again.
				if (TextUtils.isEmpty(appName) && null != primaryConfig) {
					try {
						appName = ConfigManager.getInstance()
								.getScreenDeviceConfig(primaryConfig.getDeviceType().deviceTypeString).mAppName;
					} catch (Exception e) {
						Logger.w(LOG_TAG, e.getLocalizedMessage());
						appName = "";
					}
				}

				return appName;
			}

				// Lazy
			private String getDeviceTypeName(AppInstallFragment2 fragment) {

				DeviceInstance primaryConfig =
						fragment.getPrimaryConfig();

				// Without a primary config this returns "" and the "<screen_device_type>" token is
				// replaced with an empty string.
				if (TextUtils.isEmpty(deviceTypeName) && null != primaryConfig) {
					deviceTypeName = primaryConfig.getDeviceType().getDisplayName();
				}

				return deviceTypeName;
			}

			// Lazy
			private Drawable getTelevisionIcon(AppInstallFragment2 fragment) {
				FragmentActivity activity = fragment.getActivity();

				// Returns null while the activity is gone, and the next call resolves the icon
				// again.
				if (null == televisionIcon && null != activity) {

					String appName = getAppName(fragment);
					// Only the app name "Belsario" (compared case-insensitively) uses the bundled
					// drawable; every other name, including an empty one, uses the theme
					// attribute.
					if (!appName.isEmpty() && appName.equalsIgnoreCase("Belsario")) {
						televisionIcon = ContextCompat.getDrawable(activity, R.drawable.vzb_ic_vga);
					} else {
						televisionIcon = ViewUtils.resolveThemeDrawable(activity, R.attr.vzb_appIcon);
					}
				}

				return televisionIcon;
			}

			// Lazy
			private Drawable getPhoneIcon(AppInstallFragment2 fragment) {
				// Uses the same theme attribute as the non-matching case of getTelevisionIcon, so
				// the phone icon and that television icon resolve to the same drawable.
				if (null == phoneIcon) {
					FragmentActivity activity = fragment.getActivity();
					phoneIcon = ViewUtils.resolveThemeDrawable(activity,
							R.attr.vzb_appIcon);
				}

				return phoneIcon;
			}
		}
}
