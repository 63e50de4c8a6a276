/*
 * Shows the currently playing video on a card. On resume it fills the header, body and footer
 * layouts from the process-wide current video and current device models. It routes the user's taps
 * and seek bar drags to the presenter returned by getController(). When no video is current it
 * calls registerCard() instead of filling the views, which is the same call the close button
 * makes. Status pushes from updateVideoStatus reach the body layout only, and the other progress
 * and loading callbacks do nothing here. The layouts are assigned in onViewCreated, so every later
 * use checks them for null first.
 */
package tv.belsario.ui.presentations.cards.implementations.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import tv.belsario.R;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.cards.base.BaseCardFragment;
import tv.belsario.ui.presentations.views.BodyPlayerLayout;
import tv.belsario.ui.presentations.views.FooterPlayerLayout;
import tv.belsario.ui.presentations.views.HeaderPlayerLayout;
import tv.belsario.ui.presentations.views.PlayerControlsView;
import tv.belsario.ui.presentations.views.VideoControlSeekBar;
import tv.belsario.utils.Logger;

public class PlayerCardFragment extends BaseCardFragment<PlayerCardContract.Presenter>
        implements PlayerCardContract.PlayerView {

    /**
     * Tag used for every Logger.d call in this fragment.
     */
    private static final String LOG_TAG = "PlayerCardFragmentV3";

    // Custom Layouts
    private BodyPlayerLayout bodyLayout;
    private FooterPlayerLayout footerLayout;
    /**
     * Public unlike the other two layouts. All three stay null until onViewCreated runs and are
     * null-checked wherever they are read outside it.
     */
    public HeaderPlayerLayout headerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself; inflating with true would add the view a second time.
        return inflater.inflate(R.layout.vzb_fragment_player_card_v3, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // View References
        headerLayout = view.findViewById(R.id.header_player_layout);
        // Listeners are wired here because the layouts exist only after inflation. The listener
        // fields are initialized at construction, so they are already non-null when passed in.
        headerLayout.setOnCloseButtonClickListener(closeClickListener);
        headerLayout.setOnDeviceInfoClickListener(deviceInfoClickListener);

        bodyLayout = view.findViewById(R.id.body_player_layout);
        bodyLayout.setOnVideoControlButtonClickListener(controlsListener);
        bodyLayout.setOnVideoPositionChangeListener(positionListener);

        // The footer gets no listeners; it only receives the title, subtitle and device.
        footerLayout = view.findViewById(R.id.footer_player_layout);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hide ActionBar
        showActionBar();

        // Video info is refreshed before the device is pushed. So when no video is current,
        // registerCard() runs first and the device is still set on whichever layouts exist.
        updateVideoInfo();

        // Read once so all three layouts receive the same device object.
        Device2 device = CurrentDeviceModelProvider.getInstance().getCurrentDevice();

        // Local copies keep each null check and the call that follows on a single read of the
        // field.
        HeaderPlayerLayout header = headerLayout;
        if (header != null) {
            header.setDevice(device);
        }

        BodyPlayerLayout body = bodyLayout;
        if (body != null) {
            body.setDevice(device);
        }

        FooterPlayerLayout footer = footerLayout;
        if (footer != null) {
            footer.setDevice(device);
        }
    }

    /**
     * Pulls the current video from CurrentVideoModel, copies its image URL into the body, and
     * copies its title and subtitle into the footer. With no current video it touches no view and
     * calls registerCard() instead. Called from onResume and refresh().
     */
    private void updateVideoInfo() {
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();
        Logger.d(LOG_TAG, "updateUIForVideo current video = " + currentVideo + " body " +
                "player layout = " + bodyLayout);

        if(currentVideo != null) {
            BodyPlayerLayout body = bodyLayout;
            if (body != null) {
                body.loadImageUrl(currentVideo.getImageURL());
            }

            FooterPlayerLayout footer = footerLayout;
            if (footer != null) {
                footer.setTitle(currentVideo.getTitle());
                footer.setSubTitle(currentVideo.getSubtitle());
            }
        }
        else {
            // No video to show: this takes the same path as the close button.
            registerCard();
        }
    }

    /**
     * The current video and its playback position are both read from CurrentVideoModel at click
     * time, so the device list is opened for whatever is playing at that moment.
     */
    private final View.OnClickListener deviceInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerCardContract.Presenter controller = getController();
            Logger.d(LOG_TAG, "Device info clicked - controller = " + controller);
            if (controller != null) {
                controller.showDeviceList(CurrentVideoModel.getInstance().getCurrentVideo(),
                                          CurrentVideoModel.getInstance().getCurrentVideoPosition());
            }
        }
    };

    /**
     * Closing does not call the presenter; it only calls registerCard().
     */
    private final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.d(LOG_TAG, "Close Button clicked");
            registerCard();
        }
    };

    /**
     * Each control maps one-to-one to a presenter call, with pause going to pauseVideo and stop to
     * stopVideo. When getController() returns null the action is dropped silently.
     */
    private PlayerControlsView.VideoControlListener controlsListener = new PlayerControlsView.VideoControlListener() {
        @Override
        public void play() {
            PlayerCardContract.Presenter controller = getController();
            if (controller != null) {
                controller.play();
            }
        }

        @Override
        public void pause() {
            PlayerCardContract.Presenter controller = getController();
            if (controller != null) {
                controller.pauseVideo();
            }
        }

        @Override
        public void seekTo(long position) {
            PlayerCardContract.Presenter controller = getController();
            if (controller != null) {
                controller.seekTo(position);
            }
        }

        @Override
        public void toggleClosedCaptions(boolean enableCaptions) {
            PlayerCardContract.Presenter controller = getController();
            if (controller != null) {
                controller.setCaptionsEnabled(enableCaptions);
            }
        }

        @Override
        public void stop() {
            PlayerCardContract.Presenter controller = getController();
            if (controller != null) {
                controller.stopVideo();
            }
        }
    };

    /**
     * Seek bar drags reach the same presenter seekTo as the controls' seekTo, so both paths end in
     * one call.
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

    // Fragment

    @Override
    public void refresh() {
        // Re-reads only the current video; the device shown on the layouts is refreshed only in
        // onResume.
        updateVideoInfo();
    }

    // Player Card Contract

    @Override
    public void updateAdProgress(long extCurrentPositionInMillis, long extTotalDurationInMillis) {
        // no-op
    }

    @Override
    public void updatePlaybackStatus(long extCurrentPositionInMillis, long extTotalDurationInMillis) {
        // no-op
    }

    @Override
    public void showPausedByUser() {
        // no-op
    }

    @Override
    public void showLoading() {
        // no-op
    }

    /**
     * A null message is ignored. Otherwise only the body layout is updated, and the message's
     * image URL is just logged.
     */
    @Override
    public void updateVideoStatus(VideoStatusMessage videoStatusMessage) {
        if (videoStatusMessage != null) {

            Logger.d(LOG_TAG, "updateStatus - imageURL " + videoStatusMessage.getImageURL());

            BodyPlayerLayout body = bodyLayout;
            if (body != null) {
                body.updateStatus(videoStatusMessage);
            }
        }
    }

    @Override
    public void showActionBar() {
        // Casts the host to AppCompatActivity, so this fragment must be hosted by one. Despite the
        // method name, the call hides the support action bar.
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        activity.getSupportActionBar().hide();
    }
}
