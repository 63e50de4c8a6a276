/*
 * Immutable holder of the three strings that getMediaInfo reports; none is checked, so any of them
 * may be null.
 */
package com.amazon.whisperplay.fling.media.service;

/** The media a player plays: its source (URL), its metadata and extra data (JSON strings). */
public class MediaPlayerInfo {
    private final String source;
    private final String metadata;
    private final String extra;

    public MediaPlayerInfo(String source, String metadata, String extra) {
        this.source = source;
        this.metadata = metadata;
        this.extra = extra;
    }

    public String getSource() {
        return source;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        // A null part prints as "null", for example MediaPlayerInfo(url, null, null).
        return "MediaPlayerInfo(" + source + ", " + metadata + ", " + extra + ")";
    }
}
