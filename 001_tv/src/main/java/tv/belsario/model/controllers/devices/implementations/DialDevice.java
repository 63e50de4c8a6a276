/*
 * Drives a DIAL screen app through a DialAppController built from the device type's DIAL name and
 * the device's SSDP service. Probing, install checks, app-store launch and install polling are
 * passed straight to that controller. launchApp sends a launch request and turns its result into
 * connection success or failure, without first checking whether the app already runs.
 */
package tv.belsario.model.controllers.devices.implementations;

import java.util.HashMap;

import tv.belsario.model.controllers.devices.base.ConfigDeviceController;
import tv.belsario.model.controllers.devices.base.DeviceConnector;
import tv.belsario.model.controllers.services.dial.DialAppController;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.d.d.devices.ServiceType;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DialDevice extends ConfigDeviceController
{
    private static final String TAG = "b";

    // member fields

    private DialAppController dialService;

    public DialDevice(Device2 device)
    {
        super(device);
        // Needs a device config on the device type and a DIAL service entry on the device; the
        // DIAL name and SSDP service fix which app the controller addresses.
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
	public void probeConnection(ICommandCallback<Boolean> callback)
	{
		// Running state comes from the DIAL controller; checkConnection below does not use it.
		dialService.isAppRunning(callback);
	}

    @Override
	public void checkConnection(ICommandCallback<Boolean> callback)
	{
        // do nothing for DIAL
    }

    @Override
    public void checkAppInstalled(ICommandCallback<Boolean> callback)
	{
		// Install state comes from the DIAL controller's availability query.
		dialService.isAppAvailable(callback);
	}

	@Override
	public void launchAppStore(ICommandCallback<Boolean> callback)
	{
		dialService.launchAppStore(callback);
	}

    @Override
    public void confirmAppInstall(ICommandCallback<Boolean> callback)
	{
        // do nothing
    }

    @Override
    public void cancelAppInstall(ICommandCallback<Boolean> callback)
	{
        // do nothing
    }

    @Override
    public void pollAppInstalled(ICommandCallback<Boolean> callback)
	{
		dialService.pollAppInstalled(callback);
	}

	@Override
	public boolean launchApp(HashMap<String, String> data, boolean forReconnect,
								 final DeviceConnector.ConnectionCallback callback)
	{
		dialService.launchApp(data, new ICommandCallback<Boolean>()
		{
            @Override
			public void onSuccess(Boolean data)
			{
				// The Boolean in the launch result is not inspected; any success callback counts
				// as connected.
				Logger.v(DialDevice.TAG, "App launched, waiting for hello rsp");
                callback.onConnectionSuccess();
			}

            @Override
			public void onFailure(BelsarioError error)
			{
				Logger.w(DialDevice.TAG, "Could not launch app!");
				callback.onConnectionFailure(error);
			}
		});

        // Always returns true, and forReconnect is not read; the outcome reaches the caller only
        // through the callback.
        return true;
	}
}
