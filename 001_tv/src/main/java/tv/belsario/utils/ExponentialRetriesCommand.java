/*
 * Supplies MetaCommand's wait before each rerun as 500 ms times the multiplier raised to
 * failedRuns minus one; with the default of 2 the waits are 500, 1000 and 2000 ms.
 */
package tv.belsario.utils;

/**
 * A MetaCommand that waits between the runs of the wrapped command, starting with
 * INITIAL_RETRY_DELAY_MS and multiplying the wait by the retry delay multiplier after each failed
 * run (a multiplier of 1 keeps it constant).
 */
public class ExponentialRetriesCommand<T> extends MetaCommand<T> {

    private static final long INITIAL_RETRY_DELAY_MS = 500;

    private double retryDelayMultiplier = 2;

    public ExponentialRetriesCommand(Command<T> command) {
        super(command);
    }

    public void setRetryDelayMultiplier(double multiplier) {
        this.retryDelayMultiplier = multiplier;
    }

    @Override
    protected long getRunDelay(int failedRuns) {
        // The cast truncates, so a multiplier below 1 shrinks the wait toward 0, which MetaCommand
        // treats as an immediate rerun.
        return (long) (INITIAL_RETRY_DELAY_MS * Math.pow(retryDelayMultiplier, failedRuns - 1));
    }
}
