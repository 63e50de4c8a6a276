/*
 * Ties broadcast receivers to the lifecycle. Listeners are added once the state has started. On a
 * successful stop, finish or failure, every receiver registered through registerReceiver is
 * unregistered from the app's LocalBroadcastManager. Resume does not add them again.
 */
package tv.belsario.ui.workflows.states.types;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

public abstract class ReceiverState extends EntryPointState {
    /**
     * Maps each registered receiver to its filter; registering the same receiver object twice
     * keeps one entry.
     */
    protected HashMap<BroadcastReceiver, IntentFilter> receivers = new HashMap<>();

    @Override
    protected boolean doStart() {
        if (super.doStart()) {
            addListeners();
            return true;
        }

        return false;
    }

    @Override
    protected boolean doStop() {
        if (super.doStop()) {
            removeListeners();
            return true;
        }

        return false;
    }

    @Override
    protected boolean doFinish() {
        if (super.doFinish()) {
            removeListeners();
            return true;
        }

        return false;
    }

    @Override
    protected boolean doFailure() {
        if (super.doFailure()) {
            removeListeners();
            return true;
        }

        return false;
    }

    protected void addListeners() {
        Logger.d(logTag, "Adding listeners");
    }

    protected void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).registerReceiver(receiver, filter);
    }

    /**
     * Unregisters each recorded receiver and empties the map, so a second call finds nothing to
     * do.
     */
    protected void removeListeners() {
        Logger.d(logTag, "Removing listeners");

        for (BroadcastReceiver receiver: receivers.keySet()) {
            LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).unregisterReceiver(receiver);
        }
        receivers.clear();
    }

}
