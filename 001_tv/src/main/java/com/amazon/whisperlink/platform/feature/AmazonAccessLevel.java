package com.amazon.whisperlink.platform.feature;

import com.amazon.whisperlink.platform.PlatformFeature;

/** Decides which applications may provide services that need the AMAZON access level. */
public interface AmazonAccessLevel extends PlatformFeature {
    boolean isAmazonApplication(String packageId);
}
