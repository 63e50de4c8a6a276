/*
 * Finishes a service-info request once its ECP query ends: success and failure alike pass the
 * handler's service instance to the handler's callback as a success, so a failed ECP query does
 * not fail the request.
 */
package tv.belsario.model.discovery.scanners.ssdp;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

class EcpCheckCallback implements ICommandCallback<Boolean> {

    final ServiceInfoResponseHandler handler;

    EcpCheckCallback(ServiceInfoResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Boolean aBoolean) {
        handler.callback.onSuccess(handler.command.serviceInstance);
    }

    @Override
    public void onFailure(BelsarioError error) {
        handler.callback.onSuccess(handler.command.serviceInstance);
    }
}
