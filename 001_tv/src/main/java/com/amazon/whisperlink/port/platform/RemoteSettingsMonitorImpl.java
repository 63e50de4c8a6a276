/*
 * Keeps a list of listener registrations and notifies them when remote settings change. getValue
 * reads the current value from the platform's remote settings and can also register its listener.
 * registerListener and deregisterListener add and remove entries matched by namespace, key and
 * listener identity. onRemoteSettingsUpdated parses the new JSON and posts one callback to the WP
 * thread for each registration whose namespace object holds its key.
 * parseConnectionPolicyOnePerRemoteDevice separately reads a set of service ids from its own JSON
 * document.
 */
package com.amazon.whisperlink.port.platform;

import android.util.JsonReader;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.RemoteSettingsMonitor;
import com.amazon.whisperlink.rcm.RemoteConfiguration;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThreadUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class RemoteSettingsMonitorImpl implements RemoteSettingsMonitor {

  private static final String TAG = "RemoteSettingsMonitorImpl";
  /**
   * Built from this object's hash code so log lines from different instances can be told apart.
   */
  private final String prefix = Integer.toString(hashCode()) + " ";

  private class ValueRequest {
    private final Namespace namespace;
    private final String key;
    private final Listener listener;

    public ValueRequest(Namespace namespace, String key, Listener listener) {
      this.namespace = namespace;
      this.key = key;
      this.listener = listener;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      ValueRequest that = (ValueRequest) o;

      // Listeners are compared by identity, so two distinct listener objects are kept as separate
      // registrations.
      if (listener != that.listener) return false;
      if (!key.equals(that.key)) return false;
      if (namespace != that.namespace) return false;

      return true;
    }

    @Override
    public int hashCode() {
      // Combines the same three fields that equals compares, so equal requests get equal hashes.
      return (31 * ((31 * namespace.hashCode()) + key.hashCode())) + listener.hashCode();
    }
  }

  /**
   * Every method that touches it synchronizes on the list itself.
   */
  private List<ValueRequest> monitoredRequests = new LinkedList<ValueRequest>();

  @Override
  public void onRemoteSettingsUpdated(String jsonString) {
    Log.info(TAG, prefix + "onRemoteSettingsUpdated() start");
    try {
      // Invalid JSON throws here; the catch below only logs it. A request whose namespace or key
      // is missing is skipped, and the requests after it are still notified.
      final JSONObject settings = new JSONObject(jsonString);

      synchronized (monitoredRequests) {

        for(final ValueRequest request : monitoredRequests) {
          // The namespace's name() is the top-level JSON key. A request for key "k" fires only
          // when the JSON holds that namespace's object with a "k" entry.
          final JSONObject namespaceSettings = settings.optJSONObject(request.namespace.name());
          if (namespaceSettings == null || !namespaceSettings.has(request.key)) {
            continue;
          }
          // The value is captured now, under the lock. The listener runs later on the WP thread,
          // outside the lock.
          final String value = namespaceSettings.getString(request.key);
          ThreadUtils.postToWPThread("RemoteSettingsMonitorImpl_OnVal", new Runnable() {
            @Override
            public void run() {

              request.listener.onValueRetrieved(request.namespace, request.key, value);
            }
          });
        }
      }

      Log.info(TAG, prefix + "onRemoteSettingsUpdated() end");
    } catch (Exception e) {
      Log.error(TAG, prefix + "onRemoteSettingsUpdated() exception: ", e);
    }

  }

  @Override
    public String getValue(Namespace namespace, String key, String defaultValue, Listener listener) {
      // With a null listener the call only reads the value and registers nothing.
      if (listener != null) {
        registerListener(namespace, key, listener);
      }

      // Reads from the platform's stored remote settings, not from the last
      // onRemoteSettingsUpdated payload.
      return RemoteConfiguration.getValue(PlatformManager.getPlatformManager().getRemoteSettings(), namespace, key, defaultValue);
    }

  @Override
  public void registerListener(Namespace namespace, String key, Listener listener) {
    ValueRequest request = new ValueRequest(namespace, key, listener);

    synchronized(monitoredRequests) {
      // contains uses ValueRequest.equals, so registering the same triple twice still gives one
      // callback per update.
      if (!monitoredRequests.contains(request)) {
        monitoredRequests.add(request);
      }
    }
  }

  @Override
  public void deregisterListener(Namespace namespace, String key, Listener listener) {
    ValueRequest request = new ValueRequest(namespace, key, listener);
    synchronized(monitoredRequests) {
      // Removes the matching entry, or does nothing if it was never registered.
      monitoredRequests.remove(request);
    }
  }

    @Override
  public Set<String> parseConnectionPolicyOnePerRemoteDevice(String jsonString) {
    final Set<String> retval = new HashSet<String>();
      // This one-id fallback is returned only when parsing fails. An empty or null string returns
      // an empty set instead.
      retval.add("amzn.aiv.messaging");

    JsonReader reader = null;
    try {

      Set<String> onePerRemoteDeviceServiceIds = new HashSet<String>();

      if (!StringUtil.isEmpty(jsonString)) {
        reader = new JsonReader(new StringReader(jsonString));
        reader.beginObject();
        while (reader.hasNext()) {
          String name = reader.nextName();
          if (name.equals("serviceIds")) {

            reader.beginArray();
            while (reader.hasNext()) {
              onePerRemoteDeviceServiceIds.add(reader.nextString());
            }
            reader.endArray();

          } else {
            // Any other top-level name aborts the parse. The catch then returns the fallback
            // rather than the ids read so far.
            throw new IllegalArgumentException("Unknown JSON name=" + name);
          }
        }

       return onePerRemoteDeviceServiceIds;
      } else {
        return onePerRemoteDeviceServiceIds;
      }

    } catch (Exception e) {
      Log.error(TAG, prefix + "CONNECTION_POLICY_ONE_PER_REMOTE_DEVICE parse error on value=" + jsonString, e);
      return retval;
    } finally {
      if (reader != null) {
        // Attempted on every path once a reader exists. Close errors are dropped.
        try { reader.close(); } catch (IOException ignored) {}
      }
    }
  }

}
