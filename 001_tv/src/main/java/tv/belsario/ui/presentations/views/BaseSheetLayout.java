/*
 * Abstract FrameLayout base for sheets. Subclasses supply their content layout and a status
 * refresh, while this class only holds one optional listener that is told when the sheet changes.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

public abstract class BaseSheetLayout extends FrameLayout {
    private SheetListener listener;

    public BaseSheetLayout(Context context) {
        this(context, null);
    }

    public BaseSheetLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSheetLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setContentView(@LayoutRes int layoutResId);
    public abstract void refreshStatus();

    public void setListener(@Nullable SheetListener listener) {
        this.listener = listener;
    }

    /**
     * Callers must check the result for null, since setListener accepts null and the field starts
     * unset.
     */
    @Nullable protected SheetListener getListener() { return listener; }

    public interface SheetListener {
        void onChanged();
    }
}
