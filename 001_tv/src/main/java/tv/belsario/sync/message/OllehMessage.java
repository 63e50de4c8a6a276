/*
 * Builds the bodiless "olleh" sync message; only its header is ever written.
 */
package tv.belsario.sync.message;

/**
 * Sent by the receiver app when it goes away (the reverse of hello).
 */
public class OllehMessage extends SyncMessage {

    public static final String NAME = "olleh";

    public OllehMessage() {
        super(NAME);
    }
}
