/*
 * Wraps another UI config and, only on devices reporting SDK level 26, answers INTERSTITIAL for
 * all five card-layout lookups without asking the wrapped config. On other levels, and for every
 * other lookup, it uses the inherited NullSafeUiConfig forwarding, including its fallbacks when
 * built with a null delegate.
 */
package tv.belsario.ui.config2;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.api.LayoutsConfig;

/**
 * Forces interstitial card layouts on API 26.
 */
public class Api26UiConfig extends NullSafeUiConfig {
    public Api26UiConfig(@Nullable UiConfig delegate) {
        super(delegate);
    }

    /**
     * Exact match on the SDK level: 25 or 27 takes the inherited path, not the override.
     */
    private boolean isApi26() {
        return Build.VERSION.SDK_INT == 26;
    }

    @Override
    public @NonNull LayoutsConfig.CardLayout getCastCardLayout() {
        return isApi26() ? LayoutsConfig.CardLayout.INTERSTITIAL : super.getCastCardLayout();
    }

    @Override
    public @NonNull LayoutsConfig.CardLayout getDeviceDetectedCardLayout() {
        return isApi26() ? LayoutsConfig.CardLayout.INTERSTITIAL : super.getDeviceDetectedCardLayout();
    }

    @Override
    public @NonNull LayoutsConfig.CardLayout getInterstitialCardLayout() {
        return isApi26() ? LayoutsConfig.CardLayout.INTERSTITIAL : super.getInterstitialCardLayout();
    }

    @Override
    public @NonNull LayoutsConfig.CardLayout getDeviceSelectionLayout() {
        return isApi26() ? LayoutsConfig.CardLayout.INTERSTITIAL : super.getDeviceSelectionLayout();
    }

    @Override
    public @NonNull LayoutsConfig.CardLayout getRemoteCardLayout() {
        return isApi26() ? LayoutsConfig.CardLayout.INTERSTITIAL : super.getRemoteCardLayout();
    }
}
