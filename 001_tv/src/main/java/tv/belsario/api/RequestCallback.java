package tv.belsario.api;

/**
 * Set on a BelsarioRequest by the host: called when the SDK decides the video is to be played on
 * the phone, with the reason.
 */
public interface RequestCallback {

    void doPlayOnPhone(BelsarioStatus status);
}
