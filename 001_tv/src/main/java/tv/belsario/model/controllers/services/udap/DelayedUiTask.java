/*
 * Second half of the two-press OK sequence: run sends key code 20 through the controller, and a
 * UiThreadCallback wrapping this task carries the result back.
 */
package tv.belsario.model.controllers.services.udap;

/**
 * Runs on the UI thread one second after the first OK press succeeded: sends the second OK press
 * and hands its result to the caller of sendOkKey through UiThreadCallback.
 */
class DelayedUiTask implements Runnable {
    final DelayedSuccessCallback delayed;

    DelayedUiTask(DelayedSuccessCallback delayed) {
        this.delayed = delayed;
    }

    @Override
    public void run() {
        // 20 is the key code of the remote's OK key, as for the first press
        delayed.controller.sendVirtualKeyCode(20, new UiThreadCallback(this));
    }
}
