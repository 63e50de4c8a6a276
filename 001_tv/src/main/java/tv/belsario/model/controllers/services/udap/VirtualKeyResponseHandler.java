/*
 * Handles the HTTP response to a virtual key request and passes the outcome to the owning
 * KeyCodeCommand's callback field.
 */
package tv.belsario.model.controllers.services.udap;

import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

class VirtualKeyResponseHandler extends AsyncHttpResponseHandler {
    final KeyCodeCommand owner;

    VirtualKeyResponseHandler(KeyCodeCommand owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        Logger.v(UdapRemoteController.TAG, "sendVirtualKeyCode Success");
        // Any success status gives TRUE; the response body is ignored.
        owner.callback.onSuccess((Boolean.TRUE));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
        Logger.v(UdapRemoteController.TAG, "sendVirtualKeyCode Failure");
        // Status, body and throwable are dropped; the callback only sees a GENERIC_ERROR.
        owner.callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP error sending virtual key code"));
    }
}
