/*
 * Records which cast entry point was requested in one CardDetails object owned by the card. Each
 * show, play and deep-link method sets its home state to a Kind, and the help and play methods
 * also store their options and request. getLauncher hands that same object to callers, and
 * relaunchApp restarts the app's own launch intent from the current activity.
 */
package tv.belsario.ui.cast;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioRequest;
import tv.belsario.device.filter.DeviceInstance;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.flow2.CardDetails;
import tv.belsario.ui.flow.base.CardRequest;
import tv.belsario.ui.flow.base.ChildFlowHost;

public class CastCard extends ChildFlowHost {
    /**
     * Created once per card and overwritten by each entry method, so the last call decides the
     * home state. Options stored by an earlier call stay set unless a later call replaces them.
     */
    private final CardDetails launcher = new CardDetails();

    public enum Kind {
        SMART_HELP,
        SELECT_DEVICE,
        CAST_ICON,
        CAST_BAR,
        SMART_PLAY,
        DEEP_LINK,
        POST_AUTH,
        UNKNOWN
    }

    public CastCard(CardRequest r) {
        super(r);
    }

    public void showSmartHelp(@NonNull SmartHelpOptions options, Activity activity) {
        launcher.setHomeState(Kind.SMART_HELP);
        launcher.setHelpOptions(options);
    }

    public void showCastIcon(Activity activity) {
        launcher.setHomeState(Kind.CAST_ICON);
    }

    public void showCastBar(Activity activity) {
        launcher.setHomeState(Kind.CAST_BAR);
    }

    public void smartPlay(Activity activity, BelsarioRequest request, SmartPlayOptions playOptions) {
        launcher.setHomeState(Kind.SMART_PLAY);
        launcher.setPlayOptions(playOptions);
        launcher.setRequest(request);
    }

    public void openDeepLink(String deepLink, Activity activity) {
        launcher.setHomeState(Kind.DEEP_LINK);
    }

    public void onDeviceSelected(DeviceInstance device) {

    }

    public void onActivityDismissed(Activity dismissedActivity) {

    }

    /**
     * Does nothing when no activity is current. FLAG_ACTIVITY_CLEAR_TASK makes the restarted
     * launch activity begin in a cleared task instead of on top of the existing activities.
     */
    protected void relaunchApp() {
        Activity activity = LayoutManager.getStore().getCurrentActivity();
        if (null != activity) {
            Intent push = BelsarioContext.getInstance().getContext().getPackageManager().getLaunchIntentForPackage(BelsarioContext.getInstance().getContext().getPackageName());
            push = push.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(push);
        }
    }

    @NonNull
    public CardDetails getLauncher() {
        return launcher;
    }
}
