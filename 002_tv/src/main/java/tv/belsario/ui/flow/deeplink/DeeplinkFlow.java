package tv.belsario.ui.flow.deeplink;

import android.app.Activity;

import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ConfigMode;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.state.connection.CurrentDeviceModelFactory;
import tv.belsario.session.CurrentVideoModel;
import tv.belsario.metrics.MetricsReporter;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.cast.CastCard;
import tv.belsario.ui.cast.bar.CastBarFlow;
import tv.belsario.ui.flow.cards.cast.deeplink.DeeplinkState;
import tv.belsario.ui.cast.device.DeviceSelectFlow;
import tv.belsario.ui.smartplay.check.SmartPlayState;
import tv.belsario.ui.install.DeviceSelectionStep;
import tv.belsario.ui.routing.PhoneConnectedState;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.video.VideoInfo;

/**
 * Card that starts the cast experience from the cast icon, the cast bar, smart play or a deep link.
 * <p>
 * For a deep link, the config and the video info for the given URL are fetched first.
 * Once both are available, the deep link is started.
 */
public class DeeplinkFlow extends CastCard {

    // Members
    private boolean configRequested;

    private boolean configReady;
    private VideoInfo videoInfo;

    /**
     * Created without a card request, since each entry point below starts the flow itself.
     */
    public DeeplinkFlow() {
        super(null);
    }

    /**
     * Starts the cast icon flow on the given activity.
     */
    @Override
    public void showCastIcon(Activity activity) {

        super.showCastIcon(activity);

        // The cast icon entry starts with no requested video (position 0) and no pending device,
        // so the children see a fresh state.
        MetricsReporter.logEntryPoint(null, Kind.CAST_ICON);

        LayoutManager.getStore().attach(activity);

        CurrentVideoModel.getInstance().setRequestedVideo(null, 0l);
        CurrentDeviceModelFactory.getInstance().clearPendingDevice();

        start();

        startChild(CastBarFlow.class);
    }

    /**
     * Starts the cast bar flow on the given activity.
     *
     * @param activity
     */
    @Override
    public void showCastBar(Activity activity) {
        // Uses the base showCastIcon entry, then starts DeviceSelectFlow instead of CastBarFlow.
        super.showCastIcon(activity);

        MetricsReporter.logEntryPoint(null, Kind.CAST_BAR);

        LayoutManager.getStore().attach(activity);

        CurrentVideoModel.getInstance().setRequestedVideo(null, 0l);
        CurrentDeviceModelFactory.getInstance().clearPendingDevice();

        start();

        startChild(DeviceSelectFlow.class);
    }

    /**
     * Starts the smart play flow on the given activity.
     */
    @Override
    public void smartPlay(Activity activity, BelsarioRequest belsarioRequest, SmartPlayOptions smartPlayOptions) {
        super.smartPlay(activity, belsarioRequest, smartPlayOptions);

        // Unlike the icon and bar entries, the requested video is kept, since smart play casts it.
        MetricsReporter.logEntryPoint(CurrentVideoModel.getInstance().getRequestedVideo(), Kind.SMART_PLAY);

        LayoutManager.getStore().attach(activity);

        // Clear the pending device
        CurrentDeviceModelFactory.getInstance().clearPendingDevice();

        start();

        startChild(SmartPlayState.class);
    }

    /**
     * Prepare the data, start the experience once the config and the video info are available.
     */
    @Override
    public void openDeepLink(String deepLinkUrl, Activity activity) {

        // Both flags are reset so the launch waits for the config and the video info of this URL.
        // configRequested is not reset here, so at most one config listener is pending at a time.
        super.openDeepLink(deepLinkUrl, activity);

        LayoutManager.getStore().attach(activity);

        // Clear the pending device
        CurrentDeviceModelFactory.getInstance().clearPendingDevice();

        // Preload the deep link data
        configReady = false;
        videoInfo = null;

        prepareDeeplink(deepLinkUrl);
    }

    /**
     * Use the provided device, or show the device selection if null.
     */
    @Override
    public void onDeviceSelected(DeviceInstance device) {

        // Keeps the current video as the requested one. A null device opens device selection,
        // while a given device is connected directly and auto-plays.
        super.onDeviceSelected(device);

        CurrentVideoModel.getInstance().saveCurrentToRequested();
        CurrentDeviceModelFactory.getInstance().clearPendingDevice();

        if (null == device) {
            Logger.v(className, "\n");

            start();

            startChild(DeviceSelectionStep.class);
        } else {
            // If a device is provided, then we can cast now
            CurrentVideoModel.getInstance().setRequestedAutoPlay(true);

            // The previous device is dropped before the new one is selected.
            CurrentDeviceModelFactory.getInstance().disconnect(false);
            CurrentDeviceModelFactory.getInstance().selectDevice(device);

            Logger.v(className, "\n");

            start();

            startChild(PhoneConnectedState.class);
        }
    }

    /**
     * A null authentication status counts as logged out, and then nothing starts. Otherwise a
     * pending device resumes selection, and without one the flow goes to the phone connected
     * state.
     */
    @Override
    public void onActivityDismissed(Activity activity) {

        super.onActivityDismissed(activity);

        LayoutManager.getStore().attach(activity);

        // Check if user is logged-in
        if (null == BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus()) {
            Logger.d(className, "Not starting post auth workflow because user is not logged in");
            return;
        } else {
            if (null != CurrentDeviceModelFactory.getInstance().getPendingDevice()) {

                start();

                startChild(DeviceSelectionStep.class);
            } else {
                start();

                startChild(PhoneConnectedState.class);
            }
        }
    }

    ///////////////////////////////////////////////////////
    //  Step completion
    ///////////////////////////////////////////////////////

    @Override
    public boolean finishNode(CardRequest reason) {
        boolean r = super.finishNode(reason);
        Logger.d(logTag, "\n");
        return r;
    }

    @Override
    public boolean fail() {
        boolean r = super.fail();
        Logger.d(logTag, "\n");
        return r;
    }

    @Override
    protected boolean handleChildFinished(CardRequest reason) {
        if (!super.handleChildFinished(reason))
            return false;

        // For the entry children, a null reason or a DeviceSelectionStep reason opens device
        // selection, and a PhoneConnectedState reason goes straight there. Other reasons fall
        // through and are reported as handled.
        if (child instanceof CastBarFlow || child instanceof SmartPlayState || child instanceof DeeplinkState) {
            if (null == reason || reason instanceof DeviceSelectionStep) {
                startChild(DeviceSelectionStep.class);
                return true;
            } else if (reason instanceof PhoneConnectedState) {
                startChild(PhoneConnectedState.class);
                return true;
            }
        }

        // After selection, the flow finishes when there is nothing to cast. When a video is
        // playing, the cast icon is switched to the requested video before connecting.
        if (child instanceof DeviceSelectionStep) {
            if (null == CurrentVideoModel.getInstance().getRequestedVideo() &&
                    null == CurrentVideoModel.getInstance().getCurrentVideo()) {
                // No requested or current video
                finish();
            } else {
                // A video is requested or playing.  Attempt to cast it.

                if (null != CurrentVideoModel.getInstance().getCurrentVideo())
                    CurrentVideoModel.getInstance().switchCastIconToRequested();

                startChild(PhoneConnectedState.class);
            }
            return true;
        }

        if (child instanceof PhoneConnectedState) {
            finish();
            return true;
        }

        return true;
    }

    ///////////////////////////////////////////////////////
    //  Internal Deeplinking Data
    ///////////////////////////////////////////////////////

    private void prepareDeeplink(final String deepLinkUrl) {
        // Request the config
        if (ConfigManager.getInstance().getConfigMode() == ConfigMode.NO_CONFIG_MODE && !configRequested) {
            Logger.d(className, "Config not available, adding config fetch listener");

            ICommandCallback<Boolean> configCallback = new ICommandCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean fetched) {
                    // Whichever fetch completes second launches the deep link: this one only if
                    // the video info is already here, the video callback only if configReady.
                    onConfigFetched(fetched);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(className, "Failed to get config on Deeplink: " + error.getMessage());
                    configRequested = false;
                    fail();
                    // The listener removes itself on both success and failure, so it fires once.
                    BelsarioContext.getInstance().removeListener(this);
                    relaunchApp();
                }

                public void onConfigFetched(Boolean fetched) {
                    if (fetched) {
                        Logger.d(className, "On fetch config");
                        configReady = true;

                        // We have both pieces, so start the launch
                        if (null != videoInfo) {
                            launchDeeplink();
                        }
                    } else {
                        Logger.d(className, "Failed to get config on Deeplink");
                        fail();
                    }

                    BelsarioContext.getInstance().removeListener(this);
                    configRequested = false;
                }
            };

            BelsarioContext.getInstance().addListener(configCallback);
            configRequested = true;
        } else if (ConfigManager.getInstance().getConfigMode() != ConfigMode.NO_CONFIG_MODE) {
            Logger.d(className, "Config is available");
            configReady = true;
        }

        // Always true after openDeepLink, which clears videoInfo, so each deep link fetches its
        // own metadata.
        if (null == videoInfo) {
            // Fetch the meta-data for the given deeplink URL

            Logger.d(className, String.format("[%s] 1. get VideoInfo", deepLinkUrl));
            new VideoInfo().fetch(deepLinkUrl, new ICommandCallback<VideoInfo>() {
                @Override
                public void onSuccess(VideoInfo info) {
                    onVideoInfoFetched(info);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.d(className, String.format("[%s] 1. failed to fetch videoInfo: %s", deepLinkUrl, error.getMessage()));
                    fail();
                    relaunchApp();
                }

                public void onVideoInfoFetched(VideoInfo info) {

                    // Expects a non-null info on success.
                    Logger.d(className, String.format("%s 1. got info for %s", deepLinkUrl, info.getTitle()));
                    videoInfo = info;
                    if (configReady) {
                        launchDeeplink();
                    }
                }
            });
        }
    }

    private void launchDeeplink() {
        // Posted to the UI thread so start and the child card run there, whichever callback
        // triggered the launch.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {

                Logger.d(className, "Starting deeplink");

                MetricsReporter.logEntryPoint(videoInfo, Kind.DEEP_LINK);

                // Set the requested video based on the latest deeplink
                CurrentVideoModel.getInstance().setRequestedVideo(videoInfo, 0l);

                start();

                startChild(DeeplinkState.class);
            }
        });
    }
}
