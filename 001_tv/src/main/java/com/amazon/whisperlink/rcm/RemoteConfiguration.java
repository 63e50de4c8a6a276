/*
 * Exposes one process-wide remote configuration store. It builds the manager and its sync
 * operation once, passes network events on to the sync operation, and fans configuration updates
 * out to registered listeners. getValue reads one key from a JSON configuration string, using
 * namespace objects at the top level. getConfiguration returns the current JSON and registers the
 * caller for later updates.
 */
package com.amazon.whisperlink.rcm;

import android.content.Context;

import com.amazon.whisperlink.platform.RemoteSettingsMonitor;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.NetworkStateSnapshot;
import com.amazon.whisperlink.util.StringUtil;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RemoteConfiguration {
  private static final String TAG = "RemoteConfiguration";
  private static final String NULL_CONFIGURATION = "NULL";
  private static final String APP_CONFIG_ID = "arn:aws:remote-config:us-west-2:000000000000:appConfig:APP_CONFIG_ID_PLACEHOLDER";
  public static final String ATTRIBUTE_SSO_TYPE = "sso_type";
  public static final String ATTRIBUTE_DEVICE_ID = "device_id";
  public static final String ATTRIBUTE_ANDROID_VERSION = "android_version";
  public static final String ATTRIBUTE_WP_VERSION = "wp_version";
  private RemoteConfigurationManager mManager = null;
  private ConfigurationSyncOperation mSyncOperation;
  /**
   * Accessed only inside synchronized(listeners) blocks, which keep registration and notification
   * from running at the same time.
   */
  private final List<RemoteConfiguration.Listener> listeners = new LinkedList<>();

  private RemoteConfiguration() {
  }

  /**
   * Holder-class idiom: the JVM creates INSTANCE on first use, and class initialization makes that
   * creation thread-safe.
   */
  public static RemoteConfiguration getInstance() {
    return RemoteConfigurationHolder.INSTANCE;
  }

  /**
   * Expects a JSON object whose top-level keys are namespace names, each mapping to an object of
   * string values. A missing or JSON-null namespace, a missing key or bad JSON all return
   * defaultValue. A stored literal "NULL" returns null, so {"NS":{"k":"NULL"}} with key k yields
   * null, not the default.
   */
  public static String getValue(String config, RemoteSettingsMonitor.Namespace namespace, String key, String defaultValue) {
    String ret = "getValue(): ns=" + namespace.name() + " key=" + key + " def=" + defaultValue + " val=";

    try {
      if (config == null) {
        Log.debug(TAG, ret + "<null config>");
        return defaultValue;
      }

      JSONObject json = new JSONObject(config);
      if (json.isNull(namespace.name())) {
        Log.debug(TAG, ret + "<cannot find>");
        return defaultValue;
      }

      String value = json.getJSONObject(namespace.name()).getString(key);
      Log.debug(TAG, ret + value);
      if (StringUtil.sameString(value, "NULL")) {
        value = null;
      }

      return value;
    } catch (Exception e) {
      Log.error(TAG, ret + "<exception> " + e.getMessage());
      return defaultValue;
    }
  }

  public synchronized void initializeConfiguration(Context context, Map<String, String> configAttributes, boolean periodicSync) {
    if (context == null) {
      throw new IllegalArgumentException("context is null");
    } else {
      // Only the first successful call builds the manager; later calls only log, even if they pass
      // different attributes or periodicSync.
      if (this.mManager != null) {
        Log.info(TAG, "RemoteConfigurationManager available");
      } else {
        Log.info(TAG, "RemoteConfigurationManager unavailable. Requesting createOrGet()");
        try {
          JSONObject options = new JSONObject();
          this.mManager = RemoteConfigurationManager.builder(context, "arn:aws:remote-config:us-west-2:000000000000:appConfig:APP_CONFIG_ID_PLACEHOLDER").withDefaultConfiguration(options).build();
          Iterator<String> iterator = configAttributes.keySet().iterator();

          while(iterator.hasNext()) {
            String configValue = iterator.next();
            this.mManager.getAttributes().addAttribute(configValue, configAttributes.get(configValue));
          }

          Log.debug(TAG, "configuration attributes: " + this.mManager.getAttributes().asJsonObject().toString());
          // Constructing the sync operation may start a network sync right away, or schedule one.
          this.mSyncOperation = new ConfigurationSyncOperation(this.mManager, context, periodicSync);
        } catch (Exception e) {
          Log.error(TAG, "Unable to initialize configuration manager: ", e);
        }
      }

    }
  }

  /**
   * Requires a completed initializeConfiguration; before that, mSyncOperation is null.
   */
  public void startSync(RemoteConfiguration.Listener listener) {
    this.mSyncOperation.sync(listener);
  }

  public synchronized void onNetworkEvent(NetworkStateSnapshot stateSnapshot) {
    if (this.mSyncOperation != null) {
      this.mSyncOperation.onNetworkEvent(stateSnapshot);
    }

  }

  /**
   * Registers the listener at most once, even when called repeatedly. It returns "{}" if reading
   * fails, including before initialization, when mManager is still null.
   */
  public String getConfiguration(RemoteConfiguration.Listener listener) {
    if (listener != null) {
      synchronized(this.listeners) {
        if (!this.listeners.contains(listener)) {
          this.listeners.add(listener);
        }
      }
    }

    try {
      String configValue = this.mManager.getConfiguration().getAsJsonString();
      Log.debug(TAG, " getConfiguration(): " + configValue);
      return configValue;
    } catch (Exception e) {
      Log.error(TAG, "Exception obtaining value from remote settings: " + e);
      return "{}";
    }
  }

  public void deregisterListener(RemoteConfiguration.Listener listener) {
    synchronized(this.listeners) {
      this.listeners.remove(listener);
    }
  }

  /**
   * Listeners run on the caller's thread while the list lock is held, so they are notified one at
   * a time in registration order.
   */
  public void configurationUpdated(String jsonDoc) {
    synchronized(this.listeners) {
      Iterator<RemoteConfiguration.Listener> iterator = this.listeners.iterator();

      while(iterator.hasNext()) {
        RemoteConfiguration.Listener listener = iterator.next();
        listener.onConfigurationUpdated(jsonDoc);
      }

    }
  }

  private static class RemoteConfigurationHolder {
    private static final RemoteConfiguration INSTANCE = new RemoteConfiguration();
  }

  public interface Listener {
    void onConfigurationUpdated(String configuration);
  }
}
