/*
 * Wraps another KeycodeSender to send Roku key sequences. A key that follows SELECT is preceded by
 * UP, and a backspace that follows any other key is preceded by UP. Each step waits for the
 * previous send's success callback before sending the next, and any failure ends the chain with a
 * new COMMAND_FAILED error. The wrapper remembers the last requested key and whether the doubled
 * backspace has happened, so the keys sent depend on the order of calls.
 */
package tv.belsario.ui.presentations.views.digitalRemotes;

import keycodes.KeyCode;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Roku Keycode Sender
 */
class RokuKeycodeSender extends KeycodeSender {
    protected final String tag = getClass().getSimpleName();

    /**
     * Inner sender that reaches the device, set by the factory. While it is null, calls are
     * dropped with a warning.
     */
    KeycodeSender sender;

    // Last key that was sent.
    KeyCode lastKey = KeyCode.KEY_CODE_HOME;
    /**
     * Starts false and turns true only after the second BACKSPACE of an UP-led sequence succeeds,
     * so only the first such successful sequence sends BACKSPACE twice.
     */
    boolean backspaceSent = false;

    public RokuKeycodeSender() {
    }

    /**
     * Compares against the key recorded by the previous sendKeycode call. Example: after SELECT,
     * pressing 5 sends UP then 5. Pressing SELECT again, or any key after a non-SELECT key, sends
     * just that key.
     */
    private void sendKeyAfterUp(final KeyCode key, final ICommandCallback<Boolean> callback) {

        // Returning here never invokes the callback.
        if (sender == null) {
            Logger.w(tag, "Sender not provided");
            return;
        }

        // If the previous key was SELECT, send UP before this key.
        if (lastKey == KeyCode.KEY_CODE_SELECT && key != KeyCode.KEY_CODE_SELECT) {
            // Send the up key.
            sender.sendKeycode(KeyCode.KEY_CODE_UP, new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean obj) {
                    Logger.i(tag, "Sent keycode = UP before key");
                    // The actual key goes out only after UP is confirmed, so the device receives
                    // the two in order.
                    sender.sendKeycode(key, new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean obj) {
                            Logger.i(tag, "Sent keycode = " + key);
                            if (callback != null) {
                                callback.onSuccess(true);
                            }
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            Logger.w(tag, "Could not send keycode = " + key);
                            if (callback != null) {
                                // The inner error is logged but not passed on; callers always
                                // receive a fresh COMMAND_FAILED error.
                                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Could not send keycode"));
                            }
                        }
                    });
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.w(tag, "Could not send keycode = UP before key");
                    if (callback != null) {
                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Could not send keycode"));
                    }
                }
            });

        } else {
            sender.sendKeycode(key, new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean obj) {
                    Logger.i(tag, "Sent keycode = " + key);
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.w(tag, "Could not send keycode = " + key);
                    if (callback != null) {
                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Could not send keycode"));
                    }
                }
            });
        }
    }

    /**
     * Picks a sequence from the previous key. The first backspace sequence after, say, a digit
     * sends UP, BACKSPACE, BACKSPACE. Later backspaces after a non-backspace key send UP,
     * BACKSPACE. A backspace right after a backspace sends BACKSPACE alone. lastKey starts as
     * HOME, so the very first backspace takes the UP path.
     */
    private void sendBackspace(final ICommandCallback<Boolean> callback) {

        if (sender == null) {
            Logger.w(tag, "Sender not provided");
            return;
        }

        final KeyCode key = KeyCode.KEY_CODE_BACKSPACE;

        if (lastKey != key) {
            // Send UP, then BACKSPACE.
            sender.sendKeycode(KeyCode.KEY_CODE_UP, new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean obj) {
                    Logger.i(tag, "Sent keycode = UP before backspace");
                    sender.sendKeycode(KeyCode.KEY_CODE_BACKSPACE, new ICommandCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean obj) {
                            Logger.i(tag, "Sent keycode = BACKSPACE first time");
                            // The flag is read when the first BACKSPACE succeeds, not when the
                            // sequence starts.
                            if (!backspaceSent) {
                                // Send BACKSPACE a second time, without UP.
                                sender.sendKeycode(KeyCode.KEY_CODE_BACKSPACE, new ICommandCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean obj) {
                                        // The flag is set only on success. If the second send
                                        // fails, the next UP-led sequence doubles again.
                                        backspaceSent = true;
                                        Logger.i(tag, "Sent keycode = BACKSPACE second time");
                                        if (callback != null) {
                                            callback.onSuccess(true);
                                        }
                                    }

                                    @Override
                                    public void onFailure(BelsarioError error) {
                                        Logger.w(tag, "Could not send keycode = BACKSPACE second time");
                                        if (callback != null) {
                                            callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Could not send keycode"));
                                        }
                                    }
                                });
                            } else {
                                if (callback != null) {
                                    callback.onSuccess(true);
                                }
                            }

                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            Logger.w(tag, "Could not send keycode = BACKSPACE first time");
                            if (callback != null) {
                                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Could not send keycode"));
                            }
                        }
                    });
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.w(tag, "Could not send keycode = UP before backspace");
                    if (callback != null) {
                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Could not send keycode"));
                    }
                }
            });
        } else {
            // send just once
            sender.sendKeycode(key, new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean obj) {
                    Logger.i(tag, "Sent keycode = BACKSPACE only once");
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.w(tag, "Could not send keycode = BACKSPACE only once");
                    if (callback != null) {
                        callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Could not send keycode"));
                    }
                }
            });
        }
    }

    /**
     * Backspace and all other keys take separate paths. Both return as soon as the asynchronous
     * sends start.
     */
    @Override
    public void sendKeycode(KeyCode keycode, final ICommandCallback<Boolean> callback) {

        if (KeyCode.KEY_CODE_BACKSPACE == keycode) {
            sendBackspace(callback);
        } else {
            sendKeyAfterUp(keycode, callback);
        }

        // The key is recorded as soon as sending starts, not when it succeeds, and even when the
        // inner sender is null. The next call compares against this requested key.
        lastKey = keycode;
    }
}
