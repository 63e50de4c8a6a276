/*
 * Asks an ECP device whether one app is installed by fetching its query/apps list. action first
 * validates its inputs, then issues a GET whose XML body is handed to EcpAppQueryResponseHandler.
 * On success, that handler's isInstalled flag becomes the callback's Boolean result. Retries and
 * timeout are set by the caller on the Command base class.
 */
package tv.belsario.model.controllers.services.ecp;

import tv.belsario.model.types.services.SsdpService;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class EcpCheckAppAvailableCommand extends Command {

    private String appId;
    private SsdpService ecpService;

    public EcpCheckAppAvailableCommand(SsdpService ecpServiceInstance, String ecpAppId) {
        super();
        ecpService = ecpServiceInstance;
        appId = ecpAppId;
    }

    @Override
    protected void action(final ICommandCallback callback) {
        // A missing appId, service or control URL fails at once with BAD_ARGS, and no request is
        // made.
        if (appId == null || ecpService == null || ecpService.controlUrl == null) {
            callback.onFailure(BelsarioError.newError("BAD_ARGS", "ECP service or appId is null"));
        } else {
            final EcpAppQueryResponseHandler responseHandler = new EcpAppQueryResponseHandler(appId);
            // Plain concatenation, so controlUrl must end in "/" to produce ".../query/apps".
            String url = ecpService.controlUrl + EcpAppController.QUERY_APPS_PATH;
            Logger.v(LOG_TAG,"Querying for app url "+url);
            AsyncHttp.getInstance().get(url,
                    new AsyncXMLHttpResponseHandler<EcpAppQueryResponseHandler>(responseHandler) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers) {
                            Logger.d(LOG_TAG,"Success: app with id "+appId+" installed? "+responseHandler.isInstalled);
                            // The flag is read at callback time, so it holds whatever the handler
                            // recorded from the parsed response.
                            callback.onSuccess(responseHandler.isInstalled);
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable) {
                            Logger.w(LOG_TAG,"Failed query apps command");
                            // Status code and throwable are dropped. Every HTTP failure produces
                            // the same GENERIC_ERROR message.
                            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Unknown ECP error check if app is available"));
                        }});
        }
    }

}
