/*
 * Keeps one process-wide set of tracked ConnectionV2 objects and acts on platform events for them.
 * Connections enter through startTracking and leave through stopTracking. A single timer starts
 * the first time a tracked connection has an idle timeout, asks every tracked connection to check
 * and auto-close itself, and is cancelled once the set empties. start registers for time-change
 * and account-change callbacks, which are passed on to the tracked connections. shutDown
 * deregisters, stops the timer and closes and forgets every connection.
 */
package com.amazon.whisperlink.impl;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.annotation.NotNull;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.listener.AccountChangeListener;
import com.amazon.whisperlink.platform.listener.TimeChangeEventListener;
import com.amazon.whisperlink.thrift.ConnectionV2;
import com.amazon.whisperlink.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectionManager implements TimeChangeEventListener, AccountChangeListener {
    private static final String TAG = "ConnectionManager";
    /**
     * Both the initial delay and the period of the auto-close task: 120000 ms, so the first check
     * runs two minutes after the timer starts.
     */
    private static final int DEFAULT_SCHEDULE_TIME_IN_MILLIS = 120000;
    /**
     * The synchronized wrapper guards single calls only; iteration must hold the set's own lock,
     * which is why methods here either copy it under that lock or loop inside a synchronized
     * block.
     */
    private final Set<ConnectionV2> managedConnections = Collections.synchronizedSet(new HashSet());
    private final Object timerLock = new Object();
    @Concurrency.GuardedBy("timerLock")
    private Timer timer;
    private int checkFrequency = DEFAULT_SCHEDULE_TIME_IN_MILLIS;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final ConnectionManager INSTANCE = new ConnectionManager();

        private SingletonHolder() {
        }
    }

    public static ConnectionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ConnectionManager() {
    }

    /**
     * Works on a copy taken under the set's lock, so onEvent handlers may untrack themselves
     * mid-loop; the first exception ends the loop and is logged.
     */
    private void closeAuthenticatedConnections() {
        Set<ConnectionV2> connections;
        synchronized (this.managedConnections) {
            connections = new HashSet(this.managedConnections);
        }
        try {
            for (ConnectionV2 conn : connections) {
                conn.onEvent(ConnectionV2.ConnectionEvent.AUTHENTICATION_LOST);
            }
        } catch (Exception ex) {
            Log.error(TAG, "Error closing all authenticated connections.", ex);
        }
    }

    /**
     * Guarded by timerLock and does nothing while a timer exists, so at most one periodic task is
     * scheduled at a time.
     */
    private void setUpTimer() {
        synchronized (this.timerLock) {
            if (this.timer == null) {
                Timer tempTimer = new Timer();
                this.timer = tempTimer;
                tempTimer.scheduleAtFixedRate(new AutoCloseConnectionsTask(), (long) this.checkFrequency, (long) this.checkFrequency);
                Log.debug(TAG, "scheduled timer to run every " + this.checkFrequency);
            }
        }
    }

    private void cancelTimer() {
        synchronized (this.timerLock) {
            Timer tempTimer = this.timer;
            if (tempTimer != null) {
                tempTimer.cancel();
                this.timer = null;
                Log.debug(TAG, "canceled timer");
            }
        }
    }

    private void closeAllConnections(Set<ConnectionV2> connections) {
        synchronized (connections) {
            try {
                for (ConnectionV2 conn : connections) {
                    conn.close();
                }
            } catch (Exception ex) {
                Log.warning(TAG, "Error closing all connections", ex);
            }
        }
    }

    public void start() {
        PlatformManager.getPlatformManager().registerListener(this);
    }

    public void shutDown() {
        PlatformManager.getPlatformManager().deregisterListener(this);
        cancelTimer();
        // Closes a snapshot rather than the live set, then clears the live set; the snapshot is
        // what closeAllConnections locks during the loop.
        closeAllConnections(new HashSet(this.managedConnections));
        this.managedConnections.clear();
    }

    public void startTracking(@NotNull ConnectionV2 conn) {
        this.managedConnections.add(conn);
        // Only an idle-timeout connection starts the timer, but once running the task checks every
        // tracked connection.
        if (conn.hasIdleTimeout()) {
            setUpTimer();
        }
    }

    public void stopTracking(@NotNull ConnectionV2 conn) {
        this.managedConnections.remove(conn);
        // The timer stops only when no connection of any kind remains tracked.
        if (this.managedConnections.isEmpty()) {
            cancelTimer();
        }
    }

    public void handleSystemTimeChange() {
        Log.debug(TAG, "Sytem time changed");
        // Loops over the live set while holding its lock, so add or remove calls from other
        // threads wait until every connection has handled the change.
        synchronized (this.managedConnections) {
            for (ConnectionV2 conn : this.managedConnections) {
                conn.handleSystemTimeChange();
            }
        }
    }

    public void accountChanged() {
        Log.debug(TAG, "accountChanged() closeAuthenticatedConnections");
        closeAuthenticatedConnections();
    }

    private class AutoCloseConnectionsTask extends TimerTask {
        private AutoCloseConnectionsTask() {
        }

        /**
         * Runs on the Timer thread over a snapshot, so checkAndAutoClose can untrack a connection
         * without disturbing the loop; the log then prints the live set after the checks.
         */
        public void run() {
            final Set<ConnectionV2> connections;
            synchronized (ConnectionManager.this.managedConnections) {
                connections = new HashSet(ConnectionManager.this.managedConnections);
            }
            for (ConnectionV2 conn : connections) {
                conn.checkAndAutoClose();
            }
            Log.debug(ConnectionManager.TAG, "CloseConnectionTask completed: new set =" + ConnectionManager.this.managedConnections);
        }
    }
}
