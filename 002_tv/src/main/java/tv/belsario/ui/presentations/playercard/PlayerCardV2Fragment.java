/*
 * Player card that shows the current video's title, subtitle and image in a TitledImageView above
 * a stack of player controls. Device-info taps, play/pause/seek/stop buttons and seek bar moves
 * are forwarded to the PlaybackController from getController and dropped when there is none. On
 * resume it pulls the current video from the CurrentVideoModel singleton and the connected device
 * from CurrentDeviceModelFactory. Later status messages are passed to both the controls and the
 * status view attached to the image.
 */
package tv.belsario.ui.presentations.playercard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.device.state.connection.CurrentDeviceModelFactory;
import tv.belsario.session.CurrentVideoModel;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.fragments.BaseFragment;
import tv.belsario.ui.presentations.views.PlayerControlsStackView;
import tv.belsario.ui.presentations.views.PlayerControlsView;
import tv.belsario.ui.presentations.views.TitledImageView;
import tv.belsario.ui.presentations.views.VideoSeekBarView;
import tv.belsario.ui.presentations.views.VideoStatusView;
import tv.belsario.video.VideoInfo;

public class PlayerCardV2Fragment extends BaseFragment<PlayerCardContract.PlaybackController> implements PlayerCardContract.ErrorLayout {

    /**
     * These are set in onViewCreated, so they stay null until the view exists; updateVideoInfo and
     * updateStatus check for that.
     */
    private TitledImageView titledImageView;
    private PlayerControlsStackView controlsView;
    private VideoStatusView statusRenderer;

    /**
     * Reads the current video and position from CurrentVideoModel at click time rather than from
     * stored fields; the click is dropped when no controller is attached.
     */
    private View.OnClickListener deviceInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayerCardContract.PlaybackController controller = getController();
            if (controller != null) {
                controller.showDeviceList(CurrentVideoModel.getInstance().getCurrentVideo(), CurrentVideoModel.getInstance().getCurrentPosition());
            }
        }
    };

    /**
     * Each callback forwards to the controller from getController and does nothing when it is
     * null, so taps before a controller is bound have no effect.
     */
    private PlayerControlsView.VideoControlListener controlsListener = new PlayerControlsView.VideoControlListener() {
        @Override
        public void pause() {
            PlayerCardContract.PlaybackController controller = getController();
            if (null != controller) {
                controller.pause();
            }
        }

        @Override
        public void play() {
            PlayerCardContract.PlaybackController controller = getController();
            if (null != controller) {
                controller.play();
            }
        }

        @Override
        public void seekTo(long offset) {
            PlayerCardContract.PlaybackController controller = getController();
            if (null != controller) {
                controller.seekTo(offset);
            }
        }

        @Override
        public void stop() {
            PlayerCardContract.PlaybackController controller = getController();
            if (null != controller) {
                controller.stop();
            }
        }

        @Override
        public void toggleClosedCaptions(boolean enabled) {
            PlayerCardContract.PlaybackController controller = getController();
            if (null != controller) {
                controller.setSeekEnabled(enabled);
            }
        }
    };

    /**
     * Seek bar positions go to the same controller seekTo as the seek callback in
     * controlsListener.
     */
    private VideoSeekBarView.VideoPositionListener positionListener = new VideoSeekBarView.VideoPositionListener() {
        @Override
        public void onPositionSelected(long position) {
            PlayerCardContract.PlaybackController controller = getController();
            if (null != controller) {
                controller.seekTo(position);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_player_card_v2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One status view is shared: it is handed to the titled image here and also receives each
        // message in updateStatus.
        statusRenderer = new VideoStatusView(getActivity());

        titledImageView = view.findViewById(R.id.playerCard_titledImageView);
        titledImageView.setStatusView(statusRenderer);

        controlsView = view.findViewById(R.id.playerCard_playerControlsStackView);
        controlsView.setOnDeviceInfoClickListener(deviceInfoListener);
        controlsView.setOnVideoControlButtonClickListener(controlsListener);
        controlsView.setOnVideoPositionChangeListener(positionListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated has already run by now, so controlsView is set; the device is read fresh
        // on every resume.
        updateVideoInfo();
        controlsView.setDevice(CurrentDeviceModelFactory.getInstance().getConnectedDevice());
    }

    @Override
    public void updateVideoInfo() {
        VideoInfo info = CurrentVideoModel.getInstance().getCurrentVideo();
        // The else branch runs both when there is no current video and when the view has not been
        // created yet, calling registerFragment from BaseFragment in either case.
        if (null != info && null != titledImageView) {
            titledImageView.setTitle(info.getTitle());
            titledImageView.setSubTitle(info.getSubtitle());
            titledImageView.loadImage(info.getImageUrl());
        } else {
            registerFragment();
        }
    }

    /**
     * These deprecated callbacks do nothing here; this card reacts only to updateVideoInfo and
     * updateStatus.
     */
    @Override
    public void onPlaybackProgress(long currentTime, long mediaLength) {
    }

    @Override
    public void onAdProgress(long currentTime, long mediaLength) {
    }

    @Override
    public void onPausedByUser() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void updateStatus(VideoStatusMessage statusMessage) {
        // A null message is ignored; otherwise the same message goes to the controls and then to
        // the status view, each only if that view exists.
        if (null != statusMessage) {
            if (null != controlsView) {
                controlsView.updateStatus(statusMessage);
            }

            if (null != statusRenderer) {
                statusRenderer.updateStatus(statusMessage);
            }
        }
    }
}
