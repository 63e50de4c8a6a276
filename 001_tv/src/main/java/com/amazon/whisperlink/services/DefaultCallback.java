/*
 * Holds the registration result of a callback service and derives the callback's description from
 * it. Before registration, or when the registration carries no service description, it falls back
 * to an empty description.
 */
package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DeviceCallback;

/**
 * Base of the callback services: keeps the DeviceCallback under which the registrar registered
 * the callback. Until then the callback is described by a blank description (default access
 * level, version and security), which is what the registration asks for.
 */
public abstract class DefaultCallback extends DefaultProcessor implements WPCallback {
    /**
     * Volatile, so a registration stored on one thread is seen by threads that later read the
     * description.
     */
    private volatile DeviceCallback registeredCallback;

    @Override
    public void handleCallbackRegistered(DeviceCallback registeredCallback) {
        this.registeredCallback = registeredCallback;
    }

    @Override
    public DeviceCallback getRegisteredCallback() {
        return registeredCallback;
    }

    @Override
    public String getCallbackPrefix() {
        return null;
    }

    @Override
    public Description getDescription() {
        // Read once into a local, so the null check and the return use the same object even if a
        // new registration arrives between them.
        DeviceCallback callback = registeredCallback;
        if (callback != null && callback.getCallbackService() != null) {
            return callback.getCallbackService();
        }
        return new Description();
    }
}
