/*
 * Turns video status messages from the sync channel into player card updates, and finishes or
 * fails this node on end states. Each VideoStatusMessage is kept in videoStatus, and its video
 * status string picks the view call or the node outcome.
 */
package tv.belsario.ui.flow.player;

import android.app.Fragment;

import tv.belsario.sync.message.SyncMessage;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.routing.screen.PlayerCardPresenter;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.flow.deeplink.DeeplinkFlow;
import tv.belsario.ui.presentations.playercard.PlayerCardContract;
import tv.belsario.utils.Logger;
import tv.belsario.video.VideoInfo;

/**
 * Drives the player card from the video status messages it receives.
 */
public class PlayerCardFlow extends PlayerCardPresenter {

    // Members
    private VideoStatusMessage videoStatus;

    public PlayerCardFlow(CardRequest nodeRequest) {
        super(nodeRequest);
    }

    @Override
    public void onReceive(SyncMessage message) {
        // A missing card or a fragment that is not resumed drops the message entirely, so a status
        // that arrives in that window is lost and not replayed.
        if (card == null || !((Fragment)card).isResumed()) {
            Logger.v(className, "IGNORING sync status update, view is null");
            return;
        }

        if (message instanceof VideoStatusMessage) {
            videoStatus = (VideoStatusMessage) message;

            Logger.v(className, "onSyncStatusUpdate: " + message.toString());

            // Status strings not listed here, such as STOPPED_ON_DISCONNECT, match no case and
            // change nothing.
            switch (videoStatus.getVideoStatus()) {
                case "FINISHED":
                    Logger.d(className, String.format("%s VIA VIDEO STATUS UPDATE", videoStatus));
                    finish();
                    break;
                case "FAILED":
                case "INTERRUPTED":
                    Logger.d(className, String.format("%s VIA VIDEO STATUS UPDATE", videoStatus));
                    fail();
                    break;
                case "PLAYING":
                    ((PlayerCardContract.ErrorLayout) card).onPlaybackProgress(videoStatus.getVideoPosition(), videoStatus.getVideoDuration());
                    break;
                case "PAUSED_BY_USER":
                    ((PlayerCardContract.ErrorLayout) card).onPausedByUser();
                    break;
                // UNKNOWN, BUFFERING and LOADING all show the same loading state.
                case "UNKNOWN":
                case "BUFFERING":
                case "LOADING":
                    ((PlayerCardContract.ErrorLayout) card).onLoading();
                    break;
                // While an ad plays, the ad status decides: FAILED or INTERRUPTED fails the node,
                // and any other ad status reports ad position and duration.
                case "PAUSED_BY_AD":
                    switch (videoStatus.getAdStatus()) {
                        case "FAILED":
                        case "INTERRUPTED":
                            Logger.d(className, "INTERRUPTED VIA PAUSED_BY_AD");
                            fail();
                            break;
                        default:
                            ((PlayerCardContract.ErrorLayout) card).onAdProgress(videoStatus.getAdPosition(), videoStatus.getAdDuration());
                    }
            }
        }
    }

    @Override
    public void onLaunch(VideoInfo video, long position) {
        super.onLaunch(video, position);

        // A fresh DeeplinkFlow with a null device copies the current video into the requested
        // slot, clears the pending device and starts its DeviceSelectionStep child.
        DeeplinkFlow deepLinkFlow = new DeeplinkFlow();
        deepLinkFlow.onDeviceSelected(null);
    }

}
