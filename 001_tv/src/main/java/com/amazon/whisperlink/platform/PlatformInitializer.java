package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;

import java.util.Map;

/**
 * Composes a platform: PlatformManager.initialize loads the initializer, which creates the
 * platform manager, the platform, its features and communication channels, and answers the
 * platform's configuration questions.
 */
public interface PlatformInitializer<P extends WPPlatform<?>> {

    /** The PlatformManager (or subclass) to initialize with this initializer. */
    PlatformManager getNonInitializedPlatformManager();

    void createFeatures();

    P createPlatform();

    Map<String, TInternalCommunicationChannelFactory> createInternalChannels(P platform);

    Map<String, TExternalCommunicationChannelFactory> createExternalChannels(P platform);

    <F extends PlatformFeature> boolean supportsFeature(Class<F> featureClass);

    <F extends PlatformFeature> F getFeature(Class<F> featureClass);

    PlugInStore getPlugInStore();

    boolean canSleep();

    boolean canSearchHousehold();

    boolean tcommWakeupEnabled();

    boolean isTCommEnabled();

    boolean cloudLocalExplorerEnabled();

    String gatewayConnectionConfiguration();

    boolean isCloudTransportEnabled();

    boolean mdnsExplorerEnabled();

    /** Id of the internal channel used when a service names none. */
    String getDefaultInternalChannel();

    RemoteSettingsMonitor getRemoteSettingsMonitor();
}
