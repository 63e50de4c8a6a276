/*
 * Seeds the SDK's session preferences file with saved-service keys and session entries, runs SDK
 * init, and then reads the same file to see what survived. The second init comes after the
 * initialized flag on BelsarioContext is cleared. It shows that the recorded version limits the
 * wipe to one start: services saved again afterward are all still there.
 */
package tv.belsario.model.session.versionCompat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.belsario.api.BelsarioContext;
import tv.belsario.model.session.SessionConstants;
import tv.belsario.model.session.SessionStorage;
import tv.belsario.testing.SdkHost;

/**
 * The SDK's local storage at start. An SDK of an older version left its saved TV services
 * (per Wi-Fi network) beside the session data; the first start of this version wipes the saved
 * services, keeps the session data (last TV, walkthrough seen) and records the version, so its
 * next start keeps what is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeSanitizeTest {

    /**
     * Keys for one BSSID-keyed and one SSID-keyed network, each with a count, a type and a detail
     * entry; every key contains the marker that savedServices() filters on.
     */
    private static final String[] SAVED_SERVICES = {
            "v1_key_bssid_saved_service_count_prefix_02:00:00:00:00:01",
            "v1_key_bssid_saved_service_types_prefix_02:00:00:00:00:01_0",
            "v1_key_bssid_saved_service_details_prefix_02:00:00:00:00:01_0",
            "v1_key_ssid_saved_service_count_prefix_home",
            "v1_key_ssid_saved_service_types_prefix_home_0",
            "v1_key_ssid_saved_service_details_prefix_home_0"};

    private static SharedPreferences storage() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(SessionConstants.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Writes every key with an empty JSON object; commit() writes synchronously, so the file is
     * set before init reads it.
     */
    private static void saveServices() {
        SharedPreferences.Editor editor = storage().edit();
        for (String key : SAVED_SERVICES) {
            editor.putString(key, "{}");
        }
        editor.commit();
    }

    /**
     * Collects the keys in the file that contain _saved_service_; the TreeSet keeps them sorted,
     * so the failure message lists them in a stable order.
     */
    private static Set<String> savedServices() {
        Set<String> keys = new TreeSet<>();
        for (String key : storage().getAll().keySet()) {
            if (key.contains("_saved_service_")) keys.add(key);
        }
        return keys;
    }

    @Test
    public void firstStartAfterAnUpgradeWipesSavedServicesOnly() throws Exception {
        saveServices();
        // Session data that must survive the wipe: a last-used device record, the walkthrough flag
        // set to false, and an update-check flag.
        storage().edit()
                .putString("tv.belsario.LastUsedDeviceManager", "{\"COMMON_WIFI_BSSID\":{\"deviceID\":\"tv-1\",\"timestamp\":1}}")
                .putBoolean("key_show_walk_through", false)
                .putBoolean("key_belsario_update_check_performed_6.7.6", true)
                .commit();

        // Init fetches its config from a ConfigServiceStandIn that answers the active config.
        SdkHost.configService(SdkHost.activeConfig());
        SdkHost.init();
        assertTrue("saved services wiped: " + savedServices(), savedServices().isEmpty());
        // Reads the last-device record back through SessionStorage, so the check covers the JSON
        // value intact and not only the key.
        assertEquals("tv-1", SessionStorage.getJson("tv.belsario.LastUsedDeviceManager").getJSONObject("COMMON_WIFI_BSSID").getString("deviceID"));
        assertFalse(SessionStorage.getShowWalkThrough());

        // the next start of the same version leaves the storage as it is
        saveServices();
        // Resets the flag so the second init runs as a new start of the same version.
        BelsarioContext.getInstance().setInitialized(false);
        SdkHost.init();
        // All six keys remain, so the version recorded by the first start stopped a second wipe.
        assertEquals(SAVED_SERVICES.length, savedServices().size());
    }
}
