/*
 * Overlay of playback buttons: a fixed play/pause button in the centre plus four slot buttons
 * whose actions come from an ordered resource array. The array is chosen by whether the current
 * device supports closed captions. Construction inflates the layout, finds the buttons, reads
 * styled attributes, fills the slots and disables them. After that, updateStatus drives
 * everything: it stores the latest VideoStatusMessage, re-picks the array if the device changed,
 * and sets enabled, play/pause, caption and live states. Clicks are forwarded to the
 * VideoControlListener, and seek targets are computed from the last stored status.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/**
 * Overlay that you can add to your layout for media playback control
 *
 * <p>It will contain the following controls which can be configured</p>
 *    <li>play button</li>
 *    <li>pause button</li>
 *    <li>stop button</li>
 *    <li>rewind button</li>
 *    <li>forward button</li>
 *    <li>closed captions button</li>
 *
 */
public class PlayerControlsView extends FrameLayout implements VideoStatusListener {

    private static final String TAG = "PlayerControlsView";

    /**
     * 30 seconds, which is 30000 ms, subtracted from the current position on rewind.
     */
    private static final long REWIND_STEP_MS = 30 * DateUtils.SECOND_IN_MILLIS;

    /**
     * 30000 ms added to the current position on forward.
     */
    private static final long FORWARD_STEP_MS = 30 * DateUtils.SECOND_IN_MILLIS;

    /**
     * Maps an action id to the slot button that currently carries it. It is rebuilt on each array
     * setup, and empty slots never enter it. setButtonsEnabled, the caption methods and the
     * accessibility labels look buttons up here, so an action absent from the array is silently
     * skipped.
     */
    private HashMap<Integer, BelsarioImageButton> actionButtonsById = new HashMap<>();

    /**
     * View references
     */
    private BelsarioImageButton firstButton, secondButton,
            playPauseButton, thirdButton, fourthButton;

    private Drawable playDrawable, pauseDrawable, stopDrawable,
            rewindDrawable, fastForwardDrawable, closedCaptionsDrawable;

    /**
     * playPauseDisabledForLive comes from a style attribute; closedCaptionsActive holds the toggle
     * state that the caption click flips.
     */
    private boolean playPauseDisabledForLive, closedCaptionsActive;

    /* Ordered buttons array resource specified for CC supported devices */
    private int ccButtonsResId;

    /* Ordered buttons array resource specified for CC non-supported devices */
    private int buttonsResId;

    /* The id for the array of buttons currently in place */
    private int currentButtonsResId;

    /**
     * Starts as a fresh message, so seek clicks before the first update have a status to read.
     * updateStatus replaces it, and volatile makes the new reference visible to other threads.
     */
    private volatile VideoStatusMessage videoStatus = new VideoStatusMessage();

    /**
     * May be null; every click handler checks it before forwarding.
     */
    private VideoControlListener controlListener;

    public PlayerControlsView(Context context) {
        this(context, null);
    }

    public PlayerControlsView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_playerControlsViewStyle);
    }

    /**
     * Creates the UI programmatically.
     * @param context Android's context
     * @param attrs Incoming attribute list, normally from an xml file
     * @param defStyleAttr A resourceID that defines the style of this view, normally coming from the theme. Ex: com.android.attributes.style = "@style/somestyle"
     */
    public PlayerControlsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // defStyleRes is 0, so only the theme style named by defStyleAttr supplies defaults.
        initViews(context, attrs, defStyleAttr, 0);
    }

    /**
     * Sets the ui views and default values
     * @param context
     */
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Inflates the control layout into this view itself, so the findViewById calls below find
        // its children.
        LayoutInflater.from(context).inflate(R.layout.vzb_view_player_controls, this);
        firstButton = (BelsarioImageButton) findViewById(R.id.playerControls_button1);
        secondButton = (BelsarioImageButton) findViewById(R.id.playerControls_button2);
        playPauseButton = (BelsarioImageButton) findViewById(R.id.vzb_player_control_button_play_pause);
        thirdButton = (BelsarioImageButton) findViewById(R.id.playerControls_button3);
        fourthButton = (BelsarioImageButton) findViewById(R.id.playerControls_button4);
        // Must follow the lookups, because loading the attributes also fills the slot buttons and
        // sets their enabled state.
        loadAttributes(context, attrs, defStyleAttr, defStyleRes);
        // Starts in the playing state: pause icon, pause click handler and pause label.
        setPlaying(true);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBPlayerControlsView, defStyleAttr, defStyleRes);
        // -1 marks an array that the style does not specify; resolveButtonArrayResId later swaps
        // it for the default array.
        this.buttonsResId = -1;
        this.ccButtonsResId = -1;
        // getIndexCount covers only the attributes actually present, so an unset drawable stays
        // null and the built-in icon is used instead.
        for(int i = 0, count = a.getIndexCount(); i < count; ++i) {
            int attr = a.getIndex(i);
            if (R.styleable.VZBPlayerControlsView_vzb_playerControlButtons == attr) {
                buttonsResId = a.getResourceId(attr, -1);
            } else if (R.styleable.VZBPlayerControlsView_vzb_playerControlButtonsCCSupported == attr) {
                ccButtonsResId = a.getResourceId(attr, -1);
            } else if (R.styleable.VZBPlayerControlsView_vzb_playButtonDrawable == attr) {
                playDrawable = a.getDrawable(attr);
            } else if (R.styleable.VZBPlayerControlsView_vzb_pauseButtonDrawable == attr) {
                pauseDrawable = a.getDrawable(attr);
            } else if (R.styleable.VZBPlayerControlsView_vzb_stopButtonDrawable == attr) {
                stopDrawable = a.getDrawable(attr);
            } else if (R.styleable.VZBPlayerControlsView_vzb_rewindButtonDrawable == attr) {
                rewindDrawable = a.getDrawable(attr);
            } else if (R.styleable.VZBPlayerControlsView_vzb_fastForwardButtonDrawable == attr) {
                fastForwardDrawable = a.getDrawable(attr);
            } else if (R.styleable.VZBPlayerControlsView_vzb_closedCaptionsButtonDrawable == attr) {
                closedCaptionsDrawable = a.getDrawable(attr);
            } else if (R.styleable.VZBPlayerControlsView_vzb_disablePlayPauseButtonForLive == attr) {
                playPauseDisabledForLive = a.getBoolean(attr, false);
            }
        }
        // The TypedArray is recycled only after every value, drawables included, has been read
        // out.
        a.recycle();

        // currentButtonsResId still holds its default of 0 here, so a resolved array id that
        // differs from it makes this first call fill the slots.
        refreshButtons();

        // Captions and the seek and play/pause buttons stay disabled until the first status update
        // enables them.
        setClosedCaptionsAvailable(false);
        setButtonsEnabled(false);

        // Labels only forward, rewind and stop. The caption label is set by setClosedCaptions, and
        // the play/pause label by setPlaying.
        applyAccessibilityLabels();
    }

    private void refreshButtons() {
        int newButtonsArrayResId = resolveButtonArrayResId(null);

        // Refresh the buttons
        if (newButtonsArrayResId != currentButtonsResId) {
            this.currentButtonsResId = newButtonsArrayResId;
            setupButtonsFromResourceArray(this.currentButtonsResId);
        }
    }

    private void setupButtonsFromResourceArray(int resId) {

        if (resId == -1) {
            resId = R.array.belsario_player_control_buttons_default;
        }

        int[] buttonIds = loadButtonIds(resId);
        // Slot i takes entry i of the array. For example, {empty, rewind, stop, empty} hides slots
        // 1 and 4 and makes slots 2 and 3 rewind and stop. Entries past the fourth are ignored.
        BelsarioImageButton[] buttonViews = new BelsarioImageButton[]{firstButton, secondButton,
                thirdButton, fourthButton};

        // Cleared first, so actions that belonged to the previous array no longer reach their old
        // buttons.
        actionButtonsById.clear();
        // Assigning each button from resource array.
        for (int buttonIndex = 0; buttonIndex < buttonViews.length; buttonIndex++) {

            // Stop when the resource array has fewer entries than there are buttons.
            if (buttonIndex >= buttonIds.length) {
                // Slots beyond a short array keep whatever visibility, drawable and listener they
                // had before.
                break;
            }

            int buttonId = buttonIds[buttonIndex];
            BelsarioImageButton button = buttonViews[buttonIndex];

            // Setup empty
            if (R.id.vzb_player_control_button_empty == buttonId) {
                // An empty slot is hidden and stripped of its image and listener, and it is left
                // out of the map.
                button.setVisibility(View.GONE);
                button.setImageDrawable(null);
                button.setOnClickListener(null);

                // Setup forward button.
            } else if (R.id.vzb_player_control_button_forward_30_seconds == buttonId) {
                actionButtonsById.put(R.id.vzb_player_control_button_forward_30_seconds, button);
                // The styled drawable is used when one was given; otherwise the built-in icon is
                // used. The same pattern applies in each branch below.
                button.setImageDrawable(fastForwardDrawable == null ? ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_ffwd) : fastForwardDrawable);
                button.setOnClickListener(forwardClickListener);
                button.setVisibility(View.VISIBLE);

                // Setup rewind button.
            } else if (R.id.vzb_player_control_button_rewind_30_seconds == buttonId) {
                actionButtonsById.put(R.id.vzb_player_control_button_rewind_30_seconds, button);
                // The view takes the action id as its own id, so it can later be found by that id.
                button.setId(R.id.vzb_player_control_button_rewind_30_seconds);
                button.setImageDrawable(rewindDrawable == null ? ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_rewind) : rewindDrawable);
                button.setOnClickListener(rewindClickListener);
                button.setVisibility(View.VISIBLE);

                // Setup stop button.
            } else if (R.id.vzb_player_control_button_stop == buttonId) {
                actionButtonsById.put(R.id.vzb_player_control_button_stop, button);
                button.setId(R.id.vzb_player_control_button_stop);
                button.setImageDrawable(stopDrawable == null ? ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_stop) : stopDrawable);
                button.setOnClickListener(stopClickListener);
                button.setVisibility(View.VISIBLE);

                // Setup closed captions button.
            } else if (R.id.vzb_player_control_button_closed_captions == buttonId) {
                actionButtonsById.put(R.id.vzb_player_control_button_closed_captions, button);
                button.setId(R.id.vzb_player_control_button_closed_captions);
                button.setImageDrawable(closedCaptionsDrawable == null ? ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_closed_captions) : closedCaptionsDrawable);
                button.setOnClickListener(closedCaptionsClickListener);
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    private void applyAccessibilityLabels() {
        for (Integer buttonId : actionButtonsById.keySet()) {
            View view = actionButtonsById.get(buttonId);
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
     * Captions count as supported only when a current device exists, has both a type and a
     * controller, the controller supports captions, and the device config enables them. Any
     * failing check selects the plain array; for example, a controller that supports captions
     * under a config with them disabled still gets buttonsResId. An unspecified array falls back
     * to the default.
     */
    private int resolveButtonArrayResId(VideoStatusMessage videoStatusMessage) {
        Device2 deviceModel = CurrentDeviceModelProvider.getInstance().getCurrentDevice();
        DeviceType deviceType = deviceModel != null ? deviceModel.getDeviceType() : null;
        DeviceController deviceController = deviceModel != null ? deviceModel.deviceController : null;

        boolean ccSupported = deviceType != null
                && deviceController != null
                && deviceController.supportsClosedCaptions()
                && deviceType.getDeviceConfig().isCCEnabled();

        int resId = ccSupported ? ccButtonsResId : buttonsResId;
        if (resId == -1) {
            resId = R.array.belsario_player_control_buttons_default;
        }
        return resId;
    }

    private int[] loadButtonIds(int buttonsArrayResId) {
        int[] ids;
        // The layout editor gets a fixed set: empty, rewind, stop, empty.
        if (isInEditMode()) {
            // We can't do the code below in a layout editor. So we hardcode the editor layout
            ids = new int[]{ R.id.vzb_player_control_button_empty, R.id.vzb_player_control_button_rewind_30_seconds, R.id.vzb_player_control_button_stop, R.id.vzb_player_control_button_empty};
        } else {
            // The button array is looked up in the application's resources first.
            TypedArray ta;
            try {
                // Looks the array up through the application context's resources first; any
                // exception there falls back to this view's context resources.
                ta = BelsarioContext.getInstance().getContext().getResources().obtainTypedArray(buttonsArrayResId);
            } catch (Exception e) {
                Logger.w(TAG, "Button array not specified in application's resources, defaulting to Belsario SDK's resources");
                ta = getContext().getResources().obtainTypedArray(buttonsArrayResId);
            }
            ids = new int[ta.length()];
            for (int index = 0; index < ta.length(); ++index) {
                // Entries that are not resource references read as the empty id, which hides their
                // slot.
                ids[index] = ta.getResourceId(index, R.id.vzb_player_control_button_empty);
            }
            ta.recycle();
        }
        return ids;
    }

    /**
     * Touches only rewind, forward and play/pause; stop and caption buttons keep their own enabled
     * state.
     */
    private void setButtonsEnabled(boolean enabled) {
        if (actionButtonsById.containsKey(R.id.vzb_player_control_button_rewind_30_seconds)) {
            actionButtonsById.get(R.id.vzb_player_control_button_rewind_30_seconds).setEnabledAnimated(enabled, 0);
        }
        if (actionButtonsById.containsKey(R.id.vzb_player_control_button_forward_30_seconds)) {
            actionButtonsById.get(R.id.vzb_player_control_button_forward_30_seconds).setEnabledAnimated(enabled, 0);
        }
        playPauseButton.setEnabledAnimated(enabled, 0);
    }

    private void updateLiveState() {
        // Seeking is turned off for live content; play/pause is then enabled again unless the
        // style disables it for live.
        setButtonsEnabled(false);
        playPauseButton.setEnabledAnimated(!playPauseDisabledForLive, 0);
    }

    public void setOnVideoControlButtonClickListener(VideoControlListener listener) {
        controlListener = listener;
    }

    private OnClickListener rewindClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (controlListener != null) {
                // Clamped at zero: at position 10000 the target is max(0, -20000), which is 0.
                controlListener.seekTo(Math.max(0, (videoStatus.getVideoPosition() - REWIND_STEP_MS)));
            }
        }
    };

    private OnClickListener forwardClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (controlListener != null) {
                // Clamped to the duration: at position 100000 with duration 120000 the target is
                // min(130000, 120000), which is 120000.
                controlListener.seekTo(Math.min((videoStatus.getVideoPosition() + FORWARD_STEP_MS), videoStatus.getVideoDuration()));
            }
        }
    };

    private OnClickListener pauseClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (controlListener != null) {
                controlListener.pause();
            }
            // The icon flips at once, without waiting for a status update; the next updateStatus
            // call may set it back.
            setPlaying(false);
        }
    };

    private OnClickListener playClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (controlListener != null) {
                controlListener.play();
            }
            setPlaying(true);
        }
    };

    private OnClickListener stopClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (controlListener != null) {
                controlListener.stop();
            }
        }
    };

    private OnClickListener closedCaptionsClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // State is flipped before notifying, so the listener receives the new value.
            setClosedCaptions(!closedCaptionsActive);

            if (controlListener != null) {
                controlListener.toggleClosedCaptions(closedCaptionsActive);
            }
        }
    };

    /**
     * While playing, the button shows pause and pauses when clicked; otherwise it shows play and
     * plays when clicked.
     */
    public void setPlaying(boolean isPlaying) {
        if (isPlaying) {
            playPauseButton.setImageDrawable(pauseDrawable != null ? pauseDrawable : ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_pause));
            playPauseButton.setOnClickListener(pauseClickListener);
            playPauseButton.setContentDescription(getResources().getString(R.string.vzb_accessibility_pause));
        } else {
            playPauseButton.setImageDrawable(playDrawable != null ? playDrawable : ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_play));
            playPauseButton.setOnClickListener(playClickListener);
            playPauseButton.setContentDescription(getResources().getString(R.string.vzb_accessibility_play));
        }
    }

    public void setClosedCaptionsAvailable(boolean isCCAvailable) {
        // Does nothing when the current array has no caption button.
        BelsarioImageButton ccButton = actionButtonsById.get(R.id.vzb_player_control_button_closed_captions);
        if (ccButton != null) {
            ccButton.setEnabledAnimated(isCCAvailable, 0);
        }
    }

    public void setClosedCaptions(boolean isCCActive) {
        // The flag is stored even when no caption button exists, so the next toggle still starts
        // from it.
        closedCaptionsActive = isCCActive;
        BelsarioImageButton ccButton = actionButtonsById.get(R.id.vzb_player_control_button_closed_captions);
        if (ccButton != null) {
            ccButton.setChecked(isCCActive);
            if (isCCActive) {
                ccButton.setContentDescription(getResources().getString(R.string.vzb_accessibility_disable_closed_captions));
            } else {
                ccButton.setContentDescription(getResources().getString(R.string.vzb_accessibility_enable_closed_captions));
            }
        }
    }

    @Override
    public void updateStatus(VideoStatusMessage videoStatus) {
        // A null status is ignored, and the previous status and button states stay as they were.
        if (videoStatus == null) return;

        this.videoStatus = videoStatus;

        // Dynamic buttons support
        refreshButtons();

        // A user or unknown pause enables the controls and shows play. An ad pause or loading
        // disables them and hides captions, then returns early, which skips the caption and live
        // handling. Any other status counts as playing.
        if ("PAUSED_BY_USER".equals(videoStatus.getVideoStatus())
            || "PAUSED_BY_UNKNOWN".equals(videoStatus.getVideoStatus())) {
            setButtonsEnabled(true);
            setPlaying(false);
        } else if ("PAUSED_BY_AD".equals(videoStatus.getVideoStatus())
            || "LOADING".equals(videoStatus.getVideoStatus())) {
            setButtonsEnabled(false);
            setClosedCaptionsAvailable(false);
            return;
        } else {
            setButtonsEnabled(true);
            setPlaying(true);
        }

        // Closed captions
        setClosedCaptionsAvailable(videoStatus.getClosedCaptions().areTracksAvailable());
        boolean closedCaptionsEnabled = videoStatus.getClosedCaptions().getCurrentTextTrack() != null;
        setClosedCaptions(closedCaptionsEnabled);

        // Live state handling
        if (CurrentVideoModel.getInstance().getCurrentVideo() != null && CurrentVideoModel.getInstance().getCurrentVideo().isLive() || this.videoStatus.isLive()) {
            updateLiveState();
        }
    }

    /**
     * Receives every button action. seekTo gets an absolute position, already clamped to the range
     * from 0 to the duration.
     */
    public interface VideoControlListener {
        void play();
        void pause();
        void stop();
        void seekTo(long position);
        void toggleClosedCaptions(boolean turnOn);
    }
}
