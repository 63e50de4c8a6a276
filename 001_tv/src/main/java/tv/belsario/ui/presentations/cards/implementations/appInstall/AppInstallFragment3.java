/*
 * Runs a multi-step flow that installs an app on the selected screen device, showing one card per
 * step and sending install commands to that device's controller. Each step is an InstallEvent
 * whose number travels as the what field of a Handler message. The handler applies a step only
 * when its number is higher than the current one, so the flow only moves forward and late or
 * repeated messages are dropped. Button clicks and device callbacks feed events back through that
 * handler, and ViewFactory builds the card for each step. A static timer shared by the handler and
 * the callbacks supplies stage durations for metrics, and the current step number is saved into
 * instance state.
 */
package tv.belsario.ui.presentations.cards.implementations.appInstall;

import static tv.belsario.metrics.MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN;
import static tv.belsario.metrics.MetricsEvent.APP_INSTALL_CANCELLED;
import static tv.belsario.metrics.MetricsEvent.APP_INSTALL_CARD_SHOWN;
import static tv.belsario.metrics.MetricsEvent.APP_INSTALL_COMPLETED;
import static tv.belsario.metrics.MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN;
import static tv.belsario.metrics.MetricsEvent.APP_INSTALL_FAILURE;
import static tv.belsario.metrics.MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN;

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
import androidx.annotation.StringDef;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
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
import tv.belsario.ui.presentations.views.digitalRemotes.KeycodeSender;
import tv.belsario.ui.presentations.views.digitalRemotes.KeycodeSenderFactory;
import tv.belsario.ui.presentations.views.digitalRemotes.KeypadRemoteView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Acts as the AppInstallView for the card controller returned by getController(). It reports
 * completion or error to that controller, and when the view is rebuilt the controller's step
 * decides which card to resume at.
 */
public class AppInstallFragment3 extends BaseCardFragment<AppInstallContract.AppInstallContractView> implements AppInstallContract.AppInstallView {
    /**
     * Log tag shared by the fragment and every nested class.
     */
    private static final String TAG = "e";

    // current step key
    private static final String STEP_KEY = "current_step";
    /**
     * Bundle key under which handleInstallError stores the error type; the handler's ERROR case
     * reads it back for the metrics log and the controller report.
     */
    private static final String ERROR_MSG_KEY = "ERROR_MSG";
    /**
     * Delay before the waiting screen is posted after a confirmation screen is shown. If install
     * success (step 4) is handled first, this delayed step 3 message is dropped by the handler's
     * ordering check.
     */
    private static final int WAIT_TIMEOUT_MS = 30000; // 30 secs

    /**
     * Static, so one timer is shared by every instance and by the static handler and callbacks,
     * and each onCreate replaces it. Stages that call mark() start the next stage's interval. The
     * waiting stage logs without marking, so its time is included in the following stage's
     * interval.
     */
    protected static ElapsedTimer timer;
    // all possible views for Install step
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
        REQUEST_PERMISSION_STEP,
        LAUNCH_APP_STORE_STEP,
        CONFIRM_INSTALL_STEP,
        WAIT_FOR_INSTALL_STEP,
        CONFIRM_INSTALL_REMOTE_STEP,
        INSTALL_SUCCESSFUL_STEP,
    })

    public @interface InstallViewType {}
    /**
     * Keys that showStep passes to ViewFactory.showView to pick which card to build; they are only
     * compared for equality, and any other string makes showView throw.
     */
    private static final String REQUEST_PERMISSION_STEP = "RequestPermission";
    private static final String LAUNCH_APP_STORE_STEP = "LaunchAppStore";
    private static final String CONFIRM_INSTALL_STEP = "ConfirmInstall";
    private static final String WAIT_FOR_INSTALL_STEP = "WaitForInstall";
    private static final String CONFIRM_INSTALL_REMOTE_STEP = "ConfirmInstallWithDigitalRemote";
    private static final String INSTALL_SUCCESSFUL_STEP = "InstallSuccessful";

    // all possible events for Install step
    enum InstallEvent {
        /** Initial view, prompting the user to install the app. */
        PROMPT_APP_INSTALL(0, APP_INSTALL_CARD_SHOWN),
        /** Launching the app store, step taken after user install confirm */
        LAUNCHING_APP_STORE(1, APP_INSTALL_APPSTORE_SCREEN_SHOWN),
        /** Showing instructions for confirming an app install */
        CONFIRMING_APP_INSTALL(2, APP_INSTALL_CONFIRMATION_SCREEN_SHOWN),
        /** Showing the user that their app is being installed. */
        WAITING_FOR_APP_INSTALL(3, APP_INSTALL_WAITING_SCREEN_SHOWN),
        /** The app was installed successfully. */
        INSTALL_SUCCESSFUL(4, APP_INSTALL_COMPLETED),
        /** An error was encountered during app install. */
        ERROR(5, APP_INSTALL_FAILURE);

        /**
         * Ordering number of the event. It is the Message.what value, the int stored under
         * STEP_KEY and the value isBefore compares, so the numbers must stay unique and ascending
         * along the flow. ERROR being highest lets it pass the ordering check from any other step.
         */
        private int step;
        /**
         * Stage name that is logged when this event is the current step at a cancel, or the
         * previous step at an error.
         */
        private MetricsEvent metricsEvent;

        InstallEvent(int step, MetricsEvent event) {
            this.step = step;
            this.metricsEvent = event;
        }

        /**
         * Linear scan over the six constants. A number with no match, such as 6 coming from a
         * controller or a bad bundle, throws NoSuchElementException instead of returning null.
         */
        public static InstallEvent fromStep(int step){
            for (InstallEvent event : values()){
                if (event.getStep() == step){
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
         * Inclusive comparison despite the name:
         * WAITING_FOR_APP_INSTALL.isBefore(WAITING_FOR_APP_INSTALL) is true (3 <= 3). This makes
         * the handler drop a repeat of the current step, and makes onDestroy treat the waiting
         * step as still cancellable.
         */
        public boolean isBefore(InstallEvent event) {
            return this.getStep() <= event.getStep();
        }

        @Override
        public String toString() {
            // Used only in log lines, for example "InstallEvent: ERROR, step: 5".
            return String.format("InstallEvent: %s, step: %d", this.name(),this.step);
        }
    }

    /**
     * Parent layout that holds exactly one step card at a time; it is assigned in onCreateView and
     * emptied by showStep before each new card is added.
     */
    protected ViewGroup container;
    /**
     * Created once in onCreate. Because of setRetainInstance, the same handler and its queued
     * messages survive a configuration change, and removeAllInstallMessages empties it in
     * onDestroy.
     */
    protected InstallHandler handler;
    // current event
    protected InstallEvent currentEvent = InstallEvent.PROMPT_APP_INSTALL;
    // factory to build view for current event
    protected ViewFactory viewFactory;
    // current view displayed
    protected View currentView;
    // send keycode to screen device
    protected KeycodeSender keycodeSender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, including currentEvent, handler and keycodeSender, across activity
        // recreation. As a result onCreate runs once per flow, while onCreateView and
        // onViewCreated run again on each recreation.
        setRetainInstance(true);

        handler = new InstallHandler(this);
        // The sender is built once, from the device selected at creation, and is later handed to
        // both keypad views.
        keycodeSender = KeycodeSenderFactory.create(getCurrentDevice());
        // A new timer replaces the static one; reset plus mark starts both the total time and the
        // first stage interval when the flow is created.
        timer = new ElapsedTimer();
        timer.reset();
        timer.mark();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vzb_fragment_styleable_app_install, container, false);

        this.container = rootView.findViewById(R.id.vzb_appInstall_rootView);
        // The factory is rebuilt with each view hierarchy, so its cached names and icons last only
        // for the life of this view, and it inflates with the current activity.
        viewFactory = new ViewFactory(getActivity(), this);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The resume step defaults to 0, the prompt, when there is no saved state or no saved key.
        int current_step = 0;
        if (savedInstanceState != null){
            current_step = savedInstanceState.getInt(STEP_KEY, 0);
        }
        // currentEvent comes only from the saved bundle. The controller's step below chooses which
        // screen to show but does not overwrite currentEvent.
        currentEvent = InstallEvent.fromStep(current_step);

        // When a controller exists, its step replaces the saved one for the switch; a value
        // outside 0..5 makes fromStep throw.
        if (getController() != null) {
            current_step = getController().getCurrentStep();
        }
        switch (InstallEvent.fromStep(current_step)){
            case PROMPT_APP_INSTALL:
                showRequestPermission();
                // The first card logs its stage with zero durations here. The other direct show
                // calls in this switch log nothing; only the LAUNCHING_APP_STORE case logs,
                // through the handler.
                MetricsLogger.logStageTimes(APP_INSTALL_CARD_SHOWN, 0, 0);
                break;
            case LAUNCHING_APP_STORE:
                // Replays this step through the handler so the store launch command is sent as
                // well as the card being drawn. The handler applies it only if currentEvent is
                // still below step 1.
                handleInstallEvent(InstallEvent.LAUNCHING_APP_STORE);
                break;
            case CONFIRMING_APP_INSTALL:
                showConfirmInstall();
                break;
            case WAITING_FOR_APP_INSTALL:
                showWaitForInstall();
                break;
            case INSTALL_SUCCESSFUL:
                showInstallSuccessful();
                break;
            case ERROR:
                // No step card is built for the error step; only registerCard, inherited from
                // BaseCardFragment, is called.
                registerCard();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Counts closing the card as a cancellation for any step up to and including waiting
        // (0..3), using the current step as the cancelled stage. A flow that reached success (4)
        // or error (5) logs nothing here.
        if(currentEvent.isBefore(InstallEvent.WAITING_FOR_APP_INSTALL)){
            Logger.v(TAG, "Clearing selected device, current state = " + currentEvent.toString());
            MetricsLogger.logCancelledStage(APP_INSTALL_CANCELLED, currentEvent.getMetricsEvent(), timer.getElapsedSinceLastMark(),timer.getTotalElapsedMillis(), "DISMISS_BUTTON");
            timer.mark();
        }
        // Drops queued step messages, such as the 2 second confirm or 30 second waiting ones, so
        // that none of them fire after destruction.
        removeAllInstallMessages();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the step number rather than the enum, so onViewCreated can restore it through
        // fromStep.
        outState.putInt(STEP_KEY, currentEvent.step);
    }

    //
    //
    // Install Handling
    //
    //

    private static class InstallHandler extends Handler{

        /**
         * Held weakly so that queued delayed messages do not keep a destroyed fragment alive; a
         * cleared reference makes handleMessage return early.
         */
        WeakReference<AppInstallFragment3> fragmentRef;

        public InstallHandler(AppInstallFragment3 fragment){
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private AppInstallFragment3 getFragment(){
            return fragmentRef.get();
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // msg.what carries the step number; a message posted with any other value would make
            // fromStep throw on the handler's looper thread.
            InstallEvent event = InstallEvent.fromStep(msg.what);
            Logger.i(TAG, "Handling event: " + event.toString());

            // An event needs a live fragment, an attached activity and a selected device; if any
            // of these is missing, the event is dropped without changing currentEvent.
            if(getFragment() == null
                    || getFragment().getActivity() == null
                    || getFragment().getCurrentDevice() == null){
                // Activity is already detached
                Logger.i(TAG, "Ignoring event because view detached:");
                return;
            }

            // Forward-only rule: an event is applied only when its step is strictly greater than
            // the current one. For example, if currentEvent is INSTALL_SUCCESSFUL (4) and a
            // delayed WAITING_FOR_APP_INSTALL (3) arrives, 3 <= 4, so it is ignored.
            // PROMPT_APP_INSTALL (0) can never pass, and ERROR (5) passes from any lower step.
            if (event.isBefore(getFragment().currentEvent)) {
                Logger.i(TAG, "Ignoring unnecessary event message: " + event.toString() + " currentEvent = " + getFragment().currentEvent.toString());
                return;
            }

            // for logging events
            InstallEvent previousEvent = getFragment().currentEvent;
            // currentEvent advances before the step's work runs, so any follow-up or ERROR event
            // that the work posts is compared against the new step. The step being left is kept in
            // previousEvent for the error log.
            getFragment().currentEvent = event;
            switch (event) {
                case LAUNCHING_APP_STORE:
                    // Shows the launching card first, then asks the device to open its store;
                    // LaunchAppStoreCallback posts the confirm step two seconds after a successful
                    // launch.
                    getFragment().showLaunchAppStore();
                    getFragment().sendLaunchAppStoreCommand();
                    MetricsLogger.logStageTimes(APP_INSTALL_APPSTORE_SCREEN_SHOWN, timer.getElapsedSinceLastMark(), timer.getTotalElapsedMillis());
                    timer.mark();
                    break;
                case CONFIRMING_APP_INSTALL:
                    // confirmAppInstall chooses the screen and the commands by device type, and
                    // does its own metrics logging.
                    getFragment().confirmAppInstall();
                    break;
                case WAITING_FOR_APP_INSTALL:
                    // Reached either at once from ConfirmInstallCallback or 30 seconds after a
                    // confirmation screen. No mark follows, so the next stage's interval includes
                    // the wait.
                    getFragment().showWaitForInstall();
                    MetricsLogger.logStageTimes(APP_INSTALL_WAITING_SCREEN_SHOWN, timer.getElapsedSinceLastMark(), timer.getTotalElapsedMillis());
                    break;
                case INSTALL_SUCCESSFUL:
                    getFragment().showInstallSuccessful();
                    // Success is reported to the card controller only after the success card is on
                    // screen.
                    getFragment().notifyInstallComplete();
                    MetricsLogger.logStageTimes(APP_INSTALL_COMPLETED, timer.getElapsedSinceLastMark(), timer.getTotalElapsedMillis());
                    timer.mark();
                    break;
                case ERROR:

                    // Builds the user-facing failure text by substituting the device type label
                    // for the <screen_device_type> token in the configured message; the label
                    // stays empty when there is no device.
                    Device2 device = getFragment().getCurrentDevice();
                    String deviceTypeName = "";
                    if (null != device) {
                        deviceTypeName = device.getDeviceType().label;
                    }

                    UiConfigSource configSource = UiConfigSource.getInstance();
                    UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
                    Map<String, String> data = new HashMap<>();
                    data.put("<screen_device_type>", deviceTypeName);
                    String failureMessage = textEnricher.replaceMappings(
                        configSource.getInstallFailureMessage(), data);
                    // The user-facing text goes to onCardError, while the raw error type read
                    // below goes to metrics and to the controller.
                    getFragment().onCardError(failureMessage);

                    String errorMessage = msg.getData().getString(ERROR_MSG_KEY);
                    // Logs the failure against the step that was current before ERROR, because
                    // currentEvent already holds ERROR at this point.
                    MetricsLogger.logErrorWithStage(APP_INSTALL_FAILURE, previousEvent.getMetricsEvent(),
                        timer.getElapsedSinceLastMark(), timer.getTotalElapsedMillis(),
                                BelsarioError.newError(errorMessage, "Error installing app"));
                    getFragment().stopAppInstallWithError(errorMessage);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Runs for the CONFIRMING_APP_INSTALL step and has three paths. Roku first receives a confirm
     * command, and only on a true result are the keypad remote shown and polling started. A device
     * whose controller can confirm receives the command and starts polling with no new screen. Any
     * other device gets an instruction screen and starts polling at once. The Roku and instruction
     * paths schedule the waiting screen after WAIT_TIMEOUT_MS.
     */
    private void confirmAppInstall() {
        Device2 device = getCurrentDevice();
        // With no device or no controller, it returns without posting any event or changing the
        // card.
        if(null == device || null == device.deviceController){
            Logger.w(TAG, "Confirming app install sanity failed with selectedDevice = " + device);
            return;
        }

        Logger.v(TAG, "Confirming app install for the device with type = " + device.getDeviceType());

        if (device.getDeviceType() == DeviceType.ROKU) {
            // Anonymous callback for the Roku path; a false result is treated the same as
            // onFailure and reported as COMMAND_FAILED.
            ICommandCallback<Boolean> mAppConfirmInstallCallback = new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        Logger.v(TAG, "Confirming app install - sending 'select' command to Roku is successful - showing keypad for easy input");
                        showConfirmInstallRemote();
                        MetricsLogger.logStageTimes(APP_INSTALL_CONFIRMATION_SCREEN_SHOWN, timer.getElapsedSinceLastMark(), timer.getTotalElapsedMillis());
                        timer.mark();
                        // The waiting screen follows 30 seconds later, but polling starts right
                        // away, so a success posted before then makes the delayed message stale.
                        handleInstallEventDelayed(InstallEvent.WAITING_FOR_APP_INSTALL, WAIT_TIMEOUT_MS);
                        startPollingInstall();
                    } else {
                        Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
                        handleInstallError("COMMAND_FAILED");
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.w(TAG, "Confirming app install - failed sending 'select' command to Roku");
                    handleInstallError("COMMAND_FAILED");
                }
            };
            device.deviceController.confirmAppInstall(mAppConfirmInstallCallback);
        } else if (device.deviceController.canConfirmAppInstall()) {
            sendConfirmInstallCommand();
            startPollingInstall();
        } else {
            // Path for devices where the user confirms on the TV: show the instruction card, then
            // move to waiting after the timeout.
            showConfirmInstall();
            MetricsLogger.logStageTimes(APP_INSTALL_CONFIRMATION_SCREEN_SHOWN, timer.getElapsedSinceLastMark(), timer.getTotalElapsedMillis());
            timer.mark();
            handleInstallEventDelayed(InstallEvent.WAITING_FOR_APP_INSTALL, WAIT_TIMEOUT_MS);
            startPollingInstall();
        }
    }

    /**
     * Every step change goes through the handler queue instead of running inline, so it runs on
     * the handler's looper and passes the ordering check; nothing is posted while the fragment is
     * detached.
     */
    private void handleInstallEvent(@NonNull InstallEvent event) {
        if (isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }
        Logger.i(TAG, "handleInstallEvent(): event = " + event.toString());
        handler.sendEmptyMessage(event.getStep());
    }

    /**
     * Same as handleInstallEvent but queued for delay milliseconds; until it fires, the message
     * can still be removed by removeAllInstallMessages.
     */
    private void handleInstallEventDelayed(@NonNull InstallEvent event, int delay) {
        if (isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }
        Logger.i(TAG, "handleInstallEvent(): event = " + event.toString() + " delay: " + delay);
        handler.sendEmptyMessageDelayed(event.getStep(), delay);
    }

    /**
     * Posts ERROR (step 5) with the error type in the data bundle under ERROR_MSG_KEY. Because
     * ERROR is the highest step, it passes the ordering check from any step except ERROR itself.
     */
    private void handleInstallError(String errorType) {

        if (isDetached()) {
            Logger.i(TAG, "skipping handleInstallEvent(): event = " + InstallEvent.ERROR.name());
            return;
        }

        Bundle args = new Bundle();
        args.putString(ERROR_MSG_KEY, errorType);

        Message msg = new Message();
        msg.what = InstallEvent.ERROR.getStep();
        msg.setData(args);
        handler.sendMessage(msg);
    }

    /**
     * Removes messages by what value for each of the six steps, which clears immediate and delayed
     * step messages alike, including queued ERROR messages.
     */
    private void removeAllInstallMessages(){
        for (InstallEvent event : InstallEvent.values()){
            handler.removeMessages(event.getStep());
        }
    }

    //
    //
    // Display methods
    //
    //

    private void showStep(@InstallViewType String viewType){
        // The old card is removed before the new one is built. If the factory returns null because
        // its fragment reference is gone, the container stays empty and currentView keeps the
        // previous card.
        container.removeAllViews();
        View newView = this.viewFactory.showView(viewType);
        if (newView != null) {
            currentView = newView;
            container.addView(newView);
        }
    }
    private void showRequestPermission() {
        showStep(REQUEST_PERMISSION_STEP);
    }

    private void showLaunchAppStore() {
        showStep(LAUNCH_APP_STORE_STEP);
    }

    private void showConfirmInstall() {
        showStep(CONFIRM_INSTALL_STEP);
    }

    private void showConfirmInstallRemote() {
        showStep(CONFIRM_INSTALL_REMOTE_STEP);
    }

    private void showWaitForInstall() {
        showStep(WAIT_FOR_INSTALL_STEP);
    }

    private void showInstallSuccessful() {
        showStep(INSTALL_SUCCESSFUL_STEP);
    }

    //
    //
    // Button handlers
    //
    //

    private void launchAppStore() {
        // The Install button goes through the handler like device events do, so a second tap after
        // the first has been applied is dropped, since 1 <= 1.
        handleInstallEvent(InstallEvent.LAUNCHING_APP_STORE);
    }

    /**
     * Refreshing does not change the step; it reissues the store launch with a callback that only
     * reports failures.
     */
    private void refreshAppPage() {
        refreshScreenAppPage();
    }

    /**
     * Sends the confirm command again without changing the step; its callback only logs the
     * result.
     */
    private void reconfirmAppInstall() {
        reconfirmScreenAppInstall();
    }

    //
    //
    // TV Command wrapper methods
    //
    //

    /**
     * Call device controller to launch app store on destination device.
     */
    private void sendLaunchAppStoreCommand() {
        Device2 device = getCurrentDevice();
        if (null == device) {
            return;
        }

        AppStoreInstaller controller = device.deviceController;
        if (null == controller) {
            return;
        }

        // LaunchAppStoreCallback decides between posting the confirm step and reporting
        // COMMAND_FAILED.
        controller.launchAppStore(new LaunchAppStoreCallback(this));
    }

    /**
     * Call device controller to confirm app install on destination device.
     */
    private void sendConfirmInstallCommand() {
        Device2 device = getCurrentDevice();
        if (null == device) {
            return;
        }

        AppStoreInstaller controller = device.deviceController;
        if (null == controller) {
            return;
        }

        // ConfirmInstallCallback turns a true result into WAITING_FOR_APP_INSTALL and anything
        // else into COMMAND_FAILED.
        controller.confirmAppInstall(new ConfirmInstallCallback(this));
    }

    /**
     * Call device controller to poll for app installation status.
     */
    private void startPollingInstall() {
        Device2 device = getCurrentDevice();
        if (null == device) {
            return;
        }

        AppStoreInstaller controller = device.deviceController;
        if (null == controller) {
            return;
        }

        // The polling callback maps a true result to INSTALL_SUCCESSFUL, and a false result or a
        // failure to an EXCEEDED_TIMEOUT error; this method sets no deadline of its own.
        controller.pollAppInstalled(new InstallPollingCallback(this));
    }

    private void notifyInstallComplete() {
        AppInstallContract.AppInstallContractView controller = getController();
        if(controller != null) {
            // Always reports success as true, together with the current device.
            controller.onInstallComplete(true, getCurrentDevice());
        }
    }

    private void refreshScreenAppPage() {
        Device2 device = getCurrentDevice();
        if (null == device) {
            return;
        }

        AppStoreInstaller controller = device.deviceController;
        if (null == controller) {
            return;
        }

        Logger.v(TAG, "Refreshing on screen app page...");
        // Reuses launchAppStore to reload the store page; unlike the first launch, its callback
        // posts no event.
        controller.launchAppStore(new RefreshAppPageCallback(this));
    }

    private void reconfirmScreenAppInstall() {
        Device2 device = getCurrentDevice();
        if (null == device) {
            return;
        }

        AppStoreInstaller controller = device.deviceController;
        if (null == controller) {
            return;
        }

        Logger.v(TAG, "Reconfirming screen app install ...");

        ICommandCallback<Boolean> mAppConfirmInstallCallback = new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                Logger.v(TAG, "Reconfirm screen app install success");
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(TAG, "Reconfirm screen app install failure");
            }
        };

        // Fire-and-forget: neither result changes the step or shows an error.
        controller.confirmAppInstall(mAppConfirmInstallCallback);
    }

    private void stopAppInstallWithError(String error) {
        Logger.w(TAG, "App install stopped due to error");
        AppInstallContract.AppInstallContractView controller = getController();
        if (controller != null) {
            // Passes the raw error type, such as COMMAND_FAILED or EXCEEDED_TIMEOUT, to the
            // controller; the user-facing text has already been shown by the handler.
            controller.onInstallError(error);
        }
    }

    //
    //
    // View Factory
    //
    //
    protected static class ViewFactory {
        /**
         * Held weakly so the factory does not keep the fragment alive; each create method returns
         * null once the reference has been cleared.
         */
        private WeakReference<AppInstallFragment3> fragmentRef;
        private LayoutInflater inflater;
        /**
         * Last card built by showView; it is kept separately from the fragment's own currentView.
         */
        private View currentView;

        /**
         * An empty string means the value has not been computed yet, so the name and label getters
         * retry until they get a non-empty value; the icon getters retry while their cached
         * drawable is null.
         */
        private String cachedDeviceTypeName = "";
        private String cachedAppName = "";
        private Drawable cachedTvIcon = null;
        private Drawable cachedPhoneIcon = null;

        ViewFactory(Context context, AppInstallFragment3 fragment) {
            // The inflater comes from the activity context passed in, so inflated cards use that
            // activity's theme.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         *  Inflates the card prompting the user to install the app,
         *  with its "Install" button.
         */
         @Nullable
         private View createPromptView(){
             AppInstallFragment3 fragment = fragmentRef.get();
             if(fragment == null){
                 return null;
             }

             // Inflated with the container as parent for layout params but not attached to it;
             // showStep adds it.
             View view = inflater.inflate(R.layout.vzb_layout_app_install_prompt_install_styleable,
                     fragment.container, false);

             UiConfigSource configSource = UiConfigSource.getInstance();

             TextView headerTextView = (TextView) view.findViewById(R.id.vzb_appInstall_headerTextView);
             UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
             Map<String, String> data = new HashMap<>();
             // Each text fetched from UiConfigSource may contain the <screen_device_type> token,
             // which the enricher replaces with the cached device type label.
             data.put("<screen_device_type>", getDeviceTypeName(fragment));
             String headerText = textEnricher.replaceMappings(configSource.getOnboardingMessage(), data);
             headerTextView.setText(headerText);

             StyleableBelsarioTVBundle televisionView = view.findViewById(R.id.vzb_appInstall_televisionView);
             televisionView.setTelevisionIcon(getAppIcon(fragment));
             televisionView.setPhoneIcon(getPhoneAppIcon(fragment));

             TextView footerView = view.findViewById(R.id.vzb_appInstallPrompt_footerTextView);
             Map<String, String> data_footer = new HashMap<>();
             data_footer.put("<screen_device_type>", getDeviceTypeName(fragment));
             String installDetailsText = textEnricher.replaceMappings(configSource.getInstallDetails(), data_footer);
             footerView.setText(installDetailsText);

             Button button = view.findViewById(R.id.vzb_appInstallPrompt_installButton);
             button.setText(configSource.getInstallConfirmText());
             button.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Tapping Install posts LAUNCHING_APP_STORE through the handler rather than
                     // sending the store command directly.
                     fragment.launchAppStore();
                 }
             });

             return view;
         }

        /**
         *  Inflates the "Launching app store" card.
         */
        @Nullable
         private View createLaunchingStoreView(){
            AppInstallFragment3 fragment = fragmentRef.get();
            if(fragment == null){
                return null;
            }

            View view = inflater.inflate(R.layout.vzb_layout_app_install_launching_store_styleable,
                    fragment.container, false);

            UiConfigSource configSource = UiConfigSource.getInstance();

            TextView headerTextView = (TextView) view.findViewById(R.id.vzb_appInstall_headerTextView);
            UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            Map<String, String> data = new HashMap<>();
            data.put("<screen_device_type>", getDeviceTypeName(fragment));
            String launchingStoreText = textEnricher.replaceMappings(configSource.getInstallLaunchingMessage(), data);
            headerTextView.setText(launchingStoreText);
            StyleableBelsarioTelevisionView tvView = view.findViewById(R.id.vzb_appInstall_televisionView);
            // The launching card shows the store icon using the same cached TV app icon.
            tvView.showAppStoreIcon(getAppIcon(fragment));

            return view;
        }

        /**
         * Reads the app name from the screen device config keyed by device type. On any exception
         * it stays empty, so the next call tries again.
         */
        private String getAppName(AppInstallFragment3 fragment) {
            Device2 device = fragment.getCurrentDevice();
            // if empty and device is not null, compute app name
            if(TextUtils.isEmpty(cachedAppName) && device != null){
                try {
                    cachedAppName = ConfigManager.getInstance().getScreenDeviceConfig(
                            device.getDeviceType().configKey).mAppName;
                }catch (Exception e){
                    Logger.e(TAG, "Exception while fetching app name from config", e);
                    cachedAppName = "";
                }
            }
            return cachedAppName;
        }

        /**
         * Cached device type label; with no selected device it returns an empty string, which then
         * replaces the token in the texts.
         */
        private String getDeviceTypeName(AppInstallFragment3 fragment) {
            Device2 device = fragment.getCurrentDevice();
            // if empty and device is not null, compute device type
            if (TextUtils.isEmpty(cachedDeviceTypeName) && device != null) {
                cachedDeviceTypeName = device.getDeviceType().label;
            }
            return cachedDeviceTypeName;
        }

        /**
         * Chooses the screen-side icon once per factory: a fixed drawable when the configured app
         * name matches Belsario ignoring case, otherwise the theme's vzb_appIcon attribute. With
         * no activity, nothing is cached and null is returned, so a later call tries again.
         */
        private Drawable getAppIcon(AppInstallFragment3 fragment) {
            if(cachedTvIcon == null){
                FragmentActivity activity = fragment.getActivity();
                if(activity != null){
                    String appName = getAppName(fragment);
                    // if app name is not empty and equals "Belsario" return hardcoded icon
                    // else return themed icon
                    Drawable appIcon =
                            !appName.isEmpty() && appName.equalsIgnoreCase("Belsario") ?
                                    ContextCompat.getDrawable(activity, R.drawable.vzb_ic_vga) :
                                    ViewUtils.resolveThemeDrawable(activity,R.attr.vzb_appIcon);
                    cachedTvIcon = appIcon;
                }
            }
            return cachedTvIcon;
        }

        private Drawable getPhoneAppIcon(AppInstallFragment3 fragment) {
            // Always resolved from the theme attribute, with no app name check.
            if(cachedPhoneIcon == null){
                this.cachedPhoneIcon =
                        ViewUtils.resolveThemeDrawable(fragment.getActivity(),R.attr.vzb_appIcon);
            }
            return cachedPhoneIcon;
        }

        /**
         * Inflates the confirming card with device specific instructions
         * and a refresh button.
         */
         @Nullable
         private View createConfirmingView(){
             AppInstallFragment3 fragment = fragmentRef.get();
             if(fragment == null){
                 return null;
             }

             View view = inflater.inflate(R.layout.vzb_layout_app_install_confirming,
                     fragment.container, false);

             UiConfigSource configSource = UiConfigSource.getInstance();

             TextView headerTextView = (TextView) view.findViewById(R.id.vzb_appInstall_headerTextView);
             UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
             Map<String, String> data = new HashMap<>();
             data.put("<screen_device_type>", getDeviceTypeName(fragment));
             String securityPromptText = textEnricher.replaceMappings(configSource.getSecurityPrompt(), data);
             headerTextView.setText(securityPromptText);

             // Only Fire TV and the two Samsung types reveal a device instruction group here;
             // other types and a null device change nothing.
             Device2 device = fragment.getCurrentDevice();
             if (null != device) {
                 switch (device.getDeviceType()) {
                     case FIRETV:
                         view.findViewById(R.id.vzb_appInstallConfirming_fireTVGroup).setVisibility(View.VISIBLE);
                         break;
                     case SAMSUNGTV_SMART:
                     case SAMSUNGTV_TIZEN:
                         view.findViewById(R.id.vzb_appInstallConfirming_samsungTVGroup).setVisibility(View.VISIBLE);
                         break;
                 }
             }

             Button button = view.findViewById(R.id.vzb_appInstallConfirming_refreshButton);
             button.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // The refresh button reloads the store page on the TV without changing the
                     // step.
                     fragment.refreshAppPage();
                 }
             });

             return view;
         }

        /**
         * Inflates the confirming card with a digital remote whose key presses
         * are sent to the TV.
         */
         @Nullable
         private View createRemoteConfirmView(){
             AppInstallFragment3 fragment = fragmentRef.get();
             if(fragment == null){
                 return null;
             }

             View view = inflater.inflate(R.layout.vzb_layout_app_install_confirming_digital_remote_styleable,
                     fragment.container, false);

             UiConfigSource configSource = UiConfigSource.getInstance();

             TextView headerTextView = (TextView) view.findViewById(R.id.vzb_appInstall_headerTextView);
             UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
             Map<String, String> data = new HashMap<>();
             data.put("<screen_device_type>", getDeviceTypeName(fragment));
             String keypadConfirmMessage = textEnricher.replaceMappings(configSource.getKeypadConfirmMessage(), data);
             headerTextView.setText(keypadConfirmMessage);

             KeypadRemoteView keypadRemoteView = view.findViewById(R.id.vzb_appInstallConfirming_keypadRemoteView);
             // Key presses on this keypad are sent to the device through the sender created in
             // onCreate.
             keypadRemoteView.setKeycodeSender(fragment.keycodeSender);

             return view;
         }

        /**
         * Inflates the "Waiting for install" card; depending on the device it
         * shows a digital remote, a retry button or device specific instructions.
         */
        @Nullable
         private View createWaitingView() {
            AppInstallFragment3 fragment = fragmentRef.get();
            if (fragment == null) {
                return null;
            }

            View view = inflater.inflate(R.layout.vzb_layout_app_install_waiting_styleable,
                    fragment.container, false);

            KeypadRemoteView keypadRemoteView = view.findViewById(R.id.vzb_appInstallWaiting_keypadRemoteView);
            View keypadRemoteViewContainer = view.findViewById(R.id.vzb_appInstallWaiting_keypadRemoteView_container);
            StyleableBelsarioTelevisionView televisionView = view.findViewById(R.id.vzb_appInstall_televisionView);

            View fireTVGroup = view.findViewById(R.id.vzb_appInstallWaiting_fireTVGroup);
            View samsungTVGroup = view.findViewById(R.id.vzb_appInstallWaiting_samsungTVGroup);

            View footerView = view.findViewById(R.id.vzb_appInstallWaiting_footer);

            UiConfigSource configSource = UiConfigSource.getInstance();

            UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
            Map<String, String> data = new HashMap<>();
            data.put("<screen_device_type>", getDeviceTypeName(fragment));
            String headerText = textEnricher.replaceMappings(
                configSource.getInstallWaitingMessage(), data);

            TextView headerTextView = view.findViewById(R.id.vzb_appInstall_headerTextView);
            headerTextView.setText(headerText);

            // Three layouts. Roku gets the keypad remote, with the TV illustration, instruction
            // groups and footer hidden. LG webOS gets the store icon, a not-started message and a
            // retry button in the footer. Any other or null device gets the store icon and, for
            // Fire TV or Samsung, its instruction group, with the footer hidden.
            Device2 device = fragment.getCurrentDevice();
            if (device != null && DeviceType.ROKU == device.getDeviceType()) {
                // Show digital remote on Roku
                televisionView.setVisibility(View.GONE);
                fireTVGroup.setVisibility(View.GONE);
                samsungTVGroup.setVisibility(View.GONE);
                keypadRemoteView.setKeycodeSender(fragment.keycodeSender);
                keypadRemoteViewContainer.setVisibility(View.VISIBLE);
                // hide footer
                footerView.setVisibility(View.GONE);
            } else if (device != null && DeviceType.LG_WEBOS == device.getDeviceType()) {
                // Show retry button for WebOS TV
                televisionView.setVisibility(View.VISIBLE);
                televisionView.showAppStoreIcon(getAppIcon(fragment));
                fireTVGroup.setVisibility(View.GONE);
                samsungTVGroup.setVisibility(View.GONE);

                TextView infoText = view.findViewById(R.id.vzb_appInstallWaiting_installNotStartedLabel);
                infoText.setText(textEnricher.replaceMappings(
                    configSource.getInstallNotStartedMessage(), data));

                Button button = view.findViewById(R.id.vzb_appInstallWaiting_retryButton);
                button.setText(textEnricher.replaceMappings(
                    configSource.getRetryButtonText(), data));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry resends the confirm command to the TV while the flow stays on the
                        // waiting step.
                        fragment.reconfirmAppInstall();
                    }
                });
                footerView.setVisibility(View.VISIBLE);
            } else {
                //
                // Other devices (Fire TV, Samsung TV)
                //
                televisionView.setVisibility(View.VISIBLE);
                televisionView.showAppStoreIcon(getAppIcon(fragment));

                if(null != device) {
                    switch (device.getDeviceType()) {
                        case FIRETV:
                            fireTVGroup.setVisibility(View.VISIBLE);
                            break;
                        case SAMSUNGTV_SMART:
                        case SAMSUNGTV_TIZEN:
                            samsungTVGroup.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                // Hide retry button
                footerView.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Inflates the "Install complete" card.
         */
        @Nullable
         private View createSuccessView(){
             AppInstallFragment3 fragment = fragmentRef.get();
             if(fragment == null){
                 return null;
             }

             View view = inflater.inflate(R.layout.vzb_layout_app_install_success_styleable,
                     fragment.container, false);

             UiConfigSource configSource = UiConfigSource.getInstance();

             TextView headerTextView = (TextView) view.findViewById(R.id.vzb_appInstall_headerTextView);
             UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getContext());
             Map<String, String> data = new HashMap<>();
             data.put("<screen_device_type>", getDeviceTypeName(fragment));
             String installSuccessMessage = textEnricher.replaceMappings(configSource.getInstallSuccessMessage(), data);
             headerTextView.setText(installSuccessMessage);
             StyleableBelsarioTelevisionView televisionView = view.findViewById(R.id.vzb_appInstall_televisionView);
             // The success card reuses the cached TV app icon.
             televisionView.setTelevisionIcon(getAppIcon(fragment));

             return view;
         }

        /**
         * Dispatches on the view key and records the result. It returns null when the fragment is
         * gone, and throws NoSuchElementException for a key outside the six step constants.
         */
        @Nullable
        View showView(@InstallViewType String viewName){
             switch (viewName){
                 case REQUEST_PERMISSION_STEP:
                     currentView = createPromptView();
                     break;
                 case LAUNCH_APP_STORE_STEP:
                     currentView = createLaunchingStoreView();
                     break;
                 case CONFIRM_INSTALL_STEP:
                     currentView = createConfirmingView();
                     break;
                 case CONFIRM_INSTALL_REMOTE_STEP:
                     currentView = createRemoteConfirmView();
                     break;
                 case WAIT_FOR_INSTALL_STEP:
                     currentView = createWaitingView();
                     break;
                 case INSTALL_SUCCESSFUL_STEP:
                     currentView = createSuccessView();
                     break;
                 default:
                     throw new NoSuchElementException("Use an AppInstallView IntDef");
             }
             return currentView;
         }
    }

    /**
     * Base for the command callbacks: it holds the fragment weakly so a late device reply does not
     * keep it alive, and supplies empty defaults that subclasses override.
     */
    private static class BaseInstallCallback implements ICommandCallback<Boolean>{
        final WeakReference<AppInstallFragment3> fragmentRef;

        private BaseInstallCallback(AppInstallFragment3 fragment){
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(Boolean result) {  }

        @Override
        public void onFailure(BelsarioError error) { }
    }

    private static class LaunchAppStoreCallback extends BaseInstallCallback{

        private LaunchAppStoreCallback(AppInstallFragment3 fragment){
            super(fragment);
        }

        @Override
        public final void onSuccess(Boolean result) {
            AppInstallFragment3 fragment = fragmentRef.get();
            if(fragment == null){
                return;
            }

            // A false result is handled like onFailure: both become a COMMAND_FAILED error.
            if (result) {
                Logger.v(TAG, "Launch app store onSuccess");
                // Waits 2000 ms after a successful launch before the confirm step is posted.
                fragment.handleInstallEventDelayed(InstallEvent.CONFIRMING_APP_INSTALL, 2000);
            } else {
                Logger.w(TAG, "Launch app store onSuccess = false");
                fragment.handleInstallError("COMMAND_FAILED");
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            AppInstallFragment3 fragment = fragmentRef.get();
            if(fragment == null){
                return;
            }
            Logger.w(TAG, "Launch app store onFailure");
            fragment.handleInstallError("COMMAND_FAILED");
        }
    }

    private static class RefreshAppPageCallback extends BaseInstallCallback{

        private RefreshAppPageCallback(AppInstallFragment3 fragment){
            super(fragment);
        }

        @Override
        public void onSuccess(Boolean result) {
            Logger.v(TAG, "Refreshed on screen app page!");
        }

        @Override
        public void onFailure(BelsarioError error) {
            AppInstallFragment3 fragment = fragmentRef.get();
            if(fragment == null){
                return;
            }
            Logger.v(TAG, "Failed to refresh on screen app page!");
            // A fixed English string, not config text, goes to onCardError, and the step is
            // unchanged.
            String failureMessage = "Failed to refresh app page. Please try again later";
            fragment.onCardError(failureMessage);
        }
    }

    private static class ConfirmInstallCallback extends BaseInstallCallback{

        private ConfirmInstallCallback(AppInstallFragment3 fragment){
            super(fragment);
        }

        @Override
        public void onSuccess(Boolean result) {
            AppInstallFragment3 fragment = fragmentRef.get();
            if(fragment == null){
                return;
            }

            // A true result moves straight to waiting, skipping the 30 second delay used on the
            // other confirmation paths.
            if (result) {
                fragment.handleInstallEvent(InstallEvent.WAITING_FOR_APP_INSTALL);
            } else {
                Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
                fragment.handleInstallError("COMMAND_FAILED");
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            AppInstallFragment3 fragment = fragmentRef.get();
            if(fragment == null){
                return;
            }
            Logger.w(TAG, "mAppConfirmInstallCallback onFailure");
            fragment.handleInstallError("COMMAND_FAILED");
        }
    }

    private static class InstallPollingCallback extends BaseInstallCallback{

        private InstallPollingCallback(AppInstallFragment3 fragment){
            super(fragment);
        }

        @Override
        public void onSuccess(Boolean result) {
            AppInstallFragment3 fragment = fragmentRef.get();
            if(fragment == null){
                return;
            }
            // Polling reports the final outcome: true becomes INSTALL_SUCCESSFUL, while false and
            // onFailure are both reported as EXCEEDED_TIMEOUT.
            if (result) {
                Logger.v(TAG, "App install polling success!");
                fragment.handleInstallEvent(InstallEvent.INSTALL_SUCCESSFUL);
            } else {
                Logger.w(TAG, "mAppInstallPollingCallback onFailure");
                fragment.handleInstallError("EXCEEDED_TIMEOUT");
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            AppInstallFragment3 fragment = fragmentRef.get();
            if(fragment == null){
                return;
            }
            Logger.w(TAG, "mAppInstallPollingCallback onFailure");
            fragment.handleInstallError("EXCEEDED_TIMEOUT");
        }
    }
}
