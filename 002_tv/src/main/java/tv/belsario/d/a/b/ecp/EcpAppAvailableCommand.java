/*
 * Asks an ECP device whether the app with the given id is installed. The command GETs the device's
 * app list, parses it with EcpAppQueryResponseHandler, and reports that handler's isInstalled flag
 * as the command result.
 */
package tv.belsario.d.a.b.ecp;

import tv.belsario.model.controllers.services.ecp.EcpAppQueryResponseHandler;
import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Determines if the configured application id is installed on the device by making a http GET
 * request to query/apps and parsing the XML response.
 */
public class EcpAppAvailableCommand extends Command
{
	//Member variables
	private String appId;
	private DeviceInfo device;

	public EcpAppAvailableCommand(DeviceInfo device, String appId)
	{
        this.device = device;
	    this.appId = appId;
	}

	@Override
	protected void action(final ICommandCallback callback)
	{
		// If any input is missing, the command fails at once and no request is made.
		if (null == appId || null == device || null == device.controlUrl)
		{
			callback.onFailure(BelsarioError.newError("BAD_ARGS", "ECP service or appId is null"));
		}
		else
		{
			final EcpAppQueryResponseHandler query = new EcpAppQueryResponseHandler(appId);
			final String appUrl = device.controlUrl + EcpAppController.APPS_PATH;
			Logger.v(LOG_TAG, "Querying for app url " + appUrl);

			AsyncHttp.getInstance().get(appUrl, new AsyncXMLHttpResponseHandler<EcpAppQueryResponseHandler>(query)
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers) {
				    Logger.d(EcpAppAvailableCommand.this.LOG_TAG, "Success: app with id " + appId + " installed? " + query.isInstalled);
				    // The flag is read only after the response has been handled, so it reflects
				    // what the query handler found in the XML.
				    callback.onSuccess(query.isInstalled);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable e) {
				    Logger.w(EcpAppAvailableCommand.this.LOG_TAG, "Failed query apps command");
				    // Every HTTP failure becomes the same GENERIC_ERROR, and the status code and
				    // exception are not passed on.
				    callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Unknown ECP error check if app is available"));
				}
			});

		}
	}
}
