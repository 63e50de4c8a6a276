package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.devices.state.device.CurrentDeviceModelFactory;
import tv.belsario.devices.state.video.CurrentVideoModel;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/**
 * UI component displaying controls during video playback.
 *
 */
public class PlayerControlsView extends FrameLayout implements VideoStatusListener {
    /*
        ***********************************************************************************
        * Constants
        ***********************************************************************************
     */

    private static final String LOG_TAG = "PlayerControlsView";

    /**
     * Amount each rewind or forward click moves the requested position, in milliseconds: 30 * 1000
     * = 30000, so a position of 45000 rewinds to 15000.
     */
    private static final long SKIP_INTERVAL_MS = 30 * 1000;
    /**
     * Declared with the same value as SKIP_INTERVAL_MS, but the click listeners only read
     * SKIP_INTERVAL_MS.
     */
    private static final long SEEK_INTERVAL_MS = 30 * 1000;

    /*
        ***********************************************************************************
        * Public Types
        ***********************************************************************************
     */

    /**
     * Interface implemented to receive notification on interacting with the buttons in the
     * player controls view.
     */
    public interface VideoControlButtonListener {
        /**
         * Called before the view switches its own button to the play state, so the listener sees
         * the click first.
         */
        void onPauseClicked();
        void onPlayClicked();
        /**
         * The position passed is already clamped to the range from 0 to the last known duration.
         */
        void onSeekRequested(long videoPositionMs);
        void onStopClicked();
        /**
         * Receives the new state after the view has flipped it, so true means captions were just
         * turned on.
         */
        void onCaptionsToggled(boolean enabled);
    }

    /*
        ***********************************************************************************
        * Private Members
        ***********************************************************************************
     */

    private HashMap<Integer, BelsarioImageButton> buttonsById = new HashMap<>();

    /**
     * The four slots filled in order from the button array resource; the play/pause button sits
     * outside this array and is never hidden.
     */
    private BelsarioImageButton firstButton;
    private BelsarioImageButton secondButton;
    private BelsarioImageButton playPauseButton;
    private BelsarioImageButton thirdButton;
    private BelsarioImageButton fourthButton;

    /**
     * Theme overrides for the icons; a null value makes the code fall back to the SDK drawable
     * each time it is applied.
     */
    private Drawable playDrawable;
    private Drawable pauseDrawable;
    private Drawable stopDrawable;
    private Drawable rewindDrawable;
    private Drawable fastForwardDrawable;
    private Drawable closedCaptionsDrawable;

    private VideoControlButtonListener buttonListener;

    /**
     * Read only when a live stream is detected, where it decides whether play/pause stays
     * clickable.
     */
    private boolean disablePlayPauseForLive;
    /**
     * -1 means the theme gave no array, which resolves to the SDK default array.
     */
    private int buttonsArrayResId;
    private int ccButtonsArrayResId;
    /**
     * Starts at 0, which never equals a resolved ID, so the first refreshButtons call always
     * builds the buttons.
     */
    private int currentArrayResId;

    /**
     * Mirrors the CC button's checked state; the click listener toggles from this value rather
     * than reading the button.
     */
    private boolean closedCaptionsActive;

    /**
     * Volatile because status updates may arrive off the UI thread while click listeners read
     * position and duration here.
     */
    private volatile VideoStatusMessage videoStatus = new VideoStatusMessage();

    /*
        ***********************************************************************************
        * Lifecycle
        ***********************************************************************************
     */

    /**
     * Constructor
     *
     * @param context the context of the app.
     */
    public PlayerControlsView(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     *
     * @param context the context of the app.
     * @param attrs potential attributes specified in the layout tag.
     */
    public PlayerControlsView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_playerControlsViewStyle);
    }

    /**
     * Constructor
     *
     * @param context the context of the app.
     * @param attrs potential attributes specified in the layout tag.
     * @param defStyleAttr default style attribute resource.
     */
    public PlayerControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs, defStyleAttr, 0);
    }

    /*
        ***********************************************************************************
        * Initialization
        ***********************************************************************************
     */

    /**
     * Initializes the component.
     *
     * @param context the context of the app.
     * @param attrs potential attributes specified in the layout tag.
     * @param defStyleAttr default style attribute resource.
     * @param defStyleRes default style resource.
     */
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.vzb_view_player_controls, this);

        firstButton = findViewById(R.id.playerControls_button1);
        secondButton = findViewById(R.id.playerControls_button2);
        playPauseButton = findViewById(R.id.vzb_player_control_button_play_pause);
        thirdButton = findViewById(R.id.playerControls_button3);
        fourthButton = findViewById(R.id.playerControls_button4);

        readAttributes(context, attrs, defStyleAttr, defStyleRes);

        // Starts in the playing state, so the button shows pause until a status message says
        // otherwise.
        setPlaying(true);
    }

    /**
     * Reads the specified layout XML attributes and updates the component.
     *
     * @param context the context of the app.
     * @param attrs potential attributes specified in the layout tag.
     * @param defStyleAttr default style attribute resource.
     * @param defStyleRes default style resource.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.VZBPlayerControlsView, defStyleAttr, defStyleRes);

        // Reset before the loop so a theme lacking these attributes leaves the sentinel that
        // selects the SDK default.
        buttonsArrayResId = -1;
        ccButtonsArrayResId = -1;

        int indexCount = styledAttributes.getIndexCount();
        for (int attrIndex = 0; attrIndex < indexCount; attrIndex++) {
            int resId = styledAttributes.getIndex(attrIndex);
            // The loop goes over only the attributes actually set, so anything left unset keeps
            // its field default.
            if (R.styleable.VZBPlayerControlsView_vzb_playerControlButtons == resId) {
                buttonsArrayResId = styledAttributes.getResourceId(resId, -1);
            } else if (R.styleable.VZBPlayerControlsView_vzb_playerControlButtonsCCSupported == resId) {
                ccButtonsArrayResId = styledAttributes.getResourceId(resId, -1);
            } else if (R.styleable.VZBPlayerControlsView_vzb_playButtonDrawable == resId) {
                playDrawable = styledAttributes.getDrawable(resId);
            } else if (R.styleable.VZBPlayerControlsView_vzb_pauseButtonDrawable == resId) {
                pauseDrawable = styledAttributes.getDrawable(resId);
            } else if (R.styleable.VZBPlayerControlsView_vzb_stopButtonDrawable == resId) {
                stopDrawable = styledAttributes.getDrawable(resId);
            } else if (R.styleable.VZBPlayerControlsView_vzb_rewindButtonDrawable == resId) {
                rewindDrawable = styledAttributes.getDrawable(resId);
            } else if (R.styleable.VZBPlayerControlsView_vzb_fastForwardButtonDrawable == resId) {
                fastForwardDrawable = styledAttributes.getDrawable(resId);
            } else if (R.styleable.VZBPlayerControlsView_vzb_closedCaptionsButtonDrawable == resId) {
                closedCaptionsDrawable = styledAttributes.getDrawable(resId);
            } else if (R.styleable.VZBPlayerControlsView_vzb_disablePlayPauseButtonForLive == resId) {
                disablePlayPauseForLive = styledAttributes
                        .getBoolean(R.styleable.VZBPlayerControlsView_vzb_disablePlayPauseButtonForLive, false);
            }
        }
        // The TypedArray must be recycled after the last read; the drawables taken from it stay
        // valid afterwards.
        styledAttributes.recycle();

        // Buttons must exist before the CC and enable calls below, which look them up in
        // buttonsById.
        refreshButtons();

        setClosedCaptionsEnabled(false);
        updateButtonsEnabled(false);
        updateContentDescriptions();
    }

    /**
     * Refreshes the buttons displayed in the player controls.
     */
    private void refreshButtons() {
        // Passing null is fine because the device check ignores the message argument.
        int resId = resolveButtonsArrayResId(null);

        // Skips rebuilding on every status update unless the device's CC support changes which
        // array applies.
        if (resId != currentArrayResId) {
            currentArrayResId = resId;
            setupButtonsFromResourceArray(resId);
        }
    }

    /**
     * Sets the buttons displayed in the player controls based on the provided array resource ID.
     *
     * @param resId the ID of the array of buttons to display in the player controls.
     */
    private void setupButtonsFromResourceArray(int resId) {
        if (-1 == resId) {
            // Not defined in app, get the SDK's default button array
            resId = R.array.belsario_player_control_buttons_default;
        }

        final int[] playerControlButtonIds = loadButtonIds(resId);

        final BelsarioImageButton[] buttons = new BelsarioImageButton[]{
                firstButton,
                secondButton,
                thirdButton,
                fourthButton
        };

        // Cleared so buttons dropped from the new array are no longer reached by the enable and CC
        // updates.
        buttonsById.clear();

        for (int i = 0; i < buttons.length; i++) {
            // Slots past the end of a short array keep their previous image, listener and
            // visibility.
            if (i < playerControlButtonIds.length) {

                final int buttonId = playerControlButtonIds[i];
                final BelsarioImageButton button = buttons[i];

                // Empty button, hide
                if (R.id.vzb_player_control_button_empty == buttonId) {
                    // GONE rather than INVISIBLE, so the remaining buttons close the gap.
                    button.setVisibility(GONE);
                    button.setImageDrawable(null);
                    button.setOnClickListener(null);

                    // Forward 30 seconds button
                } else if (R.id.vzb_player_control_button_forward_30_seconds == buttonId) {
                    // Unlike the other kinds, this branch does not reassign the view's ID.
                    buttonsById.put(R.id.vzb_player_control_button_forward_30_seconds, button);

                    if (null != fastForwardDrawable) {
                        button.setImageDrawable(fastForwardDrawable);
                    } else {
                        button.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_ffwd));
                    }

                    button.setOnClickListener(forwardClickListener);
                    button.setVisibility(VISIBLE);

                    // Rewind 30 seconds button
                } else if (R.id.vzb_player_control_button_rewind_30_seconds == buttonId) {
                    buttonsById.put(R.id.vzb_player_control_button_rewind_30_seconds, button);
                    button.setId(R.id.vzb_player_control_button_rewind_30_seconds);

                    if (null != rewindDrawable) {
                        button.setImageDrawable(rewindDrawable);
                    } else {
                        button.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_rewind));
                    }

                    button.setOnClickListener(rewindClickListener);
                    button.setVisibility(VISIBLE);

                    // Stop button
                } else if (R.id.vzb_player_control_button_stop == buttonId) {
                    buttonsById.put(R.id.vzb_player_control_button_stop, button);
                    button.setId(R.id.vzb_player_control_button_stop);

                    if (null != stopDrawable) {
                        button.setImageDrawable(stopDrawable);
                    } else {
                        button.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_stop));
                    }

                    button.setOnClickListener(stopClickListener);
                    button.setVisibility(VISIBLE);

                    // CC button
                } else if (R.id.vzb_player_control_button_closed_captions == buttonId) {
                    buttonsById.put(R.id.vzb_player_control_button_closed_captions, button);
                    button.setId(R.id.vzb_player_control_button_closed_captions);

                    if (null != closedCaptionsDrawable) {
                        button.setImageDrawable(closedCaptionsDrawable);
                    } else {
                        button.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_closed_captions));
                    }

                    button.setOnClickListener(closedCaptionsClickListener);
                    // An ID that matches no known kind leaves the slot exactly as it was.
                    button.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Updates content descriptions for specified buttons to improve accessibility
     */
    private void updateContentDescriptions() {
        // Only the seek and stop buttons are covered; CC and play/pause set their descriptions
        // when their state changes.
        for (Integer buttonId : buttonsById.keySet()) {

            View view = buttonsById.get(buttonId);

            if (R.id.vzb_player_control_button_forward_30_seconds == buttonId) {
                view.setContentDescription(getResources().getString(R.string.vzb_accessibility_forward_30_seconds));

            } else if (R.id.vzb_player_control_button_rewind_30_seconds == buttonId) {
                view.setContentDescription(getResources().getString(R.string.vzb_accessibility_rewind_30_seconds));

            } else if (R.id.vzb_player_control_button_stop == buttonId) {
                view.setContentDescription(getResources().getString(R.string.vzb_accessibility_stop));
            }
        }
    }

    /**
     * Gets the array resource ID based on the device model
     *
     * @param videoStatusMessage video status message that contains video info
     * @return the array resource ID
     */
    private int resolveButtonsArrayResId(VideoStatusMessage videoStatusMessage) {

        // Determine if closed captions are supported, based on the current device
        int resId;

        // CC buttons are chosen only when a device is present, its session is connected and its
        // config enables CC.
        DeviceInstance di = CurrentDeviceModelFactory.getInstance().getCurrentDevice();

        DeviceType dt = null != di ? di.getDeviceType() : null;
        BaseAppController appController = null != di ? di.session : null;
        boolean ccSupported = null != dt && null != appController && appController.isConnected()
                && dt.getConfig().isCCEnabled();

        if (ccSupported) {
            resId = ccButtonsArrayResId;
        } else {
            resId = buttonsArrayResId;
        }

        // Defaults from SDK
        if (-1 == resId) {
            resId = R.array.belsario_player_control_buttons_default;
        }

        return resId;
    }

    /**
     * Loads the array specified by the provided resource ID containing the buttons to display
     * in the player controls.
     *
     * @param resId the array resource ID.
     *
     * @return the list containing the resource IDs of the buttons to display.
     */
    private int[] loadButtonIds(int resId) {
        int[] playerControlButtonIds;

        // The layout editor has no SDK context, so a fixed preview array of rewind and stop is
        // used.
        if (isInEditMode()) {
            playerControlButtonIds = new int[]{
                    R.id.vzb_player_control_button_empty,
                    R.id.vzb_player_control_button_rewind_30_seconds,
                    R.id.vzb_player_control_button_stop,
                    R.id.vzb_player_control_button_empty
            };

        } else {
            TypedArray buttonArray;
            try {
                // The app's resources are tried first so an app can define the array; if that
                // lookup throws, the view's own resources are used.
                Context applicationContext = BelsarioContext.getInstance().getApplicationContext();
                Resources applicationResources = applicationContext.getResources();
                buttonArray = applicationResources.obtainTypedArray(resId);
            } catch (Exception e) {
                Logger.w(LOG_TAG, "Button array not specified in application's resources, defaulting to Belsario SDK's resources");
                buttonArray = getContext().getResources().obtainTypedArray(resId);
            }

            playerControlButtonIds = new int[buttonArray.length()];

            for (int i = 0; i < buttonArray.length(); i++) {
                // An entry that is not a resource reference becomes an empty slot.
                playerControlButtonIds[i] = buttonArray.getResourceId(i, R.id.vzb_player_control_button_empty);
            }

            // Recycled only after every entry has been copied into the int array.
            buttonArray.recycle();
        }

        return playerControlButtonIds;
    }

    /*
        ***********************************************************************************
        * Button listener
        ***********************************************************************************
     */

    /**
     * Sets the view's video control button listener.
     *
     * @param listener the video control button listener that can consume button clicks.
     */
    public void setOnVideoControlButtonClickListener(VideoControlButtonListener listener) {
        buttonListener = listener;
    }

    /*
        ***********************************************************************************
        * Button click listeners
        ***********************************************************************************
     */

    /**
     * Propagates rewind button interaction to the video control button listener, if available.
     */
    private View.OnClickListener rewindClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != buttonListener) {
                // Clamped at 0: a position of 10000 gives max(0, -20000) = 0.
                buttonListener.onSeekRequested(Math.max(0, videoStatus.getVideoPosition() - SKIP_INTERVAL_MS));
            }
        }
    };

    /**
     * Propagates forward button interaction to the video control button listener, if available.
     */
    private View.OnClickListener forwardClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != buttonListener) {
                // Clamped to the duration: a position of 590000 with a duration of 600000 requests
                // 600000, not 620000.
                buttonListener.onSeekRequested(Math.min(videoStatus.getVideoPosition() + SKIP_INTERVAL_MS, videoStatus.getVideoDuration()));
            }
        }
    };

    /**
     * Updates the display of the play/pause button to the paused state and contentDescription to improve accessibility.
     * Propagates pause button interaction to the video control button listener, if available.
     */
    private View.OnClickListener pauseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != buttonListener) {
                buttonListener.onPauseClicked();
            }

            // The UI switches to play at once rather than waiting for the next status message.
            setPlaying(false);
        }
    };

    /**
     * Updates the display of the play/pause button to the played state and contentDescription to improve accessibility.
     * Propagates play button interaction to the video control button listener, if available.
     */
    private View.OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != buttonListener) {
                buttonListener.onPlayClicked();
            }

            setPlaying(true);
        }
    };

    /**
     * Propagates stop button interaction to the video control button listener, if available.
     */
    private View.OnClickListener stopClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != buttonListener) {
                buttonListener.onStopClicked();
            }
        }
    };

    /**
     * Toggles the state of the CC button and its contentDescription to improve accessibility.
     * Propagates CC button interaction to the video control button listener, if available.
     */
    private View.OnClickListener closedCaptionsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The state flips before the listener runs, so the listener is given the new value.
            setClosedCaptions(!closedCaptionsActive);

            if (null != buttonListener) {
                buttonListener.onCaptionsToggled(closedCaptionsActive);
            }
        }
    };

    /*
        ***********************************************************************************
        * UI management
        ***********************************************************************************
     */

    /**
     * Updates button states depending on whether the video is playing or not.
     *
     * @param isPlaying whether the video is playing or not.
     */
    public void setPlaying(boolean isPlaying) {
        // Playing shows the pause icon and click action, and paused shows play; the button always
        // offers the opposite action.
        if (isPlaying) {
            if (null != pauseDrawable) {
                playPauseButton.setImageDrawable(pauseDrawable);
            } else {
                playPauseButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_pause));
            }

            playPauseButton.setOnClickListener(pauseClickListener);
            playPauseButton.setContentDescription(getResources().getString(R.string.vzb_accessibility_pause));
        } else {
            if (null != playDrawable) {
                playPauseButton.setImageDrawable(playDrawable);
            } else {
                playPauseButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_play));
            }

            playPauseButton.setOnClickListener(playClickListener);
            playPauseButton.setContentDescription(getResources().getString(R.string.vzb_accessibility_play));
        }
    }

    /**
     * Updates button states depending on whether CC data is available for this video.
     *
     * @param useCC whether to enable CC data or not.
     */
    public void setClosedCaptionsEnabled(boolean useCC) {
        BelsarioImageButton cc = buttonsById.get(R.id.vzb_player_control_button_closed_captions);
        if (null != cc) {
            // Does nothing when the current button array has no CC button.
            cc.setButtonEnabled(useCC, 0);
        }
    }

    /**
     * Updates button states depending on whether CC was selected for this video or disabled in the player.
     *
     * @param activateCC whether to enable CC data or not.
     */
    public void setClosedCaptions(boolean activateCC) {
        // Stored even when no CC button is shown, so a later toggle starts from the right state.
        closedCaptionsActive = activateCC;

        BelsarioImageButton cc = buttonsById.get(R.id.vzb_player_control_button_closed_captions);
        if (null != cc) {
            cc.setChecked(activateCC);

            if (activateCC) {
                cc.setContentDescription(getResources().getString(R.string.vzb_accessibility_disable_closed_captions));
            } else {
                cc.setContentDescription(getResources().getString(R.string.vzb_accessibility_enable_closed_captions));
            }
        }
    }

    /*
        ***********************************************************************************
        * Implementation: VideoStatusListener
        ***********************************************************************************
     */

    @Override
    public void onVideoStatusChanged(VideoStatusMessage statusMessage) {

        // Null messages are ignored, leaving the cached status and the buttons unchanged.
        if (null == statusMessage) {
            return;
        }

        // Cache the latest status
        videoStatus = statusMessage;

        // Refresh buttons to account for device model changes or button definitions
        refreshButtons();

        // Handle changes in state
        if ("PAUSED_BY_USER".equals(statusMessage.getVideoStatus())
                || "PAUSED_BY_UNKNOWN".equals(statusMessage.getVideoStatus())) {
            // Paused by user
            updateButtonsEnabled(true);
            // Any other status, including unknown strings, is treated as playing.
            setPlaying(false);

        } else if ("PAUSED_BY_AD".equals(statusMessage.getVideoStatus())
                || "LOADING".equals(statusMessage.getVideoStatus())) {
            // Paused by ad or loading
            updateButtonsEnabled(false);
            // Returns early so CC and live handling are skipped while an ad or loading is in
            // progress.
            setClosedCaptionsEnabled(false);
            return;

        } else {
            updateButtonsEnabled(true);
            setPlaying(true);
        }

        // Assumes getClosedCaptions() is non-null for every message that reaches here.
        setClosedCaptionsEnabled(statusMessage.getClosedCaptions().areTracksAvailable());
        setClosedCaptions(null != statusMessage.getClosedCaptions().getCurrentTextTrack());

        // Prevent pause on live streams
        if ((null != CurrentVideoModel.getInstance().getCurrentVideo() && CurrentVideoModel.getInstance().getCurrentVideo().isLive()) || videoStatus.isLive()) {
            // Runs after the enable calls above so the live rule overrides them: seek buttons off,
            // and play/pause off only if the theme asks for it.
            updatePlayPauseEnabled();
        }
    }

    /**
     * Enables or disables the seek and play/pause buttons.
     *
     * @param enabled whether the buttons can be clicked.
     */
    private void updateButtonsEnabled(boolean enabled) {
        // Looked up by ID because a button array may omit either seek button.
        if (buttonsById.containsKey(R.id.vzb_player_control_button_rewind_30_seconds)) {
            buttonsById.get(R.id.vzb_player_control_button_rewind_30_seconds).setButtonEnabled(enabled, 0);
        }

        if (buttonsById.containsKey(R.id.vzb_player_control_button_forward_30_seconds)) {
            buttonsById.get(R.id.vzb_player_control_button_forward_30_seconds).setButtonEnabled(enabled, 0);
        }

        // Play/pause is always present, so it needs no lookup.
        playPauseButton.setButtonEnabled(enabled, 0);
    }

    /**
     * Disables the play/pause button on live streams to prevent pausing
     */
    private void updatePlayPauseEnabled() {
        updateButtonsEnabled(false);
        // Must follow updateButtonsEnabled(false), which would otherwise leave play/pause disabled
        // as well.
        playPauseButton.setButtonEnabled(!disablePlayPauseForLive, 0);
    }
}
