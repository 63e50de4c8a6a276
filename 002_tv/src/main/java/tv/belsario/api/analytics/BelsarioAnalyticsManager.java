/*
 * Listens on the app-local broadcast bus for metrics notifications and turns a fixed allow-list of
 * them into public VZBAnalyticsEventType callbacks. Each received intent goes from the receiver to
 * onMetricsEvent, which parses the JSON payload, picks the event type with toAnalyticsEventType,
 * trims the attributes with filterPropertyKeys and hands both to every registered listener. The
 * constructor fills both allow-lists before it registers the receiver, so a delivered broadcast
 * always finds them populated. enable and disable write a static flag on MetricsDisableWorker, so
 * they act process-wide rather than per manager.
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
import tv.belsario.ui.workflow.cards.cast.CastCard;
import tv.belsario.utils.Logger;

public class BelsarioAnalyticsManager {

    private static final String TAG = BelsarioAnalyticsManager.class.getSimpleName();

    private Context context;

    /**
     * Allow-list of metrics events passed on to listeners; a received event whose name matches
     * none of these is logged and dropped.
     */
    private List<MetricsEvent> analyticsEvents;

    /**
     * Allow-list of attribute keys kept in the payload given to listeners; every other key in the
     * event JSON is removed.
     */
    private List<MetricsProperties.Key> propertyKeys;

    /**
     * Forwards every matching broadcast to onMetricsEvent, which tests can also call directly with
     * a built Intent.
     */
    private BroadcastReceiver metricsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onMetricsEvent(intent);
        }
    };

    /**
     * Set semantics make a second add of the same listener a no-op, and iteration runs over a
     * snapshot, so a listener may add or remove listeners from inside onAnalyticsEvent.
     */
    @VisibleForTesting
    public CopyOnWriteArraySet<BelsarioAnalyticsListener> mAnalyticsEventListeners;

    /**
     * The lists are built before registerMetricsReceiver because a broadcast arriving after
     * registration reads them.
     */
    public BelsarioAnalyticsManager(Context context) {
        mAnalyticsEventListeners = new CopyOnWriteArraySet<>();
        initAnalyticsEvents();
        initPropertyKeys();
        registerMetricsReceiver(context);
    }

    /**
     * Each event appears once; onMetricsEvent scans this list in order and stops at the first name
     * match.
     */
    private void initAnalyticsEvents() {
        analyticsEvents = new ArrayList<>();
        analyticsEvents.add(MetricsEvent.CAST_INTRODUCTION_CARD_SHOWN);
        analyticsEvents.add(MetricsEvent.SMART_INSTALL_CARD_SHOWN);
        analyticsEvents.add(MetricsEvent.MULTI_DEVICE_SMART_INSTALL_CARD_SHOWN);
        analyticsEvents.add(MetricsEvent.DEVICE_SELECTION_CARD_SHOWN);
        analyticsEvents.add(MetricsEvent.DEVICE_SELECTED);
        analyticsEvents.add(MetricsEvent.NEW_MOBILE_VIEW);
        analyticsEvents.add(MetricsEvent.NEW_TV_VIEW);
        analyticsEvents.add(MetricsEvent.CARD_DISMISSED);
    }

    private void initPropertyKeys() {
        propertyKeys = new ArrayList<>();
        propertyKeys.add(MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION);
        propertyKeys.add(MetricsProperties.Key.SCREEN_DEVICE_TYPE);
        propertyKeys.add(MetricsProperties.Key.SCREEN_DEVICE_ID);
        propertyKeys.add(MetricsProperties.Key.SCREEN_FRIENDLY_NAME);
        propertyKeys.add(MetricsProperties.Key.SCREEN_MODEL_NAME);
        propertyKeys.add(MetricsProperties.Key.SCREEN_MODEL_NUMBER);
        propertyKeys.add(MetricsProperties.Key.SCREEN_MANUFACTURER);
        propertyKeys.add(MetricsProperties.Key.INSTALLABLE_SCREEN_DEVICES_LIST);
        propertyKeys.add(MetricsProperties.Key.VIDEO_ID);
        propertyKeys.add(MetricsProperties.Key.VIDEO_TITLE);
        propertyKeys.add(MetricsProperties.Key.VIDEO_IS_LIVE);
        propertyKeys.add(MetricsProperties.Key.CARD_NAME);
        propertyKeys.add(MetricsProperties.Key.USER_ACTION);
    }

    /**
     * Call to tell Belsario to no longer trigger any analytics events
     */
    public void disable() {
        Logger.i(TAG, "Disable all events");
        // The flag is a static field on the worker, so it applies to the whole SDK process and not
        // only to this manager.
        MetricsDisableWorker.disableAllEvents = true;
    }

    /**
     * Call to tell Belsario to trigger analytics events
     */
    public void enable() {
        Logger.i(TAG, "Enable all events");
        MetricsDisableWorker.disableAllEvents = false;
    }

    /**
     * Add an analytics listener
     * @param belsarioAnalyticsListener {@link BelsarioAnalyticsListener}
     */
    public void addAnalyticsListener(BelsarioAnalyticsListener belsarioAnalyticsListener) {
        mAnalyticsEventListeners.add(belsarioAnalyticsListener);
    }

    /**
     * Remove an analytics listener
     * @param belsarioAnalyticsListener {@link BelsarioAnalyticsListener}
     */
    public void removeAnalyticsListener(BelsarioAnalyticsListener belsarioAnalyticsListener) {
        mAnalyticsEventListeners.remove(belsarioAnalyticsListener);
    }

    /**
     * Null entries are skipped, and a null attributes object is logged as an empty string but
     * still passed to the listener as null.
     */
    private void notifyListeners(VZBAnalyticsEventType eventType, JSONObject attributes) {
        for (BelsarioAnalyticsListener listener : mAnalyticsEventListeners) {
            if (null != listener) {
                Logger.i(TAG, "Notifying listener = " + listener + " with eventType = " + eventType + "\n Attrributes = " + (null == attributes ? "" : attributes.toString()));
                listener.onAnalyticsEvent(eventType, attributes);
            }
        }
    }

    private void registerMetricsReceiver(Context context) {
        // LocalBroadcastManager only delivers intents sent through it inside this app's process,
        // so only in-app senders can reach this receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(metricsReceiver,
                new IntentFilter("tv.belsario.METRICS_EVENT_NOTIFICATION"));
    }

    @VisibleForTesting
    public void onMetricsEvent(Intent intent) {
        // A null intent, an intent without extras, or extras lacking the metrics key is ignored
        // without logging.
        if (null != intent
                && null != intent.getExtras()
                && intent.getExtras().containsKey("tv.belsario.EXTRA.METRICS_EVENT")) {

            try {
                String eventAttributes = intent.getExtras().getString("tv.belsario.EXTRA.METRICS_EVENT");
                if (null != eventAttributes) {
                    // A malformed payload throws JSONException here, which the catch below logs;
                    // no listener is notified.
                    JSONObject attributes = new JSONObject(eventAttributes);
                    // optString yields an empty string when "EVENT" is missing, which matches no
                    // enum name, so such payloads end at the ignore log below.
                    String eventName = attributes.optString("EVENT");
                    Logger.i(TAG, "Received event = " + eventName);
                    for (MetricsEvent event : analyticsEvents) {
                        if (event.name().equals(eventName)) {
                            VZBAnalyticsEventType eventType = toAnalyticsEventType(event, attributes);
                            // Unsupported types stop here without notifying anyone.
                            if (eventType == VZBAnalyticsEventType.VZBAnalyticsEventTypeUnsupported) {
                                return;
                            }
                            // Listeners get a filtered copy; the parsed attributes object itself
                            // is left unchanged.
                            notifyListeners(eventType, filterPropertyKeys(attributes));
                            return;
                        }
                    }
                    // Reached only when the name matched no entry in analyticsEvents.
                    Logger.v(TAG, "Ignore notifying event=" + eventName);
                }
            } catch (JSONException exception) {
                Logger.e(TAG, "ERROR when notifying metrics event : ", exception);
            }
        }
    }

    /**
     * Maps an allowed metrics event to its public type; SMART_INSTALL_CARD_SHOWN and
     * MULTI_DEVICE_SMART_INSTALL_CARD_SHOWN both become SmartInstallCardShown, and only
     * DEVICE_SELECTION_CARD_SHOWN needs the attributes to decide.
     */
    private VZBAnalyticsEventType toAnalyticsEventType(MetricsEvent event, JSONObject attributes) {
        VZBAnalyticsEventType eventType = VZBAnalyticsEventType.VZBAnalyticsEventTypeUnsupported;
        switch (event) {
            case CAST_INTRODUCTION_CARD_SHOWN:
                eventType = VZBAnalyticsEventType.VZBAnalyticsEventTypeCastIntroductionCardShown;
                break;
            case SMART_INSTALL_CARD_SHOWN:
            case MULTI_DEVICE_SMART_INSTALL_CARD_SHOWN:
                eventType = VZBAnalyticsEventType.VZBAnalyticsEventTypeSmartInstallCardShown;
                break;
            case DEVICE_SELECTION_CARD_SHOWN:
                eventType = resolveDeviceSelectionEventType(attributes);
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

    /**
     * Chooses by the SDK_ENTRY_POINT attribute: "CAST_ICON" gives the cast-icon type; "SMART_PLAY"
     * with IS_FROM_SMARTNOTIFICATION true gives the smart-notification type, otherwise smart-play.
     * A missing or other entry point falls through to the cast-icon type, since optString returns
     * "" when the key is absent.
     */
    private VZBAnalyticsEventType resolveDeviceSelectionEventType(JSONObject attributes) {
        String entryPoint = attributes.optString(MetricsProperties.Key.SDK_ENTRY_POINT.name());
        if (null != entryPoint) {
            if (entryPoint.equals(CastCard.Kind.CAST_ICON.name())) {
                return VZBAnalyticsEventType.VZBAnalyticsEventTypeCastIconDeviceSelectionCardShown;
            } else if (entryPoint.equals(CastCard.Kind.SMART_PLAY.name())) {
                // optBoolean is false when the key is missing or not coercible to a boolean, so
                // such payloads count as smart play.
                if (attributes.optBoolean(MetricsProperties.Key.IS_FROM_SMARTNOTIFICATION.name())) {
                    return VZBAnalyticsEventType.VZBAnalyticsEventTypeSmartNotificationDeviceSelectionCardShown;
                } else {
                    return VZBAnalyticsEventType.VZBAnalyticsEventTypeSmartPlayDeviceSelectionCardShown;
                }
            }
        }
        return VZBAnalyticsEventType.VZBAnalyticsEventTypeCastIconDeviceSelectionCardShown;
    }

    /**
     * Copies the object by serialising and reparsing it, then removes keys from the copy while
     * iterating the original, so the removals never disturb the iterator. Example:
     * {"EVENT":"CARD_DISMISSED","CARD_NAME":"x","SDK_ENTRY_POINT":"CAST_ICON"} becomes
     * {"CARD_NAME":"x"}; the event name and entry point are dropped because neither is in
     * propertyKeys.
     */
    private JSONObject filterPropertyKeys(JSONObject originalJSON) throws JSONException {
        String originalStr = originalJSON.toString();
        JSONObject attributes = new JSONObject(originalStr);
        for (Iterator<String> it = originalJSON.keys(); it.hasNext(); ) {
            String key = it.next();
            boolean keyFound = false;
            for (MetricsProperties.Key propertyKey : propertyKeys) {
                if (propertyKey.name().equals(key)) {
                    keyFound = true;
                    break;
                }
            }
            if (!keyFound) {
                attributes.remove(key);
            }
        }

        return attributes;

    }

    /**
     * Public event types delivered to listeners; Unsupported makes onMetricsEvent return without
     * notifying.
     */
    public enum VZBAnalyticsEventType {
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
}
