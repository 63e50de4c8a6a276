/*
 * Connects to a DIAL screen app by first asking the DIAL controller whether it is already running,
 * and sending a launch request only when needed. If the app runs, the caller gets success at once.
 * If it does not, a reconnect fails with APP_NOT_RUNNING and a normal connect goes on to
 * launchDialApp. App-store launch and install polling, required by AppStoreInstaller, are passed
 * to the same controller.
 */
package tv.belsario.model.controllers.devices.implementations;

import java.util.HashMap;

import tv.belsario.model.controllers.devices.base.AppStoreInstaller;
import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.controllers.services.dial.DialAppController;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialLaunchDevice extends ConfigDeviceController implements AppStoreInstaller
{
    private static final String TAG = "c";

    // member field

    private DialAppController dialService;

    public DialLaunchDevice(Device2 device)
    {
        super(device);
        // Needs a device config on the device type and a DIAL service entry on the device.
        String dialName = device.getDeviceType().getDeviceConfig().mDialName;
        SsdpService ssdpService = (SsdpService)device.services.get(ServiceType.DIAL);
        dialService = new DialAppController(dialName, ssdpService);
    }

    @Override
    public void probeConnection(ICommandCallback<Boolean> callback)
	{
		dialService.isAppRunning(callback);
	}

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback)
	{
		dialService.isAppAvailable(callback);
	}

    @Override
	public boolean launchApp(HashMap<String, String> data, final boolean forReconnect,
                                 final DeviceConnector.ConnectionCallback callback)
	{
		// Null params are only logged; the same null map is later passed on to the launch request.
		if (data == null)
		{
			Logger.v(DialLaunchDevice.TAG, "LaunchApp called with null params!");
		}
		else if (data.containsKey("appid"))
		{
			Logger.v(DialLaunchDevice.TAG, "LaunchApp called with params: appid=" + data.get("appid"));
		}

		// Step 1 - Check if app is running
		dialService.isAppRunning(new ICommandCallback<Boolean>()
		{
			@Override
			public void onSuccess(Boolean appRunning)
			{
				// Three outcomes: running gives success with no launch; not running on reconnect
				// gives APP_NOT_RUNNING; not running on a normal connect sends a launch request.
				if (appRunning)
				{
					Logger.d(DialLaunchDevice.TAG, "App is already running");

					// Send success callbacks
                    callback.onConnectionSuccess();
				}
				else
				{
					if (forReconnect)
					{
						// Do not launch for reconnect use case
                        callback.onConnectionFailure(BelsarioError.newError("APP_NOT_RUNNING", "App is not running"));
					}
					else
					{
						// Step 2 - App is not launched but, app launch is needed
						Logger.d(DialLaunchDevice.TAG, "App is not running; launching it");
						launchDialApp(data, callback);
					}
				}
			}

			@Override
			public void onFailure(BelsarioError error)
			{
				Logger.v(DialLaunchDevice.TAG, "Could not check if app is running");
                // A failed running check is passed on unchanged, and no launch is attempted.
                callback.onConnectionFailure(error);
			}
		});

		// Always returns true; the outcome arrives through the callback.
		return true;
	}

    @Override
    public void launchAppStore(ICommandCallback<Boolean> callback)
    {
        dialService.launchAppStore(callback);
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback)
	{
		dialService.pollAppInstalled(callback);
	}

    // Private methods

	private void launchDialApp(HashMap<String, String> data, final DeviceConnector.ConnectionCallback callback)
	{
		// The params map is passed on as received, including null.
		dialService.launchApp(data, new ICommandCallback<Boolean>()
		{
            @Override
			public void onSuccess(Boolean data)
			{
				Logger.v(DialLaunchDevice.TAG, "App launched, waiting for hello rsp");
                // The Boolean in the launch result is not inspected; any success callback counts
                // as connected.
                callback.onConnectionSuccess();
			}

            @Override
			public void onFailure(BelsarioError error)
			{
				Logger.w(DialLaunchDevice.TAG, "Could not launch app!");
                callback.onConnectionFailure(error);
			}
		});
	}
}
