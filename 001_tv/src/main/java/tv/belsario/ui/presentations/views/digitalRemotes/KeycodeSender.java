/*
 * Forwards key codes to the controller of an assigned device. The factory returns this plain
 * sender, and subclasses override sendKeycode to add device-specific sequences.
 */
package tv.belsario.ui.presentations.views.digitalRemotes;

import androidx.annotation.Nullable;

import tv.belsario.model.types.devices.Device2;
import keycodes.KeyCode;
import tv.belsario.utils.ICommandCallback;

/**
 * Default Keycode Sender
 */
public class KeycodeSender {

    public Device2 device;

    public void sendKeycode(KeyCode keycode, final @Nullable ICommandCallback<Boolean> callback) {
        // With no device or controller, nothing is sent and the callback is never invoked.
        if (device != null && device.deviceController != null) {
            device.deviceController.sendKey(keycode, callback);
        }
    }

}
