package com.amazon.whisperlink.internal;

/** A service (or DIAL application) that the registrar starts only when it is first asked for. */
public interface LazyStartable {

    /** The service id (or DIAL application id). */
    String getId();

    /** Package of the application that provides the service. */
    String getApplicationId();

    /** Starts the service; it registers itself with the registrar when it runs. */
    void startService();
}
