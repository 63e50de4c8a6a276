package tv.belsario.api;

import android.app.Activity;

/**
 * Implemented by a host app whose videos need a signed-in user.
 */
public interface IAuthenticationAdapter {

    /**
     * @return the host's sign-in status of the user, or null when the user is not signed in
     */
    Object getUserAuthenticationStatus();

    /**
     * Starts the host's sign-in flow from the given activity; the host calls
     * BelsarioContext.onUserAuthCompleted when it ends.
     */
    void startUserAuthentication(Activity activity);
}
