/*
 * Drives a card that walks the user through installing a receiver app on the current device, as a
 * small state machine: prompt, store launch, confirm, wait, then success or error. Each state
 * change is posted to a Handler as a Message whose what is an InstallEvent step number. The
 * handler drops any step not greater than the current one, stores the new event in currentEvent,
 * swaps the shown screen and issues the next device command. Device commands answer through weakly
 * held callbacks that post the next event, and a nested builder inflates each screen and fills it
 * with UI config text. The step number is saved in the instance state and, on view recreation,
 * combined with the controller's step to pick the screen.
 */
package tv.belsario.ui.presentations.cards.implementations.appInstall;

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

import configsource.UiConfigSource;
import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.controllers.devices.base.AppStoreInstaller;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.sdkutils.ElapsedTimer;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.ui.config.source.UiConfigTextEnricher;
import tv.belsario.ui.presentations.cards.base.BaseCardFragment;
import tv.belsario.ui.presentations.views.StyleableBelsarioTVBundle;
import tv.belsario.ui.presentations.views.StyleableBelsarioTelevisionView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Dialog that handles controlling the states of installing the receiver app on a device
 */
public class AppInstallFragment2
        extends BaseCardFragment<AppInstallContract.AppInstallContractView>
        implements AppInstallContract.AppInstallView {

    private static final String TAG = "d";

    /**
     * ERROR_MSG_KEY names the Bundle entry that carries the error type string (such as
     * "COMMAND_FAILED") from sendError to the ERROR branch of the handler; STEP_KEY names the int
     * step saved in onSaveInstanceState and read in onViewCreated.
     */
    private static final String ERROR_MSG_KEY = "ERROR_MSG";
    private static final String STEP_KEY = "current_step";

    // The amount of time the user has to wait on the CONFIRMING view before we switch
    // to the WAITING view. This doesn't indicate the time the user has been waiting. It's
    // only used to decide which view to show next.
    private static final int WAITING_DELAY_MS = 30000;

    /**
     * SOURCE retention keeps this annotation out of the compiled class, so it only lets lint check
     * that showView and getView receive one of the five VIEW_ constants. Those values match steps
     * 0 to 4 of InstallEvent, except that LAUNCHING and ERROR handling differ: ERROR has no view
     * of its own.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({VIEW_PROMPT, VIEW_LAUNCHING, VIEW_CONFIRMING,
            VIEW_WAITING, VIEW_SUCCESS})
    public @interface AppInstallViewType {}

    /**
     * Values passed to showView and AppInstallViewBuilder.getView; any other int makes getView
     * throw NoSuchElementException.
     */
    public static final int VIEW_PROMPT = 0;
    public static final int VIEW_LAUNCHING = 1;
    public static final int VIEW_CONFIRMING = 2;
    public static final int VIEW_WAITING = 3;
    public static final int VIEW_SUCCESS = 4;

    /**
     * Static so the static nested handler can read it without a fragment reference. Each onCreate
     * replaces it with a fresh timer, so there is one timer per created fragment. Stage metrics
     * report both the time since the last mark and the total since onCreate.
     */
    protected static ElapsedTimer metrics;

    /**
     * Created in onCreate on the calling thread's Looper, so every state change runs on that
     * thread even when device callbacks arrive on another one.
     */
    protected InstallEventHandler eventHandler;

    /**
     * Rebuilt in every onCreateView, so its cached icon, app name and device type last only as
     * long as one view hierarchy.
     */
    protected AppInstallViewBuilder viewBuilder;

    /**
     * The inner root found inside the inflated layout, not the view returned from onCreateView;
     * showView empties and refills this group.
     */
    protected ViewGroup container;
    protected View currentView; // Most recently shown view
    /**
     * Compared by the handler to decide whether an incoming event moves the flow forward. Written
     * only by the handler and by onViewCreated, and saved as its step number when state is saved.
     */
    protected InstallEvent currentEvent = InstallEvent.PROMPT_APP_INSTALL;

    public AppInstallFragment2() {
        // Required empty public constructor
    }

    /* Lifecycle methods */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler holds only a weak reference to this fragment, so pending delayed messages do
        // not keep it in memory.
        eventHandler = new InstallEventHandler(this);
        metrics = new ElapsedTimer();
        // With a retained instance, fields such as eventHandler, currentEvent and any pending
        // messages survive a configuration change instead of being rebuilt.
        setRetainInstance(true);
        
        // Starts the overall install clock; later stages log the time elapsed since this mark.
        metrics.reset();
        metrics.mark(); // Start app install
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflated = inflater.inflate(R.layout.vzb_fragment_styleable_app_install, container, false);
        this.container = inflated.findViewById(R.id.vzb_appInstall_rootView);
        // Needs a non-null activity here, because the builder constructor asks the context for the
        // layout inflater service.
        viewBuilder = new AppInstallViewBuilder(getActivity(), this);
        return inflated;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // We grab an int stored for what step we were on before, then actually retrieve the
        // previous event in order to show the right view
        int recreatingStep = 0;
        // A saved step takes priority over the default of 0 (PROMPT_APP_INSTALL). The controller,
        // when present, then decides which screen to show.
        if (savedInstanceState != null) {
            recreatingStep = savedInstanceState.getInt(STEP_KEY, 0);
        }
        // currentEvent follows the saved step, while the switch below follows the controller's
        // step. For example, a saved step 0 with a controller step of 3 shows the waiting view but
        // leaves currentEvent at PROMPT_APP_INSTALL.
        currentEvent = InstallEvent.fromStep(recreatingStep);

        int currentStep = recreatingStep;
        AppInstallContract.AppInstallContractView controller = getController();
        if (controller != null) {
            currentStep = controller.getCurrentStep();
        }
        // fromStep throws NoSuchElementException when the controller reports a step outside 0 to
        // 5.
        InstallEvent stepFromController = InstallEvent.fromStep(currentStep);

        switch (stepFromController) {
            // An error step shows no install screen. The card is only registered with its base
            // class.
            case ERROR:
                registerCard();
                break;
            case PROMPT_APP_INSTALL:
                // The shown stage is logged with zero elapsed times, because no stage has
                // completed yet.
                showPromptView();
                MetricsLogger.logStageTimes(MetricsEvent.APP_INSTALL_CARD_SHOWN, 0, 0);
                break;
            case LAUNCHING_APP_STORE:
                // Sent through the handler instead of showing the view directly so the store
                // launch command is issued again. currentEvent is first moved back to the prompt
                // so the inclusive isBefore check does not drop this message.
                currentEvent = InstallEvent.PROMPT_APP_INSTALL;
                sendEvent(InstallEvent.LAUNCHING_APP_STORE); // Retry sending this event
                break;
            case CONFIRMING_APP_INSTALL:
                // Shows the screen directly without scheduling the delayed WAITING event or
                // restarting the install poll, so from here only a user action or a controller
                // change moves the flow on.
                showConfirmingView();
                break;
            case WAITING_FOR_APP_INSTALL:
                showWaitingView();
                break;
            case INSTALL_SUCCESSFUL:
                showSuccessView();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // isBefore is inclusive, so this branch runs for steps 0 through 3 (prompt up to waiting)
        // and logs a cancellation against the stage the user left. It does not run after success
        // or error.
        if (currentEvent.isBefore(InstallEvent.WAITING_FOR_APP_INSTALL)) {
            Logger.v(TAG, "Clearing selected device, current state = " + currentEvent.toString());
            MetricsLogger.logCancelledStage(MetricsEvent.APP_INSTALL_CANCELLED,
                    currentEvent.getMetricsEvent(),
                    metrics.getElapsedSinceLastMark(),
                    metrics.getTotalElapsedMillis(),
                    "DISMISS_BUTTON");
            // Moves the mark so any later stage timing starts from the dismissal.
            metrics.mark();
        }

        // Drops every pending and delayed message, for example the 30 second WAITING or the 2
        // second CONFIRMING, so none fire after destruction.
        removeAllEvents();
        super.onDestroy();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the step int is saved. onViewCreated turns it back into an InstallEvent with
        // fromStep.
        outState.putInt(STEP_KEY, currentEvent.getStep());
    }

    /* END Lifecycle methods */

    /* BEGIN Event methods (Used to control state changes) */

    // Step = number associated with an event
    enum InstallEvent {

        /**
         * Each step number doubles as the Message.what value posted to the handler. Steps increase
         * along the forward flow, with ERROR highest at 5, which is what the handler's ordering
         * check relies on.
         */
        PROMPT_APP_INSTALL(0, MetricsEvent.APP_INSTALL_CARD_SHOWN),
        LAUNCHING_APP_STORE(1, MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN),
        CONFIRMING_APP_INSTALL(2, MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN),
        WAITING_FOR_APP_INSTALL(3, MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN),
        INSTALL_SUCCESSFUL(4, MetricsEvent.APP_INSTALL_COMPLETED),
        ERROR(5, MetricsEvent.APP_INSTALL_FAILURE);

        private int step;
        private MetricsEvent metricsEvent;

        InstallEvent(int step, MetricsEvent metricsEvent) {
            this.step = step;
            this.metricsEvent = metricsEvent;
        }

        /**
         * Linear scan over the six constants. An unknown step such as 7 throws instead of
         * returning null, so callers never see null.
         */
        public static InstallEvent fromStep(int step) {
            for (InstallEvent event : values()) {
                if (event.getStep() == step) {
                    return event;
                }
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
         * Uses <=, so an event equal to the argument also counts as before. Example:
         * WAITING(3).isBefore(WAITING(3)) is true, which makes the handler drop a repeated WAITING
         * message.
         */
        public boolean isBefore(InstallEvent nextEvent) {
            return this.getStep() <= nextEvent.getStep();
        }

        @Override
        public String toString() {
            // Used only in log lines, for example "InstallEvent: ERROR, step: 5".
            return String.format("InstallEvent: %s, step: %d", this.name(), this.step);
        }
    }

    /**
     * Static with a weak reference so queued messages never hold the fragment. Every access goes
     * through getFragment, which can return null once the fragment is collected.
     */
    private static class InstallEventHandler extends Handler {
        WeakReference<AppInstallFragment2> fragmentRef;

        public InstallEventHandler(AppInstallFragment2 fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Nullable
        private AppInstallFragment2 getFragment() {
            return fragmentRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.what always holds an InstallEvent step here, because sendEvent, sendEventDelayed
            // and sendError are the only senders.
            InstallEvent newEvent = InstallEvent.fromStep(msg.what);

            // The checks that follow drop the message when the fragment, its activity or its
            // device is gone, and drop any event whose step is not strictly greater than the
            // current one. ERROR, the highest step, therefore passes from every state except ERROR
            // itself, while a late delayed WAITING after WAITING or success is ignored.
            Logger.i(TAG, "Handling event: " + newEvent.toString());
            // Ignore events if the dialog is gone
            if (getFragment() == null || getFragment().getActivity() == null ||
                        getFragment().getCurrentDevice() == null) {
                Logger.i(TAG, "Ignoring event because view detached:");
                return;
            } else if (newEvent.isBefore(getFragment().currentEvent)) {
                // Ignore events that do not come after the current one
                Logger.i(TAG, "Ignoring unnecessary event message: " + newEvent.toString()
                        + " currentEvent = " + getFragment().currentEvent.toString());
                return;
            }

            // The previous event is kept so an error can be logged against the stage in which it
            // happened.
            InstallEvent prevEvent = getFragment().currentEvent;
            getFragment().currentEvent = newEvent;

            switch (newEvent) {
                case LAUNCHING_APP_STORE: // We are now launching the app store
                    getFragment().showLaunchingView();
                    // The store launch result comes back through LaunchAppStoreCallback, which
                    // schedules CONFIRMING 2000 ms later or posts an error.
                    getFragment().launchAppStoreCommand();
                    MetricsLogger.logStageTimes(MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN,
                            metrics.getElapsedSinceLastMark(), metrics.getTotalElapsedMillis());
                    // The mark is taken after logging, so the confirming stage measures the time
                    // from this point.
                    metrics.mark();
                    break;
                case CONFIRMING_APP_INSTALL: // We are now trying to confirm the app install
                    // Shows the right screen or sends the confirm command, then starts polling for
                    // the installed app.
                    getFragment().startInstallFlow();
                    break;
                case WAITING_FOR_APP_INSTALL: // We are now waiting for the app to be installed
                    getFragment().showWaitingView();
                    // No mark is taken here, so the success stage that follows measures the time
                    // since the confirming mark.
                    MetricsLogger.logStageTimes(MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN,
                            metrics.getElapsedSinceLastMark(), metrics.getTotalElapsedMillis());
                    break;
                case INSTALL_SUCCESSFUL: // Install was successful
                    getFragment().showSuccessView();
                    // Tells the controller after the success screen is already in place.
                    getFragment().notifyInstalled();

                    MetricsLogger.logStageTimes(MetricsEvent.APP_INSTALL_COMPLETED,
                            metrics.getElapsedSinceLastMark(), metrics.getTotalElapsedMillis());
                    metrics.mark();
                    break;
                case ERROR: // App install ended in an error, show the error view
                    Device2 device = getFragment().getCurrentDevice();
                    // The guard above already returned when there was no device. The empty
                    // fallback covers a device that changes between the two lookups.
                    String deviceType = device != null ? device.getDeviceType().label : "";
                    UiConfigSource uiConfig = UiConfigSource.getInstance();
                    UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
                    HashMap<String, String> replacementPairs = new HashMap<>();
                    replacementPairs.put("<screen_device_type>", deviceType);
                    // The configured failure text gets every "<screen_device_type>" token replaced
                    // with the device label before it is shown on the card.
                    String errorMessage = textEnricher.replaceMappings(uiConfig.getInstallFailureMessage(), replacementPairs);

                    getFragment().onCardError(errorMessage);


                    // The type string put there by sendError; it becomes the error code in the
                    // metrics log and in the controller callback.
                    String errorType = msg.getData().getString(ERROR_MSG_KEY);
                    MetricsLogger.logErrorWithStage(MetricsEvent.APP_INSTALL_FAILURE,
                            prevEvent.getMetricsEvent(),
                            metrics.getElapsedSinceLastMark(),
                            metrics.getTotalElapsedMillis(),
                            BelsarioError.newError(errorType, "Error installing app"));

                    // Reports the raw error type to the controller, separately from the
                    // user-facing text passed to onCardError.
                    getFragment().showError(errorType);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Two paths lead to WAITING. A device that can confirm the install receives a confirm command,
     * and its callback posts WAITING right away. Otherwise the confirming screen is shown and
     * WAITING is posted after WAITING_DELAY_MS. Whichever arrives first wins, because the handler
     * drops the later duplicate.
     */
    private void startInstallFlow() {
        Device2 device = getCurrentDevice();

        boolean shouldConfirmInstall = false;
        if (device != null && device.deviceController != null) {
            shouldConfirmInstall = device.deviceController.canConfirmAppInstall();
        }

        // On this path the launching screen stays visible until WAITING arrives, and no confirming
        // stage is logged.
        if (shouldConfirmInstall) {
            confirmAppInstall();
        } else {
            showConfirmingView();
            MetricsLogger.logStageTimes(MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN,
                    metrics.getElapsedSinceLastMark(), metrics.getTotalElapsedMillis());
            metrics.mark();

            sendEventDelayed(InstallEvent.WAITING_FOR_APP_INSTALL, WAITING_DELAY_MS);
        }
        // Polling starts on both paths. Its result posts INSTALL_SUCCESSFUL or an EXCEEDED_TIMEOUT
        // error, either of which can end the flow before the delayed WAITING arrives.
        pollAppInstall();
    }

    /**
     * Posts rather than acting directly so that every transition passes the handler's ordering
     * check and runs on the handler's thread.
     */
    private void sendEvent(InstallEvent newEvent) {
        // isDetached is true only after the fragment has been explicitly detached from its UI. The
        // handler still checks separately for a collected fragment or a missing activity.
        if (isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + newEvent.name());
            return;
        }

        Logger.i(TAG, "handleInstallEvent(): event = " + newEvent.toString());
        // Only the step goes into the message, so two pending messages for the same event cannot
        // be told apart.
        eventHandler.sendEmptyMessage(newEvent.getStep());
    }

    /**
     * Used for the 2000 ms wait before CONFIRMING and the 30000 ms wait before WAITING.
     * removeAllEvents clears these if the fragment is destroyed first.
     */
    private void sendEventDelayed(InstallEvent newEvent, int millis) {
        if (isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + newEvent.name());
            return;
        }

        Logger.i(TAG, "handleInstallEvent(): event = " + newEvent.toString() + " delay: " + millis);
        eventHandler.sendEmptyMessageDelayed(newEvent.getStep(), millis);
    }

    /**
     * Builds the ERROR message by hand because, unlike the other events, it carries data: the
     * error type, read back with ERROR_MSG_KEY.
     */
    private void sendError(String errorMsg) {
        if (isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + InstallEvent.ERROR.name());
            return;
        }

        Bundle data = new Bundle();
        data.putString(ERROR_MSG_KEY, errorMsg);

        Message msg = new Message();
        msg.what = InstallEvent.ERROR.getStep();
        msg.setData(data);
        eventHandler.sendMessage(msg);
    }

    /**
     * Removes messages for each of the six step values. That covers every what value this handler
     * receives, including delayed ones.
     */
    private void removeAllEvents() {
        for (InstallEvent event : InstallEvent.values()) {
            eventHandler.removeMessages(event.getStep());
        }
    }

    /* END Event methods */

    /* BEGIN Focus methods */

    private void showView(@AppInstallViewType int view) {
        // The container is emptied first. If the builder returns null because its fragment
        // reference is gone, the screen stays blank and currentView keeps the previous view.
        container.removeAllViews();
        View v = viewBuilder.getView(view);
        if (v != null) {
            currentView = v;
            container.addView(v);
        }
    }

    private void showPromptView() {
        showView(VIEW_PROMPT);
    }

    private void showLaunchingView() {
        showView(VIEW_LAUNCHING);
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

    /* END Focus methods */

    /* BEGIN User action methods */
    private void launchAppStore() {
        // Goes through the handler, so a second tap on the install button is dropped: the current
        // event is already LAUNCHING_APP_STORE.
        sendEvent(InstallEvent.LAUNCHING_APP_STORE);
    }

    /**
     * Reloads the store page on the device without changing the install state.
     */
    private void refreshAppPage() {
        refreshOnScreenApp();
    }

    /**
     * Resends the confirm command without changing the install state; its result is only logged.
     */
    private void reconfirmInstall() {
        reconfirmScreenInstall();
    }

    /* END User action methods */

    /* BEGIN Command methods */

    private static class FragmentRefCallback implements ICommandCallback<Boolean> {
        /**
         * Weak so a device command still in flight does not keep the fragment alive. Subclasses
         * read it and do nothing once it is cleared. The base success and failure methods are
         * empty.
         */
        final WeakReference<AppInstallFragment2> fragmentRef;

        private FragmentRefCallback(AppInstallFragment2 fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(Boolean success) {}

        @Override
        public void onFailure(BelsarioError error) {}
    }

    /**
     * Reads the device controller as an AppStoreInstaller. Without a device or controller it
     * returns without posting any event.
     */
    private void launchAppStoreCommand() {
        Device2 device = getCurrentDevice();
        AppStoreInstaller appStoreInstaller = null;
        if (device != null && device.deviceController != null) {
            appStoreInstaller = device.deviceController;
        } else {
            return;
        }

        appStoreInstaller.launchAppStore(new LaunchAppStoreCallback(this));
    }

    private static class LaunchAppStoreCallback extends FragmentRefCallback {

        private LaunchAppStoreCallback(AppInstallFragment2 fragment) {
            super(fragment);
        }

        @Override
        public final void onSuccess(Boolean success) {
            AppInstallFragment2 fragment = fragmentRef.get();
            if (fragment != null) {
                if (success) { // Launching app store was successful
                    Logger.v(TAG, "Launch app store onSuccess");
                    // The 2000 ms delay gives the store page time to appear before the flow moves
                    // on. Both false and onFailure map to the same COMMAND_FAILED error.
                    fragment.sendEventDelayed(InstallEvent.CONFIRMING_APP_INSTALL, 2000);
                } else {
                    Logger.w(TAG, "Launch app store onSuccess = false");
                    fragment.sendError("COMMAND_FAILED");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError belsarioError) {
            AppInstallFragment2 fragment = fragmentRef.get();
            if (fragment != null) {
                Logger.w(TAG, "Launch app store onFailure");
                fragment.sendError("COMMAND_FAILED");
            }
        }
    }

    /**
     * Called only from startInstallFlow, and only when the controller has reported that it can
     * confirm installs.
     */
    private void confirmAppInstall() {
        Device2 device = getCurrentDevice();
        AppStoreInstaller appStoreInstaller = null;
        if (device != null && device.deviceController != null) {
            appStoreInstaller = device.deviceController;
        } else {
            return;
        }
        appStoreInstaller.confirmAppInstall(new ConfirmInstallCallback(this));
    }

    private static class ConfirmInstallCallback extends FragmentRefCallback {

        private ConfirmInstallCallback(AppInstallFragment2 fragment) {
            super(fragment);
        }

        /**
         * Success posts WAITING immediately, ahead of any delayed WAITING, which the handler then
         * drops as a duplicate.
         */
        @Override
        public void onSuccess(Boolean success) {
            AppInstallFragment2 fragment = fragmentRef.get();
            if (fragment != null) {
                if (success) {  // Transition to waiting for app install event
                    fragment.sendEvent(InstallEvent.WAITING_FOR_APP_INSTALL);
                } else {
                    Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
                    fragment.sendError("COMMAND_FAILED");
                }
            }
        }

        public void onFailure(BelsarioError error) {
            AppInstallFragment2 fragment = fragmentRef.get();
            if (fragment != null) {
                Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
                fragment.sendError("COMMAND_FAILED");
            }
        }
    }

    /**
     * Started once per install flow from startInstallFlow. The controller reports the final result
     * through InstallPollingCallback.
     */
    private void pollAppInstall() {
        Device2 device = getCurrentDevice();
        AppStoreInstaller appStoreInstaller = null;
        if (device != null && device.deviceController != null) {
            appStoreInstaller = device.deviceController;
        } else {
            return;
        }
        appStoreInstaller.pollAppInstalled(new InstallPollingCallback(this));
    }

    private static class InstallPollingCallback extends FragmentRefCallback {

        private InstallPollingCallback(AppInstallFragment2 fragment) {
            super(fragment);
        }

        @Override
        public void onSuccess(Boolean success) {
            // A result of true means the app was found installed. False is treated as the poll
            // giving up and becomes an EXCEEDED_TIMEOUT error.
            AppInstallFragment2 fragment = fragmentRef.get();
            if (fragment != null) {
                if (success) { // App install was successful
                    Logger.v(TAG, "App install polling success!");
                    fragment.sendEvent(InstallEvent.INSTALL_SUCCESSFUL);
                } else {  // App install has timed out
                    Logger.w(TAG, "mAppInstallPollingCallback onFailure");
                    fragment.sendError("EXCEEDED_TIMEOUT");
                }
            }
        }

        /**
         * Any polling failure is reported with the same timeout type, whatever the BelsarioError
         * says.
         */
        public void onFailure(BelsarioError error) {
            AppInstallFragment2 fragment = fragmentRef.get();
            if (fragment != null) {
                Logger.w(TAG, "mAppInstallPollingCallback onFailure");
                fragment.sendError("EXCEEDED_TIMEOUT");
            }
        }
    }

    /**
     * Always reports true with the current device. A missing controller means nobody is told.
     */
    private void notifyInstalled() {

        AppInstallContract.AppInstallContractView controller = getController();
        if (controller  != null) {
            controller.onInstallComplete(true, getCurrentDevice());
        }
    }

    private void refreshOnScreenApp() {
        Device2 device = getCurrentDevice();
        if (device == null || device.deviceController == null) {
            return;
        }
        Logger.v(TAG, "Refreshing on screen app page...");
        // Reuses the store launch command with its own callback, so a refresh never posts
        // CONFIRMING again.
        device.deviceController.launchAppStore(new RefreshPageCallback(this));
    }

    /**
     * Uses launchAppStore again to reload the store page; success only logs and does not move the
     * install state.
     */
    private static class RefreshPageCallback extends FragmentRefCallback {
        private RefreshPageCallback(AppInstallFragment2 fragment) {
            super(fragment);
        }

        @Override
        public void onSuccess(Boolean success) {
            Logger.v(TAG, "Refreshed on screen app page!");
        }

        /**
         * Shows fixed English text on the card instead of config text, and does not post ERROR, so
         * the install flow continues.
         */
        public void onFailure(BelsarioError error) {
            AppInstallFragment2 fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            Logger.v(TAG, "Failed to refresh on screen app page!");
            fragment.onCardError( "Failed to refresh app page. Please try again later");
        }
    }

    private void reconfirmScreenInstall() {
        Device2 device = getCurrentDevice();
        if (device == null || device.deviceController == null) {
            return;
        }
        Logger.v(TAG, "Reconfirming screen app install ...");
        // The anonymous callback only logs, so a reconfirm never moves the state.
        device.deviceController.confirmAppInstall(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                Logger.v(TAG, "Reconfirm screen app install success");
            }

            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Reconfirm screen app install failure");
            }
        });
    }

    /**
     * Called only from the handler's ERROR branch, after the card has already shown the error
     * text.
     */
    private void showError(String msg) {
        Logger.w(TAG, "App install stopped due to error");
        AppInstallContract.AppInstallContractView controller = getController();
        if (controller != null) {
            controller.onInstallError(msg);
        }
    }

    /* END Command methods */

    /* BEGIN View Handling */

    protected static class AppInstallViewBuilder {

        /**
         * The builder keeps the fragment weakly and checks it for null in each create method. The
         * cached values below are filled lazily and reused for every screen this builder creates.
         */
        private WeakReference<AppInstallFragment2> fragmentRef;
        private View currentView;

        private Drawable televisionIcon = null;
        private Drawable phoneIcon = null;
        /**
         * The empty string means not loaded yet, so an empty lookup result is retried on the next
         * call instead of being cached.
         */
        private String cachedDeviceType = "";
        private String cachedAppName = "";

        private LayoutInflater inflater;

        /**
         * The inflater comes from the context passed in, which is the fragment's activity at
         * onCreateView time.
         */
        AppInstallViewBuilder(Context context, AppInstallFragment2 fragment) {
            inflater = (LayoutInflater)context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Nullable
        View getView(@AppInstallViewType int view) {
            // Each call inflates a brand-new view; nothing is reused between calls. currentView
            // only records the latest one.
            switch (view) {
                case AppInstallFragment2.VIEW_PROMPT:
                    currentView = createPromptView();
                    break;
                case VIEW_LAUNCHING:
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
                    throw new NoSuchElementException("Use an AppInstallView IntDef");
            }
            return currentView;
        }

        @Nullable
        private View createPromptView() {
            // Returns null when the fragment is gone. showView then leaves the container empty.
            View v = null;
            AppInstallFragment2 fragment = fragmentRef.get();
            if (fragment == null)
                return v;

            // Inflated against the container for layout params, but attachToRoot is false because
            // showView adds it.
            v = inflater.inflate(R.layout.vzb_layout_app_install_prompt_install_styleable, fragment.container, false);

            UiConfigSource uiConfig = UiConfigSource.getInstance();

            TextView headerView = v.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            HashMap<String, String> replacementPairs = new HashMap<>();
            replacementPairs.put("<screen_device_type>", getDeviceType(fragment));
            // Header and footer both come from UI config, with "<screen_device_type>" replaced by
            // the cached device label, for example "TV" if that is the label.
            headerView.setText(textEnricher.replaceMappings(uiConfig.getInstallPromptTitle(), replacementPairs));

            final StyleableBelsarioTVBundle bundleView = v.findViewById(R.id.vzb_appInstall_televisionView);

            // The bundle view shows the device icon and the phone icon side by side.
            bundleView.setTelevisionIcon(getTelevisionIcon(fragment));
            bundleView.setPhoneIcon(getPhoneIcon(fragment));

            TextView footerView = v.findViewById(R.id.vzb_appInstallPrompt_footerTextView);
            // The map is cleared and refilled with the same pair, so the footer gets the same
            // substitution as the header.
            replacementPairs.clear();
            replacementPairs.put("<screen_device_type>", getDeviceType(fragment));
            footerView.setText(textEnricher.replaceMappings(uiConfig.getInstallDetails(), replacementPairs));



            Button installButton = v.findViewById(R.id.vzb_appInstallPrompt_installButton);
            installButton.setText(uiConfig.getInstallButtonText());
            // The listener captures the fragment strongly for the lifetime of this view.
            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.launchAppStore();
                }
            });

            return v;
        }

        @Nullable
        private View createLaunchingView() {
            View v = null;
            AppInstallFragment2 fragment = fragmentRef.get();
            if (fragment == null)
                return v;

            // The launching screen shows only a header and the app-store icon on the television
            // view.
            v = inflater.inflate(R.layout.vzb_layout_app_install_launching_store_styleable, fragment.container, false);

            UiConfigSource uiConfig = UiConfigSource.getInstance();

            TextView headerView = v.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            HashMap<String, String> replacementPairs = new HashMap<>();
            replacementPairs.put("<screen_device_type>", getDeviceType(fragment));
            headerView.setText(textEnricher.replaceMappings(uiConfig.getInstallLaunchingMessage(), replacementPairs));

            StyleableBelsarioTelevisionView televisionView = v.findViewById(R.id.vzb_appInstall_televisionView);
            // The same cached icon that the prompt screen used.
            televisionView.showAppStoreIcon(getTelevisionIcon(fragment));
            return v;
        }

        @Nullable
        private View createConfirmingView() {
            View v = null;
            AppInstallFragment2 fragment = fragmentRef.get();
            if (fragment == null)
                return v;

            // The header uses the security prompt text from config.
            v = inflater.inflate(R.layout.vzb_layout_app_install_confirming, fragment.container, false);

            UiConfigSource uiConfig = UiConfigSource.getInstance();

            TextView headerView = v.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            HashMap<String, String> replacementPairs = new HashMap<>();
            replacementPairs.put("<screen_device_type>", getDeviceType(fragment));
            headerView.setText(textEnricher.replaceMappings(uiConfig.getSecurityPrompt(), replacementPairs));

            Device2 device = fragment.getCurrentDevice();
            if (device != null) {
                // The switch reveals a device-specific instruction group for some device types.
                // Any other type leaves both groups as the layout defines them.
                switch (device.getDeviceType()) {
                    case FIRETV: // Fire tv
                        v.findViewById(R.id.vzb_appInstallConfirming_fireTVGroup).setVisibility(View.VISIBLE);
                        break;
                    case SAMSUNGTV_TIZEN: // Samsung
                    case SAMSUNGTV_SMART: // Samsung tizen html5
                        v.findViewById(R.id.vzb_appInstallConfirming_samsungTVGroup).setVisibility(View.VISIBLE);
                        break;
                }
            }

            // The refresh button reloads the store page on the device (see refreshOnScreenApp) and
            // leaves the state unchanged.
            Button refreshButton = v.findViewById(R.id.vzb_appInstallConfirming_refreshButton);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.refreshAppPage();
                }
            });

            return v;
        }

        @Nullable
        private View createWaitingView() {

            View v = null;
            AppInstallFragment2 fragment = fragmentRef.get();
            if (fragment == null)
                return v;

            // The waiting screen may show a device-specific group and, for one device type, an
            // extra footer with a retry button.
            v = inflater.inflate(R.layout.vzb_layout_app_install_waiting_styleable, fragment.container, false);

            UiConfigSource uiConfig = UiConfigSource.getInstance();

            TextView headerView = v.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            HashMap<String, String> replacementPairs = new HashMap<>();
            replacementPairs.put("<screen_device_type>", getDeviceType(fragment));
            headerView.setText(textEnricher.replaceMappings(uiConfig.getInstallWaitingMessage(), replacementPairs));

            StyleableBelsarioTelevisionView tvView = v.findViewById(R.id.vzb_appInstall_televisionView);
            tvView.showAppStoreIcon(getTelevisionIcon(fragment));

            Device2 device = fragment.getCurrentDevice();
            if (device != null) {
                switch (device.getDeviceType()) {
                    case FIRETV: // Fire tv
                        v.findViewById(R.id.vzb_appInstallWaiting_fireTVGroup).setVisibility(View.VISIBLE);
                        break;
                    case SAMSUNGTV_TIZEN: // Samsung
                    case SAMSUNGTV_SMART: // Samsung tizen html5
                        v.findViewById(R.id.vzb_appInstallWaiting_samsungTVGroup).setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            // Only for this one device type, a "not started" label and a retry button appear. The
            // retry resends the confirm command.
            if (device != null && device.getDeviceType().equals(DeviceType.LG_WEBOS)) {
                TextView installNotStartedView = v.findViewById(R.id.vzb_appInstallWaiting_installNotStartedLabel);
                // replacementPairs still holds the device-type token from the header, so these
                // texts get the same substitution.
                installNotStartedView.setText(textEnricher.replaceMappings(uiConfig.getInstallNotStartedMessage(), replacementPairs));

                Button retryView = v.findViewById(R.id.vzb_appInstallWaiting_retryButton);
                retryView.setText(textEnricher.replaceMappings(uiConfig.getRetryButtonText(), replacementPairs));

                retryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fragment.reconfirmInstall();
                    }
                });

                v.findViewById(R.id.vzb_appInstallWaiting_footer).setVisibility(View.VISIBLE);
            }

            return v;
        }

        @Nullable
        private View createSuccessView() {
            View v = null;
            AppInstallFragment2 fragment = fragmentRef.get();
            if (fragment == null)
                return v;

            // The success screen shows a header and the device icon.
            v = inflater.inflate(R.layout.vzb_layout_app_install_success_styleable, fragment.container, false);

            UiConfigSource uiConfig = UiConfigSource.getInstance();

            TextView headerView = v.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            HashMap<String, String> replacementPairs = new HashMap<>();
            replacementPairs.put("<screen_device_type>", getDeviceType(fragment));
            headerView.setText(textEnricher.replaceMappings(uiConfig.getInstallSuccessMessage(), replacementPairs));

            StyleableBelsarioTelevisionView televisionView = v.findViewById(R.id.vzb_appInstall_televisionView);
            // Uses setTelevisionIcon rather than showAppStoreIcon, which the launching and waiting
            // screens use.
            televisionView.setTelevisionIcon(getTelevisionIcon(fragment));
            return v;
        }

        /**
         * Looks up the app name in the screen device config for the device type's configKey. Any
         * exception is logged and leaves an empty name, which is retried next call because the
         * cache counts as unset while empty.
         */
        private String getAppName(AppInstallFragment2 fragment) {
            String appName = "";
            Device2 device = fragment.getCurrentDevice();

            if (TextUtils.isEmpty(cachedAppName) && device != null) {
                try {
                    appName = ConfigManager.getInstance().getScreenDeviceConfig(device.getDeviceType().configKey).mAppName;
                } catch (Exception e) {
                    Logger.w(TAG, e.getLocalizedMessage());
                }
                cachedAppName = appName;
            }

            return cachedAppName;
        }

        /**
         * Caches the device label the first time a device is present. With no device it returns ""
         * and tries again next time.
         */
        private String getDeviceType(AppInstallFragment2 fragment) {
            Device2 device = fragment.getCurrentDevice();
            if (TextUtils.isEmpty(cachedDeviceType) && device != null) {
                cachedDeviceType = device.getDeviceType().label;
            }

            return cachedDeviceType;
        }

        /**
         * Resolved once and then cached. With no activity it returns null and retries on the next
         * call. A configured app name equal, ignoring case, to the fixed name in the check selects
         * a bundled drawable; any other name, including empty, uses the theme's app icon
         * attribute.
         */
        private Drawable getTelevisionIcon(AppInstallFragment2 fragment) {
            if (televisionIcon == null) {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {

                    Drawable drawable;
                    String appName = getAppName(fragment);
                    if (!appName.isEmpty() && appName.equalsIgnoreCase("Belsario")) {
                        drawable = ContextCompat.getDrawable(activity, R.drawable.vzb_ic_vga);
                    } else {
                        drawable = ViewUtils.resolveThemeDrawable(activity, R.attr.vzb_appIcon);
                    }
                    televisionIcon = drawable;
                }
            }
            return televisionIcon;
        }

        /**
         * Always resolved from the theme's app icon attribute and cached after the first non-null
         * result.
         */
        private Drawable getPhoneIcon(AppInstallFragment2 fragment) {
            if (phoneIcon == null) {
                FragmentActivity activity = fragment.getActivity();
                phoneIcon = ViewUtils.resolveThemeDrawable(activity, R.attr.vzb_appIcon);
            }
            return phoneIcon;
        }
    }

    /* END View Handling */
}
