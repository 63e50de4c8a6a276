/*
 * Keeps the remote configuration current by running syncs through the manager and scheduling the
 * next one on a Timer at a random delay. Each sync ends in a callback that calls
 * registerLastSyncTime. That method picks the next delay, stores the resulting wall-clock time in
 * the default SharedPreferences, may schedule another sync, and notifies the listener. On the next
 * construction that stored time is read back, so a periodic instance resumes the old schedule
 * instead of syncing at once. A sync flag keeps a second sync from starting while one is still in
 * flight.
 */
package com.amazon.whisperlink.rcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ConfigurationSyncOperation {
  private static final String TAG = "ConfigurationSyncOperation";
  public static final String KEY_NEXT_EXPECTED_SYNC_MILLIS = "nextExpectedSyncMillis";
  public static final String KEY_SYNC_FAILED_INTERVAL_DIVISOR = "configSyncFailedIntervalDivisor";
  public static final int DEFAULT_SYNC_FAILED_INTERVAL_DIVISOR = 3;
  public static final String KEY_SYNC_MIN_INTERVAL_MILLIS = "configSyncMinIntervalMillis";
  public static final long DEFAULT_SYNC_MIN_INTERVAL_MILLIS = TimeUnit.MILLISECONDS.convert(12, TimeUnit.HOURS);
  public static final String KEY_SYNC_MAX_INTERVAL_MILLIS = "configSyncMaxIntervalMillis";
  public static final long DEFAULT_SYNC_MAX_INTERVAL_MILLIS = TimeUnit.MILLISECONDS.convert(36, TimeUnit.HOURS);
  private boolean mPeriodicSync;
  private RemoteConfigurationManager mManager;
  private Context mContext;
  private TimerTask mScheduledSyncTask;
  private Timer mTimer;
  private long minSyncInterval;
  private long maxSyncInterval;
  private int syncIntervalDivisor;
  /**
   * Set by sync() and notified after every finished sync attempt, whether it succeeded, failed or
   * was throttled.
   */
  private RemoteConfiguration.Listener listener;
  /**
   * True when no sync is in flight; startSync clears it and registerLastSyncTime sets it again.
   */
  private boolean isSyncFinished;
  /**
   * Sticky once true: set by hasAnySyncSucceeded when the configuration is non-empty, and never
   * reset.
   */
  private boolean anySyncSucceeded;

  public ConfigurationSyncOperation(RemoteConfigurationManager manager, Context context, boolean periodicSync) {
    this.isSyncFinished = true;
    this.anySyncSucceeded = false;
    this.mManager = manager;
    this.mContext = context;
    this.mPeriodicSync = periodicSync;
    // Interval settings are read once, here, from the configuration held at construction; later
    // syncs do not change them for this instance.
    JSONObject jsonObject = this.mManager.getConfiguration().getAsJsonObject();
    this.minSyncInterval = jsonObject.optLong("configSyncMinIntervalMillis", DEFAULT_SYNC_MIN_INTERVAL_MILLIS);
    this.maxSyncInterval = jsonObject.optLong("configSyncMaxIntervalMillis", DEFAULT_SYNC_MAX_INTERVAL_MILLIS);
    this.syncIntervalDivisor = jsonObject.optInt("configSyncFailedIntervalDivisor", DEFAULT_SYNC_FAILED_INTERVAL_DIVISOR);
    // A non-periodic instance starts no sync here; it only syncs when sync() or a network event
    // asks for one.
    if (this.mPeriodicSync) {
      if (this.hasAnySyncSucceeded()) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext.getApplicationContext());
        long nextExpectedSync = prefs.getLong(KEY_NEXT_EXPECTED_SYNC_MILLIS, 0);
        // A stored time still in the future means a recent run already chose the next sync, so
        // only the remaining delay is waited. A missing key reads as 0, so the sync runs now.
        if (nextExpectedSync > System.currentTimeMillis()) {
          this.scheduleNextSync(nextExpectedSync - System.currentTimeMillis());
          return;
        }
      }
      this.startSync();
    }

  }

  /**
   * Treats any non-empty configuration JSON as proof that some earlier sync succeeded.
   */
  private boolean hasAnySyncSucceeded() {
    if (!this.anySyncSucceeded) {
      JSONObject jsonObject = this.mManager.getConfiguration().getAsJsonObject();
      if (jsonObject != null && jsonObject.length() > 0) {
        this.anySyncSucceeded = true;
      }
    }
    return this.anySyncSucceeded;
  }

  private synchronized void startSync() {
    // A request made while a sync is in flight is only logged and dropped; it is not queued.
    if (!this.isSyncFinished) {
      Log.info(TAG, "Last sync operation is not finished yet.");
    } else {
      // A pending timed sync is cancelled so that it does not fire right after this manual one.
      this.unScheduleNextSync();
      this.isSyncFinished = false;
      Log.info(TAG, "Start sync");
      this.mManager.sync(new ConfigurationSyncCallback() {
        @Override
        public void onConfigurationModified(Configuration configurationModified) {
          Log.info(ConfigurationSyncOperation.TAG, "Sync successful. Received a modified configuration");
          Log.debug(ConfigurationSyncOperation.TAG, "New configuration:\n" + configurationModified.getAsJsonString());
          ConfigurationSyncOperation.this.registerLastSyncTime(true);
          // Only a modified configuration is pushed to the singleton's registered listeners. An
          // unmodified one reaches only this instance's listener, through registerLastSyncTime.
          RemoteConfiguration.getInstance().configurationUpdated(configurationModified.getAsJsonString());
        }

        @Override
        public void onConfigurationUnmodified(Configuration configurationUnmodified) {
          Log.info(ConfigurationSyncOperation.TAG, "Sync successful. Received an unmodified configuration");
          ConfigurationSyncOperation.this.registerLastSyncTime(true);
        }

        @Override
        public void onThrottle(long throttledUntil) {
          Log.warning(ConfigurationSyncOperation.TAG, "Sync was throttled. Request ignored after exceeding frequency limit");
          ConfigurationSyncOperation.this.registerLastSyncTime(false);
        }

        @Override
        public void onFailure(Exception exception) {
          Log.warning(ConfigurationSyncOperation.TAG, "Synchronization failed", exception);
          ConfigurationSyncOperation.this.registerLastSyncTime(false);
        }
      });
    }
  }

  /**
   * Creates the Timer once and reuses it for later tasks, cancelling any earlier task first so
   * that at most one timed sync is pending.
   */
  private void scheduleNextSync(long nextSyncTimeInterval) {
    Log.debug(TAG, "scheduleNextSync() time interval: " + nextSyncTimeInterval);
    if (this.mTimer == null) {
      this.mTimer = new Timer();
    }
    this.unScheduleNextSync();
    this.mScheduledSyncTask = new TimerTask() {
      public void run() {
        ConfigurationSyncOperation.this.startSync();
      }
    };
    this.mTimer.schedule(this.mScheduledSyncTask, nextSyncTimeInterval);
  }

  private void unScheduleNextSync() {
    if (this.mScheduledSyncTask != null) {
      this.mScheduledSyncTask.cancel();
    }

  }

  private void registerLastSyncTime(boolean success) {
    // Marks the sync done before scheduling, so the next timed or triggered startSync is not
    // rejected.
    this.isSyncFinished = true;
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext.getApplicationContext());
    SharedPreferences.Editor editor = prefs.edit();
    long currentTime = System.currentTimeMillis();
    Random rand = new Random();
    // Random interval between the min and max; shortened by the divisor after a failed sync.
    long randomTimeInterval = this.minSyncInterval + (long)(rand.nextDouble() * (double)(this.maxSyncInterval - this.minSyncInterval));
    if (!success) {
      randomTimeInterval /= (long)this.syncIntervalDivisor;
    }

    editor.putLong("nextExpectedSyncMillis", currentTime + randomTimeInterval);
    editor.commit();
    // A failed or throttled sync is retried even when periodic sync is off; a successful one
    // reschedules only in periodic mode.
    if (this.mPeriodicSync || !success) {
      this.scheduleNextSync(randomTimeInterval);
    }

    if (this.listener != null) {
      this.listener.onConfigurationUpdated(this.mManager.getConfiguration().getAsJsonString());
    }

  }

  public synchronized void onNetworkEvent(NetworkStateSnapshot stateSnapshot) {
    // Only before the first success: once connectivity appears, the pending timer is dropped and a
    // sync is tried at once rather than waiting out a long delay.
    if (!this.hasAnySyncSucceeded() && stateSnapshot.isWifiOrEthernetOrMobileConnected()) {
      if (this.mScheduledSyncTask != null) {
        this.mScheduledSyncTask.cancel();
      }

      this.startSync();
    }

  }

  /**
   * Replaces any earlier listener; only the latest one receives the result.
   */
  public synchronized void sync(RemoteConfiguration.Listener listener) {
    this.listener = listener;
    this.startSync();
  }

}
