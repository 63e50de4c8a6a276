/*
 * Records in PreferenceStore when each screen type was last shown, as a millisecond timestamp
 * keyed by the enum name. It answers whether a screen was shown and how many whole hours or days
 * have passed since. markShown writes both the screen's key and the ANY key, so ANY holds the time
 * of the latest screen of any type.
 */
package tv.belsario.ui.flow;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.Date;

import tv.belsario.keystore.PreferenceStore;

public class ScreenHistory {

    /**
     * Set by markShown on this instance only; it is not stored, and wasShown does not read it.
     */
    public boolean shown = false;

    // Returned when a screen has never been shown
    private static final int MAX_HOURS = 876000;
    private static final int MAX_DAYS = 36500;

    public void markShown(@NonNull ScreenType2 screen) {
        // @NonNull is only an annotation, so null is still checked and ignored here.
        if (null == screen) return;
        shown=true;
        PreferenceStore.putLong(ScreenType2.ANY.name(), new Date().getTime());
        PreferenceStore.putLong(screen.name(), new Date().getTime());
    }

    public boolean wasShown(@NonNull ScreenType2 screen) {
        if (PreferenceStore.getLong(screen.name()) > 0) {
            return true;
        } else {
            return false;
        }
    }

    public long hoursSince(@NonNull ScreenType2 screen) {
        if (null == screen) return MAX_HOURS;

        long time = PreferenceStore.getLong(screen.name());
        if (time == 0) return MAX_HOURS;

        Date now = new Date();
        // Integer division truncates: a timestamp 3 h 20 min old gives 12,000,000 / 3,600,000 = 3.
        long hours = (now.getTime() - time) / (1000 * 60 * 60);
        return hours;
    }

    public long daysSince(@NonNull ScreenType2 screen) {
        if (null == screen) return MAX_DAYS;

        // A stored time of 0 means the screen was never shown
        long time = PreferenceStore.getLong(screen.name());
        if (time == 0) return MAX_DAYS;

        Date now = new Date();
        // The same truncation applies by days: 47 hours gives 1.
        long days = (now.getTime() - time) / (1000 * 60 * 60 * 24);
        return days;
    }

    @VisibleForTesting
    public void clearHistory() {
        // Removes the keys of ANY and the listed screens; the shown field keeps its value.
        PreferenceStore.remove(ScreenType2.ANY.name());
        PreferenceStore.remove(ScreenType2.CAST_INTRODUCTION.name());
        PreferenceStore.remove(ScreenType2.SMART_INSTALL.name());
        PreferenceStore.remove(ScreenType2.FINDING_DEVICE.name());
        PreferenceStore.remove(ScreenType2.DEVICE_SELECTION.name());
        PreferenceStore.remove(ScreenType2.PAIRING.name());
        PreferenceStore.remove(ScreenType2.MANUAL_APP_INSTALL.name());
        PreferenceStore.remove(ScreenType2.GUIDED_APP_INSTALL.name());
        PreferenceStore.remove(ScreenType2.APP_INSTALL.name());
        PreferenceStore.remove(ScreenType2.DEVICE_STATUS.name());
        PreferenceStore.remove(ScreenType2.PLAYER.name());
        PreferenceStore.remove(ScreenType2.UNEXTENDED_PLAYER.name());
    }

}
