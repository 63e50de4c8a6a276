/*
 * Runs a step-by-step flow that gets an app installed on the current device: prompt, launching the
 * store, confirming, waiting, then success or error. Button clicks and device-command callbacks do
 * not swap views themselves. They post messages to InstallHandler, whose `what` is the event's
 * step number, and the handler only accepts a step higher than currentEvent, so the flow only
 * moves forward. InstallViewFactory inflates one layout per step into rootView and caches names
 * and icons. The current step goes into the saved Bundle and is redrawn in onViewCreated. A static
 * ElapsedTimer times each stage for MetricsLogger.
 */
package tv.belsario.ui.presentations.cards.implementations.appInstall;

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

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.NoSuchElementException;

import tv.belsario.R;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.sdkutils.ElapsedTimer;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.ui.presentations.cards.base.BaseCardFragment;
import tv.belsario.ui.presentations.views.BelsarioTVBundle;
import tv.belsario.ui.presentations.views.BelsarioTelevisionView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/*  Fragment that walks the user through the app install screens for the current device.
 */
public class AppInstallFragment extends BaseCardFragment<AppInstallContract.AppInstallContractView> implements AppInstallContract.AppInstallView {
    private static final String LOG_TAG = "c";

    /**
     * Key under which sendErrorMessage stores the error text in the Message data; the handler's
     * ERROR case reads it back with the same key.
     */
    private static final String ERROR_MESSAGE_KEY = "ERROR_MSG";
    /**
     * 30000 ms, so 30 s. When the device cannot confirm the install itself, the WAITING event is
     * posted this long after the manual confirmation view appears.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * Bundle key for currentEvent's step number; written in onSaveInstanceState and read in
     * onViewCreated.
     */
    private static final String STEP_KEY = "current_step";

    /**
     * These numbers are the view ids for createView, the Message `what` codes and the order of
     * InstallEvent. ERROR uses 5, higher than all of them, so ordering treats it as the last
     * state.
     */
    public static final int STEP_PROMPT = 0;
    public static final int STEP_LAUNCHING = 1;
    public static final int STEP_CONFIRMING = 2;
    public static final int STEP_WAITING = 3;
    public static final int STEP_SUCCESS = 4;

    /**
     * Source-only annotation so lint can check that showStepView and createView get one of these
     * five constants; ERROR's 5 is not among them, so no step view exists for it.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STEP_PROMPT, STEP_LAUNCHING, STEP_CONFIRMING, STEP_WAITING, STEP_SUCCESS})
    public @interface InstallStepDef {}

    /**
     * Created in onCreate before any event can be sent; it holds the fragment only weakly.
     */
    protected InstallHandler handler;
    protected InstallViewFactory viewFactory;

    /**
     * Inner container found inside the inflated layout; each step view replaces its children. It
     * is not the view returned from onCreateView.
     */
    protected ViewGroup rootView;
    /**
     * The step view most recently added to rootView by showStepView.
     */
    protected View currentView;


    // Set to first event because at creation time nothing has happened, installation has not been
    // prompted
    protected InstallEvent currentEvent = InstallEvent.PROMPT_APP_INSTALL;

    /**
     * Static, so every instance shares one timer; onCreate resets it. Stage durations come from
     * getElapsedSinceLastMark, and mark() starts the next stage.
     */
    protected static ElapsedTimer tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onViewCreated or any click, since every event goes through it.
        handler = new InstallHandler(this);
        tracker = new ElapsedTimer();
        // We want this fragment to maintain its state instance even if android chooses to reclaim
        // it's memory
        setRetainInstance(true);

        // The card-shown stage is logged with zero times because the timer has not started yet;
        // reset and mark then begin timing the first stage.
        MetricsLogger.logStageTimes(MetricsEvent.APP_INSTALL_CARD_SHOWN, 0L, 0L);
        tracker.reset();
        tracker.mark();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vzb_fragment_app_install, container, false);
        this.rootView = rootView.findViewById(R.id.vzb_appInstall_rootView);
        // Rebuilt with each new view, so its cached names and icons are re-read from the current
        // activity.
        viewFactory = new InstallViewFactory(getActivity());

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored step only redraws that step's view. No device command is resent, because
        // these show methods bypass the handler. An unknown saved value makes fromStep throw
        // NoSuchElementException.
        int step = STEP_PROMPT;
        if (savedInstanceState != null) {
            step = savedInstanceState.getInt(STEP_KEY, STEP_PROMPT);
        }

        currentEvent = InstallEvent.fromStep(step);
        switch(currentEvent) {
            case PROMPT_APP_INSTALL:
                showPromptView();
                break;
            case LAUNCHING_APP_STORE:
                showLaunchingView();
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
            // A restored ERROR (5) builds no step view, since createView has no view for it.
            case ERROR:
                // TODO handle error
                registerCard();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        // TODO should we set retain instance false here, does this mitigate leaks?
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued events first, such as the 2 s CONFIRMING or the 30 s WAITING, so none
        // fire for a destroyed fragment.
        cancelPendingEvents();

        // Steps 0 to 3 count as an unfinished flow; SUCCESS (4) and ERROR (5) are not logged as
        // cancelled. Example: destroyed while at CONFIRMING (2) logs APP_INSTALL_CANCELLED with
        // APP_INSTALL_CONFIRMATION_SCREEN_SHOWN as the stage.
        if(currentEvent.isAtOrBefore(InstallEvent.WAITING_FOR_APP_INSTALL)) {
            Logger.v(LOG_TAG, "Clearing selected device, current state = " + currentEvent.toString());
            MetricsLogger.logCancelledStage(MetricsEvent.APP_INSTALL_CANCELLED, currentEvent.getMetricsEvent(), tracker.getElapsedSinceLastMark(), tracker.getTotalElapsedMillis(), "DISMISS_BUTTON");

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
        // Saves current step in the event the fragment is detached we can re-attach
        outState.putInt(STEP_KEY, currentEvent.getStep());
    }

    // Methods for sending install events

    private void sendInstallEvent(InstallEvent event) {
        // Posts an empty message whose `what` is the step. The handler, not the caller, decides
        // whether the event is still newer than currentEvent. A detached fragment drops the event
        // here.
        if (isDetached()) {
            Logger.i(LOG_TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }

        Logger.i(LOG_TAG, "handleInstallEvent(): event = " + event.toString());
        handler.sendEmptyMessage(event.getStep());
    }

    /**
     * Same as sendInstallEvent but queued for `delay` ms. If a newer event becomes current first,
     * this one is ignored when it arrives; cancelPendingEvents removes it by its `what`.
     */
    private void sendInstallEventDelayed(InstallEvent event, int delay) {
        if (isDetached()) {
            Logger.i(LOG_TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }
        Logger.i(LOG_TAG, "handleInstallEvent(): event = " + event.toString() + " delay: " + delay);
        handler.sendEmptyMessageDelayed(event.getStep(), delay);
    }

    /**
     * The error text travels in the message's data Bundle, because an empty message cannot carry
     * it; `what` is ERROR's step, 5.
     */
    private void sendErrorMessage(String errorMessage) {
        if (isDetached()) {
            Logger.i(LOG_TAG, "skipping handleInstallEvent(): event = " + InstallEvent.ERROR.name());
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(ERROR_MESSAGE_KEY, errorMessage);
        Message errorMsg = new Message();
        errorMsg.what = InstallEvent.ERROR.getStep();
        errorMsg.setData(bundle);
        handler.sendMessage(errorMsg);
    }

    private void cancelPendingEvents() {
        // Remove all pending events so we do not show outdated views
        for (InstallEvent event: InstallEvent.values()) {
            handler.removeMessages(event.getStep());
        }
    }

    private void showStepView(@InstallStepDef int step) {
        // Clears the previous step's view so only one step view is shown at a time.
        rootView.removeAllViews();
        currentView = viewFactory.createView(step);
        rootView.addView(currentView);
    }

    private void showPromptView() {
        showStepView(STEP_PROMPT);
    }

    private void showLaunchingView() {
        showStepView(STEP_LAUNCHING);
    }

    private void showConfirmingView() {
        showStepView(STEP_CONFIRMING);
    }

    private void showWaitingView() {
        showStepView(STEP_WAITING);
    }

    private void showSuccessView() {
        showStepView(STEP_SUCCESS);
    }

    private void onInstallClicked() {
        // Goes through the handler, so a second click at LAUNCHING (1 <= 1) is ignored rather than
        // relaunching the store.
        sendInstallEvent(InstallEvent.LAUNCHING_APP_STORE);
    }

    private void onRefreshClicked() {
        // Refresh posts no event, so the flow's state does not change.
        refreshAppPage();
    }

    private void launchAppStore() {
        // Reached from the handler, which has already checked that getCurrentDevice() is not null.
        Device2 currentDevice = getCurrentDevice();

        currentDevice.deviceController.launchAppStore(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // True moves to CONFIRMING after a fixed 2000 ms. False and onFailure both end in
                // ERROR with "COMMAND_FAILED".
                if (aBoolean) {
                    Logger.v(LOG_TAG, "Launch app store onSuccess");
                    // TODO Is this the best approach? How long to wait?
                    sendInstallEventDelayed(InstallEvent.CONFIRMING_APP_INSTALL, 2000);
                } else  {
                    Logger.w(LOG_TAG,"Launch app store onSuccess = false");
                    sendErrorMessage("COMMAND_FAILED");
                }
            }

            @Override
            public void onFailure(BelsarioError e) {
                Logger.w(LOG_TAG, "Launch app store onFailure");
                sendErrorMessage("COMMAND_FAILED");
            }
        });
    }

    private void confirmAppInstall() {
        Device2 currentDevice = getCurrentDevice();

        // The device confirms the install itself; on success the flow goes straight to WAITING.
        currentDevice.deviceController.confirmAppInstall(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                // Calls CONFIRMING's callback: true posts WAITING immediately; false or failure
                // posts ERROR "COMMAND_FAILED".
                if (response) {
                    // IF waiting for confirmation manually, our next step is the installation
                    sendInstallEvent(InstallEvent.WAITING_FOR_APP_INSTALL);
                } else {
                    Logger.w(LOG_TAG, "mAppConfirmInstallCallback onFailure");
                    sendErrorMessage("COMMAND_FAILED");
                }
            }

            @Override
            public void onFailure(BelsarioError e) {
                Logger.w(LOG_TAG, "mAppConfirmInstallCallback onFailure");
                sendErrorMessage("COMMAND_FAILED");
            }
        });
    }

    private void startInstallPolling() {
        Device2 currentDevice = getCurrentDevice();

        // Started from enterConfirmingInstall on both of its branches. True ends in
        // INSTALL_SUCCESSFUL; false or failure ends in ERROR "EXCEEDED_TIMEOUT".
        currentDevice.deviceController.pollAppInstalled(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                if (response) {
                    Logger.v(LOG_TAG, "App install polling success!");
                    sendInstallEvent(InstallEvent.INSTALL_SUCCESSFUL);
                } else {
                    Logger.w(LOG_TAG, "mAppInstallPollingCallback onFailure");
                    sendErrorMessage("EXCEEDED_TIMEOUT");
                }
            }

            @Override
            public void onFailure(BelsarioError e) {
                Logger.w(LOG_TAG, "mAppInstallPollingCallback onFailure");
                sendErrorMessage("EXCEEDED_TIMEOUT");
            }
        });
    }

    private void notifyInstallSuccess() {
        // The controller may be null, for example when none is set, and then the result is not
        // reported to it; the success view is still shown by the handler.
        AppInstallContract.AppInstallContractView controller = getController();
        if (controller != null) {
            controller.onInstallComplete(true, getCurrentDevice());
        }
    }
    private void notifyInstallError(String errorMessage) {
        Logger.w(LOG_TAG, "App install stopped due to error");
        // Gets the raw error code, such as "COMMAND_FAILED", while the card shows its own fixed
        // message.
        AppInstallContract.AppInstallContractView controller = getController();
        if (controller != null) {
            controller.onInstallError(errorMessage);
        }
    }

    // Event layer, handles events sent to the handler
    private static class InstallHandler extends Handler {
        /**
         * A static class with a WeakReference, so queued or delayed messages, which hold the
         * handler, do not keep the fragment strongly reachable.
         */
        WeakReference<AppInstallFragment> fragmentRef;

        public InstallHandler(AppInstallFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private AppInstallFragment getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            // `what` values come only from getStep, so they map back to an event; any other value
            // would make fromStep throw.
            InstallEvent event = InstallEvent.fromStep(msg.what);

            Logger.i(LOG_TAG, "Handling event: " + event.toString());
            // Drops the event if the fragment has been collected, has no activity, or there is no
            // current device, so no step view or command runs without them.
            if (getFragment() == null || getFragment().getActivity() == null || getFragment().getCurrentDevice() == null) {
                Logger.i(LOG_TAG, "Ignoring event because view detached:");
                return;
            }

            // Forward-only rule: an event is handled only if its step is higher than the current
            // one. Example: at CONFIRMING (2), confirmAppInstall posts WAITING (3), so the 30 s
            // WAITING that arrives later is ignored (3 <= 3). PROMPT (0) is always dropped here.
            // ERROR (5) is accepted from any earlier state, but once it is current, every later
            // event is dropped, including another ERROR.
            if (event.isAtOrBefore(getFragment().currentEvent)) {
                Logger.i(LOG_TAG, "Ignoring unnecessary event message: " + event.toString() + " currentEvent = " + getFragment().currentEvent.toString());
                return;
            }

            // Kept so a failure is logged against the stage that was active before ERROR.
            InstallEvent oldEvent = getFragment().currentEvent;
            // Updated before the switch, so anything this handling posts is compared against the
            // new state.
            getFragment().currentEvent = event;

            switch (event) {
                case LAUNCHING_APP_STORE:
                    getFragment().showLaunchingView();
                    getFragment().launchAppStore();
                    // Logs the time since the prompt as the app store stage and starts timing the
                    // next stage.
                    MetricsLogger.logStageTimes(MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN, tracker.getElapsedSinceLastMark(), tracker.getTotalElapsedMillis());
                    tracker.mark();
                    break;
                case CONFIRMING_APP_INSTALL:
                    // The next action depends on whether the device can confirm the install
                    // itself.
                    getFragment().enterConfirmingInstall();
                    break;
                case WAITING_FOR_APP_INSTALL:
                    getFragment().showWaitingView();
                    // The timer is not marked here, so the next stage's elapsed time is counted
                    // from the last earlier mark.
                    MetricsLogger.logStageTimes(MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN, tracker.getElapsedSinceLastMark(), tracker.getTotalElapsedMillis());

                    break;
                case INSTALL_SUCCESSFUL:
                    getFragment().showSuccessView();

                    // The success view is shown first, then the controller is told, passing the
                    // device.
                    getFragment().notifyInstallSuccess();

                    MetricsLogger.logStageTimes(MetricsEvent.APP_INSTALL_COMPLETED, tracker.getElapsedSinceLastMark(), tracker.getTotalElapsedMillis());
                    tracker.mark();
                    break;
                case ERROR:
                    // May be null if the message carried no data for this key.
                    String errorMessage = msg.getData().getString(ERROR_MESSAGE_KEY);
                    // TODO check that show error view shows a message we can provide
                    getFragment().onCardError("Error install app, try again.");
                    getFragment().notifyInstallError(errorMessage);
                    // Logs the stage that failed (oldEvent's metrics event), the stage and total
                    // times, and an error built from the raw code.
                    MetricsLogger.logErrorWithStage(MetricsEvent.APP_INSTALL_FAILURE, oldEvent.getMetricsEvent(), tracker.getElapsedSinceLastMark(), tracker.getTotalElapsedMillis(), BelsarioError.newError(errorMessage, "Error installing app"));
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private void enterConfirmingInstall() {
        Device2 device = getCurrentDevice();
        // A null device or controller counts as unable to confirm, so the manual confirmation path
        // is taken.
        boolean canConfirmOnDevice = device != null && device.deviceController != null && device.deviceController.canConfirmAppInstall();
        if(canConfirmOnDevice) {
            // In this branch no confirming view is drawn; the launching view stays until WAITING
            // arrives.
            confirmAppInstall();
        } else {
            // Manual path: the user confirms on the TV, and WAITING is assumed after TIMEOUT_MS
            // whether or not anything happened.
            showConfirmingView();
            MetricsLogger.logStageTimes(MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN, tracker.getElapsedSinceLastMark(), tracker.getTotalElapsedMillis());

            tracker.mark();
            sendInstallEventDelayed(InstallEvent.WAITING_FOR_APP_INSTALL, TIMEOUT_MS);
        }
        // Polling starts on both branches at once. If polling succeeds first, SUCCESS (4) becomes
        // current and a later WAITING (3) is ignored.
        startInstallPolling();
    }

    /* This is the enumeration of all possible events related to installing the app and passing
    /* the associated views. Each step *should* procy as a one to one mapping.

/* The reason we publish a mapping is so that we can load the fragment into any view
/* at any point, it's possible that due to lifecycle or some animation state the fragment needs
/* to be loaded but it's not necessary to walk each individual view.
 */
    enum InstallEvent {
        /**
         * Declaration order matches rising step numbers, which isAtOrBefore relies on. Each
         * event's metrics event names the stage when the flow is cancelled or fails there.
         */
        PROMPT_APP_INSTALL(STEP_PROMPT, MetricsEvent.APP_INSTALL_CARD_SHOWN),
        LAUNCHING_APP_STORE(STEP_LAUNCHING, MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN),
        CONFIRMING_APP_INSTALL(STEP_CONFIRMING, MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN),
        WAITING_FOR_APP_INSTALL(STEP_WAITING, MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN),
        INSTALL_SUCCESSFUL(STEP_SUCCESS, MetricsEvent.APP_INSTALL_COMPLETED),
        ERROR(5, MetricsEvent.APP_INSTALL_FAILURE);
        private int step;
        private MetricsEvent metricsEvent;

        InstallEvent(int step, MetricsEvent event) {
            this.step = step;
            this.metricsEvent = event;
        }

        /**
         * Linear scan over the six values; returns the first match and throws
         * NoSuchElementException if no event has this step.
         */
        public static InstallEvent fromStep(int step) {
            for (InstallEvent event : InstallEvent.values()) {
                if (event.getStep() == step)
                    return event;
            }
            throw new NoSuchElementException("Event does not exist with step: " + step);
        }

        public int getStep() {
            return step;
        }

        public MetricsEvent getMetricsEvent() {
            return metricsEvent;
        }

        /**
         * Compares step numbers only. Example: WAITING (3) isAtOrBefore CONFIRMING (2) is false,
         * so the handler accepts WAITING.
         */
        public boolean isAtOrBefore(InstallEvent other) {
            return getStep() <= other.getStep();
        }

        @Override
        public String toString() {
            // Used in log lines, for example "InstallEvent: ERROR, step: 5".
            return String.format("InstallEvent: %s, step: %d", name(), step);
        }
    }


    // View layer, this is where the fragment constructs the views for each section
    protected class InstallViewFactory {
        /**
         * An inner class, so it reads the fragment's rootView, getString and getCurrentDevice
         * directly. The name and icon fields below are filled lazily on first use.
         */
        private LayoutInflater inflater;

        private String appName = null;
        private String deviceName;
        private Drawable tvIcon = null;
        private Drawable phoneIcon = null;
        /**
         * Holds the last view built by createView.
         */
        private View view;

        public InstallViewFactory(Context context) {
            // The inflater comes from the context given at construction, which is the activity in
            // onCreateView.
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @NonNull
        private View buildPromptView() {
            // rootView is passed only for layout params; attachToRoot is false because
            // showStepView adds the view itself.
            View promptView = inflater.inflate(R.layout.vzb_layout_app_install_prompt_install, rootView, false);
            TextView headerText = promptView.findViewById(R.id.vzb_appInstall_headerTextView);
            // The prompt header formats in the device name; the footer below formats in the app
            // name and then the device name.
            headerText.setText(String.format(getString(R.string.vzb_install_app_prompt_header), getDeviceName()));

            BelsarioTVBundle televisionView = promptView.findViewById(R.id.vzb_appInstall_televisionView);
            televisionView.setTelevisionIcon(getTvIcon());
            televisionView.setPhoneIcon(getPhoneIcon());

            TextView footerText = promptView.findViewById(R.id.vzb_appInstallPrompt_footerTextView);
            footerText.setText(String.format(getString(R.string.vzb_install_app_prompt_footer), getAppName(), getDeviceName()));

            Button installButton = promptView.findViewById(R.id.vzb_appInstallPrompt_installButton);

            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The only way into the flow from the prompt view is this button, which posts
                    // LAUNCHING_APP_STORE.
                    onInstallClicked();
                }
            });

            return promptView;
        }

        @NonNull
        private View buildLaunchingView() {
            // The launching view shows the device name and a TV icon only; it has no buttons.
            View view = inflater.inflate(R.layout.vzb_layout_app_install_launching_store, rootView, false);

            TextView headerText = view.findViewById(R.id.vzb_appInstall_headerTextView);
            headerText.setText(String.format(getString(R.string.vzb_install_app_launching), getDeviceName()));

            BelsarioTelevisionView televisionView = view.findViewById(R.id.vzb_appInstall_televisionView);
            televisionView.setTelevisionIcon(getTvIcon());

            return view;
        }

        @NonNull
        private View buildConfirmingView() {
            View confirmingView = inflater.inflate(R.layout.vzb_layout_app_install_confirming, rootView, false);

            TextView headerText = confirmingView.findViewById(R.id.vzb_appInstall_headerTextView);
            headerText.setText(String.format(getString(R.string.vzb_install_app_confirm_install), getDeviceName(), getAppName()));

            // Extra help is shown for FIRETV and for both Samsung types; any other device type
            // shows neither group.
            switch(getCurrentDevice().getDeviceType()) {
                case FIRETV: {
                    // Show layout specifically for FIRETV devices
                    confirmingView.findViewById(R.id.vzb_appInstallConfirming_fireTVGroup).setVisibility(View.VISIBLE);
                    break;
                }
                case SAMSUNGTV_TIZEN:
                case SAMSUNGTV_SMART: {
                    confirmingView.findViewById(R.id.vzb_appInstallConfirming_samsungTVGroup).setVisibility(View.VISIBLE);
                    break;
                }
            }

            Button refreshButton = confirmingView.findViewById(R.id.vzb_appInstallConfirming_refreshButton);
            // Refresh resends the store launch without changing the step; see refreshAppPage.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRefreshClicked();
                }
            });

            return confirmingView;
        }

        @NonNull
        private View buildWaitingView() {
            View waitingView = inflater.inflate(R.layout.vzb_layout_app_install_waiting, rootView, false);

            TextView headerText = waitingView.findViewById(R.id.vzb_appInstall_headerTextView);
            headerText.setText(String.format(getString(R.string.vzb_install_app_waiting), getDeviceName()));

            BelsarioTelevisionView televisionView = waitingView.findViewById(R.id.vzb_appInstall_televisionView);
            televisionView.setTelevisionIcon(getTvIcon());

            // Same per-device groups as the confirming view, but with the waiting layout's ids.
            switch(getCurrentDevice().getDeviceType()) {
                case FIRETV: {
                    // Show layout specifically for FIRETV devices
                    waitingView.findViewById(R.id.vzb_appInstallWaiting_fireTVGroup).setVisibility(View.VISIBLE);
                    break;
                }
                case SAMSUNGTV_TIZEN:
                case SAMSUNGTV_SMART: {
                    waitingView.findViewById(R.id.vzb_appInstallWaiting_samsungTVGroup).setVisibility(View.VISIBLE);
                    break;
                }
            }

            return waitingView;
        }

        @NonNull
        private View buildSuccessView() {
            // The success header formats in the app name before the device name.
            View successView = inflater.inflate(R.layout.vzb_layout_app_install_success, rootView, false);

            TextView headerText = successView.findViewById(R.id.vzb_appInstall_headerTextView);
            headerText.setText(String.format(getString(R.string.vzb_install_app_successful), getAppName(), getDeviceName()));

            BelsarioTelevisionView televisionView = successView.findViewById(R.id.vzb_appInstall_televisionView);
            televisionView.setTelevisionIcon(getTvIcon());

            return successView;
        }

        private String getAppName() {
            // Only a non-empty name stays cached. A failed lookup stores "", so the next call
            // tries the config again.
            if (appName == null || appName.isEmpty()) {
                try {
                    // Save the app name for all future calls to this method
                    appName = ConfigManager.getInstance().getScreenDeviceConfig(getCurrentDevice().getDeviceType().configKey).mAppName;
                } catch (Exception e) {
                    Logger.w(LOG_TAG, e.getLocalizedMessage());
                    appName = "";
                }

            }
            return appName;
        }

        private String getDeviceName() {
            if (deviceName == null || deviceName.isEmpty())
                deviceName = getCurrentDevice().getDeviceType().displayName;

            return deviceName;
        }

        private Drawable getTvIcon() {
            // Cached after the first resolve. Deciding the icon may call getAppName, which can
            // trigger the config lookup.
            if (tvIcon == null) {
                // The "Belsario" app name selects the bundled drawable; any other name, including
                // empty, uses the theme's vzb_appIcon attribute.
                if (!getAppName().isEmpty() && getAppName().equalsIgnoreCase("Belsario")) {
                    tvIcon = ContextCompat.getDrawable(getActivity(), R.drawable.vzb_ic_vga);
                } else {
                    tvIcon = ViewUtils.resolveThemeDrawable(getActivity(), R.attr.vzb_appIcon);
                }
            }
            return tvIcon;
        }

        private Drawable getPhoneIcon() {
            // Always the theme's vzb_appIcon attribute, resolved once and then cached.
            if (phoneIcon == null)
                phoneIcon = ViewUtils.resolveThemeDrawable(getActivity(), R.attr.vzb_appIcon);

            return phoneIcon;
        }

        // Main method, should be used to construct views
        @NonNull
        public View createView(@InstallStepDef int step) {
            // Each call inflates a fresh view. ERROR's 5 or any other value throws
            // NoSuchElementException.
            switch(step) {
                case STEP_PROMPT:
                    view =  buildPromptView();
                    break;
                case STEP_LAUNCHING:
                    view =  buildLaunchingView();
                    break;
                case STEP_CONFIRMING:
                    view = buildConfirmingView();
                    break;
                case STEP_WAITING:
                    view = buildWaitingView();
                    break;
                case STEP_SUCCESS:
                    view = buildSuccessView();
                    break;
                default:
                    throw new NoSuchElementException("Use an AppInstallView IntDef");
            }

            return view;
        }
    }


    /* Refresh should only ever make the request to resend the refresh to TV, it should never
    /* change a views state.
     */
    private void refreshAppPage() {
        // Sends the same launchAppStore command as the LAUNCHING step, but the result bypasses the
        // handler. Success is only logged, and failure calls onCardError without posting ERROR, so
        // currentEvent and queued events stay as they are.
        Logger.v(LOG_TAG, "Refreshing on screen app page...");

        Device2 currentDevice = getCurrentDevice();

        currentDevice.deviceController.launchAppStore(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger.v(LOG_TAG, "Refreshed on screen app page!");
            }

            @Override
            public void onFailure(BelsarioError e) {
                Logger.v(LOG_TAG, "Failed to refresh on screen app page!");
                onCardError("Failed to refresh app page. Please try again later");
            }
        });
    }

}
