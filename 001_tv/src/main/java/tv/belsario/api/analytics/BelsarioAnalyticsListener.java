/*
 * Host hook that receives each SDK analytics event as its type plus a JSON object of attributes.
 */
package tv.belsario.api.analytics;

import org.json.JSONObject;

/**
 * Registered by the host with BelsarioAnalyticsManager.addAnalyticsListener to receive the SDK's
 * analytics events.
 */
public interface BelsarioAnalyticsListener {

    void onAnalyticsEvent(BelsarioAnalyticsManager.VZBAnalyticsEventType eventType, JSONObject attributes);
}
