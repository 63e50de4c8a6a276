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
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.device.state.connection.CurrentDeviceModelFactory;
import tv.belsario.device.state.connection.DeviceModel;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.utils.Logger;

/**
 * APIs for retrieving the cast availability and state (Can be used do design custom cast buttons)
 */
public class CastIconProxy {

    private static final String TAG = "CastIconProxy";

    /**
     * Listener to the state changes of the cast icon,
     * user should use the state that is returned to update the icon/layout accordingly
     */
    public interface CastIconStateListener {
        void onStateChange(CastingState state);
    }

    // Private members
    private Context appContext;
    /**
     * Copy-on-write set, so a listener can add or remove itself from inside onStateChange, and
     * adding the same listener twice still gives one callback.
     */
    private CopyOnWriteArraySet<CastIconStateListener> stateListeners;
    /**
     * Every receiver registered here is recorded so unregisterReceivers can remove all of them
     * together.
     */
    private ArrayList<BroadcastReceiver> receivers;

    // Read-only properties
    private CastingState castingState = CastingState.DEACTIVATED;

    /* ********************************************************************
     * Initialization
     * ********************************************************************/

    /**
     * Creates the proxy and starts listening for SDK mode and device state changes
     *
     * @param ctx Android context; its application context is kept
     */
    public CastIconProxy(Context ctx) {
        // Only the application context is kept, so the proxy never holds on to an Activity.
        this.appContext = ctx.getApplicationContext();

        this.stateListeners = new CopyOnWriteArraySet<>();
        this.receivers = new ArrayList<>();

        // This also computes the initial state. Listeners added later are told only of later
        // changes, so callers should read getCastState first.
        this.registerReceivers();
    }

    /**
     * register receivers
     */
    private void registerReceivers() {
        /**
         * Handle state changes on SDK mode
         */
        this.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A mode change can move the icon into or out of DEACTIVATED, so the whole state
                // is recomputed.
                refreshState();
            }
        }, new IntentFilter("tv.belsario.action.SDK_MODE_CHANGED"));

        /*
         * Handle state changes on the selected device
         */
        this.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onSelectedDeviceStateChanged();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        this.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshState();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));

        // Initialize current state
        this.refreshState();

    }

    private void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        LocalBroadcastManager.getInstance(this.appContext)
                             .registerReceiver(receiver, intentFilter);
        // Recorded so the receiver can be unregistered later.
        this.receivers.add(receiver);
    }

    /**
     * Stops following SDK mode and device state changes; call when the proxy is discarded
     */
    public void unregisterReceivers() {
        for (BroadcastReceiver receiver : receivers) {
            LocalBroadcastManager.getInstance(this.appContext)
                                 .unregisterReceiver(receiver);
        }
        // Cleared so a second call does not unregister the same receivers again.
        receivers.clear();
    }

    /* ********************************************************************
     * Public Methods
     * ********************************************************************/
    /**
     * Triggers the card UI to be shown to user, this is generally used when the cast
     * button is tapped on in the app
     *
     * @param activity The activity context needed to show the card UI
     */
    public void performClick(Activity activity) {
        if (null == activity) {
            return;
        }
        // Showing the card UI goes through this call. A null activity is ignored.
        BelsarioContext.getInstance().onActivityDetached(activity);
    }

    /**
     * Register to the state changes for the ui
     *
     * @param listener Any object that is a CastIconStateListener
     */
    public void addStateChangeListener(CastIconStateListener listener) {
        if (null == listener) {
            return;
        }
        this.stateListeners.add(listener);
    }

    /**
     * Removes a previously registered listener from the list
     *
     * @param listener listener to remove
     */
    public void removeStateChangeListener(CastIconStateListener listener) {
        if (null == listener) {
            return;
        }
        this.stateListeners.remove(listener);
    }

    /* ********************************************************************
     * Private Methods
     * ********************************************************************/
    private void notifyListeners() {
        Logger.d(TAG, "notifyListeners - State: " + castingState.name());

        // The loop runs over a snapshot of the set, so removals made during callbacks take effect
        // from the next notification.
        for (CastIconStateListener stateChangeListener : this.stateListeners) {
            stateChangeListener.onStateChange(this.castingState);
        }
    }

    private void refreshState() {
        // In passive mode the icon is always DEACTIVATED, whatever devices or session exist.
        if (BelsarioContext.getInstance().isActive()) {
            // If Belsario is in active mode
            refreshDeviceState();
        } else {
            // If Belsario is in passive mode
            setCastingState(CastingState.DEACTIVATED);
        }
    }

    private void refreshDeviceState() {
        // With no devices, UNAVAILABLE wins over any session state.
        if (DeviceCache.getInstance().getSortedDeviceCount() == 0) {
            // if we dont have any device available, we need to show cast icon in unavailable state
            setCastingState(CastingState.UNAVAILABLE);
        } else {
            // if we have a device now, we need to show cast icon in connected OR connecting OR disconnected state
            updateStateFromSession();
        }
    }

    private void onSelectedDeviceStateChanged() {
        refreshDeviceState();
    }

    private void updateStateFromSession() {
        DeviceModel deviceModel = CurrentDeviceModelFactory.create();

        switch(deviceModel.getState()) {
            // PHONE_CONNECTED is shown the same as DISCONNECTED.
            case PHONE_CONNECTED:
            case DISCONNECTED:
                this.setCastingState(CastingState.DISCONNECTED);
                break;
            // Every step from selecting a screen to starting the connection shows as CONNECTING.
            case SCREEN_SELECTED:
            case SCREEN_PAIRING_STARTED:
            case SCREEN_INSTALL_STARTED:
            case SCREEN_APP_LAUNCH_STARTED:
            case SCREEN_CONNECTION_STARTED:
                this.setCastingState(CastingState.CONNECTING);
                break;
            case SCREEN_CONNECTED:
                this.setCastingState(CastingState.CONNECTED);
                break;
            // Any state not listed above falls back to DISCONNECTED.
            default:
                this.setCastingState(CastingState.DISCONNECTED);
                break;
        }
    }

    private void setCastingState(CastingState newState) {
        // An unchanged state is dropped, so repeated broadcasts give listeners at most one
        // callback per real change.
        if (newState == this.castingState) {
            return;
        }
        this.castingState = newState;

        this.notifyListeners();
    }

    /* ********************************************************************
     * Getters and Setters
     * ********************************************************************/
    public CastingState getCastState() {
        return castingState;
    }

    /**
     * Returns the display names of the allowed device types in sorted order. Names that map to no
     * known type are left out.
     */
    public List<String> getAllowedScreenDevices() {
        List<String> allowedScreenDevices = new ArrayList<>();
        try {
            Set<String> allowedDeviceSet = ConfigManager.getInstance().getAllowedDeviceSet();
            for (String screenDeviceName : allowedDeviceSet) {
                DeviceType deviceType = DeviceType.fromName(screenDeviceName);

                // Names that DeviceType.fromName maps to UNKNOWN are skipped.
                if (!DeviceType.UNKNOWN.equals(deviceType)) {
                    allowedScreenDevices.add(deviceType.displayName);
                }
            }
            try {
                // If sorting throws, the failure is logged and the list is returned unsorted.
                Collections.sort(allowedScreenDevices);
            }
            catch(Exception exception) {
                Logger.w(TAG, exception.getLocalizedMessage());
            }
        } catch (ConfigDBException e) {
            // On ConfigDBException the returned list holds only the entries added before the
            // throw, possibly none.
            e.printStackTrace();
        }
        return allowedScreenDevices;
    }
}
