package com.amazon.whisperlink.internal.verifier;

/**
 * Keeps track of when a discovered device was last verified and whether it needs to be checked
 * again.
 */
public class DeviceFoundVerifierRecord {
    private long lastExecutionTime;
    private final long minExecutionInterval;

    /**
     * Create a record whose last execution time is the current time.
     *
     * @param executionInterval  Minimum time in milliseconds between two verifications of the
     *                           device.
     */
    public DeviceFoundVerifierRecord(long executionInterval) {
        // Zero is allowed, and it means any elapsed time above 0 ms triggers a recheck.
        if (executionInterval >= 0) {
            minExecutionInterval = executionInterval;
        } else {
            throw new IllegalArgumentException("Invalid timestamp=" + executionInterval);
        }
        lastExecutionTime = System.currentTimeMillis();
    }

    /**
     * Returns true if more than the minimum interval has passed since the last execution. Also
     * returns true, and resets the last execution time, if the clock went backwards.
     *
     * @return True if the record is old and needs to be rechecked, false otherwise
     */
    public synchronized boolean needRecheck() {
        long currentTime = System.currentTimeMillis();
        // A negative elapsed time means the clock moved backwards. The timestamp is reset and a
        // recheck is forced.
        final boolean isMinTimeReset = ((currentTime - lastExecutionTime) < 0);
        if (isMinTimeReset) {
            lastExecutionTime = currentTime;
        }

        // The comparison is strictly greater: with a 30000 ms interval, exactly 30000 ms elapsed
        // still returns false.
        return isMinTimeReset || ((currentTime - lastExecutionTime) > minExecutionInterval);
    }

    synchronized void setLastExecutionTime(long lastExecutionTime) {
        this.lastExecutionTime = lastExecutionTime;
    }
}
