// Stand-in for the sync callback of the AWS Mobile SDK remote configuration connector
// (com.amazonaws.mobileconnectors.remoteconfiguration; obfuscated name kept as the callers use it).
package com.amazonaws.mobileconnectors.remoteconfiguration;

public interface c_2 {
    void onConfigurationModified(b_2 configuration);

    void onConfigurationUnmodified(b_2 configuration);

    void onThrottle(long throttledUntil);

    void onFailure(Exception exception);
}
