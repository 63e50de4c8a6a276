package com.amazon.whisperlink.platform.listener;

/**
 * Marker of the platform event listeners; PlatformManager.registerListener files a listener
 * under each listener interface that it implements.
 */
public interface EventListener {
}
