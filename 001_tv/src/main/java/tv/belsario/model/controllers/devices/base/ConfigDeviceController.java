/*
 * Builds the sync channel configuration for a device from app config and forwards sync connect and
 * disconnect to the inherited sync client. getChannelConfigForApp reads the screen device's
 * channel config, falls back to a default channel when that is missing or invalid, then has
 * SyncChannelConfigFactory enrich it with device data from buildEnrichmentData. Connection
 * behavior here is a default for subclasses: probeConnection always fails, checkConnection
 * delegates to it, and launchApp only succeeds when reconnecting. The app id comes from the screen
 * device's target app id, or else from the config manager's own app id.
 */
package tv.belsario.model.controllers.devices.base;

import androidx.annotation.NonNull;

import java.util.HashMap;

import tv.belsario.config.api.ConfigHelper;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ConfigDeviceController
    extends DeviceController {

  /**
   * Uses the runtime class name, so log lines from a subclass carry the subclass name.
   */
  private final String logTag = this.getClass().getSimpleName();

  /**
   * Read by getAppId only; loadScreenChannelConfig and buildEnrichmentData call
   * ConfigManager.getInstance() directly, so an instance passed to the second constructor does not
   * reach them.
   */
  public final ConfigManager configManager;

  /*
   * Constructor
   * ************************************************ *
   */
  public ConfigDeviceController(Device2 device) {
    // The base constructor stores the device that every config lookup below keys on through its
    // device type.
    super(device);

    configManager = ConfigManager.getInstance();
  }

  public ConfigDeviceController(Device2 device, ConfigManager configManager) {
    super(device);

    this.configManager = configManager;
  }

  /**
   * Any exception during the lookup, such as a missing screen config for the device type, is
   * logged and yields null, which getChannelConfigForApp treats as "use the default channel".
   */
  private SyncChannelConfig loadScreenChannelConfig() {
      SyncChannelConfig syncChannelConfig = null;
    // Load ScreenDeviceConfig
    try {
      syncChannelConfig = ConfigManager.getInstance().getScreenDeviceConfig(device.getDeviceType().configKey).getSyncChannelConfig();
    } catch (Exception e) {
        Logger.e(logTag, "Failed to enrich the channel id" + e.getMessage());
    }
      return syncChannelConfig;
  }

  /**
   * The anonymous provider captures appId, and each call to its getData builds a fresh map through
   * buildEnrichmentData, so subclass overrides of that method shape the enrichment.
   */
  private SyncChannelConfig enrichChannelConfig(SyncChannelConfig syncChannelConfig, String appId){
    SyncChannelConfigFactory factory = new SyncChannelConfigFactory();
    return factory.getEnrichedSyncChannelConfig(syncChannelConfig, new SyncChannelConfigFactory.ChannelConfigDataProvider() {
        @NonNull
        @Override
        public HashMap<String, String> getData() {
            return buildEnrichmentData(appId);
        }
    });
  }

  /*
   * Connection
   * ****************************************************************** *
   */
  @Override
  public void checkConnection(ICommandCallback<Boolean> callback) {
    // Delegates to probeConnection, so a subclass that overrides only probeConnection changes both
    // checks.
    probeConnection(callback);
  }

  @Override
  public void probeConnection(ICommandCallback<Boolean> callback) {
    // Default always fails with ABSTRACT_METHOD_NOT_IMPLEMENTED; concrete device controllers are
    // expected to override it.
    callback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED"));
  }

  /**
   * Base behavior only covers reconnection: it reports success at once and returns true. Otherwise
   * it returns false without touching the callback, so the caller must act on the false result
   * itself.
   */
  public boolean launchApp(HashMap<String,String> launchData, boolean reconnecting, DeviceConnector.ConnectionCallback callback) {
    Logger.v(logTag, "launchApp()");
    if (reconnecting) {
      callback.onConnectionSuccess();
      return true;
    }

    return false;
  }

  /**
   * Only logs here; subclasses supply any real teardown.
   */
  public void unlaunchApp(String data) {
    Logger.v(logTag, "unLaunchApp()");
  }

  public void connectFromSync(SyncChannelConfig syncChannel, boolean reconnecting, IChannelProvider.IChannelStatusCallback callback) {
    Logger.v(logTag, "connectFromSync() " + syncChannel);
    // syncController is inherited and not set in this class, so it must be assigned before this
    // call. The channel is labeled with getChannelDisplayName.
    syncController.connect(syncChannel, getChannelDisplayName(), reconnecting, callback);
  }

  public void disconnectFromSync() {
    Logger.v(logTag, "disconnectFromSync()");
    syncController.disconnect();
  }

  /*
   * Channel connection config by device
   * ****************************************************************** *
   */

  public SyncChannelConfig getChannelConfig() {
    // Resolves the app id with getAppId, which can return an empty string when the config lookup
    // fails.
    return getChannelConfigForApp(getAppId());
  }

  public  SyncChannelConfig getChannelConfigForApp(String appId) {
      // Load screenChannelConfig
      SyncChannelConfig syncChannelConfig = loadScreenChannelConfig();
      // A null config and one that reports itself invalid both fall back to the default channel.
      if (null == syncChannelConfig || !syncChannelConfig.isValid()) {
          syncChannelConfig = createDefaultChannelConfig();
      }
      return enrichChannelConfig(syncChannelConfig, appId);
  }

  protected SyncChannelConfig createDefaultChannelConfig() {
      // The name reuses the "ext_ip" and "int_ip" tokens that buildEnrichmentData puts as map
      // keys.
      String defaultChannelName = "ext_ip:int_ip";
      return SyncChannelConfigFactory.createPubnubChannelConfig(defaultChannelName);
  }

  protected HashMap<String, String> buildEnrichmentData(String appId) {
    // HashMap accepts null values, so device fields that are null are stored as null entries.
    HashMap<String, String> map = new HashMap<String, String>();
    // Entries put before a failure stay in the map. For example, if getDeviceType() returns null,
    // the earlier keys are present but device_type and ext_ip are missing.
    try {
        map.put("int_ip", device.getBaseIpAddress());
        map.put("serial_number", device.serialNumber);
        map.put("friendly_name", device.friendlyName);
        map.put("device_id", device.deviceId);
        map.put("app_id", appId);
        map.put("<ws_base_url>", device.tizenAppId);
        map.put("device_type", device.getDeviceType().toString());
        String extIp = ConfigManager.getInstance().getExternalIPV4Address();
        map.put("ext_ip", extIp);
    } catch(Exception e) {
      Logger.e(logTag, "Failed to provide enrichment data, " + e.getMessage());
    }
    return map;
  }

  public String getAppId() {
      // Stays empty if the lookup throws, so callers can receive "" rather than null.
      String appId = "";
      try {
          ScreenDeviceConfig screenDeviceConfig =
                  configManager.getScreenDeviceConfig(device.getDeviceType().configKey);

          // A non-null, non-empty target app id from the screen config wins; otherwise the config
          // manager's general app id is used.
          appId = (null != screenDeviceConfig &&
                  null != screenDeviceConfig.mTargetAppId &&
                  !screenDeviceConfig.mTargetAppId.isEmpty()
                  ) ? screenDeviceConfig.mTargetAppId : configManager.getAppID();
      } catch (Exception exception) {
          Logger.e(logTag, "Error getting AppId: " + exception.getLocalizedMessage());
      }
      return appId;
  }


    /**
     * Returns the display name of the channel, built from the device's friendly name.
     */
  public  String getChannelDisplayName()
    {
        // Picks a label template with a %s slot, then fills it with the friendly name. For
        // example, a plain app device named "Den" yields "APP Channel [Den]".
        String channelDisplayName;

        // Show different name for Receiver with Applet
        if (ConfigHelper.Companion.isTargetAppReceiverWithApplets(device.getDeviceType().configKey)) {
            // if we are in VGA, say we are in VGA
            if (getAppId().equals("vzb0000000"))
            {
                channelDisplayName = "VGA Channel" + " [%s]";
            }
            else
            {
                channelDisplayName = "RECEIVER_WITH_APPLETS Channel" + " [%s]";
            }
        } else {
            channelDisplayName = "APP Channel" + " [%s]";
        }

        // friendlyName is passed as an argument, not as the format, so a % inside it is printed as
        // is, and a null name prints as "null".
        channelDisplayName = String.format(channelDisplayName, device.friendlyName);

        return channelDisplayName;
    }

}
