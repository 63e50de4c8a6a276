/*
 * A flow state that shows the player card for the video currently playing, unless no video is
 * playing or config suppresses the card. User controls from the card go to CurrentVideoModel
 * (play, pause, stop, seek) or to the connected device's controller (captions). registerListeners
 * subscribes to device-state and video-info broadcasts and adds a weak sync-message wrapper to
 * CurrentVideoModel. onDestroy removes that same wrapper, so the two calls must pair up.
 */
package tv.belsario.ui.routing.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.VideoTrackInfo;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.domain.model.device.CurrentDeviceModelFactory;
import tv.belsario.domain.model.video.CurrentVideoModel;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.presentations.views.cards.player.presenter.ErrorLayout;
import tv.belsario.ui.presentations.views.cards.player.presenter.PlayerCardListener;
import tv.belsario.ui.flow.base.BaseState;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.video.VideoInfo;

public class PlayerCardPresenter extends BaseState implements SyncMessageEmitter.SyncMessageReceiver, PlayerCardListener {

    // ----------------------------------------------------------------------
    // Private data members
    // ----------------------------------------------------------------------

    private SyncMessageEmitter.SyncMessageReceiver messageReceiver;

    // ----------------------------------------------------------------------
    // Static classes
    // ----------------------------------------------------------------------
    private static class WeakSyncReceiver implements SyncMessageEmitter.SyncMessageReceiver {

        /**
         * The model's receiver list holds this wrapper, not the presenter, so the weak reference
         * keeps the list from holding the presenter reachable.
         */
        private final WeakReference<PlayerCardPresenter> presenterRef;

        public WeakSyncReceiver(@NonNull PlayerCardPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void onReceive(final SyncMessage message) {
            // Each message is posted to the UI thread, and the presenter is looked up only when
            // the runnable runs. If it has been collected by then, the message is dropped.
            AsyncManager.runOnUI(
                    new Runnable() {
                        @Override
                        public void run() {
                            PlayerCardPresenter presenter = presenterRef.get();
                            if (null != presenter) {
                                presenter.onReceive(message);
                            }
                        }
                    }
            );
        }
    }

    // ----------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------

    public PlayerCardPresenter(CardRequest request) {
        super(request);
    }

    // ----------------------------------------------------------------------
    // Overridable methods
    // ----------------------------------------------------------------------

    @Override
    protected boolean showPresenter() {
        if (!super.showPresenter())
            return false;

        // Check if we should show the player card
        if (!shouldShowPlayerCard()) {
            goToNextState();
            return true;
        }

        // presentPlayerCard fills the inherited presenter field. A null result sends the flow to
        // idle and returns false.
        presenter = LayoutManager.getStore().presentPlayerCard(this);
        if (null == presenter) {
            goToIdleState();
            return false;
        }

        return true;
    }

    @Override
    public boolean onEnter() {
        if (!super.onEnter()) {
            return false;
        }

        // The result of showPresenter is ignored, so entry succeeds whenever the base onEnter
        // does.
        showPresenter();
        return true;
    }

    @Override
    public boolean onBackPressed() {
        if (!super.onBackPressed())
            return false;

        // Back dismisses the card by moving on to the next state, after the base handler accepts
        // it.
        goToNextState();
        return true;
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();

        // Listen to selected device state changes
        registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        onDeviceStateChanged();
                    }
                },
                new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED")
        );

        // Refresh the card's data when new data is available
        registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        onVideoInfoUpdated();
                    }
                },
                new IntentFilter("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED")
        );

        // The wrapper is kept in a field because onDestroy must pass the same instance to
        // removeReceiver.
        messageReceiver = new WeakSyncReceiver(this);
        CurrentVideoModel.getInstance().addReceiver(messageReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        CurrentVideoModel.getInstance().removeReceiver(messageReceiver);
    }

    // ----------------------------------------------------------------------
    // Private methods
    // ----------------------------------------------------------------------

    private void onDeviceStateChanged() {
        // Check if we don't have a device anymore
        DeviceInstance deviceInUse = CurrentDeviceModelFactory.getInstance().getSelectedDevice();
        // Only the loss of the selected device reacts here, by going idle; any other device-state
        // change is ignored.
        if (null == deviceInUse) {
            goToIdleState();
        }
    }

    private void onVideoInfoUpdated() {
        // The presenter is cast to ErrorLayout, so presentPlayerCard must return that type, or
        // this broadcast throws ClassCastException.
        if (null != presenter) {
            // Tell presenter to show updated data
            ((ErrorLayout) presenter).refresh();
        }
    }

    // ----------------------------------------------------------------------
    // SyncReceiver methods
    // ----------------------------------------------------------------------
    @Override
    public void onReceive(SyncMessage message) {
        // Sync messages are only logged with their status, or NULL for a null message; the card
        // does not change.
        Logger.v(TAG, "Status: " + ((null != message) ? message.getStatus() : "NULL"));
    }

    // ----------------------------------------------------------------------
    // PlayerCardListener methods
    // ----------------------------------------------------------------------

    @Override
    public void onChangeDevice(VideoInfo videoInfo, long positionInVideo) {
        // The change-device action only logs and does not change state.
        Logger.d(TAG, "Change device clicked");
    }

    @Override
    public void onPlay() {
        Logger.d(TAG, "Play button clicked");

        CurrentVideoModel.getInstance().play();
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "Pause button clicked");

        CurrentVideoModel.getInstance().pause();
    }

    @Override
    public void onStop() {
        // Stopping passes the reason stop_by_user to the model and then ends this state.
        Logger.d(TAG, "Stop button clicked");

        // Tell video model to stop the video
        CurrentVideoModel.getInstance().stop("stop_by_user");

        // Decide what to do next
        goToNextState();
    }

    @Override
    public void onClosedCaptions(boolean enableTracks) {
        Logger.d(TAG, "Closed captions button clicked: enable captions = " + enableTracks);

        // Update the closed caption tracks
        DeviceInstance connectedDevice = CurrentDeviceModelFactory.getInstance().getConnectedDevice();
        // Captions need the connected device, which can differ from the selected device that
        // onDeviceStateChanged checks.
        if (null == connectedDevice) {
            Logger.w(TAG, "Not sending active tracks: connected device = null");
            return;
        }

        BaseAppController deviceControl = connectedDevice.session;
        // A controller that is missing or has no video track support returns silently, without the
        // warnings logged by the other exits.
        if (null == deviceControl || !deviceControl.supportsVideoTracks())
            return;
        if (null == deviceControl.getVideoTrackStatus()){
            Logger.w(TAG, "Not sending active tracks: VideoTrackStatus = null");
            return;
        }

        // Send messages to connected device to enable/disable captions
        List<VideoTrackInfo> tracks = deviceControl.getVideoTrackStatus().getAvailableTracks();
        // Tracks are set for the current video, not the requested one. With no current video,
        // nothing is sent in either direction.
        VideoInfo videoInfo = CurrentVideoModel.getInstance().getCurrentVideo();
        if (null != videoInfo) {
            if (enableTracks) {

                // Select English tracks
                VideoTrackInfo engTrack = null;
                // This takes the first track, in list order, whose lowercased language contains
                // the substring en. For example, EN-us and eng both match. If no track matches,
                // nothing is sent and the captions stay as they were.
                for (VideoTrackInfo track : tracks) {
                    if (track.getLanguage().toLowerCase().contains("en")) {
                        engTrack = track;
                        break;
                    }
                }

                if (null != engTrack) {
                    List<VideoTrackInfo> selectedTracks = new ArrayList<>();
                    selectedTracks.add(engTrack);
                    deviceControl.setActiveTracks(videoInfo, selectedTracks);
                }
            } else {
                // An empty list switches all tracks off on the device.
                deviceControl.setActiveTracks(videoInfo, new ArrayList<>());
            }
        }
    }

    @Override
    public void onSeek(long positionInSeconds) {
        Logger.d(TAG, "Seeking to: " + positionInSeconds);

        // The position stays in seconds, as the listener delivers it.
        CurrentVideoModel.getInstance().seek(positionInSeconds);
    }

    // ----------------------------------------------------------------------
    // Private methods
    // ----------------------------------------------------------------------

    private boolean shouldShowPlayerCard() {
        // Check if there is a video playing at the moment
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        // With no current video the card is skipped, even if a video has been requested.
        if (null == currentVideo) {
            Logger.d(TAG, "Current video is null, so not showing the player card");
            return false;
        }

        // If there is a video playing, check if the feature is enabled
        boolean isLiveVideo = currentVideo.isLive();
        // The suppression flag is looked up with the live-ness of the video. Only the exact value
        // yes hides the card; a null or any other value shows it.
        String displayPlayer = LayoutManager.getConfig().getValue("shouldSuppressPlayerCard", isLiveVideo);
        if (null != displayPlayer && displayPlayer.equals("yes")) {
            return false;
        }

        return true;
    }

}
