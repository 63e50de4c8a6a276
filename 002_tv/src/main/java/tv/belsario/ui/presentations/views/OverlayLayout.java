/*
 * Abstract FrameLayout base for overlays: subclasses provide setContentView and reset, and may
 * report events to an optional listener fetched through getListener.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

public abstract class OverlayLayout extends FrameLayout {

  public interface OverlayLayoutListener {
    void onEvent();
  }
  private OverlayLayoutListener listener;

  public OverlayLayout(Context context) {
    this(context, null);
  }

  public OverlayLayout(Context context, @Nullable final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public OverlayLayout(Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public abstract void setContentView(@LayoutRes int layoutResId);

  public void setListener(@Nullable final OverlayLayoutListener listener) {
    this.listener = listener;
  }

  /**
   * Null when no listener is set, so subclasses must check before calling onEvent.
   */
  @Nullable
  protected OverlayLayoutListener getListener() {
    return listener;
  }

  public abstract void reset();

}
