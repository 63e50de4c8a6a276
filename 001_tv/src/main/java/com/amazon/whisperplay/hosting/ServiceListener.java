/*
 * Two callbacks that bracket the running life of a hosted service.
 */
package com.amazon.whisperplay.hosting;

/** Told when a service that the application hosts has started and when it has stopped. */
public interface ServiceListener {
    void serviceStarted();

    void serviceStopped();
}
