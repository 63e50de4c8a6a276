/*
 * One shared instance runs fetch through AsyncManager's background work. fetch tries the Play
 * services client by reflection, falls back to secure settings, and writes the id, the flag and
 * the fetch time in one preferences edit. listenForAppStateChanges ties a new fetch to
 * AppStateMonitor's foreground broadcast, so refetches happen only while that monitor is sending
 * broadcasts. Both entry points need BelsarioContext to hold a context and return at once
 * otherwise. Nothing comes back to callers; the stored values are read from the preferences file
 * named PREFS_NAME.
 */
package tv.belsario.utils.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Method;

import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

/**
 * Reads the device's advertising id and limit-ad-tracking flag off the UI thread and keeps them in
 * the SDK's preferences. The id comes from Google Play services' AdvertisingIdClient when the host
 * app ships it, else from the secure settings "advertising_id" / "limit_ad_tracking" (Fire OS).
 * It is read again whenever the app returns to the foreground.
 */
public class AndroidCacheAdvertisingIdClient {

    private static final String TAG = "AdIdClient";

    private static final String PREFS_NAME = "tv.belsario.adid";
    private static final String KEY_AD_ID = "advertisingId";
    private static final String KEY_LIMIT_AD_TRACKING = "limitAdTracking";
    private static final String KEY_FETCH_TIME = "fetchTime";

    /**
     * The class is looked up by name at run time, so this code compiles and runs without Play
     * services on the classpath.
     */
    private static final String PLAY_SERVICES_CLIENT =
            "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    /**
     * Created lazily in getInstance under the class lock.
     */
    private static AndroidCacheAdvertisingIdClient instance;

    /**
     * Non-null once registered; it is the guard that keeps listenForAppStateChanges from
     * registering a second receiver.
     */
    private BroadcastReceiver foregroundReceiver;

    public static synchronized AndroidCacheAdvertisingIdClient getInstance() {
        if (instance == null) {
            instance = new AndroidCacheAdvertisingIdClient();
        }
        return instance;
    }

    AndroidCacheAdvertisingIdClient() {
    }

    /**
     * Reads the advertising id in the background and stores it; a failure leaves the stored value.
     */
    public void fetchAndCacheAdId() {
        final Context context = BelsarioContext.getInstance().getContext();
        if (context == null) {
            Logger.w(TAG, "No context, advertising id not fetched");
            return;
        }
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The application context is handed to the background work, so the task does not
                // hold on to a shorter-lived context.
                fetch(context.getApplicationContext());
            }
        });
    }

    /**
     * Fetches the id again each time the app enters the foreground.
     */
    public synchronized void listenForAppStateChanges() {
        Context context = BelsarioContext.getInstance().getContext();
        // Returning when a receiver already exists makes repeated calls harmless, with one fetch
        // per foreground entry.
        if (context == null || foregroundReceiver != null) {
            return;
        }
        foregroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Each foreground entry starts a new background fetch. Fetches can overlap, and
                // whichever preferences edit is applied last decides the stored values.
                fetchAndCacheAdId();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(foregroundReceiver,
                new IntentFilter(AppStateMonitor.ACTION_APPLICATION_ENTERED_FOREGROUND));
    }

    private void fetch(Context context) {
        String id = null;
        Boolean limitAdTracking = null;
        try {
            // ClassNotFoundException alone means the client is absent and is logged at verbose
            // level. Any other reflection or service error is logged as a warning. Both cases
            // leave id null, so the settings are tried next.
            Class<?> client = Class.forName(PLAY_SERVICES_CLIENT);
            Method getInfo = client.getMethod("getAdvertisingIdInfo", Context.class);
            Object info = getInfo.invoke(null, context);
            if (info != null) {
                // getId and isLimitAdTracking are looked up on the returned object's own class, so
                // there is no compile-time tie to the info type.
                id = (String) info.getClass().getMethod("getId").invoke(info);
                limitAdTracking = (Boolean) info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
            }
        } catch (ClassNotFoundException e) {
            Logger.v(TAG, "Google Play services advertising id client not present");
        } catch (Exception e) {
            Logger.w(TAG, "Advertising id from Google Play services not available: " + e);
        }
        // Settings are used only when Play services gave no id. The settings flag is read only
        // when an id was found there, and a missing setting counts as 0, meaning tracking is not
        // limited.
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
            if (id != null) {
                limitAdTracking = Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) != 0;
            }
        }
        // Returning here keeps whatever an earlier successful fetch stored.
        if (id == null) {
            Logger.i(TAG, "No advertising id on this device");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so
        // this background thread does not wait on storage.
        prefs.edit()
                .putString(KEY_AD_ID, id)
                .putBoolean(KEY_LIMIT_AD_TRACKING, limitAdTracking != null && limitAdTracking)
                .putLong(KEY_FETCH_TIME, System.currentTimeMillis())
                .apply();
        Logger.v(TAG, "Advertising id cached");
    }
}
