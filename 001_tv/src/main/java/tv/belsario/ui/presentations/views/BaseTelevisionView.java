/*
 * Abstract FrameLayout base for a television tile: subclasses supply the poster and icon setters,
 * tinting, refresh and the four state renderings, while the base keeps the current UiState and
 * routes each change to one renderer. setUiState stores the new state before dispatching, so a
 * subclass's show method already sees the updated uiState field.
 */
package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.utils.ICommandCallback;

public abstract class BaseTelevisionView extends FrameLayout {

    /**
     * Alpha that subclasses can apply for a disabled look; nothing in the base class applies it.
     */
    protected final float disabledAlpha = 0.65f;

    /**
     * Starts at DEFAULT, but no show method runs until setUiState is first called.
     */
    protected UiState uiState = UiState.DEFAULT;

    public enum UiState { CONNECTED, CONNECTING_TO_DEVICE, DEFAULT, POWERING_ON_DEVICE}

    public BaseTelevisionView(@NonNull Context context) {
        super(context);
    }

    public BaseTelevisionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTelevisionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseTelevisionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public abstract void setTelevisionPosterImage(String posterImageUrl);
    public abstract void loadPosterImage(String posterImageUrl, ICommandCallback<Boolean> callback);
    public abstract void setTelevisionPosterImage(Drawable image);
    public abstract void setTelevisionIcon(Drawable image);
    public abstract void setTelevisionTint(Drawable image, @ColorRes int tint);
    public abstract void setTelevisionTintAlpha(Drawable image, @ColorRes int tint, float alpha);

    public abstract void refreshView();

    protected abstract void showConnectingState();
    protected abstract void showConnectedState();
    protected abstract void showPoweringOnState();
    protected abstract void showDefaultState();

    /**
     * Each state maps to one show method; DEFAULT and any other value fall through to
     * showDefaultState. A null argument is stored first, and then the switch throws
     * NullPointerException.
     */
    public void setUiState(UiState uiState) {
        this.uiState = uiState;
        switch (uiState) {
            case CONNECTED:
                showConnectedState();
                break;
            case CONNECTING_TO_DEVICE:
                showConnectingState();
                break;
            case POWERING_ON_DEVICE:
                showPoweringOnState();
                break;
            default:
                showDefaultState();
                break;

        }
    }
}
