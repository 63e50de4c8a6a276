/*
 * A FrameLayout cast button that shows one of three icons as the left compound drawable of a
 * centered TextView. While attached to a window it listens for three local broadcasts: SDK mode,
 * selected device state and device cache. Each broadcast, and each window visibility change, calls
 * refreshCastingState, which derives a CastingState from SDK activity, the allowed device count
 * and the current device state. setCastingState applies only real changes, updating content
 * description, visibility, clickability and icon. The public setVisibility is ignored, so
 * visibility comes only from the state. Clicks open the Belsario UI from the hosting activity,
 * optionally after fetching metadata for an app video.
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

import configsource.UiConfigSource;

import layouts.LayoutsConfigHolder;

import tv.belsario.R;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelProvider;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Cast button that reflects the Belsario connection state and opens the Belsario UI when clicked.
 */
public class RemoteButton extends FrameLayout {

    private static final String TAG = "RemoteButton";

    /**
     * Converted to pixels with the display density when no icon size attribute is given; at
     * density 2.0 this gives 48 px.
     */
    private static final float DEFAULT_ICON_SIZE_DP = 24.0F;
    /**
     * Padding added on each side of the icon to get buttonSize; at density 2.0 it is 24 px per
     * side.
     */
    private static final float HORIZONTAL_ICON_PADDING_DP = 12.0F;

    /**
     * Points at whichever of the three state icons applies; null when that drawable failed to
     * load, in which case updateIcon leaves the TextView unchanged.
     */
    private Drawable currentIcon;

    private Drawable notConnectedIcon;
    /**
     * Looping four-frame animation of 500 ms each (frames 0, 1, 2, 1), so one cycle lasts 2
     * seconds.
     */
    private AnimationDrawable connectingAnimation;
    private Drawable connectedIcon;

    /**
     * Applied to the icon as an SRC_ATOP color filter in updateIcon, so the icon's shape is kept
     * and its color replaced.
     */
    private int tintColor;
    /**
     * Icon bounds in pixels; these are set explicitly because setCompoundDrawables uses a
     * drawable's bounds as they are.
     */
    private int iconSize;
    /**
     * Used for both the measured width and height, so the button is square.
     */
    private int buttonSize;

    private TextView textView;

    /**
     * Starts as DEACTIVATED to match the GONE visibility the constructor sets, so a first refresh
     * that also yields DEACTIVATED needs no UI work.
     */
    private CastingState castingState = CastingState.DEACTIVATED;

    /**
     * Both flags start true and are cleared together by disableSdkVisibility; they decide only
     * whether the button shows in the UNAVAILABLE state.
     */
    private boolean shouldShowOnNoDevices;
    private boolean useSdkVisibilityRules;

    // Retain to unregister
    @NonNull private ArrayList<BroadcastReceiver> receivers;

    /**
     * Creates {@link RemoteButton}.
     *
     * @param context Application context.
     */
    public RemoteButton(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Creates {@link RemoteButton}.
     *
     * @param context Application context.
     * @param attrs   Custom attributes.
     */
    public RemoteButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Falls back to the theme's vzb_remoteButtonStyle attribute for default styling.
        this(context, attrs, R.attr.vzb_remoteButtonStyle);
    }

    /**
     * Creates {@link RemoteButton}.
     *
     * @param context      Application context.
     * @param attrs        Custom attributes.
     * @param defStyleAttr Styles.
     */
    public RemoteButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Initial description; every casting state replaces it with its own string.
        this.setContentDescription(getResources().getString(R.string.vzb_cast_icon));

        shouldShowOnNoDevices = true;
        useSdkVisibilityRules = true;
        receivers = new ArrayList<>();

        // The TextView carries no text, only the icon as a compound drawable with zero padding,
        // centered in the frame.
        textView = new TextView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(layoutParams);

        textView.setCompoundDrawablePadding(0);

        this.addView(textView);

        this.setForeground(ContextCompat.getDrawable(this.getContext(), R.drawable.vzb_cast_icon_background));

        // Attribute values come from the XML attrs first and then from the style referenced by
        // defStyleAttr.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VZBRemoteButton, defStyleAttr, 0);

        // Without an explicit tint attribute, the theme's vzb_castIconColor is used.
        tintColor = typedArray.getColor(R.styleable.VZBRemoteButton_vzb_remoteButtonTint,
                ViewUtils.resolveThemeColor(context, R.attr.vzb_castIconColor));

        DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
        // getDimension returns pixels, so the dp default is converted the same way to keep both
        // paths in pixels.
        iconSize = (int) typedArray.getDimension(R.styleable.VZBRemoteButton_vzb_remoteButtonIconSize, DEFAULT_ICON_SIZE_DP * metrics.density);

        // A failed load leaves the icon null and is only logged; the three states that use this
        // icon then show no icon change.
        try {
            notConnectedIcon = ContextCompat.getDrawable(
                    this.getContext(),
                    typedArray.getResourceId(
                            R.styleable.VZBRemoteButton_vzb_remoteButtonIconNotConnected,
                            R.drawable.vzb_ic_media_route_off_mono_dark
                    )
            );
        } catch (Exception e) {
            notConnectedIcon = null;
            Logger.e(TAG, "Exception while fetching connected drawable ", e);
        }

        try {
            // If any frame fails to load, the whole animation is set to null rather than kept
            // partly built.
            connectingAnimation = new AnimationDrawable();

            connectingAnimation.setOneShot(false);

            connectingAnimation.addFrame(
                    ContextCompat.getDrawable(
                            this.getContext(),
                            typedArray.getResourceId(
                                    R.styleable.VZBRemoteButton_vzb_remoteButtonIconConnecting0,
                                    R.drawable.vzb_ic_media_route_on_0_mono_dark)
                    ),
                    500); // 500ms

            connectingAnimation.addFrame(
                    ContextCompat.getDrawable(
                            this.getContext(),
                            typedArray.getResourceId(
                                    R.styleable.VZBRemoteButton_vzb_remoteButtonIconConnecting1,
                                    R.drawable.vzb_ic_media_route_on_1_mono_dark)
                    ),
                    500); // 500ms

            connectingAnimation.addFrame(
                    ContextCompat.getDrawable(
                            this.getContext(),
                            typedArray.getResourceId(
                                    R.styleable.VZBRemoteButton_vzb_remoteButtonIconConnecting2,
                                    R.drawable.vzb_ic_media_route_on_2_mono_dark)
                    ),
                    500); // 500ms

            // The fourth frame reuses the Connecting1 attribute so the loop runs 0-1-2-1 and
            // returns smoothly to frame 0.
            connectingAnimation.addFrame(
                    ContextCompat.getDrawable(
                            this.getContext(),
                                    typedArray.getResourceId(
                                            R.styleable.VZBRemoteButton_vzb_remoteButtonIconConnecting1,
                                            R.drawable.vzb_ic_media_route_on_1_mono_dark)
                    ),
                    500); // 500ms
        } catch (Exception e) {
            connectingAnimation = null;
            Logger.e(TAG, "Exception while fetching connecting animation drawables ", e);
        }

        try {
            connectedIcon = ContextCompat.getDrawable(
                    this.getContext(),
                    typedArray.getResourceId(
                            R.styleable.VZBRemoteButton_vzb_remoteButtonIconConnected,
                            R.drawable.vzb_ic_media_route_on_mono_dark
                    )
            );

            typedArray.recycle();
        } catch (Exception e) {
            connectedIcon = null;
            Logger.e(TAG, "Exception while fetching connected drawable ", e);
        }

        // Button size is the icon size plus padding on both sides
        int horizontalPadding = (int) (HORIZONTAL_ICON_PADDING_DP * metrics.density);
        // For example, a 48 px icon with 24 px padding gives 48 + 2 * 24 = 96 px.
        buttonSize = iconSize + horizontalPadding * 2;

        // Uses super because this class's setVisibility ignores calls; the button stays hidden
        // until a casting state shows it.
        super.setVisibility(View.GONE);

        // In the layout editor no broadcasts arrive, so the disconnected icon is forced to make
        // the button visible in previews.
        if (this.isInEditMode()) {
            super.setVisibility(View.VISIBLE);
            this.setCastingState(CastingState.DISCONNECTED);
        }
    }

    /**
     * Shows the Belsario UI.
     *
     * @return Always true
     */
    private boolean showSelectCard() {
        // If no hosting activity is found, nothing opens, yet the method still returns true.
        logVerbose("showSelectCard invoked");
        Activity root = getActivity();
        if (root != null) {
            LayoutsConfigHolder.getStackConfig().createEntryPoint().showCastIcon(root);
        }

        return true;
    }

    @Nullable
    private Activity getActivity() {
        // Walks the ContextWrapper chain, for example a theme wrapper around an activity, until it
        // finds an Activity. It returns null when the chain ends without one, as with a view built
        // on the application context.
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }


    /// UI methods

    private void updateIcon() {
        if (currentIcon != null) {
            // mutate gives this drawable its own state, so the color filter does not tint other
            // uses of the same drawable resource.
            currentIcon.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

            // Have to set bounds, otherwise the icon will be invisible
            currentIcon.setBounds(0, 0, iconSize, iconSize);

            textView.setCompoundDrawables(currentIcon, null, null, null);

            // The animation is stopped on every update and restarted below only if it is the
            // current icon, so it runs only in the CONNECTING state.
            connectingAnimation.stop();

            synchronized (RemoteButton.class) {
                if (currentIcon instanceof AnimationDrawable) {
                    try {
                        ((AnimationDrawable) currentIcon).start();
                    } catch (Exception e) {
                        logWarning("Drawable animation exception " + e);
                    }
                }
            }
        }
    }


    /// Flow control

    /**
     * Registers for external signals.
     */
    private void registerExternalSignals() {
        logVerbose("Registering for external signals");

        // Each receiver ignores the intent's content and recomputes the whole state from the
        // shared singletons.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logInfo("External signal - SDK mode changed with isSDKActive = " +
                        BelsarioContext.getInstance().isActive());

                refreshCastingState();
            }
        }, new IntentFilter("tv.belsario.action.SDK_MODE_CHANGED"));

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logInfo("External signal - Selected device state changed = " +
                        CurrentDeviceModelProvider.getInstance().getState());

                refreshCastingState();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logInfo("External signal - Device cache changed with deviceCount = " +
                        DeviceCache.getInstance().getAllowedDeviceCount());

                refreshCastingState();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
    }

    /**
     * Keeps each receiver so unregisterExternalSignals can remove exactly these instances.
     */
    private void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        receivers.add(receiver);

        // Calling onReceive directly with an empty intent applies the current state at once; with
        // three receivers, attaching refreshes the state three times.
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(receiver, intentFilter);

        // Apply the current state right away
        receiver.onReceive(this.getContext(), new Intent());
    }

    /**
     * Unregisters external signals.
     */
    private void unregisterExternalSignals() {
        logVerbose("Unregistering from external signals");

        // Clearing the list after unregistering ensures that a later attach registers new
        // receivers without leaving stale ones behind.
        for (BroadcastReceiver receiver : receivers) {
            LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(receiver);
        }

        receivers.clear();
    }

    /**
     * Refreshes the casting state.
     */
    private void refreshCastingState() {
        // Decision order: an inactive SDK gives DEACTIVATED; an active SDK with zero allowed
        // devices gives UNAVAILABLE; otherwise the selected device's state decides.
        if (BelsarioContext.getInstance().isActive()) {
            updateStateForDevices();
        } else {
            setCastingState(CastingState.DEACTIVATED);
        }
    }

    /**
     * Update the state for the current device availability state.
     */
    private void updateStateForDevices() {
        if (DeviceCache.getInstance().getAllowedDeviceCount() == 0) {
            setCastingState(CastingState.UNAVAILABLE);
        } else {
            updateStateFromDeviceState();
        }
    }

    /**
     * Update the state for the current device state.
     */
    private void updateStateFromDeviceState() {
        CurrentDeviceModel currentDeviceModel = CurrentDeviceModelProvider.getInstance();

        // The five in-progress states all map to CONNECTING and SCREEN_CONNECTED maps to
        // CONNECTED. Any other state, including ones not listed here, maps to DISCONNECTED.
        switch (currentDeviceModel.getState()) {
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
            default:
                setCastingState(CastingState.DISCONNECTED);
                break;
        }
    }

    /**
     * Sets the casting state.
     *
     * @param castingState New state.
     */
    private void setCastingState(CastingState castingState) {
        // An unchanged state does no UI work, so repeated broadcasts are cheap. Callers that
        // change appearance without a state change, such as the tint setters, call
        // applyCastingState directly.
        if (castingState != this.castingState) {
            logDebug("Changing state from [" + this.castingState + "] to [" + castingState + "]");
            this.castingState = castingState;
            applyCastingState();
        }
    }

    /**
     * Applies the casting state.
     */
    private void applyCastingState() {
        // Each case sets the description, visibility, clickability and icon. Alpha is reset to 1
        // only in the three visible states, and UNAVAILABLE takes both visibility and clickability
        // from shouldShowButton.
        switch (castingState) {
            case DEACTIVATED:
                this.setContentDescription(this.getContext().getString(R.string.vzb_cast_icon_deactivated));
                super.setVisibility(View.GONE);
                this.setClickable(false);
                currentIcon = notConnectedIcon;
                break;
            case UNAVAILABLE:
                this.setContentDescription(this.getContext().getString(R.string.vzb_cast_icon_unavailable));
                updateUnavailableVisibility();
                currentIcon = notConnectedIcon;
                break;
            case DISCONNECTED:
                this.setContentDescription(this.getContext().getString(R.string.vzb_cast_icon_disconnected));
                // TODO Add API support to modify the layout if needed
                super.setVisibility(View.VISIBLE);
                this.setClickable(true);
                this.setAlpha(1);
                currentIcon = notConnectedIcon;
                break;
            case CONNECTING:
                this.setContentDescription(this.getContext().getString(R.string.vzb_cast_icon_connecting));
                super.setVisibility(View.VISIBLE);
                this.setClickable(true);
                this.setAlpha(1);
                currentIcon = connectingAnimation;
                break;
            case CONNECTED:
                this.setContentDescription(this.getContext().getString(R.string.vzb_cast_icon_connected));
                super.setVisibility(View.VISIBLE);
                this.setClickable(true);
                this.setAlpha(1);
                currentIcon = connectedIcon;
                break;
        }

        updateIcon();
    }

    /**
     * Visibility and clickability follow the same rule, so a hidden unavailable button cannot be
     * clicked.
     */
    private void updateUnavailableVisibility() {
        boolean showButton = shouldShowButton();
        logVerbose("No available devices - shouldShowOnNoAvailableDevices = " + showButton);
        super.setVisibility(showButton ? View.VISIBLE : View.GONE);
        this.setClickable(showButton);
    }

    /**
     * While the SDK rules are in use, the onboarding setting decides. After disableSdkVisibility
     * both flags are false, so this returns false and the button hides when no devices are
     * available.
     */
    private boolean shouldShowButton() {
        if (useSdkVisibilityRules) {
            return UiConfigSource.getInstance().isShowOnboarding();
        } else {
            return shouldShowOnNoDevices;
        }
    }


    /// Logs

    private void logVerbose(String log) {
        Logger.v(TAG, formatLogMessage(log));
    }

    private void logInfo(String log) {
        Logger.i(TAG, formatLogMessage(log));
    }

    private void logWarning(String log) {
        Logger.w(TAG, formatLogMessage(log));
    }

    private void logDebug(String log) {
        Logger.d(TAG, formatLogMessage(log));
    }

    /**
     * Prefixes the message with the parent's simple class name, or an empty name when detached,
     * for example "[context: Toolbar] In click".
     */
    private String formatLogMessage(String log) {
        String parentName = "";

        if (this.getParent() != null) {
           parentName = this.getParent().getClass().getSimpleName();
        }

        return "[context: " + parentName + "] " + log;
    }


    /// Click-related methods

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured by super first, then the button's own size is replaced by
        // buttonSize. An EXACTLY spec keeps the given size, AT_MOST takes the smaller of the two,
        // and UNSPECIFIED yields buttonSize.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        this.setMeasuredDimension(
                resolveSizeAndState(buttonSize, widthMeasureSpec, 0),
                resolveSizeAndState(buttonSize, heightMeasureSpec, 0));
    }

    /**
     * Plays the click sound and shows the Belsario UI.
     */
    public void click() {
        logVerbose("In click");
        // Plays the click sound itself because this path does not go through a click listener.
        this.playSoundEffect(SoundEffectConstants.CLICK);
        showSelectCard();
    }

    /**
     * Fetches metadata for the given video and then shows the Belsario UI.
     *
     * @param videoObject Custom video object of the app.
     * @param positionMs  Start position.
     */
    public void click(Object videoObject, long positionMs) {
        logVerbose("In click with video");
        // Metadata is fetched asynchronously, and the UI opens only from the callback. If no
        // hosting activity is found, the callback's activity reference holds null and nothing
        // opens.
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setAppVideo(videoObject);
        videoInfo.fetchMetadata(new MetadataCallback(getActivity(), videoInfo, positionMs));
    }

    /**
     * Holds the activity and video only weakly, so a pending fetch does not keep them alive. If
     * either has been collected when the callback runs, it does nothing.
     */
    private static class MetadataCallback implements ICommandCallback<VideoMetadata> {
        @NonNull
        WeakReference<Activity> activityRef;
        @NonNull
        WeakReference<VideoInfo> videoInfoRef;

        long startPosition;

        MetadataCallback(Activity activity, VideoInfo videoInfo, long startPosition) {
            activityRef = new WeakReference<>(activity);
            videoInfoRef = new WeakReference<>(videoInfo);
            this.startPosition = startPosition;
        }

        @Override
        public void onSuccess(VideoMetadata metadata) {
            Activity activity = activityRef.get();
            VideoInfo videoInfo = videoInfoRef.get();

            if (activity != null && videoInfo != null) {
                videoInfo.setMetadata(metadata);
                // Records the requested video and start position on the shared video model before
                // showing the UI.
                CurrentVideoModel.getInstance().setRequestedCastIconVideo(videoInfo, startPosition);
                LayoutsConfigHolder.getStackConfig().createEntryPoint().showCastIcon(activity);
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            Activity activity = activityRef.get();
            VideoInfo videoInfo = videoInfoRef.get();

            if (activity != null && videoInfo != null) {
                Logger.d(TAG, String.format("Got error while trying to fetch metadata for %s. Failing over to regular Cast Icon entry point", videoInfo));
                // On failure the UI still opens, but without a requested video being recorded.
                LayoutsConfigHolder.getStackConfig().createEntryPoint().showCastIcon(activity);
            }
        }
    }

    @Override
    public boolean performClick() {
        logVerbose("In performClick");
        // super.performClick returns true only when an OnClickListener was set and called, so
        // setting a listener replaces the default behavior of opening the UI. The method returns
        // super's result even when click() ran.
        boolean rtnVal = super.performClick();
        if (!rtnVal) {
            click();
        }
        return rtnVal;
    }

    /**
     * Shows the tooltip on long click.
     *
     * @return True if cheat sheet is shown.
     */
    @Override
    public boolean performLongClick() {
        logVerbose("In performLongClick");
        // A long-click listener that consumes the event takes precedence over the tooltip.
        if (super.performLongClick()) {
            return true;
        }

        CharSequence contentDescription = this.getContentDescription();

        // Every casting state sets a description, so an empty one arises only if the text
        // resources themselves are empty.
        if (TextUtils.isEmpty(contentDescription)) {
            logVerbose("No cheat sheet");
            return false;
        }

        int[] screenPos = new int[2];
        Rect displayFrame = new Rect();
        this.getLocationOnScreen(screenPos);
        this.getWindowVisibleDisplayFrame(displayFrame);

        Context context = this.getContext();
        int width = this.getWidth();
        int height = this.getHeight();
        // The vertical center of the button on screen decides placement; for example, y = 100 and
        // height 48 give midy = 124.
        int midy = screenPos[1] + height / 2;

        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        Toast toast = Toast.makeText(context, contentDescription, Toast.LENGTH_SHORT);

        // In the top branch, the END gravity x offset places the toast's right edge under the
        // button's center. For example, screen width 1080, x = 1000 and width 96 give 1080 - 1000
        // - 48 = 32 px from the right edge.
        if (midy < displayFrame.height()) {
            // On the top half of the screen (excluding the status bar)
            toast.setGravity(Gravity.TOP | Gravity.END, screenWidth - screenPos[0] - width / 2, height);
        } else {
            // On bottom half of the screen
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
        }

        toast.show();

        // Gives the long-press haptic only when the tooltip was actually shown.
        this.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        return true;
    }

    /**
     * Sets icon colors.
     *
     * @param color Colors as String or int.
     */
    public void setDrawableTintColor(int color) {
        // The int is treated as a color resource id, not a color value. Re-applying the current
        // state re-tints the icon, because setCastingState would skip an unchanged state.
        tintColor = this.getResources().getColor(color);
        applyCastingState();
    }

    public void setDrawableTintColor(@NonNull String color) {
        // Color.parseColor accepts formats such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for an unknown string.
        tintColor = Color.parseColor(color);
        applyCastingState();
    }


    /// Window methods

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        logVerbose("Window attached");
        // Receivers live only while the view is attached, and registering them refreshes the state
        // immediately.
        registerExternalSignals();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        logVerbose("Window detached");
        // Without this, the local broadcast manager would keep references to the receivers and so
        // to this view.
        unregisterExternalSignals();
    }


    /// Window visibility methods

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        logVerbose("External signal - Window visibility changed = " + visibility +
                " with isSDKActive = " + BelsarioContext.getInstance().isActive() +
                " and deviceCount = " + DeviceCache.getInstance().getAllowedDeviceCount());

        // Refreshes on every change, whatever the new visibility value is.
        refreshCastingState();
    }


    /// Getters/setters

    public CastingState getCastingState() {
        return castingState;
    }

    /**
     * Takes effect the next time UNAVAILABLE is applied. If the button is already UNAVAILABLE, it
     * is not reapplied until the state changes.
     */
    public void disableSdkVisibility() {
        shouldShowOnNoDevices = false;
        useSdkVisibilityRules = false;
    }

    /**
     * Callers cannot show or hide the button; internal code uses super.setVisibility instead.
     */
    @Override
    public void setVisibility(int visibility) {
        // Ignored: the visibility is controlled by the button itself through its casting state
    }

    @NotNull
    @Override
    public String toString() {
        return String.format("Casting state: %s", castingState);
    }
}
