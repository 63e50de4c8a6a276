/*
 * Detects when a device has gone away. It polls every 2000 ms and, once the sync channel's idle
 * time passes a threshold, asks two sources to confirm the link. A sync status command and an app
 * check command, chosen by the device's check type, run in parallel, each wrapped in a MetaCommand
 * with an overall timeout and retries. A sync success closes the round and cancels both commands;
 * a failure from either source notifies the listener's onDisconnected and stops monitoring. start
 * resets the statuses and registers local foreground and background broadcasts that resume and
 * pause polling. Timeouts come from MonitorState, with longer FIRST_TIME values used until each
 * source has succeeded once.
 */
package tv.belsario.connect.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import tv.belsario.api.BelsarioContext;
import tv.belsario.device.client.BaseAppController;
import tv.belsario.device.manager.transport.sync.messages.commands.SyncStatusCommand;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.MetaCommand;
import tv.belsario.utils.BelsarioError;

/**
 * A class to monitor and verify the disconnection of a device.
 *
 * It continuously checks for inactivity of the device, and on detecting the
 * lack of the activity, asks TVs to verify its connection status. It asks two
 * independent sources to verify the status : 1) App 2) Sync
 */
public class DisconnectionMonitor {

    public static final String TAG = "DisconnectionMonitor";

    /**
     * Source-retention marker with no members, so it leaves nothing in compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MonitorMarker {

    }

    // Possible values for a given check statuses
    public static final int STATUS_CHECKING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_FAILURE = 3;
    public static final int STATUS_UNKNOWN = 4;

    // Interval between successive checks
    private static final int CHECK_INTERVAL_MS = 2000;

    /**
     * An interface to notify the change in status of device regarding its connectivity with Belsario
     */
    public interface DisconnectionListener {

        void onAlive();

        /**
         * Called at most once per start, because the monitor drops its listener reference right
         * after notifying.
         */
        void onDisconnected();
    }

    public BaseAppController device;
    private MonitorState state;
    /**
     * syncOk and appOk become true on the first success and are cleared only by start; they switch
     * timeouts from the FIRST_TIME values to the current state's values.
     */
    private boolean syncOk;
    private boolean appOk;
    private Command appCommand;
    private Command syncCommand;
    private DisconnectionListener listener;
    /**
     * Null means not polling; resumeMonitoring relies on this to avoid scheduling a second task.
     */
    private Future checkFuture;
    private int appStatus;
    private int syncStatus;
    /**
     * True while a round is in flight, so ticks that arrive during a round do not start
     * overlapping commands.
     */
    private boolean checking;
    private long inactivityMillis;
    private BroadcastReceiver foregroundReceiver;
    private BroadcastReceiver backgroundReceiver;

    public DisconnectionMonitor(BaseAppController device) {
        this.device = device;
        state = MonitorState.PASSIVE;
    }

    /*
     * Start state
     */

    public void start(final DisconnectionListener listener) {
        Logger.i(TAG, "Start Monitoring " + device);

        // Stopping first cancels any earlier polling and commands and unregisters old receivers,
        // so a repeated start never registers twice.
        stop();

        syncStatus = STATUS_UNKNOWN;
        appStatus = STATUS_UNKNOWN;
        syncOk = false;
        appOk = false;

        this.listener = listener;

        registerReceivers();
        resumeMonitoring();
    }

    public void stop() {
        Logger.i(TAG, "Stop Monitoring " + device);
        pauseMonitoring();

        this.listener = null;
        unregisterReceivers();
    }

    private void resumeMonitoring() {
        Logger.i(TAG, "Resume Monitoring " + device);
        // The null check makes resuming idempotent, so a foreground broadcast while already
        // polling does nothing.
        if (null == checkFuture) {
            // An initial delay of 0 runs the first check at once, then again every
            // CHECK_INTERVAL_MS.
            checkFuture = AsyncManager.scheduleTaskAtFixedRate(new Runnable() {
                                                                   @Override
                                                                   public void run() {
                                                                       checkInactivity();
                                                                   }
                                                               }, 0,
                    CHECK_INTERVAL_MS,
                    TimeUnit.MILLISECONDS);
        }
    }

    /*
     * Stop state
     */

    private void pauseMonitoring() {
        Logger.i(TAG, "Pause Monitoring " + device);
        // Cancels in-flight commands without nulling them, so a later cancel of the same command
        // may happen again.
        if (null != appCommand) {
            appCommand.cancel();
        }
        if (null != syncCommand) {
            syncCommand.cancel();
        }

        // Clearing checking lets the first tick after resuming start a fresh round.
        checking = false;
        if (null != checkFuture) {
            checkFuture.cancel(true);
            checkFuture = null;
        }
    }

    /*
     * Checks
     */

    private void checkInactivity() {
        Logger.d(TAG, "onInactivityCheck() " + DisconnectionMonitor.this.toString());
        // The state is recomputed on every tick and sets the inactivity threshold used below.
        state = device.isActive() ? MonitorState.ACTIVE : MonitorState.PASSIVE;

        // Check the last inactivity
        inactivityMillis = device.getSyncChannel().getTimeSinceLastActivity();
        // For example, 6200 ms of inactivity against the 5000 ms threshold starts a round; 3000 ms
        // does nothing.
        if (inactivityMillis > getInactivityThreshold()) {
            runChecks();
        }
        Logger.v(TAG, DisconnectionMonitor.this.toString());
    }

    @VisibleForTesting
    void runChecks() {
        if (checking) {
            return;
        }

        checking = true;
        // Both statuses show C while the round runs; the sync check is launched before the app
        // check.
        appStatus = STATUS_CHECKING;
        syncStatus = STATUS_CHECKING;

        checkSyncStatus();
        checkAppStatus();
    }

    private void checkSyncStatus() {
        Logger.d(TAG, "Checking sync status");
        syncStatus = STATUS_CHECKING;

        // Each sync attempt gets 4000 ms, and the wrapper gets getSyncTimeout() with 50 retries:
        // 60000 ms before the first sync success, then 30000 ms.
        Command c = new SyncStatusCommand(device.getSyncChannel());
        c.setTimeout(4000);
        syncCommand = new MetaCommand(c).setTimeout(getSyncTimeout()).setRetries(50);
        syncCommand.execute(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean arg0) {
                onSyncCheckSuccess();
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                onSyncCheckFailure();
            }
        });
    }

    private void checkAppStatus() {
        Logger.d(TAG, "Checking app status");
        Command command = null;
        // 1 and 3 use an app command check, 2 uses a probe; anything else needs no app check
        switch (device.getAppStatusCheckType()) {
            case 1:
            case 3:
                command = new AppCheckCommand(device);
                break;
            case 2:
                command = new AppProbeCommand(device);
                break;
            default:
                command = null;
                break;
        }

        // When no app check applies, the app source counts as an immediate success, which also
        // sets appOk for later rounds.
        if (null == command) {
            appCommand = null;
            onAppCheckSuccess();
            return;
        }

        command.setTimeout(4000);
        // Each app attempt gets 4000 ms, and the wrapper gets 60000 ms until an app success, then
        // 10000 ms.
        appCommand = new MetaCommand(command).setTimeout(getAppTimeout()).setRetries(50);
        appCommand.execute(new ICommandCallback<Object>() {
            @Override
            public void onSuccess(Object arg0) {
                onAppCheckSuccess();
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                onAppCheckFailure();
            }
        });
    }

    /*
     * Checks callbacks
     */

    private void onSyncCheckSuccess() {
        Logger.d(TAG, "Sync check successful!");
        // A sync success alone ends the round, even if the app check is still pending.
        syncStatus = STATUS_SUCCESS;
        syncOk = true;

        if (null != syncCommand) {
            syncCommand.cancel();
            syncCommand = null;
        }

        if (null != appCommand) {
            appCommand.cancel();
            appCommand = null;
        }

        // Clearing checking lets the next tick past the threshold start a new round.
        checking = false;
    }

    private void onSyncCheckFailure() {
        Logger.d(TAG, "Sync check failed!");
        syncStatus = STATUS_FAILURE;
        // Either source failing is enough to report a disconnection.
        notifyDisconnected();
    }

    private void onAppCheckSuccess() {
        Logger.d(TAG, "App check successful!");
        // An app success does not clear checking; the round stays open until the sync check
        // resolves it.
        appStatus = STATUS_SUCCESS;
        appOk = true;
    }

    private void onAppCheckFailure() {
        Logger.d(TAG, "App check failed!");
        appStatus = STATUS_FAILURE;
        notifyDisconnected();
    }

    private void notifyDisconnected() {
        // Both commands are cancelled before the listener is notified, so a pending result from
        // the other source cannot report again.
        if (null != syncCommand) {
            syncCommand.cancel();
            syncCommand = null;
        }

        if (null != appCommand) {
            appCommand.cancel();
            appCommand = null;
        }

        if (null != listener) {
            listener.onDisconnected();
            listener = null;
        }

        // Cancels polling and removes the receivers; monitoring resumes only after another start.
        stop();
    }

    /*
     * Broadcast Receiver
     */

    private void registerReceivers() {
        // Entering the foreground resumes polling, and entering the background pauses it and
        // cancels any round in flight.
        foregroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resumeMonitoring();
            }
        };
        LocalBroadcastManager
                .getInstance(BelsarioContext.getInstance().getContext())
                .registerReceiver(foregroundReceiver,
                        new IntentFilter("tv.belsario.action.APPLICATION_ENTERED_FOREGROUND"));
        backgroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pauseMonitoring();
            }
        };
        LocalBroadcastManager
                .getInstance(BelsarioContext.getInstance().getContext())
                .registerReceiver(backgroundReceiver,
                        new IntentFilter("tv.belsario.action.APPLICATION_ENTERED_BACKGROUND"));
    }

    private void unregisterReceivers() {
        if (foregroundReceiver != null) {
            LocalBroadcastManager
                    .getInstance(BelsarioContext.getInstance().getContext())
                    .unregisterReceiver(foregroundReceiver);
        }
        if (backgroundReceiver != null) {
            LocalBroadcastManager
                    .getInstance(BelsarioContext.getInstance().getContext())
                    .unregisterReceiver(backgroundReceiver);
        }
    }

    /*
     * Helpers
     */

    private long getInactivityThreshold() {
        // All states currently use 5000 ms, so the threshold does not vary between ACTIVE and
        // PASSIVE.
        return state.inactivityMs;
    }

    private long getAppTimeout() {
        // For example, before any app success this returns 60000 ms; after one in ACTIVE it
        // returns 10000 ms.
        return appOk ? state.appTimeoutMs : MonitorState.FIRST_TIME.appTimeoutMs;
    }

    private long getSyncTimeout() {
        return syncOk ? state.syncTimeoutMs : MonitorState.FIRST_TIME.syncTimeoutMs;
    }

    /**
     * One-letter codes keep the toString output short; unknown values map to "-".
     */
    private String toStatusLabel(int status) {
        switch (status) {

            case STATUS_CHECKING:
                return "C";
            case STATUS_SUCCESS:
                return "S";
            case STATUS_FAILURE:
                return "F";
            case STATUS_UNKNOWN:
                return "-";
        }

        return "-";
    }

    @NonNull
    @Override
    public String toString() {
        // The output looks like "PASSIVE | 6200 | CHECKING | app=C | sync=S".
        return String.format(Locale.US, "%s | %d | %s | app=%s | sync=%s",
                state, inactivityMillis, (checking ? "CHECKING" : "NOT CHECKING"),
                toStatusLabel(appStatus),
                toStatusLabel(syncStatus));
    }

    /**
     * The values are the inactivity threshold, app timeout and sync timeout in milliseconds. The
     * state field is only ever set to ACTIVE or PASSIVE; FIRST_TIME is used only as the fallback
     * timeout values.
     */
    private enum MonitorState {
        ACTIVE(5000, 10000, 30000),
        PASSIVE(5000, 10000, 30000),
        FIRST_TIME(5000, 60000, 60000);

        long inactivityMs;
        long appTimeoutMs;
        long syncTimeoutMs;

        MonitorState(long inactivityMs, long appTimeoutMs, long syncTimeoutMs) {
            this.inactivityMs = inactivityMs;
            this.appTimeoutMs = appTimeoutMs;
            this.syncTimeoutMs = syncTimeoutMs;
        }
    }
}
