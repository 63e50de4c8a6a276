package tv.belsario.stubs.sync;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.stubs.services.HttpStandIn;

/**
 * Stands in for the publish/subscribe service that carries the sync channels between the phone
 * and the receiver app on the screen.
 *
 * POST /publish/{channel}?client=ID with a message text as body appends it to the channel.
 * GET /subscribe/{channel}?client=ID&since=N answers {"next": cursor, "messages": [...]} with the
 * texts others published after cursor N, waiting up to the poll wait for one; since=-1 answers the
 * current cursor at once. Local subscribers (the receiver stand-in) get each text as it arrives.
 */
public class SyncServiceStandIn extends HttpStandIn {

    /** Gets each message published on a channel by another client. */
    public interface LocalSubscriber {
        void onMessage(String channel, String text);
    }

    private static class Entry {
        final long seq;
        final String client;
        final String text;

        Entry(long seq, String client, String text) {
            this.seq = seq;
            this.client = client;
            this.text = text;
        }
    }

    private final Object lock = new Object();
    private final Map<String, List<Entry>> channels = new HashMap<>();
    private final Map<String, List<Object[]>> localSubscribers = new HashMap<>();
    private long seq;
    private final long pollWaitMs;
    private final java.util.Set<String> subscribedChannels = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public SyncServiceStandIn() {
        this(20000);
    }

    public SyncServiceStandIn(long pollWaitMs) {
        this.pollWaitMs = pollWaitMs;
    }

    /** The channels that clients have polled over HTTP so far. */
    public java.util.Set<String> getSubscribedChannels() {
        return new java.util.HashSet<>(subscribedChannels);
    }

    /** Subscribes in-process to a channel as the given client. */
    public void subscribeLocal(String channel, String clientId, LocalSubscriber subscriber) {
        synchronized (lock) {
            localSubscribers.computeIfAbsent(channel, c -> new ArrayList<>()).add(new Object[]{clientId, subscriber});
        }
    }

    /** Publishes a message text on a channel as the given client. */
    public void publish(String channel, String clientId, String text) {
        List<Object[]> targets = new ArrayList<>();
        synchronized (lock) {
            channels.computeIfAbsent(channel, c -> new ArrayList<>()).add(new Entry(++seq, clientId, text));
            lock.notifyAll();
            List<Object[]> subs = localSubscribers.get(channel);
            if (subs != null) {
                for (Object[] sub : subs) {
                    if (!sub[0].equals(clientId)) {
                        targets.add(sub);
                    }
                }
            }
        }
        for (Object[] sub : targets) {
            ((LocalSubscriber) sub[1]).onMessage(channel, text);
        }
    }

    private JSONObject poll(String channel, String clientId, long since) throws InterruptedException, JSONException {
        long end = System.currentTimeMillis() + pollWaitMs;
        synchronized (lock) {
            while (true) {
                JSONArray messages = new JSONArray();
                if (since >= 0) {
                    for (Entry entry : channels.getOrDefault(channel, new ArrayList<Entry>())) {
                        if (entry.seq > since && !entry.client.equals(clientId)) {
                            messages.put(entry.text);
                        }
                    }
                }
                long left = end - System.currentTimeMillis();
                if (since < 0 || messages.length() > 0 || left <= 0) {
                    return new JSONObject().put("next", seq).put("messages", messages);
                }
                lock.wait(left);
            }
        }
    }

    private static String channelOf(String path, String prefix) throws IOException {
        return java.net.URLDecoder.decode(path.substring(prefix.length()), "UTF-8");
    }

    @Override
    protected void register(HttpServer server) {
        server.createContext("/publish/", exchange -> {
            String client = queryParam(exchange, "client");
            publish(channelOf(exchange.getRequestURI().getRawPath(), "/publish/"), client != null ? client : "", readBody(exchange));
            reply(exchange, 200, "{}");
        });
        server.createContext("/subscribe/", exchange -> {
            String client = queryParam(exchange, "client");
            String since = queryParam(exchange, "since");
            try {
                subscribedChannels.add(channelOf(exchange.getRequestURI().getRawPath(), "/subscribe/"));
                JSONObject answer = poll(channelOf(exchange.getRequestURI().getRawPath(), "/subscribe/"),
                        client != null ? client : "", since != null ? Long.parseLong(since) : -1);
                reply(exchange, 200, answer.toString());
            } catch (InterruptedException | JSONException | NumberFormatException e) {
                reply(exchange, 400, "{}");
            }
        });
    }
}
