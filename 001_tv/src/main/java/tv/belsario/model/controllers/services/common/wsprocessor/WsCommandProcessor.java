/*
 * Runs a queue of commands over one WebSocket, sending a command only after the previous one has
 * finished. Every trigger (a command added, the socket connecting or dropping, a reply ending a
 * command) becomes a WsEvent for processEvent, which updates WsState and then opens the socket,
 * sends the queue head, or resets. Each connection starts at the primary URI; on an error or drop
 * the fallback URI is tried once, and a successful fallback becomes the new primary. A disconnect
 * or an unparsable reply fails the current command through its own fail method.
 */
package tv.belsario.model.controllers.services.common.wsprocessor;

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
 * Sends queued commands one at a time over a WebSocket connection
 */
public class WsCommandProcessor {

    public static final String TAG = "b";

    //-------------------------------
    // State and Event definitions
    //-------------------------------
    public enum WsState {
        /**
         * Socket is open and no command awaits a reply, so an added command is sent at once.
         */
        CONNECTED,
        /**
         * A command has been sent and its reply is pending; newly added commands wait in the
         * queue.
         */
        PROCESSING_COMMAND,
        /**
         * Initial state and the state after a drop; an added command in this state opens the
         * socket instead of sending.
         */
        NOT_CONNECTED
    }
    public enum WsEvent {
        COMMAND_ADDED,
        WS_CONNECTED,
        WS_DISCONNECTED,
        COMMAND_PROCESSING_COMPLETED,
        /**
         * NONE has no case in processEvent and falls through to the default no-op.
         */
        NONE
    }

    // Current state
    private WsState state = WsState.NOT_CONNECTED;

    // Commands to be processed next
    private final List<WebSocketCommand> commandQueue;

    // Command that is currently executing.
    private WebSocketCommand currentCommand;

    private URI primaryUri;

    private URI fallbackUri;

    private URI currentUri;

    private AsyncWebSocket webSocket;

    private boolean connected = false;

    private WsMetricsListener metricsListener;

    private TrustManager[] trustManagers;

    public WsCommandProcessor(URI primaryUri, URI fallbackUri) {
        // Copy-on-write list, so iterating it in logCommandQueue never throws
        // ConcurrentModificationException even if the list changes meanwhile.
        this.commandQueue = new CopyOnWriteArrayList<>();
        this.primaryUri = primaryUri;
        this.fallbackUri = fallbackUri;
        // Every attempt starts from the primary URI; retryWithFallback and WS_DISCONNECTED are
        // what move currentUri afterwards.
        this.currentUri = primaryUri;
    }
    private synchronized WebSocketCommand getCurrentCommand() {
        return currentCommand;
    }

    private synchronized void clearCurrentCommand() {

        currentCommand = null;
    }

    /**
     * Builds and opens a socket at currentUri unless already connected or a socket object already
     * exists; the listener turns the outcome into WS_CONNECTED or WS_DISCONNECTED events, or into
     * a switch to the fallback URI.
     */
    private void connect() {
        if (connected) {
            return;
        }

        if (currentUri == null) {
            Logger.w(TAG, "currentUri is null, cannot connect to WebSocket");
            return;
        }

        Logger.v(TAG, "Connecting to WebSocket address = " + currentUri + " mAsyncWebSocket = " + webSocket);
        if (webSocket == null) {

            webSocket = new AsyncWebSocket(currentUri, new AsyncWebSocket.Listener() {
                @Override
                public void onConnect() {

                    Logger.v(TAG, "Websocket connection success to " + currentUri);
                    // Set before the event is processed so that later connect calls return early.
                    connected = true;
                    processEvent(WsEvent.WS_CONNECTED);
                }

                @Override
                public void onMessage(String s) {

                    Logger.v(TAG, "Websocket got message");
                    handleMessage(s);
                }

                @Override
                public void onMessage(byte[] s) {
                    // no op
                }

                @Override
                public void onDisconnect(int i, String s) {

                    Logger.v(TAG, "Websocket disconnection " + currentUri + " code=" + i + " reason=" + s);
                    // The metrics report needs a reason string, so a null reason is replaced
                    // first.
                    if (s == null) {
                        s = "unknown disconnection";
                    }
                    reportConnectionFailure(s);
                    // While a fallback is still untried, the pending command and the state are
                    // left as they are; only when no fallback remains is the command failed and
                    // the processor reset.
                    if (retryWithFallback()) {
                        return;
                    }
                    connected = false;
                    failCurrentCommand(BelsarioError.newError("GENERIC_ERROR", "Websocket disconnected"));
                    processEvent(WsEvent.WS_DISCONNECTED);
                }

                @Override
                public void onError(BelsarioError error) {
                    Logger.v(TAG, "Websocket connection error = " + error.toString());
                    String s = error.getLocalizedMessage();
                    reportConnectionFailure(s);
                    if (retryWithFallback()) {
                        return;
                    }
                    connected = false;
                    failCurrentCommand(error);
                    processEvent(WsEvent.WS_DISCONNECTED);
                }

            }, null);
            // Trust managers are applied only for a wss URI; a plain ws socket never gets them.
            if (isSecure()) {
                webSocket.setTrustManagers(trustManagers);
            }
            webSocket.connect();

        } else {
            // A non-null socket means an attempt is underway or open; WS_DISCONNECTED and
            // retryWithFallback clear it so a new one can be built.
            Logger.w(TAG, "Ignoring duplicate call to open websocket!");
        }
    }

    private void handleMessage(String message) {
        processResponse(message);
    }

    private void reportConnectionFailure(String reason) {
        if (metricsListener == null) {
            return;
        }
        // Only failures while the state is still NOT_CONNECTED are reported, so a drop after a
        // successful connection produces no metric.
        if (state == WsState.NOT_CONNECTED) {
            MetricsProperties props = new MetricsProperties();
            String value;
            if (isSecure()) {
                value = "WSS_CONNECTION_FAILURE";
            } else {
                value = "WS_CONNECTION_FAILURE";
            }
            props.put(MetricsProperties.Key.FAILURE_VALUE, value);
            props.put(MetricsProperties.Key.FAILURE_REASON, reason);
            metricsListener.onMetricsProperties(props);
        }
    }

    private boolean isSecure() {
        String scheme = currentUri != null ? currentUri.getScheme() : null;
        return scheme != null && scheme.equalsIgnoreCase("wss");
    }

    private void logCommandQueue() {
        StringBuilder queueString = new StringBuilder();
        for (WebSocketCommand command : commandQueue) {
            if (command != null) {
                queueString.append(command.getClass().getSimpleName()).append("  ");
            }
        }

        Logger.v(TAG, "CommandQueue = [" + queueString.toString() + "]");
    }

    //------------------------------
    // Receiving commands
    //------------------------------

    /**
     * Add a command to the queue - this is the main way in which commands are provided to WsProcessor
     */
    public void addCommand(WebSocketCommand command) {
        // Holding the lock across the add and the dispatch keeps any other event from running
        // between queueing and processing.
        synchronized (this) {
            Logger.v(TAG, "Add command - " + command);
            this.commandQueue.add(command);
            processEvent(WsEvent.COMMAND_ADDED);
        }
    }

    /**
     * Clear all queued commands
     */
    public synchronized void clearCommands() {
        // The current command is left alone, so a command already sent still completes or fails.
        this.commandQueue.clear();
    }

    //------------------------------
    // Main processing
    //------------------------------

    /**
     * core processing of commands and their responses, driven by connection and command events
     */
    @VisibleForTesting
    public synchronized void processEvent(WsEvent evt) {
        Logger.v(TAG, "Process event = " + evt + ", current state = " + state);
        logCommandQueue();
        switch (evt) {

            case COMMAND_ADDED:
                // New command added - process based on state
                if (state == WsState.NOT_CONNECTED) {
                    // Sending waits until the socket reports WS_CONNECTED, which then sends the
                    // queue head.
                    connect();
                } else if (state == WsState.CONNECTED) {
                    sendNextCommand();
                } else {
                    // Currently processing more commands - wait for next event
                }
                break;

            case WS_CONNECTED:
                state = WsState.CONNECTED;
                // Reference comparison, true only when retryWithFallback has set currentUri to the
                // fallback object itself.
                if (this.currentUri == this.fallbackUri) {
                    // Set primary uri to the current fallback uri as we connected successfully.
                    // This saves time next time we need to connect as our
                    // first try will be our last known good address.
                    this.primaryUri = this.fallbackUri;
                }
                // From here on retryWithFallback always returns false for this processor, as there
                // is no fallback left to try.
                this.fallbackUri = null;
                clearCurrentCommand();
                sendNextCommand();
                break;

            case COMMAND_PROCESSING_COMPLETED:
                // Move to CONNECTED state and send next command
                state = WsState.CONNECTED;
                clearCurrentCommand();
                sendNextCommand();
                break;

            case WS_DISCONNECTED:
                // Back to NOT_CONNECTED so the next added command triggers a fresh connect.
                state = WsState.NOT_CONNECTED;
                // Clear the current command
                clearCurrentCommand();
                // We have lost our connection, so the next connection starts from the primary uri.
                this.currentUri = this.primaryUri;
                // connect ignores calls while a socket object exists, so it is dropped here to let
                // the next connect build one at primaryUri.
                webSocket = null;
                break;

            default:
                // do nothing
                break;
        }
    }

    @VisibleForTesting
    public synchronized void setCurrentCommand(WebSocketCommand command) {
        this.currentCommand = command;
    }

    @VisibleForTesting
    public synchronized void sendNextCommand() {
        // With an empty queue the state stays as set by the caller, e.g. CONNECTED after a
        // completion with nothing left to send.
        if (this.commandQueue.size() > 0) {
            // Move to PROCESSING_COMMAND state, send out the next available command.
            setCurrentCommand(this.commandQueue.remove(0));
            // The state changes before the send so that a quick reply is accepted by
            // processResponse as belonging to this command.
            state = WsState.PROCESSING_COMMAND;
            String json = getCurrentCommand().buildRequest().toString();
            Logger.v(TAG, "Sending JSON request = " + json);
            if (webSocket != null) {
                webSocket.send(json);
            }
        }
    }

    //--------------------------------
    // Handling responses
    //--------------------------------

    @VisibleForTesting
    public void processResponse(String response) {
        Logger.v(TAG, "ProcessResponse [" + state + "]");
        // Replies that arrive outside PROCESSING_COMMAND are logged and discarded.
        if (state == WsState.PROCESSING_COMMAND) {
            // We are processing the command
            try {
                JSONObject resp = new JSONObject(response);
                WebSocketCommand.ResponseStatus status = getCurrentCommand().parseResponse(resp);
                // Example: a command that returns IGNORE for an acknowledgement and SUCCESS for
                // the final reply stays current across both messages and frees the queue only on
                // the second.
                if ((status == WebSocketCommand.ResponseStatus.SUCCESS) || (status == WebSocketCommand.ResponseStatus.FAILURE)) {
                    processEvent(WsEvent.COMMAND_PROCESSING_COMPLETED);
                }
                // else do nothing
            } catch (JSONException e) {
                Logger.e(TAG, "ProcessResponse: Got JSONException = ", e);
                // A malformed reply fails the command and then moves on to the next queued command.
                failCurrentCommand(BelsarioError.newError("GENERIC_ERROR", e.getLocalizedMessage()));
                processEvent(WsEvent.COMMAND_PROCESSING_COMPLETED);
            }
        } else {
            Logger.v(TAG, "Got a response when no command is processing");
        }
    }

    //--------------------------------
    // Fail and retry logic
    //--------------------------------

    @VisibleForTesting
    public synchronized void failCurrentCommand(BelsarioError error) {
        // After a completion or disconnect there is no current command, so nothing is failed.
        if (this.currentCommand != null) {
            Logger.v(TAG, "Calling command failure");
            this.currentCommand.fail(error);
        }
    }

    @VisibleForTesting
    public boolean retryWithFallback() {

        boolean retryWithFallbackSuccess = false;
        if ((fallbackUri != null) && (fallbackUri != currentUri)) {
            Logger.v(TAG, "Retrying with fallback uri = " + fallbackUri);
            currentUri = fallbackUri;
            if (webSocket != null) {
                // A new mAsyncWebSocket is needed to reconnect using the fallback uri
                // (which is now set as current).
                webSocket = null;
            }
            connect();
            retryWithFallbackSuccess = true;
        }
        return retryWithFallbackSuccess;
    }

    public void setTrustManagers(TrustManager[] trustManagers) {
        this.trustManagers = trustManagers;
    }

    /**
     * Without a listener, reportConnectionFailure returns at once and no failures are reported.
     */
    public void setMetricsListener(@NonNull WsMetricsListener metricsListener) {
        this.metricsListener = metricsListener;
    }

    // Command queue - needed for testing
    @VisibleForTesting
    public List<WebSocketCommand> getCommandQueue() {
        return commandQueue;
    }

    // State - needed for testing
    @VisibleForTesting
    public void setState(WsState state) {
        this.state = state;
    }
    @VisibleForTesting
    public WsState getState() {
        return state;
    }

    @VisibleForTesting
    public URI getCurrentUri() {
        return this.currentUri;
    }

    @VisibleForTesting
    public URI getPrimaryUri() {
        return this.primaryUri;
    }

    @VisibleForTesting
    public URI getFallbackUri() {
        return this.fallbackUri;
    }

    @VisibleForTesting
    public AsyncWebSocket getWebSocket() {
        return this.webSocket;
    }

    @VisibleForTesting
    public void setWebSocket(AsyncWebSocket asyncWebSocket) {
        this.webSocket = asyncWebSocket;
    }

    public boolean isConnected() {
        // Derived from the state, not the connected flag, so it is true both while idle on an open
        // socket and while a command is pending.
        return this.state != WsState.NOT_CONNECTED;
    }
}
