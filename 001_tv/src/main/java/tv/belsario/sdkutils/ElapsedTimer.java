/*
 * Keeps two start points on the elapsedRealtime clock, which keeps counting in deep sleep and
 * ignores changes to the wall clock.
 */
package tv.belsario.sdkutils;

import android.os.SystemClock;

/**
 * Measures stage times: the time since the last mark() and the total time since the timer was
 * created or last reset().
 */
public class ElapsedTimer {

    private long startMillis;
    private long lastMarkMillis;

    public ElapsedTimer() {
        reset();
    }

    /**
     * Starts over: both the total and the time since the last mark count from now.
     */
    public void reset() {
        startMillis = SystemClock.elapsedRealtime();
        // Both are set from the same reading, so the first stage time equals the total until mark
        // is called.
        lastMarkMillis = startMillis;
    }

    /**
     * Starts a new stage.
     */
    public void mark() {
        // Moves only the stage start; the total is unaffected.
        lastMarkMillis = SystemClock.elapsedRealtime();
    }

    public long getElapsedSinceLastMark() {
        return SystemClock.elapsedRealtime() - lastMarkMillis;
    }

    public long getTotalElapsedMillis() {
        return SystemClock.elapsedRealtime() - startMillis;
    }
}
