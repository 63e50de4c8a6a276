/*
 * Adds a hello handshake on top of the wrapped client's connection, so the caller hears of success
 * only once the receiver answers. connect marks the state CONNECTING and hands the wrapped client
 * a ConnectionStatusCallback; when the wrapped client connects, that callback runs a HelloCommand
 * inside a MetaCommand, and ConnectResultCallback then sets CONNECTED or NOT_CONNECTED and
 * notifies the caller. This layer keeps its own connectionState and connectCommand, which the
 * nested callbacks update directly. Hello requests from the receiver are answered, and an olleh
 * while connected ends the session.
 */
package tv.belsario.model.controllers.services.sync.extensions.connection;

import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.services.sync.base.BaseSyncClient;
import tv.belsario.model.controllers.services.sync.extensions.SyncClientExtension;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.OllehMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.MetaCommand;
import tv.belsario.utils.BelsarioError;

public class ConnectionSyncClient extends SyncClientExtension {

    /**
     * The handshake in progress, or null; kept so connect, disconnect and a disconnection can
     * cancel it.
     */
    MetaCommand connectCommand;

    /**
     * Timeout given to the MetaCommand for a first connection: 90000 by default from initialize(),
     * or the value passed to the two-argument constructor.
     */
    long connectionTimeout;

    public ConnectionSyncClient(BaseSyncClient client, long connectionTimeout) {
        // this(client) runs initialize() through the superclass constructor, so the assignment
        // below replaces the 90000 default.
        this(client);
        this.connectionTimeout = connectionTimeout;
    }

    public ConnectionSyncClient(BaseSyncClient client) {
        super(client);
    }

    @Override
    protected void initialize() {
        this.connectionTimeout = 90000;
        this.connectionState = ConnectionState.NOT_CONNECTED;
    }

    @Override
    public void connect(SyncChannelConfig channelConfig, String channelAlias, boolean isReconnection, IChannelProvider.IChannelStatusCallback callback) {
        // Cancel a previous connect command if necessary.

        if (connectCommand != null) {
            connectCommand.cancel();
            connectCommand = null;
        }

        // Stored so the failure paths and the olleh handler can reach the caller.
        this.connectionCallback = callback;
        this.connectionState = ConnectionState.CONNECTING;

        // The caller's callback is not passed down directly; the wrapper holds back success until
        // the handshake completes.
        wrappedClient.connect(channelConfig, channelAlias, isReconnection, new ConnectionStatusCallback(this, isReconnection, callback));
    }

    @Override
    public ConnectionState getConnectionState() {
        return this.connectionState;
    }

    /**
     * Disconnect from the sync client session.
     */
    @Override
    public void disconnect() {
        // State is set before logStatus so the log line shows NOT_CONNECTED, and before the
        // wrapped client is told to disconnect.
        this.connectionState = ConnectionState.NOT_CONNECTED;
        logStatus();

        if (connectCommand != null) {
            connectCommand.cancel();
            connectCommand = null;
        }
        super.disconnect();
    }

    @Override
    public void onReceive(SyncMessage syncMessage) {
        // The message is re-emitted first, which is what lets a HelloCommand listening on this
        // client see it.
        super.onReceive(syncMessage);

        // Exact class match, so subclasses of HelloMessage are not answered; only a request type,
        // compared case-insensitively, gets a reply, so a received response is not answered again.
        if ((syncMessage.getClass().equals(HelloMessage.class)) && syncMessage.getType().equalsIgnoreCase("req")) {
            hello("rsp");
        }

        // An olleh before the handshake has finished is ignored here; once connected, the session
        // is torn down first and the caller then learns of it through onDisconnection.
        if ((syncMessage.getClass().equals(OllehMessage.class)) && (this.connectionState == ConnectionState.CONNECTED)) {
            disconnect();
            connectionCallback.onDisconnection(BelsarioError.newError("SCREEN_EXIT_WITH_OLLEH", "Device sent olleh"));
        }
    }

    static class ConnectionStatusCallback implements IChannelProvider.IChannelStatusCallback {

        final ConnectionSyncClient client;
        final boolean reconnect;
        final IChannelProvider.IChannelStatusCallback callback;

        ConnectionStatusCallback(ConnectionSyncClient client, boolean isReconnection, IChannelProvider.IChannelStatusCallback callback) {
            this.client = client;
            this.reconnect = isReconnection;
            this.callback = callback;
        }

        @Override
        public void onConnectionSuccess() {
            // Each hello try has its own 5000 ms timeout; the MetaCommand around it gets 6000 ms
            // on reconnection or connectionTimeout otherwise, with a retry count of 100.
            HelloCommand helloCommand = new HelloCommand(client);
            helloCommand.setTimeout(5000);
            // Assigned before execute so a disconnect arriving during the handshake can cancel it.
            client.connectCommand = new MetaCommand(helloCommand);
            if (reconnect) {
                client.connectCommand.setTimeout(6000).setRetries(100);
            } else {
                client.connectCommand.setTimeout(client.connectionTimeout).setRetries(100);
            }

            client.connectCommand.execute(new ConnectResultCallback(this));
        }

        @Override
        public void onConnectionFailure(BelsarioError error) {
            client.connectionState = BaseSyncClient.ConnectionState.NOT_CONNECTED;
            client.logStatus();
            client.connectionCallback.onConnectionFailure(error);
        }

        @Override
        public void onDisconnection(BelsarioError error) {
            if (client.connectCommand != null) {
                client.connectCommand.cancel();
                client.connectCommand = null;
            }
            client.connectionState = BaseSyncClient.ConnectionState.NOT_CONNECTED;
            client.logStatus();
            // A loss of the wrapped connection is reported to the caller as a connection failure,
            // after any running handshake is cancelled.
            client.connectionCallback.onConnectionFailure(error);
        }
    }

    static class ConnectResultCallback implements ICommandCallback<Boolean> {
        final ConnectionStatusCallback statusCallback;

        ConnectResultCallback(ConnectionStatusCallback statusCallback) {
            this.statusCallback = statusCallback;
        }

        @Override
        public void onSuccess(Boolean result) {
            statusCallback.client.connectionState = BaseSyncClient.ConnectionState.CONNECTED;
            statusCallback.client.logStatus();
            // Cleared on completion so a later disconnect does not cancel a finished command.
            statusCallback.client.connectCommand = null;
            statusCallback.callback.onConnectionSuccess();
        }

        @Override
        public void onFailure(BelsarioError error) {
            statusCallback.client.connectionState = BaseSyncClient.ConnectionState.NOT_CONNECTED;
            statusCallback.client.logStatus();
            statusCallback.client.connectCommand = null;
            statusCallback.callback.onConnectionFailure(error);
        }
    }
}
