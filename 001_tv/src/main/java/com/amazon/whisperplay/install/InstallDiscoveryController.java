/*
 * Keeps the Context and, on start, hands it with the listener to
 * WhisperPlayInstallServiceAdaptor.initialize; the class holds no other state.
 */
package com.amazon.whisperplay.install;

import android.content.Context;

import com.amazon.whisperplay.install.impl.WhisperPlayInstallServiceAdaptor;

/** Discovers the devices that offer the remote install service and reports them to a listener. */
public class InstallDiscoveryController {
    /**
     * Stored only for start. Holding an Activity here keeps it reachable for as long as this
     * controller is.
     */
    private final Context mContext;

    public InstallDiscoveryController(Context context) {
        mContext = context;
    }

    /** Binds the WhisperLink platform and starts reporting install services to the listener. */
    public void start(IInstallDiscoveryListener listener) {
        // Each start call invokes initialize again with the listener it is given.
        WhisperPlayInstallServiceAdaptor.initialize(mContext, listener);
    }

    /** Told of install services as they are found and lost. */
    public interface IInstallDiscoveryListener {
        void installServiceDiscovered(RemoteInstallService remoteService);

        void installServiceLost(RemoteInstallService remoteService);

        /** The platform could not be reached, so discovery cannot run. */
        void discoveryFailure();
    }
}
