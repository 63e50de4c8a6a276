// Stand-in for com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager (AWS
// Mobile SDK remote configuration connector). There is no AWS service here: a manager is created
// per configuration ARN with an empty configuration ("{}"), carries the attributes the caller sets, and a sync, run on a
// background thread, reports the configuration it holds as unmodified.
package com.amazonaws.mobileconnectors.remoteconfiguration;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfigurationManager {
    private static final Map<String, RemoteConfigurationManager> managers =
            new HashMap<String, RemoteConfigurationManager>();
    private final String arn;
    private final Attributes attributes = new Attributes();
    private volatile Configuration configuration;

    private RemoteConfigurationManager(String arn, JSONObject defaultConfiguration) {
        this.arn = arn;
        this.configuration = new Configuration(defaultConfiguration == null ? "{}" : defaultConfiguration.toString());
    }

    /** Starts building (or getting) the manager of the configuration with the given ARN. */
    public static Builder builder(Context context, String arn) {
        return new Builder(arn);
    }

    /** The attributes that are sent with every sync. */
    public Attributes getAttributes() {
        return attributes;
    }

    /** The configuration last synced (the default one before any sync). */
    public Configuration getConfiguration() {
        return configuration;
    }

    /** Syncs the configuration in the background and reports the outcome to the callback. */
    public void sync(final ConfigurationSyncCallback callback) {
        Thread sync = new Thread(new Runnable() {
            @Override
            public void run() {
                // Every sync reports the configuration already held as unmodified;
                // onConfigurationModified, onThrottle and onFailure are never called here, while
                // the AWS connector calls them when the service sends a new configuration,
                // throttles or fails.
                callback.onConfigurationUnmodified(configuration);
            }
        }, "RemoteConfigSync-" + arn);
        sync.setDaemon(true);
        sync.start();
    }

    public static class Builder {
        private final String arn;
        private JSONObject defaultConfiguration;

        Builder(String arn) {
            this.arn = arn;
        }

        /** The configuration to use until a sync brings one. */
        public Builder withDefaultConfiguration(JSONObject defaultConfiguration) {
            this.defaultConfiguration = defaultConfiguration;
            return this;
        }

        /** The manager of the ARN, created on first use. */
        public RemoteConfigurationManager build() {
            synchronized (managers) {
                RemoteConfigurationManager manager = managers.get(arn);
                if (manager == null) {
                    manager = new RemoteConfigurationManager(arn, defaultConfiguration);
                    managers.put(arn, manager);
                }
                return manager;
            }
        }
    }

    /** Key/value attributes of the device or app, sent with a sync. */
    public static class Attributes {
        private final JSONObject values = new JSONObject();

        public synchronized Attributes addAttribute(String key, String value) {
            try {
                values.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public synchronized JSONObject asJsonObject() {
            return values;
        }
    }
}
