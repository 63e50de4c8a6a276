/*
 * Builds a vertical stack in code, with a DeviceInfoView on top and a HeaderStackView beneath it.
 * Each child is full width and as tall as its content, and both are handed out through getters so
 * callers can fill them.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import tv.belsario.R;

public class DeviceInfoStackView extends LinearLayout {
  private final DeviceInfoView deviceInfoView;
  private final HeaderStackView headerStackView;

  public DeviceInfoStackView(Context context) {
    this(context, null);
  }

  public DeviceInfoStackView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, R.attr.vzb_deviceInfoStackViewStyle);
  }

  public DeviceInfoStackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOrientation(VERTICAL);
    // Both children receive this view's AttributeSet but their own default style attribute, so
    // each resolves its look from its own theme style.
    deviceInfoView = new DeviceInfoView(context, attrs, R.attr.vzb_deviceInfoViewStyle);
    addView(deviceInfoView,
            new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    headerStackView = new HeaderStackView(context, attrs, R.attr.vzb_headerStackViewStyle);
    addView(headerStackView,
            new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  /**
   * Never null, because both children are created in the constructor and the fields are final.
   */
  @NonNull
  public DeviceInfoView getDeviceInfoView() {
    return deviceInfoView;
  }

  @NonNull
  public HeaderStackView getHeaderStackView() {
    return headerStackView;
  }
}
