/*
 * Runs a step-by-step flow that installs an app on the selected screen device, showing one card at
 * a time inside a root view. Button clicks and device-command callbacks post InstallEvent codes to
 * an InstallHandler. The handler moves currentEvent forward only to a strictly higher code, then
 * swaps the card, sends the next device command and logs stage timings on a timer shared by every
 * instance. Device commands (launch store, confirm, poll install status) report back through
 * callbacks that hold weak references and turn results into the next event, or into an ERROR
 * message carrying a reason string. ViewBuilder inflates each card and fills its text from
 * UiConfig, with the device-type token replaced. The current step is saved to instance state and
 * restored when the view is created, and pending messages are removed on destroy.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.sdkutils.ElapsedTimer;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsReporter;
import tv.belsario.ui.config2.UiConfig;
import tv.belsario.ui.config2.UiConfigTextEnricher;
import tv.belsario.ui.presentations.flows.screen.appinstall.presentation.AppInstallListener;
import tv.belsario.ui.presentations.flows.screen.appinstall.presentation.AppInstallPresentation;
import tv.belsario.ui.presentations.fragments.BaseFragment;
import tv.belsario.ui.presentations.views.StyleableBelsarioTVBundle;
import tv.belsario.ui.presentations.views.StyleableBelsarioTelevisionView;
import tv.belsario.ui.presentations.views.digitalRemotes.KeycodeSender;
import tv.belsario.ui.presentations.views.digitalRemotes.KeypadRemoteView;
import tv.belsario.ui.presentations.views.digitalRemotes.RemoteFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Surfaces the app install flow for the selected screen device
 * to the user.
 */
public class AppInstallFragment3 extends BaseFragment<AppInstallPresentation> implements AppInstallListener {
    // region Constants
    private static final String LOG_TAG = AppInstallFragment3.class.getSimpleName();
    /**
     * Bundle key that carries the reason string from sendErrorEvent to the ERROR branch of
     * InstallHandler.handleMessage, which passes it to metrics and to the controller.
     */
    private static final String ERROR_MSG_KEY = "ERROR_MSG";
    /**
     * Bundle key under which onSaveInstanceState stores currentEvent's code; onViewCreated reads
     * it back with a default of 0 (PROMPT_APP_INSTALL).
     */
    private static final String STEP_KEY = "current_step";
    /**
     * Delay in milliseconds (30 s) before WAITING_FOR_APP_INSTALL is posted after a confirmation
     * card is shown. If polling reports success first, currentEvent is already INSTALL_SUCCESSFUL
     * (4), so the late WAITING event (3) is ignored.
     */
    private static final int POLL_TIMEOUT_MS = 30000;

    /**
     * Step keys for ViewBuilder.build. Only their distinctness matters: each must match one case
     * of its switch, or build throws NoSuchElementException.
     */
    private static final String REQUEST_PERMISSION_STEP = "RequestPermission";
    private static final String LAUNCH_APP_STORE_STEP = "LaunchAppStore";
    private static final String CONFIRM_INSTALL_STEP = "ConfirmInstall";
    private static final String WAIT_FOR_INSTALL_STEP = "WaitForInstall";
    private static final String CONFIRM_REMOTE_STEP = "ConfirmInstallWithDigitalRemote";
    private static final String INSTALL_SUCCESS_STEP = "InstallSuccessful";

    // endregion Constants

    // region Views
    protected ViewGroup rootView;
    /**
     * View being inflated and inserted into the rootView.
     */
    protected View currentView;
    // endregion Views

    // region State
    /**
     * Most recent event handled by our state machine
     */
    protected InstallEvent currentEvent = InstallEvent.PROMPT_APP_INSTALL;
    // endregion State

    // region Helpers
    /**
     * Builds the card views for each install step.
     */
    protected ViewBuilder viewBuilder;

    /**
     * Event handling mechanism
     */
    protected InstallHandler eventHandler;

    /**
     * Remote created in onCreate for the selected device and handed to every keypad remote view
     * built for the Roku confirm and waiting cards.
     */
    protected KeycodeSender keycodeSender;

    /**
     * Static, so all instances share one timer and each onCreate resets it. Every stage metric
     * reads elapsed time since the last mark and in total, then usually calls mark to start the
     * next stage.
     */
    protected static ElapsedTimer deviceAnalytics;

    // endregion Helpers

    // region Lifecycle

    /**
     * Create the event handler, keyboard remote and timer on creation for later use.
     *
     * @param savedInstanceState previous instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so eventHandler, keycodeSender and
        // currentEvent persist while the views are rebuilt through onCreateView.
        setRetainInstance(true);
        // Created on the lifecycle (main) thread, so handleMessage later runs on that thread's
        // looper, whatever thread a device callback arrives on.
        eventHandler = new InstallHandler(this);
        keycodeSender = RemoteFactory.createRemote(getPrimaryConfig());
        // reset then mark make both the total and the per-stage elapsed times start counting from
        // this fragment's creation.
        deviceAnalytics = new ElapsedTimer();
        deviceAnalytics.reset();
        deviceAnalytics.mark();
    }

    /**
     * Inflates the root layout and creates the view builder.
     *
     * @param inflater           Layout inflator
     * @param container          Container
     * @param savedInstanceState State if restored
     * @return Root view inflated from layout file
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed only so the layout params are resolved; attachToRoot is false
        // because the fragment manager attaches the returned view.
        View root = inflater.inflate(R.layout.vzb_fragment_styleable_app_install, container, false);
        rootView = root.findViewById(R.id.vzb_appInstall_rootView);
        // A new builder per view creation, so its cached device type, app name and icons last only
        // as long as this view hierarchy.
        this.viewBuilder = new ViewBuilder(getActivity(), this);
        return root;
    }

    /**
     * Restores the current step and shows the card for the controller's step.
     *
     * @param root               Root view
     * @param savedInstanceState State that was restored
     */
    @Override
    public void onViewCreated(@NonNull View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // Attempt to restore if possible
        int step = 0;
        // With no saved state the step stays 0, which fromCode maps to PROMPT_APP_INSTALL.
        if (null != savedInstanceState) {
            step = savedInstanceState.getInt(STEP_KEY, 0);
        }
        // currentEvent comes from the saved bundle, while the card shown below comes from the
        // controller's step when a controller exists. fromCode throws if either code is not 0–5.
        currentEvent = InstallEvent.fromCode(step);
        AppInstallPresentation controller = getController();
        int storedStep = step;
        if(null != controller) {
            // The controller's step overrides the bundle step for choosing the card. With no
            // controller, the bundle step is used for both.
            storedStep = controller.getStep();
        }
        InstallEvent controlsStep = InstallEvent.fromCode(storedStep);
        switch (controlsStep) {
            case PROMPT_APP_INSTALL:
                showPermissionCard();
                // The first card has no earlier stage, so both timings are logged as 0 and the
                // timer is not marked here.
                MetricsReporter.logStageTiming(MetricsEvent.APP_INSTALL_CARD_SHOWN, 0, 0);
                break;
            case LAUNCHING_APP_STORE:
                // Goes through the handler rather than showing the card directly, so the store
                // launch command is also sent. It is acted on only if the restored currentEvent is
                // earlier: with no saved state currentEvent is PROMPT_APP_INSTALL (0), so
                // LAUNCHING_APP_STORE (1) passes.
                handleInstallEvent(InstallEvent.LAUNCHING_APP_STORE);
                break;
            case CONFIRMING_APP_INSTALL:
                showConfirmCard();
                break;
            case WAITING_FOR_APP_INSTALL:
                showWaitingCard();
                break;
            case INSTALL_SUCCESSFUL:
                showSuccessCard();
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

    @Override
    public void onDestroy() {
        // isAtOrAfter is true when currentEvent's code is at most 3. So a cancellation is logged
        // for PROMPT, LAUNCHING, CONFIRMING and WAITING, but not after INSTALL_SUCCESSFUL (4) or
        // ERROR (5).
        if (currentEvent.isAtOrAfter(InstallEvent.WAITING_FOR_APP_INSTALL)) {
            Logger.v(LOG_TAG, "Clearing selected device, current state = " + currentEvent.toString());
            // Reports the stage the user left from, with the dismiss reason, then marks the timer.
            MetricsReporter.logStageCancellation(MetricsEvent.APP_INSTALL_CANCELLED, currentEvent.getMetricsEvent(), deviceAnalytics.getElapsedSinceLastMark(), deviceAnalytics.getTotalElapsedMillis(), "DISMISS_BUTTON");
            deviceAnalytics.mark();
        }

        // Removes every pending event message before the fragment goes away, so a delayed
        // CONFIRMING (2 s) or WAITING (30 s) cannot fire afterwards.
        getActionBar();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onViewCreated under the same key to restore currentEvent.
        outState.putInt(STEP_KEY, currentEvent.getCode());
    }

    // endregion Lifecycle

    private void confirmInstall() {
        // Runs when the handler reaches CONFIRMING_APP_INSTALL. Without a device or session it
        // only logs, and the flow stays on the current card with no further event.
        DeviceInstance selectedDevice = getPrimaryConfig();
        if (null != selectedDevice && null != selectedDevice.session) {
            Logger.v(LOG_TAG, "Confirming app install for the device with type = " + selectedDevice.getDeviceType());
            // The Roku path shows the remote card only after the device accepts the select
            // command. A false result or a failure both become a COMMAND_FAILED error.
            if(selectedDevice.getDeviceType() == DeviceType.ROKU) {
                // For Roku, send the "SELECT" command and show the on-screen digital remote.
                selectedDevice.session.sendConfirmCommand(new ICommandCallback<Boolean>() {
                    public void handleResult(Boolean result) {
                        if (result) {
                            Logger.v(LOG_TAG, "Confirming app install - sending 'select' command to Roku is successful - showing keypad for easy input");
                            // The keypad card lets the user continue input on the device. The
                            // remote-card metric is logged and the timer marked before waiting
                            // begins.
                            showConfirmRemoteCard();
                            MetricsReporter.logStageTiming(MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN, deviceAnalytics.getElapsedSinceLastMark(), deviceAnalytics.getTotalElapsedMillis());
                            deviceAnalytics.mark();
                            // Moves to the waiting card after 30 s at the latest, while polling
                            // runs at the same time. A success from polling within that time makes
                            // this event stale.
                            handleInstallEventDelayed(InstallEvent.WAITING_FOR_APP_INSTALL, POLL_TIMEOUT_MS);
                            startInstallPolling();
                        } else {
                            Logger.w(LOG_TAG, "mAppConfirmInstallCallback onFailure");
                            // Posted through the handler, which sets currentEvent to ERROR (5).
                            // After that every later event is ignored.
                            sendErrorEvent("COMMAND_FAILED");
                        }
                    }

                    @Override
                    public void onFailure(BelsarioError belsarioError) {
                        Logger.w(LOG_TAG, "Confirming app install - failed sending 'select' command to Roku");
                        sendErrorEvent("COMMAND_FAILED");
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        // The session reports through onSuccess; it is routed into handleResult so
                        // success and false results share one branch.
                        handleResult(result);
                    }
                });
            } else {
                // For other devices, confirm remotely when supported, otherwise show the
                // manual confirmation card; then poll the install status.
                if(selectedDevice.session.canConfirmRemotely()) {
                    // On devices that confirm remotely, ConfirmCallback posts
                    // WAITING_FOR_APP_INSTALL as soon as the command succeeds, with no 30 s delay.
                    requestConfirmInstall();
                } else {
                    // Without remote confirmation, the user confirms on the device, and the
                    // waiting card follows after POLL_TIMEOUT_MS.
                    showConfirmCard();
                    MetricsReporter.logStageTiming(MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN, deviceAnalytics.getElapsedSinceLastMark(), deviceAnalytics.getTotalElapsedMillis());
                    deviceAnalytics.mark();
                    handleInstallEventDelayed(InstallEvent.WAITING_FOR_APP_INSTALL, POLL_TIMEOUT_MS);
                }
                // Polling starts on both non-Roku paths, so success can arrive even while the
                // confirm card is still shown.
                startInstallPolling();
            }
        } else {
            Logger.w(LOG_TAG, "Confirming app install sanity failed with selectedDevice = " + selectedDevice);
        }
    }

    // region View callbacks

    /**
     * Posts the given event to the event handler unless the fragment is detached.
     */
    private void handleInstallEvent(InstallEvent event) {
        // Once detached, events are dropped rather than queued, so nothing changes the state of a
        // fragment with no activity.
        if (isDetached()) {
            Logger.i(LOG_TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }

        Logger.i(LOG_TAG, "handleInstallEvent(): event = " + event.toString());
        // The message carries only the event's code as its what; handleMessage maps it back with
        // fromCode.
        eventHandler.sendEmptyMessage(event.getCode());
    }

    private void handleInstallEventDelayed(InstallEvent event, int delay) {
        if (isDetached()) {
            Logger.i(LOG_TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }

        Logger.i(LOG_TAG, "handleInstallEvent(): event = " + event.toString() + " delay: " + delay);
        // Delay is in milliseconds: 2000 after the store launches, POLL_TIMEOUT_MS before waiting.
        // The event is still checked against currentEvent when it is delivered, not when it is
        // posted.
        eventHandler.sendEmptyMessageDelayed(event.getCode(), delay);
    }

    private void sendErrorEvent(String errorMsg) {
        if (isDetached()) {
            Logger.i(LOG_TAG, "skipping handleInstallEvent(): event = " + InstallEvent.ERROR.name());
            return;
        }

        // The reason string travels in the message's data bundle, because the ERROR branch reads
        // it with getData().getString(ERROR_MSG_KEY).
        Bundle data = new Bundle();
        data.putString(ERROR_MSG_KEY, errorMsg);
        Message msg = new Message();
        msg.what = InstallEvent.ERROR.getCode();
        msg.setData(data);
        // Not delayed, so an error overtakes any delayed WAITING or CONFIRMING still queued, and
        // those are then ignored since their codes are below ERROR's 5.
        eventHandler.sendMessage(msg);
    }

    // endregion View callbacks


    /**
     * Removes all pending event messages from the event handler.
     */
    private void getActionBar() {
        // Every code from 0 to 5 is cleared, which covers both delayed events and any queued
        // immediate ones.
        for (InstallEvent event : InstallEvent.values()) {
            eventHandler.removeMessages(event.getCode());
        }
    }

    /**
     * Replaces the content of the root view with the card for the given step.
     *
     * @param step Step to insert next
     */
    private void showCard(String step) {
        // Cleared first, so if build returns null because the fragment reference is gone, the root
        // is left empty rather than showing a stale card.
        rootView.removeAllViews();
        View card = viewBuilder.build(step);
        if (null != card) {
            // Kept so the fragment holds the card currently on screen; ViewBuilder keeps its own
            // copy of the last built card.
            currentView = card;
            rootView.addView(currentView);
        }
    }

    private void showPermissionCard() {
        showCard(REQUEST_PERMISSION_STEP);
    }

    private void showLaunchStoreCard() {
        showCard(LAUNCH_APP_STORE_STEP);
    }

    private void showConfirmCard() {
        showCard(CONFIRM_INSTALL_STEP);
    }

    private void showConfirmRemoteCard() {
        showCard(CONFIRM_REMOTE_STEP);
    }

    private void showWaitingCard() {
        showCard(WAIT_FOR_INSTALL_STEP);
    }

    private void showSuccessCard() {
        showCard(INSTALL_SUCCESS_STEP);
    }

    private void launchAppStore() {
        // Called from the prompt card's install button. It advances the state machine, which then
        // shows the launching card and sends the store command.
        handleInstallEvent(InstallEvent.LAUNCHING_APP_STORE);
    }

    private void retryRefresh() {
        // Refresh button on the confirming card. It resends the store command but does not move
        // the state machine.
        refreshOnScreenApp();
    }

    private void retryReconfirm() {
        // Retry button on the LG waiting card. It resends the confirm command, and the result is
        // only logged.
        reconfirmScreenInstall();
    }



    // region App Install Control Flow

    private void requestAppStoreLaunch() {
        // Runs when the handler reaches LAUNCHING_APP_STORE. With no device or session nothing is
        // sent, so no CONFIRMING event ever follows.
        DeviceInstance selectedDevice = getPrimaryConfig();
        if (null != selectedDevice && null != selectedDevice.session) {
            selectedDevice.session.sendAppStoreCommand(new LaunchStoreCallback(this));
        }
    }

    private void requestConfirmInstall() {
        DeviceInstance selectedDevice = getPrimaryConfig();
        if (null != selectedDevice && null != selectedDevice.session) {
            // Used on devices that confirm remotely. A true result posts WAITING_FOR_APP_INSTALL
            // at once.
            selectedDevice.session.sendConfirmCommand(new ConfirmCallback(this));
        }
    }

    private void startInstallPolling() {
        DeviceInstance selectedDevice = getPrimaryConfig();
        if (null != selectedDevice && null != selectedDevice.session) {
            // PollingCallback turns the final status into INSTALL_SUCCESSFUL, or into an
            // EXCEEDED_TIMEOUT error on a false result or a failure.
            selectedDevice.session.pollInstallStatus(new PollingCallback(this));
        }
    }

    private void notifyInstallComplete() {
        AppInstallPresentation controller = getController();
        if (null != controller) {
            // Called from the INSTALL_SUCCESSFUL branch after the success card is shown. It always
            // reports success with the selected device.
            controller.notifyInstallComplete(true, getPrimaryConfig());
        }
    }

    private void refreshOnScreenApp() {
        DeviceInstance selectedDevice = getPrimaryConfig();
        if (null != selectedDevice && null != selectedDevice.session) {
            Logger.v(LOG_TAG, "Refreshing on screen app page...");
            // Refresh reuses the app store command. RefreshCallback only logs success and shows a
            // toast on failure, with no state change.
            selectedDevice.session.sendAppStoreCommand(new RefreshCallback(this));
        }
    }

    private void reconfirmScreenInstall() {
        DeviceInstance selectedDevice = getPrimaryConfig();
        if (null != selectedDevice && null != selectedDevice.session) {
            Logger.v(LOG_TAG, "Reconfirming screen app install ...");

            // Result and failure are both only logged here; the user stays on the waiting card
            // while the earlier polling continues.
            selectedDevice.session.sendConfirmCommand(new ICommandCallback<Boolean>() {
                public void handleResult(Boolean result) {
                    Logger.v(LOG_TAG, "Reconfirm screen app install success");
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.v(LOG_TAG, "Reconfirm screen app install failure");
                }

                @Override
                public void onSuccess(Boolean result) {
                    handleResult(result);
                }
            });
        }
    }

    private void showInstallError(String errMsg) {
        Logger.w(LOG_TAG, "App install stopped due to error");
        AppInstallPresentation controller = getController();
        if (null != controller) {
            // Hands the reason string (for example COMMAND_FAILED or EXCEEDED_TIMEOUT) to the
            // controller after the failure toast and metric.
            controller.showError(errMsg);
        }
    }

    // endregion App Install Control Flow

    // region Install Polling Callback

    private static class PollingCallback extends BaseCallback {

        private PollingCallback(AppInstallFragment3 fragment) {
            super(fragment);
        }

        @Override
        public void handleResult(Boolean result) {
            // A null referent means the fragment was collected, and the result is then dropped.
            AppInstallFragment3 fragment = fragmentRef.get();
            if (null != fragment) {
                if (result) {
                    Logger.v(LOG_TAG, "App install polling success!");
                    // Success is posted rather than acted on here, so the handler applies it on
                    // its own thread and only if it is later than currentEvent.
                    fragment.handleInstallEvent(InstallEvent.INSTALL_SUCCESSFUL);
                } else {
                    Logger.w(LOG_TAG, "mAppInstallPollingCallback onFailure");
                    // A false poll result and a failed poll are reported with the same
                    // EXCEEDED_TIMEOUT reason.
                    fragment.sendErrorEvent("EXCEEDED_TIMEOUT");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError belsarioError) {
            AppInstallFragment3 fragment = fragmentRef.get();
            if (null != fragment) {
                Logger.w(LOG_TAG, "mAppInstallPollingCallback onFailure");
                fragment.sendErrorEvent("EXCEEDED_TIMEOUT");
            }
        }
    }

    // endregion Install Polling Callback

    // region App Confirm Install Callback

    private static class ConfirmCallback extends BaseCallback {

        private ConfirmCallback(AppInstallFragment3 fragment) {
            super(fragment);
        }

        @Override
        public void handleResult(Boolean result) {
            AppInstallFragment3 fragment = fragmentRef.get();
            if (null != fragment) {
                if (result) {
                    // Posted without delay, unlike the 30 s WAITING event on the manual-confirm
                    // path.
                    fragment.handleInstallEvent(InstallEvent.WAITING_FOR_APP_INSTALL);
                } else {
                    Logger.w(LOG_TAG, "mAppConfirmInstallCallback onFailure");
                    fragment.sendErrorEvent("COMMAND_FAILED");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError belsarioError) {
            AppInstallFragment3 fragment = fragmentRef.get();
            if (null != fragment) {
                Logger.w(LOG_TAG, "mAppConfirmInstallCallback onFailure");
                fragment.sendErrorEvent("COMMAND_FAILED");
            }
        }
    }

    // endregion App Confirm Install Callback

    // region App Refresh Callback

    private static class RefreshCallback extends BaseCallback {

        private RefreshCallback(AppInstallFragment3 fragment) {
            super(fragment);
        }

        @Override
        public void handleResult(Boolean result) {
            // Success changes nothing on screen, so the fragment reference is not read here.
            Logger.v(LOG_TAG, "Refreshed on screen app page!");
        }

        @Override
        public void onFailure(BelsarioError belsarioError) {
            AppInstallFragment3 fragment = fragmentRef.get();
            if (null != fragment) {
                Logger.v(LOG_TAG, "Failed to refresh on screen app page!");
                // A failed refresh is shown as a toast only; it does not post an ERROR event, so
                // the flow can continue.
                fragment.showToast("Failed to refresh app page. Please try again later");
            }
        }
    }

    // endregion App Refresh Callback

    // region App Launch Store Callback

    private static class LaunchStoreCallback extends BaseCallback {

        private LaunchStoreCallback(AppInstallFragment3 fragment) {
            super(fragment);
        }

        @Override
        public final void handleResult(Boolean result) {
            AppInstallFragment3 fragment = fragmentRef.get();
            if (null != fragment) {
                if (result) {
                    Logger.v(LOG_TAG, "Launch app store onSuccess");
                    // Waits 2000 ms before confirming, so the store page can show on the device
                    // before the confirm step runs.
                    fragment.handleInstallEventDelayed(InstallEvent.CONFIRMING_APP_INSTALL, 2000);
                } else {
                    Logger.w(LOG_TAG, "Launch app store onSuccess = false");
                    fragment.sendErrorEvent("COMMAND_FAILED");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError belsarioError) {
            AppInstallFragment3 fragment = fragmentRef.get();
            if (null != fragment) {
                Logger.w(LOG_TAG, "Launch app store onFailure");
                fragment.sendErrorEvent("COMMAND_FAILED");
            }
        }
    }

    // endregion App Launch Store Callback

    private static class BaseCallback implements ICommandCallback<Boolean> {

        /**
         * Weak, so a command still pending on the device session does not keep a destroyed
         * fragment reachable; every subclass checks it for null before use.
         */
        final WeakReference<AppInstallFragment3> fragmentRef;

        private BaseCallback(AppInstallFragment3 fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * No-op by default; subclasses put their result logic here, because onSuccess forwards to
         * it.
         */
        public void handleResult(Boolean junk) {
            // Subtypes may override
        }

        @Override
        public void onSuccess(Boolean result) {
            handleResult(result);
        }

        /**
         * By default a failure is ignored; every subclass in this class overrides this method.
         */
        @Override
        public void onFailure(BelsarioError belsarioError) {

        }
    }

    // region Nested Types

    /**
     * Builds a specified layout for an AppInstallView based on the step provided
     * via the build step. This keeps all logic for reinflating a card within this class
     */
    protected static class ViewBuilder {

        /**
         * The fragment is held weakly, like in the callbacks. Each build method returns null when
         * it has been cleared.
         */
        private WeakReference<AppInstallFragment3> fragmentRef;
        private LayoutInflater inflater;
        private View currentView;
        /**
         * Empty strings mean "not resolved yet", so a lookup that finds no device is tried again
         * on the next card.
         */
        private String cachedDeviceType = "";
        private String cachedAppName = "";
        private Drawable appIcon = null;
        private Drawable defaultIcon = null;

        ViewBuilder(Context context, AppInstallFragment3 fragment) {
            // The inflater comes from the activity passed in, so the cards inflate with that
            // activity's theme.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Create a view based on the step passed in.
         *
         * @param step Type of view to produce
         * @return Inflated view with controls setup
         */
        @Nullable
        View build(String step) {
            // Stores the result in currentView as well as returning it, so the builder keeps the
            // last card it produced.
            switch (step) {
                case REQUEST_PERMISSION_STEP:
                    currentView = buildPromptView();
                    break;
                case LAUNCH_APP_STORE_STEP:
                    currentView = buildLaunchingView();
                    break;
                case CONFIRM_INSTALL_STEP:
                    currentView = buildConfirmingView();
                    break;
                case WAIT_FOR_INSTALL_STEP:
                    currentView = buildWaitingView();
                    break;
                case CONFIRM_REMOTE_STEP:
                    currentView = buildRemoteView();
                    break;
                case INSTALL_SUCCESS_STEP:
                    currentView = buildSuccessView();
                    break;
                default:
                    // Reached only for a step string that matches no constant above; the step
                    // helpers in the fragment always pass one of them.
                    throw new NoSuchElementException("Use an AppInstallView IntDef");
            }
            return currentView;
        }

        // region View Building

        /**
         * Build permission card allowing user to acknowledge consent of app install.
         *
         * @return Permission card on top of app install fragment
         */
        @Nullable
        private View buildPromptView() {
            View card = null;
            AppInstallFragment3 fragment = fragmentRef.get();
            if (null != fragment) {
                // rootView is given as parent only for layout params; showCard adds the card to
                // the root itself.
                card = inflater.inflate(R.layout.vzb_layout_app_install_prompt_install_styleable, fragment.rootView, false);
                UiConfig uiConfig = UiConfig.getInstance();
                TextView headerTextView = card.findViewById(R.id.vzb_appInstall_headerTextView);
                UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
                Map<String, String> enricherParams = new HashMap<>();
                // Each card replaces the <screen_device_type> token in its configured text with
                // the device type's display name, or with an empty string if none is resolved.
                enricherParams.put("<screen_device_type>", resolveDeviceType(fragment));

                String headerText = uiConfig.getCastIntroText();
                headerText = textEnricher.replaceTokens(headerText, enricherParams);
                headerTextView.setText(headerText);

                StyleableBelsarioTVBundle televisionView = card.findViewById(R.id.vzb_appInstall_televisionView);
                televisionView.setTelevisionIcon(resolveAppIcon(fragment));
                televisionView.setPhoneIcon(resolveDefaultIcon(fragment));

                TextView footerTextView = card.findViewById(R.id.vzb_appInstallPrompt_footerTextView);
                Map<String, String> footerEnricherParams = new HashMap<>();
                footerEnricherParams.put("<screen_device_type>", resolveDeviceType(fragment));

                String footerText = uiConfig.getInstallIntroText();
                footerText = textEnricher.replaceTokens(footerText, footerEnricherParams);
                footerTextView.setText(footerText);

                Button installButton = card.findViewById(R.id.vzb_appInstallPrompt_installButton);
                // The button label comes from UiConfig rather than from the layout.
                installButton.setText(uiConfig.getInstallConfirmLabel());

                installButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The listener holds the fragment captured above directly, which the
                        // card's views keep alive while they exist.
                        fragment.launchAppStore();
                    }
                });

            }
            return card;
        }


        /**
         * Build launching app page card shown once permission is approved
         * and the installer app store is being loaded.
         *
         * @return Card for launching view of application install page
         */
        @Nullable
        private View buildLaunchingView() {
            View card = null;
            AppInstallFragment3 fragment = fragmentRef.get();
            if (null != fragment) {
                card = inflater.inflate(
                        R.layout.vzb_layout_app_install_launching_store_styleable,
                        fragment.rootView, false);
                UiConfig uiConfig = UiConfig.getInstance();
                TextView headerTextView = card.findViewById(R.id.vzb_appInstall_headerTextView);
                UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
                Map<String, String> enricherParams = new HashMap<>();
                enricherParams.put("<screen_device_type>", resolveDeviceType(fragment));

                String headerText = uiConfig.getInstallLaunchingText();
                headerText = textEnricher.replaceTokens(headerText, enricherParams);
                headerTextView.setText(headerText);

                StyleableBelsarioTelevisionView televisionView = card.findViewById(R.id.vzb_appInstall_televisionView);
                // The launching card shows only the app icon on the television view, with no phone
                // icon and no buttons.
                televisionView.showTelevisionIcon(resolveAppIcon(fragment));
            }
            return card;
        }

        /**
         * Given the device name indicate that we are checking for the status of the installation
         * process.
         *
         * @return Card for checking latest install status
         */
        @Nullable
        private View buildConfirmingView() {
            View card = null;
            AppInstallFragment3 fragment = fragmentRef.get();
            if (null != fragment) {
                card = inflater.inflate(R.layout.vzb_layout_app_install_confirming,
                        fragment.rootView, false);

                UiConfig uiConfig = UiConfig.getInstance();
                TextView headerTextView = card.findViewById(R.id.vzb_appInstall_headerTextView);
                UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
                Map<String, String> enricherParams = new HashMap<>();
                enricherParams.put("<screen_device_type>", resolveDeviceType(fragment));

                String headerText = uiConfig.getInstallSecurityText();
                headerText = textEnricher.replaceTokens(headerText, enricherParams);
                headerTextView.setText(headerText);

                DeviceInstance selectedDevice = fragment.getPrimaryConfig();
                if (null != selectedDevice) {
                    // Device-specific instruction groups are made visible for Samsung (both types)
                    // and Fire TV; other devices keep the layout's visibility for both groups.
                    switch (selectedDevice.getDeviceType()) {
                        case SAMSUNGTV_SMART:
                        case SAMSUNGTV_TIZEN:
                            card.findViewById(R.id.vzb_appInstallConfirming_samsungTVGroup).setVisibility(View.VISIBLE);
                            break;
                        case FIRETV:
                            card.findViewById(R.id.vzb_appInstallConfirming_fireTVGroup).setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }

                // Lets the user resend the app store command if the page on the device needs
                // reloading.
                Button refreshButton = card.findViewById(R.id.vzb_appInstallConfirming_refreshButton);
                refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.retryRefresh();
                    }
                });
            }
            return card;
        }

        /**
         * Build the confirmation card with the digital keypad remote.
         *
         * @return Card with the keypad remote
         */
        @Nullable
        private View buildRemoteView() {
            View card = null;
            AppInstallFragment3 fragment = fragmentRef.get();
            if (null != fragment) {
                card = inflater.inflate(R.layout.vzb_layout_app_install_confirming_digital_remote_styleable
                        , fragment.rootView, false);

                UiConfig uiConfig = UiConfig.getInstance();
                TextView headerTextView = card.findViewById(R.id.vzb_appInstall_headerTextView);
                UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
                Map<String, String> enricherParams = new HashMap<>();
                enricherParams.put("<screen_device_type>", resolveDeviceType(fragment));

                String headerText = uiConfig.getInstallKeypadText();
                headerText = textEnricher.replaceTokens(headerText, enricherParams);
                headerTextView.setText(headerText);

                KeypadRemoteView keypadRemoteView = card.findViewById(R.id.vzb_appInstallConfirming_keypadRemoteView);

                // The fragment's keycodeSender is the one created in onCreate, so keys pressed
                // here go to the device selected at that time.
                keypadRemoteView.setKeycodeSender(fragment.keycodeSender);

            }
            return card;
        }


        /**
         * Build the card shown while waiting for the install to complete.
         *
         * @return Card for waiting on the install
         */
        @Nullable
        private View buildWaitingView() {
            View card = null;
            AppInstallFragment3 fragment = fragmentRef.get();
            if (null != fragment) {
                card = inflater.inflate(R.layout.vzb_layout_app_install_waiting_styleable, fragment.rootView, false);

                // All optional parts of the waiting card are looked up first; the device type then
                // decides which are shown.
                KeypadRemoteView keypadRemoteView = card.findViewById(R.id.vzb_appInstallWaiting_keypadRemoteView);
                View keypadRemoteHolderView = card.findViewById(R.id.vzb_appInstallWaiting_keypadRemoteView_container);

                StyleableBelsarioTelevisionView televisionView = card.findViewById(R.id.vzb_appInstall_televisionView);
                View fireTvGroup = card.findViewById(R.id.vzb_appInstallWaiting_fireTVGroup);
                View samsungGroup = card.findViewById(R.id.vzb_appInstallWaiting_samsungTVGroup);
                View footer = card.findViewById(R.id.vzb_appInstallWaiting_footer);

                UiConfig uiConfig = UiConfig.getInstance();
                UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
                Map<String, String> enricherParams = new HashMap<>();
                enricherParams.put("<screen_device_type>", resolveDeviceType(fragment));

                String headerText = uiConfig.getWaitingInstallText();
                headerText = textEnricher.replaceTokens(headerText, enricherParams);
                TextView headerTextView = card.findViewById(R.id.vzb_appInstall_headerTextView);
                headerTextView.setText(headerText);

                DeviceInstance selectedDevice = fragment.getPrimaryConfig();
                // Roku shows only the keypad remote: the television view, both device groups and
                // the footer are hidden.
                if (null != selectedDevice && DeviceType.ROKU == selectedDevice.getDeviceType()) {
                    televisionView.setVisibility(View.GONE);
                    fireTvGroup.setVisibility(View.GONE);
                    samsungGroup.setVisibility(View.GONE);
                    keypadRemoteView.setKeycodeSender(fragment.keycodeSender);
                    keypadRemoteHolderView.setVisibility(View.VISIBLE);
                    footer.setVisibility(View.GONE);
                } else if (null != selectedDevice && DeviceType.LG_WEBOS == selectedDevice.getDeviceType()) {
                    // LG webOS shows the app icon and a footer with a not-started message and a
                    // retry button that resends the confirm command.
                    televisionView.setVisibility(View.VISIBLE);
                    televisionView.showTelevisionIcon(resolveAppIcon(fragment));
                    fireTvGroup.setVisibility(View.GONE);
                    samsungGroup.setVisibility(View.GONE);

                    String notStartedText = uiConfig.getInstallNotStartedText();
                    notStartedText = textEnricher.replaceTokens(notStartedText, enricherParams);
                    TextView notStartedTextView = card.findViewById(R.id.vzb_appInstallWaiting_installNotStartedLabel);
                    notStartedTextView.setText(notStartedText);

                    Button retryButton = card.findViewById(R.id.vzb_appInstallWaiting_retryButton);
                    String retryText = uiConfig.getRetryLabel();
                    retryText = textEnricher.replaceTokens(retryText, enricherParams);
                    retryButton.setText(retryText);

                    retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fragment.retryReconfirm();
                        }
                    });
                    footer.setVisibility(View.VISIBLE);
                } else {
                    // Every other device shows the app icon plus the Samsung or Fire TV group
                    // where it applies, with no footer. The keypad holder keeps the layout's
                    // visibility in this branch and the LG branch.
                    televisionView.setVisibility(View.VISIBLE);
                    televisionView.showTelevisionIcon(resolveAppIcon(fragment));
                    if (null != selectedDevice) {
                        switch (selectedDevice.getDeviceType()) {
                            case SAMSUNGTV_SMART:
                            case SAMSUNGTV_TIZEN:
                                samsungGroup.setVisibility(View.VISIBLE);
                                break;
                            case FIRETV:
                                fireTvGroup.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                    footer.setVisibility(View.GONE);
                }
            }

            return card;
        }

        /**
         * Indicate to user that the app has been successfully installed.
         *
         * @return Card for success view of application install page
         */
        @Nullable
        private View buildSuccessView() {

            View card = null;
            AppInstallFragment3 fragment = fragmentRef.get();
            if (null != fragment) {
                card = inflater.inflate(
                        R.layout.vzb_layout_app_install_success_styleable,
                        fragment.rootView, false);
                UiConfig uiConfig = UiConfig.getInstance();
                TextView headerTextView = card.findViewById(R.id.vzb_appInstall_headerTextView);
                UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
                Map<String, String> enricherParams = new HashMap<>();
                enricherParams.put("<screen_device_type>", resolveDeviceType(fragment));

                String headerText = uiConfig.getInstallSuccessText();
                headerText = textEnricher.replaceTokens(headerText, enricherParams);
                headerTextView.setText(headerText);

                StyleableBelsarioTelevisionView televisionView = card.findViewById(R.id.vzb_appInstall_televisionView);
                // Unlike the launching and waiting cards, this card uses setTelevisionIcon, as the
                // prompt card does.
                televisionView.setTelevisionIcon(resolveAppIcon(fragment));

            }
            return card;
        }

        //endregion View Building

        // region Helpers

        private String resolveAppName(AppInstallFragment3 fragment) {
            // Reads the app name from the screen-device config for this device type's config key,
            // once per builder.
            DeviceInstance selectedDevice = fragment.getPrimaryConfig();
            if (TextUtils.isEmpty(cachedAppName)) {
                if (null != selectedDevice) {
                    try {
                        cachedAppName = ConfigManager.getInstance().getScreenDeviceConfig(selectedDevice.getDeviceType().configKey).mAppName;
                    } catch (Exception e) {
                        Logger.e(LOG_TAG, "Exception while fetching app name from config", e);
                        // Any exception while reading the config leaves the name empty;
                        // resolveAppIcon then uses the theme icon, and the lookup is tried again
                        // next time.
                        cachedAppName = "";
                    }
                }
            }
            return cachedAppName;
        }

        private String resolveDeviceType(AppInstallFragment3 fragment) {
            DeviceInstance selectedDevice = fragment.getPrimaryConfig();
            if (TextUtils.isEmpty(cachedDeviceType)) {
                if (null != selectedDevice) {
                    // Stays empty when no device is selected, and then the token is replaced with
                    // an empty string.
                    cachedDeviceType = selectedDevice.getDeviceType().getDisplayName();
                }
            }
            return cachedDeviceType;
        }

        private Drawable resolveAppIcon(AppInstallFragment3 fragment) {
            // Cached after the first success; if the activity is gone, null is returned and the
            // lookup is tried again on the next card.
            if(null == appIcon) {
                FragmentActivity activity = fragment.getActivity();
                if(null != activity) {
                    String screenAppName = resolveAppName(fragment);
                    // An app name equal to "Belsario" in any case uses the bundled drawable. Any
                    // other name uses the theme's vzb_appIcon attribute.
                    appIcon = (!screenAppName.isEmpty() && screenAppName.equalsIgnoreCase("Belsario")) ?
                            ContextCompat.getDrawable(activity, R.drawable.vzb_ic_vga) :
                            ViewUtils.resolveThemeDrawable(activity, R.attr.vzb_appIcon);
                }
            }
            return appIcon;
        }

        private Drawable resolveDefaultIcon(AppInstallFragment3 fragment) {
            if(null == defaultIcon) {
                // Always the theme's app icon, cached once it resolves to a non-null value.
                defaultIcon = ViewUtils.resolveThemeDrawable(fragment.getActivity(), R.attr.vzb_appIcon);
            }
            return defaultIcon;
        }

        // endregion Helpers
    }


    /**
     * Custom {@link Handler} that receives and responds to defined events
     * to implement the state machine for installing the App onto the screen.
     */
    private static class InstallHandler extends Handler {

        /**
         * Owner of the handler
         */
        WeakReference<AppInstallFragment3> fragmentRef;

        /**
         * Create with WeakReference to the fragment.
         *
         * @param fragment Install flow container
         */
        public InstallHandler(AppInstallFragment3 fragment) {
            // Weak, so messages still queued do not keep a destroyed fragment reachable.
            fragmentRef = new WeakReference<>(fragment);
        }

        private AppInstallFragment3 getFragment() {
            return fragmentRef.get();
        }

        /**
         * Runs the state machine step for the received event. Events that do not move
         * past the current event are ignored. {@link #getActionBar()} removes pending
         * messages on shutdown.
         *
         * @param message Incomming message processed serially
         */
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message message) {

            // fromCode throws for a code outside 0–5; this handler only ever receives codes posted
            // by the fragment's own helpers.
            InstallEvent event = InstallEvent.fromCode(message.what);
            Logger.i(LOG_TAG, "Handling event: " + event.toString());
            // Events are dropped when the fragment is gone, has no activity or has no selected
            // device, because every branch below needs all three.
            if (null == getFragment()
                    || null == getFragment().getActivity()
                    || null == getFragment().getPrimaryConfig()) {
                Logger.i(LOG_TAG, "Ignoring event because view detached:");
                return;
            }

            // isAtOrAfter is true when the event's code is at most currentEvent's, so only
            // strictly later events pass. For example, with currentEvent INSTALL_SUCCESSFUL (4), a
            // late WAITING (3) is ignored, while ERROR (5) still passes.
            if (event.isAtOrAfter(getFragment().currentEvent)) {
                Logger.i(LOG_TAG, "Ignoring unnecessary event message: " + event.toString() +
                        " currentEvent = " + getFragment().currentEvent.toString());
                return;
            }

            // The stage that was active before this event is kept so the ERROR branch can report
            // which stage failed.
            final InstallEvent previous = getFragment().currentEvent;
            getFragment().currentEvent = event;
            switch (event) {
                case LAUNCHING_APP_STORE:
                    // Shows the launching card before sending the store command, so the card is up
                    // while LaunchStoreCallback waits for the device.
                    getFragment().showLaunchStoreCard();
                    getFragment().requestAppStoreLaunch();
                    MetricsReporter.logStageTiming(MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN, deviceAnalytics.getElapsedSinceLastMark(), deviceAnalytics.getTotalElapsedMillis());
                    deviceAnalytics.mark();
                    break;
                case CONFIRMING_APP_INSTALL:
                    // The confirming card is not shown here; confirmInstall chooses the remote
                    // card, the confirm card or a remote confirm depending on the device.
                    getFragment().confirmInstall();
                    break;
                case WAITING_FOR_APP_INSTALL:
                    getFragment().showWaitingCard();
                    // Unlike the other stages, the timer is not marked here, so the completed
                    // stage's elapsed time counts from the confirmation step.
                    MetricsReporter.logStageTiming(MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN, deviceAnalytics.getElapsedSinceLastMark(), deviceAnalytics.getTotalElapsedMillis());
                    break;
                case INSTALL_SUCCESSFUL:
                    getFragment().showSuccessCard();
                    // The controller is told only after the success card is on screen.
                    getFragment().notifyInstallComplete();
                    MetricsReporter.logStageTiming(MetricsEvent.APP_INSTALL_COMPLETED, deviceAnalytics.getElapsedSinceLastMark(), deviceAnalytics.getTotalElapsedMillis());
                    deviceAnalytics.mark();
                    break;
                case ERROR:
                    DeviceInstance selectedDevice = getFragment().getPrimaryConfig();
                    // Falls back to an empty string, so the token in the failure text is removed
                    // when no device is found.
                    String deviceName = "";
                    if(null != selectedDevice) {
                        deviceName = selectedDevice.getDeviceType().getDisplayName();
                    }
                    UiConfig uiConfig = UiConfig.getInstance();
                    UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
                    Map<String, String> enricherParams = new HashMap<>();
                    enricherParams.put("<screen_device_type>", deviceName);
                    String toastText = uiConfig.getInstallFailureText();
                    toastText = textEnricher.replaceTokens(toastText, enricherParams);
                    getFragment().showToast(toastText);
                    // Set by sendErrorEvent; the same reason string goes to the failure metric and
                    // to the controller.
                    final String errMsg = message.getData().getString(ERROR_MSG_KEY);
                    // Reports the failure against the stage that was active before ERROR, using
                    // previous rather than the new currentEvent.
                    MetricsReporter.logStageFailure(MetricsEvent.APP_INSTALL_FAILURE, previous.getMetricsEvent(), deviceAnalytics.getElapsedSinceLastMark(), deviceAnalytics.getTotalElapsedMillis(), BelsarioError.newError(errMsg, "Error installing app"));
                    getFragment().showInstallError(errMsg);
                    break;
                default:
                    // Only PROMPT_APP_INSTALL lands here, and it cannot pass the ordering check
                    // because its code 0 is never above currentEvent.
                    super.handleMessage(message);
            }
        }
    }


    /**
     * Ordered app install states of the install state machine.
     */
    enum InstallEvent {

        /**
         * Codes run from 0 to 5 in flow order, and the handler relies on that order: an event is
         * applied only when its code is higher than the current one, so ERROR (5) ends the flow.
         */
        PROMPT_APP_INSTALL(0, MetricsEvent.APP_INSTALL_CARD_SHOWN),
        LAUNCHING_APP_STORE(1, MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN),
        CONFIRMING_APP_INSTALL(2, MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN),
        WAITING_FOR_APP_INSTALL(3, MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN),
        INSTALL_SUCCESSFUL(4, MetricsEvent.APP_INSTALL_COMPLETED),
        ERROR(5, MetricsEvent.APP_INSTALL_FAILURE);

        /**
         * Numerical step to order events
         */
        private int code;
        /**
         * Metric reported when a cancellation or failure happens at this stage.
         */
        private MetricsEvent metricsEvent;

        /**
         * Create with unique code.
         *
         * @param code Code for uniquely referring event
         */
        InstallEvent(int code, MetricsEvent metricsEvent) {
            this.code = code;
            this.metricsEvent = metricsEvent;
        }

        public int getCode() {
            return code;
        }

        public MetricsEvent getMetricsEvent() {
            return metricsEvent;
        }

        /**
         * Helper for obtaining an InstallEvent from a given code. Throws if code does
         * not match any defined event.
         *
         * @param code Code to determine event matching
         * @return Event equal to the matching code given
         */
        public static InstallEvent fromCode(int code) {
            // Linear search over the six constants; codes are unique, so the first match is the
            // only one.
            for (InstallEvent event : InstallEvent.values()) {
                if (event.getCode() == code) {
                    return event;
                }
            }
            // Thrown for any code outside 0–5, including a corrupted saved step read in
            // onViewCreated.
            throw new NoSuchElementException("Event does not exist with step: " + code);
        }

        /**
         * Compares the codes of this event and the given event.
         *
         * @param installEvent Event to compare against
         * @return True if the given event's code is equal to or greater than this code
         */
        boolean isAtOrAfter(InstallEvent installEvent) {
            // Example: WAITING_FOR_APP_INSTALL (3).isAtOrAfter(INSTALL_SUCCESSFUL (4)) gives 3 <=
            // 4, which is true.
            return getCode() <= installEvent.getCode();
        }


        @Override
        public String toString() {
            // For example, ERROR prints as "InstallEvent: ERROR, step: 5" in the handler's log
            // lines.
            return String.format("InstallEvent: %s, step: %d", name(), code);
        }
    }

    /**
     * Source retention only, so this annotation leaves nothing in the compiled class; it has no
     * members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppInstallView {}
    // endregion Nested Types

}
