/*
 * Routes each entry call to the first state of its flow, then chains states until the flow
 * finishes. Each entry method sets the caller's activity on the layout stack, resets the session
 * models it needs (requested video, pending device), and then calls start() followed by
 * launchChild(). When a child ends, canResume picks the next child from two things: which child
 * just ran, and the next state it suggested. The usual path is entry state, then automatic device
 * selection, device selection, device card, post device selection, and finish. A deep link is
 * asynchronous: it needs both a usable config and a fetched video, and whichever arrives last
 * starts it through runDeepLinkOnUi.
 */
package tv.belsario.ui.workflows.v2;

import android.app.Activity;

import androidx.annotation.NonNull;

import layouts.LayoutsConfigHolder;
import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.core.VideoInfo;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelection;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionWorkflow;
import tv.belsario.ui.workflows.common.deviceSelection.DeviceSelectionState;
import tv.belsario.ui.workflows.common.entryPoint.EntryPoints;
import tv.belsario.ui.workflows.common.entryPoint.castBar.CastBarWorkflow;
import tv.belsario.ui.workflows.common.entryPoint.castIcon.CastIconWorkflow;
import tv.belsario.ui.workflows.common.entryPoint.deepLink.DeepLinkEntryState;
import tv.belsario.ui.workflows.common.entryPoint.smartHelp.SmartHelpFlowState;
import tv.belsario.ui.workflows.common.entryPoint.smartPlay.SmartPlayState;
import tv.belsario.ui.workflows.common.postDeviceSelection.PostDeviceSelectionWorkflow;
import tv.belsario.ui.workflows.states.types.BaseWorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Routes each SDK entry point (cast icon, cast bar, smart play, smart help, deep link, post auth)
 * into its first state, then chains the states in canResume until a flow finishes.
 */
public class EntryPointWorkflow extends EntryPoints {
    /**
     * Video fetched for the current deep link; it stays null until the fetch succeeds. The deep
     * link only starts once this is non-null and configReady is true.
     */
    private VideoInfo videoInfo;
    /**
     * True once the config mode is anything other than NO_CONFIG_MODE, or once the config listener
     * reports success. handleDeepLink resets it to false.
     */
    private boolean configReady;
    /**
     * Keeps a second deep link from adding another config listener while one is still waiting; it
     * is reset when that listener gets its result, so a later deep link can wait for config again.
     */
    private boolean configFetchPending;

    public EntryPointWorkflow() {
        super(null);
    }

    /**
     * Runs two independent async waits, one for config and one for the video, and whichever
     * finishes second calls runDeepLinkOnUi. Example: config is missing and the video arrives
     * first. The fetch stores videoInfo but does not start, because configReady is false. When the
     * config listener later succeeds, it sees a non-null videoInfo and starts the link. If config
     * is missing and a listener is already pending, neither branch sets configReady, so that
     * pending listener stays responsible for it.
     */
    private void prepareDeepLink(final String guid) {
        if (ConfigManager.getInstance().getConfigMode() == ConfigMode.NO_CONFIG_MODE && !configFetchPending) {
            Logger.d(logTag, "Config not available, adding config fetch listener");
            // Inside the anonymous listener, this is the listener itself, which is what
            // removeListener needs; self reaches the workflow instead.
            final EntryPointWorkflow self = this;
            ICommandCallback<Boolean> configListener = new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean success) {
                    if (success) {
                        Logger.d(logTag, "On fetch config");
                        configReady = true;
                        // If the video fetch is still running, it will start the deep link itself
                        // when it succeeds, since configReady is now true.
                        if (videoInfo != null) {
                            self.runDeepLinkOnUi();
                        }
                    } else {
                        Logger.d(logTag, "Failed to get config on Deeplink");
                        EntryPointWorkflow.this.onFailure();
                    }
                    // The listener removes itself after its first result, so later config events
                    // do not start the flow again.
                    BelsarioContext.getInstance().removeListener(this);
                    configFetchPending = false;
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(logTag, "Failed to get config on Deeplink: " + error.getMessage());
                    EntryPointWorkflow.this.onFailure();
                    BelsarioContext.getInstance().removeListener(this);
                    configFetchPending = false;
                    // The error path also calls launchHostApp, unlike the false-result branch
                    // above.
                    launchHostApp();
                }
            };
            BelsarioContext.getInstance().addListener(configListener);
            this.configFetchPending = true;
        } else if (ConfigManager.getInstance().getConfigMode() != ConfigMode.NO_CONFIG_MODE) {
            Logger.d(logTag, "Config is available");
            configReady = true;
        }

        // A video already fetched for this workflow is reused; handleDeepLink clears it first, so
        // each new deep link fetches again.
        if (videoInfo == null) {
            Logger.d(logTag, String.format("[%s] 1. get VideoInfo", guid));
            new VideoInfo().fetchVideo(guid, new ICommandCallback<VideoInfo>() {
                @Override
                public void onSuccess(VideoInfo info) {
                    Logger.d(logTag, String.format("%s 1. got info for %s", guid, info.getTitle()));
                    videoInfo = info;
                    // With config not ready yet, the pending config listener starts the deep link
                    // once it succeeds.
                    if (configReady) {
                        runDeepLinkOnUi();
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(logTag, String.format("[%s] 1. failed to fetch videoInfo: %s", guid, error.getMessage()));
                    EntryPointWorkflow.this.onFailure();
                    launchHostApp();
                }
            });
        }
    }

    private void runDeepLinkOnUi() {
        // The launch is posted to the UI thread, so it runs the same way whichever callback
        // triggers it.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                Logger.d(logTag, "Starting deeplink");
                MetricsLogger.logSdkEntryPoint(videoInfo, EntryPointType.DEEP_LINK);
                // The deep link video is requested from a position of 0.
                CurrentVideoModel.getInstance().setRequestedVideo(videoInfo, 0l);

                start();
                launchChild(DeepLinkEntryState.class);
            }
        });
    }

    @Override
    public void showSmartHelp(@NonNull SmartHelpOptions smartHelpOptions, Activity activity) {
        super.showSmartHelp(smartHelpOptions, activity);

        // Every entry point sets the caller's activity on the layout stack before it launches a
        // state.
        LayoutsConfigHolder.getStack().setActivity(activity);

        start();
        launchChild(SmartHelpFlowState.class);
    }

    @Override
    public void showCastIcon(Activity activity) {
        super.showCastIcon(activity);

        MetricsLogger.logSdkEntryPoint(null, EntryPointType.CAST_ICON);

        LayoutsConfigHolder.getStack().setActivity(activity);

        // Clearing the requested video and the pending device keeps anything left from an earlier
        // flow out of this one.
        CurrentVideoModel.getInstance().setRequestedVideo(null, 0l);

        CurrentDeviceModelProvider.getInstance().clearPendingDevice();

        start();
        launchChild(CastIconWorkflow.class);
    }

    @Override
    public void showCastBar(Activity activity) {
        super.showCastIcon(activity);

        MetricsLogger.logSdkEntryPoint(null, EntryPointType.CAST_BAR);

        LayoutsConfigHolder.getStack().setActivity(activity);

        CurrentVideoModel.getInstance().setRequestedVideo(null, 0l);

        CurrentDeviceModelProvider.getInstance().clearPendingDevice();

        start();
        launchChild(CastBarWorkflow.class);
    }

    @Override
    public void showSmartPlay(Activity activity, BelsarioRequest request, SmartPlayOptions smartPlayOptions) {
        super.showSmartPlay(activity, request, smartPlayOptions);

        // Logs whatever video is already requested in CurrentVideoModel at this point.
        MetricsLogger.logSdkEntryPoint(CurrentVideoModel.getInstance().getRequestedVideo(), EntryPointType.SMART_PLAY);

        LayoutsConfigHolder.getStack().setActivity(activity);

        CurrentDeviceModelProvider.getInstance().clearPendingDevice();

        // Only ForceShow changes the device selection mode for this workflow's state; all other
        // visibility values leave it as it is.
        if (smartPlayOptions.smartPlayCardVisibility == SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow) {
            LayoutsConfigHolder.getStackConfig().getStateFor(this).getDeviceSelection().setMode(AutomaticDeviceSelection.AutomaticDeviceSelectionMode.None, true);
        }

        start();
        launchChild(SmartPlayState.class);
    }

    @Override
    public void handleDeepLink(String guid, final Activity activity) {
        super.handleDeepLink(guid, activity);

        LayoutsConfigHolder.getStack().setActivity(activity);
        CurrentDeviceModelProvider.getInstance().clearPendingDevice();

        // Both values are cleared so a new deep link checks config again and fetches its own
        // video. Otherwise prepareDeepLink would skip the fetch and replay the previous video.
        this.configReady = false;
        this.videoInfo = null;

        prepareDeepLink(guid);
    }


    @Override
    public void onDeviceSelected(Device2 device) {
        super.onDeviceSelected(device);

        /*
         * Current video goes to requested video on device select
         */
        CurrentVideoModel.getInstance().saveCurrentToRequested();
        CurrentDeviceModelProvider.getInstance().clearPendingDevice();

        if (device == null) {
            /*
             * User has selected a null device. Go back to device selection
             */
            Logger.v(logTag, "\n");
            start();
            launchChild(DeviceSelectionState.class);
        } else {
            CurrentVideoModel.getInstance().setRequestedVideoAutoPlay(true);

            CurrentDeviceModelProvider.getInstance().disconnectFromUser(false);

            CurrentDeviceModelProvider.getInstance().selectDevice(device);
            Logger.v(logTag, "\n");
            start();
            launchChild(PostDeviceSelectionWorkflow.class);
        }
    }


    @Override
    public void onCastStarted(Activity activity) {
        super.onCastStarted(activity);
        LayoutsConfigHolder.getStack().setActivity(activity);

        // The post-auth flow runs only when the authentication adapter reports a non-null status.
        // A pending device goes back through device selection; without one, the flow goes straight
        // to post device selection.
        if (BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus() != null) {
            if (CurrentDeviceModelProvider.getInstance().getPendingDevice() != null) {
                start();
                launchChild(DeviceSelectionState.class);
            } else {
                start();
                launchChild(PostDeviceSelectionWorkflow.class);
            }
        } else {
            Logger.d(logTag, "Not starting post auth workflow because user is not logged in");
        }
    }

    @Override
    public boolean onFinish(WorkflowStateManager nextState) {
        boolean done = super.onFinish(nextState);
        // A blank log line separates one finished flow from the next in the log.
        Logger.d(BaseWorkflowState.BASE_LOG_TAG, "\n");
        return done;
    }

    @Override
    public boolean onFailure() {
        boolean done = super.onFailure();
        Logger.d(BaseWorkflowState.BASE_LOG_TAG, "\n");
        return done;
    }

    @Override
    protected boolean canResume(WorkflowStateManager nextState) {
        boolean isHandled = super.canResume(nextState);
        if (!isHandled) {
            return false;
        }

        if (child instanceof SmartHelpFlowState) {
            /*
             * From smart help
             */
            if (nextState instanceof AutomaticDeviceSelectionWorkflow) {
                /*
                 * Came from smart help & smart help asked for animation of searching for devices
                 */
                launchChild(AutomaticDeviceSelectionWorkflow.class);
            } else {
                /*
                 * Came from smart help & user hit help & does not want to see animation of searching
                 * devices
                 */
                onFinish();
            }

            return true;
        }

        if (child instanceof CastIconWorkflow || child instanceof CastBarWorkflow || child instanceof SmartPlayState || child instanceof DeepLinkEntryState) {

            // A null next state falls back to automatic device selection. A next state of any type
            // not listed here launches nothing, but the method still returns true.
            if (nextState == null || nextState instanceof AutomaticDeviceSelectionWorkflow) {
                /*
                 * From cast icon, cast bar, smart play or deeplink
                 */

                /*
                 * Start automatic device selection
                 */
                launchChild(AutomaticDeviceSelectionWorkflow.class);
            } else if (nextState instanceof DeviceCardState) {
                launchChild(DeviceCardState.class);
            } else if (nextState instanceof PostDeviceSelectionWorkflow) {
                launchChild(PostDeviceSelectionWorkflow.class);
            }

            return true;
        }

        if (child instanceof AutomaticDeviceSelectionWorkflow) {
            /*
             * From AutomaticDeviceSelection...
             */

            if (nextState == null || nextState instanceof DeviceSelectionState) {
                launchChild(DeviceSelectionState.class);
            } else if (nextState instanceof PostDeviceSelectionWorkflow) {
                launchChild(PostDeviceSelectionWorkflow.class);
            }

            return true;
        }

        if (child instanceof DeviceSelectionState) {
            /*
             * Came back to Device selection state. If the phone is already connected,
             * then directly take to post device selection
             */
            if (CurrentDeviceModelProvider.getInstance().getState() == CurrentDeviceModel.ConnectionState.PHONE_CONNECTED) {
                launchChild(PostDeviceSelectionWorkflow.class);
            } else if (CurrentDeviceModelProvider.getInstance().getCurrentDevice() != null) {
                /*
                 * User has selected a device; a pending cast icon video becomes the requested video
                 */

                if (CurrentVideoModel.getInstance().getRequestedCastIconVideo() != null) {
                    CurrentVideoModel.getInstance().switchCastIconToRequested();
                }
                launchChild(DeviceCardState.class);
            } else {
                onFinish();
            }
            return true;
        }

        if (child instanceof DeviceCardState) {
            /*
             * A requested or current video is needed to move from DeviceCard to PostDeviceSelection
             */
            if (CurrentVideoModel.getInstance().getRequestedVideo() == null && CurrentVideoModel.getInstance().getCurrentVideo() == null) {
                onFinish();
            } else {
                launchChild(PostDeviceSelectionWorkflow.class);
            }

            return true;
        }

        if (child instanceof PostDeviceSelectionWorkflow) {
            onFinish();
            return true;
        }

        // Any other child type ends up here, and nothing is launched.
        return true;
    }
}
