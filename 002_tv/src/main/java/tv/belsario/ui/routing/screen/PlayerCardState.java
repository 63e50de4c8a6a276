/*
 * Decides, when a screen is connected, whether the user must choose between the video playing now
 * and a newly requested one. The switch-video card appears only when both videos exist with
 * different ids and UI config allows it. Every other case moves on to the next state, or to idle
 * when there is nothing to show. Confirm switches to the requested video and cancel discards it,
 * and both then end the state. A video-info broadcast hides the card's action bar, since its
 * choices may be out of date.
 */
package tv.belsario.ui.routing.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.domain.model.device.CurrentDeviceModelFactory;
import tv.belsario.domain.model.device.state.ConnectionState;
import tv.belsario.domain.model.video.CurrentVideoModel;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.switchvideo.SwitchVideoActions;
import tv.belsario.ui.presentations.switchvideo.SwitchVideoPresenter;
import tv.belsario.ui.flow.base.BaseState;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.utils.Logger;
import tv.belsario.video.VideoInfo;

public class PlayerCardState extends BaseState implements SwitchVideoActions {

    // ----------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------

    public PlayerCardState(CardRequest request) {
        super(request);
    }

    // ----------------------------------------------------------------------
    // Overridable methods
    // ----------------------------------------------------------------------
    @Override
    protected boolean showPresenter() {
        if (!super.showPresenter())
            return false;

        // The inherited listening flag is cleared before the switch card is presented.
        listening = false;
        // This is the only place this state sets presenter, and notifyVideoInfoUpdated casts it to
        // SwitchVideoPresenter.
        presenter = LayoutManager.getStore().presentSwitchVideoCard(this);

        return true;
    }


    @Override
    public boolean onEnter() {
        if (!super.onEnter())
            return false;

        // refreshPlayerCard always returns true, so entry succeeds whenever the base onEnter does.
        return refreshPlayerCard();
    }

    private boolean refreshPlayerCard() {
        // Verify that there is a proper device
        DeviceInstance device = CurrentDeviceModelFactory.getInstance().getSelectedDevice();
        // No selected device means there is nothing to route to, so the flow goes idle.
        if (null == device) {
            Logger.w(TAG, "device is null, so not going to show player card");
            goToIdleState();
            return true;
        }

        // Verify that there is a video to show
        ConnectionState connectionState = CurrentDeviceModelFactory.getInstance().getConnectionState();
        VideoInfo requestedVideo = CurrentVideoModel.getInstance().getRequestedVideo();
        VideoInfo presentingVideo = CurrentVideoModel.getInstance().getCurrentVideo();

        // Only a screen connection checks the videos. Any other connection state goes straight to
        // the next state.
        if (connectionState == ConnectionState.SCREEN_CONNECTED) {
            // Both videos are missing, so nothing needs attention and the flow goes idle rather
            // than to the next state.
            if (null == requestedVideo && null == presentingVideo) {
                Logger.d(TAG, String.format("[%s] Requested == null. Current == null.", device.friendlyName));

                goToIdleState();
                return true;

            }

            // Only the current video exists, so nothing is waiting to replace it and the card is
            // not shown.
            if (null == requestedVideo && null != presentingVideo) {
                Logger.d(TAG, String.format("[%s] Requested == null. Current != null.", device.friendlyName));

                goToNextState();
                return true;
            }

            // Only the requested video exists, so there is nothing to switch away from and the
            // next state is left to handle it.
            if (null != requestedVideo && null == presentingVideo) {
                Logger.d(TAG, String.format("[%s] Requested != null. Current == null.", device.friendlyName));

                goToNextState();
                return true;
            }

            if (null != requestedVideo && null != presentingVideo) {
                // Videos are compared by id, not by identity. Two VideoInfo objects with the same
                // id count as the same video, and the requested video's id must not be null.
                if (requestedVideo.getId().equals(presentingVideo.getId())) {
                    Logger.d(TAG, String.format("[%s] Requested is same as current", device.friendlyName));

                    // The same video is playing
                    goToNextState();
                    return true;
                } else {
                    boolean shouldShowSwitchVideo = UiConfigManager.getInstance().shouldShowSwitchVideoCard();
                    // When config turns off the switch card, differing videos are passed on
                    // unchanged.
                    if (!shouldShowSwitchVideo) {
                        goToNextState();
                        return true;
                    } else {
                        Logger.d(TAG, String.format("[%s] Requested is not same as current", device.friendlyName));

                        // The same video is not playing, show the switch video card
                        Logger.d(TAG, "Switch Video");
                        // The state stays on the card here until onConfirm or onCancel moves it
                        // on.
                        showPresenter();
                    }
                }
            }
        } else {
            goToNextState();
        }

        return true;
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        // Hide the action bar if the video info has been updated
        registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The receiver fires even when the switch card was never shown; the null
                        // check in notifyVideoInfoUpdated covers that case.
                        notifyVideoInfoUpdated();
                    }
                },
                new IntentFilter("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED")
        );
    }

    // ----------------------------------------------------------------------
    // SwitchVideoActions methods
    // ----------------------------------------------------------------------

    @Override
    public void onConfirm() {
        // The model switches to the requested video first, so the next state sees the switched
        // video.
        CurrentVideoModel.getInstance().switchToRequestedVideo();

        // Decide what to do next
        goToNextState();
    }

    @Override
    public void onCancel() {
        // Discarding the request leaves the current video playing.
        CurrentVideoModel.getInstance().discardRequestedVideo();

        // Decide what to do next
        goToNextState();
    }

    // ----------------------------------------------------------------------
    // Private methods
    // ----------------------------------------------------------------------

    private void notifyVideoInfoUpdated() {
        // presenter is set only by showPresenter, so it is null unless the switch card was shown.
        if (null != presenter) {
            // Hide action buttons - they are now stale
            ((SwitchVideoPresenter)presenter).hideActionBar();
        }
    }

}
