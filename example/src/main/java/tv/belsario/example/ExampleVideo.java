/*
 * Immutable holder with public final fields; toString shows only the GUID and title, which is what
 * the adapter's call log prints. durationSec is in seconds.
 */
package tv.belsario.example;

/**
 * The one video the example host app holds: the app's own video object that it hands to smartPlay.
 */
public class ExampleVideo {

    public final String guid;
    public final String title;
    public final String description;
    public final String imageUrl;
    public final String streamUrl;
    public final long durationSec;

    public ExampleVideo(String guid, String title, String description, String imageUrl, String streamUrl, long durationSec) {
        this.guid = guid;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.streamUrl = streamUrl;
        this.durationSec = durationSec;
    }

    @Override
    public String toString() {
        return "ExampleVideo{" + guid + ", " + title + "}";
    }
}
