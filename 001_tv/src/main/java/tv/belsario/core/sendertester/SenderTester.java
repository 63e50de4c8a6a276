/*
 * Lets an external tester ask this phone for video details over a dedicated sync channel. start
 * builds the channel config from the external and local IPv4 addresses, registers this object as
 * receiver and connects. onReceive turns each request into a VideoInfo fetch and sends back either
 * the video or the error. stop unregisters and disconnects. The running flag makes start and stop
 * do nothing when repeated, and drops answers that complete after stop.
 */
package tv.belsario.core.sendertester;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;

import app.sendertest.SenderTestSyncClient;
import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.core.VideoInfo;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.base.SyncMessageEmitter;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.message.SenderTestGetVideoInfoMessage;
import tv.belsario.sync.message.SyncMessage;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * Sender test mode (the config's "testMode"): joins the sender test channel
 * "<external ip>:<internal ip>" and answers each video info request of the tester with the video
 * that the host app's adapter gives for the requested GUID.
 */
public class SenderTester implements SyncMessageEmitter.SyncMessageReceiver {

    private static final String TAG = "SenderTester";

    /**
     * One client serves the object's whole lifetime, so stop followed by start reuses it.
     */
    private final SenderTestSyncClient client = new SenderTestSyncClient();
    private boolean running;

    public void start() {
        if (running) {
            return;
        }
        running = true;
        // The "ext_ip" and "int_ip" placeholders of the template are filled from the map the
        // provider returns; a failed external lookup only logs a warning, and a missing local
        // address leaves its key out of the map.
        SyncChannelConfig config = new SyncChannelConfigFactory().getEnrichedSyncChannelConfig(
                SyncChannelConfigFactory.createSenderTestChannelConfig("ext_ip:int_ip"),
                new SyncChannelConfigFactory.ChannelConfigDataProvider() {
                    @Override
                    public HashMap<String, String> getData() {
                        HashMap<String, String> data = new HashMap<>();
                        try {
                            data.put("ext_ip", ConfigManager.getInstance().getExternalIPV4Address());
                        } catch (ConfigDBException e) {
                            Logger.w(TAG, "No external address: " + e.getMessage());
                        }
                        String internal = localIPv4Address();
                        if (internal != null) {
                            data.put("int_ip", internal);
                        }
                        return data;
                    }
                });
        Logger.i(TAG, "Starting sender test on channel " + config);
        // Added before connect, so messages that arrive as soon as the channel opens already reach
        // onReceive.
        client.addReceiver(this);
        // Connection results are only logged; a failed or lost channel does not reset running, so
        // start does nothing until stop has been called.
        client.connect(config, "SenderTester", false, new IChannelProvider.IChannelStatusCallback() {
            @Override
            public void onConnectionSuccess() {
                Logger.i(TAG, "Sender test channel connected");
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                Logger.w(TAG, "Sender test channel failed: " + error);
            }

            @Override
            public void onDisconnection(BelsarioError reason) {
                Logger.w(TAG, "Sender test channel lost: " + reason);
            }
        });
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        // The receiver is removed before disconnecting, so nothing that arrives during teardown
        // reaches onReceive.
        client.removeReceiver(this);
        client.disconnect();
    }

    @Override
    public void onReceive(SyncMessage message) {
        // Only video info requests are answered; responses and all other messages on the channel
        // are ignored.
        if (!(message instanceof SenderTestGetVideoInfoMessage) || !SyncMessage.TYPE_REQUEST.equals(message.getType())) {
            return;
        }
        final String guid = ((SenderTestGetVideoInfoMessage) message).getGUID();
        Logger.d(TAG, "Tester asks for video " + guid);
        new VideoInfo().fetchVideo(guid, new ICommandCallback<VideoInfo>() {
            @Override
            public void onSuccess(VideoInfo videoInfo) {
                // The fetch completes later; if stop ran in between, the answer is dropped instead
                // of being sent on a disconnected client.
                if (running) {
                    client.sendVideoInfoResponse(guid, videoInfo, null);
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                if (running) {
                    // On failure the response carries the error and no video, so the tester still
                    // gets an answer for this GUID.
                    client.sendVideoInfoResponse(guid, null, error);
                }
            }
        });
    }

    /**
     * Returns the first IPv4 address of the first interface that is up and not loopback, in the
     * order the platform lists them; IPv6 addresses are skipped, and null is returned when there
     * is none or when any step throws.
     */
    private static String localIPv4Address() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, "Local address lookup failed: " + e);
        }
        return null;
    }
}
