/*
 * Connects a channel by starting a daemon polling thread. The thread first asks the service for
 * its current cursor, then long-polls for newer messages and posts each one to the UI thread to be
 * parsed and emitted. The pollThread field marks ownership: a thread keeps working only while it
 * is the current pollThread, so disconnect or a new connect retires an old poller without waiting
 * for it. Sends go through a single-thread executor as POST requests, and every status and send
 * result is delivered on the UI thread.
 */
package tv.belsario.sync.channel.implementations.pubsub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Sync channel over an HTTP publish/subscribe service (the origin of the channel config), which
 * the receiver app on the screen joins under the same channel id.
 *
 * Publish: POST {origin}/publish/{channel}?client={id} with the message JSON as the body.
 * Subscribe: GET {origin}/subscribe/{channel}?client={id}&since={cursor} answers
 * {"next": cursor, "messages": [text, ...]} with the messages others published after the cursor,
 * waiting (long poll) until there is one or the service's wait ends; since=-1 answers at once with
 * the current cursor. Received messages are handed to the receivers on the UI thread.
 */
public class PubSubChannel extends BaseChannel {

    private static final String TAG = "PubSubChannel";
    private static final int CONNECT_TIMEOUT_MS = 5000;
    /**
     * A subscribe answer that takes longer than this throws, which ends the channel with
     * onDisconnection.
     */
    private static final int READ_TIMEOUT_MS = 40000;

    private final String origin;
    /**
     * Random for each channel object and sent with every request, so the service can leave out
     * this client's own published messages.
     */
    private final String clientId = UUID.randomUUID().toString();
    /**
     * volatile because connect and disconnect write it on the caller's thread while the poller
     * reads it on every pass through its loop.
     */
    private volatile Thread pollThread;
    /** One thread, so messages reach the service in the order they were sent. */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "PubSubChannel-send");
            thread.setDaemon(true);
            // A daemon thread, so a pending send does not keep the process alive.
            return thread;
        }
    });

    public PubSubChannel(String channelID, String origin) {
        super(channelID);
        this.origin = origin;
    }

    @Override
    public void connect(final IChannelProvider.IChannelStatusCallback callback) {
        statusCallback = callback;
        // With no origin, no thread starts; the failure is still delivered on the UI thread.
        if (origin == null || origin.isEmpty()) {
            fail(callback, BelsarioError.newError("CHANNEL_CONNECT_FAILED", "No sync service configured"));
            return;
        }
        // Any earlier poller is retired before the new one is set, so at most one thread owns the
        // channel.
        disconnectPolling();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread passes itself in so poll can check whether it still owns the channel.
                poll(Thread.currentThread(), callback);
            }
        }, "PubSubChannel-" + channelID);
        // Set before start, so the thread already counts as owner at its first check.
        pollThread = thread;
        thread.setDaemon(true);
        thread.start();
    }

    private void poll(Thread self, final IChannelProvider.IChannelStatusCallback callback) {
        long cursor;
        try {
            // since=-1 only fetches the current cursor, so messages published before connecting
            // are never delivered.
            cursor = new JSONObject(request("GET", subscribeUrl(-1), null)).getLong("next");
        } catch (Exception e) {
            Logger.w(TAG, String.format("[%s] connect failed: %s", channelID, e));
            // A poller that was replaced during this first request reports nothing, because a
            // newer connect has taken over.
            if (pollThread == self) {
                pollThread = null;
                fail(callback, BelsarioError.newError("CHANNEL_CONNECT_FAILED", String.valueOf(e.getMessage())));
            }
            return;
        }
        connected = true;
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onConnectionSuccess();
                }
            }
        });
        while (pollThread == self) {
            try {
                JSONObject answer = new JSONObject(request("GET", subscribeUrl(cursor), null));
                // Example: a request with since=5 answered by {"next": 8, "messages": [a, b, c]}
                // posts a, b and c, and the next request uses since=8.
                cursor = answer.getLong("next");
                JSONArray messages = answer.optJSONArray("messages");
                // Posting stops partway through a batch once this thread no longer owns the
                // channel; a missing or null array posts nothing.
                for (int i = 0; messages != null && i < messages.length() && pollThread == self; i++) {
                    final String text = messages.getString(i);
                    // Parsing and emission happen on the UI thread, so receivers are always called
                    // there.
                    AsyncManager.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            onMessageText(text);
                        }
                    });
                }
            } catch (Exception e) {
                // A retired poller can still finish its current request or time out. It then exits
                // here, or at the loop check, without reporting anything.
                if (pollThread != self) {
                    return;
                }
                Logger.w(TAG, String.format("[%s] lost the channel: %s", channelID, e));
                // Giving up ownership means the channel never retries on its own; a new connect is
                // needed.
                pollThread = null;
                connected = false;
                final BelsarioError reason = BelsarioError.newError("SCREEN_APP_CONNECTION_FAILURE", String.valueOf(e.getMessage()));
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onDisconnection(reason);
                        }
                    }
                });
                return;
            }
        }
    }

    private void fail(final IChannelProvider.IChannelStatusCallback callback, final BelsarioError error) {
        connected = false;
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onConnectionFailure(error);
                }
            }
        });
    }

    private void disconnectPolling() {
        // Ownership is cleared before the interrupt, so the old thread sees it is no longer owner
        // whenever it next checks.
        Thread thread = pollThread;
        pollThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void disconnect() {
        disconnectPolling();
        super.disconnect();
    }

    @Override
    public void send(final SyncMessage message, final ICommandCallback<Boolean> callback) {
        final String text = message.toString();
        Logger.v(TAG, String.format("[%s] SEND %s", channelID, text));
        // Queued on the one sender thread. The executor is never shut down, so messages already
        // queued are still sent after disconnect.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    request("POST", channelUrl("publish") + "?client=" + clientId, text);
                    if (callback != null) {
                        AsyncManager.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(Boolean.TRUE);
                            }
                        });
                    }
                } catch (final IOException e) {
                    Logger.w(TAG, String.format("[%s] send failed: %s", channelID, e));
                    if (callback != null) {
                        AsyncManager.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(BelsarioError.newError("SEND_FAILED", String.valueOf(e.getMessage())));
                            }
                        });
                    }
                }
            }
        });
    }

    private String channelUrl(String action) throws IOException {
        // Only one trailing '/' is removed, so an origin ending in '/' gives the same URL as the
        // same origin without it.
        String base = origin.endsWith("/") ? origin.substring(0, origin.length() - 1) : origin;
        // The channel id is URL-encoded, so each ':' in an enriched id is sent as %3A.
        return base + "/" + action + "/" + URLEncoder.encode(channelID, "UTF-8");
    }

    private String subscribeUrl(long since) throws IOException {
        // The cursor is appended as a decimal long, -1 included.
        return channelUrl("subscribe") + "?client=" + clientId + "&since=" + since;
    }

    /**
     * A blocking helper shared by publish and subscribe, run on the calling background thread.
     */
    private static String request(String method, String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Any status outside 200–299 becomes an IOException that names the code and the URL.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // read returns -1 at end of stream and never 0 for a non-empty buffer, so the loop
                // ends only at end of stream.
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            }
        } finally {
            // Runs on success and on every exception, so the connection is always released.
            connection.disconnect();
        }
    }
}
