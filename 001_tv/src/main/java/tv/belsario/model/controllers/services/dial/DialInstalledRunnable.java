/*
 * Delivers the poll's success by calling the poll task's caller callback with true.
 */
package tv.belsario.model.controllers.services.dial;

class DialInstalledRunnable implements Runnable {

    final DialPollCallback owner;

    DialInstalledRunnable(DialPollCallback callback) {
        this.owner = callback;
    }

    @Override
    public void run() {
        owner.owner.callback.onSuccess(true);
    }
}
