/*
 * Keeps the player card in step with video status sync messages and ends the card state on
 * terminal outcomes. Each VideoStatusMessage is mapped by its video status onto a PlayerView call:
 * loading statuses show the loading view, PLAYING updates position and duration, and a user pause
 * is shown. During an ad, the ad status either fails the state or updates ad progress. FAILED and
 * INTERRUPTED lead to onFailure and FINISHED to onFinish, while messages that arrive while the
 * card is absent or not resumed are dropped.
 */
package tv.belsario.ui.workflows.v1.playVideoOnTV;

import android.app.Fragment;

import tv.belsario.core.VideoInfo;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.cards.implementations.player.PlayerCardContract;
import tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV.PlayVideoOnTVCardState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.ui.workflows.v1.entryPoint.WorkflowEntryPoint;
import tv.belsario.utils.Logger;

public class PlayVideoOnTvStatusState extends PlayVideoOnTVCardState {

    private VideoStatusMessage lastStatusMessage;

    public PlayVideoOnTvStatusState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public void onReceive(SyncMessage syncMessage) {
        // Drops the update rather than touching a view that is not resumed. Because card is cast
        // to android.app.Fragment here, every card used with this state must be one.
        if (card == null || !((Fragment) card).isResumed()) {
            Logger.v(logTag, "IGNORING sync status update, view is null");
            return;
        }

        if (syncMessage instanceof VideoStatusMessage) {
            lastStatusMessage = (VideoStatusMessage) syncMessage;
            Logger.v(logTag, "onSyncStatusUpdate: " + syncMessage.toString());
            // Statuses not listed, such as STOPPED_ON_DISCONNECT, fall through and leave the card
            // unchanged. A switch on a String throws NullPointerException if getVideoStatus
            // returns null.
            switch (lastStatusMessage.getVideoStatus()) {
                case "LOADING":
                case "BUFFERING":
                case "UNKNOWN":
                    ((PlayerCardContract.PlayerView) card).showLoading();
                    break;

                case "PLAYING":
                    ((PlayerCardContract.PlayerView) card).updatePlaybackStatus(lastStatusMessage.getVideoPosition(), lastStatusMessage.getVideoDuration());
                    break;

                case "PAUSED_BY_USER":
                    ((PlayerCardContract.PlayerView) card).showPausedByUser();
                    break;

                case "PAUSED_BY_AD":

                    // While an ad plays, an interrupted or failed ad fails the whole state; any
                    // other ad status is drawn as ad progress using the ad's own position and
                    // duration.
                    switch (lastStatusMessage.getAdStatus()) {
                        case "INTERRUPTED":
                        case "FAILED":
                            Logger.d(logTag, "INTERRUPTED VIA PAUSED_BY_AD");
                            onFailure();
                            break;
                        default:
                            ((PlayerCardContract.PlayerView) card).updateAdProgress(lastStatusMessage.getAdPosition(), lastStatusMessage.getAdDuration());
                            break;

                    }
                    break;

                case "INTERRUPTED":
                case "FAILED":
                    Logger.d(logTag, String.format("%s VIA VIDEO STATUS UPDATE", lastStatusMessage));
                    onFailure();
                    break;

                case "FINISHED":
                    Logger.d(logTag, String.format("%s VIA VIDEO STATUS UPDATE", lastStatusMessage));
                    onFinish();
                    break;
            }
        }
    }

    @Override
    public void onVideoReady(VideoInfo videoInfo, long position) {
        // After the parent handles the ready video, a new WorkflowEntryPoint is started with a
        // null argument.
        super.onVideoReady(videoInfo, position);

        WorkflowEntryPoint workflowEntryPoint = new WorkflowEntryPoint();
        workflowEntryPoint.start(null);
    }
}
