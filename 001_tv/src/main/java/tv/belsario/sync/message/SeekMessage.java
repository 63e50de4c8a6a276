/*
 * Builds the "seek" message, writing the position as decimal text in the param, e.g. 90000 becomes
 * "90000".
 */
package tv.belsario.sync.message;

/**
 * Seek to a position (milliseconds), carried as the param.
 */
public class SeekMessage extends SyncMessage {

    public static final String NAME = "seek";

    public SeekMessage(long position) {
        super(NAME);
        setParam(String.valueOf(position));
    }
}
