package com.amazon.whisperlink.transport;

/** Plug-in factory of extra communication channels, registered in the PlugInStore. */
public interface ComChannelFactoryFactory {

    /** The factory's channels (internal and external), or null when it has none. */
    TCommunicationChannelFactory[] createFactories();
}
