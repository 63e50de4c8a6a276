package tv.belsario.ui.auth;

import android.app.Activity;

import tv.belsario.api.BelsarioContext;
import tv.belsario.session.CurrentVideoModel;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.flow.base.BaseState;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.flow.finish.FinishFlow;
import tv.belsario.utils.Logger;
import tv.belsario.video.VideoInfo;

/**
 * Checks whether the requested video needs user authentication before the flow continues. It
 * finishes at once when no check is needed.
 */
public class AuthCheckFlow extends BaseState {
    public AuthCheckFlow(CardRequest node) {
        super(node);
    }

    @Override
    public boolean start() {
        // A false result means the start was posted to the UI thread. The posted start calls this
        // method again, so these checks only run on the UI thread.
        if (!super.start())
            return false;

        // No authenticator so just finish flow
        if (BelsarioContext.getInstance().getAuthenticationAdapter() == null) {
            Logger.d(className, "NO AUTH: adapter not set");
            finish();
            return true;
        }

        // A null requested video skips authentication, like a video whose metadata does not
        // require it.
        VideoInfo requestedVideoInfo = CurrentVideoModel.getInstance().getRequestedVideo();
        // If no video or no authentication required then just finish
        if (null == requestedVideoInfo || !requestedVideoInfo.getMetadata().isAuthenticationRequired() ) {
            Logger.d(className, "NO AUTH: no requested video or auth not required");
            finish();
            return true;
        }

        // If there is no authentication status and the user is not authorized to play the video then start authentication; otherwise, finish
        if( null == BelsarioContext.getInstance().getAuthenticationAdapter().getUserAuthenticationStatus() &&
                !BelsarioContext.getInstance().getAuthorizationAdapter().isUserAuthorizedToPlay(requestedVideoInfo.getVideo()) ) {
            // Authentication starts only when there is no authentication status and the user is
            // not authorized to play. Finishing with a FinishFlow as the child lets a
            // ChildFlowHost parent finish too, instead of handling the child itself.
            Logger.d(className, "START AUTH: Starting authorization");
            Activity activity = LayoutManager.getStore().getActivity();
            // Perform user authentication
            BelsarioContext.getInstance().getAuthenticationAdapter().startUserAuthentication(activity);

            // Finish this flow through a Finish Flow
            finishNode(new FinishFlow(this));
        }
        else {
            Logger.d(className, "YES AUTH: User already authorized");
            finish();
        }

        return true;
    }

}
