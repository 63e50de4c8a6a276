/*
 * Keeps a cast-icon state in step with SDK activity, the device cache and the selected device, and
 * pushes each change to registered listeners. Construction registers three local broadcast
 * receivers and runs one refresh at once. Each broadcast then re-runs the same chain: SDK inactive
 * gives DEACTIVATED, no allowed devices gives UNAVAILABLE, and otherwise the selected device's
 * state gives CONNECTING, CONNECTED or DISCONNECTED. Listeners hear only real changes. The class
 * also lists the display names of the allowed device types read from configuration.
 */
package tv.belsario.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.utils.Logger;

public class CastIconProxy {

    private static final String LOG_TAG = "CastIconProxy";

    public interface CastIconStateListener {
        void onStateChange(CastingState state);
    }

    private Context context;
    private CastingState castingState;
    /**
     * A copy-on-write set ignores duplicate listeners, and notifyListeners iterates a snapshot. A
     * listener that adds or removes listeners during a callback therefore does not disturb the
     * loop in progress.
     */
    private CopyOnWriteArraySet<CastIconStateListener> stateListeners;
    /**
     * Tracks every receiver that registerReceiver adds, so unregisterReceivers detaches exactly
     * those.
     */
    private ArrayList<BroadcastReceiver> receivers;

    // constructors
    public CastIconProxy(Context context) {
        // The application context is kept, rather than whatever context the caller passed in.
        this.context = context.getApplicationContext();

        // Listeners cannot be added before construction ends, so the initial refresh notifies no
        // one. A listener added later must call getCastState to learn the current value.
        this.castingState = CastingState.DEACTIVATED;
        this.stateListeners = new CopyOnWriteArraySet<>();
        this.receivers = new ArrayList<>();

        registerReceivers();
    }

    private void registerReceivers() {

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshFromSdkMode();
            }
        }, new IntentFilter("tv.belsario.action.SDK_MODE_CHANGED"));

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSelectedDeviceChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshFromSdkMode();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));

        // The receivers react only to later broadcasts, so the state is computed once here from
        // current conditions.
        refreshFromSdkMode();
    }

    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        receivers.add(receiver);
    }

    // Call when the proxy is discarded: it stops following the broadcasts and tells its listeners nothing more.
    public void unregisterReceivers() {
        for (BroadcastReceiver receiver : this.receivers) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
        // After clearing, a second call finds nothing to unregister.
        this.receivers.clear();
    }

    private void notifyListeners() {
        Logger.d(LOG_TAG, String.format("notifyListeners - State: %s", this.castingState.name()));

        for (CastIconStateListener listener : stateListeners) {
            listener.onStateChange(castingState);
        }
    }

    private void refreshFromSdkMode() {
        BelsarioContext belsarioContext = BelsarioContext.getInstance();

        // if SDK mode is active update state
        if (belsarioContext.isActive()) {
            updateAvailability();
        } else {
            setCastingState(CastingState.DEACTIVATED);
        }
    }

    private void updateAvailability() {

        // A count of zero yields UNAVAILABLE even when a device is still selected, because the
        // selected device is only consulted when at least one device is allowed.
        if (DeviceCache.getInstance().getAllowedDeviceCount() == 0) {
            // Cast not available
            setCastingState(CastingState.UNAVAILABLE);
        } else {
            updateFromSelectedDevice();
        }
    }

    private void onSelectedDeviceChanged() {
        refreshFromSdkMode();
    }

    private void updateFromSelectedDevice() {
        CurrentDeviceModel cdm = CurrentDeviceModelProvider.getInstance();

        // The five in-progress states all show as CONNECTING and only SCREEN_CONNECTED shows as
        // CONNECTED. Every other state, including any added later to the enum, falls to
        // DISCONNECTED.
        switch (cdm.getState()) {
            case SCREEN_SELECTED:
            case SCREEN_PAIRING_STARTED:
            case SCREEN_INSTALL_STARTED:
            case SCREEN_APP_LAUNCH_STARTED:
            case SCREEN_CONNECTION_STARTED:
                setCastingState(CastingState.CONNECTING);
                break;
            case SCREEN_CONNECTED:
                setCastingState(CastingState.CONNECTED);
                break;
            default: {
                setCastingState(CastingState.DISCONNECTED);
            }
            break;
        }
    }

    // Internal methods
    private void setCastingState(CastingState state) {
        // Repeated broadcasts that produce the same state do not notify listeners again.
        if (state == this.castingState) return;

        this.castingState = state;
        notifyListeners();
    }

    // Called on touch of Cast icon
    public void performClick(Activity activity) {
        // A null activity makes the click a no-op.
        if (activity == null) return;

       BelsarioContext.getInstance().onActivityDetached(activity);
    }

    // Interfaces to external app

    // consumers can query for current state and listen for state changes
    public void addStateChangeListener(CastIconStateListener listener) {
        // Null listeners are ignored in both add and remove.
        if (listener == null) return;

        stateListeners.add(listener);
    }

    public void removeStateChangeListener(CastIconStateListener listener) {
        if (listener == null) return;

        stateListeners.remove(listener);
    }

    public CastingState getCastState() {
        return castingState;
    }

    public List<String> getAllowedScreenDevices() {
        List<String> allowedList = new ArrayList<>();

        try {
            // Each configured name is mapped to a DeviceType, and names that map to UNKNOWN are
            // dropped. If reading the configuration throws ConfigDBException, the names gathered
            // so far are returned unsorted.
            for (String allowed : ConfigManager.getInstance().getAllowedDeviceSet()) {
                DeviceType deviceType = DeviceType.fromName(allowed);
                if(!DeviceType.UNKNOWN.equals(deviceType)) {
                    allowedList.add(deviceType.displayName);
                }
            }
        } catch (ConfigDBException e) {
            e.printStackTrace();
            return allowedList;
        }

        try {
            // The list is sorted alphabetically by display name. If sorting throws, the exception
            // is logged and the list is returned in configuration order.
            Collections.sort(allowedList);
        } catch (Exception e) {
            Logger.w(LOG_TAG, e.getLocalizedMessage());
        }
        return allowedList;
    }

}
