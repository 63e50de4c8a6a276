package tv.belsario.ui.flow.base;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Logger;

/**
 * A Receiver Flow registers local broadcast receivers when it starts and releases them when it
 * stops, finishes or fails.
 */
public abstract class ReceiverFlow extends FlowState {
    /** The broadcast listeners for the derived class. */
    protected HashMap<BroadcastReceiver,IntentFilter> receivers = new HashMap<>();

    @Override
    protected boolean onStart() {
        if (!super.onStart())
            return false;

        // Listeners are added on every start, after the state becomes STARTED. Resume does not add
        // them again after a stop.
        addListeners();
        return true;
    }

    @Override
    protected boolean onStop() {
        if (!super.onStop())
            return false;

        // Listeners are released only when the stop really changed the state.
        removeListeners();
        return true;
    }

    @Override
    protected boolean onFinish() {
        if (!super.onFinish())
            return false;

        removeListeners();
        return true;
    }

    @Override
    protected boolean onFail() {
        if (!super.onFail())
            return false;

        removeListeners();
        return true;
    }

    /**
     * Set all app broadcast listeners.
     */
    protected void addListeners() {
        Logger.d(className, "Adding listeners");
    }

    /**
     * Register a new broadcast receiver.
     * @param listener Message process
     * @param filter Message to process
     */
    protected void addReceiver(BroadcastReceiver listener, IntentFilter filter) {
        // The map is keyed by receiver, so removeListeners can unregister each one.
        receivers.put(listener, filter);
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).registerReceiver(listener, filter);
    }

    /**
     * Release all broadcast listeners.
     */
    protected void removeListeners() {
        Logger.d(className, "Removing listeners");

        // Unregisters every receiver, then empties the map. With no receivers this only logs.
        for (BroadcastReceiver listener : receivers.keySet()) {
            LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).unregisterReceiver(listener);
        }
        receivers.clear();
    }
}
