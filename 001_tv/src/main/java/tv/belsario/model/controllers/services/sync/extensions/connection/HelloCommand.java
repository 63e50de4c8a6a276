/*
 * Runs one hello handshake try for ConnectionSyncClient: each action registers as a receiver on
 * the client, sends a hello request and schedules a single resend 2000 ms later on the UI thread.
 * The first message to arrive while listening completes the try with TRUE. Success, timeout and
 * cancel all go through stopListening, which unregisters, drops the callback and cancels the
 * pending resend.
 */
package tv.belsario.model.controllers.services.sync.extensions.connection;

import java.lang.ref.WeakReference;

import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * HelloCommand sends a hello request through the sync client and succeeds
 * once any message arrives from it.
 */
public class HelloCommand extends Command<Boolean> implements SyncMessageEmitter.SyncMessageReceiver {

    private ICommandCallback<Boolean> resultCallback;

    private BaseSyncClient syncClient;

    /**
     * Guards onReceive so messages arriving after success, timeout or cancel complete nothing.
     */
    private boolean awaitingResponse;

    /**
     * Pending HelloRetryTask, kept so stopListening can cancel it; set and cleared under this
     * object's lock.
     */
    private Runnable timeoutTask;

    public HelloCommand(BaseSyncClient client) {
        this.syncClient = client;
    }

    private void startListening() {
        awaitingResponse = true;
        this.syncClient.addReceiver(this);
    }

    private void stopListening() {
        awaitingResponse = false;
        this.syncClient.removeReceiver(this);
        this.resultCallback = null;
        cancelTimeout();
    }

    private synchronized void cancelTimeout() {
        if (timeoutTask != null) {
            AsyncManager.cancelUIRunnable(timeoutTask);
            timeoutTask = null;
        }
    }

    @Override
    protected void action(ICommandCallback<Boolean> resultCallback) {
        Logger.d(LOG_TAG, "Running check hello command on channel " + syncClient.getChannelId());
        // Clears any registration and pending resend left by an earlier try, so a retried action
        // starts from a clean state.
        stopListening();
        this.resultCallback = resultCallback;
        // Listening starts before the request goes out, so a quick reply is not missed.
        startListening();
        syncClient.hello("req");
        synchronized (this) {
            timeoutTask = new HelloRetryTask(syncClient);
            AsyncManager.runOnUIDelayed(timeoutTask, 2000);
        }
    }

    /**
     * A try that runs out of time or a cancelled command stops listening and drops its pending
     * retry; a new try registers again.
     */
    @Override
    protected void onTimeout() {
        stopListening();
    }

    @Override
    public void cancel() {
        super.cancel();
        stopListening();
    }

    public void onReceive(SyncMessage message) {
        Logger.d(LOG_TAG, String.format("Got message on channel = %s while waiting for hello response %s", syncClient.getChannelId(), message.toString()));

        // Callback is read once into a local; onSuccess runs before stopListening clears the
        // field.
        ICommandCallback<Boolean> callback = resultCallback;
        if (awaitingResponse && callback != null) {
            callback.onSuccess(Boolean.TRUE);
            stopListening();
        }
    }

    private static class HelloRetryTask implements Runnable {

        /**
         * Weak reference so a pending resend does not keep the client alive; once the client is
         * collected the task does nothing.
         */
        private final WeakReference<BaseSyncClient> clientRef;

        HelloRetryTask(BaseSyncClient client) {
            clientRef = new WeakReference<>(client);
        }

        @Override
        public void run() {
            final BaseSyncClient syncClient = clientRef.get();
            if (syncClient != null) {
                syncClient.hello("req");
            }
        }
    }
}
