/*
 * Acts as a container that creates a content status child and an ad status child, both hidden at
 * first and sized to fill it. Every status it is asked about is passed on to both children. It
 * reports itself visible for any status, so showing or hiding the right child is left to the
 * children's own status handling.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;

public class VideoStatusView extends VideoStatusView2
{
    private VideoStatusView2 contentView;
    private VideoStatusView2 adView;

    public VideoStatusView(Context context) {
        this(context, null);
    }

    public VideoStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        // creating the child views
        contentView = new ContentStatusView(context, attrs, R.attr.vzb_contentStatusViewStyle);
        // Each child gets the same attrs but its own theme style attribute as the default style,
        // and starts GONE until its own status handling shows it.
        contentView.setVisibility(View.GONE);
        addView(contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        adView = new AdStatusView(context, attrs, R.attr.vzb_adStatusViewStyle);
        adView.setVisibility(View.GONE);
        addView(adView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

    }

    @Override
    protected boolean isVisibleFor(VideoStatusMessage videoStatus) {

        // Both children receive the status before the result is returned, so they update each time
        // isVisibleFor is called.
        contentView.onVideoStatusChanged(videoStatus);
        adView.onVideoStatusChanged(videoStatus);

        // always keep this view active, and let the
        // child views handle their own display

        return true;
    }


}
