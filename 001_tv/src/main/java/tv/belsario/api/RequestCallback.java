/*
 * Outcome hook of a BelsarioRequest that tells the host where the request's video ends up.
 */
package tv.belsario.api;

import tv.belsario.api.session.BelsarioScreen;

/**
 * Set on a BelsarioRequest by the host: called when the SDK decides the video is to be played on
 * the phone, with the reason, or when it has played the video on the TV.
 */
public interface RequestCallback {

    /**
     * After this call the host plays the video itself; the status explains why.
     */
    void doPlayOnPhone(BelsarioStatus status);

    /** Called when the SDK has started the request's video on the TV, with the screen it plays on. */
    void didPlayOnTV(BelsarioScreen screen);
}
