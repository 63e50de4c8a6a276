/*
 * Formats millisecond times as clock-style labels and shortens text to a length limit. Both
 * methods are static and keep no state.
 */
package tv.belsario.utils;

import java.util.Locale;

/**
 * Small text helpers for labels and log lines.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Formats a time in milliseconds as "m:ss", or "h:mm:ss" from one hour on. Negative times
     * show as 0:00.
     */
    public static String getDisplayTimeText(long timeMs) {
        // Integer division drops the milliseconds, so 59,999 ms counts as 59 seconds and shows
        // "0:59".
        long totalSeconds = Math.max(0, timeMs) / 1000;
        long hours = totalSeconds / 3600;
        // Modulo 60 keeps only the minutes below the hour. For example, 3,725,000 ms is 3725 s,
        // which gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05".
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * @return the text cut to at most maxLength characters ("" for null)
     */
    public static String subString(String text, int maxLength) {
        if (text == null) {
            return "";
        }
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }
}
