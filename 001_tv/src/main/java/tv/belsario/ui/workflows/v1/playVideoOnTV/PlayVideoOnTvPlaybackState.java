/*
 * Drives playback on the screen-connected device as a workflow state. On start it checks that a
 * screen-connected device exists. When the requested video differs by GUID from the current one,
 * it sends a start command through CurrentVideoModel and launches the player card child state only
 * after that command succeeds; otherwise it launches the card at once. While active it listens for
 * the selected-device-state broadcast and for sync messages: a lost device triggers onFailure, and
 * a terminal video status stops the child or finishes this state. When control returns from a
 * child, canResume finishes this state.
 */
package tv.belsario.ui.workflows.v1.playVideoOnTV;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideo.PlayVideoState;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayVideoOnTVCardState;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayVideoOnTVState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class PlayVideoOnTvPlaybackState extends PlayVideoOnTVState {

    /**
     * Most recent VideoStatusMessage seen by onReceive; each status message overwrites it.
     */
    private VideoStatusMessage lastStatusMessage;

    public PlayVideoOnTvPlaybackState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    /**
     * Runs on each device-state broadcast and fails this state once no screen-connected device
     * remains; otherwise it does nothing.
     */
    private void checkDeviceSelected() {
        Device2 device = CurrentDeviceModelProvider.getInstance().getScreenConnectedDevice();
        if (device == null){
            onFailure();
        }
    }

    @Override
    public boolean start() {

        // When the parent start refuses, none of the device or video checks below run.
        if (!super.start()) {
            return false;
        }

        Device2 deviceOn = CurrentDeviceModelProvider.getInstance().getScreenConnectedDevice();

        // Returns true, not false, after onFailure, so a missing device shows up as a failed state
        // rather than a refused start.
        if (null == deviceOn) {
            Logger.w(logTag, "device is null, so not going to show player card");
            onFailure();
            return true;
        }

        VideoInfo requestedVideo = CurrentVideoModel.getInstance().getRequestedVideo();
        long requestedVideoPosition = CurrentVideoModel.getInstance().getRequestedVideoPosition();
        VideoInfo vi = CurrentVideoModel.getInstance().getCurrentVideo();

        // The start command is sent only when a video was requested and is not already current,
        // compared by GUID. Example: requested GUID A with current GUID A goes straight to the
        // card, while a null current video or current GUID B sends the command.
        if (requestedVideo != null && (vi == null || !vi.getGUID().equals(requestedVideo.getGUID()))) {
            Logger.d(logTag, String.format("[\"%s\" at %d on %s] Sending StartVideo", requestedVideo.getTitle(), requestedVideoPosition, deviceOn.friendlyName));
            // The card is launched only from the success callback, so it never opens before the
            // start command completes; on failure control moves to a PlayVideoState that has this
            // state as its parent manager.
            CurrentVideoModel.getInstance().start(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    launchChild(PlayVideoOnTVCardState.class);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    onFinish(new PlayVideoState(PlayVideoOnTvPlaybackState.this));
                }
            });
        }
        else {
            // vi can be null here when nothing was requested and nothing is playing, which is why
            // the log falls back to an empty title.
            vi = CurrentVideoModel.getInstance().getCurrentVideo();
            Logger.d(logTag, String.format("[\"%s\" on %s] Launching Player Card", vi == null ? "" : vi.getTitle(), deviceOn.friendlyName));
            launchChild(PlayVideoOnTVCardState.class);
        }

        return true;
    }

    @Override
    protected boolean canResume(WorkflowStateManager nextState) {
        onFinish();
        return true;
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        BroadcastReceiver mInternalBroadcastReceiver;
        final IntentFilter mInternalIntentFilter;

        // App level receivers
        mInternalIntentFilter = new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED");
        // Device-state broadcasts re-run checkDeviceSelected, so playback fails if the
        // screen-connected device goes away mid-session.
        mInternalBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkDeviceSelected();
            }
        };
        registerReceiver(mInternalBroadcastReceiver, mInternalIntentFilter);

        // Subscribes this state to sync messages delivered to onReceive; removeListeners pairs
        // with this call.
        CurrentVideoModel.getInstance().addReceiver(this);
    }

    @Override
    protected void removeListeners() {
        super.removeListeners();

        CurrentVideoModel.getInstance().removeReceiver(this);
    }

    @Override
    public void onReceive(SyncMessage syncMessage) {
        super.onReceive(syncMessage);

        if (syncMessage instanceof VideoStatusMessage) {
            lastStatusMessage = (VideoStatusMessage) syncMessage;
            // Terminal outcomes are a finished, failed, interrupted or disconnect-stopped video,
            // or an interrupted ad; any other status leaves this state running.
            if ("FINISHED".equals(lastStatusMessage.getVideoStatus())
                    || "FAILED".equals(lastStatusMessage.getVideoStatus())
                    || "INTERRUPTED".equals(lastStatusMessage.getVideoStatus())
                    || "INTERRUPTED".equals(lastStatusMessage.getAdStatus())
                    || "STOPPED_ON_DISCONNECT".equals(lastStatusMessage.getVideoStatus())) {
                Logger.v(logTag, "Video " + (lastStatusMessage.getVideoStatus() == "PAUSED_BY_AD" ? lastStatusMessage.getAdStatus() : lastStatusMessage.getVideoStatus()));
                // A running child is stopped instead of finishing here; this state finishes itself
                // only when it has no child.
                if (child != null) {
                    child.stop();
                }
                else {
                    onFinish();
                }
            }
        }
    }
}
