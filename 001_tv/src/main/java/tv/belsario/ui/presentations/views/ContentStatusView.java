/*
 * Inflates a loading layout and shows it only while a VideoStatusMessage reports BUFFERING or
 * LOADING, setting the label to match. Any other status, including a null one, hides it by
 * returning false.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;

public class ContentStatusView extends VideoStatusView {

  private BelsarioTextView loadingLabel;

  public ContentStatusView(Context context) {
    this(context, null);
  }

  public ContentStatusView(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.vzb_contentStatusViewStyle);
  }

  public ContentStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr, 0);
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public ContentStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Called after super in both real constructors. The layout attaches to this view, so the lookups
   * below search the freshly inflated children.
   */
  public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    LayoutInflater.from(context).inflate(R.layout.vzb_view_content_status, this);

    ViewGroup loadingContainer = (ViewGroup)findViewById(R.id.vzb_player_loadingContainer);
    // Overrides whatever size the layout gave the loading container, so that it fills this view in
    // both directions.
    loadingContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    loadingContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    loadingLabel = (BelsarioTextView)findViewById(R.id.player_loadingLabel);
  }

  @Override
  protected boolean isVisibleFor(VideoStatusMessage status) {
    // The comparison is case-sensitive. The label is set on each call, so it always matches the
    // status that made the view visible.
    if ("BUFFERING".equals(status.getVideoStatus())) {
      loadingLabel.setText("Buffering");
      return true;
    } else if ("LOADING".equals(status.getVideoStatus())) {
      loadingLabel.setText("Loading");
      return true;
    }
    return false;
  }
}
