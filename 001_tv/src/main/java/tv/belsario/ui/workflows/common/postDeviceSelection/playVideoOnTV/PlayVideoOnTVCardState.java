/*
 * Shows the player card for a video running on a connected TV screen and acts as its presenter. It
 * forwards play, pause, seek, stop and caption choices to CurrentVideoModel or to the device
 * controller. start shows the card unless there is no current video or the layout config
 * suppresses it; in that case the state just finishes. While listeners are registered, losing the
 * screen device ends the state with failure, and video-info broadcasts refresh the card. Sync
 * messages from CurrentVideoModel arrive through a weakly held receiver that logs their status.
 */
package tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import layouts.LayoutsConfigHolder;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.ui.presentations.cards.implementations.player.PlayerCardContract;
import tv.belsario.ui.workflows.states.types.BaseWorkflowState;
import tv.belsario.ui.workflows.states.types.WorkflowStateManager;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class PlayVideoOnTVCardState extends BaseWorkflowState implements PlayerCardContract.Presenter, SyncMessageEmitter.SyncMessageReceiver {

    /**
     * Kept so that removeListeners unregisters the same wrapper object that addListeners gave to
     * CurrentVideoModel.
     */
    private SyncMessageEmitter.SyncMessageReceiver syncReceiver;

    public PlayVideoOnTVCardState(WorkflowStateManager parentStateManager) {
        super(parentStateManager);
    }

    private void onSelectedDeviceChanged() {
        // Only a lost screen device is acted on; any other device change leaves the card in place.
        Device2 device = CurrentDeviceModelProvider.getInstance().getScreenConnectedDevice();
        if (device == null) {
            onFailure();
        }
    }

    private void onVideoInfoChanged() {
        if (card != null) {
            ((PlayerCardContract.PlayerView) card).refresh();
        }
    }

    /**
     * The suppression value is looked up separately for live and non-live videos. Only the exact
     * string "yes" hides the card, and null or any other value shows it. For example, a live video
     * whose config value is "yes" returns false.
     */
    private boolean shouldShowPlayerCard() {
        VideoInfo video = CurrentVideoModel.getInstance().getCurrentVideo();
        if (video == null) {
            Logger.d(logTag, "Current video is null, so not showing the player card");
            return false;
        }
        boolean liveIntent = video.isLive();
        String shouldSuppressPlayerCard = LayoutsConfigHolder.getLayoutsConfig().getPlayerCardValue("shouldSuppressPlayerCard", liveIntent);

        if (shouldSuppressPlayerCard != null && shouldSuppressPlayerCard.equals("yes")) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected boolean showCard() {
        if (!super.showCard()) return false;

        if (!shouldShowPlayerCard()) {
            // Skipping the card counts as a normal outcome, so the state finishes and reports
            // true.
            onFinish();
            return true;
        }
        card = LayoutsConfigHolder.getStack().showPlayer(this);
        // A null card from the stack means it could not be shown, and that is handled as a
        // failure.
        if (card == null) {
            onFailure();
            return false;
        }
        return true;
    }

    @Override
    public boolean start() {
        if (!super.start()) return false;
        showCard();
        return true;
    }

    /**
     * Called once the player card shows the video the flow has just started on the TV (not when
     * the card is opened again, e.g. extended from the unextended card); subclasses decide from it
     * whether this card stays or hands over to another one.
     */
    public void onVideoReady(VideoInfo videoInfo, long remotePosition) {
        Logger.d(logTag, "Player card shown at " + remotePosition + " ms");
    }

    @Override
    public boolean stop() {
        if (!super.stop()) return false;
        // Any stop that the base class accepts also finishes this state.
        onFinish();
        return true;
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSelectedDeviceChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onVideoInfoChanged();
            }
        }, new IntentFilter("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED"));

        // The weak wrapper lets the model hold a receiver without keeping this state strongly
        // reachable.
        syncReceiver = new WeakReceiver(this);
        CurrentVideoModel.getInstance().addReceiver(syncReceiver);

    }

    @Override
    protected void removeListeners() {
        super.removeListeners();
        CurrentVideoModel.getInstance().removeReceiver(syncReceiver);
    }

    @Override
    public void onReceive(SyncMessage message) {
        Logger.v(logTag, "Status: " + ((message != null) ? message.getStatus() : "NULL"));
    }


    @Override
    public void showDeviceList(VideoInfo video, long position) {
        Logger.d(logTag, "Change device clicked");
    }


    @Override
    public void play() {
        Logger.d(logTag, "Play button clicked");
        CurrentVideoModel.getInstance().play();
    }

    @Override
    public void pauseVideo() {
        Logger.d(logTag, "Pause button clicked");
        CurrentVideoModel.getInstance().pause();
    }

    @Override
    public void stopVideo() {
        Logger.d(logTag, "Stop button clicked");
        // The user's stop ends playback with the reason "stop_by_user" and, unlike play and pause,
        // also ends this state.
        CurrentVideoModel.getInstance().stop("stop_by_user");
        onFinish();
    }

    @Override
    public void setCaptionsEnabled(boolean enableCaptions) {
        Logger.d(logTag, "Closed captions button clicked: enable captions = " + enableCaptions);

        // Captions need three things: a connected device, a controller that reports closed-caption
        // support, and a track status. If any one is missing, the call returns without sending a
        // change.
        Device2 device = CurrentDeviceModelProvider.getInstance().getConnectedDevice();

        if (device == null) {
            Logger.w(logTag, "Not sending active tracks: connected device = null");
            return;
        }
        DeviceController deviceController = device.deviceController;

        if (deviceController == null || !deviceController.supportsClosedCaptions()) {
            return;
        }

        if (deviceController.getVideoTrackStatus() == null) {
            Logger.w(logTag, "Not sending active tracks: VideoTrackStatus = null");
            return;
        }

        List<VideoTrackInfo> availableTracks = deviceController.getVideoTrackStatus().getAvailableTracks();
        VideoInfo videoInfo = CurrentVideoModel.getInstance().getCurrentVideo();
        // Track changes are sent for the current video, so nothing is sent when there is none.
        if (videoInfo == null)
            return;

        if (enableCaptions) {
            // pick the first English track
            VideoTrackInfo selectedTrack = null;
            // The match is a substring test on the lowercased language, so "EN", "en-US" and "eng"
            // all match. If no track matches, no tracks are set at all.
            for (VideoTrackInfo track : availableTracks)
                if (track.getLanguage().toLowerCase().contains("en")) {
                    selectedTrack = track;
                    break;
                }
            if (selectedTrack != null) {
                List<VideoTrackInfo> tracksToSet = new ArrayList<>();
                tracksToSet.add(selectedTrack);
                deviceController.setVideoTracks(videoInfo, tracksToSet);
            }
            return;
        }

        // Turning captions off sends an empty track list for the current video.
        deviceController.setVideoTracks(videoInfo, new ArrayList<>());
    }

    @Override
    public void seekTo(long position) {
        Logger.d(logTag, "Seeking to: " + position);
        CurrentVideoModel.getInstance().seek(position);
    }

    /**
     * Forwards sync messages to the card state through a WeakReference and posts each delivery
     * with AsyncManager.runOnUI. Once the state has been collected, messages are dropped.
     */
    private static class WeakReceiver implements SyncMessageEmitter.SyncMessageReceiver {
        private final WeakReference<PlayVideoOnTVCardState> playerCardRef;

        public WeakReceiver(@NonNull PlayVideoOnTVCardState playerCardManager) {
            playerCardRef = new WeakReference<>(playerCardManager);
        }

        @Override
        public void onReceive(final SyncMessage message) {
            AsyncManager.runOnUI(new Runnable() {
                @Override
                public void run() {
                    // The referent is read inside the posted runnable, so a state collected
                    // between posting and running is skipped as well.
                    PlayVideoOnTVCardState cardState = playerCardRef.get();
                    if (cardState != null)
                        cardState.onReceive(message);
                }
            });
        }
    }
}
