/*
 * Adds the registration handshake for callbacks to the processor contract. The DeviceCallback from
 * registration is passed to handleCallbackRegistered and read back later through
 * getRegisteredCallback.
 */
package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.DeviceCallback;

/**
 * A callback service that a WPServer hosts: the registrar registers it under a callback name
 * and hands back the DeviceCallback that others use to reach it.
 */
public interface WPCallback extends WPProcessor {

    void handleCallbackRegistered(DeviceCallback registeredCallback);

    /** The callback as registered, or null before registration. */
    DeviceCallback getRegisteredCallback();

    /** Suffix added to the callback name (app id), or null for none. */
    String getCallbackPrefix();
}
