/*
 * Callback for session changes, where the state is passed as an int constant.
 */
package tv.belsario.api.session;

/**
 * Told by BelsarioSessionManager when the session state (a SessionState value) changes.
 */
public interface SessionStateListener {

    void onSessionStateChanged(int newState);
}
