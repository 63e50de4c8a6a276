/*
 * RelativeLayout that shows or hides itself as video status messages arrive: updateStatus asks
 * isVisibleFor and sets VISIBLE or GONE. Because the base isVisibleFor always returns true,
 * subclasses override it to choose which messages the view appears for.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import tv.belsario.sync.message.VideoStatusMessage;

public class VideoStatusView extends RelativeLayout implements VideoStatusListener {

    public VideoStatusView(Context context) {
        super(context);
    }

    public VideoStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void updateStatus(VideoStatusMessage message) {
        // GONE rather than INVISIBLE, so a hidden view takes no layout space.
        if (isVisibleFor(message)) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * The default returns true for every message, so without an override the view becomes visible
     * on each update.
     */
    protected boolean isVisibleFor(VideoStatusMessage message) {
        return true;
    }
}
