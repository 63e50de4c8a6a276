package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.RequiresApi;

import tv.belsario.R;
import tv.belsario.devices.state.video.CurrentVideoModel;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.StringUtils;

/**
 * UI component displaying a seek bar for video playback.
 *
 */
public class VideoSeekBarView extends RelativeLayout implements VideoStatusListener {
    /*
        ***********************************************************************************
        * Constants
        ***********************************************************************************
     */

    private static final String LOG_TAG = "VideoControlSeekBar";

    /**
     * Values of the vzb_textAlignment attribute; any other value adds no layout rules, so the
     * views keep only default placement.
     */
    private static final int ALIGN_INLINE = 0x00000000;
    private static final int ALIGN_STACKED = 0x00000001;
    private static final int ALIGN_BELOW_SEEKBAR = 0x00000002;

    /*
        ***********************************************************************************
        * Public Types
        ***********************************************************************************
     */

    /**
     * Interface implemented to receive notification on the user selected position through the
     * seek bar.
     */
    public interface VideoPositionListener {
        void onPositionSelected(long position);
    }

    /*
        ***********************************************************************************
        * Private Members
        ***********************************************************************************
     */

    private BelsarioTextView positionLabel;
    private BelsarioTextView durationLabel;
    private BelsarioSeekBar seekBar;

    private VideoPositionListener positionListener;

    private boolean seeking;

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
    public VideoSeekBarView(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     *
     * @param context the context of the app.
     * @param attrs potential attributes specified in the layout tag.
     */
    public VideoSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_videoControlSeekBarStyle);
    }

    /**
     * Constructor
     *
     * @param context the context of the app.
     * @param attrs potential attributes specified in the layout tag.
     * @param defStyleAttr default style attribute resource.
     */
    public VideoSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context, attrs, defStyleAttr, 0);
    }

    /**
     * Constructor
     *
     * @param context the context of the app.
     * @param attrs potential attributes specified in the layout tag.
     * @param defStyleAttr default style attribute resource.
     * @param defStyleRes default style resource.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoSeekBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews(context, attrs, defStyleAttr, defStyleRes);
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
    public void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.vzb_view_video_seekbar, this);

        positionLabel = findViewById(R.id.videoSeekBar_positionLabel);
        durationLabel = findViewById(R.id.videoSeekBar_durationLabel);
        seekBar = findViewById(R.id.videoSeekBar_seekBar);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        // Placeholder text shown until the first status message arrives.
        positionLabel.setText("00:00");
        durationLabel.setText("00:00");

        if (isInEditMode()) {
            // Track style used only in the layout editor preview; at runtime it comes from the
            // seek bar's own setup.
            seekBar.setTrackStyle(20, Color.parseColor("#0C000000"), 20, Color.parseColor("#C048C6"));
        }

        readAttributes(context, attrs, defStyleAttr, defStyleRes);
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
                attrs, R.styleable.VZBVideoControlSeekBar, defStyleAttr, defStyleRes);

        int textAlignment = ALIGN_INLINE;
        int indexCount = styledAttributes.getIndexCount();

        for (int attrIndex = 0; attrIndex < indexCount; attrIndex++) {
            int resId = styledAttributes.getIndex(attrIndex);
            if (R.styleable.VZBVideoControlSeekBar_vzb_textAlignment == resId) {
                textAlignment = styledAttributes.getInt(resId, ALIGN_INLINE);
            }
        }

        // Runs before recycle only because it reads nothing from the TypedArray.
        setAlignment(textAlignment);

        styledAttributes.recycle();
    }

    /**
     * Customizes the alignment of the labels and seek bar.
     */
    private void setAlignment(int alignment) {
        int positionLabelId = positionLabel.getId();
        // Fresh params replace any set in the layout XML, so margins set there are lost.
        RelativeLayout.LayoutParams positionLabelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int seekBarId = seekBar.getId();
        RelativeLayout.LayoutParams seekBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int durationLabelId = durationLabel.getId();
        RelativeLayout.LayoutParams durationLabelLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        switch (alignment) {
            case ALIGN_INLINE:
                positionLabelLayoutParams.addRule(CENTER_VERTICAL);
                positionLabelLayoutParams.addRule(ALIGN_PARENT_LEFT);

                seekBarLayoutParams.addRule(CENTER_VERTICAL);
                seekBarLayoutParams.addRule(RIGHT_OF, positionLabelId);
                seekBarLayoutParams.addRule(LEFT_OF, durationLabelId);

                durationLabelLayoutParams.addRule(CENTER_VERTICAL);
                durationLabelLayoutParams.addRule(ALIGN_PARENT_RIGHT);
                break;

            case ALIGN_STACKED:
                positionLabelLayoutParams.addRule(ALIGN_PARENT_TOP);
                positionLabelLayoutParams.addRule(ALIGN_LEFT, seekBarId);

                seekBarLayoutParams.addRule(BELOW, positionLabelId);
                seekBarLayoutParams.addRule(ALIGN_PARENT_LEFT);
                seekBarLayoutParams.addRule(ALIGN_PARENT_RIGHT);

                // The duration label is placed by baseline so it lines up with the position
                // label's text.
                durationLabelLayoutParams.addRule(ALIGN_BASELINE, positionLabelId);
                durationLabelLayoutParams.addRule(ALIGN_RIGHT, seekBarId);
                break;

            case ALIGN_BELOW_SEEKBAR:
                positionLabelLayoutParams.addRule(ALIGN_LEFT, seekBarId);
                positionLabelLayoutParams.addRule(BELOW, seekBarId);

                seekBarLayoutParams.addRule(ALIGN_PARENT_TOP);
                seekBarLayoutParams.addRule(ALIGN_PARENT_LEFT);
                seekBarLayoutParams.addRule(ALIGN_PARENT_RIGHT);

                durationLabelLayoutParams.addRule(ALIGN_RIGHT, seekBarId);
                durationLabelLayoutParams.addRule(ALIGN_BASELINE, positionLabelId);
                break;
        }

        positionLabel.setLayoutParams(positionLabelLayoutParams);
        seekBar.setLayoutParams(seekBarLayoutParams);
        durationLabel.setLayoutParams(durationLabelLayoutParams);
    }

    /*
        ***********************************************************************************
        * Video position listener
        ***********************************************************************************
     */

    /**
     * Sets the view's video position listener.
     *
     * @param listener the listener that can consume a selected position by the user.
     */
    public void setOnVideoPositionChangeListener(VideoPositionListener listener) {
        positionListener = listener;
    }

    /*
        ***********************************************************************************
        * Seek bar changes
        ***********************************************************************************
     */

    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Only user drags update the label here; programmatic progress comes from status
                // messages.
                positionLabel.setText(StringUtils.getDisplayTimeText(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While this is set, status updates stop moving the thumb and the position label, so
            // they do not fight the user's drag.
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;

            if (null != positionListener) {
                // Progress is in milliseconds, because max and progress are set from the status
                // duration and position.
                positionListener.onPositionSelected(seekBar.getProgress());
            }
        }
    };

    /*
        ***********************************************************************************
        * Implementation: VideoStatusListener
        ***********************************************************************************
     */

    @Override
    public void updateStatus(VideoStatusMessage statusMessage) {
        if (null == statusMessage) {
            return;
        }

        if ("PAUSED_BY_AD".equals(statusMessage.getVideoStatus())) {
            // Only disables the bar; the labels and progress keep their last values during an ad.
            seekBar.setEnabled(false);

        } else if ((null != CurrentVideoModel.getInstance().getCurrentVideo() && CurrentVideoModel.getInstance().getCurrentVideo().isLive()) || statusMessage.isLive()) {
            positionLabel.setText("LIVE");
            durationLabel.setText("");

            // A max of 1 with progress 1 draws a full bar for a live stream.
            seekBar.setMax(1);
            seekBar.setProgress(1);
            seekBar.setEnabled(false);

        } else {
            // The duration is cast to int; a value above Integer.MAX_VALUE milliseconds, about
            // 24.8 days, would overflow.
            durationLabel.setText(StringUtils.getDisplayTimeText((int)statusMessage.getVideoDuration()));
            // The label is set visible again because a live update before this left it empty.
            durationLabel.setVisibility(VISIBLE);

            if (!seeking) {
                positionLabel.setText(StringUtils.getDisplayTimeText((int)statusMessage.getVideoPosition()));
                positionLabel.setVisibility(VISIBLE);

                // Progress is set before max, so for an instant it is clamped against the old max.
                seekBar.setProgress((int)statusMessage.getVideoPosition());
                seekBar.setMax((int)statusMessage.getVideoDuration());
            }

            // Enabled even during a drag, so the user can finish it.
            seekBar.setEnabled(true);
        }
    }
}
