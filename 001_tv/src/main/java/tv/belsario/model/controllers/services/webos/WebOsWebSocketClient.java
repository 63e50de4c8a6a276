package tv.belsario.model.controllers.services.webos;

import androidx.annotation.NonNull;

import java.net.URI;

import javax.net.ssl.TrustManager;

import tv.belsario.metrics.MetricsProperties;
import tv.belsario.model.controllers.services.common.wsprocessor.WsMetricsListener;
import tv.belsario.utils.Async.AsyncWebSocket;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Send keystroke to the LG webos device over a websocket
 */
public class WebOsWebSocketClient {
	
	public static final String TAG = "b";

    private static final String KEY_ENTER = "ENTER";
    static final String KEY_DASH = "DASH";

    /**
     * At most one key can be pending at a time; NONE means no command is waiting on the
     * connection.
     */
    private enum PendingState {SEND_KEY, NONE}

    private AsyncWebSocket webSocket;

    private WsMetricsListener metricsListener;
    private boolean connected = false;
    private TrustManager[] trustManagers;
    private ICommandCallback<Boolean> callback;
    private PendingState pendingState;
    private String pendingKey;
    private URI primaryUri;
    private URI fallbackUri;
    private URI currentUri;

    /**
     * Constructor
     *
     * @param primaryuri
     * @param fallbackuri
     */
    public WebOsWebSocketClient(final URI primaryuri,
                                final URI fallbackuri) {
        primaryUri = primaryuri;
        fallbackUri = fallbackuri;
        // Connection attempts always start on the primary URI.
        currentUri = primaryuri;
    }

    /**
     * Resets the pending state and the callback
     */
    private void resetState() {
        pendingState = PendingState.NONE;
        callback = null;
    }

    /**
     * Connects to the given websocket open connection
     */
    private void connect() {
        if (connected) {
            sendPendingKey();
        } else {
            if (currentUri == null) {
                Logger.w(TAG, "currentUri is null, cannot connect to WebSocket");
                return;
            }
            Logger.v(TAG, "Connecting to WebSocket address = " + currentUri);
            webSocket = new AsyncWebSocket(currentUri, new AsyncWebSocket.Listener() {
                @Override
                public void onConnect() {
                    Logger.v(TAG, "Websocket connection success to " + currentUri);
                    connected = true;
                    // Reference comparison is intended: it asks whether this connection used the
                    // fallback object. That URI then becomes the primary for later reconnects.
                    if (currentUri == fallbackUri) {
                        primaryUri = fallbackUri;
                    }
                    // Clearing the fallback after any successful connection means later
                    // disconnects never switch scheme again.
                    fallbackUri = null;
                    sendPendingKey();
                }

                @Override
                public void onMessage(String s) {
                    Logger.v(TAG, "Websocket got message " + s);
                    handleMessage(s);
                }

                @Override
                public void onMessage(byte[] bytes) {
                    // no-op
                }

                @Override
                public void onDisconnect(int code, String reason) {
                    Logger.v(TAG, "Websocket disconnection " + currentUri + " code=" + code + " reason=" + reason);
                    if (reason == null) {
                        reason = "unknown disconnection";
                    }
                    // Metrics are reported before the fallback attempt, so a secure failure is
                    // recorded even when the plain URI then connects.
                    reportConnectionFailure(reason);
                    if (tryFallbackUri()) {
                        return;
                    }
                    connected = false;
                    // After both URIs fail, the next attempt starts again from the primary URI.
                    currentUri = primaryUri;
                    notifyFailure(BelsarioError.newError("GENERIC_ERROR", "Websocket disconnected: " + reason));
                }

                @Override
                public void onError(final BelsarioError error) {
                    Logger.v(TAG, "Websocket connection error = " + error.toString());
                    String reason = error.getLocalizedMessage();
                    reportConnectionFailure(reason);
                    if (tryFallbackUri()) {
                        return;
                    }
                    connected = false;
                    currentUri = primaryUri;
                    notifyFailure(error);
                }
            }, null);

            // Trust managers only apply to secure connections; a plain ws connection ignores them.
            if (isSecure()) {
                webSocket.setTrustManagers(trustManagers);
            }
            webSocket.connect();
        }
    }

    /**
     * Send the remembered command when we are connected
     */
    private void sendPendingKey() {
        if (pendingState == PendingState.NONE) {
            return;
        }
        if (pendingState == PendingState.SEND_KEY) {
            sendButton(pendingKey);
            // Success is reported once the message is handed to the socket, not when the device
            // confirms it.
            if (callback != null) {
                Logger.v(TAG, "Calling success callback");
                callback.onSuccess(true);
            }
            resetState();
        }
    }

    /**
     * If there is any pending callback
     *
     * @param error
     */
    private void notifyFailure(final BelsarioError error) {
        // Nothing is pending
        if (pendingState == PendingState.NONE) {
            return;
        }

        if (callback != null) {
            callback.onFailure(error);
        }
        resetState();
    }

    /**
     * Try fallback uri if it isn't previously used
     * @return
     */
    private boolean tryFallbackUri() {
        // Only one switch is allowed: the fallback is skipped when it is null, or when it is the
        // URI that just failed.
        if (fallbackUri != null && fallbackUri != currentUri) {
            // Websocket with a secure uri failed, attempt the fallback ws uri.
            Logger.v(TAG, "Retrying with fallback uri = " + fallbackUri);
            currentUri = fallbackUri;
            // The failed socket is dropped before reconnecting so that connect() builds a new one
            // for the fallback URI.
            webSocket = null;
            connect();
            return true;
        }
        return false;
    }

    /* 
     * === Connection Handlers
     */

    /**
     * Logs the received message
     *
     * @param message
     */
    private void handleMessage(String message) {
        Logger.v(TAG, "onWSMessage : " + message);
    }

    /**
     * This method notifies the handler of websocket the error/status.
     *
     * @param reason
     */
    private void reportConnectionFailure(String reason) {
        // Only failures before any connection has been made are reported, and only when a listener
        // is set.
        boolean reportFailure = (this.metricsListener != null && !connected);
        if (reportFailure) {
            MetricsProperties prop = new MetricsProperties();
            prop.put(
                    MetricsProperties.Key.FAILURE_VALUE,
                    (isSecure()) ? "WSS_CONNECTION_FAILURE" : "WS_CONNECTION_FAILURE");
            prop.put(
                    MetricsProperties.Key.FAILURE_REASON,
                    reason);
            metricsListener.onMetricsProperties(prop);
        }
    }

    /**
     * Whether the current uri uses the secure scheme
     *
     * @return
     */
    private boolean isSecure(){
        String uriScheme = null;
        if ( currentUri != null ) {
            uriScheme = currentUri.getScheme();
        }
        return ( uriScheme != null && uriScheme.equalsIgnoreCase(WebOsServiceInstance.WSS_SCHEME) );
    }

    /*
     * === Key Press over WS
     */

    /**
     * Entry function: sends the encoded enter key string over the websocket
     */
    public void sendEnterKey(ICommandCallback<Boolean> callback) {
        sendKeyCommand(KEY_ENTER, callback);
    }

    /**
     * Remembers the key and callback, then connects to send the key
     *
     * @param key
     * @param callback
     */
    void sendKeyCommand(final String key, final ICommandCallback<Boolean> callback) {

        // A second key sent before the first completes replaces the earlier callback, and the
        // earlier one is never called.
        if (this.callback != null) {
            Logger.w(TAG, "Rewriting an existing command callback --- should not happen!");
        }
        pendingState = PendingState.SEND_KEY;
        this.callback = callback;
        pendingKey = key;
        connect();
    }

    /**
     * Sends a button press message with the given key name over the websocket
     *
     * @param keyName
     */
    public void sendButton(String keyName) {
        // Produces e.g. "type:button\nname:ENTER\n\n"; the blank line ends the message.
        String message = "type:button\nname:" + keyName + "\n\n";
        
        // The websocket may not be set yet
        if ( null != webSocket ) {
            webSocket.send(message);
        }
        
        Logger.v(TAG, "Sent message = " + message);
    }
    
    /*
     * ===  Register an Onconnect Listener
     */

    /**
     * The trust managers to implement the trusting logic
     * @param trustManagers
     */
    public void setTrustManagers(TrustManager[] trustManagers) {
        this.trustManagers = trustManagers;
    }

    /**
     * Used to report back web socket errors if any
     *
     * @param metricsListener
     */
    public void setMetricsListener(@NonNull final WsMetricsListener metricsListener) {
        this.metricsListener = metricsListener;
    }
}
