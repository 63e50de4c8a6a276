/*
 * Sends one remote key as a text message over its own WebSocket. It connects first to a primary
 * URI and, after an error or disconnect, tries a fallback URI once. A send records the key, its
 * callback and a SEND_KEY state, then connects. On connect, the pending key is written and success
 * is reported at once, with no wait for a reply. Connection failures are reported to the metrics
 * listener, tagged by the scheme of the attempt that failed.
 */
package tv.belsario.webos.app;

import androidx.annotation.NonNull;

import java.net.URI;

import javax.net.ssl.TrustManager;

import tv.belsario.command.MetricsListener;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.utils.Async.AsyncWebSocket;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class WebSocketKeySender {

    public static final String LOG_TAG = WebSocketKeySender.class.getSimpleName();

    private static final String ENTER_KEY = "ENTER";
    final static String DASH_KEY = "DASH";

    /**
     * SEND_KEY marks a key waiting for the connection. NONE means nothing is pending, so later
     * connection events reach no callback.
     */
    private enum SendState {
        SEND_KEY, NONE
    }

    /**
     * currentUri starts as primaryUri. A successful connect clears the fallback, and a connect
     * made through the fallback promotes it to primary.
     */
    private URI primaryUri, fallbackUri, currentUri;
    private AsyncWebSocket socket;
    private SendState state;

    private ICommandCallback<Boolean> callback;
    /**
     * True from onConnect until a failure with no fallback left. While it is true, connect reuses
     * the open socket instead of opening another.
     */
    private boolean connected = false;

    private MetricsListener metricsReporter;

    private String pendingKey;

    private TrustManager[] trustManagers;

    public WebSocketKeySender(URI primaryUri, URI fallbackUri) {
        this.primaryUri = primaryUri;
        this.fallbackUri = fallbackUri;

        currentUri = primaryUri;
    }

    public void setTrustManagers(TrustManager[] trustManagers) {
        this.trustManagers = trustManagers;
    }

    public void sendEnter(final ICommandCallback<Boolean> callback) {
        sendKey(ENTER_KEY, callback);
    }

    /**
     * Replaces any callback still pending from an earlier send, logging a warning when one exists.
     */
    void sendKey(String key, final ICommandCallback<Boolean> callback) {

        if (null != this.callback) {
            Logger.w(LOG_TAG, "Rewriting an existing command callback --- should not happen!");
        }

        state = SendState.SEND_KEY;
        this.callback = callback;
        this.pendingKey = key;

        connect();
    }

    private void reset() {
        state = SendState.NONE;
        callback = null;
    }

    private void connect() {

        if (connected){
            finishPendingCommand();
            return;
        }

        if (null == currentUri) {
            Logger.w(LOG_TAG, "currentUri is null, cannot connect to WebSocket");
            return;
        }

        Logger.v(LOG_TAG, "Connecting to WebSocket address = " + currentUri);

        socket = new AsyncWebSocket(currentUri, new AsyncWebSocket.Listener() {
            public void onConnect() {
                Logger.v(LOG_TAG, "Websocket connection success to " + currentUri);
                connected = true;
                // Compares by identity, so after promotion a later reset to primaryUri reuses the
                // endpoint that worked.
                if (currentUri == fallbackUri) {
                    primaryUri = fallbackUri;
                }
                fallbackUri = null;
                finishPendingCommand();
            }

            public void onMessage(String message) {
                Logger.v(LOG_TAG, "Websocket got message " + message);
                handleMessage(message);
            }

            public void onMessage(byte[] data) {
            }

            public void onDisconnect(int code, String reason) {
                Logger.v(LOG_TAG, "Websocket disconnection " + currentUri + " code=" + code + " reason=" + reason);

                reason = (null == reason ? "unknown disconnection" : reason);
                // Reports the failure before tryFallbackUri changes currentUri, so isSecure tags
                // it with the scheme of the attempt that failed.
                reportConnectionFailure(reason);

                boolean fallbackSuccess = tryFallbackUri();
                if (!fallbackSuccess) {
                    // With no fallback left, the next send starts again from primaryUri.
                    connected = false;
                    currentUri = primaryUri;
                    failCommand(BelsarioError.newError("GENERIC_ERROR", "Websocket disconnected: " + reason));
                }
            }

            public void onError(BelsarioError error) {
                Logger.v(LOG_TAG, "Websocket connection error = " + error);

                String msg = (null != error ? error.getLocalizedMessage() : "unknown error");
                reportConnectionFailure(msg);

                boolean fallbackSuccess = tryFallbackUri();
                if (!fallbackSuccess) {
                    connected = false;
                    currentUri = primaryUri;
                    failCommand(error);
                }
            }
        }, null);

        if (isSecure()) {
            socket.setTrustManagers(trustManagers);
        }

        socket.connect();
    }

    /**
     * Reports success as soon as the message is handed to the socket. reset then clears the state
     * and callback, so a later disconnect does not reach this caller.
     */
    private void finishPendingCommand() {
        if (state == SendState.NONE) {
            return;
        }

        if (state == SendState.SEND_KEY) {
            sendButton(pendingKey);
            if (null != callback) {
                Logger.v(LOG_TAG,"Calling success callback");
                callback.onSuccess(Boolean.TRUE);
            }
            reset();
        }
    }

    private void failCommand(BelsarioError error) {
        if (state == SendState.NONE) {
            return;
        }

        if (null != callback) {
            callback.onFailure(error);
        }
        reset();
    }

    private boolean tryFallbackUri() {
        // Returns false once a connect has cleared the fallback, or when the fallback is already
        // current. So each failed primary gets at most one fallback attempt.
        if (null == fallbackUri || fallbackUri == currentUri) {
            return false;
        }

        Logger.v(LOG_TAG, "Retrying with fallback uri = " + fallbackUri);

        currentUri = fallbackUri;
        socket = null;
        connect();

        return true;
    }

    public void sendButton(String key){
        // For key ENTER this gives type:button, name:ENTER and an empty line.
        String msg = "type:button\n" +
                "name:" + key + "\n" +
                "\n";

        if (null != socket) {
            socket.send(msg);
        }

        Logger.v(LOG_TAG, "Sent message = " + msg);
    }

    private void handleMessage(String msg) {

        Logger.v(LOG_TAG, "onWSMessage : " + msg);

    }

    public void setMetricsCallback(@NonNull MetricsListener metricsListener) {
        this.metricsReporter = metricsListener;
    }

    private void reportConnectionFailure(String reason) {

        // connected is still true when a link drops after onConnect, so only failures before a
        // connection was made are reported.
        if (null != metricsReporter && !connected) {

            MetricsProperties metrics = new MetricsProperties();

            String failureValue = isSecure() ? "WSS_CONNECTION_FAILURE"
                    : "WS_CONNECTION_FAILURE";
            metrics.put(MetricsProperties.Key.FAILURE_VALUE, failureValue);
            metrics.put(MetricsProperties.Key.FAILURE_REASON, reason);

            metricsReporter.onMetrics(metrics);
        }
    }

    /**
     * The scheme comparison ignores case, and a null URI counts as not secure.
     */
    private boolean isSecure() {

        String s = (null != currentUri ? currentUri.getScheme() : null);

        return (null != s && s.equalsIgnoreCase("wss"));
    }
}
