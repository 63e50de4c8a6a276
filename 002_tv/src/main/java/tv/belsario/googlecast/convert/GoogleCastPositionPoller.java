/*
 * Polls a Cast receiver for status once per second while the attached sync client reports PLAYING.
 * Each received sync message is first passed to the base routing extension; the child's state is
 * then checked, and the poll is started or stopped to match. The single pollTask field is the only
 * state, and it guards against starting a second schedule.
 */
package tv.belsario.googlecast.convert;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.devices.controller.platforms.sync.channel.DeviceChannel;
import tv.belsario.devices.controller.platforms.sync.routing.BaseRoutingExtension;
import tv.belsario.sync.state.SyncChannelClient;
import tv.belsario.sync.state.SyncMessageState;
import tv.belsario.sync.channel.implementations.googlecast.GoogleCastFacade;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

public class GoogleCastPositionPoller extends BaseRoutingExtension {

    private static final String TAG = "GCPositionPollerExtension";

    private Future pollTask;

    public GoogleCastPositionPoller(DeviceChannel channel) {
        super(channel);

    }

    /**
     * Returns null and logs an error when the child extension is not a SyncChannelClient.
     */
    private SyncMessageState getState() {
        SyncMessageState state = null;
        if (childExtension instanceof SyncChannelClient) {
            state = ((SyncChannelClient) childExtension).getState();
        } else {
            Logger.e(TAG, "Called getState with incorrect child extension!");
        }
        return state;
    }

    @Override
    public void onReceive(SyncMessage message) {
        // The base class handles the message first, so the status read below comes from the
        // child's state after that handling.
        super.onReceive(message);

        if (childExtension instanceof SyncChannelClient) {
            String videoStatus = ((SyncChannelClient) childExtension).getState().videoStatus;
            // Any status other than PLAYING, including null, stops polling.
            if ("PLAYING".equals(videoStatus)) {
                startTimer();
            } else {
                stopTimer();
            }
        }


    }

    private void pollStatus() {
        GoogleCastFacade.getInstance().requestStatus();
    }


    private void startTimer() {
        // A repeated PLAYING message does nothing while a schedule already exists, so ticks never
        // stack.
        if (null == pollTask) {
            Logger.d(TAG, "STARTING TIMER");
            // First tick runs immediately, then one every 1000 ms, each asking the Cast facade
            // singleton for a fresh status.
            pollTask = AsyncManager.scheduleTaskAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    pollStatus();
                }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        }

    }

    private void stopTimer() {
        Logger.d(TAG, "STOPPING TIMER");
        if (null != pollTask) {
            // cancel(false) lets a tick that is already running finish. Clearing the field lets a
            // later PLAYING message start a new schedule.
            pollTask.cancel(false);
            pollTask = null;
        }
    }

}
