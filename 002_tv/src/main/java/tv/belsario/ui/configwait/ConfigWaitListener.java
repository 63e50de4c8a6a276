/*
 * Callback contract through which ConfigFetchWaiter hands back its single outcome.
 */
package tv.belsario.ui.configwait;

public interface ConfigWaitListener {
    void onWaitCompleted(boolean isSuccess);
}
