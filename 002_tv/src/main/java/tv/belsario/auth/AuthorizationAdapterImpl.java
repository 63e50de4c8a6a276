/*
 * Decides playback permission only from whether the shared context's authentication adapter
 * reports a non-null status.
 */
package tv.belsario.auth;

import tv.belsario.api.IAuthorizationAdapter;
import tv.belsario.api.BelsarioContext;

public class AuthorizationAdapterImpl implements IAuthorizationAdapter {
    @Override
    public boolean isUserAuthorizedToPlay(Object appVideoObject) {
        // The video object is ignored, and a null status means the user is not authorized.
        return null != BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus();
    }
}
