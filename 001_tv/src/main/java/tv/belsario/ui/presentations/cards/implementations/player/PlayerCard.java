/*
 * Runs a retained card fragment that shows the video held by CurrentVideoModel, with its poster,
 * title and target device, plus playback controls whose actions go to the presenter returned by
 * getController. The presenter pushes state back through the PlayerView methods. These swap the
 * visible overlays and record the result in playbackState, which the tint tap handler and
 * updateSeekBar read. onResume resets that field to UNKNOWN and reloads the video, so the next
 * playback or ad update redraws its layout. Rewind, seek bar drags and the device list all work in
 * seek bar progress units.
 */
package tv.belsario.ui.presentations.cards.implementations.player;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import playback.PlaybackState;
import tv.belsario.R;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.core.VideoInfo;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.cards.base.BaseCardFragment;
import tv.belsario.ui.presentations.views.BelsarioCompanionCardView;
import tv.belsario.ui.presentations.views.BelsarioImageView;
import tv.belsario.ui.presentations.views.BelsarioProgressSpinner;
import tv.belsario.ui.presentations.views.BelsarioVideoSeekBar;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;

/**
 * PlayerCard shows a video along with controls to cast or stop the video
 * 
 */
public class PlayerCard extends BaseCardFragment<PlayerCardContract.Presenter> implements BelsarioVideoSeekBar.SeekCallback, PlayerCardContract.PlayerView {
    private static final String TAG = "c";

    /**
     * Alpha of the tint layer over the poster while loading or showing an ad; the playing and
     * user-paused states set it to 0 so the poster is untinted.
     */
    private static final float TINT_LAYER_ALPHA = 0.45f;
    /**
     * Alpha given to disabled controls and to the seek bar during ads; re-enabled controls get
     * MAX_ALPHA.
     */
    private static final float DISABLED_ALPHA = 0.6f;
    private static final float MAX_ALPHA = 1.0f;

    /**
     * Captured once in onCreate from CurrentDeviceModelProvider and kept across view recreation
     * because the instance is retained; onCreateView shows its friendly name only when it is
     * non-null.
     */
    private Device2 device;
    /**
     * Starts as an empty VideoInfo and is replaced by a copy of the current video on each
     * successful refresh; it is what the device list receives, and one of the two sources
     * updatePlaybackStatus checks for live mode.
     */
    private VideoInfo videoInfo;

    private ImageView posterView;
    private TextView titleView;
    private View tintView;
    private ImageView belsarioIconView;

    private RelativeLayout loadingContainer;

    private ViewGroup adsContainer;
    private TextView adProgressTextView;
    private BelsarioProgressSpinner adProgressBar;
    private BelsarioCompanionCardView companionBanner;

    private BelsarioVideoSeekBar seekBar;

    private LinearLayout controllerGroup;
    private BelsarioImageView rewindButton;
    private BelsarioImageView playButton;
    private BelsarioImageView pauseButton;
    private BelsarioImageView stopButton;

    /**
     * Last UI state the card drew; volatile so a write on one thread is seen by reads on another.
     * Reset to UNKNOWN in onResume, set by showAdState, showLoading, showPausedByUser and
     * updatePlaybackStatus, and read to decide whether a state's layout must be redrawn.
     */
    private volatile PlaybackState playbackState;

    /**
     * Opens the device list with the video copy and the seek bar's current progress, falling back
     * to 0 when the views do not exist yet; attached to the device name, the tap-to-change text
     * and the cast icon.
     */
    private OnClickListener deviceListClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.d(TAG, "Showing device list");
            long playedPosition = 0;
            if (seekBar != null) {
                playedPosition = ((ProgressBar) seekBar.seekBar).getProgress();
            }
            PlayerCardContract.Presenter controller = getController();
            if (controller != null) {
                controller.showDeviceList(videoInfo, playedPosition);
            }
        }

    };

    /**
     * Shared by the four control buttons and dispatched by view id; the play and pause branches
     * change the UI before calling the presenter, so the card switches layout even when no
     * presenter is attached.
     */
    private OnClickListener controlsClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            PlayerCardContract.Presenter controller = getController();

            int id = v.getId();

            if (id == R.id.vzb_player_playButton) {
                showPlayingState();
                if (controller != null)
                    controller.play();
            } else if (id == R.id.vzb_player_pauseButton) {
                showPausedByUser();
                if (controller != null)
                    controller.pauseVideo();
            } else if (id == R.id.vzb_player_stopButton) {
                // Stop leaves the UI unchanged here; any change has to arrive through the
                // PlayerView callbacks.
                if (controller != null)
                    controller.stopVideo();
            } else if (id == R.id.vzb_player_rewindButton) {
                rewind();
            }

            // Runs for every button tap, whether or not a presenter is attached; onCreateView
            // enables haptic feedback on each control.
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }

    };

    public PlayerCard() { }

    /**
     * Called from onResume before refresh; with no current device it hands off to registerCard,
     * the same step refresh takes when no video is being cast.
     */
    private void ensureDeviceSelected() {
        if (getCurrentDevice() == null) {
            Logger.w(TAG, "Selected device is null, finishing...");
            registerCard();
        }
    }

    /**
     * Walks the view tree depth-first and changes only leaf views, so containers keep their own
     * enabled state and alpha. The stop button is always skipped, which keeps stopping available
     * while loading or during an ad. Example: disabling controllerGroup dims play, pause and
     * rewind to 0.6 but leaves stop at full alpha.
     */
    private void setControlsEnabled(View view, boolean jEnabled) {
        if (view instanceof ViewGroup) {
            for (int iChild = 0; iChild < ((ViewGroup) view).getChildCount(); iChild++) {
                View child = ((ViewGroup)view).getChildAt(iChild);
                setControlsEnabled(child, jEnabled);
            }
        } else {
            if (view.getId() != R.id.vzb_player_stopButton) {
                view.setEnabled(jEnabled);
                view.setAlpha(jEnabled ? MAX_ALPHA : DISABLED_ALPHA);
            }
        }

    }

    ////////////////////////////////////////////////////////////////
    // UI UPDATES
    ////////////////////////////////////////////////////////////////

    private void showLoadingState() {

        // Called only from onViewCreated. Unlike showLoading, it collapses the seek bar, fades it
        // to 0.1 and leaves playbackState untouched, so onResume's UNKNOWN stays in place.
        tintView.setAlpha(TINT_LAYER_ALPHA);
        loadingContainer.setVisibility(View.VISIBLE);
        adsContainer.setVisibility(View.GONE);
        belsarioIconView.setVisibility(View.GONE);

        seekBar.collapse(false);
        seekBar.setAlpha(.1f);
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        setControlsEnabled(this.controllerGroup, false);
    }

    private void showAdState() {

        // Entered from updateAdProgress whenever the state is not already PAUSED_BY_AD. Setting
        // that state at the end means later ad ticks only update the ad progress views instead of
        // redrawing the layout.
        tintView.setAlpha(TINT_LAYER_ALPHA);
        loadingContainer.setVisibility(View.GONE);
        adsContainer.setVisibility(View.VISIBLE);
        belsarioIconView.setVisibility(View.GONE);

        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);

        seekBar.dim();
        seekBar.setAlpha(DISABLED_ALPHA);
        seekBar.setClickable(false);
        setControlsEnabled(this.controllerGroup, false);

        playbackState = PlaybackState.PAUSED_BY_AD;

    }

    private void showPlayingState() {

        // Used by the play button and by the first playback update after any other state. It
        // re-enables the controls and clears the companion banner but never sets playbackState:
        // updatePlaybackStatus sets it afterwards, and the play button path leaves it as it was.
        tintView.setAlpha(0.0f);
        loadingContainer.setVisibility(View.GONE);
        adsContainer.setVisibility(View.GONE);
        belsarioIconView.setVisibility(View.GONE);

        companionBanner.clear();

        seekBar.setAlpha(MAX_ALPHA);
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        setControlsEnabled(this.controllerGroup, true);

    }

    private void updateSeekBar(long position, long duration) {

        // Runs from updatePlaybackStatus before playbackState becomes PLAYING, so the first update
        // after any other state calls collapse(true), and later updates leave expansion to the
        // tint tap handler.
        if (playbackState != PlaybackState.PLAYING) {
            seekBar.collapse(true);
        }

        // seek mode
        seekBar.setMode(0);

        // Position and duration are narrowed to int for the seek bar; its progress is later read
        // back as the position for rewinding and for the device list.
        seekBar.updateProgress((int)position, (int)duration);

    }

    private void showLiveState() {

        // live mode
        seekBar.setMode(1);
        // Live streams keep the seek bar collapsed and disable rewind; the tint tap handler
        // returns early in this mode, so the bar cannot be expanded again by tapping.
        seekBar.collapse(false);

        setControlsEnabled(this.rewindButton, false);

    }

    private void rewind() {

        // Steps back 30,000 progress units from the current seek bar progress, clamped at 0, then
        // expands the seek bar. Example: progress 95,000 seeks to 65,000; progress 20,000 gives
        // -10,000, which becomes 0.
        if (seekBar != null) {
            long rewindPosition = ((ProgressBar)seekBar.seekBar).getProgress() - 1000 * 30;
            rewindPosition = Math.max(rewindPosition, 0);

            notifySeek(rewindPosition);

            seekBar.expand();
        }
    }

    private void notifySeek(long seekTime) {
        // Seek requests from both the rewind button and the seek bar callback pass through here
        // and are dropped when no presenter is attached.
        PlayerCardContract.Presenter controller = getController();
        if (controller != null) {
            controller.seekTo(seekTime);
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here rather than on each resume, so the device name shown in onCreateView
        // reflects the device at creation time.
        device = CurrentDeviceModelProvider.getInstance().getCurrentDevice();
        videoInfo = new VideoInfo();
        // Retains this fragment across configuration changes, so device and videoInfo persist
        // while onCreateView rebuilds the views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView;

        rootView = inflater.inflate(R.layout.vzb_fragment_player, container, false);
        posterView = rootView.findViewById(R.id.vzb_player_posterView);
        titleView = rootView.findViewById(R.id.vzb_player_titleTextView);
        tintView = rootView.findViewById(R.id.vzb_player_backgroundTintView);
        // Taps on the poster area toggle the seek bar only while PLAYING and outside live mode; in
        // the loading, ad and paused states a tap does nothing.
        tintView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // live mode
                if (seekBar.getMode() == BelsarioVideoSeekBar.MODE_LIVE) {
                    return;
                }

                if ((playbackState == PlaybackState.PLAYING) && !seekBar.isExpanded()) {
                    seekBar.expand();
                } else if ((playbackState == PlaybackState.PLAYING) && seekBar.isExpanded()) {
                    seekBar.collapse(true);
                }

            }
        });
        belsarioIconView = rootView.findViewById(R.id.vzb_player_belsarioIconView);

        adsContainer = rootView.findViewById(R.id.vzb_player_adsContainer);
        adProgressTextView = rootView.findViewById(R.id.vzb_player_adProgressTextView);
        adProgressBar = rootView.findViewById(R.id.vzb_player_adProgressbar);
        companionBanner = rootView.findViewById(R.id.playerCard_companionBanner);

        loadingContainer = rootView.findViewById(R.id.vzb_player_loadingContainer);

        seekBar = rootView.findViewById(R.id.vzb_player_seekBar);
        seekBar.setCallback(this);

        controllerGroup = rootView.findViewById(R.id.vzb_player_controllerGroup);

        playButton = rootView.findViewById(R.id.vzb_player_playButton);
        pauseButton = rootView.findViewById(R.id.vzb_player_pauseButton);
        rewindButton = rootView.findViewById(R.id.vzb_player_rewindButton);
        stopButton = rootView.findViewById(R.id.vzb_player_stopButton);

        BelsarioImageView controls[] = new BelsarioImageView[4];
        controls[0] = playButton;
        controls[1] = pauseButton;
        controls[2] = stopButton;
        controls[3] = rewindButton;

        // All four buttons share one listener, which performs the haptic feedback after each tap.
        for (BelsarioImageView control : controls) {
            control.setHapticFeedbackEnabled(true);
            control.setOnClickListener(controlsClickListener);
        }

        // The device name row is filled and made clickable only when onCreate captured a device;
        // the tap-to-change text and cast icon always open the device list.
        if (device != null) {
            TextView deviceFriendlyNameTextView = rootView.findViewById(R.id.vzb_player_deviceFriendlyNameTextView);
            deviceFriendlyNameTextView.setText(String.format(getString(R.string.vzb_player_device_details), device.friendlyName));
            deviceFriendlyNameTextView.setOnClickListener(deviceListClickListener);
        }

        final TextView changeTextView = rootView.findViewById(R.id.vzb_player_tapToChangeTextView);
        changeTextView.setOnClickListener(deviceListClickListener);
        final ImageView castIconView = rootView.findViewById(R.id.vzb_player_castIconView);
        castIconView.setOnClickListener(deviceListClickListener);

        boolean isTabletLandscape = ViewUtils.isTablet(getActivity()) && ViewUtils.isLandscape(getActivity());

        // On tablets in landscape the cast icon is swapped for an icon chosen for the current
        // device; otherwise the layout's own icon stays.
        if (isTabletLandscape) {
            int casticonResource = ViewUtils.getDeviceIcon(getCurrentDevice());
            castIconView.setImageResource(casticonResource);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views start in the loading layout until the presenter reports a state.
        showLoadingState();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // UNKNOWN matches neither PLAYING nor PAUSED_BY_AD, so the next playback or ad update is
        // guaranteed to redraw its layout.
        playbackState = PlaybackState.UNKNOWN;
        ensureDeviceSelected();
        refresh();
    }

    public void refresh(){
        // Reloads the poster, title and seek bar mode from CurrentVideoModel; with no current
        // video it hands off to registerCard instead.
        VideoInfo videoBeingCast = CurrentVideoModel.getInstance().getCurrentVideo();
        if (videoBeingCast != null) {
            Logger.d(TAG, "In SetPosterAndTitle - videoInfo = " + videoBeingCast.toString());

            // Show poster image
            final String imageUrl = videoBeingCast.getImageURL();
            ViewUtils.loadImageInto(posterView, imageUrl);

            boolean isImageColored = ViewUtils.resolveThemeBoolean(getActivity(), R.attr.vzb_isPlayerCardImageColored);

            // When the theme attribute is false, a colour matrix with saturation 0 draws the
            // poster in greyscale.
            if (!isImageColored) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                posterView.setColorFilter(filter);
            }

            // Set the title in the UI
            String title = videoBeingCast.getTitle();
            Logger.d(TAG, "Title = " + title);
            titleView.setText(title);

            // live mode (1) or seek mode (0)
            seekBar.setMode(videoBeingCast.isLive() ? 1 : 0);

            // copy of the video passed on when showing the device list
            videoInfo = videoBeingCast.copy();

        } else {
            Logger.w(TAG, "In SetPosterAndTitle - videoInfo is null, finishing...");
            registerCard();
        }
    }

    @Override
    public void showLoading() {
        // Loading state driven by the presenter: it dims the seek bar rather than collapsing it
        // and records LOADING, so the next playback or ad update redraws its own layout.
        tintView.setAlpha(TINT_LAYER_ALPHA);
        loadingContainer.setVisibility(View.VISIBLE);
        adsContainer.setVisibility(View.GONE);
        belsarioIconView.setVisibility(View.GONE);

        seekBar.dim();
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        setControlsEnabled(this.controllerGroup, false);

        playbackState = PlaybackState.LOADING;
    }

    @Override
    public void updateVideoStatus(VideoStatusMessage message) {

    }

    @Override
    public void showPausedByUser() {
        // Leaves the controls enabled and the seek bar as it was, swapping only the overlays, the
        // icon and play/pause. The pause button also calls this directly before the presenter is
        // told.
        tintView.setAlpha(0.0f);
        loadingContainer.setVisibility(View.GONE);
        adsContainer.setVisibility(View.GONE);

        belsarioIconView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.GONE);

        playbackState = PlaybackState.PAUSED_BY_USER;
    }

    @Override
    public void updateAdProgress(long position, long duration) {

        // Only the first ad tick after another state redraws the ad layout, because showAdState
        // records PAUSED_BY_AD.
        if (playbackState != PlaybackState.PAUSED_BY_AD) {
            showAdState();
        }

        // Position and duration might be invalid values at times
        if ((duration <= 0) || (position <= 0) || (position > duration)) {

            // Zero, negative or out-of-range values make the spinner indeterminate with a plain
            // label; for example, position 0, or position 40,000 with duration 30,000.
            adProgressBar.setIndeterminate(true);

            adProgressTextView.setText("Ad");

            return;
        }

        adProgressBar.setIndeterminate(false);

        adProgressBar.setProgressAnimated((int) position, (int) duration);
        // Shows the remaining ad time: position 5,000 of duration 30,000 passes 25,000 to
        // getDisplayTimeText.
        adProgressTextView.setText("Ad\n" + StringUtils.getDisplayTimeText((int) (duration - position)));
    }

    @Override
    public void updatePlaybackStatus(long position, long duration) {

        Logger.d(TAG, "updatePlaybackStatus(): " + playbackState);

        // Redraws the playing layout only on the first update after a different state. This
        // includes the play-button path, which never sets PLAYING itself.
        if (playbackState != PlaybackState.PLAYING) {
            showPlayingState();
        }

        // Live mode applies if either the current video or the copy kept in videoInfo says so, so
        // it still holds when CurrentVideoModel has no video.
        if ((CurrentVideoModel.getInstance().getCurrentVideo() != null
                && CurrentVideoModel.getInstance().getCurrentVideo().isLive()) || videoInfo.isLive()) {
            showLiveState();
        } else {
            updateSeekBar(position, duration);
        }

        // Set after the seek bar update so that updateSeekBar still sees the previous state on the
        // first update.
        playbackState = PlaybackState.PLAYING;
    }

    @Override
    public void onPositionSelected(int position) {
        // Seek bar callback for a position the user picked, forwarded unchanged.
        notifySeek(position);
    }
}
