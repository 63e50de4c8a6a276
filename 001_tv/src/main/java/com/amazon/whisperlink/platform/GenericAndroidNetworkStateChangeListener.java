package com.amazon.whisperlink.platform;

import android.content.Context;
import android.os.Handler;

import com.amazon.whisperlink.port.android.listener.NetworkStateChangeListener;
import com.amazon.whisperlink.util.NetworkStateSnapshot;

/**
 * Network listener of the generic Android platform: before the platform is told of a change, the
 * local device's routes are brought up to date (its addresses may have changed).
 */
public class GenericAndroidNetworkStateChangeListener extends NetworkStateChangeListener {
    private final GenericAndroidPlatform platform;

    public GenericAndroidNetworkStateChangeListener(Context appContext, Handler handler,
            GenericAndroidPlatform platform) {
        super(appContext, handler);
        this.platform = platform;
    }

    @Override
    protected synchronized void setConnectivity(NetworkStateSnapshot currentNetworkStateSnapshot) {
        if (platform != null && currentNetworkStateSnapshot.isWifiOrEthernetConnected()) {
            platform.updateDirtyLocalDevice();
        }
        super.setConnectivity(currentNetworkStateSnapshot);
    }
}
