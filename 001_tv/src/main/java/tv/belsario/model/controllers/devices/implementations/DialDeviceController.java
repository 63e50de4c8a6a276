/*
 * Adapts a device's DIAL service to the ConfigDeviceController operations. App-installed,
 * connection and install-poll queries go straight to a DialAppController. Launches add a device id
 * and the configured app id to the launch parameters. The device id comes from device.deviceId
 * with fixed URN fragments stripped, and the same value goes into the enrichment data under
 * "device_id". Reconnects do not relaunch; they only ask whether the app is already running.
 */
package tv.belsario.model.controllers.devices.implementations;

import java.util.HashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.controllers.services.dial.DialAppController;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Interface to control devices that support the DIAL protocol
 *
 */
public class DialDeviceController extends ConfigDeviceController {

    private static final String TAG = "p";

    private DialAppController dialService;

    /**
     * Builds the DialAppController from the device type's configured DIAL name and the device's
     * DIAL service entry. The cast to SsdpService throws if that slot holds another service type.
     */
    public DialDeviceController(Device2 deviceInstance) {
        super(deviceInstance);
        String dialName = deviceInstance.getDeviceType().getDeviceConfig().mDialName;
        SsdpService dialService = (SsdpService) deviceInstance.services.get(ServiceType.DIAL);
        this.dialService = new DialAppController(dialName, dialService);
    }

    /**
     * Removes each fixed fragment wherever it appears. replaceAll treats the fragments as regular
     * expressions, but they contain no special characters. For example, "urn:abc-service:dial"
     * loses "urn:" and then "service:dial", giving "abc-".
     */
    private String getDeviceId() {
        return device.deviceId.replaceAll("dial-multiscreen-org", "").replaceAll("urn:", "").replaceAll("service:dial", "");
    }

    @Override
    public int getSyncDelay() {
        return 3;
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback) {
        dialService.isAppAvailable(callback);
    }

    @Override
    public void probeConnection(ICommandCallback<Boolean> callback) {
        dialService.isAppRunning(callback);
    }

    @Override
    public SyncChannelConfig createDefaultChannelConfig() {
        // Uses the same "device_id" name that buildEnrichmentData fills in below.
        return SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
    }

    @Override
    protected HashMap<String, String> buildEnrichmentData(String appId) {
        // Starts from the base class map and adds the stripped id, overwriting any "device_id"
        // entry the base already put there.
        HashMap<String, String> enrichmentData = super.buildEnrichmentData(appId);
        enrichmentData.put("device_id", getDeviceId());
        return enrichmentData;
    }

    @Override
    public boolean launchApp(
            HashMap<String, String> paramMap,
            final boolean isReconnect,
            final DeviceConnector.ConnectionCallback callback) {

        // A null map is replaced so the puts below cannot throw. A non-null map is modified in
        // place, so the caller sees the added keys.
        if (paramMap == null) {
            Logger.v(TAG, "LaunchApp called with null params!");
            paramMap = new HashMap<>();
        }

        paramMap.put("deviceid", getDeviceId());
        paramMap.put("appid", ConfigManager.getInstance().getAppID());

        if (isReconnect) {
            // On reconnect only check whether the app is still running
            dialService.isAppRunning(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isRunning) {
                    // A false running result becomes a GENERIC_ERROR failure, while a failed query
                    // passes its own error through unchanged.
                    if (isRunning) {
                        callback.onConnectionSuccess();
                    } else {
                        callback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "App is not running"));
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    callback.onConnectionFailure(error);
                }
            });

            // Returns true on both paths; the outcome reaches the caller only through the
            // callback.
            return true;
        }

        Logger.v(TAG, "LaunchApp called with params: appid="
                + paramMap.get("appid"));

        dialService.launchApp(paramMap, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isLaunched) {
                Logger.v(TAG, "App launched, waiting for hello rsp");
                callback.onConnectionSuccess();
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(TAG, "Could not launch app!");
                callback.onConnectionFailure(error);
            }
        });

        return true;
    }

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback) {
        // Passing null sends a launch with no extra parameters, unlike launchApp, which always
        // adds deviceid and appid.
        dialService.launchApp(null, callback);
    }

    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback) {
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback) {
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback) {

        dialService.pollAppInstalled(callback);
    }

}
