/*
 * Routes the user through the casting cards. The entry points that receive an activity store it,
 * clear the device connection and, for the cast icon and cast bar, the video, then reset the
 * workflow and jump to a starting state. onTransition is called as each state finishes and picks
 * the next state from the finished state, the request it produced and the device and video models,
 * or ends the workflow. A deeplink first waits for two asynchronous results, the config and the
 * video info, and starts the StartupState flow only once both are in. The videoInfo, configReady
 * and configRequested fields carry that wait between the callbacks.
 */
package tv.belsario.ui.cards;

import android.app.Activity;

import androidx.annotation.NonNull;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.metrics.MetricsReporter;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.sdk.state.device.CurrentDeviceModelFactory;
import tv.belsario.sdk.state.device.DeviceModel;
import tv.belsario.sdk.state.video.CurrentVideoModel;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.autoselect.AutoSelectStep;
import tv.belsario.ui.autoselect.AutoSelector;
import tv.belsario.ui.routing.PhoneConnectedState;
import tv.belsario.ui.install.DeviceSelectionStep;
import tv.belsario.ui.cast.CastCard;
import tv.belsario.ui.flow.steps.entry.castbar.CastBarState;
import tv.belsario.ui.flow.steps.entry.casticon.CastIconState;
import tv.belsario.ui.startup.StartupState;
import tv.belsario.ui.devicesetup.DeviceSelectState;
import tv.belsario.ui.smartplay.check.SmartPlayState;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.video.VideoInfo;

/**
 * This is the central orchestration for moving from one card to another.
 */
public class SmartPlayWorkflow extends CastCard {

    public SmartPlayWorkflow() {
        super(null);
    }

    @Override
    public void startSmartHelp(@NonNull SmartHelpOptions smartHelpOptions, Activity activity) {
        super.startSmartHelp(smartHelpOptions, activity);
        LayoutManager.getStore().setActivity(activity);
        // Resetting before transitionTo makes the smart help flow start from DeviceSelectState
        // with no state left over from an earlier run.
        resetWorkflow();
        transitionTo(DeviceSelectState.class);
    }

    @Override
    public void startCastIcon(Activity activity) {
        super.startCastIcon(activity);
        MetricsReporter.logEntryPoint(null, Kind.CAST_ICON);
        LayoutManager.getStore().setActivity(activity);
        // Clearing the video and the connection starts the cast icon flow with nothing to play, so
        // later checks for video info and a video request find none.
        CurrentVideoModel.getInstance().setVideo(null, 0);
        CurrentDeviceModelFactory.getModel().resetConnection();
        resetWorkflow();
        transitionTo(CastIconState.class);
    }

    @Override
    public void startCastBar(Activity activity) {
        super.startCastIcon(activity);
        MetricsReporter.logEntryPoint(null, Kind.CAST_BAR);
        LayoutManager.getStore().setActivity(activity);
        // reset current video model
        CurrentVideoModel.getInstance().setVideo(null, 0);
        CurrentDeviceModelFactory.getModel().resetConnection();
        resetWorkflow();
        transitionTo(CastBarState.class);
    }

    @Override
    public void startSmartPlay(Activity activity, BelsarioRequest belsarioRequest, SmartPlayOptions smartPlayOptions) {
        super.startSmartPlay(activity, belsarioRequest, smartPlayOptions);
        MetricsReporter.logEntryPoint(CurrentVideoModel.getInstance().getVideoInfo(), Kind.SMART_PLAY);
        LayoutManager.getStore().setActivity(activity);
        CurrentDeviceModelFactory.getModel().resetConnection();
        if (smartPlayOptions.smartPlayCardVisibility == SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow) {
            // When the card is forced to show, the auto-selector's policy is switched to None
            // before the flow starts, so the AutoSelectStep reached from SmartPlayState runs under
            // that policy.
            LayoutManager.getRenderer().getCardDetails((CardRequest) this).getAutoSelector().setSelectionPolicy(AutoSelector.SelectionPolicy.None, true);
        }
        resetWorkflow();
        transitionTo(SmartPlayState.class);
    }

    @Override
    public void startDeeplink(String deeplink, Activity activity) {
        super.startDeeplink(deeplink, activity);
        LayoutManager.getStore().setActivity(activity);
        CurrentDeviceModelFactory.getModel().resetConnection();
        // Both readiness markers are cleared for each deeplink, so loadDeeplinkData loads fresh
        // video info and rechecks the config before launching.
        configReady = false;
        videoInfo = null;
        loadDeeplinkData(deeplink);
    }

    @Override
    public void onDeviceSelected(DeviceInstance instance) {

        super.onDeviceSelected(instance);

        // drop the state of the previously loaded video
        CurrentVideoModel.getInstance().invalidate();

        // The previous video is invalidated and the connection reset before either branch. A null
        // device restarts at the device list, while a real device enters PhoneConnectedState with
        // playback requested and the connecting flag off.
        CurrentDeviceModelFactory.getModel().resetConnection();
        if (null == instance) {
            Logger.v(TAG, "\n");
            resetWorkflow();
            transitionTo(DeviceSelectionStep.class);
        } else {
            CurrentVideoModel.getInstance().setPlaybackRequested(true);
            CurrentDeviceModelFactory.getModel().setDeviceConnecting(false);
            CurrentDeviceModelFactory.getModel().setSelectedDevice(instance);

            Logger.v(TAG, "\n");
            resetWorkflow();
            transitionTo(PhoneConnectedState.class);
        }
    }

    @Override
    public void onAuthenticated(Activity activity) {
        super.onAuthenticated(activity);
        LayoutManager.getStore().setActivity(activity);
        // Only a non-null authentication status continues; a connected device leads back to
        // DeviceSelectionStep, otherwise the flow goes to PhoneConnectedState.
        if (null != BelsarioContext.getInstance().getAuthManager().getUserAuthenticationStatus()) {
            if (null != CurrentDeviceModelFactory.getModel().getConnectedDevice()) {
                resetWorkflow();
                transitionTo(DeviceSelectionStep.class);
            } else {
                resetWorkflow();
                transitionTo(PhoneConnectedState.class);
            }
        } else {
            Logger.d(TAG, "Not starting post auth workflow because user is not logged in");
        }
    }

    @Override
    public boolean onCardShown(CardRequest request) {
        boolean success = super.onCardShown(request);
        Logger.d(TRACE_TAG, "\n");
        return success;
    }

    @Override
    public boolean onCancelCard() {
        boolean success = super.onCancelCard();
        Logger.d(TRACE_TAG, "\n");
        return success;
    }

    @Override
    protected boolean onTransition(CardRequest request) {

        if (!super.onTransition(request))
            return false;

        // State Transitions Processing
        if (currentState instanceof DeviceSelectState) {
            // After DeviceSelectState only an AutoSelectStep request continues the flow; any other
            // request ends it.
            if (request instanceof AutoSelectStep) {
                transitionTo(AutoSelectStep.class);
            } else {
                finish();
            }
        } else if (currentState instanceof CastIconState
                || currentState instanceof CastBarState
                || currentState instanceof SmartPlayState || currentState instanceof StartupState) {
            // Entry states treat a null request like an AutoSelectStep request; a request type not
            // listed here makes no transition.
            if (null == request || request instanceof AutoSelectStep) {
                transitionTo(AutoSelectStep.class);
            } else if (request instanceof AppLaunchCard) {
                transitionTo(AppLaunchCard.class);
            } else if (request instanceof PhoneConnectedState) {
                transitionTo(PhoneConnectedState.class);
            }
        } else if (currentState instanceof AutoSelectStep) {
            // After auto-selection, a null request falls through to the manual device list.
            if (null == request || request instanceof DeviceSelectionStep) {
                transitionTo(DeviceSelectionStep.class);
            } else if (request instanceof PhoneConnectedState) {
                transitionTo(PhoneConnectedState.class);
            }
        } else if (currentState instanceof DeviceSelectionStep) {

            // The checks run in order: a phone-connected device wins, then a selected device
            // launches the app, and with neither the workflow ends.
            if (CurrentDeviceModelFactory.getModel().getConnectionState() == DeviceModel.ConnectionState.PHONE_CONNECTED) {
                transitionTo(PhoneConnectedState.class);
            } else if (null != CurrentDeviceModelFactory.getModel().getSelectedDevice()) {
                // A video held back while no device was chosen becomes the current video before
                // the launch, so AppLaunchCard and the steps after it see it.
                if (null != CurrentVideoModel.getInstance().getPendingVideoInfo()) {
                    // device selected, and videoInfo is != null
                    CurrentVideoModel.getInstance().applyPendingVideoInfo();
                }
                transitionTo(AppLaunchCard.class);
            } else {
                finish();
            }
        } else if (currentState instanceof AppLaunchCard) {
            // Example: the cast icon flow cleared the video, so after the app launch the workflow
            // finishes; a flow holding video info or a video request goes on to
            // PhoneConnectedState.
            if (null == CurrentVideoModel.getInstance().getVideoInfo() && null == CurrentVideoModel.getInstance().getVideoRequest()) {
                finish();
            } else {
                transitionTo(PhoneConnectedState.class);
            }
        } else if (currentState instanceof PhoneConnectedState) {
            finish();
        }

        // Returns true whenever the base transition succeeded, even when no branch matched.
        return true;
    }

    /**
     * Video info fetched for the current deeplink; null until the fetch succeeds, and cleared
     * again by startDeeplink.
     */
    private VideoInfo videoInfo;
    /**
     * Set once the config is known to be available, either at once or in the config listener;
     * launchDeeplink is reached only when this flag and videoInfo are both set.
     */
    private boolean configReady;
    /**
     * True while a config listener is registered, so a repeated call does not add a second
     * listener.
     */
    private boolean configRequested;

    /**
     * With no config and no listener yet, a listener is registered to wait for the config; if the
     * config already exists, configReady is set at once. If the config is missing and a listener
     * is already pending, neither branch runs and that pending listener sets the flag later.
     */
    private void loadDeeplinkData(final String deeplink) {

        // Ensure config availability
        if (ConfigManager.getInstance().getConfigMode() == ConfigMode.NO_CONFIG_MODE && !configRequested) {
            Logger.d(TAG, "Config not available, adding config fetch listener");
            final ICommandCallback<Boolean> configCallback = new ICommandCallback<Boolean>() {
                public void onConfigFetched(Boolean success) {
                    if (success) {
                        Logger.d(TAG, "On fetch config");
                        configReady = true;
                        // The callback that completes second does the launch. Here the config
                        // arrived after the video info, so the launch happens now; if the video is
                        // still loading, its callback launches instead.
                        if (null != videoInfo) {
                            launchDeeplink();
                        }
                    } else {
                        Logger.d(TAG, "Failed to get config on Deeplink");
                        onCancelCard();
                    }
                    // The listener removes itself after its first result, success or not, and
                    // clears configRequested so a later deeplink can register again.
                    BelsarioContext.getInstance().removeListener(this);
                    configRequested = false;
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(TAG, "Failed to get config on Deeplink: " + error.getMessage());
                    onCancelCard();
                    BelsarioContext.getInstance().removeListener(this);
                    configRequested = false;
                    // An error cancels the card and also aborts the flow, unlike a false result,
                    // which only cancels the card.
                    abort();
                }

                @Override
                public void onSuccess(Boolean success) {
                    onConfigFetched(success);
                }
            };
            BelsarioContext.getInstance().addListener(configCallback);
            configRequested = true;
        } else if (ConfigManager.getInstance().getConfigMode() != ConfigMode.NO_CONFIG_MODE) {
            Logger.d(TAG, "Config is available");
            configReady = true;
        }


        // load video info to be played
        if (null == videoInfo) {
            // The video info load runs alongside the config wait rather than after it, and its
            // callback checks configReady the same way the config callback checks videoInfo.
            Logger.d(TAG, String.format("[%s] 1. get VideoInfo", deeplink));
            new VideoInfo().load(deeplink, new ICommandCallback<VideoInfo>() {
                public void onVideoInfoFetched(VideoInfo videoInfo) {
                    Logger.d(TAG, String.format("%s 1. got info for %s", deeplink, videoInfo.getGuid()));
                    SmartPlayWorkflow.this.videoInfo = videoInfo;
                    // Example: when the config was already available, the first branch set
                    // configReady, so the launch fires as soon as this callback arrives.
                    if (configReady) {
                        launchDeeplink();
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(TAG, String.format("[%s] 1. failed to fetch videoInfo: %s", deeplink, error.getMessage()));
                    onCancelCard();
                    // A failed video lookup ends the deeplink: the card is cancelled and the flow
                    // aborted, so launchDeeplink is never reached.
                    abort();
                }

                @Override
                public void onSuccess(VideoInfo vi) {
                    onVideoInfoFetched(vi);
                }
            });
        }
    }

    private void launchDeeplink() {
        // Posted to the UI thread, so setting the video and starting StartupState happen there
        // whichever thread delivered the callback.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "Starting deeplink");
                MetricsReporter.logEntryPoint(videoInfo, Kind.DEEP_LINK);
                CurrentVideoModel.getInstance().setVideo(videoInfo, 0);
                // The deeplink's video is placed in the model first, then the workflow is reset
                // and StartupState starts.
                resetWorkflow();
                transitionTo(StartupState.class);
            }
        });
    }
}
