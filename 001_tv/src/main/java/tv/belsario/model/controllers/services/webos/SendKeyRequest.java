/*
 * Chained after the mouse socket request. A missing path or a failed request ends the press with
 * an error; otherwise one client is built for both addresses and sends the key.
 */
package tv.belsario.model.controllers.services.webos;

import java.net.URI;

import tv.belsario.helpers.TrustManagerProvider;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Receives the pointer input socket path of the TV and sends one key over it: the socket is tried
 * secure first (wss, 3001) with the plain one (ws, 3000) as fallback, and the key result goes to
 * the caller's callback through SendKeyCallback.
 */
class SendKeyRequest implements ICommandCallback<String> {

    final WebOsServiceInstance service;
    final String keyCode;
    final ICommandCallback<Boolean> callback;

    SendKeyRequest(final WebOsServiceInstance service, final String keyCode, final ICommandCallback<Boolean> callback) {
        this.service = service;
        this.keyCode = keyCode;
        this.callback = callback;
    }

    @Override
    public void onSuccess(final String socketPath) {
        // A success with no path still counts as a failure and is reported as GENERIC_ERROR.
        if (socketPath == null) {
            Logger.v(WebOsServiceInstance.TAG, "cmdSendKeyWithMouseController:cmdGetMouseSocket null socket");
            // The callback may be null, and then the outcome is only logged.
            if (callback != null) {
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Null mouse socket"));
            }
            return;
        }
        Logger.v(WebOsServiceInstance.TAG, "Successfully got mouse socket path " + socketPath);

        // Both URIs share the same path and differ only in scheme and port, so the client can fall
        // back without asking for the path again.
        URI primaryUri = service.buildUrl(socketPath, service.wssScheme, service.wssPort);
        URI fallbackUri = service.buildUrl(socketPath, service.wsScheme, service.wsPort);

        WebOsWebSocketClient keyClient = new WebOsWebSocketClient(primaryUri, fallbackUri);
        keyClient.setTrustManagers(TrustManagerProvider.createTrustManagers());
        // The metrics listener is optional and is passed on only when the service has one.
        if (service.metricsListener != null) {
            keyClient.setMetricsListener(service.metricsListener);
        }

        Logger.v(WebOsServiceInstance.TAG, "Sending key=" + keyCode);
        keyClient.sendKeyCommand(keyCode, new SendKeyCallback(this));
    }

    @Override
    public void onFailure(final BelsarioError error) {
        Logger.v(WebOsServiceInstance.TAG, "cmdSendKeyWithMouseController:cmdGetMouseSocket onFailure()");
        if (callback != null) {
            callback.onFailure(error);
        }
    }
}
