// Stand-in for the sync callback of the AWS Mobile SDK remote configuration connector
// (com.amazonaws.mobileconnectors.remoteconfiguration).
package com.amazonaws.mobileconnectors.remoteconfiguration;

public interface ConfigurationSyncCallback {
    void onConfigurationModified(Configuration configuration);

    void onConfigurationUnmodified(Configuration configuration);

    void onThrottle(long throttledUntil);

    void onFailure(Exception exception);
}
