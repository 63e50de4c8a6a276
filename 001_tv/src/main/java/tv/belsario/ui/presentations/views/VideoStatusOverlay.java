package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;

/**
 * View that shows the video status overview. This includes various views such as
 * - ContentStatusView
 * - AdStatusView.
 *
 */
public class VideoStatusOverlay extends VideoStatusView {
    //region Variables

    //------------------------------
    // Member variables
    //------------------------------

    private VideoStatusView contentStatusView;
    private VideoStatusView adStatusView;

    //endregion

    //region Init

    public VideoStatusOverlay(Context context) {
        this(context, null);
    }

    public VideoStatusOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoStatusOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init builds the child views; the four-argument constructor below calls it as well.
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = 21)
    public VideoStatusOverlay(Context context, AttributeSet attrs, int defStyleAttr,
                              int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr,
                     int defStyleRes) {
        // Initialize the embedded views.

        // Content view.
        contentStatusView =
                new ContentStatusView(context, attrs, R.attr.vzb_contentStatusViewStyle);
        // Both children start hidden; presumably their own updateStatus decides when they are
        // shown.
        contentStatusView.setVisibility(GONE);
        addView(contentStatusView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // Ad view
        adStatusView = new AdStatusView(context, attrs, R.attr.vzb_adStatusViewStyle);
        adStatusView.setVisibility(GONE);
        addView(adStatusView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Used as the hook to forward every status, including null, to both children before the
     * visibility decision.
     */
    @Override
    protected boolean isVisibleFor(VideoStatusMessage videoStatus) {
        // Pass on for each view to update.
        contentStatusView.updateStatus(videoStatus);
        adStatusView.updateStatus(videoStatus);

        // Always keep this view visible.
        return true;
    }

    //endregion
}
