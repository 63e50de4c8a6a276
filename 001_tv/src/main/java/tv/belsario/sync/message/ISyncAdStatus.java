/*
 * Read-only view of the ad part of a message, backed by VideoSyncMessage's fields.
 */
package tv.belsario.sync.message;

/**
 * The status of an ad playing on the screen.
 */
public interface ISyncAdStatus {
    boolean hasAd();

    String getAdID();

    String getAdStatus();

    long getAdDuration();

    long getAdPosition();

    long getAdQuartile();
}
