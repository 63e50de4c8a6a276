/*
 * Fetches an ECP device's device-info XML, and DeviceInfoHandler writes the values it finds
 * straight into the DeviceInfo that was passed in. The callback only carries true or a
 * GENERIC_ERROR, so callers read the results from that same DeviceInfo after success.
 */
package tv.belsario.d.a.b.ecp;

import android.net.Uri;

import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class EcpDeviceInfoCommand extends Command
{
    private DeviceInfo device;
    
    public EcpDeviceInfoCommand(DeviceInfo device)
    {
        this.device = device;
    }

    @Override
    protected void action(final ICommandCallback callback)
    {
        final DeviceInfoHandler handler = new DeviceInfoHandler(device);

        final String appUrl = Uri.parse(device.controlUrl).buildUpon().path("/query/device-info").build().toString();

        AsyncHttp.getInstance().get(appUrl, new AsyncXMLHttpResponseHandler<DeviceInfoHandler>(handler)
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers)
            {
                Logger.d(EcpDeviceInfoCommand.this.LOG_TAG, "Success getting deviceinfo");
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e)
            {
                Logger.w(EcpDeviceInfoCommand.this.LOG_TAG, "Failed getting deviceinfo");
                // The status code and exception are dropped here, so every failure looks the same
                // to the caller.
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "ECPDeviceInfoCommand failed"));
            }
        });
    }
}
