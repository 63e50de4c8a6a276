/*
 * Turns each host-app call into a started workflow with a first child state: cast icon, cast bar,
 * smart play, deep link, device selected or cast started. Before each start it resets the
 * requested video and the pending device as that call needs. canResume then chains the children.
 * An entry child leads to device selection or post-selection according to the childState argument.
 * Device selection leads to post-selection when a video is requested or current, and
 * post-selection finishing ends the entry point. A deep link waits for two async results, config
 * availability and the fetched VideoInfo, held in fields, and whichever arrives second calls
 * startDeepLink.
 */
package tv.belsario.ui.workflows.v1.entryPoint;

import android.app.Activity;

import layouts.LayoutsConfigHolder;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.core.VideoInfo;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionWorkflow;
import tv.belsario.ui.workflows.common.deviceSelection.DeviceSelectionState;
import tv.belsario.ui.workflows.common.entryPoint.EntryPoints;
import tv.belsario.ui.workflows.common.entryPoint.castBar.CastBarWorkflow;
import tv.belsario.ui.workflows.common.entryPoint.castIcon.CastIconWorkflow;
import tv.belsario.ui.workflows.common.entryPoint.deepLink.DeepLinkEntryState;
import tv.belsario.ui.workflows.common.entryPoint.smartPlay.SmartPlayState;
import tv.belsario.ui.workflows.common.postDeviceSelection.PostDeviceSelectionWorkflow;
import tv.belsario.ui.workflows.states.types.EntryPointState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class WorkflowEntryPoint extends EntryPoints {

    // Used for deep links: the deep link starts only once both
    // the config and the video info are available
    private boolean configRequested;
    /**
     * True once config is usable, set directly when ConfigManager is not in NO_CONFIG_MODE or by
     * the listener's success. handleDeepLink resets it to false.
     */
    private boolean configAvailable;
    /**
     * The VideoInfo of the latest deep link fetch, or null while that fetch is pending.
     * handleDeepLink nulls it so each deep link fetches again.
     */
    private VideoInfo videoInfo;

    public WorkflowEntryPoint() {
        super(null);
    }

    private void fetchConfigAndVideoInfo(final String guid) {
        // The listener is registered once at a time. While it is registered configRequested stays
        // true, so later calls wait for it instead of marking config as available.
        if (ConfigManager.getInstance().getConfigMode() == ConfigMode.NO_CONFIG_MODE && configRequested == false) {
            Logger.d(logTag, "Config not available, adding config fetch listener");
            ICommandCallback<Boolean> configCallback = new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // A false result takes the failure path without calling launchHostApp, unlike
                    // the listener's onFailure.
                    if (result) {

                        Logger.d(logTag, "On fetch config");

                        configAvailable = true;
                        if (videoInfo != null) {
                            startDeepLink();
                        }
                    } else {

                        Logger.d(logTag, "Failed to get config on Deeplink");

                        WorkflowEntryPoint.this.onFailure();
                    }
                    // The listener is removed and configRequested cleared on both outcomes, so a
                    // later deep link can register a fresh listener.
                    BelsarioContext.getInstance().removeListener(this);
                    configRequested = false;
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(logTag, "Failed to get config on Deeplink: " + error.getMessage());
                    WorkflowEntryPoint.this.onFailure();
                    BelsarioContext.getInstance().removeListener(this);
                    configRequested = false;

                    launchHostApp();
                }
            };

            BelsarioContext.getInstance().addListener(configCallback);
            configRequested = true;
        } else if (ConfigManager.getInstance().getConfigMode() != ConfigMode.NO_CONFIG_MODE) {
            Logger.d(logTag, "Config is available");
            configAvailable = true;
        }

        if (videoInfo == null) {
            Logger.d(logTag, String.format("[%s] 1. get VideoInfo", guid));
            (new VideoInfo()).fetchVideo(guid, new ICommandCallback<VideoInfo>() {
                @Override
                public void onSuccess(VideoInfo videoInfo) {
                    Logger.d(logTag, String.format("%s 1. got info for %s", guid, videoInfo.getTitle()));
                    WorkflowEntryPoint.this.videoInfo = videoInfo;
                    // Config may still be pending here, and then the config listener starts the
                    // deep link instead. For example, video info returns first with
                    // configAvailable false; the later config success sees videoInfo non-null and
                    // calls startDeepLink.
                    if (configAvailable) {
                        startDeepLink();
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(logTag, String.format("[%s] 1. failed to fetch videoInfo: %s", guid, error.getMessage()));
                    WorkflowEntryPoint.this.onFailure();

                    launchHostApp();
                }
            });
        }
    }

    private void startDeepLink() {
        // The requested video is set, with 0L as its second argument, before start and the
        // DeepLinkEntryState launch, all inside one posted UI runnable.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                Logger.d(logTag, "Starting deeplink");

                // Log the event
                MetricsLogger.logSdkEntryPoint(videoInfo, EntryPointType.DEEP_LINK);

                CurrentVideoModel.getInstance().setRequestedVideo(videoInfo, 0L);
                start();
                launchChild(DeepLinkEntryState.class);
            }
        });
    }

    @Override
    public void showCastIcon(Activity activity) {
        super.showCastIcon(activity);

        // Log the event
        MetricsLogger.logSdkEntryPoint(null, EntryPointType.CAST_ICON);

        LayoutsConfigHolder.getStack().setActivity(activity);

        // Cast icon and cast bar both clear the requested video and the pending device, so the
        // workflow begins with neither.
        CurrentVideoModel.getInstance().setRequestedVideo(null, 0L);
        CurrentDeviceModelProvider.getInstance().clearPendingDevice();

        start();
        launchChild(CastIconWorkflow.class);
    }

    @Override
    public void showCastBar(Activity activity) {
        super.showCastIcon(activity);

        // Log the event
        MetricsLogger.logSdkEntryPoint(null, EntryPointType.CAST_BAR);

        LayoutsConfigHolder.getStack().setActivity(activity);

        CurrentVideoModel.getInstance().setRequestedVideo(null, 0L);
        CurrentDeviceModelProvider.getInstance().clearPendingDevice();

        start();
        launchChild(CastBarWorkflow.class);
    }

    @Override
    public void showSmartPlay(Activity activity, BelsarioRequest request, SmartPlayOptions options) {
        super.showSmartPlay(activity, request, options);

        // Log the event
        MetricsLogger.logSdkEntryPoint(CurrentVideoModel.getInstance().getRequestedVideo(), EntryPointType.SMART_PLAY);

        LayoutsConfigHolder.getStack().setActivity(activity);

        CurrentDeviceModelProvider.getInstance().clearPendingDevice();

        start();
        launchChild(SmartPlayState.class);
    }

    @Override
    public void handleDeepLink(String videoLookupCode, Activity activity) {
        super.handleDeepLink(videoLookupCode, activity);

        LayoutsConfigHolder.getStack().setActivity(activity);

        CurrentDeviceModelProvider.getInstance().clearPendingDevice();

        // Both halves of the deep link wait are reset before fetching, so values left from an
        // earlier deep link cannot trigger startDeepLink early.
        configAvailable = false;
        videoInfo = null;
        fetchConfigAndVideoInfo(videoLookupCode);
    }

    @Override
    public void onDeviceSelected(Device2 selectedDevice) {
        super.onDeviceSelected(selectedDevice);

        // The current video is saved as requested before the pending device is cleared, so either
        // branch below begins with no pending device.
        CurrentVideoModel.getInstance().saveCurrentToRequested();

        // Cancel any pending devices
        CurrentDeviceModelProvider.getInstance().clearPendingDevice();

        // No device given, show the device selection
        if (null == selectedDevice) {
            Logger.v(logTag, "\n");
            start();
            launchChild(DeviceSelectionState.class);
        }
        // A device was selected
        else {
            // Autoplay the requested video
            CurrentVideoModel.getInstance().setRequestedVideoAutoPlay(true);

            // The earlier session is dropped with false before the new device is selected and
            // post-selection runs with autoplay on.
            CurrentDeviceModelProvider.getInstance().disconnectFromUser(false);
            CurrentDeviceModelProvider.getInstance().selectDevice(selectedDevice);

            Logger.v(logTag, "\n");
            start();
            launchChild(PostDeviceSelectionWorkflow.class);
        }
    }

    @Override
    public void onCastStarted(Activity activity) {
        super.onCastStarted(activity);

        LayoutsConfigHolder.getStack().setActivity(activity);

        // Only start the post auth workflow if the user is logged in
        if (BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus() != null) {
            // A pending device sends the flow through device selection. Without one,
            // post-selection starts directly.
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
    public boolean onFinish(WorkflowStateManager childState) {
        // Returns the base result unchanged; only a blank log line is added, and onFailure below
        // does the same.
        boolean finished = super.onFinish(childState);
        Logger.d(EntryPointState.BASE_LOG_TAG, "\n");
        return finished;
    }

    @Override
    public boolean onFailure() {
        boolean failed = super.onFailure();
        Logger.d(EntryPointState.BASE_LOG_TAG, "\n");
        return failed;
    }

    @Override
    protected boolean canResume(WorkflowStateManager childState) {
        if (!super.canResume(childState)) {
            return false;
        }

        // Create next state based on the state that is finishing
        if (child instanceof CastIconWorkflow || child instanceof SmartPlayState || child instanceof DeepLinkEntryState) {
            // The next state comes from the childState argument. null, DeviceSelectionState or
            // AutomaticDeviceSelectionWorkflow opens selection, PostDeviceSelectionWorkflow skips
            // it, and any other value launches nothing.
            if (childState == null || childState instanceof DeviceSelectionState || childState instanceof AutomaticDeviceSelectionWorkflow) {
                // A null childState also opens device selection, so an entry child that names no
                // next state lands there.
                launchChild(DeviceSelectionState.class);
            } else if (childState instanceof PostDeviceSelectionWorkflow) {
                launchChild(PostDeviceSelectionWorkflow.class);
            }
        } else if (child instanceof DeviceSelectionState) {
            // Example: with no requested and no current video the entry point finishes. With a
            // current video, switchCastIconToRequested runs and then post-selection. With only a
            // requested video, post-selection starts directly.
            if (CurrentVideoModel.getInstance().getRequestedVideo() == null
                    && CurrentVideoModel.getInstance().getCurrentVideo() == null) {
                onFinish();
            } else if (CurrentVideoModel.getInstance().getCurrentVideo() != null) {

                CurrentVideoModel.getInstance().switchCastIconToRequested();
                launchChild(PostDeviceSelectionWorkflow.class);
            } else {
                launchChild(PostDeviceSelectionWorkflow.class);
            }
        } else if (child instanceof PostDeviceSelectionWorkflow) {
            // Post-selection finishing is the last step, so the entry point finishes itself.
            onFinish();
        }

        return true;
    }

}
