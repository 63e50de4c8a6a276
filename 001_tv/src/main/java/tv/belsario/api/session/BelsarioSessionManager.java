package tv.belsario.api.session;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.AnyThread;
import androidx.annotation.UiThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.CopyOnWriteArraySet;

import layouts.LayoutsConfigHolder;
import tv.belsario.metrics.MetricsLogger;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.types.devices.Device2;

/**
 * A manager for the current session state and the current session. When a session connects and the
 * SessionState is {@link SessionState#CONNECTED CONNECTED}, a BelsarioSession is
 * available.
 * <p>
 * As long as the manager is initialized, the state of the session should be available.
 */
public class BelsarioSessionManager {
    /**
     * State is read and written on the UI thread by the receivers and by applyState, and is read
     * without locking.
     */
    private int sessionState;
    private BelsarioSession currentSession;
    private CopyOnWriteArraySet<SessionStateListener> listeners;

    /**
     * To be used internally.
     * Creates a BelsarioSessionManager and starts listening for changes to discovered and selected
     * devices.
     *
     * @param applicationContext application context of the activity
     */
    public BelsarioSessionManager(Context applicationContext) {
        listeners = new CopyOnWriteArraySet<>();
        sessionState = SessionState.NO_DEVICES_AVAILABLE;
        // Registration ends with a refresh, so the starting state reflects devices that were
        // already known.
        registerReceivers(applicationContext);
    }

    /**
     * Starts listening for changes to discovered and selected devices.
     *
     * @param applicationContext application context of the activity
     */
    private void registerReceivers(Context applicationContext) {
        // Both actions only cause a full recompute, so the data carried by the intent is never
        // read.
        LocalBroadcastManager.getInstance(applicationContext)
                .registerReceiver(deviceCacheReceiver, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
        LocalBroadcastManager.getInstance(applicationContext)
                .registerReceiver(selectedDeviceReceiver, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        // Set initial state
        refreshSessionState();
    }

    /**
     * A receiver for when a device is discovered or a discovered device is removed.
     */
    private BroadcastReceiver deviceCacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSessionState();
        }
    };

    /**
     * A receiver for when a device is selected or unselected.
     */
    private BroadcastReceiver selectedDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSessionState();
        }
    };

    /**
     * Refreshes the session state if a new one is found.
     */
    @UiThread
    private void refreshSessionState() {
        @SessionState.SessionStateDef int newSessionState;

        // Update state
        if (DeviceCache.getInstance().getAllowedDevices().isEmpty()) {
            newSessionState = SessionState.NO_DEVICES_AVAILABLE;
        } else {
            newSessionState = SessionStateMapper.toSessionState(CurrentDeviceModelProvider.getInstance().getState());
        }

        // Maybe send state changed.
        if (newSessionState != sessionState) {
            applyState(newSessionState);
        }
    }

    /**
     * Sets the state, starts a new session if connected and notifies all listeners.
     *
     * @param newSessionState the new state
     */
    @UiThread
    private void applyState(@SessionState.SessionStateDef int newSessionState) {
        // A new session is built each time the state becomes CONNECTED, and the session kept until
        // now is not released on this path.
        if (SessionState.CONNECTED == newSessionState) {
            Device2 instance = CurrentDeviceModelProvider.getInstance().getConnectedDevice();

            // If no connected device exists yet, the state stays unchanged and listeners are not
            // told, so a later broadcast can retry the change.
            if (instance == null) {
                return;
            }

            currentSession = new BelsarioSession(instance);
        } else {
            // Any state other than CONNECTED releases the session first, before listeners hear
            // about the change.
            disposeSession();
        }

        // The state is set before the loop, so listeners that read getSessionState or
        // getCurrentSession see the new value.
        sessionState = newSessionState;
        for (final SessionStateListener listener : listeners) {
            if (listener != null) {
                listener.onSessionStateChanged(sessionState);
            }
        }
    }

    /**
     * Releases the current session and clears it.
     */
    @UiThread
    private void disposeSession() {
        if (currentSession != null) {
            currentSession.release();
        }
        currentSession = null;
    }

    /**
     * Gets the possible states that can occur with a session.
     *
     * @return the session's state
     */
    public @SessionState.SessionStateDef
    int getSessionState() {
        return sessionState;
    }

    /**
     * Adds a listener for when session state changes occur.
     *
     * @param listener
     */
    @AnyThread
    public void addSessionStateListener(SessionStateListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes a listener for session state changes.
     *
     * @param listener
     */
    @AnyThread
    public void removeSessionStateListener(SessionStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns true if the current session state is CONNECTING, otherwise false.
     *
     * @return true if the current session state is CONNECTING, otherwise false
     */
    public boolean isConnecting() {
        return getSessionState() == SessionState.CONNECTING;
    }

    /**
     * Returns true if the current session state is CONNECTED, otherwise false.
     *
     * @return true if the current session state is CONNECTED, otherwise false
     */
    public boolean isConnected() {
        return getSessionState() == SessionState.CONNECTED;
    }

    /**
     * Returns true if the current app session has reconnected, otherwise false.
     *
     * @return true if current app session has reconnected, otherwise false
     */
    public boolean didReconnect() {
            // The result comes straight from the device model and does not depend on this
            // manager's state.
            return CurrentDeviceModelProvider.getInstance().isReconnectPending();
    }

    /**
     * Disconnects the current session
     */
    @UiThread
    public void disconnectSession() {
        // The disconnect is sent only while a session is connected; in any other state this call
        // does nothing.
        if (getCurrentSession() != null) {
            CurrentDeviceModelProvider.getInstance().disconnectFromUser(false);
        }
    }

    /**
     * Gets the current session if one exists, otherwise returns null.
     *
     * @return the current session if connected, otherwise null
     */
    public BelsarioSession getCurrentSession() {
        // The session is returned only in the CONNECTED state, so callers never get a session kept
        // from an earlier state.
        if (isConnected()) {
            return currentSession;
        } else {
            return null;
        }
    }

    /**
     * To be used internally. Fires when the user taps the cast icon.
     *
     * @param activity activity the cast icon is in
     */
    public void onCastIconClicked(Activity activity) {
        LayoutsConfigHolder.getStackConfig().createEntryPoint().showCastIcon(activity);
    }

    /**
     * To be used internally. Tell metrics that the device selection dialog has been shown.
     */
    public void trackDeviceSelectionShownEvent() {
        MetricsLogger.logDeviceSelectionCardShown();
    }
}
