/*
 * Shows a cast icon whose visibility, clickability, accessibility text and drawable follow a
 * casting state. That state is derived from whether the SDK is active, how many devices are
 * discovered and the selected device's connection state. While attached to a window the button
 * listens for three local broadcasts; each one, and each window-visibility change, runs
 * refreshState, which picks a CastingState and passes it through setCastingState to
 * applyCastingState and updateIcon. A click opens the select card of the layout renderer's card
 * flow, optionally after fetching a video's metadata and storing it as the current video; a long
 * click shows the content description in a toast. Outside callers cannot change visibility,
 * because setVisibility is overridden to do nothing.
 */
package tv.belsario.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import tv.belsario.R;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.ui.LayoutManager;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;
import tv.belsario.video.VideoInfo;
import tv.belsario.device.cache.DeviceCache;
import tv.belsario.device.state.connection.CurrentDeviceModelFactory;
import tv.belsario.device.state.connection.DeviceModel;
import tv.belsario.session.CurrentVideoModel;

/**
 * Can be built from code or XML; the VZBRemoteButton styled attributes supply tint, icon size and
 * the per-state icons, falling back to the theme's cast icon color and bundled drawables.
 */
public class RemoteButton extends FrameLayout {

    private static final String TAG = RemoteButton.class.getSimpleName();

    /**
     * Starts as DEACTIVATED, matching the GONE visibility set in the constructor, so a first
     * refresh that also yields DEACTIVATED is skipped by setCastingState with no visible
     * difference.
     */
    private CastingState castingState = CastingState.DEACTIVATED;

    // Icons for different casting states.
    private Drawable activeDrawable;
    /**
     * Used for DEACTIVATED, UNAVAILABLE and DISCONNECTED; null if loading it threw in the
     * constructor.
     */
    private Drawable notConnectedDrawable;
    /**
     * Four frames of 500 ms each, shown as images 0, 1, 2, 1 and looped, so one cycle lasts 2000
     * ms; used only in CONNECTING.
     */
    private AnimationDrawable connectingAnimation;
    private Drawable connectedDrawable;

    /**
     * ARGB color applied with SRC_ATOP to whichever icon is active; replaced by the
     * setDrawableTintColor overloads.
     */
    private int tintColor;
    /**
     * The icon's side in pixels; viewSize adds 12dp padding on each side and is the size onMeasure
     * asks for.
     */
    private int iconSize;
    private int viewSize;

    private TextView iconView;

    /**
     * Both start true; disableDefaultVisibility clears both, after which
     * shouldShowOnNoAvailableDevices returns false instead of asking UiConfigManager.
     */
    private boolean showOnNoDevices;
    private boolean useDevicePolicy;

    /**
     * Receivers registered on attach and removed on detach, kept so unregisterReceivers can reach
     * the same instances.
     */
    private ArrayList<BroadcastReceiver> receivers;

    public RemoteButton(@NonNull Context context) {
        this(context, null);
    }

    public RemoteButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Passes the theme attribute as the default style, so a theme can style every instance.
        this(context, attrs, R.attr.vzb_remoteButtonStyle);
    }

    public RemoteButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Set content description
        setContentDescription(getResources().getString(R.string.vzb_cast_icon));

        showOnNoDevices = true;
        useDevicePolicy = true;

        receivers = new ArrayList<>()   ;

        // The icon is drawn as this TextView's left compound drawable, centered in the frame.
        iconView = new TextView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        lp.gravity = Gravity.CENTER;

        iconView.setLayoutParams(lp);
        iconView.setCompoundDrawablePadding(0);

        addView(iconView);

        setForeground(ContextCompat.getDrawable(getContext(), R.drawable.vzb_cast_icon_background));

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VZBRemoteButton, defStyleAttr, 0);

        // Without the attribute, the tint falls back to the theme's cast icon color.
        tintColor = typedArray.getColor(R.styleable.VZBRemoteButton_vzb_remoteButtonTint, ViewUtils.resolveThemeColor(context, R.attr.vzb_castIconColor));

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        // The default icon size is 24dp; at density 2.0 that is 48 px.
        float approximateSize = 24 * metrics.density;
        iconSize = (int)typedArray.getDimension(R.styleable.VZBRemoteButton_vzb_remoteButtonIconSize, approximateSize);

        // Each icon load is guarded on its own, so a failing resource nulls only that icon while
        // the rest still load.
        try {
            notConnectedDrawable = ContextCompat.getDrawable(getContext(),
                    typedArray.getResourceId(R.styleable.VZBRemoteButton_vzb_remoteButtonIconNotConnected, R.drawable.vzb_ic_media_route_off_mono_dark));
        }
        catch (Exception e) {
            notConnectedDrawable = null;
            Logger.e(TAG, "Exception while fetching connected drawable ", e);
        }

        // Build connecting animation

        try {
            connectingAnimation = new AnimationDrawable();
            connectingAnimation.setOneShot(false);
            connectingAnimation.addFrame(ContextCompat.getDrawable(getContext(),
                    typedArray.getResourceId(R.styleable.VZBRemoteButton_vzb_remoteButtonIconConnecting0, R.drawable.vzb_ic_media_route_on_0_mono_dark)),
                    500);
            connectingAnimation.addFrame(ContextCompat.getDrawable(getContext(),
                    typedArray.getResourceId(R.styleable.VZBRemoteButton_vzb_remoteButtonIconConnecting1, R.drawable.vzb_ic_media_route_on_1_mono_dark)),
                    500);
            connectingAnimation.addFrame(ContextCompat.getDrawable(getContext(),
                    typedArray.getResourceId(R.styleable.VZBRemoteButton_vzb_remoteButtonIconConnecting2, R.drawable.vzb_ic_media_route_on_2_mono_dark)),
                    500);
            // The fourth frame reuses the second image, so the loop steps back down before
            // starting over.
            connectingAnimation.addFrame(ContextCompat.getDrawable(getContext(),
                    typedArray.getResourceId(R.styleable.VZBRemoteButton_vzb_remoteButtonIconConnecting1, R.drawable.vzb_ic_media_route_on_1_mono_dark)),
                    500);
        }
        catch (Exception e) {
            connectingAnimation = null;
            Logger.e(TAG, "Exception while fetching connecting animation drawables ", e);
        }

        try {
            connectedDrawable = ContextCompat.getDrawable(getContext(),
                    typedArray.getResourceId(R.styleable.VZBRemoteButton_vzb_remoteButtonIconConnected, R.drawable.vzb_ic_media_route_on_mono_dark));
            typedArray.recycle();
        }
        catch (Exception e) {
            connectedDrawable = null;
            Logger.e(TAG, "Exception while fetching connected drawable ", e);
        }

        int padding = (int)(12 * metrics.density);
        // Example: iconSize 48 px at density 2.0 gives padding 24 px and viewSize 48 + 2 * 24 = 96
        // px.
        viewSize = iconSize + 2 * padding;

        // Uses super because the overridden setVisibility ignores calls; the button stays hidden
        // until a refresh picks a visible state.
        super.setVisibility(View.GONE);

        // In the layout editor the button is forced visible in the disconnected look so it appears
        // in the preview.
        if (isInEditMode()) {
            super.setVisibility(View.VISIBLE);
            setCastingState(CastingState.DISCONNECTED);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call measures the child icon; the frame's own size is then replaced by
        // viewSize within the parent's constraints: an exact spec wins, an at-most spec caps it,
        // and an unspecified spec yields viewSize.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(
                FrameLayout.resolveSizeAndState(viewSize, widthMeasureSpec, 0),
                FrameLayout.resolveSizeAndState(viewSize, heightMeasureSpec, 0));
    }

    /**
     * Invoked when the cast icon is clicked by the user.
     */
    public void click() {
        logVerbose("In click");
        playSoundEffect(SoundEffectConstants.CLICK);
        // Opens the select card only when the view's context unwraps to an Activity.
        showSelectCard();
    }

    /**
     * Fetches the metadata of the given video; once it is available the video is stored as the
     * current video together with the start position and the select card is shown.
     */
    public void click(Object video, long startPosition) {
        logVerbose("In click with video");

        // The video object is wrapped in a new VideoInfo on each call; the callback receives it
        // together with the activity found for this view, which may be null.
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setVideo(video);

        videoInfo.fetchMetadata(new MetadataCallback(getActivity(), videoInfo, startPosition));
    }

    /**
     * Holds the activity and the video only through weak references, so a pending fetch does not
     * keep either from being garbage-collected; once either is gone, both outcomes do nothing.
     */
    private static class MetadataCallback implements ICommandCallback<VideoMetadata> {
        @NonNull
        WeakReference<Activity> activityRef;
        @NonNull WeakReference<VideoInfo> videoRef;
        long startPosition;

        MetadataCallback(Activity activity, VideoInfo video, long startPosition) {
            this.activityRef = new WeakReference<>(activity);
            this.videoRef = new WeakReference<>(video);
            this.startPosition = startPosition;
        }

        @Override
        public void onSuccess(VideoMetadata videoMetadata) {
            handleMetadata(videoMetadata);
        }

        @Override
        public void onFailure(BelsarioError belsarioError) {
            Activity activity = activityRef.get();
            VideoInfo video = videoRef.get();
            if (null == activity || null == video) {
                return;
            }

            Logger.d(TAG, String.format("Got error while trying to fetch metadata for %s. Failing over to regular Cast Icon entry point", video));
            // On failure the video is not stored as current; the select card opens just as for a
            // plain click.
            LayoutManager.getRenderer().getCardFlow().showSelectCard(activity);
        }

        public void handleMetadata(VideoMetadata metadata) {
            Activity activity = activityRef.get();
            VideoInfo video = videoRef.get();
            if (null == activity || null == video) {
                return;
            }

            // The metadata is attached before the video becomes current, so CurrentVideoModel
            // receives the video with its metadata and start position together.
            video.setMetadata(metadata);
            CurrentVideoModel.getInstance().setCurrentVideo(video, startPosition);

            LayoutManager.getRenderer().getCardFlow().showSelectCard(activity);
        }
    }

    @Override
    public boolean performClick() {
        logVerbose("In performClick");
        // If a click listener handled the click, the default select-card flow is skipped; it runs
        // only when super reports the click unhandled.
        boolean handled = super.performClick();
        if (!handled) {
            click();
        }
        return handled;
    }

    @Override
    public boolean performLongClick() {
        logVerbose("In performLongClick");
        // A long-click listener that consumes the event takes precedence over the cheat-sheet
        // toast.
        if (super.performLongClick()) {
            return true;
        }

        CharSequence contentDescription = getContentDescription();
        // Without a content description there is nothing to show, so the long press is reported as
        // unhandled.
        if (TextUtils.isEmpty(contentDescription)) {
            logVerbose("No cheat sheet");
            return false;
        }

        final int[] screenPos = new int[2];
        final Rect displayFrame = new Rect();
        getLocationOnScreen(screenPos);
        getWindowVisibleDisplayFrame(displayFrame);

        final Context context = getContext();
        final int width = getWidth();
        final int height = getHeight();
        // The button's vertical center on screen; comparing it with the visible frame height
        // decides between top and bottom placement.
        final int midy = screenPos[1] + height / 2;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        Toast cheatSheet = Toast.makeText(context, contentDescription, Toast.LENGTH_SHORT);
        // Example for the top branch: screenWidth 1080, left edge at x 900 and width 96 give an
        // END offset of 1080 - 900 - 48 = 132, which puts the toast's right edge at the button's
        // center, one button height below the top.
        if (midy < displayFrame.height()) {
            // Show along the top; follow action buttons
            cheatSheet.setGravity(Gravity.TOP | Gravity.END,
                    screenWidth - screenPos[0] - width / 2, height);
        } else {
            // Show along the bottom center
            cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
        }
        cheatSheet.show();
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        return true;
    }

    private boolean showSelectCard() {
        logVerbose("showSelectCard invoked");

        Activity activity = getActivity();

        if (null != activity) {
            // Show the select card when a RemoteButton is clicked
            LayoutManager.getRenderer().getCardFlow().showSelectCard(activity);
        }
        return true;
    }

    /**
     * get activity for View context
     */
    @Nullable
    private Activity getActivity() {
        // Walks the ContextWrapper chain through getBaseContext until it meets an Activity;
        // reaching a base context that is not a wrapper ends the walk with null.
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void updateIcon() {

        // If there is no icon specified, no need to proceed further
        if (null == activeDrawable) {
            // Null when the chosen icon failed to load; the previously set icon then stays on
            // screen.
            return;
        }

        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        activeDrawable.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        // setCompoundDrawables uses the drawable's bounds as they are, so they are set to an
        // iconSize square here.
        activeDrawable.setBounds(0, 0, iconSize, iconSize);
        iconView.setCompoundDrawables(activeDrawable, null, null, null);

        // Stopping the animation on every update halts it when CONNECTING is left; if the new icon
        // is the animation, the block below starts it again.
        connectingAnimation.stop();

        synchronized (RemoteButton.class) {

            // if the activeDrawable is an animation, start it here
            if (activeDrawable instanceof AnimationDrawable) {

                try {
                    ((AnimationDrawable) activeDrawable).start();
                } catch (Exception e) {
                    logWarning("Drawable animation exception " + e);
                }
            }

        }

    }

    /**
     * Changes the tint color of the cast icon at runtime.
     */
    public void setDrawableTintColor(int colorId) {
        // colorId must be a color resource id; getColor throws Resources.NotFoundException if it
        // does not exist.
        tintColor = getResources().getColor(colorId);
        // Calls applyCastingState directly, because setCastingState would skip the redraw when the
        // state has not changed.
        applyCastingState();
    }

    /**
     * Changes the tint color of the cast icon at runtime.
     */
    public void setDrawableTintColor(@NonNull String color) {
        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
        // IllegalArgumentException for input it cannot parse, which leaves the old tint in place.
        tintColor = Color.parseColor(color);
        applyCastingState();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        logVerbose("Window attached");

        // Registering also runs each receiver once, so the state is refreshed as soon as the view
        // is attached.
        registerReceivers();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        logVerbose("Window detached");

        unregisterReceivers();

    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        logVerbose("External signal - Window visibility changed = " + visibility +
                " with isSDKActive = " + BelsarioContext.getInstance().isActive() +
                " and deviceCount = " + DeviceCache.getInstance().getSortedDeviceCount());

        // Each window visibility change recomputes the state from the current SDK and device data.
        refreshState();

    }

    // Visibility is driven by the casting state only
    @Override
    public void setVisibility(int visibility) {
        // Calls from outside are ignored; this class changes its own visibility only through
        // super.setVisibility.
        return;
    }

    private void registerReceivers() {

        logVerbose("Registering for external signals");

        // Get notified of SDK mode change - to change state of visibility
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logInfo("External signal - SDK mode changed with isSDKActive = " +
                        BelsarioContext.getInstance().isActive());
                refreshState();
            }
        }, new IntentFilter("tv.belsario.action.SDK_MODE_CHANGED"));

        // Get notified of connection state change for the current device
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logInfo("External signal - Selected device state changed = " +
                        CurrentDeviceModelFactory.getCurrentDeviceModel().getState());
                refreshState();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        // Get notified of when device cache changes to update cast icon visibility on no devices discovered
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logInfo("External signal - Device cache changed " +
                        "with deviceCount = " + DeviceCache.getInstance().getSortedDeviceCount());
                refreshState();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));

    }

    private void registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        receivers.add(broadcastReceiver);
        // Registered with LocalBroadcastManager, so only broadcasts sent through that manager in
        // this app process reach it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, filter);
        // Run the receiver once with an empty intent to apply the current state
        broadcastReceiver.onReceive(getContext(), new Intent());
    }

    private void unregisterReceivers() {
        logVerbose("Unregistering from external signals");
        for(BroadcastReceiver broadcastReceiver: receivers) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        }
        // Cleared so a later attach starts from an empty list instead of adding duplicates.
        receivers.clear();
    }

    private void refreshState() {
        // SDK activity outranks device data: while the SDK is inactive the button is DEACTIVATED
        // whatever devices exist.
        if (BelsarioContext.getInstance().isActive()) {
            refreshFromDevices();
        } else {
            setCastingState(CastingState.DEACTIVATED);
        }
    }

    private void refreshFromDevices() {
        // Now, refresh the view according to the new state
        // If no devices are discovered, show disabled state
        if (0 == DeviceCache.getInstance().getSortedDeviceCount()) {
            setCastingState(CastingState.UNAVAILABLE);
        }
        // Otherwise, show state basis current device's connection status
        else {
            updateFromConnectionState();
        }
    }

    private void updateFromConnectionState() {
        DeviceModel dm = CurrentDeviceModelFactory.getCurrentDeviceModel();

        // Every state that starts a connection maps to CONNECTING, only SCREEN_CONNECTED maps to
        // CONNECTED, and PHONE_CONNECTED, DISCONNECTED and any other value map to DISCONNECTED.
        switch (dm.getState()) {
            case PHONE_CONNECTED:
            default:
                setCastingState(CastingState.DISCONNECTED);
                break;
            case SCREEN_SELECTED:
            case SCREEN_PAIRING_STARTED:
            case SCREEN_INSTALL_STARTED:
            case SCREEN_APP_LAUNCH_STARTED:
            case SCREEN_CONNECTION_STARTED:
                setCastingState(CastingState.CONNECTING);
                break;
            case SCREEN_CONNECTED:
                setCastingState(CastingState.CONNECTED);
                break;
            case DISCONNECTED:
                setCastingState(CastingState.DISCONNECTED);
                break;
        }
    }

    /**
     * Return the current casting state
     */
    public CastingState getCastingState() {
        return castingState;
    }

    private void setCastingState(CastingState newState) {
        // Ignore if no change
        if (newState == castingState) {
            return;
        }

        logDebug("Changing state from [" + castingState + "] to [" + newState + "]");

        // Actual state change
        castingState = newState;
        applyCastingState();
    }

    private void applyCastingState() {
        // Each case sets the content description, visibility, clickability and activeDrawable;
        // alpha is reset to 1 only in the three always-visible cases.
        switch (castingState) {
            case DEACTIVATED:
                // Set content description
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_deactivated));

                super.setVisibility(View.GONE);
                setClickable(false);

                activeDrawable = notConnectedDrawable;
                break;

            case UNAVAILABLE:
                // Set content description
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_unavailable));

                // Visibility here depends on the policy; the icon is the not-connected one either
                // way.
                showUnavailable();

                activeDrawable = notConnectedDrawable;
                break;

            case DISCONNECTED:
                // Set content description
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_disconnected));

                super.setVisibility(View.VISIBLE);
                setClickable(true);
                setAlpha(1.0f);

                activeDrawable = notConnectedDrawable;
                break;

            case CONNECTING:
                // Set content description
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_connecting));

                super.setVisibility(View.VISIBLE);
                setClickable(true);
                setAlpha(1.0f);

                activeDrawable = connectingAnimation;
                break;

            case CONNECTED:
                // Set content description
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_connected));

                super.setVisibility(View.VISIBLE);
                setClickable(true);
                setAlpha(1.0f);

                activeDrawable = connectedDrawable;
                break;
        }

        // Runs after every case, so the icon matches the state just chosen.
        updateIcon();
    }

    private void showUnavailable() {
        boolean shouldShow = shouldShowOnNoAvailableDevices();

        logVerbose("No available devices - shouldShowOnNoAvailableDevices = " + shouldShow);

        if (shouldShow) {
            super.setVisibility(View.VISIBLE);
            setClickable(true);
        } else {
            super.setVisibility(View.GONE);
            setClickable(false);
        }
    }

    /**
     * Disables the default visibility policy; the button then stays hidden when no devices are
     * available.
     */
    public void disableDefaultVisibility() {
        // Takes effect the next time the UNAVAILABLE state is applied; a button already showing
        // UNAVAILABLE is not redrawn by this call.
        showOnNoDevices = false;
        useDevicePolicy = false;
    }

    private boolean shouldShowOnNoAvailableDevices() {
        if (useDevicePolicy) {
            // Under the default policy, UiConfigManager makes the decision on every call.
            return UiConfigManager.getInstance().shouldShowCastIconOnNoDevices();
        } else {
            return showOnNoDevices;
        }
    }

    private void logVerbose(String msg) {
        Logger.v(TAG, withContext(msg));
    }

    private void logInfo(String msg) {
        Logger.i(TAG, withContext(msg));
    }

    private void logWarning(String msg) {
        Logger.w(TAG, withContext(msg));
    }

    private void logDebug(String msg) {
        Logger.d(TAG, withContext(msg));
    }

    private String withContext(String msg) {
        // Prefixes the parent's simple class name, or an empty name while the button has no
        // parent, so log lines can be traced to where the button sits.
        final String viewContext = null != getParent() ? getParent().getClass().getSimpleName() : "";
        return "[context: " + viewContext + "] " + msg;
    }

    @NotNull
    @Override
    public String toString() {
        return String.format("Casting state: %s", castingState);
    }
}
