/*
 * Shows a playback seek bar with a time label that floats above the thumb, driven by
 * VideoStatusMessage updates and by user drags. onVideoStatusChanged pushes position, duration and
 * the live or ad state into the bar, unless the user is dragging. The seek bar listener tracks the
 * drag with the seeking flag, recomputes the label's horizontal spot into labelX on every progress
 * change, and reports the final position to a PositionChangeListener when the drag ends. onMeasure
 * and onLayout then replace the ConstraintLayout placement: the bar takes the full padded width
 * below the label, and the label is placed at labelX.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.SeekBar;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import tv.belsario.R;
import tv.belsario.session.CurrentVideoModel;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;

public class VideoControlSeekBar extends ConstraintLayout implements VideoStatusListener
{
    private static final String TAG = "VideoControlSeekBarV3";

    private BelsarioTextView positionLabel;

    private BelsarioSeekBar seekBar;

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While it is set, status updates
     * leave the label and progress alone.
     */
    private boolean seeking;

    private PositionChangeListener positionListener;

    // seekbar x offset for positionLabel
    private float labelX;

    /**
     * Computes the label's left edge for the thumb's current spot, for onLayout to use, and tracks
     * the drag state.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int position, boolean isFromUser)
        {
            // A max of 0 is treated as 1 so the ratio never divides by zero; with max 0 and
            // progress 0 the ratio is 0.
            int seekbarMax = seekBar.getMax() > 0 ? seekBar.getMax() : 1;
            float progressRatio = seekBar.getProgress() * 1.0f / seekbarMax;

            float thumbOffset = seekBar.getThumbOffset();
            // The thumb travels over the width minus one thumb offset at each end. For example,
            // width 500 and offset 10 give a 480 px line, and progress 50 of 100 puts the thumb
            // 240 px along it.
            int seekbarLineWidth = seekBar.getMeasuredWidth() - (int)(thumbOffset * 2);
            int thumbPositionRelativeToLine = (int) (progressRatio * seekbarLineWidth);

            int positionLabelWidth = positionLabel.getMeasuredWidth();
            float positionLabelHalfWidth = positionLabelWidth * 1.0f / 2;
            // labelX is read only in onLayout, so the label takes its new spot at the next layout
            // pass. It starts from the bar's x inside this view, so it is relative to this view.
            float seekbarStartX = seekBar.getX();

            // Centres the label over the thumb. With bar x 0, offset 10, thumb 240 and label width
            // 60, labelX = 0 + 10 + 240 - 30 = 220.
            labelX = seekbarStartX + thumbOffset + thumbPositionRelativeToLine - positionLabelHalfWidth;
            // ensure min and max for positionLabel
            labelX = Math.max(labelX, seekbarStartX);
            // Right clamp: at progress 100 the raw value 10 + 480 - 30 = 460 would end at 520,
            // past the 500 end, so labelX becomes 440.
            float seekbarEndX = seekbarStartX + seekBar.getMeasuredWidth();
            if (labelX + positionLabelWidth > seekbarEndX) {
                labelX = seekbarEndX - positionLabelWidth;
            }

            Logger.d(TAG, "onProgressChanged position = " + position + "\n"
                    + "seekbarMax = " + seekbarMax + "\n"
                    + "progressRatio = " + progressRatio + "\n"
                    + "seekbarLineWidth = " + seekbarLineWidth + "\n"
                    + "thumbPositionRelativeToLine = " + thumbPositionRelativeToLine + "\n"
                    + "thumbOffset = " + thumbOffset + "\n"
                    + "positionLabelHalfWidth = " + positionLabelHalfWidth + "\n"
                    + "positionLabelX = " + labelX
            );

            // Only drags rewrite the text here. Progress set by onVideoStatusChanged arrives with
            // isFromUser false, so the text that method wrote, including "LIVE", stays.
            if (isFromUser) {
                positionLabel.setText(StringUtils.getDisplayTimeText(position));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            seeking = false;
            // The listener gets the drag's final progress once, on release, not on every step. The
            // int progress is widened to the long parameter.
            if (null != positionListener) {
                positionListener.onPositionChanged(seekBar.getProgress());
            }
        }

    };

    public VideoControlSeekBar(Context context)
    {
        // The shorter constructors chain to the three-argument one with null attrs and style 0, so
        // init runs once for each instance.
        this(context, null);
    }

    public VideoControlSeekBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VideoControlSeekBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoControlSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's views directly as children, which
        // onMeasure and onLayout later re-measure and reposition.
        inflater.inflate(R.layout.vzb_view_video_seekbar_v3, this);

        positionLabel = (BelsarioTextView) this.findViewById(R.id.videoSeekBar_positionLabel_v3);
        seekBar = (BelsarioSeekBar) this.findViewById(R.id.videoSeekBar_seekBar_v3);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        // The label shows zero time until the first status or drag updates it.
        positionLabel.setText("00:00");
    }

    public void setOnVideoPositionChangeListener(PositionChangeListener listener)
    {
        positionListener = listener;
    }

    @Override
    public void onVideoStatusChanged(VideoStatusMessage status)
    {
        // A null status is ignored and the bar stays as it was.
        if (null == status) {
            return;
        }

        // An ad pause only disables dragging; position, max and label keep their last values.
        if ("PAUSED_BY_AD".equals(status.getVideoStatus())) {
            seekBar.setEnabled(false);
            return;
        }

        // Live is decided by either the current video in CurrentVideoModel or the status itself;
        // if either is live, this branch runs.
        if ((null != CurrentVideoModel.getInstance().getCurrentVideo() &&
                CurrentVideoModel.getInstance().getCurrentVideo().isLive()) ||
                (status.isLive())) {
            // dont enable it for changes in case of LIVE
            positionLabel.setText("LIVE");
            // Max 1 with progress 1 fills the bar completely, which shows the live state as full.
            seekBar.setMax(1);
            // set the seek bar to full for live
            seekBar.setProgress(1);
            seekBar.setEnabled(false);
        } else {

            // don't update the position while the user is actively dragging the seek bar otherwise the thumb might jump to the right to some arbitrary position.
            if (!seeking) {
                positionLabel.setText(StringUtils.getDisplayTimeText((int) status.getVideoPosition()));
                positionLabel.setVisibility(VISIBLE);

                // Position and duration arrive as longs and are cast to int for the SeekBar. The
                // label gets the same position through StringUtils.getDisplayTimeText.
                seekBar.setProgress((int) status.getVideoPosition());
                seekBar.setMax((int) status.getVideoDuration());
            }
            // The bar is enabled again on every non-live status, even during a drag, which is how
            // it comes back after an ad pause or the live state.
            seekBar.setEnabled(true);
        }
    }

    /*
     * Follow policy of static sizing for this component.
     * Size given to this component should be spread appropriately
     * between position label and seekbar.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The ConstraintLayout pass measures the children first. The sizes it gives them are
        // reused below as fixed sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // width of ConstraintLayout
        int widthGivenByParent = MeasureSpec.getSize(widthMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        Logger.v(TAG, "onMeasure() "
                        + "measuredWidth = " + measuredWidth + "\n"
                        + "measuredHeight = " + measuredHeight + "\n"
                        + "paddingLeft = " + paddingLeft + "\n"
                        + "paddingTop = " + paddingTop + "\n"
                        + "paddingRight = " + paddingRight + "\n"
                        + "paddingBottom = " + paddingBottom + "\n"
                        + "usableWidth = " + (measuredWidth - paddingLeft - paddingRight) + "\n"
                        + "usableHeight = " + (measuredHeight - paddingTop - paddingBottom) + "\n"
                        + "widthGivenByParent = " + widthGivenByParent
        );

        //
        // seekbar
        //

        int seekbarWidth = widthGivenByParent - paddingLeft - paddingRight;
        // The seek bar is forced to exactly the parent-given width minus horizontal padding, and
        // keeps the height the constraint pass gave it.
        int seekbarWidthSpec = MeasureSpec.makeMeasureSpec(seekbarWidth, MeasureSpec.EXACTLY);
        int seekbarHeight = seekBar.getMeasuredHeight();
        int seekbarHeightSpec = MeasureSpec.makeMeasureSpec(seekbarHeight, MeasureSpec.EXACTLY);
        seekBar.measure(seekbarWidthSpec, seekbarHeightSpec);

        Logger.v(TAG, "onMeasure() "
                        + "seekbarWidth = " + seekbarWidth + "\n"
                        + "seekbarHeight = " + seekbarHeight
        );

        //
        // position label
        //

        int positionLabelWidth = positionLabel.getMeasuredWidth();
        // Re-measuring the label with its own measured size fixes it, so its width stays the one
        // onProgressChanged uses for centring.
        int positionLabelWidthSpec = MeasureSpec.makeMeasureSpec(positionLabelWidth, MeasureSpec.EXACTLY);
        int positionLabelHeight = positionLabel.getMeasuredHeight();
        int positionLabelHeightSpec = MeasureSpec.makeMeasureSpec(positionLabelHeight, MeasureSpec.EXACTLY);
        positionLabel.measure(positionLabelWidthSpec, positionLabelHeightSpec);

        Logger.v(TAG, "onMeasure() "
                        + "positionLabelWidth = " + positionLabelWidth + "\n"
                        + "positionLabelHeight = " + positionLabelHeight
        );

        //
        // Allocate all given width to this component.
        //

        int totalWidth = widthGivenByParent;
        // Height leaves room for the label above the bar and an equal band below it. A label of
        // 30, a bar of 20 and padding 5 + 5 give 30 + 20 + 30 + 10 = 90.
        int totalHeight = positionLabelHeight + seekbarHeight + positionLabelHeight
                + paddingTop + paddingBottom;
        // Width is the spec size whatever its mode, so this view always claims all the width
        // offered.
        setMeasuredDimension(totalWidth, totalHeight);

        Logger.v(TAG, "onMeasure() "
                        + "totalWidth = " + totalWidth + "\n"
                        + "totalHeight = " + totalHeight
        );
    }

    /*
     * Layout seekbar and positionLabel according to the calculated positions
     * in onProgressChanged().
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // The ConstraintLayout layout runs first. Both children are then moved to fixed spots,
        // replacing their constraint positions.
        super.onLayout(changed, l, t, r, b);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        Logger.v(TAG, "onLayout() "
                        + "measuredWidth = " + measuredWidth + "\n"
                        + "measuredHeight = " + measuredHeight + "\n"
                        + "paddingLeft = " + paddingLeft + "\n"
                        + "paddingTop = " + paddingTop + "\n"
                        + "paddingRight = " + paddingRight + "\n"
                        + "paddingBottom = " + paddingBottom + "\n"
                        + "usableWidth = " + (measuredWidth - paddingLeft - paddingRight) + "\n"
                        + "usableHeight = " + (measuredHeight - paddingTop - paddingBottom)
        );

        //
        // positionLabel
        //

        int positionLabelLeft = (int) labelX;
        // The label sits at the top padding, with its left edge taken from labelX cut down to an
        // int.
        int positionLabelTop = paddingTop;
        int positionLabelWidth = positionLabel.getMeasuredWidth();
        int positionLabelRight = positionLabelLeft + positionLabelWidth;
        int positionLabelHeight = positionLabel.getMeasuredHeight();
        int positionLabelBottom = positionLabelTop + positionLabelHeight;
        positionLabel.layout(positionLabelLeft, positionLabelTop, positionLabelRight, positionLabelBottom);

        Logger.v(TAG, "onLayout() "
                        + "positionLabelWidth = " + positionLabelWidth + "\n"
                        + "positionLabelHeight = " + positionLabelHeight + "\n"
                        + "positionLabelLeft = " + positionLabelLeft + "\n"
                        + "positionLabelTop = " + positionLabelTop + "\n"
                        + "positionLabelRight = " + positionLabelRight + "\n"
                        + "positionLabelBottom = " + positionLabelBottom
        );

        //
        // seekbar
        //

        // align seekbar horizontally
        int seekbarLeft = paddingLeft;

        // place seekbar below positionLabel
        int seekbarTop = paddingTop + positionLabelHeight;
        // Because onMeasure sized the bar to the padded width, its right edge lands at the padded
        // right edge of this view.
        int seekbarWidth = seekBar.getMeasuredWidth();
        int seekbarRight = seekbarLeft + seekbarWidth;
        int seekbarHeight = seekBar.getMeasuredHeight();
        int seekbarBottom = seekbarTop + seekbarHeight;
        seekBar.layout(seekbarLeft, seekbarTop, seekbarRight, seekbarBottom);

        Logger.v(TAG, "onLayout() "
                        + "seekbarWidth = " + seekbarWidth + "\n"
                        + "seekbarHeight = " + seekbarHeight + "\n"
                        + "seekbarLeft = " + seekbarLeft + "\n"
                        + "seekbarTop = " + seekbarTop + "\n"
                        + "seekbarRight = " + seekbarRight + "\n"
                        + "seekbarBottom = " + seekbarBottom
        );
    }

    /**
     * Receives the progress the user chose when a drag ends, in the units onVideoStatusChanged
     * writes into the bar.
     */
    public interface PositionChangeListener
    {
        void onPositionChanged(long position);
    }
}
