/*
 * Player card built from three stacked parts: a header with close and device-info buttons, a body
 * with playback controls, image and seek bar, and a footer with title and subtitle. As in the V2
 * card, control events go to the PlaybackController from getController and are dropped when none
 * is attached. On each resume it hides the support action bar, refreshes the video details from
 * CurrentVideoModel and passes the connected device to all three parts. Status messages reach only
 * the body. Closing the card, or having no current video, both end in registerFragment from
 * BaseFragment.
 */
package tv.belsario.ui.presentations.playercard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import tv.belsario.R;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.state.connection.CurrentDeviceModelFactory;
import tv.belsario.session.CurrentVideoModel;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.fragments.BaseFragment;
import tv.belsario.ui.presentations.views.BodyPlayerLayout;
import tv.belsario.ui.presentations.views.FooterPlayerLayout;
import tv.belsario.ui.presentations.views.HeaderPlayerLayout;
import tv.belsario.ui.presentations.views.PlayerControlsView;
import tv.belsario.ui.presentations.views.VideoSeekBarView;
import tv.belsario.utils.Logger;
import tv.belsario.video.VideoInfo;

public class PlayerCardV3Fragment extends BaseFragment<PlayerCardContract.PlaybackController> implements PlayerCardContract.ErrorLayout {

    private static final String TAG = "PlayerCardFragmentV3";

    public HeaderPlayerLayout headerLayout;
    private BodyPlayerLayout bodyLayout;
    private FooterPlayerLayout footerLayout;

    /**
     * The controller is logged before the null check, so a click with no controller attached still
     * leaves a log line; video and position are read from CurrentVideoModel at click time.
     */
    private final View.OnClickListener deviceInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlayerCardContract.PlaybackController controller = getController();
            Logger.d(TAG, "Device info clicked - controller = " + controller);
            if (controller != null) {
                controller.showDeviceList(CurrentVideoModel.getInstance().getCurrentVideo(), CurrentVideoModel.getInstance().getCurrentPosition());
            }
        }
    };

    /**
     * The close button does not go through the controller; it calls registerFragment directly, the
     * same call made when there is no current video.
     */
    private final View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.d(TAG, "Close Button clicked");
            registerFragment();
        }
    };

    /**
     * Same forwarding as in the V2 card: each action reaches the controller only if getController
     * returns one.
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

    private VideoSeekBarView.VideoPositionListener positionListener = new VideoSeekBarView.VideoPositionListener() {
        @Override
        public void onPositionSelected(long position) {
            PlayerCardContract.PlaybackController controller = getController();
            if (null != controller) {
                controller.seekTo(position);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_player_card_v3, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onResume, updateVideoInfo and updateStatus null-check these three fields, so they also
        // cope with being called before this method has run.
        headerLayout = view.findViewById(R.id.header_player_layout);
        headerLayout.setOnCloseButtonClickListener(closeListener);
        headerLayout.setOnDeviceInfoClickListener(deviceInfoListener);

        bodyLayout = view.findViewById(R.id.body_player_layout);
        bodyLayout.setOnVideoControlButtonClickListener(controlsListener);
        bodyLayout.setOnVideoPositionChangeListener(positionListener);

        footerLayout = view.findViewById(R.id.footer_player_layout);

    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        updateVideoInfo();
        // One device lookup is shared by all three parts, so they all show the same device.
        DeviceInstance device = CurrentDeviceModelFactory.getInstance().getConnectedDevice();
        if (null != headerLayout) {
            headerLayout.setDevice(device);
        }
        if (null != bodyLayout) {
            bodyLayout.setDevice(device);
        }
        if (null != footerLayout) {
            footerLayout.setDevice(device);
        }
    }

    @Override
    public void updateVideoInfo() {
        VideoInfo info = CurrentVideoModel.getInstance().getCurrentVideo();
        Logger.d(TAG, "updateUIForVideo current video = " + info + " body player layout = " + bodyLayout);

        // The image goes to the body and the text to the footer; the header gets no video details.
        if (null != info) {
            if (null != bodyLayout) {
                bodyLayout.loadImageUrl(info.getImageUrl());
            }

            if (null != footerLayout) {
                footerLayout.setTitle(info.getTitle());
                footerLayout.setSubTitle(info.getSubtitle());
            }
        } else {
            // Reached only when there is no current video; a missing body or footer alone just
            // skips that part.
            registerFragment();
        }
    }

    /**
     * The deprecated progress and state callbacks do nothing in this card.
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
        if (null != statusMessage) {
            // Only the body receives status messages; header and footer are left unchanged.
            Logger.d(TAG, "updateStatus - imageURL " + statusMessage.getImageURL());
            if (null != bodyLayout) {
                bodyLayout.updateStatus(statusMessage);
            }
        }
    }

    /**
     * Overrides the base hook so the support action bar is hidden rather than shown while this
     * card is in use.
     */
    @Override
    public void showActionBar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }
}
