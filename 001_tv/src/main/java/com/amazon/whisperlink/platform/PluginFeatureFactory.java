package com.amazon.whisperlink.platform;

import java.util.Map;

/** Plug-in factory of extra platform features, registered in the PlugInStore. */
public interface PluginFeatureFactory {

    /** Puts the factory's features into the map, by feature interface. */
    void createFeatures(Map<Class<? extends PlatformFeature>, PlatformFeature> features);
}
