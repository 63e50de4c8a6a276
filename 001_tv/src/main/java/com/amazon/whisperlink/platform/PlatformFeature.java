package com.amazon.whisperlink.platform;

/**
 * Marker of the optional features that a platform or its initializer may provide (security,
 * account, persistent discovery...); looked up by interface through PlatformManager.getFeature.
 */
public interface PlatformFeature {
}
