/*
 * Hands the requested video to phone playback and ends at once, without waiting for a result.
 * start reads the requested video, start position and auto-play flag from CurrentVideoModel and
 * plays only when there is an app video to hand over. It then dismisses all cards and finishes
 * whether or not anything played. playVideoOnPhone needs a presented activity, passes everything
 * to BelsarioContext with a status picked from the connection state, and clears the video model
 * afterwards.
 */
package tv.belsario.ui.workflows.common.postDeviceSelection.playVideo;

import android.app.Activity;

import androidx.annotation.VisibleForTesting;

import layouts.LayoutsConfigHolder;
import tv.belsario.api.RemoteActivity;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioStatus;
import tv.belsario.core.VideoInfo;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.ui.workflows.states.types.BaseWorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Logger;

public class PlayVideoState extends BaseWorkflowState {

    public PlayVideoState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }


    @Override
    public boolean start() {
        if (!super.start()) return false;

        VideoInfo videoToPlay = CurrentVideoModel.getInstance().getRequestedVideo();
        long videoPosition = CurrentVideoModel.getInstance().getRequestedVideoPosition();
        boolean videoAutoPlay = CurrentVideoModel.getInstance().isRequestedVideoAutoPlay();
        // Both the video and its app video must be non-null, because playVideoOnPhone passes
        // getAppVideo() to the fallback handler.
        if (videoToPlay != null && videoToPlay.getAppVideo() != null) {
            Logger.d(logTag, "Playing on phone (done).");

            playVideoOnPhone(videoToPlay, videoPosition, !videoAutoPlay);
        } else {
            Logger.d(logTag, "Nothing to play on phone (done).");
        }
        // Cards are dismissed and the state finishes even when nothing was played, so this state
        // does not stay open.
        LayoutsConfigHolder.getStack().dismissAllCards();
        onFinish();
        return true;

    }

    @VisibleForTesting
    void playVideoOnPhone(VideoInfo requestedVideo, long requestedStartPosition, boolean shouldAutoPlay) {
        Activity presentingActivity = LayoutsConfigHolder.getStack().getPresentedActivity();
        // Without a presented activity the method returns before logging metrics or clearing the
        // video model, so the requested video stays set.
        if (presentingActivity == null) {
            Logger.e(logTag, "Couldn't get the presenting activity to play video on phone");
            return;
        }

        Logger.d(logTag, "Playing video on phone");
        MetricsLogger.logNewMobileViewFromVideo(requestedVideo);
        CurrentDeviceModel.ConnectionState deviceState = CurrentDeviceModelProvider.getInstance().getState();
        // The default status is kept for any connection state other than phone or screen
        // connected.
        BelsarioStatus status = new BelsarioStatus();
        if (deviceState == CurrentDeviceModel.ConnectionState.PHONE_CONNECTED) {
            status = new BelsarioStatus(4);
        } else if(deviceState == CurrentDeviceModel.ConnectionState.SCREEN_CONNECTED) {
            status = new BelsarioStatus(5);
        }
        BelsarioContext.getInstance().handleSmartPlayFallback(presentingActivity, requestedVideo.getAppVideo(), requestedStartPosition, shouldAutoPlay, status);
        // Only a RemoteActivity host is closed after the hand-off; any other activity stays open.
        if (presentingActivity instanceof RemoteActivity)
            presentingActivity.finish();
        CurrentVideoModel.getInstance().clearRequestedAndCurrent();
    }
}
