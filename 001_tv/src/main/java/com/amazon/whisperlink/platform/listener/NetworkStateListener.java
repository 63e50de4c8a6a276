package com.amazon.whisperlink.platform.listener;

import com.amazon.whisperlink.util.NetworkStateSnapshot;

/** Told of every change of the network state. */
public interface NetworkStateListener extends EventListener {
    void onNetworkEvent(NetworkStateSnapshot networkStateSnapshot);
}
