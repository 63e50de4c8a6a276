/*
 * On API 26 exactly, forces five card layouts to INTERSTITIAL whatever the fallback says. On every
 * other API level those layouts defer to FallbackConfigSource, which asks the fallback or uses its
 * default. Every other setting passes through unchanged, including the smart install card layout.
 */
package tv.belsario.ui.config.source;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.api.LayoutsConfig;

public class Api26ConfigSource extends FallbackConfigSource {

    public Api26ConfigSource(@Nullable UiConfigSource fallback) {
        super(fallback);
    }

    private boolean isAndroidOreo() {
        // The check uses equality, so API 27 and later take the delegated layout. For example,
        // with no fallback getCardLayout gives OVERLAY on API 28 but INTERSTITIAL on API 26.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O;
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getCardLayout() {
        return isAndroidOreo() ? LayoutsConfig.CardLayout.INTERSTITIAL : super.getCardLayout();
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getHelpCardLayout() {
        return isAndroidOreo() ? LayoutsConfig.CardLayout.INTERSTITIAL : super.getHelpCardLayout();
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getInterstitialLayout() {
        return isAndroidOreo() ? LayoutsConfig.CardLayout.INTERSTITIAL : super.getInterstitialLayout();
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getDeviceListLayout() {
        return isAndroidOreo() ? LayoutsConfig.CardLayout.INTERSTITIAL : super.getDeviceListLayout();
    }

    @NonNull
    @Override
    public LayoutsConfig.CardLayout getDeviceSelectionLayout() {
        return isAndroidOreo() ? LayoutsConfig.CardLayout.INTERSTITIAL : super.getDeviceSelectionLayout();
    }
}
