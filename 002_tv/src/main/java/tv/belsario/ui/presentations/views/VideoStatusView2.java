/*
 * A RelativeLayout that shows or hides itself for each VideoStatusMessage it receives as a
 * VideoStatusListener. The base predicate always returns true, so this class on its own stays
 * visible. Subclasses override isVisibleFor to decide per message.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import tv.belsario.sync.message.VideoStatusMessage;

public class VideoStatusView2 extends RelativeLayout implements VideoStatusListener {

    public VideoStatusView2(final Context context) {
        super(context);
    }

    public VideoStatusView2(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoStatusView2(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This four-argument form is available only from API level LOLLIPOP onward.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoStatusView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void updateStatus(VideoStatusMessage videoStatusMessage) {
        if (isVisibleFor(videoStatusMessage)) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Returning false sets GONE, which also takes the view out of layout rather than just hiding
     * it.
     */
    @SuppressWarnings("WeakerAccess")
    protected boolean isVisibleFor(VideoStatusMessage videoStatusMessage) {
        return true;
    }
}
