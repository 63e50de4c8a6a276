/*
 * Keeps a cast device's position fresh while it plays, by wrapping a sync client. After each
 * received message it reads the video status from the wrapped client's state, provided that client
 * is a StatefulSyncExtension. On "PLAYING" it starts a task that asks the facade for status every
 * second, and on any other status it cancels that task. The pollFuture field is the only shared
 * state, and it doubles as the is-polling flag.
 */
package tv.belsario.model.controllers.services.sync.implementations.googlecast;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.controllers.services.sync.extensions.SyncClientExtension;
import tv.belsario.model.controllers.services.sync.extensions.stateful.StatefulSyncExtension;
import tv.belsario.model.controllers.services.sync.extensions.stateful.SyncMessageState;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class GoogleCastPositionPollerExtension extends SyncClientExtension {

    private static final String TAG = "GCPositionPollerExtension";

    /**
     * This is null whenever no poll task is scheduled.
     */
    private Future pollFuture;

    public GoogleCastPositionPollerExtension(BaseSyncClient client) {
        super(client);
    }

    private SyncMessageState getState(){
        // Any other wrapped client logs an error and gets null.
        if (super.wrappedClient instanceof StatefulSyncExtension) {
            return ((StatefulSyncExtension)super.wrappedClient).getState();
        } else {
            Logger.e(TAG, "Called getState with incorrect child extension!");
        }
        return null;
    }

    private void requestPositionStatus() {
        GoogleCastFacade.getInstance().requestStatus();
    }

    private void startPolling() {
        // The null check keeps repeated PLAYING messages from scheduling more than one timer.
        if (pollFuture == null) {
            Logger.d(TAG, "STARTING TIMER");
            // An initial delay of 0 and a period of 1000 ms send the first request at once and
            // then one each second.
            pollFuture = AsyncManager.scheduleTaskAtFixedRate(new Runnable() {

                @Override
                public void run() {
                    requestPositionStatus();
                }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        }

    }

    private void stopPolling() {
        Logger.d(TAG, "STOPPING TIMER");
        if (pollFuture != null) {
            // cancel(false) does not interrupt a request already running. Clearing the field lets
            // a later PLAYING message start polling again.
            pollFuture.cancel(false);
            pollFuture = null;
        }
    }

    @Override
    public void onReceive(SyncMessage m) {
        // The state is read only after the base handling of m has run.
        super.onReceive(m);

        if (super.wrappedClient instanceof StatefulSyncExtension) {
            String playerState = ((StatefulSyncExtension)super.wrappedClient).getState().videoStatus;

            // Any status other than "PLAYING", including null, stops polling. A wrapped client
            // that is not stateful leaves the timer as it is.
            if ("PLAYING".equals(playerState)) {
                startPolling();
            } else {
                stopPolling();
            }

        }

    }
}
