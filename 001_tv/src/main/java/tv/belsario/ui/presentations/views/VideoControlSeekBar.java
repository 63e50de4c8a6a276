package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.RequiresApi;

import tv.belsario.R;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.StringUtils;

/**
 * View to show a seekbar with position and duration labels.
 * This can be used to show the progress for current video playback.
 *
 */
public class VideoControlSeekBar extends RelativeLayout implements VideoStatusListener {

    //region Variables

    //------------------------------
    // Constants
    //------------------------------

    private final static String TAG = "VideoControlSeekBar";

    /**
     * Values of the vzb_textAlignment style attribute; any other value matches no case in
     * setAlignment and leaves all three subviews with bare wrap_content params.
     */
    private static final int ALIGN_INLINE = 0;
    private static final int ALIGN_ABOVE = 1;
    private static final int ALIGN_BELOW = 2;

    //------------------------------
    // Member variables
    //------------------------------

    private BelsarioTextView positionLabel;
    private BelsarioTextView durationLabel;
    private BelsarioSeekBar seekBar;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, status updates leave
     * the position label and progress alone so they don't fight the user's drag.
     */
    private boolean userSeeking;

    private OnPositionChangeListener positionListener;

    //endregion

    //region Init

    public VideoControlSeekBar(Context context) {
        this(context, null);
    }

    public VideoControlSeekBar(Context context, AttributeSet attrs) {
        // Routes through the theme attribute so a theme can restyle every instance; the
        // two-argument path is the one layout inflation uses.
        this(context, attrs, R.attr.vzb_videoControlSeekBarStyle);
    }

    public VideoControlSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = 21)
    public VideoControlSeekBar(Context context, AttributeSet attrs, int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Reads only vzb_textAlignment and defaults to ALIGN_INLINE when the attribute is absent. The
     * TypedArray is recycled after use and must not be read afterwards.
     */
    private void applyStyleAttributes(Context context, AttributeSet attrs, int defStyleAttr,
                                      int defStyleRes) {
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.VZBVideoControlSeekBar, defStyleAttr, defStyleRes);
        int alignment = ALIGN_INLINE;
        int numOfAttrs = styledAttrs.getIndexCount();
        for (int i = 0; i < numOfAttrs; i++) {
            int attr = styledAttrs.getIndex(i);

            if (attr == R.styleable.VZBVideoControlSeekBar_vzb_textAlignment) {
                alignment = styledAttrs.getInt(attr, ALIGN_INLINE);
            }
        }

        // Apply the text alignment.
        setAlignment(alignment);

        styledAttrs.recycle();
    }

    /**
     * Replaces the layout params of all three subviews, so any rules set in the inflated layout
     * are discarded. It must run after init has found the subviews, otherwise the casts
     * dereference null.
     */
    private void setAlignment(int alignment) {

        int posId = ((View)positionLabel).getId();
        LayoutParams posParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int seekId = ((View)seekBar).getId();
        LayoutParams seekParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int durId = ((View)durationLabel).getId();
        LayoutParams durParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        switch (alignment) {
            case ALIGN_ABOVE: {
                // position above the seekbar, left-justified
                posParams.addRule(ALIGN_PARENT_TOP);
                // Aligning to the seekbar's left edge rather than the parent's keeps the label
                // flush with the bar if the bar gains margins.
                posParams.addRule(ALIGN_LEFT, seekId);
                // seekbar below the position, takes up all horizontal space
                seekParams.addRule(BELOW, posId);
                seekParams.addRule(ALIGN_PARENT_LEFT);
                seekParams.addRule(ALIGN_PARENT_RIGHT);
                // duration above seekbar, right-justified
                durParams.addRule(ALIGN_RIGHT, seekId);
                // Duration shares the position label's baseline, so both labels sit on one text
                // line whatever their heights.
                durParams.addRule(ALIGN_BASELINE, posId);
                break;
            }
            case ALIGN_BELOW: {
                // position below the seekbar, left-justified
                posParams.addRule(ALIGN_LEFT, seekId);
                posParams.addRule(BELOW, seekId);
                // seekbar takes up all horizontal space
                seekParams.addRule(ALIGN_PARENT_TOP);
                seekParams.addRule(ALIGN_PARENT_LEFT);
                seekParams.addRule(ALIGN_PARENT_RIGHT);
                // duration below seekbar, right-justified
                durParams.addRule(ALIGN_RIGHT, seekId);
                durParams.addRule(ALIGN_BASELINE, posId);
                break;
            }
            case ALIGN_INLINE: {
                // inline, position to the left of the seekbar,
                // duration to the right
                posParams.addRule(CENTER_VERTICAL);
                posParams.addRule(ALIGN_PARENT_LEFT);
                // seekbar in the middle takes up all remaining
                // horizontal space in between
                seekParams.addRule(CENTER_VERTICAL);
                // RIGHT_OF and LEFT_OF together stretch the bar between the labels, so its width
                // shrinks as the label text grows.
                seekParams.addRule(RIGHT_OF, posId);
                seekParams.addRule(LEFT_OF, durId);
                // duration to the right of the seekbar, right-justified
                durParams.addRule(CENTER_VERTICAL);
                durParams.addRule(ALIGN_PARENT_RIGHT);
                break;
            }
        }

        // assign the desired params to each subview
        ((View)positionLabel).setLayoutParams(posParams);
        ((View)seekBar).setLayoutParams(seekParams);
        ((View)durationLabel).setLayoutParams(durParams);
    }

    /**
     * Inflation must come first because the subview lookups and the styling both depend on the
     * inflated children.
     */
    public void init(Context context, AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {

        // Inflate the embedded layout.
        LayoutInflater.from(context).inflate(R.layout.vzb_view_video_seekbar, this);

        // Find subviews.
        positionLabel = findViewById(R.id.videoSeekBar_positionLabel);
        durationLabel = findViewById(R.id.videoSeekBar_durationLabel);
        seekBar = findViewById(R.id.videoSeekBar_seekBar);
        seekBar.setOnSeekBarChangeListener(seekListener);

        // Update text.
        positionLabel.setText("00:00");
        durationLabel.setText("00:00");

        // Edit mode runs only in the layout preview, so this fixed styling never reaches a device.
        if (isInEditMode()) {
            // Render seekbar styling for ToolsUi.
            seekBar.applyProgressStyle(20, Color.parseColor("#0C000000"), 20, Color.parseColor("#C048C6"));
        }

        // Runs last because setAlignment needs every subview already resolved.
        applyStyleAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    //endregion

    //region Listeners

    public void setOnVideoPositionChangeListener(OnPositionChangeListener listener) {
        positionListener = listener;
    }

    //endregion

    //region Interface - VideoStatusListener

    @Override
    public void updateStatus(VideoStatusMessage statusMessage) {
        // A null message means no valid status, and the view keeps whatever it showed last.
        if (statusMessage != null) {
            // check if video is paused because of ad
            if ("PAUSED_BY_AD".equals(statusMessage.getVideoStatus())) {
                // disable the seek bar
                seekBar.setEnabled(false);
                // Returning here leaves the labels and progress frozen at their pre-ad values.
                return;
            }

            boolean liveVideo = false;
            // The current video model's live flag wins; the message flag is used only when the
            // model has no current video or says it isn't live.
            if (CurrentVideoModel.getInstance().getCurrentVideo() != null
                    && CurrentVideoModel.getInstance().getCurrentVideo().isLive()) {
                liveVideo = true;
            } else if (statusMessage.isLive()) {
                liveVideo = true;
            }
            if (liveVideo) {
                // Indicate to the user that this is a live stream.
                positionLabel.setText("LIVE");
                durationLabel.setText("");

                // A full bar (1 of 1) fills the track so a live stream has no position to show.
                seekBar.setMax(1);
                seekBar.setProgress(1);

                seekBar.setEnabled(false);
            } else {

                durationLabel.setText(
                        StringUtils.getDisplayTimeText((int) statusMessage.getVideoDuration()));
                durationLabel.setVisibility(VISIBLE);

                // if we are not seeking, update the current position
                if (!userSeeking) {
                    positionLabel.setText(
                            StringUtils.getDisplayTimeText((int) statusMessage.getVideoPosition()));
                    positionLabel.setVisibility(VISIBLE);

                    seekBar.setProgress((int) statusMessage.getVideoPosition());
                    // Progress is set before max, so if the new duration is shorter than the old
                    // max the progress is first clamped to the old max and then to the new one.
                    // Values are cast to int, so durations beyond int range overflow.
                    seekBar.setMax((int) statusMessage.getVideoDuration());
                }

                seekBar.setEnabled(true);
            }
        }

    }

    //endregion

    //region Helper functions

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Only user drags relabel here; programmatic progress updates already set the
                // label in updateStatus.
                positionLabel.setText(StringUtils.getDisplayTimeText(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            userSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            userSeeking = false;
            if (positionListener != null) {
                // The release point is reported once per drag, not on every progress change.
                positionListener.onSeekTo(seekBar.getProgress());
            }
        }
    };

    //endregion

    //region Inner Class/Static Class Definitions

    /**
     * Interface definition for a listener that is notified when user has changed the position of
     * the playback.
     */
    public interface OnPositionChangeListener {
        /**
         * Called when the video playback needs to be moved to a new position.
         *
         * @param newPosition the position selected by the user
         */
        void onSeekTo(long newPosition);
    }

    //endregion
}
