/*
 * Read-only view of the descriptive video fields, backed by VideoSyncMessage's getters.
 */
package tv.belsario.sync.message;

/**
 * The video a message describes.
 */
public interface ISyncVideoInfo {
    boolean isLive();

    String getTitle();

    String getImageURL();

    String getVideoDescription();
}
