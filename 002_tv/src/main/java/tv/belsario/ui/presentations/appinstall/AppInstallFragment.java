/*
 * Runs a step-by-step flow that gets a companion app installed on the selected TV device, showing
 * a screen for each step inside a fragment. Install progress arrives as empty messages whose what
 * code is an InstallEvent step. InstallEventHandler accepts only forward moves, updates
 * currentEvent, swaps the screen through AppInstallViewFactory and logs stage metrics with the
 * shared static timer. The normal path is prompt, store launch, confirming, then waiting while
 * install status is polled, ending in success; failed store, confirm or polling commands post
 * ERROR instead. The current step is saved to instance state so the matching screen can be rebuilt
 * when the view is recreated.
 */
package tv.belsario.ui.presentations.appinstall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.NoSuchElementException;

import tv.belsario.R;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.sdkutils.ElapsedTimer;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsReporter;
import tv.belsario.ui.presentations.cards.device.appinstall.contract.AppInstallListener;
import tv.belsario.ui.presentations.cards.device.appinstall.contract.AppInstallPresentation;
import tv.belsario.ui.presentations.fragments.BaseFragment;
import tv.belsario.ui.presentations.views.BelsarioTVBundle;
import tv.belsario.ui.presentations.views.BelsarioTelevisionView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * getController() supplies the AppInstallPresentation that is told of the final outcome, and
 * getPrimaryConfig() the target device whose session runs every remote command; neither is
 * declared in this class.
 */
public class AppInstallFragment extends BaseFragment<AppInstallPresentation> implements AppInstallListener {

    private static final String TAG = AppInstallFragment.class.getSimpleName();

    private static final String ERROR_MSG_KEY = "ERROR_MSG";
    /**
     * Bundle key under which onSaveInstanceState stores currentEvent's step number and
     * onViewCreated reads it back.
     */
    private static final String STEP_KEY = "current_step";

    /**
     * Used only when the device session cannot confirm installs itself: after these 30,000 ms the
     * flow moves from the confirming screen to the waiting screen on its own.
     */
    private static final int CONFIRM_DELAY_MS = 30 * 1000;
    // Views
    protected ViewGroup rootView;
    protected View contentView;

    // Events
    protected InstallEvent currentEvent = InstallEvent.PROMPT_APP_INSTALL;
    /**
     * Created in onCreateView, so no show method may run before the view exists.
     */
    protected AppInstallViewFactory viewFactory;
    /**
     * Receives every state-change message; created in onCreate so it exists before any click or
     * callback can post to it.
     */
    protected InstallEventHandler handler;

    /**
     * Static, so one timer is shared by all instances and is reachable from the static handler
     * class; each onCreate replaces it, so the most recently created instance's timer is the one
     * every metric uses.
     */
    protected static ElapsedTimer tracker;

    // Fragment lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up handlers
        handler = new InstallEventHandler(this);
        tracker = new ElapsedTimer();

        // Keeps the fragment across configuration changes, so handler, tracker and currentEvent
        // survive and onCreate and onDestroy do not run for such changes.
        setRetainInstance(true);

        // Card-shown is the first stage and is logged with zero times; reset then mark start
        // timing here, so later stages measure from the card appearing.
        MetricsReporter.logStageTiming(MetricsEvent.APP_INSTALL_CARD_SHOWN, 0, 0);
        tracker.reset();
        tracker.mark();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vzb_fragment_app_install, container, false);
        rootView = view.findViewById(R.id.vzb_appInstall_rootView);
        viewFactory = new AppInstallViewFactory(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Defaults to the prompt step (0) for a fresh view; a saved bundle overrides it, e.g. a
        // bundle holding 3 rebuilds the waiting screen.
        int currentStep = InstallEvent.PROMPT_APP_INSTALL.getStep();

        if (null != savedInstanceState) {
            currentStep = savedInstanceState.getInt(STEP_KEY, InstallEvent.PROMPT_APP_INSTALL.getStep());
        }

        // fromStep throws NoSuchElementException for any number outside 0–5.
        currentEvent = InstallEvent.fromStep(currentStep);

        // Only redraws the screen for the restored step; no command is re-sent and polling is not
        // restarted here.
        switch (currentEvent) {
            case PROMPT_APP_INSTALL:
                showPrompt();
                break;
            case LAUNCHING_APP_STORE:
                showLaunching();
                break;
            case CONFIRMING_APP_INSTALL:
                showConfirming();
                break;
            case WAITING_FOR_APP_INSTALL:
                showWaiting();
                break;
            case INSTALL_SUCCESSFUL:
                showSuccess();
                break;
            case ERROR:
                showError();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops queued events such as the 2 s confirming or 30 s waiting transitions so they
        // cannot fire after destruction.
        removePendingMessages();

        // Steps 0–3 mean the install had neither finished nor failed, so leaving now is logged as
        // a cancellation of the current stage; success (4) and error (5) log nothing here.
        if(currentEvent.isAtOrBefore(InstallEvent.WAITING_FOR_APP_INSTALL)) {
            Logger.v(TAG, "Clearing selected device, current state = " + currentEvent.toString());
            MetricsReporter.logStageCancellation(MetricsEvent.APP_INSTALL_CANCELLED,
                    currentEvent.getMetricsEvent(), tracker.getElapsedSinceLastMark(),
                    tracker.getTotalElapsedMillis(), "DISMISS_BUTTON");
            tracker.mark();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the step number is persisted; onViewCreated maps it back through fromStep.
        outState.putInt(STEP_KEY, currentEvent.getStep());
    }

    // Business Logic

    private void startInstallConfirmation() {

        boolean isConfirmSupported = false;
        DeviceInstance device = getPrimaryConfig();

        // The remote confirm path needs a primary device with a session that reports confirm
        // support; a null device or session falls to the manual path.
        if (device != null && device.session != null && device.session.isConfirmInstallSupported()) {
            isConfirmSupported = true;
        }

        // Remote path: confirmInstall posts WAITING itself when the command succeeds. Manual path:
        // the confirming screen is shown and WAITING is posted after CONFIRM_DELAY_MS.
        if (isConfirmSupported) {
            confirmInstall();
        } else {
            showConfirming();
            MetricsReporter.logStageTiming(MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN,
                    tracker.getElapsedSinceLastMark(), tracker.getTotalElapsedMillis());
            tracker.mark();
            // If polling reports success or error first, this later WAITING message (step 3) is
            // dropped by the handler's forward-only check.
            sendEventDelayed(InstallEvent.WAITING_FOR_APP_INSTALL, CONFIRM_DELAY_MS);
        }

        // Polling starts on both paths
        pollInstallStatus();

    }

    // Event Handling

    private void sendEvent(InstallEvent event) {
        // A detached fragment posts nothing, so no messages are queued once it has left its
        // activity.
        if (isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }
        Logger.i(TAG, "handleInstallEvent(): event = " + event.toString());
        // The handler turns the what code back into an event with fromStep.
        handler.sendEmptyMessage(event.getStep());
    }

    private void sendEventDelayed(InstallEvent event, int delay) {
        if (isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }
        Logger.i(TAG, "handleInstallEvent(): event = " + event.toString() + " delay: " + delay);
        // delay is in milliseconds, e.g. 2000 after the store opens.
        handler.sendEmptyMessageDelayed(event.getStep(), delay);
    }

    private void sendError(String message) {
        if (isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + InstallEvent.ERROR.name());
            return;
        }

        // The reason string travels in the message data so the ERROR case can read it under
        // ERROR_MSG_KEY.
        Bundle bundle = new Bundle();
        bundle.putString(ERROR_MSG_KEY, message);

        Message msg = new Message();
        msg.what = InstallEvent.ERROR.getStep();
        msg.setData(bundle);

        handler.sendMessage(msg);
    }

    /**
     * Static with a weak reference so queued messages do not keep the fragment alive; the
     * no-argument Handler constructor binds to the looper of the thread that ran onCreate, so
     * session callbacks have their UI work done on that looper wherever they run.
     */
    private static class InstallEventHandler extends Handler {

        WeakReference<AppInstallFragment> fragmentRef;

        public InstallEventHandler(AppInstallFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private AppInstallFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void handleMessage(Message msg) {

            // Throws for a what code outside 0–5.
            InstallEvent event = InstallEvent.fromStep(msg.what);
            Logger.i(TAG, "Handling event: " + event.toString());

            // Drops the event when the fragment has been collected, has no activity or has no
            // primary device, since every case below uses them.
            if (null == getFragment() || null == getFragment().getActivity() || null == getFragment().getPrimaryConfig()) {
                Logger.i(TAG, "Ignoring event because view detached:");
                return;
            }

            // Forward-only rule: an event whose step is not greater than the current one is
            // ignored. E.g. with currentEvent WAITING (3), a second WAITING or a late CONFIRMING
            // (2) is dropped, while INSTALL_SUCCESSFUL (4) or ERROR (5) goes through; PROMPT (0)
            // never passes.
            if (event.isAtOrBefore(getFragment().currentEvent)) {
                Logger.i(TAG, "Ignoring unnecessary event message: "
                        + event.toString() + " currentEvent = " + getFragment().currentEvent.toString());
                return;
            }

            // The previous step is kept so a failure can be logged against the stage it
            // interrupted.
            InstallEvent oldEvent = getFragment().currentEvent;
            // currentEvent is set before the case runs, so state saved or events posted during the
            // case already see the new step.
            getFragment().currentEvent = event;
            switch (event) {
                case LAUNCHING_APP_STORE:
                    getFragment().showLaunching();
                    // Sends the store command; its callback posts CONFIRMING after 2 s, or ERROR.
                    getFragment().launchAppStore();
                    MetricsReporter.logStageTiming(MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN,
                            tracker.getElapsedSinceLastMark(), tracker.getTotalElapsedMillis());
                    tracker.mark();
                    break;
                case CONFIRMING_APP_INSTALL:
                    // Shows the confirming screen or sends the remote confirm, then starts
                    // polling; this stage's metrics and timer mark happen inside, on the manual
                    // path only.
                    getFragment().startInstallConfirmation();
                    break;
                case WAITING_FOR_APP_INSTALL:
                    // Waiting does not mark the timer, so the success or failure that follows
                    // measures from the last mark: the confirming screen on the manual path, the
                    // store launch on the remote path.
                    getFragment().showWaiting();
                    MetricsReporter.logStageTiming(MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN,
                            tracker.getElapsedSinceLastMark(), tracker.getTotalElapsedMillis());
                    break;
                case INSTALL_SUCCESSFUL:
                    getFragment().showSuccess();
                    getFragment().notifyInstallSuccess();
                    MetricsReporter.logStageTiming(MetricsEvent.APP_INSTALL_COMPLETED,
                            tracker.getElapsedSinceLastMark(), tracker.getTotalElapsedMillis());
                    tracker.mark();
                    break;
                case ERROR:
                    // Reads the reason set by sendError, such as COMMAND_FAILED or
                    // EXCEEDED_TIMEOUT.
                    String errorMsg = msg.getData().getString(ERROR_MSG_KEY);
                    getFragment().showToast("Error install app, try again.");
                    getFragment().reportError(errorMsg);
                    // oldEvent's metrics event names the interrupted stage, e.g. a timeout
                    // arriving while waiting is logged against the waiting-screen stage.
                    MetricsReporter.logStageFailure(MetricsEvent.APP_INSTALL_FAILURE, oldEvent.metricsEvent,
                            tracker.getElapsedSinceLastMark(), tracker.getTotalElapsedMillis(),
                            BelsarioError.newError(errorMsg, "Error installing app"));
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Clears every event code 0–5 from the queue, including delayed ones not yet due.
     */
    private void removePendingMessages() {
        for (InstallEvent event : InstallEvent.values()) {
            handler.removeMessages(event.getStep());
        }
    }

    // Replaces the root content with the view for the given step
    private void showStep(int viewType) {
        // Only one step view is attached at a time; the previous one is removed first.
        rootView.removeAllViews();
        contentView = viewFactory.getStepView(viewType);
        rootView.addView(contentView);
    }

    private void showPrompt() {
        showStep(STEP_PROMPT);
    }

    private void showLaunching() {
        showStep(STEP_LAUNCHING);
    }

    private void showConfirming() {
        showStep(STEP_CONFIRMING);
    }

    private void showWaiting() {
        showStep(STEP_WAITING);
    }

    private void showSuccess() {
        showStep(STEP_SUCCESS);
    }

    /**
     * The step number both encodes the event as a Message what code and sets progress order for
     * isAtOrBefore, so each constant needs a unique number in flow order.
     */
    enum InstallEvent {
        PROMPT_APP_INSTALL(0, MetricsEvent.APP_INSTALL_CARD_SHOWN),
        LAUNCHING_APP_STORE(1, MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN),
        CONFIRMING_APP_INSTALL(2, MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN),
        WAITING_FOR_APP_INSTALL(3, MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN),
        INSTALL_SUCCESSFUL(4, MetricsEvent.APP_INSTALL_COMPLETED),
        ERROR(5, MetricsEvent.APP_INSTALL_FAILURE);

        private int step;
        private MetricsEvent metricsEvent;

        InstallEvent(int step, MetricsEvent metricEvent) {
            this.step = step;
            this.metricsEvent = metricEvent;
        }

        public int getStep() {
            return step;
        }

        public MetricsEvent getMetricsEvent() {
            return metricsEvent;
        }

        /**
         * Linear search over the six constants; an unknown number throws instead of returning
         * null.
         */
        public static InstallEvent fromStep(int step) {
            for (InstallEvent event : values()) {
                if (event.getStep() == step) {
                    return event;
                }
            }
            throw new NoSuchElementException("Event does not exist with step: " + step);
        }

        public boolean isAtOrBefore(InstallEvent currentEvent) {
            // Inclusive: an event counts as at or before itself, e.g.
            // WAITING(3).isAtOrBefore(WAITING) is true.
            return this.getStep() <= currentEvent.getStep();
        }

        @Override
        public String toString() {
            // E.g. ERROR prints as "InstallEvent: ERROR, step: 5".
            return String.format("InstallEvent: %s, step: %d", this.name(), step);
        }
    }

    /**
     * Annotation kept only in source, marking getStepView's parameter as one of the STEP_
     * constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppInstallViewType {
    }

    /**
     * View-type codes 0–4 share numbers with the first five InstallEvent steps, but showStep
     * receives them by name; ERROR has no view type.
     */
    public static final int STEP_PROMPT = 0;
    public static final int STEP_LAUNCHING = 1;
    public static final int STEP_CONFIRMING = 2;
    public static final int STEP_WAITING = 3;
    public static final int STEP_SUCCESS = 4;

    /**
     * Inner class, so it uses the fragment's rootView, string resources and primary device; names
     * and icons are cached per factory, and onCreateView creates a new factory each time.
     */
    protected class AppInstallViewFactory {

        private LayoutInflater inflater;
        private View currentView;
        // cached values
        private String cachedAppName = null;
        private String cachedDeviceName;
        private Drawable cachedTvIcon = null;
        private Drawable cachedPhoneIcon = null;

        public AppInstallViewFactory(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @NonNull
        public View getStepView(@AppInstallViewType int viewType) {

            // Each call inflates a fresh view; currentView only records the last one returned.
            switch (viewType) {
                case STEP_PROMPT:
                    currentView = promptView();
                    break;
                case STEP_LAUNCHING:
                    currentView = launchingView();
                    break;
                case STEP_CONFIRMING:
                    currentView = confirmingView();
                    break;
                case STEP_WAITING:
                    currentView = waitingView();
                    break;
                case STEP_SUCCESS:
                    currentView = successView();
                    break;
                default:
                    // Any number outside 0–4 throws.
                    throw new NoSuchElementException("Use an AppInstallView IntDef");
            }

            return currentView;
        }

        @NonNull
        private View promptView() {
            // Update header
            View promptView = inflater.inflate(R.layout.vzb_layout_app_install_prompt_install, rootView, false);
            TextView headerTextView = promptView.findViewById(R.id.vzb_appInstall_headerTextView);
            // Header placeholders are filled with the device name; the footer below passes app
            // name, then device name.
            headerTextView.setText(String.format(getString(R.string.vzb_install_app_prompt_header), getDeviceName()));
            // Update television view with icons
            BelsarioTVBundle tvView = promptView.findViewById(R.id.vzb_appInstall_televisionView);
            tvView.setTelevisionIcon(getTvIcon());
            tvView.setPhoneIcon(getPhoneIcon());
            // Update footer
            TextView footerTextView = promptView.findViewById(R.id.vzb_appInstallPrompt_footerTextView);
            footerTextView.setText(String.format(getString(R.string.vzb_install_app_prompt_footer), getAppName(), getDeviceName()));
            // Set install button listener
            Button installButton = promptView.findViewById(R.id.vzb_appInstallPrompt_installButton);
            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click only posts LAUNCHING; the handler then shows the launching screen
                    // and opens the store.
                    requestAppStore();
                }
            });
            return promptView;
        }

        @NonNull
        private View launchingView() {
            // Update header
            View launchingView = inflater.inflate(R.layout.vzb_layout_app_install_launching_store, rootView, false);
            TextView headerTextView = launchingView.findViewById(R.id.vzb_appInstall_headerTextView);
            headerTextView.setText(String.format(
                    getString(R.string.vzb_install_app_launching),
                    getDeviceName()));
            // Update television view with icons
            BelsarioTelevisionView tvView = launchingView.findViewById(R.id.vzb_appInstall_televisionView);
            tvView.showAppStoreOverlay(getTvIcon());
            return launchingView;
        }

        @NonNull
        private View confirmingView() {
            // Update header
            View confirmingView = inflater.inflate(R.layout.vzb_layout_app_install_confirming, rootView, false);
            TextView headerTextView = confirmingView.findViewById(R.id.vzb_appInstall_headerTextView);
            headerTextView.setText(
                    String.format(getString(R.string.vzb_install_app_confirm_install),
                            getDeviceName(),
                            getAppName()));
            // Needs a primary device; the Samsung Smart/Tizen and Fire TV types reveal their own
            // instruction group, and other types show neither.
            switch(getPrimaryConfig().getDeviceType()) {
                case SAMSUNGTV_SMART:
                case SAMSUNGTV_TIZEN:
                    confirmingView.findViewById(R.id.vzb_appInstallConfirming_samsungTVGroup).setVisibility(View.VISIBLE);
                    break;
                case FIRETV:
                    confirmingView.findViewById(R.id.vzb_appInstallConfirming_fireTVGroup).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            // Set refresh button listener
            Button refreshButton = confirmingView.findViewById(R.id.vzb_appInstallConfirming_refreshButton);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Re-opens the store page on the device without changing the step.
                    onRefreshClicked();
                }
            });
            return confirmingView;
        }

        @NonNull
        private View waitingView() {
            View waitingView = inflater.inflate(R.layout.vzb_layout_app_install_waiting, rootView, false);
            TextView headerTextView = waitingView.findViewById(R.id.vzb_appInstall_headerTextView);
            headerTextView.setText(
                    String.format(getString(R.string.vzb_install_app_waiting),
                            getDeviceName()));
            // Update television view with icons
            BelsarioTelevisionView tvView = waitingView.findViewById(R.id.vzb_appInstall_televisionView);
            tvView.showAppStoreOverlay(getTvIcon());

            // Same device-type choice as the confirming screen, using the waiting layout's groups.
            switch(getPrimaryConfig().getDeviceType()) {
                case SAMSUNGTV_SMART:
                case SAMSUNGTV_TIZEN:
                    waitingView.findViewById(R.id.vzb_appInstallWaiting_samsungTVGroup).setVisibility(View.VISIBLE);
                    break;
                case FIRETV:
                    waitingView.findViewById(R.id.vzb_appInstallWaiting_fireTVGroup).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            return waitingView;
        }

        @NonNull
        private View successView() {
            View successView = inflater.inflate(R.layout.vzb_layout_app_install_success, rootView, false);
            TextView headerTextView = successView.findViewById(R.id.vzb_appInstall_headerTextView);

            headerTextView.setText(
                    String.format(getString(R.string.vzb_install_app_successful),
                            getAppName(),
                            getDeviceName()));
            BelsarioTelevisionView tvView = successView.findViewById(R.id.vzb_appInstall_televisionView);
            tvView.setTelevisionIcon(getTvIcon());

            return successView;
        }

        private String getAppName() {
            // Cached once non-empty; an empty or failed lookup is retried on the next call,
            // because an empty name does not count as cached.
            if (null == cachedAppName || cachedAppName.isEmpty()) {
                try {
                    // Any exception here is logged and leaves the name empty.
                    cachedAppName = ConfigManager.getInstance().getScreenDeviceConfig(getPrimaryConfig().getDeviceType().configKey).mAppName;
                } catch (Exception e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                    cachedAppName = "";
                }
            }
            return cachedAppName;
        }

        private String getDeviceName() {
            // Cached under the same non-empty rule as getAppName.
            if (null == cachedDeviceName || cachedDeviceName.isEmpty()) {
                cachedDeviceName = getPrimaryConfig().getDeviceType().getDisplayName();
            }
            return cachedDeviceName;
        }

        private Drawable getTvIcon() {
            if (null == cachedTvIcon) {
                // An app name equal to Belsario in any letter case selects the bundled drawable;
                // any other name, including an empty one, uses the theme's app icon attribute.
                if (!getAppName().isEmpty() && getAppName().equalsIgnoreCase("Belsario")) {
                    cachedTvIcon = ContextCompat.getDrawable(getActivity(), R.drawable.vzb_ic_vga);
                } else {
                    cachedTvIcon = ViewUtils.resolveThemeDrawable(getActivity(), R.attr.vzb_appIcon);
                }
            }
            return cachedTvIcon;
        }

        private Drawable getPhoneIcon() {
            if (null == cachedPhoneIcon) {
                // The phone icon is always the theme's app icon.
                cachedPhoneIcon = ViewUtils.resolveThemeDrawable(getActivity(), R.attr.vzb_appIcon);
            }
            return cachedPhoneIcon;
        }
    }

    // Actions from user

    private void requestAppStore() {
        sendEvent(InstallEvent.LAUNCHING_APP_STORE);
    }

    private void onRefreshClicked() {
        refreshAppPage();
    }

    // Action callbacks

    private void launchAppStore() {
        // True from the device waits 2000 ms, then moves to confirming; false and failure both
        // post ERROR with COMMAND_FAILED.
        getPrimaryConfig().session.openAppStore(new ICommandCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {

                if (result) {
                    Logger.v(TAG, "Launch app store onSuccess");
                    sendEventDelayed(InstallEvent.CONFIRMING_APP_INSTALL, 2000);
                } else {
                    Logger.w(TAG, "Launch app store onSuccess = false");
                    sendError("COMMAND_FAILED");
                }

            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Launch app store onFailure");
                sendError("COMMAND_FAILED");
            }
        });
    }

    private void confirmInstall() {
        // True moves straight to waiting; false and failure both end in ERROR.
        getPrimaryConfig().session.confirmAppInstall(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (aBoolean) {
                    sendEvent(InstallEvent.WAITING_FOR_APP_INSTALL);
                } else {
                    Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
                    sendError("COMMAND_FAILED");
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
                sendError("COMMAND_FAILED");
            }
        });
    }

    private void pollInstallStatus() {
        // One callback decides the outcome: true posts success, while false or failure posts ERROR
        // with EXCEEDED_TIMEOUT.
        getPrimaryConfig().session.pollAppInstallStatus(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (aBoolean) {
                    Logger.v(TAG, "App install polling success!");
                    sendEvent(InstallEvent.INSTALL_SUCCESSFUL);
                } else {
                    Logger.w(TAG, "mAppInstallPollingCallback onFailure");
                    sendError("EXCEEDED_TIMEOUT");
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "mAppInstallPollingCallback onFailure");
                sendError("EXCEEDED_TIMEOUT");
            }
        });
    }

    private void notifyInstallSuccess() {
        // With no controller nobody is notified, though the success screen is already shown.
        AppInstallPresentation presentation = getController();
        if (null != presentation) {
            presentation.onAppInstallFinished(true, getPrimaryConfig());
        }
    }

    private void refreshAppPage() {
        Logger.v(TAG, "Refreshing on screen app page...");
        // Reuses openAppStore but posts no event, so the step does not change; only a failure is
        // surfaced, as a toast.
        getPrimaryConfig().session.openAppStore(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(@NonNull Boolean result) {
                Logger.v(TAG, "Refreshed on screen app page!");
            }

            @Override
            public void onFailure(@NonNull BelsarioError error) {
                Logger.v(TAG, "Failed to refresh on screen app page!");
                showToast("Failed to refresh app page. Please try again later");
            }
        });
    }

    private void reportError(String errorMessage) {
        Logger.w(TAG, "App install stopped due to error");
        AppInstallPresentation presentation = getController();
        if (null != presentation) {
            // Reached only from the handler's ERROR case, after the toast has been shown.
            presentation.onAppInstallError(errorMessage);
        }
    }

}
