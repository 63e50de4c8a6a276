/*
 * Shows a seek bar with one elapsed-time label that floats above the thumb, driven by playback
 * status updates. updateStatus sets the label text, progress, max and enabled state, while the
 * seek listener moves the label horizontally on every progress change and reports the final
 * position to OnPositionChangeListener when a drag ends. onMeasure forces the seek bar to the full
 * padded width and reserves height for two label rows plus the bar, and onLayout places the label
 * at the top and the bar under it. positionLabelX is shared state: the seek listener writes it and
 * only onLayout reads it, so a moved label takes its new x at the next layout pass.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.SeekBar;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import tv.belsario.R;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;

public class VideoControlSeekBarV3 extends ConstraintLayout implements VideoStatusListener {

    //region Variables

    private static final String TAG = "VideoControlSeekBarV3";

    /**
     * Holds "00:00" after init, then the formatted playback position, "LIVE" for live streams, or
     * the time under the thumb while the user drags.
     */
    private BelsarioTextView positionLabel;

    private BelsarioSeekBar seekBar;

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, updateStatus leaves
     * the label and progress untouched so incoming status does not move the thumb out from under
     * the user.
     */
    private boolean userSeeking;

    /**
     * Left edge of the position label in this view's coordinates, since seekBar.getX() is relative
     * to this parent; stays 0 until the first progress change.
     */
    private float positionLabelX;

    /**
     * May be null; onStopTrackingTouch checks it before reporting a seek.
     */
    private OnPositionChangeListener positionListener;


    //endregion

    //region Init
    public VideoControlSeekBarV3(Context context) {
        this(context, null);
    }

    public VideoControlSeekBarV3(Context context, AttributeSet attrs) {
        // Passing 0 means no theme attribute supplies a default style.
        this(context, attrs, 0);
    }

    public VideoControlSeekBarV3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init runs after super so inflation adds children to a fully constructed layout;
        // defStyleRes is 0 here.
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = 21)
    public VideoControlSeekBarV3(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {
        // Inflate the embedded layout.
        LayoutInflater.from(context).inflate(R.layout.vzb_view_video_seekbar_v3, this);

        // Find subviews.
        positionLabel = findViewById(R.id.videoSeekBar_positionLabel_v3);
        seekBar = findViewById(R.id.videoSeekBar_seekBar_v3);
        // The listener is attached during init, before any status update can set progress, so the
        // first programmatic change already positions the label.
        seekBar.setOnSeekBarChangeListener(seekListener);

        // Update text.
        positionLabel.setText("00:00");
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
        // A null message, allowed by VideoStatusListener, is ignored and the view keeps its last
        // state.
        if (statusMessage != null) {
            // check if video is paused because of ad
            if ("PAUSED_BY_AD".equals(statusMessage.getVideoStatus())) {
                // disable the seek bar
                seekBar.setEnabled(false);
                // Returning here skips the live and position branches, so the label and thumb keep
                // their last values while the ad pause lasts.
                return;
            }

            boolean liveVideo = false;
            // Either source marking the video live is enough; the current video model is checked
            // first and the message flag is the fallback.
            if (CurrentVideoModel.getInstance().getCurrentVideo() != null
                    && CurrentVideoModel.getInstance().getCurrentVideo().isLive()) {
                liveVideo = true;
            } else if (statusMessage.isLive()) {
                liveVideo = true;
            }
            if (liveVideo) {
                // Indicate to the user that this is a live stream.
                positionLabel.setText("LIVE");

                // Max 1 with progress 1 fills the bar completely, and disabling it blocks seeking
                // a live stream.
                seekBar.setMax(1);
                seekBar.setProgress(1);

                seekBar.setEnabled(false);
            } else {

                // if we are not seeking, update the current position
                if (!userSeeking) {
                    // Label, progress and max all use the same integer cast of the message values,
                    // so the text and thumb stay in the same units.
                    String positionText = StringUtils.getDisplayTimeText((int) statusMessage.getVideoPosition());
                    positionLabel.setText(positionText);
                    positionLabel.setVisibility(VISIBLE);

                    seekBar.setProgress((int) statusMessage.getVideoPosition());
                    seekBar.setMax((int) statusMessage.getVideoDuration());
                }

                // Re-enabled on every non-live update, undoing an earlier ad pause or live state.
                seekBar.setEnabled(true);
            }
        }

    }

    //endregion

    // onMeasure() & onLayout()

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // ConstraintLayout measures the children first, so the measured sizes read below come from
        // that pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Measurement

        // Size of the parent mandates the width
        // Height is sum(children + padding)

        // Parent Width mandated by parent
        int widthGivenByParent = MeasureSpec.getSize(widthMeasureSpec);
        // Own preferred width i.e. from wrap_content
        int measuredWidth = getMeasuredWidth();
        // Own preferred height i.e. from wrap_content
        int measuredHeight = getMeasuredHeight();
        // Own padding
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        Logger.v(TAG, "onMeasure() "
                + "measuredWidth = " + measuredWidth
                + "\n" + "measuredHeight = " + measuredHeight
                + "\n" + "paddingLeft = " + paddingLeft
                + "\n" + "paddingTop = " + paddingTop
                + "\n" + "paddingRight = " + paddingRight
                + "\n" + "paddingBottom = " + paddingBottom
                + "\n" + "usableWidth = " + (measuredWidth - paddingLeft - paddingRight)
                + "\n" + "usableHeight = " + (measuredHeight - paddingTop - paddingBottom)
                + "\n" + "widthGivenByParent = " + widthGivenByParent
        );

        // Measure Seekbar
        int seekbarWidth = widthGivenByParent - paddingLeft - paddingRight;
        // The height from the super pass is kept, but the width is forced to the parent's size
        // minus padding; e.g. 1000 given with 20 padding on each side gives 960, measured EXACTLY.
        int seekbarHeight = seekBar.getMeasuredHeight();
        int seekbarWidthSpec = MeasureSpec.makeMeasureSpec(seekbarWidth, MeasureSpec.EXACTLY);
        int seekbarHeightSpec = MeasureSpec.makeMeasureSpec(seekbarHeight, MeasureSpec.EXACTLY);
        seekBar.measure(seekbarWidthSpec, seekbarHeightSpec);
        Logger.v(TAG, "onMeasure() "
                + "seekbarWidth = " + seekbarWidth
                + "\n" + "seekbarHeight = " + seekbarHeight
        );

        // Measure Position Label
        int positionLabelWidth = positionLabel.getMeasuredWidth();
        int positionLabelHeight = positionLabel.getMeasuredHeight();
        int positionLabelWidthSpec = MeasureSpec.makeMeasureSpec(positionLabelWidth, MeasureSpec.EXACTLY);
        int positionLabelHeightSpec = MeasureSpec.makeMeasureSpec(positionLabelHeight, MeasureSpec.EXACTLY);
        // Re-measures the label at the size it already has, fixing it with EXACTLY specs.
        positionLabel.measure(positionLabelWidthSpec, positionLabelHeightSpec);
        Logger.v(TAG, "onMeasure() "
                + "positionLabelWidth = " + positionLabelWidth
                + "\n" + "positionLabelHeight = " + positionLabelHeight
        );

        // Uses the spec size whatever its mode, so the view always claims the width its parent
        // offers.
        int totalWidth = widthGivenByParent; // Mandated by parent
        // Two label rows are reserved although onLayout fills only the one above the bar; e.g. bar
        // 40, label 30, padding 10 and 10 gives 40 + 60 + 20 = 120.
        int totalHeight = seekbarHeight + positionLabelHeight * 2 + paddingTop + paddingBottom;

        setMeasuredDimension(totalWidth, totalHeight);

        Logger.v(TAG, "onMeasure() "
                + "totalWidth = " + totalWidth
                + "\n" + "totalHeight = " + totalHeight
        );
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Constraint-based placement runs first; the explicit layout calls below then override
        // where the label and seek bar end up.
        super.onLayout(changed, left, top, right, bottom);

        // Own size from measurement
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Own padding
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        Logger.v(TAG, "onLayout() "
                + "measuredWidth = " + measuredWidth
                + "\n" + "measuredHeight = " + measuredHeight
                + "\n" + "paddingLeft = " + paddingLeft
                + "\n" + "paddingTop = " + paddingTop
                + "\n" + "paddingRight = " + paddingRight
                + "\n" + "paddingBottom = " + paddingBottom
                + "\n" + "usableWidth = " + (measuredWidth - paddingLeft - paddingRight)
                + "\n" + "usableHeight = " + (measuredHeight - paddingTop - paddingBottom)
        );

        // === START POSITION ++++
        // Layout for Position Label
        int positionLabelWidth = positionLabel.getMeasuredWidth();
        int positionLabelHeight = positionLabel.getMeasuredHeight();
        // The float x from the seek listener is truncated to whole pixels here.
        int positionLabelLeft = (int) positionLabelX;
        int positionLabelTop = paddingTop;
        int positionLabelRight = positionLabelLeft + positionLabelWidth;
        int positionLabelBottom = positionLabelTop + positionLabelHeight;
        positionLabel.layout(
                positionLabelLeft,
                positionLabelTop,
                positionLabelRight,
                positionLabelBottom
        );
        Logger.v(TAG, "onLayout() "
                + "positionLabelWidth = " + positionLabelWidth
                + "\n" + "positionLabelHeight = " + positionLabelHeight
                + "\n" + "positionLabelLeft = " + positionLabelLeft
                + "\n" + "positionLabelTop = " + positionLabelTop
                + "\n" + "positionLabelRight = " + positionLabelRight
                + "\n" + "positionLabelBottom = " + positionLabelBottom
        );
        // === END POSITION ----

        // === START SEEKBAR ++++
        // Layout SeekBar
        int seekbarWidth = seekBar.getMeasuredWidth();
        int seekbarHeight = seekBar.getMeasuredHeight();
        int seekbarLeft = paddingLeft;
        // The bar starts directly under the label row, so its top depends on the label's measured
        // height.
        int seekbarTop = paddingTop + positionLabel.getMeasuredHeight();
        int seekbarRight = seekbarLeft + seekbarWidth;
        int seekbarBottom = seekbarTop + seekbarHeight;
        seekBar.layout(
                seekbarLeft,
                seekbarTop,
                seekbarRight,
                seekbarBottom
        );
        Logger.v(TAG, "onLayout() "
                + "seekbarWidth = " + seekbarWidth
                + "\n" + "seekbarHeight = " + seekbarHeight
                + "\n" + "seekbarLeft = " + seekbarLeft
                + "\n" + "seekbarTop = " + seekbarTop
                + "\n" + "seekbarRight = " + seekbarRight
                + "\n" + "seekbarBottom = " + seekbarBottom
        );
        // === END SEEKBAR ----

    }

    //region Helper functions

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            {

                // Guards the ratio against division by zero while max is still 0, e.g. before any
                // status arrives.
                int seekbarMax = seekBar.getMax() > 0 ? seekBar.getMax() : 1;
                // Reads getProgress(), which equals the progress argument, giving a ratio from 0
                // to 1 when progress lies between 0 and max.
                float progressRatio = ((float)seekBar.getProgress()) * 1.0f / ((float) seekbarMax);
                float thumbOffset = seekBar.getThumbOffset();
                // The thumb travels a track inset by thumbOffset on each side; e.g. width 960 and
                // offset 16 gives 928.
                int seekbarLineWidth = seekBar.getMeasuredWidth() - (int)(thumbOffset*2);
                int thumbPositionRelativeToLine = (int) (seekbarLineWidth * progressRatio);
                float positionLabelHalfWidth = positionLabel.getMeasuredWidth() * 1.0f / 2;

                // Center the position label over the thumb, kept within the seekbar bounds
                float lineStartPointX = seekBar.getX();
                // Centres the label over the thumb; e.g. bar x 20, offset 16, progress 300 of 1200
                // gives 0.25 × 928 = 232, and with label width 80 the x is 20 + 16 + 232 − 40 =
                // 228.
                positionLabelX = lineStartPointX + thumbOffset + thumbPositionRelativeToLine - positionLabelHalfWidth;
                // Clamps to the bar's left edge; at progress 0 the formula gives 20 + 16 + 0 − 40
                // = −4, which becomes 20.
                positionLabelX = Math.max(positionLabelX, lineStartPointX);
                float lineEndPointX = lineStartPointX + seekBar.getMeasuredWidth();
                // Clamps to the right edge; at progress 1200 the x is 924, and 924 + 80 = 1004
                // exceeds the end at 980, so x becomes 900.
                if ((positionLabelX + positionLabel.getMeasuredWidth()) > lineEndPointX) {
                    positionLabelX = lineEndPointX - positionLabel.getMeasuredWidth();
                }

                Logger.d(TAG, "onProgressChanged "
                    + "position = " + progress
                    + "\n" + "seekbarMax = " + seekbarMax
                    + "\n" + "progressRatio = " + progressRatio
                    + "\n" + "seekbarLineWidth = " + seekbarLineWidth
                    + "\n" + "thumbPositionRelativeToLine = " + thumbPositionRelativeToLine
                    + "\n" + "thumbOffset = " + thumbOffset
                    + "\n" + "positionLabelHalfWidth = " + positionLabelHalfWidth
                    + "\n" + "positionLabelX = " + positionLabelX
                );

                // Only drags change the text, because updateStatus already sets it for
                // programmatic progress; the x position is recomputed in both cases.
                if (fromUser) {
                    positionLabel.setText(StringUtils.getDisplayTimeText(progress));
                }

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Freezes status-driven updates of the label and thumb until the drag ends.
            userSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Cleared before reporting, so the next status update can move the thumb again; the
            // int progress is widened to long for onSeekTo.
            userSeeking = false;
            if (positionListener != null) {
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
