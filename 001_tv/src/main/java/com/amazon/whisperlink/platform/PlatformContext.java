package com.amazon.whisperlink.platform;

/**
 * What a platform is started with (for Android: the application context). PlatformManager hands
 * it to the constructor of the platform's initializer.
 */
public interface PlatformContext {
}
