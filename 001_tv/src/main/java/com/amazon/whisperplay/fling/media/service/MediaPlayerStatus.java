/*
 * Carries a required state and condition fixed at construction, plus two optional readings. Each
 * optional reading has a flag that its setter raises, so a reader can tell "not reported" apart
 * from false or 0.0.
 */
package com.amazon.whisperplay.fling.media.service;

/**
 * State and condition of a media player, with its mute flag and volume when the player reports
 * them.
 */
public class MediaPlayerStatus {

    public enum MediaState {
        NoSource,
        PreparingMedia,
        ReadyToPlay,
        Playing,
        Paused,
        Seeking,
        Finished,
        Error
    }

    public enum MediaCondition {
        Good,
        WarningContent,
        WarningBandwidth,
        ErrorContent,
        ErrorChannel,
        ErrorUnknown
    }

    private final MediaState state;
    private final MediaCondition condition;
    private boolean mute;
    /**
     * Stays false until setMute is called; isMute alone cannot tell an unreported mute from false.
     */
    private boolean muteSet;
    private double volume;
    /**
     * getVolume returns 0.0 when no volume was set, so check this flag first.
     */
    private boolean volumeSet;

    public MediaPlayerStatus(MediaState state, MediaCondition condition) {
        this.state = state;
        this.condition = condition;
    }

    public MediaState getState() {
        return state;
    }

    public MediaCondition getCondition() {
        return condition;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        this.muteSet = true;
    }

    public boolean isMuteSet() {
        return muteSet;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
        this.volumeSet = true;
    }

    public boolean isVolumeSet() {
        return volumeSet;
    }

    @Override
    public String toString() {
        // Parts that were never set are left out: Playing and Good with volume 0.5 prints
        // "MediaPlayerStatus(Playing, Good, volume 0.5)".
        return "MediaPlayerStatus(" + state + ", " + condition + (muteSet ? ", mute " + mute : "")
                + (volumeSet ? ", volume " + volume : "") + ")";
    }
}
