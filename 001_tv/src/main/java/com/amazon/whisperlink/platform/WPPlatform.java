package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.service.Device;

/**
 * The platform specific part of WhisperLink: the local device and application, the platform's
 * features and its start and stop.
 */
public interface WPPlatform<C extends PlatformContext> {

    void initialize(C context) throws IllegalStateException;

    String getAppId();

    String getLocalDeviceType();

    /** The local device; with filter true, only what may be shown to other devices. */
    Device getLocalDevice(boolean filter);

    String getRemoteSettings();

    boolean isLocalDevice(Device device);

    String getLocalDeviceUUID();

    String getLocalDeviceFriendlyName();

    /** Blocks until the platform has started. */
    void waitForStart();

    void start();

    void stop();

    <F extends PlatformFeature> boolean supportsFeature(Class<F> featureClass);

    <F extends PlatformFeature> F getFeature(Class<F> featureClass);
}
