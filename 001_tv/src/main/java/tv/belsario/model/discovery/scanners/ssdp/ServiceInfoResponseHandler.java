/*
 * Handles the HTTP reply to a device-description GET made by ServiceInfoCommand; a parser bound to
 * the service instance is handed to the superclass. On success it completes the shared
 * command.serviceInstance in place. Incomplete DIAL entries are rejected, the control URL is set
 * by search target, and initialize() runs. The callback then gets that same object, either
 * directly or after an ECP query through the fetcher and EcpCheckCallback. On failure it logs the
 * elapsed time and reports COMMAND_FAILED.
 */
package tv.belsario.model.discovery.scanners.ssdp;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

class ServiceInfoResponseHandler extends AsyncXMLHttpResponseHandler<SsdpDeviceParser> {

    final SsdpServiceInfoFetcher.ServiceInfoCommand command;
    final long startTimeMs;
    /**
     * Raw-typed; EcpCheckCallback reads this field and command directly to finish the request.
     */
    final ICommandCallback callback;

    ServiceInfoResponseHandler(SsdpServiceInfoFetcher.ServiceInfoCommand command,
                               SsdpDeviceParser xmlResponseObject,
                               long startTimeMs,
                               ICommandCallback callback) {
        super(xmlResponseObject);
        this.command = command;
        this.startTimeMs = startTimeMs;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers) {
        long serviceInfoTimeMs = System.currentTimeMillis();

        // A DIAL reply whose friendly and model names are both still UNKNOWN is failed before any
        // control URL or initialize() step.
        if (command.serviceInstance.searchTarget.equalsIgnoreCase("urn:dial-multiscreen-org:service:dial:1") &&
                command.serviceInstance.friendlyName.equalsIgnoreCase("UNKNOWN") &&
                        command.serviceInstance.modelName.equalsIgnoreCase("UNKNOWN")) {
            callback.onFailure(
                    BelsarioError.newError(
                            "COMMAND_FAILED",
                            "Incomplete DIAL service"));
            return;
        }

        if (command.serviceInstance.searchTarget.equalsIgnoreCase("urn:dial-multiscreen-org:service:dial:1")) {
            // Set DIAL control URL to application-url header
            if (headers != null) {
                // Header names match case-insensitively; with several Application-URL headers the
                // last one wins, and with none the control URL is left as it was.
                for (Header h : headers) {
                    if (h.getName().equalsIgnoreCase("Application-URL")) {
                        command.serviceInstance.controlUrl = h.getValue();
                    }
                }
            }
            Logger.v(command.LOG_TAG, "Found DIAL service");
            Logger.v(command.LOG_TAG, command.serviceInstance.toDetailString());
        }

        if (command.serviceInstance.searchTarget.equalsIgnoreCase("roku:ecp")) {
            command.serviceInstance.controlUrl = command.serviceInstance.xmlUrl;
        }

        if (command.serviceInstance.searchTarget.equalsIgnoreCase("urn:schemas-sony-com:service:ScalarWebAPI:1")) {
            command.serviceInstance.controlUrl = "http://" + command.serviceInstance.getHostAddress() + "/sony";
        }

        command.serviceInstance.initialize();

        // A missing config key counts as true, so ECP is queried unless config turns it off.
        Boolean shouldQueryECP = JSONReader.getBoolean(ConfigManager.getInstance().getJson(),
                "data.items.discoveryModule.scanners.ssdp.shouldQueryECP", true);

        // For roku:ecp the callback is deferred until the ECP query ends, and EcpCheckCallback
        // reports success either way.
        if (command.serviceInstance.searchTarget.equalsIgnoreCase("roku:ecp") && shouldQueryECP) {
            command.fetcher.queryEcp(command.serviceInstance, new EcpCheckCallback(this));
        } else {
            callback.onSuccess(command.serviceInstance);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable error) {
        // Falls back to a fixed message when no Throwable is given.
        String errorMessage = null;
        if (error != null) {
            errorMessage = error.getLocalizedMessage();
        } else {
            errorMessage = "Unknown error getting SSDP service info";
        }

        long failureTimeMs = System.currentTimeMillis();
        // Elapsed request time, e.g. started at 1000 ms and failed at 1350 ms gives 350 ms.
        long serviceInfoTimeMs = failureTimeMs - startTimeMs;
        Logger.v(command.LOG_TAG, "onFailure in " + serviceInfoTimeMs + " mServiceInstance:"
                + command.serviceInstance.formatRow());

        Logger.v(command.LOG_TAG,
                "FAILED get to URL=" + command.serviceUrl + " with status=" + statusCode + " and error=" + errorMessage + " mServiceInstance:"
                        + command.serviceInstance.formatRow());

        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", errorMessage));
    }

}
