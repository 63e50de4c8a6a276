package tv.belsario.stubs.sync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the SDK's receiver app on the TV: joins one sync channel of the sync service
 * stand-in and plays the phone's side of the sync protocol back, as the phone sends it.
 *
 * hello "req" is answered with a hello "rsp" (carrying the video in progress, if any); start loads
 * the video and plays it from the given position; play, pause, seek, stop and cc change the playback;
 * each change is answered with a "status" message (vinfo, vinfoext, vstatus). exit ends the session
 * with an "olleh". Events and applet launches from the phone are kept; sendEvent sends one back;
 * playOwnVideo plays a video picked on the TV itself.
 * A playing video's position moves on with the clock; durations come from setMediaDuration and
 * caption tracks from addCaptionTrack; cc shows the track with the given id.
 */
public class ReceiverAppStandIn implements SyncServiceStandIn.LocalSubscriber {

    private static final int ALL_CAPS = 1 | 2 | 4 | 8 | 16;

    private final SyncServiceStandIn service;
    private final String channel;
    private final String clientId;
    private final Map<String, Long> durations = new HashMap<>();
    private final Map<String, JSONArray> captionTracks = new HashMap<>();
    private final List<JSONObject> receivedEvents = new ArrayList<>();
    private final List<String> launchedApplets = new ArrayList<>();
    private final List<String> receivedNames = new ArrayList<>();

    private JSONObject vinfo;
    private JSONObject vinfoExt;
    private String state = "UNKNOWN";
    private long position;
    private long positionTakenAt;
    private String captionTrack;

    public ReceiverAppStandIn(SyncServiceStandIn service, String channel) {
        this.service = service;
        this.channel = channel;
        this.clientId = "receiver-" + channel;
        service.subscribeLocal(channel, clientId, this);
    }

    /** Duration (ms) of the media at the given URL, as the player would learn on loading it. */
    public synchronized void setMediaDuration(String url, long durationMs) {
        durations.put(url, durationMs);
    }

    /** A caption track (id, language) of the media at the given URL, as the player finds it on loading it. */
    public synchronized void addCaptionTrack(String url, long id, String lang) throws JSONException {
        captionTracks.computeIfAbsent(url, u -> new JSONArray()).put(new JSONObject().put("id", id).put("lang", lang));
    }

    public synchronized List<JSONObject> getReceivedEvents() {
        return new ArrayList<>(receivedEvents);
    }

    public synchronized List<String> getLaunchedApplets() {
        return new ArrayList<>(launchedApplets);
    }

    /** Names of the messages received from the phone, in order. */
    public synchronized List<String> getReceivedMessageNames() {
        return new ArrayList<>(receivedNames);
    }

    public synchronized String getState() {
        return state;
    }

    public synchronized long getPosition() {
        return currentPosition();
    }

    public synchronized String getCaptionTrack() {
        return captionTrack;
    }

    /** Sends a custom event from the TV app to the phone. */
    public void sendEvent(String name, JSONObject data) throws JSONException {
        JSONObject message = header("event", "req");
        message.put("event", new JSONObject().put("name", name).put("data", data));
        service.publish(channel, clientId, message.toString());
    }

    /** The TV's user starts a video of the TV app's own: it plays and its status goes to the phone. */
    public void playOwnVideo(String id, String title, String url) throws JSONException {
        String reply;
        synchronized (this) {
            vinfo = new JSONObject().put("id", id).put("url", url).put("islive", false);
            vinfoExt = new JSONObject().put("title", title);
            captionTrack = null;
            setPosition(0);
            state = "PLAYING";
            reply = status();
        }
        service.publish(channel, clientId, reply);
    }

    @Override
    public void onMessage(String ch, String text) {
        List<String> replies = new ArrayList<>();
        synchronized (this) {
            try {
                handle(new JSONObject(text), replies);
            } catch (JSONException e) {
                return;
            }
        }
        for (String reply : replies) {
            service.publish(channel, clientId, reply);
        }
    }

    private void handle(JSONObject message, List<String> replies) throws JSONException {
        JSONObject header = message.optJSONObject("header");
        if (header == null) {
            return;
        }
        String name = header.optString("name");
        String param = header.has("param") ? header.optString("param") : null;
        receivedNames.add(name);
        switch (name) {
            case "hello":
                if ("req".equals(header.optString("type"))) {
                    JSONObject hello = header("hello", "rsp");
                    if (vinfo != null && !isEnded()) {
                        putVideo(hello);
                    }
                    replies.add(hello.toString());
                }
                return;
            case "start":
                vinfo = message.optJSONObject("vinfo");
                vinfoExt = message.optJSONObject("vinfoext");
                JSONObject startStatus = message.optJSONObject("vstatus");
                captionTrack = null;
                setPosition(startStatus != null ? Math.max(0, startStatus.optLong("po")) : 0);
                state = "LOADING";
                replies.add(status());
                state = "PLAYING";
                break;
            case "play":
                if (vinfo == null) return;
                setPosition(currentPosition());
                state = "PLAYING";
                break;
            case "pause":
                if (vinfo == null) return;
                setPosition(currentPosition());
                state = "PAUSED_BY_USER";
                break;
            case "seek":
                if (vinfo == null || param == null) return;
                setPosition(Math.max(0, Long.parseLong(param)));
                break;
            case "stop":
                if (vinfo == null) return;
                setPosition(currentPosition());
                state = "INTERRUPTED";
                break;
            case "cc":
                captionTrack = param == null || param.isEmpty() ? null : param;
                break;
            case "exit":
                vinfo = null;
                vinfoExt = null;
                state = "UNKNOWN";
                replies.add(header("olleh", "req").toString());
                return;
            case "event":
                JSONObject event = message.optJSONObject("event");
                if (event != null) {
                    receivedEvents.add(event);
                }
                return;
            case "launch_applet":
                launchedApplets.add(param);
                return;
            default:
                return;
        }
        replies.add(status());
    }

    private boolean isEnded() {
        return "INTERRUPTED".equals(state) || "FINISHED".equals(state) || "UNKNOWN".equals(state);
    }

    private void setPosition(long value) {
        position = value;
        positionTakenAt = System.currentTimeMillis();
    }

    private long duration() {
        Long d = vinfo != null ? durations.get(vinfo.optString("url")) : null;
        return d != null ? d : 0;
    }

    private long currentPosition() {
        long value = position;
        if ("PLAYING".equals(state)) {
            value += System.currentTimeMillis() - positionTakenAt;
        }
        long duration = duration();
        if (duration > 0 && value >= duration) {
            value = duration;
            state = "FINISHED";
        }
        return value;
    }

    private JSONObject header(String name, String type) throws JSONException {
        JSONObject h = new JSONObject().put("name", name).put("type", type).put("sid", clientId).put("stype", "receiver");
        return new JSONObject().put("header", h);
    }

    private void putVideo(JSONObject message) throws JSONException {
        long po = currentPosition();
        message.put("vinfo", vinfo);
        if (vinfoExt != null) {
            message.put("vinfoext", vinfoExt);
        }
        JSONObject vstatus = new JSONObject()
                .put("id", vinfo.optString("id"))
                .put("st", state)
                .put("du", duration())
                .put("po", po)
                .put("vol", 100)
                .put("caps", ALL_CAPS);
        JSONArray tracks = captionTracks.getOrDefault(vinfo.optString("url"), new JSONArray());
        JSONObject cc = new JSONObject().put("tracks", tracks);
        for (int i = 0; i < tracks.length(); i++) {
            if (String.valueOf(tracks.getJSONObject(i).optLong("id")).equals(captionTrack)) {
                cc.put("current", tracks.getJSONObject(i));
            }
        }
        vstatus.put("cc", cc);
        message.put("vstatus", vstatus);
    }

    private String status() throws JSONException {
        JSONObject message = header("status", "rsp");
        putVideo(message);
        return message.toString();
    }
}
