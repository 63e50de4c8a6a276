/*
 * A video progress bar that pairs a SeekBar with a floating thumb showing the time, plus a label
 * with the remaining or elapsed time. The host feeds playback in through updatePosition, and a
 * finished drag goes out through SeekListener.onSeek. The seek target is held on screen until
 * playback catches up, so the bar does not jump back. A user change while collapsed expands the
 * bar and shows the floating thumb, and a Handler collapses it 5000 ms after showControls runs.
 * Live mode pins the bar full and blocks touch seeking.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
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

    @IntDef({MODE_VOD, MODE_LIVE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeDef { }

    // View
    public SeekBar seekBar;
    private RelativeLayout seekBarContainer;
    private RelativeLayout thumbRoot;
    private TextView thumbTimer;
    private View thumbStem;
    private View progressLeader;
    private View seekBarBackground;
    private TextView endTimeText;

    /**
     * Round thumb used while collapsed and swapped for a transparent one while expanded, when
     * thumbRoot marks the position instead; the resource must be a layer list with a seekbar_thumb
     * layer.
     */
    private LayerDrawable thumbDrawable;

    // Listeners
    private SeekListener callback;

    /**
     * Tokens for applySizeState, where only equality with expandedSize matters; any other value
     * gives the collapsed height.
     */
    private final int sizeStateCollapsed = 1;
    private final int sizeStateExpanded = 2;
    private int collapsedSize = sizeStateCollapsed;
    private int expandedSize = sizeStateExpanded;
    private boolean expanded;
    /**
     * Set when a drag starts and cleared only by endSeeking(); while set, updatePosition leaves
     * the bar alone so playback ticks do not fight the finger.
     */
    private boolean userSeeking;
    /**
     * Read by onInterceptTouchEvent: false means this layout takes every touch before the SeekBar
     * sees it.
     */
    private boolean clickable;

    /**
     * Last position given to updatePosition, kept even when zero or negative; a finished drag
     * records it as the pre-seek position.
     */
    private int currentPosition;
    /**
     * Seek target waiting for playback to confirm it, with -1 meaning none; previousPending holds
     * the position at the moment of that seek.
     */
    private int pendingProgress = -1;
    private int previousPending = -1;

    @ModeDef
    private int currentMode = MODE_VOD;

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int width = getWidth();
            ViewGroup.LayoutParams params = thumbRoot.getLayoutParams();
            if (fromUser) {
                if (!expanded) {
                    showControls();
                }
            }

            if (userSeeking) {
                previewProgress(progress);
            }

            if (width > 0) {
                // While max is still 0 this division gives NaN, and the int cast below turns NaN
                // into 0, so the thumb stays at the left edge.
                float percentage = progress / (float) seekBar.getMax();

                // Offset the thumb by the length of its leftover runway (controlled by `width`)
                // Visual: <---------play_head::|::::::::::::::::::::|::>
                float thumbWidth = params.width > 0 ? params.width : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
                // Moves the thumb over the width minus its own width so it never overhangs the
                // right edge: width 1000 px, thumb 100 px, progress 30 of 100 gives 900 * 0.3 =
                // 270 px. With no laid-out thumb width it assumes 55 dp.
                thumbRoot.setTranslationX((int)((width - thumbWidth) * percentage));
                thumbRoot.requestLayout();
            }

            // A full bar gets the elapsed colour on its background so no remaining gap shows; 0 of
            // 0 is excluded so an empty bar is not marked played.
            if (progress == seekBar.getMax() && progress != 0) {
                markPlayed();
            } else {
                // (150/200 <--> [ ])
                seekBarBackground.setBackgroundColor(ViewUtils.resolveThemeColor(getContext(), R.attr.vzb_player_seekBarRemainingColor));
                seekBarBackground.requestLayout();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            userSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            previousPending = currentPosition;
            pendingProgress = seekBar.getProgress();
            // A drop at the very end is pulled back by 5000 units, so max 600000 gives a target of
            // 595000.
            if (pendingProgress == seekBar.getMax()) {
                pendingProgress -= 5000;
            }
            // Duration 0 makes formatTimeLabel show the old position as plain elapsed time until
            // updatePosition replaces it.
            endTimeText.setText(formatTimeLabel(previousPending, 0));
            BelsarioVideoSeekBar.this.seekBar.setProgress(pendingProgress);
            // setCallback must have been called before any drag ends.
            callback.onSeek(pendingProgress);
        }
    };

    /**
     * Two-step timer: message 1 queues message 2 after 5000 ms, and message 2 collapses the
     * controls. showControls removes a queued message 2 first, so each call starts the countdown
     * again. The no-argument constructor binds it to the looper of the thread that builds the
     * view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    handler.sendEmptyMessageDelayed(2, 5000);
                    break;
                case 2:
                    setControlsVisible(true);
                    break;
            }
        }
    };

    public BelsarioVideoSeekBar(Context context) {
        super(context);
        initView();
    }

    public BelsarioVideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BelsarioVideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View control = inflate(getContext(), R.layout.vzb_view_video_seekbar_classic, this);

        endTimeText = control.findViewById(R.id.end_time);
        seekBar = control.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        seekBarBackground = control.findViewById(R.id.seekBar_background);
        seekBarBackground.setBackgroundColor(ViewUtils.resolveThemeColor(getContext(), R.attr.vzb_player_seekBarRemainingColor));

        progressLeader = control.findViewById(R.id.progressLeader);

        seekBarContainer = control.findViewById(R.id.seekBar_container);

        thumbRoot = control.findViewById(R.id.lollipop_thumb_root);
        thumbTimer = control.findViewById(R.id.lollipop_thumb_timer);
        thumbTimer.setVisibility(View.GONE);
        thumbStem = control.findViewById(R.id.lollipop_thumb_stem);
        thumbStem.setVisibility(View.GONE);

        // The cast needs the resource to be a layer list; tintViews reaches into its seekbar_thumb
        // layer.
        thumbDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.vzb_player_seekbar_thumb_round);

        tintViews();

        seekBar.setThumb(thumbDrawable);

        // Start empty: max 0 keeps the thumb at the left and the full-bar check false until
        // updatePosition supplies a duration.
        seekBar.setMax(0);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);

        // The layout editor gets a half-filled bar; at runtime the view starts collapsed at full
        // opacity.
        if (isInEditMode()) {
            seekBar.setMax(10);
            seekBar.setProgress(5);
        } else {
            setControlsVisible(false);
        }
    }

    public void setCallback(SeekListener mCallback) {
        callback = mCallback;
    }

    /**
     * LIVE pins the bar full with max 1, progress 1 and the played colour, and blocks touch; VOD
     * only resets the label and allows touch, leaving max and progress to the next updatePosition.
     */
    public void setMode(@ModeDef int mode) {
        currentMode = mode;
        switch (currentMode) {
            case MODE_LIVE:
                endTimeText.setText("LIVE STREAM");
                seekBar.setMax(1);
                seekBar.setProgress(1);
                markPlayed();
                setClickable(false);
                break;
            case MODE_VOD:
                endTimeText.setText("00:00");
                setClickable(true);
                break;
        }
    }

    public int getMode() {
        return currentMode;
    }

    private void tintViews() {
        // One theme colour is set with SRC_ATOP on the progress drawable (which must be a
        // LayerDrawable), the round thumb layer and the leader view, so all elapsed parts match.
        int elapsedColor = ViewUtils.resolveThemeColor(getContext(), R.attr.vzb_player_seekBarElapsedColor);
        ((LayerDrawable) seekBar.getProgressDrawable()).setColorFilter(elapsedColor, PorterDuff.Mode.SRC_ATOP);
        thumbDrawable.findDrawableByLayerId(R.id.seekbar_thumb).setColorFilter(elapsedColor, PorterDuff.Mode.SRC_ATOP);
        progressLeader.setBackgroundColor(elapsedColor);
    }

    public void fadeOut() {
        setControlsVisible(true);

        // After collapsing, the whole bar animates down to 10% opacity.
        animate().alpha(0.1f);
    }

    /**
     * Expansion runs once per collapsed period: a taller container, a transparent SeekBar thumb, a
     * darker 14 sp label, and touch allowed except in live mode. The thumb reveal and the collapse
     * timer run on every call.
     */
    public void showControls() {
        endTimeText.setVisibility(View.VISIBLE);
        if (!expanded) {
            applySizeState(expandedSize);
            seekBar.setThumb(getResources().getDrawable(android.R.color.transparent));
            seekBar.requestLayout();
            expanded = true;
            this.setFocusableInTouchMode(true);
            this.setClickable(currentMode != MODE_LIVE);

            endTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            endTimeText.setTextColor(Color.parseColor("#BB000000"));
        }

        revealThumb();

        handler.removeMessages(2);
        handler.sendEmptyMessage(1);
    }

    /**
     * true animates the floating thumb away, and false snaps opacity back to full at once. Either
     * way an expanded bar shrinks to 12 sp with the round thumb and a small light label, and touch
     * is then intercepted.
     */
    public void setControlsVisible(boolean visible) {
        if (visible) {
            hideThumb();
        } else {
            setAlpha(1.0F);
            seekBar.setAlpha(1.0F);

            // Dims the remaining-track background unless the bar is full, where markPlayed already
            // made it opaque; 0 of 0 counts as not full.
            if (seekBar.getProgress() < seekBar.getMax()
                    || seekBar.getProgress() == 0) {
                seekBarBackground.setAlpha(0.45f);
            }
        }

        if (expanded) {
            applySizeState(collapsedSize);
            seekBar.setThumb(thumbDrawable);
            seekBar.requestLayout();
            expanded = false;
            this.setFocusableInTouchMode(false);
            this.setClickable(false);

            endTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            endTimeText.setTextColor(Color.parseColor("#BBFFFFFF"));
        }
    }

    public void endSeeking() {
        userSeeking = false;
    }

    public boolean isExpanded() {
        return expanded;
    }

    private void applySizeState(int state) {
        // 20 sp expanded and 12 sp otherwise, converted to pixels with the display's scaled
        // density.
        int seekBarSize = state == expandedSize ? 20 : 12;
        int pixels = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, seekBarSize, getResources().getDisplayMetrics());
        seekBarContainer.getLayoutParams().height = pixels;
        seekBarContainer.requestLayout();
    }

    private void markPlayed() {
        // (200/200 <--> [=====])
        seekBarBackground.setBackgroundColor(ViewUtils.resolveThemeColor(getContext(), R.attr.vzb_player_seekBarElapsedColor));
        seekBarBackground.setAlpha(1.0f);
        seekBarBackground.requestLayout();
    }

    private void revealThumb() {
        animate().alpha(1.0F);
        seekBar.animate().alpha(1.0F);

        seekBarBackground.animate().alpha(1);

        // initView leaves the timer and stem GONE, so they must be made visible before their
        // animations can show.
        thumbTimer.setVisibility(View.VISIBLE);
        thumbTimer.animate().alpha(1.0F).scaleY(1.0F).scaleX(1.0F);

        thumbStem.setVisibility(View.VISIBLE);
        thumbStem.animate().alpha(1.0F).scaleY(1.0F).setStartDelay(400).setInterpolator(new DecelerateInterpolator());
    }

    private void hideThumb() {
        animate().alpha(1.0F);
        seekBar.animate().alpha(1);
        if (seekBar.getProgress() < seekBar.getMax()
                || seekBar.getProgress() == 0) {
            seekBarBackground.animate().alpha(0.45f);
        }

        // The stem shrinks first over 300 ms, with its delay reset to 0 because
        // ViewPropertyAnimator keeps the 400 ms from revealThumb; the timer follows once the stem
        // is done.
        thumbStem.animate().alpha(0).scaleY(0).setStartDelay(0).setDuration(300);
        thumbTimer.animate().alpha(0).scaleY(0).scaleX(0).setStartDelay(300);
    }

    /**
     * Does not call View.setClickable, so the view's own clickable flag stays unchanged; only
     * onInterceptTouchEvent reads this field.
     */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Position and duration share the seek bar's unit. Non-positive positions are recorded but
     * change nothing on screen.
     */
    public void updatePosition(int position, int duration) {
        currentPosition = position;

        if (position <= 0) return;

        if (!userSeeking) {

            // After a seek, keep showing the seek target until playback has moved past the old position
            if (pendingProgress > -1) {
                endTimeText.setText(formatTimeLabel(pendingProgress, duration));
                // A forward seek holds while playback is below the target: previous 60000, target
                // 120000, position 61000 returns early.
                if (pendingProgress > previousPending && position < pendingProgress) {
                    return;
                }
                // A backward seek holds while playback still reports the old position or later:
                // previous 120000, target 30000, position 121000 returns and 30500 clears the
                // hold. A target equal to the old position clears at once.
                if (previousPending > pendingProgress && position >= previousPending) {
                    return;
                }
                pendingProgress = -1;
                previousPending = -1;
            }

            seekBar.setMax(duration);
            seekBar.setProgress(position);
            thumbTimer.setText(StringUtils.getDisplayTimeText(position));
        }

        // Runs even during a drag: duration 600000 and position 150000 show 450000 with a leading
        // minus.
        endTimeText.setText(formatTimeLabel(position, duration));
    }

    private void previewProgress(int progress) {
        seekBar.setProgress(progress);
        thumbTimer.setText(StringUtils.getDisplayTimeText(progress));
    }

    private String formatTimeLabel(int time, int duration) {
        return duration > 0 ?
                "-" + StringUtils.getDisplayTimeText(duration - time) :
                StringUtils.getDisplayTimeText(time);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return currentMode == MODE_LIVE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the whole gesture from the SeekBar; key-driven changes are not
        // affected.
        return !clickable;
    }

    public interface SeekListener {
        void onSeek(int toPosition);
    }

}
