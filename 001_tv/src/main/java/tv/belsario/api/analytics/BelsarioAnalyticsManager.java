/*
 * Listens on the app's local broadcast channel for metrics events, keeps a fixed set of them,
 * translates each into a VZBAnalyticsEventType and passes it, with a reduced set of attributes, to
 * registered listeners. The constructor creates the listener set and fills the lists of notifiable
 * events and allowed attribute keys before it registers the receiver, so both lists exist before
 * any broadcast arrives. Each broadcast goes to onMetricsEvent, which parses the JSON extra,
 * matches the event name, maps it through toAnalyticsEventType, strips disallowed keys in
 * filterAttributes and calls notifyListeners. enable and disable only toggle a static flag on
 * MetricsDisableWorker.
 */
package tv.belsario.api.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.VisibleForTesting;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.metrics.workers.disable.MetricsDisableWorker;
import tv.belsario.ui.workflows.common.entryPoint.EntryPoints;
import tv.belsario.utils.Logger;

public class BelsarioAnalyticsManager {

    /* region Log tag */
    private static final String TAG = "BelsarioAnalyticsManager";
    /* endregion */

    /* region public enumerations */
    /**
     * These are the types of analytics events that Belsario supports
     */
    public enum VZBAnalyticsEventType {
        /**
         * Each of these constants comes out of toAnalyticsEventType.
         * VZBAnalyticsEventTypeUnsupported is the fallback, and onMetricsEvent never sends it to
         * listeners.
         */
        VZBAnalyticsEventTypeCastIntroductionCardShown,
        VZBAnalyticsEventTypeSmartInstallCardShown,
        VZBAnalyticsEventTypeCastIconDeviceSelectionCardShown,
        VZBAnalyticsEventTypeSmartPlayDeviceSelectionCardShown,
        VZBAnalyticsEventTypeSmartNotificationDeviceSelectionCardShown,
        VZBAnalyticsEventTypeScreenDeviceSelected,
        VZBAnalyticsEventTypePlayOnPhoneSelected,
        VZBAnalyticsEventTypePlayOnTVSelected,
        VZBAnalyticsEventTypeCardDismissed,
        VZBAnalyticsEventTypeUnsupported
    }
    /* endregion */

    /* region private properties */
    private Context context;
    private List<MetricsEvent> notifiableEvents;
    private List<MetricsProperties.Key> allowedKeys;
    @VisibleForTesting
    public CopyOnWriteArraySet<BelsarioAnalyticsListener> mAnalyticsEventListeners;

    /**
     * Passes every broadcast that matches the registered filter on to onMetricsEvent. The
     * receiver's own context argument is not used.
     */
    private BroadcastReceiver metricsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onMetricsEvent(intent);
        }
    };
    /* endregion */

    /* region constructor */
    public BelsarioAnalyticsManager(Context context) {
        // Listeners
        mAnalyticsEventListeners = new CopyOnWriteArraySet<>();

        // Notifyable events
        initNotifiableEvents();

        // Allowed keys
        initAllowedKeys();

        // Must run after both init methods, because any broadcast delivered after registration
        // reads notifiableEvents and allowedKeys.
        registerReceiver(context);
    }
    /* endregion */

    /* region private methods */
    private void initNotifiableEvents() {
        // Only the event names listed here reach listeners; onMetricsEvent drops every other name
        // before mapping.
        notifiableEvents = new ArrayList<>();
        notifiableEvents.add(MetricsEvent.CAST_INTRODUCTION_CARD_SHOWN);
        notifiableEvents.add(MetricsEvent.SMART_INSTALL_CARD_SHOWN);
        notifiableEvents.add(MetricsEvent.MULTI_DEVICE_SMART_INSTALL_CARD_SHOWN);
        notifiableEvents.add(MetricsEvent.DEVICE_SELECTION_CARD_SHOWN);
        notifiableEvents.add(MetricsEvent.DEVICE_SELECTED);
        notifiableEvents.add(MetricsEvent.NEW_MOBILE_VIEW);
        notifiableEvents.add(MetricsEvent.NEW_TV_VIEW);
        notifiableEvents.add(MetricsEvent.CARD_DISMISSED);
    }

    private void initAllowedKeys() {
        // filterAttributes removes any attribute name not listed here. SDK_ENTRY_POINT, for
        // example, is read during mapping but never passed to listeners.
        allowedKeys = new ArrayList<>();
        allowedKeys.add(MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION);
        allowedKeys.add(MetricsProperties.Key.SCREEN_DEVICE_TYPE);
        allowedKeys.add(MetricsProperties.Key.SCREEN_DEVICE_ID);
        allowedKeys.add(MetricsProperties.Key.SCREEN_FRIENDLY_NAME);
        allowedKeys.add(MetricsProperties.Key.SCREEN_MODEL_NAME);
        allowedKeys.add(MetricsProperties.Key.SCREEN_MODEL_NUMBER);
        allowedKeys.add(MetricsProperties.Key.SCREEN_MANUFACTURER);
        allowedKeys.add(MetricsProperties.Key.INSTALLABLE_SCREEN_DEVICES_LIST);
        allowedKeys.add(MetricsProperties.Key.VIDEO_ID);
        allowedKeys.add(MetricsProperties.Key.VIDEO_TITLE);
        allowedKeys.add(MetricsProperties.Key.VIDEO_IS_LIVE);
        allowedKeys.add(MetricsProperties.Key.CARD_NAME);
        allowedKeys.add(MetricsProperties.Key.USER_ACTION);
    }

    private void notifyListeners(VZBAnalyticsEventType eventType, JSONObject attributes) {
        for (BelsarioAnalyticsListener listener : mAnalyticsEventListeners) {
            // Null entries are skipped. If the attributes are null, the log prints an empty string
            // for them.
            if (listener != null) {
                Logger.i(TAG, "Notifying listener = "
                        + listener + " with eventType = "
                        + eventType + "\n Attrributes = "
                        + (attributes == null ? "" : attributes.toString()));
                listener.onAnalyticsEvent(eventType, attributes);
            }
        }
    }

    private void registerReceiver(Context context) {
        // Through LocalBroadcastManager, this receives only broadcasts sent in-process through the
        // same manager with this action string.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                metricsReceiver, new IntentFilter("tv.belsario.METRICS_EVENT_NOTIFICATION")
        );
    }

    /**
     * Function to map Belsario MetricEvent to the corresponding analytic type event.
     * If the Belsario event is not supported, the returned analytics event type will
     * be VZBAnalyticsEventTypeUnsupported.
     *
     * @param metricsEvent Belsario metric event
     * @return analytics event
     */
    private VZBAnalyticsEventType toAnalyticsEventType(MetricsEvent metricsEvent, JSONObject metricsAttributes) {

        // Starts as the unsupported value, so any event the switch does not match is returned as
        // unsupported.
        VZBAnalyticsEventType eventType = VZBAnalyticsEventType.VZBAnalyticsEventTypeUnsupported;
        switch (metricsEvent) {
            case CAST_INTRODUCTION_CARD_SHOWN:
                eventType = VZBAnalyticsEventType.VZBAnalyticsEventTypeCastIntroductionCardShown;
                break;
            case SMART_INSTALL_CARD_SHOWN:
            // Both smart-install variants map to the same analytics type.
            case MULTI_DEVICE_SMART_INSTALL_CARD_SHOWN:
                eventType = VZBAnalyticsEventType.VZBAnalyticsEventTypeSmartInstallCardShown;
                break;
            case DEVICE_SELECTION_CARD_SHOWN:
                eventType = resolveDeviceSelectionType(metricsAttributes);
                break;
            case DEVICE_SELECTED:
                eventType = VZBAnalyticsEventType.VZBAnalyticsEventTypeScreenDeviceSelected;
                break;
            case NEW_MOBILE_VIEW:
                eventType = VZBAnalyticsEventType.VZBAnalyticsEventTypePlayOnPhoneSelected;
                break;
            case NEW_TV_VIEW:
                eventType = VZBAnalyticsEventType.VZBAnalyticsEventTypePlayOnTVSelected;
                break;
            case CARD_DISMISSED:
                eventType = VZBAnalyticsEventType.VZBAnalyticsEventTypeCardDismissed;
                break;
            default:
                break;
        }
        return eventType;
    }

    private VZBAnalyticsEventType resolveDeviceSelectionType(JSONObject metricsAttributes) {
        // optString returns an empty string when the key is missing. That matches neither entry
        // point and falls through to the cast-icon default.
        String entryPoint = metricsAttributes.optString(MetricsProperties.Key.SDK_ENTRY_POINT.name());
        if (entryPoint != null) {
            if (entryPoint.equals(EntryPoints.EntryPointType.CAST_ICON.name())) {
                return VZBAnalyticsEventType.VZBAnalyticsEventTypeCastIconDeviceSelectionCardShown;
            } else if (entryPoint.equals(EntryPoints.EntryPointType.SMART_PLAY.name())) {
                // A missing or non-boolean flag reads as false, which gives the smart-play type.
                boolean isFromSmartNotification = metricsAttributes.optBoolean(MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION.name());
                if (isFromSmartNotification) {
                    return VZBAnalyticsEventType.VZBAnalyticsEventTypeSmartNotificationDeviceSelectionCardShown;
                } else {
                    return VZBAnalyticsEventType.VZBAnalyticsEventTypeSmartPlayDeviceSelectionCardShown;
                }
            }
        }
        // Default
        return VZBAnalyticsEventType.VZBAnalyticsEventTypeCastIconDeviceSelectionCardShown;
    }

    private JSONObject filterAttributes(JSONObject metricsAttributes) throws JSONException {
        // Works on a copy made by serializing and reparsing, and iterates the original's keys, so
        // removing entries never disturbs the iterator. For example, {"EVENT":…,"VIDEO_ID":…}
        // becomes {"VIDEO_ID":…}.
        JSONObject filteredAttributes = new JSONObject(metricsAttributes.toString());
        Iterator<String> keys = metricsAttributes.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            boolean isKeyAllowed = false;
            // Scans the thirteen allowed keys in order and compares each constant's name with the
            // attribute key.
            for (MetricsProperties.Key allowedKey : allowedKeys) {
                if (allowedKey.name().equals(key)) {
                    isKeyAllowed = true;
                    break;
                }
            }
            if (!isKeyAllowed) {
                filteredAttributes.remove(key);
            }
        }
        return filteredAttributes;
    }
    /* endregion */

    /* region Control public methods */

    /**
     * Control function to disable the event sending.
     */
    public void disable() {
        Logger.i(TAG, "Disable all events");
        // The flag is static, so the setting applies to every instance and to any code that reads
        // MetricsDisableWorker.disableAllEvents.
        MetricsDisableWorker.disableAllEvents = true;
    }

    /**
     * Control function to enable the event sending.
     */
    public void enable() {
        Logger.i(TAG, "Enable all events");
        MetricsDisableWorker.disableAllEvents = false;
    }

    /* endregion */

    /* region Listener registration public methods */

    public void addAnalyticsListener(BelsarioAnalyticsListener listener) {
        mAnalyticsEventListeners.add(listener);
    }

    public void removeAnalyticsListener(BelsarioAnalyticsListener listener) {
        mAnalyticsEventListeners.remove(listener);
    }
    /* endregion */

    /* region Metrics event */
    @VisibleForTesting
    public void onMetricsEvent(Intent intent) {
        // Intents without extras, or without the event extra, are ignored without any log entry.
        if ( (intent != null) && (intent.getExtras() != null) ) {
            if (intent.getExtras().containsKey("tv.belsario.EXTRA.METRICS_EVENT")) {
                try {
                    String jsonEventDataString = intent.getExtras().getString("tv.belsario.EXTRA.METRICS_EVENT");
                    if (jsonEventDataString != null) {
                        // Malformed JSON throws a JSONException, which is caught and logged below,
                        // so no listener is notified.
                        JSONObject jsonEventData = new JSONObject(jsonEventDataString);
                        // A missing EVENT field gives an empty name, which matches no notifiable
                        // event and is ignored.
                        String eventName = jsonEventData.optString("EVENT");
                        Logger.i(TAG, "Received event = " + eventName);

                        // Filter for notifyable events
                        MetricsEvent metricsEvent = null;
                        for (MetricsEvent aNotifiableEvent : notifiableEvents) {
                            if (aNotifiableEvent.name().equals(eventName)) {
                                metricsEvent = aNotifiableEvent;
                                break;
                            }
                        }
                        if (metricsEvent == null) {
                            Logger.v(TAG, "Ignore notifying event=" + eventName);
                            return;
                        }
                        VZBAnalyticsEventType eventType = toAnalyticsEventType(metricsEvent, jsonEventData);
                        // Every entry in notifiableEvents has a case in toAnalyticsEventType, so
                        // this returns early only if those two lists drift apart.
                        if (eventType == VZBAnalyticsEventType.VZBAnalyticsEventTypeUnsupported) {
                            return;
                        }
                        // Filter the attributes
                        JSONObject filteredAttributes = filterAttributes(jsonEventData);
                        // Listeners receive the mapped type and the filtered copy, never the raw
                        // event JSON.
                        notifyListeners(eventType, filteredAttributes);
                    }
                } catch (JSONException e) {
                    Logger.e(TAG,"ERROR when notifying metrics event : ", e);
                }
            }
        }
    }
    /* endregion */
}
