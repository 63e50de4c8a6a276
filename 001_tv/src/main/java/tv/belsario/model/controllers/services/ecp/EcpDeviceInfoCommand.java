/*
 * Fetches the device's query/device-info XML and lets EcpDeviceInfoHandler copy selected fields
 * onto the same SsdpService instance. The callback receives only true on success; callers read the
 * gathered values from the service afterwards.
 */
package tv.belsario.model.controllers.services.ecp;

import android.net.Uri;

import tv.belsario.model.types.services.SsdpService;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class EcpDeviceInfoCommand extends Command {

    private SsdpService ecpService;

    public EcpDeviceInfoCommand(SsdpService service) {
        super();
        ecpService = service;
    }

    @Override
    protected void action(final ICommandCallback callback) {
        final EcpDeviceInfoHandler deviceInfoHandler = new EcpDeviceInfoHandler(ecpService);
        Uri baseUri = Uri.parse(ecpService.controlUrl);
        Uri.Builder deviceInfoUrlBuilder = baseUri.buildUpon();
        // path() replaces any path in the control URL while keeping scheme, host and port. The
        // request therefore always targets /query/device-info, whereas the other commands append
        // to the full control URL.
        deviceInfoUrlBuilder.path("/query/device-info");
        Uri deviceInfoUri = deviceInfoUrlBuilder.build();

        AsyncHttp.getInstance().get(deviceInfoUri.toString(), new AsyncXMLHttpResponseHandler<EcpDeviceInfoHandler>(deviceInfoHandler) {
            @Override
            public void onSuccess(int statusCode, Header[] headers) {
                Logger.d(LOG_TAG, "Success getting deviceinfo");
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable) {
                Logger.w(LOG_TAG,"Failed getting deviceinfo");
                // Status and throwable are discarded, so every failure reports the same fixed
                // message.
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "ECPDeviceInfoCommand failed"));

            }
        });

    }
}
