package com.amazon.whisperlink.platform;

import java.util.Set;

/**
 * Remote settings of the platform (from the remote configuration), by namespace and key. A
 * listener is told the value of a key when the settings are updated.
 */
public interface RemoteSettingsMonitor {

    /** Namespace of a setting: the one of this application. */
    enum Namespace {
        AppLocal
    }

    /** Told the value of a key (null when the settings hold none). */
    interface Listener {
        void onValueRetrieved(Namespace namespace, String key, String value);
    }

    /** Called with the new settings document (JSON). */
    void onRemoteSettingsUpdated(String jsonString);

    /** The current value, or the default; the listener, if any, is also registered for the key. */
    String getValue(Namespace namespace, String key, String defaultValue, Listener listener);

    void registerListener(Namespace namespace, String key, Listener listener);

    void deregisterListener(Namespace namespace, String key, Listener listener);

    /** The service ids of the "one connection per remote device" policy in a settings value. */
    Set<String> parseConnectionPolicyOnePerRemoteDevice(String jsonString);
}
