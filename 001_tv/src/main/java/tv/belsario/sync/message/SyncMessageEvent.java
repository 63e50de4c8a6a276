/*
 * Carries a named custom event with a JSON payload under the "event" key, in place of the base
 * class's empty body. Writing always emits the event object, and reading fills the name and data
 * only when an "event" object is present.
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A custom event between the host app and its receiver app: {"event": {"name": ..., "data": {...}}}.
 */
public class SyncMessageEvent extends SyncMessage {

    public static final String NAME = "event";

    private String eventName;
    /**
     * Starts as an empty object, so getEventData returns non-null unless setEventData(null) was
     * called.
     */
    private JSONObject eventData = new JSONObject();

    public SyncMessageEvent() {
        super(NAME);
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public JSONObject getEventData() {
        return eventData;
    }

    public void setEventData(JSONObject eventData) {
        this.eventData = eventData;
    }

    @Override
    protected void writeBody(JSONObject json) throws JSONException {
        JSONObject event = new JSONObject();
        event.put("name", eventName);
        // A null eventData is written as {}; a null eventName drops the "name" key, since org.json
        // removes keys put with null.
        event.put("data", eventData != null ? eventData : new JSONObject());
        json.put("event", event);
    }

    @Override
    protected void readBody(JSONObject json) {
        JSONObject event = json.optJSONObject("event");
        if (event != null) {
            // A missing name gives null, and missing or non-object data becomes {}. A missing
            // "event" leaves both fields as they were.
            eventName = event.optString("name", null);
            JSONObject data = event.optJSONObject("data");
            eventData = data != null ? data : new JSONObject();
        }
    }
}
