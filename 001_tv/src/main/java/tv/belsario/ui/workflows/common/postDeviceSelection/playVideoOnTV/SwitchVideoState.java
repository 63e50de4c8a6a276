/*
 * Decides, when a screen device is connected, whether to ask the user to switch from the video on
 * the TV to the newly requested one. start checks the screen device, the connection state and the
 * requested and current videos. It finishes or fails at once unless both videos exist, their GUIDs
 * differ and the UI config enables the switch card. Once the card is shown, confirm stops the
 * current video and finishes, and cancel saves the current video as the requested one and
 * finishes. Video-info broadcasts refresh the card in the meantime.
 */
package tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import configsource.UiConfigSource;
import layouts.LayoutsConfigHolder;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.ui.presentations.cards.implementations.switchVideo.SwitchVideoContract;
import tv.belsario.ui.workflows.states.types.BaseWorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Logger;

public class SwitchVideoState extends BaseWorkflowState implements SwitchVideoContract.SwitchVideoActions {

    public SwitchVideoState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }


    private boolean shouldShowSwitchVideoCard() {
        Device2 device = CurrentDeviceModelProvider.getInstance().getScreenConnectedDevice();
        // A missing screen device is a failure, reached before any video is checked.
        if (device == null) {
            Logger.w(logTag, "device is null, so not going to show player card");
            onFailure();
            return true;
        }

        CurrentDeviceModel.ConnectionState state = CurrentDeviceModelProvider.getInstance().getState();

        VideoInfo requestedVideo = CurrentVideoModel.getInstance().getRequestedVideo();
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();

        if (state == CurrentDeviceModel.ConnectionState.SCREEN_CONNECTED) {

            // With both videos null there is nothing to play or keep, so the state fails. With
            // only one of them present there is no conflict to ask about, so the state finishes.
            if (null == requestedVideo && null == currentVideo) {

                Logger.d(logTag, String.format("[%s] Requested == null. Current == null.", device.friendlyName));
                onFailure();
                return true;

            } else if (null == requestedVideo && null != currentVideo) {

                Logger.d(logTag, String.format("[%s] Requested == null. Current != null.", device.friendlyName));
                onFinish();
                return true;

            } else if (null != requestedVideo && null == currentVideo) {

                Logger.d(logTag, String.format("[%s] Requested != null. Current == null.", device.friendlyName));
                onFinish();
                return true;

            } else if (null != requestedVideo && null != currentVideo) {

                // Videos are compared by GUID, not by object identity. For example, two VideoInfo
                // objects with the same GUID count as the same video, and no card is shown.
                if (requestedVideo.getGUID().equals(currentVideo.getGUID())) {

                    Logger.d(logTag, String.format("[%s] Requested is same as current", device.friendlyName));
                    onFinish();
                    return true;

                } else if (!UiConfigSource.getInstance().isShowSwitchVideoCard()) {
                    onFinish();
                    return true;
                } else {

                    Logger.d(logTag, String.format("[%s] Requested is not same as current", device.friendlyName));

                    // Show card
                    Logger.d(logTag, "Switch Video");
                    // Only this branch leaves the state open, waiting for confirm or cancel from
                    // the card.
                    showCard();
                }
                return true;

            }
        } else {
            // Any connection state other than SCREEN_CONNECTED skips the question entirely.
            onFinish();
            return true;
        }

        return true;
    }

    private void refreshCard() {
        // Refresh broadcasts are ignored while no card is held, and a held card must implement
        // SwitchVideoView for the cast.
        if (card != null) {
            SwitchVideoContract.SwitchVideoView switchVideoView = (SwitchVideoContract.SwitchVideoView) card;
            switchVideoView.refresh();
        }
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) return false;
        cardOwned = false;
        card = LayoutsConfigHolder.getStack().showSwitchVideo(this);
        return true;
    }

    @Override
    public boolean start() {
        if (!super.start()) return false;
        return shouldShowSwitchVideoCard();
    }


    @Override
    protected void addListeners() {
        super.addListeners();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshCard();
            }
        }, new IntentFilter("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED"));
    }

    @Override
    public void confirm() {
        // Accepting the switch stops the current video through stopImplicit and leaves the
        // requested video as it was.
        CurrentVideoModel.getInstance().stopImplicit();
        onFinish();
    }

    @Override
    public void cancel() {
        // Declining stores the current video as the requested one before finishing.
        CurrentVideoModel.getInstance().saveCurrentToRequested();
        onFinish();
    }
}
