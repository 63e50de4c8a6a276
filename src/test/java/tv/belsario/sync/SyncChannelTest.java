/*
 * Each test builds a channel through SyncChannelFactory and reads its outcome from the one status
 * slot the callback writes. The slot holds the string "connected" on success, or the BelsarioError
 * of a failure or a disconnection. connect() puts a SyncServiceStandIn into a config fetched from
 * a ConfigServiceStandIn, so the channel finds its service through ConfigManager. The tests then
 * send messages and poll the SyncMessageState receiver and the ReceiverAppStandIn for what
 * arrived. stop() tears down the channel first and the services after it, and it clears the URL
 * property so the next test starts without it.
 */
package tv.belsario.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SDKMode;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.config.api.URLMode;
import tv.belsario.model.controllers.services.sync.extensions.stateful.SyncMessageState;
import tv.belsario.stubs.services.ConfigServiceStandIn;
import tv.belsario.stubs.sync.ReceiverAppStandIn;
import tv.belsario.stubs.sync.SyncServiceStandIn;
import tv.belsario.sync.channel.base.BaseChannel;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.sync.channel.factory.SyncChannelFactory;
import tv.belsario.sync.message.ExitMessage;
import tv.belsario.sync.message.HelloMessage;
import tv.belsario.sync.message.PauseMessage;
import tv.belsario.sync.message.SeekMessage;
import tv.belsario.sync.message.StartMessage;
import tv.belsario.testing.Await;
import tv.belsario.utils.BelsarioError;

/** Sync messages over the channel the config names, to the receiver app stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncChannelTest {

    private ConfigServiceStandIn configService;
    private SyncServiceStandIn syncService;
    private BaseChannel channel;
    /**
     * Holds the last callback report; Await.until polls it, and a test sets it back to null to
     * wait for the next report.
     */
    private final AtomicReference<Object> status = new AtomicReference<>();

    private final IChannelProvider.IChannelStatusCallback callback = new IChannelProvider.IChannelStatusCallback() {
        @Override public void onConnectionSuccess() { status.set("connected"); }
        @Override public void onConnectionFailure(BelsarioError error) { status.set(error); }
        @Override public void onDisconnection(BelsarioError reason) { status.set(reason); }
    };

    /**
     * Runs after each test, also when one fails, so no service is left running into the next test.
     */
    @After
    public void stop() {
        if (channel != null) channel.disconnect();
        if (syncService != null) syncService.stop();
        if (configService != null) configService.stop();
        System.clearProperty(URLMode.PRODUCTION.settingKey);
    }

    /** Fetches a config naming the sync service, and connects the channel it makes. */
    private void connect(String channelName, long pollWaitMs) throws Exception {
        // The poll wait goes straight to SyncServiceStandIn: 2000 ms in the message test, 300 ms
        // in the disconnection test.
        syncService = new SyncServiceStandIn(pollWaitMs);
        syncService.start();
        configService = new ConfigServiceStandIn();
        configService.start();
        configService.putConfig("app", new JSONObject().put("sdkMode", "ACTIVE").put("syncServiceUrl", syncService.getBaseUrl()));
        // Points the production config URL at the service, matching the URLMode.PRODUCTION given
        // to initWithoutFetch.
        System.setProperty(URLMode.PRODUCTION.settingKey, configService.getConfigUrl());
        ConfigManager.getInstance().initWithoutFetch(RuntimeEnvironment.getApplication(), "app", false, false, URLMode.PRODUCTION);
        Await<SDKMode> fetched = new Await<>();
        ConfigManager.getInstance().fetchConfigInfo(fetched);
        // The fetch must report ACTIVE, which proves the config reached ConfigManager before the
        // channel is made.
        assertEquals(SDKMode.ACTIVE, fetched.value());

        // Built only after the fetch, since the fetched config names the sync service this channel
        // uses.
        channel = SyncChannelFactory.create(SyncChannelConfigFactory.createPubnubChannelConfig(channelName));
        channel.connect(callback);
        Await.until(() -> status.get() != null);
        assertEquals("connected", status.get());
    }

    @Test
    public void helloStartSeekPauseAndExitReachTheReceiverAndStatusComesBack() throws Exception {
        connect("tv-1", 2000);
        ReceiverAppStandIn receiver = new ReceiverAppStandIn(syncService, "tv-1");
        // The receiver reports 600000 ms for this URL, and the pause check reads it back as the
        // duration.
        receiver.setMediaDuration("http://localhost/v.mp4", 600000);
        SyncMessageState state = new SyncMessageState();
        // The state collects what comes back from the receiver: sender, GUID, title, position,
        // status and duration.
        channel.addReceiver(state);

        // No callback is given here; the test waits on what comes back instead.
        channel.send(new HelloMessage(), null);
        Await.until(() -> state.received);
        assertEquals("receiver", state.senderType);
        assertEquals("receiver-tv-1", state.senderId);

        StartMessage start = new StartMessage(5000);
        start.setGUID("guid-1");
        start.setVideoURL("http://localhost/v.mp4");
        start.setTitle("Title");
        channel.send(start, null);
        // Waits for both sides: the receiver playing and the GUID echoed into the state.
        Await.until(() -> "PLAYING".equals(receiver.getState()) && "guid-1".equals(state.guid));
        assertEquals("Title", state.title);
        // StartMessage(5000) starts at 5 s, so the reported position is at least that.
        assertTrue(state.position >= 5000);

        // Seek and pause go out back to back; only the pause status is awaited, and the position
        // check below shows the seek took effect first.
        channel.send(new SeekMessage(60000), null);
        channel.send(new PauseMessage(), null);
        Await.until(() -> "PAUSED_BY_USER".equals(state.videoStatus));
        // The range from 60000 to 70000 allows up to 10 s of playback between the seek and the
        // pause.
        assertTrue(state.position >= 60000 && state.position < 70000);
        assertEquals(600000, state.duration);

        // Here a callback is given, so the send itself must be confirmed with TRUE before the
        // receiver is checked.
        Await<Boolean> sent = new Await<>();
        channel.send(new ExitMessage(), sent);
        assertEquals(Boolean.TRUE, sent.value());
        // After exit the receiver's state returns to UNKNOWN.
        Await.until(() -> receiver.getReceivedMessageNames().contains("exit") && "UNKNOWN".equals(receiver.getState()));
    }

    @Test
    public void channelWithoutServiceFailsToConnect() {
        // The config has a null service, so connect must report CHANNEL_CONNECT_FAILED rather than
        // leave the status unset.
        channel = SyncChannelFactory.create(new SyncChannelConfig(SyncChannelConfig.TYPE_PUBNUB, "tv-2", null));
        channel.connect(callback);
        Await.until(() -> status.get() != null);
        assertEquals("CHANNEL_CONNECT_FAILED", ((BelsarioError) status.get()).getError());
    }

    @Test
    public void losingTheServiceReportsADisconnection() throws Exception {
        connect("tv-3", 300);
        // Clears the "connected" report, so the wait below sees only the disconnection.
        status.set(null);
        syncService.stop();
        Await.until(() -> status.get() != null);
        assertEquals("SCREEN_APP_CONNECTION_FAILURE", ((BelsarioError) status.get()).getError());
        // The channel must also report itself as disconnected, not only call the callback.
        assertTrue(!channel.isConnected());
    }
}
