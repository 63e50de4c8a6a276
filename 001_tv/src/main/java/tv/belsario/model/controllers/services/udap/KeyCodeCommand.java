/*
 * Acts as the callback of the hide-cursor request and chains the key press after it, so the key is
 * never posted before the cursor request has answered.
 */
package tv.belsario.model.controllers.services.udap;

import java.util.HashMap;

import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Second step of a virtual key press: it receives the outcome of hiding the cursor and, once the
 * cursor is hidden, posts the HandleKeyInput command; VirtualKeyResponseHandler then answers the
 * caller's callback.
 */
class KeyCodeCommand implements ICommandCallback<Boolean> {
    final UdapRemoteController controller;
    final int keycode;
    final ICommandCallback<Boolean> callback;

    KeyCodeCommand(UdapRemoteController controller, int keycode, ICommandCallback<Boolean> callback) {
        this.controller = controller;
        this.keycode = keycode;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Boolean result) {
        // The Boolean result is not checked: any success goes on to the key press.
        String url = controller.buildUrl(UdapRemoteController.COMMAND_PATH);
        HashMap<String, String> extraHeaders = new HashMap<String, String>();
        // Every key post to the UDAP command endpoint carries this User-Agent.
        extraHeaders.put("User-Agent", "UDAP/2.0");

        String msg = controller.buildKeyInputBody(keycode);
        Logger.v(UdapRemoteController.TAG, "sendVirtualKeyCode : " + msg);
        AsyncHttp.getInstance().postXML(url, extraHeaders, msg, new VirtualKeyResponseHandler(this));
    }

    @Override
    public void onFailure(BelsarioError error) {
        // A hide-cursor failure is passed on unchanged, and no key is posted.
        callback.onFailure(error);
    }
}
