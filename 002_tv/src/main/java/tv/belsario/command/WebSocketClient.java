/*
 * Queues JSON commands and sends them one at a time over a single AsyncWebSocket, opening the
 * connection only when the first command arrives. Every transition runs through the synchronized
 * handleEvent state machine: enqueue raises COMMAND_ADDED, the socket listener raises WS_CONNECTED
 * or WS_DISCONNECTED, and processResponse raises COMMAND_PROCESSING_COMPLETED once the current
 * command reports SUCCESS or FAILURE. Each completion clears currentCommand and calls sendNext,
 * which takes the head of pendingCommands, so commands go out in enqueue order. If the primary URI
 * fails before any connection has succeeded, the client tries the fallback URI once and, when that
 * connects, keeps it as the new primary.
 */
package tv.belsario.command;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.metrics.MetricsProperties;
import tv.belsario.utils.Async.AsyncWebSocket;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Class created to receive and process from a web socket
 * Supports only 1 request at a time.
 *
 */
public class WebSocketClient {

    public static final String TAG = WebSocketClient.class.getSimpleName();

    /**
     * NOT_CONNECTED until onConnect fires. CONNECTED means idle on an open socket.
     * PROCESSING_COMMAND lasts from sendNext until a response finishes the current command.
     */
    public enum ConnectionState {
        CONNECTED,
        PROCESSING_COMMAND,
        NOT_CONNECTED
    }

    /**
     * Inputs to handleEvent; NONE matches no case there, so it is only logged.
     */
    public enum WsEvent {
        COMMAND_ADDED, WS_CONNECTED, WS_DISCONNECTED, COMMAND_PROCESSING_COMPLETED, NONE
    }

    private AsyncWebSocket webSocket;
    /**
     * FIFO of unsent commands; sendNext removes index 0. The copy-on-write list lets logQueue
     * iterate while other calls add entries.
     */
    private final List<WebSocketCommand> pendingCommands;
    /**
     * Tracks the socket's open state separately from state. openSocket returns early while this is
     * true, and only the final disconnect or error path sets it back to false.
     */
    private boolean connected = false;
    private TrustManager[] trustManagers;
    private URI currentUri;
    /**
     * Reassigned to the fallback once a fallback connection succeeds; WS_DISCONNECTED resets
     * currentUri to this value.
     */
    private URI primaryUri;
    /**
     * Set to null after the first successful connection on either URI, which stops tryFallbackUri
     * from switching again.
     */
    private URI fallbackUri;

    private ConnectionState state = ConnectionState.NOT_CONNECTED;

    // Receives connection failure metrics
    private MetricsListener metricsCallback;

    /**
     * The command taken from the queue whose response is still awaited. Every handleEvent case
     * except COMMAND_ADDED clears it.
     */
    private WebSocketCommand currentCommand;

    /**
     * Starts on the primary URI with no socket; none is created until a command is enqueued.
     */
    public WebSocketClient(URI primaryUri, URI fallBackUri) {
        this.pendingCommands = new CopyOnWriteArrayList<>();
        this.primaryUri = primaryUri;
        this.fallbackUri = fallBackUri;
        this.currentUri = this.primaryUri;
    }

    /**
     * If the client is NOT_CONNECTED, the command waits in the queue while openSocket starts
     * connecting, and it is sent when WS_CONNECTED calls sendNext.
     */
    public void enqueue(WebSocketCommand command) {
        synchronized (this) {
            Logger.v(TAG, "Add command - " + command);
            pendingCommands.add(command);
            handleEvent(WsEvent.COMMAND_ADDED);
        }
    }

    /**
     * Drops unsent commands without calling their callbacks; a command already in flight stays
     * current.
     */
    public synchronized void clearQueue() {
        pendingCommands.clear();
    }

    @VisibleForTesting
    public synchronized void handleEvent(WsEvent event) {

        Logger.v(TAG, "Process event = " + event + ", current state = " + state);
        logQueue();

        switch (event) {
            case COMMAND_ADDED:
                // Example: the first enqueue on a new client opens the socket. A second enqueue
                // before onConnect also reaches openSocket, which ignores it because webSocket is
                // already set.
                if (this.state == ConnectionState.NOT_CONNECTED) {
                    openSocket();
                } else if (this.state == ConnectionState.CONNECTED) {
                    sendNext();
                } else if (this.state == ConnectionState.PROCESSING_COMMAND) {
                    // Nothing to do. Will get processed in turn
                }
                break;
            case WS_CONNECTED:
                this.state = ConnectionState.CONNECTED;

                // If we were using fallback, then set primaryUri to fallbackUri
                if ((this.currentUri == this.fallbackUri)) {
                    this.primaryUri = this.fallbackUri;
                }
                // This ensures that we dont switch back to the fallback uri in the future.
                this.fallbackUri = null;
                // Send the top most command to the server
                clearCurrentCommand();
                sendNext();
                break;
            case COMMAND_PROCESSING_COMPLETED:
                this.state = ConnectionState.CONNECTED;
                clearCurrentCommand();
                // Send the next command if any
                sendNext();
                break;
            case WS_DISCONNECTED:
                // Dropping webSocket and resetting currentUri lets the next COMMAND_ADDED build a
                // new socket on the primary URI, which may be the promoted fallback.
                this.state = ConnectionState.NOT_CONNECTED;
                clearCurrentCommand();
                this.currentUri = primaryUri;
                webSocket = null;
                break;
        }
    }

    @VisibleForTesting
    public synchronized void setCurrentCommand(WebSocketCommand command) {
        this.currentCommand = command;
    }

    private synchronized WebSocketCommand getCurrentCommand() {
        return this.currentCommand;
    }

    private synchronized void clearCurrentCommand() {
        this.currentCommand = null;
    }

    @VisibleForTesting
    public synchronized void sendNext() {
        if (pendingCommands.size() > 0) {
            setCurrentCommand(pendingCommands.remove(0));
            state = ConnectionState.PROCESSING_COMMAND;
            String jsonRequest = getCurrentCommand().buildRequest().toString();
            Logger.v(TAG, "Sending JSON request = " + jsonRequest);
            // Send the first command
            if (null != webSocket) {
                webSocket.send(jsonRequest);
            }
        }
    }

    @VisibleForTesting
    public void processResponse(String data) {
        Logger.v(TAG, "ProcessResponse [" + state + "]: " + data);
        if (state == ConnectionState.PROCESSING_COMMAND) {

            // Replaced by the command's own result; a parse failure jumps to the catch block
            // instead.
            WebSocketCommand.CommandResult commandResult = WebSocketCommand.CommandResult.SUCCESS;

            try {
                JSONObject response = new JSONObject(data);

                commandResult = getCurrentCommand().processResponse(response);
                if ((commandResult == WebSocketCommand.CommandResult.SUCCESS) || (commandResult == WebSocketCommand.CommandResult.FAILURE)) {
                    handleEvent(WsEvent.COMMAND_PROCESSING_COMPLETED);
                }
            } catch (JSONException e) {
                // Let's just handle exceptions as failure callbacks
                Logger.e(TAG, "ProcessResponse: Got JSONException = ", e);
                BelsarioError err =
                        BelsarioError.newError("GENERIC_ERROR", null != e ? e.getLocalizedMessage() : "null exception");
                failCurrent(err);
                handleEvent(WsEvent.COMMAND_PROCESSING_COMPLETED);
            }
        } else {
            Logger.v(TAG, "Got a response when no command is processing");
        }
    }

    @VisibleForTesting
    public synchronized void failCurrent(BelsarioError err) {
        if (currentCommand != null) {
            Logger.v(TAG, "Calling command failure");
            currentCommand.fail(err);
        }
    }

    /**
     * Does nothing when already connected, when no URI is set, or when a socket object already
     * exists. Repeated COMMAND_ADDED events during one connect attempt therefore create only one
     * socket.
     */
    private void openSocket() {

        if (connected) {
            return;
        }

        if (null == currentUri) {
            Logger.w(TAG, "currentUri is null, cannot connect to WebSocket");
            return;
        }

        Logger.v(TAG, "Connecting to WebSocket address = " + currentUri + " mAsyncWebSocket = " + webSocket);

        if (null == webSocket) {
            webSocket = new AsyncWebSocket(currentUri, new AsyncWebSocket.Listener() {

                @Override
                public void onConnect() {
                    Logger.v(TAG, "Websocket connection success to " + currentUri);
                    connected = true;
                    handleEvent(WsEvent.WS_CONNECTED);
                }

                @Override
                public void onMessage(String message) {
                    Logger.v(TAG, "Websocket got message");
                    handleMessage(message);
                }

                @Override
                public void onMessage(byte[] data) {
                    // Do nothing
                }

                @Override
                public void onDisconnect(int code, String reason) {
                    Logger.v(TAG, "Websocket disconnection " + currentUri + " code=" + code + " reason=" + reason);
                    if (null == reason) {
                        reason = "unknown disconnection";
                    }
                    // Reported before the fallback is tried. reportConnectionFailure records it
                    // only while the state is still NOT_CONNECTED, so losing a connection that was
                    // already open is not counted.
                    reportConnectionFailure(reason);
                    // Once a fallback attempt starts, the rest of this handling is skipped:
                    // connected, the current command and the state are left as they are.
                    if (tryFallbackUri()) {
                        return;
                    }
                    connected = false;
                    failCurrent(BelsarioError.newError("GENERIC_ERROR", "Websocket disconnected"));
                    handleEvent(WsEvent.WS_DISCONNECTED);
                }

                @Override
                public void onError(BelsarioError belsarioError) {
                    Logger.v(TAG, "Websocket connection error = " + belsarioError.toString());
                    String reason = null != belsarioError ? belsarioError.getLocalizedMessage() : "unknown error";
                    reportConnectionFailure(reason);
                    if (tryFallbackUri()) {
                        return;
                    }
                    connected = false;
                    failCurrent(belsarioError);
                    handleEvent(WsEvent.WS_DISCONNECTED);
                }
            }, null);

            // Trust managers are passed only for a wss scheme.
            if (isSecure()) {
                this.webSocket.setTrustManagers(this.trustManagers);
            }
            this.webSocket.connect();
        } else {
            Logger.w(TAG, "Ignoring duplicate call to open websocket!");
        }

    }

    @VisibleForTesting
    public boolean tryFallbackUri() {
        if (null == fallbackUri || fallbackUri == currentUri) {
            return false;
        }
        Logger.v(TAG, "Retrying with fallback uri = " + fallbackUri);
        this.currentUri = fallbackUri;
        this.webSocket = null;
        openSocket();
        return true;
    }

    private void handleMessage(String message) {
        processResponse(message);
    }

    public void setTrustManagers(TrustManager[] trustManagers) {
        this.trustManagers = trustManagers;
    }

    /**
     * Builds a metrics event named after the scheme (WSS or WS) that carries the failure reason.
     * Nothing is sent unless a metrics callback is set.
     */
    private void reportConnectionFailure(String errMsg) {
        if (null != metricsCallback) {
            // Report connection failure only while not connected
            if (state == ConnectionState.NOT_CONNECTED) {
                String event = isSecure() ? "WSS_CONNECTION_FAILURE" : "WS_CONNECTION_FAILURE";
                MetricsProperties props = new MetricsProperties();
                props.put(MetricsProperties.Key.FAILURE_VALUE, event);
                props.put(MetricsProperties.Key.FAILURE_REASON, errMsg);

                metricsCallback.onMetrics(props);
            }
        }
    }

    private boolean isSecure() {
        // The comparison ignores case, so "WSS" also counts. A null URI or a missing scheme is
        // treated as not secure.
        String protocol = null != currentUri ? this.currentUri.getScheme() : null;
        return null != protocol && protocol.equalsIgnoreCase("wss");
    }

    public void setMetricsCallback(@NonNull MetricsListener metricsCallback) {
        this.metricsCallback = metricsCallback;
    }

    @VisibleForTesting
    public List<WebSocketCommand> getPendingCommands() {
        return pendingCommands;
    }

    @VisibleForTesting
    public void setState(ConnectionState state) {
        this.state = state;
    }

    @VisibleForTesting
    public ConnectionState getState() {
        return state;
    }

    @VisibleForTesting
    public URI getCurrentUri() {
        return currentUri;
    }

    @VisibleForTesting
    public URI getPrimaryUri() {
        return primaryUri;
    }

    @VisibleForTesting
    public URI getFallbackUri() {
        return fallbackUri;
    }

    @VisibleForTesting
    public AsyncWebSocket getWebSocket() {
        return webSocket;
    }

    @VisibleForTesting
    public void setWebSocket(AsyncWebSocket ws) {
        this.webSocket = ws;
    }

    /**
     * Logs the simple class names of queued commands and skips null entries.
     */
    private void logQueue() {

        StringBuilder commandsList = new StringBuilder();

        for (WebSocketCommand cmd : pendingCommands) {
            if (null != cmd) {
                commandsList.append(cmd.getClass().getSimpleName()).append("  ");
            }
        }
        Logger.v(TAG, "CommandQueue = [" + commandsList.toString() + "]");
    }

    /**
     * Based on state rather than the connected flag, so PROCESSING_COMMAND also counts as
     * connected.
     */
    public boolean isConnected() {
        return state != ConnectionState.NOT_CONNECTED;
    }

}
