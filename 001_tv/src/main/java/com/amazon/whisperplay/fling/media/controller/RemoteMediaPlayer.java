/*
 * Offers the same operations as the receiver's CustomMediaPlayer, but every call returns an
 * AsyncFuture instead of a value. A caller either blocks on get or registers a FutureListener
 * through getAsync. Calls with no result use AsyncFuture<Void>, whose get yields null once the
 * call is done.
 */
package com.amazon.whisperplay.fling.media.controller;

import com.amazon.whisperplay.fling.media.service.CustomMediaPlayer;
import com.amazon.whisperplay.fling.media.service.MediaPlayerInfo;
import com.amazon.whisperplay.fling.media.service.MediaPlayerStatus;

import java.util.concurrent.Future;

/**
 * The media player of another device, as a controller sees it (found through
 * DiscoveryController). Every call runs in the background; its result comes as an AsyncFuture.
 */
public interface RemoteMediaPlayer {

    /** Friendly name of the device. */
    String getName();

    /** Identifier of the device (its uuid). */
    String getUniqueIdentifier();

    AsyncFuture<Double> getVolume();

    AsyncFuture<Void> setVolume(double volume);

    AsyncFuture<Boolean> isMute();

    AsyncFuture<Void> setMute(boolean mute);

    AsyncFuture<Long> getPosition();

    AsyncFuture<Long> getDuration();

    AsyncFuture<MediaPlayerStatus> getStatus();

    AsyncFuture<Boolean> isMimeTypeSupported(String mimeType);

    AsyncFuture<Void> pause();

    AsyncFuture<Void> play();

    AsyncFuture<Void> stop();

    /**
     * For example, Relative with 10000 moves ten seconds from the current position, while Absolute
     * with 10000 goes to ten seconds into the media.
     */
    AsyncFuture<Void> seek(CustomMediaPlayer.PlayerSeekMode mode, long positionMilliseconds);

    AsyncFuture<Void> setMediaSource(String mediaLoc, String mediaTitle, boolean autoPlay, boolean playInBg);

    AsyncFuture<Void> setPlayerStyle(String styleJson);

    /**
     * Takes the same StatusListener type that the receiver-side player notifies, so one listener
     * class serves both sides.
     */
    AsyncFuture<Void> addStatusListener(CustomMediaPlayer.StatusListener listener);

    AsyncFuture<Void> removeStatusListener(CustomMediaPlayer.StatusListener listener);

    AsyncFuture<Void> setPositionUpdateInterval(long freqMs);

    AsyncFuture<Void> sendCommand(String cmd);

    AsyncFuture<MediaPlayerInfo> getMediaInfo();

    /** A Future whose result can also be handed to a listener once it is there. */
    interface AsyncFuture<V> extends Future<V> {
        /** Calls the listener when the result is there (at once if it is there already). */
        void getAsync(FutureListener<V> listener);
    }

    /** Told when an AsyncFuture is done; get() on the future then returns without blocking. */
    interface FutureListener<V> {
        /**
         * Receives the Future rather than the value, so the listener reads the result, or has its
         * failure thrown, by calling get.
         */
        void futureIsNow(Future<V> future);
    }
}
