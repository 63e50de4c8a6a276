/*
 * Fetches the description document of one discovered SSDP service over HTTP and completes its
 * DeviceInfo. getServiceInfo wraps the request in a ServiceInfoCommand with the retry setting.
 * When the response succeeds, the command rejects DIAL services whose manufacturer and model are
 * both UNKNOWN and sets controlUrl according to the search target. For roku:ecp targets it may
 * also run an EcpDeviceInfoCommand before it reports. The DeviceInfo passed in is changed in place
 * and is the same object handed back through the callback, while HTTP failures reach the callback
 * as a COMMAND_FAILED error.
 */
package tv.belsario.discovery.ssdp;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.d.a.b.ecp.EcpDeviceInfoCommand;
import tv.belsario.d.d.devices.DeviceInfo;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ServiceInfoFetcher {
    public static final String LOG_TAG = ServiceInfoFetcher.class.getSimpleName();

    /**
     * Passed to setRetries on both the description command and the ECP command.
     */
    private final int MAX_RETRIES = 2;
    /**
     * Config path for the ECP switch; JSONReader is given true as the fallback, so ECP queries run
     * when the key is absent.
     */
    private static final String SHOULD_QUERY_ECP_KEY = "data.items.discoveryModule.scanners.ssdp.shouldQueryECP";

    public ServiceInfoFetcher() {
    }

    /**
     * url is the description address to request, and serviceInstance is the record that the
     * command updates and hands to the callback on success.
     */
    public void getServiceInfo(String url, DeviceInfo serviceInstance, final ICommandCallback<DeviceInfo> callback) {
        new ServiceInfoCommand(serviceInstance, url).setRetries(MAX_RETRIES).execute(callback);
    }

    /**
     * Its Boolean result is not inspected by the caller below, which reports the service as found
     * on both outcomes.
     */
    private void verifyEcp(final DeviceInfo serviceInstance, ICommandCallback<Boolean> callback) {
        new EcpDeviceInfoCommand(serviceInstance).setRetries(MAX_RETRIES).execute(callback);
    }

    /**
     * Keeps the target record and URL so that each call to action can build a fresh response
     * handler around the same record.
     */
    private class ServiceInfoCommand extends Command<DeviceInfo> {

        private DeviceInfo serviceInstance;
        private String url;

        public ServiceInfoCommand(DeviceInfo serviceInstance, String url) {
            this.serviceInstance = serviceInstance;
            this.url = url;
        }

        @Override
        protected void action(final ICommandCallback<DeviceInfo> commandCallback) {
            final long startTime = System.currentTimeMillis();
            // The XML response handler gets a DeviceDescriptionHandler built around the same
            // DeviceInfo that onSuccess later inspects and returns.
            final DeviceDescriptionHandler handler = new DeviceDescriptionHandler(serviceInstance);
            AsyncHttp.getInstance().getFast(this.url, new AsyncXMLHttpResponseHandler<DeviceDescriptionHandler>(handler) {
                @Override
                public void onSuccess(int statusCode, Header[] headers) {
                    long timeTaken = System.currentTimeMillis() - startTime;

                    // A DIAL record whose manufacturer and model are both still UNKNOWN after the
                    // response is reported as a failure, so the scanner never treats it as a found
                    // service.
                    if (serviceInstance.searchTarget.equalsIgnoreCase("urn:dial-multiscreen-org:service:dial:1")) {
                        if (serviceInstance.manufacturer.equalsIgnoreCase("UNKNOWN")
                                && serviceInstance.modelName.equalsIgnoreCase("UNKNOWN")) {

                            commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Incomplete DIAL service"));
                            return;
                        }
                    }

                    // DIAL services don't have a control URL from SSDP. So we construct it from the app URL
                    if (serviceInstance.searchTarget.equalsIgnoreCase("urn:dial-multiscreen-org:service:dial:1")) {
                        // The Application-URL response header becomes the control URL, matched
                        // without regard to case; if several match, the last one wins, and with
                        // none controlUrl keeps its earlier value.
                        if (null != headers) {
                            for (Header header : headers) {
                                if (header.getName().equalsIgnoreCase("Application-URL")) {
                                    serviceInstance.controlUrl = header.getValue();
                                }
                            }
                        }
                        Logger.v(ServiceInfoCommand.this.LOG_TAG, "Found DIAL service");
                        Logger.v(ServiceInfoCommand.this.LOG_TAG, serviceInstance.toDetailString());
                    }

                    // For roku:ecp the description URL doubles as the control URL.
                    if (serviceInstance.searchTarget.equalsIgnoreCase("roku:ecp")) {
                        serviceInstance.controlUrl = serviceInstance.xmlUrl;
                    }

                    // For the ScalarWebAPI target the control URL is built from internalIp plus
                    // the fixed /sony path, whatever the description contained.
                    if (serviceInstance.searchTarget.equalsIgnoreCase("urn:schemas-sony-com:service:ScalarWebAPI:1")) {
                        serviceInstance.controlUrl = "http://" + serviceInstance.internalIp + "/sony";
                    }

                    serviceInstance.syncLabel();

                    // Allow this to be switchable in config
                    Boolean shouldQueryEcp = JSONReader.getBoolean(ConfigManager.getInstance().getJson(), SHOULD_QUERY_ECP_KEY, true);

                    // Success is held back until the ECP command finishes, and its failure is
                    // handled the same as success, so the service is reported either way.
                    if (serviceInstance.searchTarget.equalsIgnoreCase("roku:ecp") && shouldQueryEcp) {
                        verifyEcp(serviceInstance, new ICommandCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean status) {
                                commandCallback.onSuccess(serviceInstance);
                            }

                            @Override
                            public void onFailure(BelsarioError error) {
                                commandCallback.onSuccess(serviceInstance);
                            }
                        });
                    } else {
                        commandCallback.onSuccess(serviceInstance);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable exception) {
                    String error;
                    // Prefers the exception's message; a failure without an exception gets fixed
                    // text, and either one becomes the COMMAND_FAILED message.
                    if (null != exception) {
                        error = exception.getLocalizedMessage();
                    } else {
                        error = "Unknown error getting SSDP service info";
                    }

                    long timeTaken = System.currentTimeMillis() - startTime;
                    Logger.v(ServiceInfoCommand.this.LOG_TAG, "onFailure in " + timeTaken + " mServiceInstance:" + serviceInstance.toTableRow());
                    Logger.v(ServiceInfoCommand.this.LOG_TAG, "FAILED get to URL=" + url + " with status=" + statusCode + " and error=" + error + " mServiceInstance:" + serviceInstance.toTableRow());
                    commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", error));
                }
            });
        }
    }
}
