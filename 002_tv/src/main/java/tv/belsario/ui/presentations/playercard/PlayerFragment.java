/*
 * Full player screen for a remote playback session: it shows the current video's poster and title,
 * a seek bar, play/pause/stop/rewind buttons and ad and loading overlays. Button taps, seek bar
 * moves and device-list taps go to the PlaybackController from getController. Playback events come
 * back through onLoading, onAdProgress, onPlaybackProgress and onPausedByUser, each of which
 * switches the visible overlay and records a new playerState. That field lets the progress
 * callbacks redraw their overlay only on a state change, and onResume resets it to UNKNOWN so the
 * first callback after resuming always redraws.
 */
package tv.belsario.ui.presentations.playercard;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.device.control.core.playback.state.PlayerState;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.state.connection.CurrentDeviceModelFactory;
import tv.belsario.session.CurrentVideoModel;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.fragments.BaseFragment;
import tv.belsario.ui.presentations.views.BelsarioCompanionCardView;
import tv.belsario.ui.presentations.views.BelsarioImageView;
import tv.belsario.ui.presentations.views.BelsarioProgressSpinner;
import tv.belsario.ui.presentations.views.BelsarioVideoSeekBar;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;
import tv.belsario.video.VideoInfo;

/**
 * Displays belsario player controller that lets you pause, play and stop video
 */
public class PlayerFragment extends BaseFragment<PlayerCardContract.PlaybackController> implements PlayerCardContract.ErrorLayout, BelsarioVideoSeekBar.SeekCallback {

    private static final String TAG = PlayerFragment.class.getSimpleName();

    /**
     * Alpha values
     */
    private final float DIM_ALPHA = 0.45f;
    /**
     * DIM_ALPHA above tints the background during loading and ads; DISABLED_ALPHA is set on
     * disabled buttons and on the seek bar during ads.
     */
    private final float FULL_ALPHA = 1.0f;
    private final float DISABLED_ALPHA = 0.6f;

    /**
     * Views
     */
    private TextView titleView;
    private ImageView posterView;
    private View backgroundTintView;
    private ImageView belsarioIconView;
    private RelativeLayout loadingContainer;
    private ViewGroup adsContainer;
    private TextView adProgressText;
    private BelsarioProgressSpinner adProgressSpinner;
    private BelsarioCompanionCardView companionCard;
    private BelsarioVideoSeekBar seekBar;
    private LinearLayout controllerGroup;
    private BelsarioImageView rewindButton;
    private BelsarioImageView playButton;
    private BelsarioImageView pauseButton;
    private BelsarioImageView stopButton;

    /**
     * Last state this view was drawn for: onResume resets it, and onLoading, showAdState,
     * onPausedByUser and onPlaybackProgress each set it; the background tap handler also reads it.
     */
    private volatile PlayerState playerState;

    /**
     * deviceInfo is captured once in onCreate; videoInfo starts empty so videoInfo.isLive() can be
     * called before the first updateVideoInfo, then holds a copy of the current video.
     */
    private DeviceInstance deviceInfo;
    private VideoInfo videoInfo;

    private View.OnClickListener deviceListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.d(TAG, "Showing device list");
            // Progress falls back to 0 when there is no seek bar; otherwise the inner seek bar's
            // raw progress is sent together with the stored videoInfo copy.
            long progress = 0;
            if (null != seekBar) {
                progress = seekBar.seekBar.getProgress();
            }
            PlayerCardContract.PlaybackController controller = getController();
            if (null != controller) {
                controller.showDeviceList(videoInfo, progress);
            }
        }
    };

    private View.OnClickListener controlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlayerCardContract.PlaybackController controller = getController();
            int id = v.getId();
            // The view switches to its playing or paused look before the controller is told, so
            // the UI changes even with no controller; stop only calls the controller and rewind
            // seeks through seekTo.
            if (id == R.id.vzb_player_playButton) {
                showPlayingState();
                if (null != controller) {
                    controller.play();
                }
            } else if (id == R.id.vzb_player_pauseButton) {
                onPausedByUser();
                if (null != controller) {
                    controller.pause();
                }
            }  else if (id == R.id.vzb_player_stopButton) {
                if (null != controller) {
                    controller.stop();
                }
            } else if (id == R.id.vzb_player_rewindButton) {
                rewind();
            }
            // Haptic feedback fires on every click, whether or not a controller handled it.
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceInfo = CurrentDeviceModelFactory.getInstance().getDevice();
        videoInfo = new VideoInfo();
        // Retained so these fields survive activity recreation instead of being rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstance) {

        View contentView = inflater.inflate(R.layout.vzb_fragment_player, container, false);
        posterView = contentView.findViewById(R.id.vzb_player_posterView);
        titleView = contentView.findViewById(R.id.vzb_player_titleTextView);
        backgroundTintView = contentView.findViewById(R.id.vzb_player_backgroundTintView);
        backgroundTintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // mode 1 is live
                if (seekBar.getMode() == 1) {
                    return;
                }
                // Past the live check, taps while PLAYING alternate between showing the seek bar
                // controls and collapsing them; in any other state they are ignored.
                if (playerState == PlayerState.PLAYING && !seekBar.isExpanded()) {
                    seekBar.showControls();
                } else if (playerState == PlayerState.PLAYING && seekBar.isExpanded()) {
                    seekBar.collapse(true);
                }
            }
        });

        belsarioIconView = contentView.findViewById(R.id.vzb_player_belsarioIconView);

        adsContainer = contentView.findViewById(R.id.vzb_player_adsContainer);

        adProgressText = contentView.findViewById(R.id.vzb_player_adProgressTextView);

        adProgressSpinner = contentView.findViewById(R.id.vzb_player_adProgressbar);

        companionCard = contentView.findViewById(R.id.playerCard_companionBanner);

        loadingContainer = contentView.findViewById(R.id.vzb_player_loadingContainer);

        seekBar = contentView.findViewById(R.id.vzb_player_seekBar);
        seekBar.setCallback(this);

        controllerGroup = contentView.findViewById(R.id.vzb_player_controllerGroup);

        playButton = contentView.findViewById(R.id.vzb_player_playButton);
        pauseButton = contentView.findViewById(R.id.vzb_player_pauseButton);
        rewindButton = contentView.findViewById(R.id.vzb_player_rewindButton);
        stopButton = contentView.findViewById(R.id.vzb_player_stopButton);

        // All four buttons share controlClickListener, which tells them apart by view id.
        for (BelsarioImageView button : new BelsarioImageView[]{playButton, pauseButton, stopButton, rewindButton}) {
            button.setHapticFeedbackEnabled(true);
            button.setOnClickListener(controlClickListener);
        }

        // The friendly-name label is filled and made clickable only when onCreate found a device;
        // the tap-to-change text and cast icon open the device list either way.
        if (this.deviceInfo != null) {
            TextView textView = contentView.findViewById(R.id.vzb_player_deviceFriendlyNameTextView);
            textView.setText(String.format(getString(R.string.vzb_player_device_details), deviceInfo.friendlyName));
            textView.setOnClickListener(deviceListClickListener);
        }

        TextView tapToChangeText = contentView.findViewById(R.id.vzb_player_tapToChangeTextView);
        tapToChangeText.setOnClickListener(deviceListClickListener);

        ImageView castIcon = contentView.findViewById(R.id.vzb_player_castIconView);
        castIcon.setOnClickListener(deviceListClickListener);

        // On tablets in landscape the cast icon is replaced with an icon chosen from the primary
        // config.
        if (ViewUtils.isTablet(getActivity()) && ViewUtils.isLandscape(getActivity())) {
            castIcon.setImageResource(ViewUtils.getDeviceIcon(getPrimaryConfig()));
        }

        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Puts the screen into its initial waiting look before any playback callback arrives.
        getActionBar();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting to UNKNOWN makes the next onAdProgress or onPlaybackProgress see a state
        // change and redraw its overlay.
        playerState = PlayerState.UNKNOWN;
        checkDevice();

        updateVideoInfo();
    }

    private void checkDevice() {
        // With no primary config the fragment calls registerFragment; the return ends only this
        // method, and onResume goes on to updateVideoInfo.
        if (getPrimaryConfig() == null) {
            Logger.w(TAG, "Selected device is null, finishing...");
            registerFragment();
            return;
        }
    }

    @Override
    public void updateVideoInfo() {
        VideoInfo info = CurrentVideoModel.getInstance().getCurrentVideo();
        if (null != info) {
            Logger.d(TAG, "In SetPosterAndTitle - videoInfo = " + info.toString());
            String posterUrl = info.getImageUrl();

            ViewUtils.loadImageInto(posterView, posterUrl);

            // When the theme attribute is false the poster is drawn in grayscale through a
            // zero-saturation color matrix.
            if (!ViewUtils.resolveThemeBoolean(getActivity(), R.attr.vzb_isPlayerCardImageColored)) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                posterView.setColorFilter(filter);
            }

            Logger.d(TAG, "Title = " + info.getTitle());
            titleView.setText(info.getTitle());

            // seek bar mode: 1 for live, 0 for on-demand
            seekBar.setMode(info.isLive() ? 1 : 0);

            // A copy is stored so later checks such as onPlaybackProgress read this snapshot
            // rather than the model's object.
            videoInfo = info.copy();
        } else {
            Logger.w(TAG, "In SetPosterAndTitle - videoInfo is null, finishing...");
            registerFragment();
            return;
        }
    }

    // enables/disables single view/ViewGroup
    private void setChildrenEnabled(View view, boolean enabled) {

        // Recurses through groups and changes only leaf views, so the groups themselves stay
        // enabled; the stop button is always skipped and stays usable during loading and ads.
        // Disabled leaves get DISABLED_ALPHA, enabled ones go back to 1.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                View child = viewGroup.getChildAt(i);
                setChildrenEnabled(child, enabled);
            }
        } else if (view.getId() != R.id.vzb_player_stopButton) {
            view.setEnabled(enabled);
            view.setAlpha(enabled ? 1 : DISABLED_ALPHA);
        }
    }

    private void getActionBar() {
        // Dimmed background, loading spinner, seek bar collapsed via collapse(false) and nearly
        // transparent at 0.1, pause shown instead of play, and all controls but stop disabled;
        // playerState is left alone.
        backgroundTintView.setAlpha(DIM_ALPHA);
        loadingContainer.setVisibility(View.VISIBLE);
        adsContainer.setVisibility(View.GONE);
        belsarioIconView.setVisibility(View.GONE);
        seekBar.collapse(false);
        seekBar.setAlpha(0.1f);
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        setChildrenEnabled(controllerGroup, false);
    }

    @Override
    public void onLoading() {
        // Same overlay as the initial look, but the seek bar is dimmed with dim() instead of
        // collapsed, and the state becomes LOADING.
        backgroundTintView.setAlpha(DIM_ALPHA);
        loadingContainer.setVisibility(View.VISIBLE);
        adsContainer.setVisibility(View.GONE);
        belsarioIconView.setVisibility(View.GONE);
        seekBar.dim();
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        setChildrenEnabled(controllerGroup, false);
        playerState = PlayerState.LOADING;
    }

    @Override
    public void updateStatus(VideoStatusMessage message) {

    }

    private void showAdState() {
        // Called from onAdProgress only on a change into PAUSED_BY_AD; besides the overlay it
        // makes the seek bar unclickable and semi-transparent.
        backgroundTintView.setAlpha(DIM_ALPHA);
        loadingContainer.setVisibility(View.GONE);
        adsContainer.setVisibility(View.VISIBLE);
        belsarioIconView.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        seekBar.dim();
        seekBar.setAlpha(DISABLED_ALPHA);
        seekBar.setClickable(false);
        setChildrenEnabled(controllerGroup, Boolean.FALSE);
        playerState = PlayerState.PAUSED_BY_AD;
    }

    private void showPlayingState() {
        // Does not set playerState: onPlaybackProgress sets PLAYING after calling this, while a
        // play tap leaves the state as it was.
        backgroundTintView.setAlpha(0);
        loadingContainer.setVisibility(View.GONE);
        adsContainer.setVisibility(View.GONE);
        belsarioIconView.setVisibility(View.GONE);
        companionCard.reset();
        seekBar.setAlpha(1.0f);
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        setChildrenEnabled(controllerGroup, Boolean.TRUE);
    }

    private void updateSeekProgress(long currentTime, long mediaLength) {
        // playerState still holds the previous state, because onPlaybackProgress sets PLAYING only
        // after this returns, so the seek bar collapses on the first tick after loading, ads or a
        // pause.
        if (playerState != PlayerState.PLAYING) {
            seekBar.collapse(true);
        }
        seekBar.setMode(0);

        // Both values are cast to int, so values above Integer.MAX_VALUE wrap around.
        seekBar.updateProgress((int) currentTime, (int) mediaLength);
    }

    private void showLiveState() {
        // Live playback forces mode 1 and disables rewind; being a leaf, the button is disabled
        // directly and set to DISABLED_ALPHA.
        seekBar.setMode(1);
        seekBar.collapse(false);
        setChildrenEnabled(rewindButton, false);
    }

    @Override
    public void onPausedByUser() {
        // Swaps pause for play and shows the icon without touching the enabled state of the other
        // controls.
        backgroundTintView.setAlpha(0);
        loadingContainer.setVisibility(View.GONE);
        adsContainer.setVisibility(View.GONE);
        belsarioIconView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);
        playerState = PlayerState.PAUSED_BY_USER;

    }

    @Override
    public void onAdProgress(long currentTime, long mediaLength) {
        // The ad overlay is drawn once on entering the ad state; later ticks only update progress.
        if (playerState != PlayerState.PAUSED_BY_AD) {
            showAdState();
        }

        // A length of 0 or less, a time of 0 or less, or a time past the end gives an
        // indeterminate spinner; otherwise time 10 of 30 fills the spinner to 10/30 and shows the
        // display text for 20 remaining.
        if (mediaLength <= 0 || currentTime <=0 || currentTime > mediaLength) {
            adProgressSpinner.setIndeterminate(true);
            adProgressText.setText("Ad");
        } else {
            adProgressSpinner.setIndeterminate(false);
            adProgressSpinner.updateProgress((int) currentTime, (int) mediaLength);
            adProgressText.setText("Ad\n" + StringUtils.getDisplayTimeText(((int) (mediaLength - currentTime))));
        }
    }

    @Override
    public void onPlaybackProgress(long currentTime, long mediaLength) {
        Logger.d(TAG, "updatePlaybackStatus(): " + playerState);
        if (playerState != PlayerState.PLAYING) {
            showPlayingState();
        }
        // Treated as live if either the model's current video or the stored copy says so; live
        // ticks never update seek progress.
        boolean isLive = CurrentVideoModel.getInstance().getCurrentVideo() != null &&
                CurrentVideoModel.getInstance().getCurrentVideo().isLive();
        if (isLive || videoInfo.isLive()) {
            showLiveState();
        } else {
            updateSeekProgress(currentTime, mediaLength);
        }

        playerState = PlayerState.PLAYING;
    }

    private void rewind(){
        if(null!=seekBar){
            // Steps back 30000 progress units, clamped at 0: progress 45000 seeks to 15000,
            // progress 10000 seeks to 0; the seek bar controls are then shown.
            seekTo((long)Math.max(seekBar.seekBar.getProgress() - 30000, 0));
            seekBar.showControls();
        }
    }

    private void seekTo(long to) {
        PlayerCardContract.PlaybackController controller = getController();
        if (null != controller) {
            controller.seekTo(to);
        }
    }

    @Override
    public void onPositionSelected(int to) {
        seekTo(to);
    }
}
