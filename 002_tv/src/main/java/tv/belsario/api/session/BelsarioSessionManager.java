package tv.belsario.api.session;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.device.keystore.selection.CurrentDeviceModelFactory;
import tv.belsario.metrics.MetricsReporter;
import tv.belsario.ui.LayoutManager;

/**
 * Manager for BelsarioSession
 */
public class BelsarioSessionManager {

    private BelsarioSession currentSession;

    private CopyOnWriteArraySet<SessionStateListener> sessionStateListeners;

    /**
     * Raw int states: 1 with no devices, 3 while connecting, 4 when connected; other values come
     * from SessionStateMapper.
     */
    private int sessionState;

    private BroadcastReceiver deviceCacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSessionState();
        }
    };

    private BroadcastReceiver selectedDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSessionState();
        }
    };

    /**
     * Constructs the session manager by passing the application context
     * @param context context of the application
     */
    public BelsarioSessionManager(Context context) {
        sessionStateListeners = new CopyOnWriteArraySet<>();
        // Starts at 1 so that the first refresh notifies listeners only if the real state differs.
        sessionState = 1;
        registerReceivers(context);
    }

    /**
     * Get the session state
     * @return the session state
     */
    public int getSessionState() {
        return sessionState;
    }

    /**
     * Add a session state listener of type {@link SessionStateListener}
     * @param listener an instance of {@link SessionStateListener}
     */
    public void addSessionStateListener(SessionStateListener listener) {
        sessionStateListeners.add(listener);
    }

    /**
     * Remove a session state listener of type {@link SessionStateListener}
     * @param listener an instance of {@link SessionStateListener}
     */
    public void removeSessionStateListener(SessionStateListener listener) {
        sessionStateListeners.remove(listener);
    }

    /**
     * To check if the SDK is attempting a session to Belsario Screen.
     * @return a boolean
     */
    public boolean isConnecting() {
        return sessionState == 3;
    }

    /**
     * To tell if the SDK is connected to Belsario Screen
     * @return a boolean
     */
    public boolean isConnected() {
        return sessionState == 4;
    }

    /**
     * To tell if the connection was reconnected
     * @return a boolean
     */
    public boolean didReconnect() {
        return CurrentDeviceModelFactory.getInstance().didReconnect();
    }

    /**
     * To disconnect and end the belsario session
     */
    public void disconnectSession() {
        if (null != getCurrentSession()) {
            CurrentDeviceModelFactory.getInstance().disconnect(false);
        }
    }

    /**
     * To get the {@link BelsarioSession} been used by this Manager
     * @return an instance of BelsarioSession
     */
    public BelsarioSession getCurrentSession() {
        // A stale session object is never exposed; null unless the state is connected.
        return isConnected() ? currentSession : null;
    }

    /**
     * Handles a cast icon click from the given activity
     * @param activity an instance of Activity
     */
    public void onCastIconClicked(Activity activity) {
        LayoutManager.getInstance().getCastIconHandler().onCastIconClicked(activity);
    }

    /**
     * To track that the device selection was shown
     */
    public void trackDeviceSelectionShownEvent () {
        MetricsReporter.trackDeviceSelectionShown();
    }

    private void registerReceivers(Context context) {
        LocalBroadcastManager.getInstance(context).registerReceiver(deviceCacheReceiver,
                new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
        LocalBroadcastManager.getInstance(context).registerReceiver(selectedDeviceReceiver,
                new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));
        // Computes the initial state at once instead of waiting for the first broadcast.
        refreshSessionState();
    }

    private void refreshSessionState() {
        int newState;
        // An empty device cache forces state 1 whatever the selected device reports.
        if (DeviceCache.getInstance().getSortedDevices().isEmpty()) {
            newState = 1;
        } else {
            newState = SessionStateMapper.toSessionState(CurrentDeviceModelFactory.getInstance().getSelectedDeviceState());
        }
        // Listeners are notified only on an actual change of state.
        if (newState != sessionState) {
            setSessionState(newState);
        }
    }

    private void setSessionState(int state) {
        if (4 == state) {
            DeviceInstance deviceInstance = CurrentDeviceModelFactory.getInstance().getSelectedDevice();
            if (null == deviceInstance) {
                // If no selected device exists yet, the state stays unchanged and no listener is
                // told, so a later broadcast can retry the move to connected.
                return;
            }
            currentSession = new BelsarioSession(deviceInstance);
        } else {
            // Any move away from connected releases the clients and clears the session before
            // listeners run.
            releaseSession();
        }
        sessionState = state;
        for (SessionStateListener listener : sessionStateListeners) {
            if (null != listener) {
                listener.onSessionStateChanged(sessionState);
            }
        }
    }

    private void releaseSession() {
        if (null != currentSession) {
            currentSession.releaseClients();
        }
        currentSession = null;
    }

}
