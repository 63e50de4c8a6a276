/*
 * Holds one process-wide config. initWithoutFetch binds the context and loads the last saved JSON.
 * fetchConfigInfo then replaces that JSON from the service on a background thread and saves it.
 * Every getter reads the in-memory JSONObject under the instance lock. Until something is loaded
 * the config is null: the JSON getters throw ConfigDBException, while the boolean, integer and URL
 * readers return their defaults or null. The device id and the fetched config share one
 * preferences file, so both outlive the process.
 */
package tv.belsario.config.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ui.UIConfig;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * The SDK's remote config. fetchConfigInfo asks the config service (GET {service url}?app_id=..&device_id=..)
 * for this app's config and keeps the answer in the config store (shared preferences), from which
 * the getters read. The service answers a JSON object:
 * {"sdkMode": "ACTIVE"|"INACTIVE", "clientIp": the phone's external address, "testMode": bool,
 *  "allowedDevices": [screen device keys], "screenDevices": {key: screen device config},
 *  "systemConfig": {...}, "syncServiceUrl": ..., "metricsUrl": ..., any feature sections}.
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";
    /**
     * Preferences file that holds both the saved config JSON and the device id.
     */
    private static final String PREFS = "tv.belsario.config";
    private static final String KEY_CONFIG = "config_json";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * Created lazily by getInstance and never replaced, so all callers share one config.
     */
    private static ConfigManager instance;

    /**
     * Null until initWithoutFetch runs. In that state getDeviceID returns an empty string and
     * getConfigServiceUrl skips the manifest lookup.
     */
    private Context context;
    private String appId;
    private URLMode urlMode = URLMode.PRODUCTION;
    /**
     * Null until a stored or fetched config is loaded. A failed fetch does not clear it, so the
     * last good config keeps serving reads.
     */
    private JSONObject config;
    private ConfigMode configMode = ConfigMode.CONFIG_FETCH_NOT_STARTED_MODE;
    /**
     * -1 means no fetch was ever started. Each fetchConfigInfo call overwrites it, and nothing
     * resets it when a fetch ends.
     */
    private long fetchStartTime = -1;
    private String ipv6Address;
    /**
     * Callbacks told about every fetch result, in addition to the one passed to each
     * fetchConfigInfo call.
     */
    private final List<ICommandCallback<SDKMode>> fetchCallbacks = Collections.synchronizedList(new ArrayList<ICommandCallback<SDKMode>>());

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Sets up the manager and loads the config kept from the last fetch, without asking the service.
     */
    public synchronized void initWithoutFetch(Context context, String appId, boolean unused1, boolean unused2, URLMode urlMode) {
        // Keeps the application context when there is one, so a passed-in activity is not held by
        // the singleton.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        this.urlMode = urlMode;
        // An unreadable stored string is only logged, leaving config as it was (null on a first
        // init).
        String stored = prefs().getString(KEY_CONFIG, null);
        if (stored != null) {
            try {
                config = new JSONObject(stored);
            } catch (JSONException e) {
                Logger.w(TAG, "Dropping unreadable stored config");
            }
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The config service URL: a system property, else the host app's manifest meta-data, named by
     * the URL mode.
     */
    public String getConfigServiceUrl() {
        // A non-empty system property wins. A null or empty one falls through to the manifest
        // meta-data under the same key.
        String url = System.getProperty(urlMode.settingKey);
        if ((url == null || url.isEmpty()) && context != null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                url = meta != null ? meta.getString(urlMode.settingKey) : null;
            } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                url = null;
            }
        }
        return url;
    }

    public void addConfigFetchCallback(ICommandCallback<SDKMode> callback) {
        fetchCallbacks.add(callback);
    }

    public void removeConfigFetchCallback(ICommandCallback<SDKMode> callback) {
        fetchCallbacks.remove(callback);
    }

    /**
     * Fetches the config in the background; the callback and the registered fetch callbacks get
     * the SDK mode on success, or the error, on the UI thread.
     */
    public void fetchConfigInfo(final ICommandCallback<SDKMode> callback) {
        synchronized (this) {
            // Marked before the background work starts, so getConfigMode reports the fetch in
            // progress right away, even while an earlier fetch is still running.
            configMode = ConfigMode.CONFIG_FETCH_IN_PROGRESS_MODE;
            fetchStartTime = System.currentTimeMillis();
        }
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                BelsarioError error = null;
                SDKMode mode = null;
                try {
                    // A missing service URL, a non-2xx answer, a timeout or a body that is not a
                    // JSON object all end in the catch below.
                    JSONObject fetched = new JSONObject(httpGet(buildFetchUrl()));
                    // The config is swapped and saved under the instance lock so readers never see
                    // a half-updated state. apply() writes to disk asynchronously.
                    synchronized (ConfigManager.this) {
                        config = fetched;
                        configMode = ConfigMode.CONFIG_SERVICE_MODE;
                        prefs().edit().putString(KEY_CONFIG, fetched.toString()).apply();
                    }
                    mode = getSdkMode();
                    // An inactive config is still stored and marked as service mode, but callers
                    // get onFailure with SDK_INACTIVE instead of onSuccess.
                    if (mode != SDKMode.ACTIVE) {
                        error = BelsarioError.newError("SDK_INACTIVE", "Config says the SDK is not active for this app");
                    }
                } catch (Exception e) {
                    Logger.w(TAG, "Config fetch failed: " + e);
                    synchronized (ConfigManager.this) {
                        // Only the mode changes to NO_CONFIG_MODE; the previous config stays in
                        // memory and in the store.
                        configMode = ConfigMode.NO_CONFIG_MODE;
                    }
                    error = BelsarioError.newError("CONFIG_FETCH_FAILED", String.valueOf(e.getMessage()));
                }
                // Copied into final locals so the UI runnable can capture them.
                final BelsarioError failure = error;
                final SDKMode result = mode;
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // Callbacks are called from a snapshot taken on the UI thread, so a
                        // callback that removes itself during delivery does not disturb the loop.
                        // A callback that was both passed in and registered is called twice.
                        List<ICommandCallback<SDKMode>> targets = new ArrayList<>();
                        if (callback != null) {
                            targets.add(callback);
                        }
                        // The list's lock is held while copying, so a concurrent add or remove
                        // waits until the copy is done.
                        synchronized (fetchCallbacks) {
                            targets.addAll(fetchCallbacks);
                        }
                        for (ICommandCallback<SDKMode> target : targets) {
                            if (failure == null) {
                                target.onSuccess(result);
                            } else {
                                target.onFailure(failure);
                            }
                        }
                    }
                });
            }
        });
    }

    private String buildFetchUrl() throws IOException {
        String base = getConfigServiceUrl();
        if (base == null || base.isEmpty()) {
            throw new IOException("No config service URL set (" + urlMode.settingKey + ")");
        }
        // The query is joined with & when the base already has one. For example, a base ending in
        // "?v=2" gets "&app_id=...", while a plain base gets "?app_id=...". A null appId is sent
        // as the text "null".
        return base + (base.contains("?") ? "&" : "?") + "app_id=" + URLEncoder.encode(String.valueOf(appId), "UTF-8")
                + "&device_id=" + URLEncoder.encode(getDeviceID(), "UTF-8");
    }

    private static String httpGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and reading each fail after 10 seconds with an exception, which the fetch
            // treats as a failure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            // Integer division accepts 200 to 299: 204/100 = 2 passes, while 304 or a -1 code
            // throws.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // Reads until the stream reports its end. The body is always decoded as UTF-8,
                // whatever the response header says.
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            }
        } finally {
            // Runs whether the read succeeds or throws, releasing the connection in every case.
            connection.disconnect();
        }
    }

    public synchronized ConfigMode getConfigMode() {
        return configMode;
    }

    /**
     * Seconds since the running fetch started, or null when none was started.
     */
    public synchronized Long timeSinceConfigFetchStartedInSeconds() {
        // Integer division truncates: a fetch started 4,900 ms ago gives 4. The count runs from
        // the latest fetchConfigInfo call, whether or not that fetch has ended.
        return fetchStartTime < 0 ? null : (System.currentTimeMillis() - fetchStartTime) / 1000;
    }

    public synchronized SDKMode getSdkMode() {
        if (config == null) {
            return SDKMode.INACTIVE;
        }
        // "ACTIVE" is matched regardless of case. An absent or any other value counts as INACTIVE.
        return "ACTIVE".equalsIgnoreCase(config.optString("sdkMode")) ? SDKMode.ACTIVE : SDKMode.INACTIVE;
    }

    /**
     * The stored config, or null before one is stored (JSONReader then gives the caller's default).
     */
    public synchronized JSONObject getJson() {
        return config;
    }

    /**
     * Used by the getters that must throw rather than fall back when no config has been loaded
     * yet.
     */
    private synchronized JSONObject requireJson() throws ConfigDBException {
        if (config == null) {
            throw new ConfigDBException("No config stored");
        }
        return config;
    }

    public String getAppID() {
        return appId;
    }

    public synchronized boolean isInTestMode() {
        // False both when no config is loaded and when the flag is absent.
        return config != null && config.optBoolean("testMode", false);
    }

    public ScreenDeviceConfig getScreenDeviceConfig(String screenDeviceKey) throws ConfigDBException {
        JSONObject devices = requireJson().optJSONObject("screenDevices");
        // A null key, a missing "screenDevices" section or a missing entry all lead to the
        // exception below.
        JSONObject device = devices != null && screenDeviceKey != null ? devices.optJSONObject(screenDeviceKey) : null;
        if (device == null) {
            throw new ConfigDBException("No screen device config for " + screenDeviceKey);
        }
        // A new ScreenDeviceConfig is built from the JSON on every call.
        return new ScreenDeviceConfig(device);
    }

    /**
     * The card and flow UI settings ("uiConfig" of the config).
     */
    public UIConfig getUIConfig() throws ConfigDBException {
        JSONObject ui = requireJson().optJSONObject("uiConfig");
        if (ui == null) {
            throw new ConfigDBException("Config holds no UI config");
        }
        return new UIConfig(ui);
    }

    public Set<String> getAllowedDeviceSet() throws ConfigDBException {
        Set<String> allowed = new HashSet<>();
        // Only a missing config throws here. A missing "allowedDevices" array gives an empty set,
        // and duplicate entries collapse into one.
        JSONArray list = requireJson().optJSONArray("allowedDevices");
        for (int i = 0; list != null && i < list.length(); i++) {
            allowed.add(list.optString(i));
        }
        return allowed;
    }

    /**
     * Reads a dotted path (e.g. "discoveryModule.scanners.shouldSearchForWAN") of the config.
     */
    private synchronized Object readPath(String path) {
        // Descends one key per dot-separated segment. A missing key, or a non-object value before
        // the last segment, gives null; for example "a.b" with "a": 5 returns null. A null config
        // fails at the first segment. Keys that themselves contain dots cannot be reached.
        Object node = config;
        for (String part : path.split("\\.")) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(part);
        }
        return node;
    }

    public boolean getFeatureBooleanConfig(String path) {
        return getFeatureBooleanConfig(path, false);
    }

    public boolean getFeatureBooleanConfig(String path, boolean defaultValue) {
        Object value = readPath(path);
        // Accepts a JSON boolean or a string. parseBoolean ignores case and maps any other text,
        // such as "yes", to false rather than to the default.
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    public int getFeatureIntegerConfig(String path, int defaultValue) {
        Object value = readPath(path);
        // Numbers are truncated: 2.9 gives 2. The string "12" parses to 12, while "12.5" or any
        // other value gives the default.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value instanceof String ? Integer.parseInt((String) value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The system config section.
     */
    public class SystemConfig {
        public String getLGWebOSVersionFor8DigitPinCode() throws ConfigDBException {
            return require("systemConfig.lgWebOSVersionFor8DigitPinCode");
        }

        public String getLGWebOSWakeUpKey() throws ConfigDBException {
            return require("systemConfig.lgWebOSWakeUpKey");
        }

        /** A value the config lacks throws, so the callers use their own defaults. */
        private String require(String path) throws ConfigDBException {
            Object value = readPath(path);
            if (value == null) {
                throw new ConfigDBException("Config holds no " + path);
            }
            // Non-string values come back as their text; for example, a number 3 becomes "3".
            return value.toString();
        }
    }

    public SystemConfig getSystemConfig() {
        return new SystemConfig();
    }

    /**
     * The phone's external IPv4 address as the config service saw it.
     */
    public String getExternalIPV4Address() throws ConfigDBException {
        // optString with a null fallback returns null when the key is absent, so both a missing
        // and an empty value throw.
        String ip = requireJson().optString("clientIp", null);
        if (ip == null || ip.isEmpty()) {
            throw new ConfigDBException("Config holds no client address");
        }
        return ip;
    }

    /**
     * Looks up the phone's global IPv6 address on its network interfaces.
     */
    public void fetchIPv6Address() {
        // getIPv6Address throws until this background lookup finishes and finds an address.
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                String found = null;
                try {
                    for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        // Interfaces that are down or loopback are skipped entirely.
                        if (!nif.isUp() || nif.isLoopback()) {
                            continue;
                        }
                        for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                            // Keeps only global addresses. Each match overwrites the last, so the
                            // final one found is the one kept.
                            if (address instanceof Inet6Address && !address.isLinkLocalAddress()
                                    && !address.isSiteLocalAddress() && !address.isLoopbackAddress()) {
                                String text = address.getHostAddress();
                                // A zone suffix such as "%wlan0" is cut off, leaving the bare
                                // address.
                                int zone = text.indexOf('%');
                                found = zone >= 0 ? text.substring(0, zone) : text;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.w(TAG, "IPv6 lookup failed: " + e);
                }
                // Stored even when null, so a lookup that finds nothing clears an earlier result.
                synchronized (ConfigManager.this) {
                    ipv6Address = found;
                }
            }
        });
    }

    public synchronized String getIPv6Address() throws ConfigDBException {
        if (ipv6Address == null) {
            throw new ConfigDBException("No IPv6 address known");
        }
        return ipv6Address;
    }

    /**
     * The SDK's id for this phone: made once and kept in the config store.
     */
    public synchronized String getDeviceID() {
        // Before initWithoutFetch there is nowhere to keep an id, so an empty string is returned
        // and nothing is saved.
        if (context == null) {
            return "";
        }
        String id = prefs().getString(KEY_DEVICE_ID, null);
        if (id == null) {
            // A random UUID is made on the first call and saved. Later calls read it back, so the
            // id stays stable until the app's data is cleared.
            id = UUID.randomUUID().toString();
            prefs().edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /** Base URL of the publish/subscribe service that carries the sync channels. */
    public synchronized String getSyncServiceUrl() {
        // Null when no config is loaded or the key is absent.
        return config != null ? config.optString("syncServiceUrl", null) : null;
    }

    /** URL to which metrics are posted. */
    public synchronized String getMetricsUrl() {
        return config != null ? config.optString("metricsUrl", null) : null;
    }
}
