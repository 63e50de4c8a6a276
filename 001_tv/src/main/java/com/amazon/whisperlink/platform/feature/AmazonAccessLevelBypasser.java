package com.amazon.whisperlink.platform.feature;

/**
 * The AmazonAccessLevel of the generic Android platform, which has no list of Amazon
 * applications: the AMAZON access level restriction is bypassed, every application counts.
 */
public class AmazonAccessLevelBypasser implements AmazonAccessLevel {
    @Override
    public boolean isAmazonApplication(String packageId) {
        return true;
    }
}
