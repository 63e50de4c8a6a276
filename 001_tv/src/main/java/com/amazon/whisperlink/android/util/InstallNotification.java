/*
 * Publishes an app's install notification as a WhisperLink activity plus a set of event
 * properties, and can later withdraw it. notify() validates the map on the caller's thread, then a
 * background AsyncTask registers the activity and its properties once and broadcasts the values.
 * revoke() runs another AsyncTask that deregisters the activity and every property of the
 * description. wpActivityKey is the shared state: the two synchronized methods set and clear it,
 * and it records whether registration has already happened.
 */
package com.amazon.whisperlink.android.util;

import android.os.AsyncTask;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.activity.ActivityAccessLevel;
import com.amazon.whisperlink.service.activity.ActivityType;
import com.amazon.whisperlink.service.activity.BasicActivityKey;
import com.amazon.whisperlink.service.activity.WPActivity;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.services.activity.ActivityRegistrarUtil;
import com.amazon.whisperlink.services.event.WPENPublisherUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InstallNotification {
    private static final String TAG = "InstallNotification";
    private final String        asin;
    private final String        packageName;
    private final Description   description;
    /**
     * Non-null only between a registration and the next deregistration; it is read and written
     * only inside synchronized methods of this instance.
     */
    private BasicActivityKey    wpActivityKey;

    // Built-in property IDs
    public static final String  TITLE           = "title";
    /**
     * At registration this key goes to the extended properties and every other key goes to the
     * simple ones.
     */
    public static final String  IMAGE_URI       = "image_uri";
    public static final String  SUBTITLE        = "wp_av_subtitle";
    public static final String  HIDE_NOWPLAYING = "wp_av_hide_now_playing";

    public InstallNotification(String asin, String packageName) {
        this(asin, packageName, null);
    }

    /**
     * asin and packageName must be non-empty or an IllegalArgumentException is thrown; a null
     * description is replaced by a default keyed on the package name.
     */
    public InstallNotification(String asin, String packageName, Description description) {
        if (StringUtil.isEmpty(asin)) {
            throw new IllegalArgumentException("asin cannot be empty.");
        }
        if (StringUtil.isEmpty(packageName)) {
            throw new IllegalArgumentException("packageName cannot be empty.");
        }
        this.asin = asin;
        this.packageName = packageName;
        if (description == null) {
            this.description = getDefaultServiceDescripton(packageName);
        } else {
            this.description = description;
        }
    }

    /**
     * The access level combines the ACCOUNT and HIDDEN flags with a bitwise OR, so both bits are
     * set in the one int.
     */
    private Description getDefaultServiceDescripton(String packageName) {
        Description desc = new Description();

        /*
         * Set sid to packageName. This is a default value if the caller doesn't
         * provide a description.
         */
        desc.sid = packageName;
        Log.debug(TAG, "Generated sid:" + desc.sid);

        /*
         * Set the service access level to hidden account.
         */
        int accessLevel = AccessLevel.ACCOUNT.getValue() | AccessLevel.HIDDEN.getValue();
        desc.accessLevel = accessLevel;
        Log.debug(TAG, "accessLevel:" + desc.accessLevel);
        return desc;
    }

    /**
     * Runs its body once: after the key is set, later notify calls skip registration and only
     * broadcast. Properties are registered before the activity that refers to the same sid.
     */
    private synchronized void registerWPActivity(Map<String, String> properties) {
        Log.debug(TAG, "registerWPActivity");
        if (wpActivityKey != null) {
            return;
        }
        registerProperties(properties);
        wpActivityKey = new BasicActivityKey(description.sid);
        WPActivity act = new WPActivity(wpActivityKey, ActivityType.DAC);
        act.accessLevel = ActivityAccessLevel.CONTROL;
        act.storeId = asin;
        act.applicationId = packageName;
        ActivityRegistrarUtil.getInstance().registerActivity(act);
    }

    /**
     * Each call that finds a non-empty list makes one registration call, so a map holding only
     * image_uri registers extended properties alone.
     */
    private void registerProperties(Map<String, String> properties) {
        Log.debug(TAG, "registerProperties");
        List<Property> simpleProperties = new ArrayList<Property>();
        List<Property> extendedProperties = new ArrayList<Property>();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            if (IMAGE_URI.equals(entry.getKey())) {
                extendedProperties.add(new Property(IMAGE_URI, entry.getValue()));
            } else {
                simpleProperties.add(new Property(entry.getKey(), entry.getValue()));
            }
        }
        if (!simpleProperties.isEmpty()) {
            WPENPublisherUtil.registerProperties(description, simpleProperties);
        }
        if (!extendedProperties.isEmpty()) {
            WPENPublisherUtil.registerExtendedProperties(description, extendedProperties);
        }
    }

    /**
     * Unlike registration, every entry, image_uri included, is sent as a simple property change.
     */
    private void broadcastProperties(Map<String, String> properties) {
        Log.debug(TAG, "broadcastProperties");
        List<Property> simpleProperties = new ArrayList<Property>();
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            simpleProperties.add(new Property(entry.getKey(), entry.getValue()));
        }
        if (!simpleProperties.isEmpty()) {
            WPENPublisherUtil.propertiesChanged(description, simpleProperties);
        }
    }

    /**
     * Does nothing when no activity is registered, so repeated revoke calls do not fail here.
     */
    private synchronized void deregisterActivity() {
        Log.debug(TAG, "Deregistering activity");
        if (wpActivityKey != null) {
            ActivityRegistrarUtil.getInstance().deregisterActivity(wpActivityKey);
            wpActivityKey = null;
        }
    }

    /**
     * The check runs before the task starts, so the exception reaches the caller instead of the
     * background thread.
     */
    public void notify(Map<String, String> properties) {
        if (properties == null || properties.isEmpty()) {
            throw new IllegalArgumentException("properties cannot be empty.");
        }
        NotifyTask task = new NotifyTask();
        task.execute(properties);
    }

    public void revoke() {
        RevokeTask task = new RevokeTask();
        task.execute();
    }

    private class NotifyTask extends AsyncTask<Map<String, String>, Void, Void> {
        @Override
        protected Void doInBackground(Map<String, String>... properties) {
            // Only the first map is used. Registering first means the initial broadcast refers to
            // properties that already exist.
            registerWPActivity(properties[0]);
            broadcastProperties(properties[0]);
            return null;
        }
    }

    private class RevokeTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            deregisterActivity();
            // Runs even when no activity was registered, clearing both the simple and the extended
            // properties.
            WPENPublisherUtil.deregisterAllProperties(description);
            return null;
        }
    }
}
