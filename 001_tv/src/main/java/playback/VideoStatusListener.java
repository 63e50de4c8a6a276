/*
 * Plain holder for the listener id a screen reports, shown by toString.
 */
package playback;

/**
 * Connection status of the listener on the screen ("cstatus": id).
 */
public class VideoStatusListener {
    public String id;

    @Override
    public String toString() {
        return "VideoStatusListener{id=" + id + "}";
    }
}
