/*
 * Controls a Fire TV screen app over DIAL, using install discovery to open the app store.
 * launchApp probes whether the app runs, then follows the same rules as a DIAL launch, but it adds
 * the device id to the launch params and treats only a TRUE launch result as success. App-store
 * results are sent back on the UI thread by notifyAppStoreLaunched and reportAppStoreError. The
 * default sync channel is a PubNub channel keyed by "device_id" when the layouts config selects
 * that, and the base controller's channel otherwise.
 */
package tv.belsario.model.controllers.devices.implementations;

import com.amazon.whisperplay.install.InstallDiscoveryController;

import java.util.HashMap;

import layouts.LayoutsConfigHolder;
import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.controllers.services.dial.DialAppController;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class FireTvDevice extends ConfigDeviceController
{
    static final String TAG = "a";

	// member field
	private DialAppController dialService;
	/**
	 * Cached at construction for the JSON lookup in canLaunchAppStore.
	 */
	private ScreenDeviceConfig deviceConfig;

	// construction

	public FireTvDevice(Device2 device)
	{
		super(device);
		deviceConfig = device.getDeviceType().getDeviceConfig();
		// The same device config is read again here, so it must be present.
		String dialName = device.getDeviceType().getDeviceConfig().mDialName;
		SsdpService ssdpService = (SsdpService)device.services.get(ServiceType.DIAL);
		dialService = new DialAppController(dialName, ssdpService);
	}

	@Override
	public int getSyncDelay()
	{
		return 1;
	}

	@Override
	public void probeConnection(final ICommandCallback<Boolean> callback)
	{
		dialService.isAppRunning(callback);
	}

	@Override
	public void checkConnection(final ICommandCallback<Boolean> callback)
	{
		// Makes the same DIAL running query as probeConnection.
		probeConnection(callback);
	}

	@Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback)
	{
		dialService.isAppAvailable(callback);
	}

    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback)
	{
		// The install is confirmed as successful at once, without asking the device.
		callback.onSuccess(true);
	}

    @Override
    public boolean canLaunchAppStore()
	{
		// Read from the config JSON at the dotted path "controllerInfo.canLaunchAppStore", with
		// true passed as the fallback.
		return JSONReader.getBoolean(deviceConfig.mJson, "controllerInfo.canLaunchAppStore", true);
	}

    @Override
    public void launchAppStore(final ICommandCallback<Boolean> callback)
	{
		Logger.v(FireTvDevice.TAG, "Launching app store");
        InstallDiscoveryController controller = new InstallDiscoveryController(BelsarioContext.getInstance().getContext());
        // A new discovery controller is created on each call; the listener gets this device and
        // the caller's callback to report the outcome.
        controller.start(new AppStoreInstallListener(this, callback));
	}

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback)
	{
        // no-op for FireTV
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback)
	{
		dialService.pollAppInstalled(callback);
	}

	@Override
	public boolean launchApp(final HashMap<String, String> data, boolean forReconnect,
							  final DeviceConnector.ConnectionCallback callback)
	{
		// Step 1 - Check if app is running
		probeConnection(new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean appRunning) {
				// Running gives success with no launch; not running on reconnect gives
				// APP_NOT_RUNNING; not running on a normal connect sends a launch request.
				if (appRunning) {
					Logger.d(TAG, "App is already running");
					// Send success callbacks
					callback.onConnectionSuccess();
				} else {
					if (forReconnect) {
						// Do not launch for reconnect use case
						callback.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "Screen app is not running"));
					} else {
						// Step 2 - App is not launched and this is regular Sync (not reconnect) case so, launch it
						Logger.d(TAG, "App is not running; launching it");
						launchDialApp(data, callback);
					}
				}
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.v(FireTvDevice.TAG, "Could not check if app is running");
				// A failed running check is passed on unchanged, and no launch is attempted.
				callback.onConnectionFailure(error);
			}
		});

		// Always returns true; the outcome arrives through the callback.
		return true;
	}

    // Launch a DIAL Application
	// Private methods

	private void launchDialApp(HashMap<String, String> data, final DeviceConnector.ConnectionCallback callback)
	{
		if (data == null)
		{
			// A null map is replaced so "deviceid" can always be added; a non-null caller map is
			// changed in place.
			data = new HashMap<String, String>();
		}

		data.put("deviceid", device.deviceId);

		dialService.launchApp(data, new ICommandCallback<Boolean>()
		{
            @Override
			public void onSuccess(Boolean data)
			{
				// Only Boolean.TRUE counts as launched; false or null, for example, gives a
				// GENERIC_ERROR failure.
				if (!Boolean.TRUE.equals(data))
				{
					Logger.w(FireTvDevice.TAG, "Could not launch app!");
					callback.onConnectionFailure(BelsarioError.newError("GENERIC_ERROR", "Screen app could not be launched"));
					return;
				}
				Logger.v(FireTvDevice.TAG, "App launched, waiting for hello rsp");
                callback.onConnectionSuccess();
			}

            @Override
			public void onFailure(BelsarioError error)
			{
				Logger.w(FireTvDevice.TAG, "Could not launch app!");
				callback.onConnectionFailure(error);
			}
		});
	}

    final void notifyAppStoreLaunched(final ICommandCallback<Boolean> callback)
	{
		Logger.d(FireTvDevice.TAG, "Launch app store success");

		// Success is posted to the UI thread rather than delivered on the caller's thread.
		AsyncManager.runOnUI(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onSuccess(true);
			}
		});
	}

    void reportAppStoreError(final ICommandCallback<Boolean> callback, final Exception e)
	{
		AsyncManager.runOnUI(new Runnable()
		{
			@Override
			public void run()
			{
				// A null exception gets a fixed message, so the failure always carries text.
				String message = (e != null) ? e.getLocalizedMessage() : "Unknown FireTV install discovery error";
				callback.onFailure(BelsarioError.newError("GENERIC_ERROR", message));
			}
		});
	}

    @Override
    public SyncChannelConfig createDefaultChannelConfig()
    {
        LayoutsConfig.FireTVChannelType fireTV = LayoutsConfigHolder.getLayoutsConfig().getFireTVChannelType();
        SyncChannelConfig channelConfig;
        // DEVICE_ID selects a PubNub channel keyed by "device_id"; any other type, including null,
        // uses the base controller's default.
        if (LayoutsConfig.FireTVChannelType.DEVICE_ID == fireTV)
        {
            channelConfig = SyncChannelConfigFactory.createPubnubChannelConfig("device_id");
        }
        else
        {
            channelConfig = super.createDefaultChannelConfig();
        }
        return channelConfig;
    }
}
