/*
 * Posted to the UI thread by SmartHelpCheckCallback; shows the card of the callback's
 * SmartHelpCardState.
 */
package tv.belsario.ui.workflows.common.entryPoint.smartHelp;

class SmartHelpRetryRunnable implements Runnable {
    final SmartHelpCheckCallback callback;

    SmartHelpRetryRunnable(SmartHelpCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.state.showCard();
    }
}
