/*
 * Builds a simpler player card that shows the current video's title, subtitle and image and hands
 * all control wiring to a PlayerControlsStackView. Three listeners forward play, pause, stop,
 * seek, caption and device-list actions to the presenter, each skipping the call when no presenter
 * is attached. Playback state reaches the card through updateVideoStatus, which passes each
 * message to both the controls stack and a VideoStatusOverlay aligned to the image.
 */
package tv.belsario.ui.presentations.cards.implementations.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.cards.base.BaseCardFragment;
import tv.belsario.ui.presentations.views.PlayerControlsStackView;
import tv.belsario.ui.presentations.views.PlayerControlsView;
import tv.belsario.ui.presentations.views.TitledImageView;
import tv.belsario.ui.presentations.views.VideoControlSeekBar;
import tv.belsario.ui.presentations.views.VideoStatusOverlay;

/**
 * PlayerCardV2 shows a video along with controls to cast or stop the video
 *
 */
public class PlayerCardV2 extends BaseCardFragment<PlayerCardContract.Presenter> implements PlayerCardContract.PlayerView {

    private TitledImageView titledImageView;
    private PlayerControlsStackView controlsStackView;
    /**
     * Created in onViewCreated rather than inflated, then positioned over the image by
     * alignViewToImage; it stays null until then, which updateVideoStatus checks.
     */
    private VideoStatusOverlay statusReceiver;

    /**
     * Unlike PlayerCard, takes both the video and the position from CurrentVideoModel at tap time
     * instead of from a seek bar.
     */
    private View.OnClickListener deviceInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerCardContract.Presenter controller = getController();
            if (controller != null) {
                controller.showDeviceList(
                        CurrentVideoModel.getInstance().getCurrentVideo(),
                        CurrentVideoModel.getInstance().getCurrentVideoPosition()
                );
            }
        }
    };

    /**
     * Forwards each button action from the controls stack to the matching presenter method;
     * toggleClosedCaptions passes the new captions flag to setCaptionsEnabled.
     */
    private PlayerControlsView.VideoControlListener controlsListener = new PlayerControlsView.VideoControlListener() {
        @Override
        public void pause() {
            PlayerCardContract.Presenter controller = getController();
            if (controller != null) {
                controller.pauseVideo();
            }
        }

        @Override
        public void play() {
            PlayerCardContract.Presenter controller = getController();
            if (controller != null) {
                controller.play();
            }
        }

        @Override
        public void seekTo(long seekPosition) {
            PlayerCardContract.Presenter controller = getController();
            if (controller != null) {
                controller.seekTo(seekPosition);
            }
        }

        @Override
        public void stop() {
            PlayerCardContract.Presenter controller = getController();
            if (controller != null) {
                controller.stopVideo();
            }
        }

        @Override
        public void toggleClosedCaptions(boolean enableCaptions) {
            PlayerCardContract.Presenter controller = getController();
            if (controller != null) {
                controller.setCaptionsEnabled(enableCaptions);
            }
        }
    };

    /**
     * Seek bar drags reach the presenter through this separate listener, in addition to seekTo on
     * the controls listener.
     */
    private VideoControlSeekBar.OnPositionChangeListener positionListener = new VideoControlSeekBar.OnPositionChangeListener() {
        @Override
        public void onSeekTo(long position) {
            PlayerCardContract.Presenter controller = getController();
            if (controller != null) {
                controller.seekTo(position);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; all view lookups and listener wiring wait until onViewCreated.
        return inflater.inflate(R.layout.vzb_fragment_player_card_v2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusReceiver = new VideoStatusOverlay(getActivity());
        titledImageView = view.findViewById(R.id.playerCard_titledImageView);
        titledImageView.alignViewToImage(statusReceiver);
        controlsStackView = view.findViewById(R.id.playerCard_playerControlsStackView);
        // Listeners are wired here, before onResume pushes the current device into the stack.
        controlsStackView.setOnDeviceInfoClickListener(deviceInfoClickListener);
        controlsStackView.setOnVideoControlButtonClickListener(controlsListener);
        controlsStackView.setOnVideoPositionChangeListener(positionListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh runs before setDevice, so the title and image are filled first; when refresh
        // finds no video, the device is still set afterwards.
        refresh();

        controlsStackView.setDevice(CurrentDeviceModelProvider.getInstance().getCurrentDevice());
    }

    public void refresh() {
        VideoInfo videoInfo = CurrentVideoModel.getInstance().getCurrentVideo();
        // A missing view counts the same as a missing video: if called before onViewCreated,
        // titledImageView is null and registerCard runs even when a video exists.
        if(videoInfo != null && titledImageView != null) {
            titledImageView.setTitle(videoInfo.getTitle());
            titledImageView.setSubTitle(videoInfo.getSubtitle());
            titledImageView.loadImage(videoInfo.getImageURL());
        } else {
            registerCard();
        }
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void updatePlaybackStatus(long position, long duration) { }

    @Override
    public void updateAdProgress(long position, long duration) {
    }

    @Override
    public void showPausedByUser() {
    }

    @Override
    public void updateVideoStatus(VideoStatusMessage message) {
        // Null messages are ignored; each target is null-checked on its own because both are set
        // only once onViewCreated runs.
        if(message != null) {
            if(controlsStackView != null) {
                controlsStackView.updateStatus(message);
            }
            if(statusReceiver != null) {
                statusReceiver.updateStatus(message);
            }
        }
    }
}
