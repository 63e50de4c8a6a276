/*
 * Adds an optional error object to the shared video body for the sender-test info exchange. It
 * writes and reads that object after the vinfo, vinfoext, vstatus and adstatus parts handled by
 * the superclass.
 */
package tv.belsario.sync.message;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.utils.BelsarioError;

/**
 * Sender test mode: the tester asks ("req", GUID in "vinfo") for a video's info and the phone
 * answers ("rsp") with the video or with an "error": {"code": ..., "message": ...}.
 */
public class SenderTestGetVideoInfoMessage extends VideoSyncMessage {

    public static final String NAME = "sender_test_get_video_info";

    public BelsarioError error;

    public SenderTestGetVideoInfoMessage() {
        super(NAME);
    }

    @Override
    protected void writeBody(JSONObject json) throws JSONException {
        super.writeBody(json);
        if (error != null) {
            JSONObject err = new JSONObject();
            err.put("code", error.getError());
            err.put("message", error.getMessage());
            json.put("error", err);
        }
    }

    @Override
    protected void readBody(JSONObject json) throws JSONException {
        super.readBody(json);
        // A missing "error" leaves the field as it was. A present one with missing keys yields
        // empty code and message strings, because optString without a default returns "".
        JSONObject err = json.optJSONObject("error");
        if (err != null) {
            error = BelsarioError.newError(err.optString("code"), err.optString("message"));
        }
    }
}
