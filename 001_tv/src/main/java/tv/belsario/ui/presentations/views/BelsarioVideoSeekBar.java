/*
 * Seek bar for video playback with a thin collapsed look and a taller expanded look that shows a
 * floating time bubble (thumbRoot, thumbTimer and thumbStem) above the track. The player pushes
 * playback through updateProgress, and user drags arrive in seekListener, which moves the bubble.
 * When a drag ends, seekListener records a pending seek and reports it through SeekCallback, and
 * updateProgress holds the bar at that target until playback catches up. expand shows the controls
 * and starts a Handler timer that collapses the bar 5 seconds later, and dim cancels that timer.
 * In live mode the bar is pinned full and does not take clicks.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.R;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.utils.StringUtils;

public class BelsarioVideoSeekBar extends RelativeLayout implements View.OnTouchListener {

    private static final String TAG = BelsarioVideoSeekBar.class.getSimpleName();

    public static final int MODE_VOD = 0;
    public static final int MODE_LIVE = 1;

    /**
     * These are size tags only: applySizeState compares against expandedState to choose a 20sp
     * height, and any other value gets 12sp.
     */
    private final int offState = 1;
    private final int onState = 2;
    private int collapsedState = offState;
    private int expandedState = onState;

    private TextView endTimeText;
    public SeekBar seekBar;
    private View seekBarBackground;
    private View progressLeader;
    /**
     * Replaces View's own clickable flag through the overridden setClickable; while it is false,
     * onInterceptTouchEvent takes every touch away from the child SeekBar.
     */
    private boolean clickEnabled;

    private RelativeLayout seekBarContainer;
    private RelativeLayout thumbRoot;
    private TextView thumbTimer;
    private View thumbStem;
    private LayerDrawable thumbDrawable;
    private boolean expanded;

    private SeekCallback callback;
    /**
     * Set when a drag starts and cleared only by endTracking, not when the drag ends.
     */
    private boolean tracking;
    /**
     * The last playback position passed to updateProgress; it becomes pendingTime when a drag is
     * released.
     */
    private int currentPosition;

    /**
     * pendingProgress is the seek target and pendingTime is the playback position at release; -1
     * in both means no seek is pending.
     */
    private int pendingProgress = -1;
    private int pendingTime = -1;

    private int mode = MODE_VOD;

    public BelsarioVideoSeekBar(Context context) {
        super(context);
        initViews();
    }

    public BelsarioVideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BelsarioVideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Max and progress start at 0, so the bar shows nothing until the first updateProgress. The
     * layout preview gets a half-filled bar, and at runtime the bar starts collapsed without
     * animation.
     */
    private void initViews() {

        View v = View.inflate(getContext(), R.layout.vzb_view_video_seekbar_classic, this);

        endTimeText = v.findViewById(R.id.end_time);

        seekBar = v.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(seekListener);

        seekBarBackground = v.findViewById(R.id.seekBar_background);
        seekBarBackground.setBackgroundColor(ViewUtils.resolveThemeColor(getContext(), R.attr.vzb_player_seekBarRemainingColor));
        progressLeader = v.findViewById(R.id.progressLeader);
        seekBarContainer = v.findViewById(R.id.seekBar_container);
        thumbRoot = v.findViewById(R.id.lollipop_thumb_root);
        thumbTimer = v.findViewById(R.id.lollipop_thumb_timer);
        thumbTimer.setVisibility(View.GONE);
        thumbStem = v.findViewById(R.id.lollipop_thumb_stem);
        thumbStem.setVisibility(View.GONE);

        // The resource must be a layer list that contains the seekbar_thumb layer, because the
        // cast and applyColors depend on it.
        thumbDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.vzb_player_seekbar_thumb_round);

        // applyColors must come after thumbDrawable is loaded, because it tints one of its layers.
        applyColors();

        seekBar.setThumb(thumbDrawable);

        seekBar.setMax(0);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);

        if (isInEditMode()) {
            seekBar.setMax(10);
            seekBar.setProgress(5);
        } else {
            collapse(false);
        }

    }

    /**
     * SRC_ATOP paints the elapsed color only over each drawable's existing pixels, so the progress
     * and thumb shapes keep their outlines.
     */
    private void applyColors() {

        int color = ViewUtils.resolveThemeColor(getContext(), R.attr.vzb_player_seekBarElapsedColor);

        LayerDrawable progressLayers = (LayerDrawable) seekBar.getProgressDrawable();
        progressLayers.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        Drawable thumb = thumbDrawable.findDrawableByLayerId(R.id.seekbar_thumb);
        thumb.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        progressLeader.setBackgroundColor(color);
    }

    /**
     * Heights are in scaled pixels; for example, at a scaled density of 2.0 the expanded 20sp
     * becomes 40 pixels for the container.
     */
    private void applySizeState(int state) {

        float height = 12;
        if (state == expandedState) {
            height = 20;
        }

        height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, height,
                getResources().getDisplayMetrics());
        seekBarContainer.getLayoutParams().height = (int) height;
        seekBarContainer.requestLayout();
    }

    /**
     * Repaints the remaining-track background in the elapsed color at full alpha, so the whole
     * track reads as played; this is used at the end of playback and in live mode.
     */
    private void showPlayedBackground() {
        seekBarBackground.setBackgroundColor(ViewUtils.resolveThemeColor(getContext(), R.attr.vzb_player_seekBarElapsedColor));
        seekBarBackground.setAlpha(1.f);
        seekBarBackground.requestLayout();
    }

    ///////////////////////////////////////////////////////////////////
    // Animations

    private void showControls() {
        animate().alpha(1.0f);
        seekBar.animate().alpha(1.0f);
        seekBarBackground.animate().alpha(1.0f);

        thumbTimer.setVisibility(View.VISIBLE);
        thumbTimer.animate().alpha(1.0f).scaleY(1.0f).scaleX(1.0f);

        thumbStem.setVisibility(View.VISIBLE);
        // The stem starts 400ms later with deceleration, so it grows after the timer bubble has
        // appeared.
        thumbStem.animate().alpha(1.0f).scaleY(1.0f).setStartDelay(400).setInterpolator(new DecelerateInterpolator());
    }

    /**
     * The background dims to 0.45 unless progress has reached a nonzero max, so a finished or live
     * bar keeps a full track. The stem shrinks over 300ms at once, and the timer starts fading
     * after a 300ms delay.
     */
    private void hideControls() {
        animate().alpha(1.0f);
        seekBar.animate().alpha(1.0f);
        if (seekBar.getProgress() < seekBar.getMax() || seekBar.getProgress() == 0) {
            seekBarBackground.animate().alpha(0.45f);
        }
        thumbStem.animate().alpha(0).scaleY(0f).setStartDelay(0l).setDuration(300);
        thumbTimer.animate().alpha(0).scaleY(0f).scaleX(0f).setStartDelay(300);
    }

    private void updateThumbPosition(int position) {
        seekBar.setProgress(position);
        thumbTimer.setText(StringUtils.getDisplayTimeText(position));
    }

    /**
     * For example, with duration 600000 and position 150000 it returns a minus sign followed by
     * the display text for 450000. A duration of 0 or less shows the elapsed position instead.
     */
    private String formatTime(int position, int duration) {
        if (duration > 0) {
            int remaining = duration - position;
            return "-" + StringUtils.getDisplayTimeText(remaining);
        } else {
            return StringUtils.getDisplayTimeText(position);
        }
    }

    public void setCallback(SeekCallback callback) {
        this.callback = callback;
    }

    /**
     * Live mode pins max and progress to 1 so the bar looks full and turns clicks off. VOD resets
     * the end text and turns clicks on. Other values are only stored.
     */
    public void setMode(@SeekMode int mode) {

        this.mode = mode;

        switch (mode) {
            case MODE_VOD: {
                endTimeText.setText("00:00");
                setClickable(true);
                break;
            }

            case MODE_LIVE: {
                endTimeText.setText("LIVE STREAM");
                seekBar.setMax(1);
                seekBar.setProgress(1);
                showPlayedBackground();
                setClickable(false);
                break;
            }
        }
    }

    @SeekMode
    public int getMode() {
        return mode;
    }

    /**
     * Removes any queued collapse messages before collapsing, so an earlier expand cannot collapse
     * the bar again later; the fade to 0.1 is issued after the collapse.
     */
    public void dim() {
        handler.removeCallbacksAndMessages(null);
        collapse(true);
        animate().alpha(0.1f);
    }

    /**
     * The resizing block runs only on the first call while collapsed. It hides the SeekBar thumb
     * behind a transparent drawable, because the floating timer shows the position, and it keeps
     * clicks off in live mode.
     */
    public void expand() {
        endTimeText.setVisibility(View.VISIBLE);

        if (!expanded) {

            applySizeState(expandedState);

            seekBar.setThumb(getResources().getDrawable(android.R.color.transparent));
            seekBar.requestLayout();
            expanded = true;
            setFocusableInTouchMode(true);
            setClickable(mode != MODE_LIVE);
            endTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            endTimeText.setTextColor(Color.parseColor("#BB000000"));
        }

        showControls();

        // Removes any scheduled collapse (2 is MSG_DO_COLLAPSE) and sends MSG_FLIP_COLLAPSE (1),
        // which schedules a new collapse 5 seconds later, so each expand restarts the timer.
        handler.removeMessages(2);
        handler.sendEmptyMessage(1);
    }

    /**
     * Alpha is always reset, either animated or immediately, using the same 0.45 rule as
     * hideControls. Size, thumb and text are restored only when the bar was expanded, and clicks
     * are turned off, so touches are intercepted again.
     */
    public void collapse(boolean animated) {

        if (animated) {
            hideControls();
        } else {
            setAlpha(1.f);
            seekBar.setAlpha(1.f);
            if (seekBar.getProgress() < seekBar.getMax() || seekBar.getProgress() == 0) {
                seekBarBackground.setAlpha(0.45f);
            }
        }

        if (expanded) {

            applySizeState(collapsedState);

            seekBar.setThumb(thumbDrawable);
            seekBar.requestLayout();
            expanded = false;
            setFocusableInTouchMode(false);
            setClickable(false);
            endTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f);
            endTimeText.setTextColor(Color.parseColor("#BBFFFFFF"));
        }
    }

    public void endTracking() {
        tracking = false;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setClickable(boolean clickable) {
        clickEnabled = clickable;
    }

    /**
     * Positions of 0 or less only update currentPosition. While a drag is in progress, only the
     * end text follows playback.
     */
    public void updateProgress(int position, int duration) {

        currentPosition = position;

        if (position <= 0) return;

        if (!tracking) {

            if (pendingProgress > -1) {

                endTimeText.setText(formatTime(pendingProgress, duration));

                // Holds the bar at a pending target until stale reports are past. For a forward
                // seek with pendingTime 100000 and target 300000, a report of 120000 is ignored.
                // For a backward seek with pendingTime 300000 and target 100000, reports of 300000
                // or more are ignored, and 110000 clears the pending state.
                if (pendingProgress > pendingTime && position < pendingProgress) {
                    return;
                } else if (pendingTime > pendingProgress && position >= pendingTime) {
                    return;
                }

                pendingProgress = -1;
                pendingTime = -1;
            }

            // The duration from each update resets max, so the bar scale always follows the
            // player.
            seekBar.setMax(duration);
            seekBar.setProgress(position);
            thumbTimer.setText(StringUtils.getDisplayTimeText(position));
        }

        endTimeText.setText(formatTime(position, duration));
    }

    /**
     * Returning true makes this layout take the whole gesture, so the SeekBar never sees it while
     * clicks are off.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !clickEnabled;
    }

    /**
     * When this view is registered as a touch listener, it consumes every event in live mode and
     * lets them pass in VOD.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mode == MODE_LIVE;
    }

    //////////////////////////////////////////
    // Listeners/Callbacks

    public interface SeekCallback {
        void onPositionSelected(int position);
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Before layout the width is 0, so the bubble is not moved.
            float width = getWidth();
            ViewGroup.LayoutParams layoutParams = thumbRoot.getLayoutParams();

            // A user change while collapsed expands the bar, which also restarts the collapse
            // timer.
            if (fromUser && !expanded) {
                expand();
            }

            if (tracking) {
                updateThumbPosition(progress);
            }

            if (width > 0) {
                // Example: width 1000px, bubble 110px (55dp at density 2), progress 250 of 1000,
                // so translationX = 0.25 × 890 = 222px. With max 0 the float division gives NaN,
                // which casts to 0.
                float proportionateProgress = (float) progress / seekBar.getMax();
                float thumbWidth;

                if (layoutParams.width > 0) {
                    thumbWidth = layoutParams.width;
                } else {
                    thumbWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55,
                            getResources().getDisplayMetrics());
                }

                int transX = (int) (proportionateProgress * (width - thumbWidth));
                thumbRoot.setTranslationX(transX);
                thumbRoot.requestLayout();
            }

            // At a nonzero max the track shows as fully played; otherwise the remaining color
            // comes back.
            if (progress == seekBar.getMax() && progress != 0) {
                showPlayedBackground();
            } else {
                seekBarBackground.setBackgroundColor(ViewUtils.resolveThemeColor(getContext(), R.attr.vzb_player_seekBarRemainingColor));
                seekBarBackground.requestLayout();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            tracking = true;
        }

        // The target is shown and sent at once. A release at max backs off by 5000, so a max of
        // 600000 seeks to 595000. The end text shows the pre-seek position as elapsed time,
        // because duration 0 is passed. setCallback must have been called before any drag ends,
        // since callback is used without a null check.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            pendingTime = currentPosition;
            pendingProgress = seekBar.getProgress();
            if (pendingProgress == seekBar.getMax()) {
                pendingProgress = pendingProgress - 5000; // Don't seek to the very end
            }
            endTimeText.setText(formatTime(pendingTime, 0));
            BelsarioVideoSeekBar.this.seekBar.setProgress(pendingProgress);
            callback.onPositionSelected(pendingProgress);
        }
    };

    //////////////////////////////////////////
    // Handlers

    private static final int MSG_FLIP_COLLAPSE = 1;
    private static final int MSG_DO_COLLAPSE = 2;

    /**
     * Collapsing takes two steps: MSG_FLIP_COLLAPSE schedules MSG_DO_COLLAPSE 5000ms later, and
     * that message runs an animated collapse. The no-argument Handler uses the Looper of the
     * thread that builds the view.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FLIP_COLLAPSE:
                    handler.sendEmptyMessageDelayed(MSG_DO_COLLAPSE, 5000);
                    break;
                case MSG_DO_COLLAPSE:
                    collapse(true);
            }
        }
    };

    //////////////////////////////////////////
    // Annotations

    @IntDef({MODE_VOD, MODE_LIVE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SeekMode {
    }

}
