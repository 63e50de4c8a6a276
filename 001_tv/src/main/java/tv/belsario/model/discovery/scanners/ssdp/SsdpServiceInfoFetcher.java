/*
 * Starts the two HTTP requests of SSDP discovery as retrying commands. fetchServiceInfo runs a
 * ServiceInfoCommand, which GETs a description URL through AsyncHttp.getFast and hands the reply
 * to a ServiceInfoResponseHandler. queryEcp runs an EcpDeviceInfoCommand for a service. The
 * handler calls queryEcp through the command's fetcher field, so an ECP query runs on the same
 * fetcher that made the description request.
 */
package tv.belsario.model.discovery.scanners.ssdp;

import tv.belsario.model.controllers.services.ecp.EcpDeviceInfoCommand;
import tv.belsario.model.types.services.SsdpService;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

public class SsdpServiceInfoFetcher {
    public static final String LOG_TAG = "a";

    private final int retryCount = 2;
    private static final String SHOULD_QUERY_ECP_KEY =
            "data.items.discoveryModule.scanners.ssdp.shouldQueryECP";

    final void queryEcp(SsdpService serviceInstance, ICommandCallback<Boolean> commandCallback) {
        new EcpDeviceInfoCommand(serviceInstance)
                .setRetries(retryCount).execute(commandCallback);
    }

    public void fetchServiceInfo(String SSDPServiceURL, SsdpService serviceInstance, ICommandCallback<SsdpService> commandCallback) {
        new ServiceInfoCommand(serviceInstance, SSDPServiceURL)
                .setRetries(retryCount)
                .execute(commandCallback);
    }

    class ServiceInfoCommand extends Command<SsdpService> {

        SsdpService serviceInstance;
        String serviceUrl;
        final SsdpServiceInfoFetcher fetcher;

        public ServiceInfoCommand(SsdpService si, String serviceUrl) {
            // Captures the enclosing fetcher so ServiceInfoResponseHandler can reach queryEcp.
            fetcher = SsdpServiceInfoFetcher.this;
            serviceInstance = si;
            this.serviceUrl = serviceUrl;
        }

        @Override
        protected void action(ICommandCallback<SsdpService> commandCallback) {

            // Start time for the elapsed-time log in the handler's failure path.
            long startTimeMs = System.currentTimeMillis();
            // A parser per request, built around the same service instance the handler later
            // completes and returns.
            SsdpDeviceParser ssdpDeviceParser = new SsdpDeviceParser(serviceInstance);

            AsyncHttp.getInstance().getFast(
                    serviceUrl,
                    new ServiceInfoResponseHandler(this, ssdpDeviceParser, startTimeMs, commandCallback));

        }
    }
}
