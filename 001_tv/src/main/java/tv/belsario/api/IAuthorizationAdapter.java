/*
 * Per-video playback permission check supplied by the host app.
 */
package tv.belsario.api;

/**
 * Implemented by a host app that decides per video whether the user may play it.
 */
public interface IAuthorizationAdapter {

    boolean isUserAuthorizedToPlay(Object appVideoObject);
}
