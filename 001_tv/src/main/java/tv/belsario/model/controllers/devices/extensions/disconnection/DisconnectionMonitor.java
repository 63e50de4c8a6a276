/*
 * Polls the health of one device controller's sync channel and app on a fixed schedule and reports
 * a lost connection to a listener. startMonitoring resets state, registers foreground and
 * background broadcast receivers, and resumes a task that runs runInactivityCheck every
 * CHECK_INTERVAL_MS. Going to the background pauses that task and coming back resumes it. When the
 * sync controller's elapsed time exceeds the inactive timeout, check starts a sync HelloCommand
 * and an app command in parallel, each retried through MetaCommand. A failure on either side
 * cancels both, calls the listener's onSyncDisconnected once, and stops monitoring; a sync pass
 * ends the current check.
 */
package tv.belsario.model.controllers.devices.extensions.disconnection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.api.BelsarioContext;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.services.sync.extensions.connection.HelloCommand;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.MetaCommand;
import tv.belsario.utils.BelsarioError;

/**
 * Utility class that provides functionality for checking the
 * status of a an app's connection to a device controller at regular intervals.
 *
 * When state changes are detected a listener is notified.
 *
 * Host must call #startMonitoring to start and #stopMonitoring to terminate
 *   monitoring
 *
 * The monitor is "always on", but sleeps during periods of inactivity
 */
public class DisconnectionMonitor {

    public static final String TAG = "DisconnectionMonitor";

    /**
     * Open interface for listening to sync events when
     * monitoring the sync channel
     */
    public interface MonitorListener {

        void onAppDisconnected();

        void onSyncDisconnected();
    }

    /**
     * inactiveTimeout gates when a check starts; deviceTimeout and syncTimeout bound the retried
     * app and sync commands. ACTIVE and PASSIVE hold equal values, so playback does not change
     * them. FIRST_TIME lends its 60000 device and sync timeouts until each side's first pass.
     */
    private enum CheckLevel {
        ACTIVE(5000, 10000, 30000),
        PASSIVE(5000, 10000, 30000),
        FIRST_TIME(5000, 60000, 60000);

        long inactiveTimeout;
        long deviceTimeout;
        long syncTimeout;

        CheckLevel(long inactiveTimeout, long deviceTimeout, long syncTimeout) {
            this.inactiveTimeout = inactiveTimeout;
            this.deviceTimeout = deviceTimeout;
            this.syncTimeout = syncTimeout;
        }
    }

    // 2 seconds between check
    private static final int CHECK_INTERVAL_MS = 2000;

    /**
     * Source-only annotation listing the four levels for lint. The same ints also mark appStatus
     * and syncStatus: 1 checking, 2 passed, 3 failed, 4 not yet checked, shown by describeStatus
     * as C, S, F and -.
     */
    @IntDef({LEVEL_APP_RUNNING, LEVEL_APP_CONNECTED, LEVEL_DEVICE_RESPONDING, LEVEL_NONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MonitorStatus {}

    public static final int LEVEL_APP_RUNNING = 1;
    public static final int LEVEL_APP_CONNECTED = 2;
    public static final int LEVEL_DEVICE_RESPONDING = 3;
    public static final int LEVEL_NONE = 4;

    /**
     * Device client being monitored
     */
    public ConfigDeviceController client;

    /**
     * Handle of the scheduled task. It is null before the first resume and after pause, which is
     * how resume knows to schedule a new one.
     */
    private Future monitorTask;
    private BroadcastReceiver foregroundReceiver;
    private BroadcastReceiver backgroundReceiver;
    private MonitorListener listener;

    private CheckLevel state;
    private long lastCheckTime;
    /**
     * Set while a check is in flight so later ticks do not start overlapping checks; a sync pass,
     * pause or abort clears it.
     */
    private boolean checking;

    private Command syncCommand;
    private Command appCommand;

    /**
     * Set after the first pass on each side and reset only in startMonitoring, so within a session
     * only the first check uses the longer FIRST_TIME timeouts.
     */
    private boolean syncOk;
    private boolean appOk;

    private int syncStatus;
    private int appStatus;

    public DisconnectionMonitor(ConfigDeviceController client) {
        this.client = client;

        state = CheckLevel.PASSIVE;
    }

    private void resume() {

        Logger.i(TAG, "Resume Monitoring " + client);

        if (monitorTask == null) {
            // Initial delay 0, so the first inactivity check runs as soon as monitoring resumes,
            // then every 2000 ms.
            monitorTask = AsyncManager.scheduleTaskAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    runInactivityCheck();
                }
            }, 0, CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    private void pause() {

        Logger.i(TAG, "Pause Monitoring " + client);

        if (appCommand != null) {
            appCommand.cancel();
        }

        if (syncCommand != null) {
            syncCommand.cancel();
        }

        // Cleared so that after a resume the next tick can start a fresh check instead of waiting
        // on cancelled commands.
        checking = false;

        if (monitorTask != null) {
            monitorTask.cancel(true);
            monitorTask = null;
        }
    }

    private void runInactivityCheck() {

        Logger.d(TAG, "onInactivityCheck() " + toString());

        // State is recomputed on each tick before the timeout is read, so the threshold follows
        // current playback.
        state = client.isPlaying() ? CheckLevel.ACTIVE : CheckLevel.PASSIVE;
        lastCheckTime = client.getSyncController().getElapsedTime();

        // Example: with an inactiveTimeout of 5000, an elapsed time of 6000 starts a check and
        // 4000 does nothing.
        if (lastCheckTime > getInactiveTimeout()) {
            check();
        }

        Logger.v(TAG, toString());
    }

    private void startSyncCheck() {

        Logger.d(TAG, "Checking sync status");

        syncStatus = LEVEL_APP_RUNNING;
        Command command = new HelloCommand(client.getSyncController());
        // Each hello attempt gets 4000. The MetaCommand is given getSyncTimeout as its own timeout
        // (60000 before the first sync pass, 30000 after) and 50 retries.
        command.setTimeout(4000);

        syncCommand = new MetaCommand(command)
                .setTimeout(getSyncTimeout())
                .setRetries(50);

        syncCommand.execute(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                onSyncCheckPassed();
            }

            @Override
            public void onFailure(BelsarioError error) {
                onSyncCheckFailed();
            }
        });
    }

    private void startAppCheck() {

        Logger.d(TAG, "Checking app status");

        Command command = null;
        int checkLevel = client.getSyncDelay();
        // LEVEL_APP_RUNNING and LEVEL_DEVICE_RESPONDING both use AppStatusCommand, which branches
        // on the same level itself.
        if (checkLevel == LEVEL_APP_RUNNING) {
            command = new AppStatusCommand(client);
        } else if (checkLevel == LEVEL_APP_CONNECTED) {
            command = new AppRunningCheckCommand(client);
        } else if (checkLevel == LEVEL_DEVICE_RESPONDING) {
            command = new AppStatusCommand(client);
        }

        // LEVEL_NONE or any other value counts the app side as passed straight away, leaving only
        // the sync check in flight.
        if (command == null) {
            appCommand = null;
            onAppCheckPassed();
            return;
        }

        command.setTimeout(4000);

        appCommand = new MetaCommand(command)
                .setTimeout(getDeviceTimeout())
                .setRetries(50);

        appCommand.execute(new ICommandCallback() {
            @Override
            public void onSuccess(Object val) {
                onAppCheckPassed();
            }

            @Override
            public void onFailure(BelsarioError error) {
                onAppCheckFailed();
            }
        });
    }

    private void onSyncCheckPassed() {

        Logger.d(TAG, "Sync check successful!");

        // A sync pass ends the whole check and cancels the app command too, so an app check still
        // retrying is abandoned.
        syncStatus = LEVEL_APP_CONNECTED;
        syncOk = true;

        if (syncCommand != null) {
            syncCommand.cancel();
            syncCommand = null;
        }

        if (appCommand != null) {
            appCommand.cancel();
            appCommand = null;
        }

        checking = false;
    }

    private void onSyncCheckFailed() {

        Logger.d(TAG, "Sync check failed!");

        syncStatus = LEVEL_DEVICE_RESPONDING;
        abortMonitoring();
    }

    private void onAppCheckPassed() {

        Logger.d(TAG, "App check successful!");

        // An app pass only records the result; checking stays set until the sync side passes or
        // fails.
        appStatus = LEVEL_APP_CONNECTED;
        appOk = true;
    }

    private void onAppCheckFailed() {

        Logger.d(TAG, "App check failed!");

        appStatus = LEVEL_DEVICE_RESPONDING;
        abortMonitoring();
    }

    private void abortMonitoring() {

        if (syncCommand != null) {
            syncCommand.cancel();
            syncCommand = null;
        }

        if (appCommand != null) {
            appCommand.cancel();
            appCommand = null;
        }

        // Both failure paths, sync and app, report through onSyncDisconnected, at most once per
        // session.
        if (listener != null) {
            listener.onSyncDisconnected();
            listener = null;
        }

        stopMonitoring();
    }

    //region INACTIVITY HELPERS

    private void registerReceivers() {

        // We register receivers to know when to resume / pause monitoring. Only
        // resume if we're in foreground, pause if we move to background
        foregroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resume();
            }
        };
        // Registered through LocalBroadcastManager, so only broadcasts with these actions sent
        // inside this process resume or pause the task.
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).registerReceiver(
                foregroundReceiver,
                new IntentFilter("tv.belsario.action.APPLICATION_ENTERED_FOREGROUND"));

        backgroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pause();
            }
        };
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).registerReceiver(
                backgroundReceiver,
                new IntentFilter("tv.belsario.action.APPLICATION_ENTERED_BACKGROUND"));
    }

    private void unregisterReceivers() {
        if (foregroundReceiver != null)
            LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).unregisterReceiver(foregroundReceiver);

        if (backgroundReceiver != null)
            LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getContext()).unregisterReceiver(backgroundReceiver);
    }

    //endregion

    //region GETTERS / SETTERS

    private long getInactiveTimeout() {
        return state.inactiveTimeout;
    }

    private long getDeviceTimeout() {
        // Example: before any app pass appOk is false and the app command gets 60000; after one it
        // gets the current state's 10000.
        return appOk ? state.deviceTimeout : CheckLevel.FIRST_TIME.deviceTimeout;
    }

    private long getSyncTimeout() {
        return syncOk ? state.syncTimeout : CheckLevel.FIRST_TIME.syncTimeout;
    }

    //endregion

    //region PUBLIC METHODS

    /**
     * Starts to monitor the status of the given connector. Must call
     * {@link #stopMonitoring()}to terminate monitoring
     *
     * @param listener a listener to receive status updates
     */
    public void startMonitoring(MonitorListener listener) {

        Logger.i(TAG, "Start Monitoring " + client);

        // Ensure we have cleaned up from any previous session
        stopMonitoring();

        syncStatus = LEVEL_NONE;
        appStatus = LEVEL_NONE;

        syncOk = false;
        appOk = false;

        this.listener = listener;
        registerReceivers();
        resume();
    }

    /**
     * Stops monitoring of a a device
     */
    public void stopMonitoring() {

        Logger.i(TAG, "Stop Monitoring " + client);

        pause();

        // With the listener cleared, a stopped monitor reports nothing even if abortMonitoring
        // runs later.
        listener = null;
        unregisterReceivers();
    }

    /**
     * Checks the status on this device
     */
    @VisibleForTesting
    void check() {

        if (checking) return;

        checking = true;

        // Both sides are marked "C" before the commands start; startAppCheck may finish at once
        // and overwrite appStatus.
        appStatus = LEVEL_APP_RUNNING;
        syncStatus = LEVEL_APP_RUNNING;

        startSyncCheck();
        startAppCheck();
    }

    //endregion

    @Override
    @NonNull
    public String toString() {
        // Example output: "PASSIVE | 6000 | CHECKING | app=C | sync=C".
        return String.format(Locale.US, "%s | %d | %s | app=%s | sync=%s",
                state,
                lastCheckTime,
                checking ? "CHECKING" : "NOT CHECKING",
                describeStatus(appStatus),
                describeStatus(syncStatus));
    }

    private String describeStatus(int status) {
        switch (status) {
            case LEVEL_APP_RUNNING:
                return "C";
            case LEVEL_APP_CONNECTED:
                return "S";
            case LEVEL_DEVICE_RESPONDING:
                return "F";
            default:
                return "-";
        }
    }
}
