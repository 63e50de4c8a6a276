/*
 * Inflates an ad status layout with a progress spinner and a text label, and decides from each
 * VideoStatusMessage whether the view applies. Only the PAUSED_BY_AD status makes it visible. When
 * it does, the message's ad position and duration choose between two displays: a determinate
 * spinner with the remaining time, or an indeterminate one labelled as loading.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.RequiresApi;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.StringUtils;

public class AdStatusView extends VideoStatusView {

  private BelsarioProgressSpinner spinner;
  private BelsarioTextView messageText;
  private String statusText;

  public AdStatusView(Context context) {
    this(context, null);
  }

  public AdStatusView(Context context, AttributeSet attrs) {
    this(context, attrs, R.attr.vzb_adStatusViewStyle);
  }

  public AdStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr, 0);
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public AdStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Runs after super in both real constructors, so the spinner and label exist before isVisibleFor
   * can use them.
   */
  public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    LayoutInflater.from(context).inflate(R.layout.vzb_view_ad_status, this);

    spinner = (BelsarioProgressSpinner)findViewById(R.id.vzb_player_adProgressbar);
    messageText = (BelsarioTextView)findViewById(R.id.vzb_player_adProgressTextView);
  }

  @Override
  protected boolean isVisibleFor(VideoStatusMessage status) {

    if ("PAUSED_BY_AD".equals(status.getVideoStatus())) {

      // Ad Progress SPINNER
      if (status.getAdPosition() > 0 && status.getAdDuration() > 0) {
        // Both values must be positive, so an ad still at position 0 is shown as loading. For
        // example, a duration of 30 and a position of 10 pass 20 to getDisplayTimeText.
        statusText = "Ad\n" + StringUtils.getDisplayTimeText((int)(status.getAdDuration() - status.getAdPosition()));
        spinner.setIndeterminate(false);
        spinner.setProgressAnimated((int)status.getAdPosition(), (int)status.getAdDuration());
      } else {
        statusText = "Ad\nLoading";
        spinner.setIndeterminate(true);
      }
      messageText.setText(statusText);

      return true;
    }
    return false;
  }
}
