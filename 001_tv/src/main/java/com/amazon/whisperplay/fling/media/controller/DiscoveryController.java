/*
 * A thin entry point: it keeps the application Context and, on start, passes it with the listener
 * to WhisperplayControllerAdaptor.initialize, which does all further work.
 */
package com.amazon.whisperplay.fling.media.controller;

import android.content.Context;

import com.amazon.whisperplay.fling.media.controller.impl.WhisperplayControllerAdaptor;

/** Discovers the media players of other devices and reports them to a listener. */
public class DiscoveryController {
    /**
     * Kept only so it can be passed to the adaptor when start is called.
     */
    private final Context mContext;

    public DiscoveryController(Context context) {
        mContext = context;
    }

    /** Binds the WhisperLink platform and starts reporting players of the default service. */
    public void start(IDiscoveryListener listener) {
        // Each start call invokes initialize again with the listener it is given.
        WhisperplayControllerAdaptor.initialize(mContext, listener);
    }

    /** Told of players as they are found and lost. */
    public interface IDiscoveryListener {
        void playerDiscovered(RemoteMediaPlayer player);

        void playerLost(RemoteMediaPlayer player);

        /** The platform could not be reached, so discovery cannot run. */
        void discoveryFailure();
    }
}
