/*
 * Holds the header shared by every sync message and converts messages to and from JSON. Writing
 * runs toJSON, then Header.toJSON, then writeBody. Reading runs fromJSON, then create (which picks
 * the subclass by header name), then Header.read, then readBody. Subclasses therefore override
 * only writeBody and readBody for their body parts. Because of this order, header values set by
 * the constructors in create are replaced by the JSON header, and unknown names still parse as a
 * plain SyncMessage that keeps just the header.
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.Logger;

/**
 * A message of the sync protocol between the phone and the receiver app on the screen.
 *
 * JSON form: {"header": {"name": ..., "type": "req"|"rsp", "param": ..., "sid": ..., "stype": ...,
 * "ss": ...}, ...body}. The body parts are "vinfo", "vinfoext", "vstatus", "adstatus" (the keys that
 * app.json.JsonCodec reads), "event" and "error".
 */
public class SyncMessage {

    private static final String TAG = "SyncMessage";

    public static final String TYPE_REQUEST = "req";
    public static final String TYPE_RESPONSE = "rsp";

    /**
     * The header every message carries.
     */
    public static class Header {
        public String name;
        /**
         * Defaults to "req". Header.read keeps this default when the JSON has no "type", and
         * VideoStatusMessage switches it to "rsp" in its constructor.
         */
        public String type = TYPE_REQUEST;
        public String param;
        public String senderID;
        public String senderType;
        /** Session state of the sender, e.g. "FAKE" for a message made on the phone. */
        public String ss;

        /**
         * Null param, sid, stype and ss are left out rather than written as JSON null.
         */
        JSONObject toJSON() throws JSONException {
            JSONObject h = new JSONObject();
            h.put("name", name);
            h.put("type", type);
            if (param != null) h.put("param", param);
            if (senderID != null) h.put("sid", senderID);
            if (senderType != null) h.put("stype", senderType);
            if (ss != null) h.put("ss", ss);
            return h;
        }

        void read(JSONObject h) {
            // name and type fall back to their current values when absent, while param, sid, stype
            // and ss become null. For example, a seek header without "param" clears the "0" that
            // SeekMessage(0) set.
            name = h.optString("name", name);
            type = h.optString("type", type);
            param = h.has("param") ? h.optString("param") : null;
            senderID = h.has("sid") ? h.optString("sid") : null;
            senderType = h.has("stype") ? h.optString("stype") : null;
            ss = h.has("ss") ? h.optString("ss") : null;
        }
    }

    private final Header header = new Header();

    protected SyncMessage(String name) {
        header.name = name;
    }

    public Header getHeader() {
        return header;
    }

    public String getName() {
        return header.name;
    }

    public String getType() {
        return header.type;
    }

    public void setType(String type) {
        header.type = type;
    }

    public String getParam() {
        return header.param;
    }

    public void setParam(String param) {
        header.param = param;
    }

    public String getStatus() {
        return header.ss;
    }

    /**
     * A JSONException is logged and the partly filled object is returned. Callers always get a
     * non-null JSONObject, though it may lack "header" or some body parts.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("header", header.toJSON());
            writeBody(json);
        } catch (JSONException e) {
            Logger.w(TAG, "Could not write message " + header.name + ": " + e.getMessage());
        }
        return json;
    }

    /**
     * The default has no body; subclasses add their parts to the object that already holds
     * "header".
     */
    protected void writeBody(JSONObject json) throws JSONException {
    }

    /**
     * The default ignores the body; it is called only after the header has been read.
     */
    protected void readBody(JSONObject json) throws JSONException {
    }

    /**
     * Reads a message from its JSON text; null when the text is not a sync message.
     */
    public static SyncMessage fromJSONString(String text) {
        try {
            // Malformed text and a JSONException thrown by any readBody both give null here.
            // fromJSON also returns null for an object without "header".
            return fromJSON(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    public static SyncMessage fromJSON(JSONObject json) throws JSONException {
        // An object without a "header" object is not treated as a sync message, even if it has
        // body parts.
        JSONObject h = json.optJSONObject("header");
        if (h == null) {
            return null;
        }
        // optString gives "" for a missing name, which falls to the default case and yields a
        // plain SyncMessage named "".
        SyncMessage message = create(h.optString("name"));
        message.header.read(h);
        message.readBody(json);
        return message;
    }

    private static SyncMessage create(String name) {
        // The constructor arguments here (0 and "") only fill the object until header.read and
        // readBody replace them. StartMessage(0) also flags a video status, and that flag stays
        // when the JSON lacks "vstatus".
        switch (name) {
            case HelloMessage.NAME: return new HelloMessage();
            case OllehMessage.NAME: return new OllehMessage();
            case StartMessage.NAME: return new StartMessage(0);
            case PlayMessage.NAME: return new PlayMessage();
            case PauseMessage.NAME: return new PauseMessage();
            case SeekMessage.NAME: return new SeekMessage(0);
            case StopMessage.NAME: return new StopMessage();
            case ExitMessage.NAME: return new ExitMessage();
            case ClosedCaptionsMessage.NAME: return new ClosedCaptionsMessage("");
            case LaunchAppletMessage.NAME: return new LaunchAppletMessage("");
            case VideoStatusMessage.NAME: return new VideoStatusMessage();
            case SyncMessageEvent.NAME: return new SyncMessageEvent();
            case SenderTestGetVideoInfoMessage.NAME: return new SenderTestGetVideoInfoMessage();
            default: return new SyncMessage(name);
        }
    }

    @Override
    public String toString() {
        // Built from toJSON, so the text shows whatever toJSON managed to write.
        return toJSON().toString();
    }
}
