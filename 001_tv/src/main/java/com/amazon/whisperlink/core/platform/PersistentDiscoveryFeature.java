/*
 * Platform feature interface whose single accessor returns the provider of services kept by hash.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.platform.HashServicesProvider;
import com.amazon.whisperlink.platform.PlatformFeature;

/** Platform feature that keeps discovered services across restarts, by services hash. */
public interface PersistentDiscoveryFeature extends PlatformFeature {
    HashServicesProvider getHashServicesProvider();
}
