package com.amazon.whisperlink.platform.feature;

import com.amazon.whisperlink.platform.PlatformFeature;

/**
 * Platform feature slot of the initializer of the cloud (tcomm) channel; the generic Android
 * platform files its account handler under it.
 */
public interface TCommInitializer extends PlatformFeature {
}
