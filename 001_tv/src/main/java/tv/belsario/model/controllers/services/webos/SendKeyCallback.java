/*
 * Relays the outcome of a key send to the callback held by the originating request, logging
 * success or failure first; the request is fixed at construction and only read afterwards.
 */
package tv.belsario.model.controllers.services.webos;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Forwards the send key result to the request's callback
 */
class SendKeyCallback implements ICommandCallback<Boolean> {

    final SendKeyRequest request;

    SendKeyCallback(final SendKeyRequest request){
        this.request = request;
    }

    @Override
    public void onSuccess(final Boolean status) {
        Logger.v(WebOsServiceInstance.TAG, "cmdSendKeyWithMouseController:sendKey onSuccess() " + status);
        // A request may carry no callback, so the result is then only logged and dropped.
        if (request.callback != null) {
            request.callback.onSuccess(status);
        }
    }

    @Override
    public void onFailure(BelsarioError error) {
        Logger.v(WebOsServiceInstance.TAG, "cmdSendKeyWithMouseController:sendKey onFailure()");
        if (request.callback != null) {
            request.callback.onFailure(error);
        }
    }
}
