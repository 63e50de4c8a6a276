/*
 * The receiver-side player contract; RemoteMediaPlayer offers the same operations to controllers.
 * Every method except listener registration may throw, and the kind of exception decides what the
 * controller is told: a bad call versus an unknown error.
 */
package com.amazon.whisperplay.fling.media.service;

/**
 * The media player of a receiver application, which the receiver hands to
 * WhisperplayReceiverAdaptor.setReceiver so that controllers on other devices can drive it.
 * A method may throw IllegalArgumentException or IllegalStateException for a bad call; any other
 * exception is reported to the controller as an unknown error.
 */
public interface CustomMediaPlayer {

    /** How a seek position is meant: from the start of the media or from the current position. */
    enum PlayerSeekMode {
        Absolute,
        Relative
    }

    /** Told of every change of the player's status, with the current position in ms. */
    interface StatusListener {
        void onStatusChange(MediaPlayerStatus status, long position);
    }

    double getVolume() throws Exception;

    void setVolume(double volume) throws Exception;

    boolean isMute() throws Exception;

    void setMute(boolean mute) throws Exception;

    long getPosition() throws Exception;

    long getDuration() throws Exception;

    MediaPlayerStatus getStatus() throws Exception;

    boolean isMimeTypeSupported(String mimeType) throws Exception;

    void pause() throws Exception;

    void play() throws Exception;

    void stop() throws Exception;

    void seek(PlayerSeekMode mode, long positionMilliseconds) throws Exception;

    void setMediaSource(String source, String metadataJson, boolean autoPlay, boolean playInBg)
            throws Exception;

    void setPlayerStyle(String styleJson) throws Exception;

    /**
     * Unlike the other methods, these two declare no checked exception, so an implementation
     * cannot report a failure to add or remove a listener.
     */
    void addStatusListener(StatusListener listener);

    void removeStatusListener(StatusListener listener);

    /**
     * May throw like the other setters, for example IllegalArgumentException for an interval the
     * player refuses.
     */
    void setPositionUpdateInterval(long intervalMs) throws Exception;

    void sendCommand(String command) throws Exception;

    MediaPlayerInfo getMediaInfo() throws Exception;
}
