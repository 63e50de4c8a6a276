package com.amazon.whisperlink.platform.plugin;

import android.content.Context;

import java.util.Map;

/**
 * A WhisperLink plug-in, loaded by class name: it returns its factories by factory type
 * (PluginFeatureFactory, ComChannelFactoryFactory, ExplorerFactory, SystemServiceFactory...).
 */
public interface PlugInConfiguration {
    Map<Class<?>, Object> initPlugin(Context context);
}
