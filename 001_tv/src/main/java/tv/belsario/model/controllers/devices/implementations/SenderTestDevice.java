/*
 * Device controller for a sender test mode that connects through the sync layer without launching
 * any app. Both constructors install a SenderTestSyncClient as syncController. The public one uses
 * Device2.getInstance() and ConfigManager.getInstance(), while the test one injects NetworkUtils
 * and ConfigManager. launchAndConnect passes the channel config and reconnect flag to
 * connectFromSync and relays its status events. The app id comes from ConfigManager, and the
 * channel name and default channel config are fixed values.
 */
package tv.belsario.model.controllers.devices.implementations;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;

import app.sendertest.SenderTestSyncClient;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.NetworkUtils;
import tv.belsario.utils.BelsarioError;

public class SenderTestDevice extends ConfigDeviceController {

    static private final String LOG_TAG = "SenderTestClient";

    /**
     * Set only by the test constructor; the public constructor leaves it null.
     */
    private NetworkUtils networkUtils;
    @NonNull
    private final ConfigManager configManager;

    public SenderTestDevice() {
        super(Device2.getInstance());
        this.configManager = ConfigManager.getInstance();

        // Both constructors assign the sender-test client as syncController after calling super.
        this.syncController = new SenderTestSyncClient();
    }

    @VisibleForTesting
    SenderTestDevice(@NonNull NetworkUtils networkUtils,
                     @NonNull ConfigManager configManager) {
        // Passes a null device to the superclass, so this instance carries no Device2.
        super(null);
        this.networkUtils = networkUtils;
        this.configManager = configManager;

        this.syncController = new SenderTestSyncClient();
    }

    @Override
    public void launchAndConnect(HashMap<String, String> launchParams,
                                  final boolean reconnect,
                                  final DeviceConnector.ConnectionCallback callback) {
        // The connection is made directly through connectFromSync, and launchParams is not used.
        // Each of the three channel status events is forwarded to callback only when it is
        // non-null.
        connectFromSync(getChannelConfig(), reconnect,
                new IChannelProvider.IChannelStatusCallback() {
                    @Override
                    public void onConnectionSuccess() {
                        if (callback != null) {
                            callback.onConnectionSuccess();
                        }
                    }

                    @Override
                    public void onConnectionFailure(BelsarioError error) {
                        if (callback != null) {
                            callback.onConnectionFailure(error);
                        }
                    }

                    @Override
                    public void onDisconnection(BelsarioError error) {
                        if (callback != null) {
                            callback.onDisconnection(error);
                        }
                    }
                }
        );
    }

    @Override
    public SyncChannelConfig createDefaultChannelConfig() {
        // Default channel config built from the literal "ext_ip:int_ip".
        return  SyncChannelConfigFactory.createSenderTestChannelConfig("ext_ip:int_ip");
    }

    @Override
    public String getAppId() {
        return configManager.getAppID();
    }


    @Override
    public String getChannelDisplayName() {
        return "SenderTestModeChannel";
    }

    @Override
    public String toString() {
        return LOG_TAG;
    }
}
