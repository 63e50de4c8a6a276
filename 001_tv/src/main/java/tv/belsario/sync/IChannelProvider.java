/*
 * Declares the callback a sync channel uses to report a successful connection, a failed one, or a
 * later disconnection, with a BelsarioError for the last two.
 */
package tv.belsario.sync;

import tv.belsario.utils.BelsarioError;

/**
 * Something that provides a sync channel to the receiver app and reports on its connection.
 */
public interface IChannelProvider {

    /**
     * Connection status of a sync channel.
     */
    interface IChannelStatusCallback {
        void onConnectionSuccess();

        void onConnectionFailure(BelsarioError error);

        void onDisconnection(BelsarioError reason);
    }
}
